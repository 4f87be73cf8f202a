/*
 * FrameLayout that stacks a VideoWebView with JavaScript and plugins enabled, a centred
 * indeterminate spinner and a centred message label, in that drawing order. The web view's chrome
 * and web view clients receive this view, and setHost hands it to the web view, so that code can
 * hide the spinner or replace the page with a message. Unlike the flip player, this view does no
 * clipping.
 */
package com.dalvatra.ibone;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Custom view that wraps a VideoWebView together with a progress
 * indicator and a message label.
 *
 */
 public final class VideoPlayerView extends FrameLayout {
	 private VideoWebView webView;
     private ProgressBar progressBar;
     private TextView messageView;
     final VideoActivity activity;

    public VideoPlayerView(VideoActivity activity, Context context) {
             super(context);
             this.activity = activity;
      
             webView = new VideoWebView(activity, context);
             // A transparent page background lets the frame behind the web view show through.
             webView.setBackgroundColor(0);
             webView.setWebChromeClient(new VideoFullscreenClient(this));
             webView.setWebViewClient(new YoutubeWebViewClient(this));
             webView.setInitialScale(100);
             webView.getSettings().setJavaScriptEnabled(true);
             webView.getSettings().setPluginsEnabled(true);
             // This gives the web view a back reference so it can call hideProgress and
             // showMessage here.
             webView.setHost(this);
             addView(webView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

             progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
             progressBar.setIndeterminate(true);
             FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                     android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
             params.setMargins(0, 0, 0, 0);
             addView(progressBar, params);
      
             messageView = new TextView(context);
             messageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
             messageView.setGravity(Gravity.CENTER);
             messageView.setBackgroundColor(0);
             messageView.setTextColor(0xFF444444);
             // The label is added last, so it draws above the web view. It stays blank until
             // showMessage sets text.
             addView(messageView);
      
             // Enables onDraw for this ViewGroup, although here onDraw only delegates to the
             // superclass.
             setWillNotDraw(false);
     }
    
    public final void hideProgress() {
    	progressBar.setVisibility(View.GONE);
    }
     
     public final void showMessage(String message) {
    	 // The web view is hidden for good; no method here shows it again.
    	 webView.setVisibility(View.GONE);
    	 messageView.setText(message);
     }
     
     @Override
     protected final void onDraw(Canvas canvas) {
    	 super.onDraw(canvas);
     }
 }
