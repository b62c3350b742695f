/*
 * Runs the launch screen, which ensures the location permission is granted and location settings
 * are satisfied before trying an automatic login. onCreate applies the stored language, defaulting
 * to "kh", builds the location API client and checks the permission. Once the permission is
 * granted, showSettingDialog checks location settings and may open the system resolution dialog,
 * whose answer returns in onActivityResult. Each path ends in updateGPSStatus. That method either
 * finishes the activity or calls onTrylogin, which logs in with stored credentials or opens
 * LoginActivity after a delay. A successful login stores the returned profile, starts
 * LocationUpdatesService and opens MainActivity. Separately, onStart signs in to Firebase
 * Authentication on every start.
 */
package sellezo.com.sellezo;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import sellezo.com.sellezo.callback.APIResponseCallback;
import sellezo.com.sellezo.controller.UserController;
import sellezo.com.sellezo.model.UserSignInModel;
import sellezo.com.sellezo.model.UserSignInResponseModel;
import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.utils.NativeLibrary;
import sellezo.com.sellezo.utils.Utils;

//launching activity include verification, initialization or launching other components
public class LoadingActivity extends BaseActivity implements APIResponseCallback<Object>,DialogInterface.OnClickListener{

    /**
     * Created only in onTrylogin, when both stored credentials are non-empty, and reused by the
     * retry in onClick.
     */
    private UserController userController;
    //user sign in model to fill user's input information
    private UserSignInModel userSignInModel ;

    // utils
    private Utils utils ;

    // runnable that shows the GPS setting dialog
    protected Runnable sendUpdatesToUI;

    // request code for the location settings resolution dialog
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    // define request code to request location permission
    protected static final int ACCESS_FINE_LOCATION_INTENT_ID = 3;

