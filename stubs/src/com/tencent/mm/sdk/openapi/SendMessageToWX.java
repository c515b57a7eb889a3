// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
// Sending a message (here an image) to a WeChat chat or to the timeline, and WeChat's answer.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
	static final int TYPE = 2;

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		/** A chat with a friend. */
		public static final int WXSceneSession = 0;
		/** The sender's timeline (Moments). */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene = WXSceneSession;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return TYPE;
		}
	}
}
