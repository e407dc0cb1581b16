/*
 * Builds the JSON body that asks for information on one wallet sharing, named by its sharing id,
 * together with a cache interval and a cache signature. The id given to the chainable setter is
 * read only when toJson runs. Equality, hashing and the signature all derive from the filter map.
 * The cache interval alone decides whether caching is on.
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

public class CosmoteSharingRequest {


    private final String KEY_MAPP = "wallet";
    private final String KEY_ACTION = "action";
    private final String KEY_ACTION_VALUE = "sharing_info";
    private final String KEY_SHARING_ID_KEY = "sharing_id";


    /**
     * Source of equality, hash code and signature; starts empty in the no-argument constructor.
     */
    private HashMap<String, String> mFilters;

    private long mCacheUpdateInterval;

    /**
     * Empty unless setSharingId is called; toJson sends it as it stands.
     */
    private String mSharingId = "";


    public CosmoteSharingRequest() {
        mCacheUpdateInterval = 0;
        mFilters = new HashMap<String, String>();
    }

    /**
     * Both requests share one filter map object afterwards, and the sharing id is not copied.
     */
    public CosmoteSharingRequest(CosmoteSharingRequest copy) {
        mCacheUpdateInterval = 0;

        if (copy != null) {
            mFilters = copy.mFilters;
            mCacheUpdateInterval = copy.mCacheUpdateInterval;
        }
    }

    @Override
    public boolean equals(Object object) {
        boolean equalFlag = false;

        if (object instanceof CosmoteSharingRequest) {
            CosmoteSharingRequest otherRequest   = (CosmoteSharingRequest) object;
            // The sharing id and cache interval take no part; only the filter maps are compared.
            equalFlag = (otherRequest == this) || mFilters == otherRequest.mFilters ||
                    (mFilters != null && mFilters.equals( otherRequest.mFilters ));
        }

        return equalFlag;
    }

    @Override
    public int hashCode() {
        return mFilters.hashCode();
    }


    public CosmoteSharingRequest setSharingId(String sharingId)
    {
        mSharingId = sharingId;
        return this;
    }



    public long getCacheUpdateInterval() {
        return mCacheUpdateInterval;
    }

    public CosmoteSharingRequest setCacheUpdateInterval(long cacheUpdateInterval) {
        mCacheUpdateInterval = cacheUpdateInterval;

        // A negative interval clamps to 0, which turns caching off.
        if (mCacheUpdateInterval < 0) {
            mCacheUpdateInterval = 0;
        }

        return this;
    }

    public boolean isUseCache() {
        return mCacheUpdateInterval > 0;
    }

    public CosmoteSharingRequest setUseCache(boolean useCache) {
        if (useCache) {
            // Keeps a positive interval, so only a zero interval is raised to 600000.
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
            // Result shape: {"wallet": {"action": "sharing_info", "sharing_id": ...}}; putOpt
            // leaves out a null sharing id.
            extraJson.putOpt(KEY_ACTION, KEY_ACTION_VALUE);
            extraJson.putOpt(KEY_SHARING_ID_KEY, mSharingId);

            bodyJsonObject.putOpt(KEY_MAPP, extraJson);
        } catch (JSONException e) {
            if (WarpConstants.DEBUG) {
                e.printStackTrace();
            }
        }

        return bodyJsonObject;
    }


    public String getSignature() {
        // A non-empty map contributes the decimal text of its hashCode, which is then hashed; an
        // empty or null map falls back to the fixed label.
        String signature = (mFilters != null && mFilters.size() > 0 ? String.valueOf(mFilters.hashCode()) : "default_cosmote_sharing_request");

        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] sha256Digest = sha256.digest(signature.getBytes("UTF-8"));
            // On a hashing or encoding failure the stack trace is printed and the label or
            // hash-code text is returned unhashed.
            signature = Base64.encodeToString(sha256Digest, Base64.NO_WRAP);
        } catch (NullPointerException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return signature;
    }


}
