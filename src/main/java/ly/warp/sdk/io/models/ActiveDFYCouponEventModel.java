/*
 * Holds one pressed flag, which starts true until it is set otherwise.
 */
package ly.warp.sdk.io.models;

public class ActiveDFYCouponEventModel {
    private boolean pressed = true;

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
