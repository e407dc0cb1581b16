package ly.warp.sdk.io.models;

/**
 * Posted when the deals banner is pressed; holds a pressed flag, which starts true.
 */
public class WarplyDealsAnalysisEventModel {
    /**
     * A new instance already reports a press.
     */
    private boolean pressed = true;

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
