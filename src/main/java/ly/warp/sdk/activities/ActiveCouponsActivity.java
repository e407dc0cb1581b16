/*
 * Shows the coupons passed in through the "couponlist" extra, keeping only those with status 1, as
 * a vertical list. Each tapped coupon opens CouponInfoActivity with that coupon as the "coupon"
 * extra. When nothing is left after filtering, the empty-text view is shown and no list or adapter
 * is set up. The close image calls onBackPressed.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ly.warp.sdk.R;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.views.adapters.ActiveCouponAdapter;

public class ActiveCouponsActivity extends Activity implements View.OnClickListener {

    private ImageView mIvBack;
    private RecyclerView mRecyclerCoupons;
    private ActiveCouponAdapter mAdapterCoupons;
    private CouponList mCouponList = new CouponList();
    private TextView mTvEmptyCoupons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_coupons);
        if(getIntent().getExtras() != null && getIntent().getSerializableExtra("couponlist") != null)
        {
            // The serializable extra is turned into a string, and that string is parsed by the
            // CouponList constructor.
            mCouponList = new CouponList(getIntent().getSerializableExtra("couponlist").toString(), true);
            // Matches are collected in a second list and then copied back, so mCouponList is not
            // changed while it is being iterated. For example, statuses 1, 0, 1 leave two coupons.
            CouponList cpnlist = new CouponList();
            for (Coupon cpn : mCouponList)
                if (cpn.getStatus() == 1)
                    cpnlist.add(cpn);
            mCouponList.clear();
            mCouponList.addAll(cpnlist);
        }

        mIvBack = findViewById(R.id.iv_coupons_close);
        mTvEmptyCoupons = findViewById(R.id.tv_no_coupons);
        // With no status-1 coupons the empty-text view is shown instead of the list.
        if(mCouponList != null && !mCouponList.isEmpty())
        {
            mRecyclerCoupons = findViewById(R.id.rv_active_coupons);
            mRecyclerCoupons.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            mAdapterCoupons = new ActiveCouponAdapter(this, mCouponList);
            mRecyclerCoupons.setAdapter(mAdapterCoupons);
            // The adapter emits the tapped coupon. The subscription is made once here, and each
            // emission starts a new detail screen.
            mAdapterCoupons.getPositionClicks()
                    .doOnNext(coupon -> {
                        Intent intent = new Intent(this, CouponInfoActivity.class);
                        intent.putExtra("coupon", coupon);
                        startActivity(intent);
                    })
                    .doOnError(error -> {

                    })
                    .subscribe();
        } else {
            mTvEmptyCoupons.setVisibility(View.VISIBLE);
        }

        // mIvBack is already found above, so the back listener is attached in both the list branch
        // and the empty branch.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_coupons_close) {
            onBackPressed();
        }

    }

    private void initViews()
    {
        mIvBack.setOnClickListener(this);
    }
}
