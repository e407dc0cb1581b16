package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * A campaign of the inbox: the page it opens, its offer category and what the lists show.
 */
public class Campaign {

    /* JSON keys */

    private static final String SESSION_UUID = "session_uuid";
    private static final String INDEX_URL = "index_url";
    private static final String OFFER_CATEGORY = "offer_category";
    private static final String TITLE = "title";
    private static final String LOGO_URL = "logo_url";
    private static final String EXTRA_FIELDS = "extra_fields";

    /* Properties */

    private String sessionUUID = "";
    /**
     * The defaults keep every getter non-null when the constructor gets null.
     */
    private String indexUrl = "";
    private String offerCategory = "";
    private String title = "";
    private String logoUrl = "";
    private String extraFields = "";
    private boolean isNew = true;

    public Campaign(JSONObject json) {
        // A null json gives a campaign whose strings are all "".
        if (json != null) {
            // optString gives "" for a missing key and the string form of a non-string value.
            sessionUUID = json.optString(SESSION_UUID);
            indexUrl = json.optString(INDEX_URL);
            offerCategory = json.optString(OFFER_CATEGORY);
            title = json.optString(TITLE);
            logoUrl = json.optString(LOGO_URL);
            // A string holding a JSON object, or "".
            extraFields = json.optString(EXTRA_FIELDS);
        }
    }

    public String getSessionUUID() {
        return sessionUUID;
    }

    public String getIndexUrl() {
        return indexUrl;
    }

    public String getOfferCategory() {
        return offerCategory;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getExtraFields() {
        return extraFields;
    }

    /** Marks the campaign as seen (false) once it is opened. */
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
