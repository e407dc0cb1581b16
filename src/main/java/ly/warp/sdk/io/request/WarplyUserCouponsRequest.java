/*
 * Builds the JSON body that asks for the user's coupons and also asks for their transaction and
 * communication data, along with a cache interval and a cache signature. The action sits at the
 * top level beside a fetch_data list, not inside a nested object. The filter map drives equality,
 * hashing and the signature. The cache interval alone decides whether caching is on.
 */
package ly.warp.sdk.io.request;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarplyUserCouponsRequest {


    private final String KEY_ACTION = "action";
    private final String KEY_ACTION_VALUE = "get_user_coupons";

    private final String KEY_FETCH_DATA = "fetch_data";
    private final String KEY_FETCH_TRANSACTION = "transaction";
    private final String KEY_FETCH_COMMUNICATION = "communication";



    /**
     * Read by equals, hashCode and getSignature; empty after the no-argument constructor.
     */
    private HashMap<String, String> mFilters;

    private long mCacheUpdateInterval;

    public WarplyUserCouponsRequest() {
        mCacheUpdateInterval = 0;
        mFilters = new HashMap<String, String>();
    }

    /**
     * The new request points at the same filter map object as copy; with a null copy the interval
     * stays 0.
     */
    public WarplyUserCouponsRequest(WarplyUserCouponsRequest copy) {
        mCacheUpdateInterval = 0;

        if (copy != null) {
            mFilters = copy.mFilters;
            mCacheUpdateInterval = copy.mCacheUpdateInterval;
        }
    }

    @Override
    public boolean equals(Object object) {
        boolean equalFlag = false;

        if (object instanceof WarplyUserCouponsRequest) {
            WarplyUserCouponsRequest otherRequest   = (WarplyUserCouponsRequest) object;
            // Equality rests only on the filter maps.
            equalFlag = (otherRequest == this) || mFilters == otherRequest.mFilters ||
                    (mFilters != null && mFilters.equals( otherRequest.mFilters ));
        }

        return equalFlag;
    }

    @Override
    public int hashCode() {
        // Equal filter maps give equal hash codes, matching equals.
        return mFilters.hashCode();
    }



    public long getCacheUpdateInterval() {
        return mCacheUpdateInterval;
    }

    public WarplyUserCouponsRequest setCacheUpdateInterval(long cacheUpdateInterval) {
        mCacheUpdateInterval = cacheUpdateInterval;

        // Clamps negatives to 0, so -10 becomes 0 and isUseCache returns false.
        if (mCacheUpdateInterval < 0) {
            mCacheUpdateInterval = 0;
        }

        return this;
    }

    public boolean isUseCache() {
        return mCacheUpdateInterval > 0;
    }

    public WarplyUserCouponsRequest setUseCache(boolean useCache) {
        if (useCache) {
            // Keeps an interval already above zero; otherwise sets 600000.
            mCacheUpdateInterval = (mCacheUpdateInterval > 0 ? mCacheUpdateInterval : 600000L);

        } else {
            mCacheUpdateInterval = 0;
        }

        return this;
    }


    public JSONObject toJson() {
        JSONObject bodyJsonObject = new JSONObject();

        try {
            // Top-level action with no wrapping object.
            bodyJsonObject.putOpt(KEY_ACTION, KEY_ACTION_VALUE);

            // The fetch_data array lists "transaction" then "communication" in that order.
            JSONArray keyList=new JSONArray();
            keyList.put(KEY_FETCH_TRANSACTION);
            keyList.put(KEY_FETCH_COMMUNICATION);

            bodyJsonObject.putOpt(KEY_FETCH_DATA, keyList);
        } catch (JSONException e) {
            if (WarpConstants.DEBUG) {
                e.printStackTrace();
            }
        }

        return bodyJsonObject;
    }


    public String getSignature() {
        // An empty or null map makes the fixed label the hash input, so such requests all share
        // one signature.
        String signature = (mFilters != null && mFilters.size() > 0 ? String.valueOf(mFilters.hashCode()) : "default_user_coupon_request");

        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] sha256Digest = sha256.digest(signature.getBytes("UTF-8"));
            // The 32-byte digest encodes to 44 Base64 characters with NO_WRAP; on failure the
            // unhashed label is returned.
            signature = Base64.encodeToString(sha256Digest, Base64.NO_WRAP);
        } catch (NullPointerException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return signature;
    }


}
