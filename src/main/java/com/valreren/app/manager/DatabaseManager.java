package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.repository.AgendaRepository;
import com.valreren.app.repository.AppEventRepository;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.AttendeeRepository;
import com.valreren.app.repository.CategoryRepository;
import com.valreren.app.repository.CommunicationRepository;
import com.valreren.app.repository.DocumentRepository;
import com.valreren.app.repository.ExhibitorRepository;
import com.valreren.app.repository.FavouriteRepository;
import com.valreren.app.repository.GenericItemRepository;
import com.valreren.app.repository.MapRepository;
import com.valreren.app.repository.MatchItemRepository;
import com.valreren.app.repository.MessageRepository;
import com.valreren.app.repository.MessageThreadRepository;
import com.valreren.app.repository.NotificationRepository;
import com.valreren.app.repository.NotificationStatusRepository;
import com.valreren.app.repository.PageRepository;
import com.valreren.app.repository.SectionRepository;
import com.valreren.app.repository.SocialMediaRepository;
import com.valreren.app.repository.SpeakerRepository;
import com.valreren.app.repository.SponsorRepository;
import com.valreren.app.repository.SurveyAnswerRepository;
import com.valreren.app.repository.SurveyRepository;
import com.valreren.app.repository.Tag2AgendaItemRepository;
import com.valreren.app.repository.Tag2DocumentRepository;
import com.valreren.app.repository.Tag2ExhibitorRepository;
import com.valreren.app.repository.Tag2GenericItemRepository;
import com.valreren.app.repository.Tag2MapRepository;
import com.valreren.app.repository.Tag2PageRepository;
import com.valreren.app.repository.Tag2Repository;
import com.valreren.app.repository.Tag2SectionRepository;
import com.valreren.app.repository.Tag2SpeakerRepository;
import com.valreren.app.repository.Tag2VideoRepository;
import com.valreren.app.repository.TagAttendeeRepository;
import com.valreren.app.repository.TagRepository;
import com.valreren.app.repository.VideoRepository;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Lazily builds and caches one repository per entity type, all sharing the single DatabaseHelper
 * obtained from OpenHelperManager. Nothing here is synchronized, so two threads calling the same
 * getter for the first time can each build a repository and one assignment wins.
 */
public class DatabaseManager {

    /**
     * Null until getHelper() is first called and again after releaseHelper(); getHelper()
     * reacquires it on demand.
     */
    protected DatabaseHelper databaseHelper = null;
    SpeakerRepository speakerRepository = null;
    SectionRepository sectionRepository = null;
    AgendaRepository agendaRepository = null;
    SponsorRepository sponsorRepository = null;
    ExhibitorRepository exhibitorRepository = null;
    SocialMediaRepository socialMediaRepository = null;
    MapRepository mapRepository = null;
    PageRepository pageRepository = null;
    NotificationRepository notificationRepository = null;
    NotificationStatusRepository notificationStatusRepository = null;
    AppEventRepository appEventRepository = null;
    DocumentRepository documentRepository = null;
    VideoRepository videoRepository = null;
    AppRepository appRepository = null;
    AttendeeRepository attendeeRepository = null;
    SurveyRepository surveyRepository = null;
    FavouriteRepository favouriteRepository = null;
    GenericItemRepository genericItemRepository = null;
    SurveyAnswerRepository surveyAnswerRepository = null;
    MessageThreadRepository messageThreadRepository = null;
    MessageRepository messageRepository = null;
    AttendeeEventRepository attendeeEventRepository = null;
    TagAttendeeRepository tagAttendeeRepository = null;
    TagRepository tagRepository = null;
    CategoryRepository categoryRepository = null;
    CommunicationRepository communicationRepository = null;
    Tag2Repository tag2Repository = null;
    Tag2SpeakerRepository tag2SpeakerRepository = null;
    Tag2AgendaItemRepository tag2AgendaItemRepository = null;
    Tag2ExhibitorRepository tag2ExhibitorRepository = null;
    Tag2MapRepository tag2MapRepository = null;
    Tag2VideoRepository tag2VideoRepository = null;
    Tag2PageRepository tag2PageRepository = null;
    Tag2DocumentRepository tag2DocumentRepository = null;
    Tag2SectionRepository tag2SectionRepository = null;
    Tag2GenericItemRepository tag2GenericItemRepository = null;
    MatchItemRepository matchItemRepository = null;

