/*
 * Turns a raw JSON callback into a PacingDetails callback. A success whose status field is 1 is
 * parsed and passed on. Any other status, with a missing status read as 2, or any transport error
 * is forwarded as a failure code.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.PacingDetails;

import org.json.JSONObject;

public class PacingDetailsHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<PacingDetails> mListener;
    private final String mRequestSignature;

    public PacingDetailsHook(CallbackReceiver<PacingDetails> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // A null listener makes both callbacks do nothing.
        if (mListener != null) {
            int status = result.optInt("status", 2);
            if (status == 1) {
                mListener.onSuccess(new PacingDetails(result));
            } else {
                mListener.onFailure(status);
            }
        }
    }

    @Override
    public void onFailure(int errorCode) {
        if (mListener != null) {
            mListener.onFailure(errorCode);
        }
    }
}
