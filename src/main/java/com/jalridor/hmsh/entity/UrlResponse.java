/*
 * Read-only reply giving isSuccess, a message, and an Item whose absoluteurl holds the page
 * address that was asked for.
 */
package com.jalridor.hmsh.entity;

public class UrlResponse {
	private boolean isSuccess;
	private String message;
	private Item item;

	public boolean isSuccess() {
		return isSuccess;
	}
	public String getMessage() {
		return message;
	}
	public Item getItem() {
		return item;
	}

	public static class Item {
		private String absoluteurl;

		public String getAbsoluteurl() {
			return absoluteurl;
		}
	}
}
