package ly.warp.sdk.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.LinkedHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the queued analytics events to the server and removes them from the queue once the server
 * has taken them; a failed or unanswered send asks WorkManager to retry later.
 */
public class PushEventsClickedWorkerService extends Worker {

    // How long doWork waits for the server's answer
    private static final long SEND_TIMEOUT_SECONDS = 30;

    public PushEventsClickedWorkerService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The work can run in a new process, long after the screen that queued it has gone.
        if (!Warply.isInitialized()) {
            Warply.getInitializer(getApplicationContext()).init();
        }
        final WarplyDBHelper dbHelper = WarplyDBHelper.getInstance(getApplicationContext());
        // The keys of this snapshot are the ones removed after a successful send.
        final LinkedHashMap<Long, JSONObject> events = dbHelper.getEvents();
        if (events.isEmpty()) {
            // An empty queue counts as success, so no retry is scheduled.
            return Result.success();
        }

        // The answer arrives on the main thread; this worker thread waits for it.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean sent = new AtomicBoolean(false);
        // The array keeps the map's order, so the events are sent in queue order.
        WarplyManager.sendAnalyticsEvents(new JSONArray(events.values()), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Setting the flag before counting down makes it visible to the waiting thread
                // once await returns.
                sent.set(true);
                latch.countDown();
            }

            @Override
            public void onFailure(int errorCode) {
                latch.countDown();
            }
        });

        try {
            // On timeout await returns without the flag set, so the work is retried. An answer
            // that arrives later only sets a flag nobody reads.
            latch.await(SEND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupted wait leaves every event queued.
            return Result.retry();
        }
        if (!sent.get()) {
            return Result.retry();
        }
        // Only the events that were sent are removed; events queued meanwhile wait for the next run.
        dbHelper.removeEvents(events.keySet());
        return Result.success();
    }
}
