package ly.warp.sdk.activities;

/**
 * Opened by LoyaltyActivity's analysis button: the loyalty analysis screen, with its close button.
 */
public class CouponTransactionActivity extends LoyaltyAnalysisActivity {
}
