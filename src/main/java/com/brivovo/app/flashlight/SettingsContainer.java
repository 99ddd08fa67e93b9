/*
 * Plain holder for every persisted setting, together with its preference keys and the numeric
 * codes for hazard and compass modes. MySettings copies the package-private fields to and from
 * storage by these keys. Code outside the package reads them only through the getters.
 */
package com.brivovo.app.flashlight;

public class SettingsContainer {
	boolean bRegistered;
	boolean bTimerEnable;
	boolean bShowCompass;
	boolean bFirstRun;
	boolean bCompassLocation;
	boolean bCompassAddress;
	boolean bShakeEnable;
	boolean bAllowHazardRotation;
	boolean bHasSound;

	int iTimer;
	int compass_mode;
	int morse_wpm;
	int hazard_mode;
	int iShakeSensitivity;
	int iShakeDuration;
	int iCountUsage;
	boolean bWidgetTimerEnable;
	int iWidgetTimer;
	boolean bWhatsNewShown;
	
	/**
	 * These strings are the names under which values persist. Changing one leaves the old stored
	 * value unreachable, and the load default is used instead.
	 */
	public static final String KEY_REGISTERED = "bRegistered";
	public static final String KEY_TIMER_ENABLE = "bTimerEnable";
	public static final String KEY_TIMER = "iTimer";
	public static final String KEY_SHOW_COMPASS = "bShowCompass";
	public static final String KEY_WIDGET_TIMER_ENABLE = "bWidgetTimerEnable";
	public static final String KEY_WIDGET_TIMER = "iWidgetTimer";
	public static final String KEY_FIRSTRUN = "bFirstRun";
	public static final String KEY_COMPASS_LOCATION = "compass_location";
	public static final String KEY_COMPASS_ADDRESS = "compass_address";
	public static final String KEY_MORSE_WPM = "morse_wpm";
	public static final String KEY_HAZARD_MODE = "hazard_mode";
	public static final String KEY_HAZARD_ALLOW_ROTATION = "hazard_allow_rotation";
	public static final String KEY_SHAKE_ENABLE = "shake_enable";
	public static final String KEY_SHAKE_SENSITIVITY = "shake_sensitivity";
	public static final String KEY_SHAKE_DURATION = "shake_duration";
	public static final String KEY_COUNT_USAGE = "count_usage";
	public static final String KEY_SOUND = "sound";
	public static final String KEY_COMPASS_MODE = "compass_mode";
	public static final String KEY_WHATSNEW_SHOWN = "whatsnew_shown";
	
	/**
	 * Hazard codes start from 0 and compass codes from 100, so the two groups never share a value.
	 */
	private final static int HAZARD_MODE_BASELINE = 0;
	public final static int HAZARD_MODE_TRIANGLE = 1;
	public final static int HAZARD_MODE_LIGHTS = 2;
	
	private final static int COMPASS_MODE_BASELINE = 100;
	public final static int COMPASS_MODE_MAGNETIC = 101;
	public final static int COMPASS_MODE_TRUE = 102;
	
	/**
	 * bRegistered and bFirstRun are set only here, because reset does not touch them.
	 */
	public SettingsContainer() {
		bRegistered = false;
		bFirstRun = true;
		reset();
	}
	
	/**
	 * Restores defaults for everything except bRegistered and bFirstRun, so a reset keeps
	 * registration and does not bring back the first-run state. It also clears iCountUsage and
	 * bWhatsNewShown.
	 */
	public void reset() {
		iTimer = MySettings.FLASHLIGHT_TIME_DEFAULT;
		bTimerEnable = false;
		bShowCompass = true;
		hazard_mode = SettingsContainer.HAZARD_MODE_TRIANGLE;
		compass_mode = SettingsContainer.COMPASS_MODE_MAGNETIC;
		bAllowHazardRotation = true;
		morse_wpm = 3;
		bHasSound = false;
		
		bCompassLocation = false;
		bCompassAddress = false;
		bShakeEnable = false;
		iShakeSensitivity = 1500;
		iShakeDuration = 30;
		iCountUsage = 0;
		bWidgetTimerEnable = false;
		iWidgetTimer = MySettings.WIDGET_TIME_DEFAULT;
		
		bWhatsNewShown = false;
	}
	
	public boolean isRegistered() {
		return bRegistered;
	}
	
	public boolean isCompassEnabled() {
		return bShowCompass;
	}

	public int getHazardMode() {
		return hazard_mode;
	}

	public boolean isHazardRotationAllowed() {
		return bAllowHazardRotation;
	}

	public boolean isSoundEnabled() {
		return bHasSound;
	}

	public boolean isFirstRun() {
		return bFirstRun;
	}
	
	public boolean isWhatsNewShown() {
		return bWhatsNewShown;
	}
	

}
