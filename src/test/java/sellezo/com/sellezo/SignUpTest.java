/*
 * Drives the sign-up screen against the in-process server. One test walks from the sign-in screen
 * through the terms and policy links, the form, both choice dialogs and the SMS code keypad, then
 * back to home, and checks what is stored for the new driver. The other refills the form with one
 * bad value at a time and expects each error dialog. Results of finished screens are handed back
 * by hand with back, in the order the screens finish.
 */
package sellezo.com.sellezo;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sellezo.com.sellezo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sellezo.com.sellezo.VerifyCodeTest.back;
import static sellezo.com.sellezo.VerifyCodeTest.shows;

public class SignUpTest extends AppTest {
    // loads VerifyCodeTest, whose log handler collects the SMS codes, before any is sent
    private final Object sms = VerifyCodeTest.SMS;

    @Test
    public void newDriverSignsUpVerifiesAndIsSignedInWithNewAccount() {
        Utils.saveUserData(app, "currentLanuage", "en");
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.login_layout_btn_signup).performClick();
        // nextStarted only reads the recorded intent; follow is what builds and shows the sign-up
        // screen.
        Intent request = nextStarted(login, SignUpActivity.class);
        SignUpActivity signUp = follow(request);
        // The terms and policy screens are checked only for being started and are never followed,
        // so the sign-up screen stays the one under test.
        signUp.findViewById(R.id.layout_signup_lbservice).performClick();
        nextStarted(signUp, TeamOfServiceActivity.class);
        signUp.findViewById(R.id.layout_signup_lbpolicy).performClick();
        nextStarted(signUp, PrivacyPolicyActivity.class);
        fill(signUp, "015151515", "pw1", "pw1");
        // Item 1 of the gender dialog and item 2 of the driver type dialog; the stored "Female"
        // and "TAXI" below prove these picks reached the account.
        choose(signUp, R.id.layout_signup_btn_gender, 1);
        choose(signUp, R.id.layout_signup_btn_driver_type, 2);
        signUp.findViewById(R.id.layout_signup_lbsignup).performClick();
        Intent code = nextStarted(signUp, VerifyCodeActivity.class);
        assertEquals("signup", code.getStringExtra("verifyType"));
        VerifyCodeActivity verify = follow(code);
        // The code is the one the server logged for this phone, captured by VerifyCodeTest's log
        // handler.
        VerifyCodeTest.enter(verify, VerifyCodeTest.SMS.get("015151515"));
        // Reverse order of opening: the keypad's result goes to sign-up, then sign-up's result
        // goes to login, and only then does login open home.
        back(signUp, code, verify);
        back(login, request, signUp);
        nextStarted(login, MainActivity.class);
        assertEquals("105", Utils.getUserData(app, "driverId"));
        assertEquals("Female", Utils.getUserData(app, "gender"));
        assertEquals("TAXI", Utils.getUserData(app, "vehicleType"));
    }

    @Test
    public void signUpRefusesEmptyFieldBadPhoneOtherConfirmAndTakenPhone() {
        SignUpActivity signUp = open(SignUpActivity.class);
        // On the empty form the first name is the field reported.
        signUp.findViewById(R.id.layout_signup_lbsignup).performClick();
        shows("Please Enter : First name");
        refused(signUp, "01234567a", "pw1", "Invalide Phone Number!");
        refused(signUp, "012345678901", "pw1", "Invalide Phone Number!");
        refused(signUp, "015151515", "pw2", "Password not match!");
        // 012345678 is the phone that seeded driver 101 signs in with, so it is already taken.
        refused(signUp, "012345678", "pw1", "This phone number is already registered.");
    }

    /**
     * The password is always "pw1"; only the phone and the confirmation vary between cases.
     */
    private static void refused(SignUpActivity signUp, String phone, String confirm, String error) {
        fill(signUp, phone, "pw1", confirm);
        signUp.findViewById(R.id.layout_signup_lbsignup).performClick();
        shows(error);
    }

    private static void fill(SignUpActivity signUp, String phone, String password, String confirm) {
        type(signUp, R.id.layout_signup_first_name, "Bopha");
        type(signUp, R.id.layout_signup_last_name, "Lim");
        type(signUp, R.id.layout_signup_phone, phone);
        type(signUp, R.id.layout_signup_password, password);
        type(signUp, R.id.layout_signup_confirm_password, confirm);
    }

    /**
     * The item is a position in the list of the dialog this click just opened, which is the latest
     * alert dialog.
     */
    private static void choose(SignUpActivity signUp, int box, int item) {
        signUp.findViewById(box).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }
}
