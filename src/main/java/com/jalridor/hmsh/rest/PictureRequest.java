package com.jalridor.hmsh.rest;

/**
 * Asks for the pictures of chat docId; id is the message whose picture was tapped.
 */
public class PictureRequest {
	private String docId;
	private String id;

	public void setDocId(String docId) {
		this.docId = docId;
	}
	public void setId(String id) {
		this.id = id;
	}
}
