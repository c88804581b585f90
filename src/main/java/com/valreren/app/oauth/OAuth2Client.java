/*
 * Supplies an OAuth2 access token for API calls and picks one of three flows from the login state.
 * A logged-in external attendee goes to getAccessTokenForExternalUser, any other logged-in user
 * gets a password grant, and a visitor who is not logged in gets a client-credentials grant. Each
 * flow first calls checkConnection on the context's ApiManager. It then reuses the token that the
 * manager has stored unless that token is missing or expired. Otherwise it builds an OAuth2Config
 * from the credentials fixed at construction, asks OAuthUtils for a token and stores the result
 * back.
 */
package com.valreren.app.oauth;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.model.User;

public class OAuth2Client {
	private final String username;
	private final String password;
	private final String clientId;
	private final String clientSecret;
	private final String site;
	private final String globalPassword;

	/**
	 * The field is read from getInstance when the object is created, but getAccessToken and
	 * getAccessTokenForExternalUser call getInstance again rather than using it.
	 */
	protected ValrerenContext valrerenContext = ValrerenContext.getInstance();

	public OAuth2Client(String username, String password, String clientId,
			String clientSecret, String site, String globalPassword) {
		this.username = username;
		this.password = password;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.site = site;
		this.globalPassword = globalPassword;
	}

	public Token getAccessToken(){
		ApiManager apiManager = ValrerenContext.getInstance().getApiManager();

		apiManager.checkConnection();

		Token accessToken = apiManager.getToken();

		// isExpired already treats a token as expired 60 seconds before its real end, so a token
		// that is about to lapse is replaced here before use.
		if(accessToken == null || accessToken.isExpired()) {

			// we need to generate a new token
			OAuth2Config config = new OAuth2Config.OAuth2ConfigBuilder(
					username, password, clientId,
					clientSecret, site, globalPassword)
					.grantType("password").build();

			accessToken = OAuthUtils.getAccessToken(config);
			// The new token is stored so that later calls find it through getToken and skip the
			// request.
			apiManager.saveToken(accessToken);
		}

		return accessToken;
	}

	public Token getAccessTokenForExternalUser(User user) {

		ApiManager apiManager = ValrerenContext.getInstance().getApiManager();

		apiManager.checkConnection();


		// Attendees with no other-service type use a separate token slot keyed by appActive(),
		// read with _getToken and written with _saveToken, not the slot used by the other flows.
		if(user.getAttendee().getOtherServiceExternalType() == null) {

			Token accessToken = apiManager._getToken(valrerenContext.appActive());

			// In this branch a missing token gives null to the caller, and no new token is
			// requested.
			if(accessToken == null) {
				return null;
			}

			if (accessToken.isExpired()) {
				// we need to generate a new token
				OAuth2Config config = new OAuth2Config.OAuth2ConfigBuilder(
						"username", "password", clientId,
						clientSecret, site, globalPassword,
						user.getAttendee().id, null, null)
						.build();

				// An expired token here is renewed from its own refresh token, with the attendee
				// id carried in the config, rather than by a fresh grant.
				accessToken = OAuthUtils.refreshAccessToken(accessToken, config);
				apiManager._saveToken(valrerenContext.appActive(),accessToken);
			}
			return accessToken;
		}
		else {
			// Attendees with an other-service type use a custom grant type that sends the attendee
			// id, the service type and the service hash.
			Token accessToken = apiManager.getToken();

			// hay token guardado?
			if(accessToken == null || accessToken.isExpired()) {

				// we need to generate a new token
				OAuth2Config config = new OAuth2Config.OAuth2ConfigBuilder(
						"username", "password", clientId,
						clientSecret, site, globalPassword,
						user.getAttendee().id, user.getAttendee().getOtherServiceExternalType(), user.getAttendee().getOtherServiceHash()
				)
						.grantType("http://vendor.example/grants/other_service").build();


				accessToken = OAuthUtils.getAccessToken(config);
				apiManager.saveToken(accessToken);
			}

			return accessToken;
		}

	}

	public Token getClientCredentialsAccessToken(){
		ApiManager apiManager = valrerenContext.getApiManager();

		apiManager.checkConnection();

		Token accessToken = apiManager.getToken();

		if(accessToken == null || accessToken.isExpired()) {
			// we need to generate a new token
			OAuth2Config config = new OAuth2Config.OAuth2ConfigBuilder(
					"username", "password", clientId,
					clientSecret, site, globalPassword)
			.grantType("client_credentials").build();

			accessToken = OAuthUtils.getAccessToken(config);
			apiManager.saveToken(accessToken);
		}

		return accessToken;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}
	
	public Token getGlobalAccessToken(){
		
		// The order of checks decides the flow: a logged-in external attendee comes first, then
		// any other logged-in user, and the client-credentials grant applies only when no user is
		// logged in.
		if (valrerenContext.getApiManager().isUserLogged()) {

			if(valrerenContext.getUserManager().getUser().getAttendee().isExternal) {
				return getAccessTokenForExternalUser(valrerenContext.getUserManager().getUser());
			}
			else {
				return getAccessToken();
			}
		}
		else{
			return getClientCredentialsAccessToken();
		}
	}

	public String getGlobalPassword() {
		return globalPassword;
	}

	public String getPassword() {
		return password;
	}

	public String getSite() {
		return site;
	}

	public String getUsername() {
		return username;
	}
}
