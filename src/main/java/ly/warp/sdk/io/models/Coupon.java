/*
 * Holds one coupon's fields read from JSON and writes them back under the same keys in
 * toJSONObject, so new Coupon(toJSONObject()) gives the same values while none is null. Being
 * Serializable lets CouponInfoActivity receive it through its "coupon" extra.
 */
package ly.warp.sdk.io.models;

import java.io.Serializable;

import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A coupon of the user. Serializable (not Parcelable), so it travels as an intent extra; its
 * string form is its JSON.
 */
public class Coupon implements Serializable {

    /**
     * Kept fixed so a serialized Coupon still reads back after unrelated changes to the class;
     * changing it makes earlier serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = -2357834102937465811L;

    /* JSON keys */

    private static final String CODE = "coupon";
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String IMAGE = "image";
    private static final String DISCOUNT = "discount";
    private static final String STATUS = "status";
    private static final String EXPIRATION = "expiration";

    /* Properties */

    private String coupon = "";
    private String name = "";
    private String description = "";
    private String image = "";
    private String discount = "";
    private int status = 0;
    private String expiration = "";

    public Coupon(JSONObject json) {
        if (json != null) {
            coupon = json.optString(CODE);
            name = json.optString(NAME);
            description = json.optString(DESCRIPTION);
            image = json.optString(IMAGE);
            discount = json.optString(DISCOUNT);
            // optInt gives 0 for a missing or non-numeric status and turns a numeric string such
            // as "1" into 1.
            status = json.optInt(STATUS);
            expiration = json.optString(EXPIRATION);
        }
    }

    public JSONObject toJSONObject() {
        JSONObject jObj = new JSONObject();
        // putOpt skips null values, so after setName(null) the "name" key is left out, and a
        // Coupon read back from this JSON has name "".
        try {
            jObj.putOpt(CODE, coupon);
            jObj.putOpt(NAME, name);
            jObj.putOpt(DESCRIPTION, description);
            jObj.putOpt(IMAGE, image);
            jObj.putOpt(DISCOUNT, discount);
            jObj.putOpt(STATUS, status);
            jObj.putOpt(EXPIRATION, expiration);
        } catch (JSONException e) {
            // The partly filled object is still returned; the stack trace is printed only in debug
            // builds.
            if (WarpConstants.DEBUG)
                e.printStackTrace();
        }
        return jObj;
    }

    /** The coupon as a JSON string, which new Coupon(JSONObject) reads back. */
    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    /** The coupon code. */
    public String getCoupon() {
        return coupon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDiscount() {
        return discount;
    }

    /** The coupon's status; the coupon screens list those with status 1. */
    public int getStatus() {
        return status;
    }

    public String getExpiration() {
        return expiration;
    }
}
