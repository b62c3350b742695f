package sellezo.com.sellezo.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the Authorization header of every request to the given value ("Basic ..." or
 * "Bearer ...").
 * Keeps Object's identity equals: ServiceGenerator adds an interceptor only when its list does not
 * contain it, and only then sets the client on its freshly built Retrofit, so each new instance
 * must count as new. header() replaces, so the interceptor added last decides the value.
 */
public class AuthenticationInterceptor implements Interceptor {

    private String authToken;

    public AuthenticationInterceptor(String token) {
        this.authToken = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request request = original.newBuilder()
                .header("Authorization", authToken)
                .build();
        return chain.proceed(request);
    }
}
