/*
 * A bill payment screen. Paying shows a success dialog and, 3000 ms later, posts a local
 * notification. Tapping the notification reopens this activity with a "channel" extra, which
 * onNewIntent handles by opening the first "lucky_draw" campaign from the helper's grouped
 * campaign map. For a fresh instance, onCreate passes the intent to onNewIntent. The dialog's
 * lucky-draw area opens the same campaign.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import ly.warp.sdk.R;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.utils.WarplyManagerHelper;

public class BillPaymentActivity extends Activity implements View.OnClickListener {

    private ImageView mIvBack;
    private Button mPayBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment);

        mIvBack = findViewById(R.id.iv_bill_payment_close);
        mPayBtn = findViewById(R.id.button_pay);

        initViews();
        // A notification tap after this screen was closed starts a new instance with the extra.
        if (savedInstanceState == null) onNewIntent(getIntent());
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("channel")) {
            // Any intent with a "channel" extra is handled here, whatever its value. Nothing opens
            // unless the helper's map has a non-empty "lucky_draw" list, so a normal launch
            // without the extra does nothing here.
            if (WarplyManagerHelper.getUniqueCampaignList() != null && WarplyManagerHelper.getUniqueCampaignList().containsKey("lucky_draw") && WarplyManagerHelper.getUniqueCampaignList().get("lucky_draw").size() > 0) {
                startActivity(WarpViewActivity.createIntentFromURL(this, WarplyManagerHelper.constructCampaignUrl(WarplyManagerHelper.getUniqueCampaignList().get("lucky_draw").get(0))));
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_bill_payment_close) {
            onBackPressed();
        }
        else if (id == R.id.button_pay) {
            showDialog();
            // The dialog appears at once, and the notification is built on the main looper after
            // the 3000 ms delay.
            new Handler(Looper.getMainLooper()).postDelayed(() -> createLocalNotification(this), 3000);
        }
    }

    private void createLocalNotification(Context context) {

        //Builds and posts a local notification that reopens this activity
        Intent notifyIntent = new Intent(this, BillPaymentActivity.class).putExtra("channel","paymentNotify");
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance, so the extra arrives in
        // onNewIntent; a new instance passes it on from onCreate.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is added only
        // there. FLAG_ONE_SHOT lets the intent be used a single time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 1001, notifyIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 1001, notifyIntent, PendingIntent.FLAG_ONE_SHOT);
        }
        // The builder is tied to channel "paymentNotify". On Android 8 and later a notification on
        // a channel that was never created is not shown, so the channel is created before notify.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "paymentNotify")
                        .setSmallIcon(R.drawable.gift_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                R.drawable.ic_launcher))
                        .setContentTitle("Συγχαρητήρια!")
                        .setContentText("Ξεκλείδωσες το My Lucky Draw με την πληρωμή του λογαριασμού σου! Πάρε μέρος στις κληρώσεις!")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText("Ξεκλείδωσες το My Lucky Draw με την πληρωμή του λογαριασμού σου! Πάρε μέρος στις κληρώσεις!"))
                        .setAutoCancel(true)
                        .setVibrate(new long[0])
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setChannelId("paymentNotify")
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance. Repeated
            // payments reuse the channel made by the first one.
            NotificationChannel notificationChannel = new NotificationChannel("paymentNotify", "paymentNotify", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationChannel.setDescription("Ξεκλείδωσες το My Lucky Draw με την πληρωμή του λογαριασμού σου! Πάρε μέρος στις κληρώσεις!");
            notificationChannel.setShowBadge(true);
            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.createNotificationChannel(notificationChannel);
            Notification notification = builder.setChannelId("paymentNotify").build();
            // Assigning flags replaces every flag the builder set with FLAG_AUTO_CANCEL alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The fixed id 1001 means a second payment replaces the earlier notification rather
            // than adding another.
            nm.notify(1001, notification);

        } else {
            // Before Android 8 there are no channels, so the priority and defaults set on the
            // builder decide how the notification is presented.
            NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            Notification notification = builder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(1001, notification);
        }
    }

    private void initViews() {
        //Initializing UI clickListeners
        mIvBack.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
    }

    private void showDialog() {
        Dialog dialog = new Dialog(this, R.style.PopUpDialog);
        dialog.setContentView(R.layout.payment_success_dialog);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.banner_border_white);
        dialog.show();

        TextView tvLuckyDraw = dialog.findViewById(R.id.tv_lucky_draw);
        LinearLayout llLuckyDraw = dialog.findViewById(R.id.constraintLayout);

        // The builder joins a bold title with the plain entries text that follows it.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        String luckyDrawTitle = "My Lucky Day Draw";
        String entriesText = " 10 συμμετοχές αντί για 1";
        SpannableString boldTitle = new SpannableString(luckyDrawTitle);
        boldTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, luckyDrawTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        boldTitle.setSpan("#3A5266", 0, luckyDrawTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(boldTitle);
        builder.append(entriesText);

        tvLuckyDraw.setText(builder,TextView.BufferType.SPANNABLE);

        // Tapping the dialog opens the lucky-draw campaign only when the helper's map has one.
        // Otherwise the tap is ignored and the dialog stays open.
        llLuckyDraw.setOnClickListener(view -> {
            if (WarplyManagerHelper.getUniqueCampaignList() != null && !WarplyManagerHelper.getUniqueCampaignList().isEmpty() && WarplyManagerHelper.getUniqueCampaignList().containsKey("lucky_draw") && WarplyManagerHelper.getUniqueCampaignList().get("lucky_draw").size() > 0) {
                startActivity(WarpViewActivity.createIntentFromURL(this, WarplyManagerHelper.constructCampaignUrl(WarplyManagerHelper.getUniqueCampaignList().get("lucky_draw").get(0))));
                dialog.dismiss();
            }
        });
    }
}
