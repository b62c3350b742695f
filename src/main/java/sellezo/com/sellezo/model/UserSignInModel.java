/*
 * Sign-in request body: the login and password, plus the device's type, push token and id, and the
 * user type. Each is written under the snake_case name in its SerializedName.
 */
package sellezo.com.sellezo.model;

import com.google.gson.annotations.SerializedName;

public class UserSignInModel {
    @SerializedName("user_login")
    private String userLogin;
    @SerializedName("user_pass")
    private String userPass;
    @SerializedName("device_type")
    private String deviceType;
    @SerializedName("device_token")
    private String deviceToken;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("user_type")
    private String userType;

    /**
     * Only the login and password have getters; the other fields are only set, and Gson reads them
     * when it serializes the body.
     */
    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public String getUserPass() {
        return userPass;
    }

    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
