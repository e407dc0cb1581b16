/*
 * Keeps shared state for campaigns, coupons, contextual (CCMS) offers, seasonal packages, DFY
 * coupons, the consumer and the customer state, and builds campaign web URLs from that state.
 * setUniqueCampaignList(CampaignList) fills mCampaignList and groups it into a category map.
 * setCCMSLoyaltyCampaigns then prunes the "gifts_for_you" group. The URL builders and the open
 * methods read that map, so the setters have to run before them. setCouponList filters coupons and
 * derives the loyalty badge in one pass. handleSharing starts a chain of dialogs in which each
 * server result, or each accept or reject choice, leads to the next dialog or to a follow-up
 * request.
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import ly.warp.sdk.R;
import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.ActiveDFYCouponModel;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.models.Consumer;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.CouponsetsList;
import ly.warp.sdk.io.models.CustomerStateModel;
import ly.warp.sdk.io.models.LoyaltyBadgeModel;
import ly.warp.sdk.io.models.LoyaltyContextualOfferModel;
import ly.warp.sdk.io.models.LoyaltyGiftsForYouPackage;
import ly.warp.sdk.io.request.CosmoteRetrieveSharingRequest;
import ly.warp.sdk.io.request.CosmoteSharingRequest;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;

/**
 * Every member is static, so all callers share one copy of the state below, and each setter
 * replaces whatever the previous call stored.
 */
public class WarplyManagerHelper {

    /**
     * Null until setConsumer is called.
     */
    private static Consumer mConsumer;
    /**
     * Maps a trimmed offer category to its campaigns. It is replaced as a whole by
     * setUniqueCampaignList, while its "gifts_for_you" list is shrunk in place by
     * setCCMSLoyaltyCampaigns.
     */
    private static HashMap<String, CampaignList> mUniqueCampaignList = new HashMap<String, CampaignList>();
    /**
     * Null until setUniqueCampaignList(CampaignList) or setCampaignList runs; the CCMS logging
     * reads its size.
     */
    private static CampaignList mCampaignList;
    /**
     * After setCouponList it holds only status-1 coupons whose discount parses as a float.
     */
    private static CouponList mCouponList = new CouponList();
    private static CouponsetsList mCouponsetsList = new CouponsetsList();
    private static ArrayList<ActiveDFYCouponModel> mDfyCoupons = new ArrayList<ActiveDFYCouponModel>();
    private static ArrayList<LoyaltyGiftsForYouPackage> mSeasonalList = new ArrayList<LoyaltyGiftsForYouPackage>();
    /**
     * Set by setCCMSLoyaltyCampaigns exactly as passed, including null.
     */
    private static ArrayList<LoyaltyContextualOfferModel> mCCMSList = new ArrayList<LoyaltyContextualOfferModel>();
    /**
     * Each dialog field holds the most recent dialog of its kind; a new dialog overwrites the
     * field.
     */
    private static AlertDialog mAlertDialogSharing;
    private static AlertDialog mAlertDialogAcceptSharing;
    private static AlertDialog mAlertDialogRejectSharing;
    private static AlertDialog mAlertDialogReturnSharing;
    private static AlertDialog mAlertDialogErrorSharing;
    /**
     * An empty badge until setCouponList computes a real one.
     */
    private static LoyaltyBadgeModel mLoyaltyBadge = new LoyaltyBadgeModel();
    /**
     * Stored as given by setDealsCouponsSum; nothing in this class computes it.
     */
    private static float mDealsSum = 0.0f;

    /**
     * Null until saveCustomerState is called.
     */
    private static CustomerStateModel mCustomerStateModel;

    /*
     * Construct Campaign URL with Warply.getWarplyContext() credentials to access Warply campaigns.
     */
    public static String constructCampaignUrl(Campaign item) {
        // As a side effect the campaign is marked as no longer new, even if the caller never opens
        // the URL.
        item.setNew(false);
        // The web id, app uuid and api key come from the SDK context, and the tokens and client
        // values from the database helper. They are read again on every call, so the URL reflects
        // the latest stored credentials.
        return item.getIndexUrl() + "?web_id=" + WarpUtils.getWebId(Warply.getWarplyContext()) + "&app_uuid=" + WarplyProperty.getAppUuid(Warply.getWarplyContext())
                + "&api_key=" + WarpUtils.getApiKey(Warply.getWarplyContext()) + "&session_uuid=" + item.getSessionUUID()
                + "&access_token=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getAuthValue("access_token")
                + "&refresh_token=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getAuthValue("refresh_token")
                + "&client_id=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getClientValue("client_id")
                + "&client_secret=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getClientValue("client_secret");
    }

