/*
 * The caller sets the language through the chainable setLanguage, then toJson writes it into a new
 * object on each call, next to the fixed action and two true flags. If building throws, the
 * partial object is returned, and the trace is printed only in debug builds.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body that asks for the active, visible couponsets in a language, nested under
 * "coupon".
 */
public class WarplyGetCouponsetsRequest {

    private final String KEY_MAPP = "coupon";
    private final String KEY_ACTION = "action";
    private final String KEY_ACTION_VALUE = "get_multilingual";
    private final String KEY_ACTIVE = "active";
    private final String KEY_VISIBLE = "visible";
    private final String KEY_LANGUAGE = "language";

    /**
     * putOpt skips null values, so setLanguage(null) leaves the language key out of the body.
     */
    private String mLanguage = "";

    public WarplyGetCouponsetsRequest setLanguage(String language) {
        mLanguage = language;
        return this;
    }

    /**
     * With setLanguage("en") the result is
     * {"coupon":{"action":"get_multilingual","active":true,"visible":true,"language":"en"}}.
     */
    public JSONObject toJson() {
        JSONObject bodyJsonObject = new JSONObject();

        try {
            JSONObject extraJson = new JSONObject();
            extraJson.putOpt(KEY_ACTION, KEY_ACTION_VALUE);
            extraJson.putOpt(KEY_ACTIVE, true);
            extraJson.putOpt(KEY_VISIBLE, true);
            extraJson.putOpt(KEY_LANGUAGE, mLanguage);

            bodyJsonObject.putOpt(KEY_MAPP, extraJson);
        } catch (JSONException e) {
            if (WarpConstants.DEBUG) {
                e.printStackTrace();
            }
        }

        return bodyJsonObject;
    }
}
