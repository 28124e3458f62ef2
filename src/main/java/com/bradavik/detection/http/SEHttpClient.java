/*
 * Wraps one loopj AsyncHttpClient that sends JSON requests to the backend and hands each reply to
 * an SEHttpClientResponseHandler callback. Every request method reads the stored sign-up token
 * through getAuthToken, sets it as the Authorization header with setSessionToken, builds the JSON
 * body if it has one, and then calls get, patch, post or asyncHttpPost. Those helpers attach a
 * response handler that holds the URL and the callback. The header is kept on the shared client
 * rather than on each request, so it stays until it is set again or cleared. Each call returns a
 * RequestHandle at once, and the result arrives later through the callback.
 */
package com.bradavik.detection.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executors;

import junit.framework.Assert;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SEHttpClient {
	private static final String TAG = "SEHttpClient";
	private final AsyncHttpClient m_asyncHttpClient = new AsyncHttpClient();
	
	private static final int ID_FAQ					= 0;
	private static final int ID_CAREGIVER			= 1;
	private static final int ID_SIGN_UP				= 2;
	private static final int ID_USER_PROFILE		= 3;
	private static final int ID_HELP				= 4;
	
	private static final String ACCEPT  			= "Accept";
	private static final String CONTENT_TYPE		= "Content-type";
	private static final String CONTENT_TYPE_VALUE	= "application/json";
	
	public SEHttpClient(Context context) {
		m_asyncHttpClient.addHeader(ACCEPT, CONTENT_TYPE_VALUE);
		m_asyncHttpClient.addHeader(CONTENT_TYPE, CONTENT_TYPE_VALUE);
		// A single-thread executor runs the queued requests one after another in the order they
		// were submitted, so one slow call delays every call after it.
		m_asyncHttpClient.setThreadPool(Executors.newSingleThreadExecutor());
		// Timeouts are in milliseconds, so 80000 is 80 seconds.
		m_asyncHttpClient.setTimeout(80000);
		// Allows up to three retries of a failed request.
		m_asyncHttpClient.setMaxRetriesAndTimeout(3, 80000);
	}

	/**
	 * Sets the value as the Authorization header on the shared client, so it goes with later
	 * requests until clearSessionToken removes it.
	 */
	public void setSessionToken(String value) {
		m_asyncHttpClient.addHeader("Authorization", value);
	}

	
	public void clearSessionToken() {
		m_asyncHttpClient.removeHeader("Authorization");
	}
	
	/**
	 * Wraps the callback in an SEJsonHttpResponseHandler that also keeps the URL, then starts the
	 * GET and returns its handle without waiting for the reply.
	 */
	private RequestHandle get(Context context, String url, SEHttpClientResponseHandler handler) {
		SEJsonHttpResponseHandler responseHandler = new SEJsonHttpResponseHandler();
		responseHandler.setUrl(url);
		responseHandler.setHandler(handler);
		return m_asyncHttpClient.get(context, url, responseHandler);
	}
	
	/**
	 * Sends json as a UTF-8 string body of type application/json. json must not be null, because
	 * toString is called on it, which is why the public callers assert it first.
	 */
	private RequestHandle patch(Context context, String url, JSONObject json, SEHttpClientResponseHandler handler) {
		SEJsonHttpResponseHandler responseHandler = new SEJsonHttpResponseHandler();
		responseHandler.setUrl(url);
		responseHandler.setHandler(handler);
		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), "UTF8");
		} catch (UnsupportedEncodingException e) {
			SELog.e(TAG, e.getLocalizedMessage());
		}
		
		return m_asyncHttpClient.patch(context, url, entity, CONTENT_TYPE_VALUE, responseHandler);
	}
	
	/**
	 * Needs a stored sign-up token. If none is stored, the assertion throws AssertionFailedError
	 * before any header is set or any request is sent.
	 */
	public RequestHandle faqs(Context context, SEHttpClientResponseHandler handler) {
		final String token = SEApp.getInstance().getPrefs().getSignUpAuthToken();
		Assert.assertNotNull(token);
		
		final String authToken = getAuthToken();
		setSessionToken(authToken);
		
		final String url = "https://api.seizure-monitor.example/faq_index";
		return get (context, url, handler);
	}

	/**
	 * Builds the header value as Token token= followed by the stored token. A token abc gives
	 * Token token=abc, and with no token stored StringBuilder appends the text null.
	 */
	private String getAuthToken() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Token token=");
		sb.append(SEApp.getInstance().getPrefs().getSignUpAuthToken());
		return sb.toString();
	}
	
	public RequestHandle careGiverDetails(Context context, SEHttpClientResponseHandler handler) {
		final String token = SEApp.getInstance().getPrefs().getSignUpAuthToken();
		Assert.assertNotNull(token);
		
		final String authToken = getAuthToken();
		setSessionToken(authToken);
		
		final String url = "https://api.seizure-monitor.example/care_giver?page=1";
		return get(context, url, handler);
	}
	
	/**
	 * Only the body is asserted non-null here; there is no check for a stored token. The update
	 * goes out as a PATCH.
	 */
	public RequestHandle updateUser(Context context, JSONObject jsonToSend,SEHttpClientResponseHandler handler) {
		
		Assert.assertNotNull(jsonToSend);
		
		final String authToken = getAuthToken();
		setSessionToken(authToken);
		
		final String url = "https://api.seizure-monitor.example/update_user";
		return patch(context, url, jsonToSend, handler);
	}
	
	/**
	 * Goes out as a POST, while updateUser uses PATCH.
	 */
	public RequestHandle updateCareGiver(Context context, JSONObject jsonToSend,SEHttpClientResponseHandler handler) {
		
		Assert.assertNotNull(jsonToSend);
		
		final String authToken = getAuthToken();
		setSessionToken(authToken);
		
		final String url = "https://api.seizure-monitor.example/update_care_giver";
		return post(context, url, jsonToSend, handler);
	}
   
	

	
	public RequestHandle loginDetails(Context context,String type,String accessToken,String userName,String email,SEHttpClientResponseHandler handler) {
		Assert.assertNotNull(type);
		Assert.assertNotNull(accessToken);
		
		// JSONObject.put with a null value removes the key, so a null userName or email is left
		// out of the body. type and accessToken are asserted non-null above.
		JSONObject jsonToSend = new JSONObject();
		try {
			jsonToSend.put("type", type);
			jsonToSend.put("access_token", accessToken);
			jsonToSend.put("username", userName);
			jsonToSend.put("email", email);
	
		} catch (JSONException e) {
			SELog.d(TAG, e.getLocalizedMessage());
		}
		
		
		final String authToken = getAuthToken();
		setSessionToken(authToken);
	
		final String url = "https://api.seizure-monitor.example/sign_in";
		return post(context, url, jsonToSend, handler);
	}
	
	
	public RequestHandle userProfileDetails(Context context, SEHttpClientResponseHandler handler) {
		final String token = SEApp.getInstance().getPrefs().getSignUpAuthToken();
		Assert.assertNotNull(token);
		
		final String authToken = getAuthToken();
		setSessionToken(authToken);
		
		final String url = "https://api.seizure-monitor.example/seizure_types";
		return get(context, url, handler);
	}

	public RequestHandle submitFeedBack(Context context, String positiveFB,String negativeFB,SEHttpClientResponseHandler handler) {
		
		Assert.assertNotNull(positiveFB);
		Assert.assertNotNull(negativeFB);
		
		// The body is nested: a feedback object that holds positive_feedback and
		// negative_feedback.
		JSONObject jsonToSend = new JSONObject();
		
		try {
			JSONObject feedBackObj = new JSONObject();
			
			feedBackObj.put("positive_feedback", positiveFB);
			feedBackObj.put("negative_feedback", negativeFB);
			
			jsonToSend.put("feedback", feedBackObj);
		} catch (JSONException e) {
			SELog.d(TAG, e.getLocalizedMessage());
		}
		
		final String authToken = getAuthToken();
		setSessionToken(authToken);
		
		final String url = "https://api.seizure-monitor.example/feedbacks";
		
		return post(context, url, jsonToSend, handler);
		
	}
	
	
	
	public RequestHandle userDetails(Context context, SEHttpClientResponseHandler handler) {
		final String token = SEApp.getInstance().getPrefs().getSignUpAuthToken();
		Assert.assertNotNull(token);
		
		final String authToken = getAuthToken();
		setSessionToken(authToken);
		final String url = "https://api.seizure-monitor.example/get_user";
		return get(context, url, handler);
	}
	
	/**
	 * Works like patch but sends a POST. The reply goes through an SEJsonHttpResponseHandler.
	 */
	private RequestHandle post(Context context, String url, JSONObject json, SEHttpClientResponseHandler handler) {
		SEJsonHttpResponseHandler responseHandler = new SEJsonHttpResponseHandler();
		responseHandler.setUrl(url);
		responseHandler.setHandler(handler);
		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), "UTF8");
		} catch (UnsupportedEncodingException e) {
			SELog.e(TAG, e.getLocalizedMessage());
		}
		return m_asyncHttpClient.post(context, url, entity, CONTENT_TYPE_VALUE, responseHandler);
	}
	
	/**
	 * Logs the body before the null check, then sends it through asyncHttpPost rather than post,
	 * so SEAsyncHttpResponseHandler parses the reply.
	 */
	public RequestHandle seizureData(Context context, JSONObject jsonToSend,SEHttpClientResponseHandler handler) {
		SELog.d(TAG, "Json object in httpClient for seizure data : " +jsonToSend);
		Assert.assertNotNull(jsonToSend);
		
		final String authToken = getAuthToken();
		setSessionToken(authToken);
		return asyncHttpPost(context, "https://api.seizure-monitor.example/seizure_data", jsonToSend, handler);
	}
	
	
	/**
	 * Differs from post only in its handler. SEAsyncHttpResponseHandler turns an empty body into
	 * {} and a body that is not a JSON object into null, then passes it on with the status code,
	 * and on failure it adds the error message as well.
	 */
	private RequestHandle asyncHttpPost(Context context, String url, JSONObject json, SEHttpClientResponseHandler handler) {
		SEAsyncHttpResponseHandler responseHandler = new SEAsyncHttpResponseHandler();
		responseHandler.setUrl(url);
		responseHandler.setHandler(handler);
		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), "UTF8");
		} catch (UnsupportedEncodingException e) {
			SELog.e(TAG, e.getLocalizedMessage());
		}
		return m_asyncHttpClient.post(context, url, entity, CONTENT_TYPE_VALUE, responseHandler);
	}

	/**
	 * Takes the same path as seizureData: the token header is set, then asyncHttpPost sends the
	 * caller's JSON unchanged.
	 */
	public RequestHandle stopSeizureEvent(Context context, JSONObject jsonToSend,SEHttpClientResponseHandler handler) {
		
		SELog.d(TAG, "Json object in httpClient for stop seizure data : " +jsonToSend);
		Assert.assertNotNull(jsonToSend);
		
		final String authToken = getAuthToken();
		setSessionToken(authToken);
		
		return asyncHttpPost(context, "https://api.seizure-monitor.example/stop_seizure_event", jsonToSend, handler);
	}

	
}
