/*
 * Runs the SDK's request layer and its screens under Robolectric against a local HTTP server that
 * TestSupport starts from the JSON in data. Each test checks both what the UI shows and what the
 * server's state holds afterwards. setUp resets the helper's coupon lists, starts the server and
 * waits for a stored web id, so every test begins with a registered device. tearDown stops the
 * server unless a test already did. Rec captures one callback outcome, and TestSupport.await polls
 * a condition until it holds.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import ly.warp.sdk.activities.BaseFragmentActivity;
import ly.warp.sdk.activities.CouponsetInfoActivity;
import ly.warp.sdk.activities.LoyaltyAnalysisActivity;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.fragments.HomeFragment;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.callbacks.PacingDetailsHook;
import ly.warp.sdk.io.callbacks.VolleyTransformer;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.Couponset;
import ly.warp.sdk.io.models.CouponsetsList;
import ly.warp.sdk.io.models.PacingDetails;
import ly.warp.sdk.io.request.PacingDetailsRequest;
import ly.warp.sdk.io.request.WarplyInboxRequest;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.WarplyProperty;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private JSONObject data;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        data = TestSupport.data();
        // share-3 is a copy of share-1 made by reparsing its JSON text. The sharing test can then
        // accept one pending sharing and reject the other without the two sharing state.
        data.getJSONObject("sharings").put("share-3", new JSONObject(data.getJSONObject("sharings")
                .getJSONObject("share-1").toString()));
        // The helper holds these lists statically; setting empty ones gives each test the same
        // starting point.
        WarplyManagerHelper.setCouponList(new CouponList());
        WarplyManagerHelper.setCouponsets(new CouponsetsList());
        server = TestSupport.start(data);
        // The registration finished here is the first request the server counts, which the
        // status-9 test relies on.
        TestSupport.await(() -> !TextUtils.isEmpty(WarpUtils.getWebId(app)));
    }

    @After
    public void tearDown() {
        // Null when a test stopped the server itself.
        if (server != null)
            server.stop();
    }

    /** The loading chain fills WarplyManagerHelper and brings up the home tab. */
    @Test
    public void loadingChainFillsHelperAndShowsTabs() throws Exception {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        // The home fragment is attached after setup returns, so the test waits until fl_fragment
        // is filled before checking.
        TestSupport.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment) != null);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment) instanceof HomeFragment);
        assertEquals(R.id.menu_home, ((BottomNavigationView) activity.findViewById(R.id.bt_tabs)).getSelectedItemId());
        assertEquals("Maria", WarplyManagerHelper.getConsumer().getFirstName());
        // 2 gifts_for_you campaigns and 5 categories, both fixed by the data TestSupport serves.
        assertEquals(2, WarplyManagerHelper.getUniqueCampaignList().get("gifts_for_you").size());
        assertEquals(5, WarplyManagerHelper.getUniqueCampaignList().size());
        assertEquals("set-locked", WarplyManagerHelper.getCouponsets().get(1).getUuid());
        // codes joins the coupon codes in list order, so this also checks the order.
        assertEquals("[ACT1, ACT2]", codes(WarplyManagerHelper.getCouponList()));
        assertEquals(1, WarplyManagerHelper.getLoyaltyBadge().getCouponCount());
        assertEquals(3.5f, WarplyManagerHelper.getLoyaltyBadge().getValue(), 0.001f);
    }

    /** With no server listening the chain stops at the consumer, says so and brings up the home tab. */
    @Test
    public void loadingChainStopsWithoutServer() throws Exception {
        // With the server stopped, every request fails; nulling the field keeps tearDown from
        // stopping it a second time.
        server.stop();
        server = null;
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        // Returns once a failure callback interrupts this thread; the idle after it runs the toast
        // and fragment work that was posted.
        awaitCallback();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment) instanceof HomeFragment);
        assertEquals(activity.getString(R.string.cos_dlg_error_title), ShadowToast.getTextOfLatestToast());
        assertNull(WarplyManagerHelper.getConsumer());
    }

    /** Redeeming a couponset shows the outcome's dialog; success spends points and adds the coupon. */
    @Test
    public void redeemShowsOutcomeAndBuysCoupon() throws Exception {
        CouponsetInfoActivity activity = couponsetActivity(0);
        // Redeeming the buyable couponset at index 0 shows the success dialog's subtitle and
        // title.
        assertEquals(app.getString(R.string.cos_dlg_success_subtitle), redeem(activity, R.id.tv_dl_subtitle));
        assertEquals(app.getString(R.string.cos_dlg_success_title), dialogText(R.id.tv_dl_title));
        JSONObject consumer = server.consumer(TestSupport.TOKEN);
        assertEquals(50, consumer.getInt("points"));
        // The bought coupon is the fourth in the consumer's array, after the three in the data.
        JSONObject bought = consumer.getJSONArray("coupons").getJSONObject(3);
        assertEquals("set-buy", bought.getString("couponset_uuid"));
        assertEquals(1, bought.getInt("status"));

        // Buying the same couponset again fails because the 50 points left do not cover it.
        assertEquals(app.getString(R.string.cos_dlg_error_subtitle_no_points), redeem(activity, R.id.tv_dl_subtitle));
        // The couponset at index 1 is the locked one, which the server refuses as non-buyable.
        assertEquals(app.getString(R.string.cos_dlg_error_subtitle_non_buyable),
                redeem(couponsetActivity(1), R.id.tv_dl_subtitle));
        // An access token the server does not know makes the next redeem end in the generic error
        // subtitle.
        WarplyDBHelper.getInstance(app).saveTokens("unknown", "refresh-1");
        assertEquals(app.getString(R.string.cos_dlg_error_subtitle), redeem(activity, R.id.tv_dl_subtitle));
    }

    /** A pending sharing can be accepted or rejected; a returned one and an unknown id get their dialogs. */
    @Test
    public void sharingDialogsAcceptRejectReturnAndError() throws Exception {
        LoyaltyAnalysisActivity activity = Robolectric.buildActivity(LoyaltyAnalysisActivity.class).setup().get();

        // A pending sharing opens with the message the server sends for it.
        AlertDialog dialog = share(activity, "share-1");
        assertEquals("Nikos sends a coupon", message(dialog));
        dialog = press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.cos_dlg_positive_button_text), message(dialog));
        assertEquals("accept", server.sharing("share-1").getString("status"));
        // Accepting moves GIFT1 to the signed-in consumer only; the other token's consumer stays
        // without it.
        assertTrue(server.consumer(TestSupport.TOKEN).getJSONArray("coupons").toString().contains("GIFT1"));
        assertFalse(server.consumer(TestSupport.OTHER_TOKEN).getJSONArray("coupons").toString().contains("GIFT1"));

        // Rejecting takes two steps: the negative button asks for confirmation, and its positive
        // button sends the rejection.
        dialog = press(share(activity, "share-3"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.cos_dlg_reject_text), message(dialog));
        dialog = press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.cod_dlg_reject_subtitle), message(dialog));
        assertEquals("reject", server.sharing("share-3").getString("status"));

        // An already returned sharing shows the server's text; an unknown id falls back to the
        // generic error.
        assertEquals("Returned to you", message(share(activity, "share-2")));
        assertEquals(app.getString(R.string.cos_dlg_error_subtitle), message(share(activity, "nope")));
    }

    /** The consumer's steps arrive as PacingDetails; a non-1 status reaches onFailure with it. */
    @Test
    public void pacingDetailsArriveOrFailWithStatus() throws Exception {
        Rec<PacingDetails> rec = new Rec<>();
        // This call goes over the network, and the step counts come from the server's data.
        WarplyManager.getPacingDetails(new PacingDetailsRequest(), rec);
        TestSupport.await(rec::done);
        assertEquals(1200, rec.ok.getDaySteps());
        assertEquals(8400, rec.ok.getWeekSteps());
        assertEquals(36000, rec.ok.getMonthSteps());

        Rec<PacingDetails> failed = new Rec<>();
        // Feeding a status-4 answer straight into a VolleyTransformer that wraps PacingDetailsHook
        // checks the failure path without the network. The hook takes the signature the request
        // would carry.
        new VolleyTransformer(new PacingDetailsHook(failed, new PacingDetailsRequest().getSignature()))
                .onResponse(new JSONObject().put("status", 4));
        assertEquals(4, (int) failed.fail);
    }

    /** Init registers once, the credentials reach campaign URLs, and status 9 makes init register again. */
    @Test
    public void initRegistersOnceAndAgainAfterStatus9() throws Exception {
        String webId = WarpUtils.getWebId(app);
        String apiKey = WarpUtils.getApiKey(app);
        assertFalse(TextUtils.isEmpty(apiKey));
        // A second init with credentials already stored sends no request, as the count at the end
        // shows.
        Warply.getInitializer(app).init();
        Campaign campaign = new Campaign(TestSupport.campaign("c-1", "deals_for_you", "T", ""));
        // The URL appends web_id, app_uuid, api_key, the campaign's session_uuid, the stored
        // tokens and the client credentials, in that order.
        assertEquals("http://127.0.0.1/c-1.html?web_id=" + webId + "&app_uuid=" + WarplyProperty.getAppUuid(app)
                + "&api_key=" + apiKey + "&session_uuid=c-1&access_token=" + TestSupport.TOKEN
                + "&refresh_token=refresh-1&client_id=client-1&client_secret=secret-1",
                WarplyManagerHelper.constructCampaignUrl(campaign));

        Rec<JSONObject> rec = new Rec<>();
        // A status of 9 reaches onFailure and clears the stored web id, so the next init registers
        // again.
        new VolleyTransformer(rec).onResponse(new JSONObject().put("status", 9));
        assertEquals(9, (int) rec.fail);
        assertEquals("", WarpUtils.getWebId(app));
        Warply.getInitializer(app).init();
        TestSupport.await(() -> !TextUtils.isEmpty(WarpUtils.getWebId(app)));
        assertNotEquals(webId, WarpUtils.getWebId(app));
        // Exactly two requests: the registration in setUp and this one.
        assertEquals(2, server.requestCount());
    }

    /** A cached inbox request is answered without the server until the fetch times are cleared. */
    @Test
    public void inboxCacheAnswersUntilCleared() throws Exception {
        Rec<CampaignList> first = inbox();
        // The first cached call fetches 6 campaigns from the server.
        assertEquals(6, first.ok.size());
        int count = server.requestCount();
        // The second call returns the same CampaignList object and sends no request.
        assertSame(first.ok, inbox().ok);
        assertEquals(count, server.requestCount());

        // Clearing the fetch times makes the next cached call go to the server again.
        new WarplyPreferences(app).clearInboxLastCachedTimeStamps();
        assertEquals(6, inbox().ok.size());
        assertEquals(count + 1, server.requestCount());
    }

    private Rec<CampaignList> inbox() throws Exception {
        Rec<CampaignList> rec = new Rec<>();
        // With setUseCache(true), Warply.getInbox answers from its cache while the stored fetch
        // time allows.
        Warply.getInbox(new WarplyInboxRequest().setUseCache(true), rec);
        TestSupport.await(rec::done);
        return rec;
    }

    private CouponsetInfoActivity couponsetActivity(int index) throws Exception {
        Couponset couponset = new Couponset(data.getJSONArray("couponsets").getJSONObject(index));
        // The couponset goes to the screen as a Serializable extra under the key couponset.
        Intent intent = new Intent(app, CouponsetInfoActivity.class).putExtra("couponset", (java.io.Serializable) couponset);
        return Robolectric.buildActivity(CouponsetInfoActivity.class, intent).setup().get();
    }

    private String redeem(CouponsetInfoActivity activity, int textId) throws Exception {
        // Noting the latest dialog before the click makes the wait end only when a new dialog
        // appears, not on one left from an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.ll_get_gift).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != before);
        return dialogText(textId);
    }

    private static String dialogText(int textId) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(textId)).getText().toString();
    }

    private AlertDialog share(LoyaltyAnalysisActivity activity, String id) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        WarplyManagerHelper.handleSharing(activity, id);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AlertDialog press(AlertDialog dialog, int button) throws Exception {
        // Each press leads to a follow-up dialog, which the wait returns.
        dialog.getButton(button).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != dialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String codes(CouponList coupons) {
        ArrayList<String> codes = new ArrayList<>();
        for (Coupon coupon : coupons)
            codes.add(coupon.getCoupon());
        return codes.toString();
    }

    /** Idles until a BaseFragmentActivity callback has run: each failure interrupts this thread. */
    private static void awaitCallback() throws Exception {
        // Gives up with a failed assertion after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Thread.interrupted reads and clears the flag, so later waits on this thread are not
            // cut short.
            if (Thread.interrupted())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Records one outcome: ok on success, or the failure code.
     */
    private static final class Rec<T> implements CallbackReceiver<T> {
        T ok;
        Integer fail;

        @Override public void onSuccess(T result) { ok = result; }

        @Override public void onFailure(int errorCode) { fail = errorCode; }

        /**
         * True as soon as either callback has run.
         */
        boolean done() { return ok != null || fail != null; }
    }
}
