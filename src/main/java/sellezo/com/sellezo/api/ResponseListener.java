/*
 * Callback pair for a request: parsed JSON on success, a message on failure.
 */
package sellezo.com.sellezo.api;

import com.google.gson.JsonElement;

public interface ResponseListener {
    public void onSuccess(JsonElement response);
    public void onError(String error);
}
