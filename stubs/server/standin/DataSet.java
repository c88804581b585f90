/*
 * Stand-in for the event server's database: the small data set the stand-in server serves.
 * Markers expanded when it is loaded (Store): "~" inside a string = the event id (event content
 * only); "T+n"/"T-n" = the event's first day (local midnight) plus n seconds; "N+n" = now plus n
 * seconds; "H+n" = now rounded down to the half hour plus n seconds; "img:x" = a photo object
 * whose URLs point at the stand-in's /files/img/; "file:x" = the URL of the stand-in's /files/x.
 * The app-config flags come from the app's entry: allow_user_registration to notes_enabled are on
 * unless it turns them off, has_term_of_use to force_sso off unless it turns them on. "demo" has
 * registration_needs_email_validation (resend activation); "multi" has speaker_questions_by_speaker
 * (the "Questions" section of its events 2 and 3); "club" (code CLUB, not listed in the container,
 * its one event reached by the code CLUB4) has has_app_password (its password is "club-pass"),
 * ask_for_event_code_on_launch, has_term_of_use (text "term_of_use") and force_sso.
 */
package standin;

/**
 * Holds the whole data set as one fixed JSON text block in a static constant, and the private
 * constructor stops the class from being instantiated; the time, id, image and file markers stay
 * in this text exactly as written.
 */
final class DataSet {
    private DataSet() {
    }

