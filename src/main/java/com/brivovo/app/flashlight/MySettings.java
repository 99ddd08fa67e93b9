/*
 * Process-wide singleton that copies every SettingsContainer field to and from a private
 * SharedPreferences file, one key per field. loadSettings refreshes a single cached container in
 * place, so the object returned by getSettingsContainer is the same one the other methods change
 * and save. Saving writes all fields at once and commits synchronously. The usage and what's-new
 * helpers reload from storage before they read or change anything.
 */
package com.brivovo.app.flashlight;

import android.content.Context;
import android.content.SharedPreferences;

public class MySettings {
	private SettingsContainer sc;
	private SharedPreferences prefs;
	private static MySettings myself = null;
	
	public static final int FLASHLIGHT_TIME_DEFAULT = 5;
	public static final int WIDGET_TIME_DEFAULT = 5;
	
	
	/**
	 * Only the Context passed on the first call opens the preferences; later calls ignore their
	 * argument.
	 */
	public static MySettings getInstance(Context c) {
		if (myself == null)
			myself = new MySettings(c);
		return myself;
	}
	private MySettings(Context c)  {
		prefs = c.getSharedPreferences("FlashlightSettings", Context.MODE_PRIVATE);
	}

	/**
	 * Overwrites every field of the cached container from storage, creating it on first use. A
	 * missing key takes the default beside it. These defaults match SettingsContainer.reset, and
	 * for bRegistered and bFirstRun they match its constructor.
	 */
	public SettingsContainer loadSettings() {
		if (prefs == null)
			return null;
		if (sc == null)
			sc = new SettingsContainer();
		sc.bRegistered = prefs.getBoolean(SettingsContainer.KEY_REGISTERED, false);
		sc.bTimerEnable = prefs.getBoolean(SettingsContainer.KEY_TIMER_ENABLE, false);
		sc.iTimer = prefs.getInt(SettingsContainer.KEY_TIMER, MySettings.FLASHLIGHT_TIME_DEFAULT);
		sc.bShowCompass = prefs.getBoolean(SettingsContainer.KEY_SHOW_COMPASS, true);
		sc.bFirstRun = prefs.getBoolean(SettingsContainer.KEY_FIRSTRUN, true);
		sc.bCompassLocation = prefs.getBoolean(SettingsContainer.KEY_COMPASS_LOCATION, false);
		sc.bCompassAddress = prefs.getBoolean(SettingsContainer.KEY_COMPASS_ADDRESS, false);
		sc.bShakeEnable = prefs.getBoolean(SettingsContainer.KEY_SHAKE_ENABLE, false);
		sc.iShakeSensitivity = prefs.getInt(SettingsContainer.KEY_SHAKE_SENSITIVITY, 1500);
		sc.iShakeDuration = prefs.getInt(SettingsContainer.KEY_SHAKE_DURATION, 30);
		sc.morse_wpm = prefs.getInt(SettingsContainer.KEY_MORSE_WPM, 3);
		sc.iCountUsage = prefs.getInt(SettingsContainer.KEY_COUNT_USAGE, 0);
		sc.bWidgetTimerEnable = prefs.getBoolean(SettingsContainer.KEY_WIDGET_TIMER_ENABLE, false);
		sc.iWidgetTimer = prefs.getInt(SettingsContainer.KEY_WIDGET_TIMER, MySettings.WIDGET_TIME_DEFAULT);
		sc.hazard_mode = prefs.getInt(SettingsContainer.KEY_HAZARD_MODE, SettingsContainer.HAZARD_MODE_TRIANGLE);
		sc.compass_mode = prefs.getInt(SettingsContainer.KEY_COMPASS_MODE, SettingsContainer.COMPASS_MODE_MAGNETIC);
		sc.bAllowHazardRotation = prefs.getBoolean(SettingsContainer.KEY_HAZARD_ALLOW_ROTATION, true);
		sc.bHasSound = prefs.getBoolean(SettingsContainer.KEY_SOUND, false);
		sc.bWhatsNewShown = prefs.getBoolean(SettingsContainer.KEY_WHATSNEW_SHOWN, false);
		return sc;
	}
	
