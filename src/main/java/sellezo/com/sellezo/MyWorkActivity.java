/*
 * Shows a map screen where a driver sees and toggles their working status (0 offline, 1 online,
 * anything else busy). The status lives in the shared static LocationUpdatesService.workingStatus.
 * onCreate seeds it from the saved "isOnline" user data, and a Firebase listener on
 * drivers/<driverId> refreshes it on each change; setDriverWorking then redraws the header, badge
 * and grey map overlay from it. Tapping the status sends an updateOnline request through
 * UserController. onSuccess saves the returned status, redraws, upserts the driver and starts or
 * stops LocationUpdatesService. The listener is detached in onDestroy.
 */
package sellezo.com.sellezo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Locale;

import sellezo.com.sellezo.controller.UserController;
import sellezo.com.sellezo.model.UserOnlineModel;
import sellezo.com.sellezo.model.response.UserDetailResponseModel;
import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.utils.Constant;
import sellezo.com.sellezo.utils.Utils;

public class MyWorkActivity extends BaseMapActivity {
    private TextView title, userOnlineStatus;
    private ImageView backIcon;
    private View mViewBackgroundMaps;
    /**
     * Node the listener is attached to; stays null when no driverId is saved, which onDestroy
     * relies on.
     */
    private DatabaseReference myRef;
    private UserController controller;
    /**
     * Request body reused across taps; its user and device parts are overwritten before each
     * updateOnline call.
     */
    private UserOnlineModel userOnlineModel;
    private ImageView avataStatus;
    private Vibrator vibrator;

