/*
 * Shows the detail screen of one agenda item. onCreateView loads the item by the id from
 * getObjectId, sets the activity title and fills the header, date, hours and description, then the
 * optional sections: speakers, maps, voting track, documents, URL, comments, surveys, tags,
 * questions and live stream. Several sections are hidden or left empty when the item lacks that
 * data. The agendaItem field set there is later read by getObjectTitle, updateStars and the click
 * handlers, so they need onCreateView to have run first. On resume the Listener is registered on
 * the application bus, the rating stars are redrawn and the user's first note is previewed; a
 * CreateRatingEvent redraws the stars again.
 */
package com.valreren.app.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.valreren.app.R;
import com.valreren.app.activity.AgendaQuestionsActivity;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.CreateRatingEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.manager.AgendaItemManager;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Note;
import com.valreren.app.model.Survey;
import com.valreren.app.model.VotingTrack;
import com.valreren.app.next.app.section.agenda.StreamActivity;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.repository.Tag2EntityBaseRepository;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Uses valrerenContext, getObjectId, notesActive, getUserAttendee and the populate helpers
 * inherited from ValrerenDetailFragment.
 */
public class AgendaDetailFragment extends ValrerenDetailFragment {

    View headerPart;

    /**
     * Kept as a field so updateStars, which runs on each resume and after every rating event, can
     * reset and rewire the bar that onCreateView found.
     */
    RatingBar ratingBar;

    View ratingWidget;

    ImageView dateIcon;

    ImageView hourFromToIcon;

    /**
     * This initializer runs after the superclass fields are set, so valrerenContext must already be
     * assigned by the time this subclass is constructed.
     */
    AgendaItemManager agendaItemManager = valrerenContext.getAgendaItemManager();

    /**
     * Null until onCreateView loads it; every later reader depends on that load.
     */
    AgendaItem agendaItem;

    /**
     * One instance is kept so the same object registered on the bus in onResume is the one
     * unregistered in onStop.
     */
    Listener listener;

    /**
     * Only the bus listener is created here; the agenda item is not known until onCreateView reads
     * the object id.
     */
    public AgendaDetailFragment() {
        listener = new Listener();
    }

