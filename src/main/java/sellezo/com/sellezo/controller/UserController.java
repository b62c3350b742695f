/*
 * Wraps the user account endpoints (login, sign-up, online status, logout, phone confirmation,
 * code verification and password change) in asynchronous Retrofit calls and reports their results
 * through one APIResponseCallback. Each request method makes sure a UserAPI service exists,
 * enqueues a call and hands the reply to an inner callback class. The inner classes read the outer
 * callback field, so it has to come from the one-argument constructor before any reply arrives.
 * The typed replies go first to callback.onResponse with the raw body, then to onSuccess when the
 * HTTP status is successful and the body code is "success", and otherwise to onError.
 */
package sellezo.com.sellezo.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.api.UserAPI;
import sellezo.com.sellezo.callback.APIResponseCallback;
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
import sellezo.com.sellezo.model.response.BaseResponseModel;
import sellezo.com.sellezo.model.response.LogoutResponseModel;
import sellezo.com.sellezo.model.response.UserDetailResponseModel;
import sellezo.com.sellezo.utils.Utils;

/**
 * Its own onResponse and onFailure handle untyped JSONObject replies, apart from the typed inner
 * callback classes below.
 */
public class UserController implements Callback<JSONObject>{
    /**
     * Receives every result. It is assigned only by the one-argument constructor, so replies are
     * delivered only when that constructor was used.
     */
    private APIResponseCallback callback;
    /**
     * Shared service for all requests. Every method except login builds it only while it is null,
     * so the credentials of whichever method builds it first are reused by later calls.
     */
    private UserAPI api;
    /**
     * Created on the first login and reused for later logins.
     */
    private UserLoginCallback userLoginCallback;
    private ConfirmPhoneNumberCallback confirmPhoneNumberCallback;
    /**
     * Used as credentials by verifyCode and verifyCodeResetPassword, but only when those methods
     * have to build the service themselves.
     */
    private String userPhone;
    private String userPassword;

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

    public UserController(APIResponseCallback callback) {
        this.callback = callback;
    }

    public UserController() {
    }

