package com.dalvatra.ibone;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;

/**
 * Surface view that hands drawing and touch input to its render thread.
 */
class MainView extends SurfaceView
implements SurfaceHolder.Callback {

	private final String logTag = "MainView";
	private PlaybackThread renderThread;
	Context context;
		
	ImageButton leftButton;
	ImageButton middleButton;
	ImageButton rightButton;
	
	private boolean inputLocked;

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// The first render thread uses the icons handler. Threads made by recreateRenderThread use
		// the buttons handler instead.
		renderThread = new PlaybackThread(this, holder, context, new PlaybackIconsHandler(this));
		
		setFocusable(true); // make sure we get key events
	}
	
	public final PlaybackThread getRenderThread() {
		return renderThread;
	}
	
	/**
	 * surfaceCreated starts whichever thread is held here, so once surfaceDestroyed has joined the
	 * old one, a new thread must be set before the surface returns.
	 */
	public final void recreateRenderThread(Context context)
	{
		SurfaceHolder holder = getHolder();
		renderThread = new PlaybackThread(this, holder, context, new PlaybackButtonsHandler(this));
	}
	
	public final void setLeftButton(ImageButton theButton) {
		leftButton = theButton;
	}
	
	public final void setTransparent(boolean flag)
	{
		// Does nothing while no render thread exists. The translucent format is only applied when
		// turning transparency on and is never reset here.
		if(renderThread != null)
		{
			renderThread.clearBackground = flag;
			
			if(flag)
				this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
	}
	
	public final void lockInput() {
		this.inputLocked = true;
	}
	
	public final void setMiddleButton(ImageButton theButton) {
		middleButton = theButton;
	}

	public final void setRightButton(ImageButton theButton) {
		rightButton = theButton;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		
		// While locked, touches are consumed but not forwarded. inputLocked is never cleared in
		// this class.
		if(inputLocked) return true;

		// Only down, move and up reach the render thread. Other actions, such as cancel or
		// secondary pointers, are consumed silently.
		switch( action ) {
		case MotionEvent.ACTION_DOWN:				
			renderThread.onTouchDown(event);    		
			break;
		case MotionEvent.ACTION_MOVE:
			renderThread.onTouchMove(event);
			break;
		case MotionEvent.ACTION_UP:
			renderThread.onTouchUp(event);
			break;
		}
		return true;
	}
	
	/* Callback invoked when the surface dimensions change. */
    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    	renderThread.syncDraw();
    }

    /*
     * Callback invoked when the Surface has been created and is ready to be
     * used.
     */
    @Override
	public void surfaceCreated(SurfaceHolder holder) {
    	renderThread.setRunning(true);
    	renderThread.start();
    }

    /*
     * Callback invoked when the Surface has been destroyed and must no longer
     * be touched.
     */
    @Override
	public void surfaceDestroyed(SurfaceHolder holder) {
    	// The recording is flushed before the thread is told to stop.
    	renderThread.dumpRecording();
        // tell the thread to shut down and wait for it to finish
        boolean retry = true;
        renderThread.setRunning(false);
        // Keeps joining until the thread has exited, retrying on interrupt, so drawing never
        // reaches the destroyed surface.
        while (retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }
}
