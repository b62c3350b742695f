/*
 * Runs the driver's screen between arriving at a client and starting the trip. onCreate loads the
 * service by id, fills the client, distance and price views, and draws a route from the driver's
 * last known position to the service's origin coordinates. Swiping the slider from its middle page
 * to page 0 sends a START TRIP status through ServiceController. onSuccess then records the driver
 * position in Firebase, starts trip tracking and hands off to EndTripActivity, while onError and
 * onFailure put the slider back. A broadcast receiver registered in onResume and a Firebase status
 * listener attached in onStart can move the driver to MainActivity or MyWalletActivity.
 */
package sellezo.com.sellezo;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import sellezo.com.sellezo.adapter.SlideBarPagerAdapter;
import sellezo.com.sellezo.api.ResponseListener;
import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.TaskCallback;
import sellezo.com.sellezo.controller.GoogleDirectionController;
import sellezo.com.sellezo.controller.ServiceController;
import sellezo.com.sellezo.model.ServiceDetail;
import sellezo.com.sellezo.model.request.ServiceUpdateStatusRequestModel;
import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.services.ScheduleTrackLocation;
import sellezo.com.sellezo.utils.Constant;
import sellezo.com.sellezo.utils.Utils;

/**
 * The activity is its own pager listener, so onPageSelected below is the only route to the START
 * TRIP request; run only shows the loading indicator.
 */
public class StartTripActivity extends BaseMapActivity implements ViewPager.OnPageChangeListener, Runnable {
    private ViewPager vpPager;
    private ServiceController mServiceController;
    private ServiceUpdateStatusRequestModel mServiceUpdateStatusRequestModel;
    /**
     * Null until readService succeeds, so every click handler that reads client data checks it
     * first.
     */
    private ServiceDetail mService;

    /**
     * Last location the camera was centred on, compared against each new fix to decide whether the
     * camera moves again.
     */
    private Location pre;
    /**
     * Number dialled from the cancel dialog, kept in a field so onRequestPermissionsResult can
     * dial it after a permission grant.
     */
    private String phoneSelected;

