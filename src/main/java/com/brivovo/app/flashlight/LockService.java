/*
 * Toggles the camera LED when the phone is shaken while the lock screen is showing, for as long as
 * shake control is enabled in settings and the camera has a flash. onStartCommand acts on the
 * first recognised extras key of each start intent: direct LED on/off, reloading sensitivity or
 * duration, or screen and boot events that start or stop accelerometer listening. MySensorListener
 * passes readings to ShakeHelper and, on an accepted shake, lights the LED and arms a one-shot
 * Timer that switches it off after the configured duration and then resumes listening. The camera,
 * sensor and timer fields are shared by the start commands, the sensor callback and the timer
 * task.
 */
package com.brivovo.app.flashlight;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.IBinder;

import com.brivovo.lib.CameraUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LockService extends Service {

    /**
     * Extras keys; onStartCommand tests them in this order and acts only on the first one present,
     * so a bundle carrying several keys runs a single command.
     */
    public final static String CMD_LED_FLASHLIGHT = "CMD_LED_FLASHLIGHT";
    public final static String CMD_UPDATE_SENSITIVITY = "CMD_UPDATE_SENSITIVITY";
    public final static String CMD_UPDATE_DURATION = "CMD_UPDATE_DURATION";
    public final static String CMD_SCREEN_ON = "CMD_SCREEN_ON";
    public final static String CMD_SCREEN_OFF = "CMD_SCREEN_OFF";
    public final static String CMD_BOOTUP_COMPLETED = "CMD_BOOTUP_COMPLETED";

    /**
     * Turns the seconds stored in settings into the milliseconds Timer.schedule expects, and is
     * also the minimum gap between accepted shakes.
     */
    private final static long MS_IN_ONE_SECOND = 1000;

    MySettings settings;
    SettingsContainer sc;

    SensorManager sm;
    Sensor accel;
    MySensorListener listener;
    ShakeHelper shaker;

    Camera cam;
    boolean bFlashCapable;
    boolean bToggleFlash;
    int sensitivity;
    /**
     * Auto-off delay in milliseconds, e.g. iShakeDuration 5 gives 5 * 1000 = 5000.
     */
    long duration;
    /**
     * Non-null only while an auto-off is pending; the sensor listener reads non-null as an LED lit
     * by a shake and turns it off instead.
     */
    Timer timer;

    /**
     * Checked before re-arming the detector after boot or timer expiry, so the listener is not
     * registered while the screen is reported off.
     */
    boolean bScreenIsOff;

    ReceiverScreenOn rso;
    /**
     * Keeps the screen receiver from being registered more than once across repeated start
     * commands.
     */
    boolean bInited;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bInited = false;
        shaker = new ShakeHelper();
        bToggleFlash = false;
    }

    @Override
    public void onDestroy() {
        // The pending timer is cancelled first so its task does not run later and reopen the
        // camera after it has been released.
        stopFlashTimer();
        CameraUtil.closeCameraInstance();
        stopShakeDetector();
        if (rso != null) {
            rso.removeReceiverForScreenOff(this);
            rso = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service with a null intent, which takes the
        // no-extras branch and stops the detector.
        int startType = START_STICKY;
        Camera cam = CameraUtil.getCameraInstance();
        // Without a flash there is nothing to toggle, so the service stops and asks not to be
        // restarted.
        if (!CameraUtil.isFlashCapable(cam)) {
            startType = START_NOT_STICKY;
            stopSelf();
        } else {
            settings = MySettings.getInstance(this);
            sc = settings.loadSettings();
            sensitivity = sc.iShakeSensitivity;
            duration = (long)sc.iShakeDuration * MS_IN_ONE_SECOND;
            if (!sc.bShakeEnable) {
                if (rso != null) {
                    rso.removeReceiverForScreenOff(this);
                    rso = null;
                }

                stopSelf();
                startType = START_NOT_STICKY;
            } else {
                if (!bInited) {
                    rso = new ReceiverScreenOn();
                    rso.addReceiverForScreenOff(this);
                    bInited = true;
                }

                boolean bTurnOn;

                Bundle bundle = null;
                if (intent != null) {
                    bundle = intent.getExtras();
                }

                if (bundle != null) {
                    if (bundle.containsKey(CMD_LED_FLASHLIGHT)) {
                        // toggle camera flash on/off
                        bTurnOn = bundle.getBoolean(CMD_LED_FLASHLIGHT, false);
                        // A manual command overrides shake control: the pending auto-off is
                        // cancelled and the detector stopped so a shake cannot undo it, and the
                        // camera stays open only when turning on because the lit LED needs it.
                        stopFlashTimer();
                        CameraUtil.getCameraInstance();
                        CameraUtil.setFlashModeEnable(bTurnOn);
                        stopShakeDetector();
                        if (!bTurnOn) {
                            CameraUtil.closeCameraInstance();
                        }
                    } else if (bundle.containsKey(CMD_UPDATE_SENSITIVITY)) {
                        // update sensitivity
                        sc = settings.getSettingsContainer();
                        // Only sensitivity is refreshed here; duration keeps its last value until
                        // its own command arrives.
                        sensitivity = sc.iShakeSensitivity;
                        if (!sc.bShakeEnable) {
                            stopSelf();
                            startType = START_NOT_STICKY;
                        }
                    } else if (bundle.containsKey(CMD_UPDATE_DURATION)) {
                        // update duration
                        sc = settings.getSettingsContainer();
                        duration = (long)sc.iShakeDuration * MS_IN_ONE_SECOND;
                        if (!sc.bShakeEnable) {
                            stopSelf();
                            startType = START_NOT_STICKY;
                        }
                    } else if (bundle.containsKey(CMD_SCREEN_ON)) {
                        bScreenIsOff = false;
                        // Screen-on starts detection only when the extra's value is true.
                        boolean bOn = bundle.getBoolean(CMD_SCREEN_ON);
                        if (bOn) startShakeDetector();
                    } else if (bundle.containsKey(CMD_SCREEN_OFF)) {
                        bScreenIsOff = true;
                        stopShakeDetector();
                    } else if (bundle.containsKey(CMD_BOOTUP_COMPLETED)) {
                        // After boot, listening starts only if the lock screen is showing and the
                        // screen was not reported off.
                        if (isKeyguardEnabled() && !bScreenIsOff) startShakeDetector();
                    }
                } else {
                    stopShakeDetector();
                }
            }
        }

        // The camera is held only while the LED is lit; a shake or a command opens it again.
        if (!CameraUtil.isLedFlashEnabled()) {
            CameraUtil.closeCameraInstance();
        }
        return startType;
    }

    private void startShakeDetector() {
        // The null check on sm makes repeated calls register a single listener; SENSOR_DELAY_GAME
        // samples faster than the default rate, which shake detection needs.
        if (sm == null) {
            sm = (SensorManager) getSystemService(SENSOR_SERVICE);
            accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            listener = new MySensorListener();
            sm.registerListener(listener, accel, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void stopShakeDetector() {
        if (sm != null) {
            sm.unregisterListener(listener);
            listener = null;
            // Clearing sm marks the detector stopped so the next startShakeDetector registers
            // afresh.
            sm = null;
        }
    }

    private boolean isKeyguardEnabled() {
        KeyguardManager kgm = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        // True while the keyguard restricts input, i.e. the lock screen is up; shakes act only
        // then.
        return kgm.inKeyguardRestrictedInputMode();
    }

    private void startFlashTimer() {
        // Only one auto-off can be pending; a call while the timer exists is ignored.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The camera may have been closed since the LED was lit, so it is reopened
                    // before the flash is turned off and released; clearing timer lets the next
                    // shake start a new cycle.
                    CameraUtil.getCameraInstance();
                    CameraUtil.setFlashModeEnable(false);
                    CameraUtil.closeCameraInstance();
                    timer = null;
                    if (isKeyguardEnabled() && !bScreenIsOff) startShakeDetector();
                }
            }, duration);
        }
    }

    private void stopFlashTimer() {
        // Discards the scheduled task; harmless when nothing is pending.
        if (timer != null) timer.cancel();
        timer = null;
    }

    class MySensorListener implements SensorEventListener {
        long timeLastShake, timeNow;
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events from any other sensor are ignored.
            if (event.sensor == accel) {
                boolean bShaken = shaker.isShakeDetected(SensorManager.SENSOR_ACCELEROMETER,
                        event.values, sensitivity);
                if (bShaken) {
                    // throttle to 1/second
                    timeNow = System.currentTimeMillis();
                    // Shakes less than one second after the last accepted one are ignored so one
                    // motion does not toggle repeatedly; timeLastShake starts at 0, so the first
                    // shake always passes.
                    if ((timeNow - timeLastShake) > MS_IN_ONE_SECOND) {
                        timeLastShake = timeNow;
                        // Example: a shake at 0 s lights the LED and schedules off at duration; a
                        // shake at 1.5 s finds timer set, so the LED goes off and the timer is
                        // cancelled; the next shake lights it again and counts one more usage.
                        if (isKeyguardEnabled()) {
                            if (timer == null) {
                                settings.incrementUsage();
                                CameraUtil.getCameraInstance();
                                if (!CameraUtil.isLedFlashEnabled()) {
                                    CameraUtil.setFlashModeEnable(true);
                                    startFlashTimer();
                                } else {
                                    CameraUtil.setFlashModeEnable(false);
                                    stopFlashTimer();
                                }
                            } else {
                                CameraUtil.setFlashModeEnable(false);
                                stopFlashTimer();
                            }
                        }
                    }
                }
            }
        }

    }

}
