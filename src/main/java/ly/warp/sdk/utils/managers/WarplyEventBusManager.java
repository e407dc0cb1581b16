/*
 * Each constructor takes one model type and stores it in the matching field, so a subscriber tells
 * events apart by checking which getter returns non-null. The constructors are overloaded by
 * parameter type, so a bare null argument does not compile, while a null passed in a typed
 * variable builds a wrapper whose getters all return null. A field is set only in its constructor,
 * and there are no setters.
 */
package ly.warp.sdk.utils.managers;

import ly.warp.sdk.io.models.ActiveDFYCouponEventModel;
import ly.warp.sdk.io.models.CouponEventModel;
import ly.warp.sdk.io.models.LoyaltyGiftsForYouOfferClickEvent;
import ly.warp.sdk.io.models.LoyaltySDKFirebaseEventModel;
import ly.warp.sdk.io.models.QuestionnaireEventModel;
import ly.warp.sdk.io.models.WarplyDealsAnalysisEventModel;
import ly.warp.sdk.io.models.WarplyPacingCardEventModel;
import ly.warp.sdk.io.models.WarplyPacingEventModel;

/**
 * The one event type posted on EventBus: wraps exactly one event model, the others stay null.
 */
public class WarplyEventBusManager {

    /**
     * There are eight slots, one per constructor; a new event kind needs a field, a constructor
     * and a getter here, and subscribers must check the new getter.
     */
    private WarplyDealsAnalysisEventModel mWarplyDealsAnalysisEventModel;
    private ActiveDFYCouponEventModel mActiveDFYCouponEventModel;
    private LoyaltyGiftsForYouOfferClickEvent mLoyaltyGiftsForYouOfferClickEvent;
    private LoyaltySDKFirebaseEventModel mLoyaltySDKFirebaseEventModel;
    private QuestionnaireEventModel mQuestionnaire;
    private CouponEventModel mCoupon;
    private WarplyPacingCardEventModel mPacingCard;
    private WarplyPacingEventModel mPacingService;

    /**
     * Example: new WarplyEventBusManager(new WarplyDealsAnalysisEventModel()) returns a model with
     * isPressed true from getWarplyDealsAnalysisEventModel and null from the other seven getters.
     */
    public WarplyEventBusManager(WarplyDealsAnalysisEventModel model) {
        mWarplyDealsAnalysisEventModel = model;
    }

    public WarplyEventBusManager(ActiveDFYCouponEventModel model) {
        mActiveDFYCouponEventModel = model;
    }

    public WarplyEventBusManager(LoyaltyGiftsForYouOfferClickEvent model) {
        mLoyaltyGiftsForYouOfferClickEvent = model;
    }

    public WarplyEventBusManager(LoyaltySDKFirebaseEventModel model) {
        mLoyaltySDKFirebaseEventModel = model;
    }

    public WarplyEventBusManager(QuestionnaireEventModel model) {
        mQuestionnaire = model;
    }

    public WarplyEventBusManager(CouponEventModel model) {
        mCoupon = model;
    }

    public WarplyEventBusManager(WarplyPacingCardEventModel model) {
        mPacingCard = model;
    }

    public WarplyEventBusManager(WarplyPacingEventModel model) {
        mPacingService = model;
    }

    /**
     * Each getter returns null unless the wrapper was built from that getter's model type.
     */
    public WarplyDealsAnalysisEventModel getWarplyDealsAnalysisEventModel() {
        return mWarplyDealsAnalysisEventModel;
    }

    public ActiveDFYCouponEventModel getActiveDFYCouponEventModel() {
        return mActiveDFYCouponEventModel;
    }

    public LoyaltyGiftsForYouOfferClickEvent getLoyaltyGiftsForYouOfferClickEvent() {
        return mLoyaltyGiftsForYouOfferClickEvent;
    }

    public LoyaltySDKFirebaseEventModel getLoyaltySDKFirebaseEventModel() {
        return mLoyaltySDKFirebaseEventModel;
    }

    public QuestionnaireEventModel getQuestionnaire() {
        return mQuestionnaire;
    }

    public CouponEventModel getCoupon() {
        return mCoupon;
    }

    /**
     * Pacing has two separate events: the card model says whether to show the card, and the
     * service model below says whether step counting should run.
     */
    public WarplyPacingCardEventModel getPacingCard() {
        return mPacingCard;
    }

    public WarplyPacingEventModel getPacingService() {
        return mPacingService;
    }
}
