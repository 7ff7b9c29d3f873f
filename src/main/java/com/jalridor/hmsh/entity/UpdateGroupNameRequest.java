/*
 * Pairs a docId with a publishedname in two String fields, with plain accessors and no checks.
 */
package com.jalridor.hmsh.entity;

public class UpdateGroupNameRequest {
	private String docId;
	private String publishedname;
	
	public String getPublishedname() {
		return publishedname;
	}
	public void setPublishedname(String publishedname) {
		this.publishedname = publishedname;
	}
	
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}

}
