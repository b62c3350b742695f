/*
 * Declares Retrofit calls to Google Maps web services: reverse geocoding of a "lat,lng" string
 * with or without an API key, directions between an origin and a destination, and a distance
 * matrix. Paths start with "/", so Retrofit resolves them from the host root of the base URL, and
 * each @Query argument is appended to the query string.
 */
package sellezo.com.sellezo.api;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import sellezo.com.sellezo.model.DirectionResults;

public interface GoogleMapDirectionAPI {
    @GET("/maps/api/geocode/json")
    Call<JsonElement> getAddressName(@Query("latlng") String latlng,
                                     @Query("language") String language,
                                     @Query("key") String key);

    @GET("/maps/api/geocode/json")
    Call<JsonElement> getAddressNameWithoutKey(@Query("latlng") String latlng,
                                               @Query("language") String language);

    /**
     * Directions replies are parsed into DirectionResults; the other calls hand back raw JSON.
     */
    @GET("/maps/api/directions/json")
    Call<DirectionResults> getMapDirection(@Query("sensor") String sensor,
                                           @Query("origin") String start,
                                           @Query("destination") String end,
                                           @Query("key") String key);
    @GET("/maps/api/distancematrix/json")
    Call<JsonElement> getMapDistance(@Query("key") String key,
                                     @Query("origins") String origins,
                                     @Query("destinations") String destinations);
}
