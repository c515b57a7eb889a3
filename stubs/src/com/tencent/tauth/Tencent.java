// Stand-in for the QQ Connect SDK (com.tencent.tauth), not the real SDK.
// Plays QQ's side of a share: shareToQQ takes the image at the "imageLocalUrl" param and calls
// onComplete when that file exists, onError when there is nothing to share.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class Tencent {
	/** QQ's answer to a share it could not read: no such local image. */
	private static final int ERROR_NO_IMAGE = -6;

	private final String appId;

	private Tencent(String appId, Context context) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		String path = params != null ? params.getString("imageLocalUrl") : null;
		File image = path != null ? new File(path) : null;
		if (image == null || !image.isFile()) {
			listener.onError(new UiError(ERROR_NO_IMAGE, "image not found", path));
			return;
		}
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("appid", appId);
			response.put("imageLocalUrl", path);
		} catch (JSONException e) {
			// put with a string key and a plain value does not fail
		}
		listener.onComplete(response);
	}
}
