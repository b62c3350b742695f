/*
 * User detail answer, of which only data.user_info.is_online is mapped.
 */
package sellezo.com.sellezo.model.response;

import com.google.gson.annotations.SerializedName;

public class UserDetailResponseModel extends BaseResponseModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("user_info")
        private UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }

    public static class UserInfo {
        /**
         * Kept as the raw string from the answer, not parsed to a boolean, so callers compare
         * text.
         */
        @SerializedName("is_online")
        private String isOnline;

        public String getIsOnline() {
            return isOnline;
        }
    }
}
