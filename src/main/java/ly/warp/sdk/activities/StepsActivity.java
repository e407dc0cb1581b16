/*
 * Shows the user's step count live, updating a text view from a WarplyHealthCallback. The step
 * sensor is registered in onStart and unregistered in onStop, so counts arrive only while the
 * activity is visible.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ly.warp.sdk.R;
import ly.warp.sdk.io.callbacks.WarplyHealthCallback;
import ly.warp.sdk.utils.managers.WarplyHealthManager;

/**
 * Shows the user's live step count
 *
 */
public class StepsActivity extends Activity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvStepsValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_steps);

        mIvBack = findViewById(R.id.iv_back);
        mTvStepsValue = findViewById(R.id.tv_counter_value);

        initViews();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The callback field is set during construction, so it already exists when it is handed to
        // the manager here.
        WarplyHealthManager.getInstance(this, mWarplyHealthCallback).registerStepSensor();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart so the sensor is not kept registered while the screen is stopped.
        WarplyHealthManager.getInstance(this).unregisterStepSensor();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    private void initViews() {
        mIvBack.setOnClickListener(this);
    }

    private final WarplyHealthCallback mWarplyHealthCallback = new WarplyHealthCallback()  {
        @Override
        public void onStepCount(long stepsCount) {
            // Each reported count replaces the shown value; counts are not added together.
            mTvStepsValue.setText(String.valueOf(stepsCount));
        }
    };
}
