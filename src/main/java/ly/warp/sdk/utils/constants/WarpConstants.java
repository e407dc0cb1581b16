package ly.warp.sdk.utils.constants;

/**
 * Constants shared across the SDK.
 */
public class WarpConstants {

    /** When true, WarpUtils.log and WarpUtils.verbose write to logcat and errors print stack traces. */
    public static final boolean DEBUG = false;
}
