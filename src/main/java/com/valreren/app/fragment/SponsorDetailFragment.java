/*
 * Builds the detail screen for one sponsor, looked up by the id from getObjectId, and fills a
 * header, a photo, social network links, an HTML description and related maps into the inflated
 * layout. onCreateView keeps the loaded sponsor in a field, so getObjectTitle and the photo click
 * listener read that same object later. onResume refreshes the note preview every time the
 * fragment returns: it shows the first note stored for the current user's attendee and this
 * object, or hides the preview when there is none. getSectionType gives the base class the section
 * key "sponsors".
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.model.Note;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Sponsor;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.sql.SQLException;
import java.util.ArrayList;

public class SponsorDetailFragment extends ValrerenDetailFragment {
    Sponsor sponsor;
    View headerPart;
    ViewGroup description;

    /**
     * Inflates a label-and-text part and hides its label, so only the sponsor description shows,
     * rendered as HTML. With attachToRoot false the container only supplies layout params, and the
     * caller must add the returned view itself.
     */
    private View renderDescriptionSection(LayoutInflater inflater, ViewGroup container, Sponsor mSponsor) {
        View view = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);
        TextView label = (TextView) view.findViewById(R.id.label);
        label.setVisibility(View.GONE);
        TextView text = (TextView) view.findViewById(R.id.text);
        Tools.populateFromHTML(text, mSponsor.description);
        return view;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_sponsor, container, false);
        String id = getObjectId();
        // Kept in a field because getObjectTitle and the click listener below both read it after
        // this method returns.
        sponsor = (Sponsor) valrerenContext.getDatabaseManager()
                .getSponsorRepository()
                .findOneById(id);
        getActivity().setTitle(sponsor.name);

        final ImageView photo = (ImageView) view.findViewById(R.id.photo);

        headerPart = view.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType3(headerPart, sponsor.name, null);

        // Starts loading the medium detail image into the view, using the current event and the
        // sponsor detail config from the photo manager.
        new ImageDownloader().download(sponsor.getPhotoObject().detailMedium, photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSponsorDetailConfig());

        // A listener is attached only when a full-size "real" URL exists; when it is null or
        // empty, tapping the photo does nothing.
        if (sponsor.getPhotoObject().real != null && sponsor.getPhotoObject().real.length() > 0) {
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                    // The full-size URL goes under "url" and the sponsor name under
                    // ShowImageActivity's title key.
                    intent.putExtra("url", sponsor.getPhotoObject().real);
                    intent.putExtra("com.valreren.app.activity.ShowImageActivity.TITLE", sponsor.name);
                    startActivity(intent);
                }
            });
        }


        ArrayList<SocialNet> socialNets = sponsor.getSocialNetsObject();
        populateSocialNets((LinearLayout) view.findViewById(R.id.social_nets), inflater, socialNets);

        description = (ViewGroup) view.findViewById(R.id.description);
        description.addView(renderDescriptionSection(inflater, container, sponsor));

        // Loads the maps whose ids the sponsor lists, and populateMaps fills the widget_maps
        // section with them.
        ArrayList maps = (ArrayList) valrerenContext.getDatabaseManager().getMapRepository().findByIds(sponsor.getMapsIds());
        View sec = view.findViewById(R.id.widget_maps);
        populateMaps(getActivity(), sec, container, maps, true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final View v = getView();
        // Skipped when notes are off or the view is gone, which leaves the preview in its layout
        // state.
        if (notesActive() && v != null) {
            try {
                TextView notePreview = (TextView) v.findViewById(R.id.note_preview);
                // May throw SQLException; the catch below only prints it and leaves the preview
                // unchanged.
                final Note note = NoteRepository.findFirstNote(getContext(), this.getUserAttendee().id, this.getObjectId());

                if (note == null || getView() == null) {
                    notePreview.setVisibility(View.GONE);
                } else {
                    notePreview.setVisibility(View.VISIBLE);
                    notePreview.setText(note.content);
                    // The note is final so the lambda can capture it, and a tap opens NoteActivity
                    // for that note's id.
                    notePreview.setOnClickListener((View view) -> {
                        startActivity(NoteActivity.generateIntent(getActivity(), note.id));
                    });
                }
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
        }
    }

    @Override
    protected String getObjectTitle() {
        // Depends on onCreateView having already set the sponsor field.
        return sponsor.name;
    }

    @Override
    protected String getSectionType() {
        return "sponsors";
    }
}
