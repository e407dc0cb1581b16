package ly.warp.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ly.warp.sdk.R;

/**
 * Coupon transactions screen, opened from the loyalty analysis button; it only offers a close
 * button returning to the previous screen.
 */
public class CouponTransactionActivity extends Activity implements View.OnClickListener {

    private ImageView mIvBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_transaction);

        mIvBack = findViewById(R.id.iv_coupon_transaction_close);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_coupon_transaction_close) {
            onBackPressed();
        }
    }

    private void initViews() {
        mIvBack.setOnClickListener(this);
    }
}
