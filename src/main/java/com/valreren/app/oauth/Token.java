/*
 * Represents an OAuth2 token and fixes its absolute expiry time when it is constructed. Gson
 * serializes it and rebuilds it, which lets the token be stored as a string. The same class also
 * wraps protected GET and POST requests made through OAuthUtils. postResource checks the JSON
 * status block of the reply and turns any code other than 200 into an ApiException.
 */
package com.valreren.app.oauth;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Token {
	private final Long expiresIn;
	private final String tokenType;
	private final String refreshToken;
	private final String accessToken;
	/**
	 * Holds the expiry as epoch milliseconds, derived from expiresIn at construction.
	 */
	private final Long expiresAt;

	public Token(Long expiresIn, String tokenType, String refreshToken,
				 String accessToken) {
		this.expiresIn = expiresIn;
		this.tokenType = tokenType;
		this.refreshToken = refreshToken;
		this.accessToken = accessToken;
		// expiresIn is in seconds, so 3600 gives now + 3,600,000 ms. A null expiresIn throws a
		// NullPointerException when it is unboxed.
		this.expiresAt = System.currentTimeMillis() + (expiresIn * 1000);
	}

	/**
	 * Gson fills the fields directly without running the constructor, so a restored token keeps
	 * its stored expiresAt instead of restarting the countdown.
	 */
	public static Token create(String serializedInstance) {
		Gson gson = new Gson();
		return gson.fromJson(serializedInstance, Token.class);
	}

	public String postResource(OAuth2Client oauthclient, Token accesstoken, String uri, List<NameValuePair> params) {
		return postResource(oauthclient, accesstoken, uri, params, null, null, null);
	}

	public Map postResource2(OAuth2Client oauthclient, Token accesstoken, String uri, List<NameValuePair> params) {
		return postResource2(oauthclient, accesstoken, uri, params, null, null);
	}

	public String serialize(){
		return new Gson().toJson(this);
	}

	public String postResource(OAuth2Client oauthclient, Token accesstoken, String uri, List<NameValuePair> params, ApiTaskListener listener, String request_id, String search_name) {

		String response = OAuthUtils.getProtectedPostResource(oauthclient, accesstoken, uri, params, listener, request_id, search_name);

		try {
			JSONObject jsonResponse = new JSONObject(response);
			// The reply must be a JSON object whose "status" member is an object with an integer
			// "code". A mismatch raises JSONException or ClassCastException.
			JSONObject status = (JSONObject)jsonResponse.get("status");

			Integer statusCode = (Integer)status.get("code");

			// For example, status {"code":401,"message":"x"} throws with "x" and fromServer true.
			// Code 401 with a null or absent message throws "error" with fromServer false.
			if ( ((Integer)status.get("code")).intValue() != 200 ) {
				String messageError = status.isNull("message") ? null : status.optString("message");
				boolean fromServer = true;
				if ( messageError == null ) {
					messageError = "error";
					fromServer = false;
				}
				throwErrorByCode(statusCode, messageError, fromServer );
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSON parsing failure is reported to the caller as an ApiException.
			throw new ApiException("error al procesar la respuesta");
		}
		return response;
	}

	public Map postResource2(OAuth2Client oauthclient, Token accesstoken, String uri, List<NameValuePair> params, ApiTaskListener listener, String request_id) {
		return OAuthUtils.getProtectedPostResource2(oauthclient, accesstoken, uri, params, listener, request_id);
	}

	public static String getAuthorizationHeaderForAccessToken(
			String accessToken) {
		return "Bearer " + accessToken;
	}

	/**
	 * Throws an ApiException on every call, carrying the message and whether it came from the
	 * server.
	 */
	private void throwErrorByCode(Integer code, String message, Boolean fromServer) throws ApiException {
		throw new ApiException(message, fromServer);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Long getExpiresAt() {
		return expiresAt;
	}

	public Long getExpiresIn() {
		return expiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getResource(OAuth2Client oauthclient, Token accesstoken, String uri) {
		return OAuthUtils.getProtectedResource(oauthclient, accesstoken, uri);
	}

	public String getTokenType() {
		return tokenType;
	}

	public boolean isExpired(){
		// With expiresAt = T, this returns true from T − 60,000 ms onward, which leaves a
		// one-minute margin.
		return System.currentTimeMillis() >= (getExpiresAt() - 60 * 1000);
	}

}
