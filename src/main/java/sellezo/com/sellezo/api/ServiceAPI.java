/*
 * Declares Retrofit endpoints for service history, news, config, services, orders, device tokens,
 * top-up history and news-feed likes. Paths starting with "/wp-json/" resolve from the host root
 * of the base URL, while "tos/api/..." paths are appended to the base URL's own path. Calls
 * declared with model types get Gson-parsed bodies; the rest return a raw JsonElement for the
 * caller to read.
 */
package sellezo.com.sellezo.api;

import com.google.gson.JsonElement;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import sellezo.com.sellezo.model.request.FindHistoryRequestModel;
import sellezo.com.sellezo.model.request.QueryRequestModel;
import sellezo.com.sellezo.model.request.UploadImageRequestModel;
import sellezo.com.sellezo.model.response.DownloadImageResponseModel;
import sellezo.com.sellezo.model.response.FindHistoryResponseModel;
import sellezo.com.sellezo.model.response.GetUserDetailResponseModel;

public interface ServiceAPI {
    @POST("/wp-json/tostov/v1/services/findhistory")
    Call<FindHistoryResponseModel> getDriverServiceHistory(@Body FindHistoryRequestModel requestModel);

    @GET("tos/api/drivernews")
    Call<JsonElement> drivernews();

    @GET("tos/api/config")
    Call<JsonElement> readConfig();

    @GET("tos/api/service/{serviceId}")
    Call<JsonElement> readService(@Path("serviceId") int serviceId);

    @GET("tos/api/order/{orderId}")
    Call<JsonElement> readOrder(@Path("orderId")int orderId);

    /**
     * The map is serialized by the Gson converter as a flat JSON object of string pairs and sent
     * with PUT for the user id in the path.
     */
    @PUT("tos/api/devicetoken/{user_id}")
    Call<JsonElement> updateFirebaseToken(@Path("user_id") String userId, @Body HashMap<String, String> params);

    @POST("tos/api/topupHistory/query")
    Call<JsonElement> getTopupHistory(@Body QueryRequestModel requestModel);

    @GET("/wp-json/tostov/v1/user/get/detail/{mClientId}")
    Call<GetUserDetailResponseModel> getUserDetailInformation(@Path("mClientId") long mClientId);

    @POST("/wp-json/tostov/v1/user/uploadphoto")
    Call<DownloadImageResponseModel> getUserImage(@Body UploadImageRequestModel requestModel);

    @POST("tos/api/service/query")
    Call<JsonElement> getTransactionHistory(@Body QueryRequestModel queryRequestModel);

    /**
     * The feed query body is a free-form map, so only the keys the caller puts in it reach the
     * server.
     */
    @POST("tos/api/newsFeed/query")
    Call<JsonElement> getFeeds(@Body HashMap<String,Object> body);

    /**
     * A like is created by posting a report and undone by deleting that report by its id.
     */
    @POST("tos/api/newsFeedReport")
    Call<JsonElement> submitLike(@Body HashMap<String,Object> body);

    @DELETE("tos/api/newsFeedReport/{reportId}")
    Call<JsonElement> removeLike(@Path(value = "reportId") String reportId);
}
