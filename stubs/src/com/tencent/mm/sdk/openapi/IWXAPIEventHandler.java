/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), a billing service that no registry
 * serves under this package; receives the requests and answers that IWXAPI.handleIntent
 * reads from an Intent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
