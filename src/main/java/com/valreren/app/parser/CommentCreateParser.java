/*
 * Parses the content of a successful comment-creation reply into one Comment. The AppEvent given
 * to the constructor is kept in a field.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Comment;
import com.google.gson.internal.LinkedTreeMap;

public class CommentCreateParser extends BaseParser {

	Comment comment;
    AppEvent appEvent;

	public CommentCreateParser(String json, AppEvent appEvent) {
		super(json);

        this.appEvent = appEvent;
	}

	@Override
	protected void parseContent(Object content) {
        comment = new Comment();
        // Passes null as the second argument, where CommentListParser passes the event id.
        comment.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) content,null);
	}

    public Comment getComment() {
        return comment;
    }
}
