/*
 * Declares Retrofit endpoints for user accounts and trips: login, registration, phone and SMS
 * verification, password reset and change, online status, feedback, accepting and updating a
 * service, logout, and user and service updates. The "/wp-json/tostov/v1/..." paths resolve from
 * the host root of the base URL and return typed response models parsed by Gson. The "tos/api/..."
 * paths are appended to the base URL's own path and return raw JSON.
 */
package sellezo.com.sellezo.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import sellezo.com.sellezo.model.ChangePasswordModel;
import sellezo.com.sellezo.model.ChangePasswordResponseModel;
import sellezo.com.sellezo.model.ConfirmPhoneNumberModel;
import sellezo.com.sellezo.model.ConfirmPhoneNumberResponeModel;
import sellezo.com.sellezo.model.UserOnlineModel;
import sellezo.com.sellezo.model.UserSignInModel;
import sellezo.com.sellezo.model.UserSignInResponseModel;
import sellezo.com.sellezo.model.UserSignUpModel;
import sellezo.com.sellezo.model.UserSignUpResponseModel;
import sellezo.com.sellezo.model.VerifyCodeModel;
import sellezo.com.sellezo.model.VerifyCodeResponeModel;
import sellezo.com.sellezo.model.request.CustomerCareRequestModel;
import sellezo.com.sellezo.model.request.DriverAcceptServiceRequestModel;
import sellezo.com.sellezo.model.request.ServiceUpdateStatusRequestModel;
import sellezo.com.sellezo.model.response.CustomerCareResponseModel;
import sellezo.com.sellezo.model.response.DriverAcceptServiceResponseModel;
import sellezo.com.sellezo.model.response.LogoutResponseModel;
import sellezo.com.sellezo.model.response.ServiceUpdateResponseModel;
import sellezo.com.sellezo.model.response.UserDetailResponseModel;

public interface UserAPI {
    @POST("/wp-json/tostov/v1/user/login")
    Call<UserSignInResponseModel> login(@Body UserSignInModel requestModel);

    @POST("/wp-json/tostov/v1/user/forgotpassword")
    Call<ConfirmPhoneNumberResponeModel> resetPasswordConfirmPhoneNumber(@Body ConfirmPhoneNumberModel requestModel);

    @POST("/wp-json/tostov/v1/user/register")
    Call<UserSignUpResponseModel> signup(@Body UserSignUpModel requestModel);

    @POST("/wp-json/tostov/v1/user/online")
    Call<UserDetailResponseModel> updateOnline(@Body UserOnlineModel requestModel);

    /**
     * verifyCode and verifyCodeResetPassword take the same request and response types and differ
     * only in their endpoint path.
     */
    @POST("/wp-json/tostov/v1/user/verify")
    Call<VerifyCodeResponeModel> verifyCode(@Body VerifyCodeModel requestModel);

    @POST("/wp-json/tostov/v1/user/verifysms")
    Call<VerifyCodeResponeModel> verifyCodeResetPassword(@Body VerifyCodeModel requestModel);

    @POST("/wp-json/tostov/v1/user/newpassword")
    Call<ChangePasswordResponseModel> changePassword(@Body ChangePasswordModel requestModel);

    @POST("/wp-json/tostov/v1/user/feedback")
    Call<CustomerCareResponseModel> getCustomerCare(@Body CustomerCareRequestModel requestModel);

    /**
     * The service id travels in the path while the accept details travel in the JSON body.
     */
    @POST("/wp-json/tostov/v1/services/{mServiceId}")
    Call<DriverAcceptServiceResponseModel> getDriverAccept(@Path("mServiceId") long mServiceId, @Body DriverAcceptServiceRequestModel requestModel);

    @POST("/wp-json/tostov/v1/services/update")
    Call<ServiceUpdateResponseModel> getArriveTrip(@Body ServiceUpdateStatusRequestModel requestModel);

    /**
     * Logout posts with no body parameter, so the request carries only what the client itself
     * adds.
     */
    @POST("/wp-json/tostov/v1/user/logout")
    Call<LogoutResponseModel> getUserLogout();

    @GET("tos/api/user/{user_id}")
    Call<JsonElement> userDetail(@Path("user_id") String userId);

    /**
     * The body is a free-form map serialized as a JSON object, so only the keys the caller puts in
     * it are sent.
     */
    @PUT("tos/api/user/{user_id}")
    Call<JsonElement> updateVisibility(@Path("user_id") String userId, @Body HashMap<String, Object> body);

    /**
     * Unlike the other raw calls this one is typed as JsonObject, so a reply that is not a JSON
     * object fails to convert.
     */
    @PUT("tos/api/service/{mServiceId}")
    Call<JsonObject> updateServiceLaravel(@Path("mServiceId") long mServiceId, @Body Map<String, Object> body);
}
