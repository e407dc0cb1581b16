/*
 * Shows one scrolling list that mixes "gifts for you" campaigns with seasonal packages. onCreate
 * merges both sources into mData before initViews, because initViews only attaches the adapter
 * when mData has items. Tapping a campaign posts a click event and opens WarpViewActivity. It uses
 * a CCMS URL when the campaign is flagged as a CCMS offer and a matching CCMS campaign exists,
 * otherwise the plain campaign URL. Tapping a seasonal package only posts an event with the
 * package's title, id and image. Closing the popup banner saves that choice through WarpUtils, so
 * the banner stays hidden later.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import ly.warp.sdk.R;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.models.LoyaltyContextualOfferModel;
import ly.warp.sdk.io.models.LoyaltyGiftsForYouOfferClickEvent;
import ly.warp.sdk.io.models.LoyaltyGiftsForYouPackage;
import ly.warp.sdk.io.models.MergedGifts;
import ly.warp.sdk.utils.WarpJSONParser;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;
import ly.warp.sdk.views.adapters.MergedGiftsAdapter;

import org.greenrobot.eventbus.EventBus;

public class GiftsForYouActivity extends Activity implements View.OnClickListener {

  private ImageView mIvBack;
  private TextView mTvTitle;

  private HashMap<String, CampaignList> mUniqueGiftsList = new HashMap<>();

  private LinearLayout mLlGiftsPopup;
  private ImageView mIvPopupClose;

  /**
   * Filled by mergeDatasets, campaigns first and then packages; the adapter is given this same
   * list.
   */
  private ArrayList<MergedGifts> mData = new ArrayList<>();
  private RecyclerView mRecyclerMergedGifts;
  private MergedGiftsAdapter mAdapterMergedGifts;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gifts_for_you);

    // Campaigns are looked up under the "gifts_for_you" key; the return value is not needed
    // because mergeDatasets appends straight into mData.
    mergeDatasets(WarplyManagerHelper.getUniqueCampaignList().get("gifts_for_you"),
        WarplyManagerHelper.getSeasonalList());

    mIvBack = findViewById(R.id.iv_list_close);
    mTvTitle = findViewById(R.id.textView3);
    mIvPopupClose = findViewById(R.id.iv_popup_gifts_close);
    mLlGiftsPopup = findViewById(R.id.ll_gifts_popup);
    mRecyclerMergedGifts = findViewById(R.id.rv_merged_gifts);

    initViews();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.iv_list_close) {
      onBackPressed();
    } else if (view.getId() == R.id.iv_popup_gifts_close) {
      mLlGiftsPopup.setVisibility(View.GONE);
      // Saves the dismissal; initViews reads this flag on the next launch and hides the banner.
      WarpUtils.setGiftsPopup(this, false);
    }
  }

  private void initViews() {
    mIvBack.setOnClickListener(this);
    mTvTitle.setText(getIntent().getStringExtra("title"));
    mIvPopupClose.setOnClickListener(this);
    if (!WarpUtils.getGiftsPopup(this)) mLlGiftsPopup.setVisibility(View.GONE);

    // With nothing to show, no layout manager or adapter is set and the list stays empty.
    if (mData != null && mData.size() > 0) {
      mRecyclerMergedGifts.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
      mAdapterMergedGifts = new MergedGiftsAdapter(GiftsForYouActivity.this, mData);
      mRecyclerMergedGifts.setAdapter(mAdapterMergedGifts);

      mAdapterMergedGifts.getPositionClicks()
          .doOnNext(dataItem -> {
            // Type 1 items carry a Campaign, type 2 items a seasonal package, as set in
            // mergeDatasets.
            if (dataItem.getDataType() == 1) {
              EventBus.getDefault().post(new WarplyEventBusManager(new LoyaltyGiftsForYouOfferClickEvent()));

              try {
                // Only the first key that keys() returns is checked. If the extra fields have no
                // keys, next() throws, and the catch below opens the plain campaign URL.
                String key = WarpJSONParser.getJSONFromString(dataItem.getCampaign().getExtraFields()).keys().next();
                if (!TextUtils.isEmpty(key)) {
                  if (key.equals("ccms_offer")) {
                    String value = WarpJSONParser.getJSONFromString(dataItem.getCampaign().getExtraFields()).optString(key);
                    // The value must be exactly the string "true"; any other value falls through
                    // to the plain campaign URL.
                    if (!TextUtils.isEmpty(value) && value.equals("true")) {
                      for (LoyaltyContextualOfferModel ccms : WarplyManagerHelper.getCCMSLoyaltyCampaigns()) {
                        // A CCMS entry matches when its loyalty campaign id equals the campaign's
                        // session UUID; the first match opens its URL and return skips the default
                        // below.
                        if (ccms.getLoyaltyCampaignId().equals(dataItem.getCampaign().getSessionUUID())) {
                          Intent intent = WarpViewActivity.createIntentFromURL(this, WarplyManagerHelper.constructCcmsUrl(dataItem.getCampaign(), ccms));
                          startActivity(intent);
                          return;
                        }
                      }
                    }
                  }
                }
                // Reached when the item is not a CCMS offer or no CCMS entry matched.
                Intent intent = WarpViewActivity.createIntentFromURL(this, WarplyManagerHelper.constructCampaignUrl(dataItem.getCampaign()));
                startActivity(intent);
              } catch (Exception e) {
                // Any exception while reading the extra fields still opens the plain campaign URL,
                // so a tap always leads somewhere.
                Intent intent = WarpViewActivity.createIntentFromURL(this, WarplyManagerHelper.constructCampaignUrl(dataItem.getCampaign()));
                startActivity(intent);
              }
            } else if (dataItem.getDataType() == 2) {
              // No screen is opened for packages here; the posted event carries what a receiver
              // needs to show one.
              LoyaltyGiftsForYouOfferClickEvent seasonalClick = new LoyaltyGiftsForYouOfferClickEvent();
              seasonalClick.setTitle(dataItem.getSeasonalList().getTitle());
              seasonalClick.setLoyaltyPackageId(dataItem.getSeasonalList().getLoyaltyPackageId());
              seasonalClick.setImageUrl(dataItem.getSeasonalList().getImageUrl());
              EventBus.getDefault().post(new WarplyEventBusManager(seasonalClick));
            }
          })
          .doOnError(throwable -> {
          })
          .subscribe();
    }
  }

  /**
   * Merges the gift campaigns and the seasonal packages into one list
   * that is used with the adapter (data type 1 for campaigns, 2 for packages).
   */

  private ArrayList<MergedGifts> mergeDatasets(CampaignList campaignList, ArrayList<LoyaltyGiftsForYouPackage> packagesList) {
    // A null or empty campaign list adds nothing. Example: 3 campaigns and 2 packages give 5
    // items, positions 0–2 of type 1 and 3–4 of type 2.
    if (campaignList != null && campaignList.size() > 0) {
      for (Campaign cmp : campaignList) {
        MergedGifts mergedGift = new MergedGifts();

        mergedGift.setCampaign(cmp);
        // Exactly one of campaign or seasonal list is set per item; the data type tells the
        // adapter which one to read.
        mergedGift.setSeasonalList(null);
        mergedGift.setDataType(1);

        mData.add(mergedGift);
      }
    }

    if (packagesList != null && packagesList.size() > 0) {
      for (LoyaltyGiftsForYouPackage seasonal : packagesList) {
        MergedGifts mergedGift = new MergedGifts();

        mergedGift.setCampaign(null);
        mergedGift.setSeasonalList(seasonal);
        mergedGift.setDataType(2);

        mData.add(mergedGift);
      }
    }
    // Returns mData itself, which is only appended to and never cleared, so each call adds its
    // items again.
    return mData;
  }
}