    /**
     * Passed to OpenHelperManager.getHelper when the helper is first requested.
     */
    protected Context context;

    public DatabaseManager(Context context) {
        super();
        this.context = context;
    }

    public AgendaRepository getAgendaRepository() {
        if (agendaRepository == null) {
            agendaRepository = new AgendaRepository(getHelper());
        }
        return agendaRepository;
    }

    public AppEventRepository getAppEventRepository() {
        if (appEventRepository == null) {
            appEventRepository = new AppEventRepository(getHelper());
        }
        return appEventRepository;
    }

    public AppRepository getAppRepository() {
        if (appRepository == null) {
            appRepository = new AppRepository(getHelper());
        }
        return appRepository;
    }

    public AttendeeEventRepository getAttendeeEventRepository() {
        if (attendeeEventRepository == null) {
            attendeeEventRepository = new AttendeeEventRepository(getHelper());
        }
        return attendeeEventRepository;
    }

    public AttendeeRepository getAttendeeRepository() {
        if (attendeeRepository == null) {
            attendeeRepository = new AttendeeRepository(getHelper());
        }
        return attendeeRepository;
    }

    public CategoryRepository getCategoryRepository() {
        if (categoryRepository == null) {
            categoryRepository = new CategoryRepository(getHelper());
        }
        return categoryRepository;
    }

    public CommunicationRepository getCommunicationRepository() {
        if (communicationRepository == null) {
            communicationRepository = new CommunicationRepository(getHelper());
        }
        return communicationRepository;
    }

    public DocumentRepository getDocumentRepository() {
        if (documentRepository == null) {
            documentRepository = new DocumentRepository(getHelper());
        }
        return documentRepository;
    }

    public ExhibitorRepository getExhibitorRepository() {
        if (exhibitorRepository == null) {
            exhibitorRepository = new ExhibitorRepository(getHelper());
        }
        return exhibitorRepository;
    }

    public FavouriteRepository getFavouriteRepository() {
        if (favouriteRepository == null) {
            favouriteRepository = new FavouriteRepository(getHelper());
        }
        return favouriteRepository;
    }


    public GenericItemRepository getGenericItemRepository() {
        if (genericItemRepository == null) {
            genericItemRepository = new GenericItemRepository(getHelper());
        }
        return genericItemRepository;
    }

