/*
 * Fetches the event list from /api/event/ with the global token, parses it and merges it into the
 * local event repository. Ids not yet stored are inserted, while stored events are overwritten
 * only while their downloaded flag is false. The parser itself is returned, so the listener gets
 * the full parsed list.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.EventsParser;
import com.valreren.app.repository.BaseRepository;

public class ApiEventSyncTask extends ApiTask {

    public ApiEventSyncTask(ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected Object doAction() {
        OAuth2Client apiClient = valrerenContext.getApiManager().getClient();
        Token accessToken = apiClient.getGlobalAccessToken();

        String strres = accessToken.postResource(apiClient,
                accessToken,
                "/api/event/",
                valrerenContext.getBasicData(null));

        EventsParser eventsParser = new EventsParser(strres);
        eventsParser.parser();

        BaseRepository appEventRepository = valrerenContext.getDatabaseManager().getAppEventRepository();
        for (AppEvent event : eventsParser.events) {
            // Matched by id, so each event appears at most once in the repository after the merge.
            AppEvent foundEvent = (AppEvent) appEventRepository.findOneById(event.id);
            if (foundEvent == null) {
                appEventRepository.create(event);
            } else if (!foundEvent.downloaded) {
                appEventRepository.update(event);
            }
        }
        return eventsParser;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_SYNC_EVENT;
    }
}
