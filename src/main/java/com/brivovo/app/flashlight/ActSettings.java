/*
 * Builds a settings screen whose checkboxes and seek bars take their starting state from a
 * SettingsContainer loaded through MySettings and write changes back into that same container,
 * saving it after most changes and again in onPause. Changes to the shake controls also send
 * LockService an intent carrying the CMD_UPDATE_SENSITIVITY flag. The compass location and address
 * options go through MyMessageHandler. Checking either box posts a message that opens a Yes/No
 * dialog via Utils.showAlertMessage. The handler then expects the answer back as a *_DONE message
 * with the pressed button in arg1, and uses it to set the stored value and the state of the
 * geocoding box.
 */
package com.brivovo.app.flashlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.brivovo.lib.AdMobHelper;
import com.brivovo.lib.CameraUtil;
import com.brivovo.lib.Utility;
import com.brivovo.lib.Utils;

public class ActSettings extends Activity {
	
	/**
	 * Private message codes for MyMessageHandler are offsets 1 to 5 from this base.
	 */
	private static final int MSG_SETTINGS_BASELINE = 4369;
	private static final int MSG_COMPASS_LOCATION_DIALOG = MSG_SETTINGS_BASELINE + 1;
	private static final int MSG_COMPASS_ADDRESS_DIALOG = MSG_SETTINGS_BASELINE + 2;
	private static final int MSG_COMPASS_LOCATION_DIALOG_DONE = MSG_SETTINGS_BASELINE + 3;
	private static final int MSG_COMPASS_ADDRESS_DIALOG_DONE = MSG_SETTINGS_BASELINE + 4;
	private static final int MSG_COMPASS_ADDRESS_ENABLE = MSG_SETTINGS_BASELINE +5;
	
	/**
	 * Texts for the two permission dialogs the handler opens before the compass location or
	 * address option is turned on.
	 */
	private static final String STR_COMPASS_ALLOW_LOCATION = "The compass feature of this application needs to request for location updates to determine the declination for calculating true north. Would you like to give permission to this application to request location updates?";
	private static final String STR_COMPASS_ALLOW_ADDRESS = "In order to display the approximate address of the device location, this feature needs to request reverse geocoding. Would you like to give permission to this application to request geocoding from the internet?";
	
	/**
	 * Created in onCreate before setupUI, because the compass listeners post to it and it is
	 * handed to the dialogs as the target for their answers.
	 */
	MyMessageHandler handler;
	
	/**
	 * May be null, so onResume and onPause check it before resuming or pausing the ad.
	 */
	private AdView ad;
	
