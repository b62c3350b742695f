/*
 * Gson model of the sign-in answer. BaseResponseModel carries the code, and data holds the user,
 * the API token and the location settings. The token sits two levels down, at
 * data.user.data.apiToken, so any step on that path can be null when the server leaves a part out.
 * All fields are read-only, with getters only.
 */
package sellezo.com.sellezo.model;

import com.google.gson.annotations.SerializedName;

import sellezo.com.sellezo.model.response.BaseResponseModel;

/**
 * Code "success" signs in; "retry" means the phone is not verified yet (the data still holds the
 * user info).
 */
public class UserSignInResponseModel extends BaseResponseModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("user_login")
        private String userLogin;
        @SerializedName("user_pass")
        private String userPass;
        @SerializedName("user_info")
        private UserInfo userInfo;
        @SerializedName("user_meta")
        private UserMeta userMeta;
        /**
         * Wraps the token in a further data object, matching the nesting of the JSON.
         */
        private User user;
        /**
         * Location-tracking settings sent at sign-in; both read 0 when their keys are missing.
         */
        @SerializedName("interval_record_latlng")
        private int intervalRecordLatlng;
        @SerializedName("second_distance_range")
        private double secondDistanceRange;

        public String getUserLogin() {
            return userLogin;
        }

        public String getUserPass() {
            return userPass;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public UserMeta getUserMeta() {
            return userMeta;
        }

        public User getUser() {
            return user;
        }

        public int getIntervalRecordLatlng() {
            return intervalRecordLatlng;
        }

        public double getSecondDistanceRange() {
            return secondDistanceRange;
        }
    }

    /**
     * The driver's profile, including vehicle type and balance.
     */
    public static class UserInfo {
        /**
         * Both ids, id and user_id, arrive as strings and are not parsed here.
         */
        private String id;
        @SerializedName("user_id")
        private String userId;
        private String gender;
        private String phone;
        @SerializedName("vehicle_type")
        private String vehicleType;
        @SerializedName("user_photo_url")
        private String userPhotoUrl;
        /**
         * A primitive double, so a missing balance reads as 0 rather than null.
         */
        private double balance;

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getGender() {
            return gender;
        }

        public String getPhone() {
            return phone;
        }

        public String getVehicleType() {
            return vehicleType;
        }

        public String getUserPhotoUrl() {
            return userPhotoUrl;
        }

        public double getBalance() {
            return balance;
        }
    }

    /**
     * Name parts under first_name and last_name; either may be null.
     */
    public static class UserMeta {
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }
    }

    public static class User {
        private UserData data;

        public UserData getData() {
            return data;
        }
    }

    public static class UserData {
        /**
         * Null when the api_token key is missing.
         */
        @SerializedName("api_token")
        private String apiToken;

        public String getApiToken() {
            return apiToken;
        }
    }
}
