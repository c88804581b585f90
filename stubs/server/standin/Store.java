/*
 * Stand-in for the event server's storage: the data set of DataSet expanded for this run, plus
 * everything the app changes (tokens, comments, messages, votes, ratings, meetings, read marks...)
 * and the JSON shapes the app reads. StandInServer's routes work on it; reset() makes a new one.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final int TOKEN_SECONDS = 3600;
    private static final Pattern TIME = Pattern.compile("^([TNH])([+-]\\d+)$");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    final String base;
    final long now = System.currentTimeMillis() / 1000;
    final ZoneId zone;
    final JsonObject container;
    final Map<String, App> apps = new LinkedHashMap<>();
    final Map<String, Tok> tokens = new HashMap<>();
    final Map<String, Tok> refreshTokens = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, Set<String>> deviceApps = new HashMap<>();
    final AtomicInteger seq = new AtomicInteger(5000);

    static final class Tok {
        String token, refresh, app, attendee, grant;
        long expires;
        boolean sso;
    }

    static final class Upload {
        byte[] data;
        String mime;
    }

    final class App {
        JsonObject def;
        final Map<String, JsonObject> attendees = new LinkedHashMap<>();
        final Map<String, Ev> events = new LinkedHashMap<>();
        final List<JsonObject> intervals = new ArrayList<>();
        final List<JsonObject> meetings = new ArrayList<>();
        final Map<String, String> notes = new HashMap<>();          // attendee|meeting -> text
        final Map<String, Set<String>> selected = new HashMap<>();  // attendee -> interval ids
        final Map<String, Set<String>> seen = new HashMap<>();      // attendee -> intervals asked about
        final List<JsonObject> threads = new ArrayList<>();
        final List<JsonObject> globalNotifications = new ArrayList<>();
        final Map<String, String> ssoTokens = new HashMap<>();      // auth_token cookie -> attendee
        final Map<String, JsonObject> devices = new HashMap<>();
        final List<JsonObject> surveyAnswers = new ArrayList<>();
        final Map<String, Long> channelReads = new HashMap<>();     // voter|channel -> last read ts
        JsonArray matchItems;

        String name() {
            return def.get("name").getAsString();
        }

        Ev event(String id) {
            return id == null ? null : events.get(id);
        }

        JsonObject attendee(String id) {
            JsonObject a = id == null ? null : attendees.get(id);
            return a == null || a.has("deleted") ? null : a;
        }

        JsonObject login(String email, String password) {
            for (JsonObject a : attendees.values()) {
                if (!a.has("deleted") && email != null && email.equalsIgnoreCase(s(a, "email"))
                        && s(a, "password") != null && s(a, "password").equals(password)) {
                    return a;
                }
            }
            return null;
        }

        JsonObject interval(String id) {
            for (JsonObject i : intervals) if (s(i, "id").equals(id)) return i;
            return null;
        }

        boolean future(JsonObject interval) {
            return interval.get("start").getAsLong() > now();
        }
    }

    final class Ev {
        String id;
        JsonObject def;
        JsonObject content;
        int version;
        long start;
        final List<JsonObject> comments = new ArrayList<>();
        final List<JsonObject> questions = new ArrayList<>();

        JsonObject item(String kind, String itemId) {
            for (JsonElement e : content.getAsJsonArray(kind)) {
                if (itemId != null && itemId.equals(s(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
            }
            return null;
        }
    }

    Store(String base) {
        this.base = base;
        JsonObject data = JsonParser.parseString(DataSet.JSON).getAsJsonObject();
        zone = ZoneId.of(data.get("timezone").getAsString());
        container = data.getAsJsonObject("container");
        JsonObject eventDefs = data.getAsJsonObject("events");
        for (JsonElement ae : data.getAsJsonArray("apps")) {
            App app = new App();
            app.def = ae.getAsJsonObject();
            for (JsonElement idE : app.def.getAsJsonArray("events")) {
                Ev ev = new Ev();
                ev.id = idE.getAsString();
                ev.def = eventDefs.getAsJsonObject(ev.id);
                ev.version = ev.def.get("version").getAsInt();
                // Dates follow the caller's clock (under Robolectric the app and this class share its fake clock).
                ev.start = Instant.ofEpochSecond(now).atZone(zone).toLocalDate().plusDays(ev.def.get("day").getAsLong())
                        .atStartOfDay(zone).toEpochSecond();
                ev.content = expand(data.get("content"), ev.id, ev.start).getAsJsonObject();
                app.events.put(ev.id, ev);
            }
            long appStart = app.events.values().iterator().next().start;
            for (JsonElement e : expand(data.get("attendees"), null, appStart).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                JsonArray assist = new JsonArray();
                for (String evId : app.events.keySet()) {
                    if (a.get("attends_all").getAsBoolean() || assist.size() == 0) assist.add(evId);
                }
                a.add("events_to_assist", assist);
                a.addProperty("updated_at", now - 86400);
                a.add("ratings", new JsonArray());
                a.add("other_services", new JsonObject());
                a.addProperty("has_logged", false);
                app.attendees.put(s(a, "id"), a);
            }
            for (JsonElement e : expand(data.get("intervals"), null, appStart).getAsJsonArray()) {
                app.intervals.add(e.getAsJsonObject());
            }
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("availability").entrySet()) {
                Set<String> ids = new HashSet<>();
                e.getValue().getAsJsonArray().forEach(x -> ids.add(x.getAsString()));
                app.selected.put(e.getKey(), ids);
                app.seen.put(e.getKey(), new HashSet<>(ids));
            }
            expand(data.get("meetings"), null, appStart).getAsJsonArray().forEach(e -> app.meetings.add(e.getAsJsonObject()));
            expand(data.get("threads"), null, appStart).getAsJsonArray().forEach(e -> app.threads.add(e.getAsJsonObject()));
            expand(data.get("global_notifications"), null, appStart).getAsJsonArray()
                    .forEach(e -> app.globalNotifications.add(e.getAsJsonObject()));
            app.matchItems = expand(data.get("match_items"), null, appStart).getAsJsonArray();
            for (Ev ev : app.events.values()) {
                seedComments(ev);
                for (JsonElement q : ev.content.getAsJsonArray("questions")) ev.questions.add(q.getAsJsonObject());
            }
            apps.put(app.name(), app);
        }
    }

    private void seedComments(Ev ev) {
        JsonObject extra = ev.content.getAsJsonObject("extra_comments");
        for (int i = 0; i < extra.get("count").getAsInt(); i++) {
            JsonObject c = new JsonObject();
            c.addProperty("channel", s(extra, "channel"));
            c.addProperty("author", s(extra, "author"));
            c.addProperty("body", "Earlier comment " + (i + 1));
            c.addProperty("at", extra.get("from").getAsLong() + i * 60L);
            addComment(ev, c, null);
        }
        List<JsonObject> seeded = new ArrayList<>();
        for (JsonElement e : ev.content.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonObject parent = c.has("reply_to") ? seeded.get(c.get("reply_to").getAsInt()) : null;
            seeded.add(addComment(ev, c, parent == null ? null : s(parent, "id")));
        }
    }

    JsonObject addComment(Ev ev, JsonObject c, String parentId) {
        c.addProperty("id", String.valueOf(seq.incrementAndGet()));
        c.addProperty("created_at", c.has("at") ? c.get("at").getAsLong() : now());
        c.remove("at");
        if (parentId != null) c.addProperty("parent", parentId);
        ev.comments.add(c);
        return c;
    }

    // ---- expansion of the data set's markers ----

    JsonElement expand(JsonElement e, String eventId, long start) {
        if (e == null || e.isJsonNull()) return JsonNull.INSTANCE;
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(expand(x, eventId, start)));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> out.add(x.getKey(), expand(x.getValue(), eventId, start)));
            return out;
        }
        if (!e.getAsJsonPrimitive().isString()) return e;
        String v = e.getAsString();
        if (eventId != null) v = v.replace("~", eventId);
        Matcher m = TIME.matcher(v);
        if (m.matches()) {
            long n = Long.parseLong(m.group(2));
            long at = m.group(1).equals("T") ? start : m.group(1).equals("N") ? now : now - now % 1800;
            return new JsonPrimitive(at + n);
        }
        if (v.startsWith("img:")) return photo(v.substring(4));
        return new JsonPrimitive(v.replace("file:", base + "/files/"));
    }

    JsonObject photo(String name) {
        JsonObject p = new JsonObject();
        for (String size : new String[]{"list", "list_uncropped", "detail_small", "detail_medium", "detail_medium_rect",
                "detail_big", "detail_carousel", "real"}) {
            p.addProperty(size, base + "/files/img/" + name + "-" + size + ".png");
        }
        return p;
    }

    long now() {
        return System.currentTimeMillis() / 1000;
    }

    String iso(long ts) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(ts), zone).format(ISO);
    }

    long parseIso(String iso) {
        return LocalDateTime.parse(iso, ISO).atZone(zone).toEpochSecond();
    }

    String newSecret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    Tok issue(App app, String attendeeId, String grant, boolean sso) {
        Tok t = new Tok();
        t.token = newSecret();
        t.refresh = newSecret();
        t.app = app.name();
        t.attendee = attendeeId;
        t.grant = grant;
        t.sso = sso;
        t.expires = now() + TOKEN_SECONDS;
        tokens.put(t.token, t);
        refreshTokens.put(t.refresh, t);
        if (attendeeId != null) app.attendee(attendeeId).addProperty("has_logged", true);
        return t;
    }

    void revoke(Tok t) {
        tokens.remove(t.token);
        refreshTokens.remove(t.refresh);
    }

    // ---- JSON shapes the app reads ----

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonElement tree(Object v) {
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            ((Iterable<?>) v).forEach(x -> a.add(tree(x)));
            return a;
        }
        return v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonArray ids(JsonElement arr) {
        return arr == null || arr.isJsonNull() ? new JsonArray() : arr.getAsJsonArray();
    }

    /** ATT: the attendee as the legacy endpoints give it; eventId prefixes its tag ids in event data. */
    JsonObject att(App app, JsonObject a, String eventId, Tok viewer) {
        JsonObject o = a.deepCopy();
        for (String k : new String[]{"password", "attends_all", "deleted"}) o.remove(k);
        if (eventId != null) {
            JsonArray tags = new JsonArray();
            for (JsonElement t : ids(a.get("tags"))) {
                tags.add(obj("id", eventId + s(t.getAsJsonObject(), "id"), "name", s(t.getAsJsonObject(), "name")));
            }
            o.add("tags", tags);
        }
        boolean sso = viewer != null && viewer.sso && s(a, "id").equals(viewer.attendee);
        o.addProperty("is_external", sso || o.getAsJsonObject("other_services").size() > 0);
        for (String k : new String[]{"can_continue_thread_in_messages", "can_init_private_messages",
                "can_other_users_init_private_messages", "can_receive_meetings", "can_request_meetings"}) {
            o.addProperty(k, true);
        }
        o.addProperty("force_to_change_password", a.has("force_to_change_password") && a.get("force_to_change_password").getAsBoolean());
        o.addProperty("needs_to_be_asked_for_meeting_availability_all_future_intervals",
                !app.seen.containsKey(s(a, "id")));
        return o;
    }

    /** NATT: the attendee of the REST entities. */
    JsonObject natt(JsonObject a) {
        return obj("id", s(a, "id"), "name", s(a, "name"), "title", s(a, "title"), "job_title", s(a, "title"),
                "photo", obj("url", s(a.getAsJsonObject("photo"), "list")),
                "company", obj("name", s(a, "company"), "image_url", null));
    }

    JsonObject event(App app, Ev ev, boolean preview) {
        long from = ev.start + 8 * 3600, to = ev.start + (ev.def.get("days").getAsLong() - 1) * 86400 + 20 * 3600;
        return obj("id", ev.id, "name", s(ev.def, "name"), "description", "<p>" + s(ev.def, "name") + "</p>",
                "app_logo", base + "/files/img/logo-" + ev.id + ".png", "web_logo", base + "/files/img/weblogo-" + ev.id + ".png",
                "photo", photo("event-" + ev.id), "web_home_page_text", "Welcome to " + s(ev.def, "name"),
                "version", preview ? 0 : ev.version, "allow_comments", true, "allows_comments", true,
                "questions_to_speaker_with_voting", true, "hashtag", "#event" + ev.id, "timezone", zone.getId(),
                "tags", new JsonArray(), "date_from", from, "date_to", to, "show_sponsors_ordered_at_home", false,
                "needs_introduce_download_code", ev.def.get("needs_introduce_download_code").getAsBoolean());
    }

    private static final Map<String, String> ICONS = Map.of("sponsors", "sponsor", "exhibitor", "exhibitors", "maps", "map",
            "generic_section", "generic", "meetings_valreren", "meetings", "questions_to_speakers", "questions",
            "attendee_documents", "documentation");

    JsonObject section(JsonObject def, int position) {
        JsonObject o = obj("public", true, "position", position, "show_detail", true,
                "icon", "icon_type_" + ICONS.getOrDefault(s(def, "type"), s(def, "type").replace(' ', '_')), "tags", new JsonArray(), "data", new JsonObject(),
                "icon_url", null, "group_in_categories", false, "icon_colored", false, "empty_label", "Nothing here yet");
        def.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    JsonObject notification(JsonObject n, String voter) {
        JsonObject o = n.deepCopy();
        o.addProperty("is_read", reads(voter, s(n, "id")));
        return o;
    }

    private final Set<String> readsAll = new HashSet<>();

    boolean reads(String voter, String id) {
        return readsAll.contains(voter + "|" + id);
    }

    void markRead(String voter, String id) {
        readsAll.add(voter + "|" + id);
    }

    JsonObject comment(App app, Ev ev, JsonObject c, boolean withParent) {
        JsonObject author = app.attendees.get(s(c, "author"));
        JsonObject parent = null;
        if (withParent && s(c, "parent") != null) {
            for (JsonObject p : ev.comments) if (s(p, "id").equals(s(c, "parent"))) parent = comment(app, ev, p, false);
        }
        return obj("id", s(c, "id"), "body", s(c, "body"), "created_at", c.get("created_at"), "image", c.get("image"),
                "author", att(app, author, null, null), "parent", parent, "file", c.get("file"), "video", c.get("video"));
    }

    JsonObject thread(App app, JsonObject t, String viewer) {
        JsonArray messages = new JsonArray();
        long last = 0;
        for (JsonElement e : t.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.has("id")) m.addProperty("id", String.valueOf(seq.incrementAndGet()));
            last = Math.max(last, m.get("at").getAsLong());
            messages.add(obj("id", s(m, "id"), "body", s(m, "body"), "created_at", m.get("at"),
                    "sender", att(app, app.attendees.get(s(m, "sender")), null, null)));
        }
        long created = t.getAsJsonArray("messages").get(0).getAsJsonObject().get("at").getAsLong();
        boolean read = false;
        for (JsonElement r : t.getAsJsonArray("read_by")) read |= r.getAsString().equals(viewer);
        // The recipient is the thread's other attendee, as the asking user sees it.
        return obj("id", s(t, "id"), "created_at", created, "created_by", att(app, app.attendees.get(s(t, "from")), null, null),
                "last_message_date", last, "length", messages.size(), "subject", s(t, "subject"), "is_read", read,
                "recipient", att(app, app.attendees.get(s(t, viewer.equals(s(t, "from")) ? "to" : "from")), null, null), "messages", messages);
    }

    JsonObject question(Ev ev, JsonObject q) {
        JsonObject speaker = ev.item("speaker", s(q, "speaker"));
        return obj("id", s(q, "id"), "body", s(q, "body"), "full_name", s(q, "full_name"), "speaker", speaker,
                "vote_num", ids(q.get("votes")).size(), "created_at", q.get("at"));
    }

    JsonObject interval(JsonObject i) {
        long start = i.get("start").getAsLong();
        return obj("id", s(i, "id"), "start", iso(start), "start_date", iso(start),
                "end_date", iso(start + i.get("minutes").getAsLong() * 60), "availability", "Available",
                "channels", "On site, Online");
    }

    JsonObject meeting(App app, JsonObject m) {
        JsonObject i = interval(app.interval(s(m, "interval")));
        return obj("id", s(m, "id"), "status", s(m, "status"), "start_date", s(i, "start_date"), "end_date", s(i, "end_date"),
                "place", s(m, "place"), "channels", "On site, Online", "joinable", m.get("joinable"),
                "host", natt(app.attendees.get(s(m, "host"))), "guest", natt(app.attendees.get(s(m, "guest"))));
    }

    JsonObject exhibitor(App app, JsonObject x) {
        JsonArray staff = new JsonArray();
        int order = 1;
        for (JsonElement id : ids(x.get("staff"))) {
            JsonObject a = app.attendee(id.getAsString());
            if (a == null) continue;
            staff.add(obj("id", s(x, "id") + "-" + s(a, "id"), "order", order++, "attendee", obj("id", s(a, "id"),
                    "name", s(a, "name"), "title", s(a, "title"), "company", s(a, "company"), "photo", a.get("photo"))));
        }
        JsonObject o = x.deepCopy();
        o.remove("staff");
        o.add("attendees", staff);
        return o;
    }
}
