// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
// The image of an image message: a local image file.
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
	public String imagePath;

	public void setImagePath(String path) {
		this.imagePath = path;
	}
}
