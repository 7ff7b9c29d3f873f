package com.jalridor.hmsh.personinfo;

import java.util.ArrayList;

/**
 * One group of rows on the settings and profile screens, shown by PersonInfoBasicAdapter.
 */
public class PersonInfoGroupItem {

	public String groupName = "";
	public boolean showGroupTitle;
	public boolean showGroupLine = true;
	public boolean showBottomButton;
	public ArrayList<Item> al = new ArrayList<Item>();

	/**
	 * A row: its name, an optional picture address (icon) and the values shown under the name.
	 */
	public static class Item {
		public String itemName = "";
		public String icon = "";
		public String theType;
		public ArrayList<String> alSub = new ArrayList<String>();
	}
}
