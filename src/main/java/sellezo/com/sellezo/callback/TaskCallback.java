/*
 * Adapts a Retrofit call that returns raw JSON to a ResponseListener. A 2xx body goes to
 * onSuccess. For a non-2xx response, the error body is parsed as a JSON object and its "message"
 * field is sent to onError, or a fixed generic text is sent when that parsing fails. Network
 * failures send the throwable's string form to onError.
 */
package sellezo.com.sellezo.callback;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.JsonElement;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sellezo.com.sellezo.api.ResponseListener;

public class TaskCallback implements Callback<JsonElement> {

    private ResponseListener mCallback;

    public TaskCallback(ResponseListener callback) {
        this.mCallback = callback;
    }

    @Override
    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

        if(response.isSuccessful()) {
            mCallback.onSuccess(response.body());
        } else {
            ResponseBody errorBody = response.errorBody();

            // With no error body, the listener receives no call for this response.
            if (errorBody != null) {
                try {
                    JSONObject jsonResponse = new JSONObject(errorBody.string());
                    String errorMessage = jsonResponse.getString("message");

                    mCallback.onError(errorMessage);
                } catch (Exception e) {
                    Log.e(e.getClass().getName(), e.getMessage());
                    mCallback.onError("Something went wrong!");
                }
            }
        }
    }

    @Override
    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
        // Network failures are logged and passed on as the error text.
        Log.e("onFailure", "onFailure" + t.getMessage());
        mCallback.onError(t.toString());
    }
}
