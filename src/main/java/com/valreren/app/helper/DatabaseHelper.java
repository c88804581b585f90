/*
 * Manages the app's SQLite database through OrmLite: it creates every entity table on a fresh
 * install, migrates an existing database one schema version at a time with raw SQL, and empties
 * all tables on request. Construction passes the current schema version and the generated table
 * config to OrmLiteSqliteOpenHelper, which then calls onCreate or onUpgrade when the database is
 * first opened. The inherited connectionSource is shared by eraseTables, onCreate and the
 * table-creating upgrade steps. The Section and Speaker DAOs are fetched lazily and cached in
 * fields, and close clears the cached Speaker DAO. The unique index on AttendeeEvent is built by
 * one private helper, used both for fresh installs and for databases passing version 33.
 */
package com.valreren.app.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Favourite;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Note;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.SurveyAnswer;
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
import com.valreren.app.model.User;
import com.valreren.app.model.Video;
import com.valreren.app.next.documents.DocumentFile;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of the database.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Schema version handed to the open helper; onUpgrade walks up to this number, and its highest
	 * case is 44, equal to this value. Raising it without adding a matching case sends the new
	 * version to the default branch, so the database is stamped with the new number but its schema
	 * does not change.
	 */
	public static final int DATABASE_VERSION = 44;

	/**
	 * Cached Speaker DAO, filled on the first getSpeakerDao call; null means it has not been
	 * fetched yet or was reset by close.
	 */
	private Dao<Speaker, Integer> speakerDao = null;

	/**
	 * Cached Section DAO, filled on the first getSectionDao call; null means it has not been
	 * fetched yet.
	 */
	private Dao<Section, Integer> sectionDao = null;


	public DatabaseHelper(final Context context) {
		// The database name comes from ValrerenContext, so that singleton must be initialised
		// before this helper is built. The table mappings are read from the generated
		// R.raw.ormlite_config rather than by reflection.
		super(context, ValrerenContext.getInstance().databaseName(), null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	/**
	 * Closes the underlying connections, then drops the cached Speaker DAO so the next
	 * getSpeakerDao call asks OrmLite for a DAO again instead of returning the old one.
	 */
	@Override
	public void close() {
		super.close();
		speakerDao = null;
	}

	/**
	 * Deletes every row from each mapped table but keeps the tables, columns and indexes, so the
	 * schema version stays valid and data can be reloaded at once. The list follows the same order
	 * as onCreate. All calls share one try block: the first SQLException stops the remaining
	 * clears, the tables already emptied stay empty, and the caller is not told, because the error
	 * is only printed.
	 */
	public void eraseTables() {
		try {
			TableUtils.clearTable(connectionSource, Speaker.class);
			TableUtils.clearTable(connectionSource, Section.class);
			TableUtils.clearTable(connectionSource, AgendaItem.class);
			TableUtils.clearTable(connectionSource, Sponsor.class);
			TableUtils.clearTable(connectionSource, Exhibitor.class);
			TableUtils.clearTable(connectionSource, SocialMedia.class);
			TableUtils.clearTable(connectionSource, Map.class);
			TableUtils.clearTable(connectionSource, Page.class);
			TableUtils.clearTable(connectionSource, Notification.class);
			TableUtils.clearTable(connectionSource, NotificationStatus.class);
			TableUtils.clearTable(connectionSource, AppEvent.class);
			TableUtils.clearTable(connectionSource, Document.class);
			TableUtils.clearTable(connectionSource, Video.class);
			TableUtils.clearTable(connectionSource, App.class);
			TableUtils.clearTable(connectionSource, Attendee.class);
			TableUtils.clearTable(connectionSource, AttendeeEvent.class);
			TableUtils.clearTable(connectionSource, Survey.class);
			TableUtils.clearTable(connectionSource, Favourite.class);
			TableUtils.clearTable(connectionSource, GenericItem.class);
			TableUtils.clearTable(connectionSource, SurveyAnswer.class);
			TableUtils.clearTable(connectionSource, MessageThread.class);
			TableUtils.clearTable(connectionSource, Message.class);

			// tags
			TableUtils.clearTable(connectionSource, Tag.class);
			// Tag2 and its per-entity link tables are emptied alongside the older Tag and
			// TagAttendee tables, so no link row survives pointing at a removed tag.
			TableUtils.clearTable(connectionSource, Tag2.class);
			TableUtils.clearTable(connectionSource, Tag2AgendaItem.class);
			TableUtils.clearTable(connectionSource, Tag2Exhibitor.class);
			TableUtils.clearTable(connectionSource, Tag2Map.class);
			TableUtils.clearTable(connectionSource, Tag2Video.class);
			TableUtils.clearTable(connectionSource, Tag2Page.class);
			TableUtils.clearTable(connectionSource, Tag2Document.class);
			TableUtils.clearTable(connectionSource, Tag2Section.class);
			TableUtils.clearTable(connectionSource, Tag2GenericItem.class);
			TableUtils.clearTable(connectionSource, Tag2Speaker.class);
			TableUtils.clearTable(connectionSource, TagAttendee.class);

			// group in categories and communications
			TableUtils.clearTable(connectionSource, Category.class);
			TableUtils.clearTable(connectionSource, Communication.class);
			// match system
			TableUtils.clearTable(connectionSource, MatchItem.class);
			TableUtils.clearTable(connectionSource, Note.class);

			TableUtils.clearTable(connectionSource, DocumentFile.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the same DAO instance on every call once it exists; only the first call pays for
	 * OrmLite's getDao lookup, and a failure there is thrown to the caller while the field stays
	 * null, so the next call tries again.
	 */
	public Dao<Section, Integer> getSectionDao() throws SQLException {
		if (sectionDao == null) {
			sectionDao = getDao(Section.class);
		}
		return sectionDao;
	}

	/**
	 * Same lazy pattern as getSectionDao; after close resets the field, the next call fetches a
	 * fresh DAO.
	 */
	public Dao<Speaker, Integer> getSpeakerDao() throws SQLException {
		if (speakerDao == null) {
			speakerDao = getDao(Speaker.class);
		}
		return speakerDao;
	}

    /**
     * Runs only when no database file exists yet, and builds the full current schema directly. The
     * upgrade steps are never replayed on a fresh install, so each table or column added in
     * onUpgrade also has to come from the entity mappings used here. The first failed createTable
     * is logged and skips every later table, leaving a partial schema that is still stamped with
     * DATABASE_VERSION.
     */
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
	public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, Speaker.class);
			TableUtils.createTable(connectionSource, Section.class);
			TableUtils.createTable(connectionSource, AgendaItem.class);
			TableUtils.createTable(connectionSource, Sponsor.class);
			TableUtils.createTable(connectionSource, Exhibitor.class);
			TableUtils.createTable(connectionSource, SocialMedia.class);
			TableUtils.createTable(connectionSource, Map.class);
			TableUtils.createTable(connectionSource, Page.class);
			TableUtils.createTable(connectionSource, Notification.class);
			TableUtils.createTable(connectionSource, NotificationStatus.class);
			TableUtils.createTable(connectionSource, AppEvent.class);
			TableUtils.createTable(connectionSource, Document.class);
			TableUtils.createTable(connectionSource, Video.class);
			TableUtils.createTable(connectionSource, App.class);
			TableUtils.createTable(connectionSource, Attendee.class);
			TableUtils.createTable(connectionSource, AttendeeEvent.class);
			TableUtils.createTable(connectionSource, Survey.class);
			TableUtils.createTable(connectionSource, Favourite.class);
			TableUtils.createTable(connectionSource, GenericItem.class);
			TableUtils.createTable(connectionSource, SurveyAnswer.class);
			TableUtils.createTable(connectionSource, MessageThread.class);
			TableUtils.createTable(connectionSource, Message.class);

			// tags
			TableUtils.createTable(connectionSource, Tag.class);
			TableUtils.createTable(connectionSource, Tag2.class);
			TableUtils.createTable(connectionSource, Tag2AgendaItem.class);
			TableUtils.createTable(connectionSource, Tag2Exhibitor.class);
			TableUtils.createTable(connectionSource, Tag2Map.class);
			TableUtils.createTable(connectionSource, Tag2Video.class);
			TableUtils.createTable(connectionSource, Tag2Page.class);
			TableUtils.createTable(connectionSource, Tag2Document.class);
			TableUtils.createTable(connectionSource, Tag2Section.class);
			TableUtils.createTable(connectionSource, Tag2GenericItem.class);
			TableUtils.createTable(connectionSource, Tag2Speaker.class);
			TableUtils.createTable(connectionSource, TagAttendee.class);

			// group in categories and communications
			TableUtils.createTable(connectionSource, Category.class);
			TableUtils.createTable(connectionSource, Communication.class);
			// match system
			TableUtils.createTable(connectionSource, MatchItem.class);
			TableUtils.createTable(connectionSource, Note.class);
			TableUtils.createTable(connectionSource, DocumentFile.class);
			// Added after the tables exist, because the index needs AttendeeEvent; it rejects a
			// second row with the same appEventId and attendeeId pair. Databases that were
			// upgraded get the same index in step 33.
			createUniqueIndexInAttendeeEventTable(database);

		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
		}
	}

    /**
     * Applies each step between the stored version and the new one, in order. Example: oldVersion
     * 41 and newVersion 44 make the pre-increment yield 42, 43 and 44, so those three cases run
     * and the loop ends once the counter reaches 45. A case numbered N moves the schema from N-1
     * to N. SQLiteOpenHelper runs this method inside a transaction, so an unchecked exception from
     * execSQL rolls the steps back and leaves the stored version unchanged.
     */
    @Override
	public void onUpgrade(final SQLiteDatabase database, final ConnectionSource connectionSource, int oldVersion, final int newVersion) {
		// Pre-incrementing skips the step for the version already stored, which that database has
		// already received.
		while (++oldVersion <= newVersion) {
			switch (oldVersion) {
				case 3:
					database.execSQL("ALTER TABLE Attendee ADD COLUMN company TEXT");
					break;
				case 4:
					database.execSQL("ALTER TABLE Attendee ADD COLUMN customData TEXT");
					break;
				case 5:
					database.execSQL("ALTER TABLE App ADD COLUMN hasLinkedinIntegration INTEGER DEFAULT 0");
					break;
				case 6:
					// The two tables are built from the entity mappings through TableUtils. A
					// failure here is only printed and the loop moves on to later steps.
					try {
						// category and comunications
						TableUtils.createTable(connectionSource, Category.class);
						TableUtils.createTable(connectionSource, Communication.class);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					break;
				case 7:
					database.execSQL("ALTER TABLE AppEvent ADD COLUMN hashtag TEXT");
					break;
				case 8:
					database.execSQL("ALTER TABLE Section ADD COLUMN iconUrl TEXT");
					break;
				case 9:
					database.execSQL("ALTER TABLE AgendaItem ADD COLUMN hasQuestions SMALLINT");
					database.execSQL("ALTER TABLE AgendaItem ADD COLUMN questionsDateFrom BIGINT");
					database.execSQL("ALTER TABLE AgendaItem ADD COLUMN questionsDateTo BIGINT");
					break;
				case 10:
					database.execSQL("ALTER TABLE App ADD COLUMN hasTermOfUse INTEGER DEFAULT 0");
					database.execSQL("ALTER TABLE App ADD COLUMN registrationNeedsEmailValidation INTEGER DEFAULT 0");
					database.execSQL("ALTER TABLE App ADD COLUMN termOfUse TEXT");
					break;
				case 11:
					// group in categories
					database.execSQL("ALTER TABLE Section ADD COLUMN groupInCategories INTEGER DEFAULT 0");
					database.execSQL("ALTER TABLE Speaker ADD COLUMN categoryId TEXT");
					database.execSQL("ALTER TABLE Exhibitor ADD COLUMN categoryId TEXT");
					database.execSQL("ALTER TABLE AgendaItem ADD COLUMN categoryId TEXT");
					database.execSQL("ALTER TABLE Map ADD COLUMN categoryId TEXT");
					database.execSQL("ALTER TABLE Page ADD COLUMN categoryId TEXT");
					database.execSQL("ALTER TABLE Document ADD COLUMN categoryId TEXT");
					database.execSQL("ALTER TABLE Video ADD COLUMN categoryId TEXT");
					break;
				case 12:
					// tag system refactoring ->phase1: create the new simple table tag2
					database.execSQL("CREATE TABLE `tag2` (`_id` VARCHAR, `appEventId` VARCHAR, `name` VARCHAR, `updatedAt` BIGINT , PRIMARY KEY (`_id`))");

					// tag system refactoring ->phase2: speaker to tag2
					database.execSQL("CREATE TABLE `tag2speaker` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `appEventId` VARCHAR, `speaker_id` VARCHAR, `tag_id` VARCHAR)");
					// The unique index over appEventId, speaker_id and tag_id stops the same tag
					// from being linked twice to one speaker in one event. Steps 13 to 20 repeat
					// this table-plus-index pattern for each other tagged entity.
					database.execSQL("CREATE UNIQUE INDEX `unique_tag2_speaker_ids` ON `tag2speaker` (`appEventId`, `speaker_id`,`tag_id`)");

					break;

				case 13:
					//phase 3: agenda item to tag2
					database.execSQL("CREATE TABLE `tag2agendaitem` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `appEventId` VARCHAR, `agendaitem_id` VARCHAR, `tag_id` VARCHAR)");
					database.execSQL("CREATE UNIQUE INDEX `unique_tag2_agendaitem_ids` ON `tag2agendaitem` (`appEventId`, `agendaitem_id`,`tag_id`)");
					break;

				case 14:
					//phase 4: exhibitor to tag2
					database.execSQL("CREATE TABLE `tag2exhibitor` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `appEventId` VARCHAR, `exhibitor_id` VARCHAR, `tag_id` VARCHAR)");
					database.execSQL("CREATE UNIQUE INDEX `unique_tag2_exhibitor_ids` ON `tag2exhibitor` (`appEventId`, `exhibitor_id`,`tag_id`)");
					break;

				case 15:
					//phase 5: map to tag2
					database.execSQL("CREATE TABLE `tag2map` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `appEventId` VARCHAR, `map_id` VARCHAR, `tag_id` VARCHAR)");
					database.execSQL("CREATE UNIQUE INDEX `unique_tag2_map_ids` ON `tag2map` (`appEventId`, `map_id`,`tag_id`)");
					break;

				case 16:
					//phase 6: video to tag2
					database.execSQL("CREATE TABLE `tag2video` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `appEventId` VARCHAR, `video_id` VARCHAR, `tag_id` VARCHAR)");
					database.execSQL("CREATE UNIQUE INDEX `unique_tag2_video_ids` ON `tag2video` (`appEventId`, `video_id`,`tag_id`)");
					break;

				case 17:
					//phase 7: page to tag2
					database.execSQL("CREATE TABLE `tag2page` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `appEventId` VARCHAR, `page_id` VARCHAR, `tag_id` VARCHAR)");
					database.execSQL("CREATE UNIQUE INDEX `unique_tag2_page_ids` ON `tag2page` (`appEventId`, `page_id`,`tag_id`)");
					break;

				case 18:
					//phase 8: document page to tag2
					database.execSQL("CREATE TABLE `tag2document` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `appEventId` VARCHAR, `document_id` VARCHAR, `tag_id` VARCHAR)");
					database.execSQL("CREATE UNIQUE INDEX `unique_tag2_document_ids` ON `tag2document` (`appEventId`, `document_id`,`tag_id`)");
					break;

				case 19:
					// sections to tag2
					database.execSQL("CREATE TABLE `tag2section` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `appEventId` VARCHAR, `section_id` VARCHAR, `tag_id` VARCHAR)");
					database.execSQL("CREATE UNIQUE INDEX `unique_tag2_section_ids` ON `tag2section` (`appEventId`, `section_id`,`tag_id`)");
					break;

				case 20:
					// generic items to tag2
					database.execSQL("CREATE TABLE `tag2genericitem` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `appEventId` VARCHAR, `generic_item_id` VARCHAR, `tag_id` VARCHAR)");
					database.execSQL("CREATE UNIQUE INDEX `unique_tag2_generic_item_ids` ON `tag2genericitem` (`appEventId`, `generic_item_id`,`tag_id`)");

					// Besides schema changes, this step sets a flag on the stored user through
					// UserManager instead of SQL. It therefore needs the ValrerenContext singleton
					// and its user manager to be available whenever a database older than version
					// 20 is opened.
					final UserManager userManager = ValrerenContext.getInstance().getUserManager();
					final User user = userManager.getUser();
					user.setIsApplicationFistOpen(Boolean.TRUE);
					userManager.saveUser(user);
					break;

				case 21:
					// colors for categories
					database.execSQL("ALTER TABLE category ADD COLUMN color VARCHAR");
					// SQLite matches table names without regard to case, so category, agendaItem,
					// agendaitem and AgendaItem in these steps refer to the same tables as the
					// mixed-case names used elsewhere.
					database.execSQL("ALTER TABLE agendaItem ADD COLUMN color VARCHAR");
					break;

				case 22:
					// ratings
					database.execSQL("ALTER TABLE speaker ADD COLUMN hasRatings SMALLINT");
					database.execSQL("ALTER TABLE agendaitem ADD COLUMN hasRatings SMALLINT");
					break;

				case 23:
					// automatic attendee to event when using registration in the app
					database.execSQL("ALTER TABLE App ADD COLUMN usersAttendToEventWhenRegistering SMALLINT DEFAULT 1");
					break;
				case 24:
					database.execSQL("ALTER TABLE notification ADD COLUMN customData VARCHAR");
					break;

				case 25:
					// option to show sections label
					database.execSQL("ALTER TABLE App ADD COLUMN showLabelsInCarousel SMALLINT DEFAULT 1");
					break;
				case 26:
					// Custom Attendee Fields
					database.execSQL("ALTER TABLE App ADD COLUMN attendee_form_fields VARCHAR");
					break;

				case 27:
					database.execSQL("ALTER TABLE Attendee ADD COLUMN hasLogged SMALLINT DEFAULT 0");
					break;

				case 28:
					database.execSQL("ALTER TABLE Section ADD COLUMN icon_colored SMALLINT DEFAULT 0");
					break;

				case 29:
					database.execSQL("ALTER TABLE App ADD COLUMN hasAppPassword SMALLINT DEFAULT 0");
					database.execSQL("ALTER TABLE Section ADD COLUMN empty_label VARCHAR");
					break;

				case 30:
					// for custom sort in generic items
					database.execSQL("ALTER TABLE genericitem ADD COLUMN position INTEGER DEFAULT 0");
					break;
				case 31:
					// for address in generic items
					database.execSQL("ALTER TABLE genericitem ADD COLUMN address VARCHAR");
					break;
				case 32:
					// activated by default
					database.execSQL("ALTER TABLE App ADD COLUMN matchesEnabled SMALLINT DEFAULT 1");

					// create the table for the table match items
					database.execSQL("CREATE TABLE `matchitem` (`_id` VARCHAR , `name` VARCHAR , `position` INTEGER,  `updatedAt` BIGINT , PRIMARY KEY (`_id`) )");

					// add field to match items of type string
					database.execSQL("ALTER TABLE attendee ADD COLUMN match_offer VARCHAR");
					database.execSQL("ALTER TABLE attendee ADD COLUMN match_search VARCHAR");
					break;
				case 33:
					// Reuses the helper from onCreate so upgraded and fresh databases carry the
					// same index. If AttendeeEvent already holds two rows with the same appEventId
					// and attendeeId, CREATE UNIQUE INDEX throws and the whole upgrade transaction
					// is rolled back.
					createUniqueIndexInAttendeeEventTable(database);
					break;

				case 34:
					database.execSQL("ALTER TABLE attendee ADD COLUMN canContinueThreadInMessages SMALLINT DEFAULT 1");
					database.execSQL("ALTER TABLE attendee ADD COLUMN canInitPrivateMessages SMALLINT DEFAULT 1");
					database.execSQL("ALTER TABLE attendee ADD COLUMN canOtherUsersInitPrivateMessages SMALLINT DEFAULT 1");
					break;
				case 35:
					database.execSQL("ALTER TABLE App ADD COLUMN supported_locales VARCHAR");
					database.execSQL("ALTER TABLE App ADD COLUMN default_locale VARCHAR");
					database.execSQL("ALTER TABLE App ADD COLUMN my_agenda_enabled SMALLINT DEFAULT 1");
					database.execSQL("ALTER TABLE App ADD COLUMN ask_for_event_code_on_launch SMALLINT DEFAULT 0");
					database.execSQL("ALTER TABLE App ADD COLUMN rating_number_stars INTEGER");
					database.execSQL("ALTER TABLE App ADD COLUMN add_favorite_in_listings SMALLINT DEFAULT 0");
					database.execSQL("ALTER TABLE App ADD COLUMN show_logged_filter_in_attendee SMALLINT DEFAULT 0");
					database.execSQL("ALTER TABLE App ADD COLUMN speaker_questions_by_speaker SMALLINT DEFAULT 0");
					database.execSQL("ALTER TABLE App ADD COLUMN type_login VARCHAR");
					database.execSQL("ALTER TABLE App ADD COLUMN missing SMALLINT DEFAULT 0");
					database.execSQL("ALTER TABLE App ADD COLUMN last_opened BIGINT");
					database.execSQL("ALTER TABLE App ADD COLUMN downloaded_by_code SMALLINT DEFAULT 0");
					database.execSQL("ALTER TABLE App ADD COLUMN data_from_code SMALLINT DEFAULT 0");
					break;

				case 36:
					database.execSQL("ALTER TABLE AppEvent ADD COLUMN event_id VARCHAR");
					database.execSQL("ALTER TABLE AppEvent ADD COLUMN app_id VARCHAR");
					break;

				case 37:
					database.execSQL("ALTER TABLE App ADD COLUMN screen_shot_1 VARCHAR");
					database.execSQL("ALTER TABLE App ADD COLUMN screen_shot_2 VARCHAR");
					database.execSQL("ALTER TABLE App ADD COLUMN _search VARCHAR");
					break;

				case 38:
					database.execSQL("ALTER TABLE AppEvent ADD COLUMN questions_to_speaker_with_voting SMALLINT DEFAULT 0");
					break;

				case 39:
					database.execSQL("ALTER TABLE Survey ADD COLUMN end_message VARCHAR");
					break;
				case 40:
					// Upgraded databases get the Note table from this SQL, while fresh installs
					// get it from the Note mapping in onCreate.
					database.execSQL("CREATE TABLE `Note` (`_id` VARCHAR, `content` VARCHAR, `entity_type` VARCHAR, `entity_id` VARCHAR, `user_id` VARCHAR, `position` INTEGER,  `created_at` BIGINT, `updated_at` BIGINT , PRIMARY KEY (`_id`) )");
					database.execSQL("ALTER TABLE App ADD COLUMN notes_enabled SMALLINT DEFAULT 0");
					break;
				case 41:
					//Documents app next
					database.execSQL("CREATE TABLE `next_document_file` (`id` VARCHAR, `url` VARCHAR,`mime` VARCHAR, `extension` VARCHAR, `original_name` VARCHAR, `local_uri` VARCHAR, `downloaded` SMALLINT DEFAULT 0, PRIMARY KEY (`id`) )");
					database.execSQL("ALTER TABLE App ADD COLUMN comment_wall_document_max_size_bytes BIGINT DEFAULT 0");
					break;
				case 42:
					database.execSQL("ALTER TABLE agendaitem ADD COLUMN stream_html VARCHAR");

					break;
				case 43:
					database.execSQL("ALTER TABLE Notification ADD COLUMN isRead SMALLINT DEFAULT 0");
					break;

				case 44:
					database.execSQL("ALTER TABLE attendee ADD COLUMN canReceiveMeetings SMALLINT DEFAULT 0");
					break;

				// Versions with no step of their own, such as 1 and 2, pass through here without
				// changes.
				default:
					break;
			}
		}
	}

	/**
	 * Shared by onCreate and upgrade step 33. The statement has no IF NOT EXISTS, so running it a
	 * second time on the same database throws because the index already exists.
	 */
	private void createUniqueIndexInAttendeeEventTable(final SQLiteDatabase database) {
		database.execSQL("create unique index attendee_event_unique_key on AttendeeEvent(appEventId,attendeeId);");
	}
}
