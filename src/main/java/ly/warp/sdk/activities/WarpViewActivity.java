/*
 * Shows a campaign page full screen in a WarpView, built in code with a pulsing logo and a thin
 * progress bar that fade out once loading reaches 100. The intent picks the page: a non-empty
 * "sessionUUID" extra loads that session, otherwise the "sessionUrl" extra is loaded, and the
 * static factories build both kinds of intent. When the "source" extra marks a notification tap,
 * an engagement event is logged and a delayed background job is queued. While started, the
 * activity listens on the default EventBus; on the first event it receives, it passes the event's
 * contents on and closes.
 */
package ly.warp.sdk.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.security.SecureRandom;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import ly.warp.sdk.Warply;
import ly.warp.sdk.services.PushEventsClickedWorkerService;
import ly.warp.sdk.utils.WarpJSONParser;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.WarplyProperty;
import ly.warp.sdk.utils.managers.WarplyAnalyticsManager;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;
import ly.warp.sdk.utils.managers.WarplySessionManager;
import ly.warp.sdk.views.WarpView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WarpViewActivity extends WarpBaseActivity {

    private WarpView mWarpView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WarplySessionManager.onCreateActivity(this);
        // The views are built before the page is chosen because setPageAccordingToIntent loads
        // into mWarpView, which initViews creates.
        initViews();
        Warply.getInitializer(this).init();
        setPageAccordingToIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setPageAccordingToIntent reads getIntent(), so without storing the new intent a reused
        // instance would reload the old page.
        setIntent(intent);
        setPageAccordingToIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        WarplySessionManager.onStartActivity(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WarplySessionManager.onStopActivity(this);
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back first steps through the web view's history, and only when no earlier page exists
        // does the key reach the default activity handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWarpView.canGoBack()) {
            mWarpView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Re-posts the received event and closes this screen
    @Subscribe
    public void onMessageEvent(WarplyEventBusManager event) {
        // Unregistering first keeps the posts below, which carry this same event type, from being
        // delivered back to this method.
        EventBus.getDefault().unregister(this);

        if (event.getQuestionnaire() != null) {
            EventBus.getDefault().post(new WarplyEventBusManager(event.getQuestionnaire()));
            // Only a questionnaire sets RESULT_OK; the other payloads close the screen without
            // setting a result, and each non-null payload is posted separately.
            setResult(RESULT_OK, new Intent());
        }
        if (event.getCoupon() != null) {
            EventBus.getDefault().post(new WarplyEventBusManager(event.getCoupon()));
        }
        if (event.getPacingCard() != null) {
            EventBus.getDefault().post(new WarplyEventBusManager(event.getPacingCard()));
        }
        if (event.getPacingService() != null) {
            EventBus.getDefault().post(new WarplyEventBusManager(event.getPacingService()));
        }
        finish();
    }

    private void initViews() {
        // Children stack in addView order: the centered logo at the bottom, the full-size WarpView
        // over it, and the progress bar on top.
        final RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.WHITE);

        final ImageView ivLogo = new ImageView(this);
        final RelativeLayout.LayoutParams ivLogoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivLogoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(ivLogo, ivLogoParams);
        ivLogo.setImageDrawable(WarplyProperty.getProgressDrawable(this));
        ivLogo.startAnimation(WarpUtils.getPulseAnimation());

        mWarpView = new WarpView(this);
        final RelativeLayout.LayoutParams warpViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        root.setFitsSystemWindows(true);
        root.addView(mWarpView, warpViewParams);

        final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(
                WarpUtils.getHorizontalProgressDrawable(WarplyProperty.getProgressColor(this)));
        final RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (7 * getResources().getDisplayMetrics().density + 0.5f));
        mWarpView.setProgressChangeListener(new WarpView.ProgressChangeListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // At 100 both indicators fade out, and any lower value fades them back in.
                if (progressBar.getProgress() == 100) {
                    WarpUtils.animateVisibility(ivLogo, View.INVISIBLE);
                    WarpUtils.animateVisibility(progressBar, View.INVISIBLE);
                } else {
                    WarpUtils.animateVisibility(ivLogo, View.VISIBLE);
                    WarpUtils.animateVisibility(progressBar, View.VISIBLE);
                }
            }
        });
        root.addView(progressBar, progressBarParams);
        setContentView(root);
    }

    private void setPageAccordingToIntent() {
        Intent intent =  getIntent();
        String sessionUUID = intent.getStringExtra("sessionUUID");
        // If the source is from push notification
        if (intent.hasExtra("source") && intent.getStringExtra("source").equalsIgnoreCase("from_notification_status")) {
            setUpPushEvents(sessionUUID);
        }
        // The inbox cache timestamps are cleared only when the latest received campaign list
        // contains this session; nothing happens if no list has been received yet.
        if (Warply.INSTANCE.getLastReceivedCampaigns() != null && Warply.INSTANCE.getLastReceivedCampaigns().containsUuid(sessionUUID)) {
            new WarplyPreferences(this).clearInboxLastCachedTimeStamps();
    }
        // TextUtils.isEmpty treats null like "", so an intent from createIntentFromURL takes the
        // else branch; if neither extra is set, loadWarpUrl receives null.
        if (!TextUtils.isEmpty(sessionUUID)) {
            mWarpView.loadWarpSessionUUID(sessionUUID);
        } else {
            mWarpView.loadWarpUrl(getIntent().getStringExtra("sessionUrl"));
        }
    }

    private void setUpPushEvents(String sessionUUID) {
        // Log an analytics event
        WarplyAnalyticsManager.logUserEngagedPush(WarpJSONParser.createJSONObjectFromString("session_uuid", sessionUUID));
        // Add a random delay for the background task
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // The job runs once, after the random 20 to 60 minute delay and only when a network
        // connection is available.
        OneTimeWorkRequest sendEvent = new OneTimeWorkRequest.Builder(PushEventsClickedWorkerService.class)
                .setConstraints(constraints)
                .setInitialDelay(defineRandomStart(), TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance(this).enqueue(sendEvent);
    }

    private int defineRandomStart() {

        // Both branches give a whole number from 20 to 60 inclusive: nextInt(20, 61) excludes 61,
        // and nextInt(41) yields 0 to 40 before 20 is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ThreadLocalRandom.current().nextInt(20, 61);
        } else {
            SecureRandom rand = new SecureRandom();
            return rand.nextInt(41) + 20;
        }
    }

    /**
     * A null or empty from leaves out the source extra, so opening the activity with this intent
     * skips the push-event setup.
     */
    public static Intent createIntentFromSessionUUID(Context context, String sessionUUID, String from) {
        final Intent intent = new Intent(context, WarpViewActivity.class);
        intent.putExtra("sessionUUID", sessionUUID);
        // Only set the source when one is given
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("source", from);
        }
        return intent;
    }

    public static Intent createIntentFromSessionUUID(Context context, String sessionUUID) {
        return createIntentFromSessionUUID(context, sessionUUID, null);
    }

    public static Intent createIntentFromURL(Context context, String url) {
        return new Intent(context, WarpViewActivity.class).putExtra("sessionUrl", url);
    }

}
