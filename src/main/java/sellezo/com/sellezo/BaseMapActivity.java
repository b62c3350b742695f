/*
 * Base activity for map screens that carries a trip's route, ids and fees between screens and
 * walks the device through location permission and GPS settings. getDataFromIntent fills the trip
 * fields from intent extras, and setDataToIntent writes them to a new intent. The location path
 * runs checkPermissions, then a permission request if needed, then showSettingDialog. Once
 * settings are satisfied, either directly or through the system dialog reported to
 * onActivityResult, updateGPSStatus(true) hands the map to Utils. A provider-change receiver
 * re-enters the same path when GPS is switched on.
 */
package sellezo.com.sellezo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import sellezo.com.sellezo.callback.APIResponseCallback;
import sellezo.com.sellezo.callback.GoogleDirectionControllerCallBack;
import sellezo.com.sellezo.controller.GoogleDirectionController;
import sellezo.com.sellezo.controller.ServiceController;
import sellezo.com.sellezo.model.request.DriverAcceptServiceRequestModel;
import sellezo.com.sellezo.utils.Utils;

public class BaseMapActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener, APIResponseCallback, View.OnClickListener {

    /**
     * Intent extra keys read by getDataFromIntent; setDataToIntent reuses the distance and fee
     * keys.
     */
    public static String keyClientId = "client_id";
    public static String keyDriverId = "driver_id";
    public static String keyOriginLocationName = "origin_location_name";
    public static String keyOriginLat = "origin_lat";
    public static String keyOriginLong = "origin_long";
    public static String keyDestLocationName = "dest_location_name";
    public static String keyDestLat = "dest_lat";
    public static String keyDestLong = "dest_long";
    public static String keyServiceId = "id";
    public static String keyDistance = "distance";
    public static String keyStatus = "status";
    public static String keyTotalFee = "total_fee";
    public static String keyTotalFeeAfterDiscount = "total_fee_after_discount";

    /**
     * Request code that onRequestPermissionsResult matches to pick out the fine-location result.
     */
    protected static final int ACCESS_FINE_LOCATION_INTENT_ID = 3;
    /**
     * Provider-change action. The receiver compares it with String.matches, so it is treated as a
     * regular expression in which each dot matches any character.
     */
    protected static final String BROADCAST_ACTION = "android.location.PROVIDERS_CHANGED";
    /**
     * Request code for the settings resolution dialog, checked in onActivityResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    protected static final int REQUEST_CHECK_CURRENT_LOCATION = 2;
    protected ServiceController mServiceController;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Created together with the activity; this class itself never registers it.
     */
    protected RecieveGPSBroadcastReciever recieveGPSBroadcastReciever = new RecieveGPSBroadcastReciever();
    /**
     * Posted by the receiver 10 ms after GPS is found off; this class never assigns it.
     */
    protected Runnable sendUpdatesToUI;
    /**
     * Must be set before updateGPSStatus(true) runs, which throws otherwise.
     */
    protected GoogleMap mMap;

    protected DriverAcceptServiceRequestModel mDriverAcceptServiceRequestModel;
    protected long driverId;
    protected long cleintId;
    protected int serviceId;
    protected String status;

    protected double originLat;
    protected double originLong;

    protected String originLocationName;

    protected double destLat;
    protected double destLong;

    protected String destLoactionName;

    protected double distance;
    protected double totalFee;
    protected double totalAfterDiscount;

    protected LatLng cleintOriginLocation;
    protected LatLng cleintDestLocation;

    protected GoogleDirectionControllerCallBack googleDirectionControllerCallBack;
    protected GoogleDirectionController mapController;
    protected Utils utils;


    /**
     * Builds a Utils.PopupAlert bound to this activity with the given listener and button labels.
     */
    protected Utils.PopupAlert getPopupAlert(View v, View.OnClickListener listener, String ok, String cancle) {
        return new Utils.PopupAlert(v, this, listener, ok, cancle);
    }

    /**
     * Missing ids and coordinates come back as -1, distance and fees as 0, and missing status and
     * location names as null.
     */
    protected void getDataFromIntent() {
        driverId = getIntent().getLongExtra(keyDriverId, -1);
        cleintId = getIntent().getLongExtra(keyClientId, -1);
        status = getIntent().getStringExtra(keyStatus);
        serviceId = getIntent().getIntExtra(keyServiceId, -1);
        originLat = getIntent().getDoubleExtra(keyOriginLat, -1);
        originLong = getIntent().getDoubleExtra(keyOriginLong, -1);
        originLocationName = getIntent().getStringExtra(keyOriginLocationName);
        destLat = getIntent().getDoubleExtra(keyDestLat, -1);
        destLong = getIntent().getDoubleExtra(keyDestLong, -1);
        destLoactionName = getIntent().getStringExtra(keyDestLocationName);
        distance = getIntent().getDoubleExtra(keyDistance, 0);
        totalFee = getIntent().getDoubleExtra(keyTotalFee, 0);
        totalAfterDiscount = getIntent().getDoubleExtra(keyTotalFeeAfterDiscount, 0);
    }

    /**
     * Copies the route, service id, distance and fees; driver id, client id and status are not
     * forwarded.
     */
    protected void setDataToIntent(Intent i) {
        i.putExtra(ReceiveMultipleServiceActivity.keyOriginLat, originLat);
        i.putExtra(ReceiveMultipleServiceActivity.keyOriginLong, originLong);
        i.putExtra(ReceiveMultipleServiceActivity.keyOriginLocationName, originLocationName);
        i.putExtra(ReceiveMultipleServiceActivity.keyDestLat, destLat);
        i.putExtra(ReceiveMultipleServiceActivity.keyDestLong, destLong);
        i.putExtra(ReceiveMultipleServiceActivity.keyDestLocationName, destLoactionName);
        i.putExtra(ReceiveMultipleServiceActivity.keyServiceId, serviceId);
        i.putExtra(keyDistance, distance);
        i.putExtra(keyTotalFee, totalFee);
        i.putExtra(keyTotalFeeAfterDiscount, totalAfterDiscount);
    }

