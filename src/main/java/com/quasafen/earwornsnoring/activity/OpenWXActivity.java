/*
 * Shows a prompt to follow an official WeChat account, with a button that opens the WeChat client
 * and a close icon. onCreate creates the WeChat API object and registers it with the app id before
 * any click can reach it. One listener class handles both buttons by view id. The prompt and
 * button get the Chinese typeface only for a Chinese locale.
 */
package com.quasafen.earwornsnoring.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasafen.earwornsnoring.util.TypefaceUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Locale;

/**
 * 关注微信公众号：提示文字，打开微信按钮，关闭按钮
 */
public class OpenWXActivity extends Activity {
	private IWXAPI api;
	private TypefaceUtil type;
	private ImageView close; // 关闭
	private TextView content; // 提示内容
	private Button open; // 打开微信

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_wx);
		// The same app id is given to createWXAPI and registerApp on this one instance, which the
		// open button later uses for openWXApp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		type = new TypefaceUtil(this);
		close = (ImageView) findViewById(R.id.open_wx_close);
		content = (TextView) findViewById(R.id.open_wx_content);
		open = (Button) findViewById(R.id.open_wx_open);
		if (isZh()) {
			content.setTypeface(type.getChinese());
			open.setTypeface(type.getChinese());
		}
		close.setOnClickListener(new OnClickListenerImpl());
		open.setOnClickListener(new OnClickListenerImpl());
	}

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		return locale.getLanguage().endsWith("zh");
	}

	private class OnClickListenerImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.open_wx_close:
				OpenWXActivity.this.finish();
				break;
			case R.id.open_wx_open:
				// 打开微信客户端
				api.openWXApp();
				break;
			default:
				break;
			}
		}
	}
}
