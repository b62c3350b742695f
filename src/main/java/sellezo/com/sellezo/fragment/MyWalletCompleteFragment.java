/*
 * Loads the driver's transaction history from the server when the fragment is created and lists
 * it. Tapping a row opens a trip screen chosen by the service's type and status. onCreate starts
 * the request using the driver id, vehicle type and token from stored user data. Its callback
 * fills the shared histories list and attaches an adapter to the listView set up in onCreateView.
 * The adapter and the click handler read that same list, so a row position maps straight to its
 * model.
 */
package sellezo.com.sellezo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sellezo.com.sellezo.EndTripActivity;
import sellezo.com.sellezo.MotoDobEndTripActivity;
import sellezo.com.sellezo.MotoDobStartTripActivity;
import sellezo.com.sellezo.MyWalletCompleteDetailActivity;
import sellezo.com.sellezo.R;
import sellezo.com.sellezo.StartTripActivity;
import sellezo.com.sellezo.adapter.MyWorkAdapter;
import sellezo.com.sellezo.api.ResponseListener;
import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.TaskCallback;
import sellezo.com.sellezo.model.response.ServiceModel;
import sellezo.com.sellezo.utils.Utils;

public class MyWalletCompleteFragment extends Fragment {

    /**
     * Maps a status to the activity to open for services whose type is not TOSEAT; END TRIP and
     * CANCELLED both open the detail screen.
     */
    public static final Map<String, Class> tuktukMapActivity = new HashMap<>();
    /**
     * The same table for TOSEAT services, with the moto-dob start and end screens for the two
     * active states.
     */
    public static final Map<String, Class> motoDobMapActivity;

    static {
        tuktukMapActivity.put("ACCEPTED", StartTripActivity.class);
        tuktukMapActivity.put("START TRIP", EndTripActivity.class);
        tuktukMapActivity.put("END TRIP", MyWalletCompleteDetailActivity.class);
        tuktukMapActivity.put("CANCELLED", MyWalletCompleteDetailActivity.class);

        motoDobMapActivity = new HashMap<>();
        motoDobMapActivity.put("ACCEPTED", MotoDobStartTripActivity.class);
        motoDobMapActivity.put("START TRIP", MotoDobEndTripActivity.class);
        motoDobMapActivity.put("END TRIP", MyWalletCompleteDetailActivity.class);
        motoDobMapActivity.put("CANCELLED", MyWalletCompleteDetailActivity.class);
    }

    private ListView listView;


    private Utils utils;
    public static MyWalletCompleteFragment newInstance() {
        return new MyWalletCompleteFragment();
    }
    /**
     * Rows are appended in response order, so a tapped position indexes the matching model here.
     */
    private ArrayList<ServiceModel> histories = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = new Utils();
        final Activity activity = getActivity();

        // Without an attached activity the stored user data can't be read, so no request is made.
        if (activity == null) {
            return;
        }

        String driverId = Utils.getUserData(activity, "driverId");
        String vehicleType = Utils.getUserData(activity, "vehicleType");
        String apiToken = Utils.getUserData(activity, "apiToken");
        ServiceGenerator.createServiceLaravel(ServiceAPI.class, apiToken)
            .getTransactionHistory(Utils.buildFilter(driverId, vehicleType))
            .enqueue(new TaskCallback(new ResponseListener(){

                @Override
                public void onSuccess(JsonElement data) {
                    // A response that is not a JSON object is ignored and the list stays empty.
                    if (data instanceof JsonObject) {
                        // The reply arrives asynchronously; if the fragment has been detached by
                        // then, nothing is touched.
                        if (getActivity() == null) {
                            return;
                        }

                        JsonObject jsonObject = data.getAsJsonObject();
                        JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                        // Each element of the data array becomes one ServiceModel through Gson; an
                        // empty array adds no rows.
                        for (int i = 0 ; i < jsonArray.size(); i++) {
                            JsonElement element = jsonArray.get(i);
                            Gson gson = new Gson();
                            ServiceModel serviceModel = gson.fromJson(element, ServiceModel.class);
                            histories.add(serviceModel);
                        }

                        // Replaces the adapter set in onCreateView so the newly added rows are
                        // shown.
                        MyWorkAdapter adapter = new MyWorkAdapter(getActivity(), R.layout.list_view_item, histories);
                        listView.setAdapter(adapter);
                    }
                }

                @Override
                public void onError(String error) {

                }

            }));
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_my_wallet_completed_tab, container, false);

        listView = root.findViewById(R.id.list_item);
        // A view created again shows the rows already loaded.
        listView.setAdapter(new MyWorkAdapter(getActivity(), R.layout.list_view_item, histories));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServiceModel model = histories.get(position);
                // Failed services have no screen to open, so taps on them do nothing.
                if ("FAILED".equals(model.getStatus())) {
                    return;
                }
                
                // For example, a TOSEAT service in status ACCEPTED opens MotoDobStartTripActivity,
                // while any other type in START TRIP opens EndTripActivity.
                Intent intent = new Intent(getContext(), model.getType().equals("TOSEAT") ? motoDobMapActivity.get(model.getStatus()) : tuktukMapActivity.get(model.getStatus()));
                intent.putExtra("serviceItem", model);
                intent.putExtra("serviceId", model.getId());
                startActivity(intent);
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the loading indicator tied to the host activity when the view goes away.
        utils.dismissLoading(getActivity());
    }
}
