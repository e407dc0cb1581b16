/*
 * Robolectric tests of WarpViewActivity and the code around it, run against the StandInServer that
 * TestSupport starts with its sample data. They check page loading and the progress views,
 * back-key handling, campaign URLs built from a session uuid, and the queued push_ack event with
 * the WorkManager worker that sends it. They also cover bridge calls that finish the page and post
 * EventBus events, and session start and end events. setUp resets the static state these checks
 * count on: the EventBus default, the started-activity counter and WorkManager's initialisation.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;

import ly.warp.sdk.activities.LoyaltyWallet;
import ly.warp.sdk.activities.WarpViewActivity;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.request.WarplyInboxRequest;
import ly.warp.sdk.services.PushEventsClickedWorkerService;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.managers.WarplyAnalyticsManager;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;
import ly.warp.sdk.utils.managers.WarplySessionManager;
import ly.warp.sdk.views.WarpView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private static final String URL = "http://127.0.0.1/page.html";
    /**
     * Every WarplyEventBusManager event posted during one test, recorded by onEvent and filtered
     * by count().
     */
    private final List<WarplyEventBusManager> posted = new ArrayList<>();
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This setting is static in Robolectric, so tearDown switches it back off and it does not
        // leak into other test classes.
        ShadowView.setUseRealViewAnimations(true);
        // Clearing EventBus's static default makes getDefault() build a new bus, so subscribers
        // and events from earlier tests cannot reach this one.
        TestSupport.reset(EventBus.class, null);
        // Zeroing the static count of started activities makes the first screen started in a test
        // count as a session start, which sessionEventsFollowStartedScreens depends on.
        Field started = WarplySessionManager.class.getDeclaredField("mStartedActivities");
        started.setAccessible(true);
        started.setInt(null, 0);
        server = TestSupport.start(TestSupport.data());
        EventBus.getDefault().register(this);
        // WorkManager.getInstance throws IllegalStateException when it has not been initialised.
        // In that case the androidx.startup provider is set up under this authority, so that it
        // initialises WorkManager.
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException e) {
            Robolectric.setupContentProvider(InitializationProvider.class, "ly.warp.sdk.androidx-startup");
        }
    }

    @After
    public void tearDown() {
        ShadowView.setUseRealViewAnimations(false);
        server.stop();
    }

    @Subscribe
    public void onEvent(WarplyEventBusManager event) {
        posted.add(event);
    }

    /** Loads a plain URL; progress 100 hides logo and bar, less shows them; back walks the history, then closes. */
    @Test
    public void urlPageProgressAndBack() {
        WarpViewActivity page = controller().setup().get();
        WarpView web = web(page);
        // The WarpView is child 1 of this layout root, so children 0 and 2 are the logo and the
        // progress bar.
        ViewGroup root = (ViewGroup) web.getParent();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(List.of(View.INVISIBLE, View.INVISIBLE), List.of(root.getChildAt(0).getVisibility(),
                root.getChildAt(2).getVisibility()));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(List.of(View.VISIBLE, View.VISIBLE), List.of(root.getChildAt(0).getVisibility(),
                root.getChildAt(2).getVisibility()));

        // Two history entries let the first back press go back inside the WebView instead of
        // closing the page.
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/next.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Returning true means the key was consumed by the WebView's goBack.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // The history now sits on its first entry, so this press does not call goBack. The up
        // event carries FLAG_TRACKING, so Activity.onKeyUp treats it as a completed tracked back
        // press and finishes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0,
                KeyEvent.FLAG_TRACKING));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(page.isFinishing());
    }

    /** A received campaign opened by session uuid loads its URL and clears the inbox fetch times. */
    @Test
    public void sessionUuidLoadsCampaignAndClearsInboxTimes() throws Exception {
        fetchInbox();
        WarplyPreferences preferences = new WarplyPreferences(app);
        // The signature is the key under which the inbox fetch time is stored.
        String signature = new WarplyInboxRequest().getSignature();
        assertTrue(preferences.getInboxLastCachedTimeStamp(signature) > 0);
        String url = shadowOf(web(open(WarpViewActivity.createIntentFromSessionUUID(app, "deals-1"))))
                .getLastLoadedUrl();
        // The campaign's index_url from the sample data is extended with a web_id query value
        // first, then with the session uuid and the signed-in user's access token.
        assertTrue(url, url.startsWith("http://127.0.0.1/deals-1.html?web_id=")
                && url.contains("&session_uuid=deals-1&access_token=" + TestSupport.TOKEN + "&"));
        assertEquals(0, preferences.getInboxLastCachedTimeStamp(signature));
    }

    /** From a notification: push event queued, delayed work needing a network; the Worker sends the queue. */
    @Test
    public void notificationQueuesPushAndWorkerSendsIt() throws Exception {
        fetchInbox();
        // The extra argument marks the page as opened from a notification, which is what queues
        // push_ack.
        open(WarpViewActivity.createIntentFromSessionUUID(app, "deals-1", "from_notification_status"));
        assertTrue(queued().contains("push_ack"));
        WorkSpecDao dao = WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao();
        // The DAO is queried on a thread from the common pool, not on the test thread that
        // Robolectric runs as the main thread. The filter keeps the delayed request among the
        // unfinished work tagged with the worker's class name.
        WorkSpec spec = CompletableFuture.supplyAsync(() -> dao.getUnfinishedWorkWithTag(
                PushEventsClickedWorkerService.class.getName()).stream().map(dao::getWorkSpec)
                .filter(s -> s.initialDelay > 0).findFirst().get()).get();
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());
        // A delay of 1,800,000 ms, for example, gives 30 minutes and passes the range check.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(spec.initialDelay);
        assertTrue(minutes >= 20 && minutes <= 60);

        // This second request has no delay and no constraints, so it runs at once while the
        // delayed one stays queued.
        OneTimeWorkRequest run = runWorker();
        // TestSupport.await idles the main looper between checks, so the worker's callbacks can
        // complete.
        TestSupport.await(() -> info(run).getState() == WorkInfo.State.SUCCEEDED);
        JSONObject sent = server.events().getJSONObject(0);
        assertEquals("push_ack", sent.getString("event_id"));
        assertEquals("deals-1", sent.getJSONObject("action_metadata").getString("session_uuid"));
        assertTrue(queued().isEmpty());
    }

    /** With no server listening the Worker asks for a retry and the queue stays. */
    @Test
    public void workerRetriesWithoutServer() throws Exception {
        // With the port closed, the events request fails.
        server.stop();
        WarplyAnalyticsManager.logUserEngagedPush(new JSONObject().put("session_uuid", "deals-1"));
        OneTimeWorkRequest run = runWorker();
        // A worker that returns a retry is enqueued again, so ENQUEUED with at least one run
        // attempt tells it apart from a request that has not run yet.
        TestSupport.await(() -> info(run).getState() == WorkInfo.State.ENQUEUED && info(run).getRunAttemptCount() > 0);
        assertEquals(List.of("push_ack"), queued());
    }

    /** The page's questionnaire end stores the tag, returns RESULT_OK to the wallet, which then shows the badge. */
    @Test
    public void questionnaireEndShowsBadgeInWallet() throws Exception {
        fetchInbox();
        LoyaltyWallet wallet = Robolectric.buildActivity(LoyaltyWallet.class).setup().get();
        // Clicking the questionnaire row starts the page for a result, with request code 1000
        // checked next.
        wallet.findViewById(R.id.ll_user_questionnaire).performClick();
        ShadowActivity.IntentForResult started = shadowOf(wallet).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        WarpViewActivity page = open(started.intent);
        assertTrue(shadowOf(web(page)).getLastLoadedUrl().startsWith("http://127.0.0.1/quest-1.html?"));

        bridge(page).onQuestionnaireEnd("quest", "explorer");
        // The effects of the bridge call are only checked once the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("explorer", WarpUtils.getUserTag(app));
        // Two matching events are expected, because the same questionnaire payload reaches the bus
        // twice.
        assertEquals(2, count(e -> e.getQuestionnaire() != null && "explorer".equals(e.getQuestionnaire().getUserTag())));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The page's result is handed back to the wallet, and the wallet then shows the badge with
        // the stored tag.
        shadowOf(wallet).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.ll_user_badge).getVisibility());
        assertEquals("explorer", ((TextView) wallet.findViewById(R.id.tv_type)).getText().toString());
    }

    /** The coupon, pacing card and pacing service events are re-posted and close the page without RESULT_OK. */
    @Test
    public void pageEventsAreRepostedAndClose() {
        List<Consumer<WarpView.WarpBridge>> calls = List.of(b -> b.onCoupon("C1"), b -> b.onPacingCard("true"),
                b -> b.onPacingService("true"));
        for (Consumer<WarpView.WarpBridge> call : calls) {
            // Each call finishes its page, so every call gets a fresh page; the posted events add
            // up over the loop.
            WarpViewActivity page = controller().setup().get();
            call.accept(bridge(page));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.isFinishing());
            // No result is set on these paths, so the activity keeps the default RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        }
        assertEquals(2, count(e -> e.getCoupon() != null && "C1".equals(e.getCoupon().getCode())));
        assertEquals(2, count(e -> e.getPacingCard() != null && e.getPacingCard().isVisible()));
        assertEquals(2, count(e -> e.getPacingService() != null && e.getPacingService().isEnabled()));
    }

    /** Session start on the first started screen, end on the last stopped one, nothing with lifecycle analytics off. */
    @Test
    public void sessionEventsFollowStartedScreens() throws Exception {
        ActivityController<WarpViewActivity> first = controller().setup();
        ActivityController<WarpViewActivity> second = controller().setup();
        // The second screen is still started, so stopping the first one queues nothing beyond
        // session_start.
        first.pause().stop();
        assertEquals(List.of("session_start"), queued());
        second.pause().stop();
        assertEquals(List.of("session_start", "session_end"), queued());

        WarpUtils.setIsLIFECYCLEANALYTICSENABLED(app, false);
        // With lifecycle analytics off, a full start and stop cycle adds no event, and the count
        // stays at 2.
        controller().setup().pause().stop();
        assertEquals(2, queued().size());
    }

    /**
     * The controller is returned without calling setup, so callers can drive the lifecycle step by
     * step.
     */
    private ActivityController<WarpViewActivity> controller() {
        return Robolectric.buildActivity(WarpViewActivity.class, WarpViewActivity.createIntentFromURL(app, URL));
    }

    private WarpViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WarpViewActivity.class, intent).setup().get();
    }

    /**
     * This walks the layout by position: the first child of the content view is the layout root,
     * and its child at index 1 is the WarpView.
     */
    private static WarpView web(Activity activity) {
        return (WarpView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(1);
    }

    /**
     * The bridge object is the one the page registered as a JavaScript interface under
     * BRIDGE_NAME, read back through the WebView's shadow.
     */
    private static WarpView.WarpBridge bridge(Activity activity) {
        return (WarpView.WarpBridge) shadowOf(web(activity)).getJavascriptInterface(WarpView.BRIDGE_NAME);
    }

    private long count(Predicate<WarplyEventBusManager> test) {
        return posted.stream().filter(test).count();
    }

    /**
     * The event_id of each event stored in the local database; a stored event with no event_id
     * gives an empty string.
     */
    private List<String> queued() {
        List<String> ids = new ArrayList<>();
        WarplyDBHelper.getInstance(app).getEvents().values().forEach(e -> ids.add(e.optString("event_id")));
        return ids;
    }

    /**
     * A failed fetch is not reported by the callback, so it shows up as await's "timed out" error
     * after ten seconds.
     */
    private void fetchInbox() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        Warply.getInbox(new WarplyInboxRequest(), new CallbackReceiver<CampaignList>() {
            public void onSuccess(CampaignList result) {
                done.set(true);
            }

            public void onFailure(int errorCode) {
            }
        });
        TestSupport.await(done::get);
    }

    private OneTimeWorkRequest runWorker() {
        OneTimeWorkRequest run = OneTimeWorkRequest.from(PushEventsClickedWorkerService.class);
        WorkManager.getInstance(app).enqueue(run);
        return run;
    }

    /**
     * getWorkInfoById returns a future; its checked exceptions are wrapped so that this helper can
     * be used inside await's BooleanSupplier lambdas.
     */
    private WorkInfo info(OneTimeWorkRequest run) {
        try {
            return WorkManager.getInstance(app).getWorkInfoById(run.getId()).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
