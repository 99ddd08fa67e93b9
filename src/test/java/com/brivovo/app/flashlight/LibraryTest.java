/*
 * Tests two library helpers inside the running app: the progress dialog's message and the report
 * sent when it is cancelled, and the flash check on a camera whose parameters list no flash.
 */
package com.brivovo.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.brivovo.lib.CameraUtil;
import com.brivovo.lib.Utility;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The shared library's progress dialog, which the app's own layout dlg_progress serves. */
public class LibraryTest extends AppTestBase {
	@Test
	public void progressDialogShowsItsMessageAndReportsCancel() {
		ActFlashlight act = launchAccepted();
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied, because the looper recycles a message once handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};

		AlertDialog dlg = Utility.showProgressDialog(act, "Please Wait", "Loading...", handler, 77);
		assertEquals("Loading...", ((TextView) dlg.findViewById(R.id.txtProgressMessage)).getText().toString());

		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();

		assertEquals(1, got.size());
		// The code given to showProgressDialog comes back as both what and arg1.
		assertEquals(77, got.get(0).what);
		assertEquals(77, got.get(0).arg1);
	}

	@Test
	public void aCameraWithoutAFlashHasNoLedLit() {
		Camera.Parameters p = Camera.open().getParameters();
		// Removing both flash entries from the shared parameters leaves a camera with no flash
		// modes.
		p.remove("flash-mode");
		p.remove("flash-mode-values");
		assertFalse(CameraUtil.isFlashCapable(CameraUtil.getCameraInstance()));
		assertFalse(CameraUtil.isLedFlashEnabled());
	}
}
