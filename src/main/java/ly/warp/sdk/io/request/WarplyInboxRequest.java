package ly.warp.sdk.io.request;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarplyProperty;
import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body that asks for the campaigns in the app's language, nested under
 * "campaigns", and says how long a fetch may be answered from the cache.
 */
public class WarplyInboxRequest {

    private final String KEY_MAPP = "campaigns";
    private final String KEY_ACTION = "action";
    private final String KEY_ACTION_VALUE = "retrieve";
    private final String KEY_LANGUAGE = "language";

    /**
     * 0 means no caching. A positive value is the interval, in ms, during which a fetch may be
     * answered from the cache.
     */
    private long mCacheUpdateInterval = 0;

    public long getCacheUpdateInterval() {
        return mCacheUpdateInterval;
    }

    public WarplyInboxRequest setCacheUpdateInterval(long cacheUpdateInterval) {
        // A negative interval becomes 0, so caching stays off.
        mCacheUpdateInterval = Math.max(cacheUpdateInterval, 0);
        return this;
    }

    public boolean isUseCache() {
        // Caching is on exactly when the interval is positive, so setCacheUpdateInterval(0) and
        // setUseCache(false) have the same effect.
        return mCacheUpdateInterval > 0;
    }

    public WarplyInboxRequest setUseCache(boolean useCache) {
        if (useCache) {
            // A positive interval is kept; otherwise it is set to 600000 ms, which is ten minutes.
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
            extraJson.putOpt(KEY_ACTION, KEY_ACTION_VALUE);
            // The language is read from warply.properties on every call, so changing that setting
            // changes both the body and the signature.
            extraJson.putOpt(KEY_LANGUAGE, WarplyProperty.getLanguage(Warply.getWarplyContext()));

            bodyJsonObject.putOpt(KEY_MAPP, extraJson);
        } catch (JSONException e) {
            if (WarpConstants.DEBUG) {
                e.printStackTrace();
            }
        }

        return bodyJsonObject;
    }

    /**
     * The key under which the time of the last fetch is kept: a hash of the body, so requests
     * asking for the same campaigns share it.
     */
    public String getSignature() {
        // Hashes the body that is sent. The cache interval is not part of it, so requests that
        // differ only in interval share one timestamp.
        String signature = toJson().toString();

        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] sha256Digest = sha256.digest(signature.getBytes("UTF-8"));
            // NO_WRAP keeps the key on one line. A 32-byte SHA-256 digest becomes a 44-character
            // string.
            signature = Base64.encodeToString(sha256Digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // If hashing fails, the plain seed string is returned.
            e.printStackTrace();
        }

        return signature;
    }
}