    private UserOnlineModel.UserInfo mUserInfo;
    private UserOnlineModel.DeviceTokenInfo mDeviceToken;
    /**
     * Each data change recomputes the shared working status from the snapshot and redraws the
     * screen; a cancellation is only logged.
     */
    private ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.d("ULService -> ", "onDataChange");
            LocationUpdatesService.workingStatus = Utils.getWorkingStatus(dataSnapshot, MyWorkActivity.this);
            setDriverWorking();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d("ULService -> ", "onCancelled");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_work);
        // The saved language is applied before any view text is read.
        String currentLanuage = Utils.getUserData(this, "currentLanuage");
        Utils.mKhmerLanguageActionPerform(currentLanuage, this);
        title = findViewById(R.id.header_title);
        avataStatus = findViewById(R.id.avata_status);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.layout_my_work_map);
        // Map setup continues asynchronously in onMapReady.
        mapFragment.getMapAsync(this);
        moveCurrentLocationButtom(mapFragment);
        backIcon = findViewById(R.id.layout_my_work_back_icon);
        userOnlineStatus = findViewById(R.id.layout_my_work_online_status);
        mViewBackgroundMaps = findViewById(R.id.maps_grey_background_view);
        backIcon.setOnClickListener(this);
        userOnlineStatus.setOnClickListener(this);
        controller = new UserController(this);
        userOnlineModel = new UserOnlineModel();
        mUserInfo = new UserOnlineModel.UserInfo();
        mDeviceToken = new UserOnlineModel.DeviceTokenInfo();
        Utils.initTestingMode(this);
        utils = new Utils();

        // Shows the last saved status right away, before Firebase answers; Integer.valueOf throws
        // if the saved value is not numeric.
        if (Utils.getUserData(this, "isOnline") != null) {
            String mStatus = Utils.getUserData(this, "isOnline");
            LocationUpdatesService.workingStatus = Integer.valueOf(mStatus);
            setDriverWorking();
        }

        // With an empty driverId no listener is attached and myRef stays null.
        String driverId = Utils.getUserData(this, "driverId");
        getUserFromFireBase(driverId);
        // Asks for permissions only when both fine and coarse location are denied.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            checkPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        utils.dismissLoading(this);
        // Removing the listener stops Firebase from calling back into views of a destroyed
        // activity.
        if (myRef != null) {
            myRef.removeEventListener(listener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap must be set before the Google API client and permission flow run, since they use
        // it.
        mMap = googleMap;
        sendUpdatesToUI = new RequestGPSRunnable();
        initGoogleAPIClient();
        checkPermissions();
        // Centers on the last known fix at zoom 15 if the service already has one.
        if (LocationUpdatesService.lastHistoryMyLocation != null) {
            LatLng latLng1 = new LatLng(LocationUpdatesService.lastHistoryMyLocation.getLatitude(), LocationUpdatesService.lastHistoryMyLocation.getLongitude());
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng1, 15);
            mMap.animateCamera(cu);
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        Log.d("onMyLocationChange", "onMyLocationChangeMyWork");
        try {
            // The first fix also seeds mUserInfo with its coordinates and isOnline 1; later fixes
            // only replace the stored location.
            if (LocationUpdatesService.lastHistoryMyLocation == null) {
                LocationUpdatesService.lastHistoryMyLocation = location;
                mUserInfo.setUserLat(LocationUpdatesService.lastHistoryMyLocation.getLatitude());
                mUserInfo.setUserLong(LocationUpdatesService.lastHistoryMyLocation.getLongitude());
                mUserInfo.setIsOnline(1);
                userOnlineModel.setUserInfo(mUserInfo);
            } else {
                LocationUpdatesService.lastHistoryMyLocation = location;
            }
            // The camera follows every fix at zoom 15.
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            mMap.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.issueError(e.getStackTrace());
        }
    }

    void getUserFromFireBase(String userId) {
        // A null or empty id returns early.
        if (TextUtils.isEmpty(userId)) return;
        // Keep the reference the listener is attached to so it can be removed later
        myRef = Constant.getDatabaseReference().child("drivers").child(userId);
        myRef.addValueEventListener(listener);
    }

    private void setDriverWorking() {
        String status, titleText;
        // Status 0 shows offline and "relax" in red; 1 shows online and "working" in green.
        if (LocationUpdatesService.workingStatus == 0) {
            status = getString(R.string.offline);
            titleText = getString(R.string.i_am_relax);
            avataStatus.setColorFilter(Color.parseColor("#d63434"));
        } else if (LocationUpdatesService.workingStatus == 1) {
            status = getString(R.string.online);
            titleText = getString(R.string.i_am_working);
            avataStatus.setColorFilter(Color.parseColor("#a603b406"));
        } else {
            status = getString(R.string.busy);
            titleText = getString(R.string.i_am_busy);
            avataStatus.setColorFilter(Color.parseColor("#bff7d217"));
        }
        title.setText(titleText);
        userOnlineStatus.setText(status);
        // Backgrounds are keyed by the status as a string, so status 1 looks up "1".
        userOnlineStatus.setBackgroundResource(
                Utils.mUserOnlineStatusBg.get(String.valueOf(LocationUpdatesService.workingStatus))
        );
        userOnlineStatus.setVisibility(View.VISIBLE);
        // The grey overlay covers the map only while offline.
        if (LocationUpdatesService.workingStatus != 0) {
            mViewBackgroundMaps.setVisibility(View.GONE);
        } else {
            mViewBackgroundMaps.setVisibility(View.VISIBLE);
        }
    }

    private void userOnlineStatusActionPerform() {
        // Coordinates fall back to 0.0 when no location has been recorded yet.
        double lat = 0.0, longi = 0.0;
        if (LocationUpdatesService.lastHistoryMyLocation != null) {
            lat = LocationUpdatesService.lastHistoryMyLocation.getLatitude();
        }
        if (LocationUpdatesService.lastHistoryMyLocation != null) {
            longi = LocationUpdatesService.lastHistoryMyLocation.getLongitude();
        }
        // The request asks for the opposite of the current state: 0 sends isOnline 1 and 1 sends
        // isOnline 0. The shared status itself changes only in onSuccess.
        switch (LocationUpdatesService.workingStatus) {
            case 0:
                utils.showLoading(this);
                mUserInfo.setUserLat(lat);
                mUserInfo.setUserLong(longi);
                mUserInfo.setIsOnline(1);
                mUserInfo.setAppVersion(Utils.getAppVersion(this));
                mDeviceToken.setDeviceType("ANDROID");
                mDeviceToken.setDeviceId(Utils.getDeviceId(this));
                mDeviceToken.setDeviceToken(Utils.getFCMDeviceToken(this));
                userOnlineModel.setUserInfo(mUserInfo);
                userOnlineModel.setDeviceTokenInfo(mDeviceToken);
                controller.updateOnline(userOnlineModel, Utils.getUserData(this, "userName"), Utils.getUserData(this, "userPassword"));
                // The overlay is toggled before the server replies; onSuccess redraws it from the
                // returned status.
                mViewBackgroundMaps.setVisibility(View.GONE);
                break;
            case 1:
                utils.showLoading(this);
                mUserInfo.setUserLat(lat);
                mUserInfo.setUserLong(longi);
                mUserInfo.setIsOnline(0);
                mUserInfo.setAppVersion(Utils.getAppVersion(this));
                mDeviceToken.setDeviceType("ANDROID");
                mDeviceToken.setDeviceId(Utils.getDeviceId(this));
                mDeviceToken.setDeviceToken(Utils.getFCMDeviceToken(this));
                userOnlineModel.setUserInfo(mUserInfo);
                userOnlineModel.setDeviceTokenInfo(mDeviceToken);
                controller.updateOnline(userOnlineModel, Utils.getUserData(this, "userName"), Utils.getUserData(this, "userPassword"));
                mViewBackgroundMaps.setVisibility(View.VISIBLE);
                break;
            // Busy cannot be toggled here; only an error message is shown. Values other than 0 to
            // 2 do nothing.
            case 2:
                utils.showErro(this, getString(R.string.inprocess));
                mViewBackgroundMaps.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Every click gives a 50 ms vibration before it is dispatched.
            vibrator.vibrate(50);
            if (v.getId() == backIcon.getId()) {
                onBackPressed();
            } else if (v.getId() == userOnlineStatus.getId()) {
                userOnlineStatusActionPerform();
            }
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    public void onResponse(Object data) {
        // Ends the spinner started by userOnlineStatusActionPerform.
        utils.dismissLoading(this);
    }

    @Override
    public void onSuccess(Object data) {
        Log.d("successUpdateStatus", "true");
        // Only a UserDetailResponseModel is handled. For example, a returned "0" is saved, sets
        // workingStatus to 0, shows the overlay and stops the location service.
        if (data instanceof UserDetailResponseModel) {
            UserDetailResponseModel model = (UserDetailResponseModel) data;
            String cOnline = model.getData().getUserInfo().getIsOnline();
            userOnlineStatus.setText(Utils.mUserOnlineStatus.get(cOnline));
            userOnlineStatus.setBackgroundResource(
                    Utils.mUserOnlineStatusBg.get(cOnline)
            );
            Utils.saveUserData(this, "isOnline", cOnline);
            LocationUpdatesService.workingStatus = Integer.valueOf(cOnline);
            setDriverWorking();
            Utils.upsertDriver(this, LocationUpdatesService.workingStatus, 0, 0);
            // Only status "1" keeps LocationUpdatesService running; any other value stops it.
            if (cOnline != null && cOnline.equals("1")) {
                startService(new Intent(this, LocationUpdatesService.class));
            } else {
                stopService(new Intent(this, LocationUpdatesService.class));
            }
        }
    }

    @Override
    public void onError(Object data) {
        // The error payload is cast to String for display.
        utils.showErro(this, (String) data);
    }

    @Override
    public void onFailure(Throwable t) {
        utils.dismissLoading(this);
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen instead of popping the stack.
        try {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    protected void updateGPSStatus(boolean isOn) {
        // With GPS off the screen is left; with GPS on, location handling is set up on the current
        // map.
        if (!isOn) {
            onBackPressed();
        } else {
            Utils.onRequestLocationPermissionAllowed(this, this, mMap);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context in the saved language's locale so resources resolve in that language
        // from the start.
        String currentLanuage = Utils.getUserData(newBase, "currentLanuage");
        super.attachBaseContext(Utils.ContextWrapper.wrap(newBase, new Locale(currentLanuage)));
    }
}
