package ly.warp.sdk.activities;

import android.app.Activity;

/**
 * Base of the SDK's web screens (WarpViewActivity); adds nothing to a plain Activity.
 */
public class WarpBaseActivity extends Activity {
}
