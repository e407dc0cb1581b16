/*
 * The class has three kinds of static helpers: accessors that read and write one private
 * SharedPreferences file under fixed keys, logcat wrappers under one tag, and builders for
 * animations and progress drawables plus a visibility switch. Every write goes through putString
 * or putBoolean, which use apply, so a getter called right afterwards sees the new value while the
 * disk write happens in the background. Each getter shown falls back to an empty string or to true
 * when its key was never written. All methods need a non-null Context.
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONObject;

/**
 * Stored device and user values (SharedPreferences), logging and small view helpers.
 */
public class WarpUtils {

    private static final String TAG = "WarplySDK";
    /**
     * Every stored value lives in this one file, so renaming it makes every getter return its
     * default on devices that already hold values.
     */
    private static final String PREFERENCES_NAME = "ly.warp.sdk.preferences";

    /**
     * These strings are the names on disk, so renaming a key has the same effect for that one
     * value.
     */
    private static final String PREFERENCES_KEY_WEB_ID = "web_id";
    private static final String PREFERENCES_KEY_API_KEY = "api_key";
    private static final String PREFERENCES_KEY_USER_TAG = "user_tag";
    private static final String PREFERENCES_KEY_IS_WARPED = "is_warped";
    private static final String PREFERENCES_KEY_DEVICE_ID = "device_id";
    private static final String PREFERENCES_KEY_DEVICE_ID_SAVED = "device_id_saved";
    private static final String PREFERENCES_KEY_APP_DATA = "app_data";
    private static final String PREFERENCES_KEY_SDK_VERSION = "sdk_version";
    private static final String PREFERENCES_KEY_APP_VERSION = "app_version";
    private static final String PREFERENCES_KEY_DEVICE_INFO = "device_info";
    private static final String PREFERENCES_KEY_OS_VERSION = "os_version";
    private static final String PREFERENCES_KEY_DEVICE_BRAND = "device_brand";
    private static final String PREFERENCES_KEY_CARRIER_NAME = "carrier_name";
    private static final String PREFERENCES_KEY_APP_DATA_ENABLED = "app_data_enabled";
    private static final String PREFERENCES_KEY_DEVICE_INFO_ENABLED = "device_info_enabled";
    private static final String PREFERENCES_KEY_LIFECYCLE_ANALYTICS_ENABLED = "lifecycle_analytics_enabled";
    private static final String PREFERENCES_KEY_GIFTS_POPUP = "gifts_popup";
    private static final String PREFERENCES_KEY_MORE_POPUP = "more_popup";

    /* Stored values */

    public static String getWebId(Context context) {
        return getPreferences(context).getString(PREFERENCES_KEY_WEB_ID, "");
    }

    public static void setWebId(Context context, String webId) {
        putString(context, PREFERENCES_KEY_WEB_ID, webId);
    }

    public static String getApiKey(Context context) {
        return getPreferences(context).getString(PREFERENCES_KEY_API_KEY, "");
    }

    public static void setApiKey(Context context, String apiKey) {
        putString(context, PREFERENCES_KEY_API_KEY, apiKey);
    }

    public static String getUserTag(Context context) {
        return getPreferences(context).getString(PREFERENCES_KEY_USER_TAG, "");
    }

    public static void setUserTag(Context context, String userTag) {
        putString(context, PREFERENCES_KEY_USER_TAG, userTag);
    }

    public static void setIsWarped(Context context, boolean isWarped) {
        putBoolean(context, PREFERENCES_KEY_IS_WARPED, isWarped);
    }

    public static void setDeviceId(Context context, String deviceId) {
        putString(context, PREFERENCES_KEY_DEVICE_ID, deviceId);
    }

    public static void setIsDeviceIdSaved(Context context, boolean isSaved) {
        putBoolean(context, PREFERENCES_KEY_DEVICE_ID_SAVED, isSaved);
    }

    /**
     * The object is stored as its JSON text, and toString is called on it, so appData must not be
     * null.
     */
    public static void setAppDataObject(Context context, JSONObject appData) {
        putString(context, PREFERENCES_KEY_APP_DATA, appData.toString());
    }

    public static void setSDKVersion(Context context, String version) {
        putString(context, PREFERENCES_KEY_SDK_VERSION, version);
    }

    public static void setAppVersion(Context context, String version) {
        putString(context, PREFERENCES_KEY_APP_VERSION, version);
    }

    /**
     * Stored as JSON text like the app data; deviceInfo must not be null.
     */
    public static void setDeviceInfoObject(Context context, JSONObject deviceInfo) {
        putString(context, PREFERENCES_KEY_DEVICE_INFO, deviceInfo.toString());
    }

