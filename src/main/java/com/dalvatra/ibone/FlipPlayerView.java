/*
 * Rounded-corner RelativeLayout that stacks four children in drawing order: a JavaScript-enabled
 * InfoWebView, a corner overlay image, a centred indeterminate spinner and a centred message
 * label. The web view's chrome client, web view client and listener all receive this view, so that
 * code can call hideProgress and showMessage here while a page loads. onDraw clips the canvas to a
 * rounded rectangle before the superclass draws. The static openYoutubeVideo helper launches a
 * video from this view's activity.
 */
package com.dalvatra.ibone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Custom view with rounded corners that wraps an InfoWebView together
 * with a progress indicator and a message label.
 *
 */
 public final class FlipPlayerView extends RelativeLayout {
	 private InfoWebView webView;
     private ProgressBar progressBar;
     private TextView messageView;
     FlipActivity activity;

    public FlipPlayerView(FlipActivity activity, Context context) {

             super(context);
             this.activity = activity;
      
             webView = new InfoWebView(activity, context);
             // Colour 0 is fully transparent, so the web view does not paint an opaque box under
             // the rounded clip and the overlay.
             webView.setBackgroundColor(0);
             webView.setWebChromeClient(new ProgressChromeClient(this));
             webView.setWebViewClient(new InfoWebViewClient(this));
             webView.setInitialScale(100);
             webView.getSettings().setJavaScriptEnabled(true);
             webView.setListener(this);
             FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
             // The same fill-parent params are reused for the overlay, so the web view and the
             // overlay cover exactly the same area.
             addView(webView, params1);

             ImageView overlay = new ImageView(context);
             overlay.setImageResource(R.drawable.roundedcorner);
             // The overlay is added after the web view, so it draws on top and covers the page's
             // corners.
             addView(overlay, params1);

             progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
             progressBar.setIndeterminate(true);
             RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                     new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
             // The spinner is centred on both axes over the web view.
             params2.addRule(RelativeLayout.CENTER_VERTICAL);
             params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
             params2.setMargins(0, 0, 0, 0);
             addView(progressBar, params2);
      
             messageView = new TextView(context);
             messageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
             messageView.setGravity(Gravity.CENTER);
             messageView.setBackgroundColor(0);
             messageView.setTextColor(0xFF444444);
             // The label is added last, so it is the topmost child. With a transparent background
             // and no text, it shows nothing until showMessage runs.
             addView(messageView);
      
             // ViewGroups skip onDraw by default. Clearing this flag is what lets the rounded clip
             // in onDraw take effect.
             setWillNotDraw(false);
     }

    /**
     * Opens the video in an app that handles vnd.youtube links, or in
     * YoutubeActivity if there is none.
     */
    static void openYoutubeVideo(FlipPlayerView view, String videoId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        if (view.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
            intent = new Intent(view.activity.getApplicationContext(), YoutubeActivity.class);
            intent.setData(Uri.parse("ytv://" + videoId));
        }
        view.activity.startActivity(intent);
    }
    
    public final void hideProgress() {
    	progressBar.setVisibility(View.GONE);
    }
     
     public final void showMessage(String message) {
    	 // Nothing in this class makes the web view visible again, so a shown message stays until
    	 // the view is rebuilt.
    	 webView.setVisibility(View.GONE);
    	 messageView.setText(message);
     }
     
     @Override
     protected final void onDraw(Canvas canvas) {
         Path path = new Path();
         int width = this.getWidth();
         int height =this.getHeight();

         RectF rect = new RectF(0, 0, width, height);

         // clip the drawing to a rectangle with rounded corners
         path.addRoundRect(rect, 10, 10, Path.Direction.CW );

         canvas.clipPath(path);

    	 // The clip is set before the superclass draws, so that drawing is confined to the rounded
    	 // shape.
    	 super.onDraw(canvas);
     }
 }
