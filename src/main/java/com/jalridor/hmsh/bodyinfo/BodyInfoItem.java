/*
 * A mutable pair of strings for one profile row: its title and its content text.
 */
package com.jalridor.hmsh.bodyinfo;

public class BodyInfoItem {
	public String title;
	public String content;
}
