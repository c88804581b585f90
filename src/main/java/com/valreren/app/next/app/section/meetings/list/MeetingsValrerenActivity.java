/*
 * Shows the meetings screen in one of four states reported by the server and handles the actions
 * offered in each. loadMeetings fetches a Meetings object, and for a recognized state showState
 * makes one of four views visible and binds it. The ok view gets a listener for attendee, note,
 * cancel, join, configure and new-meeting actions, and the availability view gets the shared
 * selectedValues set and a save listener. Saving availability, cancelling a meeting, or returning
 * from the note editor with RESULT_OK clears the API controller's cache and calls loadMeetings
 * again. Each request turns loading on first and turns it off on every response and failure path,
 * either directly or through that reload.
 */
package com.valreren.app.next.app.section.meetings.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.ApiClient;

import app.meetings.eta.EtaWarningView;

import com.valreren.app.R;
import com.valreren.app.activity.AttendeeDetailActivity;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.activity.ContentLoadingActivity;
import com.valreren.app.next.api.entities.Attendee;
import com.valreren.app.next.api.entities.Meeting;
import com.valreren.app.next.api.entities.MeetingInterval;
import com.valreren.app.next.api.entities.MeetingNote;
import com.valreren.app.next.api.entities.MeetingOnlineRoom;
import com.valreren.app.next.api.entities.Meetings;
import com.valreren.app.next.app.section.meetings.MeetingsEditNoteActivity;
import com.valreren.app.next.app.section.meetings.configure.ConfigureMeetingAvailabilityActivity;

