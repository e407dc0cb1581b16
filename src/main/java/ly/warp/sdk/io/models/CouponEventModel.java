package ly.warp.sdk.io.models;

/**
 * Reports a coupon that a campaign page gave the user, by its code.
 */
public class CouponEventModel {
    /**
     * Null until setCode is called.
     */
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
