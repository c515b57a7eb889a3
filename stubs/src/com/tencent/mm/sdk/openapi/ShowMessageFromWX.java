// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
// WeChat asking the app to show a message (request type 4); the stand-in never sends one.
package com.tencent.mm.sdk.openapi;

public final class ShowMessageFromWX {
	private ShowMessageFromWX() {
	}

	public static class Req extends BaseReq {
		@Override
		public int getType() {
			return 4;
		}
	}
}