import java.util.ArrayList;
import java.util.HashSet;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingsValrerenActivity extends ContentLoadingActivity {
    /**
     * Marks results from the note editor; onActivityResult reloads only for this code with
     * RESULT_OK, so a cancelled edit leaves the list as it is.
     */
    private static final int EDIT_NOTE_REQUEST_CODE = 3000;

    private MeetingsStateOkView  okView ;
    private MeetingsStateNoFutureIntervalsView  noFutureIntervalsView ;
    private MeetingsStateAttendeeNeedsToSelectAvailabilityView  attendeeNeedsToSelectAvailabilityView ;
    private MeetingsStateNotIntervalsView  noIntervalsView ;

    private String state;

    /**
     * Read once when the class is initialized and shared by every instance, so later changes to
     * the app object's timezone are not seen by this field.
     */
    private static String timezone =  ValrerenContext.getInstance().getApp().timezone;


    @Override
    protected Integer getDefaultLayout() {
        return R.layout.next_app_section_meetings_list_meetings;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The cache is cleared before the reload, the same order used after saving availability
        // and after a cancel, so the reload does not come from what was cached before the edit.
        if(requestCode == EDIT_NOTE_REQUEST_CODE && resultCode == RESULT_OK){
            getApiController().clearCache();

            loadMeetings();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        okView = this.findViewById(R.id.meetingsStateOkView);
        noFutureIntervalsView  = this.findViewById(R.id.meetingsStateNoFutureIntervalsView);
        attendeeNeedsToSelectAvailabilityView  = this.findViewById(R.id.meetingsStateAttendeeNeedsToSelectAvailabilityView);
        noIntervalsView  = this.findViewById(R.id.meetingsStateNotIntervalsView);

        // The restored selection must be assigned before loadMeetings, because the availability
        // view is bound with whatever object selectedValues holds when the response arrives. A
        // fresh activity starts with an empty set.
        if (savedInstanceState != null) {
            ArrayList<String> selectedSaved = savedInstanceState.getStringArrayList(STATE_SELECTED_VALUES);
            if (selectedSaved != null) {
                selectedValues = new HashSet<>(selectedSaved);
            }
        }

        loadMeetings();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persiste los valores seleccionados
        outState.putStringArrayList(STATE_SELECTED_VALUES, new ArrayList<>(selectedValues));
    }


    // --------------------------------------------------------------
    // ► VISTAS
    // --------------------------------------------------------------
    final void loadMeetings() {
        // Loading is cleared on every response and on a network failure.
        setLoading(true);

        getApiController().getMeetings().enqueue(new Callback<Meetings>() {
            @Override
            public void onResponse(Call<Meetings> call, Response<Meetings> response) {
                    // Only HTTP 200 changes the screen; any other code just clears loading and
                    // leaves the views as they were. The body's state string is matched against
                    // the four known values.
                    if (response.raw().code() == 200) {

                        Meetings data = response.body();
                        if (data.getState().equals("ok")) {
                            showState("ok",data);
                        }
                        if (data.getState().equals("no_future_intervals")) {
                            showState("no_future_intervals",data);
                        }
                        if (data.getState().equals("attendee_needs_to_select_availability")) {
                            showState("attendee_needs_to_select_availability",data);
                        }
                        if (data.getState().equals("no_intervals")) {
                            showState("no_intervals",data);
                        }
                    }
                    setLoading(false);
            }

            @Override
            public void onFailure(Call<Meetings> call, Throwable t) {
                setLoading(false);
            }
        });
    }

    /**
     * Ids of the intervals the attendee has picked. The same set object is passed to the
     * availability view on each bind, and it survives recreation as an ArrayList stored under
     * STATE_SELECTED_VALUES.
     */
    HashSet<String> selectedValues = new HashSet<>();
    private static final String STATE_SELECTED_VALUES = "STATE_SELECTED_VALUES";

    private void saveAvailability() {
        setLoading(true);

        final ApiClient api = getApiController();

        // Convertir HashSet a ArrayList
        ArrayList<String> values = new ArrayList<>(selectedValues);


        api.saveMeetingAvailability(values, "replacement").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // On 200, loading stays on because loadMeetings turns it on again and clears it
                // when the list arrives. On any other code, loading ends here and the selection is
                // kept for another try.
                if (response.raw().code() == 200) {
                    api.clearCache();
                    alert(getString(R.string.meetings_availability_saved));
                    loadMeetings();
                } else {
                    setLoading(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setLoading(false);
            }
        });
    }

    /**
     * Each branch sets all four views, so only the chosen one stays visible. The ok and
     * availability views are bound with the fresh data each time, while the two empty-state views
     * only toggle visibility.
     */
    private void showState(String state, Meetings data) {
        this.state = state;

        if (state.equals("ok")){
            //Muestro el meetingsStateOkView
            //ocultar NoFutureIntervalsView y attendeeNeedsToSelectAvailabilityView
            okView.setVisibility(View.VISIBLE);
            okView.bind(getTimezone(), createOkViewListener(data), data.getMeetings());
            noFutureIntervalsView.setVisibility(View.GONE);
            attendeeNeedsToSelectAvailabilityView.setVisibility(View.GONE);
            noIntervalsView.setVisibility(View.GONE);

        }else if( state.equals("no_future_intervals")){
            okView.setVisibility(View.GONE);
            noFutureIntervalsView.setVisibility(View.VISIBLE);
            attendeeNeedsToSelectAvailabilityView.setVisibility(View.GONE);
            noIntervalsView.setVisibility(View.GONE);

        } else if (state.equals("no_intervals")){
            okView.setVisibility(View.GONE);
            noFutureIntervalsView.setVisibility(View.GONE);
            attendeeNeedsToSelectAvailabilityView.setVisibility(View.GONE);
            noIntervalsView.setVisibility(View.VISIBLE);
        }else {

            // A state other than the four known ones reaches this point and changes no view,
            // though this.state still records it.
            if(state.equals("attendee_needs_to_select_availability")){

                okView.setVisibility(View.GONE);
                noFutureIntervalsView.setVisibility(View.GONE);
                attendeeNeedsToSelectAvailabilityView.setVisibility(View.VISIBLE);

                // Pasa los intervalos, la selección y el listener a la vista
                attendeeNeedsToSelectAvailabilityView.bind(data.getIntervals(), selectedValues, createAvailabilityListener(data.getIntervals()));

                noIntervalsView.setVisibility(View.GONE);
            }
        }
    }

    // --------------------------------------------------------------
    // ► ACCIONES
    // --------------------------------------------------------------
    private void showCancelDialog(@NonNull Meeting meeting) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        // A null listener on the negative button just dismisses the dialog; only the positive
        // button starts the cancel request.
        builder.setNegativeButton(getString(R.string.go_back), null);
        builder.setPositiveButton(
                getString(R.string.cancel_meeting),
                (d, w) -> cancelMeeting(meeting, d, w)
        );
        builder.show();
    }

    private void openNoteEditor(@NonNull ArrayList<MeetingNote> notes, @NonNull Meeting meeting) {
        Intent intent = new Intent(this, MeetingsEditNoteActivity.class);

        // The note text is added only when a note exists for this meeting, so the editor opens
        // empty for a meeting without one. The meeting id is sent in both cases.
        @Nullable
        MeetingNote note = findNote(notes, meeting.getId());
        if (note != null) {
            intent.putExtra(
                    "MeetingsEditNoteActivity.EXTRA_TEXT_NOTE",
                    note.getText()
            );
        }

        intent.putExtra(
                "MeetingsEditNoteActivity.EXTRA_MEETING_ID",
                meeting.getId()
        );

        startActivityForResult(intent, EDIT_NOTE_REQUEST_CODE);
    }

    /**
     * Linear scan that returns the first note whose meeting id equals the given id, or null when
     * the list is empty or nothing matches.
     */
    private @Nullable MeetingNote findNote(@NonNull ArrayList<MeetingNote> notes, @NonNull String id) {
        for (MeetingNote note : notes) {
            if (note.getMeetingId().equals(id)) {
                return note;
            }
        }
        return null;
    }

    private void joinOnlineRoom(@NonNull Meeting meeting) {
        setLoading(true);

        getApiController().getMeetingOnlineRoom(meeting.getId()).enqueue(new Callback<MeetingOnlineRoom>() {
            @Override
            public void onResponse(Call<MeetingOnlineRoom> call, Response<MeetingOnlineRoom> response) {
                // 200 opens the room URL with ACTION_VIEW, and 409 shows the EtaWarningView dialog
                // instead. Any other code does nothing beyond ending loading.
                switch (response.raw().code()) {
                    case 200:
                        String url = response.body().getUrl();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);

                        break;
                    case 409:
                        showConflictDialog();

                        break;
                }

                setLoading(false);
            }

            @Override
            public void onFailure(Call<MeetingOnlineRoom> call, Throwable t) {
                setLoading(false);
            }
        });
    }

    private void showConflictDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(new EtaWarningView(this, null));

        builder.setNegativeButton(getString(R.string.go_back), null);
        builder.show();
    }

    private void cancelMeeting(@NonNull Meeting meeting, @NonNull DialogInterface dialog, int which) {
        // Loading is turned off by the reload that CancelMeetingCallback starts on both response
        // and failure, not in this method.
        setLoading(true);

        getApiController()
                .cancelMeeting(meeting.getId())
                .enqueue(new CancelMeetingCallback(this));
    }

    /**
     * Returns true as soon as any interval id from the given list is in the selection. For
     * example, selection {a, x} with intervals a and b gives true, while a selection holding only
     * x gives false.
     */
    private boolean hasSelectedInterval(ArrayList<MeetingInterval> items) {
        for (MeetingInterval meetingInterval : items) {
            if (selectedValues.contains(meetingInterval.getId())) {

                return true;
            }
        }
        return false;
    }

    /**
     * When none of the shown intervals is selected, a toast asks for at least one and no request
     * is sent.
     */
    private void saveSelectedAvailability(ArrayList<MeetingInterval> items) {
        if (hasSelectedInterval(items)) {
            saveAvailability();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.meetings_select_availability_error_at_least_one_required), Toast.LENGTH_SHORT).show();

        }
    }

    private MeetingsStateOkView.MeetingActionListener createOkViewListener(Meetings data) {
        return new MeetingsStateOkView.MeetingActionListener() {

                @Override
                public void  openAttendee(Attendee object) {
                    String id = object.getId();
                    com.valreren.app.model.Attendee attendee = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(id);
                    // The detail screen opens only when the attendee is found in the local
                    // attendee repository; otherwise the tap does nothing.
                    if (attendee != null) {
                        Intent intent = new Intent(MeetingsValrerenActivity.this, AttendeeDetailActivity.class);
                        intent.putExtra("id", object.getId());
                        startActivity(intent);
                    }
                }

                @Override
                public void onConfigureClick() {
                    Intent intent = new Intent(getApplicationContext(), ConfigureMeetingAvailabilityActivity.class);
                    intent.putExtra("section_id", getSection().id);
                    startActivity(intent);
                }

                @Override
                public void onNewMeetingClick() {
                    // Opens the attendee list for the current section with meetings passed as the
                    // selected list type. It then finishes this activity, so the activity does not
                    // stay beneath the list.
                    Intent newIntent = valrerenContext.getSectionManager().getIntentForSection(section, AttendeeListActivity.class);
                    newIntent.putExtra("com.valreren.app.fragment.AttendeeListFragment.SELECTED_LIST_TYPE_ITEM", "meetings");

                    startActivity(newIntent);
                    MeetingsValrerenActivity.this.finish();
                }

                @Override
                public void openMeeting(Meeting meeting) {
                    // Notes come from the same Meetings response that built this listener, so the
                    // editor gets the note text as of the last load.
                    MeetingsValrerenActivity.this.openNoteEditor(data.getNotes(),meeting);
                }

                @Override
                public void cancelMeeting(Meeting meeting) {
                    MeetingsValrerenActivity.this.showCancelDialog(meeting);
                }

                @Override
                public void joinMeeting(Meeting meeting) {
                    MeetingsValrerenActivity.this.joinOnlineRoom(meeting);
                }
            };
    }

    private MeetingsStateAttendeeNeedsToSelectAvailabilityView.SaveListener createAvailabilityListener(ArrayList<MeetingInterval> items) {
        // Captures the interval list from the response that bound the view, so the save check uses
        // those intervals even if a later load brings different ones.
        return () -> MeetingsValrerenActivity.this.saveSelectedAvailability(items);
    }

    private String getTimezone() {
        return timezone;
    }
}
