/*
 * Acts as a retained, UI-less bridge between activities and the shared background task queue: each
 * public request method wraps its arguments in a task object, adds it to the ManagerTask and
 * launches it. Tasks report back through the ApiTaskListener callbacks, where onTaskStarted raises
 * a progress dialog and onTaskFinished dismisses it and forwards the result to the hosting
 * activity, which must implement ApiTaskFragmentListener. Because the instance is retained,
 * isTaskRunning, the dialog text and the progress counters survive configuration changes, so
 * onActivityCreated can rebuild the dialog for a new activity. setMessage and setProgress store
 * their values first and then update any live dialog on the UI thread.
 */
package com.valreren.app.api.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.ApiAttendeeSyncTask;
import com.valreren.app.api.ApiCheckNotificationsTask;
import com.valreren.app.api.ApiCheckRedeemEventTask;
import com.valreren.app.api.ApiCommentsChannelsTask;
import com.valreren.app.api.ApiCommentsListTask;
import com.valreren.app.api.ApiCommentsNewCommentsTask;
import com.valreren.app.api.ApiCreateCommentTask;
import com.valreren.app.api.ApiDeviceRegisterAppEventTask;
import com.valreren.app.api.ApiDeviceUnRegisterAppEventTask;
import com.valreren.app.api.ApiDownloadDocumentTask;
import com.valreren.app.api.ApiEventAttendTask;
import com.valreren.app.api.ApiEventInfoTask;
import com.valreren.app.api.ApiEventSyncTask;
import com.valreren.app.api.ApiEventUnAttendTask;
import com.valreren.app.api.ApiGetAgendaQuestionsTask;
import com.valreren.app.api.ApiGlobalLoginTask;
import com.valreren.app.api.ApiLoginOtherServiceTask;
import com.valreren.app.api.ApiLoginTask;
import com.valreren.app.api.ApiLogoutTask;
import com.valreren.app.api.ApiMessageCreateTask;
import com.valreren.app.api.ApiMessageMarkReadTask;
import com.valreren.app.api.ApiMessageReplayTask;
import com.valreren.app.api.ApiProfileUpdateMatchesTask;
import com.valreren.app.api.ApiProfileUpdateTask;
import com.valreren.app.api.ApiRedeemEventTask;
import com.valreren.app.api.ApiRegisterTask;
import com.valreren.app.api.ApiSendAgendaQuestionTask;
import com.valreren.app.api.ApiSendSurveyTask;
import com.valreren.app.api.ApiSurveySyncTask;
import com.valreren.app.api.ApiSyncTask;
import com.valreren.app.api.AppContainerDataTask;
import com.valreren.app.api.AppPrivateConfigTask;
import com.valreren.app.api.AppsTask;
import com.valreren.app.api.CreateRatingTask;
import com.valreren.app.api.DeviceAppsTask;
import com.valreren.app.api.DownloadAppTask;
import com.valreren.app.api.ValrerenAccesssTask;
import com.valreren.app.api.ResendActivationTask;
import com.valreren.app.api.UninstallAppTask;
import com.valreren.app.api.VoteAgendaQuestionTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Openable;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Survey;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.profile.Register;
import com.valreren.app.ui.dialog.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ApiTaskFragment extends Fragment implements ApiTaskListener {

    /**
     * Integer codes, one per request kind, running from 0 to 48 without gaps or repeats, so a new
     * one would take 49 to stay unique.
     */
    public static final int ACTION_APP_INSTALL = 0;
    public static final int ACTION_SYNC = 1;
    public static final int ACTION_DOWNLOAD_DOCUMENT = 2;
    public static final int ACTION_SYNC_EVENT = 3;
    public static final int ACTION_SYNC_ATTENDEE = 4;
    public static final int ACTION_LOGIN = 5;
    public static final int ACTION_REGISTER = 6;
    public static final int ACTION_SEND_SURVEY = 7;
    public static final int ACTION_COMMENT_LIST = 8;
    public static final int ACTION_COMMENT_CREATE = 9;
    public static final int ACTION_COMMENT_NEW_COMMENTS = 10;
    public static final int ACTION_MESSAGE_THREADS = 11;
    public static final int ACTION_MESSAGE_MARK_READ = 12;
    public static final int ACTION_MESSAGE_REPLY = 13;
    public static final int ACTION_MESSAGE_CREATE = 14;
    public static final int ACTION_UPDATE_PROFILE = 15;
    public static final int ACTION_EVENT_ATTEND = 16;
    public static final int ACTION_DEVICE_REGISTER_APP_EVENT = 17;
    public static final int ACTION_ATTENDEE_PROFILE = 18;
    public static final int ACTION_APP_CONFIG = 19;
    public static final int ACTION_SYNC_CHECK_EVENT = 20;
    public static final int ACTION_CHECK_NOTIFICATION = 21;
    public static final int ACTION_MESSAGE_CHECK_UNREAD = 22;
    public static final int ACTION_EVENT_REDEEM_CODE = 23;
    public static final int ACTION_EVENT_INFO = 24;
    public static final int ACTION_DEVICE_UNREGISTER_APP_EVENT = 25;
    public static final int ACTION_COMMENT_IMAGE = 26;
    public static final int ACTION_LOGIN_OTHER_SERVICE = 27;
    public static final int ACTION_GET_AGENDA_QUESTIONS = 28;
    public static final int ACTION_SEND_AGENDA_QUESTION = 29;
    public static final int ACTION_EVENT_UNATTEND = 30;
    public static final int ACTION_RESEND_ACTIVATION = 31;
    public static final int ACTION_RATING_CREATE = 32;
    public static final int ACTION_GALLERY_IMAGES = 33;
    public static final int ACTION_GLOBAL_LOGIN = 34;
    public static final int ACTION_SYNC_SURVEY = 35;
    public static final int ACTION_EVENT_CHECK_REDEEM_CODE = 36;
    public static final int ACTION_UPDATE_PROFILE_MATCHES = 37;
    public static final int ACTION_COMMENT_CHANNELS = 38;
    public static final int ACTION_APP_PRIVATE_CONFIG = 39;
    public static final int ACTION_APPS = 40;
    public static final int ACTION_DOWNLOAD_APP = 41;
    public static final int ACTION_APP_CONTAINER_DATA = 42;
    public static final int ACTION_UNINSTALL_APP = 43;
    public static final int ACTION_DEVICE_APPS = 44;
    public static final int ACTION_GALLERY_IMAGES2 = 45;
    public static final int ACTION_VOTE_QUESTION = 46;
    public static final int ACTION_VALREREN_ACCESS = 47;
    public static final int ACTION_ATTENDEE_LOGOUT = 48;

    /**
     * Fetched once from the application-wide singleton when the fragment is constructed, so every
     * request from every instance lands in the same task manager; each request method adds its
     * task and then calls launch.
     */
    ManagerTask managerTask = ValrerenContext.getInstance().getManagerTask();

    /**
     * True between onTaskStarted and onTaskFinished; it decides whether onActivityCreated rebuilds
     * the dialog and whether markMessageThreadAsRead enqueues at all.
     */
    protected boolean isTaskRunning = false;

    protected CustomProgressDialog progressDialog;

    /**
     * Used as the dialog title whenever createDialog builds a dialog; starts as the please-wait
     * string from onCreate and is overwritten by each setMessage call.
     */
    protected String dialogMessage;

    /**
     * When false, createDialog does nothing, so tasks still run and report back but no progress
     * dialog appears.
     */
    private boolean showDialog = true;
    /**
     * Value 2 selects the bottom-anchored, undimmed, transparent variant in createDialog; any
     * other value is only passed to setType.
     */
    private int progressDialogType = 1;

    /**
     * Null until setProgress is called and reset to null in onTaskFinished, so a dialog built for
     * a later task does not start with stale counts such as 3 of 10 from the previous one.
     */
    private Integer totalItems;
    private Integer actualItem;

    public ApiTaskFragment() {
    }

    /**
     * Like every request method below, it only enqueues and launches; the fragment itself is
     * passed as the task's listener, so results come back later through onTaskFinished.
     */
    public void appContainerData(String appId){
        managerTask.addTask(new AppContainerDataTask(this, appId));
        managerTask.launch();
    }

    public void appPrivateConfig(String appId, String configName, String configValue){
        managerTask.addTask(new AppPrivateConfigTask(this, appId, configName, configValue));
        managerTask.launch();
    }

    public void apps(String name){
        managerTask.addTask(new AppsTask(this, name));
        managerTask.launch();
    }

    public void checkNewComments(AppEvent appEvent, Date commentDate, String channel) {
        managerTask.addTask(new ApiCommentsNewCommentsTask(this, appEvent, commentDate, channel));
        managerTask.launch();
    }

    public void checkNotifications(AppEvent appEvent) {
        // The task gets null instead of this fragment, so its start and finish are not routed
        // here: no dialog appears and the activity is not notified through this fragment.
        managerTask.addTask(new ApiCheckNotificationsTask(null, appEvent));
        managerTask.launch();
    }

    public void checkRedeemEvent(String code){
        managerTask.addTask(new ApiCheckRedeemEventTask(this, code));
        managerTask.launch();
    }

    public void createRating(AppEvent appEvent, Ratingable item, float rating) {
        managerTask.addTask(new CreateRatingTask(this, appEvent, item, rating));
        managerTask.launch();
    }

    public void createThread(AppEvent appEvent, String subject, String body, Attendee attendee){
        managerTask.addTask(new ApiMessageCreateTask(this, appEvent, subject, body, attendee));
        managerTask.launch();
    }

    public void deviceApps(){
        managerTask.addTask(new DeviceAppsTask(this));
        managerTask.launch();
    }

    public void downloadApp(String appId){
        managerTask.addTask(new DownloadAppTask(this, appId));
        managerTask.launch();
    }

    public void downloadDocument(String url, String fileName, Openable fileType) {
        managerTask.addTask(new ApiDownloadDocumentTask(this, url, fileName, fileType));
        managerTask.launch();
    }

    public void eventAttend(AppEvent appEvent){
        managerTask.addTask(new ApiEventAttendTask(this, appEvent));
        managerTask.launch();
    }

    public void eventInfo(String eventId){
        managerTask.addTask(new ApiEventInfoTask(this, eventId));
        managerTask.launch();
    }

    public void eventUnAttend(AppEvent appEvent){
        managerTask.addTask(new ApiEventUnAttendTask(this, appEvent));
        managerTask.launch();
    }

    public void valrerenAccess(String type, String data, String name, String email){
        managerTask.addTask(new ValrerenAccesssTask(this, type, data, name, email));
        managerTask.launch();
    }

    public void getAgendaQuestions(AppEvent appEvent, AgendaItem item){
        managerTask.addTask(new ApiGetAgendaQuestionsTask(this, appEvent, item));
        managerTask.launch();
    }

    public void getCommentsChannelList(String channel) {
        managerTask.addTask(new ApiCommentsChannelsTask(this, channel));
        managerTask.launch();
    }

    public void getCommentsList(AppEvent appEvent, Integer startPos, String channel, String image) {
        managerTask.addTask(new ApiCommentsListTask(this, appEvent, startPos, channel, image));
        managerTask.launch();
    }

    public void globalLogin(String token) {
        managerTask.addTask(new ApiGlobalLoginTask(this, token));
        managerTask.launch();
    }

    public void login(String username, String password) {
        managerTask.addTask(new ApiLoginTask(this, username, password));
        managerTask.launch();
    }

    public void loginOtherService(OtherServiceActivity.OtherService service) {
        managerTask.addTask(new ApiLoginOtherServiceTask(this, service));
        managerTask.launch();
    }

    public void logout(){
        managerTask.addTask(new ApiLogoutTask(this));
        managerTask.launch();
    }

    public void markMessageThreadAsRead(MessageThread thread) {
        // While any other task is in flight the request is dropped rather than queued, and no
        // callback follows for it.
        if (!isTaskRunning) {
            managerTask.addTask(new ApiMessageMarkReadTask(this, thread));
            managerTask.launch();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With the instance retained, a task can still be running when a new activity attaches
        // after rotation; the old dialog was dismissed in onDetach, so a new one is built against
        // the new activity.
        if(isTaskRunning){
            createDialog();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
        // Default title for the dialog until a task calls setMessage.
        dialogMessage = getString(R.string.please_wait);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog was created from the detaching activity, so it is dismissed here to keep it
        // from outliving that activity's window; isTaskRunning is left unchanged so
        // onActivityCreated can show it again.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onTaskFinished(Integer action, Object o, ApiException error) {
        // State is cleared before notifying, so the activity's handler already sees isTaskRunning
        // false and can start another request, including one through markMessageThreadAsRead,
        // which would otherwise be ignored.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        isTaskRunning = false;
        totalItems = null;
        actualItem = null;
        // The cast assumes the host activity implements ApiTaskFragmentListener and throws
        // ClassCastException otherwise; with no activity attached, as between activities during a
        // rotation, the result is not delivered.
        ApiTaskFragmentListener listener = (ApiTaskFragmentListener) getActivity();
        if (listener != null) {
            listener.onTaskFinished(action, o, error);
        }
    }

    @Override
    public void onTaskStarted() {
        // createDialog itself checks showDialog and whether a dialog is already showing, so
        // repeated starts do not stack dialogs.
        isTaskRunning = true;
        createDialog();
    }

    public void profileUpdate(Register mRegister){
        managerTask.addTask(new ApiProfileUpdateTask(this, mRegister));
        managerTask.launch();
    }

    public void profileUpdateMatches(ArrayList<String> sessions, boolean isTop) {
        managerTask.addTask(new ApiProfileUpdateMatchesTask(this, sessions, isTop));
        managerTask.launch();
    }

    public void redeemEvent(String code){
        managerTask.addTask(new ApiRedeemEventTask(this, code));
        managerTask.launch();
    }

    public void register(Register register){
        managerTask.addTask(new ApiRegisterTask(this, register));
        managerTask.launch();
    }

    public void registerAppEvent(AppEvent appEvent, String attendee){
        managerTask.addTask(new ApiDeviceRegisterAppEventTask(this, appEvent, attendee));
        managerTask.launch();
    }

    public void resendActivation(String email){
        managerTask.addTask(new ResendActivationTask(this, email));
        managerTask.launch();
    }

    public void sendAgendaQuestion(AppEvent appEvent, AgendaItem item, Speaker speaker, String username, String question){
        managerTask.addTask(new ApiSendAgendaQuestionTask(this, appEvent, item, speaker, username, question));
        managerTask.launch();
    }

    public void sendComment(String channel, AppEvent appEvent, String text, String videoUrl, File uploadFile, Uri externalFilename, Uri externalType, String questionTitle, String userName) {
        managerTask.addTask(new ApiCreateCommentTask(this, channel, appEvent, text, videoUrl, uploadFile, externalFilename, externalType, questionTitle, userName));
        managerTask.launch();
    }

    public void sendMessage(AppEvent appEvent, String body, MessageThread thread){
        managerTask.addTask(new ApiMessageReplayTask(this, body, thread));
        managerTask.launch();
    }

    public void sendSurvey(AppEvent appEvent, Survey survey) {
        managerTask.addTask(new ApiSendSurveyTask(this, survey));
        managerTask.launch();
    }

    private void createDialog() {
        // Builds a new dialog only when dialogs are enabled and none is showing; a dismissed or
        // never-created dialog both lead to a fresh one bound to the current activity.
        if (showDialog && (progressDialog == null || !progressDialog.isShowing())) {
            progressDialog = new CustomProgressDialog(getActivity());
            progressDialog.setType(progressDialogType);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Message and title are set after show; the message is always the loading string while
            // dialogMessage becomes the title.
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setTitle(dialogMessage);
            // Type 2 moves the dialog to the bottom of the screen, leaves the content behind it
            // undimmed and makes the window background fully transparent with color 0.
            if (progressDialogType == 2) {
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            // Restores progress reported before this dialog existed, so after a rotation with
            // totalItems 10 and actualItem 4 the rebuilt dialog reopens at 4 of 10.
            if(totalItems != null){
                progressDialog.setProgress(totalItems, actualItem);
            }
        }
    }

    @Override
    public void setMessage(final String message) {
        // Stored even when no dialog exists so the next createDialog uses it as the title; a
        // dialog already showing receives it as its message instead.
        dialogMessage = message;

        // The activity is needed to post to the UI thread; with none attached the text is only
        // stored and appears when a dialog is next built.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setMessage(message);
                    }
                }
            });
        }
    }

    @Override
    public void setProgress(final int totalItems, final int actualItem){
        // Saved before posting so createDialog can reapply the counts to a dialog built later; the
        // Runnable reads the final parameters, not the fields, so it shows exactly these values
        // even if onTaskFinished has cleared the fields by then.
        this.totalItems = totalItems;
        this.actualItem = actualItem;

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setProgress(totalItems, actualItem);
                    }
                }
            });
        }
    }

    public void sync(AppEvent appEvent){
        managerTask.addTask(new ApiSyncTask(this, appEvent));
        managerTask.launch();
    }

    public void syncAttendees(AppEvent appEvent, boolean showDialog){
        // With showDialog false the task gets null in place of this fragment, so it runs without
        // driving this fragment's dialog or forwarding its result; with true it behaves like the
        // other requests.
        managerTask.addTask(new ApiAttendeeSyncTask(showDialog ? this : null, appEvent));
        managerTask.launch();
    }

    public void syncEvents(){
        managerTask.addTask(new ApiEventSyncTask(this));
        managerTask.launch();
    }

    public void syncSurveys(AppEvent appEvent, boolean showDialog) {
        // Same switch as syncAttendees: false hands the task no reference to this fragment.
        managerTask.addTask(new ApiSurveySyncTask(showDialog ? this : null, appEvent));
        managerTask.launch();
    }

    public void unRegisterAppEvent(String attendee){
        managerTask.addTask(new ApiDeviceUnRegisterAppEventTask(this, attendee));
        managerTask.launch();
    }

    public void uninstallApp(String appId) {
        managerTask.addTask(new UninstallAppTask(this, appId));
        managerTask.launch();
    }

    public void voteAgendaQuestion(AppEvent appEvent, AgendaQuestion question, ArrayList<String> votes){
        managerTask.addTask(new VoteAgendaQuestionTask(this, appEvent, question, votes));
        managerTask.launch();
    }

    /**
     * Lets callers check before issuing a request while another is running;
     * markMessageThreadAsRead applies the same check itself.
     */
    public boolean isTaskRunning() {
        return isTaskRunning;
    }

    /**
     * Read only by createDialog, so a change affects the next dialog built, not one already
     * showing.
     */
    public void setShowDialog(boolean show) {
        showDialog = show;
    }

    /**
     * Read only by createDialog, so a change takes effect on the next dialog built.
     */
    public void setProgressDialogType(int type) {
        progressDialogType = type;
    }

}
