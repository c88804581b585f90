/*
 * Fills a question from its parsed JSON map. Plain fields are read straight from the map through
 * BaseParser, and a present speaker object is handed to Speaker's own parser.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.Date;

/**
 * A question asked in an agenda item: {id, body, full_name, speaker (or null),
 * vote_num, created_at}.
 */
public class AgendaQuestion implements Serializable {
    public String id;
    public String body;
    public String fullName;
    public Speaker speaker;
    public Integer voteNum;
    public Date createdAt;

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> tree) {
        this.id = (String) BaseParser.getValue(tree, "id");
        this.body = (String) BaseParser.getValue(tree, "body");
        this.fullName = (String) BaseParser.getValue(tree, "full_name");
        this.voteNum = BaseParser.getIntValue(tree, "vote_num");
        this.createdAt = BaseParser.getDateValue(tree, "created_at");
        // When the map gives no speaker, the field is left as it was, which is null on a new
        // object, so callers must check it. The speaker parser gets null as its second argument
        // here.
        Object speakerObject = BaseParser.getValue(tree, "speaker");
        if (speakerObject != null) {
            this.speaker = new Speaker();
            this.speaker.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) speakerObject, null);
        }
    }
}
