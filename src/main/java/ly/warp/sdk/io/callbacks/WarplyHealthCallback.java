/*
 * Callback that hands a single step count to its implementer.
 */
package ly.warp.sdk.io.callbacks;

public interface WarplyHealthCallback {

    public void onStepCount(long stepCount);

}
