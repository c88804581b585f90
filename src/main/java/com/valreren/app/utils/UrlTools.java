/*
 * Finds YouTube video links in free text. One pattern serves all three methods: a whole-text
 * check, the first full link found, and the 11-character video id captured as group 1.
 */
package com.valreren.app.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * YouTube links inside comment texts: youtube.com/watch?v=ID, youtu.be/ID, youtube.com/embed/ID,
 * youtube.com/v/ID and youtube.com/shorts/ID, with or without scheme and www/m.
 */
public class UrlTools {

    /**
     * Group 1 takes exactly 11 id characters, and the trailing \S* takes the rest of the link,
     * such as a query string, up to the next whitespace.
     */
    private static final String YOUTUBE_LINK =
            "(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:\\S*?&)?v=|embed/|v/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{11})\\S*";
    private static final Pattern LINK = Pattern.compile(YOUTUBE_LINK);

    public static boolean isYouTubeUrl(String text) {
        // Matching the whole text allows only surrounding whitespace, so any other words around
        // the link make it false.
        return text != null && Pattern.compile("^\\s*" + YOUTUBE_LINK + "\\s*$").matcher(text).matches();
    }

    public static String firstYoutubeLink(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = LINK.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    public static String extractVideoIdFromUrl(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = LINK.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }
}
