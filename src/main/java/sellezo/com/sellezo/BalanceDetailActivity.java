/*
 * Shows a driver's remaining balance and a list of finished-trip charges and top-ups, fetched in
 * 15-day windows going back in time. Each window fires a transaction-history request and a top-up
 * request with the same start and end dates. Each callback turns rows into ItemTransaction entries
 * in the shared sections buffer, bumps its own counter and moves startDate back to endDate.
 * setupList merges the buffer into the adapter only once both counters match. Scrolling to the
 * bottom opens the next window while the adapter holds fewer rows than the server totals summed
 * into totalItems.
 */
package sellezo.com.sellezo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import sellezo.com.sellezo.adapter.BalanceAdapter;
import sellezo.com.sellezo.api.ResponseListener;
import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.TaskCallback;
import sellezo.com.sellezo.model.ItemTransaction;
import sellezo.com.sellezo.model.request.QueryRequestModel;
import sellezo.com.sellezo.utils.Utils;

public class BalanceDetailActivity extends AppCompatActivity {

    /**
     * Newer edge of the current query window; it starts at now and each response moves it back to
     * endDate.
     */
    private long startDate = Calendar.getInstance().getTimeInMillis();
    /**
     * Older edge of the window: 15 days in milliseconds, 15*24*60*60*1000 = 1,296,000,000, which
     * still fits in an int, subtracted from startDate.
     */
    private long endDate = startDate - (15 * 24 * 60 * 60 * 1000);
    private BalanceAdapter adapter;
    private ServiceAPI serviceAPI;

    /**
     * Buffer for the rows of the window in flight; both callbacks fill it and setupList empties it
     * after copying the rows into the adapter.
     */
    private List<ItemTransaction> sections = new ArrayList<>();

