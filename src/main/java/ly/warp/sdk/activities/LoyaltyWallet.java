/*
 * Builds the loyalty wallet screen from state held in WarplyManagerHelper: the user's coupons, the
 * loyalty badge and deals totals, the active DFY coupon codes, and the profile name, photo and
 * badge. onCreate finds the views, sorts the active DFY list and sets up the recycler, then
 * initViews fills every view and registers this activity as the click listener. Clicks either post
 * a pressed event model on the default EventBus, open the questionnaire web view, or open a
 * coupon's details. A questionnaire returning RESULT_OK under request code 1000 re-evaluates
 * whether the badge or the questionnaire prompt is shown.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Collections;
import java.util.Comparator;

import ly.warp.sdk.R;
import ly.warp.sdk.io.models.ActiveDFYCouponEventModel;
import ly.warp.sdk.io.models.ActiveDFYCouponModel;
import ly.warp.sdk.io.models.WarplyDealsAnalysisEventModel;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;
import ly.warp.sdk.views.adapters.ActiveCouponAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * A Loyalty Wallet, a list of user's active coupons
 *
 */
public class LoyaltyWallet extends Activity implements View.OnClickListener {

    private ImageView mIvProfilePhoto, mIvDealsLogo, mIvBack;
    private TextView mTvUsername, mTvUserBadge,mTvGiftsValue, mTvGiftsValueAll, mTvDealsValue, mTvDealsValueAll,mTvActiveTitle, mTvActiveCode, mTvActiveDate;
    private ConstraintLayout mClDealsBanner, mClGiftsBanner, mClDealsView;
    private LinearLayout mLlQuestionnaire,mLlUserBadge;
    private float couponDfyValue = 0;

    private RecyclerView mRecyclerCoupons;
    /**
     * Created only when WarplyManagerHelper has a coupon list; otherwise it stays null and the
     * recycler has no adapter.
     */
    private ActiveCouponAdapter mAdapterCoupons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they would all
        // return null.
        setContentView(R.layout.activity_loyalty_wallet);

        mIvBack = findViewById(R.id.iv_back);
        mTvUsername = findViewById(R.id.tv_name);

        mLlQuestionnaire = findViewById(R.id.ll_user_questionnaire);
        mLlUserBadge = findViewById(R.id.ll_user_badge);
        mTvUserBadge = findViewById(R.id.tv_type);
        mTvGiftsValue = findViewById(R.id.tv_gifts_value);
        mTvGiftsValueAll = findViewById(R.id.tv_gifts_value_all);
        mClDealsBanner = findViewById(R.id.cl_deals_cos);
        mClGiftsBanner = findViewById(R.id.cl_deals_win);
        mTvDealsValue = findViewById(R.id.tv_deals_value);
        mTvDealsValueAll = findViewById(R.id.tv_deals_value_all);

        mTvActiveCode = findViewById(R.id.tv_active_deals_text);
        mIvDealsLogo = findViewById(R.id.dfy_logo);
        mClDealsView = findViewById(R.id.cl_mygifts);

        mIvProfilePhoto = findViewById(R.id.iv_profile_photo);

