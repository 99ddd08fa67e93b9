/*
 * Holds one azimuth, pitch and roll sample with its sensor accuracy status, and formats it either
 * as a compass point plus whole degrees or as the accuracy as a word.
 */
package com.brivovo.app.flashlight;

import android.hardware.SensorManager;

public class CompassReading {
	public float azimuth;
	public float pitch;
	public float roll;
	public int accuracy;
	public CompassReading()
	{
		this(0,0,0,0);
	}
	public CompassReading(float azimuth, float pitch, float roll,
			int accuracy) {
		this.azimuth = azimuth;
		this.pitch = pitch;
		this.roll = roll;
		this.accuracy = accuracy;
	}
	
	@Override
	public String toString()
	{
		String ret ="";
		// Each 45-degree sector is centred on a compass point. The final else also catches 338 and
		// above, negative values and NaN, and all of these give N. Example: azimuth 100.7 falls in
		// 68 to 113, so the result is "E 100 °", because the int cast drops the fraction toward
		// zero.
		if(azimuth >= 0 && azimuth < 23)
			ret = "N ";
		else if(azimuth >= 23 && azimuth < 68)
			ret = "NE ";
		else if(azimuth >= 68 && azimuth < 113)
			ret = "E ";
		else if(azimuth >= 113 && azimuth < 158)
			ret = "SE ";
		else if(azimuth >= 158 && azimuth < 203)
			ret = "S ";
		else if(azimuth >= 203 && azimuth < 248)
			ret = "SW ";
		else if(azimuth >= 248 && azimuth < 293)
			ret = "W ";
		else if(azimuth >= 293 && azimuth < 338)
			ret = "NW ";
		else
			ret = "N ";
		
		int angle = (int)azimuth;
		ret += angle;
		ret += " \u00b0";
		return ret;
	}
	
	public String getAccuracyString()
	{
		String ret = "";
		switch(accuracy)
		{
		case SensorManager.SENSOR_STATUS_UNRELIABLE:
			ret = "UNRELIABLE";
			break;
		case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
			ret = "HIGH";
			break;
		case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
			ret = "LOW";
			break;
		case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
			ret = "MEDIUM";
			break;
		// Any value outside the four SensorManager status constants gives INVALID.
		default:
			ret = "INVALID";
		}
		return ret;
	}
}
