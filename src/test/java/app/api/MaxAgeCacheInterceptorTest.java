package app.api;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

/** The REST client's cache rule: a @CacheMaxAge method gets its max-age whatever the server says. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MaxAgeCacheInterceptorTest {

    interface Api {
        @CacheMaxAge(maxAge = 60)
        @GET("profile")
        retrofit2.Call<ResponseBody> profile();

        @GET("plain")
        retrofit2.Call<ResponseBody> plain();
    }

    @Test
    public void annotatedCallsGetTheirMaxAgeAndOthersKeepTheServers() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            // Both no-cache headers are sent, so the test can check that the interceptor replaces
            // one and removes the other.
            exchange.getResponseHeaders().add("Cache-Control", "no-store");
            exchange.getResponseHeaders().add("Pragma", "no-cache");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Api api = new Retrofit.Builder()
                    .baseUrl("http://localhost:" + server.getAddress().getPort() + "/")
                    .client(new OkHttpClient.Builder().addNetworkInterceptor(new MaxAgeCacheInterceptor()).build())
                    .build().create(Api.class);
            Response<ResponseBody> annotated = api.profile().execute();
            assertEquals("max-age=60", annotated.headers().get("Cache-Control"));
            assertEquals(null, annotated.headers().get("Pragma"));
            // Without the annotation, the server's no-store passes through unchanged.
            assertEquals("no-store", api.plain().execute().headers().get("Cache-Control"));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave the port
            // bound.
            server.stop(0);
        }
    }
}
