/*
 * Each call to toJson builds a new body from the fixed constants, and the class holds no
 * per-request state, so one instance can be reused. If building throws, the object built so far is
 * returned, and the stack trace is printed only in debug builds.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body that asks for the signed-in user's details, nested under "consumer_data".
 */
public class WarplyConsumerRequest {

    private final String KEY_MAPP = "consumer_data";
    private final String KEY_ACTION = "action";
    private final String KEY_ACTION_VALUE = "handle_user_details";
    private final String KEY_PROCESS = "process";
    private final String KEY_PROCESS_VALUE = "get";

    /**
     * Result: {"consumer_data":{"action":"handle_user_details","process":"get"}}, the same on
     * every call.
     */
    public JSONObject toJson() {
        JSONObject bodyJsonObject = new JSONObject();

        try {
            JSONObject extraJson = new JSONObject();
            extraJson.putOpt(KEY_ACTION, KEY_ACTION_VALUE);
            extraJson.putOpt(KEY_PROCESS, KEY_PROCESS_VALUE);

            bodyJsonObject.putOpt(KEY_MAPP, extraJson);
        } catch (JSONException e) {
            if (WarpConstants.DEBUG) {
                e.printStackTrace();
            }
        }

        return bodyJsonObject;
    }
}
