/*
 * Shows one attendee's detail screen. onCreateView loads the attendee by the id from getObjectId
 * and keeps references to its views. onActivityCreated downloads the photo and, once it has
 * loaded, puts a blurred, translucent copy behind the header. onResume reloads the attendee and
 * fills the name, subtitle, bio, social nets, tags, match lists and note preview, and shows or
 * hides the message, profile and meetings buttons. A meeting request started from the meetings
 * button returns through onActivityResult, which shows a confirmation snackbar. onCreateView must
 * run first, since the other callbacks read the attendee and view fields it sets.
 */
package com.valreren.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.MessageCreateActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.Note;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.User;
import com.valreren.app.next.app.section.meetings.foreplay.MeetingsForeplayActivity;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.ui.widget.TagsView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.google.android.material.snackbar.Snackbar;

import java.sql.SQLException;
import java.util.ArrayList;

public class AttendeeDetailFragment extends ValrerenDetailFragment {
    /**
     * Request code passed to startActivityForResult by the meetings button and matched in
     * onActivityResult.
     */
    private static final int REQUEST_MEETING_CODE = 5000;

    /**
     * Replaced on every onResume; attendeeId keeps the id so each reload looks up the same record.
     */
    Attendee attendee;
    String attendeeId;
    View bioContainer;

    TextView name;
    TextView title;
    ImageView photo;
    View part_info_container;

    ViewGroup sendMessageContainer;
    ImageView sendMessageImage;
    TextView sendMessageText;

