/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), a billing service that no registry
 * serves under this package; a pay request; WeChat isn't here, so none is sent.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
}
