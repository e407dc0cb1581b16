package ly.warp.sdk.io.callbacks;

/**
 * Receives the outcome of an asynchronous request: the parsed result, or an error code.
 */
public interface CallbackReceiver<T> {

    void onSuccess(T result);

    /**
     * Called instead of onSuccess when the request fails, with its error code.
     */
    void onFailure(int errorCode);
}
