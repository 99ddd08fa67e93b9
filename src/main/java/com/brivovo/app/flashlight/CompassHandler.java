/*
 * Reads the device's orientation sensor, accelerometer and magnetometer through one listener. Each
 * orientation event updates the stored heading and is posted to the supplied Handler as a Message
 * whose what is the constructor's code and whose obj is a new CompassReading. Accelerometer and
 * magnetometer events only overwrite two three-element buffers, which readOrientation() later
 * turns into azimuth, pitch and roll on demand. start() must run before any data arrives, and
 * stop() detaches the listener from every sensor.
 */
package com.brivovo.app.flashlight;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

/**
 * Wraps the sensor service. Orientation events are forwarded to the handler as CompassReading
 * messages, and accelerometer and magnetometer samples are buffered for readOrientation().
 */
public class CompassHandler
{
    /**
     * Azimuth in degrees from the last orientation event; start() sets it to -1 to mark that no
     * event has been seen since then.
     */
    float currentHeading;
    CompassListener listener;
    Handler handler;
    /**
     * Message code copied into every posted Message so the receiving Handler can tell compass
     * updates apart from its other messages.
     */
    int what;
    Context context;
    SensorManager sensorManager;
    Sensor orientationSensor;
    Sensor accelerometer;
    Sensor magnetometer;

    /**
     * A 3x3 rotation matrix and inclination matrix stored row by row, reused by every
     * readOrientation() call instead of allocating new arrays.
     */
    float matrix[] = new float[9];
    float inclinationMatrix[] = new float[9];
    /**
     * Latest raw accelerometer and magnetometer samples, overwritten in place by the listener and
     * read by readOrientation().
     */
    float dataAccel[] = new float[3];
    float dataMag[] = new float[3];
    float values[] = new float[3];

    float declination;

    boolean bWasStarted;
    float cachedAzimuth;
    float previousAzimuth;
    float latestHeading;
    ShakeHelper shaker;

    public CompassHandler(Context context, Handler handler, int what)
    {
        this.context = context;
        this.what = what;
        this.handler = handler;
        declination = 0.0f;
        listener = new CompassListener();
        sensorManager = (SensorManager) context.getSystemService(
                Context.SENSOR_SERVICE);

        orientationSensor = sensorManager.getDefaultSensor(
                Sensor.TYPE_ORIENTATION);

        accelerometer = sensorManager.getDefaultSensor
                (Sensor.TYPE_ACCELEROMETER);

        magnetometer = sensorManager.getDefaultSensor
                (Sensor.TYPE_MAGNETIC_FIELD);

        shaker = new ShakeHelper();
    }

    public void start()
    {
        start(SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * The speed applies only to the orientation sensor. The accelerometer and the magnetometer are
     * registered with SENSOR_DELAY_FASTEST.
     */
    public void start(int speed)
    {
        // Stays true after stop(), so wasPreviouslyStarted() reports whether start() was ever
        // called, not whether the sensors are registered now.
        bWasStarted = true;

        sensorManager.registerListener(listener,
                orientationSensor, speed);
        sensorManager.registerListener(listener,
                accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(listener,
                magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
        cachedAzimuth = -1;
        previousAzimuth = -1;
        currentHeading = -1;
    }

    public void stop()
    {
        // Passing only the listener detaches it from all three sensors in one call.
        sensorManager.unregisterListener(listener);
    }

    public boolean wasPreviouslyStarted()
    {
        return bWasStarted;
    }

    public float getCurrentHeading()
    {
        return currentHeading;
    }

    public CompassReading readOrientation()
    {
        // Builds the rotation from whichever accelerometer and magnetometer samples arrived last,
        // so the two inputs may come from different moments.
        SensorManager.getRotationMatrix(matrix, inclinationMatrix,
                dataAccel, dataMag);
        // getOrientation yields radians with azimuth in [-π, π], so after conversion the azimuth
        // runs from -180 to 180 degrees rather than 0 to 360.
        values = SensorManager.getOrientation(
                matrix, values);

        values[0] = (float) Math.toDegrees(values[0]);
        values[1] = (float) Math.toDegrees(values[1]);
        values[2] = (float) Math.toDegrees(values[2]);

        // Accuracy 0 equals SENSOR_STATUS_UNRELIABLE, so getAccuracyString() on this reading gives
        // UNRELIABLE. The floats are copied, so later calls that overwrite values leave this
        // reading unchanged.
        CompassReading cr = new CompassReading(values[0], values[1],
                values[2], 0);

        return cr;
    }

    class CompassListener implements SensorEventListener
    {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            // Sensors are told apart by reference against the default sensors fetched in the
            // constructor.
            if (event.sensor == orientationSensor)
            {
                currentHeading = event.values[0];
                // A fresh CompassReading is built for each event, so the receiver may keep it
                // after later events arrive.
                Message msg = Message.obtain();
                msg.what = what;
                msg.obj = new CompassReading(
                        event.values[0],
                        event.values[1],
                        event.values[2],
                        event.accuracy);

                handler.sendMessage(msg);
            }
            else if (event.sensor == accelerometer)
            {
                dataAccel[0] = event.values[0];
                dataAccel[1] = event.values[1];
                dataAccel[2] = event.values[2];
            }
            else if (event.sensor == magnetometer)
            {
                dataMag[0] = event.values[0];
                dataMag[1] = event.values[1];
                dataMag[2] = event.values[2];
            }
        }
    }
}
