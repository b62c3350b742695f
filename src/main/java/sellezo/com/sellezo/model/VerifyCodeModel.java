/*
 * Body for checking an SMS code: user_id and sms_code go out under their field names, userLogin
 * under "user_login"; only setters exist.
 */
package sellezo.com.sellezo.model;

import com.google.gson.annotations.SerializedName;

public class VerifyCodeModel {
    private long user_id;
    private String sms_code;
    @SerializedName("user_login")
    private String userLogin;

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }
}