	MySettings settings;
	/**
	 * The single container that every listener changes in place and that onPause saves; onResume
	 * swaps in a fresh load but does not rebuild the widgets.
	 */
	SettingsContainer sc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.setFullscreenMode(this);
		setContentView(R.layout.settings);
		handler = new MyMessageHandler();
		// Settings must be loaded before setupUI, since every control reads its starting state
		// from sc.
		settings = MySettings.getInstance(this);
		sc = settings.loadSettings();
		ad = AdMobHelper.requestAdForLayout(this, R.id.adView);
		setupUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(ad!=null) {
			ad.resume();
		}
		// Reloads so that settings saved elsewhere while paused are not overwritten by the next
		// save from this screen.
		sc = settings.loadSettings();
	}
	
	@Override
	protected void onPause() {
		// Saves on every pause, which also persists values that listeners changed without saving,
		// such as a shake duration still being dragged.
		updateSettingsFromUI();
		settings.saveSettings(sc);

		if(ad!=null) {
			ad.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	// FUNCTIONS
	
	private void setupUI() {
		// Each section finds its own views and attaches listeners; calling setupUI again, as the
		// reset button does, re-applies whatever sc now holds.
		setupUI_Flashlight();
		setupUI_Widget();
		setupUI_Compass();
		setupUI_Shake();
		setupUI_Hazard();
		setupUI_SOS();
		setupUI_Default();
	}
	
	private void setupUI_Flashlight() {
		// Auto Off timer
		CheckBox chk = (CheckBox)findViewById(R.id.chkTimerEnabled);
		chk.setChecked(sc.bTimerEnable);
		chk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CheckBox c = (CheckBox)v;
				// Saves the flag, then redraws the label and seek bar; the bar stays enabled only
				// while the timer is on.
				sc.bTimerEnable = c.isChecked();
				settings.saveSettings(sc);
				updateFlashTimer(sc.iTimer, sc.bTimerEnable);
			}
		});
		
		// Timer value
		int mins = sc.iTimer;
		TextView tv = (TextView)findViewById(R.id.txtMaxFlashlightTime);
		tv.setText("Max. Flashlight Time: (" + mins + "m.)");
		
		SeekBar sb = (SeekBar)findViewById(R.id.seekFlashlightTime);
		// Progress 0 to 9 maps to 1 to 10 minutes as progress + 1; e.g. progress 4 stores iTimer
		// 5.
		sb.setMax(9); // 1 - 10 minutes
		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Also runs, with fromUser false, when updateFlashTimer sets a different progress,
				// which saves back the same value.
				sc.iTimer = progress + 1;
				settings.saveSettings(sc);
				updateFlashTimer(sc.iTimer, sc.bTimerEnable);				
			}
			
		});
		
		// Initialize
		updateFlashTimer(sc.iTimer, sc.bTimerEnable);
		
		CheckBox chkDeviceHeading = (CheckBox)findViewById(R.id.chkDeviceHeading);
		chkDeviceHeading.setChecked(sc.bShowCompass);
		chkDeviceHeading.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                CheckBox c = (CheckBox)v;
                // The heading option is only stored; nothing else on this screen reacts to it.
                sc.bShowCompass = c.isChecked();
				settings.saveSettings(sc);
			}
		});
	}
	
	private void setupUI_Widget() {
		// Hide the widget capabilities if the device
		// does not have the required hardware.
		Camera cam = CameraUtil.getCameraInstance();
		// The camera is opened only to probe for a flash. The widget block is hidden without one,
		// but the listeners below are still attached to its views.
		if (!CameraUtil.isFlashCapable(cam)) {
			LinearLayout llWidget = (LinearLayout)findViewById(R.id.llWidgetSettings);
			llWidget.setVisibility(View.GONE);
		}
		// Released here so the same probe in setupUI_Shake can open the camera again.
		CameraUtil.closeCameraInstance();

		// On / Off of widget timer
		CheckBox chk = (CheckBox)findViewById(R.id.chkWidgetTimer);
		chk.setChecked(sc.bWidgetTimerEnable);
		chk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CheckBox c = (CheckBox)v;
				sc.bWidgetTimerEnable = c.isChecked();
				settings.saveSettings(sc);
				updateWidgetTimer(sc.iWidgetTimer, sc.bWidgetTimerEnable);				
			}			
		});
		
		// Get widget timer values
		int mins = sc.iWidgetTimer;
		SeekBar sb = (SeekBar)findViewById(R.id.seekWidgetTimer);
		sb.setMax(9); // 1 - 10 minutes
		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {				
			}

			public void onStartTrackingTouch(SeekBar seekBar) {				
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sc.iWidgetTimer = progress + 1; // min. 1 min, max 10 min
				settings.saveSettings(sc);
				updateWidgetTimer(sc.iWidgetTimer, sc.bWidgetTimerEnable);				
			}			
		});

		updateWidgetTimer(mins, sc.bWidgetTimerEnable);		
	}
	
	private void setupUI_Compass() {
		// Without a magnetometer the whole compass block is hidden and no listeners are attached
		// to its checkboxes.
		if (!Utils.isMagnetometerPresent(this)) {
			// This device does not have magnetometer
			LinearLayout ll = (LinearLayout)findViewById(R.id.llCompassSettings);
			ll.setVisibility(View.GONE);
		} else {
			// Allow updating of location
			// and address lookup for compass
			CheckBox chk = (CheckBox)findViewById(R.id.chkCompassLocation);
			chk.setChecked(sc.bCompassLocation);
			chk.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CheckBox c = (CheckBox)v;
					// Checking stores nothing yet: the box stays checked while the dialog is open,
					// and sc.bCompassLocation is set only when the answer arrives as
					// MSG_COMPASS_LOCATION_DIALOG_DONE.
					if (c.isChecked()) {
						// Ask for permission
						Message msg = Message.obtain();
						msg.what = MSG_COMPASS_LOCATION_DIALOG;
						handler.sendMessage(msg);
					} else {
						// Unchecking takes effect at once, with no dialog.
						sc.bCompassLocation = c.isChecked();
						// Addresses need the location, so their permission goes with it.
						sc.bCompassAddress = false;
						settings.saveSettings(sc);
						// Disable the Geocoding feature
						Message msg = Message.obtain();
						msg.what = MSG_COMPASS_ADDRESS_ENABLE;
						// arg1 0 tells the handler to disable and uncheck the geocoding box.
						msg.arg1 = 0;
						handler.sendMessage(msg);
					}
				}
			});
			// Geocoding
			CheckBox chkGeocoding = (CheckBox)findViewById(R.id.chkGeocoding);
			chkGeocoding.setChecked(sc.bCompassAddress);
			// Geocoding can only be toggled while location updates are allowed.
			chkGeocoding.setEnabled(sc.bCompassLocation);
			chkGeocoding.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CheckBox c = (CheckBox)v;
					// Same pattern as location: checking asks first, unchecking saves at once.
					if (c.isChecked()) {
						Message msg = Message.obtain();
						msg.what = MSG_COMPASS_ADDRESS_DIALOG;						
						handler.sendMessage(msg);
					} else {
						sc.bCompassAddress = c.isChecked();
						settings.saveSettings(sc);						
					}
				}
			});			
		}
	}
	
	private void setupUI_Shake() {
		
		// Hide the shake capabilities if the device
		// does not have the required hardware.
		Camera cam = CameraUtil.getCameraInstance();
		// Without a flash the lock-screen block is hidden, but its bars are still loaded and
		// LockService still gets an update request at the end of this method.
		if (!CameraUtil.isFlashCapable(cam)) {
			LinearLayout llLock = (LinearLayout)findViewById(R.id.llLockScreenSettings);
			llLock.setVisibility(View.GONE);
		}
		CameraUtil.closeCameraInstance();
		
		// Flashlight on lock settings
		CheckBox chk = (CheckBox)findViewById(R.id.chkShakeEnable);
		chk.setChecked(sc.bShakeEnable);
		chk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CheckBox c = (CheckBox)v;
				sc.bShakeEnable = c.isChecked();
				settings.saveSettings(sc);
				// Enable/disable the other controls
				SeekBar sb = (SeekBar)findViewById(R.id.seekShakeSensitivity);
				// Both shake bars follow the checkbox, so they cannot be moved while shake is off.
				sb.setEnabled(sc.bShakeEnable);
				SeekBar sbDuration = (SeekBar)findViewById(R.id.seekShakeDuration);
				sbDuration.setEnabled(sc.bShakeEnable);
				
				// Called after the save on the line above.
				updateShakeSensitivityInService();
			}			
		});
		
		SeekBar sb = (SeekBar)findViewById(R.id.seekShakeSensitivity);
		sb.setMax(100);
		// Convert sensitivity
		int prog = convertSensitivityToProgress(sc.iShakeSensitivity);
		sb.setProgress(prog);
		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Snapping happens only when the finger lifts. 41 to 59 becomes 50, 0 to 9 becomes 0,
			// and 91 to 100 becomes 100. For example, 45 snaps to 50 and is stored as sensitivity
			// 1500, while 95 snaps to 100 and is stored as 2000. Values from 10 to 40 and from 60
			// to 90 are kept.
			public void onStopTrackingTouch(SeekBar sb) {
				int progress = sb.getProgress();
				// Snap to the middle and to both ends
				if ((progress > 40) && (progress < 60)) {
					progress = 50;
				} else if (progress < 10) {
					progress = 0;
				} else if (progress > 90) {
					progress = 100;
				}
				// Convert to sensitivity
				int sensitivity = convertProgressToSensitivity(progress);
				sc.iShakeSensitivity = sensitivity;
				settings.saveSettings(sc);
				// Moves the thumb to the snapped spot; onProgressChanged above is empty, so this
				// causes no second save.
				sb.setProgress(progress);
				// Update
				updateShakeSensitivityInService();
			}			
		});
		
		// Enable the SeekBar if the shake is enabled
		sb.setEnabled(sc.bShakeEnable);
		
		// Set the shake duration
		SeekBar sbDuration = (SeekBar)findViewById(R.id.seekShakeDuration);
		sbDuration.setMax(100);
		// Convert to int range of 0 - 100
		prog = convertShakeDurationToProgress(sc.iShakeDuration);
		sbDuration.setProgress(prog);
		sbDuration.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Updates sc and the label live while dragging but does not save; saving happens
				// on release or in onPause.
				int duration = convertProgressToShakeDuration(progress);
				sc.iShakeDuration = duration;
				updateShakeDurationText();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar sb) {
				int progress = sb.getProgress();
				int duration = convertProgressToShakeDuration(progress);
				sc.iShakeDuration = duration;
				settings.saveSettings(sc);
				sb.setProgress(progress);
				updateShakeDurationText();
			}			
		});
		
		// Enable the duration seek bar if the shake is enabled
		sbDuration.setEnabled(sc.bShakeEnable);
		
		
		// Runs on every setupUI, so opening the screen or resetting to defaults always sends
		// LockService an update request.
		updateShakeDurationText();
		updateShakeSensitivityInService();
	}
	
	private void setupUI_Hazard() {
		// Auto rotate of the hazard
		CheckBox chk = (CheckBox)findViewById(R.id.chkAutoRotate);
		chk.setChecked(sc.bAllowHazardRotation);
		chk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CheckBox c = (CheckBox)v;
				// The rotation option is only stored here.
				sc.bAllowHazardRotation = c.isChecked();
				settings.saveSettings(sc);
			}			
		});		
	}
	
	private void setupUI_SOS() {
		SeekBar sb = (SeekBar)findViewById(R.id.seekWpm);
		sb.setMax(9); // Max 10 WPM
		// morse_wpm 1 to 10 maps to progress 0 to 9; e.g. 7 wpm gives progress 6.
		sb.setProgress(sc.morse_wpm - 1);
		// Passed the wpm value rather than the progress, because the label prints its argument as
		// is.
		updateWpmTextFromProgress(sc.morse_wpm);
		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Saves on every change, including changes made by setProgress.
				int i = progress + 1;
				sc.morse_wpm = i;
				settings.saveSettings(sc);
				updateWpmTextFromProgress(i);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {				
			}

			public void onStopTrackingTouch(SeekBar sb) {				
			}
			
		});
	}
	
	private void setupUI_Default() {
		Button btn = (Button)findViewById(R.id.btnDefault);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(ActSettings.this);
				dlg.setTitle("Settings Default");
				dlg.setMessage("The current setting values will be lost. Would you like to reset to default values?");
				dlg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Re-fetches the settings object if the field is null before resetting.
						if (settings == null)
							settings = MySettings.getInstance(ActSettings.this);
						settings.resetSettings();
						Toast toast = Toast.makeText(ActSettings.this, "Settings reset to default values.", Toast.LENGTH_SHORT);
						toast.show();
						// Builds all controls again so they show the reset values; sc is the
						// container that MySettings holds and has just reset.
						setupUI();
					}					
				});
				dlg.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Choosing No leaves every value untouched.
						dialog.dismiss();
					}
					
				});
				dlg.show();				
			}
		});
		
		Button btnAbout = (Button)findViewById(R.id.btnAbout);
		btnAbout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens ActAbout on top of this screen; onPause runs and saves sc first.
				Intent i = new Intent(ActSettings.this, ActAbout.class);
				startActivity(i);
			}			
		});
	}
	
	private void updateShakeDurationText() {
		TextView tv = (TextView)findViewById(R.id.txtShakeDuration);
		tv.setText("Duration on shake: " + sc.iShakeDuration + " sec.");
	}
	
	private void updateWpmTextFromProgress(int prog) {
		TextView tv = (TextView)findViewById(R.id.txtWpm);
		tv.setText("Words per minute: " + prog + " wpm");
	}
	
	/**
	 * The intent carries only the flag and no values, and each listener that calls this saves sc
	 * beforehand.
	 */
	private void updateShakeSensitivityInService() {
		Bundle extras = new Bundle();
		extras.putBoolean(LockService.CMD_UPDATE_SENSITIVITY, true);
		Intent service = new Intent(this, LockService.class);
		service.putExtras(extras);
		startService(service);
	}
	
	/**
	 * Convert the sensitivity to slider 
	 * intensity. Values are from 0-100.
	 */
	private int convertSensitivityToProgress(int sensitivity) {
		// values range 1000 - 2000		
		int ret = (sensitivity - 1000) / 10;
		// Integer division drops the last digit; e.g. 1235 gives 23, and converting back yields
		// 1230.
		return ret;
	}
	
	/**
	 * Convert the slider value to sensitivity.
	 * Return values are 1000 - 2000
	 */
	private int convertProgressToSensitivity(int progress) {
		// values range 1000 - 2000
		int ret = (progress * 10) + 1000;
		// E.g. progress 50 gives 1500; progress 0 to 100 always yields a multiple of 10 from 1000
		// to 2000.
		return ret;
	}
	
	private int convertShakeDurationToProgress(int duration) {
		// values are 20-120 so convert to 0-100
		int ret = duration - 20;
		// E.g. 45 seconds gives progress 25.
		return ret;
	}
	
	private int convertProgressToShakeDuration(int prog) {
		// values are at 0-100 so convert to 20-120
		int ret = prog + 20;
		// E.g. progress 0 gives 20 seconds and 100 gives 120 seconds.
		return ret;
	}
	
	private void updateFlashTimer(int mins, boolean bEnabled) {
		// Splits the minute count into hours and remaining minutes; e.g. 10 gives hour 0 and mins
		// 10.
		int hour = mins / 60;
		updateFlashTimer(hour, mins % 60, bEnabled);
	}
	
	private void updateFlashTimer(int hour, int mins, boolean bEnabled) {
		TextView tv = (TextView)findViewById(R.id.txtMaxFlashlightTime);		
		tv.setText("Max. Flashlight Time: (" + mins + "m.)");
		
		SeekBar sb = (SeekBar)findViewById(R.id.seekFlashlightTime);
		sb.setMax(9);
		// Show only until 10 min max allowed
		int i = mins;
		// Caps the value at Constants.MAX_FLASHLIGHT_TIME before subtracting one for the
		// zero-based bar.
		if (mins > Constants.MAX_FLASHLIGHT_TIME) {
			i = Constants.MAX_FLASHLIGHT_TIME;
		}
		sb.setProgress(i - 1);
		sb.setEnabled(bEnabled);
	}

	private void updateWidgetTimer(int mins, boolean bEnabled) {
		int hour = mins / 60;
		// Same split as the flashlight timer; e.g. 7 gives hour 0 and mins 7.
		updateWidgetTimer(hour, mins % 60, bEnabled);
	}
	
	private void updateWidgetTimer(int hour, int mins, boolean bEnabled) {
		TextView tv = (TextView)findViewById(R.id.txtWidgetTime);		
		tv.setText("Max. Widget Time: (" + mins + "m.)");
		
		SeekBar sb = (SeekBar)findViewById(R.id.seekWidgetTimer);		
		// No cap is applied here; progress is mins - 1, so 10 minutes gives 9.
		sb.setProgress(mins - 1);
		sb.setEnabled(bEnabled);
	}
	
	
	private void updateSettingsFromUI() {
		
	}
	
	private void updateLocationCheckbox(int id, boolean bChecked) {
		// Shows a dialog's answer on the checkbox with the given id.
		CheckBox cb = (CheckBox)findViewById(id);
		cb.setChecked(bChecked);
	}
	
	private void setCompassAddressEnable(boolean bEnable) {
		CheckBox chk = (CheckBox)findViewById(R.id.chkGeocoding);
		// Disabling also unchecks the box, while enabling leaves its checked state alone; only the
		// view changes, not sc.
		chk.setEnabled(bEnable);
		if (!bEnable)
			chk.setChecked(bEnable);
		
	}
	
	/**
	 * A non-static inner class, so it can reach sc, settings and the views; it is bound to the
	 * looper of the thread that created it in onCreate.
	 */
	@SuppressLint("HandlerLeak")
	class MyMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MSG_COMPASS_LOCATION_DIALOG:
					// Passes this handler and the matching DONE code so the dialog's answer
					// returns here.
					Utils.showAlertMessage(ActSettings.this, 
							handler, 
							MSG_COMPASS_LOCATION_DIALOG_DONE,
							"Location Updates", 
							STR_COMPASS_ALLOW_LOCATION,
							"Yes", "No");					
					break;
				case MSG_COMPASS_ADDRESS_DIALOG:
					Utils.showAlertMessage(ActSettings.this, 
							handler, 
							MSG_COMPASS_ADDRESS_DIALOG_DONE,
							"Address Requests", 
							STR_COMPASS_ALLOW_ADDRESS,
							"Yes", "No");						
					break;
				case MSG_COMPASS_LOCATION_DIALOG_DONE:
					// Built before the answer is read, so each branch only has to fill in arg1.
					Message m = Message.obtain(); // to enable geocoding
					m.what = MSG_COMPASS_ADDRESS_ENABLE;
					int answer = msg.arg1;
					// Only the Yes button counts as allowing; any other answer counts as No.
					if (answer == DialogInterface.BUTTON_POSITIVE) { // OK
						sc.bCompassLocation = true; // Location
						m.arg1 = 1;
					} else {
						sc.bCompassLocation = false;
						m.arg1 = 0;
					}
					// Update the address UI
					handler.sendMessage(m);
					// Save
					settings.saveSettings(sc);	
					// Update
					updateLocationCheckbox(R.id.chkCompassLocation, sc.bCompassLocation);
					break;
				case MSG_COMPASS_ADDRESS_DIALOG_DONE:
					// Reuses the variable declared in the case above, since all switch cases share
					// one scope.
					answer = msg.arg1;
					if (answer == DialogInterface.BUTTON_POSITIVE) { // OK
						sc.bCompassAddress = true; // Compass address
					} else {
						sc.bCompassAddress = false;
					}
					// Save
					settings.saveSettings(sc);
					// Update
					updateLocationCheckbox(R.id.chkGeocoding, sc.bCompassAddress);
					break;
					
				case MSG_COMPASS_ADDRESS_ENABLE:
					// Enable/disable the geocoding feature depending
					// on the location update checkbox
					boolean enable = msg.arg1 != 0;
					setCompassAddressEnable(enable);										
					break;
				}
			}
		}
	}
}
