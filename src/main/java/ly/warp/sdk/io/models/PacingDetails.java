package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * The user's step counts for the day, week and month, read from the pacing response's
 * result.steps.
 */
public class PacingDetails {

    private int daySteps = 0;
    private int weekSteps = 0;
    private int monthSteps = 0;

    /**
     * @param response the whole response, {"status":1,"result":{"steps":{"day","week","month"}}}
     */
    public PacingDetails(JSONObject response) {
        // A null response, or one without result or steps, leaves all three counts at 0.
        JSONObject result = response != null ? response.optJSONObject("result") : null;
        JSONObject steps = result != null ? result.optJSONObject("steps") : null;
        if (steps != null) {
            // optInt gives 0 for a missing or non-numeric key, so one absent period does not hide
            // the others.
            daySteps = steps.optInt("day");
            weekSteps = steps.optInt("week");
            monthSteps = steps.optInt("month");
        }
    }

    public int getDaySteps() {
        return daySteps;
    }

    public int getWeekSteps() {
        return weekSteps;
    }

    public int getMonthSteps() {
        return monthSteps;
    }
}
