/*
 * Presents incoming ride (TOSGO) and food-order (TOSEAT) requests to a driver one at a time. It
 * rings and vibrates until the driver swipes to accept or reject, or until a 60-second timer
 * closes the screen. The launching intent supplies the first request, and a broadcast receiver
 * appends later requests to the modelStore queue and drops those reported as taken late. Once the
 * map is ready, routeMap pops the queue head into mService and draws a route from the driver's
 * last known location to the client's pickup point or the store. Accepting sends a request through
 * ServiceController, whose callbacks either open a trip screen or move on to the next queued
 * request.
 */
package sellezo.com.sellezo;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.APIResponseCallback;
import sellezo.com.sellezo.controller.GoogleDirectionController;
import sellezo.com.sellezo.controller.ServiceController;
import sellezo.com.sellezo.firebasecloudmessaging.PFSFirebaseMessagingService;
import sellezo.com.sellezo.model.DirectionResults;
import sellezo.com.sellezo.model.ServiceDetail;
import sellezo.com.sellezo.model.firebase.NotificationService;
import sellezo.com.sellezo.model.firebase.NotificationTosEat;
import sellezo.com.sellezo.model.firebase.NotificationTosGo;
import sellezo.com.sellezo.model.request.DriverAcceptServiceRequestModel;
import sellezo.com.sellezo.model.response.DriverAcceptServiceResponseModel;
import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.slidebutton.SwipeButton;
import sellezo.com.sellezo.slidebutton.SwipeButtonReject;
import sellezo.com.sellezo.utils.Constant;
import sellezo.com.sellezo.utils.Utils;

/**
 * Acts as its own swipe listener, dialog click listener and API callback, so ServiceController
 * results arrive in onSuccess, onError and onFailure on this instance.
 */
