/*
 * Hosts the home and loyalty tabs, but first chains four network requests: consumer, inbox
 * campaigns, coupon sets, then user coupons. Each success starts the next request. The last
 * success, or any failure, posts initViews to the main looper, and a failure also shows an error
 * toast. Campaigns from the inbox are grouped by trimmed offer category into a static map. That
 * map is later read by the deep-link dialog to open the first "lucky_draw" campaign. initViews
 * handles the launch intent's deep link, wires the bottom navigation and adds the first
 * HomeFragment.
 */
package ly.warp.sdk.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.HashMap;

import ly.warp.sdk.R;
import ly.warp.sdk.Warply;
import ly.warp.sdk.fragments.HomeFragment;
import ly.warp.sdk.fragments.LoyaltyFragment;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.models.Consumer;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.CouponsetsList;
import ly.warp.sdk.io.request.WarplyConsumerRequest;
import ly.warp.sdk.io.request.WarplyGetCouponsetsRequest;
import ly.warp.sdk.io.request.WarplyInboxRequest;
import ly.warp.sdk.io.request.WarplyUserCouponsRequest;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.WarplyProperty;
import ly.warp.sdk.utils.managers.WarplyManager;
import ly.warp.sdk.utils.managers.WarplySessionManager;

public class BaseFragmentActivity extends FragmentActivity implements NavigationBarView.OnItemSelectedListener {

    private BottomNavigationView mBottomNavigationView;
    private Fragment mFragmentToSet = null;
    /**
     * This is set when the consumer request succeeds. Being static, it outlives this activity
     * instance.
     */
    private static Consumer mConsumer;
    /**
     * Static, so campaigns grouped by trimmed offer category persist across instances; each inbox
     * load regroups them from scratch.
     */
    private static HashMap<String, CampaignList> mUniqueCampaignList = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WarplySessionManager.onCreateActivity(this);
        setContentView(R.layout.activity_base_fragment);

        mBottomNavigationView = findViewById(R.id.bt_tabs);

        // Only the first request is issued from this new thread. Every later step starts inside
        // the previous callback, and any UI work from those callbacks is posted to the main looper
        // rather than run in place.
        Thread startWarplyReq = new Thread(() -> {
            if(!Thread.currentThread().isInterrupted()) {
                WarplyManager.getConsumer(new WarplyConsumerRequest(), mConsumerReceiver);
            }
        });
        startWarplyReq.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        WarplySessionManager.onStartActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WarplySessionManager.onStopActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Each tap builds a fresh fragment, replaces the container and adds a back-stack entry, so
        // Back returns to the previous tab's fragment. Returning true marks the item as selected,
        // while any other id returns false and the selection stays unchanged.
        if (id == R.id.menu_loyalty) {
            mFragmentToSet = LoyaltyFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, mFragmentToSet)
                    .addToBackStack(null)
                    .commit();

