package ly.warp.sdk.io.models;

import java.util.ArrayList;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A list of coupons; its string form is a JSON array, which new CouponList(json, true) reads back.
 */
public class CouponList extends ArrayList<Coupon> {

    private static final long serialVersionUID = 8134269735128845402L;

    public CouponList() {
        super();
    }

    public CouponList(JSONArray coupons) {
        // A null array gives an empty list.
        addCoupons(coupons);
    }

    /**
     * @param json    a JSON array of coupons, as toString() writes it
     * @param isArray true, as the coupon screens pass it: json is the array itself
     */
    public CouponList(String json, boolean isArray) {
        try {
            addCoupons(new JSONArray(json));
        } catch (JSONException e) {
            WarpUtils.warn("Failed parsing coupon list", e);
        }
    }

    private void addCoupons(JSONArray coupons) {
        if (coupons != null) {
            // An element that is not an object gives a coupon with empty fields.
            for (int i = 0; i < coupons.length(); i++)
                add(new Coupon(coupons.optJSONObject(i)));
        }
    }

    @Override
    public String toString() {
        // Each coupon is written with toJSONObject, so the String constructor reads the result
        // back.
        JSONArray coupons = new JSONArray();
        for (Coupon coupon : this)
            coupons.put(coupon.toJSONObject());
        return coupons.toString();
    }
}
