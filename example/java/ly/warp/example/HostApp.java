/*
 * Starts a StandInServer on the port of the SDK's base URL with the parsed stubs/data.json, so
 * every request the SDK makes is answered from that file. Before any screen opens, it runs the
 * androidx startup provider and Warply's initializer and writes an access token and client
 * credentials into WarplyDBHelper, since the screens read them from there. It then builds
 * BaseFragmentActivity, switches the bottom tabs to loyalty, and reads the shown views and
 * WarplyManagerHelper's campaign lists. Meanwhile waitFor pumps the main looper while the replies
 * come in. The server is stopped in finally, also when a wait times out.
 */
package ly.warp.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import ly.warp.sdk.R;
import ly.warp.sdk.Warply;
import ly.warp.sdk.activities.BaseFragmentActivity;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.fragments.LoyaltyFragment;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.WarplyProperty;
import stubs.StandInServer;

/**
 * The start: does what a hosting app does (its user signed in, the library started), opens the
 * library's screens against the stand-in server fed with stubs/data.json, and prints what they show.
 * Run with: mvn -q test -Dtest=HostApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject data = new JSONObject(Files.readString(Path.of("stubs/data.json")));
        // Uri.getPort gives the port written in the base URL, or -1 when it names none, so the
        // base URL must carry an explicit port for the server to be reached.
        StandInServer server = StandInServer.start(Uri.parse(WarplyProperty.getBaseUrl(app)).getPort(), data);
        try {
            Robolectric.setupContentProvider(InitializationProvider.class, "ly.warp.sdk.androidx-startup");
            Warply.getInitializer(app).init();
            // The first key that the consumers object's iterator returns is used as the access
            // token; with no key, next() throws NoSuchElementException.
            String token = data.getJSONObject("consumers").keys().next();
            // saveTokens empties the auth table first, so a token "abc" leaves exactly
            // access_token "abc" and refresh_token "refresh-abc".
            WarplyDBHelper.getInstance(app).saveTokens(token, "refresh-" + token);
            WarplyDBHelper.getInstance(app).saveClientAccess("host-client", "host-secret");

            BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
            BottomNavigationView tabs = activity.findViewById(R.id.bt_tabs);
            waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment) != null);
            System.out.println("Selected tab: " + tabs.getMenu().findItem(tabs.getSelectedItemId()).getTitle());

            tabs.setSelectedItemId(R.id.menu_loyalty);
            waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment) instanceof LoyaltyFragment);
            View loyalty = activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment).requireView();
            System.out.println("Consumer: " + ((TextView) loyalty.findViewById(R.id.tv_name)).getText());
            printRow(loyalty, R.id.cl_recycler_inner, "deals_for_you");
            printRow(loyalty, R.id.cl_recycler_inner2, "gifts_for_you");
            printRow(loyalty, R.id.cl_recycler_inner3, "more_for_you");
        } finally {
            server.stop();
        }
    }

    /** Prints the titles of a campaign row of the loyalty tab, if the row is shown. */
    private static void printRow(View loyalty, int rowId, String category) {
        if (loyalty.findViewById(rowId).getVisibility() != View.VISIBLE) return;
        CampaignList campaigns = WarplyManagerHelper.getUniqueCampaignList().get(category);
        for (Campaign campaign : campaigns) {
            System.out.println(category + ": " + campaign.getTitle());
        }
    }

    /** Runs the main looper until the condition holds; the requests answer on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.interrupted(); // the activity's callbacks interrupt the calling thread
            // Clearing the interrupt flag first keeps Thread.sleep from throwing
            // InterruptedException on every poll.
            Thread.sleep(50);
        }
    }
}
