/*
 * Shows one order's item list and price breakdown, loaded by the "orderId" intent extra, together
 * with the client name and phone from other extras. loadMenu fills orderInfo and the views when
 * the server replies. A broadcast receiver, registered in onResume, shows the update notice and
 * runs loadMenu again. The phone icon starts a call through Utils once orderInfo has loaded. If
 * the call permission is requested and then granted, onRequestPermissionsResult places the call.
 */
package sellezo.com.sellezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import sellezo.com.sellezo.adapter.RecyclerViewShopAdapter;
import sellezo.com.sellezo.api.ResponseListener;
import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.TaskCallback;
import sellezo.com.sellezo.model.ServiceDetail;
import sellezo.com.sellezo.utils.Utils;

public class MenuActivity extends BaseActivity {

    /**
     * This list is replaced by the order's items on every successful load.
     */
    private List<ServiceDetail.Item> itemsOrders;
    private TextView price;
    private TextView itemFee;
    private TextView servicePrice;
    private TextView vatTv;
    private TextView customerName, customerPhone;
    private BroadcastReceiver updateMenuReceiver;
    private RecyclerView mRecyclerView;

    /**
     * This field is null until the first successful readOrder reply. The call button checks it.
     */
    private ServiceDetail.OrderInfo orderInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moto_do_arrived);
        findViewById(R.id.layout_help_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView = findViewById(R.id.recycler_view_shop);
        ImageView callShop = findViewById(R.id.phone_icon);
        customerPhone = findViewById(R.id.shop_phone_number);
        price = findViewById(R.id.total_price);
        customerName = findViewById(R.id.shop_name);
        itemFee = findViewById(R.id.total_fee);
        servicePrice = findViewById(R.id.service_price);
        vatTv = findViewById(R.id.vat);
        mRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        itemsOrders = new ArrayList<>();
        // This first load is asynchronous, so the views keep their layout defaults until the reply
        // arrives.
        loadMenu();
        final String clientPhone = getIntent().getStringExtra("clientPhone");
        callShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling works only after the order has loaded. The request code must match the
                // check in onRequestPermissionsResult.
                if (orderInfo != null)
                    Utils.callActionPerform(MenuActivity.this, clientPhone, Utils.MAKE_ACTION_CALL_TYPE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The call is placed only for the call request code, when the first permission in the
        // result is granted. The number comes again from the "clientPhone" extra.
        if (requestCode == Utils.MAKE_ACTION_CALL_TYPE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Utils.doCall(this, getIntent().getStringExtra("clientPhone"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is rebuilt on every resume so menu updates are caught while the screen is
        // shown.
        initUpdateMenuReceiver();
    }

    // shows the menu update notification and reloads the menu
    private void initUpdateMenuReceiver() {
        IntentFilter filter = new IntentFilter("com.sellezo.android.intent.action.NOTIFICATION_UPDATE_MENU");
        // Any earlier receiver is unregistered first, so repeated resumes never leave two
        // receivers registered at once.
        if (updateMenuReceiver != null) {
            unregisterReceiver(updateMenuReceiver);
        }
        updateMenuReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The notice text comes from the broadcast's "notification_service" extra. The
                // menu is then fetched again so the list and totals match the server.
                Utils.alertMessage(null, intent.getStringExtra("notification_service"), MenuActivity.this);
                loadMenu();
            }
        };
        registerReceiver(updateMenuReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateMenuReceiver);
    }

    private void loadMenu() {
        // If the extra is missing, order id 0 is requested.
        int orderId = getIntent().getIntExtra("orderId", 0);
        String clientName = getIntent().getStringExtra("clientName");
        String clientPhone = getIntent().getStringExtra("clientPhone");
        ServiceAPI service = ServiceGenerator.createServiceLaravel(ServiceAPI.class,
                Utils.getUserData(this, "apiToken"));
        Call<JsonElement> callreadOrder = service.readOrder(orderId);
        callreadOrder.enqueue(new TaskCallback(new ResponseListener() {
            @Override
            public void onSuccess(JsonElement response) {
                // The order comes from the "data" object of the reply. Its items back a new
                // adapter on each load.
                JsonObject jsonObject = response.getAsJsonObject();
                JsonObject data = jsonObject.getAsJsonObject("data");
                orderInfo = new Gson().fromJson(data, ServiceDetail.OrderInfo.class);

                itemsOrders = orderInfo.getItems();

                RecyclerViewShopAdapter mAdapter = new RecyclerViewShopAdapter(MenuActivity.this, itemsOrders);
                mRecyclerView.setAdapter(mAdapter);
                customerName.setText(String.format("%s : %s",getString(R.string.client_name), clientName));
                customerPhone.setText(String.format("%s %s",getString(R.string.tel), clientPhone));

                // The total is the discounted item fee plus the service price plus the VAT amount.
                // For example, 10.00 + 1.50 + 1.15 shows "12.65 $", depending on
                // Utils.formatDecimal.
                price.setText(String.format("%s : %s $",getString(R.string.my_wallet_total),
                        Utils.formatDecimal(orderInfo.getTotalFeeAfterDiscount().floatValue()+orderInfo.getServicePrice().floatValue()+orderInfo.getVatValue())));
                itemFee.setText(String.format("%s : %s $",getString(R.string.food_price), Utils.formatDecimal(orderInfo.getTotalFeeAfterDiscount().floatValue())));

                servicePrice.setText(String.format("%s : %s $",getString(R.string.service_price), Utils.formatDecimal(orderInfo.getServicePrice().floatValue())));
                // Locale.US keeps the digits ASCII. "%d%%" prints the VAT rate followed by a
                // literal percent sign, so a rate of 10 shows "(10%)".
                vatTv.setText(String.format(Locale.US, "%s(%d%%) : %s $",getString(R.string.tax), orderInfo.getVatPercentage(),
                        Utils.formatDouble(orderInfo.getVatValue())));

            }

            @Override
            public void onError(String errorMsg) {

            }
        }));
    }
}
