package ly.warp.sdk.utils.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import ly.warp.sdk.io.callbacks.WarplyHealthCallback;

/**
 * Single instance that counts steps with the device's step counter (Sensor.TYPE_STEP_COUNTER).
 * The sensor reports the steps since boot; the first reading after registerStepSensor() is kept as
 * the baseline, so the callback receives the steps counted since registering (0 on that reading).
 */
public class WarplyHealthManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static WarplyHealthManager mInstance;

    private final SensorManager mSensorManager;
    private WarplyHealthCallback mCallback;
    // -1 until the first reading after registering
    private long mBaseline = -1;

    private WarplyHealthManager(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Returns the single instance and sets (or replaces) the callback that receives the steps.
     */
    public static synchronized WarplyHealthManager getInstance(Context context, WarplyHealthCallback callback) {
        WarplyHealthManager instance = getInstance(context);
        // Replaces any earlier callback, so only the latest one receives counts.
        instance.mCallback = callback;
        return instance;
    }

    /**
     * Returns the single instance, built on the application context, keeping its callback.
     */
    public static synchronized WarplyHealthManager getInstance(Context context) {
        if (mInstance == null) {
            // The application context keeps this long-lived instance from holding an Activity.
            mInstance = new WarplyHealthManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public void registerStepSensor() {
        // A device without a step counter gives a null sensor, which SensorManager refuses
        // without registering anything.
        mSensorManager.registerListener(mStepListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterStepSensor() {
        mSensorManager.unregisterListener(mStepListener);
        // The next registration takes a fresh baseline, so its counts restart from 0.
        mBaseline = -1;
    }

    private final SensorEventListener mStepListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The sensor gives steps since boot as a float.
            long value = (long) event.values[0];
            if (mBaseline < 0) {
                // The first reading becomes the baseline, so that reading itself reports 0.
                mBaseline = value;
            }
            // A reading with no callback set is dropped, but it can still set the baseline.
            if (mCallback != null) {
                // Example: with a baseline of 5000, a reading of 5230 reports 230.
                mCallback.onStepCount(value - mBaseline);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
