/*
 * Collects a new driver's name, phone number, password, gender and vehicle type, validates them,
 * and submits a sign-up request through UserController. A successful reply opens
 * VerifyCodeActivity with verifyType signup and stores the returned driver details with
 * Utils.saveUserData. It then starts LocationUpdatesService and calls Utils.upsertDriver with the
 * last known coordinates. When the verify screen returns a positive verify flag, the typed phone
 * number and password go back to the caller under LoginActivity.logInRequestCode and the screen
 * finishes. Gender and vehicle choices come from two MyCustomDropBox pickers built from fixed
 * lists.
 */
package sellezo.com.sellezo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sellezo.com.sellezo.callback.APIResponseCallback;
import sellezo.com.sellezo.controller.UserController;
import sellezo.com.sellezo.model.MyCustomDropBoxModel;
import sellezo.com.sellezo.model.UserSignUpModel;
import sellezo.com.sellezo.model.UserSignUpResponseModel;
import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.utils.MyCustomDropBox;
import sellezo.com.sellezo.utils.Utils;

/**
 * Implements APIResponseCallback so the activity can be passed to the UserController created for
 * each submit.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener , APIResponseCallback<Object>{

    private LinearLayout rootLayout ;
    private EditText inputFirstName;
    private EditText inputLastName;
    private EditText inputPhone;
    private EditText inputPassword;
    private EditText inputConfirmPassword;
    private RelativeLayout btnGender;
    private TextView lbGender;
    private RelativeLayout btnDriverType;
    private TextView lbDriverType;
    private ImageView togglePassword;
    private TextView lbSignup;
    private TextView lbTeamOfService;
    private TextView lbPrivacyPolicy;

    /**
     * Option lists for the two pickers; onCreate builds them before constructing the
     * MyCustomDropBox instances from them.
     */
    private ArrayList<MyCustomDropBoxModel> dataGender;
    private ArrayList<MyCustomDropBoxModel> dataDriverType;

    private MyCustomDropBox customDropBoxGender;
    private MyCustomDropBox customDropBoxDriverType;

    /**
     * Starts false. togglePasswordActionPerform flips it first and masks the field only when it
     * ends up false, so the first tap reveals the password.
     */
    private boolean togglePasswordValue;

    private Vibrator vibrator;
    private Utils utils;
    /**
     * Holds the last successful sign-up reply, whose user and user-info parts fill the verify
     * intent and the saved preferences.
     */
    private UserSignUpResponseModel userSignUpResponseModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_signup);
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            rootLayout = findViewById(R.id.layout_signup_root);
            inputFirstName = findViewById(R.id.layout_signup_first_name);
            inputLastName = findViewById(R.id.layout_signup_last_name);
            inputPhone = findViewById(R.id.layout_signup_phone);
            inputPassword = findViewById(R.id.layout_signup_password);
            inputConfirmPassword = findViewById(R.id.layout_signup_confirm_password);
            lbGender = findViewById(R.id.layout_signup_gender);
            lbDriverType = findViewById(R.id.layout_signup_driver_type);
            btnGender = findViewById(R.id.layout_signup_btn_gender);
            btnDriverType = findViewById(R.id.layout_signup_btn_driver_type);
            togglePassword = findViewById(R.id.layout_signup_password_toggle);
            lbSignup = findViewById(R.id.layout_signup_lbsignup);
            lbTeamOfService = findViewById(R.id.layout_signup_lbservice);
            lbPrivacyPolicy = findViewById(R.id.layout_signup_lbpolicy);

            //gender model
            generateGenderModel();

            //driver type model
            generateDriverTypeModel();

            //drop box gender
            customDropBoxGender = new MyCustomDropBox(btnGender ,lbGender , this ,dataGender);
            //drop box driver type
            customDropBoxDriverType = new MyCustomDropBox(btnDriverType , lbDriverType , this ,dataDriverType);

            // Only these four views get this listener; the two picker buttons are passed to
            // MyCustomDropBox instead.
            togglePassword.setOnClickListener(this);
            lbSignup.setOnClickListener(this);
            lbTeamOfService.setOnClickListener(this);
            lbPrivacyPolicy.setOnClickListener(this);
            Utils.initTestingMode(this);
            utils = new Utils();
        }catch (Exception e){
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * perform action of sign up
     */
    private void doSignUp(){
        try{
            // Checks run in order: all five fields through Utils.validateEdittext, then the phone
            // format, then password equality. A failure of the first check shows no message from
            // this method.
            if(Utils.validateEdittext(this,inputFirstName , inputLastName , inputPhone ,inputPassword ,inputConfirmPassword )){
                if (Utils.validCellPhone(inputPhone.getText().toString())){
                    if(checkConfirmPassword(inputPassword.getText().toString() , inputConfirmPassword.getText().toString())){
                        // Loading is shown only after every check passes, so each showLoading goes
                        // with exactly one sign-up request.
                        utils.showLoading(this);

                        // A new controller is built for every submit and given this activity.
                        UserController userController = new UserController(this);
                        UserSignUpModel userSignUpModel = new UserSignUpModel();
                        UserSignUpModel.User user = new UserSignUpModel.User();
                        UserSignUpModel.UserInfo userInfo = new UserSignUpModel.UserInfo();

                        user.setFirstName(inputFirstName.getText().toString());
                        user.setLastName(inputLastName.getText().toString());
                        user.setPhoneNumber(inputPhone.getText().toString());
                        user.setPassword(inputPassword.getText().toString());
                        // The email is built from the current time in milliseconds, so submits
                        // made in different milliseconds send different addresses.
                        user.setEmail("driver" + System.currentTimeMillis() + "@emial.com");
                        // Every account created here gets the editor role and the driver user
                        // type, whatever was entered.
                        user.setRole("editor");

                        // Gender is sent as whatever text the picker label currently shows.
                        userInfo.setGender(lbGender.getText().toString());
                        userInfo.setUserType("driver");
                        String vehicleType = "";
                        // The vehicle code is derived from the label's display text and matches
                        // the display/type pairs in generateDriverTypeModel. For example, Taxi SUV
                        // gives TAXI_SUV, while Moto Dub or any unmatched text, such as an
                        // untouched label, falls through to MOTO_DUB.
                        String driverType = lbDriverType.getText().toString();
                        if("Tuk Tuk Rickshaw".equals(driverType)){
                            vehicleType = "TUK_TUK_IN";
                        }else if ("Tuk Tuk Khmer".equals(driverType)){
                            vehicleType = "TUK TUK";
                        }else if("Taxi Classic".equals(driverType)){
                            vehicleType = "TAXI";
                        }else if("Taxi SUV".equals(driverType)){
                            vehicleType = "TAXI_SUV";
                        }else {
                            vehicleType = "MOTO_DUB";
                        }
                        userInfo.setVehicleType(vehicleType);

                        userSignUpModel.setUser(user);
                        userSignUpModel.setUserInfo(userInfo);

                        // The password is saved locally right after the request is issued; the
                        // save does not wait for the reply.
                        userController.signUp(userSignUpModel);

                        //save user password
                        Utils.saveUserData(this , "userPassword" , inputPassword.getText().toString());

                    }else{
                        utils.showErro(this ,"Password not match!");
                    }

                }else{
                    utils.showErro(this ,"Invalide Phone Number!");
                }
            }
        }catch (Exception e){
            Utils.issueError(e.getStackTrace());
        }

    }

    /**
     * fire on lb teams of service
     */
    private void lbTeamOfServiceActionPerform(){
        startActivity(new Intent(this , TeamOfServiceActivity.class));
    }

    /**
     * fire on lb privacy policy pressed
     */
    private void lbPrivacyPolicyActionPerform(){
        startActivity(new Intent(this , PrivacyPolicyActivity.class));
    }

    /**
     * fire on toggle password show
     */
    private void togglePasswordActionPerform(){
        togglePasswordValue = !togglePasswordValue;
        if(!togglePasswordValue){
            //hide the password
            inputPassword.setTransformationMethod(new PasswordTransformationMethod());
            togglePassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_white_24dp));
        }else{
            inputPassword.setTransformationMethod(null);
            togglePassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_red_24dp));
        }
        // Puts the cursor back at the end of the text after the transformation change.
        inputPassword.setSelection(inputPassword.length());
    }

    @Override
    public void onClick(View view) {
        try {
            // Every click vibrates for 10 ms before dispatch.
            vibrator.vibrate(10);
            if(view.getId() == lbSignup.getId()){
               doSignUp();
            }else if(view.getId() == lbTeamOfService.getId()){
                lbTeamOfServiceActionPerform();
            }else if(view.getId() == lbPrivacyPolicy.getId()){
                lbPrivacyPolicyActionPerform();
            }else if(view.getId() == togglePassword.getId()){
                togglePasswordActionPerform();
            }
        }catch (Exception e){
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * checks that the password and its confirmation are equal
     * @param password
     * @param confirmPassword
     * @return true if both match
     */
    private boolean checkConfirmPassword(String password , String confirmPassword){
        // Exact, case-sensitive comparison through String.equals.
        if(password.equals(confirmPassword)){
            return true;
        }
        return false;
    }

    /**
     * back from sms activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Acts only when the verify screen returns requestCod (1) as its result code and sets
            // the flag named by R.string.utils_verify_code to true; other results are ignored.
            if (requestCode == resultCode && data.getBooleanExtra(getResources().getString(R.string.utils_verify_code),false)) {
                /*---Logic- back intent to login with login information*/
                Intent intent = new Intent();
                intent.putExtra(getResources().getString(R.string.utils_verify_code) , true);
                // The credentials returned are the ones still typed in the form, not the values
                // from the sign-up reply.
                intent.putExtra("userLogIn", inputPhone.getText().toString());
                intent.putExtra("password" , inputPassword.getText().toString());
                intent.putExtra("message" , "success");
                setResult(LoginActivity.logInRequestCode , intent);
                finish();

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
           // Other response types are ignored.
           if (response instanceof UserSignUpResponseModel){
               userSignUpResponseModel = (UserSignUpResponseModel)response;
               Intent intent = new Intent(SignUpActivity.this, VerifyCodeActivity.class);
               intent.putExtra("userId" , userSignUpResponseModel.getData().getUserInfo().getUserId());
               intent.putExtra("userPhone" , userSignUpResponseModel.getData().getUserInfo().getPhone());
               intent.putExtra("userPassword" ,userSignUpResponseModel.getData().getUser().getUserPass() );
               intent.putExtra("userLogin" ,userSignUpResponseModel.getData().getUserInfo().getPhone());
               // The signup verify type distinguishes this flow from ResetPasswordActivity, which
               // sends resetPassword to the same screen.
               intent.putExtra("verifyType" , "signup");
               Log.d("id_user" , ""+ userSignUpResponseModel.getData().getUserInfo().getUserId());
               // Reuses ResetPasswordActivity.requestCod, so the request-equals-result check in
               // onActivityResult applies here as well.
               startActivityForResult(intent,ResetPasswordActivity.requestCod);
               // These writes run after the verify screen is launched, because
               // startActivityForResult returns immediately and this method continues.
               Utils.saveUserData(this, "driverId", String.valueOf(userSignUpResponseModel.getData().getUserInfo().getUserId()));
               Utils.saveUserData(this, "driver_type", String.valueOf(userSignUpResponseModel.getData().getUserInfo().getVehicleType()));
               Utils.saveUserData(this, "firstName", String.valueOf(userSignUpResponseModel.getData().getUser().getFirstName()));
               Utils.saveUserData(this, "lastName", String.valueOf(userSignUpResponseModel.getData().getUser().getLastName()));
               Utils.saveUserData(this, "userName", String.valueOf(userSignUpResponseModel.getData().getUserInfo().getPhone()));

               // Starts location updates and then reads the service's static last location; if
               // none is set yet, the driver is upserted at 0.0, 0.0.
               startService(new Intent(SignUpActivity.this, LocationUpdatesService.class));
               double latitude = 0.0;
               double longitude = 0.0;
               if (LocationUpdatesService.lastHistoryMyLocation != null) {
                   latitude = LocationUpdatesService.lastHistoryMyLocation.getLatitude();
                   longitude = LocationUpdatesService.lastHistoryMyLocation.getLongitude();
               }
               Utils.upsertDriver(this ,1,  latitude, longitude);

           }

       }catch (Exception e){
           Utils.issueError(e.getStackTrace());
       }
    }

    @Override
    public void onError(Object response) {
        utils.showErro(this, (String) response);
    }

    @Override
    public void onFailure(Throwable t) {
        utils.dismissLoading(this);
    }


    /**
     * generate gender model
     */
    private void generateGenderModel(){
        // Two fixed options, Male then Female, with only display text and icon set; doSignUp sends
        // the chosen display text as the gender.
        dataGender = new ArrayList<>();
        MyCustomDropBoxModel male = new MyCustomDropBoxModel();
        male.setDisplay("Male");
        male.setIconId(R.drawable.standing_man_50);

        MyCustomDropBoxModel female = new MyCustomDropBoxModel();
        female.setDisplay("Female");
        female.setIconId(R.drawable.standing_woman_50);

        dataGender.add(male);
        dataGender.add(female);
    }

    /**
     * generate driver type model
     */
    private void generateDriverTypeModel(){
        // Five options shown in the order Tuk Tuk Khmer, Tuk Tuk Rickshaw, Taxi Classic, Taxi SUV,
        // Moto Dub. Each type value equals the code doSignUp derives from the same display text,
        // so renaming a display string here requires the matching change in doSignUp's comparison
        // chain.
        dataDriverType = new ArrayList<>();
        MyCustomDropBoxModel tukTukKhmer = new MyCustomDropBoxModel();
        tukTukKhmer.setDisplay("Tuk Tuk Khmer");
        tukTukKhmer.setIconId(R.mipmap.ic_launcher);
        tukTukKhmer.setType("TUK TUK");

        MyCustomDropBoxModel taxiClassic = new MyCustomDropBoxModel();
        taxiClassic.setDisplay("Taxi Classic");
        taxiClassic.setIconId(R.mipmap.ic_launcher);
        taxiClassic.setType("TAXI");

        MyCustomDropBoxModel moto = new MyCustomDropBoxModel();
        moto.setDisplay("Moto Dub");
        moto.setIconId(R.mipmap.ic_launcher);
        moto.setType("MOTO_DUB");

        MyCustomDropBoxModel tukTukIn = new MyCustomDropBoxModel();
        tukTukIn.setDisplay("Tuk Tuk Rickshaw");
        tukTukIn.setType("TUK_TUK_IN");
        tukTukIn.setIconId(R.mipmap.ic_launcher);

        MyCustomDropBoxModel TaxiSuv = new MyCustomDropBoxModel();
        TaxiSuv.setDisplay("Taxi SUV");
        TaxiSuv.setType("TAXI_SUV");
        TaxiSuv.setIconId(R.mipmap.ic_launcher);

        dataDriverType.add(tukTukKhmer);
        dataDriverType.add(tukTukIn);
        dataDriverType.add(taxiClassic);
        dataDriverType.add(TaxiSuv);
        dataDriverType.add(moto);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog left by a pending sign-up when the screen is destroyed.
        utils.dismissLoading(this);
    }
}
