/*
 * Speaker detail screen with rating and note preview. onCreateView loads the speaker by object id
 * and fills name, title, bio, photo, social nets, agenda entries and tags through base-class
 * helpers. The rating Listener is registered on the Otto bus in onResume and unregistered in
 * onStop. updateStars either shows the user's existing rating as read-only or lets the user rate
 * after a confirmation dialog, and the bus event that follows a created rating redraws the stars.
 */
package com.valreren.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.CreateRatingEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Note;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Speaker;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.repository.Tag2EntityBaseRepository;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;

public class SpeakerDetailFragment extends ValrerenDetailFragment {
    Speaker speaker;
    RatingBar ratingBar;
    ViewGroup bio;
    View ratingWidget;
    Listener listener = new Listener();

    /**
     * Inflates a label-and-text section with the label hidden and fills the text from the
     * speaker's HTML bio.
     */
    private View renderTextSection(LayoutInflater inflater, ViewGroup container, Speaker speaker){
        View textSection = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);

        TextView label = (TextView) textSection.findViewById(R.id.label);
        label.setVisibility(View.GONE);

        TextView sectionText = (TextView)textSection.findViewById(R.id.text);

        Tools.populateFromHTML(sectionText, speaker.bio);

        return textSection;
    }

    /**
     * Receives CreateRatingEvent from the bus while registered, redraws the stars and tells the
     * user the rating was sent.
     */
    public class Listener{
        @Subscribe
        public void onCreateRatingEvent(CreateRatingEvent event) {
            updateStars();
            UITools.alertUser(getActivity(), getString(R.string.rating_send_success), true, null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View speakerDetail = inflater.inflate(R.layout.fragment_detail_speaker, container, false);

        speaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(getObjectId());

        ratingBar = (RatingBar)speakerDetail.findViewById(R.id.rating);
        ratingWidget = speakerDetail.findViewById(R.id.widget_rate);

        Boolean speakerHasRatings = speaker.hasRatings;
        // A null hasRatings is treated like false, so the rating widget stays hidden.
        if(speakerHasRatings==null || !speakerHasRatings){
            ratingWidget.setVisibility(View.GONE);
        }

        getActivity().setTitle(speaker.name);

        TextView name = (TextView)speakerDetail.findViewById(R.id.name);
        name.setText(speaker.name);

        TextView title= (TextView)speakerDetail.findViewById(R.id.title);
        title.setText(speaker.title);

        bio = (ViewGroup)speakerDetail.findViewById(R.id.bio);
        View bioText = renderTextSection(inflater, container, speaker);
        bio.addView(bioText);

        ImageView photo = (ImageView)speakerDetail.findViewById(R.id.photo);
        ImageDownloader iD = new ImageDownloader();
        iD.download(speaker.getPhotoObject().detailMediumRect, photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerDetailConfig());

        // The photo opens full-size only when a non-empty real image URL exists; otherwise tapping
        // does nothing.
        if(speaker.getPhotoObject().real != null && speaker.getPhotoObject().real.length() > 0){
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ShowImageActivity.class);

                    intent.putExtra("url", speaker.getPhotoObject().real);
                    intent.putExtra("com.valreren.app.activity.ShowImageActivity.TITLE", speaker.name);

                    startActivity(intent);
                }
            });
        }

        ArrayList<SocialNet> socialNets = speaker.getSocialNetsObject();
        LinearLayout socialNetsContainer = (LinearLayout)speakerDetail.findViewById(R.id.social_nets);
        populateSocialNets(socialNetsContainer, inflater, socialNets);


        // Agenda entries of this speaker in the current app event, passed to populateAgendas.
        ArrayList lectures = (ArrayList) valrerenContext.getDatabaseManager().getAgendaRepository()
                .findBySpeaker(speaker, valrerenContext.getCurrentAppEvent().id);

        View agendaContainer = speakerDetail.findViewById(R.id.widget_agendas);
        populateAgendas(getActivity(), agendaContainer, container, lectures, true);

        Tag2EntityBaseRepository tag2SpeakerRepository = valrerenContext.getDatabaseManager().getTag2SpeakerRepository();

        populateTags(speakerDetail, tag2SpeakerRepository.getTags(speaker.appEventId, speaker.getId()));

        return speakerDetail;
    }

    @Override
    public void onResume() {
        super.onResume();
        ValrerenApplication.bus.register(listener);
        updateStars();

        View view;
        view = getView();

        if(notesActive() && view != null){
            try {
                TextView notePreview = (TextView)view.findViewById(R.id.note_preview);

                // Looks up the first note the user's attendee wrote for this object; a
                // SQLException is only printed and the preview keeps its previous state.
                final Note note = NoteRepository.findFirstNote(getContext(), getUserAttendee().id, getObjectId());
                if(note != null && getView() != null){
                    notePreview.setVisibility(View.VISIBLE);
                    notePreview.setText(note.content);
                    notePreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(NoteActivity.generateIntent(getActivity(), note.id));
                        }
                    });
                }else{
                    notePreview.setVisibility(View.GONE);
                }
            }catch (SQLException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ValrerenApplication.bus.unregister(listener);
    }

    private void updateStars() {
        Attendee attendee = valrerenContext.getUserManager().getUser().getAttendee();

        // Resets to 0 first, so with no attendee the bar stays empty.
        ratingBar.setProgress(0);

        if(attendee != null){
            // An existing rating makes the bar a read-only indicator and removes any change
            // listener; the float value is cast to int, e.g. 3.7 becomes 3.
            if(attendee.ratings.containsKey(speaker.id)){
                ratingBar.setIsIndicator(true);
                ratingBar.setProgress((int) attendee.ratings.get(speaker.id).value);
                ratingBar.setOnRatingBarChangeListener(null);
            }else{
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                        // Only user-made changes open the dialog, so setProgress calls from
                        // updateStars do not trigger it.
                        if(b){
                            final float rating = v;

                            UITools.alertUser(getActivity(), getString(R.string.send_rating), true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((ValrerenActionBarActivity)getActivity()).apiTaskFragment.createRating(valrerenContext.getCurrentAppEvent(), speaker, rating);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling re-runs updateStars, which resets the bar to 0
                                    // because the speaker is still unrated.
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
    protected String getObjectTitle() {
        // Returns the speaker's title field, not the name.
        return speaker.title;
    }

    @Override
    protected String getSectionType() {
        return "speakers";
    }
}
