/*
 * Declares two callbacks with no behaviour of their own: one receives an angle in degrees, and one
 * takes no arguments.
 */
package com.brivovo.app.flashlight;

public interface CompassUpdateListener
{
	public void periodicUpdate(float angleDeg);
	public void finishRotate();
}
