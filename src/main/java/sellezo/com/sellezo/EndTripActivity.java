/*
 * Runs the screen a driver sees during a trip. It loads the service by id from the API, fills in
 * the origin, destination, client name, phone, distance and price, and draws a route once both
 * destination coordinates are nonzero. Sliding the pager to page 0 sends an END TRIP status
 * request with the trip duration and the stored track points; onSuccess, onError and onFailure
 * handle what comes back. A Firebase listener on the driver's status node also ends the trip when
 * it reads END TRIP. A broadcast receiver for cancel notifications opens MainActivity, and the
 * static LocationUpdatesService.lastHistoryMyLocation is read and written throughout.
 */
package sellezo.com.sellezo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.Date;

import org.jsoup.helper.StringUtil;

import sellezo.com.sellezo.adapter.SlideBarPagerAdapter;
import sellezo.com.sellezo.api.ResponseListener;
import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.TaskCallback;
import sellezo.com.sellezo.controller.GoogleDirectionController;
import sellezo.com.sellezo.controller.ServiceController;
import sellezo.com.sellezo.model.ServiceDetail;
import sellezo.com.sellezo.model.firebase.TosLocation;
import sellezo.com.sellezo.model.request.ServiceUpdateStatusRequestModel;
import sellezo.com.sellezo.model.response.ServiceUpdateResponseModel;
import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.services.ScheduleTrackLocation;
import sellezo.com.sellezo.utils.Constant;
import sellezo.com.sellezo.utils.Utils;

/**
 * The page listener drives the end-trip slider, and run() only shows the loading indicator.
 */
public class EndTripActivity extends BaseMapActivity implements ViewPager.OnPageChangeListener, Runnable {

    /**
     * Broadcast action sent from onSuccess, with the float extras totalFeeAfterDiscount,
     * tripDuration and totalDistance taken from the update response.
     */
    public static final String ACTION_UPDATE_PRICE = "com.sellezo.android.intent.action.ACTION_UPDATE_PRICE";

    /**
     * Non-cancelable progress dialog. It is shown when the slider reaches page 0 or on retry, and
     * dismissed on error, on failure and in onDestroy.
     */
    private ProgressDialog dialog;

    /**
     * Replaced on every resume by initCancelService and unregistered in onDestroy.
     */
    private BroadcastReceiver clientCancelServiceReceiver;

    /**
     * One request object reused across retries; each updateService call sets its id, status,
     * destination, duration and track points again.
     */
    private ServiceUpdateStatusRequestModel mServiceUpdateStatusRequestModel;

    private ServiceController mServiceController;

    private ViewPager vpPager;

    /**
     * Location that last moved the camera; onMyLocationChange measures the next interval from it,
     * not from the latest fix.
     */
    private Location pre;

    /**
     * Stays null until readService succeeds, so the phone and Waze taps check it before reading
     * the client or destination.
     */
    private ServiceDetail mService;

    private DatabaseReference myRef;

    /**
     * Empty until a Waze tap finds a loaded destination; after that later taps reuse the last URL
     * built.
     */
    String wazeDirection = "";

    /**
     * Listens on services/<driverId>/status; the first END TRIP value ends the trip and the
     * listener detaches itself, so endTrip runs once per attachment.
     */
    private ValueEventListener firebaseServiceListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.d("ULService -> ", "onDataChange");
            // The status node has to hold a string, because any other stored type makes this cast
            // throw.
            String status = (String) dataSnapshot.getValue();
            if (status != null && status.equals("END TRIP")) {
                endTrip();
                myRef.removeEventListener(firebaseServiceListener);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d("ULService -> ", "onCancelled");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_work_trip);

        final TextView mStartPoint = findViewById(R.id.starting_point_text_view);
        final TextView mEndPoint = findViewById(R.id.end_point_text_view);
        final TextView mUserName = findViewById(R.id.user_name_text_view);
        final TextView mPhoneNumber = findViewById(R.id.phone_number_text_view);