    /**
     * Called from onResume and reads getView(), so it only works while the fragment's view exists.
     * The click listener reads the attendee field when tapped, so it sends the most recently
     * loaded id.
     */
    private void configureMeetingsButtonView() {
        final View meetingsButton = getView().findViewById(R.id.go_meetings);

        if (userCanRequestMeetingToAttendee()) {
            meetingsButton.setVisibility(View.VISIBLE);
            meetingsButton.setOnClickListener((v) -> {
                Intent intent = new Intent(getActivity(), MeetingsForeplayActivity.class);
                intent.putExtra("MeetingsForeplayActivity.STATE_ATTENDEE_ID", attendee.id);
                startActivityForResult(intent, REQUEST_MEETING_CODE);
            });
        } else {
            meetingsButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the user is logged in, the viewed attendee is not the user's own attendee, the attendee can receive
     * meetings and the user can request them. A null canReceiveMeetings counts as false, so the
     * Boolean is never unboxed while null.
     */
    private boolean userCanRequestMeetingToAttendee() {
        boolean attendeeReceivesMeetings = attendee.canReceiveMeetings != null && attendee.canReceiveMeetings;
        // The && order matters: getUser().getAttendee() is only read after getLogged() is true,
        // and the Boolean from getCanRequestMeetings is unboxed last.
        return getUser().getLogged() && !getUser().getAttendee().id.equals(attendee.id) && attendeeReceivesMeetings
                && getUser().getAttendee().getCanRequestMeetings();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The callback does not read the ImageView. It fetches the same image again from
        // PhotoManager, decoded as ARGB_8888, and blurs that copy for the background.
        new ImageDownloader().download(attendee.getPhotoObject().detailMediumRect, photo,
                valrerenContext.getCurrentAppEvent(),
                valrerenContext.getPhotoManager().getAttendeeDetailConfig(), new Runnable() {
                    @Override
                    public void run() {
                        // With no photo URL there is nothing to fetch, so the header keeps its
                        // default background.
                        if (AttendeeDetailFragment.this.attendee.getPhotoObject().detailMediumRect != null) {
                            PhotoManager photoManager = valrerenContext.getPhotoManager();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap bitmap = photoManager.getBitmap(
                                    AttendeeDetailFragment.this.attendee.getPhotoObject().detailMediumRect,
                                    valrerenContext.getCurrentAppEvent(), options);
                            if (bitmap != null) {
                                // The callback can run after the fragment has left its activity,
                                // when getActivity() returns null and there are no resources to
                                // build the drawable.
                                if (AttendeeDetailFragment.this.getActivity() != null) {
                                    BitmapDrawable bd = new BitmapDrawable(AttendeeDetailFragment.this.getActivity().getResources(),
                                            BitmapTools.blurBitmap(AttendeeDetailFragment.this.getActivity(), bitmap));
                                    // Alpha 100 out of 255 makes the blurred copy about 39%
                                    // opaque, so the header content stays readable over it.
                                    bd.setAlpha(100);

                                    AttendeeDetailFragment.this.part_info_container.setBackground(bd);
                                }
                            }

                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the meetings request is handled here; other request codes go to the superclass call
        // only.
        if (requestCode == REQUEST_MEETING_CODE) { 
            if (resultCode == Activity.RESULT_OK) {

                // LENGTH_INDEFINITE keeps the confirmation on screen until it is dismissed or
                // replaced.
                Snackbar snackbar = Snackbar.make(getView(), R.string.meeting_confirmed, Snackbar.LENGTH_INDEFINITE);

                Section meetingsSection = ValrerenContext.getInstance()
                        .getSectionManager().getMeetingsSection();
                // The "go to my meetings" action is added only when a meetings section exists;
                // otherwise the snackbar shows just the text.
                if (meetingsSection != null) {
                    snackbar.setAction(R.string.go_to_my_meetings, (view) -> {
                        valrerenContext.getSectionManager().startActivitySection(getActivity(),
                                meetingsSection);
                    });
                }

                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(
                        Color.parseColor("#00583e"));
                // The snackbar text and background are given fixed colours here, not theme
                // colours.
                snackbar.getView().setBackgroundColor(Color.parseColor("#ecfff3"));
                snackbar.show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_attendee, container, false);

        // The attendee is also loaded here, not only in onResume, because onActivityCreated reads
        // its photo before the first onResume.
        this.attendeeId = getObjectId();
        this.attendee = this.valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(this.attendeeId);

        this.bioContainer = view.findViewById(R.id.bioContainer);

        this.name = (TextView) view.findViewById(R.id.part_info_photo_text1);
        this.title = (TextView) view.findViewById(R.id.part_info_photo_text2);
        this.photo = (ImageView) view.findViewById(R.id.part_info_photo_image1);
        this.part_info_container = view.findViewById(R.id.part_info_container);

        this.sendMessageContainer = (ViewGroup) view.findViewById(R.id.sendMessageContainer);
        this.sendMessageImage = (ImageView) view.findViewById(R.id.part_action_type_1_image);
        this.sendMessageText = (TextView) view.findViewById(R.id.part_action_type_1_text);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        View view = getView();

        // Reloaded on each resume so the screen shows the stored data as it is now, not as it was
        // when the view was created.
        this.attendee = this.valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(this.attendeeId);

        getActivity().setTitle(attendee.name);

        this.name.setText(attendee.name);

        // With company A and title B the subtitle is "A - B". With only a company it is "A - ",
        // keeping the separator. With neither it is empty.
        String subtitle = "";
        if (attendee.company != null) {
            subtitle += attendee.company + " - ";
        }
        if (attendee.title != null) {
            subtitle += attendee.title;
        }

        this.title.setText(subtitle);

        android.view.ViewGroup.LayoutParams params = this.photo.getLayoutParams();
        // 149 dp is converted to pixels for the screen density and used for both sides, so the
        // photo area is square.
        params.height = Tools.dpToPx(getActivity(), 149);
        params.width = Tools.dpToPx(getActivity(), 149);

        this.photo.setLayoutParams(params);

        // The listener is set on every resume and reads the attendee field at click time.
        this.sendMessageContainer.setOnClickListener((v) -> {
            Intent intent = new Intent(getActivity(), MessageCreateActivity.class);
            intent.putExtra("id", attendee.id);
            startActivity(intent);
        });
        // The listener is always set, but the container is hidden when messaging to this attendee
        // is not allowed, and shown again when it is.
        if (!this.valrerenContext.getUserManager().canSendMessage(attendee, this.valrerenContext.getCurrentAppEvent())) {
            this.sendMessageContainer.setVisibility(View.GONE);
        } else {
            this.sendMessageContainer.setVisibility(View.VISIBLE);
        }

        final View profileButton = view.findViewById(R.id.go_profile);
        // Shown with a link to the account screen only when the logged-in user is viewing their
        // own attendee. The drawer extra is passed as false. Checking getLogged() first keeps
        // getAttendee() from being read for a logged-out user.
        if (getUser().getLogged() && this.attendeeId.equals(getUser().getAttendee().id)) {
            profileButton.setVisibility(View.VISIBLE);
            profileButton.setOnClickListener((v) -> {
                Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                startActivity(intent);
            });
        }

        configureMeetingsButtonView();
        // Passes a null label, so only the bio text is given for the bio block.
        PartUtil.populatePartDetailLabelAndTextType1(bioContainer, null, attendee.bio);

        // Social nets and tags are rebuilt from the freshly loaded attendee and the current app
        // event on every resume.
        ArrayList<SocialNet> socialNets = attendee.getSocialNetsObject();
        populateSocialNets((LinearLayout) view.findViewById(R.id.social_nets), getLayoutInflater(), socialNets);

        populateTags(view,
                this.valrerenContext.getDatabaseManager().getTagAttendeeRepository().getTags(this.valrerenContext.getCurrentAppEvent(),
                        attendee.getId()));

        // The two match lists are filled only when the context has matches. Each list turns the
        // attendee's stored ids into item names through findByIds, and setTags also gets the
        // string to show when the list is not filled.
        if (valrerenContext.hasMatches()) {
            TagsView matchesSearch = (TagsView) view.findViewById(R.id.matchSearch);
            TagsView matchesOffer = (TagsView) view.findViewById(R.id.matchOffer);

            ArrayList<MatchItem> mis = (ArrayList<MatchItem>) valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchSearchIds(), null);
            ArrayList<String> matchNames = new ArrayList<>();
            for (MatchItem mi : mis) {
                matchNames.add(mi.name);
            }

            matchesSearch.setTitle(getString(R.string.match_i_search_button));
            matchesSearch.setTags(matchNames, getString(R.string.match_i_search_not_filled));

            mis = (ArrayList<MatchItem>) valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchOfferIds(), null);
            matchNames = new ArrayList<>();
            for (MatchItem mi : mis) {
                matchNames.add(mi.name);
            }

            matchesOffer.setTitle(getString(R.string.match_i_offer_button));
            matchesOffer.setTags(matchNames, getString(R.string.match_i_offer_not_filled));
        }

        // Shows the first note the user's own attendee has about this object, looked up by
        // getObjectId.
        if (notesActive()) {
            try {
                final TextView notePreview = (TextView) view.findViewById(R.id.note_preview);
                final Note note = NoteRepository.findFirstNote(getContext(), getUserAttendee().id, getObjectId());
                // The preview is hidden when there is no note, or when the view is gone by the
                // time the query returns.
                if (note == null || getView() == null) {
                    notePreview.setVisibility(View.GONE);
                } else {
                    notePreview.setVisibility(View.VISIBLE);
                    notePreview.setText(note.content);
                    // The note is captured as final, so a tap opens that note's id even if the
                    // field values change later.
                    notePreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(NoteActivity.generateIntent(getActivity(), note.id));
                        }
                    });
                }
            } catch (SQLException e) {
                // On a database error the stack trace is printed and the preview keeps whatever
                // visibility it already had.
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the list activity for this section type with the tapped tag set as active.
     * getActivity() must be a ValrerenActionBarActivity for the cast to succeed.
     */
    @Override
    protected void onTagClick(TagMenuAdapter.TagMenuAdapterInterface tagMenuItem) {

        String sectionType = getSectionType();

        this.valrerenContext.getTagManager().setActiveTag(sectionType, tagMenuItem.getId());
        Intent intent = new Intent(getActivity(), Section.getActivityByType(sectionType));
        intent.putExtra("section_type", sectionType);
        // Bundle.getBoolean returns false when the key is absent, but getArguments() itself must
        // not be null.
        intent.putExtra("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE",
                getArguments().getBoolean("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE"));
        Section section = ((ValrerenActionBarActivity) getActivity()).getSection();
        if (section != null){
            intent.putExtra("section_id", section.id);
        }

        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the list activity in the task and
        // closes the activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private User getUser() {
        return this.valrerenContext.getUserManager().getUser();
    }

    @Override
    protected String getObjectTitle() {
        // Returns the attendee's job title, not the name.
        return this.attendee.title;
    }

    @Override
    protected String getSectionType() {
        // The section type that onTagClick uses to pick the active tag and the activity to open.
        return "attendees";
    }
}
