/*
 * Models one comment with its author, an optional parent and an optional file or video attachment,
 * filled from a parsed JSON map by parseFromLinkedTreeMap. The has* and show* methods derive
 * display decisions from those fields and from the body text, using UrlTools to detect YouTube
 * links. createFromJson and toJson round-trip the whole object through Gson. They use the Java
 * field names as keys, not the wire names the parser reads.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.UrlTools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;

public class Comment {

    public String id;
    public String body;
    public Comment parent;
    /**
     * A reused holder that getImageObject refills from image on every call.
     */
    protected Photo imageObject = new Photo();
    /**
     * The image is kept as JSON text, as produced by BaseParser.getValueJson.
     */
    public String image;
    public Attendee author;
    public Date createdAt;

    private File file; // for file attached
    private File video; // for video attached

    public Photo getImageObject() {
        imageObject.populate(this.image);
        return imageObject;
    }

    /**
     * Default entry point, which also parses the parent comment.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> jsonComment, String eventId) {
        parseFromLinkedTreeMap(jsonComment, eventId, true);
    }

    /**
     * withParent limits nesting to one level, because the parent is parsed with false. For a reply
     * C to B, which itself replies to A, C.parent is B and B.parent stays null.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> jsonComment, String eventId, boolean withParent) {
        this.id = (String) BaseParser.getValue(jsonComment, "id");
        this.body = (String) BaseParser.getValue(jsonComment, "body");
        this.createdAt = BaseParser.getDateValue(jsonComment, "created_at");
        this.image = BaseParser.getValueJson(jsonComment,"image");


        // The Attendee is created and attached even when "author" is missing; the raw value,
        // possibly null, is passed on as it is.
        Attendee authorObject = new Attendee();
        this.author = authorObject;
        LinkedTreeMap<String, Object> rawAuthor = (LinkedTreeMap<String, Object>) BaseParser.getValue(jsonComment, "author");
        authorObject.parseFromLinkedTreeMap(rawAuthor);

        if (withParent && BaseParser.getValue(jsonComment, "parent") != null) {
            Comment parent = new Comment();
            this.parent = parent;
            LinkedTreeMap<String, Object> parentComment = (LinkedTreeMap<String, Object>) BaseParser.getValue(jsonComment, "parent");
            parent.parseFromLinkedTreeMap(parentComment, null, false);
        }
        // parse file object
        Object rawComment = BaseParser.getValue(jsonComment, "file");
        // This variable holds the nested attachment object, not a comment, and is reused for the
        // video below.
        if (rawComment != null) {
            File file = new File();
            this.file = file;
            file.filename = (String) BaseParser.getValue(rawComment, "filename");
            file.url = (String) BaseParser.getValue(rawComment, "url");
            file.mime_type = (String) BaseParser.getValue(rawComment, "mime_type");
            file.extension = (String) BaseParser.getValue(rawComment, "extension");
            file.size_bytes = BaseParser.getDoubleValue(rawComment, "size_bytes");
        }
        // parse video object
        rawComment = BaseParser.getValue(jsonComment, "video");
        if (rawComment != null) {
            File video = new File();
            this.video = video;
            video.filename = (String) BaseParser.getValue(rawComment, "filename");
            video.url = (String) BaseParser.getValue(rawComment, "url");
            video.mime_type = (String) BaseParser.getValue(rawComment, "mime_type");
            video.extension = (String) BaseParser.getValue(rawComment, "extension");
            video.size_bytes = BaseParser.getDoubleValue(rawComment, "size_bytes");
            // Only the video attachment reads a thumbnail URL. For a file attachment,
            // url_thumbnail stays null.
            video.url_thumbnail = (String) BaseParser.getValue(rawComment, "url_thumbnail");
        }
    }

    /**
     * Builds a Comment directly from Gson JSON such as toJson produces, bypassing
     * parseFromLinkedTreeMap. Keys must therefore match the field names, such as createdAt rather
     * than created_at.
     */
    public static Comment createFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Comment.class);
    }

    /**
     * Gson also writes the private file and video fields and the imageObject holder, because it
     * reads fields regardless of access.
     */
    public static String toJson(Comment comment) {
        Gson gson = new Gson();
        return gson.toJson(comment);
    }

    public Date createdAt() {
        return this.createdAt;
    }

    /**
     * True when the comment replies to another one, that is, when a parent was parsed.
     */
    public boolean hasResponse() {
        return this.parent != null;
    }

    public boolean hasImage() {
        // Calls getImageObject twice, refilling the Photo each time. An empty list string counts
        // as no image.
        return this.getImageObject().list != null && !this.getImageObject().list.equals("");
    }

    public boolean hasFile() {
        return this.file != null;
    }

    public boolean hasVideo() {
        return this.video != null;
    }

    /**
     * Returns <code>true</code> if the comments has text (body) that is a Youtube link URL
     * and nothing else.
     */
    public boolean hasOnlyLink() {
        return this.body != null && UrlTools.isYouTubeUrl(this.body);
    }

    public boolean hasYoutubeLink() {
        return this.body != null && UrlTools.firstYoutubeLink(this.body) != null;
    }

    /**
     * Returns the first Youtube link found in the comment text (body).
     */
    public String getYoutubeLink() {
        return UrlTools.firstYoutubeLink(this.body);
    }

    /**
     * Extracts the id from the first YouTube link in the body.
     */
    public String getYoutubeLinkId() {
        return UrlTools.extractVideoIdFromUrl(getYoutubeLink());
    }

    public boolean showMessage() {
        // The message text is shown only for a non-empty body with no file or video attachment
        // that is not a YouTube link on its own. For example, "Nice talk" with no attachment is
        // shown, while a body that is just a YouTube URL is not.
        return !hasFile() && !hasVideo() && !this.hasOnlyLink() && this.body != null && this.body.length() > 0;
    }

    public File getFile() {
        return file;
    }

    public File getVideo() {
        return video;
    }

    /**
     * returns <code>true</code> if video has any string as the link to thumbnail
     */
    public boolean hasThumbnail() {
        return hasVideo() && this.getVideo().url_thumbnail != null && !this.getVideo().url_thumbnail.equals("");
    }

    /**
     * Attachment metadata. Its private fields are set only by the enclosing Comment's parser,
     * which can reach them as the outer class, and are read back through the getters.
     */
    public static class File {

        private String filename;
        private String url;
        private String mime_type;
        private String extension;
        private Double size_bytes;
        private String url_thumbnail;

        public String getExtension() {
            return extension;
        }

        public String getFilename() {
            return filename;
        }

        public String getMime_type() {
            return mime_type;
        }


        public Double getSize_bytes() {
            return size_bytes;
        }

        public String getUrl() {
            return url;
        }

        public String getUrl_thumbnail() {
            return url_thumbnail;
        }

        public void setUrl_thumbnail(String url_thumbnail) {
            this.url_thumbnail = url_thumbnail;
        }
    }

}
