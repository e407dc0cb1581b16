package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * A seasonal gifts package handed in by the hosting app, built from a JSONObject with the keys
 * "title", "loyaltyPackageId" and "imageUrl".
 */
public class LoyaltyGiftsForYouPackage {

    private static final String TITLE = "title";
    private static final String LOYALTY_PACKAGE_ID = "loyaltyPackageId";
    private static final String IMAGE_URL = "imageUrl";

    private String title;
    private String loyaltyPackageId;
    private String imageUrl;

    /**
     * json must not be null. Missing keys read as "", so unlike the click event, these fields are
     * never null after construction.
     */
    public LoyaltyGiftsForYouPackage(JSONObject json) {
        this.title = json.optString(TITLE);
        this.loyaltyPackageId = json.optString(LOYALTY_PACKAGE_ID);
        this.imageUrl = json.optString(IMAGE_URL);
    }

    public String getTitle() {
        return title;
    }

    public String getLoyaltyPackageId() {
        return loyaltyPackageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
