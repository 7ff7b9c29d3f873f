/*
 * Holds a region name and its adcode as two public fields, with no behavior.
 */
package com.jalridor.hmsh.myaddress;

/**保存区域名称和ID*/
public class AdCodeRequest {
	public String name;
	public String adcode;
}
