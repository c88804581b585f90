package com.valreren.app.parser;

/**
 * Answer of a survey submission; only its status is read.
 */
public class SendSurveyParser extends BaseParser {

    public SendSurveyParser(String json) {
        super(json);
    }
}
