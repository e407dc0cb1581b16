package ly.warp.sdk.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import ly.warp.sdk.R;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;

/**
 * Campaign rows (title and logo); each clicked campaign is emitted by getPositionClicks(). Rows keep
 * the layout's fixed width for a horizontal list, or span the list's width when isMore is set (the
 * vertical "more for you" list).
 */
public class ProfileCampaignAdapter extends RecyclerView.Adapter<ProfileCampaignAdapter.CampaignViewHolder> {

    private final Context mContext;
    private final CampaignList mCampaignList;
    /**
     * Fixed for the adapter's life, so every row gets the same width.
     */
    private final boolean mIsMore;
    private final PublishSubject<Campaign> mOnClickSubject = PublishSubject.create();

    public ProfileCampaignAdapter(Context context, CampaignList campaignList) {
        this(context, campaignList, false);
    }

    public ProfileCampaignAdapter(Context context, CampaignList campaignList, boolean isMore) {
        this.mContext = context;
        this.mCampaignList = campaignList;
        this.mIsMore = isMore;
    }

    @NonNull
    @Override
    public CampaignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCampaignHolder(parent, mIsMore);
    }

    @Override
    public void onBindViewHolder(@NonNull CampaignViewHolder holder, int position) {
        Campaign campaign = mCampaignList.get(position);
        holder.bindCampaign(mContext, campaign);
        // Set on every bind because holders are reused; the lambda captures this position's
        // campaign.
        holder.itemView.setOnClickListener(v -> mOnClickSubject.onNext(campaign));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mCampaignList == null ? 0 : mCampaignList.size();
    }

    public Observable<Campaign> getPositionClicks() {
        return mOnClickSubject.hide();
    }

    /**
     * Inflates a campaign row, widened to the list's width when fullWidth is set. Also used by
     * MergedGiftsAdapter for its campaign rows.
     */
    static CampaignViewHolder createCampaignHolder(ViewGroup parent, boolean fullWidth) {
        // Passing the parent gives the view the layout params that the width change below needs.
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_campaign, parent, false);
        if (fullWidth) {
            // Only the width changes; the height stays as the layout sets it.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new CampaignViewHolder(view);
    }

    public static class CampaignViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivCampaignLogo;
        private final TextView tvCampaignTitle;

        CampaignViewHolder(View view) {
            super(view);
            ivCampaignLogo = view.findViewById(R.id.iv_campaign_logo);
            tvCampaignTitle = view.findViewById(R.id.tv_campaign_title);
        }

        /**
         * Shows the campaign's title and logo; a missing or failing logo shows the grey logo.
         */
        void bindCampaign(Context context, Campaign campaign) {
            tvCampaignTitle.setText(campaign.getTitle());
            // DATA keeps the downloaded bytes on disk. A missing or failing logo falls back to the
            // grey logo.
            Glide.with(context)
                    .load(campaign.getLogoUrl())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.ic_cosmote_logo_horizontal_grey)
                    .into(ivCampaignLogo);
        }
    }
}
