package ly.warp.sdk.io.models;

import org.json.JSONObject;

import java.util.Date;

/**
 * An active Do-For-You coupon handed in by the hosting app: its code and its date, built from a
 * JSONObject with the keys "code" (a string) and "date" (epoch milliseconds).
 */
public class ActiveDFYCouponModel {

    private static final String CODE = "code";
    private static final String DATE = "date";

    private String code;
    private Date date;

    public ActiveDFYCouponModel(JSONObject json) {
        // A missing "code" reads as "".
        this.code = json.optString(CODE);
        // A missing or non-numeric "date" reads as 0, which is the epoch itself.
        this.date = new Date(json.optLong(DATE));
    }

    public String getCode() {
        return code;
    }

    public Date getDate() {
        return date;
    }
}