        // Not cancelable, so the dialog stays up until the result callbacks or onDestroy dismiss
        // it.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.processing));

        // The callback is fetched before routeMap can run, because routeMap passes it to the
        // direction controller.
        googleDirectionControllerCallBack = getGoogleDirectionControllerCallBack();
        getDataFromIntent();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.layout_my_work_trip_map);
        // The map arrives later in onMapReady, which sets mMap and starts location setup.
        mapFragment.getMapAsync(this);
        moveCurrentLocationButtom(mapFragment);

        mServiceUpdateStatusRequestModel = new ServiceUpdateStatusRequestModel();
        mServiceController = new ServiceController(this);

        vpPager = findViewById(R.id.layout_my_work_trip_slide_bar);
        TextView lblTextView = findViewById(R.id.layout_my_work_trip_slide_bar_label);
        lblTextView.setText(R.string.slide_to_end);
        SlideBarPagerAdapter pagerAdapter = new SlideBarPagerAdapter(getSupportFragmentManager(), ContextCompat.getColor(this, R.color.colorRed_50), ContextCompat.getColor(this, R.color.colorRed));
        vpPager.setAdapter(pagerAdapter);
        // The pager starts on page 1, so only dragging to page 0 ends the trip; the error paths
        // set it back to 1.
        vpPager.setCurrentItem(1);
        vpPager.addOnPageChangeListener(this);

        ShimmerFrameLayout container =
                findViewById(R.id.layout_my_work_trip_shimmer_view_container);
        container.setDuration(2000);
        container.setRepeatDelay(100);
        container.startShimmerAnimation();

        // Placeholders from inherited fields; the readService response below overwrites the
        // origin, distance and price.
        mStartPoint.setText(originLocationName);
        final TextView mDistance = findViewById(R.id.distance_text_view);
        final TextView mPrice = findViewById(R.id.price_text_view);
        mDistance.setText(String.format("%s %s %s", getString(R.string.distances), distance, getString(R.string.kilometters)));
        mPrice.setText(String.format("%s %s %s", getString(R.string.prices), Utils.priceFormatter(Utils.roundPrice(totalAfterDiscount)), getString(R.string.riels)));

        // Defaults to 0 when the launching intent has no serviceId extra.
        serviceId = getIntent().getIntExtra("serviceId", 0);
        // The API client is built with the stored apiToken and fetches this service's details.
        ServiceAPI service = ServiceGenerator.createServiceLaravel(ServiceAPI.class, Utils.getUserData(this, "apiToken"));
        service.readService(serviceId).enqueue(new TaskCallback(new ResponseListener() {
            @Override
            public void onSuccess(JsonElement response) {
                mService = new Gson().fromJson(response, ServiceDetail.class);
                mStartPoint.setText(mService.getData().getServiceInfo().getOriginLocationName());
                // Origin coordinates come as text and are parsed directly, so a missing or
                // non-numeric origin throws inside this callback.
                double originLatValue = Double.parseDouble(mService.getData().getServiceInfo().getOriginLat());
                double originLongValue = Double.parseDouble(mService.getData().getServiceInfo().getOriginLong());
                // A destination that is absent stays 0, which routeMap treats as no destination,
                // so no route is drawn.
                double destLat = 0;
                double destLong = 0;
                if (mService.getData().getServiceInfo().getDestLat() != null) {
                    destLat = Double.parseDouble(mService.getData().getServiceInfo().getDestLat());
                }
                if (mService.getData().getServiceInfo().getDestLong() != null) {
                    destLong = Double.parseDouble(mService.getData().getServiceInfo().getDestLong());
                }
                mUserName.setText(String.format("%s", mService.getData().getClientInfo().getDisplayName()));
                String clientPhone = mService.getData().getClientInfo().getPhone();
                mPhoneNumber.setText(String.format("%s", clientPhone));
                float estDistance = mService.getData().getServiceInfo().getEstDistance();
                float estTotalFee = mService.getData().getServiceInfo().getEstTotalFee();

                // Distance and price both show unknown whenever estDistance is not positive, even
                // if a fee exists; for example, estDistance 0 with estTotalFee 5000 shows unknown
                // for both.
                mDistance.setText(String.format("%s %s",
                        getString(R.string.distances),
                        (estDistance > 0 ? Utils.formatDouble(estDistance) + " " + getString(R.string.kilometters) : getString(R.string.unknown))));
                mPrice.setText(String.format("%s %s",
                        getString(R.string.prices),
                        (estDistance > 0 ? Utils.priceFormatter(Utils.roundPrice(estTotalFee)) + " " + getString(R.string.riels) : getString(R.string.unknown))));

                // Set before routeMap, so the route's destination title is this response's name.
                destLoactionName = mService.getData().getServiceInfo().getDestLocationName();
                // A blank name becomes the unknown string, which is both displayed and used as the
                // route's destination title.
                if (StringUtil.isBlank(destLoactionName)) {
                    destLoactionName = getString(R.string.unknown);
                }
                mEndPoint.setText(destLoactionName);
                routeMap(originLatValue, originLongValue, destLat, destLong);
            }

            @Override
            public void onError(String error) {
                utils.showErro(EndTripActivity.this, error);
            }
        }));

        ImageView phoneCall = findViewById(R.id.phone_call_image_view);
        phoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the service has loaded do nothing. MAKE_ACTION_CALL_TYPE is the request
                // code passed along with the call.
                if (mService != null) {
                    Utils.callActionPerform(EndTripActivity.this, mService.getData().getClientInfo().getPhone(), Utils.MAKE_ACTION_CALL_TYPE);
                }
            }
        });

        utils = new Utils();
        Utils.initTestingMode(this);

        Button btnWaze = findViewById(R.id.my_work_trip_waze_btn);

        // This try only covers registering the listener; exceptions thrown later inside onClick
        // are not caught here.
        try {
            btnWaze.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("waze_onclick", "onClick");
                    // Builds the Waze deep link from the destination coordinates as they are
                    // stored, text included, once the service has loaded with a destination.
                    if (mService != null && mService.getData().getServiceInfo().getDestLat() != null) {
                        wazeDirection = String.format("https://waze.com/ul?ll=%s,%s&navigate=yes",
                                mService.getData().getServiceInfo().getDestLat(),
                                mService.getData().getServiceInfo().getDestLong());
                    }

                    // An empty URL means no tap has found destination coordinates yet, so an alert
                    // is shown instead of an intent.
                    if (!wazeDirection.equalsIgnoreCase("")) {
                        Log.i("waze_url_not_empty", wazeDirection);
                        try {
                            // With Waze installed the deep link opens in it; otherwise, or if no
                            // activity handles the link, the Waze store page is opened.
                            if (Utils.isPackageInstalled("com.waze", getApplicationContext().getPackageManager())) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(wazeDirection));
                                intent.setPackage("com.waze");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                                startActivity(intent);
                            }
                        } catch (ActivityNotFoundException ex) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                            startActivity(intent);
                        }

                    } else {
                        Utils.alertMessage("Waze", "Direction not found", EndTripActivity.this);
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("waze_error", ex.getMessage());
        }
    }

    /**
     * Draws the route only when both destination values are nonzero; 0 stands for a missing
     * coordinate, so a point exactly on the equator or the prime meridian is also skipped.
     */
    private void routeMap(double originLat, double originLng, double destLat, double destLng) {
        if (destLat != 0 && destLng != 0) {
            String vehicleType = Utils.getUserData(this, "vehicleType");
            int markerIcon = R.drawable.ic_motodubmarker;
            // The marker is chosen by exact match on the stored vehicleType, so "TAXI_SUV" gives
            // ic_taxi_suv. Any other or null value keeps the moto marker, and the constant-first
            // equals keeps null from throwing.
            if ("TUK_TUK_IN".equals(vehicleType)) {
                markerIcon = R.drawable.ic_tuktuk_in;
            } else if ("TUK TUK".equals(vehicleType)) {
                markerIcon = R.drawable.ic_tuktuk_kh;
            } else if ("TAXI".equals(vehicleType)) {
                markerIcon = R.drawable.ic_taxi;
            } else if ("TAXI_SUV".equals(vehicleType)) {
                markerIcon = R.drawable.ic_taxi_suv;
            }
            // Builds the direction request with inherited mapController, cleintOriginLocation and
            // mMap, then execute() starts it.
            mapController = new GoogleDirectionController()
                    .key(getResources().getString(R.string.google_maps_key))
                    .from(new LatLng(originLat, originLng))
                    .to(new LatLng(destLat, destLng))
                    .originTitle(originLocationName)
                    .originMarker(markerIcon)
                    .destTitle(destLoactionName)
                    .color(ContextCompat.getColor(this, R.color.routColor))
                    .width(10)
                    .destinationMarker(R.drawable.ic_person_pin_circle_red_500_36dp)
                    .callBack(googleDirectionControllerCallBack)
                    .zoomTo(cleintOriginLocation)
                    .map(mMap);
            mapController.execute();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is reached only by dragging the slider fully, which starts the end-trip request.
        if (position == 0) {
            showDialog();
            // The last known location goes to ScheduleTrackLocation before the update is sent, and
            // is skipped when there is no fix yet.
            if (LocationUpdatesService.lastHistoryMyLocation != null) {
                ScheduleTrackLocation.getInstance().addToFirebase(
                        new TosLocation(LocationUpdatesService.lastHistoryMyLocation.getLatitude(), LocationUpdatesService.lastHistoryMyLocation.getLongitude()), this);
            }
            updateService();
        }
    }

    /**
     * Fills the shared request model and sends it through ServiceController. Any exception, such
     * as a date that fails to parse, goes to Utils.issueError, and no request is sent.
     */
    private void updateService() {
        try {
            mServiceUpdateStatusRequestModel.setId(serviceId);
            mServiceUpdateStatusRequestModel.setStatus("END TRIP");

            // The destination is the last known fix, or 0,0 when there is none.
            mServiceUpdateStatusRequestModel.setDestLat(LocationUpdatesService.lastHistoryMyLocation != null ? LocationUpdatesService.lastHistoryMyLocation.getLatitude() : 0);
            mServiceUpdateStatusRequestModel.setDestLong(LocationUpdatesService.lastHistoryMyLocation != null ? LocationUpdatesService.lastHistoryMyLocation.getLongitude() : 0);

            String sStartTime = Utils.getUserData(this, "startTime");
            String sEndTime = Utils.getCurrentDate();
            // Without a stored startTime the end time is used for both, so the duration comes out
            // 0.
            if (sStartTime == null) {
                sStartTime = sEndTime;
            }
            Date startTime = Utils.parseString(sStartTime);
            Date endTime = Utils.parseString(sEndTime);
            long diff = endTime.getTime() - startTime.getTime();
            // Integer division truncates to whole minutes; for example, a difference of 125,000 ms
            // gives 2.
            long diffMin = diff / (60 * 1000);
            mServiceUpdateStatusRequestModel.setTrip_duration(diffMin);

            String trackPoints = ScheduleTrackLocation.getInstance().readTrackPoints(this);
            Log.d("track_points", trackPoints + "");
            mServiceUpdateStatusRequestModel.setLocalTrackPoints(trackPoints);

            // Sends the update with the stored userName and userPassword along with the request
            // model.
            mServiceController.serviceArrivedTrip(
                    mServiceUpdateStatusRequestModel,
                    Utils.getUserData(EndTripActivity.this, "userName"),
                    Utils.getUserData(EndTripActivity.this, "userPassword")
            );
        } catch (Exception ex) {
            Utils.issueError(ex.getStackTrace());
        }
    }

    /**
     * Skips showing when the dialog is already up or the activity is finishing; any exception is
     * only logged.
     */
    private void showDialog() {
        try {
            if (dialog != null && !dialog.isShowing() && !isFinishing()) {
                dialog.show();
            }
        } catch (Exception ex) {
            Log.e(ex.getClass().getName(), ex.getMessage());
        }
    }

    /**
     * Null fixes are ignored. The camera recenters at zoom 15 only for the first fix or when
     * isValidInterval accepts the gap from pre.
     */
    @Override
    public void onMyLocationChange(Location location) {
        if (location == null) return;
        if (pre == null || isValidInterval(pre, location)) {
            pre = location;
            CameraUpdate center =
                    CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15f);
            mMap.animateCamera(center);
        }
        // Every non-null fix updates the static last location, which the slide, retry and
        // onSuccess paths read.
        LocationUpdatesService.lastHistoryMyLocation = location;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is set before the inherited location setup calls that follow.
        mMap = googleMap;
        sendUpdatesToUI = new RequestGPSRunnable();
        initGoogleAPIClient();
        checkPermissions();
    }

    @Override
    public void run() {
        utils.showLoading(this);
    }

    @Override
    public void onResponse(Object response) {
        utils.dismissLoading(this);
    }

    /**
     * Handles a successful end-trip update. Only a ServiceUpdateResponseModel triggers the price
     * broadcast; the cleanup below runs for any result.
     */
    @Override
    public void onSuccess(Object service) {
        Log.d("tripEnd1", "success");
        if (service instanceof ServiceUpdateResponseModel) {
            ServiceUpdateResponseModel serviceUpdate = (ServiceUpdateResponseModel) service;
            float totalFeeAfterDiscount = serviceUpdate.getData().getTotalFeeAfterDiscount();
            float tripDuration = serviceUpdate.getData().getTripDuration();
            float totalDistance = serviceUpdate.getData().getDistance();

            Intent intent = new Intent(ACTION_UPDATE_PRICE);
            intent.putExtra("totalFeeAfterDiscount", totalFeeAfterDiscount);
            intent.putExtra("tripDuration", tripDuration);
            intent.putExtra("totalDistance", totalDistance);
            sendBroadcast(intent);
        }
        String driverId = Utils.getUserData(this, "driverId");
        // The driver position is written to services/<driverId> only when a fix exists and both
        // coordinates are nonzero.
        if (LocationUpdatesService.lastHistoryMyLocation != null && LocationUpdatesService.lastHistoryMyLocation.getLatitude() != 0 && LocationUpdatesService.lastHistoryMyLocation.getLongitude() != 0) {
            Constant.getDatabaseReference().child("services").child(driverId).child("driver_lat").
                    setValue(LocationUpdatesService.lastHistoryMyLocation.getLatitude());

            Constant.getDatabaseReference().child("services").child(driverId).child("driver_long").
                    setValue(LocationUpdatesService.lastHistoryMyLocation.getLongitude());
        }
        // The location service is stopped, its static interval is set to 30000, and then it is
        // started again.
        stopService(new Intent(this, LocationUpdatesService.class));
        LocationUpdatesService.requestInterval = 30000;
        startService(new Intent(this, LocationUpdatesService.class));

        // Clears childIndex and the stored track points and stops tracking, so the next trip
        // starts with no old points.
        Utils.saveUserData(this, "childIndex", null);
        ScheduleTrackLocation.getInstance().clearTrackPoints(this);
        stopService(new Intent(this, ScheduleTrackLocation.class));

        // The progress dialog is not dismissed here; onDestroy does it after finish().
        finish();
    }

    /**
     * The error is cast to String, so only string errors can come through here.
     */
    @Override
    public void onError(Object error) {
        Log.d("trip2", "onError");
        dismissDialog();
        utils.showErro(this, (String) error);
        // Going back to page 1 calls onPageSelected(1), which does nothing, and it lets the driver
        // slide again.
        vpPager.setCurrentItem(1, true);
        popupRetry();
    }

    @Override
    public void onFailure(Throwable t) {
        // Unlike onError this also dismisses the loading indicator and shows no message, only the
        // retry popup.
        Log.d("trip2", "onFailure");
        utils.dismissLoading(this);
        dismissDialog();
        vpPager.setCurrentItem(1, true);
        popupRetry();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Retry repeats the page-0 steps, showing the dialog, pushing the last location and sending
     * the update. Cancel only closes the popup and leaves the slider on page 1.
     */
    private void popupRetry() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.end_trip_problem));

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final Button retry = new Button(this);
        retry.setTextSize(18);
        retry.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        retry.setText(getString(R.string.retry));
        linearLayout.addView(retry);

        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setView(linearLayout);
        final Dialog retryDialog = builder.create();
        retryDialog.show();

        // The listener is attached after show(), and that is enough, since clicks are only handled
        // later on the UI thread.
        retry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                retryDialog.dismiss();
                showDialog();
                if (LocationUpdatesService.lastHistoryMyLocation != null) {
                    ScheduleTrackLocation.getInstance().addToFirebase(
                            new TosLocation(LocationUpdatesService.lastHistoryMyLocation.getLatitude(), LocationUpdatesService.lastHistoryMyLocation.getLongitude()), EndTripActivity.this);
                }
                updateService();
            }
        });
    }

    /**
     * With an empty driverId no listener is attached and myRef stays unset. myRef is the status
     * node itself, where the listener is removed; an earlier start's listener is removed first.
     */
    void trackServiceStatus(String driverId) {
        if (TextUtils.isEmpty(driverId)) return;
        if (myRef != null) myRef.removeEventListener(firebaseServiceListener);
        myRef = Constant.getDatabaseReference().child("services").child(driverId).child("status");
        myRef.addValueEventListener(firebaseServiceListener);
    }

    /**
     * Runs when Firebase reports END TRIP; it opens the wallet with CLEAR_TOP and stops tracking.
     * Unlike onSuccess, it leaves the track points and the location service as they are.
     */
    private void endTrip() {
        Log.d("tripEnd2", "END TRIP");
        Intent i = new Intent(EndTripActivity.this, MyWalletActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        stopService(new Intent(this, ScheduleTrackLocation.class));
        finish();
    }

    /**
     * The status listener is attached on each start, in place of the one an earlier start
     * attached. It is removed when END TRIP arrives or in onDestroy.
     */
    @Override
    protected void onStart() {
        super.onStart();
        trackServiceStatus(Utils.getUserData(EndTripActivity.this, "driverId"));
    }

    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            Log.e(ex.getClass().getName(), ex.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Unregisters the receiver that the last onResume registered.
        unregisterReceiver(clientCancelServiceReceiver);
        if (myRef != null) {
            myRef.removeEventListener(firebaseServiceListener);
        }
    }

    private void initCancelService() {
        // drop the receiver registered by an earlier resume
        if (clientCancelServiceReceiver != null) {
            unregisterReceiver(clientCancelServiceReceiver);
        }
        IntentFilter intentFilter = new IntentFilter("com.sellezo.android.intent.action.NOTIFICATION_SERVICE_CANCEL");
        clientCancelServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String jobId = intent.getStringExtra("notification_service");
                Log.i("InchooTutorial", jobId);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        };
        registerReceiver(clientCancelServiceReceiver, intentFilter);
    }

    /**
     * The receiver is created and registered on every resume, in place of the earlier one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initCancelService();
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