	public void saveSettings(SettingsContainer sc) {
		if (prefs == null || sc == null)
			return;
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(SettingsContainer.KEY_REGISTERED, sc.bRegistered);
		ed.putBoolean(SettingsContainer.KEY_TIMER_ENABLE, sc.bTimerEnable);
		ed.putInt(SettingsContainer.KEY_TIMER, sc.iTimer);
		ed.putBoolean(SettingsContainer.KEY_SHOW_COMPASS, sc.bShowCompass);
		ed.putBoolean(SettingsContainer.KEY_FIRSTRUN, sc.bFirstRun);		
		ed.putBoolean(SettingsContainer.KEY_COMPASS_LOCATION, sc.bCompassLocation);
		ed.putBoolean(SettingsContainer.KEY_COMPASS_ADDRESS, sc.bCompassAddress);
		ed.putBoolean(SettingsContainer.KEY_SHAKE_ENABLE, sc.bShakeEnable);
		ed.putInt(SettingsContainer.KEY_SHAKE_SENSITIVITY, sc.iShakeSensitivity);
		ed.putInt(SettingsContainer.KEY_SHAKE_DURATION, sc.iShakeDuration);
		ed.putInt(SettingsContainer.KEY_MORSE_WPM, sc.morse_wpm);
		ed.putInt(SettingsContainer.KEY_COUNT_USAGE, sc.iCountUsage);
		ed.putBoolean(SettingsContainer.KEY_WIDGET_TIMER_ENABLE, sc.bWidgetTimerEnable);
		ed.putInt(SettingsContainer.KEY_WIDGET_TIMER, sc.iWidgetTimer);
		ed.putInt(SettingsContainer.KEY_HAZARD_MODE, sc.hazard_mode);
		ed.putInt(SettingsContainer.KEY_COMPASS_MODE, sc.compass_mode);
		ed.putBoolean(SettingsContainer.KEY_HAZARD_ALLOW_ROTATION, sc.bAllowHazardRotation);
		ed.putBoolean(SettingsContainer.KEY_SOUND, sc.bHasSound);
		ed.putBoolean(SettingsContainer.KEY_WHATSNEW_SHOWN, sc.bWhatsNewShown);
		// commit writes before returning, and its success flag is discarded here.
		ed.commit();
	}

	/**
	 * Saves the cached container. It does nothing until loadSettings or resetSettings has created
	 * one, because sc is null before then.
	 */
	public void saveSettings() {
		saveSettings(sc);
	}
	
	/**
	 * Loads first if nothing is cached, so the reset acts on the shared instance. bRegistered and
	 * bFirstRun keep their stored values because reset leaves them alone.
	 */
	public void resetSettings() {
		if (sc == null)
			sc = loadSettings();
		sc.reset();
		saveSettings();
	}
	
	/**
	 * Returns null until loadSettings or resetSettings has run.
	 */
	public SettingsContainer getSettingsContainer() {
		return sc;
	}
	
	/**
	 * Reloading first keeps a count saved elsewhere from being overwritten by a stale cached one.
	 * A negative count is left as it is. For example, a stored 4 saves and returns 5, while a
	 * stored -1 returns -1.
	 */
	public int incrementUsage() {
		loadSettings();
		if (sc.iCountUsage >= 0)
			sc.iCountUsage++;
		saveSettings();
		return sc.iCountUsage;		
	}
	
	public int getUsageCount() {
		loadSettings();
		return sc.iCountUsage;
	}
	
	public void resetUsageCount() {
		loadSettings();
		sc.iCountUsage = 0;
		saveSettings();
	}
	
	public boolean isWhatsNewShown() {
		loadSettings();
		return sc.bWhatsNewShown;
	}
}
