/*
 * Declares the server endpoints as a Retrofit interface, which ApiClient turns into calls. Paths
 * are relative to the base URL supplied there. For GET methods marked with CacheMaxAge,
 * MaxAgeCacheInterceptor rewrites the response's Cache-Control, so the shared OkHttp cache can
 * answer repeat calls without the network. Unmarked methods keep whatever caching headers the
 * server sends.
 */
package app.api;

import com.valreren.app.next.api.entities.Attendee;
import com.valreren.app.next.api.entities.AttendeeProfile;
import com.valreren.app.next.api.entities.ExhibitorListResponse;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;
import com.valreren.app.next.api.entities.Meeting;
import com.valreren.app.next.api.entities.MeetingForeplay;
import com.valreren.app.next.api.entities.MeetingOnlineRoom;
import com.valreren.app.next.api.entities.Meetings;
import com.valreren.app.next.api.entities.MeetingsAvailability;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AppApi {

    /**
     * Stays fresh for 60 seconds, while the other annotated endpoints use the default of 10.
     */
    @GET("api/attendee/profile")
    @CacheMaxAge(maxAge = 60)
    Call<AttendeeProfile> getAttendeeProfile();

    @DELETE("api/attendee/profile/delete-account")
    Call<ResponseBody> deleteAccount();

    /**
     * With encoded = true, the path value is inserted without percent-encoding, so an
     * eventExtension containing "/" spans several path segments. The list becomes one
     * attendee_ids[] parameter per element, in list order.
     */
    @GET("api/attendee/{app_event}/info/")
    @CacheMaxAge
    Call<ArrayList<Attendee>> getAttendees(@Path(value = "app_event", encoded = true) String path, @Query("attendee_ids[]") ArrayList<String> attendeeIds);

    @GET("api/exhibitor/{app_event}/exhibitor/{exhibitor_id}")
    @CacheMaxAge
    Call<ExhibitorResponseItem> getExhibitor(@Path(value = "app_event", encoded = true) String path, @Path(value = "exhibitor_id", encoded = true) String exhibitorId, @Query(value = "device[language]", encoded = true) String language);

    @GET("api/exhibitor/{app_event}/list")
    @CacheMaxAge
    Call<ExhibitorListResponse> getExhibitorList(@Path(value = "app_event", encoded = true) String path, @Query(value = "device[language]", encoded = true) String language);

    @GET("api/meeting-foreplay")
    @CacheMaxAge
    Call<MeetingForeplay> getMeetingForeplay(@Query("receiver_id") String receiverId);

    @GET("api/meeting-online-room")
    Call<MeetingOnlineRoom> getMeetingOnlineRoom(@Query("meeting_id") String meetingId);

    @GET("api/meetings")
    @CacheMaxAge
    Call<Meetings> getMeetings();

    @GET("api/meeting-availability")
    @CacheMaxAge
    Call<MeetingsAvailability> getMeetingAvailability();

    @FormUrlEncoded
    @POST("api/cancel-meeting")
    Call<ResponseBody> cancelMeeting(@Field("meeting_id") String meetingId);

    @FormUrlEncoded
    @POST("api/meeting-attendee-note")
    Call<ResponseBody> saveMeetingNote(@Field("meeting_id") String meetingId, @Field("note_text") String note);

    @FormUrlEncoded
    @POST("api/request-meeting")
    Call<Meeting> requestMeeting(@Field("receiver_id") String receiver_id, @Field("start_time") String start_time);

    /**
     * Each interval id is sent as its own interval_ids[] form field.
     */
    @FormUrlEncoded
    @POST("api/save-meeting-availability")
    Call<ResponseBody> saveMeetingAvailability(@Field("interval_ids[]") ArrayList<String> intervalIds, @Field("interval_processing") String processing);

    @POST("api/skip-meeting-availability")
    Call<ResponseBody> skipMeetingAvailability();
}
