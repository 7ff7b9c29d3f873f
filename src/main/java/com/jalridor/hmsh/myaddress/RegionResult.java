/*
 * Carries a region lookup response: status, message, success flag, the region itself as item, and
 * its child regions as child_items. item is created empty, while child_items stays null until set.
 * Each entry holds only its id, parent id and name, and toString prints all of them.
 */
package com.jalridor.hmsh.myaddress;

import java.util.List;

/**区域请求的返回结果（省市区详情）*/
public class RegionResult {

	public String status;
	public String message;
	public boolean isSuccess;

	public item item = new item();
	public List<item> child_items;

	public static class item {

		public String region_id;
		public String parent_id;
		public String region_name;

		public String toString() {
			return "item [region_id=" + region_id + ", parent_id=" + parent_id
					+ ", region_name=" + region_name + "]";
		}
	}

	@Override
	public String toString() {
		return "RegionResult [status=" + status + ", message=" + message
				+ ", isSuccess=" + isSuccess + ", item=" + item
				+ ", child_items=" + child_items + "]";
	}

}