    /**
     * Sum of total_rows from the first response of each request; compared with adapter.getCount()
     * to decide whether another window should be requested.
     */
    private int totalItems;
    /**
     * Number of answered transaction-history requests, counting both success and error; setupList
     * pairs it with topupCount.
     */
    private int serviceCount = 0;
    private int topupCount = 0;
    private ProgressBar progressBar;
    /**
     * True from a scroll-triggered load until setupList merges that window, so repeated onScroll
     * calls do not queue duplicate requests.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_detail);

        progressBar = findViewById(R.id.progress);
        ListView listView = findViewById(R.id.remain_balance_list);
        adapter = new BalanceAdapter(this, R.layout.balance_item, new ArrayList<ItemTransaction>());
        listView.setAdapter(adapter);
        serviceAPI = ServiceGenerator.createServiceLaravel(ServiceAPI.class,
                Utils.getUserData(this, "apiToken"));

        // Both requests read startDate and endDate now, before either callback moves startDate, so
        // they query the same window.
        loadItemsService();
        loadTopUpHistory();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Fires when the last row is visible; the non-zero check keeps an empty list from
                // starting a load before the first window arrives.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount != 0) {
                    if (!isLoading) {
                        // Stops paging once the adapter holds as many rows as the servers reported
                        // in total.
                        if (adapter.getCount() < totalItems) {
                            progressBar.setVisibility(View.VISIBLE);
                            isLoading = true;

                            //request extra data
                            endDate = startDate - (15 * 24 * 60 * 60 * 1000);
                            // The callbacks already moved startDate to the old endDate, so the
                            // endDate just recomputed shifts the window 15 days further back, e.g.
                            // from [now-15d, now] to [now-30d, now-15d].
                            loadItemsService();
                            loadTopUpHistory();
                        }
                    }

                }
            }
        });

        // The balance arrives as an intent extra and shows as 0 when absent.
        double balance = getIntent().getDoubleExtra("balance", 0d);
        TextView balanceTV = findViewById(R.id.balance_tv);
        balanceTV.setText(String.format("%s : %s %s", getString(R.string.remain_balance),
                Utils.priceFormatter(balance),
                getString(R.string.riels)));
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void loadItemsService() {

        // The query covers startDate back to endDate for the driver id and vehicle type kept in
        // user data.
        QueryRequestModel historyRequestModel = Utils.historyQueryParams(
                Utils.getUserData(this, "driverId"),
                Utils.getUserData(this, "vehicleType"),
                startDate,
                endDate);

        serviceAPI.getTransactionHistory(historyRequestModel).enqueue(new TaskCallback(new ResponseListener() {
            @Override
            public void onSuccess(JsonElement response) {
                // total_rows is read only from the first successful object response, while
                // serviceCount is still 0, so later pages do not add it again.
                if (!response.isJsonNull())
                    if (response instanceof JsonObject && serviceCount == 0) {
                        JsonObject object = (JsonObject) response;
                        int count = object.get("total_rows").getAsInt();

                        totalItems += count;
                    }

                // The counter and startDate advance before parsing, so the pairing in setupList
                // and the next window stay in step.
                serviceCount++;
                startDate = endDate;
                progressBar.setVisibility(View.INVISIBLE);

                if (response instanceof JsonObject) {
                    JsonObject responseObject = response.getAsJsonObject();
                    JsonArray array = responseObject.getAsJsonArray("data");
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject itemJSONObj = array.get(i).getAsJsonObject();
                        // Only rows whose status is END TRIP become list items; other rows are
                        // skipped.
                        if (itemJSONObj.get("status").getAsString().equals("END TRIP")) {

                            ItemTransaction item = new ItemTransaction();
                            item.setId(itemJSONObj.get("id").getAsInt());

                            JsonElement end_trip_date = itemJSONObj.get("end_trip_date");
                            // end_trip_date may be JSON null; in that case the item's create date
                            // is left unset.
                            if (!end_trip_date.isJsonNull()) {
                                item.setCreateDate(end_trip_date.getAsString());
                            }

                            item.setItemType("SERVICE");
                            // Text1 wraps the service price in an HTML font tag with a red colour,
                            // while top-ups use green.
                            String colorText = "<font color='#F44336'>" + itemJSONObj.get("service_price").getAsDouble() + " " + getString(R.string.riels) + "</font>";
                            String textOne = getString(R.string.trip_service) + " " + colorText;
                            item.setText1(textOne);
                            item.setText2(getString(R.string.order_no) + " " + item.getId());
                            item.setText3(item.getCreateDate());
                            sections.add(item);
                        }
                    }
                    // Called after every successful object response; it does nothing until the
                    // top-up side has answered the same number of times.
                    setupList();
                    Log.d("length_history", "" + array.size());
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Errors still advance startDate and the counter, so the window counts as answered
                // and setupList can flush what the other request buffered.
                startDate = endDate;
                serviceCount++;
                progressBar.setVisibility(View.INVISIBLE);
                setupList();
            }
        }));
    }


    private void loadTopUpHistory() {

        QueryRequestModel topupRequestModel = Utils.topUpQueryParams(
                Utils.getUserData(this, "driverId"),
                Utils.getUserData(this, "vehicleType"),
                startDate,
                endDate);

        serviceAPI.getTopupHistory(topupRequestModel).enqueue(new TaskCallback(new ResponseListener() {
            @Override
            public void onSuccess(JsonElement response) {
                // As on the service side, total_rows is added only from the first answer.
                if (topupCount == 0) {
                    JsonObject object = response.getAsJsonObject();
                    int count = object.get("total_rows").getAsInt();
                    totalItems += count;
                }

                topupCount++;
                startDate = endDate;
                if (response instanceof JsonObject) {
                    JsonObject responseObject = response.getAsJsonObject();
                    JsonArray array = responseObject.getAsJsonArray("data");
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject itemJSONObj = array.get(i).getAsJsonObject();

                        ItemTransaction item = new ItemTransaction();
                        item.setId(itemJSONObj.get("id").getAsInt());
                        // Top-up rows take their date from created_at and get no text2 or text3.
                        item.setCreateDate(itemJSONObj.get("created_at").getAsString());
                        item.setItemType("TOPUP");
                        String colorText = "<font color='#018b04'>" + itemJSONObj.get("amount").getAsString() + " " + getString(R.string.riels) + "</font>";
                        String textOne = getString(R.string.debit) + " " + colorText;
                        item.setText1(textOne);
                        sections.add(item);
                    }
                    Log.d("length_topup", "" + array.size());
                    setupList();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Same bookkeeping as the service error path, which keeps the two counters equal
                // once both requests have answered.
                topupCount++;
                startDate = endDate;
                setupList();
            }
        }));
    }

    /**
     * Runs only after both requests for a window have answered. It sorts that page newest first,
     * appends it to the adapter and clears the buffer. Earlier pages are not re-sorted. Only then
     * may scrolling ask for the next window.
     */
    private void setupList() {
        // Example: if the service request answers first (1 vs 0), nothing happens. When the top-up
        // request then answers (1 vs 1), the buffered rows of both are merged.
        if ((serviceCount) == (topupCount)) {
            isLoading = false;
            Collections.sort(sections, new Comparator<ItemTransaction>() {
                @Override
                public int compare(ItemTransaction first,
                                   ItemTransaction second) {
                    if (first.getCreateDate() != null && second.getCreateDate() != null) {
                        Date firstCreateDate = Utils.convertDateFromServerToApp(first.getCreateDate());
                        Date secondCreateDate = Utils.convertDateFromServerToApp(second.getCreateDate());
                        // The arguments are swapped so the newest date comes first.
                        return secondCreateDate.compareTo(firstCreateDate);
                    } else {
                        // Rows without a date go last.
                        return first.getCreateDate() != null ? -1 : second.getCreateDate() != null ? 1 : 0;
                    }
                }

            });
            adapter.addAll(sections);
            adapter.notifyDataSetChanged();
            // sections is reused for every window; without clearing it, the next merge would add
            // these rows to the adapter a second time.
            sections.clear();
            Log.d("list_count", "" + adapter.getCount());
        }
    }
}
