/*
 * Shows a full-screen hazard display that switches between a warning triangle with flashing
 * stripes and a pair of blinking lights. Two Timers run their tasks on background threads, and
 * those tasks only post messages to MyMessageHandler, so timer-driven image swaps and layout
 * changes run on the thread that created the handler in onCreate. The lights tick once a second
 * and the stripes every 200 ms. When rotation is allowed in the settings, the screen orientation
 * picks the view: portrait shows the triangle and landscape shows the lights. Otherwise a tap on a
 * mode button toggles the stored hazard mode. The timers start in onResume and are cancelled in
 * onPause.
 */
package com.brivovo.app.flashlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivovo.lib.AdMobHelper;
import com.brivovo.lib.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class ActHazard extends Activity {
	/**
	 * The codes are offsets from a private base. MSG_INIT_ORIENTATION and MSG_ORIENTATION_CHANGED
	 * are handled by the same handler case.
	 */
	private static final int MSG_ACT_HAZARD_BASELINE = 0x1000;
	private static final int MSG_INIT_ORIENTATION = MSG_ACT_HAZARD_BASELINE + 1;
	private static final int MSG_BLINK = MSG_ACT_HAZARD_BASELINE + 2;
	private static final int MSG_ORIENTATION_CHANGED = MSG_ACT_HAZARD_BASELINE + 3;
	private static final int MSG_BLINK_STRIPE = MSG_ACT_HAZARD_BASELINE + 4;
	private static final int MSG_MODE_CHANGE_REQ = MSG_ACT_HAZARD_BASELINE + 5;
	private static final int MSG_MODE_CHANGE = MSG_ACT_HAZARD_BASELINE + 6;
	

	/**
	 * Holds the orientation last read from the resources. onConfigurationChanged compares against
	 * it so that a configuration change that keeps the same orientation posts nothing.
	 */
	int orientation;
	Timer timer;
	Timer tStripe;
	LightTimerTask lightWorker;
	StripeTimerTask stripeWorker;

	private com.google.android.gms.ads.AdView ad;
	MyMessageHandler handler;

	/**
	 * Row 0 is for screens narrower than 720 px and row 1 for 720 px and wider. After
	 * initLightImage points ids at row 1, the in-place swaps in blinkLights change that row
	 * itself.
	 */
	int[][] idLightSet = new int[][] { { R.drawable.light2, R.drawable.light1 },
			{ R.drawable.light2_720, R.drawable.light1_720 } };

	int[] ids=new int[]{R.drawable.light2, R.drawable.light1};
	 int[] idHazard= new int[]{R.drawable.hazard1,R.drawable.hazard2};
	 int[][] idStripeSet=new int[][]{{R.drawable.stripe1, R.drawable.stripe2},
	 {R.drawable.stripe1_720,R.drawable.stripe2_720}};
	 
	 /**
	  * Stays null until initStripeImage points it at a row of idStripeSet. setupUI runs that in
	  * onCreate, before onResume starts the stripe timer that calls blinkStripe.
	  */
	 int [] idStripe=null;

	/**
	 * A copy of the stored mode, refreshed only by the mode-change messages. blink reads it when
	 * rotation is not allowed.
	 */
	int hazard_mode;
	/**
	 * The first changeHazardMode call skips the fade-out on the layout being hidden, then clears
	 * this flag so later switches animate both layouts.
	 */
	boolean bFirstTimeNoAnimate = true;


	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getAttributes().windowAnimations = R.style.Fade;

		setContentView(R.layout.activity_hazard);
		handler = new MyMessageHandler();

		ad = AdMobHelper.requestAdForLayout(this, R.id.adView);

		// Later methods read the same container through getSettingsContainer after this load.
		SettingsContainer sc = MySettings.getInstance(this).loadSettings();

		setupUI();

		if (sc.isHazardRotationAllowed()) {
			// The orientation update is posted rather than called directly, so changeOrientation
			// runs only after onCreate has returned.
			Message msg = Message.obtain();
			msg.what = MSG_INIT_ORIENTATION;
			handler.sendMessage(msg);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}


	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ad != null)
			ad.resume();
		// Fresh Timer objects are created on every resume, because a Timer that has been cancelled
		// cannot schedule again.
		startBlinkTimer();
		startTriangleTimer();

	}

	@Override
	protected void onPause() {
		// Cancelling stops further ticks, but a tick message that was already posted can still be
		// handled afterwards.
		stopBlinkTimer();
		stopTriangleTimer();

		if (ad != null)
			ad.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		ad.destroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int newOrientation = newConfig.orientation;

		// Only an actual orientation change posts an update. Other configuration changes are
		// ignored here.
		if (this.orientation != newOrientation) {
			Message msg = Message.obtain();
			msg.what = MSG_ORIENTATION_CHANGED;
			handler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	class MyMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT_ORIENTATION:
			case MSG_ORIENTATION_CHANGED:
				// The orientation is read again from the resources rather than taken from
				// newConfig.
				orientation = getCurrentOrientation(ActHazard.this);
				changeOrientation();
				break;

			case MSG_BLINK:
				blink();
				break;
				
				case MSG_BLINK_STRIPE:
					blinkStripe();
					break;
				
				case MSG_MODE_CHANGE_REQ:
					MySettings settings=MySettings.getInstance(ActHazard.this);
					SettingsContainer sc=settings.getSettingsContainer();
					// Toggles between the two modes; any other stored value becomes the lights.
					sc.hazard_mode=(sc.hazard_mode==SettingsContainer.HAZARD_MODE_LIGHTS)
							?SettingsContainer.HAZARD_MODE_TRIANGLE:SettingsContainer.HAZARD_MODE_LIGHTS;
					settings.saveSettings();
					// falls through to apply the new mode
				case MSG_MODE_CHANGE:
					// The container is fetched again because MSG_MODE_CHANGE can also arrive on
					// its own, from initModeButtons, without the toggle step above.
					sc=MySettings.getInstance(ActHazard.this).getSettingsContainer();	
					hazard_mode=sc.getHazardMode();
					changeHazardMode(hazard_mode);
					break;

			}

		}
	}

	class LightTimerTask extends TimerTask {
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = MSG_BLINK;
			handler.sendMessage(msg);
		}
	}
	
	
	
	class StripeTimerTask extends TimerTask {
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = MSG_BLINK_STRIPE;
			handler.sendMessage(msg);
		}
	}

	private void startBlinkTimer() {
		lightWorker = new LightTimerTask();

		timer = new Timer();
		// The first tick comes after 1 s and then one follows every second. Each tick swaps the
		// left and right images.
		timer.schedule(lightWorker, 1000, 1000);
	}
	
	private void stopBlinkTimer() {
		timer.cancel();
		timer=null;
	}
	
	private void startTriangleTimer()
	{
		stripeWorker = new StripeTimerTask();

		tStripe = new Timer();
		// Stripe ticks come every 200 ms, starting after 200 ms.
		tStripe.schedule(stripeWorker, 200, 200);
	}
	
	private void stopTriangleTimer()
	{
		tStripe.cancel();
		tStripe = null;
		
	}

	/**
	 * Lights blink only in landscape when rotation is allowed, or in the lights mode when it is
	 * not; otherwise the tick does nothing.
	 */
	private void blink() {
		SettingsContainer sc = MySettings.getInstance(this)
				.getSettingsContainer();

		if (sc.isHazardRotationAllowed()) {
			switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				blinkLights();
				break;
			}
		} else {
			switch (hazard_mode) {
			case SettingsContainer.HAZARD_MODE_LIGHTS:
				blinkLights();
				break;
			}
		}
	}

	/**
	 * Shows ids[0] on the left light and ids[1] on the right, then swaps the pair so the next call
	 * shows the opposite. For example, the first call shows light2 on the left and light1 on the
	 * right, and the second call reverses them. bAllowHazardRotation chooses between the rotation
	 * views and the fixed views.
	 */
	private void blinkLights() {
		SettingsContainer sc = MySettings.getInstance(this)
				.getSettingsContainer();
		ImageView iv = null;
		if (sc.bAllowHazardRotation) {
			iv = (ImageView) findViewById(R.id.imgLeftLightRotation);
			iv.setImageResource(ids[0]);

			iv = (ImageView) findViewById(R.id.imgRightLightRotation);
			iv.setImageResource(ids[1]);
		} else {
			iv = (ImageView) findViewById(R.id.imgLeftLight);
			iv.setImageResource(ids[0]);

			iv = (ImageView) findViewById(R.id.imgRightLight);
			iv.setImageResource(ids[1]);
		}

		int t = ids[0];
		ids[0] = ids[1];
		ids[1] = t;
	}
	
	/**
	 * Puts idStripe[0] on both stripe views, then swaps the pair, so the stripes change image on
	 * every 200 ms tick.
	 */
	private void blinkStripe()
	{
		ImageView iv=(ImageView) findViewById(R.id.imgStripeTop);
		iv.setImageResource(idStripe[0]);
		iv=(ImageView) findViewById(R.id.imgStripeBottom);
		iv.setImageResource(idStripe[0]);
		
		int t=idStripe[0];
		idStripe[0]=idStripe[1];
		idStripe[1]=t;
	}

	/**
	 * Runs in onCreate before any timer exists. initStripeImage must run here because the stripe
	 * timer needs idStripe. initLightImage draws the first frame of the lights. initModeButtons
	 * runs last, since it may post the initial mode.
	 */
	private void setupUI() {
		setLayoutVisibilities();

		initTriangleImage();
		initStripeImage();
		initLightImage();
		initModeButtons();
	}

	private void setLayoutVisibilities() {
		SettingsContainer sc = MySettings.getInstance(this)
				.getSettingsContainer();
		// Without rotation, the rotation lights layout is hidden, and the mode buttons choose the
		// view instead.
		if (sc.isHazardRotationAllowed() == false) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.layoutLightsRotation);
			layout.setVisibility(View.INVISIBLE);
		}
	}

	private void initModeButtons() {
		SettingsContainer sc = MySettings.getInstance(this)
				.getSettingsContainer();
		ImageView iv = (ImageView) findViewById(R.id.imgModeInTriangle);
		// Both mode buttons are visible only when rotation is not allowed, because with rotation
		// the orientation decides what is shown.
		iv.setVisibility(sc.isHazardRotationAllowed() ? View.INVISIBLE
				: View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				msg.what = MSG_MODE_CHANGE_REQ;
				handler.sendMessage(msg);
			}
		});

		iv = (ImageView) findViewById(R.id.imgModeInLights);
		iv.setVisibility(sc.isHazardRotationAllowed() ? View.INVISIBLE
				: View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				msg.what = MSG_MODE_CHANGE_REQ;
				handler.sendMessage(msg);
			}
		});
		
		// Without rotation, the stored mode is applied once at startup. MSG_MODE_CHANGE applies it
		// without toggling.
		if(!sc.isHazardRotationAllowed())
		{
			Message msg=Message.obtain();
			msg.what=MSG_MODE_CHANGE;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Uses the high resolution triangle images on wide screens and sizes the
	 * triangle relative to the screen width.
	 */
	private void initTriangleImage() {
		int[] idHazard720 = new int[] { R.drawable.hazard1_720,
				R.drawable.hazard2_720 };
		Point pt = Utils.getScreenDimension(this);
		ImageView iv = (ImageView) findViewById(R.id.imgTriangle);
		// On a 1080 px wide screen the 720 images are set; on a 480 px screen the image from the
		// layout stays.
		if (pt.x >= 720) {
			idHazard = idHazard720;
			iv.setImageResource(idHazard[0]);
		}

		ViewGroup.LayoutParams lparams = iv.getLayoutParams();
		// The triangle is a square at 85% of the screen width; for example, a width of 1080 px
		// gives 918 x 918 px.
		lparams.width = (int) (pt.x * 0.85f);
		lparams.height = (int) (pt.x * 0.85f);
		iv.setLayoutParams(lparams);

	}
	
	private void initStripeImage()
	{
		Point pt = Utils.getScreenDimension(this);
		
		// Screens 720 px wide and over use row 1.
		if (pt.x>=720)
		{
			idStripe = idStripeSet[1];
		}
		else
		{
			idStripe = idStripeSet[0];
		}
		
		ImageView iv=(ImageView) findViewById(R.id.imgStripeTop);
		ViewGroup.LayoutParams lparams = iv.getLayoutParams();
		lparams.width=pt.x;
		// Each stripe spans the full width and is 10% of the screen height tall; for example, a
		// height of 1920 px gives 192 px.
		lparams.height=(int)(pt.y*0.1f);
		iv.setLayoutParams(lparams);
		
		iv=(ImageView) findViewById(R.id.imgStripeBottom);
		lparams = iv.getLayoutParams();
		lparams.width=pt.x;
		lparams.height=(int)(pt.y*0.1f);
		iv.setLayoutParams(lparams);
	}

	private void initLightImage() {
		Point pt = Utils.getScreenDimension(this);
		if (pt.x >= 720)
			ids = idLightSet[1];

		ImageView iv = (ImageView) findViewById(R.id.imgLeftLightRotation);
		ViewGroup.LayoutParams lparams = iv.getLayoutParams();
		// All four light views become squares as wide as the screen.
		lparams.width = pt.x;
		lparams.height = pt.x;
		iv.setLayoutParams(lparams);
		iv = (ImageView) findViewById(R.id.imgRightLightRotation);
		lparams = iv.getLayoutParams();
		lparams.width = pt.x;
		lparams.height = pt.x;
		iv.setLayoutParams(lparams);

		iv = (ImageView) findViewById(R.id.imgLeftLight);
		lparams = iv.getLayoutParams();
		lparams.width = pt.x;
		lparams.height = pt.x;
		iv.setLayoutParams(lparams);
		iv = (ImageView) findViewById(R.id.imgRightLight);
		lparams = iv.getLayoutParams();
		lparams.width = pt.x;
		lparams.height = pt.x;
		iv.setLayoutParams(lparams);

		// Draws the first frame right away, so the lights are not blank until the first tick at 1
		// s. The call also swaps ids, so the first tick shows the opposite pair.
		blinkLights();
	}

	/**
	 * return the current orientation of this activity.
	 * 
	 * @param context
	 *            context of this activity.
	 * @return the current orientation of this activity, such as
	 *         Configuration.ORIENTATION_PORTRAIT or
	 *         Configuration.ORIENTATION_LANDSCAPE.
	 */
	private int getCurrentOrientation(Context context) {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();

		return config.orientation;
	}

	/**
	 * Portrait shows the triangle. Landscape shows the rotation lights and sizes them with
	 * centerLights. Any other orientation value shows the triangle like portrait does, but also
	 * calls centerLights.
	 */
	private void changeOrientation() {
		RelativeLayout layoutLightsRotation = null;
		LinearLayout llHazard = null;
		RelativeLayout llLights = null;
		Animation anim = null;

		layoutLightsRotation = (RelativeLayout) findViewById(R.id.layoutLightsRotation);
		llHazard = (LinearLayout) findViewById(R.id.layoutHazard);
		llLights = (RelativeLayout) findViewById(R.id.layoutLights);
		// A new fade-in is loaded on every call. setAnimation attaches it to whichever layout is
		// made visible.
		anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fadein);

		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			layoutLightsRotation.setVisibility(View.INVISIBLE);
			llLights.setVisibility(View.INVISIBLE);
			llHazard.setAnimation(anim);
			llHazard.setVisibility(View.VISIBLE);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			llHazard.setVisibility(View.INVISIBLE);
			llLights.setVisibility(View.INVISIBLE);
			layoutLightsRotation.setAnimation(anim);
			layoutLightsRotation.setVisibility(View.VISIBLE);
			centerLights();
			break;
		default:
			layoutLightsRotation.setVisibility(View.INVISIBLE);
			llLights.setVisibility(View.INVISIBLE);
			llHazard.setAnimation(anim);
			llHazard.setVisibility(View.VISIBLE);
			centerLights();
			break;
		}

	}
	
	
	
	/**
	 * Fades in the layout being shown and fades out the one being hidden, except on the very first
	 * call, which hides without a fade-out. A mode value that is not recognised shows the triangle
	 * like HAZARD_MODE_TRIANGLE does, and also calls centerLights.
	 */
	private void changeHazardMode(int mode)
	{
		RelativeLayout llLights = null;
		LinearLayout llHazard=null;
		Animation animOut=null;

		llLights = (RelativeLayout) findViewById(R.id.layoutLights);
		llHazard = (LinearLayout) findViewById(R.id.layoutHazard);
		
		Animation animIn = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fadein);
		animOut=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fadeout);
		
		
		switch(mode)
		{
		
		case SettingsContainer.HAZARD_MODE_TRIANGLE:
			
			if (!bFirstTimeNoAnimate){
				llLights.setAnimation(animOut);
			}
			else
				bFirstTimeNoAnimate=false;
			
			llLights.setVisibility(View.INVISIBLE);
			llHazard.setAnimation(animIn);
			llHazard.setVisibility(View.VISIBLE);
			break;
		case SettingsContainer.HAZARD_MODE_LIGHTS:
			
			
			llLights.setAnimation(animIn);
			llLights.setVisibility(View.VISIBLE);
			if (!bFirstTimeNoAnimate)
				llHazard.setAnimation(animOut);
			else
				bFirstTimeNoAnimate=false;
			
			llHazard.setVisibility(View.INVISIBLE);
			centerLights();
			
			break;
		default:
			
			if (!bFirstTimeNoAnimate){
				llLights.setAnimation(animOut);
			}
			else
				bFirstTimeNoAnimate=false;
			
			llLights.setVisibility(View.INVISIBLE);
			llHazard.setVisibility(View.VISIBLE);
			
			llHazard.setAnimation(animIn);
			centerLights();
			break;
		}
	}
	

	/**
	 * With rotation, each of the two rotation light layouts gets half the window width. Without
	 * rotation, the two fixed light layouts each get half the window height. For example, a 1280 x
	 * 720 window gives a width of 640 px, or a height of 360 px.
	 */
	private void centerLights() {
		int iWndWidth = Utils.getWindowWidth(getWindow());
		int iWndHeight = Utils.getWindowHeight(getWindow());

		ViewGroup.LayoutParams param;

		int w = iWndWidth / 2;
		int h = iWndHeight / 2;

		SettingsContainer sc = MySettings.getInstance(this)
				.getSettingsContainer();
		if (sc.isHazardRotationAllowed()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.layoutLeftLightRotation);
			param = layout.getLayoutParams();
			param.width = w;
			layout.setLayoutParams(param);
			layout.invalidate();

			layout = (RelativeLayout) findViewById(R.id.layoutRightLightRotation);
			param = layout.getLayoutParams();
			param.width = w;
			layout.setLayoutParams(param);
			layout.invalidate();
		} else {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.layoutLeftLight);
			param = layout.getLayoutParams();
			param.height = h;
			layout.setLayoutParams(param);
			layout.invalidate();

			layout = (RelativeLayout) findViewById(R.id.layoutRightLight);
			param = layout.getLayoutParams();
			param.height = h;
			layout.setLayoutParams(param);
			layout.invalidate();
			
			
		}
	}

}
