/*
 * Collects a four-digit code from an on-screen keypad and checks it with the server, for either
 * sign-up or password reset as chosen by the verifyType extra. Key presses feed VerifyCodeUtils,
 * which stores the digits and fills one dot per digit. When the fourth digit arrives,
 * doVerifyCodeWithServer sends the code through UserController, which answers through this
 * activity's callback methods. Success returns the code, login, password and user id to the caller
 * and finishes, while an error or failure clears the entered digits. Back presses ask for
 * confirmation first.
 */
package sellezo.com.sellezo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.APIResponseCallback;
import sellezo.com.sellezo.controller.UserController;
import sellezo.com.sellezo.model.ConfirmPhoneNumberModel;
import sellezo.com.sellezo.model.VerifyCodeModel;
import sellezo.com.sellezo.model.VerifyCodeResponeModel;
import sellezo.com.sellezo.utils.Utils;

public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener, APIResponseCallback<Object> {
    private LinearLayout rootLayout;
    private LinearLayout lbKeyDelete;
    private TextView lbResend;
    private Vibrator vibe;
    private VerifyCodeModel verifyCodeModel;
    private UserController userController;
    private Utils utils;
    private AlertDialog validateAlertBackPress;

    /**
     * verifyType decides both the server call and the credentials given to the controller. Only
     * the exact value "signup" selects sign-up, and any other value is treated as password reset.
     */
    private String verifyCode, verifyType;
    private VerifyCodeUtils verifyCodeUtils;
    /**
     * A second controller used only for the resend request, kept apart from the one that checks
     * the code.
     */
    private UserController mUserController;
    private ConfirmPhoneNumberModel mConfirmPhoneNumberModel;
    /**
     * Stays 0 in the reset flow, since it is only read from the intent when verifyType is
     * "signup".
     */
    private long userId;
    private String userLogin;
    private String driverType;

    @Override
    public void onClick(View view) {
        try {
            vibe.vibrate(10);
            if (view.getId() == lbResend.getId()) {
                utils.showLoading(VerifyCodeActivity.this);
                // Resend reuses the login as the phone number and asks the server for a new code
                // through the reset-password confirmation call.
                mConfirmPhoneNumberModel.setPhoneNumber(userLogin);
                mUserController.resetPasswordConfirmPhoneNumber(mConfirmPhoneNumberModel);
            }
            else if (view.getId() == lbKeyDelete.getId()) {
                verifyCodeUtils.deleteNumberVerify();
            }
            else {
                // Any clicked view that is not resend or delete is taken to be a keypad TextView,
                // and the first character of its label is the digit entered.
                char keyInputEntered = ((TextView) view).getText().charAt(0);
                // addNumberVerify returns true whenever four digits are held. The code is
                // therefore sent on the fourth press, and again on any further press, which leaves
                // the digits unchanged.
                if (verifyCodeUtils.addNumberVerify(keyInputEntered)) {
                    doVerifyCodeWithServer();
                }
            }
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * Shows the loading indicator, fills verifyCodeModel with the user id, the four entered
     * characters and the login, then calls the sign-up or reset variant of the check. The answer
     * arrives later through the callback methods.
     */
    private void doVerifyCodeWithServer() {
        try {
            utils.showLoading(VerifyCodeActivity.this);
            verifyCodeModel.setUser_id(userId);
            verifyCodeModel.setSms_code(verifyCodeUtils.getEnteredVerifyCode());
            verifyCodeModel.setUserLogin(userLogin);
            if (verifyType.equals("signup")) {
                userController.verifyCode(verifyCodeModel);
            }
            else {
                userController.verifyCodeResetPassword(verifyCodeModel);
            }

        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    public void onResponse(Object responseVerifyCode) {
        // Dismisses the loading indicator shown before a send or resend.
        utils.dismissLoading(VerifyCodeActivity.this);
    }

    @Override
    public void onSuccess(Object successVerifyCode) {
        try {
            VerifyCodeResponeModel verifyCodeResponeModel = (VerifyCodeResponeModel) successVerifyCode;
            Intent signUpIntent = new Intent();
            signUpIntent.putExtra(getResources().getString(R.string.utils_verify_code), true);
            signUpIntent.putExtra("message", "success");
            signUpIntent.putExtra("type", verifyType);
            // The entered code, the login and the password go back to the caller along with the
            // verification flag and the type.
            signUpIntent.putExtra("smsCode", verifyCodeUtils.getEnteredVerifyCode());
            signUpIntent.putExtra("userLogIn", userLogin);
            signUpIntent.putExtra("password", getIntent().getStringExtra("userPassword"));
            // The userId extra is added only when the response carries a data object, so the
            // caller may receive none.
            if (verifyCodeResponeModel.getData() != null) {
                signUpIntent.putExtra("userId", verifyCodeResponeModel.getData().getUserId());
            }
            // ResetPasswordActivity.requestCod is the result code in both flows, so the caller
            // tells sign-up from reset by the "type" extra.
            setResult(ResetPasswordActivity.requestCod, signUpIntent);
            finish();
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    public void onError(Object verifyErrorReponse) {
        // The error object is cast to String, so the controller must report errors as message
        // text. The digits are cleared so the user retypes the whole code.
        utils.showErro(VerifyCodeActivity.this, (String) verifyErrorReponse);
        verifyCodeUtils.clearNumberVerify();
    }

    @Override
    public void onFailure(Throwable verifyFailureReponse) {
        // On a transport failure, the loading indicator is dismissed here and the digits are
        // cleared for another attempt.
        utils.dismissLoading(VerifyCodeActivity.this);
        verifyCodeUtils.clearNumberVerify();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_verify_code);

            vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            verifyCodeModel = new VerifyCodeModel();

            Intent intent = getIntent();
            String userPhone = intent.getStringExtra("userPhone");
            String userPassword = intent.getStringExtra("userPassword");
            userLogin = intent.getStringExtra("userLogin");
            verifyType = intent.getStringExtra("verifyType");
            // verifyType must be present, since equals is called on it. For sign-up, the id is
            // read as an int that defaults to -1 when the extra is missing, then widened to long.
            if (verifyType.equals("signup")) {
                userId = intent.getIntExtra("userId", -1);
            }
            rootLayout = findViewById(R.id.layout_verify_code_contener);
            ImageView icon1 = findViewById(R.id.layout_verify_code_icon_num1);
            ImageView icon2 = findViewById(R.id.layout_verify_code_icon_num2);
            ImageView icon3 = findViewById(R.id.layout_verify_code_icon_num3);
            ImageView icon4 = findViewById(R.id.layout_verify_code_icon_num4);
            lbResend = findViewById(R.id.layout_verify_code_resend);

            TextView key0 = findViewById(R.id.layout_verify_code_key0);
            TextView key1 = findViewById(R.id.layout_verify_code_key1);
            TextView key2 = findViewById(R.id.layout_verify_code_key2);
            TextView key3 = findViewById(R.id.layout_verify_code_key3);
            TextView key4 = findViewById(R.id.layout_verify_code_key4);
            TextView key5 = findViewById(R.id.layout_verify_code_key5);
            TextView key6 = findViewById(R.id.layout_verify_code_key6);
            TextView key7 = findViewById(R.id.layout_verify_code_key7);
            TextView key8 = findViewById(R.id.layout_verify_code_key8);
            TextView key9 = findViewById(R.id.layout_verify_code_key9);

            lbKeyDelete = findViewById(R.id.layout_verify_code_key_back);
            // The four dot icons are passed in display order, so slot 0 holds the first digit.
            verifyCodeUtils = new VerifyCodeUtils(icon1, icon2, icon3, icon4);

            AlertDialog.Builder verifyAlert = new AlertDialog.Builder(VerifyCodeActivity.this);
            verifyAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            AlertDialog.Builder validBackPressAlert = new AlertDialog.Builder(VerifyCodeActivity.this);
            validBackPressAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // OK calls the superclass back handling directly, so the confirming override
                    // below is not re-entered and the screen closes.
                    VerifyCodeActivity.super.onBackPressed();
                }
            });
            // Cancel has no listener, so the dialog just closes and the user stays on the keypad.
            validBackPressAlert.setNegativeButton("Cancel", null);
            validateAlertBackPress = validBackPressAlert.create();
            validateAlertBackPress.setTitle("Cancel verify code!");

            lbResend.setOnClickListener(this);
            key0.setOnClickListener(this);
            key1.setOnClickListener(this);
            key2.setOnClickListener(this);
            key3.setOnClickListener(this);
            key4.setOnClickListener(this);
            key5.setOnClickListener(this);
            key6.setOnClickListener(this);
            key7.setOnClickListener(this);
            key8.setOnClickListener(this);
            key9.setOnClickListener(this);

            lbKeyDelete.setOnClickListener(this);
            // Both controllers report back to this activity. This one carries the phone and
            // password for verification (the built-in account's for a password reset), and the
            // other handles resend.
            userController = new UserController(this);
            userController.setUserPhone(verifyType.equals("signup") ? userPhone : ServiceGenerator.API_USER_ADMIN);
            userController.setUserPassword(verifyType.equals("signup") ? userPassword : ServiceGenerator.API_USER_ADMIN_PASSWORD);

            mUserController = new UserController(this);
            mConfirmPhoneNumberModel = new ConfirmPhoneNumberModel();
            utils = new Utils();

            Utils.initTestingMode(this);

        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    public void onBackPressed() {
        validateAlertBackPress.setMessage("You want Cancel Verify?");
        validateAlertBackPress.show();
    }

    @Override
    protected void onDestroy() {
        // The loading indicator is dismissed here as well, so it does not outlive the activity if
        // a request is still pending.
        super.onDestroy();
        utils.dismissLoading(VerifyCodeActivity.this);
    }

    /**
     * Keeps the digits typed so far in a four-slot array alongside the four dot icons.
     * currentIndex counts the digits held, from 0 to 4, and is also the slot the next digit goes
     * into. A red dot marks a filled slot and a white dot an empty one.
     */
    private class VerifyCodeUtils {

        private char[] numberVerify;
        private ImageView[] iconVerify;
        private int currentIndex = 0;

        VerifyCodeUtils(ImageView img0, ImageView img1, ImageView img2, ImageView img3) {
            iconVerify = new ImageView[4];
            iconVerify[0] = img0;
            iconVerify[1] = img1;
            iconVerify[2] = img2;
            iconVerify[3] = img3;
            numberVerify = new char[4];
        }

        boolean addNumberVerify(char input) {
            try {
                // At 4 digits a press is ignored. Example: pressing 1, 2, 3, 4 raises currentIndex
                // to 1, 2, 3 and 4, and only the last press returns true.
                if (currentIndex <= 3) {
                    numberVerify[currentIndex] = input;
                    Picasso.get().load(R.drawable.ic_lens_red_500_24dp).into(iconVerify[currentIndex]);
                    currentIndex++;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Utils.issueError(e.getStackTrace());
            }
            return (currentIndex == 4);
        }

        void deleteNumberVerify() {
            try {
                if (currentIndex > 0) {
                    // Removes the last digit by blanking its slot with a space and restoring the
                    // white dot. Nothing happens when no digits are held.
                    numberVerify[currentIndex - 1] = ' ';
                    Picasso.get().load(R.drawable.ic_lens_white_24dp).into(iconVerify[currentIndex - 1]);
                    currentIndex--;
                }
            } catch (Exception e) {
                Utils.issueError(e.getStackTrace());
            }
        }

        void clearNumberVerify() {
            try {
                // Walks back from the last filled slot to slot 0, then sets the count to 0.
                // Example: with three digits held, it resets slots 2, 1 and 0.
                int slot = currentIndex;
                for (slot = slot - 1; slot >= 0; slot--) {
                    numberVerify[slot] = ' ';
                    Picasso.get().load(R.drawable.ic_lens_white_24dp).into(iconVerify[slot]);
                }
                currentIndex = 0;
            } catch (Exception e) {
                Utils.issueError(e.getStackTrace());
            }
        }

        /**
         * Returns all four slots whatever the count, so untyped slots appear as the char default
         * of zero or as spaces left by delete or clear. The send path calls it only after four
         * digits are held.
         */
        String getEnteredVerifyCode() {
            return String.valueOf(numberVerify);
        }
    }
}
