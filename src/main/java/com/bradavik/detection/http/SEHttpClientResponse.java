package com.bradavik.detection.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the response handlers pass on: the status code, the parsed body and, on failure, the
 * error message. The body is either a JSONObject or a JSONArray; the getter for the other kind
 * returns null, and both return null when there was no JSON body.
 */
public class SEHttpClientResponse {
	
	private int m_statusCode;
	private JSONObject m_jsonObject;
	private JSONArray m_jsonArray;
	private String m_error;
	
	public void setResponse(JSONObject response) {
		m_jsonObject = response;
		m_jsonArray = null;
	}
	
	public void setResponse(JSONArray response) {
		m_jsonArray = response;
		m_jsonObject = null;
	}
	
	public void setStatusCode(int statusCode) {
		m_statusCode = statusCode;
	}
	
	public void setError(String error) {
		m_error = error;
	}
	
	public JSONObject getJSONObject() {
		return m_jsonObject;
	}
	
	public JSONArray getJSONArray() {
		return m_jsonArray;
	}
	
	public int getStatusCode() {
		return m_statusCode;
	}
}
