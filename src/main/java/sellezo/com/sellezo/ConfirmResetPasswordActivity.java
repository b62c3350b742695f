/*
 * Runs the second step of a password reset: it takes the login and SMS code from the launching
 * intent, lets the user type and confirm a new password, and sends both in a ChangePasswordModel
 * to UserController. The activity passes itself to the controller and implements
 * APIResponseCallback to handle the outcome. A loading dialog shown before the request is
 * dismissed in onResponse, onFailure or onDestroy. On success the login and new password go back
 * to the caller through setResult, and the activity closes.
 */
package sellezo.com.sellezo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sellezo.com.sellezo.callback.APIResponseCallback;
import sellezo.com.sellezo.controller.UserController;
import sellezo.com.sellezo.model.ChangePasswordModel;
import sellezo.com.sellezo.utils.Utils;

public class ConfirmResetPasswordActivity extends BaseActivity implements View.OnClickListener, APIResponseCallback<Object> {

    private Vibrator vibe;
    private LinearLayout rootLayout;
    private ImageView btnBack;
    private ImageView togglePassword;
    private boolean togglePasswordValue = false;
    private EditText inputPass;
    private EditText inputConfirmPass;
    private TextView lbResetPasswrod;
    private String userId;
    private String smsCode;
    private String userLogIn;

    //init value of app
    private UserController controller;
    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_confirm_reset_password);

            // These extras come from the launching activity; userLogIn and smsCode go into the
            // change-password request, and userLogIn is also sent back on success.
            userId = getIntent().getStringExtra("userId");
            smsCode = getIntent().getStringExtra("smsCode");
            userLogIn = getIntent().getStringExtra("userLogIn");

            //define vibe
            vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            rootLayout = findViewById(R.id.layout_confirm_reset_password_container);
            btnBack = findViewById(R.id.layout_confirm_reset_password_back);

            //init textField
            togglePassword = findViewById(R.id.layout_confirm_reset_password_toggle);
            inputPass = findViewById(R.id.layout_confirm_reset_password_new_password);
            inputConfirmPass = findViewById(R.id.layout_confirm_reset_password_confirm_new_password);
            lbResetPasswrod = findViewById(R.id.layout_confirm_reset_password_reset);

            //handle event
            btnBack.setOnClickListener(this);
            togglePassword.setOnClickListener(this);
            lbResetPasswrod.setOnClickListener(this);

            //init user controller
            controller = new UserController(this);

            //init utils
            utils = new Utils();

            Utils.initTestingMode(this);
        } catch (Exception ex) {
            Utils.issueError(ex.getStackTrace());
        }
    }

    /**
     * The flag starts false with the text masked, so the first tap sets it true, removes the mask
     * and shows the red icon; the next tap masks the text again with the white icon.
     */
    private void togglePasswordActionPerform() {
        togglePasswordValue = !togglePasswordValue;
        if (!togglePasswordValue) {
            inputPass.setTransformationMethod(new PasswordTransformationMethod());
            togglePassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_white_24dp));
        } else {
            inputPass.setTransformationMethod(null);
            togglePassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_red_24dp));
        }
        // Replacing the transformation method can move the cursor, so it is put back at the end of
        // the text.
        inputPass.setSelection(inputPass.length());
    }

    private void lbResetPasswrodActionPerform() {
        // Only equality is checked, so two empty fields pass. On a mismatch the early return comes
        // before showLoading, so no dialog is left open.
        if (!inputPass.getText().toString().equals(inputConfirmPass.getText().toString())) {
            utils.showErro(this, "Password not match!!!");
            return;
        }

        // show loading screen
        utils.showLoading(this);

        // The request carries the login and SMS code from the intent plus the new password; userId
        // is not part of it.
        ChangePasswordModel model = new ChangePasswordModel();
        model.setUserPass(inputPass.getText().toString());
        model.setUserLogin(userLogIn);
        model.setSmsCode(smsCode);

        // No result is returned here; the outcome reaches the callback methods below, and the
        // loading dialog stays up until one of them or onDestroy dismisses it.
        controller.changePassword(model);
    }

    @Override
    public void onClick(View view) {
        try {
            //make vibration
            vibe.vibrate(10);

            // Each click has already vibrated for 10 ms; the view id then picks the action, and
            // any exception is reported through Utils.issueError instead of propagating.
            if (view.getId() == btnBack.getId()) {//back to previus activity
                this.onBackPressed();
            } else if (view.getId() == togglePassword.getId()) {//toggle password
                togglePasswordActionPerform();
            } else if (view.getId() == lbResetPasswrod.getId()) {//reset password
                lbResetPasswrodActionPerform();
            }
        } catch (Exception ex) {
            Utils.issueError(ex.getStackTrace());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResponse(Object response) {
        utils.dismissLoading(this);
    }

    @Override
    public void onSuccess(Object result) {
        // The caller reads these extras: the verify-code flag under the string-resource key, the
        // type tag, the login and the new password read from the field.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(getResources().getString(R.string.utils_verify_code), true);
        returnIntent.putExtra("type", "confirmResetPassword");
        returnIntent.putExtra("userLogIn", userLogIn);
        returnIntent.putExtra("password", inputPass.getText().toString());
        returnIntent.putExtra("message", "success");
        // ResetPasswordActivity.requestCod is passed as the result code, so the caller must
        // compare against the same constant; the loading dialog is closed by onDestroy after
        // finish.
        setResult(ResetPasswordActivity.requestCod, returnIntent);
        finish();
    }

    @Override
    public void onError(Object error) {
        // The error is cast to String for display, so the controller has to report errors as text.
        utils.showErro(this, (String) error);
    }

    @Override
    public void onFailure(Throwable t) {
        // On a failed call only the dialog is closed, so the user stays on the form and can retry.
        utils.dismissLoading(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the loading dialog from outliving the activity, including after
        // finish in onSuccess.
        super.onDestroy();

        //hide loading scren
        utils.dismissLoading(this);
    }
}
