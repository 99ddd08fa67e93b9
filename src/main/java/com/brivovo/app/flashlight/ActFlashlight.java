/*
 * Runs a full-screen light with three modes, off, white screen and camera LED, which a power
 * button cycles through. Dragging on the screen sets brightness, and the screen also shows a
 * compass heading, the battery level and an optional countdown that switches the light off. Touch
 * listeners, Timer tasks and animation listeners post Message codes to the MessageHandler, which
 * does the view, flag and timer work on the UI thread. The mode, the touch state, the menu flags
 * and the timer references are shared between those callbacks and the handler. Sub-screens are
 * opened for a result: opening one locks mode switching, and onActivityResult unlocks it and
 * counts towards an interstitial ad.
 */
package com.brivovo.app.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.brivovo.lib.AdMobHelper;
import com.brivovo.lib.CameraUtil;
import com.brivovo.lib.Utility;
import com.brivovo.lib.Utils;
import com.brivovo.lib.animation.AnimationHelper;
import com.brivovo.lib.animation.FadeContainer;
import com.brivovo.lib.animation.ScaleContainer;

import java.util.Timer;
import java.util.TimerTask;

public class ActFlashlight extends Activity {
	private static final long SEC_IN_ONE_MINUTE = 60L;
	private static final long MIN_IN_ONE_HOUR = 60L;
	/**
	 * These are distinct codes, not ordered values. cycleToNextMode walks OFF to SCREEN to FLASH
	 * and back to OFF, and it skips FLASH when bFlashCapable is false.
	 */
	private static final int MODE_OFF = 111;
	private static final int MODE_SCREEN = 222;
	private static final int MODE_FLASH = 333;
	MessageHandler handler;
	TimerExpiredWorker workerWait;
	private Point screen;


	Point sizeScreen;
	/**
	 * Brightness percentage taken from the finger's height in handleMovingEvent. It is forced to 0
	 * below 10 and to 100 at 90 or above.
	 */
	int level = 0;
	private int topMargin;
	/**
	 * Pixels per percent of the usable height. For a 1920-pixel-tall screen, initialize sets
	 * topMargin to 192, height to 1728 and levelDelta to 17.28.
	 */
	float levelDelta;

	Timer timerWait;
	private static final int MSG_BASELINE = 100;
	/**
	 * The handler's switch also takes MotionEvent action codes as msg.what, so every code posted
	 * to it must differ from those and from each other.
	 */
	private static final int MSG_WAIT_TIMER_EXPIRED = MSG_BASELINE + 4;

	/**
	 * Goes from NONE to WAITING on a down touch, from WAITING to MOVING when the 2-second wait
	 * timer fires, and back to NONE on an up touch. Only the MOVING state changes the screen
	 * brightness.
	 */
	int stateTouch = ST_TOUCH_NONE;
	private static final int ST_TOUCH_NONE = 0;
	private static final int ST_TOUCH_WAITING = 1;
	private static final int ST_TOUCH_MOVING = 2;

	private int rw;
	private int rh;
	private static final int TYPE_RING_GONE = 0;
	private static final int TYPE_RING_LIGHT = 1;
	private static final int TYPE_RING_VISIBLE = 2;

	private Bitmap bmpRing;
	private Bitmap bmpRingLight;
	int mode;

	private static final String MENUITEM_FLASH_SOS = "Flash SOS";

	private static final String MENUITEM_HAZARD = "Hazard";

	private static final String MENUITEM_SETTINGS = "Settings";

	private static final String MENUITEM_ABOUT = "About";
	/**
	 * tModeMenu is the 1-second long-press timer on the power button. tModeMenuWaitDelay closes
	 * the menu 5 seconds after it is fully shown. bCanCancelModeMenu makes the power button need
	 * two clicks to close a visible menu.
	 */
	Timer tModeMenu;
	Timer tModeMenuWaitDelay;
	boolean bModeMenuVisible;
	boolean bModeSwitchDisabled;
	boolean bCanCancelModeMenu;

	CompassHandler compass;
	float rotation;
	/**
	 * Set in onPause and read in onResume, which then re-applies the mode after a 200 ms delay
	 * instead of at once.
	 */
	boolean bWasPaused;

	/**
	 * A first back press sets bExiting and starts tExit. A second press within 3 seconds exits the
	 * activity.
	 */
	Timer tExit;
	boolean bExiting;

	/**
	 * Polls once a second until the compass heading text has content, then fades the heading in.
	 */
	Timer tCompassText;

	private static final String MENUITEM_COMPASS = "Compass";
	private static final String STR_WHATS_NEW = "<b>New Features</b><br><br>"
			+ "&bull; New menu button for quick access to utilities and settings.<br><br>"
			+ "&bull; Compass UI visual improvements.<br><br>"
			+ "&bull; Settings changes and defect fixes.<br>";

	/**
	 * The same request code is used for every sub-screen, so onActivityResult handles them all
	 * alike.
	 */
	private static final int RESULT_CODE = 21047;
	/**
	 * Codes 21048 to 21055 follow each other, while 21059 to 21061 and 21066 stand apart.
	 */
	private static final int MSG_REGISTERED = 21048;
	private static final int MSG_UNREGISTERED = MSG_REGISTERED + 1;
	private static final int MSG_BATTERY_FADE_OUT = MSG_UNREGISTERED + 1;
	private static final int MSG_FADE_NOTICE_IN = MSG_BATTERY_FADE_OUT + 1;
	private static final int MSG_FADE_NOTICE_OUT = MSG_FADE_NOTICE_IN + 1;
	private static final int MSG_COMPASS_SENSOR_UPDATE = MSG_FADE_NOTICE_OUT + 1;
	private static final int MSG_SHOW_COMPASS_TEXT = MSG_COMPASS_SENSOR_UPDATE + 1;
	private static final int MSG_COMPASS_HEADING_FADED_IN = MSG_SHOW_COMPASS_TEXT + 1;
	private static final long FADEOUT_DURATION = 2000L;
	private static final long FADEIN_DURATION = 2000L;
	private static final long MS_IN_ONE_SECOND = 1000L;
	private static final int MSG_TIMER_EXPIRED = 21059;
	private static final int MSG_TIMER_LEFT = MSG_TIMER_EXPIRED + 1;
	private static final int MSG_ON_POWER_BUTTON = MSG_TIMER_LEFT + 1;
	Timer fadeDelay;
	/**
	 * fadeDelay fires fadeExpire 10 seconds after the battery notice starts fading in, which
	 * triggers the fade-out.
	 */
	FadeWorker fadeExpire;
	SettingsContainer sc;

	MySettings settings;

