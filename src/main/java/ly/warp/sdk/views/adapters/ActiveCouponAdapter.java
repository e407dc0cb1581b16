/*
 * Binds a CouponList to RecyclerView rows inflated from item_coupon. The adapter keeps the list
 * and the past flag fixed at construction, and onBindViewHolder fills a CouponViewHolder for each
 * position. Clicks from every row flow into one PublishSubject, which callers reach as an
 * Observable. The list is read by position on each bind, so a caller that changes it must notify
 * the adapter before the next layout.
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

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import ly.warp.sdk.R;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;

/**
 * Coupon rows (image, name, discount and expiration); each clicked coupon is emitted by
 * getPositionClicks(). With past set the expiration reads as already passed.
 */
public class ActiveCouponAdapter extends RecyclerView.Adapter<ActiveCouponAdapter.CouponViewHolder> {

    /**
     * Used to format the row strings and as the scope for Glide loads on each bind.
     */
    private final Context mContext;
    private final CouponList mCouponList;
    private final boolean mPast;
    /**
     * One subject serves every row for the adapter's whole life. A PublishSubject replays nothing,
     * so a subscriber sees only clicks made after it subscribes.
     */
    private final PublishSubject<Coupon> mOnClickSubject = PublishSubject.create();

    public ActiveCouponAdapter(Context context, CouponList couponList) {
        // Leaves past off, so the expiration uses cos_coupon_info_expiration.
        this(context, couponList, false);
    }

    /**
     * couponList may be null; getItemCount then reports 0, so onBindViewHolder never reads it.
     */
    public ActiveCouponAdapter(Context context, CouponList couponList, boolean past) {
        this.mContext = context;
        this.mCouponList = couponList;
        this.mPast = past;
    }

    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes attachToRoot as false because RecyclerView adds the row itself; the parent only
        // resolves the layout's params.
        return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CouponViewHolder holder, int position) {
        Coupon coupon = mCouponList.get(position);
        holder.tvCouponName.setText(coupon.getName());
        // cos_value is a format string that takes the discount as its argument.
        holder.tvCouponDiscount.setText(mContext.getString(R.string.cos_value, coupon.getDiscount()));
        // One expiration value feeds one of two format strings, chosen by the flag set at
        // construction.
        holder.tvCouponExpiration.setText(mContext.getString(mPast ? R.string.cos_coupon_info_expired
                : R.string.cos_coupon_info_expiration, coupon.getExpiration()));
        // DATA keeps the downloaded source bytes on disk. A failed load shows gift_icon. Loading
        // into a recycled ImageView replaces any request still pending for its previous coupon.
        Glide.with(mContext)
                .load(coupon.getImage())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.gift_icon)
                .into(holder.ivCouponImage);
        // The listener is set again on every bind, so a recycled row emits the coupon now at its
        // position, not the one it showed before.
        holder.itemView.setOnClickListener(v -> mOnClickSubject.onNext(coupon));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mCouponList == null ? 0 : mCouponList.size();
    }

    public Observable<Coupon> getPositionClicks() {
        // hide() stops callers from casting the stream back to the subject and pushing clicks of
        // their own.
        return mOnClickSubject.hide();
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivCouponImage;
        private final TextView tvCouponName, tvCouponDiscount, tvCouponExpiration;

        CouponViewHolder(View view) {
            super(view);
            ivCouponImage = view.findViewById(R.id.iv_coupon_image);
            tvCouponName = view.findViewById(R.id.tv_coupon_name);
            tvCouponDiscount = view.findViewById(R.id.tv_coupon_discount);
            tvCouponExpiration = view.findViewById(R.id.tv_coupon_expiration);
        }
    }
}
