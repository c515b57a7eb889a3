/*
 * Shows the app's about screen: the installed version name from the package manager, plus rows
 * that open feedback, a web page, an in-app activity, the phone dialer and an update check.
 * onCreate inflates the layout, then init looks up the views, applies locale-dependent typefaces
 * and wires each row to an OnClickListenerImpl that branches on the clicked view's id. An update
 * check runs through UpdateVersionService, which is built anew on each tap and kept in a field.
 */
package com.quasafen.earwornsnoring.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import com.quasafen.earwornsnoring.util.ToastUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;
import com.quasafen.earwornsnoring.util.UpdateVersionService;

public class AboutUsActivity extends Activity {
	private TypefaceUtil type;
	private LinearLayout ly_checked_update, ly_visit_official,ly_attention_wechat, about_us_ly_attention_notescontact;
	private TextView versionName,about_us_feed_back,title,content,attention_wechat_title, visit_offcial_title,version_title;		//版本号;
	private ImageView return_back;
	private UpdateVersionService updateVersionService;
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about_us);
		// Translucent status and navigation bars need API 19; older devices keep opaque system
		// bars.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) //4.4及以上手机
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// init must run after setContentView, because every findViewById in it searches the
		// inflated layout.
		this.init();
		try {
			// Flag 0 requests no extra package data, since only versionName is read. If the lookup
			// fails, the message is printed and the TextView keeps whatever text the layout gave
			// it.
			versionName.setText(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("获取版本号失败！");
		}
	}
	
	private void init(){
		type = new TypefaceUtil(this);
		versionName = (TextView) findViewById(R.id.about_us_version_name);
		ly_checked_update = (LinearLayout) findViewById(R.id.about_us_ly_check_update);
		ly_visit_official = (LinearLayout) findViewById(R.id.about_us_ly_visit_official);
		ly_attention_wechat = (LinearLayout) findViewById(R.id.about_us_ly_attention_wechat);
		about_us_ly_attention_notescontact = (LinearLayout) findViewById(R.id.about_us_ly_attention_notescontact);
		title = (TextView) findViewById(R.id.title_name_menu_main);
		content = (TextView) findViewById(R.id.about_us_content);
		about_us_feed_back = (TextView) findViewById(R.id.about_us_feed_back);
		version_title = (TextView) findViewById(R.id.about_us_version_name_title);
		visit_offcial_title = (TextView) findViewById(R.id.about_us_visit_offcial_title);
		attention_wechat_title = (TextView) findViewById(R.id.about_us_attention_wechat_title);
		// Fonts change only under a Chinese locale: labels get TypefaceUtil's Chinese face and the
		// numeric version text gets the English face. Other locales keep the layout's fonts.
		if(isZh()){
			about_us_feed_back.setTypeface(type.getChinese());
			title.setTypeface(type.getChinese());
			content.setTypeface(type.getChinese());
			version_title.setTypeface(type.getChinese());
			visit_offcial_title.setTypeface(type.getChinese());
			attention_wechat_title.setTypeface(type.getChinese());
			versionName.setTypeface(type.getEnglish());
			((TextView) findViewById(R.id.about_us_attention_notescontact)).setTypeface(type.getChinese());
		}
		// Each row gets its own OnClickListenerImpl instance; the instances hold no state and
		// choose the action by view id.
		about_us_ly_attention_notescontact.setOnClickListener(new OnClickListenerImpl());
		ly_attention_wechat.setOnClickListener(new OnClickListenerImpl());
		ly_checked_update.setOnClickListener(new OnClickListenerImpl());
		ly_visit_official.setOnClickListener(new OnClickListenerImpl());
		about_us_feed_back.setOnClickListener(new OnClickListenerImpl());
		return_back = (ImageView) findViewById(R.id.return_back);
		return_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUsActivity.this.finish();
			}
		});
	}
	
	/**
	 * True when the configured language code ends in zh, e.g. zh for both zh_CN and zh_TW, since
	 * getLanguage drops the country part.
	 */
	private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
        return true;
        else
        return false;
	}

	private class OnClickListenerImpl implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.about_us_ly_check_update:
				checkedVersion();
				break;
			case R.id.about_us_feed_back:
				AboutUsActivity.this.startActivity(new Intent(AboutUsActivity.this,FeedBackActivity.class));
				break;
			case R.id.about_us_ly_visit_official:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
				AboutUsActivity.this.startActivity(intent);
				break;
			case R.id.about_us_ly_attention_wechat:
				Intent intent_wxclient = new Intent();
				// An explicit component inside this package. Any failure to launch it, including a
				// missing activity, is caught and shown as a toast.
				intent_wxclient.setClassName(AboutUsActivity.this, "com.quasafen.earwornsnoring.activity.OpenWXActivity");
				try {
					AboutUsActivity.this.startActivity(intent_wxclient);
					// Plays activity_open for the incoming screen and no animation (0) for this
					// one.
					AboutUsActivity.this.overridePendingTransition(R.anim.activity_open, 0);
				} catch (Exception e) {
					new ToastUtil(AboutUsActivity.this).getToast("请确认安装最新版本温馨客户端");
				}
				break;
			case R.id.about_us_ly_attention_notescontact:
				try {
					// ACTION_DIAL only opens the dialer with the number filled in and places no
					// call. Any launch failure is silently ignored.
					Intent intent_temp = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
					intent_temp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AboutUsActivity.this.startActivity(intent_temp);
				} catch (Exception e) {}
				break;
			}
		}
	}
	
    private void checkedVersion(){
		// A zero delay still posts to the main-thread queue, so the check starts only after this
		// click handler returns. Each tap replaces the updateVersionService field with a new
		// instance.
		new Handler().postDelayed(new Runnable(){
			public void run(){
				updateVersionService = new UpdateVersionService("http://api.vendor.example:8089/cloud/version/apkversion.xml", AboutUsActivity.this, 1);
				updateVersionService.checkUpdate();
			}
		}, 0);
    }

}
