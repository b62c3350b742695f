/*
 * Shows one completed service from the wallet. The ServiceModel passed as the "serviceItem" extra
 * supplies every displayed field and both route end points. onCreate binds the views, loads the
 * stored user photo, sets the rating and requests the map. Once the map is ready, a history
 * request for the item's id is sent through a ServiceController that was given this activity.
 * onSuccess then fills the labels from the intent's item, not from the result, and draws the
 * route, so the text stays as laid out until both the map and the request have returned.
 */
package sellezo.com.sellezo;

import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import sellezo.com.sellezo.callback.GoogleDirectionControllerCallBack;
import sellezo.com.sellezo.controller.GoogleDirectionController;
import sellezo.com.sellezo.controller.ServiceController;
import sellezo.com.sellezo.model.request.FindHistoryRequestModel;
import sellezo.com.sellezo.model.response.ServiceModel;
import sellezo.com.sellezo.utils.Utils;

public class MyWalletCompleteDetailActivity extends BaseMapActivity implements OnMapReadyCallback, View.OnClickListener{

    private Vibrator vibrator;
    private ImageView backIcon;
    private TextView originalName;
    private TextView destinationName;
    private TextView distance;
    private TextView price;
    private TextView name;
    private TextView orderNo;
    private TextView status;
    /**
     * Set from the intent in onCreate and read by onMapReady and onSuccess, so the "serviceItem"
     * extra must be present.
     */
    private ServiceModel item;
    /**
     * Assigned before the history request is sent, so it is already set when onSuccess draws the
     * route on it.
     */
    private GoogleMap mMap;
    private RatingBar rating;
    private TextView mTotalPerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_wallet_complete_detail);
        this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.layout_mywallet_complete_map);
        mapFragment.getMapAsync(this);
        this.backIcon = findViewById(R.id.layout_mywallet_complete_detail_back_icon);
        ImageView photo = findViewById(R.id.layout_mywallet_complete_detail_photo);
        this.originalName = findViewById(R.id.layout_mywallet_complete_detail_start_place);
        this.destinationName = findViewById(R.id.layout_mywallet_complete_detail_target_place);
        this.distance = findViewById(R.id.layout_mywallet_complete_detail_distance);
        this.price = findViewById(R.id.layout_mywallet_complete_price);
        this.name = findViewById(R.id.layout_mywallet_complete_detail_name);
        this.orderNo = findViewById(R.id.layout_mywallet_complete_detail_order_no);
        this.status = findViewById(R.id.layout_mywallet_complete_detail_status);
        mTotalPerService = findViewById(R.id.total_per_service);

        this.rating = findViewById(R.id.layout_mywallet_complete_detail_rating);
        this.backIcon.setOnClickListener(this);
        //get order data
        this.item = (ServiceModel)getIntent().getSerializableExtra("serviceItem");
        Utils.initTestingMode(this);
        String photoUrl = Utils.getUserData(this,"userPhotoUrl");
        // Only a null URL is skipped; Picasso loads the image into the view asynchronously.
        if(photoUrl != null){
            Picasso.get().load(photoUrl).into(photo);
        }
        // The rate is converted through its text form; for example, a rate printing as "4.5"
        // becomes 4.5f.
        this.rating.setRating(Float.parseFloat(this.item.getRate().toString()));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try{
            this.mMap = googleMap;
            ServiceController controller = new ServiceController(this);
            FindHistoryRequestModel body = new FindHistoryRequestModel();
            // The item id is sent as a string, together with the stored user name and password.
            body.setId(String.valueOf(this.item.getId()));
            controller.driverServiceHistory(body,Utils.getUserData(this,"userName"),Utils.getUserData(this,"userPassword"));
        }catch (Exception e){
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    public void onClick(View view) {
        try{
            this.vibrator.vibrate(10);
            if(view.getId() == this.backIcon.getId())
                this.onBackPressed();
        }catch (Exception e){
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    public void onResponse(Object response) {

    }

    @Override
    public void onSuccess(Object result) {
        try{
            this.originalName.setText(this.item.getOriginLocationName());
            this.destinationName.setText(this.item.getDestLocationName());
            this.distance.setText(String.format("%s %s %s",getString(R.string.distance),this.item.getDistance(),getString(R.string.km)));
            this.name.setText(String.format("%s %s %s",getString(R.string.driver_name),Utils.getUserData(this,"firstName"),Utils.getUserData(this,"lastName")));
            // The nested format gives a leading space, then the order_no text and the id.
            this.orderNo.setText(String.format(" %s",String.format("%s %s",getString(R.string.order_no),this.item.getId())));
            // intValue() drops the fraction before rounding; for example, a total fee of 12500.75
            // becomes 12500, then 12500.0 for roundPrice and the formatter. The label starts with
            // a space and ends with the riels text.
            this.mTotalPerService.setText(String.format(" %s %s",Utils.priceFormatter(Utils.roundPrice((this.item.getTotalFee().intValue())*1.0)),getString(R.string.riels)));
            this.status.setText(String.format(" %s",this.item.getStatus()));
            // The discounted total goes through the same truncate, round and format steps and is
            // shown in the price label.
            this.price.setText(String.format("%s %s", Utils.priceFormatter(Utils.roundPrice((this.item.getTotalFeeAfterDiscount().intValue())*1.0)), getString(R.string.riels)));
            LatLng originLatLng = new LatLng(Double.valueOf(this.item.getOriginLat()),Double.valueOf(this.item.getOriginLong()));
            LatLng destinationLatLng = new LatLng(Double.valueOf(this.item.getDestLat()),Double.valueOf(this.item.getDestLong()));
            GoogleDirectionController controller = new GoogleDirectionController();
            // Draws the route in routColor at width 10. Type "TOSGO" uses blue and red person pins
            // for origin and destination; any other type uses the store and moto-dub markers. Both
            // route callbacks ignore the outcome.
            controller.key(getResources().getString(R.string.google_maps_key)).from(originLatLng).to(destinationLatLng).color(ContextCompat.getColor(this, R.color.routColor)).width(10)
                    .originMarker(this.item.getType().equals("TOSGO")?R.drawable.ic_person_pin_circle_blue_500_24dp:R.drawable.ic_storemarker)
                    .destinationMarker(this.item.getType().equals("TOSGO")?R.drawable.ic_person_pin_circle_red_500_24dp:R.drawable.ic_motodubmarker).callBack(new GoogleDirectionControllerCallBack() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onError(String result) {

                }
            }).map(this.mMap).execute();

        }catch (Exception e){
            // Any exception while filling is only printed; labels set before it keep their new
            // text.
            e.printStackTrace();
        }
    }

    /**
     * Errors and failures from the history request are ignored, leaving the labels with their
     * layout text.
     */
    @Override
    public void onError(Object error) {

    }

    @Override
    public void onFailure(Throwable t) {

    }
}