    /**
     * Unlike the other methods, this one always rebuilds api with the user's own login and
     * password. Calls made afterwards reuse these credentials instead of their own.
     */
    public void login(UserSignInModel user) {
        try {
            if (userLoginCallback == null) {
                userLoginCallback = new UserLoginCallback();
            }
            ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
            api = ServiceGenerator.createService(UserAPI.class, user.getUserLogin(), user.getUserPass());
            Call<UserSignInResponseModel> call = api.login(user);
            call.enqueue(userLoginCallback);
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * userName and userPass are used only when no service exists yet. Otherwise the existing
     * credentials are kept.
     */
    public void updateOnline(UserOnlineModel user, String userName, String userPass) {
        try {
            if (api == null) {
                ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
                api = ServiceGenerator.createService(UserAPI.class, userName, userPass);
            }
            Call<UserDetailResponseModel> call = api.updateOnline(user);
            call.enqueue(new UpdateOnlineCallback());
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * Falls back to the ServiceGenerator admin constants only when no service exists. After a
     * login, sign-up runs with the login credentials.
     */
    public void signUp(UserSignUpModel user) {
        try {
            if (api == null) {
                ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
                api = ServiceGenerator.createService(UserAPI.class, ServiceGenerator.API_USER_ADMIN, ServiceGenerator.API_USER_ADMIN_PASSWORD);
            }
            Call<UserSignUpResponseModel> call = api.signup(user);
            call.enqueue(new UserSignUpCallback());
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * The callback object is created once and reused. The service follows the same null rule as
     * signUp.
     */
    public void resetPasswordConfirmPhoneNumber(ConfirmPhoneNumberModel user) {
        try {
            if (confirmPhoneNumberCallback == null) {
                confirmPhoneNumberCallback = new ConfirmPhoneNumberCallback();
            }
            if (api == null) {
                ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
                api = ServiceGenerator.createService(UserAPI.class, ServiceGenerator.API_USER_ADMIN, ServiceGenerator.API_USER_ADMIN_PASSWORD);
            }
            Call<ConfirmPhoneNumberResponeModel> call = api.resetPasswordConfirmPhoneNumber(user);
            call.enqueue(confirmPhoneNumberCallback);
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    public void changePassword(ChangePasswordModel user) {
        try {
            if (api == null) {
                ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
                api = ServiceGenerator.createService(UserAPI.class, ServiceGenerator.API_USER_ADMIN, ServiceGenerator.API_USER_ADMIN_PASSWORD);
            }
            Call<ChangePasswordResponseModel> call = api.changePassword(user);
            call.enqueue(new ChangePasswordCallback());
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * setUserPhone and setUserPassword must be called first if this request may be the one that
     * builds the service.
     */
    public void verifyCode(VerifyCodeModel userVerify) {
        try {
            if (api == null) {
                ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
                api = ServiceGenerator.createService(UserAPI.class, getUserPhone(), getUserPassword());
            }
            Call<VerifyCodeResponeModel> call = api.verifyCode(userVerify);
            call.enqueue(new UserVerifyCodeCallback());
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * Sends to the reset-password verification endpoint but shares UserVerifyCodeCallback, so both
     * replies look the same to the caller.
     */
    public void verifyCodeResetPassword(VerifyCodeModel userVerify) {
        try {
            if (api == null) {
                ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
                api = ServiceGenerator.createService(UserAPI.class, getUserPhone(), getUserPassword());
            }
            Call<VerifyCodeResponeModel> call = api.verifyCodeResetPassword(userVerify);
            call.enqueue(new UserVerifyCodeCallback());
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * Success here depends only on the HTTP status, with no body code check. On an error the raw
     * errorBody object is passed on unread.
     */
    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        try {
            callback.onResponse(response.body());
            if (response.isSuccessful()) {
                callback.onSuccess(response.body());
                response.body().getJSONObject("data");
            } else {
                callback.onError(response.errorBody());
            }
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        callback.onFailure(t);
    }

    /**
     * Follows the same api null rule, so username and password matter only if no service was built
     * earlier.
     */
    public void getUserLogout(String username, String password){
        try {
            if (api == null) {
                ServiceGenerator.changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
                api = ServiceGenerator.createService(UserAPI.class, username, password);
            }
            Call<LogoutResponseModel> call = api.getUserLogout();
            call.enqueue(new GetUserLogout());
        }catch (Exception e){
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * Non-static inner class, so it reports through the enclosing controller's callback field.
     */
    public class GetUserLogout implements Callback<LogoutResponseModel>
    {
        @Override
        public void onResponse(Call<LogoutResponseModel> call, Response<LogoutResponseModel> response) {
            try {
                callback.onResponse(response.body());
                if (response.isSuccessful()) {
                    // A null body or a null code throws NullPointerException here. The catch below
                    // sends it to issueError, and neither onSuccess nor onError is called.
                    if (response.body().getCode().equals("success")) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onError(response.body().getMessage());
                    }
                } else {
                    // For a non-2xx status Retrofit leaves body() null, so onResponse above
                    // already received null. The error text here is the HTTP reason phrase.
                    callback.onError(response.message());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.issueError(e.getStackTrace());
            }
        }
        @Override
        public void onFailure(Call<LogoutResponseModel> call, Throwable t) {
            callback.onFailure(t);
        }
    }

    /**
     * Handles the reply to updateOnline with the same success, body-error and HTTP-error split as
     * the logout callback.
     */
    public class UpdateOnlineCallback implements Callback<UserDetailResponseModel> {
        @Override
        public void onResponse(Call<UserDetailResponseModel> call, Response<UserDetailResponseModel> response) {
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
        public void onFailure(Call<UserDetailResponseModel> call, Throwable t) {
            callback.onFailure(t);
        }
    }

    /**
     * Shared by both verify-code requests. A non-2xx status reports only the HTTP reason phrase,
     * not the server's error body.
     */
    public class UserVerifyCodeCallback implements Callback<VerifyCodeResponeModel> {
        @Override
        public void onResponse(Call<VerifyCodeResponeModel> call, Response<VerifyCodeResponeModel> response) {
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
        public void onFailure(Call<VerifyCodeResponeModel> call, Throwable t) {
            callback.onFailure(t);
        }
    }

    /**
     * Unlike most callbacks here, a non-2xx reply reports the full error body text rather than the
     * reason phrase.
     */
    public class UserSignUpCallback implements Callback<UserSignUpResponseModel> {
        @Override
        public void onResponse(Call<UserSignUpResponseModel> call, Response<UserSignUpResponseModel> response) {
            try {
                callback.onResponse(response.body());
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("success")) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onError(response.body().getMessage());
                    }
                } else {
                    // string() reads the whole error body and can throw IOException, which is the
                    // only exception the catch below handles.
                    callback.onError(response.errorBody().string());
                }
            } catch (IOException e) {
                Utils.issueError(e.getStackTrace());
            }
        }
        @Override
        public void onFailure(Call<UserSignUpResponseModel> call, Throwable t) {
            callback.onFailure(t);
        }
    }

    /**
     * Splits a successful HTTP reply three ways by code: "success", "retry", or any other code,
     * which is treated as an error message.
     */
    public class UserLoginCallback implements Callback<UserSignInResponseModel> {

        @Override
        public void onResponse(Call<UserSignInResponseModel> call, Response<UserSignInResponseModel> response) {
            try {
                callback.onResponse(response.body());
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("success")) {
                        callback.onSuccess(response.body());
                    } else if(response.body().getCode().equals("retry")){
                        callback.onError(response.body());
                    }else{
                        callback.onError(response.body().getMessage());
                    }
                } else {
                    // A non-2xx login reply is parsed as JSON into BaseResponseModel to recover
                    // the server's message.
                    BaseResponseModel model = null;
                    try {
                        // Parse errors are logged and leave model null. Gson also returns null for
                        // an empty body, and both cases fall through to the HTTP reason phrase.
                        model = new Gson().fromJson(response.errorBody().charStream(), BaseResponseModel.class);
                    } catch (JsonParseException e) {
                        Utils.issueError(e.getStackTrace());
                    }
                    // For example, a 401 whose body is {"message":"Wrong password"} reports "Wrong
                    // password", while a 401 with an HTML body fails to parse and reports the
                    // status text instead.
                    callback.onError(model != null ? model.getMessage() : response.message());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.issueError(e.getStackTrace());
            }
        }
        @Override
        public void onFailure(Call<UserSignInResponseModel> call, Throwable t) {
            callback.onFailure(t);
        }
    }


    /**
     * Handles the reply to changePassword. On a non-2xx status the raw error body is passed on
     * rather than a string.
     */
    public class ChangePasswordCallback implements Callback<ChangePasswordResponseModel> {
        @Override
        public void onResponse(Call<ChangePasswordResponseModel> call, Response<ChangePasswordResponseModel> response) {
            try {
                callback.onResponse(response.body());
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("success")) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onError(response.body().getMessage());
                    }
                } else {
                    // The callback receives the unread ResponseBody before the log line reads it.
                    // An OkHttp body can be consumed only once, so if the callback reads it, the
                    // log gets nothing.
                    callback.onError(response.errorBody());
                    Log.d("error body ->",response.errorBody().string());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.issueError(e.getStackTrace());
            }
        }
        @Override
        public void onFailure(Call<ChangePasswordResponseModel> call, Throwable t) {
            callback.onFailure(t);
        }
    }

    /**
     * Same pattern as the verify callback. A single instance is reused for every phone
     * confirmation request made by this controller.
     */
    public class ConfirmPhoneNumberCallback implements Callback<ConfirmPhoneNumberResponeModel> {
        @Override
        public void onResponse(Call<ConfirmPhoneNumberResponeModel> call, Response<ConfirmPhoneNumberResponeModel> response) {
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
                Utils.issueError(e.getStackTrace());
            }
        }
        @Override
        public void onFailure(Call<ConfirmPhoneNumberResponeModel> call, Throwable t) {
            callback.onFailure(t);
        }
    }


}
