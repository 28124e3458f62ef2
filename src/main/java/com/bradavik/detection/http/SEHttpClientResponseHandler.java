/*
 * Gives empty success and failure callbacks, so callers override only the one they need.
 */
package com.bradavik.detection.http;

public class SEHttpClientResponseHandler implements	SEHttpClientResponseHandlerInterface {

	@Override
	public void onSuccess(SEHttpClientResponse response) {
	}

	@Override
	public void onFailure(SEHttpClientResponse response) {
	}
}
