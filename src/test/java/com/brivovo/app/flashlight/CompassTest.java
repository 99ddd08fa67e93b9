/*
 * Tests the compass screen on a Robolectric device that gets an orientation sensor, an
 * accelerometer and a magnetometer before each test. Each test first stores its location settings,
 * then opens the screen behind an accepted licence. It feeds readings through the shadow sensor
 * and location managers, then checks the heading text, the needle's animation, the GPS dialog, the
 * north switch and the address. Fixes come from fix(), whose fixed time lets a test compute the
 * same declination the app is given.
 */
package com.brivovo.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The compass screen: needle and heading, GPS, declination and the address. */
public class CompassTest extends AppTestBase {
	/**
	 * Kept so tests can send headings; the accelerometer and magnetometer only need to exist.
	 */
	private Sensor orientation;

	@Before
	public void giveSensors() {
		orientation = addSensor(Sensor.TYPE_ORIENTATION);
		addSensor(Sensor.TYPE_ACCELEROMETER);
		addSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	private static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location fix(double lat, double lon) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		// A fixed time, so the GeomagneticField the test builds below uses the same moment as the
		// fix the app receives.
		loc.setTime(1700000000000L);
		return loc;
	}

	private static String heading(ActCompass act) {
		return ((TextView) act.findViewById(R.id.txtHeading)).getText().toString();
	}

	/**
	 * Called before the screen opens so it starts with these settings; true also allows an address
	 * lookup.
	 */
	private static void allowLocation(boolean address) {
		SettingsContainer sc = settings();
		sc.bCompassLocation = true;
		sc.bCompassAddress = address;
		save(sc);
	}

	@Test
	public void needleTurnsAndHeadingShows() {
		ActCompass act = afterLicence(ActCompass.class);
		sendSensor(orientation, 90f, 0f, 0f);
		idle();

		// An azimuth of 90 reads as east, with the degree sign after a space.
		assertEquals("E 90 \u00b0", heading(act));
		AnimationSet turn = (AnimationSet) act.findViewById(R.id.imgNeedle).getAnimation();
		assertEquals(1, turn.getAnimations().size());
	}

	@Test
	public void needleTurnsThroughNorthRatherThanTheLongWay() {
		ActCompass act = afterLicence(ActCompass.class);
		sendSensor(orientation, 350f, 0f, 0f);
		idle();

		AnimationSet turn = (AnimationSet) act.findViewById(R.id.imgNeedle).getAnimation();
		// Going from north to 350 is expected to build two animations, where the 90 degree turn
		// above built one.
		assertEquals(2, turn.getAnimations().size());
	}

	@Test
	public void gpsOffOffersTheLocationSettings() {
		allowLocation(false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActCompass act = afterLicence(ActCompass.class);
		// With GPS disabled, opening the screen shows a dialog that offers the location settings.
		assertEquals("GPS Provider", dialogTitle());

		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
	}

	@Test
	public void aFixGivesTheDeclinationAndTheNorthSwitch() throws Exception {
		allowLocation(false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActCompass act = afterLicence(ActCompass.class);
		View northSwitch = act.findViewById(R.id.llNorthSwitch);
		assertEquals(View.INVISIBLE, northSwitch.getVisibility());

		Location loc = fix(45.0, -75.0);
		shadowOf(locationManager()).simulateLocation(loc);
		// Gives the main looper 2.5 s of virtual time before the switch is checked.
		idleFor(2500);
		assertEquals(View.VISIBLE, northSwitch.getVisibility());

		// With the switch pressed, headings add the fix's declination, which the test computes
		// from the same latitude, longitude and time at zero altitude.
		act.findViewById(R.id.imgNorthSwitch).performClick();
		sendSensor(orientation, 90f, 0f, 0f);
		idle();
		float dec = new GeomagneticField(45f, -75f, 0f, loc.getTime()).getDeclination();
		assertEquals(new CompassReading(90f + dec, 0f, 0f, 0).toString(), heading(act));
	}

	@Test
	public void aGeocoderErrorToastsAddressUnknown() throws Exception {
		allowLocation(true);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		afterLicence(ActCompass.class);

		// A latitude of 95 is outside the -90 to 90 range a geocoder accepts, so the lookup fails
		// and the toast reports it.
		shadowOf(locationManager()).simulateLocation(fix(95.0, 0.0));
		idle();
		waitReal(500);

		assertEquals("Address Unknown", ShadowToast.getTextOfLatestToast());
	}

	/** A geocoder that knows one address, for the address test. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		/**
		 * Shadows Geocoder.isPresent to report a geocoder on the device.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.US);
			a.setAddressLine(0, "1 Main St");
			a.setAddressLine(1, "Springfield IL");
			a.setLocality("Springfield");
			a.setAdminArea("Illinois");
			a.setCountryName("United States");
			return Collections.singletonList(a);
		}
	}

	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void withAddressesAllowedTheAddressShows() throws Exception {
		allowLocation(true);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActCompass act = afterLicence(ActCompass.class);

		shadowOf(locationManager()).simulateLocation(fix(39.8, -89.6));
		idle();
		// Real time for the lookup, then 2.5 s of looper time before the address is read.
		waitReal(500);
		idleFor(2500);

		TextView address = act.findViewById(R.id.txtCompassAddress);
		assertEquals("1 Main St Springfield, Illinois United States", address.getText().toString());
		assertEquals(View.VISIBLE, address.getVisibility());
	}
}
