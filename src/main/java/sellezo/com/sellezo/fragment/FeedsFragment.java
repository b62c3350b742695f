/*
 * Shows the driver's feed list. On each view creation it requests the first ten feeds for the
 * stored driverId, newest id first, and fills a RecyclerView with a FeedsAdapter. An empty-state
 * text is shown when the list comes back empty or the request fails. Because the request is made
 * in onCreateView, every recreated view fetches again.
 */
package sellezo.com.sellezo.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import sellezo.com.sellezo.R;
import sellezo.com.sellezo.adapter.FeedsAdapter;
import sellezo.com.sellezo.api.ResponseListener;
import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.TaskCallback;
import sellezo.com.sellezo.model.Feed;
import sellezo.com.sellezo.utils.DataUtil;
import sellezo.com.sellezo.utils.Utils;

public class FeedsFragment extends Fragment {
    /**
     * The arguments Bundle is empty; the fragment reads everything it needs from the user store
     * when its view is built.
     */
    public static FeedsFragment newInstance() {
        Bundle args = new Bundle();
        FeedsFragment fragment = new FeedsFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.feeds_layout, container, false);
        final RecyclerView recyclerView = v.findViewById(R.id.feeds_list);
        recyclerView.setHasFixedSize(true);
        final TextView emptyText = v.findViewById(R.id.empty_text);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        final String driverId = Utils.getUserData(getActivity(), "driverId");
        // Paging and sorting go in one map with a nested Sort map. Offset 0 and Limit 10 ask for a
        // single page, ordered by id descending. No later page is ever requested.
        HashMap<String, Object> params = new HashMap<>();
        params.put("Offset", 0);
        params.put("Limit", 10);
        params.put("user_id", driverId);
        HashMap<String, Object> sortParams = new HashMap<>();
        sortParams.put("Column", "id");
        sortParams.put("Direction", "DESC");
        params.put("Sort", sortParams);

        ServiceAPI serviceLaravel = ServiceGenerator.createServiceLaravel(ServiceAPI.class, Utils.getUserData(getActivity(), "apiToken"));
        // The callbacks use the recyclerView and emptyText captured from this view. The adapter is
        // attached only after the response arrives, so the list stays blank until then.
        serviceLaravel.getFeeds(params).enqueue(new TaskCallback(new ResponseListener() {
            @Override
            public void onSuccess(JsonElement content) {
                // content is cast to JsonObject, so the response body must be a JSON object for
                // DataUtil.readFeeds to read.
                List<Feed> feedList = DataUtil.readFeeds((JsonObject) content);
                FeedsAdapter adapter = new FeedsAdapter(feedList, getActivity());
                recyclerView.setAdapter(adapter);
                // emptyText is only ever made visible here, never hidden. Its starting visibility
                // comes from feeds_layout.
                if (feedList.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String error) {
                // On error no adapter is set, so only the empty text shows.
                emptyText.setVisibility(View.VISIBLE);
            }
        }));
        return v;
    }
}
