/*
 * Sends the app's service, history, customer-care, user-detail and profile-image requests to the
 * backend and routes each reply to one APIResponseCallback. Every request method first points the
 * shared ServiceGenerator at API_BASE_URL and builds a fresh proxy from the caller's phone and
 * password; updateService uses a token instead. It then enqueues the call with an inner Callback.
 * Most inner classes follow one pattern: hand the raw body to onResponse, then call onSuccess when
 * the status is 2xx and the body's code is "success", and otherwise onError with the body's or the
 * HTTP message. Network failures go to onFailure. The no-argument constructor leaves both callback
 * fields null.
 */
package sellezo.com.sellezo.controller;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.api.UserAPI;
import sellezo.com.sellezo.callback.APIResponseCallback;
import sellezo.com.sellezo.model.ServiceDetail;
import sellezo.com.sellezo.model.request.CustomerCareRequestModel;
import sellezo.com.sellezo.model.request.DriverAcceptServiceRequestModel;
import sellezo.com.sellezo.model.request.FindHistoryRequestModel;
import sellezo.com.sellezo.model.request.ServiceUpdateStatusRequestModel;
import sellezo.com.sellezo.model.request.UploadImageRequestModel;
import sellezo.com.sellezo.model.response.CustomerCareResponseModel;
import sellezo.com.sellezo.model.response.DownloadImageResponseModel;
import sellezo.com.sellezo.model.response.DriverAcceptServiceResponseModel;
import sellezo.com.sellezo.model.response.FindHistoryResponseModel;
import sellezo.com.sellezo.model.response.GetUserDetailResponseModel;
import sellezo.com.sellezo.model.response.ServiceModel;
import sellezo.com.sellezo.model.response.ServiceUpdateResponseModel;
import sellezo.com.sellezo.utils.Utils;

public class ServiceController extends AbstractController {


    /**
     * Listener used only by TransactionHistory for its responses; the callback constructor sets it
     * to the same object as callback.
     */
    APIResponseCallback transactionHistoryCallback;

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * Both listener fields receive cb, so all handlers report to one object.
     */
    public ServiceController(APIResponseCallback cb) {
        super(cb);
        transactionHistoryCallback = cb;
    }

    public ServiceController() {
    }