    /**
     * Every repository getter goes through here, so the first repository request is what acquires
     * the helper. Each acquisition must be balanced by exactly one releaseHelper() call, because
     * OpenHelperManager counts acquisitions.
     */
    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return databaseHelper;
    }

        /**
         * Same lazy pattern as the other getters: built once on first use, then the cached
         * instance is returned.
         */
        public MapRepository getMapRepository() {
        if (mapRepository == null) {
            mapRepository = new MapRepository(getHelper());
        }
        return mapRepository;
    }

    public MatchItemRepository getMatchItemRepository() {
        if (matchItemRepository == null) {
            matchItemRepository = new MatchItemRepository(getHelper());
        }
        return matchItemRepository;
    }

    public MessageRepository getMessageRepository() {
        if (messageRepository == null) {
            messageRepository = new MessageRepository(getHelper());
        }
        return messageRepository;
    }

    public MessageThreadRepository getMessageThreadRepository() {
        if (messageThreadRepository == null) {
            messageThreadRepository = new MessageThreadRepository(getHelper());
        }
        return messageThreadRepository;
    }

    /**
     * Building this also builds and caches the NotificationStatusRepository if it is not yet
     * present. Both repositories then share the same instance and the same helper.
     */
    public NotificationRepository getNotificationRepository() {
        if (notificationRepository == null) {
            notificationRepository = new NotificationRepository(getHelper(), getNotificationStatusRepository());
        }
        return notificationRepository;
    }

    public NotificationStatusRepository getNotificationStatusRepository() {
        if (notificationStatusRepository == null) {
            notificationStatusRepository = new NotificationStatusRepository(getHelper());
        }
        return notificationStatusRepository;
    }

    public PageRepository getPageRepository() {
        if (pageRepository == null) {
            pageRepository = new PageRepository(getHelper());
        }
        return pageRepository;
    }

    public SectionRepository getSectionRepository() {
        if (sectionRepository == null) {
            sectionRepository = new SectionRepository(getHelper());
        }
        return sectionRepository;
    }

    public SocialMediaRepository getSocialMediaRepository() {
        if (socialMediaRepository == null) {
            socialMediaRepository = new SocialMediaRepository(getHelper());
        }
        return socialMediaRepository;
    }

    public SpeakerRepository getSpeakerRepository() {
        if (speakerRepository == null) {
            speakerRepository = new SpeakerRepository(getHelper());
        }
        return speakerRepository;
    }

    public SponsorRepository getSponsorRepository() {
        if (sponsorRepository == null) {
            sponsorRepository = new SponsorRepository(getHelper());
        }
        return sponsorRepository;
    }

    public SurveyAnswerRepository getSurveyAnswerRepository() {
        if (surveyAnswerRepository == null) {
            surveyAnswerRepository = new SurveyAnswerRepository(getHelper());
        }
        return surveyAnswerRepository;
    }

    public SurveyRepository getSurveyRepository() {
        if (surveyRepository == null) {
            surveyRepository = new SurveyRepository(getHelper());
        }
        return surveyRepository;
    }

    public Tag2AgendaItemRepository getTag2AgendaItemRepository() {
        if (tag2AgendaItemRepository == null) {
            tag2AgendaItemRepository = new Tag2AgendaItemRepository(getHelper());
        }
        return tag2AgendaItemRepository;
    }

    public Tag2DocumentRepository getTag2DocumentRepository() {
        if (tag2DocumentRepository == null) {
            tag2DocumentRepository = new Tag2DocumentRepository(getHelper());
        }
        return tag2DocumentRepository;
    }

    public Tag2ExhibitorRepository getTag2ExhibitorRepository() {
        if (tag2ExhibitorRepository == null) {
            tag2ExhibitorRepository = new Tag2ExhibitorRepository(getHelper());
        }
        return tag2ExhibitorRepository;
    }

    public Tag2GenericItemRepository getTag2GenericItemRepository() {
        if (tag2GenericItemRepository == null) {
            tag2GenericItemRepository = new Tag2GenericItemRepository(getHelper());
        }
        return tag2GenericItemRepository;
    }

    public Tag2MapRepository getTag2MapRepository() {
        if (tag2MapRepository == null) {
            tag2MapRepository = new Tag2MapRepository(getHelper());
        }
        return tag2MapRepository;
    }

    public Tag2PageRepository getTag2PageRepository() {
        if (tag2PageRepository == null) {
            tag2PageRepository = new Tag2PageRepository(getHelper());
        }
        return tag2PageRepository;
    }

    public Tag2Repository getTag2Repository() {
        if (tag2Repository == null) {
            tag2Repository = new Tag2Repository(getHelper());
        }
        return tag2Repository;
    }

    public Tag2SectionRepository getTag2SectionRepository() {
        if (tag2SectionRepository == null) {
            tag2SectionRepository = new Tag2SectionRepository(getHelper());
        }
        return tag2SectionRepository;
    }

    public Tag2SpeakerRepository getTag2SpeakerRepository() {
        if (tag2SpeakerRepository == null) {
            tag2SpeakerRepository = new Tag2SpeakerRepository(getHelper());
        }
        return tag2SpeakerRepository;
    }

    public Tag2VideoRepository getTag2VideoRepository() {
        if (tag2VideoRepository == null) {
            tag2VideoRepository = new Tag2VideoRepository(getHelper());
        }
        return tag2VideoRepository;
    }

    public TagAttendeeRepository getTagAttendeeRepository() {
        if (tagAttendeeRepository == null) {
            tagAttendeeRepository = new TagAttendeeRepository(getHelper());
        }
        return tagAttendeeRepository;
    }

    public TagRepository getTagRepository() {
        if (tagRepository == null) {
            tagRepository = new TagRepository(getHelper());
        }
        return tagRepository;
    }

    public VideoRepository getVideoRepository() {
        if (videoRepository == null) {
            videoRepository = new VideoRepository(getHelper());
        }
        return videoRepository;
    }

    /**
     * You'll need this in your class to release the helper when done.
     */
    public void releaseHelper() {
        // The null check keeps release calls balanced, so calling this twice, or before any
        // getter, does not decrement OpenHelperManager's count an extra time. Repositories cached
        // before the release keep their reference to the old helper. Only getHelper() callers get
        // a fresh one afterwards.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

}
