/*
 * Reads a Coupon from the launching intent's "coupon" extra in onCreate, binds the views, then
 * fills them from it in initViews. The only click listener set is on the back arrow, which calls
 * onBackPressed. The intent must carry a Coupon under that key, since initViews reads mCoupon
 * without a check.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ly.warp.sdk.R;
import ly.warp.sdk.io.models.Coupon;

/**
 * Shows the coupon passed in the "coupon" extra: its image, name, description, code and
 * expiration, with a back button.
 */
public class CouponInfoActivity extends Activity implements View.OnClickListener {

    private ImageView mIvBack, mIvCouponImage;
    private TextView mTvCouponName, mTvCouponDescription, mTvCouponCode, mTvCouponExpiration;
    private Coupon mCoupon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_info);

        mCoupon = (Coupon) getIntent().getSerializableExtra("coupon");

        mIvBack = findViewById(R.id.iv_coupon_info_back);
        mIvCouponImage = findViewById(R.id.iv_coupon_info_image);
        mTvCouponName = findViewById(R.id.tv_coupon_info_name);
        mTvCouponDescription = findViewById(R.id.tv_coupon_info_description);
        mTvCouponCode = findViewById(R.id.tv_coupon_info_code);
        mTvCouponExpiration = findViewById(R.id.tv_coupon_info_expiration);

        // Runs after the findViewById calls, since initViews uses the view fields they set.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_coupon_info_back) {
            onBackPressed();
        }
    }

    private void initViews() {
        mIvBack.setOnClickListener(this);

        mTvCouponName.setText(mCoupon.getName());
        mTvCouponDescription.setText(mCoupon.getDescription());
        // The code and, below, the expiration are passed as format arguments to their string
        // resources rather than set as bare text.
        mTvCouponCode.setText(getString(R.string.cos_coupon_info_code, mCoupon.getCoupon()));
        mTvCouponExpiration.setText(getString(R.string.cos_coupon_info_expiration, mCoupon.getExpiration()));
        // DiskCacheStrategy.DATA keeps the downloaded image data on disk, and gift_icon is shown
        // when the load fails.
        Glide.with(this)
                .load(mCoupon.getImage())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.gift_icon)
                .into(mIvCouponImage);
    }
}