    /**
     * Sends the accept request for serviceId with a proxy built from the given phone and password;
     * the reply is handled by DriverAcceptService.
     */
    public void driverAcceptService(long serviceId, DriverAcceptServiceRequestModel _model, String user_phone, String user_password) {
        try {
            // The shared generator may still point at the directions URL set by
            // GoogleDirectionController, so it is reset before each proxy is built here.
            ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
            userAPI = ServiceGenerator.createService(UserAPI.class, user_phone, user_password);
            Call<DriverAcceptServiceResponseModel> call = userAPI.getDriverAccept(serviceId,_model);
            // Logs the whole request model as JSON under the tag service_request_model.
            Log.d("service_request_model", new Gson().toJson(_model));
            call.enqueue(new DriverAcceptService());
        } catch (Exception e) {
            e.printStackTrace();
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * Updates a service with a free-form field map, authenticating with a token, and interprets
     * the JSON reply by hand instead of through a response model.
     */
    public void updateService(long serviceId, final Map<String, Object> request, String token) {
        try {
            ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
            userAPI = ServiceGenerator.createServiceLaravel(UserAPI.class, token);
            Call<JsonObject> call = userAPI.updateServiceLaravel(serviceId, request);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    if(response.isSuccessful()) {
                        JsonObject jsonObject = response.body();
                        JsonObject dataObject;
                        ServiceDetail data;
                        String updateServiceStatus;
                        String message;
                        // Only a reply whose "success" field is true takes this branch; a missing
                        // or false field falls to the else below.
                        if(jsonObject.has("success") && jsonObject.get("success").getAsBoolean() ) {

                            dataObject= jsonObject.getAsJsonObject("data");
                            // Of all update_status values, only "This service is accepted already"
                            // (in any letter case) triggers a callback: onError with that text.
                            // Other values produce no callback.
                            if( dataObject.has("update_status")) {
                                updateServiceStatus = dataObject.get("update_status").getAsString();
                                if(updateServiceStatus != null && updateServiceStatus.equalsIgnoreCase("This service is accepted already")) {
                                    callback.onError(updateServiceStatus);
                                }
                            } else if(dataObject.has("status")) {
                                data = new Gson().fromJson(jsonObject, ServiceDetail.class);
                                updateServiceStatus = data.getData().getStatus();
                                if(updateServiceStatus!=null && !updateServiceStatus.equals("FAILED")) {
                                    callback.onSuccess(data);
                                } else {
                                    message = dataObject.get("message").getAsString();
                                    callback.onError(message);
                                }
                            }
                        } else {
                            // Without a true "success" flag, the same status test is applied.
                            // onResponse has no try, so a missing data object or message throws
                            // out of it instead of reaching the callback.
                            data = new Gson().fromJson(jsonObject, ServiceDetail.class);
                            if(data.getData().getStatus() != null && !data.getData().getStatus().equals("FAILED")) {
                                callback.onSuccess(data);
                            } else {
                                message = jsonObject.getAsJsonObject("data").get("message").getAsString();
                                callback.onError(message);
                            }
                        }



                    } else {
                        // For non-2xx replies, the "message" field of the JSON error body goes to
                        // onError. A generic text is sent when that body cannot be parsed, and
                        // nothing is sent when there is no error body.
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                            try {

                                JSONObject jsonResponse = new JSONObject(errorBody.string());
                                String errorMessage = jsonResponse.getString("message");
                                callback.onError(errorMessage);
                            } catch (Exception e) {
                                Log.e(e.getClass().getName(), e.getMessage());
                                callback.onError("Something went wrong!");
                            }
                        }

                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    Log.d("data", "fail");
                    // Network failures go to onFailure with the throwable rather than to onError.
                    callback.onFailure(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Utils.issueError(e.getStackTrace());
        }
    }


    /**
     * Sends the model through UserAPI.getArriveTrip; the reply is handled by
     * UpdateServiceArrivedTrip.
     */
    public void serviceArrivedTrip(final ServiceUpdateStatusRequestModel _model, String user_phone, String user_password) {
        try {
            ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
            // A new proxy replaces userAPI on every call, so the field holds the one built from
            // the latest call's credentials.
            userAPI = ServiceGenerator.createService(UserAPI.class, user_phone, user_password);
            Call<ServiceUpdateResponseModel> call = userAPI.getArriveTrip(_model);
            call.enqueue(new UpdateServiceArrivedTrip());
        } catch (Exception e) {
            e.printStackTrace();
            Utils.issueError(e.getStackTrace());
        }
    }



    /**
     * Sends a customer-care request; the reply is handled by CustomerCare.
     */
    public void custormerCare(final CustomerCareRequestModel _model, String user_phone, String user_password) {
        try {
            ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
            userAPI = ServiceGenerator.createService(UserAPI.class, user_phone, user_password);
            Call<CustomerCareResponseModel> call = userAPI.getCustomerCare(_model);
            call.enqueue(new CustomerCare());
        } catch (Exception e) {
            e.printStackTrace();
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * Uses a ServiceAPI proxy, stored in serviceAPI, rather than UserAPI; the reply is handled by
     * DriverServiceHistory.
     */
    public void driverServiceHistory(final FindHistoryRequestModel _model, String user_phone, String user_password) {
        try {
            ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
            serviceAPI = ServiceGenerator.createService(ServiceAPI.class, user_phone, user_password);
            Call<FindHistoryResponseModel> call = serviceAPI.getDriverServiceHistory(_model);
            call.enqueue(new DriverServiceHistory());
        } catch (Exception e) {
            e.printStackTrace();
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * Requests details for userId; the reply is handled by UserDetailInformation.
     */
    public void getUserDetailInformation(long userId, String user_phone, String user_password) {
        try {
            ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
            serviceAPI = ServiceGenerator.createService(ServiceAPI.class, user_phone, user_password);
            Call<GetUserDetailResponseModel> call = serviceAPI.getUserDetailInformation(userId);
            call.enqueue(new UserDetailInformation());
        } catch (Exception e) {
            e.printStackTrace();
            Utils.issueError(e.getStackTrace());
        }
    }



    /**
     * Sends the upload model; the reply is modelled as DownloadImageResponseModel and handled by
     * UploadImageProfile.
     */
    public void getUpdloadImageProfile(final UploadImageRequestModel _model, String user_phone, String user_password) {
        try {
            ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
            serviceAPI = ServiceGenerator.createService(ServiceAPI.class, user_phone, user_password);
            Call<DownloadImageResponseModel> call = serviceAPI.getUserImage(_model);
            call.enqueue(new UploadImageProfile());
        } catch (Exception e) {
            e.printStackTrace();
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * Pattern shared by the model-based handlers: the listener gets onResponse with the body
     * first, then onSuccess or onError.
     */
    public class UploadImageProfile implements Callback<DownloadImageResponseModel> {

        @Override
        public void onResponse(Call<DownloadImageResponseModel> call, Response<DownloadImageResponseModel> response) {
            try {
                // Runs before the status check, so the listener also receives onResponse for
                // failed requests, where Retrofit's body is null.
                callback.onResponse(response.body());
                if (response.isSuccessful()) {
                    // The code must equal "success" exactly, case included. A null body or code
                    // throws, and the catch below then leaves the listener with only the
                    // onResponse call.
                    if (response.body().getCode().equals("success")) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onError(response.body().getMessage());
                    }
                } else {
                    // Sends the HTTP reason phrase, e.g. "Not Found"; unlike updateService, the
                    // error body is not read.
                    callback.onError(response.message());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.issueError(e.getStackTrace());
            }
        }

        @Override
        public void onFailure(Call<DownloadImageResponseModel> call, Throwable t) {
            // Network failures reach onFailure directly, without a preceding onResponse.
            callback.onFailure(t);
        }
    }

    /**
     * Handles user-detail replies with the same onResponse-then-code-check flow as
     * UploadImageProfile.
     */
    public class UserDetailInformation implements Callback<GetUserDetailResponseModel> {

        @Override
        public void onResponse(Call<GetUserDetailResponseModel> call, Response<GetUserDetailResponseModel> response) {
            try {
                callback.onResponse(response.body());
                if (response.isSuccessful()) {
                    // A body whose code is anything other than "success" sends its own message to
                    // onError.
                    if (response.body().getCode().equals("success")) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onError(response.body().getMessage());
                    }
                } else {
                    callback.onError(response.message());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.issueError(e.getStackTrace());
            }
        }

        @Override
        public void onFailure(Call<GetUserDetailResponseModel> call, Throwable t) {
            callback.onFailure(t);
        }
    }

    /**
     * Handles driver-history replies with the same flow as UploadImageProfile.
     */
    public class DriverServiceHistory implements Callback<FindHistoryResponseModel> {

        @Override
        public void onResponse(Call<FindHistoryResponseModel> call, Response<FindHistoryResponseModel> response) {
            try {
                // Because onResponse comes first, a listener that acts on it sees every reply,
                // including errors.
                callback.onResponse(response.body());
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("success")) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onError(response.body().getMessage());
                    }
                } else {
                    callback.onError(response.message());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.issueError(e.getStackTrace());
            }
        }

        @Override
        public void onFailure(Call<FindHistoryResponseModel> call, Throwable t) {
            callback.onFailure(t);
        }
    }

    /**
     * Reports responses through transactionHistoryCallback but failures through callback; both hold
     * the same object only with the callback constructor. onResponse has no try, so a parse error
     * propagates.
     */
    public class TransactionHistory implements Callback<JsonArray> {

        /**
         * Unlike the model-based handlers, no onResponse call precedes onSuccess or onError here.
         */
        @Override
        public void onResponse(@NonNull Call<JsonArray> call, @NonNull Response<JsonArray> response) {
            if(response.isSuccessful()) {
                // The array body is converted with Gson into ServiceModel before being reported.
                ServiceModel data = new Gson().fromJson(response.body(), ServiceModel.class);
                transactionHistoryCallback.onSuccess(data);
            } else {
                transactionHistoryCallback.onError(response.message());
            }
        }

        @Override
        public void onFailure(@NonNull Call<JsonArray> call, @NonNull Throwable t) {
            callback.onFailure(t);
        }
    }

    /**
     * Handles customer-care replies with the same flow as UploadImageProfile.
     */
    public class CustomerCare implements Callback<CustomerCareResponseModel> {

        @Override
        public void onResponse(Call<CustomerCareResponseModel> call, Response<CustomerCareResponseModel> response) {
            try {
                callback.onResponse(response.body());
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("success")) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onError(response.body().getMessage());
                    }
                } else {
                    callback.onError(response.message());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.issueError(e.getStackTrace());
            }
        }

        @Override
        public void onFailure(Call<CustomerCareResponseModel> call, Throwable t) {
            callback.onFailure(t);
        }
    }


    /**
     * Handles arrive-trip replies with the same flow as UploadImageProfile.
     */
    public class UpdateServiceArrivedTrip implements Callback<ServiceUpdateResponseModel> {

        @Override
        public void onResponse(Call<ServiceUpdateResponseModel> call, Response<ServiceUpdateResponseModel> response) {
            try {
                callback.onResponse(response.body());
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("success")) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onError(response.body().getMessage());
                    }
                } else {
                    callback.onError(response.message());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.issueError(e.getStackTrace());
            }
        }

        @Override
        public void onFailure(Call<ServiceUpdateResponseModel> call, Throwable t) {
            callback.onFailure(t);
        }
    }


    /**
     * Same flow as UploadImageProfile, plus a debug log under processAcceptCallback that names the
     * branch taken after each callback.
     */
    public class DriverAcceptService implements Callback<DriverAcceptServiceResponseModel> {

        @Override
        public void onResponse(Call<DriverAcceptServiceResponseModel> call, Response<DriverAcceptServiceResponseModel> response) {
            try {
                callback.onResponse(response.body());
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("success")) {
                        callback.onSuccess(response.body());
                        Log.d("processAcceptCallback", "success");
                    } else {
                        callback.onError(response.body().getMessage());
                        Log.d("processAcceptCallback", "onError");
                    }
                } else {
                    callback.onError(response.message());
                    Log.d("processAcceptCallback", "onErrorElse");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.issueError(e.getStackTrace());
            }
        }

        @Override
        public void onFailure(Call<DriverAcceptServiceResponseModel> call, Throwable t) {
            // A failed accept request is reported only through onFailure; no processAcceptCallback
            // log is written.
            callback.onFailure(t);
        }
    }
}
