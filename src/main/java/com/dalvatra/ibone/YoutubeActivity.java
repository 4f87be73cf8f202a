/*
 * Resolves a video reference from the launching intent and plays it in a full-screen layout.
 * onCreate builds a black screen holding a centred VideoView with a spinner and a status line
 * beneath it, and lets intent string extras replace the default status texts. It then reads the
 * intent URI: a ytpl or ytv scheme with a non-empty body becomes a request handed to a
 * QueryYouTubeTask, and any other input finishes the activity at once. setStatus updates the
 * status line, and onDestroy releases a held wake lock and drops the task and video view.
 */
package com.dalvatra.ibone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class YoutubeActivity extends Activity {
    /* ******************************************************************** */
    /* UI "customization" parameters                                        */
    /* ******************************************************************** */
    
    private String initMessage = "Initializing";
    /**
     * These default status and error texts, together with initMessage above, are each replaced in
     * onCreate by the launching intent's matching string extra when one is present.
     */
    protected String detectMessage = "Detecting Bandwidth";
    protected String playlistMessage = "Determining Latest Video in YouTube Playlist";
    protected String tokenMessage = "Retrieving YouTube Video Token";
    protected String lowBandwidthMessage = "Buffering Low-bandwidth Video";
    protected String highBandwidthMessage = "Buffering High-bandwidth Video";
    protected String errorTitle = "Communications Error";
    protected String errorMessage = "An error occurred during the retrieval of the video.  This could be due to network issues or YouTube protocols.  Please try again later.";
    
    /* ******************************************************************** */
    /* Instance Variables                                                   */
    /* ******************************************************************** */
    private PowerManager.WakeLock wakeLock;
    
    /**
     * Set by the execute call that ends onCreate and cleared in onDestroy; it stays null when
     * onCreate finishes early.
     */
    private QueryYouTubeTask task;
    
    protected VideoView videoView;
    protected ProgressBar progressBar;
    protected TextView statusView;
    
    /* ******************************************************************** */
    /* Public Methods                                                       */
    /* ******************************************************************** */
    
    public final void setStatus(String message) {
       // Any exception from updating the text, such as a null statusView before onCreate has built
       // it, is logged under the class's simple name and swallowed, so callers never see a failure
       // from this method.
       try {
             statusView.setText(message);
       } catch (Exception e) {
             Log.e(this.getClass().getSimpleName(), "Error updating video status!", e);
       }
    }
    
    
    /* ******************************************************************** */
    /* Event Handlers & Notification Methods                                */
    /* ******************************************************************** */
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          // Window features must be requested before a content view is set, so this precedes the
          // layout code; the full-screen flags hide the status bar.
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
          );
           
          // Create the layout structure
          
          LinearLayout mainLayout = new LinearLayout(this);
          // The views are built in code, so each gets a fixed numeric id; of these, only the
          // spinner's id 4 is referenced again.
          mainLayout.setId(1);
          mainLayout.setOrientation(LinearLayout.VERTICAL);
          mainLayout.setGravity(Gravity.CENTER);
          mainLayout.setBackgroundColor(Color.BLACK);
             mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT
             ));
          setContentView(mainLayout);
          
          RelativeLayout videoLayout = new RelativeLayout(this);
          videoLayout.setId(2);
          videoLayout.setGravity(Gravity.CENTER);
          videoLayout.setBackgroundColor(Color.BLACK);
          videoLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT
          ));
          mainLayout.addView(videoLayout);
           
          // Create the VideoView
          
          videoView = new VideoView(this);
          videoView.setId(3);
          RelativeLayout.LayoutParams videoViewLP = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
          );
          videoViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
          videoView.setLayoutParams(videoViewLP);
          videoLayout.addView(videoView);
            
          // Create the Progress Spinner
          
          progressBar = new ProgressBar(this);
          // The status text's BELOW rule points at this id, so changing one without the other
          // moves the text away from the spinner.
          progressBar.setId(4);
          RelativeLayout.LayoutParams progressBarLP = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
          );
          // The spinner is centred in the same parent as the video view and added after it, so it
          // is drawn over the video area.
          progressBarLP.addRule(RelativeLayout.CENTER_IN_PARENT);
          progressBar.setLayoutParams(progressBarLP);
          videoLayout.addView(progressBar);
           
          // Create the Status Text View
          
          statusView = new TextView(this);
          statusView.setId(5);
          RelativeLayout.LayoutParams statusLP = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
          );
          statusLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
          statusLP.addRule(RelativeLayout.BELOW, 4);
          statusView.setLayoutParams(statusLP);
          statusView.setTextColor(Color.LTGRAY);
          // Points are a physical unit, so the 8pt text keeps the same physical size on any
          // screen.
          statusView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
          statusView.setText("...");
          videoLayout.addView(statusView);
            
          // Read any custom message parameters from the application intent
          Intent intent = getIntent();
          
          // Each extra is optional; a missing key returns null and leaves the default text
          // unchanged.
          String readMessage = intent.getStringExtra("com.keyes.video.msg.init");
          if (readMessage != null) {
                initMessage = readMessage;
          }
          
          readMessage = intent.getStringExtra("com.keyes.video.msg.detect");
          if (readMessage != null) {
                detectMessage = readMessage;
          }
          
          readMessage = intent.getStringExtra("com.keyes.video.msg.playlist");
          if (readMessage != null) {
                playlistMessage = readMessage;
          }
          
          readMessage = intent.getStringExtra("com.keyes.video.msg.token");
          if (readMessage != null) {
                tokenMessage = readMessage;
          }
          
          readMessage = intent.getStringExtra("com.keyes.video.msg.loband");
          if (readMessage != null) {
                lowBandwidthMessage = readMessage;
          }
          
          readMessage = intent.getStringExtra("com.keyes.video.msg.hiband");
          if (readMessage != null) {
                highBandwidthMessage = readMessage;
          }
          
          readMessage = intent.getStringExtra("com.keyes.video.msg.error.title");
          if (readMessage != null) {
                errorTitle = readMessage;
          }
          
          readMessage = intent.getStringExtra("com.keyes.video.msg.error.msg");
          if (readMessage != null) {
                errorMessage = readMessage;
          }
            
          // Set the initialization status
          statusView.setText(initMessage);
             
          // Set a reference to any video URI passed in to the activity
          Uri intentUri = getIntent().getData();
             // Without a data URI there is nothing to play; the return stops the rest of onCreate
             // from running on a finishing activity.
             if (intentUri == null) {
                   finish();
                   return;
             }
             
             // Grab the YouTube request from the URI
             String scheme = intentUri.getScheme();
             String uriContent = intentUri.getEncodedSchemeSpecificPart();
             if (uriContent == null) {
                   finish();
                   return;
             }
             if (uriContent.startsWith("//")) {
                   // A body of just // leaves nothing to request, so the activity finishes.
                   if (uriContent.length() > 2) {
                         uriContent = uriContent.substring(2);
                   } else {
                         finish();
                         return;
                   }
             }
          
             YoutubeRequestBase ytRequest = null;
             // The scheme match ignores case. "ytpl" builds a YoutubePlaylistRequest and "ytv"
             // builds a YoutubeVideoRequest.
             if (scheme != null && scheme.equalsIgnoreCase("ytpl")) {
                   ytRequest = new YoutubePlaylistRequest(this, uriContent);
             } else if (scheme != null && scheme.equalsIgnoreCase("ytv")) {
                   ytRequest = new YoutubeVideoRequest(this, uriContent);
             }
             
             // A null or unrecognised scheme leaves ytRequest null and closes the activity without
             // starting a task.
             if (ytRequest == null) {
                   finish();
                   return;
             }
             
             // start the video parsing task
        task = (QueryYouTubeTask) new QueryYouTubeTask(this).execute(ytRequest);
    }

    
    @Override
    protected void onDestroy() {
          super.onDestroy();
          // The lock is released only when one was set; task and videoView are cleared so the
          // destroyed activity no longer holds them.
          if (wakeLock != null) wakeLock.release();
          task = null;
          videoView = null;
    }
}
