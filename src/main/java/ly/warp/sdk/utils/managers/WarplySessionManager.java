package ly.warp.sdk.utils.managers;

import android.app.Activity;

import ly.warp.sdk.utils.WarpUtils;

/**
 * Counts the SDK's started activities and queues a "session_start" event when the count goes
 * from 0 to 1 and a "session_end" event when it goes back to 0, only while lifecycle analytics
 * is enabled. Every activity calls all three methods from the matching lifecycle callback.
 */
public class WarplySessionManager {

    /**
     * A missed onStopActivity keeps this count above 0, and then no session_end is ever queued.
     */
    private static int mStartedActivities = 0;

    public static void onCreateActivity(Activity activity) {
        // Nothing to do: a session starts and ends with onStart/onStop.
    }

    public static void onStartActivity(Activity activity) {
        // The next screen starts before the previous one stops, so moving between screens never
        // reaches 0.
        mStartedActivities++;
        if (mStartedActivities == 1) {
            logSessionEvent(activity, "session_start");
        }
    }

    public static void onStopActivity(Activity activity) {
        // An onStop without a matching onStart drives the count below 0, and the next onStart then
        // does not reach 1.
        mStartedActivities--;
        if (mStartedActivities == 0) {
            logSessionEvent(activity, "session_end");
        }
    }

    private static void logSessionEvent(Activity activity, String eventId) {
        // The count changes even while analytics is off, so turning analytics on later does not
        // skew it.
        if (WarpUtils.getIsLIFECYCLEANALYTICSENABLED(activity)) {
            // The application context, as the database helper is a singleton that outlives screens.
            WarplyAnalyticsManager.queueEvent(activity.getApplicationContext(), eventId,
                    activity.getClass().getSimpleName(), null);
        }
    }
}
