package com.brivovo.app.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brivovo.lib.CameraUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's tests: a fresh settings store and camera for each test, the device's parts (an
 * LED torch, sensors, a battery), the app's start with its licence accepted, and the closing of
 * every screen a test started, so that no Timer of it outlives the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String PKG = "com.brivovo.app.flashlight";
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
	/**
	 * Start ids for startCommand, counted across all services of a test, so each start gets a new
	 * one.
	 */
	private int serviceStarts;

	/** MySettings and CameraUtil keep process-wide state that outlives a test's application. */
	@Before
	public void resetDevice() throws Exception {
		// The field is read by name, so renaming it breaks every test at run time. With it null,
		// the next getInstance builds a store over this test's application.
		Field f = MySettings.class.getDeclaredField("myself");
		f.setAccessible(true);
		f.set(null, null);
		// No camera opened by an earlier test is still held when this one starts.
		CameraUtil.closeCameraInstance();
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> c : started) {
			// Each screen has its own try, so one already closed does not leave the later ones
			// open.
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException alreadyClosed) {
				// a screen the test finished or paused itself
			}
		}
		for (ServiceController<?> c : services) {
			c.destroy();
		}
		// Closed again after the screens and services, so the next test starts with no camera
		// held.
		CameraUtil.closeCameraInstance();
	}

	/**
	 * Hands every start of the given service that the app has made to the running service, which
	 * the first start creates; starts of other services are dropped.
	 */
	<S extends Service> ServiceController<S> runStartedServices(Class<S> cls, ServiceController<S> running) {
		Intent i;
		// Each queued start is taken once, so a later call sees only the starts made after this
		// one.
		while ((i = shadowOf((Application) app()).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(cls.getName())) {
				if (running == null) {
					// The first matching start creates the service with its intent; later calls
					// reuse the controller passed back in.
					running = Robolectric.buildService(cls, i).create();
					services.add(running);
				}
				// Every start, the first included, reaches onStartCommand with a new start id.
				running.withIntent(i).startCommand(0, ++serviceStarts);
			}
		}
		return running;
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SettingsContainer settings() {
		return MySettings.getInstance(app()).loadSettings();
	}

	static void save(SettingsContainer sc) {
		MySettings.getInstance(app()).saveSettings(sc);
	}

	static void giveTorch() {
		// The camera's parameters outlive this open, so every later open by the app sees a torch,
		// first off.
		Camera.Parameters p = Camera.open().getParameters();
		shadowOf(p).setSupportedFlashModes("off", "torch");
		p.setFlashMode("off");
	}

	/** The camera that the app holds open through CameraUtil, or null when it holds none. */
	static Camera heldCamera() throws Exception {
		// Read by name, so renaming the field in CameraUtil breaks this helper at run time, not at
		// compile time.
		Field f = CameraUtil.class.getDeclaredField("cam");
		f.setAccessible(true);
		return (Camera) f.get(null);
	}

	/** The flash mode of the device's camera; its parameters outlive each open and release. */
	static String flashMode() {
		return Camera.open().getParameters().getFlashMode();
	}

	static Sensor addSensor(int type) {
		Sensor s = ShadowSensor.newInstance(type);
		shadowOf(sensorManager()).addSensor(s);
		return s;
	}

	/** Sends a reading to the listeners registered for its sensor, as a device does. */
	static void sendSensor(Sensor s, float... values) {
		shadowOf(sensorManager()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(s).setValues(values).build(), s);
	}

	static SensorManager sensorManager() {
		return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
	}

	static void setBattery(int percent) {
		// Sticky, so BatteryHelper's read without a receiver finds it; 64 on a scale of 100 reads
		// as 0.64.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	<T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// Recorded before setup, so closeScreens also closes a screen whose setup throws.
		started.add(c);
		c.setup();
		// Runs what setup posted to the main looper before the test looks at the screen.
		idle();
		return c;
	}

	<T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls)).get();
	}

	ActivityController<ActFlashlight> launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(PKG, ActFlashlight.class.getName());
		return start(ActFlashlight.class, i);
	}

	/** Starts the app and presses Accept in its licence agreement, as a user on a first start. */
	ActFlashlight launchAccepted() {
		ActivityController<ActFlashlight> c = launch();
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		return c.get();
	}

	/**
	 * Accepts the licence on the app's first start and leaves the app, as a user does before the
	 * lock screen or the widget is of use; the services the app started on the way are dropped.
	 */
	void acceptLicenceAndLeave() {
		ActivityController<ActFlashlight> c = launch();
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// Closed here and forgotten, so closeScreens does not close it a second time.
		c.pause().stop().destroy();
		started.remove(c);
		// Draining the queue keeps these starts from reaching a later runStartedServices.
		while (shadowOf((Application) app()).getNextStartedService() != null) {
			// dropped
		}
	}

	/** Opens a screen of the app once its licence has been accepted. */
	<T extends Activity> T afterLicence(Class<T> cls) {
		launchAccepted();
		return start(cls);
	}

	static void clickDialogButton(int which) {
		// Only the latest dialog is pressed; a test that shows two reaches the other through its
		// own field.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's Timer threads run for the given real time, then handles what they posted. */
	static void waitReal(long ms) throws InterruptedException {
		// Timer threads run on wall-clock time, which the paused main looper does not advance, so
		// the wait is real.
		Thread.sleep(ms);
		idle();
	}

	static void idleFor(long ms) {
		// Moves only the main looper's clock; Timer threads see none of it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The drawable resource an image view was last given, or 0 before it has one. */
	static int imageOf(Activity act, int id) {
		return imageOf(act.getWindow().getDecorView(), id);
	}

	static int imageOf(View root, int id) {
		Drawable d = ((ImageView) root.findViewById(id)).getDrawable();
		// 0 when the view has no drawable yet, which callers drop as no image.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}
}