    private BroadcastReceiver clientCancelServiceReceiver;
    /**
     * Empty until a Waze click finds origin coordinates; it keeps the last built URL for later
     * clicks.
     */
    String wazeDirection = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_my_work_arrived);

        final TextView mUserName = findViewById(R.id.user_name_text_view);
        final TextView mPhoneNumber = findViewById(R.id.phone_number_text_view);


        // Keeps the display on while the driver is heading to the pickup.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Assigned before routeMap can run, since routeMap passes this callback to the direction
        // controller.
        googleDirectionControllerCallBack = getGoogleDirectionControllerCallBack();
        getDataFromIntent();

        mServiceUpdateStatusRequestModel = new ServiceUpdateStatusRequestModel();
        mServiceController = new ServiceController(this);


        SupportMapFragment supportMapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.layout_my_work_arrived_map);
        supportMapFragment.getMapAsync(this);
        moveCurrentLocationButtom(supportMapFragment);
        vpPager = findViewById(R.id.layout_my_work_arrived_slide_bar);
        SlideBarPagerAdapter adapterViewPager = new SlideBarPagerAdapter(getSupportFragmentManager(), ContextCompat.getColor(this, R.color.green_50), ContextCompat.getColor(this, R.color.green));


        vpPager.setAdapter(adapterViewPager);
        // Page 1 is the resting position; only a swipe to page 0 triggers the status update.
        vpPager.setCurrentItem(1);
        vpPager.addOnPageChangeListener(this);

        ShimmerFrameLayout shimmerFrameLayout = findViewById(R.id.layout_my_work_arrived_shimmer_view_container);
        shimmerFrameLayout.setDuration(2000);
        shimmerFrameLayout.setRepeatDelay(100);
        shimmerFrameLayout.startShimmerAnimation();

        ImageView mPhoneCallImageView = findViewById(R.id.phone_call_image_view);
        mPhoneCallImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mService != null)
                    Utils.callActionPerform(StartTripActivity.this, mService.getData().getClientInfo().getPhone(), Utils.MAKE_ACTION_CALL_TYPE);
            }
        });

        final TextView mDistance = findViewById(R.id.distance_text_view);
        final TextView mPrice = findViewById(R.id.price_text_view);

        // Defaults to 0 when the launching intent carries no "serviceId" extra; the same id is
        // later sent in the status request and passed to EndTripActivity.
        serviceId = getIntent().getIntExtra("serviceId", 0);
        ServiceAPI serviceAPI = ServiceGenerator.createServiceLaravel(ServiceAPI.class, Utils.getUserData(this, "apiToken"));
        serviceAPI.readService(serviceId).enqueue(new TaskCallback(new ResponseListener() {
            @Override
            public void onSuccess(JsonElement res) {
                Gson gson = new Gson();
                mService = gson.fromJson(res, ServiceDetail.class);

                mUserName.setText(String.format("%s", mService.getData().getClientInfo().getDisplayName()));

                String strPhoneNumber = mService.getData().getClientInfo().getPhone();
                mPhoneNumber.setText(String.format("%s", strPhoneNumber));


                float distance = mService.getData().getServiceInfo().getEstDistance();
                float price = mService.getData().getServiceInfo().getEstTotalFee();

                // A distance of 0 or less shows the unknown label instead of a number.
                mDistance.setText(String.format("%s %s", getString(R.string.distances),
                        distance > 0 ? Utils.formatDouble(distance) + " " + getString(R.string.kilometters) : getString(R.string.unknown)));
                mPrice.setText(String.format("%s %s", getString(R.string.prices),
                        distance > 0 ? Utils.priceFormatter(Utils.roundPrice(price)) + " " + getString(R.string.riels) :  getString(R.string.unknown)));

                double destLat = Double.parseDouble(mService.getData().getServiceInfo().getOriginLat());
                double destLong = Double.parseDouble(mService.getData().getServiceInfo().getOriginLong());
                // The route's destination is the service origin, the point where the client is
                // picked up, not the trip's final destination.
                routeMap(destLat, destLong);

            }

            @Override
            public void onError(String msg) {
                utils.showErro(StartTripActivity.this, msg);
            }
        }));

        utils = new Utils();
        Utils.initTestingMode(this);
        // Clears the stored child index and any earlier track points so the coming trip starts
        // with empty tracking state.
        Utils.saveUserData(this, "childIndex", null);
        ScheduleTrackLocation.getInstance().clearTrackPoints(this);

        // Stopping before starting makes the service pick up the new 5000 ms requestInterval.
        stopService(new Intent(StartTripActivity.this, LocationUpdatesService.class));
        LocationUpdatesService.requestInterval = 5 * 1000;
        startService(new Intent(this, LocationUpdatesService.class));



        Button mButtonWaze=findViewById(R.id.layout_my_work_arrived_waze_btn);

        try {
            mButtonWaze.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("waze_onclick", "onClick");

                    if(mService != null && mService.getData().getServiceInfo().getOriginLat() != null) {

                        wazeDirection = "https://waze.com/ul?ll=" + mService.getData().getServiceInfo().getOriginLat() + "," + mService.getData().getServiceInfo().getOriginLong() + "&navigate=" + "yes";
                    }
                    if (!wazeDirection.equalsIgnoreCase("")) {
                        Log.i("waze_url_not_empty", wazeDirection);

                        try {
                            // When Waze is not installed, the Play Store page for it opens
                            // instead; an ActivityNotFoundException from either launch also falls
                            // back to that store URI.
                            if (Utils.isPackageInstalled("com.waze", getApplicationContext().getPackageManager())) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(wazeDirection));
                                intent.setPackage("com.waze");
                                startActivity(intent);
                            }


                            else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                                startActivity(intent);
                            }

                    } catch (ActivityNotFoundException ex) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                        startActivity(intent);
            }



                    }
                    else {
                        // Reached only when no click has yet found origin coordinates, because the
                        // URL is never reset to empty.
                        Utils.alertMessage("Waze","Direction not found", StartTripActivity.this);

                    }
                }

            });

        }catch (Exception ex){
            Log.e("waze_error",ex.getMessage());
        }
        findViewById(R.id.cancel_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reads client data, so it is not shown until the service has loaded.
                if(mService != null)
                    cancelServicePopup();

            }
        });


    }

    /**
     * Two parallel lists: requestNumbers holds the dialable numbers and phone holds the labels, so
     * the chosen index in one picks the number in the other.
     */
    void cancelServicePopup()
    {

        //Array list of phone numbers
        final List<String> requestNumbers = new ArrayList<>();
        requestNumbers.add(mService.getData().getClientInfo().getPhone());
        requestNumbers.add("012345678"); //Customer Service
        // Matches the dialog's default checked item 0, so pressing Call without a selection dials
        // the client.
        phoneSelected = requestNumbers.get(0);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choosenumber));

        List<String> phone = new ArrayList<>();
        phone.add(mService.getData().getClientInfo().getPhone()+ " " +  getString(R.string.client));
        phone.add("012 345678"+ " " + getString(R.string.tostov_customer_service));
        if(phone.isEmpty())
            return;

        builder.setSingleChoiceItems(phone.toArray(new CharSequence[phone.size()]), 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: choosing the second row gives which = 1, so the customer service number
                // is dialled.
                phoneSelected = requestNumbers.get(which);
            }
        });

        // Call sits on the negative button; the dialog has no other button, so dismissing it
        // without Call dials nothing.
        builder.setNegativeButton(getString(R.string.call), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                    Utils.callActionPerform(StartTripActivity.this, phoneSelected, Utils.MAKE_ACTION_CALL_CANCEL_SERVICE);

            }
        });

        builder.show();


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is reached by swiping the slider fully to one side; selecting page 1 again does
        // nothing here.
        if (position == 0) {
            try {

                utils.showLoading(this);
                // serviceId comes from the intent in onCreate; the stored user name and password
                // travel with the request.
                mServiceUpdateStatusRequestModel.setId(serviceId);
                mServiceUpdateStatusRequestModel.setStatus("START TRIP");
                mServiceController.serviceArrivedTrip(mServiceUpdateStatusRequestModel, Utils.getUserData(this, "userName"), Utils.getUserData(this, "userPassword"));
            } catch (Exception ex) {
                Utils.issueError(ex.getStackTrace());
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Left empty so the back button cannot leave the screen while a service is active.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            switch (requestCode) {

                // The request codes match the ones passed to callActionPerform, so after a granted
                // permission the same number is dialled from here.
                case Utils.MAKE_ACTION_CALL_TYPE:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if(mService != null)
                            Utils.doCall(this, mService.getData().getClientInfo().getPhone());
                    }
                    break;
                case Utils.MAKE_ACTION_CALL_CANCEL_SERVICE:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Dials phoneSelected, the number chosen in the cancel dialog, rather than
                        // the client's number.
                        if(mService != null)
                            Utils.doCall(this, phoneSelected);

                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Utils.issueError(ex.getStackTrace());
        }
    }


    @Override
    public void onMyLocationChange(Location location) {
        if (location == null) return;

        // The camera follows only when there is no previous fix or isValidInterval accepts the
        // pair, which limits camera animation on each location update.
        if ((pre == null) ||
                isValidInterval(pre, location)) {
            pre = location;

            LatLng myLat = new LatLng(location.getLatitude(), location.getLongitude());

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLat, 16f);
            mMap.animateCamera(cameraUpdate);
        }
        // Stored for every non-null fix, even when the camera is not moved, so routeMap and
        // onSuccess read the newest position.
        LocationUpdatesService.lastHistoryMyLocation = location;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;


        // Runnable defined outside this class; it is set before initGoogleAPIClient and
        // checkPermissions run.
        sendUpdatesToUI = new RequestGPSRunnable();

        initGoogleAPIClient();


        checkPermissions();
    }

    /**
     * Does nothing when no location has been recorded yet, so the route appears only if a fix
     * arrived before readService returned.
     */
    private void routeMap(double toRouteLat, double toRouteLong) {
        if (LocationUpdatesService.lastHistoryMyLocation != null) {
            String vehicleType = Utils.getUserData(this, "vehicleType");
            // Moto marker is the default for any vehicle type not listed, including a missing one.
            int iconMarker = R.drawable.ic_motodubmarker;
            if("TUK_TUK_IN".equals(vehicleType))
                iconMarker = R.drawable.ic_tuktuk_in;
            else if("TUK TUK".equals(vehicleType))
                iconMarker = R.drawable.ic_tuktuk_kh;
            else if("TAXI".equals(vehicleType))
                iconMarker = R.drawable.ic_taxi;
            else if("TAXI_SUV".equals(vehicleType))
                iconMarker = R.drawable.ic_taxi_suv;
            mapController = new GoogleDirectionController()
                    .key(getResources().getString(R.string.google_maps_key))
                    .from(new LatLng(LocationUpdatesService.lastHistoryMyLocation.getLatitude(), LocationUpdatesService.lastHistoryMyLocation.getLongitude()))
                    .to(new LatLng(toRouteLat, toRouteLong))
                    .originTitle(originLocationName)
                    .destTitle(destLoactionName)
                    .color(ContextCompat.getColor(this, R.color.routColor))
                    .width(10)
                    .originMarker(iconMarker)
                    .destinationMarker(R.drawable.ic_person_pin_circle_blue_500_36dp)
                    .callBack(googleDirectionControllerCallBack)
                    .zoomTo(cleintOriginLocation)
                    .map(mMap);
            // The map and marker titles are set from inherited fields; the controller reports back
            // through googleDirectionControllerCallBack.
            mapController.execute();
        }
    }

    @Override
    public void run() {
        utils.showLoading(this);
    }

    @Override
    public void onResponse(Object res) {
        utils.dismissLoading(this);
    }

    /**
     * Reached after the START TRIP update succeeds; it sets up trip tracking before moving to
     * EndTripActivity.
     */
    @Override
    public void onSuccess(Object res) {
        Log.d("tripArrive", "success");
        String driverId = Utils.getUserData(this, "driverId");

        // A fix with latitude or longitude exactly 0 is treated as unset and not written to
        // Firebase.
        if(LocationUpdatesService.lastHistoryMyLocation != null && LocationUpdatesService.lastHistoryMyLocation.getLatitude() != 0 && LocationUpdatesService.lastHistoryMyLocation.getLongitude() != 0) {
            Constant.getDatabaseReference().child("services").child(driverId).child("driver_lat").setValue(LocationUpdatesService.lastHistoryMyLocation.getLatitude());
            Constant.getDatabaseReference().child("services").child(driverId).child("driver_long").setValue(LocationUpdatesService.lastHistoryMyLocation.getLongitude());
        }

        // Clears the driver's stored locations node so tracking for this trip starts empty.
        Constant.getDatabaseReference().child("services").child(Utils.getUserData(this, "driverId")).child("locations").removeValue();
        // Start time saved for the trip; ScheduleTrackLocation starts right after it.
        Utils.saveUserData(this, "startTime", Utils.getCurrentDate());
        startService(new Intent(this, ScheduleTrackLocation.class));

        Intent intent = new Intent(this, EndTripActivity.class);
        intent.putExtra("serviceId", serviceId);
        // Forwards the route data held by the base class, and finish removes this screen so it
        // cannot be returned to.
        setDataToIntent(intent);
        startActivity(intent);
        finish();
    }

    @Override
    public void onError(Object e) {
        // The error object is cast to String, so this handler expects a message string; the slider
        // then animates back to page 1 so the driver can swipe again.
        utils.showErro(this, (String) e);
        vpPager.setCurrentItem(1, true);
    }

    @Override
    public void onFailure(Throwable t) {
        // No message is shown on failure; the loading indicator closes and the slider resets.
        utils.dismissLoading(this);
        vpPager.setCurrentItem(1, true);
    }

    private void initCancelService() {
        // drop the receiver registered by an earlier resume
        if (clientCancelServiceReceiver != null)
            unregisterReceiver(clientCancelServiceReceiver);
        // Must match the action string used by whatever broadcasts a client cancellation.
        IntentFilter filter = new IntentFilter("com.sellezo.android.intent.action.NOTIFICATION_SERVICE_CANCEL");
        clientCancelServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("InchooTutorial", intent.getStringExtra("notification_service"));
                Intent intent2 = new Intent(StartTripActivity.this, MainActivity.class);
                // CLEAR_TOP drops activities above an existing MainActivity, and finish closes
                // this one.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                finish();
            }
        };
        //registering our receiver
        this.registerReceiver(clientCancelServiceReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run many times, and initCancelService unregisters the previous receiver
        // each time so only one stays registered.
        initCancelService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver last registered in onResume.
        unregisterReceiver(clientCancelServiceReceiver);

        utils.dismissLoading(this);
        // myRef is null when onStart found no stored driver id, so no listener was added.
        if(myRef != null)
            myRef.removeEventListener(firebaseServiceListener);
    }

    /**
     * Watches the driver's service status node; only the value END TRIP acts, opening
     * MyWalletActivity.
     */
    private ValueEventListener firebaseServiceListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // This method is called once with the initial value and again
            // whenever data at this location is updated.
            Log.d("ULService -> ", "onDataChange");
            // The cast expects the status node to hold a string; a missing node gives null and is
            // ignored.
            String status = (String) dataSnapshot.getValue();
            if(status != null) {
                if (status.equals("END TRIP")) {
                    Intent mainIntent = new Intent(StartTripActivity.this, MyWalletActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            // Failed to read value
            Log.d("ULService -> ", "onCancelled");
        }
    };

    private DatabaseReference myRef;

    /**
     * An empty or null driver id attaches no listener.
     */
    void trackServiceStatus(String driverId) {
        if(TextUtils.isEmpty(driverId))
            return;

        // remove the listener an earlier start added, where it was added
        if(myRef != null)
            myRef.removeEventListener(firebaseServiceListener);
        // The path is services/<driverId>/status, the same services/<driverId> node that onSuccess
        // writes the driver position under.
        myRef = Constant.getDatabaseReference().child("services").child(driverId).child("status");
        myRef.addValueEventListener(firebaseServiceListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reattached on every start, and the old listener is removed first so only one listens.
        trackServiceStatus(Utils.getUserData(this, "driverId"));
    }
}
