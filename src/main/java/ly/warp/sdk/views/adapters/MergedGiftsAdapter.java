/*
 * Shows a mixed list of MergedGifts, where each entry's data type picks its row. getItemViewType
 * returns that type unchanged. onCreateViewHolder builds a SeasonalViewHolder for 2 and borrows
 * ProfileCampaignAdapter's full-width campaign holder for any other type. onBindViewHolder
 * branches on the holder's class to fill the row. Clicks on either kind push the whole entry into
 * one PublishSubject, so subscribers must check which kind they got.
 */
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

import java.util.ArrayList;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import ly.warp.sdk.R;
import ly.warp.sdk.io.models.LoyaltyGiftsForYouPackage;
import ly.warp.sdk.io.models.MergedGifts;

/**
 * Gifts rows by data type: 1 a campaign row (as ProfileCampaignAdapter's, full width), 2 a seasonal
 * package row (title and image). Each clicked entry is emitted by getPositionClicks().
 */
public class MergedGiftsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only this value is tested, so any other data type, not just 1, gets a campaign row.
     */
    private static final int TYPE_SEASONAL = 2;

    private final Context mContext;
    private final ArrayList<MergedGifts> mMergedGifts;
    private final PublishSubject<MergedGifts> mOnClickSubject = PublishSubject.create();

    /**
     * mergedGifts may be null; the count is then 0 and nothing is bound.
     */
    public MergedGiftsAdapter(Context context, ArrayList<MergedGifts> mergedGifts) {
        this.mContext = context;
        this.mMergedGifts = mergedGifts;
    }

    @Override
    public int getItemViewType(int position) {
        // The data type serves directly as the view type, so RecyclerView keeps seasonal and
        // campaign holders in separate recycle pools. For example, types [1, 2, 1] give a
        // campaign, a seasonal and a campaign holder.
        return mMergedGifts.get(position).getDataType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SEASONAL) {
            return new SeasonalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seasonal, parent, false));
        }
        // Passing true widens the campaign layout's width to MATCH_PARENT for this vertical list.
        return ProfileCampaignAdapter.createCampaignHolder(parent, true);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MergedGifts item = mMergedGifts.get(position);
        // Branching on the holder's class keeps binding in line with whatever onCreateViewHolder
        // built for that view type.
        if (holder instanceof SeasonalViewHolder) {
            // Seasonal rows read only the package from getSeasonalList; campaign rows read only
            // getCampaign.
            LoyaltyGiftsForYouPackage seasonal = item.getSeasonalList();
            SeasonalViewHolder seasonalHolder = (SeasonalViewHolder) holder;
            seasonalHolder.tvSeasonalTitle.setText(seasonal.getTitle());
            // Same Glide setup as the coupon rows: source data cached on disk, gift_icon on error.
            Glide.with(mContext)
                    .load(seasonal.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.gift_icon)
                    .into(seasonalHolder.ivSeasonalImage);
        } else {
            ((ProfileCampaignAdapter.CampaignViewHolder) holder).bindCampaign(mContext, item.getCampaign());
        }
        // Set on every bind so a recycled row emits the entry now at its position.
        holder.itemView.setOnClickListener(v -> mOnClickSubject.onNext(item));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mMergedGifts == null ? 0 : mMergedGifts.size();
    }

    public Observable<MergedGifts> getPositionClicks() {
        // hide() keeps callers from pushing entries into the subject.
        return mOnClickSubject.hide();
    }

    /**
     * Views are looked up once per holder, so binding does no findViewById calls.
     */
    static class SeasonalViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivSeasonalImage;
        private final TextView tvSeasonalTitle;

        SeasonalViewHolder(View view) {
            super(view);
            ivSeasonalImage = view.findViewById(R.id.iv_seasonal_image);
            tvSeasonalTitle = view.findViewById(R.id.tv_seasonal_title);
        }
    }
}
