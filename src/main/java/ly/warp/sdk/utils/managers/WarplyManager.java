package ly.warp.sdk.utils.managers;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.callbacks.PacingDetailsHook;
import ly.warp.sdk.io.callbacks.VolleyTransformer;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.models.Consumer;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.CouponsetsList;
import ly.warp.sdk.io.models.PacingDetails;
import ly.warp.sdk.io.request.CosmoteRetrieveSharingRequest;
import ly.warp.sdk.io.request.CosmoteSharingRequest;
import ly.warp.sdk.io.request.PacingDetailsRequest;
import ly.warp.sdk.io.request.WarplyConsumerRequest;
import ly.warp.sdk.io.request.WarplyGetCouponsetsRequest;
import ly.warp.sdk.io.request.WarplyInboxRequest;
import ly.warp.sdk.io.request.WarplyRedeemCouponRequest;
import ly.warp.sdk.io.request.WarplyUserCouponsRequest;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.WarplyProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's server calls. Each posts its request's body to {base_url}/api/{app_uuid}/context
 * through Volley; the user's calls carry the signed-in user's access token. Answers pass through
 * VolleyTransformer, so a status other than 1 arrives as onFailure(status).
 */
public class WarplyManager {

    /**
     * Created on first use by getRequestQueue and then shared by every call; only that
     * synchronized method sets it.
     */
    private static RequestQueue mRequestQueue;

    /* Device calls */

    /** Registers this device; the result holds its web_id and api_key. */
    public static void registerDevice(CallbackReceiver<JSONObject> receiver) {
        JSONObject body = new JSONObject();
        try {
            body.put("device", new JSONObject()
                    .put("action", "register")
                    .put("app_uuid", WarplyProperty.getAppUuid(Warply.getWarplyContext())));
        } catch (JSONException e) {
            // Never thrown: every key and value is a plain string.
        }
        // Sent without the Authorization header, so registering needs no stored access token.
        post(body, false, receiver);
    }

    /** Fetches the campaigns; Warply.getInbox adds the cache around this. */
    public static void getCampaigns(WarplyInboxRequest request, CallbackReceiver<CampaignList> receiver) {
        // optJSONArray yields null when "result" is missing or not an array, and that null is what
        // reaches CampaignList.
        post(request.toJson(), false, map(receiver, response -> new CampaignList(response.optJSONArray("result"))));
    }

    /** Fetches the couponsets and hands them to WarplyManagerHelper. */
    public static void getCouponsets(WarplyGetCouponsetsRequest request, CallbackReceiver<CouponsetsList> receiver) {
        post(request.toJson(), false, map(receiver, response -> {
            CouponsetsList couponsets = new CouponsetsList(response.optJSONArray("result"));
            // The helper's couponsets change only on success; a failed call leaves the previous
            // ones in place.
            WarplyManagerHelper.setCouponsets(couponsets);
            return couponsets;
        }));
    }

    /** Sends queued analytics events; the result counts the stored ones. */
    public static void sendAnalyticsEvents(JSONArray events, CallbackReceiver<JSONObject> receiver) {
        JSONObject body = new JSONObject();
        try {
            body.put("analytics", new JSONObject().put("action", "events").put("events", events));
        } catch (JSONException e) {
            // Never thrown: the keys are plain strings.
        }
        post(body, false, receiver);
    }

    /* User calls */

    public static void getConsumer(WarplyConsumerRequest request, CallbackReceiver<Consumer> receiver) {
        // optJSONObject yields null when "result" is missing or not an object, and that null
        // reaches Consumer.
        post(request.toJson(), true, map(receiver, response -> new Consumer(response.optJSONObject("result"))));
    }

    /** Fetches the user's coupons and hands them to WarplyManagerHelper. */
    public static void getUserCoupons(WarplyUserCouponsRequest request, CallbackReceiver<CouponList> receiver) {
        post(request.toJson(), true, map(receiver, response -> {
            CouponList coupons = new CouponList(response.optJSONArray("result"));
            // The helper's coupon list changes only on success; a failed call leaves the previous
            // one in place.
            WarplyManagerHelper.setCouponList(coupons);
            return coupons;
        }));
    }

    /** Buys a coupon of the couponset; the response's result is the new coupon. */
    public static void redeemCoupon(WarplyRedeemCouponRequest request, CallbackReceiver<JSONObject> receiver) {
        post(request.toJson(), true, receiver);
    }

    /** The response's result holds the sharing's status and modal_text. */
    public static void cosmoteSharing(CosmoteSharingRequest request, CallbackReceiver<JSONObject> receiver) {
        post(request.toJson(), true, receiver);
    }

    /** Accepts or rejects a sharing. */
    public static void cosmoteRetrieveSharing(CosmoteRetrieveSharingRequest request, CallbackReceiver<JSONObject> receiver) {
        post(request.toJson(), true, receiver);
    }

    public static void getPacingDetails(PacingDetailsRequest request, CallbackReceiver<PacingDetails> receiver) {
        // PacingDetailsHook, not map(), turns the response into PacingDetails, and it is given the
        // request's signature.
        post(request.toJson(), true, new PacingDetailsHook(receiver, request.getSignature()));
    }

    /* Transport */

    private interface Mapper<T> {
        T map(JSONObject response);
    }

    /** Turns a receiver of T into a receiver of the raw response. */
    private static <T> CallbackReceiver<JSONObject> map(final CallbackReceiver<T> receiver, final Mapper<T> mapper) {
        return new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Runs only for answers that VolleyTransformer passes on as successes; exceptions
                // thrown by the mapper are not caught here.
                receiver.onSuccess(mapper.map(result));
            }

            @Override
            public void onFailure(int errorCode) {
                // Failures pass the code through unchanged, and the mapper never runs.
                receiver.onFailure(errorCode);
            }
        };
    }

    /**
     * Posts the body as JSON; with withToken the user's access token goes along as a Bearer
     * header. Not cached and not retried, so a purchase is never sent twice.
     */
    private static void post(JSONObject body, boolean withToken, CallbackReceiver<JSONObject> receiver) {
        Context context = Warply.getWarplyContext();
        String url = WarplyProperty.getBaseUrl(context) + "/api/" + WarplyProperty.getAppUuid(context) + "/context";
        // Captured by the request's getHeaders override and filled before the request is queued;
        // without withToken it stays empty.
        final Map<String, String> headers = new HashMap<>();
        // The token is read when each call is made, so a token saved after an earlier call is used
        // by the next one.
        if (withToken)
            headers.put("Authorization", "Bearer " + WarplyDBHelper.getInstance(context).getAuthValue("access_token"));

        // One object is both the success and the error listener, so every outcome reaches the
        // receiver through it.
        VolleyTransformer transformer = new VolleyTransformer(receiver);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, transformer, transformer) {
            @Override
            public Map<String, String> getHeaders() {
                // This replaces Volley's default headers, which are empty.
                return headers;
            }
        };
        request.setShouldCache(false);
        // Volley's default timeout is 2500 ms, so this allows 10 s with 0 retries; a request that
        // times out fails and is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 4, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue(context).add(request);
    }

    /**
     * Synchronized so that two threads calling at once still get the same queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        // The queue uses the application context, so it does not hold on to the screen that first
        // called.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return mRequestQueue;
    }
}
