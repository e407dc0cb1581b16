package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of campaigns, built from the inbox's JSON array.
 */
public class CampaignList extends ArrayList<Campaign> {

    private static final long serialVersionUID = -6402337146394842375L;

    public CampaignList() {
        super();
    }

    public CampaignList(JSONArray json) {
        if (json != null) {
            // An element that is not an object reaches Campaign as null and gives a campaign with
            // empty fields.
            for (int i = 0; i < json.length(); i++)
                add(new Campaign(json.optJSONObject(i)));
        }
    }

    /** Whether a campaign of the list has this session uuid. */
    public boolean containsUuid(String sessionUuid) {
        for (Campaign campaign : this) {
            // A campaign without a uuid has "" and matches ""; a null argument never matches.
            if (campaign.getSessionUUID().equals(sessionUuid))
                return true;
        }
        return false;
    }
}