            return true;
        } else if (id == R.id.menu_home) {
            mFragmentToSet = HomeFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, mFragmentToSet)
                    .addToBackStack(null)
                    .commit();

            return true;
        }

        return false;
    }

    private void handleIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            // A link such as ...?participations=5 shows the dialog with "5". This check and the
            // path check are separate, so a /payment link carrying participations both shows the
            // dialog and starts BillPaymentActivity.
            if (intent.getData().getQueryParameterNames().size() > 0 && intent.getData().getQueryParameterNames().contains("participations")) {
                String parameter = String.valueOf(intent.getData().getQueryParameter("participations"));
                showDialog(parameter);
            }

            if (data.getPath().equals("/payment")) {
                Intent intentBill = new Intent(this, BillPaymentActivity.class);
                startActivity(intentBill);
            }
        }
    }

    private void showDialog(String parameter) {
        // The dialog is shown before its views are looked up and filled, so the title text is set
        // on a visible dialog.
        Dialog dialog = new Dialog(this, R.style.PopUpDialog);
        dialog.setContentView(R.layout.dl_dialog);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.banner_border_white);
        dialog.show();

        TextView tvDlTitle = dialog.findViewById(R.id.tv_dl_subtitle);
        LinearLayout llRedeem = dialog.findViewById(R.id.ll_dl_redeem);

        // The participations value fills the placeholder in the title format string.
        tvDlTitle.setText(String.format(getResources().getString(R.string.cos_dl_title), parameter));
        llRedeem.setOnClickListener(view -> {
            // Redeem does nothing until the inbox has grouped at least one campaign under
            // "lucky_draw". With an empty map, or no such key, the tap is ignored and the dialog
            // stays open.
            if (mUniqueCampaignList == null || mUniqueCampaignList.isEmpty()) {
            } else
            if (mUniqueCampaignList.containsKey("lucky_draw")) {
                if (mUniqueCampaignList.get("lucky_draw").size() > 0){
                    // The first campaign in the "lucky_draw" group opens through a URL built by
                    // the helper. The dialog closes only on this path.
                    startActivity(WarpViewActivity.createIntentFromURL(this, WarplyManagerHelper.constructCampaignUrl(mUniqueCampaignList.get("lucky_draw").get(0))));
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Runs after user coupons load, or after a request in the chain fails.
     */
    private void initViews()
    {
        //initialize intent handler
        handleIntent(getIntent());

        //initialize bottom navigation
        mBottomNavigationView.setOnItemSelectedListener(this);

        //initialize fragment
        mFragmentToSet = HomeFragment.newInstance();
        // The first fragment is added rather than replaced, and gets no back-stack entry. Later
        // tab switches stack on top of it.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment, mFragmentToSet).commit();

        //set home selected
        mBottomNavigationView.setSelectedItemId(R.id.menu_home);

    }

    /** Says that loading failed and brings up the tabs with what has loaded. */
    private void initViewsAfterFailure() {
        // The failure callbacks are not assumed to run on the main thread, so the toast and view
        // setup are posted there. The tabs still come up with whatever data has loaded.
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(this, R.string.cos_dlg_error_title, Toast.LENGTH_LONG).show();
            initViews();
        });
    }

    private final CallbackReceiver<Consumer> mConsumerReceiver = new CallbackReceiver<Consumer>() {
        @Override
        public void onSuccess(Consumer result) {
            // The consumer is kept statically and given to the helper before the inbox is
            // requested with caching turned off.
            mConsumer = result;
            WarplyManagerHelper.setConsumer(result);
            Warply.getInbox(new WarplyInboxRequest().setUseCache(false), mInboxReceiver);
        }

        @Override
        public void onFailure(int errorCode) {
            Thread.currentThread().interrupt();
            initViewsAfterFailure();
        }
    };

    //GET CAMPAIGNS -- grouped by offer category
    private final CallbackReceiver<CampaignList> mInboxReceiver = new CallbackReceiver<CampaignList>() {
        @Override
        public void onSuccess(CampaignList result) {
            // A new map replaces the old one on each load, so categories from an earlier load do
            // not stay. Offer categories "promo " and " promo" both fall under "promo", and
            // campaigns keep their inbox order within a group.
            mUniqueCampaignList = new HashMap<>();
            for (Campaign c : result) {
                if (mUniqueCampaignList.containsKey(c.getOfferCategory().trim())) {
                    CampaignList tempCampaignList = mUniqueCampaignList.get(c.getOfferCategory().trim());
                    tempCampaignList.add(c);
                    // The list was changed in place, so putting it back stores the same object
                    // under the same key.
                    mUniqueCampaignList.put(c.getOfferCategory().trim(), tempCampaignList);
                } else {
                    CampaignList tempCampaignList = new CampaignList();
                    tempCampaignList.add(c);
                    mUniqueCampaignList.put(c.getOfferCategory().trim(), tempCampaignList);
                }
            }

            // Coupon sets are requested in the app's configured language.
            WarplyManager.getCouponsets(new WarplyGetCouponsetsRequest().setLanguage(WarplyProperty.getLanguage(BaseFragmentActivity.this)), mCouponsetsReceiver);
        }

        @Override
        public void onFailure(int errorCode) {
            Thread.currentThread().interrupt();
            initViewsAfterFailure();
        }
    };

    private CallbackReceiver<CouponsetsList> mCouponsetsReceiver = new CallbackReceiver<CouponsetsList>() {
        @Override
        public void onSuccess(CouponsetsList result) {
            // The coupon-set result is not read here. Its success only moves the chain on to the
            // user coupons request.
            WarplyManager.getUserCoupons(new WarplyUserCouponsRequest(), mUserCouponsReceiver);
        }

        @Override
        public void onFailure(int errorCode) {
            Thread.currentThread().interrupt();
            initViewsAfterFailure();
        }
    };

    private final CallbackReceiver<CouponList> mUserCouponsReceiver = new CallbackReceiver<CouponList>() {
        @Override
        public void onSuccess(CouponList result) {
            Thread.currentThread().interrupt();
            // This is the end of the chain. The views are set up on the main looper whatever the
            // coupon list holds.
            new Handler(Looper.getMainLooper()).post(() -> {
                initViews();
            });
        }

        @Override
        public void onFailure(int errorCode) {
            Thread.currentThread().interrupt();
            initViewsAfterFailure();
        }
    };

}
