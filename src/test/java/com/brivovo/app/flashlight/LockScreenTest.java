/*
 * Tests shake-to-light on the lock screen. Each test has a torch and an accelerometer, accepts the
 * licence and turns shaking on. It then sends system broadcasts, and the LockService starts they
 * cause run on one service controller kept in lock. Whether the keyguard shows decides if a
 * broadcast arms the shake listener, and the torch is read back through the camera's flash mode.
 * The last test drives ShakeHelper directly to pin down its timing and threshold.
 */
package com.brivovo.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;

/** Shake-to-light on the lock screen, as the system's broadcasts start it. */
public class LockScreenTest extends AppTestBase {
	private Sensor accel;
	private ServiceController<LockService> lock;

	@Before
	public void shakeOnWithATorch() {
		giveTorch();
		accel = addSensor(Sensor.TYPE_ACCELEROMETER);
		acceptLicenceAndLeave();
		SettingsContainer sc = settings();
		sc.bShakeEnable = true;
		save(sc);
	}

	private static void keyguardShows(boolean shows) {
		// Sets what KeyguardManager reports as restricted input mode, which these tests use as the
		// lock screen showing.
		shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(shows);
	}

	/** Sends a system broadcast and hands the LockService start it caused to the running service. */
	private void broadcast(String action) {
		app().sendBroadcast(new Intent(action));
		idle();
		lock = runStartedServices(LockService.class, lock);
	}

	private void shake(float x) throws InterruptedException {
		// Spaces readings 150 ms apart, longer than the shortest gap ShakeHelper accepts between
		// readings.
		Thread.sleep(150);
		sendSensor(accel, x, 0f, 0f);
	}

	private static boolean armed() {
		// Armed means some listener is registered with the sensor manager.
		return !shadowOf(sensorManager()).getListeners().isEmpty();
	}

	@Test
	public void bootArmsAndAShakeLightsTheTorchForTheSetDuration() throws Exception {
		SettingsContainer sc = settings();
		// A duration of 1 is expected to have turned the torch off within 1.5 s.
		sc.iShakeDuration = 1;
		save(sc);
		keyguardShows(true);
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertTrue(armed());

		shake(1000f);
		assertEquals("torch", flashMode());

		waitReal(1500);
		assertEquals("off", flashMode());
	}

	@Test
	public void screenOnArmsASecondShakeTurnsOffAndScreenOffDisarms() throws Exception {
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		// Without the lock screen showing, boot leaves the service unarmed.
		assertFalse(armed());
		keyguardShows(true);
		broadcast(Intent.ACTION_SCREEN_ON);
		assertTrue(armed());
		// armed with the light off, the camera is left free for other apps
		assertNull(heldCamera());

		shake(1000f);
		assertEquals("torch", flashMode());
		Thread.sleep(1000);
		// A reading of 0 is again a change of 1000, which turns the lit torch off.
		shake(0f);
		assertEquals("off", flashMode());

		broadcast(Intent.ACTION_SCREEN_OFF);
		assertFalse(armed());
	}

	@Test
	public void unlockingTurnsTheLightOff() throws Exception {
		keyguardShows(true);
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		shake(1000f);
		assertEquals("torch", flashMode());

		keyguardShows(false);
		broadcast(Intent.ACTION_USER_PRESENT);

		assertEquals("off", flashMode());
	}

	@Test
	public void withShakeOffTheServiceStopsItself() {
		SettingsContainer sc = settings();
		sc.bShakeEnable = false;
		save(sc);
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertTrue(shadowOf(lock.get()).isStoppedBySelf());
		assertFalse(armed());
	}

	@Test
	public void aShakeIsFastEnoughChangeOnTheAccelerometerAtMostEveryTenthOfASecond() throws Exception {
		ShakeHelper shaker = new ShakeHelper();
		float[] strong = { 1000f, 0f, 0f };
		// The first accelerometer reading is not reported as a shake, however strong it is.
		assertFalse(shaker.isShakeDetected(SensorManager.SENSOR_ACCELEROMETER, strong));

		Thread.sleep(150);
		// A reading of another sensor type is not a shake and does not count as the last reading,
		// so the next accelerometer reading is still on time.
		assertFalse(shaker.isShakeDetected(SensorManager.SENSOR_ORIENTATION, strong));
		assertTrue(shaker.isShakeDetected(SensorManager.SENSOR_ACCELEROMETER, strong));
		// too soon after the last reading
		assertFalse(shaker.isShakeDetected(SensorManager.SENSOR_ACCELEROMETER, new float[] { 0f, 0f, 0f }));

		Thread.sleep(150);
		// a change of 1 in about 150 ms is far below the threshold
		assertFalse(shaker.isShakeDetected(SensorManager.SENSOR_ACCELEROMETER, new float[] { 1001f, 0f, 0f }));
	}
}
