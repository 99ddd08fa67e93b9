/*
 * Shows a compass screen with a rotating needle, a heading readout, a magnetic/true-north switch
 * and an optional street address. Sensor readings from CompassHandler and GPS fixes from the
 * location listener both arrive as messages on CompassMessageHandler. Readings are shifted by the
 * display rotation, and by the declination in true-north mode, before they update the text and the
 * needle animation. GPS fixes supply that declination, reveal the switch and may start one
 * reverse-geocoding task, whose result or error also comes back as a message. onResume starts the
 * sensor and location updates, and onPause stops them and cancels geocoding.
 */
package com.brivovo.app.flashlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.GeomagneticField;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.brivovo.lib.AdMobHelper;
import com.brivovo.lib.Utility;
import com.brivovo.lib.Utils;
import com.brivovo.lib.animation.AnimationHelper;
import com.brivovo.lib.animation.FadeContainer;

import java.util.List;
import java.util.Locale;

public class ActCompass extends Activity {
	private Point screen;
	MySettings settings;
	SettingsContainer sc;
	private AdView ad;
	/**
	 * Offset taken from Utils.getRotation and added to every azimuth so the needle follows the
	 * current screen orientation.
	 */
	float rotation;
	/**
	 * Degrees added to the azimuth in true-north mode; it stays 0 until a location arrives.
	 */
	float declination;
	LocationListener loclistener;
	Location curloc;
	CompassHandler compass;
	CompassMessageHandler handler;
	MyCompassUpdateListener listener;
	RotationAnimationListener rotlistener;
	/**
	 * False while a needle rotation is running; readings received meanwhile only replace
	 * crNextTarget, so skipped intermediate readings are never animated.
	 */
	boolean bCanUpdateCompass;
	/**
	 * The needle's settled reading, moved to crCurrentTarget only when a rotation ends;
	 * crNextTarget is the latest reading and crCurrentTarget is the one being animated to.
	 */
	CompassReading crCurrent;
	CompassReading crNextTarget;
	CompassReading crCurrentTarget;

	long timeLastUpdate;
	long timeNow;
	ReverseGeocodingTask geocoder;
	boolean bDisplayAddress;
	String strAddress;
	ImageView needle;
	private Bitmap bmpMagneticNorth;
	private Bitmap bmpTrueNorth;
	boolean bModeMagnetic;
	boolean bCanAnimateSwitch;

	private static final String STR_GPS_SETTINGS_LINK = "The compass feature requires location updates and the GPS provider is currently not available. Would you like to enable this from Settings?";

