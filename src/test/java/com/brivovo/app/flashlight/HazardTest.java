/*
 * Tests the hazard screen after an accepted licence: which layout shows in portrait, in landscape
 * and with rotation turned off, and which images its blinking views cycle through. The app's Timer
 * threads run in real time, so seen() samples a view between real waits and collects the distinct
 * images it found.
 */
package com.brivovo.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The hazard screen: triangle or lights by rotation or by its mode icon, blinking lights and stripes. */
public class HazardTest extends AppTestBase {
	@Test
	public void portraitShowsTheTriangleWithStripesOfTheScreensSize() throws Exception {
		ActHazard act = afterLicence(ActHazard.class);
		assertEquals(View.VISIBLE, act.findViewById(R.id.layoutHazard).getVisibility());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.layoutLightsRotation).getVisibility());

		// a screen under 720 px wide takes the small stripes, swapped every 200 ms
		assertEquals(set(R.drawable.stripe1, R.drawable.stripe2), seen(act, R.id.imgStripeTop, 10, 90));
	}

	/** The images a view shows when looked at the given number of times, ms apart. */
	private static Set<Integer> seen(ActHazard act, int id, int times, long ms) throws InterruptedException {
		Set<Integer> images = new HashSet<Integer>();
		for (int i = 0; i < times; i++) {
			waitReal(ms);
			images.add(imageOf(act, id));
		}
		// 0 means the view had no image yet at that sample, so it is not counted.
		images.remove(0);
		return images;
	}

	private static Set<Integer> set(Integer... ids) {
		return new HashSet<Integer>(Arrays.asList(ids));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsLightsThatSwapEverySecond() throws Exception {
		ActHazard act = afterLicence(ActHazard.class);
		assertEquals(View.VISIBLE, act.findViewById(R.id.layoutLightsRotation).getVisibility());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.layoutHazard).getVisibility());

		// Six samples 450 ms apart span 2.7 s, long enough to catch both lights if they swap each
		// second.
		assertEquals(set(R.drawable.light1, R.drawable.light2), seen(act, R.id.imgLeftLightRotation, 6, 450));
		// At the same moment, the two lights show different images.
		assertNotEquals(imageOf(act, R.id.imgLeftLightRotation), imageOf(act, R.id.imgRightLightRotation));
	}

	@Test
	public void withoutRotationTheModeIconTogglesAndIsStored() {
		SettingsContainer sc = settings();
		// With rotation off, the mode icons choose the layout, and each choice is stored as the
		// hazard mode.
		sc.bAllowHazardRotation = false;
		save(sc);
		ActHazard act = afterLicence(ActHazard.class);
		View triangle = act.findViewById(R.id.layoutHazard);
		View lights = act.findViewById(R.id.layoutLights);
		assertEquals(View.VISIBLE, triangle.getVisibility());

		act.findViewById(R.id.imgModeInTriangle).performClick();
		idle();
		assertEquals(View.VISIBLE, lights.getVisibility());
		assertEquals(View.INVISIBLE, triangle.getVisibility());
		// Read back from the settings store, so the choice outlives the screen.
		assertEquals(SettingsContainer.HAZARD_MODE_LIGHTS, settings().getHazardMode());

		act.findViewById(R.id.imgModeInLights).performClick();
		idle();
		assertEquals(View.VISIBLE, triangle.getVisibility());
		assertEquals(SettingsContainer.HAZARD_MODE_TRIANGLE, settings().getHazardMode());
	}
}
