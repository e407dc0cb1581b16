package ly.warp.sdk.utils.managers;

import android.content.Context;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues analytics events in the database; PushEventsClickedWorkerService sends them later.
 * An event is {"event_id", "page_id" (when given), "time" (seconds), "action_metadata" (when given)}.
 */
public class WarplyAnalyticsManager {

    /**
     * Queues a "push_ack" event (the user opened a push notification) carrying the given data.
     */
    public static void logUserEngagedPush(JSONObject data) {
        queueEvent(Warply.getWarplyContext(), "push_ack", null, data);
    }

    static void queueEvent(Context context, String eventId, String pageId, JSONObject data) {
        try {
            JSONObject event = new JSONObject();
            event.put("event_id", eventId);
            // A null value leaves the key out.
            event.put("page_id", pageId);
            // Whole seconds, truncated: 12,999 ms becomes 12.
            event.put("time", System.currentTimeMillis() / 1000);
            // A null data leaves action_metadata out, as with page_id.
            event.put("action_metadata", data);
            WarplyDBHelper.getInstance(context).addEvent(event);
        } catch (JSONException e) {
            // An event that fails to build is logged and dropped. It never reaches the queue.
            WarpUtils.warn("[WARP Trace] Failed to queue analytics event " + eventId, e);
        }
    }
}
