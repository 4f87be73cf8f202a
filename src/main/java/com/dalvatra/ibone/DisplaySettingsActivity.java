/*
 * Builds, entirely in code, a settings screen for the grid overlay: a brightness slider and a
 * "Bring to Front" checkbox drawn over the grid and, when the "reality" preference is on, over a
 * live camera preview. onCreate stacks the preview, a BoneGridView and a transparent content layer
 * holding the title bar and a two-row rounded list. The controls start from the grid's current
 * alpha and on-top state, and their listeners get this activity. onPause saves both values to the
 * "SETTINGS" preferences and releases the camera that onResume opens. onStart and onStop bracket
 * an analytics session.
 */
package com.dalvatra.ibone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.flurry.android.FlurryAgent;

public class DisplaySettingsActivity  extends Activity {
    
	/**
	 * Refers to this same activity and is used as the Context for views built in the list loop.
	 */
	private Context activity;
	private float density;
	private FrameLayout rootLayout;
	private RelativeLayout contentLayout;
	private CameraPreview realityView;
	CheckBox bringToFrontBox;
	View gridView;
	private boolean isNewSdk = false;
	/**
	 * Read once in onCreate; it decides whether a preview view exists and whether onResume opens
	 * the camera.
	 */
	private boolean realityEnabled;
	/**
	 * Non-null only between a successful open in onResume and the release in onPause.
	 */
	private Camera camera;
	private int cameraId;
	
    public void onConfigurationChanged( Configuration newConfig )
    {
    	super.onConfigurationChanged( newConfig );
    }

	public void onCreate(Bundle savedInstanceState) {
        Toast.makeText(this, "   user_one Presents\n-downloads.example -", Toast.LENGTH_LONG).show();
		activity = this;
        // API 9 and above request reverse landscape. isNewSdk also goes to CameraPreview.
        if (Build.VERSION.SDK_INT >= 9) {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
        	isNewSdk = true;
        }
        else {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
            isNewSdk = false;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.flip);
        SharedPreferences preferences = getSharedPreferences( "SETTINGS", Activity.MODE_PRIVATE );
    	// Defaults to false, so the camera preview is off unless the preference was saved as true.
    	realityEnabled = preferences.getBoolean( "reality", false );
    	// Used below to turn the 320 dp panel width into pixels.
    	density = getResources().getDisplayMetrics().density;

    	rootLayout = (FrameLayout) findViewById( R.id.layout_flip );
    	
    	// A FrameLayout draws children in the order they are added, so the preview sits behind the
    	// grid and the content layer on top.
    	if ( realityEnabled ) {
    		realityView = new CameraPreview( this, isNewSdk );
    		rootLayout.addView( realityView );
    	}
    	
        gridView = new BoneGridView( this, this );
        gridView.setPadding( 0, 0, 0, 0 );
        gridView.setBackgroundColor( Color.RED );
        rootLayout.addView( gridView );
        
        contentLayout = new RelativeLayout( this );
        contentLayout.setPadding( 0, 0, 0, 0 );
        // Fully transparent, so the grid and preview stay visible around the list.
        contentLayout.setBackgroundColor( 0x00000000 );
        rootLayout.addView( contentLayout );
        
    	RelativeLayout topbar = (RelativeLayout) LayoutInflater.from( this ).inflate( R.layout.titlebar, null );
		TextView titleView = (TextView) topbar.findViewById( R.id.title );
    	titleView.setText( "Notes Display Settings" );
        Button backButton = (Button) topbar.findViewById( R.id.back );
        backButton.setOnClickListener( new DisplayDoneListener( this ) );
    	contentLayout.addView( topbar );
        
        
        LayoutInflater inflater = ( LayoutInflater )getSystemService( Context.LAYOUT_INFLATER_SERVICE );    
        ScrollView topView = ( ScrollView )inflater.inflate( R.layout.rounded_list, null );
        topView.findViewById( R.id.roundedListView );
        LinearLayout nListView = ( LinearLayout )topView.findViewById( R.id.nListView );

        	int w;
        	w = ViewGroup.LayoutParams.WRAP_CONTENT;
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, w );
    	nListView.setBackgroundColor( 0 );

