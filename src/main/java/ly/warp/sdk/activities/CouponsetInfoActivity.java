/*
 * Shows one coupon set, passed in the launching Intent under "couponset", and lets the user redeem
 * it. onCreate binds the views first, because initViews fills them from the coupon set. A tap on
 * the redeem row sends the coupon set's uuid to WarplyManager.redeemCoupon and shows a progress
 * bar. mRedeemCouponCallback hides the bar and passes a success flag and status code to
 * showDialog, which picks the message. The terms block opens and closes on tap, tracked by
 * mIsTermsPressed.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ly.warp.sdk.R;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.Couponset;
import ly.warp.sdk.io.request.WarplyRedeemCouponRequest;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;

public class CouponsetInfoActivity extends Activity implements View.OnClickListener {

  private ImageView mIvBack;
  private Couponset mCouponset;
  private TextView mTvCouponsetTitle;
  private TextView mTvCouponsetSubtitle;
  private TextView mTvTerms;
  private TextView mTvTermsValue;
  private LinearLayout mLlTerms;
  private ImageView mIvTermsArrow;
  /**
   * True while the terms text is shown; it starts false, matching the collapsed state, and onClick
   * flips it on each tap of the terms row.
   */
  private boolean mIsTermsPressed = false;
  private ImageView mIvCouponsetPhoto;
  private LinearLayout mLlRedeem;
  /**
   * Set only when a redeem succeeds, from the response's "result" object plus the coupon set's
   * short description, preview image and name.
   */
  private Coupon mCoupon;
  private ProgressBar mPbLoading;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_couponset_info);

    // The caller must put a Couponset here; initViews and the redeem click read it without a null
    // check.
    mCouponset = (Couponset) getIntent().getSerializableExtra("couponset");

    mIvBack = findViewById(R.id.iv_couponset_info_back);
    mTvTerms = findViewById(R.id.tv_terms);
    mTvCouponsetTitle = findViewById(R.id.textView13);
    mTvCouponsetSubtitle = findViewById(R.id.textView14);
    mIvCouponsetPhoto = findViewById(R.id.imageView6);
    mLlRedeem = findViewById(R.id.ll_get_gift);
    mPbLoading = findViewById(R.id.pb_loading);
    mLlTerms = findViewById(R.id.ll_terms_inner);
    mTvTermsValue = findViewById(R.id.tv_terms_value);
    mIvTermsArrow = findViewById(R.id.iv_terms_arrow);

    // Runs after every findViewById above, since it writes text, images and listeners into those
    // views.
    initViews();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.iv_couponset_info_back) {
      onBackPressed();
    } else if (view.getId() == R.id.ll_get_gift) {
      // Shown before the asynchronous redeem call; both callback methods hide it again.
      mPbLoading.setVisibility(View.VISIBLE);
      WarplyManager.redeemCoupon(
          new WarplyRedeemCouponRequest().setCouponsetUuid(mCouponset.getUuid()), mRedeemCouponCallback);
    } else if (view.getId() == R.id.ll_terms_inner) {
      // Toggle: the first tap shows the terms and an up arrow, the next hides them and shows a
      // down arrow, and so on.
      if (mIsTermsPressed) {
        mIsTermsPressed = false;
        mTvTermsValue.setVisibility(View.GONE);
        mIvTermsArrow.setImageDrawable(getDrawable(R.drawable.ic_down_dark));
      } else {
        mIsTermsPressed = true;
        mTvTermsValue.setVisibility(View.VISIBLE);
        mIvTermsArrow.setImageDrawable(getDrawable(R.drawable.ic_up_dark));
      }
    }
  }

  private void initViews() {
    mTvCouponsetTitle.setText(mCouponset.getName());
    // Description and terms are rendered from HTML markup rather than shown as raw text.
    mTvCouponsetSubtitle.setText(Html.fromHtml(mCouponset.getDescription()));
    mLlTerms.setOnClickListener(this);
    mTvTermsValue.setText(Html.fromHtml(mCouponset.getTerms()));
    // A coupon set with no preview image gets a bundled placeholder drawable instead of a network
    // load.
    if (!TextUtils.isEmpty(mCouponset.getImgPreview())) {
      Glide
          .with(this)
          .load(mCouponset.getImgPreview())
          .diskCacheStrategy(DiskCacheStrategy.DATA)
          .into(mIvCouponsetPhoto);
    } else {
      Glide
          .with(this)
          .load(R.drawable.ic_cosmote_logo_horizontal_grey)
          .into(mIvCouponsetPhoto);
    }

    mIvBack.setOnClickListener(this);
    mLlRedeem.setOnClickListener(this);
  }

  private final CallbackReceiver<JSONObject> mRedeemCouponCallback = new CallbackReceiver<JSONObject>() {
    @Override
    public void onSuccess(JSONObject result) {
      mPbLoading.setVisibility(View.GONE);
      // optInt gives 0 when "status" is missing, and 0 matches neither 3 nor 5, so that case shows
      // the generic error.
      int status = result.optInt("status");
      if (status == 1) {
        mCoupon = new Coupon(result.optJSONObject("result"));
        mCoupon.setDescription(mCouponset.getShortDescription());
        mCoupon.setImage(mCouponset.getImgPreview());
        mCoupon.setName(mCouponset.getName());
        // The status argument is not read when success is true; only the success texts are used.
        showDialog(true, 1);
      } else {
        showDialog(false, status);
      }
    }

    @Override
    public void onFailure(int errorCode) {
      mPbLoading.setVisibility(View.GONE);
      // The error code is passed in as a status, so an error code of 3 or 5 also selects those
      // specific messages.
      showDialog(false, errorCode);
    }
  };

  /**
   * Builds and shows the result popup. Titles and subtitles come from string resources; on
   * failure, status 3 shows the non-buyable text, 5 the not-enough-points text, and any other
   * value the generic error.
   */
  private void showDialog(boolean success, int status) {
    Dialog dialog = new Dialog(this, R.style.PopUpDialog);
    dialog.setContentView(R.layout.dlg_success);
    dialog.getWindow().setBackgroundDrawableResource(R.drawable.banner_border_white);

    dialog.show();

    LinearLayout llButton = dialog.findViewById(R.id.ll_dl_redeem);
    TextView tvTitle = dialog.findViewById(R.id.tv_dl_title);
    TextView tvSubtitle = dialog.findViewById(R.id.tv_dl_subtitle);

    if (success) {
      tvTitle.setText(getString(R.string.cos_dlg_success_title));
      tvSubtitle.setText(getString(R.string.cos_dlg_success_subtitle));
    } else {
      if (status == 3) {
        tvTitle.setText(getString(R.string.cos_dlg_error_title));
        tvSubtitle.setText(getString(R.string.cos_dlg_error_subtitle_non_buyable));
      } else if (status == 5) {
        tvTitle.setText(getString(R.string.cos_dlg_error_title));
        tvSubtitle.setText(getString(R.string.cos_dlg_error_subtitle_no_points));
      } else {
        tvTitle.setText(getString(R.string.cos_dlg_error_title));
        tvSubtitle.setText(getString(R.string.cos_dlg_error_subtitle));
      }
    }

    llButton.setOnClickListener(view -> {
      dialog.dismiss();
      // After a successful redeem, closing the popup also leaves this screen; after a failure the
      // user stays here.
      if (success) {
        this.onBackPressed();
      }
    });
  }
}
