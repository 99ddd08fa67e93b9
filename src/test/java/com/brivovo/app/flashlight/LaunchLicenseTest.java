package com.brivovo.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchLicenseTest {
	@Before
	public void setUp() throws Exception {
		DeviceHelper.reset();
	}

	@Test
	public void firstStartShowsAgreementAndAcceptStoresRegistration() {
		ActivityController<ActFlashlight> c = DeviceHelper.launch();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		assertEquals("Flashlight Plus License Agreement", shadowOf(dlg).getTitle().toString());

		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DeviceHelper.idle();

		assertTrue(MySettings.getInstance(c.get()).loadSettings().isRegistered());
		assertFalse(c.get().isFinishing());
	}

	@Test
	public void rejectFinishesTheActivity() {
		ActivityController<ActFlashlight> c = DeviceHelper.launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		DeviceHelper.idle();

		assertTrue(c.get().isFinishing());
		assertFalse(MySettings.getInstance(c.get()).loadSettings().isRegistered());
	}
}
