/*
 * Static helpers that start or stop LockService and WidgetService through explicit intents.
 * LockService starts may carry one boolean extra naming the command.
 */
package com.brivovo.app.flashlight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LockServiceHelper {
	public static void startLockService(Context c, boolean bTurnOn) {
		Bundle b = new Bundle();
		// The flag travels under the fixed key CMD_LED_FLASHLIGHT, so false is sent as an
		// explicit value, not as a missing key.
		b.putBoolean(LockService.CMD_LED_FLASHLIGHT, bTurnOn);
		Intent i = new Intent(c, LockService.class);
		i.putExtras(b);
		c.startService(i);		
	}

	/**
	 * A non-null string becomes a boolean extra keyed by that string and set to true, so the
	 * string itself names the command. A null string falls back to a plain start with no extras.
	 */
	public static void startLockService(Context c, String stringExtra) {
		if (stringExtra == null) 
			startLockService(c);
		else {
			Bundle b = new Bundle();
			b.putBoolean(stringExtra, true);
			Intent i = new Intent(c, LockService.class);
			i.putExtras(b);
			c.startService(i);
		}	
	}

	public static void startLockService(Context c) {
		Intent i = new Intent(c, LockService.class);
		c.startService(i);
	}

	/**
	 * Stopping needs no extras, because the intent only names the service class.
	 */
	public static void stopLockService(Context c) {
		c.stopService(new Intent(c, LockService.class));
	}

	
	public static void startWidgetService(Context c) {
		Intent i = new Intent(c, WidgetService.class);
		c.startService(i);		
	}

	public static void stopWidgetService(Context c) {
		c.stopService(new Intent(c, WidgetService.class));
	}
}
