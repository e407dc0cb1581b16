package ly.warp.sdk.io.models;

/**
 * Reports the end of a questionnaire: the questionnaire's name and the user tag it produced.
 */
public class QuestionnaireEventModel {
    /**
     * Both fields stay null until their setters run.
     */
    private String name;
    private String userTag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }
}
