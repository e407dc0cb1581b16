/*
 * Shows the entries from the "couponlist" extra that have status 1, listed with
 * ActiveRewardAdapter under the rewards layout. A tap opens CouponInfoActivity with the chosen
 * coupon as the "coupon" extra. An empty result shows the "no rewards" text in place of the list.
 * The close image goes back.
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
import ly.warp.sdk.views.adapters.ActiveRewardAdapter;

public class ActiveRewardsActivity extends Activity implements View.OnClickListener {

    private ImageView mIvBack;
    private RecyclerView mRecyclerRewards;
    private ActiveRewardAdapter mAdapterRewards;
    private CouponList mRewardList = new CouponList();
    private TextView mTvEmptyRewards;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_rewards);

        if(getIntent().getExtras() != null && getIntent().getSerializableExtra("couponlist") != null)
        {
            // The extra is read as a string through toString, then parsed by the CouponList
            // constructor into coupons.
            mRewardList = new CouponList(getIntent().getSerializableExtra("couponlist").toString(), true);
            // Coupons are filtered into a separate list and then written back, which avoids
            // changing mRewardList during the for-each loop. Statuses 0, 1 keep just the second
            // coupon.
            CouponList cpnlist = new CouponList();
            for (Coupon cpn : mRewardList)
                if (cpn.getStatus() == 1)
                    cpnlist.add(cpn);
            mRewardList.clear();
            mRewardList.addAll(cpnlist);
        }

        mIvBack = findViewById(R.id.iv_coupons_close);
        mTvEmptyRewards = findViewById(R.id.tv_no_rewards);
        // An empty filtered list shows the "no rewards" text instead.
        if(mRewardList != null && !mRewardList.isEmpty())
        {
            mRecyclerRewards = findViewById(R.id.rv_active_rewards);
            mRecyclerRewards.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            mAdapterRewards = new ActiveRewardAdapter(this, mRewardList);
            mRecyclerRewards.setAdapter(mAdapterRewards);
            // Each click emission carries the tapped coupon. It is subscribed once in onCreate and
            // opens a new CouponInfoActivity on every tap.
            mAdapterRewards.getPositionClicks()
                    .doOnNext(coupon -> {
                        Intent intent = new Intent(this, CouponInfoActivity.class);
                        intent.putExtra("coupon", coupon);
                        startActivity(intent);
                    })
                    .doOnError(error -> {

                    })
                    .subscribe();
        } else {
            mTvEmptyRewards.setVisibility(View.VISIBLE);
        }

        // This runs after both branches so the close button always gets its listener.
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
