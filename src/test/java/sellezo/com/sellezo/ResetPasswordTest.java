/*
 * Tests the driver's password reset flow and its refusals. The flow runs from the login screen to
 * the reset screen, then the code screen using the SMS code VerifyCodeTest collects, then the
 * new-password screen. Each screen's result is handed back until login signs in with the new
 * password. Other cases check messages for an empty phone, an unknown phone, non-matching
 * passwords and a wrong code. A last check covers UserController answering a second call after a
 * first one on the same instance.
 */
package sellezo.com.sellezo;

import android.content.Intent;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sellezo.com.sellezo.callback.APIResponseCallback;
import sellezo.com.sellezo.controller.UserController;
import sellezo.com.sellezo.model.ChangePasswordModel;
import sellezo.com.sellezo.model.ConfirmPhoneNumberModel;
import sellezo.com.sellezo.model.ConfirmPhoneNumberResponeModel;
import sellezo.com.sellezo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sellezo.com.sellezo.VerifyCodeTest.back;
import static sellezo.com.sellezo.VerifyCodeTest.shows;

public class ResetPasswordTest extends AppTest {
    // loads VerifyCodeTest, whose log handler collects the SMS codes, before any is sent
    private final Object sms = VerifyCodeTest.SMS;

    @Test
    public void codeFromSmsLetsDriverSetNewPasswordAndSignIn() {
        Utils.saveUserData(app, "currentLanuage", "en");
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.login_layout_btn_forget_password).performClick();
        // nextStarted returns the intent login asked to start, and follow builds that screen from
        // it, so each step runs on the real intent.
        Intent request = nextStarted(login, ResetPasswordActivity.class);
        ResetPasswordActivity reset = follow(request);
        type(reset, R.id.layout_reset_password_phone, "098765432");
        reset.findViewById(R.id.layout_reset_password_btn_reset).performClick();
        Intent code = nextStarted(reset, VerifyCodeActivity.class);
        assertEquals("resetPassword", code.getStringExtra("verifyType"));
        // In reset mode the code screen gets no phone or password extras.
        assertFalse(code.hasExtra("userPhone") || code.hasExtra("userPassword"));
        VerifyCodeActivity verify = follow(code);
        // The SMS codes are kept per phone number, so the code sent to 098765432 is entered.
        VerifyCodeTest.enter(verify, VerifyCodeTest.SMS.get("098765432"));
        back(reset, code, verify);
        // Only after the code screen's result returns does the reset screen start the new-password
        // screen.
        Intent next = nextStarted(reset, ConfirmResetPasswordActivity.class);
        ConfirmResetPasswordActivity confirm = follow(next);
        newPassword(confirm, "fresh102", "fresh102");
        back(reset, next, confirm);
        // Returning the reset screen's result to login makes login sign in with the new password.
        // The check is MainActivity starting with driver 102 and "fresh102" stored.
        back(login, request, reset);
        nextStarted(login, MainActivity.class);
        assertEquals("102", Utils.getUserData(app, "driverId"));
        assertEquals("fresh102", Utils.getUserData(app, "userPassword"));
    }

    @Test
    public void resetRefusesEmptyOrUnknownPhoneOtherConfirmAndWrongCode() {
        ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        // Pressing reset with the phone field empty gives the invalid-phone message.
        reset.findViewById(R.id.layout_reset_password_btn_reset).performClick();
        shows("Invalid Phone number!");
        type(reset, R.id.layout_reset_password_phone, "099999999");
        reset.findViewById(R.id.layout_reset_password_btn_reset).performClick();
        shows("This phone number is not registered.");
        // The confirm screen is opened directly with a phone and the code "0000", which the last
        // check shows the backend refuses.
        ConfirmResetPasswordActivity confirm = open(ConfirmResetPasswordActivity.class,
                new Intent(app, ConfirmResetPasswordActivity.class).putExtra("userLogIn", "098765432")
                        .putExtra("smsCode", "0000"));
        // Fields that differ are refused with the mismatch message, before any code check message
        // appears.
        newPassword(confirm, "fresh102", "fresh201");
        shows("Password not match!!!");
        newPassword(confirm, "fresh102", "fresh102");
        shows("The verification code is not correct.");
    }

    @Test
    public void phoneConfirmationIsSentAfterAnotherCallOnTheSameController() {
        // A copy-on-write list lets the callbacks add answers while the test thread polls its
        // size.
        List<Object> answers = new CopyOnWriteArrayList<>();
        UserController controller = new UserController(new APIResponseCallback<Object>() {
            public void onSuccess(Object data) { answers.add(data); }
            public void onError(Object response) { answers.add(String.valueOf(response)); }
            public void onResponse(Object data) { }
            public void onFailure(Throwable t) { answers.add(t); }
        });
        // An empty ChangePasswordModel is sent. Any answer counts here, since error, failure and
        // success all add one entry.
        controller.changePassword(new ChangePasswordModel());
        waitUntil(() -> answers.size() == 1);
        ConfirmPhoneNumberModel phone = new ConfirmPhoneNumberModel();
        phone.setPhoneNumber("098765432");
        controller.resetPasswordConfirmPhoneNumber(phone);
        waitUntil(() -> answers.size() == 2);
        // The second call on the same controller must reach onSuccess with the phone-confirmation
        // response, not an error string or a throwable.
        assertTrue(answers.get(1) instanceof ConfirmPhoneNumberResponeModel);
    }

    private static void newPassword(ConfirmResetPasswordActivity confirm, String password, String again) {
        type(confirm, R.id.layout_confirm_reset_password_new_password, password);
        type(confirm, R.id.layout_confirm_reset_password_confirm_new_password, again);
        confirm.findViewById(R.id.layout_confirm_reset_password_reset).performClick();
    }
}
