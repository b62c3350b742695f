/*
 * Request body for sign-up, filled only through setters and turned into JSON by Gson as two nested
 * objects, "user" and "user_info". Annotated fields go out under their snake_case keys and the
 * others under their own names, so a filled model reads like
 * {"user":{"first_name":…,"user_pass":…,"role":…},"user_info":{"gender":…,"user_type":…,"vehicle_type":…}}.
 * There are no getters.
 */
package sellezo.com.sellezo.model;

import com.google.gson.annotations.SerializedName;

public class UserSignUpModel {
    private User user;
    @SerializedName("user_info")
    private UserInfo userInfo;

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static class User {
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        @SerializedName("phone_number")
        private String phoneNumber;
        /**
         * The value is stored and serialized exactly as passed to setPassword; nothing here
         * transforms or checks it.
         */
        @SerializedName("user_pass")
        private String password;
        @SerializedName("user_email")
        private String email;
        /**
         * No annotation, so the JSON key is the field name, "role"; the same holds for gender
         * below.
         */
        private String role;

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setRole(String role) {
            this.role = role;
        }
    }

    public static class UserInfo {
        private String gender;
        @SerializedName("user_type")
        private String userType;
        @SerializedName("vehicle_type")
        private String vehicleType;

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public void setVehicleType(String vehicleType) {
            this.vehicleType = vehicleType;
        }
    }
}
