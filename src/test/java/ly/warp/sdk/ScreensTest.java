/*
 * Robolectric tests that drive the loyalty screens, from BaseFragmentActivity with its Home and
 * Loyalty tabs and deep link to the wallet, gifts, more-for-you, coupon, couponset, payment and
 * loyalty activities. Each test either fills WarplyManagerHelper's static lists or starts the
 * TestSupport server with data, then builds an activity. It lays out RecyclerView rows by hand and
 * clicks them. It checks the next started intent through Robolectric's shadow application, and the
 * events this instance receives on the default EventBus. setUp clears the shared static state,
 * including BaseFragmentActivity's private grouped campaign map through reflection, so one test's
 * data does not carry into the next. tearDown unregisters from the bus and stops the server if a
 * test kept one.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.warp.sdk.activities.ActiveCouponsActivity;
import ly.warp.sdk.activities.ActiveRewardsActivity;
import ly.warp.sdk.activities.BaseFragmentActivity;
import ly.warp.sdk.activities.BillPaymentActivity;
import ly.warp.sdk.activities.CouponInfoActivity;
import ly.warp.sdk.activities.CouponTransactionActivity;
import ly.warp.sdk.activities.CouponsetInfoActivity;
import ly.warp.sdk.activities.GiftsForYouActivity;
import ly.warp.sdk.activities.LoyaltyActivity;
import ly.warp.sdk.activities.LoyaltyWallet;
import ly.warp.sdk.activities.MoreForYouActivity;
import ly.warp.sdk.activities.PastCouponsActivity;
import ly.warp.sdk.activities.WarpViewActivity;
import ly.warp.sdk.fragments.HomeFragment;
import ly.warp.sdk.fragments.LoyaltyFragment;
import ly.warp.sdk.io.models.ActiveDFYCouponModel;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.models.Consumer;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.Couponset;
import ly.warp.sdk.io.models.LoyaltyContextualOfferModel;
import ly.warp.sdk.io.models.LoyaltyGiftsForYouOfferClickEvent;
import ly.warp.sdk.io.models.LoyaltyGiftsForYouPackage;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

/** The loyalty screens, their adapters and the events they post, as the program reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Robolectric's application; the tests read started activities and shared preferences through
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every WarplyEventBusManager posted while this instance is registered, in the order received;
     * the tests index it from 0.
     */
    private final List<WarplyEventBusManager> events = new ArrayList<>();
    /**
     * Set only by the tests that start the server with their own data, so that tearDown can stop
     * it.
     */
    private StandInServer server;

    /**
     * EventBus calls this because the instance is registered in setUp.
     */
    @Subscribe
    public void onEvent(WarplyEventBusManager event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // Empties every static list the screens read: grouped campaigns, CCMS offers, coupons,
        // deals sum, DFY coupons, seasonal packages and the campaign list.
        WarplyManagerHelper.setUniqueCampaignList(new HashMap<>());
        WarplyManagerHelper.setCCMSLoyaltyCampaigns(new ArrayList<>());
        // BaseFragmentActivity keeps its own static grouped map, which is cleared separately
        // through reflection so that groupings from earlier tests do not carry over.
        Field field = BaseFragmentActivity.class.getDeclaredField("mUniqueCampaignList");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
        WarplyManagerHelper.setCouponList(new CouponList());
        WarplyManagerHelper.setDealsCouponsSum(0);
        WarplyManagerHelper.setActiveDFYCoupons(new ArrayList<>());
        WarplyManagerHelper.setSeasonalList(new ArrayList<>());
        WarplyManagerHelper.setCampaignList(null);
        // Registering here lets onEvent collect the events the screens post during the test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (server != null)
            server.stop();
    }

    /**
     * After the load Home shows; Loyalty shows the name and rows, and its clicks open their screens.
     * A second load of the screen shows each campaign once; an inactive couponset is left out.
     */
    @Test
    public void tabsShowHomeThenLoyaltyRowsThatOpenTheirScreens() throws Exception {
        // Removes the campaign at index 3 of the default data and adds an inactive couponset,
        // set-off, which must not appear in getCouponsets.
        JSONObject data = TestSupport.data();
        data.getJSONArray("campaigns").remove(3);
        data.getJSONArray("couponsets").put(new JSONObject().put("uuid", "set-off").put("active", false));
        server = TestSupport.start(data);
        // The activity is built twice against the same data; after the second load, the static
        // grouped map must still hold just one lucky_draw campaign.
        BaseFragmentActivity first = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        // Waits until the first load shows HomeFragment before building the activity again.
        TestSupport.await(() -> shown(first) instanceof HomeFragment);
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        TestSupport.await(() -> shown(activity) instanceof HomeFragment);
        List<String> couponsets = new ArrayList<>();
        for (Couponset couponset : WarplyManagerHelper.getCouponsets())
            couponsets.add(couponset.getUuid());
        // Only set-buy and set-locked remain; the inactive set-off is left out.
        assertEquals(Arrays.asList("set-buy", "set-locked"), couponsets);
        Field grouped = BaseFragmentActivity.class.getDeclaredField("mUniqueCampaignList");
        grouped.setAccessible(true);
        // The static grouped map is read through reflection, and lucky_draw holds one campaign
        // after both loads.
        assertEquals(1, ((Map<String, CampaignList>) grouped.get(null)).get("lucky_draw").size());

        ((BottomNavigationView) activity.findViewById(R.id.bt_tabs)).setSelectedItemId(R.id.menu_loyalty);
        // Selecting the loyalty tab replaces the fragment, so the test waits for LoyaltyFragment
        // before reading its views.
        TestSupport.await(() -> shown(activity) instanceof LoyaltyFragment);
        View view = shown(activity).getView();
        // The consumer's full name from the server data is formatted into cos_profile_name.
        assertEquals(activity.getString(R.string.cos_profile_name, "Maria Papa"), text(view, R.id.tv_name));
        // With this data the first two row sections are shown and the third is gone.
        assertEquals(View.VISIBLE, view.findViewById(R.id.cl_recycler_inner).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.cl_recycler_inner2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.cl_recycler_inner3).getVisibility());
        RecyclerView gifts = view.findViewById(R.id.rv_gifts);
        // The gifts list has two rows, and row 1 is Gift two.
        assertEquals("Gift two", text(row(gifts, 1), R.id.tv_campaign_title));
        assertEquals(2, gifts.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) view.findViewById(R.id.rv_deals)).getAdapter().getItemCount());

        // next() takes one started intent at a time, so every click must be followed by its check,
        // in this order.
        row(view.findViewById(R.id.rv_deals), 0).performClick();
        assertOpensCampaign("deals-1");
        row(gifts, 1).performClick();
        assertOpensCampaign("gifts-2");
        // The wallet area opens LoyaltyWallet, and the two more buttons open their lists, each
        // with a resource title as the title extra.
        view.findViewById(R.id.cl_rewards_wallet).performClick();
        assertEquals(LoyaltyWallet.class.getName(), next().getComponent().getClassName());
        view.findViewById(R.id.iv_more2).performClick();
        Intent intent = next();
        assertEquals(GiftsForYouActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.cos_gifts_title), intent.getStringExtra("title"));
        view.findViewById(R.id.iv_more3).performClick();
        intent = next();
        assertEquals(MoreForYouActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.cos_more_title), intent.getStringExtra("title"));
    }

    /** A deep link with participations and a /payment path shows the dialog and opens the payment. */
    @Test
    public void deepLinkShowsParticipationsDialogAndOpensPayment() throws Exception {
        server = TestSupport.start(TestSupport.data());
        // The payment path and participations=7 reach the activity through the launch intent's
        // data.
        Intent link = new Intent(app, BaseFragmentActivity.class)
                .setData(Uri.parse("cosmote://loyalty/payment?participations=7"));
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class, link).setup().get();
        // Waits until a dialog has been shown.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The participation count appears in the dialog subtitle through cos_dl_title.
        assertEquals(activity.getString(R.string.cos_dl_title, "7"),
                ((TextView) dialog.findViewById(R.id.tv_dl_subtitle)).getText().toString());
        // BillPaymentActivity is started before any click, alongside the dialog.
        assertEquals(BillPaymentActivity.class.getName(), next().getComponent().getClassName());
        // The redeem button opens lucky-1 and dismisses the dialog.
        dialog.findViewById(R.id.ll_dl_redeem).performClick();
        assertOpensCampaign("lucky-1");
        assertFalse(dialog.isShowing());
    }

    /** The wallet shows coupons, values, DFY codes and badge; clicks open the coupon and post events. */
    @Test
    public void walletShowsCouponsValuesCodesAndPostsEvents() throws Exception {
        TestSupport.start(null);
        // The consumer is named Maria Papa; the wallet below shows the full name.
        WarplyManagerHelper.setConsumer(new Consumer(TestSupport.consumer("Maria", "Papa", 0, new JSONArray())));
        WarplyManagerHelper.setCouponList(new CouponList(coupons().toString(), true));
        WarplyManagerHelper.setDealsCouponsSum(12.5f);
        WarplyManagerHelper.setActiveDFYCoupons(dfy("ONE", 5));
        LoyaltyWallet wallet = Robolectric.buildActivity(LoyaltyWallet.class).setup().get();
        assertEquals("Maria Papa", text(wallet, R.id.tv_name));
        // USED1's 3.5 is the value of the gifts; the all-time line repeats 3.5 together with the
        // used-coupon count 1.
        assertEquals(wallet.getString(R.string.cos_value, "3.5"), text(wallet, R.id.tv_gifts_value));
        assertEquals(wallet.getString(R.string.cos_deals_win_title, "3.5", "1"), text(wallet, R.id.tv_gifts_value_all));
        // The deals value is the 12.5 sum set above.
        assertEquals(wallet.getString(R.string.cos_value, "12.5"), text(wallet, R.id.tv_deals_value));
        // One DFY coupon shows its code and the singular active-deals string.
        assertEquals("ONE", text(wallet, R.id.tv_active_deals_text));
        assertEquals(wallet.getString(R.string.cos_active_deals, "1"), text(wallet, R.id.tv_active_gifts));
        // Before a user tag is set, the questionnaire row is shown and the badge row is hidden.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.ll_user_questionnaire).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.ll_user_badge).getVisibility());

        RecyclerView list = wallet.findViewById(R.id.rv_active_coupons);
        // Only the two status-1 coupons are listed, so row 1 is ACT2.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        // The started intent is handed to CouponInfoActivity to prove that it carries ACT2.
        CouponInfoActivity info = Robolectric.buildActivity(CouponInfoActivity.class, next()).setup().get();
        assertEquals("Coupon ACT2", text(info, R.id.tv_coupon_info_name));
        // The two clicks post their events in order, so event 0 is the deals analysis event and
        // event 1 is the active DFY event.
        wallet.findViewById(R.id.cl_deals_cos).performClick();
        wallet.findViewById(R.id.cl_mygifts).performClick();
        assertTrue(events.get(0).getWarplyDealsAnalysisEventModel().isPressed());
        assertTrue(events.get(1).getActiveDFYCouponEventModel().isPressed());

        // Setting the user tag to Gold shows the badge with the tag and hides the questionnaire on
        // the next load.
        WarpUtils.setUserTag(app, "Gold");
        // The codes are shown joined by commas in date order (EARLY at 1000, MID at 5000, LATE at
        // 9000), with the plural string for three.
        WarplyManagerHelper.setActiveDFYCoupons(dfy("LATE", 9000, "EARLY", 1000, "MID", 5000));
        wallet = Robolectric.buildActivity(LoyaltyWallet.class).setup().get();
        assertEquals("EARLY,MID,LATE", text(wallet, R.id.tv_active_deals_text));
        assertEquals(wallet.getString(R.string.cos_active_deals_plural, "3"), text(wallet, R.id.tv_active_gifts));
        assertEquals("Gold", text(wallet, R.id.tv_type));
        assertEquals(View.GONE, wallet.findViewById(R.id.ll_user_questionnaire).getVisibility());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.ll_user_badge).getVisibility());
    }

    /** Gifts list campaigns then packages; CCMS and plain campaigns open their URLs, packages post, popup closes. */
    @Test
    public void giftsListOpensCcmsOrCampaignUrlAndPostsPackageClicks() throws Exception {
        TestSupport.start(null);
        // gifts-1 is a CCMS gift matched by the offer below, and gifts-2 is a plain campaign.
        WarplyManagerHelper.setUniqueCampaignList(new CampaignList(new JSONArray()
                .put(TestSupport.campaign("gifts-1", "gifts_for_you", "Gift one", "{\"ccms_offer\":\"true\"}"))
                .put(TestSupport.campaign("gifts-2", "gifts_for_you", "Gift two", ""))));
        WarplyManagerHelper.setCCMSLoyaltyCampaigns(new ArrayList<>(Arrays.asList(new LoyaltyContextualOfferModel(
                new JSONObject().put("loyaltyCampaignId", "gifts-1").put("offerName", "Offer")))));
        // One seasonal package, listed after the campaigns as row 2.
        WarplyManagerHelper.setSeasonalList(new ArrayList<>(Arrays.asList(new LoyaltyGiftsForYouPackage(
                new JSONObject().put("title", "Summer").put("loyaltyPackageId", "pkg-1").put("imageUrl", "http://img")))));
        // The title extra becomes the header text.
        GiftsForYouActivity activity = Robolectric.buildActivity(GiftsForYouActivity.class,
                new Intent(app, GiftsForYouActivity.class).putExtra("title", "Gifts")).setup().get();
        assertEquals("Gifts", text(activity, R.id.textView3));
        RecyclerView list = activity.findViewById(R.id.rv_merged_gifts);
        assertEquals("Gift one", text(row(list, 0), R.id.tv_campaign_title));
        assertEquals("Gift two", text(row(list, 1), R.id.tv_campaign_title));
        assertEquals("Summer", text(row(list, 2), R.id.tv_seasonal_title));

        row(list, 0).performClick();
        // The CCMS gift's URL carries the offer name and GUID, since the offer lists no eligible
        // assets; the plain campaign's URL has no audience level.
        String url = assertOpensCampaign("gifts-1");
        assertTrue(url.contains("offerName=Offer") && url.contains("OfferAudienceLevel=GUID"));
        row(list, 1).performClick();
        assertFalse(assertOpensCampaign("gifts-2").contains("OfferAudienceLevel"));
        // A package click starts no activity. Each of the three clicks posted one event, and the
        // third carries the package's title, id and image URL.
        row(list, 2).performClick();
        assertNull(next());
        assertEquals(3, events.size());
        LoyaltyGiftsForYouOfferClickEvent click = events.get(2).getLoyaltyGiftsForYouOfferClickEvent();
        assertEquals(Arrays.asList("Summer", "pkg-1", "http://img"),
                Arrays.asList(click.getTitle(), click.getLoyaltyPackageId(), click.getImageUrl()));

        // Closing the popup hides it and stores gifts_popup as false in the SDK preferences; the
        // read uses a default of true, so a missing key makes the check fail.
        activity.findViewById(R.id.iv_popup_gifts_close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_gifts_popup).getVisibility());
        assertFalse(app.getSharedPreferences("ly.warp.sdk.preferences", Context.MODE_PRIVATE)
                .getBoolean("gifts_popup", true));
    }

    /** More-for-you lists its campaigns, a click posts the event and opens the page; none hides the list. */
    @Test
    public void moreListPostsEventAndOpensPageOrHidesWhenEmpty() throws Exception {
        TestSupport.start(null);
        // A single more_for_you campaign gives the list one row.
        WarplyManagerHelper.setUniqueCampaignList(new CampaignList(new JSONArray()
                .put(TestSupport.campaign("more-1", "more_for_you", "More one", ""))));
        MoreForYouActivity activity = Robolectric.buildActivity(MoreForYouActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_more);
        assertEquals("More one", text(row(list, 0), R.id.tv_campaign_title));
        // The click posts an event with a Firebase model and then opens more-1.
        row(list, 0).performClick();
        assertTrue(events.get(0).getLoyaltySDKFirebaseEventModel() != null);
        assertOpensCampaign("more-1");

        // With an empty campaign map, a freshly built screen hides the list.
        WarplyManagerHelper.setUniqueCampaignList(new HashMap<>());
        activity = Robolectric.buildActivity(MoreForYouActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rv_more).getVisibility());
    }

    /** The coupon list screens keep only status-1 coupons; the active ones open the coupon. */
    @Test
    public void couponScreensListActiveCouponsAndOpenThem() throws Exception {
        TestSupport.start(null);
        // Each screen gets the same three coupons; ActiveCoupons and ActiveRewards open the coupon
        // on a click, PastCoupons opens nothing.
        assertCouponList(ActiveCouponsActivity.class, R.id.rv_active_coupons, true);
        assertCouponList(ActiveRewardsActivity.class, R.id.rv_active_rewards, true);
        assertCouponList(PastCouponsActivity.class, R.id.rv_active_coupons, false);
    }

    /** The couponset screen shows name, description and image, and the terms toggle. */
    @Test
    public void couponsetScreenShowsItAndTogglesTerms() throws Exception {
        TestSupport.start(null);
        // The description contains bold HTML tags, and the screen shows it as the plain text Five
        // euros.
        Couponset set = new Couponset(new JSONObject().put("uuid", "set-buy").put("name", "Five")
                .put("description", "<b>Five euros</b>").put("terms", "Terms text").put("img_preview", "http://img/5"));
        CouponsetInfoActivity activity = Robolectric.buildActivity(CouponsetInfoActivity.class,
                new Intent(app, CouponsetInfoActivity.class).putExtra("couponset", (Serializable) set)).setup().get();
        assertEquals("Five", text(activity, R.id.textView13));
        assertEquals("Five euros", text(activity, R.id.textView14));
        // Glide keeps its request on the image view under this tag, and the tag's text form must
        // name the preview URL as the model.
        assertTrue(String.valueOf(activity.findViewById(R.id.imageView6)
                .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).contains("model=http://img/5"));
        View terms = activity.findViewById(R.id.tv_terms_value);
        assertEquals("Terms text", ((TextView) terms).getText().toString());
        assertEquals(View.GONE, terms.getVisibility());
        // Each click on the terms header switches the terms text between hidden and shown.
        activity.findViewById(R.id.ll_terms_inner).performClick();
        assertEquals(View.VISIBLE, terms.getVisibility());
        activity.findViewById(R.id.ll_terms_inner).performClick();
        assertEquals(View.GONE, terms.getVisibility());
    }

    /** Paying shows the dialog, then a notification whose intent opens the lucky draw. */
    @Test
    public void paymentNotifiesAndItsIntentOpensLuckyDraw() throws Exception {
        TestSupport.start(null);
        // One lucky_draw campaign, so the notification's intent leads to lucky-1.
        WarplyManagerHelper.setUniqueCampaignList(new CampaignList(new JSONArray()
                .put(TestSupport.campaign("lucky-1", "lucky_draw", "Lucky one", ""))));
        ActivityController<BillPaymentActivity> controller = Robolectric.buildActivity(BillPaymentActivity.class).setup();
        // Paying shows a dialog at once, but no notification has been posted yet.
        controller.get().findViewById(R.id.button_pay).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).size());

        // Moving the main looper forward three seconds lets notification 1001 be posted; the
        // intent saved in its PendingIntent is then read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent saved = shadowOf(shadowOf(manager).getNotification(1001).contentIntent).getSavedIntent();
        // The intent is delivered twice: first to the live activity through newIntent, then, after
        // it is destroyed, to a fresh launch. Both paths open lucky-1.
        controller.newIntent(saved);
        assertOpensCampaign("lucky-1");
        controller.pause().stop().destroy();
        Robolectric.buildActivity(BillPaymentActivity.class, saved).setup();
        assertOpensCampaign("lucky-1");
    }

    /** The coupon spinner switches collection/redemption sets; analysis and close buttons work. */
    @Test
    public void loyaltySpinnerSwitchesSetsAndButtonsOpenOrClose() throws Exception {
        TestSupport.start(null);
        LoyaltyActivity activity = Robolectric.buildActivity(LoyaltyActivity.class).setup().get();
        Spinner coupons = activity.findViewById(R.id.sp_coupons);
        // Idling the looper lets the selection listener run: selection 1 hides redemption and
        // shows collection and the fourth analysis tab, and selection 0 reverses this.
        coupons.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE), visibility(activity));
        coupons.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), visibility(activity));

        // Analysis details starts CouponTransactionActivity, and its close button finishes it.
        activity.findViewById(R.id.tv_analysis_details).performClick();
        Activity transactions = Robolectric.buildActivity(CouponTransactionActivity.class, next()).setup().get();
        transactions.findViewById(R.id.iv_loyalty_analysis_close).performClick();
        assertTrue(transactions.isFinishing());
    }

    /**
     * Builds the screen from the couponlist extra and checks two rows with ACT1 first. After a
     * click on row 0 it expects a CouponInfoActivity intent carrying ACT1 when opens is true, and
     * no started activity otherwise.
     */
    private void assertCouponList(Class<? extends Activity> type, int listId, boolean opens) throws Exception {
        Intent intent = new Intent(app, type).putExtra("couponlist", new CouponList(coupons().toString(), true));
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        RecyclerView list = activity.findViewById(listId);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Coupon ACT1", text(row(list, 0), R.id.tv_coupon_name));
        row(list, 0).performClick();
        Intent started = next();
        assertEquals(opens, started != null);
        if (opens) {
            assertEquals(CouponInfoActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("ACT1", ((Coupon) started.getSerializableExtra("coupon")).getCoupon());
        }
    }

    /**
     * One used coupon and two active ones: the used 3.5 feeds the badge, and only ACT1 and ACT2
     * are listed.
     */
    private static JSONArray coupons() throws Exception {
        return new JSONArray().put(TestSupport.coupon("USED1", 0, "3.5"))
                .put(TestSupport.coupon("ACT1", 1, "5")).put(TestSupport.coupon("ACT2", 1, "2"));
    }

    /**
     * Reads the arguments as code and date pairs, so the count must be even.
     */
    private static ArrayList<ActiveDFYCouponModel> dfy(Object... codeAndDate) throws Exception {
        ArrayList<ActiveDFYCouponModel> list = new ArrayList<>();
        for (int i = 0; i < codeAndDate.length; i += 2)
            list.add(new ActiveDFYCouponModel(new JSONObject().put("code", codeAndDate[i]).put("date", codeAndDate[i + 1])));
        return list;
    }

    /**
     * Returns the visibility of the redemption spinner, the collection spinner and the fourth
     * analysis tab, in that order.
     */
    private static List<Integer> visibility(Activity activity) {
        return Arrays.asList(activity.findViewById(R.id.sp_redemption).getVisibility(),
                activity.findViewById(R.id.sp_collection).getVisibility(),
                activity.findViewById(R.id.analysis_tab4).getVisibility());
    }

    /**
     * The fragment currently held in the fl_fragment container.
     */
    private static Fragment shown(BaseFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
    }

    /**
     * Measures and lays out the list at 4000 by 4000 so that the layout manager creates the rows;
     * before a layout pass, findViewByPosition finds no view.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Looks up the TextView under either an activity or a view and returns its text as a String.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Takes the next intent from Robolectric's started-activity queue, or null when none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Uses up one intent, requires WarpViewActivity with a sessionUrl for the campaign's page and
     * session_uuid, and returns the URL; the URL doubles as the failure message.
     */
    private String assertOpensCampaign(String uuid) {
        Intent intent = next();
        assertEquals(WarpViewActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("sessionUrl");
        assertTrue(url, url.startsWith("http://127.0.0.1/" + uuid + ".html?") && url.contains("session_uuid=" + uuid + "&"));
        return url;
    }
}
