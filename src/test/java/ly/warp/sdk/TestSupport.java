package ly.warp.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.WarplyProperty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

/** Does the hosting app's part for the tests: data, the stand-in, init, the signed-in user. */
public final class TestSupport {

    public static final String TOKEN = "token-1";
    public static final String OTHER_TOKEN = "token-2";

    private TestSupport() {
    }

    /** A consumer with coupons and steps, campaigns in each row, a buyable and a locked couponset, a pending sharing. */
    public static JSONObject data() throws Exception {
        JSONObject consumers = new JSONObject()
                .put(TOKEN, consumer("Maria", "Papa", 150, new JSONArray()
                        .put(coupon("USED1", 0, "3.5"))
                        .put(coupon("ACT1", 1, "5"))
                        .put(coupon("ACT2", 1, "2"))))
                .put(OTHER_TOKEN, consumer("Nikos", "Pap", 0, new JSONArray().put(coupon("GIFT1", 1, "5"))));
        JSONArray campaigns = new JSONArray()
                .put(campaign("deals-1", "deals_for_you", "Deal one", ""))
                .put(campaign("gifts-1", "gifts_for_you ", "Gift one", "{\"ccms_offer\":\"true\"}"))
                .put(campaign("gifts-2", "gifts_for_you", "Gift two", ""))
                .put(campaign("more-1", "more_for_you", "More one", ""))
                .put(campaign("lucky-1", "lucky_draw", "Lucky one", ""))
                .put(campaign("quest-1", "questionnaire", "Quest one", ""));
        JSONArray couponsets = new JSONArray()
                .put(new JSONObject().put("uuid", "set-buy").put("name", "Five").put("buyable", true).put("points", 100)
                        .put("discount", "5").put("description", "desc").put("terms", "terms text"))
                .put(new JSONObject().put("uuid", "set-locked").put("name", "Ten").put("buyable", false).put("points", 10));
        JSONObject sharings = new JSONObject()
                .put("share-1", new JSONObject().put("status", "pending").put("modal_text", "Nikos sends a coupon")
                        .put("coupon", coupon("GIFT1", 1, "5")).put("owner", OTHER_TOKEN))
                .put("share-2", new JSONObject().put("status", "reject").put("modal_text", "Returned to you")
                        .put("coupon", coupon("GIFT2", 1, "5")).put("owner", OTHER_TOKEN));
        return new JSONObject().put("consumers", consumers).put("campaigns", campaigns)
                .put("couponsets", couponsets).put("sharings", sharings);
    }

    static JSONObject consumer(String first, String last, int points, JSONArray coupons) throws Exception {
        return new JSONObject().put("first_name", first).put("last_name", last).put("image_url", "")
                .put("points", points).put("coupons", coupons)
                .put("steps", new JSONObject().put("day", 1200).put("week", 8400).put("month", 36000));
    }

    public static JSONObject coupon(String code, int status, String discount) throws Exception {
        return new JSONObject().put("coupon", code).put("status", status).put("discount", discount)
                .put("name", "Coupon " + code).put("description", "About " + code).put("expiration", "2030-01-01");
    }

    public static JSONObject campaign(String uuid, String category, String title, String extra) throws Exception {
        return new JSONObject().put("session_uuid", uuid).put("offer_category", category).put("title", title)
                .put("index_url", "http://127.0.0.1/" + uuid + ".html").put("logo_url", "").put("extra_fields", extra);
    }

    /** The port of the settings' base URL, where the stand-in listens. */
    public static int port() {
        // Uri.getPort gives -1 when the base URL names no port.
        return Uri.parse(WarplyProperty.getBaseUrl(RuntimeEnvironment.getApplication())).getPort();
    }

    /**
     * Resets what lives on between tests, starts the stand-in (when data is given), initialises the
     * library and hands in the signed-in user's tokens, as the hosting app does.
     */
    public static StandInServer start(JSONObject data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Static state from an earlier test is cleared before init, so init builds a fresh
        // database helper and sees no old campaigns or consumer.
        reset(WarplyDBHelper.class, null);
        WarplyManagerHelper.setUniqueCampaignList(new HashMap<>());
        WarplyManagerHelper.setConsumer(null);
        StandInServer server = data == null ? null : StandInServer.start(port(), data);
        Warply.getInitializer(app).init();
        // Tokens are saved after init, on the helper init has just created.
        WarplyDBHelper.getInstance(app).saveTokens(TOKEN, "refresh-1");
        WarplyDBHelper.getInstance(app).saveClientAccess("client-1", "secret-1");
        return server;
    }

    /** Sets a static field of the class to the value (singletons that outlive a test). */
    public static void reset(Class<?> type, Object value) throws Exception {
        // Only fields whose declared type is exactly this class are set. The value must be
        // assignable to that type. A static final field cannot be set this way and makes this
        // throw.
        for (Field field : type.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                field.set(null, value);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // A condition that already holds returns at once, without running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            // BaseFragmentActivity's callbacks interrupt the thread they run on.
            Thread.interrupted();
            // Sleep would throw InterruptedException at once if the flag were still set, so it is
            // cleared first. The sleep gives background threads time to work.
            Thread.sleep(20);
        }
    }
}
