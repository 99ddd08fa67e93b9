/*
 * Tests the first and later starts of the main screen: the licence agreement with its accept and
 * reject buttons, the what's-new dialog and the tutorial. It also checks that a licence whose
 * magic hash does not match is refused. Each test starts from an empty settings store, so launch()
 * is a first start unless the test has already accepted.
 */
package com.brivovo.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.brivovo.lib.LicenseException;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchLicenseTest extends AppTestBase {
	@Test
	public void firstStartShowsAgreementAndAcceptStoresRegistration() {
		ActivityController<ActFlashlight> c = launch();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Flashlight Plus License Agreement", dialogTitle());
		View notice = c.get().findViewById(R.id.txtBatteryNotice);
		// The battery notice stays hidden until the agreement is accepted.
		assertEquals(View.INVISIBLE, notice.getVisibility());

		clickDialogButton(AlertDialog.BUTTON_POSITIVE);

		assertTrue(settings().isRegistered());
		assertFalse(c.get().isFinishing());
		assertEquals(View.VISIBLE, notice.getVisibility());
	}

	@Test
	public void rejectFinishesTheActivity() {
		ActivityController<ActFlashlight> c = launch();
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);

		assertTrue(c.get().isFinishing());
		assertFalse(settings().isRegistered());
	}

	@Test
	public void laterStartSkipsTheAgreement() {
		launchAccepted();
		SettingsContainer sc = settings();
		// Marks what's-new as shown too, so a null latest dialog means neither dialog opened;
		// reset() clears the dialogs of the first start.
		sc.bWhatsNewShown = true;
		save(sc);
		ShadowAlertDialog.reset();

		ActivityController<ActFlashlight> again = launch();

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(again.get().isFinishing());
	}

	@Test
	public void whatsNewCheckboxIsStored() {
		ActivityController<ActFlashlight> c = launch();
		AlertDialog whatsNew = c.get().dlgWhatsNew;
		// The what's-new dialog is a different dialog from the latest one shown.
		assertNotSame(ShadowAlertDialog.getLatestAlertDialog(), whatsNew);
		assertTrue(whatsNew.isShowing());

		((CheckBox) whatsNew.findViewById(R.id.chkShowAgain)).setChecked(true);

		// Ticking the box stores the flag at once, with no button pressed.
		assertTrue(settings().isWhatsNewShown());
	}

	@Test
	public void tutorialShowsOnFirstFocusAndCloses() {
		ActivityController<ActFlashlight> c = launch();
		c.windowFocusChanged(true);
		View tutorial = c.get().findViewById(R.id.rlTutorial);
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		// Showing the tutorial clears the first-run flag in the store.
		assertFalse(settings().isFirstRun());

		c.get().findViewById(R.id.llCloseTutorial).performClick();

		assertEquals(View.GONE, tutorial.getVisibility());
	}

	@Test
	public void agreementWithAForeignMagicIsRefused() throws Exception {
		ActivityController<ActFlashlight> c = launch();
		LicenseContainer lc = new LicenseContainer();
		// A magic hash other than the container's own makes displayLicenseAgreement throw a
		// LicenseException that names the mismatch.
		lc.strMagicHash = "0000";
		try {
			LicenseDialog.displayLicenseAgreement(c.get(), lc, null, 1, 2);
			fail();
		} catch (LicenseException expected) {
			assertTrue(expected.toString().contains("magic hash does not match"));
		}
	}
}
