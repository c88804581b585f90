package com.valreren.app.parser;

/**
 * Answer of a question sent to a speaker: the message to show to the user, taken from
 * content.message or else from status.message.
 */
public class SendAgendaQuestionParser extends BaseParser {

    private String message;

    public SendAgendaQuestionParser(String json) {
        super(json);
    }

    @Override
    protected void parseContent(Object content) {
        if (content != null) {
            message = (String) getValue(content, "message");
        }
    }

    public String getMessage() {
        return message != null ? message : status.message;
    }
}
