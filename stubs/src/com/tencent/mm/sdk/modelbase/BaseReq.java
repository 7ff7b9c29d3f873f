/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), a billing service that no registry
 * serves under this package; a request sent to WeChat; PayReq is the only one made.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