    /**
     * Makes the URL label visible and adds one row showing the URL, which opens it with an
     * ACTION_VIEW intent so the system picks a handler such as a browser. With a null URL nothing
     * is added and the label keeps its layout visibility.
     */
    @SuppressLint("InflateParams")
    private void populateUrl(FragmentActivity activity, View urlWidget, final ViewGroup container, final String url) {

        final LayoutInflater inflater = LayoutInflater.from(activity);

        View label = urlWidget.findViewById(R.id.detail_url_label);

        if (url != null) {

            label.setVisibility(View.VISIBLE);

            LinearLayout llItems = (LinearLayout) urlWidget.findViewById(R.id.url_items);
            // Inflated against container only for layout params (attachToRoot false); the row is
            // attached to llItems below.
            View item = inflater.inflate(R.layout.part_detail_list_item_type_4, container, false);
            TextView tvTitle = (TextView) item.findViewById(R.id.title);
            tvTitle.setText(url);
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });
            llItems.addView(item);

        }

    }

    /**
     * Follows the same pattern as populateUrl for the single voting track. Null adds nothing.
     * Otherwise one row is added with the track name, no subtitle, and the default track icon
     * tinted with the dashboard menu color.
     */
    private void populateVotingTrack(final FragmentActivity activity, View votingTrackWidget, final ViewGroup container, final VotingTrack votingTrack) {

        final LayoutInflater inflater = LayoutInflater.from(activity);

        View label = votingTrackWidget.findViewById(R.id.detail_voting_track);

        if (votingTrack != null) {

            label.setVisibility(View.VISIBLE);

            LinearLayout llItems = (LinearLayout) votingTrackWidget.findViewById(R.id.voting_track_items);
            View item = inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);

            TextView tvTitle = (TextView) item.findViewById(R.id.title);
            tvTitle.setText(votingTrack.getName());

            TextView tvSubtitle = (TextView) item.findViewById(R.id.subtitle);
            tvSubtitle.setVisibility(View.GONE);

            ImageView iAvatar = (ImageView) item.findViewById(R.id.image);
            iAvatar.setImageResource(R.drawable.voting_track_type_default);
            Tools.applyColor(iAvatar, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));

            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The extras pass the track URL and a false flag under string keys that the
                    // receiving activity must read with exactly the same names.
                    Intent i = new Intent(activity, VotingTrackActivity.class);
                    i.putExtra("com.valreren.app.activity.base.WebActivity.URL", votingTrack.getUrl());
                    i.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                    activity.startActivity(i);
                }

            });

            llItems.addView(item);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_detail_agenda, container, false);

        // init

        String agendaItemId = getObjectId();
        // Every widget below reads from this item, so it has to be loaded before any section is
        // filled.
        agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(agendaItemId);

        // prepare

        getActivity().setTitle(agendaItem.title);

        // components - stars

        ratingBar = (RatingBar) rootView.findViewById(R.id.rating);
        ratingWidget = rootView.findViewById(R.id.widget_rate);

        // hasRatings is a nullable Boolean. Both null and false hide the rating widget; only true
        // leaves it shown.
        if (agendaItem.hasRatings == null || !agendaItem.hasRatings) {
            ratingWidget.setVisibility(View.GONE);
        }

        // components - header

        headerPart = rootView.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType2(headerPart, agendaItem.title, null);

        dateIcon = (ImageView) rootView.findViewById(R.id.dateIcon);
        hourFromToIcon = (ImageView) rootView.findViewById(R.id.hourFromToIcon);

        int color = getResources().getColor(R.color.default_icon_color_2);
        Tools.applyColor(dateIcon, color);
        Tools.applyColor(hourFromToIcon, color);

        TextView tvDate = ((TextView) rootView.findViewById(R.id.date));
        tvDate.setText(DateHelper.formatDate2(getActivity(), agendaItem.dateFrom, 16, true));

        TextView tvHourFromTo = ((TextView) rootView.findViewById(R.id.hourFromTo));
        String hours = agendaItemManager.getHoursRange(agendaItem);
        tvHourFromTo.setText(hours);

        // components - description

        Tools.populateFromHTML((TextView) rootView.findViewById(R.id.description), agendaItem.description);

        // components - speakers (if any)

        AppEvent appEvent = valrerenContext.getCurrentAppEvent();

        // Speakers, maps and documents follow the same steps: look up the item's linked ids for
        // the current event, then pass the raw list to the inherited populate method.
        ArrayList speakers = (ArrayList) valrerenContext.getDatabaseManager().getSpeakerRepository()
                .findByIds(appEvent.id, agendaItem.getSpeakersIds(), null);

        View speakersWidget = rootView.findViewById(R.id.widget_speakers);
        populateSpeakers(getActivity(), speakersWidget, container, speakers, true);

        // components - maps (if any)

        ArrayList maps = (ArrayList) valrerenContext.getDatabaseManager().getMapRepository()
                .findByIds(appEvent.id, agendaItem.getMapsIds(), null);

        View mapsWidget = rootView.findViewById(R.id.widget_maps);
        populateMaps(getActivity(), mapsWidget, container, maps, true);

        // components - voting track (if any)

        View votingTrackWidget = rootView.findViewById(R.id.widget_voting_track);
        populateVotingTrack(getActivity(), votingTrackWidget, container, agendaItem.getVotingTrack());

        // components - documents (if any)

        ArrayList docs = (ArrayList) valrerenContext.getDatabaseManager().getDocumentRepository()
                .findByIds(appEvent.id, agendaItem.getDocumentsIds(), null);

        View docsWidget = rootView.findViewById(R.id.widget_documents);
        populateDocuments(getActivity(), docsWidget, container, docs, true);

        // components - URL (if any)

        View urlWidget = rootView.findViewById(R.id.widget_url);
        populateUrl(getActivity(), urlWidget, container, agendaItem.url);

        // components - comments

        populateComments(rootView, inflater, agendaItem);

        // components - surveys

        View surveysWidget = rootView.findViewById(R.id.widget_surveys);
        // Surveys are found by the agenda item's own id rather than by an id list stored on the
        // item.
        ArrayList<Survey> surveys = valrerenContext.getDatabaseManager().getSurveyRepository().findByAgendaItemId(appEvent.id, agendaItem.id);
        populateSurveys(getActivity(), surveysWidget, container, surveys, true);

        Tag2EntityBaseRepository tag2EventItemRepository = valrerenContext.getDatabaseManager().getTag2AgendaItemRepository();
        // Tags are keyed by the item's own appEventId, not by the id of the current event used
        // above.
        populateTags(rootView, tag2EventItemRepository.getTags(agendaItem.appEventId, agendaItem.getId()));

        // components - ask speaker (if enabled for this agenda item)

        View agendaQuestionsWidget = rootView.findViewById(R.id.widget_agenda_questions);

        // When questions are enabled, the widget is restyled as an ask-the-speaker row. A click
        // runs three checks in order: no connection shows an error, an opening date still ahead
        // shows when questions open, and otherwise AgendaQuestionsActivity starts.
        if (agendaItem.hasQuestions) {
            ImageView iAvatar = (ImageView) agendaQuestionsWidget.findViewById(R.id.photoList);
            iAvatar.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_item_dashboard_speaker));
            Tools.applyColor(iAvatar, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));

            ((TextView) agendaQuestionsWidget.findViewById(R.id.name)).setText(getResources().getString(R.string.ask_to_the_speaker));
            ((TextView) agendaQuestionsWidget.findViewById(R.id.title)).setVisibility(View.GONE);

            agendaQuestionsWidget.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint({"StringFormatMatches", "StringFormatInvalid"})
                public void onClick(View v) {
                    if (!Tools.existConnection(getActivity())) {
                        UITools.alertUser(getActivity(), getString(R.string.error_no_connection), true, null, null);
                    } else if (agendaItem.questionsDateFrom.compareTo(new Date()) > 0) {
                        // compareTo greater than 0 means the opening date is still in the future.
                        // For example, questions opening tomorrow raise this alert with the date
                        // formatted as dd/MM/yyyy, while a date at or before now falls through to
                        // the questions screen.
                        UITools.alertUser(getActivity(),
                                String.format(getString(R.string.ask_to_the_speaker_pending_open), DateHelper.formatDate(getActivity(), agendaItem.questionsDateFrom, "dd/MM/yyyy", true)),
                                true,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }, null, getString(R.string.ok));
                    } else {
                        Intent i = new Intent(getActivity(), AgendaQuestionsActivity.class);
                        // The whole item goes into the intent, so AgendaItem has to be Parcelable
                        // or Serializable for putExtra to accept it.
                        i.putExtra("com.valreren.app.activity.AgendaQuestionsActivity.ARG_AGENDA_ITEM", agendaItem);
                        startActivity(i);
                    }

                }
            });
        } else {
            agendaQuestionsWidget.setVisibility(View.GONE);
        }

        // components - live stream (if the item has stream content)

        View liveStreamButton = rootView.findViewById(R.id.live_stream_button);

        // A null, empty or whitespace-only stream_html hides the button; for example, "  " trims
        // to length 0.
        if (agendaItem.stream_html != null && agendaItem.stream_html.trim().length() != 0) {
            liveStreamButton.setOnClickListener(clickedView -> {
                Intent i = new Intent(getActivity(), StreamActivity.class);
                // Only the item id is passed here, unlike the questions screen, which receives the
                // whole item.
                i.putExtra("com.valreren.app.next.app.section.agenda.StreamActivity.AGENDA_ITEM_ID", agendaItem.id);
                startActivity(i);
            });

        } else {
            liveStreamButton.setVisibility(View.GONE);
        }

        // done

        return rootView;

    }

    @Override
    protected String getObjectTitle() {
        // Reads the field loaded in onCreateView, so it depends on the view having been created.
        return agendaItem.title;
    }

    @Override
    protected String getSectionType() {
        // Fixed key through which this override reports the section as agenda.
        return "agenda";
    }

    /**
     * Resets the stars to zero, then branches on the attendee. If the attendee already rated this
     * item, the bar becomes read-only with that value and its listener is removed. Otherwise a
     * listener is installed that asks the user to confirm a change. With no attendee the bar stays
     * at zero and keeps whatever listener it had.
     */
    private void updateStars() {

        Attendee attendee = valrerenContext.getUserManager().getUser().getAttendee();

        // Programmatic progress changes reach any attached listener with fromUser false, so this
        // reset never opens the confirmation dialog.
        ratingBar.setProgress(0);

        if (attendee != null) {
            if (attendee.ratings.containsKey(agendaItem.id)) {
                ratingBar.setIsIndicator(true);
                // The cast truncates the stored value, so 3.7 becomes progress 3.
                ratingBar.setProgress((int) attendee.ratings.get(agendaItem.id).value);
                ratingBar.setOnRatingBarChangeListener(null);
            } else {
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // Only touches by the user ask for confirmation, which keeps the resets
                        // inside this method from reopening the dialog.
                        if (fromUser) {

                            // Confirming sends the rating through the activity's apiTaskFragment,
                            // so the host activity must be a ValrerenActionBarActivity. Cancelling
                            // calls updateStars, which sets the bar back to zero and installs a
                            // fresh listener while no rating exists.
                            UITools.alertUser(getActivity(), getString(R.string.send_rating), true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((ValrerenActionBarActivity) getActivity()).apiTaskFragment.createRating(valrerenContext.getCurrentAppEvent(), agendaItem, rating);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateStars();
                                }
                            });

                        }
                    }
                });
            }
        }

    }

    @Override
    public void onResume() {

        super.onResume();

        // Paired with the unregister in onStop so rating events reach this screen only while it is
        // started.
        ValrerenApplication.bus.register(listener);

        // Run on every resume so the stars match the attendee's current ratings each time the
        // screen returns.
        updateStars();

        View rootView = getView();

        if (notesActive() && rootView != null) {
            try {
                TextView notePreview = (TextView) rootView.findViewById(R.id.note_preview);
                // Finds the first note for the user's attendee id and this item's id. If a
                // SQLException occurs, it is printed and the preview keeps its previous state.
                final Note note = NoteRepository.findFirstNote(getContext(), getUserAttendee().id, getObjectId());

                // getView() is checked again after the database read; with no note or no view, the
                // preview is hidden.
                if (note == null || getView() == null) {
                    notePreview.setVisibility(View.GONE);
                } else {
                    notePreview.setVisibility(View.VISIBLE);
                    notePreview.setText(note.content);
                    notePreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the note found on this resume; the next resume looks it up
                            // again.
                            startActivity(NoteActivity.generateIntent(getActivity(), note.id));
                        }
                    });
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }


        }

    }

    @Override
    public void onStop() {
        super.onStop();
        ValrerenApplication.bus.unregister(listener);
    }

    public class Listener {

        @Subscribe
        public void onCreateRatingEvent(CreateRatingEvent event) {
            updateStars();
            UITools.alertUser(getActivity(), getString(R.string.rating_send_success), true, null, null);
        }

    }
}