    static final String JSON = """
{
"container": {"id": "events", "name": "Events container"},
"apps": [
 {"id": "1", "name": "demo", "code": "DEMO", "title": "Demo Congress", "organizer": "Demo Org",
  "client_id": "1_demo", "client_secret": "demo-secret", "show_in_container": true,
  "private_app": false, "multievent": false, "events": ["1"], "codes": {},
  "sso": true, "linkedin_client_id": "li-demo", "registration_needs_email_validation": true},
 {"id": "2", "name": "multi", "code": "MULTI", "title": "Multi Summit", "organizer": "Multi Org",
  "client_id": "2_multi", "client_secret": "multi-secret", "show_in_container": true,
  "private_app": true, "multievent": true, "events": ["2", "3"],
  "codes": {"EVENT3": {"event": "3", "preview": false}, "PREVIEW2": {"event": "2", "preview": true}},
  "sso": false, "speaker_questions_by_speaker": true},
 {"id": "3", "name": "club", "code": "CLUB", "title": "Club Meetup", "organizer": "Club Org",
  "client_id": "3_club", "client_secret": "club-secret", "show_in_container": false,
  "private_app": false, "multievent": true, "events": ["4"], "codes": {"CLUB4": {"event": "4", "preview": false}},
  "sso": true, "has_app_password": true, "app_password": "club-pass", "ask_for_event_code_on_launch": true,
  "has_term_of_use": true, "term_of_use": "<p>Be kind to the other members.</p>", "force_sso": true}
],
"events": {
 "1": {"name": "Demo Congress 2026", "day": 1, "days": 2, "version": 3, "needs_introduce_download_code": false},
 "2": {"name": "Multi Summit Spring", "day": 8, "days": 2, "version": 5, "needs_introduce_download_code": false},
 "3": {"name": "Multi Summit Autumn", "day": 15, "days": 2, "version": 2, "needs_introduce_download_code": true},
 "4": {"name": "Club Meetup Night", "day": 22, "days": 1, "version": 1, "needs_introduce_download_code": false}
},
"timezone": "Europe/Madrid",
"match_items": [
 {"id": "1", "name": "Marketing", "position": 1, "updated_at": "N-86400"},
 {"id": "2", "name": "Software", "position": 2, "updated_at": "N-86400"},
 {"id": "3", "name": "Investment", "position": 3, "updated_at": "N-86400"}
],
"attendees": [
 {"id": "1", "name": "Ana García", "email": "ana@example.com", "password": "ana123", "title": "Product Manager",
  "company": "Acme Corp", "bio": "Builds event products.", "url": "https://ana.example.com", "photo": "img:ana",
  "tags": [{"id": "91", "name": "Speaker"}], "attends_all": true, "match_item_ids_offer": ["2"], "match_item_ids_search": ["3"],
  "social_nets": [{"icon": "twitter", "url": "https://twitter.example/ana"}], "custom_data": {"valreren_access_id": "A-1001"},
  "documents": [{"id": "1", "name": "Ticket", "url": "file:doc/ticket-ana.pdf", "extension": "pdf"}]},
 {"id": "2", "name": "Ben Brown", "email": "ben@example.com", "password": "ben123", "title": "CTO",
  "company": "Globex", "bio": "Likes distributed systems.", "url": "https://ben.example.com", "photo": "img:ben",
  "tags": [{"id": "92", "name": "VIP"}], "attends_all": false, "match_item_ids_offer": ["3"], "match_item_ids_search": ["2"],
  "social_nets": [{"icon": "linkedin", "url": "https://linkedin.example/ben"}], "custom_data": {"valreren_access_id": "A-1002"},
  "documents": []},
 {"id": "3", "name": "Carla Díaz", "email": "carla@example.com", "password": "carla123", "title": "Sales lead",
  "company": "Initech", "bio": "Runs stand A.", "url": null, "photo": "img:carla",
  "tags": [{"id": "92", "name": "VIP"}, {"id": "93", "name": "Exhibitor"}], "attends_all": true,
  "match_item_ids_offer": ["1"], "match_item_ids_search": [], "social_nets": [], "custom_data": {}, "documents": []},
 {"id": "4", "name": "David Evans", "email": "david@example.com", "password": "david123", "title": "Journalist",
  "company": "Daily News", "bio": "Press.", "url": null, "photo": "img:david",
  "tags": [{"id": "94", "name": "Press"}], "attends_all": true, "force_to_change_password": true,
  "match_item_ids_offer": [], "match_item_ids_search": ["1"], "social_nets": [], "custom_data": {}, "documents": []}
],
"intervals": [
 {"id": "10", "start": "N-600", "minutes": 30},
 {"id": "1", "start": "T+36000", "minutes": 30}, {"id": "2", "start": "T+37800", "minutes": 30},
 {"id": "3", "start": "T+39600", "minutes": 30}, {"id": "4", "start": "T+41400", "minutes": 30},
 {"id": "5", "start": "T+122400", "minutes": 30}, {"id": "6", "start": "T+124200", "minutes": 30}
],
"availability": {"2": ["1", "2", "3", "5"], "3": ["2", "4"]},
"meetings": [
 {"id": "1", "interval": "10", "host": "2", "guest": "1", "status": "confirmed", "place": "Table 4", "joinable": true},
 {"id": "2", "interval": "4", "host": "3", "guest": "1", "status": "pending", "place": "Stand A", "joinable": false}
],
"threads": [
 {"id": "1", "subject": "Lunch?", "from": "2", "to": "1", "read_by": [],
  "messages": [{"sender": "2", "body": "Shall we meet for lunch?", "at": "N-7200"}]},
 {"id": "2", "subject": "Slides", "from": "1", "to": "3", "read_by": ["1", "3"],
  "messages": [{"sender": "1", "body": "Could you share the slides?", "at": "N-90000"},
               {"sender": "3", "body": "Sure, sending them today.", "at": "N-86000"}]}
],
"global_notifications": [
 {"id": "9001", "title": "App updated", "description": "New features are available.", "show_in_home": false,
  "date_send": "N-172800", "custom_data": {}}
],
"content": {
 "tag": [{"id": "~001", "name": "Technology", "updated_at": "N-86400"}, {"id": "~002", "name": "Health", "updated_at": "N-86400"},
         {"id": "~003", "name": "Business", "updated_at": "N-86400"}],
 "category": [
  {"id": "~010", "title": "Documents", "color": "#34495e", "section": {"id": "~107"}, "level": 1},
  {"id": "~011", "title": "Guides", "color": "#2980b9", "section": {"id": "~107"}, "parent": {"id": "~010"}, "level": 2},
  {"id": "~012", "title": "Forms", "color": "#27ae60", "section": {"id": "~107"}, "parent": {"id": "~010"}, "level": 2},
  {"id": "~013", "title": "Workshops", "color": "#8e44ad", "section": {"id": "~102"}, "level": 1},
  {"id": "~014", "title": "Keynotes", "color": "#c0392b", "section": {"id": "~102"}, "level": 1},
  {"id": "~017", "title": "Press room", "color": "#7f8c8d", "section": {"id": "~125"}, "level": 1}],
 "section": [
  {"id": "~101", "type": "home", "name": "Home"}, {"id": "~102", "type": "agenda", "name": "Agenda"},
  {"id": "~103", "type": "speakers", "name": "Speakers"}, {"id": "~104", "type": "sponsors", "name": "Sponsors"},
  {"id": "~105", "type": "exhibitor", "name": "Exhibitors"}, {"id": "~106", "type": "attendees", "name": "Attendees"},
  {"id": "~107", "type": "documentation", "name": "Documents", "group_in_categories": true},
  {"id": "~108", "type": "videos", "name": "Videos"}, {"id": "~109", "type": "social media", "name": "Social media"},
  {"id": "~110", "type": "maps", "name": "Maps"}, {"id": "~111", "type": "info", "name": "Information"},
  {"id": "~112", "type": "notifications", "name": "Notifications"},
  {"id": "~113", "type": "global_notifications", "name": "News"}, {"id": "~114", "type": "messages", "name": "Messages"},
  {"id": "~115", "type": "surveys", "name": "Surveys"}, {"id": "~116", "type": "generic_section", "name": "Discover"},
  {"id": "~117", "type": "voting_track", "name": "Live voting", "data": {"id": "~1", "name": "Live voting", "url": "file:voting/~1.html"}},
  {"id": "~118", "type": "comments_wall", "name": "Wall"}, {"id": "~119", "type": "match", "name": "Matchmaking"},
  {"id": "~120", "type": "meetings_valreren", "name": "Meetings"}, {"id": "~121", "type": "gallery", "name": "Gallery"},
  {"id": "~122", "type": "favourites", "name": "Favourites"}, {"id": "~123", "type": "access_control", "name": "Access control"},
  {"id": "~124", "type": "questions_to_speakers", "name": "Questions"},
  {"id": "~125", "type": "communication", "name": "Press room"},
  {"id": "~126", "type": "attendee_documents", "name": "My documents"}],
 "notification": [
  {"id": "~801", "title": "Welcome", "description": "Welcome to the event!", "show_in_home": true, "date_send": "N-7200",
   "custom_data": {"object_type": "agenda", "object_id": "~301"}},
  {"id": "~802", "title": "Room change", "description": "The workshop moves to room B.", "show_in_home": false,
   "date_send": "N-3600", "custom_data": {"object_type": "maps", "object_id": "~451"}},
  {"id": "~803", "title": "Survey open", "description": "Tell us what you think.", "show_in_home": false,
   "date_send": "N-600", "custom_data": {"object_type": "surveys", "object_id": "~751"}}],
 "speaker": [
  {"id": "~201", "name": "Laura Martín", "photo": "img:laura", "title": "Chief Scientist", "email": "laura@example.com",
   "bio": "Works on data.", "url": "https://laura.example.com", "position": 1, "tags": [{"id": "~001", "name": "Technology"}],
   "social_nets": [{"icon": "twitter", "url": "https://twitter.example/laura"}], "has_ratings": true},
  {"id": "~202", "name": "Marc Dupont", "photo": "img:marc", "title": "Analyst", "email": "marc@example.com",
   "bio": "Business analyst.", "position": 2, "tags": [{"id": "~003", "name": "Business"}],
   "social_nets": [], "has_ratings": true},
  {"id": "~203", "name": "Sofia Rossi", "photo": "img:sofia", "title": "Doctor", "email": "sofia@example.com",
   "bio": "Health researcher.", "position": 3, "tags": [{"id": "~002", "name": "Health"}],
   "social_nets": [], "has_ratings": false}],
 "agenda": [
  {"id": "~301", "title": "Opening keynote", "description": "<p>Welcome and keynote.</p>", "date_from": "T+32400", "date_to": "T+36000",
   "allows_comments": true, "map_document": {"id": "~451", "name": "Venue map"},
   "tags": [{"id": "~001", "name": "Technology"}], "session": {"files": [{"id": "~401"}], "speakers": [{"id": "~201"}]},
   "has_questions": true, "questions_date_from": "N-86400", "questions_date_to": "T+259200", "has_ratings": true,
   "color": "#c0392b", "stream_html": "<iframe src=\\"file:stream/~301.html\\"></iframe>", "category": {"id": "~014"}},
  {"id": "~302", "title": "Workshop: data", "description": "Hands-on workshop.", "date_from": "T+37800", "date_to": "T+43200",
   "allows_comments": true, "voting_track": {"id": "~1", "name": "Live voting", "url": "file:voting/~1.html"},
   "tags": [{"id": "~001", "name": "Technology"}, {"id": "~003", "name": "Business"}],
   "session": {"files": [], "speakers": [{"id": "~202"}, {"id": "~203"}]}, "has_questions": true,
   "questions_date_from": "N-86400", "questions_date_to": "T+259200", "has_ratings": true, "color": "#8e44ad",
   "category": {"id": "~013"}},
  {"id": "~303", "title": "Panel: health", "description": "Panel discussion.", "date_from": "T+54000", "date_to": "T+57600",
   "allows_comments": false, "tags": [{"id": "~002", "name": "Health"}],
   "session": {"files": [], "speakers": [{"id": "~203"}]}, "has_questions": false, "has_ratings": false},
  {"id": "~304", "title": "Business track", "description": "Talks on business.", "date_from": "T+120600", "date_to": "T+124200",
   "allows_comments": true, "tags": [{"id": "~003", "name": "Business"}],
   "session": {"files": [{"id": "~402"}], "speakers": [{"id": "~202"}]}, "has_questions": true,
   "questions_date_from": "N-86400", "questions_date_to": "T+259200", "has_ratings": true,
   "category": {"id": "~014"}},
  {"id": "~305", "title": "Closing", "description": "Goodbye.", "date_from": "T+147600", "date_to": "T+151200",
   "allows_comments": false, "tags": [], "stream_html": "<p>Streamed from the main hall.</p>",
   "session": {"files": [], "speakers": []}, "has_questions": false, "has_ratings": false}],
 "document": [
  {"id": "~401", "name": "Event guide", "description": "Everything about the event.", "filename": "guide.pdf",
   "url": "file:doc/~401/guide.pdf", "tags": [{"id": "~001", "name": "Technology"}], "position": 1, "category": {"id": "~011"}},
  {"id": "~402", "name": "Registration form", "description": "Fill and bring it.", "filename": "form.pdf",
   "url": "file:doc/~402/form.pdf", "tags": [], "position": 2, "category": {"id": "~012"}},
  {"id": "~403", "name": "Venue rules", "description": "Rules of the venue.", "filename": "rules.pdf",
   "url": "file:doc/~403/rules.pdf", "tags": [{"id": "~003", "name": "Business"}], "position": 3, "category": {"id": "~011"}}],
 "map": [
  {"id": "~451", "name": "Venue map", "description": "Main venue.", "image": "img:venue", "latitude": 40.4168, "longitude": -3.7038,
   "address": "Calle Mayor 1, Madrid", "position": 1, "tags": []},
  {"id": "~452", "name": "Floor plan", "description": "Hall 2.", "image": "img:floor", "position": 2,
   "tags": []}],
 "page": [
  {"id": "~501", "title": "About the event", "html": "<h1>About</h1><p>Two days of talks.</p>",
   "tags": [], "position": 1},
  {"id": "~502", "title": "Wi-Fi", "html": "<p>Network: event, password: welcome</p>",
   "tags": [{"id": "~001", "name": "Technology"}], "position": 2},
  {"id": "~503", "title": "Travel", "html": null, "url": "file:page/~503.html", "tags": [], "position": 3}],
 "social_media": [
  {"id": "~851", "name": "Twitter", "url": "https://twitter.example/event", "type": "twitter", "position": 1},
  {"id": "~852", "name": "Facebook", "url": "https://facebook.example/event", "type": "facebook", "position": 2}],
 "sponsor": [
  {"id": "~701", "name": "Acme Corp", "description": "Gold sponsor.", "photo": "img:acme", "url": "https://acme.example.com",
   "social_nets": [], "email": "hello@acme.example.com", "banner": "img:acme-banner", "tags": [], "position": 1},
  {"id": "~702", "name": "Globex", "description": "Silver sponsor.", "photo": "img:globex", "url": "https://globex.example.com",
   "social_nets": [], "tags": [], "position": 2}],
 "survey": [
  {"id": "~751", "name": "Event feedback", "description": "How was it?", "end_message": "Thank you!", "date_from": "N-86400",
   "date_to": "N+2592000", "position": 1, "questions": [
    {"id": "~761", "type": 1, "title": "Rate the event", "position": 1, "required": true, "range_from": 1, "range_to": 5, "show_stars": true},
    {"id": "~762", "type": 2, "title": "Would you come again?", "position": 2, "required": true, "allows_multiple_values": false,
     "values": "[{\\"id\\":\\"~771\\",\\"title\\":\\"Yes\\"},{\\"id\\":\\"~772\\",\\"title\\":\\"No\\"}]"},
    {"id": "~763", "type": 3, "title": "Comments", "position": 3, "required": false, "max_length": 200}]},
  {"id": "~752", "name": "Keynote survey", "description": "About the keynote.", "end_message": "Thanks!", "date_from": "N-86400",
   "date_to": "N+2592000", "agenda": {"id": "~301"}, "position": 2, "questions": [
    {"id": "~764", "type": 2, "title": "Topics you liked", "position": 1, "required": false, "allows_multiple_values": true,
     "values": "[{\\"id\\":\\"~773\\",\\"title\\":\\"AI\\"},{\\"id\\":\\"~774\\",\\"title\\":\\"Data\\"},{\\"id\\":\\"~775\\",\\"title\\":\\"Health\\"}]"}]}],
 "exhibitor": [
  {"id": "~651", "name": "Initech", "description": "Stand A.", "photo": "img:initech", "url": "https://initech.example.com",
   "email": "stand@initech.example.com", "map_document": {"id": "~452", "name": "Floor plan", "description": "Hall 2."},
   "tags": [{"id": "~001", "name": "Technology"}], "social_nets": [{"icon": "twitter", "url": "https://twitter.example/initech"}],
   "position": 1, "staff": ["3"],
   "videos": [{"id": "~551", "iframe": "<iframe src=\\"file:video/~551.mp4\\"></iframe>", "order": 1, "title": "Welcome video"}],
   "documents": [{"id": "~401", "title": "Event guide", "description": "Guide.", "url": "file:doc/~401/guide.pdf", "order": 1}]},
  {"id": "~652", "name": "Umbrella", "description": "Stand B.", "photo": "img:umbrella",
   "tags": [{"id": "~002", "name": "Health"}], "social_nets": [], "position": 2,
   "staff": [], "videos": [], "documents": []},
  {"id": "~653", "name": "Hooli", "description": "Stand C.", "photo": "img:hooli",
   "tags": [], "social_nets": [], "position": 3, "staff": ["4"], "videos": [], "documents": []}],
 "video": [
  {"id": "~551", "name": "Welcome video", "url": "file:video/~551.mp4", "tags": [], "position": 1},
  {"id": "~552", "name": "Highlights", "url": "file:video/~552.mp4", "tags": [{"id": "~003", "name": "Business"}], "position": 2}],
 "generic_item": [
  {"id": "~601", "title": "Our team", "item_type": "generic_item_description", "position": 1, "tags": [],
   "photo": "img:team", "list_photo": "img:team-list", "description": "<p>The people behind the event.</p>", "round_photo": true,
   "social_nets": [{"icon": "web", "url": "https://team.example.com"}]},
  {"id": "~602", "title": "Press kit", "item_type": "generic_item_document", "position": 2, "tags": [],
   "list_photo": "img:presskit", "files": [{"id": "~611", "name": "Press kit", "description": "Logos and texts.",
   "filename": "presskit.pdf", "url": "file:doc/~611/presskit.pdf", "position": 1, "tags": []}]},
  {"id": "~603", "title": "Aftermovie", "item_type": "generic_item_video", "position": 3, "tags": [],
   "list_photo": "img:aftermovie", "videos": [{"id": "~621", "name": "Aftermovie", "url": "file:video/~621.mp4", "tags": [], "position": 1}]},
  {"id": "~604", "title": "Tickets", "item_type": "generic_item_link", "position": 4, "tags": [],
   "list_photo": "img:tickets", "url": "file:page/~604.html"},
  {"id": "~605", "title": "Party venue", "item_type": "generic_item_map", "position": 5, "address": "Plaza Mayor, Madrid",
   "tags": [], "list_photo": "img:party", "description": "Friday party.", "latitude": 40.4155, "longitude": -3.7074}],
 "communication": [
  {"id": "~901", "title": "Press release", "subtitle": "Launch", "description": "<p>We launch today.</p>", "section": {"id": "~125"}, "category": {"id": "~017"},
   "file": {"id": "~401"}, "updated_at": "N-3600"},
  {"id": "~902", "title": "Newsletter", "subtitle": "Issue 1", "description": "<p>News of the week.</p>", "section": {"id": "~125"}, "category": {"id": "~017"},
   "updated_at": "N-1800"}],
 "gallery": {"count": 30, "categories": [{"id": "~015", "title": "Day 1"}, {"id": "~016", "title": "Day 2"}]},
 "channels": [{"id": "~031", "title": "General", "image": "img:general"}, {"id": "~032", "title": "Q&A", "image": "img:qa"}],
 "comments": [
  {"channel": "~031", "author": "2", "body": "Welcome everyone!", "at": "N-7200"},
  {"channel": "~031", "author": "3", "body": "Where is room B?", "at": "N-5400"},
  {"channel": "~031", "author": "1", "body": "Next to the cafe.", "at": "N-5000", "reply_to": 1},
  {"channel": "~031", "author": "4", "body": "Great keynote", "at": "N-3000", "agenda": "~301", "image": "img:keynote"},
  {"channel": "~032", "author": "2", "body": "Will the slides be online?", "at": "N-4000"}],
 "extra_comments": {"channel": "~031", "author": "4", "count": 20, "from": "N-86400"},
 "questions": [
  {"id": "~351", "agenda": "~301", "body": "Will the slides be shared?", "full_name": "Ben Brown", "speaker": "~201",
   "votes": ["2"], "at": "N-3600"},
  {"id": "~352", "agenda": "~301", "body": "What comes next?", "full_name": "Carla Díaz", "votes": [], "at": "N-1800"}]
}
}
""";
}
