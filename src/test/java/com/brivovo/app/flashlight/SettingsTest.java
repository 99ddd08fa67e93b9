/*
 * Opens the settings screen after the licence is accepted and checks that each checkbox and slider
 * writes the stored settings as soon as it changes, with its label showing the new value. The
 * location and address checkboxes store only after a Yes in their question dialogs, and address
 * depends on location. Default asks first and then restores the values of a new SettingsContainer
 * while keeping the licence accepted. About opens ActAbout, which shows the name and version and
 * the licence with a lone Close button.
 */
package com.brivovo.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Sensor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen stores every control at once; its permission questions, Default and About. */
public class SettingsTest extends AppTestBase {
	private static String text(ActSettings act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/**
	 * setProgress alone stores nothing; calling the listener's onStopTrackingTouch stands for the
	 * finger lifting, when the screen saves, so every slide ends with it.
	 */
	private static void slide(ActSettings act, int id, int progress) {
		SeekBar sb = act.findViewById(id);
		sb.setProgress(progress);
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
	}

	@Test
	public void everyControlIsStoredAtOnce() {
		giveTorch();
		ActSettings act = afterLicence(ActSettings.class);

		act.findViewById(R.id.chkTimerEnabled).performClick();
		// Slider values are stored one above their progress: 6 becomes 7 minutes here, and the 2
		// and 4 below become 3 minutes and 5 wpm.
		slide(act, R.id.seekFlashlightTime, 6);
		// Device heading and auto-rotate start checked, so one click each turns bShowCompass and
		// bAllowHazardRotation off.
		act.findViewById(R.id.chkDeviceHeading).performClick();
		act.findViewById(R.id.chkWidgetTimer).performClick();
		slide(act, R.id.seekWidgetTimer, 2);
		act.findViewById(R.id.chkShakeEnable).performClick();
		// 45 falls in the middle band seen in the snapping test, so 1500 is stored.
		slide(act, R.id.seekShakeSensitivity, 45);
		// Duration is stored 20 above the progress: 25 becomes 45 seconds.
		slide(act, R.id.seekShakeDuration, 25);
		act.findViewById(R.id.chkAutoRotate).performClick();
		slide(act, R.id.seekWpm, 4);
		// Runs queued work before the stored settings are read back.
		idle();

		SettingsContainer sc = settings();
		assertTrue(sc.bTimerEnable);
		assertEquals(7, sc.iTimer);
		assertEquals("Max. Flashlight Time: (7m.)", text(act, R.id.txtMaxFlashlightTime));
		assertFalse(sc.bShowCompass);
		assertTrue(sc.bWidgetTimerEnable);
		assertEquals(3, sc.iWidgetTimer);
		assertEquals("Max. Widget Time: (3m.)", text(act, R.id.txtWidgetTime));
		assertTrue(sc.bShakeEnable);
		assertTrue(act.findViewById(R.id.seekShakeSensitivity).isEnabled());
		assertEquals(1500, sc.iShakeSensitivity);
		assertEquals(45, sc.iShakeDuration);
		assertEquals("Duration on shake: 45 sec.", text(act, R.id.txtShakeDuration));
		assertFalse(sc.bAllowHazardRotation);
		assertEquals(5, sc.morse_wpm);
		assertEquals("Words per minute: 5 wpm", text(act, R.id.txtWpm));
	}

	@Test
	public void shakeSensitivitySnapsToTheMiddleAndTheEnds() {
		ActSettings act = afterLicence(ActSettings.class);
		// Progress maps to 1000 plus 10 a step, but the ends and a middle band snap: 5 gives 1000,
		// 12 gives 1120, 41 and 59 both give 1500, 75 gives 1750 and 91 gives 2000.
		int[] progress = { 5, 12, 41, 59, 75, 91 };
		int[] sensitivity = { 1000, 1120, 1500, 1500, 1750, 2000 };
		for (int i = 0; i < progress.length; i++) {
			slide(act, R.id.seekShakeSensitivity, progress[i]);
			assertEquals(sensitivity[i], settings().iShakeSensitivity);
		}
	}

	@Test
	public void locationAndAddressAreStoredOnlyAfterYes() {
		addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		ActSettings act = afterLicence(ActSettings.class);
		CheckBox location = act.findViewById(R.id.chkCompassLocation);
		CheckBox address = act.findViewById(R.id.chkGeocoding);
		// Address requests stay disabled until location is turned on and confirmed.
		assertFalse(address.isEnabled());

		location.performClick();
		idle();
		assertEquals("Location Updates", dialogTitle());
		// The click alone only asks; nothing is stored until the positive button.
		assertFalse(settings().bCompassLocation);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(settings().bCompassLocation);
		assertTrue(address.isEnabled());

		address.performClick();
		idle();
		assertEquals("Address Requests", dialogTitle());
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(settings().bCompassAddress);

		// Turning location off asks nothing, stores at once, and also clears and disables address.
		location.performClick();
		idle();
		assertFalse(settings().bCompassLocation);
		assertFalse(address.isEnabled());
		assertFalse(address.isChecked());
	}

	@Test
	public void noOrCancelToALocationQuestionLeavesItOff() {
		addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		ActSettings act = afterLicence(ActSettings.class);
		CheckBox location = act.findViewById(R.id.chkCompassLocation);

		location.performClick();
		idle();
		// No leaves both the stored flag and the checkbox off, so a refused question undoes the
		// click.
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(settings().bCompassLocation);
		assertFalse(location.isChecked());

		location.performClick();
		idle();
		// Cancelling the dialog must act like No; idle runs its cancel handling before the checks.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertFalse(settings().bCompassLocation);
		assertFalse(location.isChecked());
	}

	@Test
	public void defaultResetsOnlyAfterYes() {
		SettingsContainer sc = settings();
		// Non-default values are saved before launch so the reset has something to undo.
		sc.iTimer = 9;
		sc.bAllowHazardRotation = false;
		save(sc);
		ActSettings act = afterLicence(ActSettings.class);
		Button reset = act.findViewById(R.id.btnDefault);

		reset.performClick();
		assertEquals("Settings Default", dialogTitle());
		// No keeps the stored 9 minutes.
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(9, settings().iTimer);

		reset.performClick();
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// A new SettingsContainer supplies the default to compare with.
		SettingsContainer fresh = new SettingsContainer();
		assertEquals(fresh.iTimer, settings().iTimer);
		// a reset matches a new install, where hazard rotation is allowed
		assertTrue(settings().bAllowHazardRotation);
		// The reset keeps the licence registered.
		assertTrue(settings().isRegistered());
	}

	@Test
	public void aboutOpensTheAboutScreen() {
		ActSettings act = afterLicence(ActSettings.class);
		act.findViewById(R.id.btnAbout).performClick();
		assertEquals(ActAbout.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsNameVersionAndTheLicenceToClose() {
		ActAbout act = afterLicence(ActAbout.class);
		// The screen's content holds a single TextView as its first child.
		TextView about = (TextView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Flashlight Plus\nVersion 1.0", about.getText().toString());

		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Flashlight Plus License Agreement", dialogTitle());
		assertEquals("Close", licence.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The negative button is hidden, so Close is the only button left on the licence.
		assertEquals(View.GONE, licence.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}
}
