// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
// A request between the app and WeChat; getType() names its kind (SendMessageToWX = 2,
// a message WeChat asks for = 3, a message WeChat shows = 4).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	/** The sender's id for this exchange. */
	public String transaction;

	public abstract int getType();
}
