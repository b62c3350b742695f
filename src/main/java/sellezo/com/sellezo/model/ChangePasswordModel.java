/*
 * Request body for changing a password. Gson writes the login, the new password and the SMS code
 * under the snake_case names given by SerializedName.
 */
package sellezo.com.sellezo.model;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordModel {
    @SerializedName("user_login")
    private String userLogin;
    @SerializedName("user_pass")
    private String userPass;
    @SerializedName("sms_code")
    private String smsCode;

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
