/*
 * Request body whose single field, imageData, is filled only through its setter.
 */
package com.jalridor.hmsh.entity;

/**
 * A picture, base64-encoded.
 */
public class UploadPictureRequest {
	private String imageData;

	public void setImageData(String imageData) {
		this.imageData = imageData;
	}
}
