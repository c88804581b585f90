/*
 * Builds Retrofit calls for the endpoints declared in AppApi, with one public method per endpoint.
 * Each method builds a new Retrofit and OkHttpClient through createRetrofit and createHttpClient,
 * but all of them share the single disk Cache made in the constructor. Cached responses therefore
 * outlive each call, and clearCache empties them for every client. A request passes through
 * HeaderInterceptor, then the bearer-token interceptor, then the network, where
 * MaxAgeCacheInterceptor rewrites cache headers before the cache stores the response. The returned
 * Call is not run here: callers execute or enqueue it.
 */
package app.api;

import android.content.Context;

import com.valreren.app.next.api.entities.Attendee;
import com.valreren.app.next.api.entities.AttendeeProfile;
import com.valreren.app.next.api.entities.ExhibitorListResponse;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;
import com.valreren.app.next.api.entities.Meeting;
import com.valreren.app.next.api.entities.MeetingForeplay;
import com.valreren.app.next.api.entities.MeetingOnlineRoom;
import com.valreren.app.next.api.entities.Meetings;
import com.valreren.app.next.api.entities.MeetingsAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Sent on every request, and fixed for this instance's lifetime, so a new token needs a new
     * ApiClient. It must not be null, because String.concat throws NullPointerException on a null
     * argument.
     */
    private final String token;
    private final Context context;
    private final BaseUrlProvider baseUrlProvider;
    private final Cache cache;

    public ApiClient(BaseUrlProvider baseUrlProvider, Context context, String token) {
        this.baseUrlProvider = baseUrlProvider;
        this.context = context;
        this.token = token;
        // Lives in the app cache directory, which Android may clear when storage runs low. Past
        // the 20,971,520-byte limit, OkHttp evicts the least recently used entries.
        cache = new Cache(context.getCacheDir(), 20 * 1024 * 1024); // 20 MiB
    }

    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.cache(cache);
        // Network interceptors run only when a request really goes to the server, and they see the
        // response before the cache writes it. Cache hits never pass through this one.
        builder.addNetworkInterceptor(new MaxAgeCacheInterceptor());
        // Application interceptors run in the order they were added, even when the cache answers.
        // The Authorization header comes after HeaderInterceptor, and header() replaces any value
        // set there.
        builder.addInterceptor(new HeaderInterceptor(context));
        builder.addInterceptor(this::addAuthorizationHeader);
        return builder.build();
    }

    private Retrofit createRetrofit() {
        // Lenient mode lets Gson accept JSON that strict parsing would reject.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        return new Retrofit.Builder()
                .baseUrl(baseUrlProvider.getBaseUrl())
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Callbacks touch views: run them on the main thread wherever Retrofit runs.
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();
    }

    private Response addAuthorizationHeader(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        // Request customization: add request headers
        Request.Builder builder = original.newBuilder()
                .header("Authorization", bearerToken());

        Request request = builder.build();
        return chain.proceed(request);
    }

    public Call<ResponseBody> deleteAccount() {
        // The base URL is read from baseUrlProvider each time a call is built, so a provider that
        // changes its value affects only later calls.
        AppApi api = createRetrofit().create(AppApi.class);
        return api.deleteAccount();
    }

    /**
     * Drops every stored response, so the next annotated GET goes to the network. An IOException
     * is only printed, so the caller cannot tell that eviction failed.
     */
    public void clearCache() {
        try {
            cache.evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Call<ArrayList<Attendee>> getAttendees(String eventExtension, ArrayList<String> attendeeIds) {
        AppApi api = createRetrofit().create(AppApi.class);
        return api.getAttendees(eventExtension, attendeeIds);
    }

    public Call<AttendeeProfile> getAttendeeProfile() {
        AppApi api = createRetrofit().create(AppApi.class);
        return api.getAttendeeProfile();
    }

    public Call<ExhibitorResponseItem> getExhibitor(String eventExtension, String exhibitorId, String language) {
        AppApi api = createRetrofit().create(AppApi.class);
        return api.getExhibitor(eventExtension, exhibitorId, language);
    }

    public Call<ExhibitorListResponse> getExhibitorList(String eventExtension, String language) {
        AppApi api = createRetrofit().create(AppApi.class);
        return api.getExhibitorList(eventExtension, language);
    }

    public Call<MeetingForeplay> getMeetingForeplay(String receiverId) {
        AppApi api = createRetrofit().create(AppApi.class);
        return api.getMeetingForeplay(receiverId);
    }

    public Call<MeetingOnlineRoom> getMeetingOnlineRoom(String meetingId) {
        AppApi api = createRetrofit().create(AppApi.class);
        return api.getMeetingOnlineRoom(meetingId);
    }

    public Call<Meetings> getMeetings() {
        AppApi api = createRetrofit().create(AppApi.class);
        return api.getMeetings();
    }

    public Call<MeetingsAvailability> getMeetingAvailability() {
        AppApi api = createRetrofit().create(AppApi.class);
        return api.getMeetingAvailability();
    }

    public  Call<ResponseBody> cancelMeeting(String meetingId) {
        AppApi api = createRetrofit().create(AppApi.class);
        return api.cancelMeeting(meetingId);
    }

    public Call<ResponseBody> saveMeetingNote(String meetingId, String note) {
        AppApi api = createRetrofit().create(AppApi.class);
        return api.saveMeetingNote(meetingId, note);
    }

    public Call<Meeting> requestMeeting(String receiverId, String startTime) {
        AppApi api = createRetrofit().create(AppApi.class);
        return api.requestMeeting(receiverId, startTime);
    }

    public Call<ResponseBody> saveMeetingAvailability(ArrayList<String> intervalIds, String processing) {
        AppApi api = createRetrofit().create(AppApi.class);
        return api.saveMeetingAvailability(intervalIds, processing);
    }

    public Call<ResponseBody> skipMeetingAvailability() {
        AppApi api = createRetrofit().create(AppApi.class);
        return api.skipMeetingAvailability();
    }

    private String bearerToken() {
        return "Bearer ".concat(this.token);
    }
}
