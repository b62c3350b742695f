/*
 * Handles driver sign-in: the phone and password typed on screen are checked locally, then sent
 * through the user controller, and replies come back through the callback methods of this
 * activity. A successful reply stores the profile fields, starts the location updates service,
 * loads the driver's record from the realtime database and reports the driver online before
 * opening the main screen. The reset-password, sign-up and verify-code screens started from here
 * can hand back credentials, which repeat the same sign-in. Firebase authentication with fixed
 * credentials runs on every start, separately from the user's own sign-in.
 */
package sellezo.com.sellezo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonElement;

import java.util.HashMap;

import sellezo.com.sellezo.api.ResponseListener;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.api.UserAPI;
import sellezo.com.sellezo.callback.APIResponseCallback;
import sellezo.com.sellezo.callback.TaskCallback;
import sellezo.com.sellezo.controller.UserController;
import sellezo.com.sellezo.model.UserSignInModel;
import sellezo.com.sellezo.model.UserSignInResponseModel;
import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.utils.Constant;
import sellezo.com.sellezo.utils.NativeLibrary;
import sellezo.com.sellezo.utils.Utils;

public class LoginActivity extends BaseActivity implements View.OnClickListener, APIResponseCallback<Object> {
    private Utils utils;
    private Vibrator vibrator;
    /**
     * Tracks whether the password is shown in plain text; false means it is masked.
     */
    private boolean togglePasswordValue;
    private EditText inputPhone, inputPassword;
    private TextView lbSignIn, lbForgetPassword, lbSignUp;

