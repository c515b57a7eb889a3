// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
// Makes the app's IWXAPI. With no WeChat app here, the stand-in plays WeChat's part of the round
// trip itself: sendReq reads the request as WeChat would (an image message is sound when its image
// file exists and decodes as an image) and starts the app's <package>.wxapi.WXEntryActivity with an
// Intent carrying WeChat's answer (errCode ERR_OK, or ERR_SENT_FAILED, logging why);
// handleIntent on that Intent turns it back into a SendMessageToWX.Resp and calls onResp.
// openWXApp starts the installed WeChat app (package com.tencent.mm), if there is one.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

public class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {
		private static final String TAG = "WXAPI";
		private static final String WX_PACKAGE = "com.tencent.mm";
		// The extras of the callback Intent (the stand-in's own layout).
		private static final String EXTRA_COMMAND = "com.tencent.mm.sdk.standin.COMMAND";
		private static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.standin.ERR_CODE";

		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(EXTRA_COMMAND, 0) != SendMessageToWX.TYPE) {
				return false; // not a WeChat callback
			}
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_SENT_FAILED);
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof SendMessageToWX.Req)) {
				return false;
			}
			String problem = check((SendMessageToWX.Req) req);
			if (problem != null) {
				Log.w(TAG, "send failed: " + problem);
			}
			Intent answer = new Intent();
			answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			if (!(context instanceof Activity)) {
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			answer.putExtra(EXTRA_COMMAND, SendMessageToWX.TYPE);
			answer.putExtra(EXTRA_ERR_CODE, problem == null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_SENT_FAILED);
			try {
				context.startActivity(answer);
				return true;
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "no .wxapi.WXEntryActivity in " + context.getPackageName());
				return false;
			}
		}

		/** What WeChat would find wrong with the message; null when it can be sent. */
		private static String check(SendMessageToWX.Req req) {
			if (req.scene != SendMessageToWX.Req.WXSceneSession && req.scene != SendMessageToWX.Req.WXSceneTimeline) {
				return "unknown scene " + req.scene;
			}
			if (req.message == null || req.message.mediaObject == null) {
				return "no message content";
			}
			String path = req.message.mediaObject.imagePath;
			if (path == null || !new File(path).isFile()) {
				return "image file not found: " + path;
			}
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
				return "not an image: " + path;
			}
			return null;
		}

		@Override
		public boolean openWXApp() {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
			if (launch == null) {
				Log.w(TAG, "WeChat is not installed");
				return false;
			}
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(launch);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}
	}
}
