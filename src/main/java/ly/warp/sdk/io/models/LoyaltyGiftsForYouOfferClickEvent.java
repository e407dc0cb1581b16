package ly.warp.sdk.io.models;

/**
 * Posted when a gifts row is clicked; a seasonal package row fills in the package's title, id and
 * image url, a campaign row leaves them null.
 */
public class LoyaltyGiftsForYouOfferClickEvent {
    /**
     * The fields start null and only the setters fill them, so every getter may return null.
     */
    private String title;
    private String loyaltyPackageId;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLoyaltyPackageId() {
        return loyaltyPackageId;
    }

    public void setLoyaltyPackageId(String loyaltyPackageId) {
        this.loyaltyPackageId = loyaltyPackageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
