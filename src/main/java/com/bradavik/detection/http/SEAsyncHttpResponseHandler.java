package com.bradavik.detection.http;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bradavik.detection.SELog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts loopj byte callbacks to SEHttpClientResponseHandler by parsing the body as JSON and
 * passing it on with the status code. A body that is not a JSON object is passed on as none.
 */
public class SEAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	
	private String m_url;
	private SEHttpClientResponseHandler m_handler;
	private final String TAG = getClass().getSimpleName();
	
	public void setId(int id) {
		
	}
	
	public void setUrl(String url) {
		m_url = url;
	}
	
	public void setHandler(SEHttpClientResponseHandler handler) {
		m_handler = handler;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean getUseSynchronousMode() {
		// False means loopj posts callbacks through the looper of the thread that created this
		// handler, not the worker thread.
		return false;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers,
            byte[] responseBody) {
		try {
    		if (m_handler != null) {
    			SEHttpClientResponse clientResponse = new SEHttpClientResponse();
    			// A null or empty body becomes "{}", which parses to an empty JSONObject instead
    			// of throwing.
    			byte[] bs = (responseBody == null) ? new byte[0] : responseBody;
    			String body = new String(bs, "UTF-8");
    			if (TextUtils.isEmpty(body)) {
    				body = "{}";
    			}
    			JSONObject json = null;
    			try {
    				json = new JSONObject(body);
    			} catch (JSONException e) {
    				// A body that is not a JSON object (an HTML error page, say) is passed on as none.
    			}
    			
    			clientResponse.setResponse(json);
    			clientResponse.setStatusCode(statusCode);
    			m_handler.onSuccess(clientResponse);
    		}
    	} catch (Exception e) {
    		SELog.e(TAG, e.getMessage());
    	}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
            Throwable error) {
		try {
    		if (m_handler != null) {
    			SEHttpClientResponse clientResponse = new SEHttpClientResponse();
    			byte[] bs = (responseBody == null) ? new byte[0] : responseBody;
    			String body = new String(bs, "UTF-8");
    			if (TextUtils.isEmpty(body)) {
    				body = "{}";
    			}
    			JSONObject json = null;
    			try {
    				json = new JSONObject(body);
    			} catch (JSONException e) {
    				// A body that is not a JSON object (an HTML error page, say) is passed on as none.
    			}
    			
    			clientResponse.setResponse(json);
    			clientResponse.setStatusCode(statusCode);
    			clientResponse.setError(error.getMessage());
    			m_handler.onFailure(clientResponse);
    		}
    		// Logged whether or not a handler is set.
    		SELog.v(TAG, "onFailure(JSONObject) - " + m_url + " " + error.getLocalizedMessage());
    	} catch (Exception e) {
    		SELog.e(TAG, e.getMessage());
    	}
	}
}
