// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
// A message for WeChat: its media object (an image), title and description; the stand-in does not
// send the thumbnail anywhere, so setThumbImage keeps nothing.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public WXImageObject mediaObject;
	public String title;
	public String description;

	public WXMediaMessage(WXImageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap thumb) {
	}
}
