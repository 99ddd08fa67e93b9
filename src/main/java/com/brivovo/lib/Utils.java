/*
 * Static Android helpers with no shared state, each working only on the Context, Activity or
 * Window it is given. They cover window setup (fullscreen, brightness, display size), checks for
 * sensor presence, an alert dialog whose cancel and button events are sent to a Handler, display
 * rotation in degrees, recursive deletion of the cache directory, and a store-page intent.
 */
package com.brivovo.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.util.List;

public class Utils {

    public static void setFullscreenMode(Activity act, boolean bFullScreen) {
        final int FULLSCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        final int NO_TITLE = Window.FEATURE_NO_TITLE;
        // Fullscreen requests only the no-title feature; otherwise the custom-title feature is
        // OR-ed in. requestWindowFeature must run before the activity sets its content view.
        int mode = bFullScreen ? NO_TITLE : NO_TITLE | Window.FEATURE_CUSTOM_TITLE;
        int flagsValue = bFullScreen ? FULLSCREEN : ~FULLSCREEN;
        act.requestWindowFeature(mode);
        // Window.setFlags takes the new bit values first and the mask of bits allowed to change
        // second. Here the mask is FULLSCREEN when enabling and its complement otherwise.
        act.getWindow().setFlags(FULLSCREEN, flagsValue);
    }

    /**
     * Returns the default display's size in pixels, with width in x and height in y.
     */
    public static Point getScreenDimension(Activity act) {
        Display display = act.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        size.y = display.getHeight();
        size.x = display.getWidth();
        return size;
    }

    /**
     * Lower bound for brightness. Anything below it, including negative values, is raised to 0.05,
     * so this setter never passes a negative "no override" value to the window.
     */
    private static final float MIN_BRIGHTNESS = 0.05f;

    public static void setScreenBrightness(Activity act, float brightness) {
        Window window= act.getWindow();
        // Example: 0.0f becomes 0.05f, while 0.5f passes through unchanged.
        brightness = (brightness < MIN_BRIGHTNESS) ? MIN_BRIGHTNESS : brightness;
        WindowManager.LayoutParams layout= window.getAttributes();
        layout.screenBrightness=brightness;
        // Writing the attributes back is what makes the window apply the new brightness.
        window.setAttributes(layout);
    }

    /**
     * If the thread is interrupted, the pause ends early and the stack trace is printed, and the
     * caller gets no other sign.
     */
    public static void Sleep(long ms){
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures the window's default display, not the window's own bounds; it is the same figure
     * getScreenDimension puts in x.
     */
    public static int getWindowWidth(Window window){
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        return width;
    }

    public static int getWindowHeight(Window window){
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        return height;
    }

    /**
     * The type is a Sensor.TYPE_* constant. Returns true when the sensor manager lists at least
     * one sensor of that type.
     */
    public static boolean isSensorEnabled(Context c, int type){
        boolean ret = false;
        SensorManager sm =  (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sm.getSensorList(type);
        if(sensors.size()>0){
            ret = true;
        }

        return ret;
    }

    /**
     * Returns the window's brightness override. This is negative until something such as
     * setScreenBrightness sets one, and values set there are at least 0.05.
     */
    public static float getScreenBrightness(Activity act){
        WindowManager.LayoutParams layout = act.getWindow().getAttributes();
        float brightness = layout.screenBrightness;
        return brightness;
    }

    /**
     * Each event sends a Message whose what is the caller's code. Cancelling by back key or
     * outside touch sends arg1 0; a button sends DialogInterface.BUTTON_POSITIVE (-1) or
     * BUTTON_NEGATIVE (-2). A null button text leaves that button out, and a null handler shows
     * the dialog but sends nothing.
     */
    public static void showAlertMessage(Context c, Handler handler, final int what, String title, String msg, String positiveText, String negativeText){
        AlertDialog.Builder dlg = new AlertDialog.Builder(c);
        dlg.setTitle(title);
        dlg.setCancelable(true);
        dlg.setMessage(msg);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = 0;
                if(handler != null){
                    handler.sendMessage(msg);
                }

            }
        });

        if(positiveText != null){
            dlg.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.arg1 = arg1;
                    if(handler != null){
                        handler.sendMessage(msg);
                    }
                    arg0.dismiss();
                }
            });
        }

        if(negativeText != null){
            dlg.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.arg1 = arg1;
                    if(handler != null){
                        handler.sendMessage(msg);
                    }
                    arg0.dismiss();
                }
            });
        }

        // show() creates the dialog window, so the blur flag can only be added after it.
        AlertDialog dlgAlert = dlg.show();
        blurDialogBackground(dlgAlert);
    }

    private static void blurDialogBackground(AlertDialog dlg){
        dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    public static float getRotation(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(
                Context.WINDOW_SERVICE);
        // getOrientation yields a Surface.ROTATION_* constant, mapped below to degrees; for
        // example ROTATION_90 gives 90.0f, and any other value gives 0.
        int rotation = wm.getDefaultDisplay().getOrientation();
        float ret = 0.0f;
        switch (rotation){

            case Surface.ROTATION_0: {
                ret = 0.0f;
                break;
            }
            case Surface.ROTATION_90: {
                ret = 90.0f;
                break;
            }
            case Surface.ROTATION_180: {
                ret = 180.0f;
                break;
            }
            case Surface.ROTATION_270: {
                ret = 270.0f;
                break;
            }
            default:ret = 0.0f;
        }

        return ret;
    }

    public static boolean isMagnetometerPresent(Context c) {
        boolean ret = false;
        SensorManager sensorManager= (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sl = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
        if(sl != null){
            if(sl.size()>0){
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Deletes the entire cache directory, the directory itself included, and prints any exception
     * instead of throwing it.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir!= null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: children are removed before their parent, since File.delete fails on a
     * non-empty directory. The first failure returns false and leaves the remaining entries. A
     * plain file skips the loop and is deleted directly. Example: cache/a/b.txt deletes b.txt,
     * then a, then cache.
     */
    public static boolean deleteDir(File dir) {
        if (dir!= null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static void rateThisApplication(Context c, String strPackage){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package name is appended unescaped. If no installed app handles the market scheme,
        // startActivity throws ActivityNotFoundException; a non-Activity context also needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setData(Uri.parse("market://details?id=" + strPackage));
        c.startActivity(intent);
    }
}
