/*
 * A reply object holding a single public flag, isSuccess.
 */
package com.jalridor.hmsh.collect.bean;

public class CollectDeleteResult {
	public boolean isSuccess;
}
