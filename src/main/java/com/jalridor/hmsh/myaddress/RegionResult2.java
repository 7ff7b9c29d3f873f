/*
 * Carries a region response whose item field is a list of entries reusing RegionResult.item,
 * alongside status, message and success flag, all printed by toString.
 */
package com.jalridor.hmsh.myaddress;

import java.util.List;

public class RegionResult2 {

	public String status;
	public String message;
	public boolean isSuccess;

	public List<RegionResult.item> item;

	public String toString() {
		return "RegionResult2 [status=" + status + ", message=" + message
				+ ", isSuccess=" + isSuccess + ", item=" + item + "]";
	}

}
