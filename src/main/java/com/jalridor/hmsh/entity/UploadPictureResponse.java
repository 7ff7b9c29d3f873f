/*
 * Read-only reply to a picture upload, giving isSuccess and the url field.
 */
package com.jalridor.hmsh.entity;

public class UploadPictureResponse {
	private boolean isSuccess;
	private String url;

	public boolean isSuccess() {
		return isSuccess;
	}

	public String getUrl() {
		return url;
	}
}