    	// Row 0 builds the brightness slider and row 1 builds the checkbox row; the second pass
    	// also decides the row backgrounds below.
    	for( int j = 0; j < 2; j++ ) {
    		LinearLayout line = ( LinearLayout )inflater.inflate( R.layout.listitem, null );
    		RelativeLayout item = ( RelativeLayout )line.findViewById( R.id.cellView );
    		item.setBackgroundColor( 0 );
    		item.setPadding( 0, 0, 0, 0 );
            // Converts 5 dp to pixels and truncates; at density 1.5 this gives 7 px (from 7.5), so
            // the label margins become 14 px.
            int pp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    		if ( j == 0 ) {
    	        TextView label = new TextView( activity );
    	        SeekBar slider = new SeekBar( activity );
    	        
    	        label.setText( "Brightness" );
    	        label.setTextSize( 16 );
    	        label.setTextColor( Color.WHITE );
    	        label.setTypeface( Typeface.SANS_SERIF, Typeface.BOLD );
    	        RelativeLayout.LayoutParams w1rp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
    	        w1rp.addRule( RelativeLayout.CENTER_VERTICAL );
    	        w1rp.setMargins( pp * 2, 0, 0, 0 );
    	        
    	        ImageView low = new ImageView( this );
    	        low.setImageResource( R.drawable.icon_brightness_min );
    	        
    	        ImageView high = new ImageView( this );
    	        high.setImageResource( R.drawable.icon_brightness_max );

    	        // Grid alpha is scaled to the SeekBar's default range of 0 to 100; for example,
    	        // 0.756 becomes 75 after truncation.
    	        slider.setProgress( (int)( ((BoneGridView)gridView).getGridAlpha() * 100 ) );
    	        slider.setOnSeekBarChangeListener( new DisplaySeekListener( this ) );
    	        
    	        // Weight 1 lets the slider take all the width left between the two fixed-size
    	        // icons.
    	        LinearLayout.LayoutParams bodp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f );
    	        bodp.setMargins( pp, 0, pp, 0 );

    	        LinearLayout.LayoutParams bodp1 = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
    	        
    	        LinearLayout lay1 = new LinearLayout( activity );
    	        lay1.setGravity( Gravity.CENTER_VERTICAL );
    	        lay1.setOrientation( LinearLayout.HORIZONTAL );

    	        lay1.addView( low, bodp1 );
    	        lay1.addView( slider, bodp );
    	        lay1.addView( high, bodp1 );
    	        
    	        // Fills the row width, is centred vertically and has 5 dp margins on each side; it
    	        // replaces the earlier params object.
    	        rp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
    	        rp.addRule( RelativeLayout.CENTER_VERTICAL );
    	        rp.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
    			rp.setMargins( pp, 0, pp, 0 );
    	        item.addView( lay1, rp );

    		}
    		else {
				TextView label2 = new TextView( activity );
				CheckBox check = new CheckBox( activity );
    	        label2.setText( "Bring to Front" );
    	        // Unlike the slider label, the size here is given explicitly in dp rather than
    	        // with the default unit.
    	        label2.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 16 );
    	        label2.setTextColor( Color.WHITE );
				label2.setTypeface( Typeface.SANS_SERIF, Typeface.BOLD );
    			RelativeLayout.LayoutParams w2rp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
    			w2rp.addRule( RelativeLayout.CENTER_VERTICAL );
    			w2rp.setMargins( pp * 2, 0, 0, 0 );
    			item.addView( label2, w2rp );

    			// The checked state mirrors isGridOnTop, which onPause saves as "gridOnTop".
    			check.setChecked( ((BoneGridView) gridView).isGridOnTop() );
    	        check.setOnCheckedChangeListener( new DisplayCheckListener( this ) );

    			RelativeLayout.LayoutParams w3rp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
    			w3rp.addRule( RelativeLayout.CENTER_VERTICAL );
    			w3rp.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
    			w3rp.setMargins( 0, 0, pp, 0 );
				// The whole row gets a click listener, not only the checkbox.
				item.setOnClickListener( new DisplayClickListener( this ) );
    	        item.addView( check, w3rp );

    	        // Kept as a field so the checkbox can be reached after onCreate returns.
    	        bringToFrontBox = check;
    			
    		}
    		
    		// The first row gets the top drawables and every later row gets the bottom ones, which
    		// gives the two-row list its rounded ends.
    		if ( j == 0 ) {
    			line.setBackgroundDrawable( getResources().getDrawable( R.drawable.linearlayout_top_item ) );
    			item.setBackgroundDrawable( getResources().getDrawable( R.drawable.listview_top_item ) );
    		}
    		else {
    			line.setBackgroundDrawable( getResources().getDrawable( R.drawable.linearlayout_bottom_item ) );
    			item.setBackgroundDrawable( getResources().getDrawable( R.drawable.listview_bottom_item ) );
    		}

    		nListView.addView( line );
    		
    	}

    		// A 320 dp panel width; at density 2.0 this is 640 px.
    		w = (int) ( 320 * density );
    		rp = new RelativeLayout.LayoutParams( (ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams( w, ViewGroup.LayoutParams.WRAP_CONTENT ) );
    		// Places the list under the title bar, which relies on the inflated title bar's root
    		// having an id.
    		rp.addRule( RelativeLayout.BELOW, topbar.getId() );
    		rp.addRule( RelativeLayout.CENTER_HORIZONTAL );
    		rp.setMargins( 0, 0, 0, 0 );

    			contentLayout.addView( topView, rp );
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Both values are saved on every pause; commit writes them synchronously before the camera
		// is released.
		SharedPreferences preferences = getSharedPreferences( "SETTINGS", Activity.MODE_PRIVATE );
        SharedPreferences.Editor settings = preferences.edit();
        settings.putBoolean( "gridOnTop", ((BoneGridView) gridView).isGridOnTop() );
        settings.putFloat( "gridAlpha", ((BoneGridView) gridView).getGridAlpha() );
        settings.commit();
        
        // The preview is detached before release so it no longer uses a released camera.
        if ( camera != null ) {
        	// Camera
        	realityView.setCamera( null );
        	camera.release();
        	camera = null;
        }
	}
	
	@Override
	protected void onResume()
	{

		super.onResume();

		if ( realityEnabled ) {
			// Camera
			try {
				// Camera.open returns null on a device without a back-facing camera; in that case
				// the preview also receives null.
				camera = Camera.open();
			} catch ( RuntimeException e ) {
				// Another app holds the camera, so the grid shows without the picture.
				camera = null;
			}
			cameraId = 0;
			// realityView exists here because onCreate created it under the same realityEnabled
			// check.
			realityView.setCamera( camera );
			realityView.setVisibility( View.VISIBLE );
		}
		
		
	}

    @Override
    protected void onStart() {
     super.onStart();
     // Starts an analytics session each time the activity becomes visible; onStop ends it.
     FlurryAgent.onStartSession( this, "YOUR_FLURRY_API_KEY" );
    }
    
    @Override
    public void onStop() {
     super.onStop();
     FlurryAgent.onEndSession( this );
    }
}
