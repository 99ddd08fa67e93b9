/*
 * Turns system broadcasts into LockService starts. Boot completion, screen off and screen on each
 * send their matching command extra. When the user unlocks, the receiver acts only if shake is
 * enabled in the saved settings: it starts LockService with the flashlight flag false and tells
 * WidgetService that the light went off.
 */
package com.brivovo.app.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class ReceiverScreenOn extends BroadcastReceiver {
    SettingsContainer sc;
    MySettings settings;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null)
			return;
		// Actions are compared ignoring case, and a broadcast with no action is dropped above.
		if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
			LockServiceHelper.startLockService(context, LockService.CMD_BOOTUP_COMPLETED);
		}
		else if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
			MySettings ms = MySettings.getInstance(context);
			SettingsContainer sc = ms.loadSettings();
			if (sc.bShakeEnable) {
				LockServiceHelper.startLockService(context, false);
				updateWidgetButtonInService(context);
			}
		}
    	else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
    		LockServiceHelper.startLockService(context, LockService.CMD_SCREEN_OFF);
    	} else 
    	if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
    		LockServiceHelper.startLockService(context, LockService.CMD_SCREEN_ON);
    	}	
	}	
	
	/**
	 * Screen on and off are registered at runtime on this same instance. Unregistering needs a
	 * Context that registered it, and unregistering when not registered throws
	 * IllegalArgumentException.
	 */
	public void addReceiverForScreenOff(Context c) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		c.registerReceiver(this, filter);
	}
	
	public void removeReceiverForScreenOff(Context c) {
		c.unregisterReceiver(this);
	}

	/**
	 * Sends the command as a boolean extra set to true, the same form startLockService(Context,
	 * String) uses for LockService.
	 */
	private void updateWidgetButtonInService(Context c) {
		Bundle b = new Bundle();
		b.putBoolean(WidgetService.CMD_LED_FLASHLIGHT_TURNED_OFF, true);
		Intent i = new Intent(c, WidgetService.class);
		i.putExtras(b);
		c.startService(i);
	}

}
