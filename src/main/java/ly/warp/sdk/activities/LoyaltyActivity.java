/*
 * Loyalty overview screen with three spinners. The coupon spinner switches the screen between a
 * redemption view and a collection view. Each switch changes which second spinner is visible, the
 * chart image, and which of five analysis tabs appear. The back icon closes the screen, and the
 * analysis-details text opens CouponTransactionActivity. All three spinners share this class as
 * their listener, but only coupon-spinner selections change the layout.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import ly.warp.sdk.R;

public class LoyaltyActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

  private ImageView mIvBack;
  private Spinner mCouponSpinner;
  private Spinner mRedemptionSpinner;
  private Spinner mCollectionSpinner;
  private TextView mTvAnalysisButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_loyalty);

    mIvBack = findViewById(R.id.iv_back);
    mCouponSpinner = findViewById(R.id.sp_coupons);
    mRedemptionSpinner = findViewById(R.id.sp_redemption);
    mCollectionSpinner = findViewById(R.id.sp_collection);
    // Reached by walking the nested containers, so a change to the layout's nesting breaks this
    // lookup.
    mTvAnalysisButton = findViewById(R.id.rl_analysis_row).findViewById(R.id.cl_chart_info).findViewById(R.id.tv_analysis_details);

    initViews();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.iv_back) {
      onBackPressed();
    } else if (view.getId() == R.id.tv_analysis_details) {
      Intent intent = new Intent(this, CouponTransactionActivity.class);
      startActivity(intent);
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
    // The redemption and collection spinners also call this method; the id check makes their
    // selections do nothing here.
    if (adapterView.getId() == mCouponSpinner.getId()) {
      // Set collection spinner
      if (pos == 1) {
        mRedemptionSpinner.setVisibility(View.GONE);
        mCollectionSpinner.setVisibility(View.VISIBLE);
        // The analysis tab strip appears only in the redemption view.
        findViewById(R.id.cl_tab_analysis).setVisibility(View.GONE);
        ImageView piechart = findViewById(R.id.rl_analysis_row).findViewById(R.id.cl_chart).findViewById(R.id.cl_inner_chart).findViewById(R.id.iv_chart);
        piechart.setImageResource(R.drawable.ic_chart_collection);
        // Collection shows tabs 4 and 5 and redemption shows tabs 1 to 3. Each branch sets all
        // five, so switching back and forth leaves no stale tab visible.
        findViewById(R.id.cl_chart_info).findViewById(R.id.analysis_tab).setVisibility(View.GONE);
        findViewById(R.id.cl_chart_info).findViewById(R.id.analysis_tab2).setVisibility(View.GONE);
        findViewById(R.id.cl_chart_info).findViewById(R.id.analysis_tab3).setVisibility(View.GONE);
        findViewById(R.id.cl_chart_info).findViewById(R.id.analysis_tab4).setVisibility(View.VISIBLE);
        findViewById(R.id.cl_chart_info).findViewById(R.id.analysis_tab5).setVisibility(View.VISIBLE);
      }

      // Set redemption spinner
      else {
        mRedemptionSpinner.setVisibility(View.VISIBLE);
        mCollectionSpinner.setVisibility(View.GONE);
        ImageView piechart = findViewById(R.id.rl_analysis_row).findViewById(R.id.cl_chart).findViewById(R.id.cl_inner_chart).findViewById(R.id.iv_chart);
        piechart.setImageResource(R.drawable.ic_chart);
        findViewById(R.id.cl_tab_analysis).setVisibility(View.VISIBLE);
        findViewById(R.id.cl_chart_info).findViewById(R.id.analysis_tab).setVisibility(View.VISIBLE);
        findViewById(R.id.cl_chart_info).findViewById(R.id.analysis_tab2).setVisibility(View.VISIBLE);
        findViewById(R.id.cl_chart_info).findViewById(R.id.analysis_tab3).setVisibility(View.VISIBLE);
        findViewById(R.id.cl_chart_info).findViewById(R.id.analysis_tab4).setVisibility(View.GONE);
        findViewById(R.id.cl_chart_info).findViewById(R.id.analysis_tab5).setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {}

  private void initViews() {

    mIvBack.setOnClickListener(this);
    mTvAnalysisButton.setOnClickListener(this);

    // The entry order of R.array.coupons_array decides which entry is position 1, so reordering it
    // changes which entry opens the collection view.
    ArrayAdapter<CharSequence> couponAdapter = ArrayAdapter.createFromResource(
        this, R.array.coupons_array, R.layout.spinner_item);
    // The coupon spinner uses a grey drop-down, the other two sky blue.
    couponAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_grey);
    mCouponSpinner.setAdapter(couponAdapter);
    // Set after the adapter so the first callback already sees the entries.
    mCouponSpinner.setOnItemSelectedListener(this);

    ArrayAdapter<CharSequence> redemptionAdapter = ArrayAdapter.createFromResource(
        this, R.array.redemption_array, R.layout.spinner_item);
    redemptionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_sky_blue);
    mRedemptionSpinner.setAdapter(redemptionAdapter);
    mRedemptionSpinner.setOnItemSelectedListener(this);

    ArrayAdapter<CharSequence> collectionAdapter = ArrayAdapter.createFromResource(
        this, R.array.collection_array, R.layout.spinner_item);
    collectionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_sky_blue);
    mCollectionSpinner.setAdapter(collectionAdapter);
    mCollectionSpinner.setOnItemSelectedListener(this);


  }
}
