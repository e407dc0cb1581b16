/*
 * Robolectric tests that check several parts of the SDK: WarplyManagerHelper's coupon and campaign
 * state, the CCMS URL it builds, how VolleyTransformer turns JSON answers and Volley errors into
 * CallbackReceiver calls, four request builders, and Couponset's round trips. setUp runs before
 * each test: it stores the web id and API key through WarpUtils, starts TestSupport and installs a
 * campaign list with one extra CCMS gift. Every test therefore starts from the same static helper
 * state. The private helpers build offers, list the gift session UUIDs in order and capture
 * callback results through Rec.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.callbacks.VolleyTransformer;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.Couponset;
import ly.warp.sdk.io.models.LoyaltyContextualOfferModel;
import ly.warp.sdk.io.request.CosmoteRetrieveSharingRequest;
import ly.warp.sdk.io.request.CosmoteSharingRequest;
import ly.warp.sdk.io.request.PacingDetailsRequest;
import ly.warp.sdk.io.request.WarplyUserCouponsRequest;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.WarplyProperty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Robolectric's application context; WarpUtils and WarplyProperty store and read their values
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The list installed in setUp; ccmsUrlForms passes its second entry, and
     * campaignGroupingAndCcmsFilter installs it again.
     */
    private CampaignList campaigns;

    @Before
    public void setUp() throws Exception {
        // These values show up in the CCMS URL as web_id=web-1 and api_key=key-1, so changing them
        // means changing ccmsUrlForms as well.
        WarpUtils.setWebId(app, "web-1");
        WarpUtils.setApiKey(app, "key-1");
        TestSupport.start(null);
        // The default campaigns from TestSupport.data() get one more gifts_for_you entry, gifts-3,
        // flagged as a CCMS offer; the grouping checks below count on this extra gift.
        campaigns = new CampaignList(TestSupport.data().getJSONArray("campaigns")
                .put(TestSupport.campaign("gifts-3", "gifts_for_you", "Gift three", "{\"ccms_offer\":\"true\"}")));
        // Installing the list groups the campaigns by category before each test, and the grouping
        // tests read that map back.
        WarplyManagerHelper.setUniqueCampaignList(campaigns);
    }

    /** setCouponList keeps active coupons with a numeric discount and badges the used ones that have one. */
    @Test
    public void couponListFilterAndBadge() throws Exception {
        // Trace: A has status 1 and discount 5, and it is the only coupon kept. B has status 1,
        // but its discount is not a number. C and E are used (status 0) with 3.5 and 1, so the
        // badge counts 2 and sums 4.5. D's discount is not numeric, and F's status 2 falls in
        // neither group.
        JSONArray json = new JSONArray().put(TestSupport.coupon("A", 1, "5")).put(TestSupport.coupon("B", 1, "five"))
                .put(TestSupport.coupon("C", 0, "3.5")).put(TestSupport.coupon("D", 0, "n/a"))
                .put(TestSupport.coupon("E", 0, "1")).put(TestSupport.coupon("F", 2, "9"));
        WarplyManagerHelper.setCouponList(new CouponList(json.toString(), true));

        assertEquals(1, WarplyManagerHelper.getCouponList().size());
        assertEquals("A", WarplyManagerHelper.getCouponList().get(0).getCoupon());
        assertEquals(2, WarplyManagerHelper.getLoyaltyBadge().getCouponCount());
        assertEquals(4.5f, WarplyManagerHelper.getLoyaltyBadge().getValue(), 0.001f);
    }

    /** Campaigns group by trimmed category; the CCMS filter keeps matched CCMS gifts, or none for a null/empty list. */
    @Test
    public void campaignGroupingAndCcmsFilter() throws Exception {
        // The grouping map has five category keys, and gifts_for_you holds all three gifts at
        // first.
        assertEquals(5, WarplyManagerHelper.getUniqueCampaignList().size());
        assertEquals("[gifts-1, gifts-2, gifts-3]", gifts());
        // getCampaignList must give back a list equal to the one passed in setUp.
        assertEquals(campaigns, WarplyManagerHelper.getCampaignList());

        // With one offer that matches gifts-1, gifts-1 stays and the unmatched CCMS gift gifts-3
        // is dropped; gifts-2 stays in every case checked here.
        WarplyManagerHelper.setCCMSLoyaltyCampaigns(new ArrayList<>(Collections.singletonList(offer("gifts-1", false))));
        assertEquals("[gifts-1, gifts-2]", gifts());
        // An empty offer list leaves only gifts-2, so a CCMS gift is shown only when some offer
        // matches it.
        WarplyManagerHelper.setCCMSLoyaltyCampaigns(new ArrayList<>());
        assertEquals("[gifts-2]", gifts());

        // Clearing and then reinstalling the campaigns checks that a null offer list filters the
        // CCMS gifts out, the same way an empty list does.
        WarplyManagerHelper.setUniqueCampaignList(new java.util.HashMap<>());
        WarplyManagerHelper.setUniqueCampaignList(campaigns);
        WarplyManagerHelper.setCCMSLoyaltyCampaigns(null);
        assertEquals("[gifts-2]", gifts());
    }

    /** Both CCMS URL forms carry the credentials and offer, with GUID or, given eligible assets, MSISDN. */
    @Test
    public void ccmsUrlForms() throws Exception {
        // Both offers point at gifts-1, and only the second has an eligible asset, which changes
        // OfferAudienceLevel from GUID to MSISDN.
        LoyaltyContextualOfferModel guid = offer("gifts-1", false);
        LoyaltyContextualOfferModel msisdn = offer("gifts-1", true);
        String url = WarplyManagerHelper.constructCcmsUrl(msisdn);

        // The URL starts with the campaign's page on the test host, followed by web_id, the app
        // UUID, api_key, the campaign's session UUID, the tokens and client credentials, and the
        // offer's sessionId as Session_ID.
        assertTrue(url.startsWith("http://127.0.0.1/gifts-1.html?web_id=web-1&app_uuid=" + WarplyProperty.getAppUuid(app)
                + "&api_key=key-1&session_uuid=gifts-1&access_token=token-1&refresh_token=refresh-1"
                + "&client_id=client-1&client_secret=secret-1&Session_ID=S-1&"));
        assertTrue(url.contains("&offerName=Offer&") && url.endsWith("&OfferAudienceLevel=MSISDN"));
        // The two-argument form with campaigns.get(1) gives the same string as the lookup by the
        // offer's loyaltyCampaignId.
        assertEquals(url, WarplyManagerHelper.constructCcmsUrl(campaigns.get(1), msisdn));
        assertEquals(url.replace("MSISDN", "GUID"), WarplyManagerHelper.constructCcmsUrl(campaigns.get(1), guid));
        assertEquals(url.replace("MSISDN", "GUID"), WarplyManagerHelper.constructCcmsUrl(guid));
        // An offer for gifts-2, or a null offer, gives an empty string instead of a URL.
        assertEquals("", WarplyManagerHelper.constructCcmsUrl(offer("gifts-2", true)));
        assertEquals("", WarplyManagerHelper.constructCcmsUrl((LoyaltyContextualOfferModel) null));
    }

    /** Status 1 and "code"/"token_type" answers succeed; other statuses and "tokens" results fail with their value. */
    @Test
    public void transformerResponses() throws Exception {
        // Each case passes one JSON object to onResponse and reads what Rec recorded: "ok" for
        // onSuccess, or "fail" followed by the code.
        assertEquals("ok", respond(new JSONObject().put("status", 1)));
        assertEquals("fail 4", respond(new JSONObject().put("status", 4)));
        // A missing status fails with code 0.
        assertEquals("fail 0", respond(new JSONObject()));
        // A code key wins over a failing status, so this answer succeeds even though its status is
        // 4.
        assertEquals("ok", respond(new JSONObject().put("code", "c").put("status", 4)));
        assertEquals("ok", respond(new JSONObject().put("token_type", "Bearer")));
        // When tokens is present, result decides the outcome: 1 succeeds, and 7 fails with 7 even
        // though status is 1.
        assertEquals("ok", respond(new JSONObject().put("tokens", "t").put("result", 1)));
        assertEquals("fail 7", respond(new JSONObject().put("tokens", "t").put("result", 7).put("status", 1)));
    }

    /** Volley errors map to -1, -2, the HTTP code or -3, -5, and -6 (or the HTTP code) for a plain error. */
    @Test
    public void transformerErrorCodes() {
        // An empty 500 response lets the errors that carry one report its HTTP status.
        NetworkResponse http500 = new NetworkResponse(500, new byte[0], false, 0, new ArrayList<>());
        assertEquals(-1, fail(new NoConnectionError()));
        assertEquals(-2, fail(new ParseError()));
        assertEquals(500, fail(new ServerError(http500)));
        // A ServerError without a response reports -3 instead of a status.
        assertEquals(-3, fail(new ServerError()));
        assertEquals(-5, fail(new TimeoutError()));
        assertEquals(-6, fail(new VolleyError()));
        // A plain VolleyError reports -6 unless it carries a response; in that case the response's
        // status code is reported.
        assertEquals(500, fail(new VolleyError(http500)));
    }

    /** The context block stores the lifecycle flag, which defaults to true when the key is missing. */
    @Test
    public void transformerStoresLifecycleFlag() throws Exception {
        // The flag is read from context.application_data.LIFECYCLE_ANALYTICS_ENABLED and stored
        // through WarpUtils.
        respond(new JSONObject().put("status", 1).put("context", new JSONObject().put("application_data",
                new JSONObject().put("LIFECYCLE_ANALYTICS_ENABLED", false))));
        assertFalse(WarpUtils.getIsLIFECYCLEANALYTICSENABLED(app));
        // No receiver is passed because only the stored flag is checked here; an application_data
        // without the key sets the flag back to true.
        new VolleyTransformer(null).onResponse(new JSONObject().put("context",
                new JSONObject().put("application_data", new JSONObject())));
        assertTrue(WarpUtils.getIsLIFECYCLEANALYTICSENABLED(app));
    }

    /** The first commit's request bodies, their stable 44-character signatures and the cache interval rules. */
    @Test
    public void requestBodiesSignaturesAndCache() throws Exception {
        // The bodies are compared as exact strings, so the order of keys inside each object
        // matters.
        assertEquals("{\"wallet\":{\"action\":\"sharing_info\",\"sharing_id\":\"s-1\"}}",
                new CosmoteSharingRequest().setSharingId("s-1").toJson().toString());
        assertEquals("{\"wallet\":{\"action\":\"sharing_response\",\"sharing_id\":\"s-1\",\"accept\":true}}",
                new CosmoteRetrieveSharingRequest().setSharingId("s-1").setAccept(true).toJson().toString());
        // PacingDetailsRequest leaves the sharing id out of its body.
        assertEquals("{\"consumer_data\":{\"action\":\"integration\",\"method\":\"steps\",\"operation\":\"get\"}}",
                new PacingDetailsRequest().setSharingId("s-1").toJson().toString());
        assertEquals("{\"action\":\"get_user_coupons\",\"fetch_data\":[\"transaction\",\"communication\"]}",
                new WarplyUserCouponsRequest().toJson().toString());

        // Each pair holds two signatures for the same request type: the second is taken after
        // changing a field, or from a fresh instance. Both must be 44 characters long and equal.
        String[][] signatures = {
                {new CosmoteSharingRequest().getSignature(), new CosmoteSharingRequest().setSharingId("x").getSignature()},
                {new CosmoteRetrieveSharingRequest().getSignature(), new CosmoteRetrieveSharingRequest().setAccept(true).getSignature()},
                {new PacingDetailsRequest().getSignature(), new PacingDetailsRequest().getSignature()},
                {new WarplyUserCouponsRequest().getSignature(), new WarplyUserCouponsRequest().getSignature()}};
        // Because the pairs must match, the signature cannot depend on the sharing id or the
        // accept flag.
        for (String[] pair : signatures)
            assertTrue(pair[0].length() == 44 && pair[0].equals(pair[1]));

        // Turning the cache on without setting an interval gives 600000.
        assertEquals(600000L, new PacingDetailsRequest().setUseCache(true).getCacheUpdateInterval());
        // An interval set beforehand is kept when setUseCache(true) is called.
        assertEquals(5000L, new CosmoteSharingRequest().setCacheUpdateInterval(5000).setUseCache(true).getCacheUpdateInterval());
        // A negative interval leaves the cache turned off.
        assertFalse(new CosmoteRetrieveSharingRequest().setCacheUpdateInterval(-5).isUseCache());
        // Turning the cache off again resets the interval to 0.
        assertEquals(0L, new WarplyUserCouponsRequest().setUseCache(true).setUseCache(false).getCacheUpdateInterval());
    }

    /** Couponset reads expiration from a JSON string and survives JSON and Parcel round trips and Java serialization, the last two without img/limits. */
    @Test
    public void couponsetRoundTrips() throws Exception {
        // The couponset JSON is passed as a string. Its expiration is itself a JSON string, and
        // the value field inside it becomes getExpiration.
        Couponset couponset = new Couponset(new JSONObject().put("uuid", "u-1").put("name", "Five").put("points", 100)
                .put("buyable", true).put("discount", "5").put("img", new JSONArray().put("a.png"))
                .put("limits", new JSONObject().put("max", 2)).put("expiration", "{\"value\":\"2030-01-01\"}").toString());
        assertEquals("2030-01-01", couponset.getExpiration());

        // The output of toJSONObject goes back into the constructor, which restores uuid, points,
        // img and limits.
        Couponset fromJson = new Couponset(couponset.toJSONObject());
        assertEquals("u-1", fromJson.getUuid());
        assertEquals(100, fromJson.getPoints());
        assertEquals("a.png", fromJson.getImg().getString(0));
        assertEquals(2, fromJson.getLimits().getInt("max"));

        // The parcel is rewound with setDataPosition(0) before it is read, and recycled after the
        // read.
        Parcel parcel = Parcel.obtain();
        couponset.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Couponset fromParcel = Couponset.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // After the Parcel trip, img and limits come back empty, so the expected JSON blanks them
        // out and every other field must match exactly.
        assertEquals(couponset.toJSONObject().put("img", new JSONArray()).put("limits", new JSONObject()).toString(),
                fromParcel.toJSONObject().toString());

        // Java serialization is checked by writing the object to memory and reading the uuid back.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(couponset);
        Object fromStream = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("u-1", ((Couponset) fromStream).getUuid());
    }

    /**
     * Builds an offer with session S-1 and name Offer; when assets is true, the offer gets one
     * eligible asset, which puts MSISDN in the URL.
     */
    private static LoyaltyContextualOfferModel offer(String campaignId, boolean assets) throws Exception {
        return new LoyaltyContextualOfferModel(new JSONObject().put("id", "o-1").put("loyaltyCampaignId", campaignId)
                .put("sessionId", "S-1").put("offerName", "Offer")
                .put("eligibleAssets", assets ? new JSONArray().put("6900000000") : new JSONArray()));
    }

    /**
     * Returns the session UUIDs of the gifts_for_you group as a string such as [gifts-1, gifts-2],
     * for exact comparison.
     */
    private static String gifts() {
        ArrayList<String> ids = new ArrayList<>();
        for (Campaign campaign : WarplyManagerHelper.getUniqueCampaignList().get("gifts_for_you"))
            ids.add(campaign.getSessionUUID());
        return ids.toString();
    }

    /**
     * Runs one answer through a VolleyTransformer bound to a fresh Rec and returns Rec's result,
     * which stays null if no callback fired.
     */
    private static String respond(JSONObject response) {
        Rec rec = new Rec();
        new VolleyTransformer(rec).onResponse(response);
        return rec.result;
    }

    /**
     * Returns Rec.code unboxed, so onFailure must have been called before this returns.
     */
    private static int fail(VolleyError error) {
        Rec rec = new Rec();
        new VolleyTransformer(rec).onErrorResponse(error);
        return rec.code;
    }

    /**
     * Records the callback: onFailure stores the code and sets result to "fail" plus the code, for
     * example "fail 4".
     */
    private static final class Rec implements CallbackReceiver<JSONObject> {
        String result;
        Integer code;

        @Override public void onSuccess(JSONObject response) { result = "ok"; }

        @Override public void onFailure(int errorCode) { result = "fail " + (code = errorCode); }
    }
}
