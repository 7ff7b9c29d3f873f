package com.jalridor.hmsh.rest;

/**
 * The file of a message or comment, base64-encoded.
 */
public class CommentRequest {
	private String imageData;

	public void setImageData(String imageData) {
		this.imageData = imageData;
	}
}
