package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of couponsets, built from the couponsets request's JSON array.
 */
public class CouponsetsList extends ArrayList<Couponset> {

    private static final long serialVersionUID = 4903614219571934018L;

    public CouponsetsList() {
        super();
    }

    public CouponsetsList(JSONArray json) {
        if (json != null) {
            // For an element that is not an object, optJSONObject hands null to Couponset.
            for (int i = 0; i < json.length(); i++)
                add(new Couponset(json.optJSONObject(i)));
        }
    }
}
