// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
// Receives what WeChat hands the app's .wxapi.WXEntryActivity (see IWXAPI.handleIntent).
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
