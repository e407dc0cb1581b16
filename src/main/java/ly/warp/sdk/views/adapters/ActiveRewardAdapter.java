package ly.warp.sdk.views.adapters;

import android.content.Context;

import ly.warp.sdk.io.models.CouponList;

/**
 * Reward rows: the same rows and click stream as the active coupons.
 */
public class ActiveRewardAdapter extends ActiveCouponAdapter {

    /**
     * Always shows current coupons, because past stays false.
     */
    public ActiveRewardAdapter(Context context, CouponList couponList) {
        super(context, couponList);
    }
}
