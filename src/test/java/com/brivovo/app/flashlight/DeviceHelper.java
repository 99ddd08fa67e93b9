package com.brivovo.app.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.brivovo.lib.CameraUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

/**
 * Test helpers: a fresh settings store and camera for each test, a device with an LED torch, and
 * the launcher start of the app with its licence accepted.
 */
class DeviceHelper {
	/** MySettings and CameraUtil keep process-wide state that outlives a test's application. */
	static void reset() throws Exception {
		Field f = MySettings.class.getDeclaredField("myself");
		f.setAccessible(true);
		f.set(null, null);
		CameraUtil.closeCameraInstance();
	}

	static void giveTorch() {
		Camera.Parameters p = Camera.open().getParameters();
		shadowOf(p).setSupportedFlashModes("off", "torch");
		p.setFlashMode("off");
	}

	static Sensor addSensor(int type) {
		Sensor s = ShadowSensor.newInstance(type);
		shadowOf(sensorManager()).addSensor(s);
		return s;
	}

	static void sendSensor(Sensor s, float... values) {
		shadowOf(sensorManager()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(s).setValues(values).build());
	}

	static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	static void setBattery(int percent) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	/** The flash mode of the device's camera; its parameters outlive each open and release. */
	static String flashMode() {
		return Camera.open().getParameters().getFlashMode();
	}

	static ActivityController<ActFlashlight> launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.brivovo.app.flashlight", ActFlashlight.class.getName());
		ActivityController<ActFlashlight> c = Robolectric.buildActivity(ActFlashlight.class, i).setup();
		idle();
		return c;
	}

	/** Starts the app and presses Accept in its licence agreement, as a user on a first start. */
	static ActivityController<ActFlashlight> launchAccepted() {
		ActivityController<ActFlashlight> c = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