    /**
     * Sends the sharing request for sharingId and chooses a dialog from the reply. The context is
     * used later inside callbacks to build dialogs, so it must still be able to show an
     * AlertDialog when the reply arrives.
     */
    public static void handleSharing (final Context context, final String sharingId) {
        WarplyManager.cosmoteSharing(new CosmoteSharingRequest().setSharingId(sharingId), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                // Defaults to 2 when "status" is absent, so a reply without a status takes the
                // error branch.
                int status = result.optInt("status", 2);

                if (status == 1) {
                    // With status 1 but no "result" object, no dialog is shown.
                    JSONObject innerResult = result.optJSONObject("result");

                    if (innerResult != null) {

                        String modalText = innerResult.optString("modal_text", "");
                        String sharingStatus = innerResult.optString("status", "");

                        // "pending" opens the accept-or-reject dialog and "reject" opens the
                        // returned dialog. Any other status, including an empty one, shows
                        // nothing.
                        if (!TextUtils.isEmpty(sharingStatus) && sharingStatus.equals("pending")) {
                            initialSharingDialog(context, modalText, sharingId);

                        } else if (!TextUtils.isEmpty(sharingStatus) && sharingStatus.equals("reject")) {
                            returnSharingDialog(context, modalText);
                        }
                    }

                } else {
                    // Any status other than 1 counts as a failed request.
                    errorSharingDialog(context);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Transport or server failures show the same generic error dialog as a bad status.
                errorSharingDialog(context);
            }
        });
    }

    /**
     * alertTitle is the server's modal_text and is shown as the message, not the title. Choosing
     * positive accepts the sharing at once, while choosing negative only opens a confirmation
     * dialog.
     */
    private static void initialSharingDialog(final Context context, String alertTitle, final String sharingId) {
        mAlertDialogSharing = new AlertDialog.Builder(context)
                .setTitle(R.string.cos_dlg_success_title)
                .setMessage(alertTitle)
                .setPositiveButton(R.string.cos_dlg_positive_button, (dialogPositive, whichPositive) -> {

                        // Sends the follow-up request with accept set to true. Status 1 shows the
                        // success dialog, and anything else or a failure shows the error dialog.
                        WarplyManager.cosmoteRetrieveSharing(new CosmoteRetrieveSharingRequest().setSharingId(sharingId).setAccept(true), new CallbackReceiver<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                int status = result.optInt("status", 2);
                                if (status == 1) {
                                    acceptSharingDialog(context);
                                } else {
                                    errorSharingDialog(context);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                errorSharingDialog(context);
                            }
                        });

                }).setNegativeButton(R.string.cos_dlg_negative_button, (dialogNegative, whichNegative) -> {

                    // Nothing is sent yet; the reject request is sent only after the user confirms
                    // in the next dialog.
                    rejectSharingDialog(context, sharingId);

                }).show();
    }

    /**
     * The final step after a successful accept; its only button closes it.
     */
    private static void acceptSharingDialog(final Context context) {
        mAlertDialogAcceptSharing = new AlertDialog.Builder(context)
                .setTitle(R.string.cos_dlg_success_title)
                .setMessage(R.string.cos_dlg_positive_button_text)
                .setPositiveButton(R.string.cos_dlg_positive_button2, (dialogPositive, whichPositive) -> {
                        dialogPositive.dismiss();
                }).show();
    }

    /**
     * Confirmation step for rejecting. Its positive button carries the same label as the first
     * dialog's negative button and sends the request with accept set to false. Its negative button
     * closes the dialog without sending anything.
     */
    private static void rejectSharingDialog(final Context context, final String sharingId) {
        mAlertDialogRejectSharing = new AlertDialog.Builder(context)
                .setTitle(R.string.cos_dlg_reject_title)
                .setMessage(R.string.cos_dlg_reject_text)
                .setPositiveButton(R.string.cos_dlg_negative_button, (dialogPositive, whichPositive) -> {

                    // Status 1 shows the returned-success dialog; any other status or a failure
                    // shows the error dialog.
                    WarplyManager.cosmoteRetrieveSharing(new CosmoteRetrieveSharingRequest().setSharingId(sharingId).setAccept(false), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                returnSharingSuccessDialog(context);
                            } else {
                                errorSharingDialog(context);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            errorSharingDialog(context);
                        }
                    });

                }).setNegativeButton(R.string.cos_dlg_negative_button2, (dialogNegative, whichNegative) -> {
                        dialogNegative.dismiss();
                }).show();
    }

    /**
     * Shown when the first sharing reply already has status "reject"; the server's modal_text
     * becomes the message.
     */
    private static void returnSharingDialog(final Context context, String alertTitle) {
        mAlertDialogReturnSharing = new AlertDialog.Builder(context)
                .setTitle(R.string.cod_dlg_return_title)
                .setMessage(alertTitle)
                .setPositiveButton(R.string.cos_dlg_positive_button2, (dialogPositive, whichPositive) -> {

                    dialogPositive.dismiss();

                }).show();
    }

    private static void returnSharingSuccessDialog(final Context context) {
        // Reuses mAlertDialogReturnSharing, so after this runs the field no longer refers to a
        // dialog from returnSharingDialog.
        mAlertDialogReturnSharing = new AlertDialog.Builder(context)
                .setTitle(R.string.cod_dlg_reject_title)
                .setMessage(R.string.cod_dlg_reject_subtitle)
                .setPositiveButton(R.string.cos_dlg_positive_button2, (dialogPositive, whichPositive) -> {
                dialogPositive.dismiss();
        }).show();
    }

    /**
     * Shared end point for every failed request or non-1 status in the sharing flow.
     */
    private static void errorSharingDialog(final Context context) {
        mAlertDialogErrorSharing = new AlertDialog.Builder(context)
                .setTitle(R.string.cos_dlg_error_title)
                .setMessage(R.string.cos_dlg_error_subtitle)
                .setPositiveButton(R.string.cos_dlg_positive_button2, (dialogPositive, whichPositive) -> {
                        dialogPositive.dismiss();
                }).show();
    }

    /*
     * Construct CCMS Campaign URL with Warply.getWarplyContext() credentials to access Warply CCMS campaigns.
     */
    public static String constructCcmsUrl(Campaign item, LoyaltyContextualOfferModel ccmsItem) {
        Log.v("CCMS_PRESSED",ccmsItem.getId()+" "+ccmsItem.getOfferName());
        // Like constructCampaignUrl, this marks the campaign as no longer new.
        item.setNew(false);
        // The audience level defaults to GUID. It becomes MSISDN only when the offer has at least
        // one eligible asset: a list of two assets gives MSISDN, while a null or empty list keeps
        // GUID.
        String tempAudienceLevel = "GUID";

        if(ccmsItem.getEligibleAssets() != null && ccmsItem.getEligibleAssets().size()>0){
            tempAudienceLevel = "MSISDN";
        }
        // Starts with the same credential query as constructCampaignUrl, then appends every offer
        // field and the audience level chosen above.
        return item.getIndexUrl() + "?web_id=" + WarpUtils.getWebId(Warply.getWarplyContext()) + "&app_uuid=" + WarplyProperty.getAppUuid(Warply.getWarplyContext())
                + "&api_key=" + WarpUtils.getApiKey(Warply.getWarplyContext()) + "&session_uuid=" + item.getSessionUUID()
                + "&access_token=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getAuthValue("access_token")
                + "&refresh_token=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getAuthValue("refresh_token")
                + "&client_id=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getClientValue("client_id")
                + "&client_secret=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getClientValue("client_secret")
                + "&Session_ID=" + ccmsItem.getSessionId() +"&businessService="+ ccmsItem.getBusinessService() +"&offerName="+ ccmsItem.getOfferName() +"&productType="+ ccmsItem.getProductType() +
                "&provDuration="+ ccmsItem.getProvDuration() +"&noOfRecurrance="+ ccmsItem.getNoOfRecurrance() +"&price="+ ccmsItem.getPrice() +
                "&discount="+ ccmsItem.getDiscount() +"&voiceCategory="+ ccmsItem.getVoiceCategory() +"&dataCategory="+ ccmsItem.getDataCategory() +
                "&minsValue="+ ccmsItem.getMinsValue() +"&dataValue="+ ccmsItem.getDataValue() +"&provStepValueMins="+ ccmsItem.getProvStepValueMins() +
                "&UACIOfferTrackingCode="+ ccmsItem.getUACIOfferTrackingCode() +"&OFFERCODE1="+ ccmsItem.getOfferCode1() +"&SCORE="+ ccmsItem.getScore() +"&WAVE="+ ccmsItem.getWave() +
                "&VALIDITY="+ ccmsItem.getValidity() +"&TREATMENT_CODE="+ ccmsItem.getTreatmentCode() + "&OfferAudienceLevel="+tempAudienceLevel;
    }

    /*
     * Construct CCMS Campaign URL with Warply.getWarplyContext() credentials to access CCMS Campaign.
     */
    public static String constructCcmsUrl(LoyaltyContextualOfferModel item) {
        // Returns an empty string when item is null, when there is no "gifts_for_you" group, or
        // when no campaign in that group matches.
        String url = "";
        if (item == null) return url;

        if(mUniqueCampaignList != null && mUniqueCampaignList.get("gifts_for_you")!= null && mUniqueCampaignList.get("gifts_for_you").size()>0){

            for (Campaign camp : mUniqueCampaignList.get("gifts_for_you")) {
                try {
                    // Only the first key returned by keys() is checked. Empty extra fields make
                    // next() throw, and that campaign is then skipped through the catch below.
                    String key = WarpJSONParser.getJSONFromString(camp.getExtraFields()).keys().next();
                    if (!TextUtils.isEmpty(key) && key.equals("ccms_offer")) {
                        String keyValue = WarpJSONParser.getJSONFromString(camp.getExtraFields()).optString(key);
                        if (!TextUtils.isEmpty(keyValue) && keyValue.equals("true")) {
                            // The offer is tied to a campaign when the offer's loyalty campaign id
                            // equals the campaign's session UUID.
                            if(camp.getSessionUUID().equals(item.getLoyaltyCampaignId())){
                                Log.v("CCMS_PRESSED",item.getId()+" "+item.getOfferName());

                                String tempAudienceLevel = "GUID";
                                if(item.getEligibleAssets() != null && item.getEligibleAssets().size()>0){
                                    tempAudienceLevel = "MSISDN";
                                }
                                url = camp.getIndexUrl() + "?web_id=" + WarpUtils.getWebId(Warply.getWarplyContext()) + "&app_uuid=" + WarplyProperty.getAppUuid(Warply.getWarplyContext())
                                        + "&api_key=" + WarpUtils.getApiKey(Warply.getWarplyContext()) + "&session_uuid=" + camp.getSessionUUID()
                                        + "&access_token=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getAuthValue("access_token")
                                        + "&refresh_token=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getAuthValue("refresh_token")
                                        + "&client_id=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getClientValue("client_id")
                                        + "&client_secret=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getClientValue("client_secret")
                                        + "&Session_ID=" + item.getSessionId() +"&businessService="+ item.getBusinessService() +"&offerName="+ item.getOfferName() +"&productType="+ item.getProductType() +
                                        "&provDuration="+ item.getProvDuration() +"&noOfRecurrance="+ item.getNoOfRecurrance() +"&price="+ item.getPrice() +
                                        "&discount="+ item.getDiscount() +"&voiceCategory="+ item.getVoiceCategory() +"&dataCategory="+ item.getDataCategory() +
                                        "&minsValue="+ item.getMinsValue() +"&dataValue="+ item.getDataValue() +"&provStepValueMins="+ item.getProvStepValueMins() +
                                        "&UACIOfferTrackingCode="+ item.getUACIOfferTrackingCode() +"&OFFERCODE1="+ item.getOfferCode1() +"&SCORE="+ item.getScore() +"&WAVE="+ item.getWave() +
                                        "&VALIDITY="+ item.getValidity() +"&TREATMENT_CODE="+ item.getTreatmentCode() + "&OfferAudienceLevel="+tempAudienceLevel;

                                // The first matching campaign wins and the loop stops.
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A campaign whose extra fields cannot be read is logged and skipped, and the
                    // search goes on with the next one.
                    Log.v("WarplyManagerHelper_CCMS_Error",e.toString());
                }
            }
        }
        return url;
    }

    /*
     * Deletes duplicate Gifts for you Loyalty campaigns, Keeps Gifts for you campaigns
     * reported in the CCMS Campaign List parameter.
     */
    public static void setCCMSLoyaltyCampaigns(ArrayList<LoyaltyContextualOfferModel> list) {
        // Stored before any filtering, so getCCMSLoyaltyCampaigns returns the list exactly as
        // passed, null included.
        mCCMSList = list;

        //No CCMS needs to be shown
        if(list == null || list.size()==0){
            // With no offers, every CCMS campaign is dropped from "gifts_for_you" and ordinary
            // loyalty campaigns are kept.
            CampaignList tempGifts= new CampaignList();
            if(mUniqueCampaignList != null && mUniqueCampaignList.get("gifts_for_you")!= null && mUniqueCampaignList.get("gifts_for_you").size()>0){

                for (Campaign camp : mUniqueCampaignList.get("gifts_for_you")) {
                    try {
                        String key = WarpJSONParser.getJSONFromString(camp.getExtraFields()).keys().next();
                        if (!TextUtils.isEmpty(key)) {
                            String value = WarpJSONParser.getJSONFromString(camp.getExtraFields()).optString(key);
                            // A campaign is dropped only when its first extra-field key is
                            // "ccms_offer" with the value "true".
                            if (!key.equals("ccms_offer") || !value.equals("true")) {
                                tempGifts.add(camp);
                            }
                        }
                    } catch (Exception e) {
                        // Campaigns with unreadable extra fields count as ordinary loyalty
                        // campaigns and stay.
                        tempGifts.add(camp);
                    }
                }
                // The logging reads mCampaignList.size(), so setUniqueCampaignList(CampaignList)
                // or setCampaignList must have run before this method.
                Log.v("Got L:{"+String.valueOf(mCampaignList.size())+"}"," LOYALTY campaigns");
                Log.v("Got C:{0}"," CCMS campaigns");
                Log.v("Matched M:{0}"," CCMS campaigns");
                Log.v("=====================================","");
                Log.v("TOTAL: Campaigns  Sum="+String.valueOf(mCampaignList.size())," campaigns to display");
                // Shrinks the list held in the map in place, so any caller holding that
                // CampaignList sees the removal. Which campaigns match depends on how Campaign
                // implements equals.
                mUniqueCampaignList.get("gifts_for_you").retainAll(tempGifts);
            }
            return;
        }

        CampaignList tempGifts= new CampaignList();

        if(mUniqueCampaignList != null && mUniqueCampaignList.get("gifts_for_you")!= null && mUniqueCampaignList.get("gifts_for_you").size()>0){
            // ccmsCount counts CCMS campaigns matched to an offer, and loyaltyCount counts the
            // ordinary campaigns kept. Both are used only for logging.
            int ccmsCount =0;
            int loyaltyCount =0;


            for (Campaign camp : mUniqueCampaignList.get("gifts_for_you")) {
                try {
                    String key = WarpJSONParser.getJSONFromString(camp.getExtraFields()).keys().next();
                    if(!TextUtils.isEmpty(key) && key.equals("ccms_offer")){
                        String value = WarpJSONParser.getJSONFromString(camp.getExtraFields()).optString(key);
                        if(!TextUtils.isEmpty(value) && value.equals("true")){

                            // A CCMS campaign is kept only if some offer's loyalty campaign id
                            // equals its session UUID. Unmatched CCMS campaigns are left out of
                            // tempGifts and are removed below.
                            for(LoyaltyContextualOfferModel ccms : list){
                                if(ccms.getLoyaltyCampaignId().equals(camp.getSessionUUID())){
                                    tempGifts.add(camp);
                                    ccmsCount++;
                                    break;
                                }
                            }
                        }else{

                            // ccms_offer is present but not "true", so the campaign is treated as
                            // an ordinary loyalty campaign and kept.
                            tempGifts.add(camp);
                            loyaltyCount++;
                        }
                    }else{

                        tempGifts.add(camp);
                        loyaltyCount++;
                    }
                } catch (Exception e) {
                    // Unreadable extra fields, including an empty object whose keys().next()
                    // throws, keep the campaign as an ordinary loyalty one.
                    tempGifts.add(camp);
                    loyaltyCount++;
                }
            }

            Log.v("Got L:{"+String.valueOf(mCampaignList.size())+"}"," LOYALTY campaigns");
            Log.v("Got C:{"+String.valueOf(list.size())+"}"," CCMS campaigns");
            Log.v("Matched M:{"+String.valueOf(ccmsCount)+"}"," CCMS campaigns");
            Log.v("=====================================","");
            // For example, 10 campaigns in mCampaignList with 4 ordinary ones kept and 2 CCMS
            // matches give a logged sum of (10 - 4) + 2 = 8.
            Log.v("TOTAL: Campaigns "+" Sum="+String.valueOf((mCampaignList.size() - loyaltyCount) +ccmsCount)," campaigns to display");
            // Applies the filter to the map's own list; the other categories in the map are left
            // untouched.
            mUniqueCampaignList.get("gifts_for_you").retainAll(tempGifts);
        }
    }

    /* Returns the list of CCMS campaigns */
    public static ArrayList<LoyaltyContextualOfferModel> getCCMSLoyaltyCampaigns() {
        return mCCMSList;
    }

    public static void setSeasonalList(ArrayList<LoyaltyGiftsForYouPackage> seasonalCoupons) {
        // Stored by reference as passed; no copy is made.
        mSeasonalList = seasonalCoupons;
    }

    public static ArrayList<LoyaltyGiftsForYouPackage> getSeasonalList() {
        return mSeasonalList;
    }

    /* Returns a URL path of the Questionnaire */
    public static String openQuestionnaire() {
        // Uses only the first campaign of the group, and constructCampaignUrl marks that campaign
        // as no longer new. Returns an empty string when the group is absent or empty.
        if (mUniqueCampaignList != null && mUniqueCampaignList.get("questionnaire") != null && mUniqueCampaignList.get("questionnaire").size()>0)
            return constructCampaignUrl(mUniqueCampaignList.get("questionnaire").get(0));
        else
            return "";
    }

    /* Returns a URL path of the Pacing Campaign */
    public static String openPacing() {
        // Same rule as openQuestionnaire, applied to the "pacing" group.
        if (mUniqueCampaignList != null && mUniqueCampaignList.get("pacing")!= null && mUniqueCampaignList.get("pacing").size()>0)
            return constructCampaignUrl(mUniqueCampaignList.get("pacing").get(0));
        else
            return "";
    }

    /* Keeps the CustomerState object in a local variable */
    public static void saveCustomerState(CustomerStateModel customerState) {
        mCustomerStateModel = customerState;
    }

    public static CustomerStateModel loadCustomerState() {
        return mCustomerStateModel;
    }

    public static String getUserTag() {
        // Reads the tag from the SDK context on every call; nothing is cached here.
        return WarpUtils.getUserTag(Warply.getWarplyContext());
    }

    public static void setDFYCouponPurchase(String couponcode, String merchantid) {
    }

    /* Stores a list of active Do-For-You coupons (Models) in a local variable */
    public static void setActiveDFYCoupons(ArrayList<ActiveDFYCouponModel> dfyCoupons) {
        // Stored by reference, so later changes the caller makes to the list show up in
        // getActiveDFYCoupons.
        mDfyCoupons = dfyCoupons;
    }

    /*
     * Returns the list of the active Do-For-You coupons (Models) stored all this time in  a local variable
     * list.
     */
    public static ArrayList<ActiveDFYCouponModel> getActiveDFYCoupons() {
        return mDfyCoupons;
    }

    /* Returns the last consumer */
    public static Consumer getConsumer() {
        return mConsumer;
    }

    /* Returns the last unique campaign list */
    public static HashMap<String, CampaignList> getUniqueCampaignList() {
        // Returns the live map rather than a copy, so changes made by a caller alter what the URL
        // builders read.
        return mUniqueCampaignList;
    }

    /* Returns the last coupon list */
    public static CouponList getCouponList() {
        return mCouponList;
    }

    /* Sets the consumer */
    public static void setConsumer(Consumer consumer) {
        mConsumer = consumer;
    }

    /* Sets the list of the Unique Campaigns */
    public static void setUniqueCampaignList(HashMap<String, CampaignList> uniqueCampaignList) {
        // Replaces only the map. mCampaignList is left as it was, so the CCMS logging keeps using
        // the older raw list.
        mUniqueCampaignList = uniqueCampaignList;
    }

    /*
     * Stores the campaign list and groups its campaigns by their trimmed OfferCategory
     * into a new unique campaign map.
     */
    public static void setUniqueCampaignList(CampaignList campaignList) {
        mCampaignList = campaignList;
        // A new map is built on every call, so a null campaignList leaves the map empty rather
        // than keeping the old groups.
        mUniqueCampaignList = new HashMap<String, CampaignList>();
        if(campaignList != null){
            for (Campaign campaign : campaignList) {

                // Categories are trimmed before grouping, so "pacing " and "pacing" end up in the
                // same group.
                if (mUniqueCampaignList.containsKey(campaign.getOfferCategory().trim())) {

                    CampaignList tempCampaignList = mUniqueCampaignList.get(campaign.getOfferCategory().trim());
                    tempCampaignList.add(campaign);
                    mUniqueCampaignList.put(campaign.getOfferCategory().trim(), tempCampaignList);
                } else {
                    CampaignList tempCampaignList = new CampaignList();
                    tempCampaignList.add(campaign);
                    mUniqueCampaignList.put(campaign.getOfferCategory().trim(), tempCampaignList);
                }
            }
        }
    }

    /* Sets the received Campaign list */
    public static void setCampaignList(CampaignList campaignList) {
        // Does not rebuild mUniqueCampaignList, so the URL builders and open methods still see the
        // groups from the last setUniqueCampaignList call.
        mCampaignList = campaignList;
    }

    /* Gets the latest Campaign list */
    public static CampaignList getCampaignList() {
        return mCampaignList;
    }

    /*Sets the latest coupon list, keeping the active coupons (status 1) whose discount
     * is a valid number, 
     * calculates the Loyalty Badge using the values of the coupons with status 0,
     * sets the Loyalty Badge */
    public static void setCouponList(CouponList couponList) {
        LoyaltyBadgeModel badge = new LoyaltyBadgeModel();
        float couponValue = 0.0f;
        int couponCount = 0;
        // A new list is built on every call, so coupons from earlier calls never carry over.
        CouponList cpnlist = new CouponList();

        for(Coupon coupon : couponList){
            // A status-1 coupon is kept only when its discount parses. For example, "5.5" is kept
            // and "abc" is dropped.
            if(coupon.getStatus()==1){
                try {
                    Float.parseFloat(coupon.getDiscount());
                    cpnlist.add(coupon);
                } catch (NumberFormatException e) {
                    cpnlist.remove(coupon);
                }
            }else if(coupon.getStatus()==0){
                try {
                    couponCount++;
                    couponValue += Float.parseFloat(coupon.getDiscount());
                } catch (NumberFormatException e) {
                    // Undoes the increment above, so a coupon whose discount does not parse adds
                    // nothing to the badge. For example, discounts "5", "abc" and "2.5" give a
                    // count of 2 and a value of 7.5.
                    couponCount--;
                    cpnlist.remove(coupon);
                }
            }
        }
        badge.setCouponCount(couponCount);
        badge.setValue(couponValue);
        // The badge and the coupon list are both replaced together at the end of the pass.
        mLoyaltyBadge = badge;
        mCouponList = cpnlist;
    }

    /* Returns the latest Loyalty Badge based on the received coupons (from setCouponList method) */
    public static LoyaltyBadgeModel getLoyaltyBadge() {
        return mLoyaltyBadge;
    }

    /* Returns the latest list of CouponSets */
    public static CouponsetsList getCouponsets() {
        return mCouponsetsList;
    }

    /* Sets a latest list of CouponSets */
    public static void setCouponsets(CouponsetsList couponsets) {
        mCouponsetsList = couponsets;
    }

    /* Returns the latest value of  Deals & Couponsets */
    public static float getDealsCouponsSum() {
        return mDealsSum;
    }

    /* Sets the value of Deals & Couponsets */
    public static void setDealsCouponsSum(float sum) {
        mDealsSum = sum;
    }

}
