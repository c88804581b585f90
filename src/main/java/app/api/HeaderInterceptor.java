/*
 * Each outgoing OkHttp request is rebuilt to ask for JSON in the default locale's language code,
 * for example "en", then passed on down the chain.
 */
package app.api;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers every REST call carries: JSON answers in the device language.
 */
public class HeaderInterceptor implements Interceptor {

    public HeaderInterceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any value already set under the same name rather than adding a second
        // one.
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("Accept-Language", Locale.getDefault().getLanguage())
                .build();
        return chain.proceed(request);
    }
}
