package ly.warp.sdk.io.models;

/**
 * Reports whether the pacing card should be shown, which starts true.
 */
public class WarplyPacingCardEventModel {
    /**
     * A new instance asks for the card to be shown.
     */
    private boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
