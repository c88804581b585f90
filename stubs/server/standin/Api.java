/*
 * Stand-in for the event server's endpoints: the container API (/api/o/...), each app's OAuth
 * token endpoint, its legacy form API (answers in the {"status","content","metadata","data"}
 * envelope), its REST API (meetings, exhibitors), the SSO login pages and the placeholder files.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

import standin.StandInServer.Http;
import standin.StandInServer.Req;
import standin.Store.App;
import standin.Store.Ev;
import standin.Store.Tok;

import static standin.Store.ids;
import static standin.Store.obj;
import static standin.Store.s;

final class Api {
    private static final String OTHER_SERVICE = "http://vendor.example/grants/other_service";
    private static final String SSO = "http://auth.example/grants/sso";
    private static final long MAX_VIDEO_BYTES = 50L * 1024 * 1024, MAX_VIDEO_SECONDS = 600;
    private static final long MAX_FILE_BYTES = 5L * 1024 * 1024;

    private final StandInServer server;

    /** A non-JSON answer (files, pages, redirects). */
    static final class Raw {
        int status = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    Api(StandInServer server) {
        this.server = server;
    }

    void handle(HttpExchange ex) throws java.io.IOException {
        try {
            Req r = StandInServer.read(ex);
            Store st = server.store;
            Object out;
            synchronized (st) {
                out = route(st, r);
            }
            if (out instanceof Raw) {
                Raw raw = (Raw) out;
                StandInServer.send(ex, raw.status, raw.type, raw.body, raw.headers);
            } else {
                StandInServer.send(ex, 200, "application/json; charset=utf-8", bytes(String.valueOf(out)), null);
            }
        } catch (Http h) {
            StandInServer.send(ex, h.status, "application/json; charset=utf-8", bytes(h.body), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            StandInServer.send(ex, 500, "application/json", bytes(env(500, String.valueOf(e)).toString()), null);
        }
    }

    private Object route(Store st, Req r) {
        String[] seg = r.path.replaceAll("^/+|/+$", "").split("/+");
        if (seg[0].equals("files")) return file(st, r.path.substring("/files/".length()));
        if (seg[0].equals("api") && seg.length > 2 && seg[1].equals("o")) return container(st, r, seg);
        App app = st.apps.get(seg[0]);
        if (app == null) throw new Http(404, env(404, "Unknown app").toString());
        String rest = r.path.substring(seg[0].length() + 1);
        if (rest.equals("/oauth/v2/token")) return token(st, app, r);
        if (rest.startsWith("/sso/")) return sso(st, app, r, rest);
        if (rest.startsWith("/room/") || rest.startsWith("/reset-password")) return html(app.def.get("title").getAsString(), "<p>" + rest + "</p>");
        if (seg.length > 1 && seg[1].equals("api")) return api(st, app, r, java.util.Arrays.copyOfRange(seg, 2, seg.length));
        throw new Http(404, env(404, "Not found").toString());
    }

    // ---- helpers ----

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static JsonObject env(int code, String message) {
        return obj("status", obj("code", code, "message", message));
    }

    static JsonObject ok(Object content) {
        JsonObject o = env(200, "OK");
        o.add("content", Store.tree(content));
        return o;
    }

    /** An error the app shows: HTTP 200 with the code and message in the envelope's status. */
    static Http fail(int code, String message) {
        return new Http(200, env(code, message).toString());
    }

    static Http rest(int status, String message) {
        return new Http(status, obj("error", message, "message", message).toString());
    }

    static Raw html(String title, String body) {
        return new Raw("text/html; charset=utf-8", bytes("<!DOCTYPE html><html><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>"));
    }

    static int num(String v, int def) {
        try {
            return v == null ? def : (int) Math.round(Double.parseDouble(v));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String b64(String v) {
        try {
            return v == null ? null : new String(Base64.getDecoder().decode(v.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    Tok auth(Store st, App app, Req r) {
        String h = r.headers.getFirst("Authorization");
        String token = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : r.get("access_token");
        Tok t = token == null ? null : st.tokens.get(token);
        if (t == null || t.expires < st.now() || !t.app.equals(app.name())
                || (t.attendee != null && app.attendee(t.attendee) == null)) {
            throw new Http(401, env(401, "Invalid or expired access token").toString());
        }
        return t;
    }

    static JsonObject user(App app, Tok t) {
        if (t.attendee == null) throw new Http(403, env(403, "Log in first").toString());
        return app.attendee(t.attendee);
    }

    /** Private apps show their content to logged attendees only. */
    static void gate(App app, Tok t) {
        if (app.def.get("private_app").getAsBoolean() && t.attendee == null) {
            throw new Http(403, env(403, "This app is private: log in first").toString());
        }
    }

    static String voter(Req r, Tok t) {
        if (t.attendee != null) return t.attendee;
        return r.get("device[uuid]") != null ? "d:" + r.get("device[uuid]") : "t:" + t.token;
    }

    static Ev ev(App app, String id) {
        Ev ev = app.event(id);
        if (ev == null) throw fail(404, "Unknown event");
        return ev;
    }

    JsonObject withAttendee(Store st, App app, JsonObject a, Tok t) {
        JsonObject o = env(200, "OK");
        o.add("data", obj("code", 1, "attendee", st.att(app, a, null, t)));
        return o;
    }

    static JsonArray list(Ev ev, String kind) {
        return ev.content.getAsJsonArray(kind);
    }

    // ---- container ----

    private Object container(Store st, Req r, String[] seg) {
        if (seg[2].equals("device-apps")) {
            st.deviceApps.put(r.get("device-uuid"), new HashSet<>(r.all("app-ids[]")));
            return env(200, "OK");
        }
        if (seg[2].equals("app-private-config")) {
            String name = r.get("app-name"), code = r.get("app-container-code");
            for (App app : st.apps.values()) {
                if (app.name().equals(name) || (name == null && app.def.get("code").getAsString().equalsIgnoreCase(code))) {
                    return obj("name", app.name(), "oauth_client_id", s(app.def, "client_id"),
                            "oauth_client_secret", s(app.def, "client_secret"), "flurry_key_android", "",
                            "has_linkedin_integration", app.def.has("linkedin_client_id"),
                            "linkedin_client_id", app.def.has("linkedin_client_id") ? s(app.def, "linkedin_client_id") : "", "linkedin_client_secret", "",
                            "valreren_access_api_key", "access-key-" + app.name(), "valreren_access_api_secret", "access-secret");
                }
            }
            throw rest(404, "Unknown app");
        }
        if (!seg[2].equals("container") || seg.length < 4 || !seg[3].equals(s(st.container, "id"))) throw rest(404, "Unknown container");
        String code = r.get("app-code");
        List<String> wanted = r.all("app-ids[]");
        JsonArray apps = new JsonArray();
        for (App app : st.apps.values()) {
            boolean show = code != null ? app.def.get("code").getAsString().equalsIgnoreCase(code.trim())
                    : !wanted.isEmpty() ? wanted.contains(s(app.def, "id")) : app.def.get("show_in_container").getAsBoolean();
            if (!show) continue;
            JsonArray events = new JsonArray();
            for (Ev ev : app.events.values()) {
                JsonObject e = st.event(app, ev, false);
                events.add(obj("id", ev.id, "date_from", e.get("date_from"), "date_to", e.get("date_to"), "timezone", st.zone.getId()));
            }
            String n = app.name();
            apps.add(obj("id", s(app.def, "id"), "name", n, "title", s(app.def, "title"),
                    "icon_url", st.base + "/files/img/icon-" + n + ".png", "splash_url", st.base + "/files/img/splash-" + n + ".png",
                    "screen_shot_1", st.base + "/files/img/shot1-" + n + ".png", "screen_shot_2", st.base + "/files/img/shot2-" + n + ".png",
                    "horizontal_photo_url", st.base + "/files/img/wide-" + n + ".png",
                    "description", "The app of " + s(app.def, "title"), "organizer", s(app.def, "organizer"), "events", events));
        }
        if (code != null && apps.size() == 0) throw rest(404, "Incorrect code");
        return obj("name", s(st.container, "name"), "apps", apps);
    }

    // ---- OAuth ----

    private Object token(Store st, App app, Req r) {
        String id = r.get("client_id"), secret = r.get("client_secret");
        String[] basic = null;
        String h = r.headers.getFirst("Authorization");
        if (h != null && h.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair = b64(h.substring(6));
            if (pair != null && pair.contains(":")) basic = pair.split(":", 2);
        }
        boolean clientOk = s(app.def, "client_id").equals(id) && s(app.def, "client_secret").equals(secret);
        if (!clientOk && basic != null) {
            clientOk = s(app.def, "client_id").equals(basic[0]) && s(app.def, "client_secret").equals(basic[1]);
        }
        if (!clientOk) throw new Http(401, obj("error", "invalid_client", "error_description", "Unknown client").toString());
        String grant = String.valueOf(r.get("grant_type"));
        // An app with a password refuses a wrong or empty one as it refuses a wrong user password.
        List<String> appPassword = r.all("application_password");
        if (!appPassword.isEmpty() && app.def.has("app_password") && !s(app.def, "app_password").equals(appPassword.get(0))) {
            throw invalidGrant("Invalid username and password combination");
        }
        Tok t;
        switch (grant) {
            case "password": {
                JsonObject a = app.login(b64(r.get("ehu")), b64(r.get("ehp")));
                if (a == null && basic != null) a = app.login(basic[0], basic[1]);
                if (a == null) throw invalidGrant("Invalid username and password combination");
                t = st.issue(app, s(a, "id"), grant, false);
                break;
            }
            case "client_credentials":
                t = st.issue(app, null, grant, false);
                break;
            case "refresh_token": {
                Tok old = st.refreshTokens.get(r.get("refresh_token"));
                if (old == null || !old.app.equals(app.name())) throw invalidGrant("Invalid refresh token");
                st.revoke(old);
                t = st.issue(app, old.attendee, old.grant, old.sso);
                break;
            }
            case OTHER_SERVICE: {
                JsonObject a = app.attendee(r.get("attendee_id"));
                String ext = a == null || r.get("type") == null ? null : s(a.getAsJsonObject("other_services"), r.get("type"));
                if (ext == null || !sha1(ext + "YOUR_HASH_SALT").equalsIgnoreCase(String.valueOf(r.get("hash")))) {
                    throw invalidGrant("Invalid external credentials");
                }
                t = st.issue(app, s(a, "id"), grant, false);
                break;
            }
            case SSO: {
                String attendee = app.ssoTokens.get(r.get("auth_token"));
                if (attendee == null || app.attendee(attendee) == null) throw invalidGrant("Invalid auth_token");
                t = st.issue(app, attendee, grant, true);
                break;
            }
            default:
                throw new Http(400, obj("error", "unsupported_grant_type", "error_description", grant).toString());
        }
        return obj("access_token", t.token, "token_type", "bearer", "expires_in", Store.TOKEN_SECONDS, "refresh_token", t.refresh);
    }

    static Http invalidGrant(String why) {
        return new Http(400, obj("error", "invalid_grant", "error_description", why).toString());
    }

    static String sha1(String v) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes(v))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object sso(Store st, App app, Req r, String rest) {
        String title = app.def.get("title").getAsString();
        if (rest.startsWith("/sso/done")) return html(title, "<p id=\"done\">Signed in.</p>");
        String email = r.get("email"), password = r.get("password");
        String error = "";
        if (email != null) {
            JsonObject a = app.login(email, password);
            if (a != null) {
                String cookie = st.newSecret();
                app.ssoTokens.put(cookie, s(a, "id"));
                Raw raw = html(title, "<a href=\"done\">Continue</a>");
                raw.status = 302;
                raw.headers.put("Location", st.base + "/" + app.name() + "/sso/done");
                raw.headers.put("Set-Cookie", "auth_token=" + cookie + "; Path=/");
                return raw;
            }
            error = "<p class=\"error\">Wrong e-mail or password.</p>";
        }
        return html(title, error + "<form method=\"post\" action=\"login\"><input name=\"email\" type=\"email\">"
                + "<input name=\"password\" type=\"password\"><button type=\"submit\">Sign in</button></form>");
    }

    // ---- placeholder files ----

    private Raw file(Store st, String name) {
        Store.Upload up = st.uploads.get(name);
        if (up != null) return new Raw(up.mime, up.data);
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png":
            case "jpg":
                return new Raw("image/png", png(name));
            case "pdf":
                return new Raw("application/pdf", bytes("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                        + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n"
                        + "trailer<</Root 1 0 R>>\n%% " + name + "\n%%EOF\n"));
            case "mp4": {
                byte[] mp4 = new byte[64];
                byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
                System.arraycopy(head, 0, mp4, 0, head.length);
                return new Raw("video/mp4", mp4);
            }
            case "html":
                return html(name, "<p>Placeholder page " + name + "</p>");
            default:
                return new Raw("text/plain; charset=utf-8", bytes("placeholder " + name));
        }
    }

    static byte[] png(String name) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- per-app API ----

    private Object api(Store st, App app, Req r, String[] p) {
        String a0 = p.length > 0 ? p[0] : "", a1 = p.length > 1 ? p[1] : null, a2 = p.length > 2 ? p[2] : null;
        String a3 = p.length > 3 ? p[3] : null;
        Tok t = auth(st, app, r);
        switch (a0) {
            case "sync":
                if ("app-config".equals(a1)) return ok(appConfig(st, app));
                if ("sync".equals(a1)) return sync(st, app, r, t, ev(app, a2));
                if ("check".equals(a1)) {
                    Ev ev = ev(app, a2);
                    return ok(obj("version", preview(app, r, ev) ? 0 : ev.version));
                }
                break;
            case "event":
                if (a1 == null) {
                    JsonArray events = new JsonArray();
                    app.events.values().forEach(ev -> events.add(st.event(app, ev, false)));
                    return ok(events);
                }
                if (a1.equals("redeem") || a1.equals("check-redeem")) return redeem(st, app, r, a1.equals("check-redeem"));
                if ("info".equals(a2)) return ok(st.event(app, ev(app, a1), false));
                break;
            case "attendee":
                return attendee(st, app, r, t, a1, a2);
            case "notification":
                if ("mark-as-read".equals(a1)) {
                    String voter = voter(r, t);
                    r.params.forEach((k, v) -> {
                        if (k.startsWith("notification_ids[")) v.forEach(id -> st.markRead(voter, id));
                    });
                    return env(200, "OK");
                }
                if ("check".equals(a1)) return notifications(st, app, r, t, a2 == null ? null : ev(app, a2));
                break;
            case "survey":
                if ("fill".equals(a1)) return fillSurvey(app, r, t);
                if ("list".equals(a2)) {
                    gate(app, t);
                    return ok(list(ev(app, a1), "survey"));
                }
                break;
            case "comment":
                if ("can-process-and-upload-video".equals(a1)) {
                    double size = r.get("size") == null ? 0 : Double.parseDouble(r.get("size"));
                    if (size > MAX_VIDEO_BYTES) return env(413, "The video is too large: the limit is 50 MB");
                    if (num(r.get("duration"), 0) > MAX_VIDEO_SECONDS) return env(413, "The video is too long: the limit is 10 minutes");
                    return env(200, "OK");
                }
                gate(app, t);
                return comments(st, app, r, t, ev(app, a1), a2, a3);
            case "message":
                return messages(st, app, r, t, a1, a2, a3);
            case "question":
                gate(app, t);
                return questions(st, app, r, t, ev(app, a1), a2, a3);
            case "rating":
                return rate(st, app, r, t, ev(app, a1));
            case "device": {
                JsonObject d = app.devices.computeIfAbsent(String.valueOf(r.get("device[uuid]")), k -> new JsonObject());
                if (r.get("device[push_token]") != null) d.addProperty("push_token", r.get("device[push_token]"));
                if (a2 != null) d.addProperty("event_" + ev(app, a2).id, "register".equals(a1));
                return env(200, "OK");
            }
            case "exhibitor": {
                gate(app, t);
                Ev ev = app.event(a1);
                if (ev == null) throw rest(404, "Unknown event");
                if ("list".equals(a2)) {
                    JsonArray out = new JsonArray();
                    list(ev, "exhibitor").forEach(x -> out.add(st.exhibitor(app, x.getAsJsonObject())));
                    return out;
                }
                JsonObject x = ev.item("exhibitor", a3);
                if (x == null) throw rest(404, "Unknown exhibitor");
                return st.exhibitor(app, x);
            }
            default:
                if (p.length > 2 && "gallery".equals(a1)) {
                    gate(app, t);
                    return gallery(st, app, r, t, ev(app, a0), a2);
                }
                return meetings(st, app, r, t, a0);
        }
        throw rest(404, "Not found");
    }

    private JsonObject appConfig(Store st, App app) {
        JsonObject c = obj("id", s(app.def, "id"), "title", s(app.def, "title"), "description", "The app of " + s(app.def, "title"),
                "icon", st.base + "/files/img/icon-" + app.name() + ".png", "splash", st.base + "/files/img/splash-" + app.name() + ".png",
                "timezone", st.zone.getId(), "default_locale", "en", "supported_locales", List.of("en", "es"),
                "attendee_form_fields", List.of(obj("field_name", "company", "title", "Company")), "term_of_use", app.def.has("term_of_use") ? s(app.def, "term_of_use") : "", "rating_number_stars", 5, "type_login", "default",
                "comment_wall_document_max_size_bytes", MAX_FILE_BYTES, "match_items", app.matchItems,
                "theme_ui_color", "#1e88e5", "theme_menu_selected_color", "#1565c0", "theme_menu_background_color", "#263238",
                "theme_menu_separators_color", "#37474f", "theme_menu_text_color", "#ffffff", "theme_dashboard_icons_color", "#1e88e5",
                "theme_icons_background_color", "#eceff1", "theme_icons_text_color", "#212121", "theme_icon_separator_color", "#cfd8dc");
        // Each flag comes from the app's entry: these are on unless it turns them off...
        for (String k : new String[]{"allow_user_registration", "allow_messages", "documents_downloadable",
                "users_attend_to_event_when_registering", "show_labels_in_carousel", "matches_enabled", "my_agenda_enabled",
                "add_favorite_in_listings", "show_logged_filter_in_attendee", "notes_enabled"}) {
            c.addProperty(k, !app.def.has(k) || app.def.get(k).getAsBoolean());
        }
        c.addProperty("has_linkedin_integration", app.def.has("linkedin_client_id"));
        // ...and these off unless it turns them on.
        for (String k : new String[]{"has_term_of_use", "registration_needs_email_validation",
                "has_app_password", "ask_for_event_code_on_launch", "speaker_questions_by_speaker", "force_sso"}) {
            c.addProperty(k, app.def.has(k) && app.def.get(k).getAsBoolean());
        }
        c.add("private_app", app.def.get("private_app"));
        c.add("multievent", app.def.get("multievent"));
        JsonArray sso = new JsonArray();
        if (app.def.get("sso").getAsBoolean()) {
            String url = st.base + "/" + app.name() + "/sso/";
            sso.add(obj("login_url", url + "login", "redirect_url", url + "done", "button_title", "Company account",
                    "button_text", "Sign in with your company account"));
        }
        c.add("sso_configs", sso);
        return c;
    }

    /** A valid preview code of this event was sent (the client sends it while its copy is version 0). */
    static boolean preview(App app, Req r, Ev ev) {
        JsonObject code = r.get("preview_code") == null ? null : app.def.getAsJsonObject("codes").getAsJsonObject(r.get("preview_code").toUpperCase());
        return code != null && code.get("preview").getAsBoolean() && ev.id.equals(s(code, "event"));
    }

    private Object sync(Store st, App app, Req r, Tok t, Ev ev) {
        boolean preview = preview(app, r, ev);
        if (!preview) gate(app, t);
        JsonObject d = new JsonObject();
        d.add("event", st.event(app, ev, preview));
        for (String k : new String[]{"tag", "speaker", "agenda", "document", "map", "page", "social_media", "sponsor",
                "survey", "exhibitor", "generic_item", "category", "communication"}) {
            d.add(k, list(ev, k));
        }
        // The event's videos hold each video that a generic item names.
        JsonArray videos = list(ev, "video").deepCopy();
        Set<String> known = new HashSet<>();
        videos.forEach(v -> known.add(s(v.getAsJsonObject(), "id")));
        for (JsonElement g : list(ev, "generic_item")) {
            for (JsonElement v : ids(g.getAsJsonObject().get("videos"))) if (known.add(s(v.getAsJsonObject(), "id"))) videos.add(v);
        }
        d.add("video", videos);
        JsonArray sections = new JsonArray();
        for (JsonElement e : list(ev, "section")) sections.add(st.section(e.getAsJsonObject(), sections.size()));
        d.add("section", sections);
        String voter = voter(r, t);
        JsonArray notifications = new JsonArray();
        list(ev, "notification").forEach(n -> notifications.add(st.notification(n.getAsJsonObject(), voter)));
        d.add("notification", notifications);
        d.add("attendee", attendees(st, app, ev, t));
        JsonObject o = env(200, "OK");
        o.add("content", obj("data", d));
        return o;
    }

    private JsonArray attendees(Store st, App app, Ev ev, Tok t) {
        JsonArray out = new JsonArray();
        for (JsonObject a : app.attendees.values()) {
            if (a.has("deleted")) continue;
            boolean assists = false;
            for (JsonElement e : a.getAsJsonArray("events_to_assist")) assists |= e.getAsString().equals(ev.id);
            if (assists) out.add(st.att(app, a, ev.id, t));
        }
        return out;
    }

    private Object redeem(Store st, App app, Req r, boolean check) {
        String code = r.get("code");
        JsonObject c = code == null ? null : app.def.getAsJsonObject("codes").getAsJsonObject(code.trim().toUpperCase());
        if (c == null) throw fail(404, "The code is not valid");
        Ev ev = ev(app, s(c, "event"));
        String eventId = r.get("event_id") != null ? r.get("event_id") : r.get("app_event_id") != null ? r.get("app_event_id") : r.get("id");
        if (check && eventId != null && !eventId.equals(ev.id)) throw fail(400, "The code is not valid for this event");
        return ok(st.event(app, ev, c.get("preview").getAsBoolean()));
    }

    private Object notifications(Store st, App app, Req r, Tok t, Ev ev) {
        gate(app, t);
        double last = r.get("last_check") == null ? -1 : Double.parseDouble(r.get("last_check"));
        List<JsonObject> source = new ArrayList<>();
        if (ev == null) {
            source.addAll(app.globalNotifications);
        } else {
            list(ev, "notification").forEach(n -> source.add(n.getAsJsonObject()));
        }
        JsonArray out = new JsonArray();
        for (JsonObject n : source) if (n.get("date_send").getAsLong() > last) out.add(st.notification(n, voter(r, t)));
        return ok(out);
    }

    private Object fillSurvey(App app, Req r, Tok t) {
        JsonObject survey = null;
        for (Ev ev : app.events.values()) if (survey == null) survey = ev.item("survey", r.get("survey[id]"));
        if (survey == null) throw fail(404, "Unknown survey");
        JsonObject values = new JsonObject();
        for (JsonElement qe : survey.getAsJsonArray("questions")) {
            JsonObject q = qe.getAsJsonObject();
            String key = "survey[values][" + s(q, "id") + "]";
            List<String> given = new ArrayList<>(r.all(key + "[]"));
            if (r.get(key) != null) given.add(r.get(key));
            if (given.isEmpty()) {
                if (q.get("required").getAsBoolean()) throw fail(400, "Answer the question: " + s(q, "title"));
                continue;
            }
            int type = q.get("type").getAsInt();
            if (type == 1) {
                int v = num(given.get(0), Integer.MIN_VALUE);
                if (v < q.get("range_from").getAsInt() || v > q.get("range_to").getAsInt()) throw fail(400, "Invalid answer: " + s(q, "title"));
            } else if (type == 2) {
                String options = s(q, "values");
                for (String v : given) if (!options.contains("\"" + v + "\"")) throw fail(400, "Invalid answer: " + s(q, "title"));
            } else if (given.get(0).length() > q.get("max_length").getAsInt()) {
                throw fail(400, "The answer is too long: " + s(q, "title"));
            }
            values.add(s(q, "id"), Store.tree(given));
        }
        String voter = voter(r, t);
        app.surveyAnswers.removeIf(x -> s(x, "voter").equals(voter) && s(x, "survey").equals(r.get("survey[id]")));
        app.surveyAnswers.add(obj("survey", r.get("survey[id]"), "voter", voter, "values", values));
        return env(200, s(survey, "end_message"));
    }

    /** A comments_wall section's gallery is the wall's image comments, as comment/{ev}/images lists them. */
    private Object gallery(Store st, App app, Req r, Tok t, Ev ev, String sectionId) {
        JsonObject section = ev.item("section", sectionId);
        if (section != null && "comments_wall".equals(s(section, "type"))) return comments(st, app, r, t, ev, "images", null);
        if (section == null || !"gallery".equals(s(section, "type"))) throw fail(404, "Unknown gallery");
        JsonObject g = ev.content.getAsJsonObject("gallery");
        JsonArray cats = g.getAsJsonArray("categories");
        List<JsonObject> images = new ArrayList<>();
        for (int i = 1; i <= g.get("count").getAsInt(); i++) {
            images.add(obj("id", ev.id + "9" + (1000 + i), "title", "Photo " + i, "order", i,
                    "photo", st.photo("gallery-" + ev.id + "-" + i), "category", cats.get(i % cats.size())));
        }
        return page(st, r, images);
    }

    /** GALLERY paging: content, metadata.total_count and metadata.links.next (absolute, or null on the last page). */
    private JsonObject page(Store st, Req r, List<JsonObject> items) {
        int page = Math.max(1, num(r.get("page"), 1)), per = Math.max(1, num(r.get("per_page"), 25));
        int from = Math.min((page - 1) * per, items.size()), to = Math.min(page * per, items.size());
        JsonArray content = new JsonArray();
        items.subList(from, to).forEach(content::add);
        String next = to < items.size() ? st.base + r.path + "?page=" + (page + 1) + "&per_page=" + per : null;
        JsonObject o = ok(content);
        o.add("metadata", obj("total_count", items.size(), "links", obj("next", next)));
        return o;
    }

    // ---- attendees, profile, account ----

    private Object attendee(Store st, App app, Req r, Tok t, String a1, String a2) {
        if ("profile".equals(a1)) {
            if (a2 == null) return profile(st, app, user(app, t), t);
            JsonObject me = user(app, t);
            if (a2.equals("delete-account")) {
                me.addProperty("deleted", true);
                st.tokens.values().removeIf(x -> s(me, "id").equals(x.attendee));
                return env(200, "OK");
            }
            if (a2.equals("update")) return applyFields(st, app, r, t, me);
            if (a2.equals("matches")) {
                for (String k : new String[]{"match_item_ids_search", "match_item_ids_offer"}) {
                    if (!r.params.containsKey(k + "[]")) continue;
                    for (String id : r.all(k + "[]")) {
                        boolean known = false;
                        for (JsonElement m : app.matchItems) known |= s(m.getAsJsonObject(), "id").equals(id);
                        if (!known) throw fail(400, "Unknown match item " + id);
                    }
                    me.add(k, Store.tree(r.all(k + "[]")));
                }
                me.addProperty("updated_at", st.now());
                return withAttendee(st, app, me, t);
            }
        }
        switch (String.valueOf(a1)) {
            case "logout":
                st.revoke(t);
                return env(200, "OK");
            case "create":
                return register(st, app, r, t);
            case "create-external":
                return createExternal(st, app, r, t);
            case "resend-activation":
                for (JsonObject a : app.attendees.values()) {
                    if (!a.has("deleted") && s(a, "email").equalsIgnoreCase(String.valueOf(r.get("email")))) return env(200, "The activation e-mail has been sent");
                }
                throw fail(404, "There is no account with this e-mail");
            default:
        }
        Ev ev = app.event(a1);
        if (ev == null) throw rest(404, "Unknown event");
        if ("info".equals(a2)) {
            JsonArray out = new JsonArray();
            for (String id : r.all("attendee_ids[]")) if (app.attendee(id) != null) out.add(st.natt(app.attendee(id)));
            return out;
        }
        if ("list".equals(a2)) {
            gate(app, t);
            return ok(attendees(st, app, ev, t));
        }
        if ("attend".equals(a2) || "unattend".equals(a2)) {
            JsonObject me = user(app, t);
            JsonArray assist = me.getAsJsonArray("events_to_assist");
            assist.remove(new JsonPrimitive(ev.id));
            if (a2.equals("attend")) assist.add(ev.id);
            me.addProperty("updated_at", st.now());
            return withAttendee(st, app, me, t);
        }
        throw rest(404, "Not found");
    }

    private Object profile(Store st, App app, JsonObject me, Tok t) {
        String id = s(me, "id");
        Set<String> seen = app.seen.get(id);
        JsonArray future = new JsonArray(), fresh = new JsonArray();
        for (JsonObject i : app.intervals) {
            if (!app.future(i)) continue;
            future.add(st.interval(i));
            if (seen != null && !seen.contains(s(i, "id"))) fresh.add(st.interval(i));
        }
        JsonObject o = withAttendee(st, app, me, t);
        o.add("new_intervals", fresh);
        o.add("future_intervals", future);
        o.addProperty("should_ask_for_new_intervals", seen != null && fresh.size() > 0);
        o.addProperty("should_ask_for_future_intervals", seen == null && future.size() > 0);
        return o;
    }

    private static String field(Req r, String... names) {
        for (String n : names) if (r.get("attendee[" + n + "]") != null) return r.get("attendee[" + n + "]");
        return null;
    }

    /** Copies the attendee[...] form fields of register / profile update onto the attendee. */
    private JsonObject applyFields(Store st, App app, Req r, Tok t, JsonObject a) {
        String email = field(r, "email"), password = field(r, "password");
        String repeat = field(r, "repeat_password", "repeatPassword", "password_repeat");
        if (password != null && repeat != null && !repeat.equals(password)) throw fail(400, "The passwords do not match");
        for (JsonObject o : app.attendees.values()) {
            if (email != null && o != a && !o.has("deleted") && email.equalsIgnoreCase(s(o, "email"))) throw fail(400, "This e-mail is already registered");
        }
        for (String[] f : new String[][]{{"email"}, {"name"}, {"title"}, {"company"}, {"bio"}, {"url", "web"}, {"password"}}) {
            if (field(r, f) != null) a.addProperty(f[0], field(r, f));
        }
        if (password != null) a.addProperty("force_to_change_password", false);
        JsonArray nets = new JsonArray();
        for (String net : new String[]{"twitter", "facebook", "linkedin", "instagram", "youtube", "other"}) {
            String v = field(r, net, "social_nets][" + net);
            if (v != null) nets.add(obj("icon", net, "url", v));
        }
        if (nets.size() > 0) a.add("social_nets", nets);
        String photo = field(r, "photo][data", "photo");
        if (photo != null) {
            String name = store(st, "upload/attendee-" + st.seq.incrementAndGet() + ".jpg", Base64.getMimeDecoder().decode(photo), "image/jpeg");
            a.add("photo", uploadedPhoto(st, name));
        }
        a.addProperty("updated_at", st.now());
        return withAttendee(st, app, a, t);
    }

    private static JsonObject uploadedPhoto(Store st, String name) {
        JsonObject p = new JsonObject();
        st.photo("x").keySet().forEach(k -> p.addProperty(k, st.base + "/files/" + name));
        return p;
    }

    private JsonObject newAttendee(Store st, App app) {
        int max = 0;
        for (String id : app.attendees.keySet()) max = Math.max(max, num(id, 0));
        JsonObject a = obj("id", String.valueOf(max + 1), "photo", st.photo("attendee-" + (max + 1)), "tags", new JsonArray(),
                "match_item_ids_offer", new JsonArray(), "match_item_ids_search", new JsonArray(), "social_nets", new JsonArray(),
                "custom_data", new JsonObject(), "documents", new JsonArray(), "ratings", new JsonArray(),
                "other_services", new JsonObject(), "has_logged", false, "events_to_assist", new ArrayList<>(app.events.keySet()));
        app.attendees.put(s(a, "id"), a);
        return a;
    }

    private Object register(Store st, App app, Req r, Tok t) {
        if (field(r, "email") == null || field(r, "password") == null || field(r, "name") == null) {
            throw fail(400, "Fill in your name, e-mail and password");
        }
        for (JsonObject o : app.attendees.values()) {
            if (!o.has("deleted") && field(r, "email").equalsIgnoreCase(s(o, "email"))) throw fail(400, "This e-mail is already registered");
        }
        return applyFields(st, app, r, t, newAttendee(st, app));
    }

    private Object createExternal(Store st, App app, Req r, Tok t) {
        String type = r.get("type");
        JsonObject data;
        try {
            data = JsonParser.parseString(String.valueOf(r.get("external_data"))).getAsJsonObject();
        } catch (RuntimeException e) {
            throw fail(400, "Invalid external data");
        }
        String extId = s(data, "id");
        if (type == null || extId == null) throw fail(400, "Invalid external data");
        String email = s(data, "email") != null ? s(data, "email") : s(data, "emailAddress");
        String extra = r.get("external_data2");
        if (email == null && extra != null) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"emailAddress\"\\s*:\\s*\"([^\"]+)\"").matcher(extra);
            if (m.find()) email = m.group(1);
        }
        JsonObject found = null;
        for (JsonObject a : app.attendees.values()) {
            if (!a.has("deleted") && (extId.equals(s(a.getAsJsonObject("other_services"), type))
                    || (email != null && email.equalsIgnoreCase(s(a, "email"))))) found = a;
        }
        if (found == null) {
            found = newAttendee(st, app);
            String first = s(data, "localizedFirstName") != null ? s(data, "localizedFirstName") : s(data, "firstName");
            String last = s(data, "localizedLastName") != null ? s(data, "localizedLastName") : s(data, "lastName");
            found.addProperty("name", s(data, "name") != null ? s(data, "name") : (first + " " + last).replace("null", "").trim());
            found.addProperty("email", email);
        }
        found.getAsJsonObject("other_services").addProperty(type, extId);
        found.addProperty("updated_at", st.now());
        return withAttendee(st, app, found, t);
    }

    private Object rate(Store st, App app, Req r, Tok t, Ev ev) {
        JsonObject me = user(app, t);
        String type = r.get("rating[object_type]"), id = r.get("rating[object_id]");
        String kind = "speakers".equals(type) ? "speaker" : "agenda".equals(type) ? "agenda" : null;
        if (kind == null || ev.item(kind, id) == null) throw fail(404, "Nothing to rate");
        int value = num(r.get("rating[value]"), 0);
        if (value < 1 || value > 5) throw fail(400, "The rating must be between 1 and 5");
        JsonArray ratings = me.getAsJsonArray("ratings");
        for (int i = ratings.size() - 1; i >= 0; i--) {
            if (id.equals(s(ratings.get(i).getAsJsonObject(), "object_id"))) ratings.remove(i);
        }
        ratings.add(obj("object_id", id, "object_type", type, "value", value));
        return withAttendee(st, app, me, t);
    }

    // ---- comments wall ----

    private Object comments(Store st, App app, Req r, Tok t, Ev ev, String action, String agendaId) {
        String thread = r.get("thread_id"), voter = voter(r, t);
        List<JsonObject> all = new ArrayList<>(ev.comments);
        all.sort(Comparator.comparingLong((JsonObject c) -> c.get("created_at").getAsLong())
                .thenComparingInt(c -> num(s(c, "id"), 0)).reversed());
        all.removeIf(c -> (thread != null && !thread.equals(s(c, "channel"))) || (agendaId != null && !agendaId.equals(s(c, "agenda"))));
        String mine = t.attendee;
        switch (String.valueOf(action)) {
            case "list": {
                if (thread != null) app.channelReads.put(voter + "|" + thread, st.now());
                int page = Math.max(1, num(r.get("page"), 1)), per = Math.max(1, num(r.get("per_page"), 10));
                int pages = Math.max(1, (all.size() + per - 1) / per);
                JsonArray content = new JsonArray();
                all.subList(Math.min((page - 1) * per, all.size()), Math.min(page * per, all.size()))
                        .forEach(c -> content.add(st.comment(app, ev, c, true)));
                String url = st.base + "/" + app.name() + "/api/comment/" + ev.id + "/list" + (agendaId == null ? "" : "/" + agendaId)
                        + "?per_page=" + per + (thread == null ? "" : "&thread_id=" + thread) + "&page=";
                JsonObject o = ok(content);
                o.add("metadata", obj("page", page, "per_page", per, "page_count", pages, "total_count", all.size(),
                        "Links", obj("self", url + page, "first", url + 1, "previous", page > 1 ? url + (page - 1) : null,
                                "next", page < pages ? url + (page + 1) : null, "last", url + pages)));
                return o;
            }
            case "new":
            case "unread": {
                double last = r.get("last_check") == null ? -1 : Double.parseDouble(r.get("last_check"));
                if (last > 1e11) last /= 1000;
                JsonArray content = new JsonArray();
                for (JsonObject c : all) {
                    if (c.get("created_at").getAsLong() > last && !s(c, "author").equals(mine)) content.add(st.comment(app, ev, c, true));
                }
                return ok(action.equals("new") ? content : obj("count", content.size()));
            }
            case "channels": {
                JsonArray out = new JsonArray();
                for (JsonElement ce : list(ev, "channels")) {
                    JsonObject ch = ce.getAsJsonObject();
                    long read = app.channelReads.getOrDefault(voter + "|" + s(ch, "id"), 0L);
                    int unread = 0;
                    for (JsonObject c : all) {
                        if (s(ch, "id").equals(s(c, "channel")) && c.get("created_at").getAsLong() > read && !s(c, "author").equals(mine)) unread++;
                    }
                    out.add(obj("id", s(ch, "id"), "title", s(ch, "title"), "image", s(ch.getAsJsonObject("image"), "list"), "unread", unread));
                }
                return ok(out);
            }
            case "images": {
                List<JsonObject> images = new ArrayList<>();
                for (JsonObject c : all) {
                    if (c.get("image") != null && !c.get("image").isJsonNull()) {
                        images.add(obj("id", s(c, "id"), "title", s(c, "body"), "order", images.size() + 1, "photo", c.get("image"),
                                "category", null, "comment", st.comment(app, ev, c, false)));
                    }
                }
                return page(st, r, images);
            }
            case "create":
                return createComment(st, app, r, t, ev, thread);
            default:
                throw rest(404, "Not found");
        }
    }

    private Object createComment(Store st, App app, Req r, Tok t, Ev ev, String thread) {
        JsonObject me = user(app, t);
        String body = r.get("comment[body]"), image = r.get("comment[image][data]"), parentId = r.get("parent_id");
        StandInServer.Part file = r.files.get("file"), video = r.files.get("video");
        if (body == null && image == null && file == null && video == null) throw fail(400, "Write a comment first");
        if (file != null && file.data.length > MAX_FILE_BYTES) throw fail(413, "The file is too large");
        if (video != null && video.data.length > MAX_VIDEO_BYTES) throw fail(413, "The video is too large");
        if (parentId != null && ev.comments.stream().noneMatch(c -> parentId.equals(s(c, "id")))) throw fail(404, "Unknown comment");
        JsonObject c = obj("channel", thread == null ? s(list(ev, "channels").get(0).getAsJsonObject(), "id") : thread,
                "author", s(me, "id"), "body", body);
        c = st.addComment(ev, c, parentId);
        String id = s(c, "id");
        if (image != null) {
            c.add("image", uploadedPhoto(st, store(st, "upload/" + id + "/image", Base64.getMimeDecoder().decode(image), r.get("comment[image][mime_type]"))));
        }
        if (file != null) c.add("file", attachment(st, id, file));
        if (video != null) {
            JsonObject v = attachment(st, id, video);
            v.addProperty("url_thumbnail", st.base + "/files/img/thumb-" + id + ".png");
            c.add("video", v);
        }
        return ok(st.comment(app, ev, c, true));
    }

    private static String store(Store st, String name, byte[] data, String mime) {
        Store.Upload up = new Store.Upload();
        up.data = data;
        up.mime = mime == null ? "application/octet-stream" : mime;
        st.uploads.put(name, up);
        return name;
    }

    private static JsonObject attachment(Store st, String id, StandInServer.Part part) {
        String filename = part.filename.isEmpty() ? "file" : part.filename;
        String name = store(st, "upload/" + id + "/" + filename.replaceAll("[^A-Za-z0-9._-]", "_"), part.data, part.mime);
        int dot = filename.lastIndexOf('.');
        return obj("filename", filename, "url", st.base + "/files/" + name, "mime_type", part.mime,
                "extension", dot < 0 ? "" : filename.substring(dot + 1), "size_bytes", part.data.length);
    }

    // ---- private messages ----

    private Object messages(Store st, App app, Req r, Tok t, String a1, String threadId, String action) {
        JsonObject me = user(app, t);
        String id = s(me, "id");
        if ("threads".equals(a1)) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject th : app.threads) if (id.equals(s(th, "from")) || id.equals(s(th, "to"))) mine.add(st.thread(app, th, id));
            mine.sort(Comparator.comparingLong((JsonObject th) -> th.get("last_message_date").getAsLong()).reversed());
            return ok(Store.tree(mine));
        }
        if ("create".equals(a1)) {
            JsonObject to = app.attendee(r.get("recipient_id"));
            if (to == null || s(to, "id").equals(id)) throw fail(404, "Unknown recipient");
            String body = r.get("body");
            if (body == null) throw fail(400, "Write a message first");
            JsonObject th = obj("id", String.valueOf(st.seq.incrementAndGet()), "subject", r.get("subject"), "from", id,
                    "to", s(to, "id"), "read_by", List.of(id), "messages", List.of(obj("sender", id, "body", body, "at", st.now())));
            app.threads.add(th);
            return ok(st.thread(app, th, id));
        }
        if ("thread".equals(a1)) {
            for (JsonObject th : app.threads) {
                if (!s(th, "id").equals(threadId) || !(id.equals(s(th, "from")) || id.equals(s(th, "to")))) continue;
                JsonArray readBy = th.getAsJsonArray("read_by");
                if ("reply".equals(action)) {
                    if (r.get("body") == null) throw fail(400, "Write a message first");
                    th.getAsJsonArray("messages").add(obj("sender", id, "body", r.get("body"), "at", st.now()));
                    readBy = new JsonArray();
                    th.add("read_by", readBy);
                }
                if (!readBy.contains(new JsonPrimitive(id))) readBy.add(id);
                return ok(st.thread(app, th, id));
            }
            throw fail(404, "Unknown conversation");
        }
        throw rest(404, "Not found");
    }

    // ---- questions to speakers ----

    private Object questions(Store st, App app, Req r, Tok t, Ev ev, String a2, String action) {
        String voter = voter(r, t);
        if ("vote".equals(action)) {
            for (JsonObject q : ev.questions) {
                if (!s(q, "id").equals(a2)) continue;
                JsonArray votes = q.getAsJsonArray("votes");
                com.google.gson.JsonPrimitive v = new JsonPrimitive(voter);
                if (!votes.remove(v)) votes.add(v);
                JsonObject o = ok(st.question(ev, q));
                o.add("user_voted_ids", voted(ev, voter, s(q, "agenda")));
                return o;
            }
            throw fail(404, "Unknown question");
        }
        JsonObject agenda = ev.item("agenda", a2);
        if (agenda == null) throw fail(404, "Unknown session");
        if ("list".equals(action)) {
            List<JsonObject> qs = new ArrayList<>();
            for (JsonObject q : ev.questions) if (a2.equals(s(q, "agenda"))) qs.add(st.question(ev, q));
            qs.sort(Comparator.comparingLong((JsonObject q) -> q.get("created_at").getAsLong()).reversed());
            JsonObject o = ok(Store.tree(qs));
            o.add("user_voted_ids", voted(ev, voter, a2));
            return o;
        }
        if ("create".equals(action)) {
            long now = st.now();
            boolean open = agenda.get("has_questions").getAsBoolean()
                    && (!agenda.has("questions_date_from") || agenda.get("questions_date_from").getAsLong() <= now)
                    && (!agenda.has("questions_date_to") || agenda.get("questions_date_to").getAsLong() >= now);
            if (!open) throw fail(400, "Questions for this session are closed");
            String body = r.get("question[body]"), speaker = r.get("question[speaker_id]");
            if (body == null || body.trim().isEmpty()) throw fail(400, "Write your question first");
            if (speaker != null && ev.item("speaker", speaker) == null) throw fail(404, "Unknown speaker");
            // A logged-in asker's form has no name field: the question carries the attendee's name.
            String fullName = r.get("question[full_name]");
            if (fullName == null && t.attendee != null) fullName = s(user(app, t), "name");
            JsonObject q = obj("id", String.valueOf(st.seq.incrementAndGet()), "agenda", a2, "body", body,
                    "full_name", fullName, "speaker", speaker, "votes", new JsonArray(), "at", now);
            ev.questions.add(q);
            String message = "Your question has been sent";
            JsonObject o = env(200, message);
            o.add("content", obj("message", message, "question", st.question(ev, q)));
            return o;
        }
        throw rest(404, "Not found");
    }

    private static JsonArray voted(Ev ev, String voter, String agendaId) {
        JsonArray out = new JsonArray();
        for (JsonObject q : ev.questions) {
            if (agendaId.equals(s(q, "agenda")) && q.getAsJsonArray("votes").contains(new JsonPrimitive(voter))) out.add(s(q, "id"));
        }
        return out;
    }

    // ---- meetings (REST, bare JSON) ----

    private Object meetings(Store st, App app, Req r, Tok t, String what) {
        JsonObject me = user(app, t);
        String id = s(me, "id");
        Set<String> mine = app.selected.getOrDefault(id, new HashSet<>());
        switch (what) {
            case "meetings": {
                boolean anyFuture = app.intervals.stream().anyMatch(app::future);
                String state = app.intervals.isEmpty() ? "no_intervals" : !anyFuture ? "no_future_intervals"
                        : mine.isEmpty() ? "attendee_needs_to_select_availability" : "ok";
                JsonArray meetings = new JsonArray(), intervals = new JsonArray(), notes = new JsonArray();
                for (JsonObject m : app.meetings) {
                    if (id.equals(s(m, "host")) || id.equals(s(m, "guest"))) meetings.add(st.meeting(app, m));
                    String note = app.notes.get(id + "|" + s(m, "id"));
                    if (note != null) notes.add(obj("meeting_id", s(m, "id"), "text", note));
                }
                // The slots to choose from when the attendee has not chosen yet; else the chosen ones.
                for (JsonObject i : app.intervals) if (mine.isEmpty() ? app.future(i) : mine.contains(s(i, "id"))) intervals.add(st.interval(i));
                return obj("state", state, "meetings", meetings, "intervals", intervals, "notes", notes);
            }
            case "meeting-availability": {
                JsonArray intervals = new JsonArray();
                app.intervals.stream().filter(app::future).forEach(i -> intervals.add(st.interval(i)));
                return obj("selected_ids", new ArrayList<>(mine), "intervals", intervals);
            }
            case "save-meeting-availability": {
                List<String> chosen = r.all("interval_ids[]");
                for (String i : chosen) if (app.interval(i) == null) throw rest(400, "Unknown interval " + i);
                String mode = String.valueOf(r.get("interval_processing"));
                if (!mode.equals("addition") && !mode.equals("replacement")) throw rest(400, "Unknown interval_processing");
                Set<String> sel = mode.equals("addition") ? new HashSet<>(mine) : new HashSet<>();
                sel.addAll(chosen);
                app.selected.put(id, sel);
                markSeen(app, id);
                return env(200, "OK");
            }
            case "skip-meeting-availability":
                markSeen(app, id);
                return env(200, "OK");
            case "meeting-attendee-note": {
                JsonObject m = meeting(app, r.get("meeting_id"), id);
                String text = r.get("note_text");
                if (text == null || text.trim().isEmpty()) {
                    app.notes.remove(id + "|" + s(m, "id"));
                } else {
                    app.notes.put(id + "|" + s(m, "id"), text);
                }
                return env(200, "OK");
            }
            case "cancel-meeting":
                meeting(app, r.get("meeting_id"), id).addProperty("status", "cancelled");
                return env(200, "OK");
            case "meeting-online-room": {
                JsonObject m = meeting(app, r.get("meeting_id"), id);
                if ("cancelled".equals(s(m, "status"))) throw rest(404, "The meeting was cancelled");
                if (app.interval(s(m, "interval")).get("start").getAsLong() - 600 > st.now()) throw rest(409, "The meeting has not started yet");
                return obj("url", st.base + "/" + app.name() + "/room/" + s(m, "id"));
            }
            case "meeting-foreplay":
            case "request-meeting": {
                JsonObject other = app.attendee(r.get("receiver_id"));
                if (other == null || s(other, "id").equals(id)) throw rest(404, "Unknown attendee");
                Set<String> theirs = app.selected.getOrDefault(s(other, "id"), new HashSet<>());
                List<JsonObject> myFree = free(app, id, mine), theirFree = free(app, s(other, "id"), theirs);
                List<JsonObject> both = new ArrayList<>(myFree);
                both.retainAll(theirFree);
                if (what.equals("request-meeting")) {
                    for (JsonObject i : both) {
                        if (st.iso(i.get("start").getAsLong()).equals(r.get("start_time"))) {
                            JsonObject m = obj("id", String.valueOf(st.seq.incrementAndGet()), "interval", s(i, "id"), "host", id,
                                    "guest", s(other, "id"), "status", "confirmed", "place", "Meeting point", "joinable", true);
                            app.meetings.add(m);
                            return st.meeting(app, m);
                        }
                    }
                    throw rest(409, "This slot is no longer available");
                }
                String error = mine.isEmpty() ? "requester_has_not_selected_availability"
                        : theirs.isEmpty() ? "receiver_has_not_selected_availability"
                        : myFree.isEmpty() ? "requester_without_available_slots"
                        : theirFree.isEmpty() ? "receiver_without_available_slots" : both.isEmpty() ? "no_usable_slots" : null;
                JsonArray slots = new JsonArray();
                both.forEach(i -> slots.add(st.interval(i)));
                return obj("foreplay", obj("is_meeting_possible", error == null, "error_code", error, "available_slots", slots));
            }
            default:
                throw rest(404, "Not found");
        }
    }

    private static void markSeen(App app, String id) {
        Set<String> seen = app.seen.computeIfAbsent(id, k -> new HashSet<>());
        app.intervals.stream().filter(app::future).forEach(i -> seen.add(s(i, "id")));
    }

    /** The attendee's selected future intervals that no live meeting of theirs takes. */
    private static List<JsonObject> free(App app, String who, Set<String> selected) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : app.intervals) {
            boolean taken = app.meetings.stream().anyMatch(m -> s(m, "interval").equals(s(i, "id"))
                    && !"cancelled".equals(s(m, "status")) && (who.equals(s(m, "host")) || who.equals(s(m, "guest"))));
            if (app.future(i) && selected.contains(s(i, "id")) && !taken) out.add(i);
        }
        return out;
    }

    private static JsonObject meeting(App app, String meetingId, String who) {
        for (JsonObject m : app.meetings) {
            if (s(m, "id").equals(meetingId) && (who.equals(s(m, "host")) || who.equals(s(m, "guest")))) return m;
        }
        throw rest(404, "Unknown meeting");
    }
}
