/*
 * Overrides response caching for AppApi methods annotated with CacheMaxAge. It finds the Retrofit
 * method behind a request, sends the request on, and replaces the response's Cache-Control with a
 * max-age taken from the annotation. Requests without the annotation pass through unchanged.
 */
package app.api;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Response;

import retrofit2.Invocation;

public class MaxAgeCacheInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Retrofit tags each request it builds with an Invocation naming the interface method.
        // Requests built elsewhere have no tag.
        Invocation tag = chain.request().tag(Invocation.class);
        if (tag != null) {
            CacheMaxAge maxAgeCacheAnnotation = tag.method().getAnnotation(CacheMaxAge.class);
            if(maxAgeCacheAnnotation != null) {
                Response response = chain.proceed(chain.request());
                // A negative value makes CacheControl.Builder throw IllegalArgumentException.
                int maxAge = maxAgeCacheAnnotation.maxAge();
                CacheControl cacheControl = new CacheControl.Builder()
                        .maxAge(maxAge, maxAgeCacheAnnotation.maxAgeType())
                        .build();
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", cacheControl.toString())
                        .build();
            }
        }
        return chain.proceed(chain.request());
    }
}
