package ly.warp.sdk.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ly.warp.sdk.Warply;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CouponEventModel;
import ly.warp.sdk.io.models.QuestionnaireEventModel;
import ly.warp.sdk.io.models.WarplyPacingCardEventModel;
import ly.warp.sdk.io.models.WarplyPacingEventModel;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;

import org.greenrobot.eventbus.EventBus;

/**
 * WebView for campaign pages: JavaScript on, every page loads inside it, and the page reports back
 * through the JavaScript object {@value #BRIDGE_NAME} (see {@link WarpBridge}); each report is
 * posted on EventBus as a WarplyEventBusManager event.
 */
public class WarpView extends WebView {

    /** Name of the JavaScript object, e.g. {@code window.WarpBridge.onCoupon("ABC123")}. */
    public static final String BRIDGE_NAME = "WarpBridge";

    /**
     * Null until it is set; progress changes are dropped while it is null.
     */
    private ProgressChangeListener mProgressChangeListener;

    public interface ProgressChangeListener {
        void onProgressChanged(WebView view, int newProgress);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WarpView(Context context) {
        super(context);
        // The bridge needs JavaScript; without it the page cannot call WarpBridge.
        getSettings().setJavaScriptEnabled(true);
        // With a client set, links open in this view instead of the browser.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressChangeListener != null) {
                    mProgressChangeListener.onProgressChanged(view, newProgress);
                }
            }
        });
        // Every page loaded in this view, including links followed inside it, can call these
        // methods.
        addJavascriptInterface(new WarpBridge(), BRIDGE_NAME);
    }

    public void setProgressChangeListener(ProgressChangeListener listener) {
        mProgressChangeListener = listener;
    }

    public void loadWarpUrl(String url) {
        loadUrl(url);
    }

    /**
     * Loads the campaign with this session UUID among the last received campaigns; nothing is
     * loaded when there is no such campaign.
     */
    public void loadWarpSessionUUID(String sessionUUID) {
        if (Warply.INSTANCE.getLastReceivedCampaigns() == null) {
            return;
        }
        for (Campaign campaign : Warply.INSTANCE.getLastReceivedCampaigns()) {
            // sessionUUID must not be null. The first campaign with an equal session UUID is
            // loaded.
            if (sessionUUID.equals(campaign.getSessionUUID())) {
                loadWarpUrl(WarplyManagerHelper.constructCampaignUrl(campaign));
                return;
            }
        }
    }

    /**
     * The page's calls arrive on a WebView thread; the events are posted on the main thread, where
     * the subscribing screen may finish itself.
     */
    private void postOnMainThread(final WarplyEventBusManager event) {
        // Every Handler here posts to the same main looper, so events arrive in the order they
        // were posted.
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(event));
    }

    /**
     * The object the page sees as {@code window.WarpBridge}. Booleans are passed as the strings
     * "true" or "false".
     */
    public class WarpBridge {

        /** The questionnaire has ended: stores the user tag, then posts a QuestionnaireEventModel. */
        @JavascriptInterface
        public void onQuestionnaireEnd(String name, String userTag) {
            // The tag is saved before the event is queued, so subscribers run after it is stored.
            WarpUtils.setUserTag(getContext(), userTag);
            QuestionnaireEventModel model = new QuestionnaireEventModel();
            model.setName(name);
            model.setUserTag(userTag);
            postOnMainThread(new WarplyEventBusManager(model));
        }

        /** The page gave the user a coupon: posts a CouponEventModel with its code. */
        @JavascriptInterface
        public void onCoupon(String code) {
            CouponEventModel model = new CouponEventModel();
            model.setCode(code);
            postOnMainThread(new WarplyEventBusManager(model));
        }

        /** Shows ("true") or hides ("false") the pacing card: posts a WarplyPacingCardEventModel. */
        @JavascriptInterface
        public void onPacingCard(String visible) {
            WarplyPacingCardEventModel model = new WarplyPacingCardEventModel();
            // Boolean.parseBoolean ignores case and gives false for anything but "true", null
            // included.
            model.setVisible(Boolean.parseBoolean(visible));
            postOnMainThread(new WarplyEventBusManager(model));
        }

        /** Starts ("true") or stops ("false") the pacing service: posts a WarplyPacingEventModel. */
        @JavascriptInterface
        public void onPacingService(String enabled) {
            WarplyPacingEventModel model = new WarplyPacingEventModel();
            // Parsed the same way: any value other than "true", in any case, gives false.
            model.setEnabled(Boolean.parseBoolean(enabled));
            postOnMainThread(new WarplyEventBusManager(model));
        }
    }
}
