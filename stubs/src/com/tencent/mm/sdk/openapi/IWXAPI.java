// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
// The app's handle on WeChat, made by WXAPIFactory.createWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Dispatches a WeChat callback intent to the handler; false when the intent is not one. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Hands the request to WeChat; its response comes back to the app's .wxapi.WXEntryActivity. */
	boolean sendReq(BaseReq req);

	/** Opens the WeChat app; false when it is not installed. */
	boolean openWXApp();
}
