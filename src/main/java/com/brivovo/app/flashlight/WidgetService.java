/*
 * Runs the flashlight home-screen widget as a started service. Each widget tap delivers an intent
 * carrying the toggle extra. After checking the registration flag in the loaded settings, the
 * service flips the LED torch through the shared CameraUtil camera and redraws the widget icon.
 * While the torch is on and the widget timer setting is enabled, a Timer ticks every second,
 * counts secondsLeft down and redraws the countdown text, toggling the torch at zero. Paths that
 * finish the work set bStopMyself through stopOnExit, and the service then stops itself; onDestroy
 * releases the camera and cancels the timer.
 */
package com.brivovo.app.flashlight;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.brivovo.lib.CameraUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WidgetService extends Service {
	private static final long MS_IN_ONE_SECOND = 1000;
	private static final long SEC_IN_ONE_HOUR = 3600;
	private static final long SEC_IN_ONE_MINUTE = 60;

	public static final String CMD_LED_FLASHLIGHT_TOGGLE = "CMD_LED_FLASHLIGHT_TOGGLE";
	public static final String CMD_LED_FLASHLIGHT_TURNED_OFF = "CMD_LED_FLASHLIGHT_TURNED_OFF";
	
	boolean bToggleFlash;
	boolean bStopMyself;
	boolean bInited;
	boolean bFlashCapable;

	Camera cam;
	
	Timer timer;
	long secondsLeft;

	MySettings settings;
	SettingsContainer sc;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky by default, so the system may recreate the service while the LED stays lit; each
		// branch that ends the work replaces this with the value returned by stopOnExit.
		int retval = Service.START_STICKY;
		
		if(!bInited){
			bInited = true;
		}
		
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				if(bundle.containsKey(WidgetService.CMD_LED_FLASHLIGHT_TOGGLE)){
					settings = MySettings.getInstance(this);
					sc = settings.loadSettings();
					// Only a registered copy may toggle the flash; otherwise a toast is shown and
					// the service stops.
					if(sc.isRegistered()){
						Camera cam = CameraUtil.getCameraInstance();
						if(CameraUtil.isFlashCapable(cam)){
							// updateCameraFlash returns true only when it has just lit the LED, so
							// ret is the new on/off state that drives both the icon and the timer.
							boolean ret = updateCameraFlash();
							updateRemoteViews(ret);
							if(ret){
								Toast toast = Toast.makeText(this, "Camera not available while LED on.", Toast.LENGTH_LONG);
								toast.show();
								startTimer();
								settings.incrementUsage();
							}else{
								stopTimer();
								retval = stopOnExit();
							}
							// After an off toggle, stopTimer has already zeroed secondsLeft when a
							// countdown was running, so the counter text is cleared.
							updateRemoteViewsCounter(secondsLeft);
						}
						else{
							Toast toast = Toast.makeText(this, "LED flash hardware is not avalable.", Toast.LENGTH_LONG);
							toast.show();
							updateRemoteViews(false);
							// FLAG_ACTIVITY_NEW_TASK is required because an activity is started
							// from a Service, which has no task of its own.
							Intent i = new Intent(this, ActFlashlight.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							retval = stopOnExit();
						}
					}
					else{
						Toast toast = Toast.makeText(this, "Flashlight Plus license not yet accepted.", Toast.LENGTH_LONG);
						toast.show();
						retval = stopOnExit();
					}
				}
				else if(bundle.containsKey(WidgetService.CMD_LED_FLASHLIGHT_TURNED_OFF)){
					stopTimer();
					updateRemoteViews(false);
					updateRemoteViewsCounter(secondsLeft);
					retval = stopOnExit();					
				}
			}
		}
		
		// bStopMyself is set only by stopOnExit; once set, the service stops at the end of this
		// call.
		if(bStopMyself){
			this.stopSelf();
		}
		return retval;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		bInited = false;
		bToggleFlash = false;
		timer = null;
		bStopMyself = false;
	}
	
	@Override
	public void onDestroy() {
		// Releases the shared camera so it is not held after the service ends, then cancels any
		// countdown.
		CameraUtil.closeCameraInstance();
		stopTimer();
	}

	/**
	 * Marks the service for stopping and returns START_NOT_STICKY so the system does not recreate
	 * it; callers return this value and rely on the flag for the stopSelf call.
	 */
	private int stopOnExit() {
		int retval = Service.START_NOT_STICKY;
		this.bStopMyself = true;
		return retval;
	}

	private void startTimer() {
		settings = MySettings.getInstance(this);
		sc = settings.loadSettings();
		// The timer == null guard keeps a repeated start from creating a second Timer; with the
		// setting off, no countdown runs.
		if(sc.bWidgetTimerEnable && timer == null){
			// The set minutes, capped at 10; for example 3 gives 180 seconds and 25 gives 600.
			int mins = sc.iWidgetTimer;
			if(mins > Constants.MAX_WIDGET_TIME){
				mins = Constants.MAX_WIDGET_TIME;
			}
			// For example, 5 minutes gives 5 * 60 = 300 seconds.
			this.secondsLeft = mins * SEC_IN_ONE_MINUTE;
			timer = new Timer();
			// TimerTask runs on the Timer's own thread, first after one second and then once a
			// second.
			timer.schedule(new TimerTask() {					
				@Override
				public void run() {
					// Trace with 3 seconds left: ticks leave 2, then 1, then 0, and that third
					// tick toggles the LED off.
					secondsLeft --;
					if(secondsLeft <= 0){
						Camera cam = CameraUtil.getCameraInstance();
						if(CameraUtil.isFlashCapable(cam)){
							// The LED is lit at this point, so updateCameraFlash switches it off,
							// closes the camera and returns false, which sets the off icon.
							boolean ret = updateCameraFlash();
							updateRemoteViews(ret);
						}
						stopTimer();
						// The return value is not needed here; the flag makes the check below stop
						// the service.
						stopOnExit();
					}
					updateRemoteViewsCounter(secondsLeft);
					if(bStopMyself){
						WidgetService.this.stopSelf();
					}
				}
			}, MS_IN_ONE_SECOND, MS_IN_ONE_SECOND);
		}
	}
	
	/**
	 * Does nothing when no timer runs, and secondsLeft then keeps its value.
	 */
	private void stopTimer() {
		if(timer != null){
			timer.cancel();
			timer = null;
			secondsLeft = 0;
		}
	}

	/**
	 * Toggles the torch. If no torch is lit, it lights it and returns true. If the torch is lit,
	 * it turns it off, closes the camera and returns false. It also returns false when no
	 * torch-capable camera opens.
	 */
	private boolean updateCameraFlash() {
		boolean ret = false;
		Camera cam = CameraUtil.getCameraInstance();
		if(CameraUtil.isFlashCapable(cam)){
			if(!CameraUtil.isLedFlashEnabled()){
				CameraUtil.setFlashModeEnable(true);
				ret = true;
			}
			else{
				CameraUtil.setFlashModeEnable(false);
				CameraUtil.closeCameraInstance();
			}
		}
		return ret;
	}
	
	/**
	 * sc is read only when the flash is on, and onStartCommand loads it before any such call.
	 */
	private void updateRemoteViews(boolean bFlashEnabled) {
		int id = R.drawable.widget_poweroff;
		if(bFlashEnabled){
			id = R.drawable.widget_poweron;
			if(this.sc.bWidgetTimerEnable) id = R.drawable.widget_powerflash;
		}
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.flashlight_appwidget_layout);
		
		views.setImageViewResource(R.id.imgWidgetPower, id);
		
		PendingIntent pendingIntent = getPendingIntentForWidgetToggle(WidgetService.this);
		// The click handler is attached again on each update because updateAppWidget replaces the
		// widget's whole view set.
		views.setOnClickPendingIntent(R.id.imgWidgetPower, pendingIntent);		
		
		ComponentName cn = new ComponentName(this, FlashlightWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(cn, views);		
	}

	/**
	 * Counter text rules: 0 or less gives empty text, and under 60 gives seconds, e.g. 45 gives
	 * "45 sec". Under an hour, whole minutes are shown, e.g. 299 gives "4 min". From an hour on,
	 * the format is h:mm, e.g. 3720 gives hours 1 and mins 2, which gives "1:02".
	 */
	private void updateRemoteViewsCounter(long seconds) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.flashlight_appwidget_layout);
		
		String str = "";
		if(seconds <= 0){
			str = "";
		}
		else if(seconds < SEC_IN_ONE_MINUTE){
			str = str + seconds + " sec";
		}
		else{
			long hours = seconds / SEC_IN_ONE_HOUR;
			long mins = (seconds - (hours * SEC_IN_ONE_HOUR)) / SEC_IN_ONE_MINUTE;
			if(hours <= 0){
				str = "";
			}
			else{
				str = str + String.valueOf(hours) + ":";
			}
			// Zero padding of the minutes applies only after an hours part.
			if(mins < 10 && hours > 0){
				str = str + "0"; 
			}
			str = str + String.valueOf(mins);
			if(hours <= 0){
				str = str + " min";				
			}
		}
		views.setTextViewText(R.id.txtWidgetCounter, str);
		
		PendingIntent pendingIntent = getPendingIntentForWidgetToggle(WidgetService.this);
		views.setOnClickPendingIntent(R.id.imgWidgetPower, pendingIntent);		
		
		// A partial update keeps the icon that updateRemoteViews set.
		ComponentName cn = new ComponentName(this, FlashlightWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(cn), views);		
	}

	private PendingIntent getPendingIntentForWidgetToggle(Context c) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(WidgetService.CMD_LED_FLASHLIGHT_TOGGLE, true);
		Intent intent = new Intent(c, WidgetService.class);
		intent.putExtras(bundle);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
		// widget holds the one built last.
		PendingIntent pendingIntent = PendingIntent.getService(c, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

}