    // build API client
    protected GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_loading_screen);

            // The default "kh" is saved before the language is applied, so the call below always
            // receives a stored value.
            if(TextUtils.isEmpty(Utils.getUserData(this,"currentLanuage")))
            {
                Utils.saveUserData(this,"currentLanuage","kh");
            }

            Utils.mKhmerLanguageActionPerform(Utils.getUserData(this,"currentLanuage"),this);

            utils = new Utils();
            // RequestGPSRunnable only re-runs showSettingDialog on this activity.
            sendUpdatesToUI = new RequestGPSRunnable();
            initGoogleAPIClient();
            // connect() on the client is asynchronous, so the permission check proceeds while the
            // client may still be connecting.
            checkPermissions();
        }
        catch (Exception e)
        {
            // A setup failure is reported and swallowed, leaving the activity on the loading
            // layout with no further step started.
            Utils.issueError(e.getStackTrace());
        }
    }

    //init google api client
    protected void initGoogleAPIClient() {
        // Only the LocationServices API is added; the client is reused by showSettingDialog and
        // disconnected in onDestroy.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    protected  void checkPermissions()
    {
        // Below Android M the permission is granted at install time, so both older devices and
        // already-granted cases go straight to the settings check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                //requesting permission
                requestLocationPermission();
            }
            else {
                showSettingDialog();
            }
        }else {
            showSettingDialog();
        }
    }

    //Request for appropriate permission for accessing location
    protected void requestLocationPermission(){
        // both branches request the permission again
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},ACCESS_FINE_LOCATION_INTENT_ID);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    ACCESS_FINE_LOCATION_INTENT_ID);
        }
    }

    //show gps setting dialog for user turn on GPS if the feature turned off
    protected void showSettingDialog() {

        // The request only describes what the settings must support and is not used to receive
        // updates here: high accuracy, a 30 * 1000 = 30000 ms interval and a 5 * 1000 = 5000 ms
        // fastest interval.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);//Setting priotity of Location request to high accuracy
        locationRequest.setInterval(30 * 1000);//Setting interval 30 seconds to get the location, which is use this interval as a best estimate because application can receive updates faster or slower than this rates depending on the availability of the locations
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // With always-show set, the resolution dialog offers no option to suppress future prompts.
        builder.setAlwaysShow(true);
        final PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();

                // Success goes on to login, and a resolvable state opens the system dialog
                // answered in onActivityResult under REQUEST_CHECK_SETTINGS. An unfixable state
                // leaves through onBackPressed, and any other status code does nothing.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        updateGPSStatus(true);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(LoadingActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // If the dialog cannot be launched, the error is reported and no later
                            // step runs, so the screen stays waiting.
                            e.printStackTrace();
                            Utils.issueError(e.getStackTrace());
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.

                        onBackPressed();
                        break;
                }
            }
        });
    }

    //Manage the result of the location permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==ACCESS_FINE_LOCATION_INTENT_ID){
            // A denial or an empty result array leads to updateGPSStatus(false), which finishes
            // the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The client is rebuilt first if it is missing, because showSettingDialog passes
                // it to the settings check.
                if(mGoogleApiClient==null){
                    initGoogleAPIClient();
                    showSettingDialog();
                }else {
                    showSettingDialog();
                }
            }
            else updateGPSStatus(false);
        }
    }

    //Manage the results of the Activity, gps turn on or not
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings resolution code is handled; other request codes and result codes other
        // than OK or CANCELED are ignored.
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        updateGPSStatus(true);
                        break;
                    case Activity.RESULT_CANCELED:
                        updateGPSStatus(false);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    //update gps status and call to show user current gps status
    protected void updateGPSStatus(boolean isEnabled) {

        // Declining location or permission closes the launch screen without opening any other
        // screen.
        if(isEnabled)
        {
            onTrylogin();
        }
        else
            finish();
    }

    private void onTrylogin()
    {
        String userName = Utils.getUserData(this,"userName");
        String userPassword = Utils.getUserData(this,"userPassword");

        // Both stored userName and userPassword must be non-empty to attempt an automatic login,
        // sent as a driver from an android device with the current push token and device id.
        if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPassword))
        {
            userController = new UserController(this);

            userSignInModel = new UserSignInModel();

            userSignInModel.setUserLogin(userName);
            userSignInModel.setUserPass(userPassword);
            userSignInModel.setDeviceToken(Utils.getFCMDeviceToken(this));
            userSignInModel.setDeviceId(Utils.getDeviceId(this));
            userSignInModel.setDeviceType("android");
            userSignInModel.setUserType("driver");

            userController.login(userSignInModel);
        }
        else
        {
            // With no stored credentials, a background thread waits 2000 ms and then opens
            // LoginActivity. Because that is in finally, it also happens if the sleep is
            // interrupted.
            Thread thread = new Thread()
            {
                @Override
                public void run() {
                    try
                    {
                        super.run();
                        sleep(2000);
                    }
                    catch (Exception e)
                    {
                        Utils.issueError(e.getStackTrace());
                    }
                    finally {
                        Intent mainIntent = new Intent(LoadingActivity.this, LoginActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                }
            };

            thread.start();
        }
    }

    // on response of user login
    @Override
    public void onSuccess(Object response) {
        try
        {
            // The response is cast to UserSignInResponseModel, and a wrong type or any null in the
            // getter chains throws. That is caught and reported, so the activity then stays open
            // without navigating.
            UserSignInResponseModel userSignInResponseModel = (UserSignInResponseModel)response ;

            Utils.saveUserData(this,"id",userSignInResponseModel.getData().getUserInfo().getId());
            Utils.saveUserData(this,"driverId",userSignInResponseModel.getData().getUserInfo().getUserId());
            Utils.saveUserData(this,"gender",userSignInResponseModel.getData().getUserInfo().getGender());
            Utils.saveUserData(this,"driver_type",userSignInResponseModel.getData().getUserInfo().getVehicleType());
            Utils.saveUserData(this,"userName",userSignInResponseModel.getData().getUserLogin());
            Utils.saveUserData(this,"userPassword",userSignInResponseModel.getData().getUserPass());
            Utils.saveUserData(this,"firstName",userSignInResponseModel.getData().getUserMeta().getFirstName());
            Utils.saveUserData(this,"lastName",userSignInResponseModel.getData().getUserMeta().getLastName());
            Utils.saveUserData(this,"userPhotoUrl",userSignInResponseModel.getData().getUserInfo().getUserPhotoUrl());
            Utils.saveUserData(this,"vehicleType",userSignInResponseModel.getData().getUserInfo().getVehicleType());
            Utils.saveUserData(this,"apiToken", userSignInResponseModel.getData().getUser().getData().getApiToken());
            // intervalRecordLatlng is kept only in a static field in memory, while the other
            // values go to stored user data, with numbers converted by String.valueOf.
            Utils.intervalRecordLatlng = userSignInResponseModel.getData().getIntervalRecordLatlng();
            Utils.saveUserData(this,"second_distance_range",String.valueOf(userSignInResponseModel.getData().getSecondDistanceRange()));
            Utils.saveUserData(this,"balance",String.valueOf(userSignInResponseModel.getData().getUserInfo().getBalance()));

            // The location service is started before MainActivity opens, and finish removes the
            // launch screen from the back stack.
            startService(new Intent(this,LocationUpdatesService.class));

            startActivity(new Intent(this,MainActivity.class));

            finish();
        }
        catch (Exception e)
        {
            Utils.issueError(e.getStackTrace());
        }
    }

    // on error response
    @Override
    public void onError(Object error) {
        // A server error is not shown; it sends the user to the manual login screen.
        startActivity(new Intent(LoadingActivity.this,LoginActivity.class));
        finish();
    }

    // on failure response
    @Override
    public void onFailure(Throwable error) {
        // The message dialog uses this activity as its click listener, so OK triggers the retry in
        // onClick; the call then also opens LoginActivity and finishes.
        utils.showErrorCallBack(this, "Unable to connect with Server, Please check your network connection!\nClick OK to retry",this);
        startActivity(new Intent(LoadingActivity.this,LoginActivity.class));
        finish();
    }

    /**
     * @param dialogInterface setup the alert model
     * @param i               id control
     * @method on click of alert box dialog
     * @description when click on OK button of Error Alert re-login
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The retry resends the same userSignInModel built in onTrylogin, with the loading overlay
        // shown first.
        dialogInterface.dismiss();
        utils.showLoading(this);
        userController.login(userSignInModel);
    }

    /**
     * Inner class so it can call showSettingDialog on the enclosing activity instance.
     */
    class RequestGPSRunnable implements  Runnable{

        @Override
        public void run() {
            LoadingActivity.this.showSettingDialog();
        }
    }

    /**
     * Nothing to do here because the initial automatic login shows no loading overlay.
     */
    @Override
    public void onResponse(Object response) {

    }

    @Override
    protected void onStart() {

        // The Firebase sign-in runs on every start, independently of the permission, settings and
        // login chain begun in onCreate.
        super.onStart();
        firebaseAuth();
    }

    private void firebaseAuth()
    {
        // The default Firebase app is initialized before FirebaseAuth.getInstance is called.
        FirebaseApp.initializeApp(getApplicationContext());

        FirebaseAuth auth = FirebaseAuth.getInstance();
        if(auth == null){
            return ;
        }
        // The outcome is only logged on success; a failed sign-in is ignored and does not affect
        // navigation.
        auth.signInWithEmailAndPassword(NativeLibrary.getLoginFirebase(),NativeLibrary.getPasswordFirebase())
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if(task.isSuccessful()){
                            Log.d("login","success");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        utils.dismissLoading(this);
        // The client is disconnected only if it was built, which is done in onCreate or when the
        // permission result arrives.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }
}
