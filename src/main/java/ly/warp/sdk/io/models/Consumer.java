/*
 * Holds the first name, last name and image url, read once from a consumer JSON object; with no
 * setters, they stay as constructed.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * The signed-in user, as the consumer request returns them.
 */
public class Consumer {

    /* JSON keys */

    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String IMAGE_URL = "image_url";

    /* Properties */

    private String firstName = "";
    private String lastName = "";
    private String imageUrl = "";

    /**
     * A null json keeps every field "", and optString gives "" for a missing key, so no getter
     * returns null.
     */
    public Consumer(JSONObject json) {
        if (json != null) {
            firstName = json.optString(FIRST_NAME);
            lastName = json.optString(LAST_NAME);
            imageUrl = json.optString(IMAGE_URL);
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
