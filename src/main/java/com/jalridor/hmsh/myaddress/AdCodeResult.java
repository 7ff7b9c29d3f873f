/*
 * Carries a region lookup response: a status, message and success flag, plus a list of region
 * entries. Each entry holds ids, name, adcode, full name and an array of parent ids. The entry
 * list starts empty rather than null, and both toString methods only join field values into one
 * string.
 */
package com.jalridor.hmsh.myaddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 获取标识中国省市区的区域ID的区域数组
 */
public class AdCodeResult {
	public String status;
	public String message;
	public boolean isSuccess;
	public List<item> item = new ArrayList<item>();

	public static class item {

		public String region_id;
		public String parent_id;
		public String region_name;
		public String adcode;
		public String region_full_name;
		public int[] region_parent_ids;

		@Override
		public String toString() {
			// Arrays.toString prints the parent id contents, or "null" when the array is unset.
			return "item [region_id=" + region_id + ", parent_id=" + parent_id
					+ ", region_name=" + region_name + ", adcode=" + adcode
					+ ", region_full_name=" + region_full_name
					+ ", region_parent_ids="
					+ Arrays.toString(region_parent_ids) + "]";
		}

	}

	public String toString() {
		return "AdCodeResult [status=" + status + ", message=" + message
				+ ", isSuccess=" + isSuccess + ", item=" + item + "]";
	}

}
