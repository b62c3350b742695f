/*
 * Tests driver sign-in: the driver's id, vehicle type and online flag are stored, and the backend
 * marks the driver online. Local checks on the phone and password give their messages, and the
 * backend refuses an unknown login. On the login, sign-up and new-password screens the eye icon
 * shows and hides the password.
 */
package sellezo.com.sellezo;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.api.UserAPI;
import sellezo.com.sellezo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sellezo.com.sellezo.VerifyCodeTest.shows;

public class SignInTest extends AppTest {
    @Test
    public void signInStoresDriverMarksHimOnlineAndOpensHome() throws Exception {
        signIn("012345678", "secret101");
        assertEquals("101", Utils.getUserData(app, "driverId"));
        assertEquals("TUK TUK", Utils.getUserData(app, "vehicleType"));
        assertEquals("1", Utils.getUserData(app, "isOnline"));
        // The backend is asked directly, with the stored apiToken, so the online flag is checked
        // where it is held, not only in local storage.
        JsonObject held = ServiceGenerator.createServiceLaravel(UserAPI.class, Utils.getUserData(app, "apiToken"))
                .userDetail("101").execute().body().getAsJsonObject();
        assertEquals(1, held.getAsJsonObject("data").getAsJsonObject("user_info").get("is_online").getAsInt());
    }

    @Test
    public void signInRefusesBadPhoneEmptyPasswordAndWrongLogin() {
        Utils.saveUserData(app, "currentLanuage", "en");
        LoginActivity login = open(LoginActivity.class);
        String phone = app.getString(R.string.invalidphone);
        // Eight digits, twelve digits or a letter fail the local phone check, while the nine-digit
        // number used elsewhere passes it.
        tryIn(login, "12345678", "secret101", phone);
        tryIn(login, "012345678901", "secret101", phone);
        tryIn(login, "01234567a", "secret101", phone);
        tryIn(login, "012345678", "", app.getString(R.string.invalidpassword));
        // Eleven digits pass the local check and reach the backend, which refuses the login with
        // its own message.
        tryIn(login, "01234567890", "secret101", "Wrong phone number or password.");
    }

    private void tryIn(LoginActivity login, String phone, String password, String error) {
        // Both fields are typed on every try, replacing the last attempt's text.
        type(login, R.id.login_layout_input_phone, phone);
        type(login, R.id.login_layout_input_password, password);
        login.findViewById(R.id.login_layout_btn_signin).performClick();
        shows(error);
    }

    @Test
    public void eyeIconsShowAndHidePasswords() {
        Utils.saveUserData(app, "currentLanuage", "en");
        eye(open(LoginActivity.class), R.id.login_layout_toggle_password, R.id.login_layout_input_password);
        eye(open(SignUpActivity.class), R.id.layout_signup_password_toggle, R.id.layout_signup_password);
        eye(open(ConfirmResetPasswordActivity.class), R.id.layout_confirm_reset_password_toggle, R.id.layout_confirm_reset_password_new_password);
    }

    private static void eye(Activity a, int eye, int field) {
        TextView password = a.findViewById(field);
        // The field starts masked. The first click sets no transformation, showing plain text, and
        // the second click masks it again.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        a.findViewById(eye).performClick();
        assertNull(password.getTransformationMethod());
        a.findViewById(eye).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
