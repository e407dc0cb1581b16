package ly.warp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the time of the last inbox fetch for each request signature.
 */
public class WarplyPreferences {

    /**
     * This is a separate file from WarpUtils's, so clearing it drops only the fetch times.
     */
    private static final String PREFERENCES_NAME = "ly.warp.sdk.inbox_cache";

    private final SharedPreferences mPreferences;

    public WarplyPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Returns the time (ms) of the last fetch for this signature, or 0 when there was none. */
    public long getInboxLastCachedTimeStamp(String signature) {
        return mPreferences.getLong(signature, 0);
    }

    public void saveInboxLastCachedTimeStamp(String signature, long time) {
        // time should be in ms, because the cache interval it is compared with is in ms.
        mPreferences.edit().putLong(signature, time).apply();
    }

    /** Forgets every fetch time, so the next inbox request goes to the server. */
    public void clearInboxLastCachedTimeStamps() {
        mPreferences.edit().clear().apply();
    }
}
