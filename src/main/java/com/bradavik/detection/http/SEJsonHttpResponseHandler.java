package com.bradavik.detection.http;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.bradavik.detection.SELog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapts loopj JSON callbacks to SEHttpClientResponseHandler. A parsed object or array goes to
 * onSuccess with the status code; every failure form, with or without a body, goes to onFailure
 * with the status code and the error message (null when loopj gives no error).
 */
public class SEJsonHttpResponseHandler extends JsonHttpResponseHandler {
	
	private String m_url;
	private SEHttpClientResponseHandler m_handler;
	private final String TAG = getClass().getSimpleName();
	
	public void setUrl(String url) {
		m_url = url;
	}
	
	public void setHandler(SEHttpClientResponseHandler handler) {
		m_handler = handler;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		SEHttpClientResponse clientResponse = new SEHttpClientResponse();
		clientResponse.setResponse(response);
		sendSuccess(clientResponse, statusCode);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		SEHttpClientResponse clientResponse = new SEHttpClientResponse();
		clientResponse.setResponse(response);
		sendSuccess(clientResponse, statusCode);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		// A successful answer that is neither an object nor an array is passed on without a
		// body, so callers see null from both getters.
		sendSuccess(new SEHttpClientResponse(), statusCode);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		SEHttpClientResponse clientResponse = new SEHttpClientResponse();
		clientResponse.setResponse(errorResponse);
		sendFailure(clientResponse, statusCode, throwable);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		SEHttpClientResponse clientResponse = new SEHttpClientResponse();
		clientResponse.setResponse(errorResponse);
		sendFailure(clientResponse, statusCode, throwable);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		sendFailure(new SEHttpClientResponse(), statusCode, throwable);
	}
	
	private void sendSuccess(SEHttpClientResponse clientResponse, int statusCode) {
		try {
			if (m_handler != null) {
				clientResponse.setStatusCode(statusCode);
				m_handler.onSuccess(clientResponse);
			}
		} catch (Exception e) {
			SELog.e(TAG, e.getMessage());
		}
	}
	
	private void sendFailure(SEHttpClientResponse clientResponse, int statusCode, Throwable error) {
		try {
			// Without a connection loopj gives status 0, and the error can be null.
			final String message = (error == null) ? null : error.getMessage();
			if (m_handler != null) {
				clientResponse.setStatusCode(statusCode);
				clientResponse.setError(message);
				m_handler.onFailure(clientResponse);
			}
			// Logged whether or not a handler is set.
			SELog.v(TAG, "onFailure - " + m_url + " " + statusCode + " " + message);
		} catch (Exception e) {
			SELog.e(TAG, e.getMessage());
		}
	}
}
