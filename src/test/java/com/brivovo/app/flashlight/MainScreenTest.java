/*
 * Tests the main screen after an accepted licence: the power icon's cycle through screen light,
 * torch and off, the brightness slide, the auto-off timer, and the heading and battery text. Some
 * tests first give the device a torch, sensors or a battery level, or change settings, before
 * launching. Views are checked through their images, background colours and text, and the app's
 * Timer threads get real time through waitReal.
 */
package com.brivovo.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Light modes, the brightness slide, the auto-off timer, and the heading and battery text. */
public class MainScreenTest extends AppTestBase {
	private static int background(ActFlashlight act) {
		return ((ColorDrawable) act.findViewById(R.id.layoutMain).getBackground()).getColor();
	}

	private static String text(ActFlashlight act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static void assertOnScreen(ActFlashlight act, int id) {
		View v = act.findViewById(id);
		// A view counts as on screen when layout gave it some height and its bottom lies inside
		// the main layout.
		assertTrue(v.getHeight() > 0 && v.getBottom() <= act.findViewById(R.id.layoutMain).getHeight());
	}

	@Test
	public void tapCyclesScreenTorchAndOff() {
		giveTorch();
		ActFlashlight act = launchAccepted();
		View power = act.findViewById(R.id.imgSwitch);
		assertEquals(R.drawable.poweron, imageOf(act, R.id.imgSwitch));
		assertEquals(0xFFFFFFFF, background(act));

		power.performClick();
		assertEquals(R.drawable.powerflash, imageOf(act, R.id.imgSwitch));
		// With a torch, the second mode lights the LED and turns the screen black.
		assertEquals("torch", flashMode());
		assertEquals(0xFF000000, background(act));

		power.performClick();
		assertEquals(R.drawable.poweroff, imageOf(act, R.id.imgSwitch));
		assertEquals("off", flashMode());

		power.performClick();
		assertEquals(R.drawable.poweron, imageOf(act, R.id.imgSwitch));
		assertEquals(0xFFFFFFFF, background(act));
	}

	@Test
	public void withoutATorchTapTogglesScreenAndOff() throws Exception {
		ActFlashlight act = launchAccepted();
		// Without a torch the app holds no camera, and the cycle has only screen light and off.
		assertNull(heldCamera());
		View power = act.findViewById(R.id.imgSwitch);

		power.performClick();
		assertEquals(R.drawable.poweroff, imageOf(act, R.id.imgSwitch));
		assertEquals(0xFF000000, background(act));

		power.performClick();
		assertEquals(R.drawable.poweron, imageOf(act, R.id.imgSwitch));
	}

	private static void touch(ActFlashlight act, int action, float y) {
		View main = act.findViewById(R.id.layoutMain);
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0));
		idle();
	}

	private static float brightness(ActFlashlight act) {
		return act.getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void holdingTwoSecondsThenSlidingSetsTheBrightness() throws Exception {
		ActFlashlight act = launchAccepted();
		// the default screen is 320 x 470: a 47 px top margin and 4.23 px a level
		touch(act, MotionEvent.ACTION_DOWN, 235f);
		// A move right after the press shows the level, 66 here, but leaves the brightness
		// unchanged.
		touch(act, MotionEvent.ACTION_MOVE, 235f);
		float before = brightness(act);
		assertEquals("66", text(act, R.id.txtLevel));

		// Once the press has been held for two seconds, the next move applies the shown level as
		// the window's brightness fraction.
		waitReal(2300);
		assertEquals(before, brightness(act), 0f);
		touch(act, MotionEvent.ACTION_MOVE, 235f);
		assertEquals(0.66f, brightness(act), 0.0001f);

		// Above the top margin the level clamps to high, a brightness of 1; below the bottom it
		// clamps to low, 0.05.
		touch(act, MotionEvent.ACTION_MOVE, 20f);
		assertEquals("high", text(act, R.id.txtLevel));
		assertEquals(1f, brightness(act), 0f);

		touch(act, MotionEvent.ACTION_MOVE, 480f);
		assertEquals("low", text(act, R.id.txtLevel));
		assertEquals(0.05f, brightness(act), 0f);

		touch(act, MotionEvent.ACTION_UP, 480f);
		assertEquals(View.GONE, act.findViewById(R.id.txtLevel).getVisibility());
	}

	@Test
	public void aSlideIsReadWhereItWasAfterTheFrameworkRecyclesItsEvent() {
		ActFlashlight act = launchAccepted();
		touch(act, MotionEvent.ACTION_DOWN, 235f);
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10f, 235f, 0);
		act.findViewById(R.id.layoutMain).dispatchTouchEvent(move);
		// the framework recycles a dispatched event and fills it again for the next one
		move.recycle();
		// The reused object now holds y 20, yet the level still shows the 66 from the dispatched y
		// of 235.
		MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10f, 20f, 0);
		idle();
		assertEquals("66", text(act, R.id.txtLevel));
	}

	@Test
	public void timerCountsDownFromAtMostTenMinutesAndTurnsTheLightOff() throws Exception {
		SettingsContainer sc = settings();
		sc.bTimerEnable = true;
		// 12 is above the cap, so the countdown starts at 10:00.
		sc.iTimer = 12;
		save(sc);
		ActFlashlight act = launchAccepted();
		assertEquals(View.VISIBLE, act.findViewById(R.id.llTimerLeft).getVisibility());
		assertEquals("10:00", text(act, R.id.txtTimerLeft));

		waitReal(1300);
		// After 1.3 s of real time, one or two seconds have been counted off.
		assertTrue(text(act, R.id.txtTimerLeft).matches("09:5[89]"));

		Field left = ActFlashlight.class.getDeclaredField("timeLeftForFlashlight");
		left.setAccessible(true);
		// Leaves almost no time, so the next tick ends the countdown, turns the light off and
		// hides the timer.
		left.setLong(act, 1);
		waitReal(1300);

		assertEquals("00:00", text(act, R.id.txtTimerLeft));
		assertEquals(R.drawable.poweroff, imageOf(act, R.id.imgSwitch));
		assertEquals(View.INVISIBLE, act.findViewById(R.id.llTimerLeft).getVisibility());
	}

	@Test
	public void headingAndBatteryShowAtMostOnceASecond() {
		Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
		addSensor(Sensor.TYPE_ACCELEROMETER);
		setBattery(64);
		ActFlashlight act = launchAccepted();

		sendSensor(orientation, 47.9f, 0f, 0f);
		idle();
		// An azimuth of 47.9 shows as NE 47: the degrees are truncated, not rounded.
		assertEquals("NE 47 \u00b0", text(act, R.id.txtCompassHeading));
		assertEquals("64", text(act, R.id.txtBattery));
		assertOnScreen(act, R.id.txtCompassHeading);
		assertOnScreen(act, R.id.txtBattery);

		sendSensor(orientation, 200f, 0f, 0f);
		idle();
		// A second reading right after the first leaves the text unchanged.
		assertEquals("NE 47 \u00b0", text(act, R.id.txtCompassHeading));
	}

	@Test
	public void headingShowsAfterLeavingBeforeItsFirstReading() throws Exception {
		Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
		addSensor(Sensor.TYPE_ACCELEROMETER);
		ActivityController<ActFlashlight> c = launch();
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// Pausing and resuming before the first reading must still let the heading appear later.
		c.pause().resume();
		idle();

		sendSensor(orientation, 47.9f, 0f, 0f);
		waitReal(1100);
		// the heading fades in over 2 s
		idleFor(2100);

		assertEquals(View.VISIBLE, c.get().findViewById(R.id.txtCompassHeading).getVisibility());
	}

	@Test
	public void orientationIsReadFromTheAccelerometerAndTheMagnetometer() {
		Sensor accel = addSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnet = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Built directly, with no orientation sensor present, so the azimuth comes from the other
		// two sensors.
		CompassHandler compass = new CompassHandler(app(), new Handler(Looper.getMainLooper()), 1);
		compass.start();
		// lying flat with magnetic north to the right, the top points west
		sendSensor(accel, 0f, 0f, 9.81f);
		sendSensor(magnet, 20f, 0f, -40f);
		// Gravity along +z, with the field's horizontal part along +x, gives an azimuth of -90,
		// which is west.
		assertEquals(-90f, compass.readOrientation().azimuth, 0.01f);
		compass.stop();
	}

	@Test
	public void noHeadingWhenItIsTurnedOff() {
		SettingsContainer sc = settings();
		sc.bShowCompass = false;
		save(sc);
		Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
		addSensor(Sensor.TYPE_ACCELEROMETER);
		ActFlashlight act = launchAccepted();

		sendSensor(orientation, 47f, 0f, 0f);
		idle();

		// With the compass turned off in the settings, the heading text stays empty.
		assertEquals("", text(act, R.id.txtCompassHeading));
	}

	@Test
	public void compassPointsCoverTheirSectors() {
		// North runs from 338 to just under 23, and each later point takes the next 45 degrees, so
		// 157.9 is still SE and 337.9 is still NW; -0.5 shows as N 0.
		float[] azimuths = { 0f, 22.9f, 23f, 90f, 157.9f, 202f, 247f, 292f, 337.9f, 338f, 359.9f, -0.5f };
		String[] shown = { "N 0", "N 22", "NE 23", "E 90", "SE 157", "S 202", "SW 247", "W 292", "NW 337",
				"N 338", "N 359", "N 0" };
		for (int i = 0; i < azimuths.length; i++) {
			assertEquals(shown[i] + " \u00b0", new CompassReading(azimuths[i], 0f, 0f, 0).toString());
		}
	}
}
