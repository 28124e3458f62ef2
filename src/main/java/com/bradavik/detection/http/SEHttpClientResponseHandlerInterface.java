/*
 * Declares the success and failure callbacks that receive each parsed response.
 */
package com.bradavik.detection.http;

interface SEHttpClientResponseHandlerInterface {
	void onSuccess(SEHttpClientResponse response);
	void onFailure(SEHttpClientResponse response);
}
