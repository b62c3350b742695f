/*
 * Sign-up answer parsed by Gson: the inherited code and message, plus data holding the created
 * user's names and password and a user_info with the numeric id, phone and vehicle type. Its User
 * and UserInfo are separate from the request's classes of the same names and carry other fields.
 */
package sellezo.com.sellezo.model;

import com.google.gson.annotations.SerializedName;

import sellezo.com.sellezo.model.response.BaseResponseModel;

public class UserSignUpResponseModel extends BaseResponseModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private User user;
        @SerializedName("user_info")
        private UserInfo userInfo;

        public User getUser() {
            return user;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }

    public static class User {
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        @SerializedName("user_pass")
        private String userPass;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getUserPass() {
            return userPass;
        }
    }

    public static class UserInfo {
        @SerializedName("user_id")
        private int userId;
        private String phone;
        @SerializedName("vehicle_type")
        private String vehicleType;

        public int getUserId() {
            return userId;
        }

        public String getPhone() {
            return phone;
        }

        public String getVehicleType() {
            return vehicleType;
        }
    }
}
