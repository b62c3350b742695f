/*
 * Runs the pickup leg of a delivery. It loads the service record by intent id, shows the store's
 * name, phone and total, and routes from the driver's last recorded position to the store.
 * Location tracking is restarted with a 5000 interval for this leg. Swiping the slide bar to its
 * first page posts a START TRIP status; a ServiceDetail reply opens MotoDobEndTripActivity with
 * the same service id and closes this screen. Two receivers, re-registered on each resume, send
 * the driver home when the client cancels and reload the record when the menu changes.
 */
package sellezo.com.sellezo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import sellezo.com.sellezo.adapter.SlideBarPagerAdapter;
import sellezo.com.sellezo.api.ResponseListener;
import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.TaskCallback;
import sellezo.com.sellezo.controller.GoogleDirectionController;
import sellezo.com.sellezo.controller.ServiceController;
import sellezo.com.sellezo.model.ServiceDetail;
import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.utils.Utils;

public class MotoDobStartTripActivity extends BaseMapActivity implements OnMapReadyCallback, ViewPager.OnPageChangeListener {

    /**
     * Service record, null until loadTripInfos answers, and replaced on each reload after a
     * menu-update broadcast.
     */
    private ServiceDetail mService;
    /**
     * Service id from the "serviceId" extra, or 0 if absent; used for every readService call and
     * the START TRIP update, and passed unchanged to the end-trip screen.
     */
    private int serviceId;
    /**
     * The text views are kept as fields because loadTripInfos fills them again on every reload,
     * not only from onCreate.
     */
    private TextView mShopName;
    private TextView mShopTelephone;
    private TextView mShopTotalAmount;
    private BroadcastReceiver clientCancelServiceReceiver;
    /**
     * Receiver for menu-update broadcasts; it shows the message and reloads the record.
     */
    private BroadcastReceiver updateMenuReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moto_dob_accept);
        serviceId = getIntent().getIntExtra("serviceId", 0);

        //initial map overlay
        googleDirectionControllerCallBack = getGoogleDirectionControllerCallBack();

        mShopName = findViewById(R.id.shop_name);
        mShopTelephone = findViewById(R.id.shop_phone_number);
        View phoneIcon = findViewById(R.id.phone_icon);
        mShopTotalAmount = findViewById(R.id.shop_total_amount);

        // The record load starts before the map is requested. routeMap runs from both callbacks
        // and draws once its inputs exist.
        loadTripInfos();

        phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    Utils.callActionPerform(MotoDobStartTripActivity.this, mService.getData().getStoreInfo().getPhone(), Utils.MAKE_ACTION_CALL_TYPE);
                }
            }
        });

        ViewPager viewPager = findViewById(R.id.moto_dob_arrived_slide_view_pager);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.moto_dob_accept_maps);
        mapFragment.getMapAsync(this);

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();

        // Seeds mLocation with the last known fix from the best provider, enabled or not, when
        // either location permission is held; otherwise it stays null until a location callback.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocation = (locationManager != null) ? locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false)) : null;
        }

        final ShimmerFrameLayout container =
                findViewById(R.id.layout_moto_dob_arrive_shimmer);
        container.setDuration(2000);
        container.setRepeatDelay(100);
        container.startShimmerAnimation();

        SlideBarPagerAdapter slideBarPagerAdapter = new SlideBarPagerAdapter(getSupportFragmentManager(),
                ContextCompat.getColor(this, R.color.green_50), ContextCompat.getColor(this, R.color.green));

        viewPager.setAdapter(slideBarPagerAdapter);
        // The slider rests on page 1. The listener is attached afterwards, so this initial
        // selection sends no status.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(this);

        findViewById(R.id.show_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    Intent intent = new Intent(MotoDobStartTripActivity.this, MenuActivity.class);
                    intent.putExtra("orderId", mService.getData().getOrderInfo().getId());
                    intent.putExtra("clientName", mService.getData().getClientInfo().getDisplayName());
                    intent.putExtra("clientPhone", mService.getData().getClientInfo().getPhone());
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeMap();
            }
        });

        // Restarts tracking with a 5000 interval set while the service is stopped; the end-trip
        // screen later switches it to 30000 the same way.
        stopService(new Intent(this, LocationUpdatesService.class));
        LocationUpdatesService.requestInterval = 5000;
        startService(new Intent(this, LocationUpdatesService.class));
    }

    private void loadTripInfos() {
        ServiceAPI serviceAPI = ServiceGenerator.createServiceLaravel(ServiceAPI.class, Utils.getUserData(this, "apiToken"));
        Call<JsonElement> call = serviceAPI.readService(serviceId);
        call.enqueue(new TaskCallback(new ResponseListener() {
            @Override
            public void onSuccess(JsonElement response) {
                // Each successful reply replaces the record. The error branch does nothing, so a
                // failed reload leaves the previous record and texts in place.
                mService = new Gson().fromJson(response, ServiceDetail.class);

                String name = getString(R.string.shop_name) + " " + mService.getData().getStoreInfo().getName();
                mShopName.setText(name);

                String phone = mService.getData().getStoreInfo().getPhone();
                mShopTelephone.setText(String.format("%s %s", getString(R.string.tel), phone));

                // The three amounts are summed as floats before formatting, e.g. 10 + 1.5 + 1.15
                // gives about 12.65.
                float total = mService.getData().getOrderInfo().getTotalFeeAfterDiscount();
                float service = mService.getData().getOrderInfo().getServicePrice();
                float vat = mService.getData().getOrderInfo().getVatValue();

                mShopTotalAmount.setText(String.format("%s %s $", getString(R.string.total_amount), Utils.formatDecimal(total + service + vat)));

                // Every load redraws the route, so a menu update also refreshes the map once a fix
                // exists.
                routeMap();
            }

            @Override
            public void onError(String error) {

            }
        }));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Location tracking is set up only once the map exists, because onMyLocationChange
        // animates mMap's camera.
        sendUpdatesToUI = new RequestGPSRunnable();

        initGoogleAPIClient();

        checkPermissions();

        routeMap();
    }

    private void routeMap() {
        // Draws only when a recorded fix and the record both exist; the store's coordinates are
        // parsed from strings, and parseDouble throws on null or non-numeric input.
        if (LocationUpdatesService.lastHistoryMyLocation != null && mService != null) {
            originLat = Double.parseDouble(mService.getData().getStoreInfo().getLat());
            originLong = Double.parseDouble(mService.getData().getStoreInfo().getLng());
            cleintOriginLocation = new LatLng(originLat, originLong);
            // The route runs from the driver's last recorded fix to the store, with the camera
            // zoomed to the store.
            mapController = new GoogleDirectionController()
                    .key(getResources().getString(R.string.google_maps_key))
                    .from(new LatLng(LocationUpdatesService.lastHistoryMyLocation.getLatitude(), LocationUpdatesService.lastHistoryMyLocation.getLongitude()))
                    .to(cleintOriginLocation)
                    .originTitle(originLocationName)
                    .destTitle(destLoactionName)
                    .color(ContextCompat.getColor(this, R.color.routColor))
                    .width(10)
                    .originMarker(R.drawable.ic_motodubmarker)
                    .destinationMarker(R.drawable.ic_storemarker)
                    .callBack(googleDirectionControllerCallBack)
                    .zoomTo(cleintOriginLocation)
                    .map(mMap);
            mapController.execute();
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 1:
                // next page
                break;
            case 0:
                // Update service status to START TRIP
                Map<String, Object> requestBody = new HashMap<>();
                // The body carries the stored driver id and the new status for this service id.
                requestBody.put("driver_id", Utils.getUserData(this, "driverId"));
                requestBody.put("status", "START TRIP");
                new ServiceController(this).updateService(serviceId, requestBody, Utils.getUserData(this, "apiToken"));
                // The loading indicator is dismissed in onSuccess and in onFailure.
                utils.showLoading(this);
                break;
        }

    }

    /**
     * Latest fix: seeded in onCreate, then overwritten by each location callback.
     */
    private Location mLocation;

    @Override
    public void onMyLocationChange(Location location) {
        // Assigned before the null check, so a null callback also clears the seeded fix.
        mLocation = location;
        if (mLocation == null) return;

        // The camera follows the first fix and any later fix that isValidInterval accepts against
        // pre; pre advances only on accepted fixes.
        if (pre == null || isValidInterval(pre, mLocation)) {
            pre = mLocation;

            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngZoom(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 15);
            mMap.animateCamera(cameraUpdate);
        }

        // The static field is what routeMap reads as the route's start point.
        LocationUpdatesService.lastHistoryMyLocation = mLocation;
    }

    private Location pre;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the code passed to callActionPerform; dials the store only when the first result
        // is granted and the record is loaded.
        if (requestCode == Utils.MAKE_ACTION_CALL_TYPE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mService != null) {
            Utils.doCall(this, mService.getData().getStoreInfo().getPhone());
        }
    }

    @Override
    public void onSuccess(Object response) {
        super.onSuccess(response);
        // Dismissed for every reply, before its type is checked.
        utils.dismissLoading(this);
        if (response instanceof ServiceDetail) {
            // Passes the same service id, so the next screen can load the record and post END
            // TRIP.
            Intent nextActivity = new Intent(this, MotoDobEndTripActivity.class);
            nextActivity.putExtra("serviceId", serviceId);
            startActivity(nextActivity);
            finish();
        }
    }

    @Override
    public void onError(Object response) {
        super.onError(response);
    }

    @Override
    public void onFailure(Throwable throwable) {
        // Hides the loading indicator and animates the slider back to page 1, which onPageSelected
        // ignores, so the driver can swipe again.
        utils.dismissLoading(this);
        ((ViewPager) findViewById(R.id.moto_dob_arrived_slide_view_pager)).setCurrentItem(1, true);
    }

    private void initCancelService() {
        // drop the receivers registered by an earlier resume
        if (clientCancelServiceReceiver != null) {
            unregisterReceiver(clientCancelServiceReceiver);
        }
        if (updateMenuReceiver != null) {
            unregisterReceiver(updateMenuReceiver);
        }
        IntentFilter intentFilter = new IntentFilter("com.sellezo.android.intent.action.NOTIFICATION_SERVICE_CANCEL");
        clientCancelServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
                // closed, this screen included.
                Intent nextActivity = new Intent(getApplicationContext(), MainActivity.class);
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextActivity);
            }
        };
        this.registerReceiver(clientCancelServiceReceiver, intentFilter);

        // The same filter variable is reused for the menu-update action.
        intentFilter = new IntentFilter("com.sellezo.android.intent.action.NOTIFICATION_UPDATE_MENU");
        updateMenuReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Shows the notification text with no title, then reloads so the name, phone,
                // total and route match the changed order.
                Utils.alertMessage(null, intent.getStringExtra("notification_service"), MotoDobStartTripActivity.this);
                loadTripInfos();
            }
        };
        this.registerReceiver(updateMenuReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers both receivers afresh on each resume; initCancelService drops the earlier pair
        // first.
        initCancelService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers registered by the latest resume.
        unregisterReceiver(clientCancelServiceReceiver);
        unregisterReceiver(updateMenuReceiver);
    }
}
