/*
 * Downloads one event in full and installs it locally. doAction sets the global updating flag,
 * fetches /api/sync/sync/{id}, marks the received event downloaded and gives it the preview code
 * from the passed event. Inside one repository transaction it uninstalls any stored copy, stores
 * the new event and installs its content, passing itself to the installer. The updating flag is
 * cleared in finally on every exit, and a SynAppEventEvent for the new event is returned.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.parser.SyncParser2;
import com.valreren.app.repository.BaseRepository;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ApiSyncTask extends ApiTask {

	AppEvent appEvent;

	public ApiSyncTask(ApiTaskListener listener, AppEvent appEvent) {
		super(listener);
		this.appEvent = appEvent;
	}

	@Override
	protected Object doAction() {

		// Set before the outer try, so its finally clears the flag however doAction ends.
		ValrerenContext.setIsUpdating(true);
		try {

		OAuth2Client apiClient = valrerenContext.getApiManager().getClient();
		Token accessToken = apiClient.getGlobalAccessToken();

		BaseRepository appEventRepository = valrerenContext.getDatabaseManager().getAppEventRepository();

		// Looked up before the transaction; a stored copy decides whether uninstall runs first.
		AppEvent foundEvent = (AppEvent) appEventRepository.findOneById(appEvent.id);

		setProgress(100, 1);

        List<NameValuePair> basicParams = valrerenContext.getBasicData(appEvent);
        Map res = accessToken.postResource2(apiClient,
                accessToken,
                String.format("/api/sync/sync/%s", appEvent.id),
                basicParams);

		SyncParser2 syncParser = new SyncParser2(res);
		// Marking the event downloaded keeps ApiEventSyncTask from later overwriting it with list
		// data.
		syncParser.content.data.event.downloaded = true;
        appEventRepository.beginTransaction();
        // The preview code from the passed event overwrites the one parsed from the response.
        syncParser.content.data.event.previewCode = appEvent.previewCode;
	    try {
            if (foundEvent != null) {
                valrerenContext.getAppEventManager().uninstallAppEvent(appEvent);
            }

            appEventRepository.create(syncParser.content.data.event);

            // The installer takes a SyncParser, so the parsed content is handed over in a fresh
            // one.
            SyncParser syncParser1 = new SyncParser();
            syncParser1.content = syncParser.content;
            valrerenContext.getAppEventManager().installAppEvent(syncParser1, false, this);
            // Marked successful only when uninstall, create and install all complete; if any
            // throws, endTransaction runs without this mark.
            appEventRepository.setTransactionSuccessful();
        } finally {
            appEventRepository.endTransaction();
        }

        return new SynAppEventEvent(syncParser.content.data.event);
		} finally {
			ValrerenContext.setIsUpdating(false);
		}
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_SYNC;
	}
}
