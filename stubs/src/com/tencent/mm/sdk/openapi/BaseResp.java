// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
// WeChat's answer to a request: errCode (ErrCode.*).
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		/** WeChat could not send what it was given (no usable content). */
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	public abstract int getType();
}
