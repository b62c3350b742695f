/*
 * Shows the last leg of a delivery. It loads the service record by the id passed in the intent,
 * fills in the customer's name, phone, total and address, and draws a route from the driver's last
 * recorded position to the service destination. Routing needs the record, the map and a location
 * fix all at once, so both the network reply and onMapReady try it. Swiping the slide bar to its
 * first page posts an END TRIP status; a ServiceDetail reply restarts location tracking and opens
 * the wallet screen. A client-cancel broadcast sends the driver back to the main screen.
 */
package sellezo.com.sellezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

public class MotoDobEndTripActivity extends BaseMapActivity implements OnMapReadyCallback, ViewPager.OnPageChangeListener {
    /**
     * Id of the service being finished, read from the "serviceId" extra, or 0 when the extra is
     * absent; reused as the id for the END TRIP update.
     */
    private int serviceId;
    /**
     * Loaded service record; stays null until readService answers, so the click handlers, routeMap
     * and the permission callback all check it before use.
     */
    private ServiceDetail mOrder;
    /**
     * Cancel receiver, recreated on each resume; kept in a field so the previous instance can be
     * unregistered first.
     */
    private BroadcastReceiver clientCancelServiceReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moto_dob_end_trip);

        ViewPager viewPager = findViewById(R.id.moto_dob_slide_end_trip_view_pager);
        ImageView phoneIcon = findViewById(R.id.phone_icon);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.moto_dob_end_trip_maps);
        // The map arrives later through onMapReady, which may come before or after the service
        // record.
        mapFragment.getMapAsync(this);

        //initial map overlay
        googleDirectionControllerCallBack = getGoogleDirectionControllerCallBack();

        final TextView clientName = findViewById(R.id.customer_name);
        final TextView clientPhone = findViewById(R.id.customer_phone_number);
        final TextView totalFee = findViewById(R.id.total_fee);
        final TextView customerAddress = findViewById(R.id.customer_address);
        serviceId = getIntent().getIntExtra("serviceId", 0);
        ServiceAPI serviceAPI = ServiceGenerator.createServiceLaravel(ServiceAPI.class, Utils.getUserData(this, "apiToken"));
        Call<JsonElement> call = serviceAPI.readService(serviceId);
        // On success the reply is parsed into ServiceDetail; the error branch does nothing, so the
        // text views keep their layout defaults.
        call.enqueue(new TaskCallback(new ResponseListener() {
            @Override
            public void onSuccess(JsonElement response) {
                mOrder = new Gson().fromJson(response, ServiceDetail.class);
                clientName.setText(
                        String.format("%s %s", getString(R.string.customer_name_kh), mOrder.getData().getClientInfo().getDisplayName())
                );

                clientPhone.setText(String.format("%s %s", getString(R.string.tel), mOrder.getData().getClientInfo().getPhone()));
                // Amount due is the discounted fee plus the service price plus VAT, e.g. 10 + 1.5
                // + 1.15 = 12.65.
                double total = mOrder.getData().getOrderInfo().getTotalFeeAfterDiscount() + mOrder.getData().getOrderInfo().getServicePrice() + mOrder.getData().getOrderInfo().getVatValue();

                totalFee.setText(
                        String.format("%s : %s $", getString(R.string.total_amount), Utils.formatDecimal(total))
                );
                customerAddress.setText(mOrder.getData().getServiceInfo().getDestLocationName());

                // Try to route now that mOrder is set; it draws only if the map and a location fix
                // are also present.
                routeMap();
            }

            @Override
            public void onError(String error) {

            }
        }));

        final ShimmerFrameLayout container =
                findViewById(R.id.layout_moto_dob_end_trip_shimmer);
        container.setDuration(2000);
        container.setRepeatDelay(100);
        container.startShimmerAnimation();

        SlideBarPagerAdapter slideBarPagerAdapter = new SlideBarPagerAdapter(getSupportFragmentManager(),
                ContextCompat.getColor(this, R.color.colorRed_50), ContextCompat.getColor(this, R.color.colorRed));

        viewPager.setAdapter(slideBarPagerAdapter);
        // The slider rests on page 1. The listener is attached after this call, so setting the
        // start page sends no status update.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(this);

        phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before the record loads are ignored.
                if (mOrder != null) {
                    Utils.callActionPerform(MotoDobEndTripActivity.this, mOrder.getData().getClientInfo().getPhone(), Utils.MAKE_ACTION_CALL_TYPE);
                }
            }
        });

        findViewById(R.id.show_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrder != null) {
                    Intent intent = new Intent(MotoDobEndTripActivity.this, MenuActivity.class);
                    intent.putExtra("orderId", mOrder.getData().getOrderInfo().getId());
                    intent.putExtra("clientName", mOrder.getData().getClientInfo().getDisplayName());
                    intent.putExtra("clientPhone", mOrder.getData().getClientInfo().getPhone());
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws the route from the newest fix the tracking service recorded.
                routeMap();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Location tracking is set up only after the map exists, because onMyLocationChange
        // animates mMap's camera.
        sendUpdatesToUI = new RequestGPSRunnable();

        initGoogleAPIClient();

        checkPermissions();

        routeMap();
    }

    private void routeMap() {
        // Until the map is ready nothing is routed; onMapReady routes then.
        if (LocationUpdatesService.lastHistoryMyLocation != null && mOrder != null && mMap != null) {
            // Removes the previous route and markers before drawing, so repeated refreshes do not
            // stack overlays.
            mMap.clear();
            // Destination coordinates arrive as strings; parseDouble throws on a null or
            // non-numeric value.
            originLat = Double.parseDouble(mOrder.getData().getServiceInfo().getDestLat());
            originLong = Double.parseDouble(mOrder.getData().getServiceInfo().getDestLong());
            cleintOriginLocation = new LatLng(originLat, originLong);
            // The route runs from the driver's last recorded fix to the customer destination, with
            // the camera zoomed to the destination.
            mapController = new GoogleDirectionController()
                    .key(getResources().getString(R.string.google_maps_key))
                    .from(new LatLng(LocationUpdatesService.lastHistoryMyLocation.getLatitude(), LocationUpdatesService.lastHistoryMyLocation.getLongitude()))
                    .to(cleintOriginLocation)
                    .originTitle(originLocationName)
                    .destTitle(destLoactionName)
                    .color(ContextCompat.getColor(this, R.color.routColor))
                    .width(10)
                    .originMarker(R.drawable.ic_motodubmarker)
                    .destinationMarker(R.drawable.ic_person_pin_circle_blue_500_36dp)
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
                // Swiping to page 0 is the confirm gesture: it sends driver_id and status END TRIP
                // for this service and shows a loading indicator.
                Map<String, Object> requestBody = new HashMap<>();
                requestBody.put("driver_id", Utils.getUserData(this, "driverId"));
                requestBody.put("status", "END TRIP");
                new ServiceController(this).updateService(serviceId, requestBody, Utils.getUserData(this, "apiToken"));
                utils.showLoading(this);
                break;
        }
    }

    @Override
    public void onSuccess(Object response) {
        super.onSuccess(response);
        // Only a ServiceDetail reply completes the trip; other responses are handled by the base
        // class alone.
        if (response instanceof ServiceDetail) {
            mOrder = (ServiceDetail) response;

            // restart location tracking with a longer update interval
            stopService(new Intent(this, LocationUpdatesService.class));
            // 30000 is six times the 5000 the start-trip screen sets. The value is assigned while
            // the service is stopped and before it starts again.
            LocationUpdatesService.requestInterval = 30000;
            startService(new Intent(this, LocationUpdatesService.class));

            // The wallet screen receives the order id, not the service id.
            Intent nextAcitivty = new Intent(this, MyWalletActivity.class);
            nextAcitivty.putExtra("orderId", mOrder.getData().getOrderInfo().getId());
            startActivity(nextAcitivty);

            // Finishing removes this screen from the back stack, so back navigation cannot return
            // to the END TRIP slider.
            finish();
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        // Hides the loading indicator and animates the slider back to page 1, which onPageSelected
        // ignores, so the driver can swipe again.
        utils.dismissLoading(this);
        ((ViewPager) findViewById(R.id.moto_dob_slide_end_trip_view_pager)).setCurrentItem(1, true);
    }

    @Override
    public void onMyLocationChange(Location location) {

        // Null fixes are dropped without touching the shared last location.
        if (location == null) return;

        // The camera follows the first fix and any later fix that isValidInterval accepts against
        // the last accepted one. pre advances only on accepted fixes.
        if (pre == null || isValidInterval(pre, location)) {
            pre = location;

            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
            mMap.animateCamera(cameraUpdate);
        }
        // Every non-null fix is stored in the static field that routeMap reads, even when the
        // camera does not move.
        LocationUpdatesService.lastHistoryMyLocation = location;
    }

    /**
     * Last fix the camera was moved to; null until the first one.
     */
    private Location pre;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request code passed to callActionPerform. Dials the customer only when the
        // first result is granted and the record is loaded.
        if (requestCode == Utils.MAKE_ACTION_CALL_TYPE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mOrder != null) {
            Utils.doCall(this, mOrder.getData().getClientInfo().getPhone());
        }
    }

    private void initCancelService() {
        // drop the receiver registered by an earlier resume
        if (clientCancelServiceReceiver != null) {
            unregisterReceiver(clientCancelServiceReceiver);
        }
        // Listens for the app's service-cancel broadcast action.
        IntentFilter intentFilter = new IntentFilter("com.sellezo.android.intent.action.NOTIFICATION_SERVICE_CANCEL");
        clientCancelServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("InchooTutorial", intent.getStringExtra("notification_service"));
                // If MainActivity is already in the task, CLEAR_TOP closes the activities above
                // it, this one included.
                Intent nextActivity = new Intent(getApplicationContext(), MainActivity.class);
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextActivity);
            }
        };
        this.registerReceiver(clientCancelServiceReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because initCancelService unregisters the old receiver first, each resume leaves exactly
        // one cancel receiver registered.
        initCancelService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered by the latest resume.
        unregisterReceiver(clientCancelServiceReceiver);
    }
}
