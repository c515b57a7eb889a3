// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
// A message for WeChat: its media object (an image), title, description and a thumbnail.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
	public WXImageObject mediaObject;
	public String title;
	public String description;
	/** The thumbnail as JPEG bytes. */
	public byte[] thumbData;

	public WXMediaMessage(WXImageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap thumb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
