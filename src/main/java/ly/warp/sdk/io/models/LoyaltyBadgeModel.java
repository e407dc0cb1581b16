/*
 * Plain holder for a float value and a coupon count, both starting at zero, with a getter and
 * setter for each.
 */
package ly.warp.sdk.io.models;

public class LoyaltyBadgeModel {
    private float value = 0.0f;
    private int couponCount = 0;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }
}
