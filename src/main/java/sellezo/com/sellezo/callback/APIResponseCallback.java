/*
 * Listener the controllers notify with results, error payloads, or network failures.
 */
package sellezo.com.sellezo.callback;

/**
 * API Response Callback
 */

public interface APIResponseCallback<S> {

    void onSuccess(S data);
    void onError(S response);
    void onResponse(S data);
    void onFailure(Throwable t);

}
