/*
 * Builds a fixed JSON body under "consumer_data" asking for step data through an integration get
 * operation, together with a cache interval and a cache signature. The body is built only from
 * constants, so every instance serialises to the same JSON whatever its state. The filter map
 * drives equality, hashing and the signature. The cache interval alone decides whether caching is
 * on.
 */
package ly.warp.sdk.io.request;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class PacingDetailsRequest {


    private final String KEY_MAPP = "consumer_data";
    private final String KEY_ACTION = "action";
    private final String KEY_ACTION_VALUE = "integration";
    private final String KEY_METHOD = "method";
    private final String KEY_METHOD_VALUE = "steps";
    private final String KEY_OPERATION = "operation";
    private final String KEY_OPERATION_VALUE = "get";




    /**
     * Read by equals, hashCode and getSignature; it starts empty, so the signature uses the
     * default label.
     */
    private HashMap<String, String> mFilters;

    private long mCacheUpdateInterval;

    private String mSharingId = "";


    public PacingDetailsRequest() {
        mCacheUpdateInterval = 0;
        mFilters = new HashMap<String, String>();
    }

    /**
     * The copy shares the source's filter map object and cache interval; a null source leaves the
     * interval at zero.
     */
    public PacingDetailsRequest(PacingDetailsRequest copy) {
        mCacheUpdateInterval = 0;

        if (copy != null) {
            mFilters = copy.mFilters;
            mCacheUpdateInterval = copy.mCacheUpdateInterval;
        }
    }

    @Override
    public boolean equals(Object object) {
        boolean equalFlag = false;

        if (object instanceof PacingDetailsRequest) {
            PacingDetailsRequest otherRequest   = (PacingDetailsRequest) object;
            // Only the filter maps decide equality; the cache interval does not count.
            equalFlag = (otherRequest == this) || mFilters == otherRequest.mFilters ||
                    (mFilters != null && mFilters.equals( otherRequest.mFilters ));
        }

        return equalFlag;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal filter maps yield equal hash codes.
        return mFilters.hashCode();
    }


    public PacingDetailsRequest setSharingId(String sharingId)
    {
        mSharingId = sharingId;
        return this;
    }



    public long getCacheUpdateInterval() {
        return mCacheUpdateInterval;
    }

    public PacingDetailsRequest setCacheUpdateInterval(long cacheUpdateInterval) {
        mCacheUpdateInterval = cacheUpdateInterval;

        // Negative input clamps to 0, e.g. -1 gives 0 and disables caching.
        if (mCacheUpdateInterval < 0) {
            mCacheUpdateInterval = 0;
        }

        return this;
    }

    public boolean isUseCache() {
        return mCacheUpdateInterval > 0;
    }

    public PacingDetailsRequest setUseCache(boolean useCache) {
        if (useCache) {
            // A positive interval survives; a zero interval becomes 600000.
            mCacheUpdateInterval = (mCacheUpdateInterval > 0 ? mCacheUpdateInterval : 600000L);

        } else {
            mCacheUpdateInterval = 0;
        }

        return this;
    }


    public JSONObject toJson() {
        JSONObject bodyJsonObject = new JSONObject();

        try {
            JSONObject extraJson = new JSONObject();
            // Always yields {"consumer_data": {"action": "integration", "method": "steps",
            // "operation": "get"}}, independent of any field.
            extraJson.putOpt(KEY_ACTION, KEY_ACTION_VALUE);
            extraJson.putOpt(KEY_METHOD, KEY_METHOD_VALUE);
            extraJson.putOpt(KEY_OPERATION, KEY_OPERATION_VALUE);
            bodyJsonObject.putOpt(KEY_MAPP, extraJson);
        } catch (JSONException e) {
            if (WarpConstants.DEBUG) {
                e.printStackTrace();
            }
        }

        return bodyJsonObject;
    }


    public String getSignature() {
        // With no filters the fixed label is hashed, so all such requests share one signature.
        String signature = (mFilters != null && mFilters.size() > 0 ? String.valueOf(mFilters.hashCode()) : "default_pacing_details_request");

        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] sha256Digest = sha256.digest(signature.getBytes("UTF-8"));
            // SHA-256 over the UTF-8 bytes, then Base64 without line wrapping, giving 44
            // characters; on failure the unhashed label is returned.
            signature = Base64.encodeToString(sha256Digest, Base64.NO_WRAP);
        } catch (NullPointerException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return signature;
    }


}
