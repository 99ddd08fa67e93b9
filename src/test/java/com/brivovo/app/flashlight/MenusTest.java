/*
 * Drives the main flashlight screen through its options menu, its slide-out mode menu, a held
 * power button, the back key and the usage counter, and checks which screen each path opens by
 * reading the next started activity. Opening a screen locks the power button until a result comes
 * back, so tests that open several screens either deliver a cancelled result between them or check
 * only the started intent. idleFor and waitReal give the menu's show and hide steps and the hold
 * timer their time.
 */
package com.brivovo.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The mode menu, the options menu, back to exit and the rate prompt. */
public class MenusTest extends AppTestBase {
	/**
	 * Pops the next started activity's intent, so each call sees a later start, and gives its
	 * class name, or null when nothing was started since the last pop.
	 */
	private static String nextScreen(Activity act) {
		Intent i = shadowOf(act).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	private static void select(ActFlashlight act, String title) {
		// A fresh menu is built and filled on every call, and an item is matched by its exact
		// title and passed to the activity's own handler; a title with no match ends the test with
		// an AssertionError.
		RoboMenu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().equals(title)) {
				act.onOptionsItemSelected(item);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void optionsMenuOpensEveryScreen() {
		// The magnetometer is added before launch here; without one, Compass shows the refusal
		// dialog instead of starting ActCompass.
		addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		ActFlashlight act = launchAccepted();
		String[] titles = { "Compass", "Hazard", "Flash SOS", "Settings", "About" };
		Class<?>[] screens = { ActCompass.class, ActHazard.class, ActMorseCode.class, ActSettings.class, ActAbout.class };
		// titles and screens are parallel arrays: item i must start screens[i].
		for (int i = 0; i < titles.length; i++) {
			select(act, titles[i]);
			assertEquals(screens[i].getName(), nextScreen(act));
		}
	}

	@Test
	public void compassWithoutAMagnetometerIsRefused() {
		ActFlashlight act = launchAccepted();
		select(act, "Compass");
		assertEquals("Sensor Not Available", dialogTitle());
		assertNull(nextScreen(act));

		// the main screen stays, and so does its power button
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// The button starts at poweron, as the locked-switch test shows, so a click that ends at
		// poweroff proves the refused Compass left the switch unlocked.
		act.findViewById(R.id.imgSwitch).performClick();
		assertEquals(R.drawable.poweroff, imageOf(act, R.id.imgSwitch));
	}

	@Test
	public void modeSwitchIsLockedUntilTheScreenReturns() {
		ActFlashlight act = launchAccepted();
		select(act, "Settings");
		// With Settings just opened the switch is locked, so this click leaves the image at
		// poweron.
		act.findViewById(R.id.imgSwitch).performClick();
		assertEquals(R.drawable.poweron, imageOf(act, R.id.imgSwitch));

		// Delivers a cancelled result for the Settings intent, which unlocks the switch, so the
		// next click turns it to poweroff.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		act.findViewById(R.id.imgSwitch).performClick();

		assertEquals(R.drawable.poweroff, imageOf(act, R.id.imgSwitch));
	}

	@Test
	public void modeMenuOpensFromItsIconAndItsIconsOpenScreens() {
		ActFlashlight act = launchAccepted();
		View menu = act.findViewById(R.id.layoutModeMenu);
		int[] icons = { R.id.imgModeFlashlight, R.id.imgModeHazard, R.id.imgModeHelp, R.id.imgModeSettings };
		Class<?>[] screens = { ActCompass.class, ActHazard.class, ActMorseCode.class, ActSettings.class };
		// The magnetometer is added only after launch, yet the compass icon still opens
		// ActCompass, so the test expects the sensor to be checked when the icon is tapped.
		addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		for (int i = 0; i < icons.length; i++) {
			act.findViewById(R.id.imgShowMenu).performClick();
			// Opening takes 300 ms of simulated time; closing after an icon tap takes 600 ms.
			idleFor(300);
			assertEquals(View.VISIBLE, menu.getVisibility());

			act.findViewById(icons[i]).performClick();
			idleFor(600);
			assertEquals(View.INVISIBLE, menu.getVisibility());
			assertEquals(screens[i].getName(), nextScreen(act));
			// A cancelled result unlocks the screen so the next round's icon can start its screen.
			act.onActivityResult(21047, Activity.RESULT_CANCELED, null);
		}
	}

	@Test
	public void holdingThePowerButtonOpensTheMenuWhichHidesAfterFiveSeconds() throws Exception {
		ActFlashlight act = launchAccepted();
		View menu = act.findViewById(R.id.layoutModeMenu);
		// Only ACTION_DOWN is sent and never ACTION_UP, so the button stays held; the real 1200 ms
		// wait lets the hold count as long, then idleFor runs the opening step.
		act.findViewById(R.id.imgSwitch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
		waitReal(1200);
		idleFor(300);
		assertEquals(View.VISIBLE, menu.getVisibility());

		// Another 5.2 s of real time passes the five-second hide, and 600 ms of simulated time
		// runs the closing step.
		waitReal(5200);
		idleFor(600);
		assertEquals(View.INVISIBLE, menu.getVisibility());
	}

	@Test
	public void backTwiceExits() {
		ActFlashlight act = launchAccepted();
		// The first back only shows the toast and keeps the activity open.
		act.onBackPressed();
		assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());

		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void ratePromptShowsAfterTenUses() {
		SettingsContainer sc = settings();
		// With 9 stored uses, this launch is the tenth; it shows the rate dialog and sets the
		// counter back to 0.
		sc.iCountUsage = 9;
		save(sc);
		launch();
		assertEquals("Rate Flashlight Plus", dialogTitle());
		assertEquals(0, settings().iCountUsage);
	}
}
