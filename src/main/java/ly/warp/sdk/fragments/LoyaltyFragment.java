/*
 * Shows the loyalty profile: the consumer's name, a rewards wallet entry and three horizontal
 * campaign rows filled from WarplyManagerHelper.getUniqueCampaignList() under the keys
 * "deals_for_you", "gifts_for_you" and "more_for_you". A row gets a ProfileCampaignAdapter only
 * when its list is present and non-empty; otherwise its outer container is hidden. Tapping a
 * campaign builds its URL with constructCampaignUrl and opens it in WarpViewActivity, while the
 * wallet card and the arrow icons start other activities through onClick.
 */
package ly.warp.sdk.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ly.warp.sdk.R;
import ly.warp.sdk.activities.GiftsForYouActivity;
import ly.warp.sdk.activities.LoyaltyWallet;
import ly.warp.sdk.activities.MoreForYouActivity;
import ly.warp.sdk.activities.WarpViewActivity;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.views.adapters.ProfileCampaignAdapter;

public class LoyaltyFragment extends Fragment implements View.OnClickListener {

    private RecyclerView mRecyclerDeals;
    /**
     * The three adapters stay null when their row is hidden, so any later use needs a null check.
     */
    private ProfileCampaignAdapter mAdapterDeals;
    private RecyclerView mRecyclerGifts;
    private ProfileCampaignAdapter mAdapterGifts;
    private RecyclerView mRecyclerMore;
    private ProfileCampaignAdapter mAdapterMore;
    private ConstraintLayout mClDealsOuter;
    private ConstraintLayout mClGiftsOuter;
    private ConstraintLayout mClMoreOuter;
    private ImageView mIvMoreDeals;
    private ImageView mIvMoreGifts;
    private ImageView mIvMore;
    private ConstraintLayout mClRewardsWallet;
    private TextView mTvUsername;

    /**
     * It takes no arguments; all content comes from WarplyManagerHelper when the view is created.
     */
    public static Fragment newInstance() {
        return new LoyaltyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_loyalty, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mClRewardsWallet = view.findViewById(R.id.cl_rewards_wallet);
        mClRewardsWallet.setOnClickListener(this);

        mTvUsername = view.findViewById(R.id.tv_name);
        // Without a consumer, the name view keeps its text from the layout; otherwise the first
        // and last names, joined by one space, fill the cos_profile_name format.
        if (WarplyManagerHelper.getConsumer() != null) {
            mTvUsername.setText(String.format(getResources().getString(R.string.cos_profile_name), WarplyManagerHelper.getConsumer().getFirstName() + " " + WarplyManagerHelper.getConsumer().getLastName()));
        }

        // All three arrow icons share this fragment as their listener, and onClick tells the views
        // apart by id.
        mIvMoreDeals = view.findViewById(R.id.iv_more);
        mIvMoreDeals.setOnClickListener(this);
        mIvMoreGifts = view.findViewById(R.id.iv_more2);
        mIvMoreGifts.setOnClickListener(this);
        mIvMore = view.findViewById(R.id.iv_more3);
        mIvMore.setOnClickListener(this);

        mClDealsOuter = view.findViewById(R.id.cl_recycler_inner);
        mRecyclerDeals = view.findViewById(R.id.rv_deals);
        
        // The list is looked up again at each use. The null check and size check keep an empty row
        // off screen.
        if (WarplyManagerHelper.getUniqueCampaignList().get("deals_for_you") != null && WarplyManagerHelper.getUniqueCampaignList().get("deals_for_you").size() > 0) {
            // Items scroll sideways, and the false flag keeps them in normal start-to-end order.
            mRecyclerDeals.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mAdapterDeals = new ProfileCampaignAdapter(getContext(), WarplyManagerHelper.getUniqueCampaignList().get("deals_for_you"));
            mRecyclerDeals.setAdapter(mAdapterDeals);

            // Each item the adapter emits is opened by URL, so WarpViewActivity takes its
            // sessionUrl path rather than the session UUID path.
            mAdapterDeals.getPositionClicks()
                    .doOnNext(deal -> startActivity(WarpViewActivity.createIntentFromURL(getContext(), WarplyManagerHelper.constructCampaignUrl(deal))))
                    .doOnError(throwable -> { })
                    .subscribe();
            
        } else {
            // GONE drops the container from the layout, so an empty row leaves no blank space.
            mClDealsOuter.setVisibility(View.GONE);
        }

        mClGiftsOuter = view.findViewById(R.id.cl_recycler_inner2);
        mRecyclerGifts = view.findViewById(R.id.rv_gifts);
        // Same null and size check as the deals row, applied to the gifts list.
        if (WarplyManagerHelper.getUniqueCampaignList().get("gifts_for_you") != null && WarplyManagerHelper.getUniqueCampaignList().get("gifts_for_you").size() > 0) {
            mRecyclerGifts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mAdapterGifts = new ProfileCampaignAdapter(getContext(), WarplyManagerHelper.getUniqueCampaignList().get("gifts_for_you"));
            mRecyclerGifts.setAdapter(mAdapterGifts);

            mAdapterGifts.getPositionClicks()
                    .doOnNext(gift -> startActivity(WarpViewActivity.createIntentFromURL(getContext(), WarplyManagerHelper.constructCampaignUrl(gift))))
                    .doOnError(throwable -> { })
                    .subscribe();
        } else {
            mClGiftsOuter.setVisibility(View.GONE);
        }

        mClMoreOuter = view.findViewById(R.id.cl_recycler_inner3);
        mRecyclerMore = view.findViewById(R.id.rv_more);
        if (WarplyManagerHelper.getUniqueCampaignList().get("more_for_you") != null && WarplyManagerHelper.getUniqueCampaignList().get("more_for_you").size() > 0) {
            mRecyclerMore.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mAdapterMore = new ProfileCampaignAdapter(getContext(), WarplyManagerHelper.getUniqueCampaignList().get("more_for_you"));
            mRecyclerMore.setAdapter(mAdapterMore);

            mAdapterMore.getPositionClicks()
                    .doOnNext(more -> startActivity(WarpViewActivity.createIntentFromURL(getContext(), WarplyManagerHelper.constructCampaignUrl(more))))
                    .doOnError(throwable -> { })
                    .subscribe();
        } else {
            mClMoreOuter.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id; the gifts and more screens also get a localized title in the
        // "title" extra.
        if (v.getId() == R.id.cl_rewards_wallet) {
            final Intent intent = new Intent(getContext(), LoyaltyWallet.class);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_more2) {
            final Intent intent = new Intent(getContext(), GiftsForYouActivity.class);
            intent.putExtra("title", getString(R.string.cos_gifts_title));
            startActivity(intent);
        } else if (v.getId() == R.id.iv_more3) {
            final Intent intent = new Intent(getContext(), MoreForYouActivity.class);
            intent.putExtra("title", getString(R.string.cos_more_title));
            startActivity(intent);
        }
    }

}
