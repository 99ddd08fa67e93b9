package com.brivovo.app.flashlight;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a person would on a device with an LED torch, compass sensors and a battery:
 * prints the licence agreement, accepts it, prints the main screen and saves a screenshot to
 * target/flashlight.png. Run with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartFlashlight extends AppTestBase {
	@Test
	public void start() throws Exception {
		giveTorch();
		// Kept so a heading can be sent once the screen is up.
		Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
		addSensor(Sensor.TYPE_ACCELEROMETER);
		addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		setBattery(80);

		ActFlashlight act = launch().get();
		System.out.println("Dialog: " + dialogTitle());
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		System.out.println("Accepted the licence agreement.");

		// The first value of an orientation reading is the azimuth, here 47 degrees.
		sendSensor(orientation, 47f, 0f, 0f);
		// The heading fades in after the one-second poll of its Timer thread.
		Thread.sleep(1500);
		// Runs the UI work the timer posted.
		idleFor(3000);

		// The cast assumes the background is a plain color; any other drawable throws
		// ClassCastException.
		int background = ((ColorDrawable) act.findViewById(R.id.layoutMain).getBackground()).getColor();
		System.out.println("Power button: " + act.getResources().getResourceEntryName(imageOf(act, R.id.imgSwitch)));
		// %08X prints alpha followed by RGB.
		System.out.println("Background: " + String.format("#%08X", background));
		System.out.println("Battery: " + ((TextView) act.findViewById(R.id.txtBattery)).getText() + "%");
		System.out.println("Heading: " + ((TextView) act.findViewById(R.id.txtCompassHeading)).getText());

		View root = act.getWindow().getDecorView();
		// The root must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The target folder must exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/flashlight.png")) {
			// PNG is lossless, so the quality 100 is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/flashlight.png");
	}
}
