package ly.warp.sdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK settings from the assets file warply.properties.
 */
public class WarplyProperty {

    private static final String PROPERTIES_FILE = "warply.properties";

    private static final String KEY_APP_UUID = "app_uuid";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_PROGRESS_COLOR = "progress_color";
    private static final String KEY_PROGRESS_DRAWABLE = "progress_drawable";
    private static final String KEY_BASE_URL = "base_url";

    public static String getAppUuid(Context context) {
        return getProperty(context, KEY_APP_UUID);
    }

    public static String getLanguage(Context context) {
        return getProperty(context, KEY_LANGUAGE);
    }

    public static String getBaseUrl(Context context) {
        return getProperty(context, KEY_BASE_URL);
    }

    /** The colour of the web view's progress bar (#RRGGBB); grey when none is set. */
    public static int getProgressColor(Context context) {
        String color = getProperty(context, KEY_PROGRESS_COLOR);
        // Only an unset or blank value falls back to grey. A value that is set but cannot be read
        // makes parseColor throw IllegalArgumentException.
        return TextUtils.isEmpty(color) ? Color.GRAY : Color.parseColor(color);
    }

    /** The drawable named by progress_drawable, or null when there is none of that name. */
    public static Drawable getProgressDrawable(Context context) {
        // getIdentifier returns 0 when no drawable has that name, which is why the result is null.
        int id = context.getResources().getIdentifier(getProperty(context, KEY_PROGRESS_DRAWABLE),
                "drawable", context.getPackageName());
        return id != 0 ? context.getDrawable(id) : null;
    }

    /** Returns the trimmed value of the key, or "" when the file or the key is missing. */
    private static String getProperty(Context context, String key) {
        // The file is opened and parsed again on every call, so each getter costs one asset read.
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(PROPERTIES_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            WarpUtils.warn("Failed reading " + PROPERTIES_FILE, e);
        }
        // trim removes stray spaces around values in the file.
        return properties.getProperty(key, "").trim();
    }
}
