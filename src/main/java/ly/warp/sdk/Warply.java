package ly.warp.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.request.WarplyInboxRequest;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;

/**
 * The SDK's entry point: holds the application context, registers the device and fetches the
 * inbox of campaigns.
 */
public enum Warply {

    /**
     * A single-value enum, so there is exactly one instance per process.
     */
    INSTANCE;

    /** The application context, stored by init(); empty until then. */
    public WeakReference<Context> mContext = new WeakReference<>(null);

    /**
     * Shared by all getInbox requests. Only a successful fetch sets it.
     */
    private CampaignList mLastReceivedCampaigns;

    public static Context getWarplyContext() {
        return INSTANCE.mContext.get();
    }

    /** Whether init() has stored a context. */
    public static boolean isInitialized() {
        // Stays true after init() as long as the weakly held context is still reachable.
        return getWarplyContext() != null;
    }

    /** Forgets the web id, so the next init() registers the device again. */
    public static void resetWarplyWebId() {
        // Uses the stored context, so call this after init(). init() treats "" as no web id.
        WarpUtils.setWebId(getWarplyContext(), "");
    }

    public static WarplyInitializer getInitializer(Context context) {
        return new WarplyInitializer(context);
    }

    /** The campaigns of the last inbox fetch, or null before the first. */
    public CampaignList getLastReceivedCampaigns() {
        return mLastReceivedCampaigns;
    }

    /**
     * Fetches the campaigns, keeps them as the last received ones and hands them to
     * WarplyManagerHelper. A request that uses the cache is answered with the last campaigns,
     * without a fetch, while its interval since the last fetch has not passed.
     */
    public static void getInbox(WarplyInboxRequest request, final CallbackReceiver<CampaignList> receiver) {
        final WarplyPreferences preferences = new WarplyPreferences(getWarplyContext());
        final String signature = request.getSignature();
        // All three conditions must hold. The timestamp is kept per signature, but the answer is
        // the last campaigns fetched by any request. For example, with an interval of 60000, a
        // fetch 45000 ms ago answers from memory; one 70000 ms ago fetches again.
        if (request.isUseCache() && INSTANCE.mLastReceivedCampaigns != null
                && System.currentTimeMillis() - preferences.getInboxLastCachedTimeStamp(signature) < request.getCacheUpdateInterval()) {
            receiver.onSuccess(INSTANCE.mLastReceivedCampaigns);
            return;
        }

        WarplyManager.getCampaigns(request, new CallbackReceiver<CampaignList>() {
            @Override
            public void onSuccess(CampaignList result) {
                // The campaigns and timestamp are stored before the receiver runs, so a request
                // made inside onSuccess can use the cache.
                INSTANCE.mLastReceivedCampaigns = result;
                preferences.saveInboxLastCachedTimeStamp(signature, System.currentTimeMillis());
                WarplyManagerHelper.setUniqueCampaignList(result);
                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {
                // A failure leaves the last campaigns and the timestamp unchanged.
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Returned by getInitializer; init() stores the application context and, when no web id is
     * stored, registers the device and stores the web id and api key it gets.
     */
    public static class WarplyInitializer {

        private final Context mContext;

        private WarplyInitializer(Context context) {
            // The application context, so the reference never holds an Activity.
            mContext = context.getApplicationContext();
        }

        public void init() {
            // The context is stored before the web-id check, so it is set even when registration
            // is skipped.
            INSTANCE.mContext = new WeakReference<>(mContext);
            if (!TextUtils.isEmpty(WarpUtils.getWebId(mContext)))
                return;

            WarplyManager.registerDevice(new CallbackReceiver<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    // With no "result" object nothing is stored, so the next init() registers
                    // again. Missing keys are stored as "".
                    JSONObject device = result.optJSONObject("result");
                    if (device != null) {
                        WarpUtils.setWebId(mContext, device.optString("web_id"));
                        WarpUtils.setApiKey(mContext, device.optString("api_key"));
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    // Only logged. The web id stays empty, so the next init() tries again.
                    WarpUtils.warn("[WARP Trace] Device registration failed: " + errorCode, null);
                }
            });
        }
    }
}
