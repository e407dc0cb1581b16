/*
 * Copies each field of a contextual offer from a JSONObject once, in the constructor, into final
 * fields read through getters, so every value is a String fixed at construction. eligibleAssets is
 * the only collection and is filled element by element from a JSON array.
 */
package ly.warp.sdk.io.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A contextual (CCMS) offer handed in by the hosting app. Built from a JSONObject with one key per
 * getter, named as the getter without "get" and with a lower-case first letter ("id",
 * "loyaltyCampaignId", "sessionId", ..., "UACIOfferTrackingCode", "offerCode1", "treatmentCode");
 * "eligibleAssets" is an array of strings. A missing key reads as "" (an empty list for the assets).
 */
public class LoyaltyContextualOfferModel {

    private final String id, loyaltyCampaignId, sessionId, businessService, offerName, productType,
            provDuration, noOfRecurrance, price, discount, voiceCategory, dataCategory, minsValue,
            dataValue, provStepValueMins, uaciOfferTrackingCode, offerCode1, score, wave, validity,
            treatmentCode;
    /**
     * The reference is final, but the list is not copied on the way out: getEligibleAssets returns
     * this list itself, so a caller that adds or removes an element changes the model.
     */
    private final ArrayList<String> eligibleAssets = new ArrayList<>();

    /**
     * json must not be null, because every line calls optString on it directly with no null check.
     */
    public LoyaltyContextualOfferModel(JSONObject json) {
        id = json.optString("id");
        loyaltyCampaignId = json.optString("loyaltyCampaignId");
        sessionId = json.optString("sessionId");
        businessService = json.optString("businessService");
        offerName = json.optString("offerName");
        productType = json.optString("productType");
        provDuration = json.optString("provDuration");
        noOfRecurrance = json.optString("noOfRecurrance");
        price = json.optString("price");
        // optString turns a non-string value into text, so a numeric price 9.5 reads as "9.5" and
        // a boolean true as "true".
        discount = json.optString("discount");
        voiceCategory = json.optString("voiceCategory");
        dataCategory = json.optString("dataCategory");
        minsValue = json.optString("minsValue");
        dataValue = json.optString("dataValue");
        provStepValueMins = json.optString("provStepValueMins");
        uaciOfferTrackingCode = json.optString("UACIOfferTrackingCode");
        offerCode1 = json.optString("offerCode1");
        score = json.optString("score");
        wave = json.optString("wave");
        validity = json.optString("validity");
        treatmentCode = json.optString("treatmentCode");

        // optJSONArray returns null when the key is absent or its value is not an array, which
        // leaves the list empty.
        JSONArray assets = json.optJSONArray("eligibleAssets");
        if (assets != null) {
            for (int i = 0; i < assets.length(); i++) {
                // Each element goes through optString, so a number 42 in the array is stored as
                // "42".
                eligibleAssets.add(assets.optString(i));
            }
        }
    }

    /**
     * Every getter returns its field as read in the constructor, never null.
     */
    public String getId() { return id; }

    public String getLoyaltyCampaignId() { return loyaltyCampaignId; }

    public ArrayList<String> getEligibleAssets() { return eligibleAssets; }

    public String getSessionId() { return sessionId; }

    public String getBusinessService() { return businessService; }

    public String getOfferName() { return offerName; }

    public String getProductType() { return productType; }

    public String getProvDuration() { return provDuration; }

    public String getNoOfRecurrance() { return noOfRecurrance; }

    public String getPrice() { return price; }

    public String getDiscount() { return discount; }

    public String getVoiceCategory() { return voiceCategory; }

    public String getDataCategory() { return dataCategory; }

    public String getMinsValue() { return minsValue; }

    public String getDataValue() { return dataValue; }

    public String getProvStepValueMins() { return provStepValueMins; }

    public String getUACIOfferTrackingCode() { return uaciOfferTrackingCode; }

    public String getOfferCode1() { return offerCode1; }

    public String getScore() { return score; }

    public String getWave() { return wave; }

    public String getValidity() { return validity; }

    public String getTreatmentCode() { return treatmentCode; }
}
