/*
 * Builds and runs a landscape instrument screen. On creation it loads five raw audio tracks into a
 * player, collects the built-in songs plus any downloaded songs from a serialized file that must
 * pass a hash check, and stacks a drawing view (over a camera preview in reality mode) with an
 * info panel, buttons and a slide-in song list. Playback goes through the render thread taken from
 * MainView: onStop shuts it down, onRestart replaces it, and onPause and onResume pause and resume
 * it. The options and songbook screens report back through onActivityResult under request codes 2
 * and 1. One-time hint signs are tracked as booleans in the "SETTINGS" preferences.
 */
package com.dalvatra.ibone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.dalvatra.ibone.spawner.LicenseChecker;
import com.dalvatra.ibone.spawner.LicenseCheckerCallback;
import com.dalvatra.ibone.spawner.LicenseKeyGenerator;
import com.dalvatra.ibone.spawner.LicenseValidatorPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class iBone extends Activity {
	
	// 20 salt bytes for the license data obfuscator (placeholder values)
	private static final byte[] obfuscationKey = new byte[] {  0,   0,   0,   0, 
															   0,   0,   0,   0, 
															   0,   0,   0,   0, 
															   0,   0,   0,   0, 
															   0,   0,   0,   0};
	
	// whether this device runs API level 9 or later; set in onCreate()
	static boolean gingerbreadOrLater = false;
	
	float smoothedTilt;
	/**
	 * Sizes in the layout code are written in dp and multiplied by this to get pixels. At density
	 * 1.5, a 30 dp button becomes 45 px.
	 */
	public float density;			// display density for UI scaling
	
	boolean realityMode;			// reality background or not
	/**
	 * This is a boxed Boolean that stays null until hideSongList first sets it, so onKeyDown
	 * checks for null before unboxing it.
	 */
	Boolean songListShown;			// is the song list being displayed?
	/**
	 * onCreate sets this to false before any click can reach toggleInfoPanel, which unboxes it.
	 */
	Boolean infoPanelVisible;		// is the info panel displayed?

	FrameLayout rootLayout;					// root of full-window display
	AudioTrackPlayer songPlayer;			// synthesizer for music playback
	/**
	 * This raw list holds Song objects. onCreate sorts it by title, and a songbook result in
	 * onActivityResult replaces the whole list.
	 */
	ArrayList songList;						// master song list
	Song currentSong;						// currently selected song
	RelativeLayout songListPlate;			// songlist container
	Button songButton;						// button to select song
	NotchedFrameLayout infoPanel;			// information panel (song, music controls...)
	private ViewFlipper flipper;					// animates transitions between different views
	private SongExpandableListAdapter songListAdapter;	// adapter providing data to expandable song list
	private ExpandableListView songListView;		// songlist view
	private CameraPreview cameraPreview;				// camera background for reality mode
	/**
	 * onRestart replaces this with a new render thread from MainView, so synth, song and the
	 * paused state must be copied onto it again each time.
	 */
	PlaybackThread playerController;		// controls playback
	MainView mainView;						// visible view, including frequency display and ibone
	
	private ImageButton optionsButton, songsButton;		// ui buttons
	private ImageButton rewindButton,playButton,roboButton,soundButton; 

	private Context appContext;						// activity context
	private SensorManager sensorManager;			// accelerometer manager
	private Sensor accelerometer;					// accelerometer Sensor
	private Handler mainHandler;					// for queuing tasks for main thread

	private Camera camera;							// video camera (for reality mode)
	private int cameraState;						// camera activity state

	/**
	 * Mirrors the render thread's paused state: onActivityResult passes it to setPaused, and
	 * showOptions sends playerController.paused back out as "blow".
	 */
	private Boolean blowMode = false;				// are we playing in blow mode?
	private Boolean signShownFlag = false;
	private boolean foregroundFlag = false;
	
	LicenseChecker licenseChecker;					// for license checking object responsible for checking
	LicenseCheckerCallback licenseCallback;			//    app license status

	/**
	 * This runs IdleTimer and sensorThread runs RandomDelayTimer, both started in onCreate.
	 * onDestroy interrupts both.
	 */
	private Thread loadThread;
	private Thread sensorThread;
	
	/**
	 * onStop logs one analytics event for each of these that is true, before it ends the session.
	 */
	Boolean lowMemoryStart= false, lowMemoryEnd = false;
	
	// event listener classes
	
	// listens for accelerometer input
	private SensorEventListener accelListener = 
		new TiltSensorListener(this);
	
	// run on the UI thread when the app is debuggable
	private Runnable debugWarningTask  = new ShowDialogTask(this);
	
	// respond to result of activity shown 
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// These request codes must match showSongbook (1) and showOptions (2). A screen that
		// closes without a result sends no intent.
		if (data == null) return;
		// The songbook result replaces songList and hands it to the adapter. The two invalidate
		// calls make rows that are already on screen redraw with the new data.
		if (requestCode == 1){
			Bundle  passedBundle = data.getExtras();
			if (passedBundle != null ){
				songList = (ArrayList)passedBundle.getSerializable("songs");
				
				songListAdapter.setItems(songList);
				songListAdapter.notifyDataSetChanged();
				songListView.invalidate();
				songListView.invalidateViews();
			}
		}else if (requestCode == 2){
			// The options result carries both the blow flag, which becomes the paused state, and
			// the reality flag, which may add or remove the camera layer below.
			Bundle  passedBundle = data.getExtras();
			if (passedBundle != null ){
				blowMode = passedBundle.getBoolean("blow");
				playerController.setPaused(blowMode);
				realityMode = passedBundle.getBoolean("reality");
				
				// Entering reality mode: a FrameLayout draws later children on top, so mainView is
				// removed and added again after the preview to sit above the camera. Re-adding it
				// also puts it above the panel and buttons, which is why those three are brought
				// back to the front.
				if ((realityMode)&&(cameraPreview == null)){
					cameraPreview = new CameraPreview(this, gingerbreadOrLater);
					cameraPreview.setVisibility(View.VISIBLE);
					
					rootLayout.removeView(mainView);
					rootLayout.addView(cameraPreview);
					mainView.setZOrderMediaOverlay(true);
					rootLayout.addView(mainView);
					mainView.setTransparent(true);
					infoPanel.bringToFront();
					songsButton.bringToFront();
					optionsButton.bringToFront();
				
				} else if ((!realityMode)&&(cameraPreview != null)){
					// Leaving reality mode: the preview is detached from the camera before the
					// camera is released, and the preview itself is dropped so the next switch
					// into reality mode builds a new one.
					mainView.setTransparent(false);
					rootLayout.removeView(cameraPreview);
					if (camera != null) {
						cameraPreview.setCamera(null);
						camera.release();
						camera = null;
					}
					cameraPreview = null;
				}
				
				
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	// set up various UI views
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
		// The field keeps the activity as the context used later for the device ids and the files
		// directory.
		appContext = this;
		
		// figure out android version and save result
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			gingerbreadOrLater = true;
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			gingerbreadOrLater = false;
		}
		
		// Example: on an 800x480 landscape display the height is the shorter side, so cellSize is
		// 480/8 = 60 px. The panel, songs button and options button are placed vertically from
		// this value.
		float cellSize;				// an eighth of the shorter screen side

		// compute screen dimension information
		if (getWindowManager().getDefaultDisplay().getHeight() <
				getWindowManager().getDefaultDisplay().getWidth())
			cellSize = getWindowManager().getDefaultDisplay().getHeight()/8f;
    	else
    		cellSize = getWindowManager().getDefaultDisplay().getWidth()/8f;

    	// android display density
		density = getResources().getDisplayMetrics().density; 

		super.onCreate(savedInstanceState);
        
        // set main/front-end layout
        setContentView(R.layout.main);
        
        // read real-mode setting
        SharedPreferences prefs = 
		getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // If the stored flag is true, a camera preview goes under mainView further down; when it
        // is absent, the default is false.
        realityMode = prefs.getBoolean("reality", false);
        
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
        // If any track fails to load, the stack trace is printed and songPlayer is not assigned.
        try {	         
 	       	// In each track, the int array lists melody positions and the last argument is that
 	       	// array's length. Together the arrays cover positions 0 through 10, matching the
 	       	// eleven-entry melody below. bb2 has an empty array and does not appear in the melody.
 	       	RawAudioTrack[] tracks = {
 	       			new RawAudioTrack(34,this, R.raw.bb1, 41892, 16652, new int[1], 1),
 	       			new RawAudioTrack(46,this, R.raw.bb2, 74770, 15892, new int[0], 0),
 	       			new RawAudioTrack(58,this, R.raw.bb3, 46806, 14002, new int[] {1, 2, 3}, 3),
 	       			new RawAudioTrack(65,this, R.raw.f4, 33802, 19446, new int[] {4, 5}, 2),
 	       			new RawAudioTrack(70,this, R.raw.case_outer, 26672, 2460, new int[] {6, 7, 8, 9, 10}, 5),
 	       			};
		
 	       // Position i plays the track whose array contains i. For example, positions 6 to 10 use
 	       // tracks[4], whose array is {6, 7, 8, 9, 10}.
 	       RawAudioTrack[] melody = {
				tracks[0],
				tracks[2],
				tracks[2],
				tracks[2],
				tracks[3],
				tracks[3],
				tracks[4],
				tracks[4],
				tracks[4],
				tracks[4],
				tracks[4]
	       		};
 	       	// Each of the two interval arrays has 16 entries. Both are passed with the tracks and
 	       	// melody to AudioTrackPlayer.
 	       	int[] intervalsUp = {-24,-12,-5,0,     +4,+7,+10,+12, 
			    	              +14,+16,+18,+19, +21,+22,+23,+24};
 	       	int[] intervalsDown = {+24, 0, 0, 0, -7, -7,-12,-12, 
 		    	                  -12,-12,-12,-12, -12,-12,-12,-12};
        	
	       	songPlayer = new AudioTrackPlayer(this, tracks, melody, intervalsUp, intervalsDown);
	       	
        } catch (IOException e) {
        	e.printStackTrace();
        }
    
    	// These seven built-in songs are always present. Downloaded songs are appended after them
    	// only if the file check below passes.
    	songList = new ArrayList();
 	   songList.add(new Song("2001: Also Sprach Zarathustra", 
			  0, R.raw.res_ext, "Easy", 1.0f,"ibone.2001"));
 	   songList.add(new Song("Air (on a G string)", 
			 -12, R.raw.bach, "Hard", .75f,"ibone.air"));
 	   songList.add(new Song("Greensleeves", 
			 -12, R.raw.display_lg, "Medium", 1.5f,"ibone.greensleeves"));
 	  songList.add(new Song("Guantanamera", 
			 -10, R.raw.bone_02, "Medium", 1.5f,"ibone.guantanamera"));
	   songList.add(new Song("Ride of the Valkyries", 
			 0, R.raw.ride, "Good Luck", 1.5f,"ibone.valkyrie"));
 	   songList.add(new Song("Twinkle Twinkle Little Star", 
			0, R.raw.default2, "Easy", 1.5f,"ibone.twinkle"));
	   songList.add(new Song("Aura Lee", 
				0, R.raw.settings_bkg, "Easy", 1.5f,"ibone.auralee"));
 	   
	 //  initialize current song
	   currentSong = (Song) songList.get(0);
	   
	   String localFileDir, localFilePath, songDataIdentifier, songDataEncodedIdentifier, uuid;
	   
	   localFileDir = (String) appContext.getFilesDir().toString(); 
	   songDataIdentifier = DeviceIdGenerator.getDeviceUuid(appContext);
	   uuid =  InstallationId.getInstallationId(appContext);
	   // The identifier combines the installation id and the device id, so the file name below
	   // differs per device and per install.
	   songDataEncodedIdentifier =  "t"+uuid+"P"+songDataIdentifier;
	   // The downloaded-song file lives in the app's private files directory under the hex digest
	   // of that identifier, followed by "-dlsn.plt".
	   localFilePath = localFileDir + "/" 
			   + ApiRequestSigner.md5Hex(songDataEncodedIdentifier) + "-"
					   + "dlsn"+".plt";
	   
	   // downloaded songs are kept in a serialized map whose "identifier" entry
	   // must match a hash of the device ids and the song count
	   File musicFile = new File(localFilePath);
	   if (musicFile.exists()){
		   // If reading fails with any of the caught exceptions, the map stays empty and the file
		   // is skipped but kept.
		   HashMap songDataMap = new HashMap();
		   try {
			   FileInputStream fin = new FileInputStream(musicFile);
			   ObjectInputStream ois = new ObjectInputStream(fin);
			   songDataMap = (HashMap) ois.readObject();
		   } catch (FileNotFoundException e) {
			   e.printStackTrace();
		   } catch (StreamCorruptedException e) {
			   e.printStackTrace();
		   } catch (IOException e) {
			   e.printStackTrace();
		   } catch (ClassNotFoundException e) {
			   e.printStackTrace();
		   }
		   // The expected identifier is the digest of the installation id, a fixed text, the
		   // device id and the song count times three. A file with 4 songs ends its base string in
		   // "12". On a match the songs are added; otherwise the file is deleted so it is not read
		   // again.
		   if (!songDataMap.isEmpty()){
			   ArrayList songArrayValue = (ArrayList)songDataMap.get("songs");
			   String base = uuid+"title, transposition, grade"+songDataIdentifier + (songArrayValue.size() * 3); 
			   String test = ApiRequestSigner.md5Hex(base);
			   if(songDataMap.get("identifier").equals(test)){
				   songList.addAll(songArrayValue);
			   } else
				   musicFile.delete();
		   }
	   }
	   
	   // currentSong was picked before this sort, so it stays the first built-in song even if
	   // another title now sorts first.
	   Collections.sort(songList, new SongListTitleComparator(this));
	   
	   loadThread = new Thread(new IdleTimer(this));
	   loadThread.start();

	   // The root FrameLayout from the inflated main layout becomes the content view directly, and
	   // every later layer is added to it in stacking order.
	   rootLayout = (FrameLayout) findViewById(R.id.layout_main);

	   setContentView(rootLayout);  
	      
   	   // The preview is added before mainView so that it sits underneath it.
   	   if (realityMode){
			cameraPreview = new CameraPreview(this, gingerbreadOrLater);
			rootLayout.addView(cameraPreview);
		}
		mainView = new MainView(this, null);
		if (realityMode)
			mainView.setTransparent(true);
		
	    // The render thread comes from mainView; its synth and song are only assigned further
	    // down, just before syncSurface.
	    playerController = mainView.getRenderThread();
	
		mainView.setZOrderMediaOverlay(true);
		rootLayout.addView(mainView);

		//  begin creation of UI 'parts'

		// info panel holding the song button and music controls
		infoPanel = new NotchedFrameLayout(this, appContext);
		// ViewGroups skip their own drawing by default, so this lets the panel draw itself.
		// Disabling child clipping lets buttons draw past the panel's bounds.
		infoPanel.setWillNotDraw(false);
		infoPanel.setClipChildren(false);
		FrameLayout servicePanelArea = infoPanel;
		
	    // song button
		songButton = new Button(this);
		songButton.setBackgroundResource(R.drawable.button_songs);
		// The text is 14 density-independent pixels.
		songButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		songButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		// Horizontal padding is 6 dp on each side, and 1 dp at the bottom.
		songButton.setPadding((int)(6*density), 0, 
                    (int)(6*density), (int)(1*density));
		songButton.setText(currentSong.getTitle());
		songButton.setSingleLine();
		songButton.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		songButton.setTextColor(Color.WHITE);
		// The song button is 168 by 28 dp, with its top-left corner inset 10 dp into the panel.
		FrameLayout.LayoutParams pMargins = 
			new FrameLayout.LayoutParams( (int)(168*density),
    			(int)(28*density), Gravity.TOP+Gravity.LEFT);
		pMargins.setMargins((int)(10*density), (int)(10*density), 0, 0);
		servicePanelArea.addView(songButton,pMargins);
		
		// Play sound button on the infopanel
		soundButton = new ImageButton(this);
		soundButton.setImageResource(R.drawable.button_bkg_sound_on_notes);
		soundButton.setBackgroundColor(Color.TRANSPARENT);
		soundButton.setOnClickListener(new SoundButtonListener(this));
		// The four 30 dp panel buttons share a top margin of 44 dp and sit at left margins of 12,
		// 62, 99 and 149 dp.
		pMargins = new FrameLayout.LayoutParams((int) (30*density),(int) (30*density),
				Gravity.TOP+Gravity.LEFT);
		pMargins.setMargins((int)(12*density), (int)(44f*density), 0, 0);
		servicePanelArea.addView(soundButton, pMargins);
		
		// Rewind button on the infopanel
		rewindButton = new ImageButton(this);
		rewindButton.setImageResource(R.drawable.button_rwd_lg);
		rewindButton.setBackgroundColor(Color.TRANSPARENT);
		rewindButton.setOnClickListener(new RewindButtonListener(this));
		pMargins = new FrameLayout.LayoutParams((int) (30*density),(int) (30*density),
				Gravity.TOP+Gravity.LEFT);
		pMargins.setMargins((int)(62*density), (int)(44f*density), 0, 0);
		servicePanelArea.addView(rewindButton, pMargins);
		
		// Play button on the infopanel
		playButton = new ImageButton(this);
		playButton.setImageResource(R.drawable.button_play_lg);
		playButton.setBackgroundColor(Color.TRANSPARENT);
		playButton.setOnClickListener(new PlayButtonListener(this));
		pMargins = new FrameLayout.LayoutParams((int) (30*density),(int) (30*density),
				Gravity.TOP+Gravity.LEFT);
		pMargins.setMargins((int)(99*density), (int)(44f*density), 0, 0);
		servicePanelArea.addView(playButton, pMargins);
		
		// Robo button on the infopanel
		roboButton = new ImageButton(this);
		roboButton.setImageResource(R.drawable.button_robo_off);
		roboButton.setBackgroundColor(Color.TRANSPARENT);
		roboButton.setOnClickListener(new MelodyClickListener(this));
		pMargins = new FrameLayout.LayoutParams((int) (30*density),(int) (30*density),
				Gravity.TOP+Gravity.LEFT);
		pMargins.setMargins((int)(149*density), (int)(44f*density), 0, 0);
		servicePanelArea.addView(roboButton, pMargins);

		// hide the info panel initially
		Animation fadeOut = new AlphaAnimation(1.00f, 0);
	    fadeOut.setFillAfter(true);
		fadeOut.setDuration(0);
		infoPanel.startAnimation(fadeOut);
		infoPanelVisible = false;  	
	    
		// add info panel to main layout
		pMargins = new FrameLayout.LayoutParams(
				(int) (222*density),
				(int) (85*density),
				Gravity.RIGHT | Gravity.TOP);
		// Example at density 1.5 and cellSize 60: the top margin is (int)(60 - 22.5) - (int)7.5 =
		// 37 - 7 = 30, and the right margin is (int)34.5 = 34.
		pMargins.setMargins(0, 
				(int) (cellSize-15f*density)-(int)(5f*density), 
				(int) (23f*density),
				0);
		rootLayout.addView(infoPanel, pMargins);
		
		// songs button/preview 
	    songsButton = new ImageButton(this);
	    songsButton.setBackgroundColor(Color.TRANSPARENT);
	    songsButton.setImageResource(R.drawable.songs_icon);
	    songsButton.setOnClickListener(new SongsButtonListener(this));
	    pMargins = new FrameLayout.LayoutParams((int) (30*density),(int) (30*density),
	    		Gravity.TOP+Gravity.RIGHT);
	    // With the same numbers, the top margin is 37 and the right margin is 39, the values the
	    // songbook hint later builds on.
	    pMargins.setMargins(0, (int) (cellSize-15f*density), (int)(26f*density), 0);
	    rootLayout.addView(songsButton, pMargins);
	    
	    // options button
	    optionsButton = new ImageButton(this);
	    optionsButton.setBackgroundColor(Color.TRANSPARENT);
	    optionsButton.setImageResource(R.drawable.icon_cog_white_18);
	    optionsButton.setOnClickListener(new OptionsButtonListener(this));
	    pMargins =new FrameLayout.LayoutParams((int) (30*density),(int) (30*density),
	    		Gravity.TOP+Gravity.RIGHT);
	    // The options button sits one cell lower: 37 + 60 + 3 = 100 at density 1.5 with cellSize
	    // 60, and the right margin is (int)37.5 = 37.
	    pMargins.setMargins(0, 
	    		(int) (cellSize-15f*density) + (int) cellSize + (int) (2f*density), 
	    		(int) (25f*density), 0);
	    rootLayout.addView(optionsButton, pMargins);
	    
	    // animation for flipping between views 
	    flipper = new ViewFlipper(this);
	    Animation animationInAndOut;
	    // specify the animation to use for the two views
	    animationInAndOut= new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  0.0f,
		        Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF, -1.0f
		);
	    animationInAndOut.setDuration(800);
	    animationInAndOut.setAnimationListener(new NoopAnimationListener(this));
	    animationInAndOut.setDuration(500);
	    flipper.setInAnimation(animationInAndOut);
	    flipper.setOutAnimation(animationInAndOut);
	    
	    // a button to allow song selection
	    songButton.setOnClickListener(new ShowSongListListener(this));
	
	    // Songlist panel layout
		songListPlate = new RelativeLayout(this); 

		
		songListPlate.setPadding(0, 0, 0, 0);

		// dark gradient background
		GradientDrawable darkFade =new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[] {0xff323232, 0xff000000}
		);
		darkFade.setCornerRadius(0f);
		songListPlate.setBackgroundDrawable(darkFade);

		View vw = new View(this);   vw.setBackgroundDrawable(darkFade);   
		
   	    LayoutInflater inflater = LayoutInflater.from(this);
   	    
   	    // The title bar is inflated without a parent; it gets its placement when it is added to
   	    // the plate.
   	    RelativeLayout bar = (RelativeLayout) inflater.inflate(R.layout.titlebar, null);
   	    TextView title = (TextView) bar.findViewById(R.id.title);
    	title.setText("Songs");
    	
   	    Button tBackButton = (Button) bar.findViewById(R.id.back);
	    tBackButton.setOnClickListener(new SongListBackListener(this));

		songListPlate.addView(bar);
	    
		songListView = new ExpandableListView(this,null);
		songListView.setCacheColorHint(Color.TRANSPARENT);
		
		// Group 0 is one "Download more..." row, stored as a String. Group 1 stores the songList
		// object itself as its items. Both groups are expanded and the group arrows are hidden.
		ArrayList<HashMap<String, Object>> groupData = new ArrayList<HashMap<String, Object>>();
	     
	    HashMap<String, Object> downloadGroup = new HashMap<String, Object>();
		downloadGroup.put("header", "");
		downloadGroup.put("items", "Download more...");
		HashMap<String, Object> songGroup = new HashMap<String, Object>();
		songGroup.put("header", "");
		songGroup.put("items", songList);
		groupData.add(downloadGroup);
        groupData.add(songGroup);
		
		songListAdapter = new SongExpandableListAdapter(this,
				groupData);
		
    	songListView.setAdapter(songListAdapter);
    	songListView.expandGroup(0);
    	songListView.expandGroup(1);
    	
	    songListView.setGroupIndicator(null);
	    songListView.setOnGroupClickListener(new ExpandableGroupClickListener(this));
	    songListView.setOnChildClickListener(new SongChildClickListener(this));
	    RelativeLayout.LayoutParams rulesLayoutParams = new RelativeLayout.LayoutParams(
	    	new ViewGroup.LayoutParams(
	    		ViewGroup.LayoutParams.FILL_PARENT,
	    		ViewGroup.LayoutParams.WRAP_CONTENT));
	   	// The list is placed below the title bar, full width, with 20 dp of side padding.
	   	rulesLayoutParams.addRule(RelativeLayout.BELOW, bar.getId());
	   	rulesLayoutParams.setMargins(0,  0, 0,0);
	   	songListView.setPadding( (int) (20*density), 0,(int) (20*density),0);
	   	songListPlate.addView(songListView,
	    		rulesLayoutParams);
	   	
		songListPlate.setPadding(0, 0, 0, 0);
		
	
	    
	    pMargins =new FrameLayout.LayoutParams(
	            ViewGroup.LayoutParams.FILL_PARENT,
	            ViewGroup.LayoutParams.FILL_PARENT);
		pMargins.setMargins(0,  0, 0, 0);
	
		// set up the sensor (used for tilt detection)
		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		// The first accelerometer reported by the system is the one onResume registers.
		accelerometer = sensorManager.getSensorList(
		        Sensor.TYPE_ACCELEROMETER).get(0);
		
		// mainView receives the play, sound and robo buttons as its left, middle and right
		// buttons.
		mainView.setLeftButton(playButton);
		mainView.setMiddleButton(soundButton);
	   	mainView.setRightButton(roboButton);
	   	
	   	// The render thread needs the player and the current song in place before syncSurface
	   	// runs.
	   	playerController.synth = songPlayer;
	   	playerController.song = currentSong;
	   	playerController.syncSurface();
	   	
	   	sensorThread = new Thread(new RandomDelayTimer(this));
	   	sensorThread.start();
	   	
	   	// Created on the UI thread, this handler posts its tasks to the main thread's queue.
	   	mainHandler = new Handler();
		
		String id =   DeviceIdGenerator.getDeviceUuid(appContext);
		String key1 = "YOUR_OBFUSCATION_SECRET";
		String dat = id+"cd" +key1;
		// The license checker is only built here, from the salt bytes, the package name and a
		// device-specific string. It is not run until checkLicense, and its result arrives in
		// licenseCallback.
		licenseCallback = new LicenseCallback(this);
		licenseChecker = new LicenseChecker(
		            this, new LicenseValidatorPolicy(this,
		                    new LicenseKeyGenerator(obfuscationKey, getPackageName(), dat)),
		                    "YOUR_LICENSE_PUBLIC_KEY_BASE64"
		                    );
		
		String welcome = "welcome";
		boolean welcomeShown =getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean(welcome+"SignShown", false);
		// A welcome sign that was already dismissed goes straight to the other hints. Otherwise
		// the welcome sign is shown, and dismissing it through dismissSign saves that fact and
		// then calls addSignHints.
		if (welcomeShown){
			addSignHints();
		} else {
			if (!welcomeShown){
				RelativeLayout signText = new RelativeLayout(this);
				signText.setPadding(0, 0, 0, 0);
				signText.setBackgroundResource(R.drawable.demo_sign_center);
				TextView msg = new TextView(this);
				msg.setText("Welcome!");
				msg.setPadding(0,0,(int)(5*density),(int)(5*density));
				msg.setTextColor(Color.WHITE);
				msg.setTextSize(18.0f);
				msg.setId(1);
				RelativeLayout.LayoutParams msgLParms = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				msgLParms.addRule(RelativeLayout.CENTER_IN_PARENT);
				signText.addView(msg, msgLParms);
				TextView tapHint = new TextView(this);
				tapHint.setPadding(0,0,0,(int)(10*density));
				tapHint.setText("(tap to continue)");
				tapHint.setTextColor(0xffbbbbbb);
				tapHint.setTextSize(11);
				RelativeLayout.LayoutParams msgTParms = new RelativeLayout.LayoutParams(
											 RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				msgTParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				msgTParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
				signText.addView(tapHint, msgTParms);
				// dismissSign reads this tag to choose which preference key to set.
				signText.setTag(welcome);
				signText.setOnClickListener(new WelcomeSignListener(this) );
				
				// The welcome sign is 79 dp tall and centered on the screen.
				FrameLayout.LayoutParams textLParms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
						(int)(79*density), Gravity.CENTER);
				rootLayout.addView(signText, textLParms);
				// Fades in over 250 ms after a 100 ms delay. Fill-after keeps it fully visible
				// afterwards.
				Animation fadeIn = new AlphaAnimation(0.00f, 1.0f);
				fadeIn.setDuration(250);
				fadeIn.setFillAfter(true);
				fadeIn.setStartOffset(100);
				
				signText.startAnimation(fadeIn);
			}
		}
    }

	// dialog shown for unlicensed installs
	@Override
	protected Dialog onCreateDialog(int id) {
	       // The same unlicensed dialog is built for any id, with buy, contact support and quit
	       // buttons.
	       return new AlertDialog.Builder(this)
	       .setTitle(R.string.unlicensed_dialog_title)
	       .setMessage(R.string.unlicensed_dialog_body)
	       .setPositiveButton(R.string.buy_button, new BuyButtonListener(this))
	       .setNeutralButton(R.string.contact_support_button, new SupportButtonListener(this))
	       .setNegativeButton(R.string.quit_button, new FinishOnClickListener(this))
	       .create();
	}
	
	@Override
	protected void onDestroy() {
		// Stops all player output, interrupts the two helper threads and releases the license
		// checker.
		super.onDestroy();
		songPlayer.stopAll();
		if (loadThread!= null) loadThread.interrupt();
		if (sensorThread!= null) sensorThread.interrupt();
		licenseChecker.onDestroy();
	}

	// back button hides the song list if it is shown
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open song list and consumes the key. Otherwise the default behavior, such
		// as finishing the activity, applies.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if((songListShown != null)&&(songListShown)){
				hideSongList();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is detached from the preview before release so the preview never holds a
		// released camera. onResume opens a fresh one.
		playerController.pauseIfNeeded();

		if(camera != null){
			cameraPreview.setCamera(null);
			//Stop camera access
			camera.release();
			camera = null;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// onRestart comes before onStart and onResume, so the new thread is set up from the
		// activity's fields before onResume calls resumeIfNeeded on it. blowMode is restored as
		// the paused state.
		mainView.recreateRenderThread(this);
		playerController = mainView.getRenderThread();
	   	playerController.synth = songPlayer;
	   	playerController.song = currentSong;
	   	playerController.setPaused(blowMode);
	    mainView.setTransparent(realityMode);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// When reality mode is on, cameraPreview already exists, since onCreate or
		// onActivityResult builds it whenever the flag is set.
		if (realityMode){
			//Open the default i.e. the first rear facing camera.
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				// Another app holds the camera, so no picture shows behind the bone.
				camera = null;
			}
			cameraState = 0;
			cameraPreview.setCamera(camera);
			cameraPreview.setVisibility(View.VISIBLE);
		}
		
		// The game sensor rate is used for tilt input. If registration fails, an error is logged
		// and the screen runs without tilt.
		boolean registered = sensorManager.registerListener(accelListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		if(!registered)Log.e("I","No accel:"+registered);

		playerController.resumeIfNeeded();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// begin logging for this activity
	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session that onStop ends.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	// stop logging for this activity
	@Override
	protected void onStop() {
		// The listener is removed and the render thread shut down here. onRestart replaces the
		// thread if the activity comes back.
		sensorManager.unregisterListener(accelListener);
		if (playerController!= null) playerController.shutdown();
		super.onStop();
		
		if (lowMemoryStart) 	FlurryAgent.logEvent("XCESS_MEMORY_0");
		if (lowMemoryEnd) 	FlurryAgent.logEvent("XCESS_MEMORY_1");
		FlurryAgent.onEndSession(this);
		
	}
	
	
	
	// utility methods
	
	// start the license check
	void checkLicense() {
		// Starts an asynchronous check; the outcome is delivered to licenseCallback, not returned.
		licenseChecker.checkAccess(licenseCallback, Boolean.valueOf(true));
	}
	
	// fade the info panel in or out
	void toggleInfoPanel() {
		// Each fade lasts 250 ms and fill-after keeps the final alpha. The flag flips at once, so
		// a second tap during a fade reverses it from the new state.
		if (infoPanelVisible) {
			Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setFillAfter(true);
			fadeOut.setDuration(250);
			infoPanel.startAnimation(fadeOut);
			infoPanelVisible = false;
		} else {
			Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setFillAfter(true);
			fadeIn.setDuration(250);
			infoPanel.startAnimation(fadeIn);
			infoPanelVisible = true;
		}
	}
	
	// open the options screen
	void showOptions() {
		// Sends the render thread's paused state as "blow" and the reality flag; the answer
		// returns to onActivityResult under request code 2.
		Intent intent = new Intent(this, FlipActivity.class);
		intent.putExtra("blow", playerController.paused.booleanValue());
		intent.putExtra("reality", realityMode);
		startActivityForResult(intent, 2);
	}
	
	// open the songbook
	void showSongbook() {
		// The whole song list goes out as a serializable extra, and the reply under request code 1
		// replaces it.
		Intent intent = new Intent(this, SongbookSongPacksActivity.class);
		intent.putExtra("songs", songList);
		startActivityForResult(intent, 1);
	}
	
	// show the songbook and options hints unless the user has dismissed them
	private void addSignHints(){
		String songbook = "songbook", options = "options";
		SharedPreferences	prefs = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		
		Button sign;
		
		// This is twice the display density truncated to int, so 1.5 gives 3. The margin code
		// below mixes it with this.density.
		int twiceDensity = (int) (2*this.density);
		
		// Each hint is checked on its own, so a hint that was dismissed earlier is skipped while
		// the other can still appear.
		boolean shown =prefs.getBoolean(songbook+"SignShown", false);
	
		if (!shown){
			sign = new Button(this);
			sign.setPadding(0, 0, 0, 0);
			sign.setBackgroundResource(R.drawable.demo_sign_right);
			sign.setText("Try one from\nthe Songbook");
			sign.setPadding(0,0,0,(int)(4*this.density));
			sign.setTextColor(Color.WHITE);
			sign.setTextSize(18.0f);
			sign.setTag(songbook);
			sign.setOnClickListener(new SongbookSignListener(this) );
			// The hint's placement is derived from the songs button's margins, so that button must
			// already have been added with margin layout params, as onCreate does.
			ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) songsButton.getLayoutParams();
			FrameLayout.LayoutParams
				pMargins = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
			// Worked example at density 1.5, where twiceDensity is 3 and songsButton has top
			// 37 and right 39. Top is (int)(37 + 22.5 - 45) = 14, and right is (int)(39 + 45 + 3 -
			// 6) = 81.
			pMargins.setMargins(0, (int) (buttonParams.topMargin+15.0*this.density-30.0*this.density), 
					(int) (buttonParams.rightMargin+30*this.density+twiceDensity-4*this.density), 0);
			rootLayout.addView(sign, pMargins);
			
			Animation fadeIn =  new AlphaAnimation(0.0f, 1f);
			fadeIn.setDuration(250);
			fadeIn.setFillAfter(true);
			// The songbook hint appears after 500 ms and the options hint after 1500 ms, so they
			// show one after the other.
			fadeIn.setStartOffset(500);
			sign.startAnimation(fadeIn);
		}
		shown =prefs.getBoolean(options+"SignShown", false);
		if (!shown){
			sign = new Button(this);		
			sign.setPadding(0, (int)(12*this.density), 0, 0);
			sign.setBackgroundResource(R.drawable.demo_sign_topright);
			sign.setText("Check out videos\nand options");
			sign.setTextColor(Color.WHITE);
			sign.setTextSize(18.0f);
			sign.setTag(options);
			sign.setOnClickListener(new OptionsSignListener(this) );
			ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) optionsButton.getLayoutParams();
			FrameLayout.LayoutParams
				pMargins = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
			// Example at density 1.5 with options top 100 and right 37: top is (int)(100 + 45 + 3)
			// = 148, and right is (int)(37 + 22.5 - 39) = 20.
			pMargins.setMargins(0, (int) (buttonParams.topMargin+30.0*this.density+twiceDensity), 
					(int) (buttonParams.rightMargin+15*this.density-26*this.density), 0);
			
			rootLayout.addView(sign, pMargins);
			Animation fadeIn =  new AlphaAnimation(0.0f, 1f);
			fadeIn.setDuration(250);
			fadeIn.setFillAfter(true);
			fadeIn.setStartOffset(1500);
			sign.startAnimation(fadeIn);
		}
		
	}
	
	// hide song list
	public final void hideSongList() {
		// Slides the plate down by a full parent height over 500 ms with deceleration. Fill-after
		// keeps it off screen, and RemoveViewOnAnimationEnd runs when the slide ends.
		final ViewGroup viewGroup = songListPlate; 
	    AnimationSet set = new AnimationSet(true);
	    Animation animation = new AlphaAnimation(0.0f, 1.0f);
	    animation.setDuration(100);
	       animation = new TranslateAnimation(
	               Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
	               Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f
	        );
	    animation.setDuration(500);
	    animation.setFillEnabled(true);
	    animation.setFillAfter(true);
	    animation.setInterpolator(new DecelerateInterpolator());
	    animation.setAnimationListener(new RemoveViewOnAnimationEnd(this));
	    set.addAnimation(animation);
	    LayoutAnimationController controller =
	            new LayoutAnimationController(set, 0.00f);
	    // setAnimation only attaches the slide; it runs once the view is drawn again, which the
	    // root invalidate requests.
	    viewGroup.setAnimation(animation);

	    rootLayout.invalidate();

		// The flag is cleared at once, not when the slide ends, so onKeyDown will not start a
		// second hide.
		songListShown = false;
	}

	public final void dismissSign(View view) {
	
		// The fill-after fade would keep the sign drawn, so the animation is cleared before the
		// view is hidden.
		view.clearAnimation();
		view.setVisibility(View.GONE);
		String name = null;
		
		// The tag selects the preference key to set to true. A tag other than these three saves
		// nothing.
		if (view.getTag().equals("welcome")){
			name = "welcomeSignShown";
		} else if(view.getTag().equals("songbook")) {
			name = "songbookSignShown";
		} else if (view.getTag().equals("options")){
			name = "optionsSignShown";
		}
		
		if (null != name){
			SharedPreferences.Editor prefs = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit();
			prefs.putBoolean(name,true);
			prefs.commit();
		}
		// Dismissing the welcome sign leads straight into the songbook and options hints.
		if (view.getTag().equals("welcome"))	
			addSignHints();
	}
	
	// show song list
	public final void showSongList(ViewGroup viewGroup) {
	   
	    AnimationSet set = new AnimationSet(true);

	    Animation animation = new AlphaAnimation(0.0f, 1.0f);
	    animation.setDuration(500);

	   // Slides the given group up from one parent height below into place over 250 ms.
	   // Fill-before holds the start position until the slide begins, and ShowViewOnAnimationStart
	   // runs when it starts.
	   animation = new TranslateAnimation(
	            Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
	            Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,  0.0f
	     );
	    animation.setDuration(250);
	    animation.setFillEnabled(true);
	    animation.setFillBefore(true);
	    animation.setInterpolator(new DecelerateInterpolator());
	    animation.setAnimationListener(new ShowViewOnAnimationStart(this));
	    set.addAnimation(animation);
	    LayoutAnimationController controller =
	            new LayoutAnimationController(set, 0.25f);
	    viewGroup.setAnimation(animation);
	}

	// callback to start playing the song
	public final void playSong() {
		// Loads whichever song is current into the render thread.
		playerController.loadSong(currentSong);
	}
	
	public final void togglePlay() {
		playerController.togglePlay();
	}
	
	// stop and tear down song resources
	public final void stopPlayback() {
		// This is the same shutdown call onStop makes.
		playerController.shutdown();
	}
	
	// toggle the melody
	public final void toggleMelody() {
		playerController.toggleMelody();
	}
	
	// toggle standing beat on/off
	public final void toggleBackground() {
		playerController.toggleBackground();
	}
	
	/**
	 * Static entry points that listener classes use to reach this activity.
	 */
	static void handleHideSongListClick(iBone bone) {
		bone.hideSongList();
	}
	
	static void handleTogglePlayClick(iBone bone) {
		bone.togglePlay();
	}
	
	/**
	 * The check reads the debuggable flag from the installed application info, and the warning
	 * task is posted to the UI thread only when that flag is set.
	 */
	public void checkDebuggable(){
		if((getApplicationInfo().flags & 
				ApplicationInfo.FLAG_DEBUGGABLE) != 0) 
			runOnUiThread(debugWarningTask);
	}          

}
