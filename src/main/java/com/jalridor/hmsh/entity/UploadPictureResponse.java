package com.jalridor.hmsh.entity;

public class UploadPictureResponse {
	private boolean isSuccess;

	public boolean isSuccess() {
		return isSuccess;
	}
}