    private UserSignInModel userSignInModel;
    private UserController controllerAPI;
    private ImageView togglePassword;
    /**
     * Request code passed when starting the reset-password and sign-up screens; onActivityResult
     * acts on a result only when the returned result code equals the request code.
     */
    public static Integer logInRequestCode = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);
            utils = new Utils();
            vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            togglePasswordValue = false;
            inputPhone = findViewById(R.id.login_layout_input_phone);
            inputPassword = findViewById(R.id.login_layout_input_password);
            togglePassword = findViewById(R.id.login_layout_toggle_password);

            lbSignIn = findViewById(R.id.login_layout_btn_signin);
            lbForgetPassword = findViewById(R.id.login_layout_btn_forget_password);
            lbSignUp = findViewById(R.id.login_layout_btn_signup);
            togglePassword.setOnClickListener(this);
            lbSignIn.setOnClickListener(this);
            lbForgetPassword.setOnClickListener(this);
            lbSignUp.setOnClickListener(this);
            userSignInModel = new UserSignInModel();

            // The controller is given this activity, which implements the API response callback
            // interface that the sign-in replies arrive through.
            controllerAPI = new UserController(this);
            Utils.initTestingMode(this);
        } catch (Exception ex) {
            // Any failure during setup is passed to Utils.issueError, so the screen may stay open
            // with some views or helpers left unassigned.
            Utils.issueError(ex.getStackTrace());
        }

        Log.d("login", "login");
    }

    /**
     * @param target set target to validate
     * @return true if target matches the phone pattern
     */
    public boolean validCellPhone(String target) {
        // Uses the platform's general phone pattern, which accepts digits with common separators
        // and is loose, so the length check in the caller does most of the narrowing.
        return Patterns.PHONE.matcher(target).matches();
    }

    private void lbSignInActionPerform() {
        try {
            String userLogin = inputPhone.getText().toString();
            String userPassword = inputPassword.getText().toString();
            // phone number must have 9 to 11 characters
            if (userLogin.length() < 9 || userLogin.length() > 11) {
                utils.showErro(this, getString(R.string.invalidphone));
            } else if (!validCellPhone(userLogin)) {
                utils.showErro(this, getString(R.string.invalidphone));
            } else if (userPassword.isEmpty()) {
                utils.showErro(this, getString(R.string.invalidpassword));
            } else {

                doSignIn(userLogin, userPassword);
            }
        } catch (Exception ex) {
            Utils.issueError(ex.getStackTrace());
        }
    }

    private void doSignIn(String userLogin, String userPassword) {
        // The loading indicator shown here is dismissed by onResponse, onError, onFailure or
        // onDestroy, whichever runs.
        utils.showLoading(this);
        userSignInModel.setUserLogin(userLogin);
        userSignInModel.setUserPass(userPassword);
        // Device type, token, id and user type come from resources and Utils rather than from the
        // user, so every request from this screen signs in as a driver from this device.
        userSignInModel.setDeviceType(getString(R.string.android));
        userSignInModel.setDeviceToken(Utils.getFCMDeviceToken(this));
        userSignInModel.setDeviceId(Utils.getDeviceId(this));
        userSignInModel.setUserType(getString(R.string.driver));
        controllerAPI.login(userSignInModel);
    }

    private void togglePasswordActionPerform() {

        // The flag flips before it is tested: starting from false, the first tap makes it true,
        // which removes the masking and switches to the red icon, and a second tap masks the text
        // again.
        togglePasswordValue = !togglePasswordValue;

        if (!togglePasswordValue) {
            inputPassword.setTransformationMethod(new PasswordTransformationMethod());
            togglePassword.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_visibility_white_24dp));
        } else {
            inputPassword.setTransformationMethod(null);
            togglePassword.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_visibility_red_24dp));
        }

        // Places the cursor after the last character so typing continues at the end after the
        // display changes.
        inputPassword.setSelection(inputPassword.length());

    }

    private void lbForgetPasswordActionPerform() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivityForResult(intent, logInRequestCode);
    }

    private void lbSignUpActionPerform() {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivityForResult(intent, logInRequestCode);
    }

    @Override
    public void onClick(View view) {
        try {
            // Each tap on any of the four registered views gives a 10 ms vibration before the
            // action runs.
            vibrator.vibrate(10);
            if (view.getId() == lbSignIn.getId())
                lbSignInActionPerform();
            else if (view.getId() == togglePassword.getId())
                togglePasswordActionPerform();
            else if (view.getId() == lbForgetPassword.getId())
                lbForgetPasswordActionPerform();
            else if (view.getId() == lbSignUp.getId())
                lbSignUpActionPerform();
        } catch (Exception ex) {
            Utils.issueError(ex.getStackTrace());
        }
    }

    @Override
    public void onResponse(Object response) {
        // Only the loading indicator is handled here; the result itself is handled in onSuccess or
        // onError.
        utils.dismissLoading(this);
    }

    @Override
    public void onSuccess(Object response) {
        // Replies of any other type are ignored, so nothing is stored and no navigation happens.
        if (response instanceof UserSignInResponseModel) {
            UserSignInResponseModel signInResponseModel = (UserSignInResponseModel) response;
            Utils.saveUserData(this, "id", signInResponseModel.getData().getUserInfo().getId());
            Utils.saveUserData(this, "driverId", signInResponseModel.getData().getUserInfo().getUserId());
            Utils.saveUserData(this, "gender", signInResponseModel.getData().getUserInfo().getGender());
            Utils.saveUserData(this, "driver_type", signInResponseModel.getData().getUserInfo().getVehicleType());
            Utils.saveUserData(this, "userName", signInResponseModel.getData().getUserLogin());
            Utils.saveUserData(this, "userPassword", signInResponseModel.getData().getUserPass());
            Utils.saveUserData(this, "firstName", signInResponseModel.getData().getUserMeta().getFirstName());
            Utils.saveUserData(this, "lastName", signInResponseModel.getData().getUserMeta().getLastName());
            Utils.saveUserData(this, "userPhotoUrl", signInResponseModel.getData().getUserInfo().getUserPhotoUrl());
            Utils.saveUserData(this, "vehicleType", signInResponseModel.getData().getUserInfo().getVehicleType());
            Utils.saveUserData(this, "apiToken", signInResponseModel.getData().getUser().getData().getApiToken());
            // This value is kept in a static field of Utils rather than in stored user data.
            Utils.intervalRecordLatlng = signInResponseModel.getData().getIntervalRecordLatlng();
            Utils.saveUserData(this, "second_distance_range", String.valueOf(signInResponseModel.getData().getSecondDistanceRange()));
            // Online is recorded as "1" at once; updateOnline writes the value again after the
            // server accepts it.
            Utils.saveUserData(this, "isOnline", "1");
            Utils.saveUserData(this, "balance", String.valueOf(signInResponseModel.getData().getUserInfo().getBalance()));
            Intent startServiceIntent = new Intent(this, LocationUpdatesService.class);
            startService(startServiceIntent);
            // Reads back the "driverId" saved a few lines above, so these saves must come before
            // this call; updateOnline likewise reads the stored token and id.
            getUserFromFireBase(Utils.getUserData(this, "driverId"));
            updateOnline(1);
        }
    }

    @Override
    public void onError(Object response) {
        utils.dismissLoading(this);
        // A sign-in reply delivered as an error is taken as an account that still needs its code
        // confirmed, so the verify-code screen opens with the user id, phone and the password
        // typed here. Any other error value is cast to String and shown as the message.
        if (response instanceof UserSignInResponseModel) {
            UserSignInResponseModel signInResponseModel = (UserSignInResponseModel) response;
            Intent intent = new Intent(this, VerifyCodeActivity.class);
            intent.putExtra("userId", Integer.valueOf(signInResponseModel.getData().getUserInfo().getUserId()));
            intent.putExtra("userPhone", signInResponseModel.getData().getUserInfo().getPhone());
            intent.putExtra("userPassword", inputPassword.getText().toString());
            intent.putExtra("userLogin", signInResponseModel.getData().getUserInfo().getPhone());
            intent.putExtra("verifyType", "signup");
            // Uses the reset-password screen's request code, so onActivityResult processes the
            // verify-code result only if that screen returns a result code equal to it.
            startActivityForResult(intent, ResetPasswordActivity.requestCod);
        } else {
            utils.showErro(this, (String) response);
        }
    }

    @Override
    public void onFailure(Throwable failure) {
        utils.dismissLoading(this);
        // Only the stack trace is reported; no message is shown to the user.
        Utils.issueError(failure.getStackTrace());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == resultCode) {
                // Signs in again with the "userLogIn" and "password" extras returned by the child
                // screen, skipping the length and pattern checks in lbSignInActionPerform. A
                // missing intent or "message" extra throws here and is caught below.
                if (data.getStringExtra("message").equals("success")) {
                    doSignIn(data.getStringExtra("userLogIn"), data.getStringExtra("password"));
                }
            }
        } catch (Exception ex) {
            Utils.issueError(ex.getStackTrace());
        }
    }

    private void firebaseAuth() {
        // The email and password come from NativeLibrary, not from the user's input.
        String email = NativeLibrary.getLoginFirebase();
        String password = NativeLibrary.getPasswordFirebase();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Only success is logged; a failed attempt leaves no trace and does not block the
                // user's own sign-in.
                if (task.isSuccessful()) {
                    Log.d("login", "success");
                }
            }
        });
    }

    private void getUserFromFireBase(String userId) {
        // An empty or null id returns early, since it cannot name a child node under "drivers".
        if (TextUtils.isEmpty(userId)) return;
        DatabaseReference reference = Constant.getDatabaseReference().child("drivers").child(userId);
        // Reads the driver node once, and Utils.upsertUserIfNeeded decides the working status that
        // is stored in a static field of LocationUpdatesService.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.d("ULService -> ", "onDataChange");
                LocationUpdatesService.workingStatus = Utils.upsertUserIfNeeded(dataSnapshot, LoginActivity.this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Cancellation is only logged, leaving the service's working status unchanged.
                Log.d("ULService -> ", "onCancelled");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, not only once when it is created.
        firebaseAuth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading indicator still shown so it does not outlive the activity.
        utils.dismissLoading(this);
    }

    private void updateOnline(final int visibility) {
        String token = Utils.getUserData(this, "apiToken");
        String userId = Utils.getUserData(this, "driverId");

        // The API service is built with the token stored by onSuccess, so this method must run
        // after that save.
        UserAPI API = ServiceGenerator.createServiceLaravel(UserAPI.class, token);

        HashMap<String, Object> userInfo = new HashMap<>();
        // The body sent is {"user_info": {"is_online": visibility, "app_version": ...}}; a call
        // with visibility 1 reports the driver online.
        userInfo.put("is_online", visibility);
        userInfo.put("app_version", Utils.getAppVersion(this));

        HashMap<String, Object> body = new HashMap<>();
        body.put("user_info", userInfo);

        API.updateVisibility(userId, body).enqueue(new TaskCallback(new ResponseListener() {
            @Override
            public void onSuccess(JsonElement resultModel) {
                // Only the server's acceptance stores the new state and opens the main screen;
                // finish() removes the login screen from the back stack.
                Utils.saveUserData(LoginActivity.this, "isOnline", String.valueOf(visibility));
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String msg) {
                // On error the user stays on the login screen with the message shown, although the
                // profile data and the location service from onSuccess remain in place.
                Log.d("res", msg);
                utils.showErro(LoginActivity.this, msg);
            }
        }));
    }
}
