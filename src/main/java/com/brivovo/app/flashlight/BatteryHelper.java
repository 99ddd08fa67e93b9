package com.brivovo.app.flashlight;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the battery state from the sticky battery-changed broadcast.
 */
public class BatteryHelper {
	/**
	 * Returns the charge as a fraction from 0 to 1, or 0 when no battery state has been broadcast.
	 */
	public static float getCurrentBatteryLevel(Context c) {
		// A null receiver only reads the last sticky battery broadcast, so nothing stays
		// registered.
		Intent battery = c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null)
			return 0f;
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Level 64 on the default scale of 100 gives 0.64.
		return level / (float) scale;
	}
}