	/**
	 * Throttles updateDisplay. Zero means no update has happened yet.
	 */
	long timeLastUpdate;
	long timeNow;
	AlertDialog dlgWhatsNew;
	private Camera cam;
	boolean bFlashCapable;
	/**
	 * Seconds left on the countdown. The Timer thread decrements it, and zero means no countdown
	 * is running.
	 */
	private long timeLeftForFlashlight;
	Timer tTimedModeTimer;
	boolean bRegistered;
    AdMobHelper admob;
    /**
     * Number of returns from sub-screens before the next interstitial may show. It is reset to
     * MAX_USAGE_BEFORE_AD after one is shown.
     */
    private int adCounter;
    private static final int MAX_USAGE_BEFORE_AD = 3;
    private static final int MSG_INIT_AD = 21066;

    
    private AdView ad;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Utils.setFullscreenMode(this, true);
        setContentView(R.layout.activity_act_flashlight);
        handler = new MessageHandler();
        ad = AdMobHelper.requestAdForLayout(this, R.id.adView);
        screen = Utility.getScreenDimension(this);
        // initialize must run before setupUI, because touch handling reads sizeScreen.
        // loadSettings must run before displayLicense, because isLicensed reads sc.
        initialize();
        loadSettings();
        // compass is still null here, since only setupCompassHandler in onResume creates it, so
        // this call cannot start the compass yet.
        displayLicense();
        admob = AdMobHelper.getInstance();
        admob.load(this, handler, MSG_INIT_AD);
        // setupUI starts from MODE_OFF and cycles once, so the activity opens in screen mode.
        // bFlashCapable is still false during this call, so updateUIByMode makes no camera calls
        // here.
        setupUI();
        Utils.isSensorEnabled(this, Sensor.TYPE_ACCELEROMETER);
        // The camera is opened only to check for a flash. Without one it is released at once. With
        // one it stays open until onResume turns the LED off and releases it.
        cam = CameraUtil.getCameraInstance();
        bFlashCapable = CameraUtil.isFlashCapable(cam);
        if (bFlashCapable == false) {
            CameraUtil.closeCameraInstance();
        }
	}

	@Override
	protected void onResume() {
        super.onResume();
        if (ad != null) {
            ad.resume();
        }
        // Each resume turns the LED off and releases the camera. If the mode is FLASH,
        // updateUIByMode opens the camera again.
        if (bFlashCapable == true) {
            CameraUtil.setFlashModeEnable(false);
            CameraUtil.closeCameraInstance();
        }
		// After a pause, the mode is re-applied through MSG_ON_POWER_BUTTON 200 ms later rather
		// than right away.
		if (bWasPaused) {
	        Message m = Message.obtain();
	        m.what = MSG_ON_POWER_BUTTON;
	        handler.sendMessageDelayed(m, 200L);
		} else {
	        updateUIByMode(mode);
		}
		bWasPaused = false;
		showModeMenu(false);
        // setupCompassHandler reloads sc, so changes made in the settings screen take effect from
        // this point on.
        setupCompassHandler();
		
		if (compass != null) {
    		// When the compass has been disabled in settings, the handler is stopped and dropped,
    		// and the heading text is reset to invisible.
    		if (!sc.bShowCompass) {
    			compass.stop();
    			compass = null;
    			initCompassHeadingText();
    		} else {
    			if (!compass.wasPreviouslyStarted()) {
        			initCompassHeadingText();
    			}
    			// The polling for the first heading, cancelled on pause, starts again while the
    			// heading is not yet shown.
    			if (tCompassText == null && findViewById(R.id.txtCompassHeading).getVisibility() != View.VISIBLE) {
    				showCompassHeadingText();
    			}
    			compass.start();
    		}
		}
		// Because onPause keeps timeLeftForFlashlight, the countdown continues from where it
		// stopped. It restarts in full only if the saved value is zero or above the current limit.
		updateTimedModeTimer();
		updateWidgetButtonInService();
    	askUserToRate();    	
	}
	
	@Override
	protected void onPause() {
        if (ad != null) {
            ad.pause();
        }
        if (bFlashCapable == true) {
			// The LED is only switched off if it is on. getCameraInstance takes the camera again
			// before the flash mode is changed.
			if (CameraUtil.isLedFlashEnabled()) {
				CameraUtil.getCameraInstance();
	            CameraUtil.setFlashModeEnable(false);
	            CameraUtil.closeCameraInstance();
			}
        }
		// If the battery notice's 10-second wait is still pending, the timer is dropped and the
		// notice fades out at once.
		if (fadeDelay != null) {
			fadeDelay.cancel();
			fadeDelay = null;
			fadeoutBatteryNotice();
		}
		if (tCompassText != null) {
			tCompassText.cancel();
			tCompassText = null;
		}
		if (compass != null) {
			compass.stop();
		}
		// Besides cancelling both menu timers, this also hides the mode menu.
		stopModeMenuTimers();
		// Only the timer is cancelled here. Unlike stopTimedModeTimer, this keeps the seconds left
		// for onResume.
		cancelTimedModeTimer();
		bWasPaused = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
        if (ad != null) {
            ad.destroy();
        }
		Utils.trimCache(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!bExiting) {
			bExiting = true;
			Toast toast = Toast.makeText(this, "Press back again to exit.", Toast.LENGTH_SHORT);
			toast.show();
			tExit = new Timer();
			// This runs on the Timer thread and just clears the flag after 3000 ms, which closes
			// the double-press window.
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					bExiting = false;
				}			
			}, 3000L);
		} else {
			if (tExit != null) {
				tExit.cancel();
				tExit = null;
			}
			bExiting = false;
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Menu items are identified only by their title strings, and onOptionsItemSelected
		// compares those titles. Both places must keep the same strings.
		menu.clear();

		MenuItem miCompass = menu.add(MENUITEM_COMPASS);
		miCompass.setIcon(R.drawable.flashlight);

		MenuItem miHazard = menu.add(MENUITEM_HAZARD);
		miHazard.setIcon(R.drawable.trouble);

		MenuItem miFlashSOS = menu.add(MENUITEM_FLASH_SOS);
		miFlashSOS.setIcon(R.drawable.sos);

		MenuItem miSettings = menu.add(MENUITEM_SETTINGS);
		miSettings.setIcon(R.drawable.settings);
		
		MenuItem miAbout = menu.add(MENUITEM_ABOUT);
		miAbout.setIcon(R.drawable.about);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each branch locks mode switching before it opens a screen, and onActivityResult unlocks
		// it when that screen returns.
		String cmd = (String) item.getTitle();
		if (cmd.equals(MENUITEM_SETTINGS)) {
			disableModeChange(true);
			launchSettings();
		} else if (cmd.equals(MENUITEM_FLASH_SOS)) {
			disableModeChange(true);
			launchFlashSOS();
		} else if (cmd.equals(MENUITEM_HAZARD)) {
			disableModeChange(true);
			launchHazard();
		} else if (cmd.equals(MENUITEM_COMPASS)) {
			disableModeChange(true);
			launchCompass();
		} else if (cmd.equals(MENUITEM_ABOUT)) {
			disableModeChange(true);
			launchAbout();
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Full brightness is set on every focus gain, which replaces any brightness set
			// earlier by dragging.
			Utils.setScreenBrightness(this, 1.0f);
			// The tutorial overlay shows only on the first run. After that the first-run flag is
			// cleared and saved.
			boolean bShowTutorial = settings.getSettingsContainer().isFirstRun();
			if (bShowTutorial) {
				displayTutorialOverlay(bShowTutorial);
				setupTutorialUI();
				settings.getSettingsContainer().bFirstRun = false;
				// Always make sure we save settings after changing members
				settings.saveSettings();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		disableModeChange(false);
        // The counter drops by one on each return and is clamped at zero. The ad shows only once
        // the counter is zero and an ad is loaded. Starting from 0, the first return shows an ad
        // and sets the counter to 3. The returns after that bring it to 2, 1 and 0, so the third
        // one shows the next ad.
        if (adCounter > 0) {
            adCounter--;
        } else if (adCounter < 0) {
            adCounter = 0;
        }
        if (admob != null && admob.isLoadingInterstitialAd() == false &&
                admob.isReadyToShow() == true) {
            if (adCounter <= 0) {
                admob.showInterstitialAd();
                adCounter = MAX_USAGE_BEFORE_AD;
            }
        }
	}

	private void updateTimedModeTimer() {
		// No countdown runs while the light is off. The countdown row is shown or hidden to match
		// the timer setting.
		if (mode != MODE_OFF) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.llTimerLeft);
			ll.setVisibility(sc.bTimerEnable ? View.VISIBLE : View.INVISIBLE);
			if (sc.bTimerEnable) {
				if (tTimedModeTimer == null) {
					// sc.iTimer is capped at 10 and multiplied by 60, giving seconds. For
					// example, 5 gives 300 seconds and 25 gives 600 seconds.
					long threshold = (sc.iTimer > Constants.MAX_FLASHLIGHT_TIME
							? Constants.MAX_FLASHLIGHT_TIME : sc.iTimer) * SEC_IN_ONE_MINUTE;
					// The count is reset to the full limit when none is left or when it exceeds a
					// lowered limit. For example, with 200 seconds left and a 300-second limit,
					// 200 is kept.
					if (timeLeftForFlashlight == 0 || timeLeftForFlashlight > threshold) {
						timeLeftForFlashlight = threshold;
						Message msg = Message.obtain();
						msg.what = MSG_TIMER_LEFT;
						handler.sendMessage(msg);
					}
				} else {
					// A running timer is replaced. Its seconds carry over, because
					// timeLeftForFlashlight is not touched here.
					tTimedModeTimer.cancel();
				}
				tTimedModeTimer = new Timer();
				// With zero seconds left no task is scheduled, so the new Timer stays idle.
				if (timeLeftForFlashlight > 0) {
					// The task runs on the Timer thread once a second, starting after one second.
					// All view work goes through handler messages.
					tTimedModeTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							timeLeftForFlashlight--;
							// On reaching zero the task cancels itself. The UI thread cancels the
							// timer and clears its reference on MSG_TIMER_EXPIRED, so the next
							// updateTimedModeTimer call starts a fresh countdown.
							if (timeLeftForFlashlight <= 0) {
								cancel();
								timeLeftForFlashlight = 0;
								Message msg = Message.obtain();
								msg.what = MSG_TIMER_EXPIRED;
								handler.sendMessage(msg);
							} else {
								Message msg = Message.obtain();
								msg.what = MSG_TIMER_LEFT;
								handler.sendMessage(msg);
							}
						}
					}, MS_IN_ONE_SECOND, MS_IN_ONE_SECOND);
				}
			}
		}
	}

	private void askUserToRate() {
		// The prompt appears only once the usage count reaches AppConstants.MAX_USAGE_COUNT. The
		// count is then reset, so the prompt can come back after another round of launches.
		if (settings.getUsageCount() < AppConstants.MAX_USAGE_COUNT) {
			return;
		}
		settings.resetUsageCount();
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("Rate Flashlight Plus");
		String str = "";
		str += "Thank you for installing Flashlight Plus. Please help us improve this application by providing your rating and feedback.";
		str += "\n\n";
		str += "Would you like to rate this application now?";
		dlg.setMessage(str);
		dlg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.rateThisApplication(ActFlashlight.this, getPackageName());
				// Choosing Yes stores -1 as the usage count in sc and saves it.
				sc.iCountUsage = -1;
				settings.saveSettings(sc);
			}
			
		});
		dlg.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlg.show();
	}

	private void updateWidgetButtonInService() {
		// On every resume, WidgetService is started with CMD_LED_FLASHLIGHT_TURNED_OFF set in its
		// extras.
		Bundle extras = new Bundle();
		extras.putBoolean(WidgetService.CMD_LED_FLASHLIGHT_TURNED_OFF, true);
		Intent service = new Intent(ActFlashlight.this, WidgetService.class);
		service.putExtras(extras);
		startService(service);
	}

	private void showTimedModeTimerLeft() {
		showTimedModeTimerLeft(sc.bTimerEnable);
	}

	private void showTimedModeTimerLeft(boolean bShow) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.llTimerLeft);
		ll.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Splits a number of seconds into hours, minutes and seconds, but shows only zero-padded
	 * mm:ss. For example, 305 becomes 0 h, 5 min and 5 s, shown as "05:05", and 59 is shown as
	 * "00:59".
	 */
	private void updateTimerLeftText(long timeleft) {
		long time = timeleft;
		String str = "";
		long hour = time / (SEC_IN_ONE_MINUTE * MIN_IN_ONE_HOUR);
		time = time - hour * SEC_IN_ONE_MINUTE * MIN_IN_ONE_HOUR;
		long mins = time / SEC_IN_ONE_MINUTE;
		time = time - mins * SEC_IN_ONE_MINUTE;
		long secs = time;
		if (mins <= 0) {
			str += "00";
		} else {
			if (mins < 10) {
				str += "0";
			}
			str += mins;
		}
		str += ":";
		if (secs <= 0) {
			str += "00";
		} else {
			if (secs < 10) {
				str += "0";
			}
			str += secs;
		}
		TextView tv = (TextView) findViewById(R.id.txtTimerLeft);
		tv.setText(str);
	}

	/**
	 * Stops the ticking but keeps the seconds left. stopTimedModeTimer also zeroes them.
	 */
	private void cancelTimedModeTimer() {
		if (tTimedModeTimer != null) {
			tTimedModeTimer.cancel();
			tTimedModeTimer = null;
		}
	}
	/**
	 * Zeroing the count first makes updateTimedModeTimer start again from the full limit.
	 */
	private void restartTimedModeTimer() {
		stopTimedModeTimer();
		updateTimedModeTimer();
	}
	
	private void stopTimedModeTimer() {
		cancelTimedModeTimer();
		timeLeftForFlashlight = 0;
	}
	
	private void setupTutorialUI() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.llCloseTutorial);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayTutorialOverlay(false);
			}
		});
	}

	private void displayTutorialOverlay(boolean bShow) {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlTutorial);
		if (bShow) {
			// The slide animation starts before the visibility change, so hiding with GONE follows
			// right after the slide-out starts.
			animateTutorial(rl, R.anim.slideinrl);
			rl.setVisibility(View.VISIBLE);
		} else {
			animateTutorial(rl, R.anim.slideoutlr);
			rl.setVisibility(View.GONE);
		}
	}

	
	private void initialize() {
		sizeScreen = Utils.getScreenDimension(this);
		// One tenth of the height is added as a margin in handleMovingEvent, and levelDelta
		// spreads the remaining nine tenths over 100 levels.
		topMargin = sizeScreen.y / 10;
		int height = sizeScreen.y - topMargin;
		levelDelta = height / 100f;
	}

	private void loadSettings() {
		settings = MySettings.getInstance(this);
		sc = settings.loadSettings();
		// Usage is counted once per onCreate, and askUserToRate reads this count.
		settings.incrementUsage();
		showWhatsNew("What's New", STR_WHATS_NEW);
	}

	private void showWhatsNew(String title, String msg) {
		// The dialog is skipped once the user has checked the box. Each toggle of the box saves
		// the setting right away.
		if (sc.bWhatsNewShown) {
			return;
		}
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle(title);
		bld.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlgWhatsNew = bld.create();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.whatsnew, null);
		TextView tv = (TextView) view.findViewById(R.id.txtNewFeatures);
		tv.setText(Html.fromHtml(msg));
		dlgWhatsNew.setView(view);
		CheckBox cb = (CheckBox) view.findViewById(R.id.chkShowAgain);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				sc.bWhatsNewShown = isChecked;
				settings.saveSettings(sc);
			}
		});
		dlgWhatsNew.show();
	}

	private boolean isLicensed() {
		boolean ret = false;
		// With no settings loaded, the app counts as unlicensed.
		if (sc == null) {
			ret = false;
		} else if (sc.isRegistered() == true) {
			ret = true;
		}
		return ret;
	}

	private void displayLicense() {
		// When unlicensed, the agreement dialog answers by posting MSG_REGISTERED or
		// MSG_UNREGISTERED to handler. If showing it throws, the activity finishes.
		if (isLicensed() == false) {
			try {
				LicenseContainer lc = new LicenseContainer();
				LicenseDialog.displayLicenseAgreement(this, lc, handler, MSG_REGISTERED, MSG_UNREGISTERED);
			} catch (Exception ex) {
				ex.printStackTrace();
				finish();
			}
		} else {
			fadeinBatteryNotice();
			if (compass != null) {
				compass.start();
			}
		}
	}

    private void setupUI() {
		TextView tv = (TextView) findViewById(R.id.txtBatteryNotice);
		// The battery notice stays hidden until fadeinBatteryNotice runs, either from
		// displayLicense or after registration.
		tv.setVisibility(View.INVISIBLE);
		bModeSwitchDisabled = false;
		rotation = Utils.getRotation(this);
		setKeepScreenOn(true);
		// The mode is forced to OFF so that the cycleToNextMode call below lands on SCREEN.
		mode = MODE_OFF;
		cycleToNextMode();
		initRing();
		showRingAndText(null, TYPE_RING_GONE);
		setupTouchListener();
		setupPowerButtons();
		setupModeMenuHandlers();
		updateShakeSensitivityInService();
		// Starts the one-second polling that fades in the heading once the first compass text
		// appears.
		showCompassHeadingText();
		initShowMenu();
    }
	
	private void initShowMenu() {
		ImageView iv = (ImageView) findViewById(R.id.imgShowMenu);
		// The icon's side is one tenth of the shorter screen side. For example, a 1080 by 1920
		// screen gives 108 pixels.
		int w = (screen.x < screen.y ? screen.x : screen.y) / 10;
		Bitmap tmp = Utility.loadScaledBitmap(getResources(), R.drawable.menu_icon, w, w);
		Bitmap bmp = Utility.getResizedBitmap(tmp, w, w);
		iv.setImageBitmap(bmp);
		
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bModeMenuVisible == false) {
					sendShowMainMenuMessage();
				} else {
					sendHideMainMenuMessage();
				}
			}
		});
	}
    
	private void initRing() {
		// Both ring bitmaps are 192 by 192. rw and rh are later used to place the ring next to the
		// finger.
		int w = 192;
		int h = 192;
		Bitmap tmp = Utility.loadScaledBitmap(getResources(), R.drawable.ring, w, h);
		bmpRing = Utility.getResizedBitmap(tmp, w, h);
		rw = bmpRing.getWidth();
		rh = bmpRing.getHeight();
		bmpRingLight = Utility.getResizedBitmap(Utility.loadScaledBitmap(getResources(), R.drawable.ring_light, w, h), w, h);
		ImageView iv = (ImageView) findViewById(R.id.imgRing);
		iv.setImageBitmap(bmpRing);
	}

	private void initCompassHeadingText() {
		float den = Utility.getScreenDensity(this).density;
		// The size is the screen width in pixels divided by density, which gives the width in dp,
		// times COMPASS_FONT_SCALE. setTextSize treats the result as sp.
		float fs = screen.x * Constants.COMPASS_FONT_SCALE / den;
		TextView tv = (TextView) findViewById(R.id.txtCompassHeading);
		tv.setVisibility(View.INVISIBLE);
		tv.setTextSize(fs);
		tv.setTextColor(Constants.COMPASS_READING_TEXT_COLOR);
	}

	private void showCompassHeadingText() {
		MySettings settings = MySettings.getInstance(this);
		// Settings are reloaded here rather than read from the sc field. Polling starts only when
		// the accelerometer check passes and the compass is enabled.
		boolean bShowCompass = (settings.loadSettings().isCompassEnabled());
		if (Utils.isSensorEnabled(this, Sensor.TYPE_ACCELEROMETER) && bShowCompass) {
			tCompassText = new Timer();
			tCompassText.schedule(new TimerTask() {
				@Override
				public void run() {
					sendShowCompassHeadingMessage();
				}
			}, MS_IN_ONE_SECOND, MS_IN_ONE_SECOND);
		}
	}

	private void sendShowCompassHeadingMessage() {
		Message msg = Message.obtain();
		msg.what = MSG_SHOW_COMPASS_TEXT;
		handler.sendMessage(msg);
	}
	
	private void setupCompassHandler() {
		sc = settings.loadSettings();
		boolean bShowCompass = sc.isCompassEnabled();
		// The handler is created once and reused across resumes. onResume drops it when the
		// compass is disabled.
		if (compass == null && bShowCompass) {
			compass = new CompassHandler(this, handler, MSG_COMPASS_SENSOR_UPDATE);
		}
	}

	private void changeCompassTextColor(int color) {
		TextView tv = (TextView) findViewById(R.id.txtCompassHeading);
		tv.setTextColor(color);
	}
	
	private void changeBatteryPercentTextColor(int color) {
		TextView tv = (TextView) findViewById(R.id.txtBattery);
		tv.setTextColor(color);
	}
	
	private void changeTimeLeftTextColor(int color) {
		TextView tv = (TextView) findViewById(R.id.txtTimerLeft);
		tv.setTextColor(color);
	}
	
	/**
	 * Runs on the Timer thread. It clears both references before posting, so onPause sees no
	 * pending fade.
	 */
	class FadeWorker extends TimerTask {
		@Override
		public void run() {
			fadeDelay = null;
			fadeExpire = null;
			Message msg = Message.obtain();
			msg.what = MSG_BATTERY_FADE_OUT;
			handler.sendMessage(msg);
		}
	}
	
	private void fadeinBatteryNotice() {
		TextView tv = (TextView) findViewById(R.id.txtBatteryNotice);
		// The view is hidden before the fade. FadeListener then posts MSG_FADE_NOTICE_IN, and the
		// handler makes the view visible so it stays shown after the animation.
		tv.setVisibility(View.INVISIBLE);
		FadeListener listener = new FadeListener(MSG_FADE_NOTICE_IN);
		AnimationHelper ah = AnimationHelper.getInstance();
		FadeContainer fic = new FadeContainer(0, 1, FADEIN_DURATION, 0);
		ah.animateFade(tv, fic, listener);
		fadeDelay = new Timer();
		fadeExpire = new FadeWorker();
		// The 10000 ms wait counts from the start of the 2000 ms fade-in, so the notice is fully
		// shown for about 8 seconds.
		fadeDelay.schedule(fadeExpire, 10000);
	}

	private void fadeoutBatteryNotice() {
		TextView tv = (TextView) findViewById(R.id.txtBatteryNotice);
		AnimationHelper ah = AnimationHelper.getInstance();
		FadeContainer fic = new FadeContainer(1, 0, FADEOUT_DURATION, 0);
		FadeListener listener = new FadeListener(MSG_FADE_NOTICE_OUT);
		ah.animateFade(tv, fic, listener);
	}

	private void fadeinCompassHeading() {
		TextView tv = (TextView) findViewById(R.id.txtCompassHeading);
		// Like the battery notice, the heading is hidden during the fade and made visible by
		// MSG_COMPASS_HEADING_FADED_IN when the fade ends.
		tv.setVisibility(View.INVISIBLE);
		AnimationHelper ah = AnimationHelper.getInstance();
		FadeContainer fic = new FadeContainer(0, 1, FADEIN_DURATION, 0);
		ah.animateFade(tv, fic, new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				Message msg = Message.obtain();
				msg.what = MSG_COMPASS_HEADING_FADED_IN;
				handler.sendMessage(msg);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationStart(Animation animation) {				
			}
		});
	}
	
	private void animateTutorial(ViewGroup ll, int idAnim) {
		if (ll == null) {
			return;
		}
		Animation anim = AnimationUtils.loadAnimation(this, idAnim);
		ll.startAnimation(anim);
	}

	private void fadeinModeMenu() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.layoutModeMenu);
		ll.setVisibility(View.INVISIBLE);
		AnimationHelper ah = AnimationHelper.getInstance();
		// Scales from 0 to 1 over 250 ms. The local sc here is a ScaleContainer and hides the
		// settings field of the same name.
		ScaleContainer sc = new ScaleContainer(0f, 0f, 1f, 1f, 250, 0);
		ah.animateScale(ll, sc, new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				Message msg = Message.obtain();
				msg.what = AppConstants.MSG_HOLD_FADEIN_DONE;
				handler.sendMessage(msg);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {				
			}
		});
	}
	
	/**
	 * what travels in arg1 of MSG_HOLD_FADEOUT_DONE. Zero only closes the menu, while a MSG_MODE_
	 * code opens a screen once the 500 ms scale-out ends.
	 */
	private void fadeoutModeMenu(final int what) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.layoutModeMenu);
		ll.setVisibility(View.VISIBLE);
		AnimationHelper ah = AnimationHelper.getInstance();
		ScaleContainer sc = new ScaleContainer(1f, 1f, 0f, 0f, 500, 0);
		ah.animateScale(ll, sc, new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				Message msg = Message.obtain();
				msg.what = AppConstants.MSG_HOLD_FADEOUT_DONE;
				msg.arg1 = what;
				handler.sendMessage(msg);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {				
			}
		});
	}
	
	private void startModeMenuWaitDelay() {
		// Posts MSG_HOLD_CANHIDE 5 seconds after the menu is fully shown, so the menu closes by
		// itself.
		tModeMenuWaitDelay = new Timer();
		tModeMenuWaitDelay.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = AppConstants.MSG_HOLD_CANHIDE;
				handler.sendMessage(msg);
			}
		}, 5000);
	}
	
	private void stopModeMenuTimers() {
		if (tModeMenuWaitDelay != null) {
			tModeMenuWaitDelay.cancel();
			tModeMenuWaitDelay = null;
		}
		if (tModeMenu != null) {
			tModeMenu.cancel();
			tModeMenu = null;
		}
		showModeMenu(false);
	}
	
	private void setKeepScreenOn(boolean bKeepOn) {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.layoutMain);
		rl.setKeepScreenOn(bKeepOn);
	}
	
	private void showRingAndText(MotionEvent event, int type) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.RingAndText);
		ImageView iv = (ImageView) findViewById(R.id.imgRing);
		TextView tv = (TextView) findViewById(R.id.txtLevel);
		String strLevel = "";
		// The label reads "low" at 0, "high" at 100 and the number otherwise. The label is blank
		// unless the mode is SCREEN.
		strLevel += (level <= 0 ? "low" : (level >= 100 ? "high" : level));
		tv.setText((mode != MODE_SCREEN ? "" : strLevel));
		switch (type) {
		case TYPE_RING_GONE:
			iv.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			break;
		// The light ring with grey text marks the 2-second wait. The full ring with black text
		// marks active dragging.
		case TYPE_RING_LIGHT:
			iv.setImageBitmap(bmpRingLight);
			iv.setVisibility(View.VISIBLE);
			tv.setTextColor(0xFF888888);
			tv.setVisibility(View.VISIBLE);			
			break;
		case TYPE_RING_VISIBLE:
			iv.setImageBitmap(bmpRing);
			iv.setVisibility(View.VISIBLE);
			tv.setTextColor(0xFF000000);
			tv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		if (event != null) {
			// Consider position to only where the ring is shown
			int ww = rw / 2;
			int hh = rh;
			int x = ((int) event.getX()) - ww;
			int y = ((int) event.getY()) - hh;
			// The ring and text layout is moved so that its left edge sits half a ring width left
			// of the finger and its top one ring height above it. A touch at (500, 800) gives
			// margins of 404 and 608.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ll.getLayoutParams();
			params.leftMargin = x;
			params.topMargin = y;
			ll.setLayoutParams(params);
		}
	}	
	
	private void sendShowMainMenuMessage() {
		Message msg = Message.obtain();
		msg.what = AppConstants.MSG_HOLD_EXPIRED;
		handler.sendMessage(msg);
	}

	private void sendHideMainMenuMessage() {
		Message msg = Message.obtain();
		msg.what = AppConstants.MSG_HOLD_CANHIDE;
		handler.sendMessage(msg);
	}
	
	private void setupPowerButtons() {
        ImageView iv = (ImageView) findViewById(R.id.imgSwitch);
        iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A down touch starts a 1-second long-press timer that opens the menu, and an up
				// touch cancels it. Returning false lets the click listener below still run.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!bModeMenuVisible) {
						tModeMenu = new Timer();
						tModeMenu.schedule(new TimerTask() {
							@Override
							public void run() {
								sendShowMainMenuMessage();
							}
						}, 1000);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (tModeMenu != null) {
						tModeMenu.cancel();
					}
					tModeMenu = null;
					break;
				}
				return false;
			}
		});
        iv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With the menu hidden, a click cycles the mode unless switching is locked. With
				// the menu visible, the first click only arms bCanCancelModeMenu, and the second
				// click closes the menu.
				if (bModeMenuVisible == false) {
					bCanCancelModeMenu = false;
					if (!bModeSwitchDisabled) {
						cycleToNextMode();
					}
				} else {
					if (!bModeSwitchDisabled) {
						if (!bCanCancelModeMenu) {
							bCanCancelModeMenu = true;
						} else {
							bCanCancelModeMenu = false;
							Message msg = Message.obtain();
							msg.what = AppConstants.MSG_HOLD_CANHIDE;
							handler.sendMessage(msg);
							stopModeMenuTimers();
						}
					}
				}
			}
		});
	}

	private void cycleToNextMode() {
		switch (mode) {
		// Each time a lit mode is entered, the countdown restarts from the full limit.
		case MODE_OFF:
			mode = MODE_SCREEN;
			showTimedModeTimerLeft();
			restartTimedModeTimer();
			break;
		case MODE_SCREEN:
			// Devices without a flash go straight from SCREEN back to OFF.
			if (bFlashCapable == true) {
				mode = MODE_FLASH;
				showTimedModeTimerLeft();
				restartTimedModeTimer();
			} else {
				mode = MODE_OFF;
				showTimedModeTimerLeft(false);
				stopTimedModeTimer();
			}
			break;
		case MODE_FLASH:
			mode = MODE_OFF;
			showTimedModeTimerLeft(false);
			stopTimedModeTimer();
			break;
		}
		updateUIByMode(mode);
	}

	private void updateUIByMode(int mode) {
		ImageView iv = (ImageView) findViewById(R.id.imgSwitch);
		// Text colours are set to contrast with the background. The background is black in OFF and
		// FLASH and white in SCREEN.
		switch (mode) {
		case MODE_OFF:
			changeCompassTextColor(0xFFFFFFFF);
			changeBatteryPercentTextColor(0xFF000000);
			changeTimeLeftTextColor(0xFFFFFFFF);
			iv.setImageResource(R.drawable.poweroff);
			setMainLayoutBackgroundColor(0xFF000000);
			// Leaving FLASH for OFF or SCREEN takes the camera, turns the LED off and releases the
			// camera again.
			if (bFlashCapable == true) {
				CameraUtil.getCameraInstance();
	            CameraUtil.setFlashModeEnable(false);
	            CameraUtil.closeCameraInstance();
			}
			break;
		case MODE_SCREEN:
			changeCompassTextColor(Constants.COMPASS_READING_TEXT_COLOR);
			changeBatteryPercentTextColor(0xFFFFFFFF);
			changeTimeLeftTextColor(0xFFCCCCCC);
			iv.setImageResource(R.drawable.poweron);
			if (bFlashCapable == true) {
				CameraUtil.getCameraInstance();
	            CameraUtil.setFlashModeEnable(false);
	            CameraUtil.closeCameraInstance();
			}
			setMainLayoutBackgroundColor(0xFFFFFFFF);
			break;
		case MODE_FLASH:
			changeCompassTextColor(0xFFFFFFFF);
			changeBatteryPercentTextColor(0xFF000000);
			changeTimeLeftTextColor(0xFFFFFFFF);
			setMainLayoutBackgroundColor(0xFF000000);
			if (bFlashCapable == true) {
				iv.setImageResource(R.drawable.powerflash);
				// The camera stays open while the LED is on. It is released by a later OFF or
				// SCREEN switch, by onPause or by onResume.
				CameraUtil.getCameraInstance();
				CameraUtil.setFlashModeEnable(true);
			} else {
				iv.setImageResource(R.drawable.poweroff);
			}
			break;
        default:
            break;
		}
	}

	private void setMainLayoutBackgroundColor(int color) {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.layoutMain);
		rl.setBackgroundColor(color);
	}
	
	private void setupTouchListener() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.layoutMain);
		rl.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Message msg = Message.obtain();
				msg.what = event.getAction();
				msg.obj = MotionEvent.obtain(event);
				handler.sendMessage(msg);
				// The handler gets a copy, since the framework recycles the event once this
				// returns. Returning false keeps default handling for the layout.
				return false;
			}
		});			
	}
	
	private void showModeMenu(boolean bShow) {
		int i = (bShow ? View.VISIBLE : View.INVISIBLE);
		LinearLayout ll = (LinearLayout) findViewById(R.id.layoutModeMenu);
		ll.setVisibility(i);
		// bModeMenuVisible is what the power button and the handler check to decide whether the
		// menu is open.
		bModeMenuVisible = bShow;
	}
	
	private void disableModeChange(boolean bDisable) {
		bModeSwitchDisabled = bDisable;
	}

	private void setupModeMenuHandlers() {
		ImageView ivFlashlight = (ImageView) findViewById(R.id.imgModeFlashlight);
		ivFlashlight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each icon locks mode switching and closes the menu. The handler then posts the
				// follow-up code, which opens the screen.
				disableModeChange(true);
				fadeoutModeMenu(AppConstants.MSG_MODE_FLASHLIGHT);
			}
		});
		
		ImageView ivHazard = (ImageView) findViewById(R.id.imgModeHazard);
		ivHazard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableModeChange(true);
				fadeoutModeMenu(AppConstants.MSG_MODE_HAZARD);
			}
		});

		ImageView ivHelp = (ImageView) findViewById(R.id.imgModeHelp);
		ivHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableModeChange(true);
				fadeoutModeMenu(AppConstants.MSG_MODE_SOS);
			}
		});

		ImageView ivSettings = (ImageView) findViewById(R.id.imgModeSettings);
		ivSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableModeChange(true);
				fadeoutModeMenu(AppConstants.MSG_MODE_SETTINGS);
			}
		});
	}
	
	private void handleMovingEvent(MotionEvent event, int state) {
		int ey = (int) event.getY();
		// yy is the finger's distance from the bottom plus topMargin, capped at the screen height.
		// On a 1920-pixel screen, a touch at y=960 gives yy=1152 and level 66. A touch at y=100 is
		// capped to 1920, which gives 111 and then 100.
		int yy = sizeScreen.y - ey + topMargin;
		if (yy > sizeScreen.y) {
			yy = sizeScreen.y;
		}
		level = (int) (yy / levelDelta);
		if (level >= 90) {
			level = 100;
		}
		if (level < 10) {
			level = 0;
		}
		// In the WAITING state the level is still worked out, so the ring label can show it, but
		// the brightness does not change.
		if (mode == MODE_SCREEN && state == ST_TOUCH_MOVING) {
			Utils.setScreenBrightness(this, level / 100f);
		}
	}

	private void cancelWaitTimer() {
		if (timerWait != null) {
			timerWait.cancel();
		}
		timerWait = null;
	}

	/**
	 * Runs on the Timer thread and posts its what code to the activity's handler, which handles it
	 * on the UI thread.
	 */
	class TimerExpiredWorker extends TimerTask {
		Handler handler;
		int what;
		public TimerExpiredWorker(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}
		
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = what;
			ActFlashlight.this.handler.sendMessage(msg);
		}
		
	}
	
	private void updateDisplay(CompassReading cr) {
		timeNow = System.currentTimeMillis();
		// The display is updated at most once per second. timeLastUpdate is 0 only before the
		// first update.
		if (timeLastUpdate == 0 || (timeNow - timeLastUpdate) > MS_IN_ONE_SECOND) {
			// The display rotation is added and the result is wrapped. For example, 350 plus 90
			// gives 440, which becomes 80. Exactly 360 is left as it is.
			cr.azimuth += rotation;
			if (cr.azimuth > 360) {
				cr.azimuth %= 360f;
			}
			updateAzimuthDisplay(cr);
			// The battery text is refreshed only here, so it updates only while compass readings
			// arrive.
			updateBatteryDisplay();
			timeLastUpdate = timeNow;
		}
	}
	
	private void updateAzimuthDisplay(CompassReading cr) {
		TextView tv = (TextView) findViewById(R.id.txtCompassHeading);
		String text = cr.toString();
		tv.setText(text);
	}

	private void updateBatteryDisplay() {
		// The battery fraction is scaled and truncated. For example, 0.857 is shown as 85.
		int level = (int) (BatteryHelper.getCurrentBatteryLevel(this) * 100f);
		TextView tv = (TextView) findViewById(R.id.txtBattery);
		String text = String.valueOf(level);
		tv.setText(text);
	}

	private void launchSettings() {
		Intent intent = new Intent(this, ActSettings.class);
		startActivityForResult(intent, RESULT_CODE);
	}

	private void launchFlashSOS() {
		Intent intent = new Intent(this, ActMorseCode.class);
		startActivityForResult(intent, RESULT_CODE);
	}

	private void launchHazard() {
		Intent intent = new Intent(this, ActHazard.class);
		startActivityForResult(intent, RESULT_CODE);
	}

	private void launchCompass() {
		// Without a magnetometer, a notice is shown instead of the compass screen.
		boolean bIsMagEnabled = Utils.isMagnetometerPresent(this);
		if (bIsMagEnabled == false) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("Sensor Not Available");
			String s = "";
			s += "The sensor required for the compass functionality is not available. The compass feature cannot be started.";
			dlg.setMessage(s);
			dlg.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dlg.show();
			// No screen opens, so no result comes back to unlock the mode switch.
			disableModeChange(false);
		} else {
			Intent intent = new Intent(this, ActCompass.class);
			startActivityForResult(intent, RESULT_CODE);
		}
	}

	private void launchAbout() {
		Intent intent = new Intent(this, ActAbout.class);
		startActivityForResult(intent, RESULT_CODE);
	}

	private void updateShakeSensitivityInService() {
		// LockService is started with CMD_UPDATE_SENSITIVITY set in its extras, once during
		// setupUI.
		Bundle extras = new Bundle();
		extras.putBoolean(LockService.CMD_UPDATE_SENSITIVITY, true);
		Intent service = new Intent(ActFlashlight.this, LockService.class);
		service.putExtras(extras);
		startService(service);
	}

    /**
     * Created in onCreate, so it runs on the main thread. Each Timer task and listener in this
     * class sends its work here.
     */
    class MessageHandler extends Handler {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case MotionEvent.ACTION_DOWN:
    			// A down touch counts only when no touch is being tracked. It starts the 2-second
    			// wait and shows the light ring at the finger.
    			if (stateTouch == ST_TOUCH_NONE) {
    				stateTouch = ST_TOUCH_WAITING;
    				cancelWaitTimer();
    				timerWait = new Timer();
    				workerWait = new TimerExpiredWorker(handler, MSG_WAIT_TIMER_EXPIRED);
    				timerWait.schedule(workerWait, 2000);
    				MotionEvent event = (MotionEvent) msg.obj;
    				showRingAndText(event, TYPE_RING_LIGHT);
    			}
    			break;
    		case MotionEvent.ACTION_UP:
    			// An up touch always ends tracking, stops the wait timer and hides the ring.
    			stateTouch = ST_TOUCH_NONE;
    			cancelWaitTimer();
    			MotionEvent event = (MotionEvent) msg.obj;
    			showRingAndText(event, TYPE_RING_GONE);
    			break;
    		case MotionEvent.ACTION_MOVE:
    			// Move events are ignored while the touch state is NONE.
    			event = (MotionEvent) msg.obj;
    			if (event != null) {
    				if (stateTouch == ST_TOUCH_MOVING) {
    					handleMovingEvent(event, stateTouch);
        				showRingAndText(event, TYPE_RING_VISIBLE);    					
    				} else if (stateTouch == ST_TOUCH_WAITING) {
    					handleMovingEvent(event, stateTouch);
        				showRingAndText(event, TYPE_RING_LIGHT);    					
    				}
    			}
    			break;
    		case MSG_WAIT_TIMER_EXPIRED:
				// Once the finger has been held for 2 seconds, dragging changes the brightness.
				cancelWaitTimer();
				stateTouch = ST_TOUCH_MOVING;
				showRingAndText(null, TYPE_RING_VISIBLE);
    			break;
    			
    		case AppConstants.MSG_HOLD_EXPIRED:
    			// The guard stops a long press and the menu icon from both starting the scale-in.
    			if (!bModeMenuVisible) {
    				bModeMenuVisible = true;
    				fadeinModeMenu();
    			}
    			break;

    		case AppConstants.MSG_HOLD_FADEIN_DONE:	// On fadein end
    			// The menu is made visible only once the scale-in has ended, and the 5-second
    			// auto-close starts then.
    			showModeMenu(true);
    			startModeMenuWaitDelay();
    			break;
    			
    		case AppConstants.MSG_HOLD_FADEOUT_DONE:	// On fadeout end
    			bCanCancelModeMenu = false;
    			stopModeMenuTimers();
    			if (bModeMenuVisible) {
        			showModeMenu(false);
        			bModeMenuVisible = false;
    			}
    			int nextAction = msg.arg1;
    			// Zero means the menu was only closed. Any other value is a follow-up MSG_MODE_ code
    			// that is posted once the scale-out has finished.
    			if (nextAction != 0) {
        			Message m = Message.obtain();
        			m.what = nextAction;
        			handler.sendMessage(m);
    			}
    			break;
    		case AppConstants.MSG_HOLD_CANHIDE:
    			fadeoutModeMenu(0);
    			break;
    		case AppConstants.MSG_MODE_FLASHLIGHT:
    			launchCompass();
    			break;
    		case AppConstants.MSG_MODE_HAZARD:
    			launchHazard();
    			break;
    		case AppConstants.MSG_MODE_SOS:
    			launchFlashSOS();
    			break;
    		case AppConstants.MSG_MODE_SETTINGS:
    			launchSettings();
    			break;
    		case MSG_REGISTERED:
	            // The accepted licence is saved. The battery notice then fades in and the compass
	            // starts if it exists.
	            bRegistered = true;
	            sc.bRegistered = bRegistered;
	            settings.saveSettings(sc);
	            fadeinBatteryNotice();
	            if (compass != null) {
	                compass.start();
	            }
	            break;
    		case MSG_UNREGISTERED:
	            // A declined licence is saved and the activity closes.
	            bRegistered = false;
	            sc.bRegistered = bRegistered;
	            settings.saveSettings(sc);
	            finish();
	            break;
    		case MSG_BATTERY_FADE_OUT:
    			fadeoutBatteryNotice();
    			break;
    		case MSG_FADE_NOTICE_IN:
    			TextView tv = (TextView) findViewById(R.id.txtBatteryNotice);
    			tv.setVisibility(View.VISIBLE);
    			break;
    		case MSG_FADE_NOTICE_OUT:
    			tv = (TextView) findViewById(R.id.txtBatteryNotice);
    			tv.setVisibility(View.INVISIBLE);
    			break;
    		case MSG_COMPASS_SENSOR_UPDATE:
    			updateDisplay((CompassReading) msg.obj);
    			break;
    		case MSG_SHOW_COMPASS_TEXT:
    			// The check works only while polling is active. Text is present once the first
    			// compass reading has been written, and then polling stops and the heading fades
    			// in.
    			if (tCompassText != null) {
    				tv = (TextView) findViewById(R.id.txtCompassHeading);
    				String s = tv.getText().toString();
    				if (s.length() > 0) {
    					if (tCompassText !=null) {
    						tCompassText.cancel();
    					}
    					tCompassText = null;
    					fadeinCompassHeading();
    				}
    			}
    			break;
    		case MSG_COMPASS_HEADING_FADED_IN:
    			tv = (TextView) findViewById(R.id.txtCompassHeading);
    			tv.setVisibility(View.VISIBLE);
    			break;
    		case MSG_TIMER_EXPIRED:
    			// Setting the mode to FLASH first makes cycleToNextMode go to OFF from any mode.
    			// That stops the timer, so the text below shows "00:00".
    			mode = MODE_FLASH;
    			cycleToNextMode();
    			// falls through to refresh the time left text
    		case MSG_TIMER_LEFT:
    			updateTimerLeftText(timeLeftForFlashlight);
    			break;
    		case MSG_ON_POWER_BUTTON:
    	        // Re-applies the colours and the LED for the current mode after a resume.
    	        updateUIByMode(mode);
                break;
            case MSG_INIT_AD:
                // Only the dismiss event is acted on: once an interstitial is closed, another one
                // is loaded with the same callback code.
                if (msg.arg1 == AdMobHelper.ADMOB_EVENT_DISMISS_SCREEN) {
                    if (admob != null) {
                        admob.load(ActFlashlight.this, handler, MSG_INIT_AD);
                    }
                }
                break;
    		}
    		
    	}
    }

    /**
     * Posts its stored code to handler when the animation ends. The start and repeat callbacks do
     * nothing.
     */
    class FadeListener implements Animation.AnimationListener {
    	int what;
    	
    	public FadeListener(int what) {
    		this.what = what;
    	}
    	
    	@Override
    	public void onAnimationEnd(Animation animation) {
    		Message msg = Message.obtain();
    		msg.what = what;
    		handler.sendMessage(msg);
    	}

    	@Override
    	public void onAnimationRepeat(Animation animation) {
    	}
    	
    	@Override
        public void onAnimationStart(Animation animation) {
        }

    }

}
