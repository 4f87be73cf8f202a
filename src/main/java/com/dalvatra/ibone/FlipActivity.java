/*
 * Builds a landscape settings screen in code on top of the flip layout. On the left is a three-row
 * rounded list: Blow and Reality check boxes and a Notes Display row. On the right is a column of
 * registration, web and feedback image buttons above a FlipPlayerView. The blow and reality flags
 * arrive as intent extras, set the initial check box states, and are sent back as result extras
 * when back is pressed. Row, box and button clicks go to listener objects built with this
 * activity. onPause stores the reality flag, and onStart and onStop open and close an analytics
 * session.
 */
package com.dalvatra.ibone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class FlipActivity extends Activity {
	
	private FrameLayout rootLayout;
	private RelativeLayout contentLayout;
	Context activityContext;
	/**
	 * Boxed flags, assigned only when the launching intent carries extras; they are later unboxed
	 * into the check boxes, the result bundle and the preferences.
	 */
	Boolean blowFlag;
	Boolean realityFlag;
	/**
	 * Set from the package manager in onCreate; each one decides whether its matching check box
	 * stays enabled.
	 */
	boolean hasMicrophone;
	boolean hasCamera;
	
	/**
	 * Created in the first two passes of the row loop and held for the life of the activity.
	 */
	CheckBox blowCheckBox;
	CheckBox realityCheckBox;
	
	@Override
	public void onCreate(Bundle b)
	{
		activityContext = this;

		// The reverse-landscape constant exists only from API level 9, so older releases fall back
		// to normal landscape.
		if(Build.VERSION.SDK_INT >= 9) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		} else {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		super.onCreate(b);
		
		setContentView(R.layout.flip);
		rootLayout = (FrameLayout)findViewById(R.id.layout_flip);
		
		// Determine microphone availability
        PackageManager packageManager = this.getPackageManager();
        hasMicrophone = packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        
        // Determine camera availability
        hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		
		Bundle receivedBundle = getIntent().getExtras();
        if(receivedBundle != null)
        {
        	// getBoolean yields false for a missing key, so extras that lack "blow" or "reality"
        	// leave that flag false.
        	blowFlag = receivedBundle.getBoolean("blow");
        	realityFlag = receivedBundle.getBoolean("reality");
        }
        
        contentLayout = new RelativeLayout(this);
        contentLayout.setPadding(0, 0, 0, 0);
        
        // UI: Apply background gradient
        int[] colors = {0xFF323232, 0xFF000000};
        
        // Dark gray at the top fades to black at the bottom; a radius of 0 keeps the corners
        // square.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradient.setCornerRadius(0f);
        
        contentLayout.setBackgroundDrawable(gradient);
        
        // contentLayout is the frame's child that holds the title bar and the main row.
        rootLayout.addView(contentLayout);
        
        // UI: Inflate & Setup Title Bar
        LayoutInflater li = LayoutInflater.from(this);
        RelativeLayout titleBar = (RelativeLayout)li.inflate(R.layout.titlebar, null);
        
        ((TextView)titleBar.findViewById(R.id.title)).setText("iBone");
        ((Button)titleBar.findViewById(R.id.back)).setOnClickListener(new FlipBackClickListener(this));
        
        contentLayout.addView(titleBar);
        
        /*
         * UI: Main Layout for other stuff
         */
        LinearLayout ll = new LinearLayout(this);
        // Horizontal row with the scrolling list on the left and the button and player column on
        // the right.
        ll.setOrientation(LinearLayout.HORIZONTAL);
        
        RelativeLayout.LayoutParams params;
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.rounded_list, null);
        
        // UI: Find RoundedListView Main Content
        scrollView.findViewById(R.id.roundedListView);
        
        // Rows built in the loop below are appended to this container inside the inflated scroll
        // view.
        LinearLayout nListView = (LinearLayout)scrollView.findViewById(R.id.nListView);
        
        LinearLayout linearlayout = new LinearLayout(this);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
              
        linearlayout.setLayoutParams(params);
        // Each pass inflates a fresh listitem row: pass 0 builds Blow, pass 1 builds Reality and
        // pass 2 builds Notes Display.
        for(int i=0; i<3; i++)
        {
        	linearlayout = (LinearLayout) inflater.inflate(R.layout.listitem, null);

          	RelativeLayout rl = (RelativeLayout) linearlayout.findViewById(R.id.cellView);
          	rl.setPadding(0, 0, 0, 0);
        	
        	CheckBox cv;
        	TextView tv;
        	ImageView ivv;
        	Resources resources = getResources();
        	
	    	if(i==0)
	    	{
	    		tv = new TextView(activityContext);

	        	blowCheckBox = new CheckBox(activityContext);
	        	
	    		tv.setText("Blow");
				tv.setTextSize(16.f);
				tv.setTextColor(Color.WHITE);
				
				tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				
				// 5 dp converted to pixels. At density 2.0 this is 10, which gives the label a 20
				// px left margin and the check box a 10 px right margin.
				int px = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 
						5, 
						resources.getDisplayMetrics()
						);
				
				params.setMargins(px*2, 0, 0, 0);
				rl.addView(tv, params);
	    		
	    		cv = blowCheckBox;
	    		// Without a microphone the box is greyed out but still shows the incoming flag.
	    		if(!hasMicrophone)
	    			cv.setEnabled(false);
	    		
	    		cv.setChecked(blowFlag);
	    		
	    		cv.setOnCheckedChangeListener(new FlipMicCheckListener(this));
	    		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    		params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.setMargins(0, 0, px, 0);
				
				// The box and the whole row each get their own listener, so a tap anywhere on the
				// row reaches BlowModeClickListener.
				rl.setOnClickListener(new BlowModeClickListener(this));
				rl.addView(cv,params);
	    	}
	    	else if(i==1)
	    	{
	    		tv = new TextView(activityContext);
	        	realityCheckBox = new CheckBox(activityContext);
	        	
	    		tv.setText("Reality");
				tv.setTextSize(16.f);
				tv.setTextColor(Color.WHITE);
				
				tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				
				int px = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 
						5, 
						resources.getDisplayMetrics()
						);
				
				params.setMargins(px*2, 0, 0, 0);
				rl.addView(tv, params);
				
				cv = realityCheckBox;
	    		
				cv.setPadding(0, 0, 0, 0);
				
	    		// Without a camera the box is greyed out but still shows the incoming flag.
	    		if(!hasCamera)
	    			cv.setEnabled(false);
	    		
	    		cv.setChecked(realityFlag);
	    		
	    		cv.setOnCheckedChangeListener(new FlipCameraCheckListener(this));
	    		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    		params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.setMargins(0, 0, px, 0);
				
				// The whole row is clickable here as well, separately from the check box's change
				// listener.
				rl.setOnClickListener(new RealityModeClickListener(this));
				rl.addView(cv,params); 
	    	}
	    	else if(i==2)
	    	{
	    		tv = new TextView(activityContext);
	        	
	    		tv.setText("Notes Display...");
				tv.setTextSize(16.f);
				tv.setTextColor(Color.WHITE);
				
				tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				
				int px = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 
						5, 
						resources.getDisplayMetrics()
						);
				
				params.setMargins(px*2, 0, 0, 0);
				rl.addView(tv, params);
				
				ivv = new ImageView(this);	        	
	        	ivv.setImageResource(R.drawable.more_arrow_wh);
	        	
	        	params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        	params.addRule(RelativeLayout.CENTER_VERTICAL);
	        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    		// The arrow sits three times the 5 dp unit in from the right edge, for example 30
	    		// px at density 2.0.
	    		params.setMargins(0, 0, px*3, 0);
	    		rl.addView(ivv, params);
	    		
	    		// This row has no check box; a tap anywhere on it goes to SettingsClickListener.
	    		rl.setOnClickListener(new SettingsClickListener(this));
	    	}
	    	
        	// Row 0 gets the top-item backgrounds and row 2 the bottom-item ones; row 1 keeps what
        	// listitem defines, which gives the list a rounded top and bottom.
        	if(i==0)
        	{
		    	if(i == 2)
		    	{
		    		linearlayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.linearlayout_single_item));
		    		rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_single_item));
		    	}
		    	else
		    	{
		    		linearlayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.linearlayout_top_item));
		    		rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_top_item));
		    	}
        	}
        	else if(i==2)
        	{
		    	linearlayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.linearlayout_bottom_item));
		    	rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_bottom_item));
		    	
		    	params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		    	params.setMargins(1, 1, 1, 1);
		    }
	        // Rows are appended in loop order, so Blow is first and Notes Display is last.
	        nListView.addView(linearlayout);
        }
 
        
        // Weight 1 lets the list take all the horizontal space left after the right column, which
        // wraps its width.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        params2.weight = 1.0f;

        ll.addView(scrollView, params2);
        
        LinearLayout ll2 = new LinearLayout(this);
        ll2.setOrientation(LinearLayout.VERTICAL);
        ll2.setPadding(0, 0, 0, 0);
  
		// Gap under each button: 6.66 dp is 13 px at density 2.0 after truncation.
		int px_m = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				6.66f, 
				getResources().getDisplayMetrics()
				);
		
		// All three buttons share this one params instance, so each gets the same bottom margin.
		params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.setMargins(0, 0, 0, px_m);
		
		ImageButton btRegistration = new ImageButton(this);
		btRegistration.setImageResource(R.drawable.btn_register); // register
		// A transparent background means only the button's image shows.
		btRegistration.setBackgroundColor(0);
		btRegistration.setPadding(0, 0, 0, 0);
		btRegistration.setMinimumWidth(0);
		btRegistration.setLayoutParams(params2);
		btRegistration.setOnClickListener(new RegistrationClickListener(this));
		ll2.addView(btRegistration);		
		
		ImageButton btVisitWeb = new ImageButton(this);
		btVisitWeb.setImageResource(R.drawable.btn_visitweb); // visit web
		btVisitWeb.setBackgroundColor(0);
		btVisitWeb.setPadding(0, 0, 0, 0);
		btVisitWeb.setLayoutParams(params2);
		btVisitWeb.setOnClickListener(new VisitWebClickListener(this));
		ll2.addView(btVisitWeb);		
		
		ImageButton btFeedback = new ImageButton(this);
		btFeedback.setImageResource(R.drawable.btn_sendfeedback); // feedback
		btFeedback.setBackgroundColor(0);
		btFeedback.setPadding(0, 0, 0, 0);
		btFeedback.setLayoutParams(params2);
		btFeedback.setOnClickListener(new FeedbackClickListener(this));
		ll2.addView(btFeedback);		
	
		FlipPlayerView fpv = new FlipPlayerView(this, this);
		fpv.setBackgroundColor(0);
		// The rounded-corner background plus child clipping frame the player view.
		fpv.setBackgroundResource(R.drawable.roundedcorner);
		fpv.setClipChildren(true);
		
		// Weight 1 in the vertical column makes the player fill the height left below the three
		// buttons.
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        params4.weight = 1.0f;
        
		ll2.addView(fpv, params4);
		
		int height = 0;
		int width = 0;
		
		width = getResources().getDisplayMetrics().widthPixels;
		// Raw screen pixels; the check below keeps the smaller of the two sides in height.
		height = getResources().getDisplayMetrics().heightPixels;
		
		// use the shorter screen side
		if(height > width)
			height = width;
		
		// Height reserved for the equalizer, 33 dp, which is 66 px at density 2.0.
		int equalizerheight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				33.f, 
				this.getResources().getDisplayMetrics()
				);		
		int availableHeight = 0;
		if(equalizerheight>0)
		{
			availableHeight = height - equalizerheight;
		}
		else
		{
			availableHeight = height;
		}		
		// 15 dp computed directly from density and truncated, giving 30 at density 2.0 and 22 at
		// density 1.5.
		int paddingy = (int) (15 * this.getResources().getDisplayMetrics().density);
		int liney = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				3.f, 
				this.getResources().getDisplayMetrics()
				);
		
		// Example at density 2.0 on a 1280x720 screen: height 720, available 720 - 66 = 654,
		// paddingy 30, liney 6, so the column is 654 - 60 - 6 = 588 px tall.
		int fpv_height = availableHeight - paddingy*2 - liney;
		
        params2 = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, fpv_height));
        // The top margin liney+paddingy (36 px in the example) plus paddingy on the right and
        // bottom surround the column, whose height is fixed rather than weighted.
        params2.setMargins(0, liney+paddingy, paddingy, paddingy);
		
        ll.addView(ll2, params2);
        
		params = new RelativeLayout.LayoutParams(
        		(ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
				);
        // Places the main row directly below the title bar inside the relative content layout.
        params.addRule(RelativeLayout.BELOW, titleBar.getId());
        params.setMargins(0, 0, 0, 0);
        
        contentLayout.addView(ll, params);
	}
	
	@Override
	public void onBackPressed()
	{
		// Returns the flags to the caller instead of just finishing.
		sendResultAndFinish();
	}
	
	/**
	 * Puts the current flags under the same keys that onCreate reads and finishes with RESULT_OK.
	 * It is package-private, so other classes in this package can call it.
	 */
	final void sendResultAndFinish()
	{
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putBoolean("blow", blowFlag);
		b.putBoolean("reality", realityFlag);
		intent.putExtras(b);

		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	      // Calling through to super is required, and no other handling is done on a configuration
	      // change.
	      super.onConfigurationChanged(newConfig);
	}
	
	/**
     * Easy way to send an email
     *
     * @param ctx
     * @param emails
     * @param title
     * @param subject
     * @param text
     */
	public static void sendEmail(
	            Context ctx,
	            String[] emails,
	            String title,
	            String subject,
	            String text) {
	        // Builds an ACTION_SEND intent with the recipients, subject and body, and shows it in
	        // a chooser whose heading is title rather than the mail subject.
	        Intent emailIntent = new Intent(Intent.ACTION_SEND);

	        emailIntent.setType("plain/text");
	        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
	        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

	        ctx.startActivity(Intent.createChooser(emailIntent, title));
	    }
	
	/**
	 * preference stuff
	 */
	@Override
    protected void onPause() {
        super.onPause();
		
		// Only the reality flag is stored, under "reality" in the private "SETTINGS" file; commit
		// writes it synchronously before onPause returns.
		SharedPreferences sp = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("reality", realityFlag);
        edit.commit();
    }
	
	/**
	 * Flurry counting
	 */
	@Override
    protected void onStart()
    {
        super.onStart();
        
        // Opened in onStart and closed in onStop, so each visible period of the screen counts as
        // one session.
        com.flurry.android.FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        com.flurry.android.FlurryAgent.onEndSession(this);
    }
}
