package com.jalridor.hmsh.entity;

/**
 * The file of a chat message, base64-encoded; duration is the length of a voice message.
 */
public class AddCommentOneBase64Request {
	private String imageData;
	private String duration;

	public void setImageData(String imageData) {
		this.imageData = imageData;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
}
