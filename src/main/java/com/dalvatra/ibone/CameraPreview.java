/*
 * Shows a camera's live preview in one child SurfaceView. setCamera stores the camera and its
 * supported preview sizes and requests layout. onMeasure then picks a preview size, and onLayout
 * scales the child to that size's aspect ratio so it covers this view, centred and cropped. The
 * surface callbacks attach the camera to the surface, apply the chosen size, and start or stop the
 * preview, so setCamera has to run before the surface changes.
 */
package com.dalvatra.ibone;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * Displays preview stream from active camera instance.
 */
public final class CameraPreview extends ViewGroup
implements SurfaceHolder.Callback {

	/** The internal {@link SurfaceView} instance; used to control the camera preview display. */
	private SurfaceView surfaceView;
	
	/** The {@link SurfaceHolder} instance against {@link #surfaceView}. */
	private SurfaceHolder surfaceHolder;
	
	/**
	 * The active camera instance.  This value is set via the {@link #setCamera(Camera)} method.
	 */
	private Camera camera;
	
	/** Log tag. */
	private final String tag = "Preview";

	/** The broad range of video sizes that the active camera supports. */
	private List<Camera.Size> supportedSizes;

	/** The video size that best fits the display and device constraints. */
	private Camera.Size previewSize;

	/** The degrees to rotate the video stream before displaying. */
	private int orientation = 0;
	
	/**
	 * Passing true rotates the preview by 180 degrees when the surface is set up.
	 */
	CameraPreview(Context context, boolean flipVideo) {
		super(context);
		if (flipVideo) {
			orientation = 180;
		}

		surfaceView = new SurfaceView(context);
		addView(surfaceView);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Old Android releases need push-buffer surfaces for camera preview; newer ones ignore
		// this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public final void setCamera(Camera camera) {
		this.camera = camera;
		if (this.camera != null) {
			supportedSizes = this.camera.getParameters().getSupportedPreviewSizes();
			// The layout pass this requests runs onMeasure, which is where previewSize is chosen
			// from these sizes.
			requestLayout();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (!changed) return;
		if (getChildCount() <= 0) return;

		View child = getChildAt(0);
		int width = right - left;
		int height = bottom - top;

		int previewWidth = width;
		int previewHeight = height;

		// Scales to cover the view while keeping the preview's ratio. For a 1280x720 view and a
		// 640x480 preview, 640/1280 = 0.5 is not above 480/720 ≈ 0.67, so the width becomes 1280
		// and the height 1280 / 1.333 = 960.
		if (previewSize != null) {

			previewWidth = previewSize.width;
			previewHeight = previewSize.height;

			double targetRatio = (double) previewWidth / previewHeight;
			if ((double) previewWidth / width > (double) previewHeight / height) {
				previewWidth = (int) (height * targetRatio);
				previewHeight = height;
			}
			else {
				previewHeight = (int) (width / targetRatio);
				previewWidth = width;
			}
		}

		// Offsets can be negative. In the 1280x960 example ypos is -120, so the overflow is split
		// evenly above and below.
		int xpos = (width - previewWidth) / 2;
		int ypos = (height - previewHeight) / 2;
		
		child.layout(xpos, ypos, (previewWidth + width) / 2, (previewHeight + height) / 2);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the parent's size when the spec is exact; otherwise it uses the suggested minimum,
		// bounded by the spec.
		final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		if (supportedSizes != null) {
			previewSize = getOptimalPreviewSize(supportedSizes, width, height);
		}
	}

	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) return;

		try {
			// setDisplayOrientation exists only from API level 8, so older devices skip the
			// rotation.
			if (Build.VERSION.SDK_INT >= 8)
				setCameraDisplayOrientation(orientation);
			camera.setPreviewDisplay(holder);
		} catch (IOException exception) {
			Log.e(tag, "IOException caused by setPreviewDisplay()", exception);
		}

		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		requestLayout();

		// Parameters are applied before startPreview, so the preview starts at the chosen size.
		camera.setParameters(parameters);
		camera.startPreview();
	}

	public final void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				if (Build.VERSION.SDK_INT >= 8)
					setCameraDisplayOrientation(orientation);
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException exception) {
			Log.e(tag, "IOException caused by setPreviewDisplay()", exception);
		}
	}

	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Only stops the preview; the camera is not released here.
		if (camera != null) camera.stopPreview();
	}
	
	/**
	 * Runs up to three passes, each only if the previous found nothing. Returns null for a null
	 * list or when no pass matches.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		final double AR_TOLERANCE = 0.1;
		double targetRatio = (double) w / h;
		if (sizes == null) return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		// First pass keeps sizes whose ratio is within 0.1 of the view's and takes the one closest
		// in height. For a 1280x720 view, 1280x720 beats 1920x1080 and 640x480 is skipped.
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > AR_TOLERANCE) continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Second pass looks at sizes at least as large as the view on both sides. It takes the one
		// whose larger scale factor exceeds 1 by the least, so 1.5x wins over 2x.
		if (optimalSize == null) {
			double previousPixelCountDelta = Double.MAX_VALUE;

			for (Camera.Size size : sizes) {
				if (size.width >= w && size.height >= h) {
					double heightMag = (double) size.height / h;
					double widthMag = (double) size.width / w;
					double bestTolerance = Math.max(Math.abs(heightMag), Math.abs(widthMag)) - 1;
					
					if (bestTolerance > 0 && bestTolerance < previousPixelCountDelta) {
						optimalSize = size;
						previousPixelCountDelta = bestTolerance;
					}
				}
			}
		}

		// Third pass scores a size that fits inside the view as 1 minus its smaller scale factor,
		// so the largest fitting size scores lowest. Larger sizes are scored another way, and the
		// lowest score is kept.
		if (optimalSize == null) {
			double previousPixelCountDelta = Double.MAX_VALUE;

			for (Camera.Size size : sizes) {
				double ratioTolerance = 1;
				
				if (size.height <= h && size.width <= w) {
					double heightMag = (double) size.height / h;
					double widthMag = (double) size.width / w;
					ratioTolerance -= Math.min(Math.abs(heightMag), Math.abs(widthMag));
					
					if (ratioTolerance > 0 && ratioTolerance < previousPixelCountDelta) {
						optimalSize = size;
						previousPixelCountDelta = ratioTolerance;
					}
				}
				else {
					if (size.height > h) {
						ratioTolerance -= (size.width / w);
					}
					else {
						ratioTolerance -= (size.height / h);
					}
					
					if (ratioTolerance < previousPixelCountDelta) {
						optimalSize = size;
						previousPixelCountDelta = ratioTolerance;
					}
				}
			}
		}

		return optimalSize;
	}

	private void setCameraDisplayOrientation(int degrees) {
		camera.setDisplayOrientation(degrees);
	}
}
