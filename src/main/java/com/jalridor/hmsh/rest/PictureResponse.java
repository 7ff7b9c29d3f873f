package com.jalridor.hmsh.rest;

import java.util.List;

/**
 * The pictures of a chat: each address is photoUrlPrefix + photoUrlSuffix; index is the position
 * of the tapped one.
 */
public class PictureResponse {
	private boolean isSuccess;
	private String photoUrlPrefix;
	private String index;
	private List<PictureInfo> list;

	public boolean isSuccess() {
		return isSuccess;
	}
	public String getPhotoUrlPrefix() {
		return photoUrlPrefix;
	}
	public String getIndex() {
		return index;
	}
	public List<PictureInfo> getList() {
		return list;
	}

	public static class PictureInfo {
		private String photoUrlSuffix;

		public String getPhotoUrlSuffix() {
			return photoUrlSuffix;
		}
	}
}
