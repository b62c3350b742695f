/*
 * Builds Retrofit service proxies from process-wide static state: an OkHttp builder that gathers
 * interceptors, a Retrofit builder, and the Retrofit instance last built from it. The static block
 * starts with the production base URL and no custom client. createService with a token or
 * credentials adds an authentication interceptor and rebuilds the client with 30-second timeouts,
 * while createServiceLaravel first resets the builder to API_BASE_URL. Every such call replaces
 * the shared retrofit field, so a proxy reflects the base URL and client set at the time it was
 * created.
 */
package sellezo.com.sellezo.api;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import sellezo.com.sellezo.utils.NativeLibrary;
import sellezo.com.sellezo.utils.Utils;

public class ServiceGenerator {
    public static String API_BASE_URL_DEV = NativeLibrary.getDevUrl();
    public static String API_BASE_URL_PRO = NativeLibrary.getProUrl();
    public static String API_BASE_URL_STAGING = NativeLibrary.getStagingUrl();
    public static String API_BASE_URL = API_BASE_URL_PRO;
    public static String googleDirectionBaseApi = NativeLibrary.getMapsUrl();
    public static String API_USER_ADMIN = NativeLibrary.getUserName();
    public static String API_USER_ADMIN_PASSWORD = NativeLibrary.getUserPass();
    private static OkHttpClient.Builder httpClient;
    private static Retrofit.Builder builder;
    private static Retrofit retrofit;

    static {
        try {
            httpClient = new OkHttpClient.Builder();
            builder = new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create());

            retrofit = builder.build();
        } catch (Exception ex) {
            Utils.issueError(ex.getStackTrace());
        }
    }

    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null, null);
    }

    public static <S> S createService(
            Class<S> serviceClass, String username, String password) {
        // Basic credentials are built only when both name and password are non-empty; otherwise
        // the call proceeds with no token.
        if (!TextUtils.isEmpty(username)
                && !TextUtils.isEmpty(password)) {
            String authToken = Credentials.basic(username, password);
            return createService(serviceClass, authToken);
        }
        return createService(serviceClass, null);
    }

    public static <S> S createService(
            Class<S> serviceClass, final String authToken) {
        if (!TextUtils.isEmpty(authToken)) {
            AuthenticationInterceptor interceptor =
                    new AuthenticationInterceptor(authToken);
            // Interceptors are added to the shared httpClient builder and never removed, so those
            // from earlier calls stay in every client built afterwards.
            if (!httpClient.interceptors().contains(interceptor)) {
                httpClient.addInterceptor(interceptor);
                httpClient.readTimeout(30, TimeUnit.SECONDS)
                        .connectTimeout(30, TimeUnit.SECONDS);
                builder.client(httpClient.build());
                retrofit = builder.build();
            }
        }
        return retrofit.create(serviceClass);
    }
    public static <S> S createServiceLaravel(Class<S> serviceClass, final String token) {
        changeApiBaseUrl(ServiceGenerator.API_BASE_URL);
        if (!TextUtils.isEmpty(token)) {
            AuthenticationInterceptor interceptor =
                    new AuthenticationInterceptor("Bearer "+ token);
            if (!httpClient.interceptors().contains(interceptor)) {
                httpClient.addInterceptor(interceptor);
                httpClient.readTimeout(30, TimeUnit.SECONDS)
                        .connectTimeout(30, TimeUnit.SECONDS);
                builder.client(httpClient.build());
                retrofit = builder.build();
            }
        }
        return retrofit.create(serviceClass);
    }
    public static void changeApiBaseUrl(String newApiBaseUrl) {
        // The new builder carries no custom OkHttp client, so until an interceptor is next added
        // the rebuilt Retrofit uses a default client without authentication or the 30-second
        // timeouts.
        builder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(newApiBaseUrl);

        retrofit = builder.build();
    }
}
