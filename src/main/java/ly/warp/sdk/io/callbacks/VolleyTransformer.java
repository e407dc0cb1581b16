/*
 * Bridges Volley replies to a CallbackReceiver of JSONObject. An error becomes a numeric code: a
 * negative value for no connection, parse, missing server response, timeout or other failures, or
 * else the HTTP status. A successful reply first copies any context.device_status and
 * context.application_data values into WarpUtils settings, even when no listener is set. It is
 * then logged and routed to onSuccess or onFailure by its code, token_type, tokens/result or
 * status fields.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.Warply;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyProperty;

import org.json.JSONObject;

public class VolleyTransformer implements Response.Listener<JSONObject>, Response.ErrorListener {

    private static final String WARPLY_STATUS = "status";

    /**
     * Receives the mapped result; when it is null, errors are ignored and successes only update
     * the stored settings.
     */
    private final CallbackReceiver<JSONObject> mListener;

    public VolleyTransformer(CallbackReceiver<JSONObject> listener) {
        mListener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // With no listener, an error is dropped without even being logged.
        if (mListener == null)
            return;
        // -6 is the fallback code when no branch below matches and the error carries no network
        // response.
        int resultCode = -6;
        // The type checks run in order, so a NoConnectionError gives -1, a ParseError -2 and a
        // TimeoutError -5.
        if (NoConnectionError.class.isInstance(error)) {
            resultCode = -1;
        } else if (ParseError.class.isInstance(error)) {
            resultCode = -2;
        } else if (ServerError.class.isInstance(error)) {
            // A ServerError may lack a networkResponse; the dereference then throws and the code
            // falls back to -3.
            try {
                resultCode = error.networkResponse.statusCode;
            } catch (NullPointerException e) {
                resultCode = -3;
            }
        } else if (TimeoutError.class.isInstance(error)) {
            resultCode = -5;
        } else if (error.networkResponse != null) {
            resultCode = error.networkResponse.statusCode;
        }
        WarpUtils.warn("[WARP Trace] Warply Connection Error: " + resultCode, error);
        mListener.onFailure(resultCode);
    }

    @Override
    public void onResponse(JSONObject response) {

        // The context block is applied before the listener check, so device and application
        // settings are stored even when no listener was given.
        if (response != null && response.optJSONObject("context") != null) {

            if (response.optJSONObject("context").optJSONObject("device_status") != null) {

                // optBoolean and optString give false or an empty string for a missing key, so
                // these stored values are overwritten rather than left unchanged.
                WarpUtils.setIsWarped(Warply.getWarplyContext(),
                        response.optJSONObject("context").optJSONObject("device_status")
                                .optBoolean("warped"));

                WarpUtils.setDeviceId(Warply.getWarplyContext(),
                        response.optJSONObject("context").optJSONObject("device_status")
                                .optString("device_id"));

                WarpUtils.setIsDeviceIdSaved(Warply.getWarplyContext(),
                        response.optJSONObject("context").optJSONObject("device_status")
                                .optBoolean("device_id_saved"));

                // The application_info object is stored whole, then its sdk_version and
                // app_version are saved on their own.
                if (response.optJSONObject("context").optJSONObject("device_status")
                        .optJSONObject("application_info") != null) {

                    WarpUtils.setAppDataObject(Warply.getWarplyContext(),
                            response.optJSONObject("context").optJSONObject("device_status")
                                    .optJSONObject("application_info"));

                    WarpUtils.setSDKVersion(Warply.getWarplyContext(),
                            response.optJSONObject("context").optJSONObject("device_status")
                                    .optJSONObject("application_info")
                                    .optString("sdk_version"));

                    WarpUtils.setAppVersion(Warply.getWarplyContext(),
                            response.optJSONObject("context").optJSONObject("device_status")
                                    .optJSONObject("application_info")
                                    .optString("app_version"));

                }

                // The device_info object is stored whole, then split into OS version, manufacturer
                // and carrier name.
                if (response.optJSONObject("context").optJSONObject("device_status")
                        .optJSONObject("device_info") != null) {

                    WarpUtils.setDeviceInfoObject(Warply.getWarplyContext(),
                            response.optJSONObject("context").optJSONObject("device_status")
                                    .optJSONObject("device_info"));

                    WarpUtils.setOSVersion(Warply.getWarplyContext(),
                            response.optJSONObject("context").optJSONObject("device_status")
                                    .optJSONObject("device_info")
                                    .optString("os_version"));

                    WarpUtils.setDeviceBrand(Warply.getWarplyContext(),
                            response.optJSONObject("context").optJSONObject("device_status")
                                    .optJSONObject("device_info")
                                    .optString("manufacturer"));

                    WarpUtils.setCarrierName(Warply.getWarplyContext(),
                            response.optJSONObject("context").optJSONObject("device_status")
                                    .optJSONObject("device_info")
                                    .optString("carrier_name"));
                }
            }

            if (response.optJSONObject("context").optJSONObject("application_data") != null
                    ) {

                WarpUtils.setIsAPPDATAENABLED(Warply.getWarplyContext(),
                        response.optJSONObject("context")
                                .optJSONObject("application_data").
                                optBoolean("APPLICATION_DATA_ENABLED"));

                WarpUtils.setIsDEVICEINFOENABLED(Warply.getWarplyContext(),
                        response.optJSONObject("context")
                                .optJSONObject("application_data").
                                optBoolean("DEVICE_INFO_ENABLED"));

                // Unlike the two flags above, a missing lifecycle analytics flag reads as true, so
                // it stays on unless the server sends false.
                WarpUtils.setIsLIFECYCLEANALYTICSENABLED(Warply.getWarplyContext(),
                        response.optJSONObject("context")
                                .optJSONObject("application_data").
                                optBoolean("LIFECYCLE_ANALYTICS_ENABLED", true));
            }

        }

        if (mListener == null)
            return;

        WarpUtils.log("**************** WARPLY Response *****************");

        WarpUtils.verbose("[WARP Trace] HTTP Web Id: " + WarpUtils.getWebId(Warply.INSTANCE.mContext.get()));
        WarpUtils.verbose("[WARP Trace] HTTP API Key: " + WarplyProperty.getAppUuid(Warply.INSTANCE.mContext.get()));

        if (response != null) {
            try {
                WarpUtils.log("[WARP Trace] Response: ");
                // Long bodies are logged in 1000-character chunks: a 2500-character body logs the
                // slices starting at 0, 1000 and 2000, the last holding 500 characters. Shorter
                // bodies are logged once, indented by 2.
                if (response.toString().length() > 1000) {
                    for (int i = 0; i < response.toString().length(); i += 1000) {
                        if (i + 1000 < response.toString().length()) {
                            WarpUtils.log(response.toString().substring(i, i + 1000));
                        } else {
                            WarpUtils.log(response.toString().substring(i, response.toString().length()));
                        }
                    }
                } else {
                    WarpUtils.log("[WARP Trace] Request: " + response.toString(2));
                }
            } catch (Exception e) {
                WarpUtils.warn("[WARP Trace] Failed conversting JSON to string", e);
            }
            WarpUtils.log("*************************************************");
            // Replies carrying code or token_type succeed whatever their status. Replies carrying
            // tokens succeed only when result is 1; otherwise result is passed as the failure
            // code, 0 if absent.
            if (response.has("code")) {
                mListener.onSuccess(response);
                return;
            } else if (response.has("token_type")) {
                mListener.onSuccess(response);
                return;
            } else if (response.has("tokens")) {
                if (response.optInt("result") == 1) {
                    mListener.onSuccess(response);
                    return;
                } else {
                    mListener.onFailure(response.optInt("result"));
                    return;
                }
            }
            // Every other reply is judged by status; a missing status reads as 0 and so fails.
            int serverResult = response.optInt(WARPLY_STATUS);
            if (serverResult != 1) {
                // Status 9 also resets the stored web id before failing, but only once Warply is
                // initialized.
                if (serverResult == 9 && Warply.isInitialized()) {
                    Warply.resetWarplyWebId();
                }
                WarpUtils.log("************* WARPLY Request Error ********************");
                WarpUtils.log("[WARP Trace] Warply Request Error: " + serverResult);
                WarpUtils.log("*******************************************************");
                mListener.onFailure(serverResult);
                return;
            }
        }
        // Reached for status 1 and for a null response, which is passed to onSuccess as null.
        mListener.onSuccess(response);
    }

}
