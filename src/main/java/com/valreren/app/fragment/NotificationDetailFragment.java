/*
 * Shows one notification. onCreateView loads it by the fragment's object id, puts its title and
 * send date in the header and its description in the body, then reads its custom data to render at
 * most one linked item or a voting-track link in the matching widget of the layout. onStart then
 * marks it read: on the server through a queued MarkAsReadRequest when the user is logged in, or
 * in a local NotificationStatus row otherwise. The notification field is shared by these steps and
 * by getObjectTitle, and stays null when the lookup fails.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AppDatabaseHelper;
import app.util.AppUtils;
import app.util.Logger;
import app.util.RequestManager;

import com.valreren.app.R;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Video;
import com.valreren.app.oauth.Token;
import com.valreren.app.repository.NotificationStatusRepository;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import app.notifications.MarkAsReadRequest;

/**
 * Relies on the inherited valrerenContext for repositories and managers, on getObjectId for the id
 * to show, and on the inherited populate helpers to fill each widget.
 */
public class NotificationDetailFragment extends ValrerenDetailFragment {

    /**
     * Set in onCreateView; it stays null when no notification has the requested id, which is why
     * onStart and getObjectTitle check it.
     */
    Notification notification;

    View headerPart;
    View descriptionContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_notification, container, false);
        String objectId = getObjectId();

        // The id comes from the fragment's arguments through getObjectId; a missing row yields
        // null rather than an exception here.
        notification = valrerenContext.getDatabaseManager().getNotificationRepository().findOneById(objectId);

        // With no matching notification the host activity is closed, but onCreateView must still
        // return a view, so the inflated, unfilled layout is returned.
        if (notification == null) {
            getActivity().finish();
            return rootView;
        }

        getActivity().setTitle(notification.title);

        headerPart = rootView.findViewById(R.id.headerPart);
        // The header takes the title and the send date formatted by DateHelper with the given
        // pattern.
        PartUtil.populatePartDetailHeaderType2(
                headerPart,
                notification.title,
                DateHelper.formatDate(getActivity(), notification.dateSend, "MMMM dd, y kk:mm", false)
        );

        descriptionContainer = rootView.findViewById(R.id.descriptionContainer);
        // A null label means only the description text is shown in this part.
        PartUtil.populatePartDetailLabelAndTextType1(descriptionContainer, null, notification.description);

        // Custom data links the notification to another object through object_type and object_id;
        // without it only title, date and description are shown.
        Notification.CustomData customData = notification.getCustomDataObject();
        boolean isCustomDataNull = customData == null;

        if (!isCustomDataNull) {
            String type = customData.object_type;
            String id = customData.object_id;

            // Both type and id must be non-empty, otherwise nothing linked is rendered. The type
            // checks below are separate ifs, but each compares against a different literal, so at
            // most one of them can match.
            if (type != null && !type.equals("") && id != null && !id.equals("")) {

                // Every type branch follows the same pattern: find the object by id in its
                // repository and, only if found, pass a one-element list to the inherited populate
                // helper for that widget with false as the last argument. An id with no row leaves
                // the widget unfilled.
                if (type.equals("speakers")) {
                    Speaker speaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(id);

                    if (speaker != null) {
                        View widget_speakers = rootView.findViewById(R.id.widget_speakers);

                        populateSpeakers(
                                getActivity(),
                                widget_speakers,
                                container,
                                new ArrayList<Speaker>() {{ add(speaker); }},
                                false
                        );
                    }
                }


                if (type.equals("agenda")) {
                    AgendaItem agenda = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(id);

                    if (agenda != null) {
                        View widget_agendas = rootView.findViewById(R.id.widget_agendas);

                        populateAgendas(
                                getActivity(),
                                widget_agendas,
                                container,
                                new ArrayList<AgendaItem>() {{ add(agenda); }},
                                false
                        );
                    }
                }

                if (type.equals("sponsors")) {
                    Sponsor sponsor = valrerenContext.getDatabaseManager().getSponsorRepository().findOneById(id);

                    if (sponsor != null) {
                        View widget_sponsors = rootView.findViewById(R.id.widget_sponsors);

                        populateSponsors(
                                getActivity(),
                                widget_sponsors,
                                container,
                                new ArrayList<Sponsor>() {{ add(sponsor); }},
                                false
                        );
                    }
                }

                // String comparisons here are exact and case-sensitive, so object_type must equal
                // this literal, the singular "exhibitor", character for character.
                if (type.equals("exhibitor")) {
                    Exhibitor exhibitor = valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(id);

                    if (exhibitor != null) {
                        View widget_exhibitors = rootView.findViewById(R.id.widget_exhibitors);

                        populateExhibitors(
                                getActivity(),
                                widget_exhibitors,
                                container,
                                new ArrayList<Exhibitor>() {{ add(exhibitor); }},
                                false
                        );
                    }
                }

                if (type.equals("documentation")) {
                    Document document = valrerenContext.getDatabaseManager().getDocumentRepository().findOneById(id);

                    if (document != null) {
                        View widget_documents = rootView.findViewById(R.id.widget_documents);

                        populateDocuments(
                                getActivity(),
                                widget_documents,
                                container,
                                new ArrayList<Document>() {{ add(document); }},
                                false
                        );
                    }
                }

                if (type.equals("videos")) {
                    Video video = valrerenContext.getDatabaseManager().getVideoRepository().findOneById(id);

                    if (video != null) {
                        View widget_videos = rootView.findViewById(R.id.widget_videos);

                        populateVideos(
                                getActivity(),
                                widget_videos,
                                container,
                                new ArrayList<Video>() {{ add(video); }},
                                false
                        );
                    }
                }

                // The literal contains a space, and object_type must match it exactly for social
                // media to be shown.
                if (type.equals("social media")) {
                    SocialMedia socialMedia = valrerenContext.getDatabaseManager().getSocialMediaRepository().findOneById(id);

                    if (socialMedia != null) {
                        View widget_social_medias = rootView.findViewById(R.id.widget_social_media);

                        populateSocialMedia(
                                getActivity(),
                                widget_social_medias,
                                container,
                                new ArrayList<SocialMedia>() {{ add(socialMedia); }},
                                false
                        );
                    }
                }

                if (type.equals("maps")) {
                    Map map = valrerenContext.getDatabaseManager().getMapRepository().findOneById(id);

                    if (map != null) {
                        View widget_maps = rootView.findViewById(R.id.widget_maps);

                        populateMaps(
                                getActivity(),
                                widget_maps,
                                container,
                                new ArrayList<Map>() {{ add(map); }},
                                false
                        );
                    }
                }

                // The "info" type is resolved as a Page, the same type shown by
                // PageDetailFragment.
                if (type.equals("info")) {
                    Page page = valrerenContext.getDatabaseManager().getPageRepository().findOneById(id);

                    if (page != null) {
                        View widget_pages = rootView.findViewById(R.id.widget_pages);

                        populatePages(
                                getActivity(),
                                widget_pages,
                                container,
                                new ArrayList<Page>() {{ add(page); }},
                                false
                        );
                    }
                }

                if (type.equals("surveys")) {
                    Survey survey = valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(id);

                    if (survey != null) {
                        View widget_surveys = rootView.findViewById(R.id.widget_surveys);

                        populateSurveys(
                                getActivity(),
                                widget_surveys,
                                container,
                                new ArrayList<Survey>() {{ add(survey); }},
                                false
                        );
                    }
                }

                // The "generic_section" type is resolved as a GenericItem by id.
                if (type.equals("generic_section")) {
                    GenericItem genericItem = valrerenContext.getDatabaseManager().getGenericItemRepository().findOneById(id);

                    if (genericItem != null) {
                        View widget_generic_item = rootView.findViewById(R.id.widget_generic_item);

                        populateGenericItems(
                                getActivity(),
                                widget_generic_item,
                                container,
                                new ArrayList<GenericItem>() {{ add(genericItem); }},
                                false
                        );
                    }
                }

                // Voting tracks also need a current event, because both lookups below are scoped
                // by its id; without one no voting-track row is added.
                if ((type.equals("voting_track")) && (valrerenContext.getCurrentAppEvent() != null)) {
                    String url = null;
                    String title = null;

                    // The voting track id is first resolved to the id of a section that references
                    // it in the current event; that section's voting track data supplies url and
                    // title.
                    String sectionId = valrerenContext.getDatabaseManager().getSectionRepository().findSectionIdByVotingTrack(valrerenContext.getCurrentAppEvent().id, id);

                    if (sectionId != null) {
                        Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneById(sectionId);

                        if ((section != null) && (section.getVotingTrackData() != null)) {
                            url = section.getVotingTrackData().url;
                            title = section.getVotingTrackData().name;
                        }
                    }

                    // The agenda item with this voting track is consulted only when the section
                    // path gave no url, so a section match takes precedence.
                    if (url == null) {
                        AgendaItem agenda = valrerenContext.getDatabaseManager().getAgendaRepository().findAgendaItemByVotingTrack(valrerenContext.getCurrentAppEvent().id, id);

                        if (agenda != null && (agenda.getVotingTrack() != null)) {
                            url = agenda.getVotingTrack().getUrl();
                            title = agenda.getVotingTrack().getName();
                        }
                    }

                    // With no url from either source, no row is added to the voting-track widget.
                    if (url != null) {
                        // Rows go into the voting_track_items layout nested inside the
                        // widget_voting_track view.
                        LinearLayout voting_track_items = (LinearLayout) rootView.findViewById(R.id.widget_voting_track).findViewById(R.id.voting_track_items);

                        // Inflated with the fragment's container for layout parameters but not
                        // attached to it; it is added to voting_track_items explicitly below.
                        View votingTrackItem = inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);

                        ((TextView) votingTrackItem.findViewById(R.id.title)).setText(title);
                        ((TextView) votingTrackItem.findViewById(R.id.subtitle)).setVisibility(View.GONE);
                        ImageView image = (ImageView) votingTrackItem.findViewById(R.id.image);
                        image.setImageResource(R.drawable.voting_track_type_default);

                        // The default icon is tinted with the theme UI color string, which must be
                        // in a format Color.parseColor accepts.
                        int color = Color.parseColor(ColorFaker.get_theme_ui_color());
                        Tools.applyColor(image, color);

                        // url is assigned more than once above, so it is not effectively final and
                        // the anonymous listener cannot capture it directly.
                        final String finalUrl = url;
                        votingTrackItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), VotingTrackActivity.class);
                                // The URL is passed under the WebActivity URL key, and the drawer
                                // flag under its own key as false.
                                intent.putExtra("com.valreren.app.activity.base.WebActivity.URL", finalUrl);
                                intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                                startActivity(intent);
                            }
                        });

                        voting_track_items.addView(votingTrackItem);
                    }

                }

            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        // The base onStart runs first; marking as read follows on every start of the fragment
        // while a notification is loaded.
        super.onStart();

        // Skips marking when onCreateView found no notification and closed the activity.
        if (notification != null) {
            markNotificationAsRead(notification);
        }
    }

    @Override
    protected String getSectionType() {
        // Section type for notifications, distinct from the "info" type of page details.
        return "notifications";
    }

    @Override
    protected String getObjectTitle() {
        // Falls back to an empty string so callers get a title even when the notification lookup
        // failed.
        return notification == null ? "" : notification.title;
    }

    private boolean userIsLogged() {
        return valrerenContext.getUserManager().getUser().getLogged();
    }

    /**
     * Records that this notification was read, choosing the server or local storage by login
     * state; the server path completes asynchronously.
     */
    private void markNotificationAsRead(final Notification notification) {
        // Already-read notifications skip both the server request and the local write.
        if (valrerenContext.getNotificationManager().isRead(notification)) {
            return;
        }

        // Logged-in users have read state sent to the server; others only get a local
        // NotificationStatus row.
        if (this.userIsLogged()) {

            try {
                RequestManager requestManager = RequestManager.getInstance(getActivity().getApplicationContext());
                // Token retrieval can throw ApiException. It is only logged, and the local read
                // state is left unchanged.
                Token token = valrerenContext.getApiManager().getClient().getGlobalAccessToken();
                // The request takes a list of ids; here it holds just this notification's id.
                ArrayList<String> notifications = new ArrayList<String>();
                notifications.add(notification.id);
                MarkAsReadRequest request = new MarkAsReadRequest(
                        valrerenContext.getAppPref().getApiUrl(),
                        token.getAccessToken(),
                        notifications,
                        response -> {
                            // Runs only on a successful response, so a failed request leaves the
                            // local copy of the notification unchanged.
                            try {
                                // The read flag is set on the same object passed in, then written
                                // through the AppDatabaseHelper DAO and through the notification
                                // repository.
                                notification.setRead(true);
                                AppDatabaseHelper helper = AppDatabaseHelper.getInstance(valrerenContext.getContext(), AppUtils.getDatabaseName());
                                helper.getDao(Notification.class).update(notification);
                                valrerenContext.getDatabaseManager().getNotificationRepository().update(notification);
                            } catch (SQLException e) {
                                // A database failure is only printed; the in-memory notification
                                // keeps read set to true.
                                e.printStackTrace();
                            }
                        },
                        error -> Logger.logError("error marking notification as read")
                );
                // Queuing returns at once; the response callback runs later, after this method has
                // returned.
                requestManager.addToRequestQueue(request);
            } catch (ApiException exception) {
                Logger.logException(exception);
            }
        } else {
            NotificationStatusRepository repository = valrerenContext.getDatabaseManager().getNotificationStatusRepository();

            // At most one status row is looked up per notification id: a missing row is created
            // and an existing one updated, so repeated views do not add rows.
            NotificationStatus status = repository.findOneByNotificationId(notification.id);

            boolean creating = status == null;

            if (creating) {
                NotificationStatus notificationStatus = new NotificationStatus();
                notificationStatus.notificationId = notification.id;
                notificationStatus.read = true;

                // A new row is stored with the notification id and read set to true.
                repository.create(notificationStatus);
            } else {
                status.notificationId = notification.id;
                status.read = true;

                // The existing row is saved with read set to true.
                repository.update(status);
            }
        }
    }
}
