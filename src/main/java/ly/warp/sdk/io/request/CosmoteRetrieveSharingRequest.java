/*
 * Builds the JSON body that answers a wallet sharing with its sharing id and whether it is
 * accepted, along with a cache interval and a cache signature. The chainable setters store the id
 * and flag, and toJson reads them only when it runs, so they must be set before serialising.
 * Equality, hashing and the signature all come from the filter map, not from the body fields. The
 * cache interval alone decides whether caching is on.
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

public class CosmoteRetrieveSharingRequest {


    private final String KEY_MAPP = "wallet";
    private final String KEY_ACTION = "action";
    private final String KEY_ACTION_VALUE = "sharing_response";
    private final String KEY_SHARING_ID_KEY = "sharing_id";
    private final String KEY_ACCEPT_KEY = "accept";


    /**
     * Read by equals, hashCode and getSignature; the no-argument constructor leaves it empty.
     */
    private HashMap<String, String> mFilters;

    private long mCacheUpdateInterval;

    /**
     * Empty by default, so toJson sends an empty sharing_id unless setSharingId is called first.
     */
    private String mSharingId = "";
    private boolean mIsAccept = false;

    public CosmoteRetrieveSharingRequest() {
        mCacheUpdateInterval = 0;
        mFilters = new HashMap<String, String>();
    }

    /**
     * Afterwards both requests hold the same filter map object; the sharing id and accept flag are
     * not carried over and keep their defaults.
     */
    public CosmoteRetrieveSharingRequest(CosmoteRetrieveSharingRequest copy) {
        mCacheUpdateInterval = 0;

        if (copy != null) {
            mFilters = copy.mFilters;
            mCacheUpdateInterval = copy.mCacheUpdateInterval;
        }
    }

    @Override
    public boolean equals(Object object) {
        boolean equalFlag = false;

        if (object instanceof CosmoteRetrieveSharingRequest) {
            CosmoteRetrieveSharingRequest otherRequest   = (CosmoteRetrieveSharingRequest) object;
            // Only the filter maps decide equality, so two requests with different sharing ids or
            // accept flags still compare equal.
            equalFlag = (otherRequest == this) || mFilters == otherRequest.mFilters ||
                    (mFilters != null && mFilters.equals( otherRequest.mFilters ));
        }

        return equalFlag;
    }

    @Override
    public int hashCode() {
        return mFilters.hashCode();
    }


    public CosmoteRetrieveSharingRequest setSharingId(String sharingId)
    {
        mSharingId = sharingId;
        return this;
    }

    public CosmoteRetrieveSharingRequest setAccept(boolean acceptGift)
    {
        mIsAccept = acceptGift;
        return this;
    }



    public long getCacheUpdateInterval() {
        return mCacheUpdateInterval;
    }

    public CosmoteRetrieveSharingRequest setCacheUpdateInterval(long cacheUpdateInterval) {
        mCacheUpdateInterval = cacheUpdateInterval;

        // Negative values clamp to zero, e.g. -5 becomes 0 and isUseCache then returns false.
        if (mCacheUpdateInterval < 0) {
            mCacheUpdateInterval = 0;
        }

        return this;
    }

    public boolean isUseCache() {
        return mCacheUpdateInterval > 0;
    }

    public CosmoteRetrieveSharingRequest setUseCache(boolean useCache) {
        if (useCache) {
            // An existing positive interval is kept, so setCacheUpdateInterval(30) then
            // setUseCache(true) leaves 30; only a zero interval is raised to 600000.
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
            // Produces {"wallet": {"action": "sharing_response", "sharing_id": ..., "accept":
            // ...}}; putOpt skips a null value, so a null sharing id drops the sharing_id key.
            extraJson.putOpt(KEY_ACTION, KEY_ACTION_VALUE);
            extraJson.putOpt(KEY_SHARING_ID_KEY, mSharingId);
            extraJson.putOpt(KEY_ACCEPT_KEY, mIsAccept);

            bodyJsonObject.putOpt(KEY_MAPP, extraJson);
        } catch (JSONException e) {
            if (WarpConstants.DEBUG) {
                e.printStackTrace();
            }
        }

        return bodyJsonObject;
    }


    public String getSignature() {
        // An empty or null map hashes the fixed label instead, so every such request gets the same
        // signature.
        String signature = (mFilters != null && mFilters.size() > 0 ? String.valueOf(mFilters.hashCode()) : "default_cosmote_retrieve_sharing_request");

        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] sha256Digest = sha256.digest(signature.getBytes("UTF-8"));
            // The 32-byte SHA-256 digest becomes a 44-character Base64 string with no line breaks;
            // if hashing fails, the unhashed label is returned.
            signature = Base64.encodeToString(sha256Digest, Base64.NO_WRAP);
        } catch (NullPointerException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return signature;
    }


}
