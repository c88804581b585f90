/*
 * Converts a sync response, already read by Gson into nested LinkedTreeMap and ArrayList nodes,
 * into the app's model objects. The Map constructor stores the root and runs parser(), which reads
 * status.code and, only when it is 200, passes content.data to parseData. parseData fills the
 * event first and then one list per JSON key, in a fixed order. Each list parser receives that
 * same AppEvent so items and tag join rows carry its id. Tag join rows pair each tag id listed
 * under an item's "tags" array with that item's id.
 */
package com.valreren.app.parser;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.BaseGenericItem;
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
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SyncParser2 {

	/**
	 * Used only to turn nested nodes (photo, tags, social nets, banners) back into JSON text
	 * stored on the models; Gson writes a missing node as the text "null".
	 */
	Gson gson = new Gson();
	/**
	 * Filled by parser(); its code stays null until then.
	 */
	public Status status = new Status();
	/**
	 * Holds the output lists that parseData writes into; callers read results from here after
	 * construction.
	 */
	public Content content = new Content();
	/**
	 * Read once when the object is built; parseEvent asks it for the current login state.
	 */
	ValrerenContext valrerenContext = ValrerenContext.getInstance();

	/**
	 * Root of the response, set by the Map constructor; map is the same object, assigned in
	 * parser().
	 */
	Map json;
	Map map;

	/**
	 * Leaves json null and runs no parsing, so status and content stay unfilled.
	 */
	public SyncParser2() {

	};
	
	/**
	 * The value is taken as seconds held in a Double and scaled to milliseconds, e.g. 1.5 becomes
	 * 1500 ms; a missing key fails when the null is unboxed.
	 */
	private Date getDateValue(LinkedTreeMap<String, Object> map, String key) {
		Long value = Math.round((Double)getValue(map, key) * 1000);
		return new Date(value.longValue());
	}
	
	/**
	 * Uses toString on whatever node is there, so a number read by Gson as a Double comes back as
	 * text such as "3.0".
	 */
	private String getStringValue(LinkedTreeMap<String, Object> map, String key) {
		Object valueNode = getValue(map, key);
		return valueNode != null ? valueNode.toString() : null;
	}
	
	/**
	 * A null list adds nothing. For each node, the model parses itself, and then one
	 * Tag2AgendaItem is made per entry of its "tags" array. Each entry must be a map with an "id".
	 */
	private void parseAgenda(ArrayList<AgendaItem> agendaItems, ArrayList<Tag2AgendaItem> tag2AgendaItems, 
			AppEvent appEvent, 
			Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		
		for (LinkedTreeMap node : json_tags) {
			AgendaItem item = new AgendaItem();
			item.parseFromLinkedTreeMap(node, appEvent);
			agendaItems.add(item);	
			// Uses item.id, so this must run after parseFromLinkedTreeMap has set it; a node
			// without a "tags" array stops the loop with an exception.
			for (Object tag : (ArrayList)BaseParser.getValue(node, "tags")) {
				Tag2AgendaItem tag2AgendaItem = new Tag2AgendaItem();
				tag2AgendaItem.setTagId((String) BaseParser.getValue(tag, "id"));
				tag2AgendaItem.setAgendaItemId(item.id);
				tag2AgendaItem.setAppEventId(appEvent.id);
				tag2AgendaItems.add(tag2AgendaItem);
			}
		}		
	}
	
	/**
	 * Attendees are parsed without the event. Their tags are turned into Tag objects and collected
	 * in the shared tags map as well as in the join list.
	 */
	private void parseAttendee(ArrayList<Attendee> attendees, ArrayList<TagAttendee> tagAttendees, HashMap<String, Tag> tags, 
			AppEvent appEvent, Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		
		for (LinkedTreeMap node : json_tags) {
			Attendee item = new Attendee();
			item.parseFromLinkedTreeMap(node);
			parseTagAttendee(node, item, tagAttendees, tags, appEvent.id);
			attendees.add(item);	
		}		
	}
	
	private void parseCategory(ArrayList<Category> categories, 
			AppEvent appEvent, Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		
		for (LinkedTreeMap node : json_tags) {
			Category item = new Category();
			item.parseFromLinkedTreeMap(node, appEvent);
			categories.add(item);	
		}		
	}
	
	private void parseCommunication(ArrayList<Communication> communications, 
			AppEvent appEvent, Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		
		for (LinkedTreeMap node : json_tags) {
			Communication item = new Communication();
			item.parseFromLinkedTreeMap(node, appEvent);
			communications.add(item);	
		}		
	}
	
	/**
	 * parseEvent must run first because every later call reads data.event.id. An absent key gives
	 * null, which the list parsers treat as an empty section. An absent "event" node makes
	 * parseEvent fail.
	 */
	private void parseData(Content.Data data, Object json) {		
		parseEvent(data.event, getValue(json, "event"));
		parseTags2(data.tags2, data.event, getValue(json, "tag"));
		parseSections(data.sections, data.tag2Sections, data.event, getValue(json, "section"));
		parseNotifications(data.notifications, data.event, getValue(json, "notification"));
		parseSpeakers(data.speakers, data.tag2Speakers, data.event, getValue(json, "speaker"));
		parseAgenda(data.agendaItems, data.tag2AgendaItems, data.event, getValue(json, "agenda"));
		parseAttendee(data.attendees, data.tagAttendees, data.tags, data.event, getValue(json, "attendee"));
		parseDocuments(data.documents, data.tag2Documents, data.event, getValue(json, "document"));
		parseMaps(data.maps, data.tag2Maps, data.event, getValue(json, "map"));
		parsePages(data.pages, data.tag2Pages, data.event, getValue(json, "page"));
		parseSocialMedia(data.socialMedias, data.event, getValue(json, "social_media"));
		parseSponsors(data.sponsors, data.event, getValue(json, "sponsor"));
		parseSurveys(data.surveys, data.event, getValue(json, "survey"));		
		parseExhibitors(data.exhibitors, data.tag2Exhibitors, data.event, getValue(json, "exhibitor"));
		parseVideos(data.videos, data.tag2Videos, data.event, getValue(json, "video"));
		parseGenericItems(data.genericItems, data.tag2GenericItems, data.event, getValue(json, "generic_item"));
		parseCategory(data.categories, data.event, getValue(json, "category"));
		parseCommunication(data.communications, data.event, getValue(json, "communication"));
	}
	
	private void parseDocuments(ArrayList<Document> documents, ArrayList<Tag2Document> tag2documents, AppEvent appEvent, 
			Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		
		for (LinkedTreeMap node : json_tags) {
			Document item = new Document();
			item.parseFromLinkedTreeMap(node, appEvent);
			documents.add(item);
			for (Object tag : (ArrayList)BaseParser.getValue(node, "tags")) {
				Tag2Document tag2item = new Tag2Document();
				tag2item.setTagId((String) BaseParser.getValue(tag, "id"));
				tag2item.setItemId(item.id);
				tag2item.setAppEventId(appEvent.id);
				tag2documents.add(tag2item);
			}
		}		
	}
	
	/**
	 * Reads the event fields straight from the node. Nested values such as photo and tags are kept
	 * as JSON text. The dates are read by BaseParser from a typed view of the same node.
	 */
	private void parseEvent(AppEvent appEvent, Object json) {
		appEvent.id = (String)getValue(json, "id");
		appEvent.name = (String)getValue(json, "name");
		appEvent.description = (String)getValue(json, "description");
		appEvent.appLogo = (String)getValue(json, "app_logo");
		appEvent.showSponsorsOrderedAtHome = (Boolean)getValue(json, "show_sponsors_ordered_at_home");
		appEvent.webLogo = (String)getValue(json, "web_logo");
		appEvent.photo = gson.toJson(getValue(json, "photo"));
		appEvent.webHomePageText = (String)getValue(json, "web_home_page_text");
		// Gson reads numbers as Doubles, so 4.0 becomes 4. A missing version throws during
		// unboxing and is caught here, which sets it to 0.
		try {
			appEvent.version = getIntValue(json, "version");
		}
		catch (NullPointerException e) {
			appEvent.version = 0;
		}
		appEvent.allowComments = (Boolean)getValue(json, "allows_comments");
		appEvent.questions_to_speaker_with_voting = (Boolean)getValue(json, "questions_to_speaker_with_voting");
		appEvent.hashtag = (String)getValue(json, "hashtag");
		appEvent.timezone = (String)getValue(json, "timezone");
		appEvent.tags = gson.toJson(getValue(json, "tags"));
		// Same node, cast so BaseParser's typed date readers accept it.
		LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>)json;
		appEvent.dateFrom = BaseParser.getDateValue(map, "date_from");
		appEvent.dateTo = BaseParser.getDateValue(map, "date_to");
		// Records whether the user was logged in at the time of this sync, read from the shared
		// ValrerenContext rather than from the JSON.
		appEvent.synLogged = valrerenContext.getApiManager().isUserLogged();
	}
	
	/**
	 * Same pattern as the agenda: parse each node, add it, then emit one join row per tag id.
	 */
	private void parseExhibitors(ArrayList<Exhibitor> exhibitors, ArrayList<Tag2Exhibitor> tag2exhibitors, AppEvent appEvent, 
			Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		
		for (LinkedTreeMap node : json_tags) {
			Exhibitor item = new Exhibitor();
			item.parseFromLinkedTreeMap(node, appEvent);
			exhibitors.add(item);
			for (Object tag : (ArrayList)BaseParser.getValue(node, "tags")) {
				Tag2Exhibitor tag2item = new Tag2Exhibitor();
				tag2item.setTagId((String) BaseParser.getValue(tag, "id"));
				tag2item.setItemId(item.id);
				tag2item.setAppEventId(appEvent.id);
				tag2exhibitors.add(tag2item);
			}
		}		
	}
	
	private void parseGenericItems(ArrayList<GenericItem> genericItems, ArrayList<Tag2GenericItem> tag2genericItems, AppEvent appEvent, 
			Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		
		for (LinkedTreeMap node : json_tags) {
			// Built as a GenericItem but parsed through the BaseGenericItem type; the cast back
			// always holds because of how it was built.
			BaseGenericItem item = new GenericItem();
			item.parseFromLinkedTreeMap(node, appEvent);
			genericItems.add((GenericItem)item);
			for (Object tag : (ArrayList)BaseParser.getValue(node, "tags")) {
				Tag2GenericItem tag2item = new Tag2GenericItem();
				tag2item.setTagId((String) BaseParser.getValue(tag, "id"));
				tag2item.setItemId(item.id);
				tag2item.setAppEventId(appEvent.id);
				tag2genericItems.add(tag2item);
			}
		}		
	}
	
	/**
	 * Fully qualified because java.util.Map is also imported.
	 */
	private void parseMaps(ArrayList<com.valreren.app.model.Map> maps, ArrayList<Tag2Map> tag2maps, AppEvent appEvent, 
			Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		
		for (LinkedTreeMap node : json_tags) {
			com.valreren.app.model.Map item = new com.valreren.app.model.Map();
			item.parseFromLinkedTreeMap(node, appEvent);
			maps.add(item);	
			for (Object tag : (ArrayList)BaseParser.getValue(node, "tags")) {
				Tag2Map tag2item = new Tag2Map();
				tag2item.setTagId((String) BaseParser.getValue(tag, "id"));
				tag2item.setItemId(item.id);
				tag2item.setAppEventId(appEvent.id);
				tag2maps.add(tag2item);
			}
		}		
	}
	
	private void parseNotifications(ArrayList<Notification> notifications, 
			AppEvent appEvent, Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		for (LinkedTreeMap node : json_tags) {
			Notification item = new Notification();
			item.parseFromLinkedTreeMap(node, appEvent);
			notifications.add(item);	
		}		
	}
	
	/**
	 * Pages follow the shared pattern; tag join rows reference the page id set by the model's own
	 * parsing.
	 */
	private void parsePages(ArrayList<Page> pages, ArrayList<Tag2Page> tag2pages, AppEvent appEvent, Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		
		for (LinkedTreeMap node : json_tags) {
			Page item = new Page();
			item.parseFromLinkedTreeMap(node, appEvent);
			pages.add(item);
			for (Object tag : (ArrayList)BaseParser.getValue(node, "tags")) {
				Tag2Page tag2item = new Tag2Page();
				tag2item.setTagId((String) BaseParser.getValue(tag, "id"));
				tag2item.setItemId(item.id);
				tag2item.setAppEventId(appEvent.id);
				tag2pages.add(tag2item);
			}
		}		
	}
	
	/**
	 * Sections are filled field by field here rather than by the model. A missing or non-numeric
	 * "position" throws inside getIntValue.
	 */
	private void parseSections(ArrayList<Section> sections, ArrayList<Tag2Section> tag2sections, AppEvent appEvent, 
			Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		for (LinkedTreeMap node : json_tags) {
			Section item = new Section();
			item.id = (String)getValue(node, "id");
			item.name = (String)getValue(node, "name");
			item.isPublic = (Boolean)getValue(node, "public");
			item.type = (String)getValue(node, "type");
			item.position = getIntValue(node, "position");
			item.showDetail = (Boolean)getValue(node, "show_detail");
			item.icon = (String)getValue(node, "icon");
			// Tags are kept both as JSON text on the section and, below, as join rows.
			item.tags = gson.toJson(getValue(node, "tags"));
			item.data = BaseParser.getValueJson(node, "data");
			item.appEventId = appEvent.id;
			item.iconUrl = (String)getValue(node, "icon_url");
			// Booleans here go through BaseParser rather than a direct cast, unlike isPublic and
			// showDetail above.
			item.groupInCategories = BaseParser.getBoolean(node, "group_in_categories");
			item.icon_colored = BaseParser.getBoolean(node, "icon_colored");
			item.empty_label = (String)getValue(node, "empty_label");
			sections.add(item);
			for (Object tag : (ArrayList)BaseParser.getValue(node, "tags")) {
				Tag2Section tag2item = new Tag2Section();
				tag2item.setTagId((String) BaseParser.getValue(tag, "id"));
				tag2item.setItemId(item.id);
				tag2item.setAppEventId(appEvent.id);
				tag2sections.add(tag2item);
			}
		}		
	}
	
	/**
	 * No tag join rows. Each entry needs a numeric "position", e.g. 2.0 is stored as 2.
	 */
	private void parseSocialMedia(ArrayList<SocialMedia> socialMedias, AppEvent appEvent, 
			Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		for (LinkedTreeMap node : json_tags) {
			SocialMedia item = new SocialMedia();
			item.id = (String)getValue(node, "id");
			item.name = (String)getValue(node, "name");
			item.url = (String)getValue(node, "url");
			item.type = (String)getValue(node, "type");
			item.position = getIntValue(node, "position");
			item.appEventId = appEvent.id;
			socialMedias.add(item);
		}		
	}
	
	/**
	 * Same shape as the other tagged lists, but the join row stores the id through setSpeakerId.
	 */
	private void parseSpeakers(ArrayList<Speaker> speakers, ArrayList<Tag2Speaker> tag2speakers, AppEvent appEvent, Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		
		for (LinkedTreeMap node : json_tags) {
			Speaker item = new Speaker();
			item.parseFromLinkedTreeMap(node, appEvent);
			speakers.add(item);	
			for (Object tag : (ArrayList)BaseParser.getValue(node, "tags")) {
				Tag2Speaker tag2item = new Tag2Speaker();
				tag2item.setTagId((String) BaseParser.getValue(tag, "id"));
				tag2item.setSpeakerId(item.id);
				tag2item.setAppEventId(appEvent.id);
				tag2speakers.add(tag2item);
			}
		}		
	}
		
	/**
	 * Nested values are stored as JSON text. Tags exist only as that text here; no join rows are
	 * produced.
	 */
	private void parseSponsors(ArrayList<Sponsor> sponsors, AppEvent appEvent, Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		
		for (LinkedTreeMap node : json_tags) {
			Sponsor item = new Sponsor();
			item.id = (String)getValue(node, "id");
			item.name = (String)getValue(node, "name");
			item.description = (String)getValue(node, "description");
			item.photo = gson.toJson(getValue(node, "photo"));
			item.url = (String)getValue(node, "url");
			item.socialNets = gson.toJson(getValue(node, "social_nets"));
			item.email = (String)getValue(node, "email");
			item.mapDocument = gson.toJson(getValue(node, "map_document"));
			item.banner = gson.toJson(getValue(node, "banner"));
			item.tags =  gson.toJson(getValue(node, "tags"));
			item.position =  getIntValue(node, "position");
			item.appEventId =  appEvent.id;
			sponsors.add(item);	
		}		
	}
	
	/**
	 * Surveys parse themselves from each node and carry no tag join rows.
	 */
	private void parseSurveys(ArrayList<Survey> surveys, AppEvent appEvent, Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		for (LinkedTreeMap node : json_tags) {
			Survey item = new Survey();
			item.parseFromLinkedTreeMap(node, appEvent);
			surveys.add(item);	
		}		
	}

	/**
	 * Builds one Tag from each entry's id and name plus the event id, and links it to the
	 * attendee. representedTags is keyed by id, so a tag shared by several attendees is kept once,
	 * and the last one read wins.
	 */
	private void parseTagAttendee(LinkedTreeMap<String, Object> map, Attendee attendee, ArrayList<TagAttendee> tagAttendees, HashMap<String,Tag> representedTags, String eventId) {
		BaseParser.getValue(map, "tags");
		for (Object node : (ArrayList)BaseParser.getValue(map, "tags")) {
			String id = (String)BaseParser.getValue(node, "id");
			Tag tag = new Tag(id, (String)BaseParser.getValue(node, "name"), eventId);
			TagAttendee item = new TagAttendee(tag, attendee);
			tagAttendees.add(item);
			representedTags.put(tag.getId() , tag);
		}		
	}

	/**
	 * These are the event-wide tag definitions that the item join rows point to by id.
	 */
	private void parseTags2(ArrayList<Tag2> tags2, 
			AppEvent appEvent, Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		for (LinkedTreeMap node : json_tags) {
			Tag2 item = new Tag2();
			item.parseFromLinkedTreeMap(node, appEvent);
			tags2.add(item);
		}		
	}
	
	/**
	 * Video nodes and their tag join rows, built in the same way as documents and maps.
	 */
	private void parseVideos(ArrayList<Video> videos, ArrayList<Tag2Video> tag2videos, AppEvent appEvent, Object json) {
		ArrayList<LinkedTreeMap> json_tags = (ArrayList) json;
		if (json_tags == null)
			return;
		
		for (LinkedTreeMap node : json_tags) {
			Video video = new Video();
			video.parseFromLinkedTreeMap(node, appEvent);
			videos.add(video);

			for (Object tag : (ArrayList)BaseParser.getValue(node, "tags")) {
				Tag2Video tag2Video = new Tag2Video();
				tag2Video.setTagId((String) BaseParser.getValue(tag, "id"));
				tag2Video.setItemId(video.id);
				tag2Video.setAppEventId(appEvent.id);
				tag2videos.add(tag2Video);
			}
		}		
	}

	/**
	 * Requires json to be set, as the Map constructor does. The status code is taken from
	 * status.code. Any code other than 200 leaves content.data untouched, so callers should check
	 * status.code before reading content.
	 */
	protected void parser() {
		map = (Map) json;
		Object statusNode = map.get("status");
		// The Double from Gson is rounded, e.g. 200.0 becomes 200; a missing status node or code
		// throws here.
		status.code = (int) Math.round((Double) getValue(statusNode, "code"));
		if (status.code == 200) {
			Object contentNode = map.get("content");
			Object dataNode = getValue(contentNode, "data");
			parseData(content.data, dataNode);
		}
	}

	/**
	 * Inner, non-static class, so each instance belongs to a SyncParser2; code is the rounded
	 * HTTP-style result.
	 */
	public class Status {

		public Integer code;

		public Status() {
		}
	}

	/**
	 * Field initializers have already run when this body starts, so gson, status, content and the
	 * context are ready for parser().
	 */
	public SyncParser2(Map json) {
		this.json = json;
		parser();
	}
	
	/**
	 * Rounds the Double Gson produced, e.g. 2.6 gives 3. An absent node throws while unboxing, and
	 * a non-numeric one throws ClassCastException.
	 */
	private Integer getIntValue(Object json, String nodeName) {
		return (int) Math.round((Double) getValue(json, nodeName));
	}
	
	/**
	 * Every node lookup in this class goes through this cast. It returns null for an absent key
	 * and throws if json is null or is not a LinkedTreeMap.
	 */
	private Object getValue(Object json, String nodeName) {
		return ((LinkedTreeMap) json).get(nodeName);	
	}

}
