package com.jalridor.hmsh.collect.bean;

import java.util.List;

/**
 * The reply to a picture added to (or replaced in) a collection: the new element(s).
 */
public class CommentResponse2 {
	public boolean isSuccess;
	private List<Element> elems;

	public boolean isSuccess() {
		return isSuccess;
	}
	public List<Element> getElems() {
		return elems;
	}
}
