// Stand-in for the QQ Connect SDK (com.tencent.tauth), not the real SDK.
// Plays QQ's side of a share: shareToQQ takes the image at the "imageLocalUrl" param and calls
// onComplete (with an empty JSON answer) when that file exists, onError when there is nothing to share.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.File;

public class Tencent {
	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		String path = params != null ? params.getString("imageLocalUrl") : null;
		if (path == null || !new File(path).isFile()) {
			listener.onError(new UiError());
			return;
		}
		listener.onComplete(new JSONObject());
	}
}
