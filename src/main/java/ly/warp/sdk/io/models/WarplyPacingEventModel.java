package ly.warp.sdk.io.models;

/**
 * Reports whether the pacing (step counting) service should run, which starts true.
 */
public class WarplyPacingEventModel {
    /**
     * A new instance reports that counting should run.
     */
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
