/*
 * Fetches a route between two points from a directions web service through Retrofit and draws it
 * on a GoogleMap. Callers set at least map, key, from and to with the chained setters, then call
 * execute(). execute() builds the service proxy once per instance and enqueues the request with
 * this object as its Retrofit callback. A 2xx reply goes to onDrowPolyLine, which hands the raw
 * results to the optional route listener, draws the first leg of the first route with optional
 * markers, moves the camera, and reports to the optional callback. That callback also receives
 * HTTP, network and drawing errors.
 */
package sellezo.com.sellezo.controller;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sellezo.com.sellezo.api.GoogleMapDirectionAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.GoogleDirectionControllerCallBack;
import sellezo.com.sellezo.model.DirectionResults;
import sellezo.com.sellezo.utils.PolyLineUtils;
import sellezo.com.sellezo.utils.Utils;

public class GoogleDirectionController implements Callback<DirectionResults> {

    /**
     * Receives the parsed results before anything is drawn, even when the route turns out empty or
     * drawing then fails.
     */
    public interface OnRouteMapResultListener {
        void onDrawRouteResult(DirectionResults results);
    }

    /**
     * Starts as the shared default base URL. url() changes it, but only before the first
     * execute(), because after that the proxy is cached in api.
     */
    private String googleDirectionBaseApi = ServiceGenerator.googleDirectionBaseApi;
    private GoogleMapDirectionAPI api;
    private String key;
    private GoogleDirectionControllerCallBack callback;
    private LatLng origin;
    private String originLatLng;
    private LatLng destination;
    private String destinationLatLng;
    private LatLng zoomLatLong;
    /**
     * Drawable resource ids; null means that marker is not added.
     */
    private Integer originMarkerId;
    private Integer destinationMarkerId;
    /**
     * Polyline defaults, read only when the reply is drawn, so color() and width() take effect
     * until then.
     */
    private int color = Color.BLUE;
    private int width = 5;
    private GoogleMap mMap;

    private OnRouteMapResultListener mListener;
    private String originLocationName;
    private String destLocationName;

    public GoogleDirectionController() {

    }

    public GoogleDirectionController(OnRouteMapResultListener mListener) {
        this.mListener = mListener;
    }

    public GoogleDirectionController originTitle(String originLocationName) {
        this.originLocationName = originLocationName;
        return this;
    }

    public GoogleDirectionController destTitle(String destLocationName) {
        this.destLocationName = destLocationName;
        return this;
    }

    public GoogleDirectionController originMarker(Integer resId) {
        originMarkerId = resId;
        return this;
    }

    public GoogleDirectionController destinationMarker(Integer resId) {
        destinationMarkerId = resId;
        return this;
    }

    public GoogleDirectionController map(GoogleMap map) {
        mMap = map;
        return this;
    }

    public GoogleDirectionController url(String baseApi) {
        googleDirectionBaseApi = baseApi;
        return this;
    }

    public GoogleDirectionController key(@NonNull String key) {
        this.key = key;
        return this;
    }

    public GoogleDirectionController from(@NonNull LatLng start) {
        origin = start;
        // Stored as "lat,lng" with Java's default double formatting, e.g. LatLng(12.5, 77.25)
        // gives "12.5,77.25"; this string is what the request sends as the origin.
        originLatLng = new StringBuilder(origin.latitude + "," + origin.longitude).toString();
        return this;
    }

    public GoogleDirectionController to(@NonNull LatLng end) {
        destination = end;
        destinationLatLng = new StringBuilder(destination.latitude + "," + destination.longitude).toString();
        return this;
    }

    public GoogleDirectionController zoomTo(@NonNull LatLng latLng) {
        zoomLatLong = latLng;
        return this;
    }

    public GoogleDirectionController color(@NonNull int color) {
        this.color = color;
        return this;
    }

    public GoogleDirectionController width(@NonNull int width) {
        this.width = width;
        return this;
    }

    public GoogleDirectionController callBack(@NonNull GoogleDirectionControllerCallBack callBack) {
        this.callback = callBack;
        return this;
    }

