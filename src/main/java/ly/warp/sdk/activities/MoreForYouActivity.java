/*
 * Lists the campaigns stored under the key "more_for_you" in WarplyManagerHelper's unique campaign
 * list, with the screen title taken from the intent extra "title". A dismissible hint popup is
 * hidden once the user closes it, and that choice is kept through WarpUtils so later launches stay
 * hidden. Tapping a campaign posts an analytics event model on EventBus and opens the campaign's
 * constructed URL in WarpViewActivity.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ly.warp.sdk.R;
import ly.warp.sdk.io.models.LoyaltySDKFirebaseEventModel;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;
import ly.warp.sdk.views.adapters.ProfileCampaignAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * A list of "more for you" campaigns
 */
public class MoreForYouActivity extends Activity implements View.OnClickListener {

    private ImageView mIvBack, mIvPopupClose;
    private TextView mTvTitle;

    private RecyclerView mRecyclerMore;
    private ProfileCampaignAdapter mAdapterMore;

    private LinearLayout mLlMorePopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_for_you);

        // The close button's id is iv_list_close, which onClick checks.
        mIvBack = findViewById(R.id.iv_list_close);
        mTvTitle = findViewById(R.id.textView3);
        mIvPopupClose = findViewById(R.id.iv_popup_more_close);
        mLlMorePopup = findViewById(R.id.ll_more_popup);

        mRecyclerMore = findViewById(R.id.rv_more);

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
        } else if (view.getId() == R.id.iv_popup_more_close) {
            mLlMorePopup.setVisibility(View.GONE);
            // Stores the dismissal so initViews hides the popup on later launches as well.
            WarpUtils.setMorePopup(this, false);
        }
    }

    private void initViews() {
        mIvBack.setOnClickListener(this);
        mTvTitle.setText(getIntent().getStringExtra("title"));
        mIvPopupClose.setOnClickListener(this);
        // When the stored flag is false the popup is hidden; otherwise it keeps the visibility set
        // by the layout.
        if (!WarpUtils.getMorePopup(this)) mLlMorePopup.setVisibility(View.GONE);

        // A missing or empty "more_for_you" list hides the recycler instead of attaching an
        // adapter.
        if (WarplyManagerHelper.getUniqueCampaignList().get("more_for_you") != null && WarplyManagerHelper.getUniqueCampaignList().get("more_for_you").size() > 0) {
            mRecyclerMore.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            mAdapterMore = new ProfileCampaignAdapter(this, WarplyManagerHelper.getUniqueCampaignList().get("more_for_you"), true);
            mRecyclerMore.setAdapter(mAdapterMore);

            // Posts a LoyaltySDKFirebaseEventModel before opening the URL that
            // constructCampaignUrl builds for the clicked campaign.
            mAdapterMore.getPositionClicks().doOnNext(item -> {
                EventBus.getDefault().post(new WarplyEventBusManager(new LoyaltySDKFirebaseEventModel()));
                startActivity(WarpViewActivity.createIntentFromURL(this, WarplyManagerHelper.constructCampaignUrl(item)));
            })
                    .doOnError(error -> {})
                    .subscribe();
        } else {
            mRecyclerMore.setVisibility(View.GONE);
        }
    }
}
