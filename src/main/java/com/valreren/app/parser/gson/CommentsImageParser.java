package com.valreren.app.parser.gson;

/**
 * Gson binding of one page of comment images; same shape as a gallery page.
 */
public class CommentsImageParser extends GalleryImagesParser {
}
