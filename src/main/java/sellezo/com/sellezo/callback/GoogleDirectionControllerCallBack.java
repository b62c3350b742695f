package sellezo.com.sellezo.callback;

/**
 * Receives the outcome of a GoogleDirectionController route request and its drawing.
 */
public interface GoogleDirectionControllerCallBack {

    /**
     * called when the request is success.
     * For success response type is DirectionResults
     */
    void onSuccess(Object response);

    /**
     * Called when the request is failed.
     */
    void onError(String message);

}
