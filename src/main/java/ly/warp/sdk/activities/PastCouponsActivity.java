/*
 * Shows the past coupons passed in the intent extra "couponlist", or an empty-state text when
 * there are none. The extra's string form is parsed back into a CouponList, and only coupons whose
 * status is 1 are kept. The adapter is built with the extra true flag.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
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

/**
 * A list of user's past coupons
 */
public class PastCouponsActivity extends Activity implements View.OnClickListener {

	private ImageView mIvBack;
	private RecyclerView mRecyclerCoupons;
	private ActiveCouponAdapter mAdapterCoupons;
	/**
	 * Starting with an empty list means the isEmpty check below shows the empty text when the
	 * extra is absent.
	 */
	private CouponList mCouponList = new CouponList();

	private TextView mTvEmptyCoupons;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_past_coupons);


		if(getIntent().getExtras() != null && getIntent().getSerializableExtra("couponlist") != null) {
			// The list is rebuilt from the extra's toString() output through the
			// CouponList(String, boolean) constructor.
			mCouponList = new CouponList(getIntent().getSerializableExtra("couponlist").toString(), true);
			CouponList cpnlist = new CouponList();
			// Matching coupons are first collected into a separate list, so that mCouponList is
			// not changed while it is being iterated.
			for(Coupon cpn : mCouponList) {
				if(cpn.getStatus() == 1) cpnlist.add(cpn);
			}
			mCouponList.clear();
			mCouponList.addAll(cpnlist);
		}
		mIvBack = findViewById(R.id.iv_coupons_close);

		mTvEmptyCoupons = findViewById(R.id.tv_no_coupons);


		// An empty list shows the empty text instead of an adapter.
		if(mCouponList != null && !mCouponList.isEmpty()) {
			mRecyclerCoupons = findViewById(R.id.rv_active_coupons);
			mRecyclerCoupons.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

			mAdapterCoupons = new ActiveCouponAdapter(this, mCouponList, true);
			mRecyclerCoupons.setAdapter(mAdapterCoupons);

			mAdapterCoupons.getPositionClicks().doOnNext(item -> {

			})
					.doOnError(error -> {})
					.subscribe();
		}else{
			mTvEmptyCoupons.setVisibility(View.VISIBLE);
		}


		// Registers the back listener after the list or the empty text has been set up.
		initViews();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_coupons_close) {
			onBackPressed();
		}

	}

	private void initViews() {
		mIvBack.setOnClickListener(this);
	}
}