    public static void setOSVersion(Context context, String version) {
        putString(context, PREFERENCES_KEY_OS_VERSION, version);
    }

    public static void setDeviceBrand(Context context, String brand) {
        putString(context, PREFERENCES_KEY_DEVICE_BRAND, brand);
    }

    public static void setCarrierName(Context context, String carrierName) {
        putString(context, PREFERENCES_KEY_CARRIER_NAME, carrierName);
    }

    public static void setIsAPPDATAENABLED(Context context, boolean enabled) {
        putBoolean(context, PREFERENCES_KEY_APP_DATA_ENABLED, enabled);
    }

    public static void setIsDEVICEINFOENABLED(Context context, boolean enabled) {
        putBoolean(context, PREFERENCES_KEY_DEVICE_INFO_ENABLED, enabled);
    }

    public static void setIsLIFECYCLEANALYTICSENABLED(Context context, boolean enabled) {
        putBoolean(context, PREFERENCES_KEY_LIFECYCLE_ANALYTICS_ENABLED, enabled);
    }

    /** Lifecycle analytics is enabled until the server says otherwise. */
    public static boolean getIsLIFECYCLEANALYTICSENABLED(Context context) {
        return getPreferences(context).getBoolean(PREFERENCES_KEY_LIFECYCLE_ANALYTICS_ENABLED, true);
    }

    public static void setGiftsPopup(Context context, boolean show) {
        putBoolean(context, PREFERENCES_KEY_GIFTS_POPUP, show);
    }

    public static void setMorePopup(Context context, boolean show) {
        putBoolean(context, PREFERENCES_KEY_MORE_POPUP, show);
    }

    /** The gifts and more popups show until the user dismisses them. */
    public static boolean getGiftsPopup(Context context) {
        return getPreferences(context).getBoolean(PREFERENCES_KEY_GIFTS_POPUP, true);
    }

    public static boolean getMorePopup(Context context) {
        return getPreferences(context).getBoolean(PREFERENCES_KEY_MORE_POPUP, true);
    }

    /**
     * Opens the file by name on each call; the platform keeps one SharedPreferences instance per
     * name, so repeated calls do not reread the disk.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so
        // callers never block and never learn of a failed disk write.
        getPreferences(context).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /* Logging */

    public static void log(String message) {
        // Prints only when WarpConstants.DEBUG is true; verbose works the same way.
        if (WarpConstants.DEBUG)
            Log.i(TAG, message);
    }

    public static void verbose(String message) {
        if (WarpConstants.DEBUG)
            Log.v(TAG, message);
    }

    /**
     * Unlike log and verbose, warnings reach logcat in every build, so JSON and properties
     * failures stay visible.
     */
    public static void warn(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }

    /* Views */

    /** A slow endless pulse: the view grows a little and fades, then back. */
    public static Animation getPulseAnimation() {
        // Both pivots are 0.5 relative to the view itself, so the view grows to 110% around its
        // centre rather than from its top-left corner.
        ScaleAnimation scale = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(1f, 0.5f);
        // Passing true makes the two children share the set's interpolator, so scale and fade stay
        // in step.
        AnimationSet pulse = new AnimationSet(true);
        for (Animation animation : new Animation[]{scale, alpha}) {
            // Each child repeats without end in REVERSE mode, so one pulse is 800 ms out plus 800
            // ms back, 1.6 s in all, until the view's animation is cleared.
            animation.setDuration(800);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            pulse.addAnimation(animation);
        }
        return pulse;
    }

    /** A progress drawable for a horizontal ProgressBar: a bar of the colour over a clear track. */
    public static Drawable getHorizontalProgressDrawable(int color) {
        // Layer 0 is the clear track and layer 1 the coloured bar, clipped from the left by level;
        // at progress 40 of max 100 the level is 4000 of 10000, so 40% of the width is coloured.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT),
                new ClipDrawable(new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL)});
        // ProgressBar finds the layers by these standard ids to know which one takes the progress
        // level.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    /** Sets the visibility at once; a view that becomes visible fades in. */
    public static void animateVisibility(View view, int visibility) {
        // Returning early keeps an already visible view from fading in again when it is shown
        // twice.
        if (view.getVisibility() == visibility)
            return;
        view.setVisibility(visibility);
        // Only the change to VISIBLE animates, with alpha going from 0 to 1 over 200 ms; INVISIBLE
        // and GONE take effect at once with no fade-out.
        if (visibility == View.VISIBLE) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(200);
            view.startAnimation(fadeIn);
        }
    }
}
