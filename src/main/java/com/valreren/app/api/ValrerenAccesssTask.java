/*
 * Records a checkpoint access for an attendee through an external check-in API, blocking on two
 * Volley requests. A client-credentials token request posts the key and secret, and its
 * access_token then authorises a POST of the attendee id to the checkpoint's accesses endpoint.
 * The result is true on success, false when either request fails with HTTP 422, and null after an
 * interrupt or any other execution failure.
 */
package com.valreren.app.api;

import app.util.RequestManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class ValrerenAccesssTask extends ApiTask {

	private final String valrerenAccessApiKey;
	private final String valrerenAccessApiSecret;
	private final String valrerenAccessId;
	private final String qrID;

    public ValrerenAccesssTask(ApiTaskListener listener, String valrerenAccessApiKey, String valrerenAccessApiSecret, String qrID, String valrerenAccessId) {
        super(listener);
		this.valrerenAccessApiKey = valrerenAccessApiKey;
		this.valrerenAccessApiSecret = valrerenAccessApiSecret;
		this.qrID = qrID;
		this.valrerenAccessId = valrerenAccessId;
    }

    @Override
    protected Object doAction() {

		Gson gson = new Gson();
		RequestQueue requestQueue = RequestManager.getInstance(valrerenContext.getContext()).getRequestQueue();

		// The future serves as both listener and error listener, so future.get() blocks the
		// calling thread until Volley delivers the response or the error.
		RequestFuture<String> future = RequestFuture.newFuture();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.checkin.example/oauth/v2/token", future, future){

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("client_id", valrerenAccessApiKey);
				params.put("client_secret", valrerenAccessApiSecret);
				params.put("grant_type", "client_credentials");
				return params;

		}};
		requestQueue.add(stringRequest);

		try {
			String response = future.get();
			AccessResponse accessResponse = gson.fromJson(response, AccessResponse.class);

			// The check request is built only once the token has arrived, and it sends that token
			// as a Bearer header.
			RequestFuture<String> futureCheck = RequestFuture.newFuture();
			StringRequest stringRequestCheck = new StringRequest(Request.Method.POST, String.format("https://api.checkin.example/checkpoint/%s/accesses", qrID), futureCheck, futureCheck) {
				@Override
				public Map<String, String> getHeaders() {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", "Bearer " + accessResponse.access_token);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("attendee_id", valrerenAccessId);
					return params;
				}

			};

			requestQueue.add(stringRequestCheck);

			// Any successful response counts as a recorded access, and its body is not inspected.
			String res = futureCheck.get();
			return true;


		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
			// Volley's HTTP error arrives as the cause of the ExecutionException. networkResponse
			// is checked for null first because errors with no HTTP response carry none.
			if (e.getCause() instanceof VolleyError
					&& ((VolleyError) e.getCause()).networkResponse != null
					&& ((VolleyError) e.getCause()).networkResponse.statusCode == 422) {
				return false;
			}
		}

		return null;
	}

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_VALREREN_ACCESS;
    }

	/**
	 * The Gson target for the token reply, from which only access_token is read.
	 */
	private class AccessResponse {
		String access_token;
	}
}