public class ReceiveMultipleServiceActivity extends BaseMapActivity implements
        SwipeButton.OnSwipeListener,
        DialogInterface.OnClickListener,
        APIResponseCallback {

    public static String
            keyServiceId = "id",
            keyOriginLat = "origin_lat",
            keyOriginLocationName = "origin_location_name",
            keyOriginLong = "origin_long",
            keyDestLat = "dest_lat",
            keyDestLong = "dest_long",
            keyDestLocationName = "dest_location_name";

    TextView clientDistance;
    private Utils utils;
    private ServiceController mServiceController;
    /**
     * Current ring timer; it is replaced with a fresh task each time another queued request is
     * shown, because an AsyncTask instance can be executed only once.
     */
    private CallingTask callingTask;
    private MediaPlayer ring;
    private Vibrator vibrator;
    /**
     * Request currently on screen; it has already been popped from modelStore, so queue operations
     * never see it.
     */
    private NotificationService mService;
    /**
     * Requests waiting to be shown, oldest first; entries are only ever added when non-null.
     */
    private LinkedList<NotificationService> modelStore;
    private ReceiveMultipleServiceBroadcastReceiver broadcastReceiver;
    /**
     * Last location that moved the camera, compared with isValidInterval to throttle recentering.
     */
    private Location pre;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_receive_multiple_service);
        // Static flag in the messaging service that is set while this screen is up; it is reset in
        // onDestroy and when leaving for MyWorkActivity.
        PFSFirebaseMessagingService.ON_RECEIVE_STATUS = true;

        ShimmerFrameLayout shimmerFrameLayout = findViewById(R.id.slide_animate_decline);
        // setLayoutDirection needs API 17, hence the RequiresApi on onCreate; RTL plus the
        // 180-degree mask makes the decline shimmer sweep the opposite way to the default.
        shimmerFrameLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        shimmerFrameLayout.setAngle(ShimmerFrameLayout.MaskAngle.CW_180);
        shimmerFrameLayout.setDuration(1000);
        shimmerFrameLayout.setRepeatDelay(100);
        shimmerFrameLayout.startShimmerAnimation();


        // One receiver instance serves both actions and tells them apart by action string in
        // onReceive.
        broadcastReceiver = new ReceiveMultipleServiceBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.sellezo.android.intent.action.NOTIFICATION_SERVICE_MULTIPLE_REQUEST");
        registerReceiver(broadcastReceiver, filter);

        filter = new IntentFilter("com.sellezo.android.intent.action.NOTIFICATION_SERVICE_ACCEPT_LATE");
        registerReceiver(broadcastReceiver, filter);

        modelStore = new LinkedList<>();

        // Only TOSGO and TOSEAT are recognized; a missing or other type leaves mService null and
        // the queue empty, so no route is drawn and accepting just closes the screen.
        String serviceType = getIntent().getStringExtra("serviceType");
        if (serviceType != null && serviceType.equals("TOSGO")) {
            mService = (NotificationTosGo) getIntent().getSerializableExtra("notification_service");
        } else if (serviceType != null && serviceType.equals("TOSEAT")) {
            mService = (NotificationTosEat) getIntent().getSerializableExtra("notification_service");
        }
        
        // Queued rather than shown directly, because routeMap pops it back into mService once the
        // map is ready.
        if(mService != null) modelStore.add(mService);


        // Raise the music stream to full volume on the production server
        try {
            if (ServiceGenerator.API_BASE_URL.equals(ServiceGenerator.API_BASE_URL_PRO)) {
                AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_ALLOW_RINGER_MODES);
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);
            }

        }

        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Ring and vibration start in CallingTask.onPreExecute, so the player and vibrator must
        // exist before execute is called.
        ring = MediaPlayer.create(this, R.raw.simple_beep);
        callingTask = new CallingTask();
        callingTask.execute();

        mServiceController = new ServiceController(this);
        utils = new Utils();

        Utils.initTestingMode(this);

        SwipeButton acceptButton = findViewById(R.id.layout_receive_service_accept_btn);
        acceptButton.initListener(this);
        SwipeButtonReject declineButton = findViewById(R.id.layout_receive_service_decline_btn);
        declineButton.initListener(this);

        clientDistance = findViewById(R.id.client_distance_tv);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.layout_my_work_arrived_map);
        // routeMap runs from onMapReady, so the first request's route appears only after the map
        // loads asynchronously.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is not checked: any result whose first permission was granted raises
        // the music stream to its maximum.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_ALLOW_RINGER_MODES);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Lets the request appear over the lock screen and wake the display.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,

                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    private void btnAcceptActionPerform() {
        // The alert stops before the network check, so when there is no connection the error is
        // shown with the ring and timer already stopped.
        cancelCallAlert();
        if(mService == null){onConfirmBackPressed(); return;}
        if (Utils.isNetworkAvailable(this)) {
            utils.showLoading(this);
            // The outcome comes back through onSuccess, onError or onFailure.
            acceptService();
        } else {
            utils.showErro(this, getString(R.string.no_internet));
        }
    }

    private void btnDeclineActionPerform() {
        onConfirmBackPressed();
    }

    @Override
    public void onResponse(Object response) {
        // Only logs; results are acted on in onSuccess and onError.
        Log.d("onFailure", "onResponse");
    }

    @Override
    public void onSuccess(Object object) {
        Intent startTripIntent;
        // DriverAcceptServiceResponseModel leads to StartTripActivity; ServiceDetail leads to
        // MotoDobStartTripActivity, which reads mService as a NotificationTosEat.
        if (object instanceof DriverAcceptServiceResponseModel) {
            DriverAcceptServiceResponseModel acceptServiceResponse = (DriverAcceptServiceResponseModel) object;
            startTripIntent = new Intent(ReceiveMultipleServiceActivity.this, StartTripActivity.class);
            startTripIntent.putExtra("serviceId", acceptServiceResponse.getData().getServiceInfo().getId());
            // The server's discounted total is written onto the TOSGO request before
            // setDataToIntent fills the intent.
            if (mService != null && mService instanceof NotificationTosGo) {
                ((NotificationTosGo) mService).setmTotalFeeAfterDiscount(acceptServiceResponse.getData().getServiceInfo().getTotalFeeAfterDiscount());
            }
            setDataToIntent(startTripIntent);
            startActivity(startTripIntent);
        } else if (object instanceof ServiceDetail) {
            ServiceDetail customerServiceResponse = (ServiceDetail) object;
            startTripIntent = new Intent(ReceiveMultipleServiceActivity.this, MotoDobStartTripActivity.class);
            startTripIntent.putExtra("orders", customerServiceResponse);
            startTripIntent.putExtra("serviceId", ((NotificationTosEat) mService).getId());
            startTripIntent.putExtra("notification_service", mService);
            startActivity(startTripIntent);
        }
        // Runs for both result types; an object of any other type also closes the screen without
        // starting a trip.
        super.finish();
    }

    @Override
    public void onError(Object object) {
        // With no other request waiting, the error is shown and the screen stays; otherwise the
        // driver is told this one is gone and the next queued request is shown.
        if (modelStore.size() == 0) {
            utils.dismissLoading(this);
            utils.showErrorCallBack(this, (String) object, this);
        } else {
            NotificationService notificationService = modelStore.getFirst();
            if (notificationService instanceof NotificationTosGo) {
                notificationService = modelStore.getFirst();
            } else if (notificationService instanceof NotificationTosEat) {
                notificationService = modelStore.getFirst();
            } 
            if (notificationService != null)
                Utils.alertMessage(getString(R.string.sorry), getString(R.string.new_service_inform), this);
            showNextClientIfExist();
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        // Only hides the loading dialog; the alert was already stopped when accepting began.
        utils.dismissLoading(this);
    }

    private void acceptService() {
        if (mService == null) {
            return;
        }

        // TOSGO requests are accepted with the stored username and password; TOSEAT orders are
        // marked ACCEPTED for this driver using the stored API token.
        if (mService instanceof NotificationTosGo) {
            DriverAcceptServiceRequestModel driverAcceptServiceRequest = new DriverAcceptServiceRequestModel();
            driverAcceptServiceRequest.setClientId(((NotificationTosGo) mService).getClientId());
            mServiceController.driverAcceptService(((NotificationTosGo) mService).getServiceId(), driverAcceptServiceRequest,
                    Utils.getUserData(ReceiveMultipleServiceActivity.this, "userName"),
                    Utils.getUserData(ReceiveMultipleServiceActivity.this, "userPassword"));
        } else if (mService instanceof NotificationTosEat) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("driver_id", Utils.getUserData(ReceiveMultipleServiceActivity.this, "driverId"));
            parameters.put("status", "ACCEPTED");
            mServiceController.updateService(((NotificationTosEat) mService).getId().intValue(), parameters, Utils.getUserData(ReceiveMultipleServiceActivity.this, "apiToken"));
        } 

    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving; the dialog's click is handled in onClick.
        utils.showOptionYesNo(this, "Cancel Service", "You want cancel this mService?", "OK", this);
    }

    private void onConfirmBackPressed() {
        try {
            cancelCallAlert();
            // Wrapped so that a failure while stopping the player or vibrator is reported rather
            // than crashing the screen.
            finish();
        } catch (Exception ex) {
            Utils.issueError(ex.getStackTrace());
        }
    }

    private void routeMap() {
        // The pop happens before the location check, so even without a known location the next
        // request becomes mService and leaves the queue.
        mService = popFirstNearestService();
        if (LocationUpdatesService.lastHistoryMyLocation == null || mService == null) {
            return;
        }

        mapController = new GoogleDirectionController(new GoogleDirectionController.OnRouteMapResultListener() {
            @Override
            public void onDrawRouteResult(DirectionResults directionResults) {
                // Takes the distance from the first leg of the first route and truncates it to an
                // int; for example, a value of 1534 is shown as 1534 beside the meter label,
                // labelled client distance for rides and shop distance for orders.
                float distance = Float.valueOf(directionResults.getRoutes().get(0).getLegs().get(0).getDistance().getValue().longValue());
                if (mService instanceof NotificationTosGo) {
                    clientDistance.setText(Html.fromHtml("<small>" + getString(R.string.client_distane) + "</small> <big><b>" + (int) distance + "</b></big> <small>" + getString(R.string.meter) + "</small>"));
                } else if (mService instanceof NotificationTosEat) {
                    clientDistance.setText(Html.fromHtml("<small>" + getString(R.string.shop_distance) + "</small> <big><b>" + (int) distance + "</b></big> <small>" + getString(R.string.meter) + "</small>"));
                }

            }
        });

        int originTypeRes;
        // The driver's stored vehicle type picks the origin marker icon; unmatched or missing
        // types fall back to the motodub marker.
        String vehicleType = Utils.getUserData(ReceiveMultipleServiceActivity.this, "vehicleType");
        if ("TUK_TUK_IN".equals(vehicleType)) {
            originTypeRes = R.drawable.ic_tuktuk_in;
        } else if ("TUK TUK".equals(vehicleType)) {
            originTypeRes = R.drawable.ic_tuktuk_kh;
        } else if ("TAXI".equals(vehicleType)) {
            originTypeRes = R.drawable.ic_taxi;
        } else if ("TAXI_SUV".equals(vehicleType)) {
            originTypeRes = R.drawable.ic_taxi_suv;
        } else {
            originTypeRes = R.drawable.ic_motodubmarker;
        }

        if (mService instanceof NotificationTosGo) {
            NotificationTosGo mTosGoService = (NotificationTosGo) mService;
            // The route runs from the driver to the client's pickup point.
            mapController
                    .key(getResources().getString(R.string.google_maps_key))
                    .from(new LatLng(LocationUpdatesService.lastHistoryMyLocation.getLatitude(), LocationUpdatesService.lastHistoryMyLocation.getLongitude()))
                    .to(new LatLng(mTosGoService.getOriginLat(), mTosGoService.getOriginLong()))
                    .originTitle(originLocationName)
                    .destTitle(destLoactionName)
                    .color(ContextCompat.getColor(this, R.color.routColor))
                    .width(12)
                    .originMarker(originTypeRes)
                    .destinationMarker(R.drawable.ic_person_pin_circle_blue_500_36dp)
                    .callBack(googleDirectionControllerCallBack)
                    .zoomTo(cleintOriginLocation)
                    .map(mMap);
            mapController.execute();
        } else if (mService instanceof NotificationTosEat) {
            NotificationTosEat mTosEatService = (NotificationTosEat) mService;
            // For orders, the route ends at the store instead of at the client.
            mapController
                    .key(getResources().getString(R.string.google_maps_key))
                    .from(new LatLng(LocationUpdatesService.lastHistoryMyLocation.getLatitude(), LocationUpdatesService.lastHistoryMyLocation.getLongitude()))
                    .to(new LatLng(mTosEatService.getStoreInfo().getLat(), mTosEatService.getStoreInfo().getLng()))
                    .originTitle(originLocationName)
                    .destTitle(destLoactionName)
                    .color(ContextCompat.getColor(this, R.color.routColor))
                    .width(12)
                    .originMarker(originTypeRes)
                    .destinationMarker(R.drawable.ic_storemarker)
                    .callBack(googleDirectionControllerCallBack)
                    .zoomTo(cleintOriginLocation)
                    .map(mMap);
            mapController.execute();
        } 

    }

    @Override
    public void onMapReady(GoogleMap mMap) {

        // mMap must be set before routeMap, which hands it to the direction controller.
        this.mMap = mMap;
        this.sendUpdatesToUI = new RequestGPSRunnable();

        initGoogleAPIClient();

        checkPermissions();

        routeMap();
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (location == null) return;

        // The camera recentres only on the first fix or when isValidInterval accepts the gap from
        // pre, and it centres on the pickup point or store at zoom 16, not on the driver.
        if (pre == null || isValidInterval(pre, location)) {
            pre = location;

            if (mService instanceof NotificationTosGo) {
                NotificationTosGo mTosGoService = (NotificationTosGo) mService;
                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(new LatLng(mTosGoService.getOriginLat(), mTosGoService.getOriginLong()), 16f);
                mMap.animateCamera(center);
            } else if (mService instanceof NotificationTosEat) {
                NotificationTosEat mTosEatService = (NotificationTosEat) mService;
                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(new LatLng(mTosEatService.getStoreInfo().getLat(), mTosEatService.getStoreInfo().getLng()), 16f);
                mMap.animateCamera(center);
            }
        }

        // Stored on every fix, throttled or not, because routeMap reads this shared static as the
        // route start.
        LocationUpdatesService.lastHistoryMyLocation = location;
    }

    /**
     * Rings and vibrates while a request is shown; closes the screen when the wait runs out.
     */
    private class CallingTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... p) {
            try {
                // The 60-second window: cancel(true) interrupts this sleep, and a cancelled task
                // skips onPostExecute, so the screen stays open.
                Thread.sleep(60000);
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.issueError(ex.getStackTrace());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            try {
                ring.start();
                // Vibration stops on its own after 20 seconds, well before the 60-second timeout.
                vibrator.vibrate(20000);
            } catch (Exception ex) {
                Utils.issueError(ex.getStackTrace());
            }
        }

        @Override
        protected void onPostExecute(Void v) {
            try {
                // Timeout path: stops the alert and closes the screen just as a decline would.
                onConfirmBackPressed();
            } catch (Exception ex) {
                Utils.issueError(ex.getStackTrace());
            }
        }
    } // CallingTask

    private void cancelCallAlert() {
        callingTask.cancel(true);
        // paused, not stopped, so the next request's ring can start it again
        if (ring.isPlaying()) {
            ring.pause();
            // Rewinding makes the next start play the beep from its beginning.
            ring.seekTo(0);
        }


        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any click this dialog delivers closes the screen.
        dialog.dismiss();
        onConfirmBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        utils.dismissLoading(this);
        unregisterReceiver(broadcastReceiver);
        // The player is released only here; cancelCallAlert merely pauses it.
        ring.release();
        Log.d("remove_service", "onDestroy");
        PFSFirebaseMessagingService.ON_RECEIVE_STATUS = false;
    }

    /**
     * This method is called when swipe button is swiped until end
     */
    @Override
    public void onSwipeAccepted() {
        btnAcceptActionPerform();
    }

    @Override
    public void onSwipeRejected() {
        // Reject moves on to the next queued request and restarts the alert; with nothing queued,
        // the screen closes.
        showNextClientIfExist();
    }

    private class ReceiveMultipleServiceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("serviceInfos", "Receive service");
            try {
                if (intent != null && intent.getAction() != null
                        && intent.getAction().equals("com.sellezo.android.intent.action.NOTIFICATION_SERVICE_MULTIPLE_REQUEST")) {

                    // Broadcasts are dropped once more than ten requests are waiting, which caps
                    // the queue at eleven.
                    if (modelStore.size() > 10) {
                        return;
                    }

                    NotificationService service = (NotificationService) intent.getSerializableExtra("notification_service");
                    if(service != null) modelStore.add(service);

                } else if (intent != null && intent.getAction() != null
                        && intent.getAction().equals("com.sellezo.android.intent.action.NOTIFICATION_SERVICE_ACCEPT_LATE")) {
                    Log.d("serviceInfos", "Service Late 2");
                    NotificationTosGo mTosGoService;
                    if (modelStore.size() > 0) {
                        Iterator<NotificationService> iterator = modelStore.iterator();
                        while (iterator.hasNext()) {
                            NotificationService service = iterator.next();
                            if (service instanceof NotificationTosGo) {
                                // The extra is read as a NotificationTosGo whatever the queued
                                // entry's type. An entry is removed when its numeric id equals the
                                // extra's serviceId or its string form equals the extra's id; for
                                // example, a queued serviceId 42 matches an extra with serviceId
                                // 42 or with id "42".
                                mTosGoService = (NotificationTosGo) intent.getSerializableExtra("notification_service");
                                if (((NotificationTosGo) service).getServiceId() == mTosGoService.getServiceId() ||
                                        String.valueOf(((NotificationTosGo) service).getServiceId()).equals(mTosGoService.getId())) {
                                    // Removing through the iterator keeps the loop valid while the
                                    // list shrinks.
                                    iterator.remove();
                                }
                            } else if (service instanceof NotificationTosEat) {
                                mTosGoService = (NotificationTosGo) intent.getSerializableExtra("notification_service");
                                if ((((NotificationTosEat) service).getId().intValue() == mTosGoService.getServiceId()) ||
                                        String.valueOf(((NotificationTosEat) service).getId()).equals(mTosGoService.getId())) {
                                    iterator.remove();
                                }
                            } 

                        }
                    }
                    // Only waiting requests are checked; the one on screen is held in mService and
                    // is not affected.
                    if (modelStore.isEmpty()) {
                        // With nothing left waiting, the driver's Firebase record decides whether
                        // to leave for MyWorkActivity.
                        getUserFromFireBase(Utils.getUserData(ReceiveMultipleServiceActivity.this, "driverId"));
                        Log.d("remove_service", "go my work screen");
                    }
                }
            } catch (Exception ex) {
                // Any failure, including a failed cast of the extra, is reported and the broadcast
                // is ignored.
                Utils.issueError(ex.getStackTrace());
            }

        }
    }

    private void getUserFromFireBase(final String driverId) {
        if (TextUtils.isEmpty(driverId)) {
            return;
        }

        DatabaseReference databaseReference = Constant.getDatabaseReference();
        databaseReference = databaseReference.child("drivers").child(driverId);
        // Reads the drivers/<driverId> node once; if the read is cancelled, the screen is left as
        // it is.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapShot) {
                Log.d("ULService -> ", "onDataChange");
                LocationUpdatesService.workingStatus = Utils.getWorkingStatus(dataSnapShot, ReceiveMultipleServiceActivity.this);
                // A working status of 2 keeps this screen; any other value stops the alert and
                // opens MyWorkActivity, reusing an existing instance in the stack and clearing the
                // activities above it.
                if (LocationUpdatesService.workingStatus != 2) {
                    cancelCallAlert();
                    Intent intent = new Intent(getApplicationContext(), MyWorkActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    PFSFirebaseMessagingService.ON_RECEIVE_STATUS = false;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void showNextClientIfExist() {
        if (modelStore == null || modelStore.size() == 0) {
            btnDeclineActionPerform();
            return;
        }

        // Both locals start as the queue head without removing it; the removal happens in
        // routeMap.
        NotificationService mTosGoService = modelStore.getFirst();
        NotificationService mTosEatService = modelStore.getFirst();
        
        if (mTosGoService instanceof NotificationTosGo) {
            mTosGoService = modelStore.getFirst();

        } else if (mTosEatService instanceof NotificationTosEat) {
            mTosEatService = modelStore.getFirst();

        } 

        if (mTosGoService == null && mTosEatService == null) {
            btnDeclineActionPerform();
        } else {
            // The old route is cleared, then a new CallingTask replaces the cancelled one, because
            // an AsyncTask instance cannot run twice; this gives the next request its own
            // 60-second window.
            mMap.clear();
            utils.dismissLoading(this);
            callingTask.cancel(true);
            callingTask = new CallingTask();
            callingTask.execute();
            routeMap();
        }
    }

    private NotificationService popFirstNearestService() {
        if (modelStore == null || modelStore.size() == 0) {
            return null;
        }

        // Takes the head of the list, so requests are shown in arrival order and no distance is
        // compared.
        return modelStore.pop();
    }

}
