package ly.warp.sdk.io.models;

/**
 * One row of the gifts list: a campaign (data type 1) or a seasonal package (data type 2).
 */
public class MergedGifts {
    private Campaign campaign;
    private LoyaltyGiftsForYouPackage seasonalList;
    /**
     * Says which field holds the row: 1 means campaign, 2 means seasonalList. Nothing here checks
     * that the two agree.
     */
    private int dataType;

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public LoyaltyGiftsForYouPackage getSeasonalList() {
        return seasonalList;
    }

    public void setSeasonalList(LoyaltyGiftsForYouPackage seasonalList) {
        this.seasonalList = seasonalList;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
