package com.evnotor.ubk.sdk.net.http.request;

/**
 * Why an image did not load.
 */
public class ImageError {
	private final String message;

	public ImageError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
