/*
 * Saves the content of a synced event, parsed into SyncParser.content.data, into the local
 * repositories, and deletes that content again when an event is removed. It also splits events
 * into upcoming, in-progress and finished groups, each with a Header row, for list display.
 * installAppEvent is the main path. It writes each entity type in a fixed order and reports
 * progress through an optional ApiTask, using getTotalitemsNb as the total. It then filters the
 * image URLs it gathered and hands them to DownloadImagesService. It finishes by rebuilding the
 * event's tags through processTags.
 */
package com.valreren.app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import com.valreren.app.R;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.api.ApiTask;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Notification;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Tag;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.Tag2AgendaItem;
import com.valreren.app.model.Tag2Document;
import com.valreren.app.model.Tag2Exhibitor;
import com.valreren.app.model.Tag2GenericItem;
import com.valreren.app.model.Tag2Map;
import com.valreren.app.model.Tag2Page;
import com.valreren.app.model.Tag2Section;
import com.valreren.app.model.Tag2Speaker;
import com.valreren.app.model.Tag2Video;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.model.Video;
import com.valreren.app.parser.Content;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.repository.AppEventRepository;
import com.valreren.app.repository.BaseRepository;
import com.valreren.app.repository.NotificationRepository;
import com.valreren.app.repository.TagAttendeeRepository;
import com.valreren.app.service.DownloadImagesService;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class AppEventManager extends BaseManager {

    /**
     * Fetched once in the constructor and read only by hasEventsDownloaded; the other methods ask
     * the database manager for repositories on each call.
     */
    AppEventRepository appEventRepository;


    public AppEventManager(Context context) {
        super(context);
        appEventRepository = valrerenContext.getDatabaseManager().getAppEventRepository();
    }

    /**
     * Sums the sizes of exactly the fourteen lists whose loops in installAppEvent increment
     * currentItem, so progress reaches totalItems once generic items are saved. Categories,
     * communications, tags2 and the tag link lists are left out of both the sum and the progress
     * count. Any of these lists being null throws here, before anything is written.
     */
    private int getTotalitemsNb(SyncParser parser) {

        int totalItems = 0;

        totalItems += parser.content.data.sections.size();
        totalItems += parser.content.data.speakers.size();
        totalItems += parser.content.data.agendaItems.size();
        totalItems += parser.content.data.sponsors.size();
        totalItems += parser.content.data.exhibitors.size();
        totalItems += parser.content.data.socialMedias.size();
        totalItems += parser.content.data.maps.size();
        totalItems += parser.content.data.pages.size();
        totalItems += parser.content.data.notifications.size();
        totalItems += parser.content.data.documents.size();
        totalItems += parser.content.data.videos.size();
        totalItems += parser.content.data.attendees.size();
        totalItems += parser.content.data.surveys.size();
        totalItems += parser.content.data.genericItems.size();

         return totalItems;
    }

    // 1 = in progress, 2 = upcoming, 3 = finished
    private Integer getTypeGroupEvent(AppEvent appEvent) {

        // Compared against the moment of the call, so the same event can move between groups on
        // later calls.
        Date now = new Date();

        // A strictly future dateFrom means upcoming (2). Otherwise a strictly future dateTo means
        // in progress (1); anything else is finished (3). An event whose dateTo equals now
        // therefore counts as finished, and one whose dateFrom equals now goes on to the dateTo
        // test.
        if (appEvent.dateFrom.compareTo(now) > 0) {
            return 2;
        } else if (appEvent.dateTo.compareTo(now) > 0) {
            return 1;
        } else {
            return 3;
        }
    }

    /**
     * getTypeGroupEvent only produces 1, 2 or 3, so the default branch, which reuses the upcoming
     * title, is reached only by other callers' values. A null Integer throws when the switch
     * unboxes it.
     */
    private String getTypeGroupEventTitle(Integer type) {
        switch (type) {
            case 2:
                return context.getString(R.string.coming);
            case 1:
                return context.getString(R.string.in_progress);
            case 3:
                return context.getString(R.string.finished);
            default:
                return context.getString(R.string.coming);
        }
    }

    /**
     * Replaces the event's old tags and tag-attendee rows with those in data. The deletes must run
     * before the creates so that stale rows do not survive. deleteTagsNotExists must run after the
     * tags are created so that links to tags present in this sync are kept.
     */
    private void processTags(Content.Data data) {

        AppEvent event = data.event;

        BaseRepository<Tag> tagRepo = valrerenContext.getDatabaseManager().getTagRepository();
        valrerenContext.getDatabaseManager().getAttendeeEventRepository();
        TagAttendeeRepository tagAttendeeRepository = valrerenContext.getDatabaseManager().getTagAttendeeRepository();

        tagRepo.deleteByAppEvent(event);
        tagAttendeeRepository.deleteInAttendeeIds(event.id);

        for (TagAttendee tagAttendee : data.tagAttendees) {
            tagAttendeeRepository.create(tagAttendee);
        }

        // Only the map values are stored; the string keys are not written anywhere.
        for (Map.Entry<String, Tag> tagEntry : data.tags.entrySet()) {
            tagRepo.create(tagEntry.getValue());
        }

        tagAttendeeRepository.deleteTagsNotExists();
    }

    /**
     * Returns a flat list mixing Header and AppEvent objects, each Header followed by the events
     * of its group. Only groups with at least one event get a header, so an empty input gives an
     * empty list. The order of the groups follows HashMap iteration over the Integer keys, since
     * the groups are not sorted here.
     */
    public LinkedList<Object> groupEvents(ArrayList<AppEvent> appEvents) {

        HashMap<Integer, ArrayList<AppEvent>> groupResult = new HashMap<>();
        LinkedList<Object> groupOrderedResult = new LinkedList<>();

        for (AppEvent appEvent : appEvents) {

            Integer typeGroup = getTypeGroupEvent(appEvent);

            if (!groupResult.containsKey(typeGroup)) {
                groupResult.put(typeGroup, new ArrayList<AppEvent>());
            }

            ArrayList<AppEvent> eventsGroup = groupResult.get(typeGroup);
            eventsGroup.add(appEvent);
            groupResult.put(typeGroup, eventsGroup);
        }

        for (Map.Entry<Integer, ArrayList<AppEvent>> rowGroupEvents : groupResult.entrySet()) {

            Integer type = rowGroupEvents.getKey();
            ArrayList<AppEvent> events = rowGroupEvents.getValue();

            // Only the finished group is sorted; upcoming and in-progress events keep the order
            // they had in appEvents.
            if (type == 3) {
                // finished events: most recent dateFrom first
                Collections.sort(events, new Comparator<AppEvent>() {
                    @Override
                    public int compare(AppEvent eventA, AppEvent eventB) {
                        // Arguments are reversed for descending order: events that started on the
                        // 10th, 3rd and 20th come out as 20th, 10th, 3rd.
                        return eventB.dateFrom.compareTo(eventA.dateFrom);
                    }
                });
            }

            groupOrderedResult.add(new Header(getTypeGroupEventTitle(type)));
            for (AppEvent appEvent : events) {
                groupOrderedResult.add(appEvent);
            }
        }

        return groupOrderedResult;
    }

    /**
     * @param skipDownloadImages if it's true we don't run the service to download the images
     */

    @SuppressLint("StringFormatMatches")
    public void installAppEvent(SyncParser parser, boolean skipDownloadImages, ApiTask apiTask) {

        // Gathers downloadable URLs from speakers, sponsors, exhibitors, maps and generic items
        // only; custom section icons are fetched straight away through the photo manager instead.
        ArrayList<String> urlsDownLoadedAppEvent = new ArrayList<>();
        int totalItems = getTotalitemsNb(parser);
        int currentItem = 0;

        // apiTask may be null, as when no progress UI is attached, so every message and progress
        // call below is guarded.
        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.sync_update_start));
        }

        if (apiTask != null) {
            // Shows 0 of totalItems before the first write.
            apiTask.setProgress(totalItems, currentItem);
        }


        BaseRepository<Section> sectionRepository = valrerenContext.getDatabaseManager().getSectionRepository();
        for (Section section : parser.content.data.sections) {

            // section.icon must not be null, because equals is called on it in the next check.
            sectionRepository.create(section);

            //Bitmap
            if (section.icon.equals("icon_type_custom")) {
                // la funtion getBitmap si la imagen no se encuentra en cache la descarga y se guarda en cache
                valrerenContext.getPhotoManager().getBitMapCache(section.iconUrl, parser.content.data.event);
            }

            // Each saved item counts one step. For example, 3 sections and 2 speakers give
            // progress 1 to 5 across the first two loops.
            currentItem++;
            if (apiTask != null) {
                apiTask.setProgress(totalItems, currentItem);
            }
        }

        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_speakers));
        }

        BaseRepository<Speaker> speakerRepository = valrerenContext.getDatabaseManager().getSpeakerRepository();
        for (Speaker speaker : parser.content.data.speakers) {
            speakerRepository.create(speaker);
            urlsDownLoadedAppEvent.addAll(speaker.getUrlsDownloables());
            currentItem++;
            if (apiTask != null) {
                apiTask.setProgress(totalItems, currentItem);
            }

        }

        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_agenda_items));
        }

        BaseRepository<AgendaItem> agendaItemRepository = valrerenContext.getDatabaseManager().getAgendaRepository();
        for (AgendaItem agendaItem : parser.content.data.agendaItems) {
            agendaItemRepository.create(agendaItem);
            currentItem++;
            if (apiTask != null) {
                apiTask.setProgress(totalItems, currentItem);
            }

        }

        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_sponsors));
        }

        BaseRepository<Sponsor> sponsorRepository = valrerenContext.getDatabaseManager().getSponsorRepository();
        for (Sponsor sponsor : parser.content.data.sponsors) {
            sponsorRepository.create(sponsor);
            urlsDownLoadedAppEvent.addAll(sponsor.getUrlsDownloables());
            currentItem++;
            if (apiTask != null) {
                apiTask.setProgress(totalItems, currentItem);
            }
        }

        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_exhibitors));
        }


        BaseRepository<Exhibitor> exhibitorRepository = valrerenContext.getDatabaseManager().getExhibitorRepository();
        for (Exhibitor exhibitor : parser.content.data.exhibitors) {
            exhibitorRepository.create(exhibitor);
            urlsDownLoadedAppEvent.addAll(exhibitor.getUrlsDownloables());
            currentItem++;
            if (apiTask != null) {
                apiTask.setProgress(totalItems, currentItem);
            }
        }

        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_social_medias));
        }


        BaseRepository<SocialMedia> socialMediaRepository = valrerenContext.getDatabaseManager().getSocialMediaRepository();
        for (SocialMedia socialMedia : parser.content.data.socialMedias) {
            socialMediaRepository.create(socialMedia);
            currentItem++;
            if (apiTask != null) {
                apiTask.setProgress(totalItems, currentItem);
            }
        }

        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_maps));
        }


        BaseRepository<com.valreren.app.model.Map> mapRepository = valrerenContext.getDatabaseManager().getMapRepository();
        for (com.valreren.app.model.Map map : parser.content.data.maps) {
            mapRepository.create(map);
            urlsDownLoadedAppEvent.addAll(map.getUrlsDownloables());
            currentItem++;
            if (apiTask != null) {
                apiTask.setProgress(totalItems, currentItem);
            }
        }

        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_pages));
        }


        BaseRepository<Page> pageRepository = valrerenContext.getDatabaseManager().getPageRepository();
        for (Page page : parser.content.data.pages) {
            pageRepository.create(page);
            currentItem++;
            if (apiTask != null) {
                apiTask.setProgress(totalItems, currentItem);
            }
        }

        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_notifications));
        }


        NotificationRepository notificationRepository = valrerenContext.getDatabaseManager().getNotificationRepository();
        for (Notification notification : parser.content.data.notifications) {
            notificationRepository.create(notification);
            currentItem++;
            if (apiTask != null) {
                apiTask.setProgress(totalItems, currentItem);
            }
        }

        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_documents));
        }


        BaseRepository<Document> documentRepository = valrerenContext.getDatabaseManager().getDocumentRepository();
        for (Document document : parser.content.data.documents) {
            documentRepository.create(document);
            currentItem++;
            if (apiTask != null) {
                apiTask.setProgress(totalItems, currentItem);
            }
        }

        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_videos));
        }

        BaseRepository<Video> videoRepository = valrerenContext.getDatabaseManager().getVideoRepository();
        for (Video video : parser.content.data.videos) {
            videoRepository.create(video);
            currentItem++;
            if (apiTask != null) {
                apiTask.setProgress(totalItems, currentItem);
            }
        }

        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_attendees));
        }


        AttendeeManager attendeeManager = valrerenContext.getAttendeeManager();
        BaseRepository<Attendee> attendeeRepository = valrerenContext.getDatabaseManager().getAttendeeRepository();

        ArrayList<String> attendeesIds = new ArrayList<>();

        // All attendees are written in one transaction. setTransactionSuccessful is reached only
        // if every createAttendee returns normally, and endTransaction runs in finally either way.
        attendeeRepository.beginTransaction();
        try {
            for (Attendee attendee : parser.content.data.attendees) {

                if (apiTask != null) {
                    apiTask.setMessage(context.getString(R.string.syn_update_attendees));
                }

                // createAttendee upserts the attendee by id and adds an attendee-event link only
                // if none exists yet.
                attendeeManager.createAttendee(parser.content.data.event, attendee);
                // Records the id of every attendee in this sync for the deleteAttendeeEvents call
                // after the transaction.
                attendeesIds.add(attendee.id);
                currentItem++;
                if (apiTask != null) {
                    apiTask.setProgress(totalItems, currentItem);
                }
            }
            attendeeRepository.setTransactionSuccessful();
        } finally {
            attendeeRepository.endTransaction();
        }

        // Runs after the transaction has closed and passes the event plus this sync's attendee ids
        // to deleteByAppEventAndAttendee; the rows it removes are decided by that repository.
        attendeeManager.deleteAttendeeEvents(parser.content.data.event, attendeesIds);

        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_surveys));
        }


        BaseRepository<Survey> surveyRepository = valrerenContext.getDatabaseManager().getSurveyRepository();
        for (Survey survey : parser.content.data.surveys) {
            surveyRepository.create(survey);
            currentItem++;
            if (apiTask != null) {
                apiTask.setProgress(totalItems, currentItem);
            }
        }


        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_generic_items));
        }


        BaseRepository<GenericItem> genericItemRepository = valrerenContext.getDatabaseManager().getGenericItemRepository();
        for (GenericItem genericItem : parser.content.data.genericItems) {
            genericItemRepository.create(genericItem);
            urlsDownLoadedAppEvent.addAll(genericItem.getUrlsDownloables());
            currentItem++;
            if (apiTask != null) {
                apiTask.setProgress(totalItems, currentItem);
            }
        }

        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_categories));
        }


        // Categories and communications are saved without advancing currentItem, matching their
        // absence from getTotalitemsNb.
        BaseRepository<Category> categoryRepository = valrerenContext.getDatabaseManager().getCategoryRepository();
        for (Category category : parser.content.data.categories) {
            categoryRepository.create(category);
        }

        if (apiTask != null) {
            apiTask.setMessage(context.getString(R.string.syn_update_communications));
        }


        BaseRepository<Communication> communicationRepository = valrerenContext.getDatabaseManager().getCommunicationRepository();
        for (Communication communication : parser.content.data.communications) {
            communicationRepository.create(communication);
        }

        if (apiTask != null) {
            apiTask.setMessage("update tags");
        }

        // save tags

        BaseRepository<Tag2> tag2Repository = valrerenContext.getDatabaseManager().getTag2Repository();
        // The tag2 rows and each tag2 link table below are saved without progress updates, one
        // loop per linked entity type.
        for (Tag2 tag  : parser.content.data.tags2) {
            tag2Repository.create(tag);
        }

        // tag speaker
        BaseRepository<Tag2Speaker> tag2SpeakerRepository = valrerenContext.getDatabaseManager().getTag2SpeakerRepository();
        for (Tag2Speaker tag2Speaker  : parser.content.data.tag2Speakers) {
            tag2SpeakerRepository.create(tag2Speaker);
        }

        BaseRepository<Tag2AgendaItem> tag2AgendaItemRepository = valrerenContext.getDatabaseManager().getTag2AgendaItemRepository();
        for (Tag2AgendaItem tag2AgendaItem  : parser.content.data.tag2AgendaItems) {
            tag2AgendaItemRepository.create(tag2AgendaItem);
        }

        BaseRepository<Tag2Exhibitor> tag2ExhibitorRepository = valrerenContext.getDatabaseManager().getTag2ExhibitorRepository();
        for (Tag2Exhibitor tag2Exhibitor  : parser.content.data.tag2Exhibitors) {
            tag2ExhibitorRepository.create(tag2Exhibitor);
        }

        BaseRepository<Tag2Map> tag2MapRepository = valrerenContext.getDatabaseManager().getTag2MapRepository();
        for (Tag2Map tag2Map  : parser.content.data.tag2Maps) {
            tag2MapRepository.create(tag2Map);
        }

        BaseRepository<Tag2Video> tag2VideoRepository = valrerenContext.getDatabaseManager().getTag2VideoRepository();
        for (Tag2Video tag2Video  : parser.content.data.tag2Videos) {
            tag2VideoRepository.create(tag2Video);
        }

        BaseRepository<Tag2Page> tag2PageRepository = valrerenContext.getDatabaseManager().getTag2PageRepository();
        for (Tag2Page tag2Page  : parser.content.data.tag2Pages) {
            tag2PageRepository.create(tag2Page);
        }

        BaseRepository<Tag2Document> tag2DocumentRepository = valrerenContext.getDatabaseManager().getTag2DocumentRepository();
        for (Tag2Document tag2Document  : parser.content.data.tag2Documents) {
            tag2DocumentRepository.create(tag2Document);
        }

        BaseRepository<Tag2Section> tag2SectionRepository = valrerenContext.getDatabaseManager().getTag2SectionRepository();
        for (Tag2Section tag2Section  : parser.content.data.tag2Sections) {
            tag2SectionRepository.create(tag2Section);
        }

        BaseRepository<Tag2GenericItem> tag2GenericItemRepository = valrerenContext.getDatabaseManager().getTag2GenericItemRepository();
        for (Tag2GenericItem tag2GenericItem  : parser.content.data.tag2GenericItems) {
            tag2GenericItemRepository.create(tag2GenericItem);
        }

        valrerenContext.getPhotoManager();
        // Removes null entries and strings that Patterns.WEB_URL does not fully match, in place.
        // After a removal, i is stepped back so the element that shifted into slot i is checked
        // too. For [a, null, null, b], the first null is removed at i=1, i drops to 0, and the
        // next pass checks the second null at 1.
        for(int i = 0; i < urlsDownLoadedAppEvent.size() ; i++)
        {
            if(urlsDownLoadedAppEvent.get(i) == null || Patterns.WEB_URL.matcher(urlsDownLoadedAppEvent.get(i)).matches() == false){
                urlsDownLoadedAppEvent.remove(i);
                i--;
            }
        }

        // Images are queued only when the caller allows it and Tools.existConnection reports a
        // connection; otherwise the filtered URL list is dropped and nothing here retries it.
        if (!skipDownloadImages) {

            if(Tools.existConnection(context)) {
                // tenemos conexión
                // Creamos el servicio de descarga
                Intent intent = new Intent(getContext(), DownloadImagesService.class);
                // le pasamos las urls de las imágenes y el id del evento
                intent.putExtra("urls", urlsDownLoadedAppEvent.toArray(new String[urlsDownLoadedAppEvent.size()]));
                // The event id is passed alongside the URLs so the service can associate the
                // downloaded images with this event.
                intent.putExtra("event_id", parser.content.data.event.id);
                getContext().startService(intent);
            }
        }

        // Runs last, after all other content for the event has been saved.
        processTags(parser.content.data);
    }

    /**
     * Deletes each content type, the attendee-event links and the tag2 tables by event, and
     * removes the event row part-way through. Attendee rows themselves are not deleted here;
     * createAttendee keys them by id alone, so they can be shared across events. The Tag and
     * TagAttendee tables written by processTags are not touched by this method.
     */
    public void uninstallAppEvent(AppEvent appEvent) {
        valrerenContext.getDatabaseManager().getSectionRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getSpeakerRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getAgendaRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getSponsorRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getExhibitorRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getSocialMediaRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getMapRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getPageRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getNotificationRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getDocumentRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getVideoRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getAttendeeEventRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getSurveyRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getGenericItemRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getCategoryRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getCommunicationRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getAppEventRepository().delete(appEvent);
        valrerenContext.getDatabaseManager().getTag2Repository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getTag2SpeakerRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getTag2AgendaItemRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getTag2ExhibitorRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getTag2MapRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getTag2VideoRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getTag2PageRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getTag2DocumentRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getTag2SectionRepository().deleteByAppEvent(appEvent);
        valrerenContext.getDatabaseManager().getTag2GenericItemRepository().deleteByAppEvent(appEvent);
    }

    public ArrayList<AppEvent> getAllEvents() {
        // The cast requires getAll to return an ArrayList at runtime; any other List type throws
        // ClassCastException.
        return (ArrayList<AppEvent>) valrerenContext.getDatabaseManager().getAppEventRepository().getAll();
    }

    public boolean hasEventsDownloaded() {
        return this.appEventRepository.hasEventsDownloaded();
    }
}
