/*
 * Robolectric test of StepsActivity's step counter: readings are fed through a shadow step-counter
 * sensor, and the on-screen value is checked against the first reading taken since the screen last
 * started.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import ly.warp.sdk.activities.StepsActivity;
import ly.warp.sdk.utils.managers.WarplyHealthManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class StepsTest {

    private ShadowSensorManager sensors;
    private Sensor counter;

    @Before
    public void setUp() throws Exception {
        // WarplyHealthManager's static singleton is cleared so each test builds a fresh one, with
        // no baseline or listener left over from an earlier test.
        TestSupport.reset(WarplyHealthManager.class, null);
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // StepsActivity can only find a step counter if the shadow SensorManager holds one, so one
        // is registered before the screen is built.
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(counter);
    }

    /** Shows the steps since the screen started at each reading; readings after it stops change nothing. */
    @Test
    public void showsStepsSinceStartUntilStopped() {
        ActivityController<StepsActivity> screen = Robolectric.buildActivity(StepsActivity.class).setup();
        TextView value = screen.get().findViewById(R.id.tv_counter_value);
        // The first reading only sets the baseline, so 1000 shows 0 and the next one, 1012, shows
        // 12.
        read(1000);
        assertEquals("0", value.getText().toString());
        read(1012);
        assertEquals("12", value.getText().toString());
        screen.pause().stop();
        read(1030);
        assertEquals("12", value.getText().toString());
        // After a restart the baseline is taken again: 1040 becomes the new zero and 1045 shows 5,
        // not 45.
        screen.restart();
        read(1040);
        read(1045);
        assertEquals("5", value.getText().toString());
    }

    private void read(float steps) {
        // A step counter reports one cumulative total in values[0], so each event carries a single
        // float.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                .setValues(new float[]{steps}).build());
    }
}
