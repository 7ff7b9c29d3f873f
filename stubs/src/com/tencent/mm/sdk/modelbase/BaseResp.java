/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), a billing service that no registry
 * serves under this package; WeChat's answer to a request: its type (5 = pay) and
 * errCode (0 = done; this stand-in only answers failures).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