    /**
     * Requires from() and to() first, since the request reads originLatLng and destinationLatLng.
     * An exception while building or enqueuing goes only to Utils.issueError, never to the
     * callback.
     */
    public void execute() {
        try {
            if (api == null) {
                // The generator's base URL is switched before createService so the proxy targets
                // googleDirectionBaseApi; ServiceController switches it back to API_BASE_URL
                // before each of its own requests.
                ServiceGenerator.changeApiBaseUrl(googleDirectionBaseApi);
                api = ServiceGenerator.createService(GoogleMapDirectionAPI.class);
            }
            Call<DirectionResults> call = api.getMapDirection("true", originLatLng, destinationLatLng, key);
            // Asynchronous; the answer arrives in onResponse or onFailure below, which Retrofit on
            // Android runs on the main thread, where the map may be touched.
            call.enqueue(this);
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    public void onResponse(Call<DirectionResults> call, Response<DirectionResults> response) {
        try {
            // Only 2xx replies reach the listener and drawing; otherwise the callback gets the
            // HTTP reason phrase and the map is left unchanged.
            if (response.isSuccessful()) {
                onDrowPolyLine(response.body());
            } else {
                if (callback != null) {
                    callback.onError(response.message());
                }
            }
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    public void onFailure(Call<DirectionResults> call, Throwable t) {
        if (callback != null) {
            callback.onError(t.getMessage());
        }
    }

    private void onDrowPolyLine(DirectionResults directionResults) {
        if (mListener != null) {
            mListener.onDrawRouteResult(directionResults);
        }

        try {
            ArrayList<LatLng> polyLineList = new ArrayList<>();

            // Only the first route and its first leg are used; alternative routes and later legs
            // are ignored.
            if (directionResults.getRoutes().size() > 0) {
                DirectionResults.Route route = directionResults.getRoutes().get(0);
                if (route.getLegs().size() > 0) {
                    List<DirectionResults.Steps> steps = route.getLegs().get(0).getSteps();

                    // Each step adds its start point, its decoded polyline points, then its end
                    // point, in order. For example, two steps whose polylines decode to three
                    // points each yield 2 × (1 + 3 + 1) = 10 points.
                    for (int i = 0; i < steps.size(); i++) {
                        DirectionResults.Steps step = steps.get(i);
                        DirectionResults.Location startLocation = step.getStart_location();
                        polyLineList.add(new LatLng(startLocation.getLat(), startLocation.getLng()));

                        List<LatLng> positions = PolyLineUtils.deCode(step.getPolyline().getPoints());
                        polyLineList.addAll(positions);

                        DirectionResults.Location endLocation = step.getEnd_location();
                        polyLineList.add(new LatLng(endLocation.getLat(), endLocation.getLng()));
                    }
                }
            }

            // With no points, nothing is drawn and the camera stays put, but onSuccess below is
            // still called.
            if (polyLineList.size() > 0) {
                // Adding polyline to the map
                PolylineOptions polyLineOptions = new PolylineOptions().width(width).color(color);

                for (int i = 0; i < polyLineList.size(); i++) {
                    polyLineOptions.add(polyLineList.get(i));
                }
                // Needs map() to have been called. A null map throws here, and the catch below
                // reports it after the route listener has already received the results.
                mMap.addPolyline(polyLineOptions);


                // Placed at the LatLng given to from(), with an empty title when originTitle() was
                // not set.
                if (originMarkerId != null) {
                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.position(origin);
                    markerOption.title(TextUtils.isEmpty(originLocationName) ? "" : originLocationName);
                    markerOption.icon(BitmapDescriptorFactory.fromResource(originMarkerId));
                    mMap.addMarker(markerOption);
                }

                if (destinationMarkerId != null) {

                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.position(destination);
                    markerOption.title(TextUtils.isEmpty(destLocationName) ? "" : destLocationName);
                    markerOption.icon(BitmapDescriptorFactory.fromResource(destinationMarkerId));
                    mMap.addMarker(markerOption);
                }

                // Without zoomTo(), the camera goes to the current destination.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(zoomLatLong == null ? destination : zoomLatLong, 16f));
            }

            // Success is reported only after the polyline, markers and camera move have all been
            // applied without an exception.
            if (callback != null) {
                callback.onSuccess(directionResults);
            }
        } catch (Exception e) {
            // Any exception here, including one from a reply missing the expected fields, is
            // logged and sent to the callback's onError with its message.
            e.printStackTrace();
            Utils.issueError(e.getStackTrace());
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }


}
