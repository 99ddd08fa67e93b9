package com.brivovo.app.flashlight;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide singleton over the "FlashlightSettings" preferences, caching one SettingsContainer.
 */
public class MySettings {
	private SettingsContainer sc;
	private SharedPreferences prefs;
	private static MySettings myself = null;
	
	public static final int FLASHLIGHT_TIME_DEFAULT = 5;
	public static final int WIDGET_TIME_DEFAULT = 5;
	
	
	public static MySettings getInstance(Context c) {
		// Not synchronized; first use is expected from a single thread.
		if (myself == null)
			myself = new MySettings(c);
		return myself;
	}
	private MySettings(Context c)  {
		prefs = c.getSharedPreferences("FlashlightSettings", Context.MODE_PRIVATE);
	}

	public SettingsContainer loadSettings() {
		if (prefs == null)
			return null;
		if (sc == null)
			sc = new SettingsContainer();
		// Reloads every field into the same cached object, overwriting unsaved changes made to it.
		sc.bRegistered = prefs.getBoolean("bRegistered", false);
		sc.bTimerEnable = prefs.getBoolean("bTimerEnable", false);
		sc.msTimer = prefs.getInt("iTimer", MySettings.FLASHLIGHT_TIME_DEFAULT);
		sc.bShowCompass = prefs.getBoolean("bShowCompass", true);
		sc.bFirstRun = prefs.getBoolean("bFirstRun", true);
		sc.bCompassLocation = prefs.getBoolean("compass_location", false);
		sc.bCompassAddress = prefs.getBoolean("compass_address", false);
		sc.bShakeEnable = prefs.getBoolean("shake_enable", false);
		// These defaults must match SettingsContainer.reset(), or a fresh install and a reset
		// differ.
		sc.iShakeSensitivity = prefs.getInt("shake_sensitivity", 1500);
		sc.iShakeDuration = prefs.getInt("shake_duration", 30);
		sc.morse_wpm = prefs.getInt("morse_wpm", 3);
		sc.iCountUsage = prefs.getInt("count_usage", 0);
		sc.bWidgetTimerEnable = prefs.getBoolean("bWidgetTimerEnable", false);
		sc.iWidgetTimer = prefs.getInt("iWidgetTimer", MySettings.WIDGET_TIME_DEFAULT);
		sc.hazard_mode = prefs.getInt("hazard_mode", SettingsContainer.HAZARD_MODE_TRIANGLE);
		sc.compass_mode = prefs.getInt("compass_mode", SettingsContainer.COMPASS_MODE_MAGNETIC);
		sc.bAllowHazardRotation = prefs.getBoolean("hazard_allow_rotation", true);
		sc.bHasSound = prefs.getBoolean("sound", false);
		sc.bWhatsNewShown = prefs.getBoolean("whatsnew_shown", false);
		return sc;
	}
	
	public void saveSettings(SettingsContainer sc) {
		if (prefs == null || sc == null)
			return;
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("bRegistered", sc.bRegistered);
		ed.putBoolean("bTimerEnable", sc.bTimerEnable);
		ed.putInt("iTimer", sc.msTimer);
		ed.putBoolean("bShowCompass", sc.bShowCompass);
		ed.putBoolean("bFirstRun", sc.bFirstRun);		
		ed.putBoolean("compass_location", sc.bCompassLocation);
		ed.putBoolean("compass_address", sc.bCompassAddress);
		ed.putBoolean("shake_enable", sc.bShakeEnable);
		ed.putInt("shake_sensitivity", sc.iShakeSensitivity);
		ed.putInt("shake_duration", sc.iShakeDuration);
		ed.putInt("morse_wpm", sc.morse_wpm);
		ed.putInt("count_usage", sc.iCountUsage);
		ed.putBoolean("bWidgetTimerEnable", sc.bWidgetTimerEnable);
		ed.putInt("iWidgetTimer", sc.iWidgetTimer);
		ed.putInt("hazard_mode", sc.hazard_mode);
		ed.putInt("compass_mode", sc.compass_mode);
		ed.putBoolean("hazard_allow_rotation", sc.bAllowHazardRotation);
		ed.putBoolean("sound", sc.bHasSound);
		ed.putBoolean("whatsnew_shown", sc.bWhatsNewShown);
		// commit() writes synchronously on the calling thread.
		ed.commit();
	}

	public void saveSettings() {
		saveSettings(sc);
	}
	
	public void resetSettings() {
		// Loading first ensures sc exists before reset.
		if (sc == null)
			sc = loadSettings();
		// reset() keeps bRegistered and bFirstRun, so those survive a settings reset.
		sc.reset();
		saveSettings();
	}
	
	public SettingsContainer getSettingsContainer() {
		return sc;
	}
	
	public int incrementUsage() {
		loadSettings();
		// A negative count is left as is and never incremented.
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
