/*
 * Defines int codes that handlers compare against Message.what, grouped by the screen or feature
 * they serve, plus one count limit. None of the constants holds state. Two groups compute their
 * codes as a private base plus an offset, and the rest are literal values.
 */
package com.brivovo.app.flashlight;

public class AppConstants {
	// LOCK SCREEN	
	public static final int MSG_FADEOUT_NOTICE = 21050;
	public static final int MSG_FADEIN_DONE = 21051;
	public static final int MSG_FADEOUT_DONE = 21052;
	
	public static final int MSG_COMPASS_READING = 21053;
	public static final int MSG_HEADING_ANIMATION_SHOW = 21054;
	public static final int MSG_HEADING_ANIMATION_ENDED = 21055;
	
	// SOS
	public static final int MSG_MORSE_ON = 21056;
	public static final int MSG_MORSE_OFF = 21057;
	public static final int MSG_MORSE_DONE = 21058;
	public static final int MSG_MORSE_REPEAT = 21059;
	public static final int MSG_UPDATE_TIMER_TEXT = 21060;
	
	// LOCATION UPDATES
	public static final int MSG_UPDATE_UI_DELAYED = 21061;
	public static final int MSG_START_SOS = 21062;
	public static final int MSG_ADDRESS_UPDATE = 21063;
	public static final int MSG_GPS_SETTINGS_DIALOG_DONE = 21064;
	
	public static final int MSG_GEOCODE_ERROR = 21065;
	public static final int MSG_ADMOB_EVENT = 21066;
	public static final int MSG_READ_ORIENTATION = 21056;
	
	/**
	 * With this base, MSG_LICENSE_AGREED is 21048 and MSG_LICENSE_REJECTED is 21049.
	 */
	private static final int MSG_FLASHLIGHT_BASELINE = 21047;
	public static final int MSG_LICENSE_AGREED = MSG_FLASHLIGHT_BASELINE + 1;
	public static final int MSG_LICENSE_REJECTED = MSG_FLASHLIGHT_BASELINE + 2;
	public static final int MSG_SOUND_TOGGLE = 21063;
	public static final int MSG_LOCATION_UPDATE = 21062;
	public static final int MSG_START_ADMOB = 21058;
	public static final int MSG_FLASHLIGHT_OFF = 21059;
	
	public static final int MSG_LIGHT_ON = 21060;
	public static final int MSG_LIGHT_OFF = 21061;
	
	// HOLD DIALOG
	public static final int MSG_HOLD_EXPIRED = 3001;
	public static final int MSG_HOLD_FADEIN_DONE = 3002;
	public static final int MSG_HOLD_FADEOUT_DONE = 3003;
	public static final int MSG_HOLD_CANHIDE = 3004;
	
	// MODE MENU
	private static final int MSG_MODMENU_BASELINE = 3000;
	public static final int MSG_MODE_FLASHLIGHT = MSG_MODMENU_BASELINE + 5;
	public static final int MSG_MODE_HAZARD = MSG_MODMENU_BASELINE + 6;
	public static final int MSG_MODE_SOS = MSG_MODMENU_BASELINE + 7;
	public static final int MSG_MODE_SETTINGS = MSG_MODMENU_BASELINE + 8;

	/**
	 * Unlike the values above, this is a count limit of 10 rather than a message code.
	 */
	public static final int MAX_USAGE_COUNT = 10;
}
