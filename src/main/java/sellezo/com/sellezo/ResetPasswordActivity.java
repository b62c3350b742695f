/*
 * Walks a user through resetting a password by phone number in three hops. The entered number is
 * validated and sent through UserController, and a successful reply opens VerifyCodeActivity. A
 * verified result from that screen opens ConfirmResetPasswordActivity. Both child screens are
 * started for a result with requestCod, and onActivityResult picks the next step from the returned
 * type and message extras. When the confirm screen reports success, the phone number and new
 * password are handed back under LoginActivity.logInRequestCode and this screen finishes.
 */
package sellezo.com.sellezo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sellezo.com.sellezo.callback.APIResponseCallback;
import sellezo.com.sellezo.controller.UserController;
import sellezo.com.sellezo.model.ConfirmPhoneNumberModel;
import sellezo.com.sellezo.model.ConfirmPhoneNumberResponeModel;
import sellezo.com.sellezo.utils.Utils;

/**
 * Implements APIResponseCallback so the activity itself can be handed to the UserController built
 * in onCreate, and handles its own button clicks.
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener, APIResponseCallback<Object> {

    private LinearLayout rootLayout;
    private EditText inputPhone;
    private TextView lbReset;
    private TextView lbSignup;
    private ImageView btnBack;
    /**
     * Request code for every startActivityForResult here and in SignUpActivity; onActivityResult
     * only acts when the child returns this same value (1) as its result code.
     */
    public static  Integer requestCod = 1;
    private Vibrator vibrator;
    private Utils utils;
    private UserController userController;
    /**
     * Created once and reused for every reset attempt; only its phone number is overwritten before
     * each request.
     */
    private ConfirmPhoneNumberModel confirmPhoneNumberModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_reset_password);
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            rootLayout = findViewById(R.id.layout_reset_password_container);
            btnBack = findViewById(R.id.layout_reset_password_btn_back);
            inputPhone = findViewById(R.id.layout_reset_password_phone);
            lbReset = findViewById(R.id.layout_reset_password_btn_reset);
            lbSignup = findViewById(R.id.layout_reset_signup);
            btnBack.setOnClickListener(this);
            lbReset.setOnClickListener(this);
            lbSignup.setOnClickListener(this);
            userController = new UserController(this);
            confirmPhoneNumberModel = new ConfirmPhoneNumberModel();
            utils = new Utils();
            Utils.initTestingMode(this);
        }catch (Exception e){
            // A failure during setup is only reported, so the screen stays open with whatever was
            // initialised before the exception.
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * fire on lb reset pressed
     */
    private void lbResetActionPerform(){
        String phoneNumber = inputPhone.getText().toString();
        // Invalid numbers never reach the controller, and the loading dialog is shown only when a
        // request is actually sent.
        if(Utils.validCellPhone(phoneNumber)){
            confirmPhoneNumberModel.setPhoneNumber(phoneNumber);
            utils.showLoading(this);
            userController.resetPasswordConfirmPhoneNumber(confirmPhoneNumberModel);

        }else{
            utils.showErro(this , "Invalid Phone number!");
        }

    }

    /**
     * fire on btn sign up pressed
     */
    private void lbSignupActionPerform(){
        startActivity(new Intent(this , SignUpActivity.class));
    }

    @Override
    public void onClick(View view) {
        try{
            // Every click vibrates for 10 ms before dispatch, including clicks that match none of
            // the ids below.
            vibrator.vibrate(10);
            if(view.getId() == btnBack.getId()){
                onBackPressed();
            }else if(view.getId() == lbReset.getId()){
                lbResetActionPerform();
            }else if(view.getId() == lbSignup.getId()){
                lbSignupActionPerform();
            }

        }catch (Exception e){
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * handle back button click
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * get data from call activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Results are handled only when the child's result code equals the request code, e.g.
            // VerifyCodeActivity finishing with setResult(1, data) while requestCod is 1.
            if (requestCode == resultCode) {
                if (data.getBooleanExtra(getResources().getString(R.string.utils_verify_code),false)) {
                    //verify phone number success
                    //then next to confirm reset password
                    if(data.getStringExtra("type").equals("resetPassword") && data.getStringExtra("message").equals("success")){
                        Intent intent = new Intent(ResetPasswordActivity.this, ConfirmResetPasswordActivity.class);
                        // The verify screen's userId and smsCode are forwarded as received,
                        // together with the phone number still typed in this form.
                        intent.putExtra("userId",data.getStringExtra("userId"));
                        intent.putExtra("smsCode",data.getStringExtra("smsCode"));
                        intent.putExtra("userLogIn" , inputPhone.getText().toString());
                        startActivityForResult(intent ,requestCod);
                    }
                }
                // Checked outside the verify-flag test, so a result from
                // ConfirmResetPasswordActivity is recognised by its type and message extras alone.
                if(data.getStringExtra("type").equals("confirmResetPassword") && data.getStringExtra("message").equals("success")){
                    //reset password success
                    Intent intent = new Intent();
                    intent.putExtra(getResources().getString(R.string.utils_verify_code) , true);
                    intent.putExtra("userLogIn", inputPhone.getText().toString());
                    intent.putExtra("password" , data.getStringExtra("password"));
                    intent.putExtra("message" , "success");
                    // Hands the typed phone number and the new password from the confirm screen
                    // back to the caller under LoginActivity's request code.
                    setResult(LoginActivity.logInRequestCode , intent);
                    finish();
                }
            }
        }catch (Exception e){
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    public void onResponse(Object response) {
        utils.dismissLoading(this);
    }

    @Override
    public void onSuccess(Object response) {
        try{
            // Only this reply type moves the flow on; its content is not read, and the verify
            // screen receives userId 0 and verifyType resetPassword.
            if(response instanceof ConfirmPhoneNumberResponeModel){
                ConfirmPhoneNumberResponeModel confirmPhoneNumberResponeModel = (ConfirmPhoneNumberResponeModel)response;
                Intent intent = new Intent(ResetPasswordActivity.this, VerifyCodeActivity.class);
                intent.putExtra("userId" , 0);
                intent.putExtra("userLogin" ,  inputPhone.getText().toString());
                intent.putExtra("verifyType" , "resetPassword");
                startActivityForResult(intent ,requestCod);
            }
        }catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    public void onError(Object response) {
        // Error payloads that are not Strings are ignored.
        if(response instanceof String){
            utils.showErro(this ,(String)response);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        utils.dismissLoading(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog in case the screen is destroyed while a request is still
        // pending.
        utils.dismissLoading(this);
    }
}
