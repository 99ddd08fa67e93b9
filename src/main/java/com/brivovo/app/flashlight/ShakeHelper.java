/*
 * Detects a shake from how fast the sum of the accelerometer axes changes between readings. It
 * keeps the last reading and its time between calls.
 */
package com.brivovo.app.flashlight;

import android.hardware.SensorManager;

public class ShakeHelper {
	private static final float SHAKE_THRESHOLD = 1500.0f;
	long lastUpdate = System.currentTimeMillis();
	/**
	 * The first reading is compared against these zero values.
	 */
	float lx = 0, ly = 0, lz = 0;

	public boolean isShakeDetected(int sensor, float[] values) {
		return isShakeDetected(sensor, values, SHAKE_THRESHOLD);
	}
	
	public boolean isShakeDetected(int sensor, float[] values, float threshold) {
		boolean retval = false;

		if (sensor != SensorManager.SENSOR_ACCELEROMETER)
			return false;
		long curTime = System.currentTimeMillis();
		// only allow one update every 100ms.
		if ((curTime - lastUpdate) > 100) {
			long diffTime = (curTime - lastUpdate);
			lastUpdate = curTime;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			float temp = x + y + z - lx - ly - lz;

			// The change per millisecond is scaled by 10000. For example, a change of 20 over 120
			// ms gives about 1667, which is above the default 1500.
			float speed = Math.abs(temp) / diffTime * 10000;
			if (speed > threshold) {
				retval = true;
			}
			else {
				retval = false;
			}
			lx = x;
			ly = y;
			lz = z;
		}
		return retval;
	}	
}
