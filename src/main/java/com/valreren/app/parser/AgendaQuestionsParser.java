/*
 * Turns a successful agenda-questions reply into a list of AgendaQuestion objects and the ids the
 * user has voted for. BaseParser.parser fills the full response map and then calls parseContent.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AgendaQuestion;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class AgendaQuestionsParser extends BaseParser {

	ArrayList<AgendaQuestion>agendaQuestions = new ArrayList<AgendaQuestion>();
    private ArrayList<String> userVotedIds;

	public AgendaQuestionsParser(String json) {
		super(json);
	}

	@Override
	protected void parseContent(Object content) {

        // Reads from the whole response map, which parser() fills before any hook runs. This list
        // sits beside "content", not inside it.
        userVotedIds = (ArrayList<String>) map.get("user_voted_ids");

        // content must be a list, and a null content throws when the loop starts.
        ArrayList<LinkedTreeMap<String, Object>> listAgendaQuestions = (ArrayList<LinkedTreeMap<String, Object>>)content;
        for(LinkedTreeMap<String, Object> item: listAgendaQuestions){
            AgendaQuestion agendaQuestion = new AgendaQuestion();
            agendaQuestion.parseFromLinkedTreeMap(item);
            agendaQuestions.add(agendaQuestion);
        }
	}

	public List<AgendaQuestion> getAgendaQuestions() {
		return agendaQuestions;
	}

    public ArrayList<String> getUserVotedIds() {
        return userVotedIds;
    }
}
