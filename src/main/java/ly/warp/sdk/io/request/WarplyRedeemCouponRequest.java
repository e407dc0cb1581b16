/*
 * The caller sets the couponset uuid through the chainable setCouponsetUuid, then toJson writes it
 * into a new object on each call, next to the fixed action and cause. If building throws, the
 * partial object is returned, and the trace is printed only in debug builds.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body that buys a coupon of a couponset with the user's points, nested under
 * "transactions".
 */
public class WarplyRedeemCouponRequest {

    private final String KEY_MAPP = "transactions";
    private final String KEY_ACTION = "action";
    private final String KEY_ACTION_VALUE = "vcurrency_purchase";
    private final String KEY_CAUSE = "cause";
    private final String KEY_CAUSE_VALUE = "coupon";
    private final String KEY_COUPONSET = "couponset";

    /**
     * putOpt skips null values, so setCouponsetUuid(null) leaves the couponset key out of the
     * body.
     */
    private String mCouponsetUuid = "";

    public WarplyRedeemCouponRequest setCouponsetUuid(String couponsetUuid) {
        mCouponsetUuid = couponsetUuid;
        return this;
    }

    /**
     * With uuid "abc" the result is
     * {"transactions":{"action":"vcurrency_purchase","cause":"coupon","couponset":"abc"}}.
     */
    public JSONObject toJson() {
        JSONObject bodyJsonObject = new JSONObject();

        try {
            JSONObject extraJson = new JSONObject();
            extraJson.putOpt(KEY_ACTION, KEY_ACTION_VALUE);
            extraJson.putOpt(KEY_CAUSE, KEY_CAUSE_VALUE);
            extraJson.putOpt(KEY_COUPONSET, mCouponsetUuid);

            bodyJsonObject.putOpt(KEY_MAPP, extraJson);
        } catch (JSONException e) {
            if (WarpConstants.DEBUG) {
                e.printStackTrace();
            }
        }

        return bodyJsonObject;
    }
}