        mTvActiveTitle = findViewById(R.id.tv_active_gifts);
        // Sorts the active DFY coupons in ascending order of getDate through each date's
        // compareTo; when the helper has no list the sort is skipped.
        if(WarplyManagerHelper.getActiveDFYCoupons() != null) {
            Collections.sort(WarplyManagerHelper.getActiveDFYCoupons(), new Comparator<ActiveDFYCouponModel>() {
                @Override
                public int compare(ActiveDFYCouponModel o1, ActiveDFYCouponModel o2) {
                    return o1.getDate().compareTo(o2.getDate());
                }
            });
        }
        mRecyclerCoupons = findViewById(R.id.rv_active_coupons);
        // Stops the list from starting nested scrolls of its own.
        mRecyclerCoupons.setNestedScrollingEnabled(false);
        mRecyclerCoupons.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // initViews must run after the recycler and its layout manager are set, because it
        // attaches the adapter and fills the views found above.
        initViews();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Each id checked here belongs to a view that initViews registers with this listener.
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        } else if(view.getId() == R.id.ll_user_questionnaire || view.getId() == R.id.ll_user_badge) {
            // Both the questionnaire prompt and the badge open the questionnaire URL in
            // WarpViewActivity; request code 1000 is what onActivityResult matches to refresh the
            // badge.
            startActivityForResult(WarpViewActivity.createIntentFromURL(this, WarplyManagerHelper.openQuestionnaire()), 1000);
        } else if(view.getId() == R.id.cl_deals_cos) {
            // The deals banner does not navigate here; it posts a pressed
            // WarplyDealsAnalysisEventModel, wrapped in WarplyEventBusManager, for an EventBus
            // subscriber to act on.
            WarplyDealsAnalysisEventModel event = new WarplyDealsAnalysisEventModel();
            event.setPressed(true);
            EventBus.getDefault().post(new WarplyEventBusManager(event));
        } else if(view.getId() == R.id.cl_deals_win) {

        } else  if( view.getId() == R.id.cl_mygifts) {

            // The active codes panel follows the same pattern with an ActiveDFYCouponEventModel.
            ActiveDFYCouponEventModel event = new ActiveDFYCouponEventModel();
            event.setPressed(true);
            EventBus.getDefault().post(new WarplyEventBusManager(event));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the questionnaire updates the views; any other result
        // leaves them as they were. The rule matches initViews: a non-empty user tag shows the
        // badge and hides the prompt, and an empty one does the reverse.
        if(requestCode == 1000 && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(WarplyManagerHelper.getUserTag())) {
                mTvUserBadge.setText(WarplyManagerHelper.getUserTag());
                mLlQuestionnaire.setVisibility(View.GONE);
                mLlUserBadge.setVisibility(View.VISIBLE);
            } else {
                mLlUserBadge.setVisibility(View.GONE);
                mLlQuestionnaire.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills all views from WarplyManagerHelper and registers the click listeners last, once every
     * view holds its content.
     */
    private void initViews() {

        if(WarplyManagerHelper.getCouponList() != null) {
            mAdapterCoupons = new ActiveCouponAdapter(this, WarplyManagerHelper.getCouponList());
            mRecyclerCoupons.setAdapter(mAdapterCoupons);

            // Each clicked coupon opens CouponInfoActivity, with the item passed under the extra
            // key "coupon".
            mAdapterCoupons.getPositionClicks().doOnNext(item -> {
                Intent intent = new Intent(this, CouponInfoActivity.class);
                intent.putExtra("coupon", item);
                startActivity(intent);
            })
                    .doOnError(error -> {})
                    .subscribe();
        }

        // The numbers are turned into strings before String.format, so the placeholders in these
        // resource strings must accept string arguments. The "all" text takes two values: the
        // badge value and its coupon count.
        mTvGiftsValue.setText(String.format(getString(R.string.cos_value), String.valueOf(WarplyManagerHelper.getLoyaltyBadge().getValue())));
        mTvGiftsValueAll.setText(String.format(getString(R.string.cos_deals_win_title), String.valueOf(WarplyManagerHelper.getLoyaltyBadge().getValue()), String.valueOf(WarplyManagerHelper.getLoyaltyBadge().getCouponCount())));
        // Both deals texts show the same deals coupons sum, formatted into different strings.
        mTvDealsValue.setText(String.format(getString(R.string.cos_value), String.valueOf(WarplyManagerHelper.getDealsCouponsSum())));
        mTvDealsValueAll.setText(String.format(getString(R.string.cos_deals_win_title_cos), String.valueOf(WarplyManagerHelper.getDealsCouponsSum())));

        // The active DFY section is shown only when at least one code exists; otherwise its logo
        // and panel are hidden.
        if(WarplyManagerHelper.getActiveDFYCoupons() != null && WarplyManagerHelper.getActiveDFYCoupons().size() > 0) {

            String codes = "";

            // A single coupon uses the singular title with a count of 1; any larger count uses the
            // plural title.
            if(WarplyManagerHelper.getActiveDFYCoupons().size() == 1) {
                codes = WarplyManagerHelper.getActiveDFYCoupons().get(0).getCode();

                mTvActiveTitle.setText(String.format(getString(R.string.cos_active_deals), String.valueOf(1)));
            }else{
                for(ActiveDFYCouponModel coupon : WarplyManagerHelper.getActiveDFYCoupons()) {
                    // Every code is followed by a comma, so coupons "A", "B" and "C" give
                    // "A,B,C,".
                    codes += coupon.getCode() + ",";
                }
                // Cuts the trailing comma, turning "A,B,C," into "A,B,C"; the list holds at least
                // two codes here, so the string is never empty.
                codes = codes.substring(0, codes.length()-1);

                mTvActiveTitle.setText(String.format(getString(R.string.cos_active_deals_plural), String.valueOf(WarplyManagerHelper.getActiveDFYCoupons().size())));
            }
            mTvActiveCode.setText(codes);
        }else{
            mIvDealsLogo.setVisibility(View.GONE);
            mClDealsView.setVisibility(View.GONE);
        }

        // Without a consumer, the name, photo and badge views keep whatever the layout gives them.
        if(WarplyManagerHelper.getConsumer() != null) {
            mTvUsername.setText(String.format(getResources().getString(R.string.cos_profile_loyalty_name), WarplyManagerHelper.getConsumer().getFirstName(), WarplyManagerHelper.getConsumer().getLastName()));

            // An empty URL, and also the literal text "null", both fall back to the default
            // drawable.
            if(!TextUtils.isEmpty(WarplyManagerHelper.getConsumer().getImageUrl()) && !WarplyManagerHelper.getConsumer().getImageUrl().equals("null")) {
                Glide.with(this)
                        .load(WarplyManagerHelper.getConsumer().getImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(mIvProfilePhoto);
            }else {
                Glide.with(this)
                        .load(R.drawable.ic_default_photo)
                        .into(mIvProfilePhoto);
            }

            if (!TextUtils.isEmpty(WarplyManagerHelper.getUserTag())) {
                mTvUserBadge.setText(WarplyManagerHelper.getUserTag());
                mLlQuestionnaire.setVisibility(View.GONE);
                mLlUserBadge.setVisibility(View.VISIBLE);
            } else {
                mLlUserBadge.setVisibility(View.GONE);
                mLlQuestionnaire.setVisibility(View.VISIBLE);
            }
        }

        // Every view that onClick checks for is registered here.
        mIvBack.setOnClickListener(this);
        mLlQuestionnaire.setOnClickListener(this);
        mLlUserBadge.setOnClickListener(this);
        mClDealsBanner.setOnClickListener(this);
        mClGiftsBanner.setOnClickListener(this);
        mClDealsView.setOnClickListener(this);
    }
}
