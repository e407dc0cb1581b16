package ly.warp.sdk.io.models;

/**
 * Posted when a "more for you" campaign is opened; carries no data.
 */
public class LoyaltySDKFirebaseEventModel {
}