    @Override
    public void onSuccess(Object response) {

    }

    @Override
    public void onError(Object errorMessage) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    /**
     * Throws unconditionally, so a subclass that routes responses here must override it.
     */
    @Override
    public void onResponse(Object response) {
        throw new RuntimeException();
    }

    @Override
    public void onFailure(Throwable t) {
        throw new RuntimeException();
    }

    /**
     * Only true is acted on: it requires mMap and passes it to
     * Utils.onRequestLocationPermissionAllowed. false does nothing in this class.
     */
    protected void updateGPSStatus(boolean isGPSEnable) {

        if (isGPSEnable) {
            if (mMap != null) {
                Utils.onRequestLocationPermissionAllowed(this, this, mMap);
            } else {
                throw new RuntimeException();
            }
        }
    }

    /**
     * showSettingDialog passes this client to the settings check, so this method must run before
     * it.
     */
    protected void initGoogleAPIClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Below API 23 permissions are granted at install, so the code goes straight to the settings
     * check.
     */
    protected void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionLocation = ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION);

            if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            } else {
                showSettingDialog();
            }
        } else {
            showSettingDialog();
        }
    }

    protected void requestLocationPermission() {
        // Both branches send the same request, so the rationale answer does not change the
        // outcome.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_INTENT_ID);

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_INTENT_ID);
        }
    }

    protected void showSettingDialog() {

        // High accuracy, with a 30 s normal and a 5 s fastest interval given in milliseconds.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true); //this is the key ingredient

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                // Status codes other than the three handled here are ignored.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        updateGPSStatus(true);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(BaseMapActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            Utils.issueError(e.getStackTrace());

                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied and cannot be fixed, so leave the screen.
                        onBackPressed();
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the fine-location code is handled; other request codes do nothing.
        switch (requestCode) {
            case ACCESS_FINE_LOCATION_INTENT_ID: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The client is built if needed before showSettingDialog uses it.
                    if (mGoogleApiClient == null) {
                        initGoogleAPIClient();
                        showSettingDialog();
                    } else {
                        showSettingDialog();
                    }

                } else {
                    // A denial reports false, which takes no action unless a subclass overrides
                    // updateGPSStatus.
                    updateGPSStatus(false);
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only the settings dialog result is handled: OK reports GPS on, cancel reports it off,
        // and other result codes are ignored.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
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
        }
    }

    /**
     * Runnable wrapper that re-runs the settings check when posted, for example to a Handler.
     */
    class RequestGPSRunnable implements Runnable {

        @Override
        public void run() {
            showSettingDialog();
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        Log.d("onMyLocationChange", "onMyLocationChangeParent");
    }

    class RecieveGPSBroadcastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Any exception here, including one from a null action, is reported through
            // Utils.issueError instead of escaping onReceive.
            try {
                String action = intent.getAction();
                if (action.matches(BROADCAST_ACTION)) {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (isGPSEnabled) {
                        updateGPSStatus(true);
                    } else {
                        // new Handler() binds to the current thread's looper, which is the main
                        // thread for a receiver registered by an activity.
                        Handler handler = new Handler();
                        handler.postDelayed(sendUpdatesToUI, 10);
                    }
                }
            } catch (Exception e) {
                Utils.issueError(e.getStackTrace());
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Both outcomes dismiss the loading indicator, and errors also show the message; this relies
     * on utils having been created in onCreate.
     */
    protected GoogleDirectionControllerCallBack getGoogleDirectionControllerCallBack() {
        return new GoogleDirectionControllerCallBack() {
            @Override
            public void onSuccess(Object response) {
                utils.dismissLoading(BaseMapActivity.this);
            }

            @Override
            public void onError(String error) {
                utils.dismissLoading(BaseMapActivity.this);
                utils.showErro(BaseMapActivity.this, error);
            }
        };
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // utils is created here, so the direction callbacks and onDestroy depend on subclasses
        // calling super.onCreate.
        utils = new Utils();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        utils.dismissLoading(this);
        // The client exists only after initGoogleAPIClient has run.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }


    /**
     * True once the two fixes are at least 300 m apart, since distanceTo measures in metres; e.g.
     * 299 m gives false and 300 m gives true.
     */
    protected boolean isValidInterval(Location startLocation, Location currentLocation) {
        float minDistanceToAllowedByMap = 300;
        if (startLocation.distanceTo(currentLocation) >= minDistanceToAllowedByMap) {
            return true;
        } else {
            return false;
        }
    }

    protected void moveCurrentLocationButtom(SupportMapFragment mapFragment) {
        // A fragment has no view before its view is created, so nothing is moved in that case.
        if (mapFragment.getView() == null)
            return;
        // Looks up the child with id 2 inside the map view and adjusts it only when it sits in a
        // RelativeLayout.
        final View locationButton = mapFragment.getView().findViewById(2);
        if (locationButton != null) {
            if (locationButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                // Net rules: bottom alignment is kept, while the right rule just added and any top
                // rule are cleared by passing 0.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                // The left, top and right margins are 30 dp converted to pixels, e.g. 60 px at
                // density 2, while the bottom margin is a raw 30 px.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                params.setMargins(margin, margin, margin, 30);

                locationButton.setLayoutParams(params);
            }
        }
    }
}
