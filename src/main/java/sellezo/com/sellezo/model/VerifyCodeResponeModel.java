/*
 * Answer to the code check; data.user_id is parsed as a String here, whereas the sign-up answer
 * reads user_id as an int.
 */
package sellezo.com.sellezo.model;

import com.google.gson.annotations.SerializedName;

import sellezo.com.sellezo.model.response.BaseResponseModel;

public class VerifyCodeResponeModel extends BaseResponseModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("user_id")
        private String userId;

        public String getUserId() {
            return userId;
        }
    }
}