	private static final int REQ_CODE_GPS = 21047;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the handler must exist before initCompass passes it to CompassHandler,
		// and sc and screen must be loaded before setupUI reads them.
		super.onCreate(savedInstanceState);
		Utils.setFullscreenMode(this, true);
		getWindow().getAttributes().windowAnimations = R.style.Fade;
		setContentView(R.layout.activity_compass);
		ad = AdMobHelper.requestAdForLayout(this, R.id.adView);
		handler = new CompassMessageHandler();
		settings = MySettings.getInstance(this);
		sc = settings.loadSettings();
		settings.incrementUsage();
		screen = Utility.getScreenDimension(this);
		setupUI();
		initCompass();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (ad != null) {
			ad.resume();
		}
		// Paired with compass.stop and stopLocationUpdates in onPause, so sensors and GPS only run
		// while the screen is in front.
		compass.start();
		startLocationUpdates();
	}

	@Override
	protected void onPause() {
		compass.stop();
		stopLocationUpdates();
		// Clears the geocoder field as well, so the next resume can start a fresh address lookup.
		stopGeocoding();
		if (ad != null) {
			ad.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (ad != null) {
			ad.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setupUI() {
		bCanAnimateSwitch = true;
		rotation = Utils.getRotation(this);
		setupUI_Compass();
		needle = (ImageView) findViewById(R.id.imgNeedle);
		bDisplayAddress = sc.bCompassAddress;
		strAddress = null;
		updateAddressText();
		setupUI_Switch();
	}

	private void setupUI_Compass() {
		// The ring uses the shorter screen side minus 5 px and the needle 91% of that; on
		// 1080x1920 the ring is 1075 px and the needle (int)(1075*0.91) = 978 px.
		int x = screen.x < screen.y ? screen.x : screen.y;
		x -= 5;
		ImageView iv = (ImageView) findViewById(R.id.imgCompass);
		Bitmap tmp = Utility.loadScaledBitmap(getResources(), R.drawable.ringblue, x, x);
		Bitmap bmp = Utility.getResizedBitmap(tmp, x, x);
		iv.setImageBitmap(bmp);
		int w = (int) (x * 0.91f);
		iv = (ImageView) findViewById(R.id.imgNeedle);
		tmp = Utility.loadScaledBitmap(getResources(), R.drawable.compass2, w, w);
		bmp = Utility.getResizedBitmap(tmp, w, w);
		iv.setImageBitmap(bmp);
	}

	private void setupUI_Switch() {
		float den = Utility.getScreenDensity(this).density;
		// setTextSize takes scaled units, so the pixel-based size is divided by the density to
		// keep it proportional to screen width.
		float fs = (screen.x * Constants.COMPASS_FONT_SCALE) / den;
		TextView tv = (TextView) findViewById(R.id.txtHeading);
		tv.setTextSize(fs);
		tv.invalidate();
		// Switch icons are 10% of the shorter side, for example 108 px on a 1080 px wide screen.
		int w = screen.x < screen.y ? screen.x : screen.y;
		w = (int) (w * .1f);
		Bitmap tmp = Utility.loadScaledBitmap(getResources(), R.drawable.magnet, w, w);
		bmpMagneticNorth = Utility.getResizedBitmap(tmp, w, w);
		tmp = Utility.loadScaledBitmap(getResources(), R.drawable.truenorth, w, w);
		bmpTrueNorth = Utility.getResizedBitmap(tmp, w, w);
		ImageView iv = (ImageView) findViewById(R.id.imgNorthSwitch);
		iv.setImageBitmap(bmpMagneticNorth);
		bModeMagnetic = true;
		updateSwitchImageByMode();
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only flips the mode and icon; the heading changes on the next compass reading,
				// when the handler adds or omits the declination.
				bModeMagnetic = !bModeMagnetic;
				updateSwitchImageByMode();
			}
		});

		updateSwitchVisibility();
	}

	private void updateSwitchVisibility() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.llNorthSwitch);
		// The switch is hidden until a fix exists, since true north needs the declination from a
		// location.
		if (curloc == null) {
			ll.setVisibility(View.INVISIBLE);
		} else if (ll.getVisibility() != View.VISIBLE && bCanAnimateSwitch) {
			// Cleared before the fade so repeated location updates during the fade don't restart
			// it; it is never set back, so the fade runs once per activity.
			bCanAnimateSwitch = false;
			AnimationHelper ah = AnimationHelper.getInstance();
			FadeContainer fic = new FadeContainer(0, 1, 2000, 0);
			ah.animateFade(ll, fic, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					LinearLayout ll = (LinearLayout) findViewById(R.id.llNorthSwitch);
					ll.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	private void updateSwitchImageByMode() {
		ImageView iv = (ImageView) findViewById(R.id.imgNorthSwitch);
		if (bModeMagnetic) {
			iv.setImageBitmap(bmpMagneticNorth);
		} else {
			iv.setImageBitmap(bmpTrueNorth);
		}
	}

	private void initCompass() {
		listener = new MyCompassUpdateListener();
		rotlistener = new RotationAnimationListener();
		bCanUpdateCompass = true;
		compass = new CompassHandler(this, handler, AppConstants.MSG_COMPASS_READING);
		crCurrent = new CompassReading();
		curloc = null;
	}

	class MyCompassUpdateListener implements CompassUpdateListener {
		@Override
		public void periodicUpdate(float dt) {
		}

		@Override
		public void finishRotate() {
		}
	}

	private void startLocationUpdates() {
		// Does nothing when the location setting is off, leaving declination at 0 and the switch
		// hidden.
		if (sc.bCompassLocation) {
			if (loclistener == null) {
				loclistener = new LocationListener() {

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(Location location) {
						// Location callbacks are forwarded to CompassMessageHandler.
						Message msg = Message.obtain();
						msg.what = AppConstants.MSG_LOCATION_UPDATE;
						msg.obj = location;
						handler.sendMessage(msg);
					}
				};
			}
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// GPS updates at most every 500 ms and only after moving at least 2 m; the
				// listener forwards each fix to the handler.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 2, loclistener);
			} else {
				// The user's choice comes back to the handler as MSG_GPS_SETTINGS_DIALOG_DONE with
				// the pressed button in arg1.
				Utils.showAlertMessage(ActCompass.this, handler, AppConstants.MSG_GPS_SETTINGS_DIALOG_DONE, "GPS Provider", STR_GPS_SETTINGS_LINK, "Yes", "No");
			}
		}
	}

	private void stopLocationUpdates() {
		if (loclistener != null) {
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			lm.removeUpdates(loclistener);
			// Nulled so startLocationUpdates builds a new listener on the next resume.
			loclistener = null;
		}
	}

	private void stopGeocoding() {
		if (geocoder != null) {
			geocoder.cancel(true);
			geocoder = null;
		}
	}

	private float getDeclinationFromLocation(Location loc) {
		float ret = 0f;
		if (loc != null) {
			// Uses the fix's coordinates, altitude and time; GeomagneticField returns the
			// declination in degrees, positive when true north lies east of magnetic north.
			GeomagneticField gmf = new GeomagneticField((float) loc.getLatitude(), (float) loc.getLongitude(), (float) loc.getAltitude(), loc.getTime());
			ret = gmf.getDeclination();
		}
		return ret;
	}

	private void updateCompassAndRotateNeedle() {
		crCurrentTarget = crNextTarget;
		if (crCurrentTarget != null) {
			AnimationSet as = new AnimationSet(true);
			as.setFillAfter(true);
			long duration = 700;
			long startOffset = 0;
			// The view is rotated by 360 minus the azimuth so the card turns opposite to the
			// heading.
			float fromD = 360f - crCurrent.azimuth;
			float toD = 360f - crCurrentTarget.azimuth;
			// Truncated to whole degrees; a gap over 180 is split into two steps through north.
			// Example: current 10, target 350 gives diff 340, so the view turns 350 to 360, then 0
			// to 10, a 20-degree turn instead of 340.
			long diff = (long) Math.abs(crCurrent.azimuth - crCurrentTarget.azimuth);
			if (diff > 180) {
				// rotate through north first instead of going the long way round
				RotateAnimation ra;
				if (crCurrent.azimuth < 180f && crCurrent.azimuth < crCurrentTarget.azimuth) {
					ra = new RotateAnimation(fromD, 360f, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
					fromD = 0f;
				} else {
					// Mirror case, for example current 350 and target 10: the view turns 10 to 0,
					// then 360 to 350.
					ra = new RotateAnimation(fromD, 0f, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
					fromD = 360f;
				}
				ra.setStartOffset(startOffset);
				ra.setDuration(duration);
				// Makes the final rotation start only after the step through north has finished.
				startOffset += duration;
				ra.setFillAfter(true);
				as.addAnimation(ra);
			}
			if (diff < 15) {
				// small changes animate faster
				duration = 400;
			}
			// Under 2 degrees no animation starts, so the listener never fires, crCurrent keeps
			// its old value and bCanUpdateCompass stays true.
			if (diff >= 2) {
				RotateAnimation ra = new RotateAnimation(fromD, toD, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
				ra.setStartOffset(startOffset);
				ra.setDuration(duration);
				ra.setFillAfter(true);
				// Only the final rotation carries the listener, so crCurrent is updated once, when
				// the whole set ends.
				ra.setAnimationListener(rotlistener);
				as.addAnimation(ra);
				needle.startAnimation(as);
			}
		}
	}

	private void updateAzimuthDisplay(CompassReading cr) {
		// Redraws the heading text at most once every 500 ms. The first call always draws because
		// timeLastUpdate starts at 0.
		timeNow = System.currentTimeMillis();
		if (timeLastUpdate == 0 || (timeNow - timeLastUpdate) > 500) {
			TextView tv = (TextView) findViewById(R.id.txtHeading);
			tv.setText(cr.toString());
			timeLastUpdate = timeNow;
		}
	}

	private void updateAddressText() {
		TextView tv = (TextView) findViewById(R.id.txtCompassAddress);
		// Stays hidden until a geocoding result arrives and only when the address setting is on;
		// the fade runs only while the view is not yet visible, but the text is set at once.
		if (strAddress != null && bDisplayAddress) {
			if (tv.getVisibility() != View.VISIBLE) {
				AnimationHelper ah = AnimationHelper.getInstance();
				FadeContainer fic = new FadeContainer(0, 1, 2000, 0);
				ah.animateFade(tv, fic, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						TextView tv = (TextView) findViewById(R.id.txtCompassAddress);
						tv.setVisibility(View.VISIBLE);
					}
				});
			}
			tv.setText(strAddress);
		}
	}

	private void codeLocationToAddress(Location loc) {
		if (bDisplayAddress && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Only one task runs between resumes, because the field is cleared only in
			// stopGeocoding; later fixes do not refresh the address.
			if (geocoder == null) {
				geocoder = new ReverseGeocodingTask(this);
				geocoder.execute(loc);
			}
		}
	}

	private class ReverseGeocodingTask extends AsyncTask<Location, Void, Void> {
		Context c;

		public ReverseGeocodingTask(Context context) {
			c = context;
		}

		/**
		 * Runs off the main thread. The results go back through the handler as MSG_ADDRESS_UPDATE,
		 * and errors go back as MSG_GEOCODE_ERROR.
		 */
		@Override
		protected Void doInBackground(Location... params) {
			Geocoder geocoder = new Geocoder(c, Locale.getDefault());
			Location loc = params[0];
			List<Address> addresses = null;
			if (loc != null) {
				try {
					// Asks for a single result; on an exception addresses stays null, so only the
					// error message is sent.
					addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
				} catch (Exception ex) {
					Message msg = Message.obtain();
					msg.what = AppConstants.MSG_GEOCODE_ERROR;
					msg.obj = ex;
					handler.sendMessage(msg);
				}
			}
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				String addressText;
				// Line 0 is used when the address has any line. Otherwise the text starts empty.
				if (address.getMaxAddressLineIndex() >= 0) {
					addressText = address.getAddressLine(0);
				} else {
					addressText = "";
				}
				String city = address.getLocality();
				String state = address.getAdminArea();
				String country = address.getCountryName();

				addressText = addressText + (city != null && city.length() > 0 ? " " + city : "");
				addressText = addressText + (state != null && state.length() > 0 ? ", " + state : "");
				addressText = addressText + (country != null && country.length() > 0 ? " " + country : "");

				Message msg = Message.obtain();
				msg.what = AppConstants.MSG_ADDRESS_UPDATE;
				msg.obj = addressText;
				handler.sendMessage(msg);
			}
			return null;
		}
	}

	class RotationAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
			bCanUpdateCompass = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			bCanUpdateCompass = true;
			// Moves the animated target into crCurrent, so the next rotation starts where this one
			// stopped.
			crCurrent = crCurrentTarget;
		}
	}

	@SuppressLint("HandlerLeak")
	class CompassMessageHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConstants.MSG_COMPASS_READING:
				crNextTarget = (CompassReading) msg.obj;
				// Adjusts the reading object in place; 350 with a rotation of 90 gives 440, which
				// the modulo below turns into 80.
				crNextTarget.azimuth += rotation;
				if (!bModeMagnetic) {
					crNextTarget.azimuth += declination;
				}
				if (crNextTarget.azimuth > 360f) {
					crNextTarget.azimuth %= 360f;
				}
				// Only on the first reading, so crCurrentTarget is never null once readings
				// arrive.
				if (crCurrentTarget == null) {
					crCurrentTarget = crNextTarget;
				}
				updateAzimuthDisplay(crNextTarget);
				if (bCanUpdateCompass) {
					updateCompassAndRotateNeedle();
				}
				break;
			case AppConstants.MSG_LOCATION_UPDATE:
				curloc = (Location) msg.obj;
				declination = getDeclinationFromLocation(curloc);
				updateSwitchVisibility();
				// Without the address display one fix is enough for the declination, so GPS is
				// switched off.
				if (curloc != null && bDisplayAddress == false) {
					stopLocationUpdates();
				}
				codeLocationToAddress(curloc);
				break;
			case AppConstants.MSG_ADDRESS_UPDATE:
				strAddress = (String) msg.obj;
				updateAddressText();
				break;
			case AppConstants.MSG_GEOCODE_ERROR:
				Exception ex = (Exception) msg.obj;
				if (ex != null) {
					Toast toast = Toast.makeText(ActCompass.this, "Address Unknown", Toast.LENGTH_SHORT);
					toast.show();
				}
				break;
			case AppConstants.MSG_GPS_SETTINGS_DIALOG_DONE:
				// Positive opens the system location settings; otherwise GPS updates are requested
				// with the listener created in startLocationUpdates.
				if (msg.arg1 == DialogInterface.BUTTON_POSITIVE) {
					startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQ_CODE_GPS);
				} else {
					LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 2, loclistener);
				}
				break;
			}
		}
	}
}
