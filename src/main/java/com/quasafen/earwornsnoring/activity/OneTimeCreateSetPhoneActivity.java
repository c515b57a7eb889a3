/*
 * Collects an optional phone number, saves it to the shared preferences file, then uploads the
 * whole stored profile with an asynchronous POST and opens the main screen. onClick validates the
 * input and calls upUserinfo, which builds form fields and a "key" header from preferences written
 * by earlier screens and hands them to MyHttpAsyncTask. The callback gets the response body or
 * null, and in every branch starts MainActivity and finishes this activity, so the flow ends there
 * whether or not the upload succeeds.
 */
package com.quasafen.earwornsnoring.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasafen.earwornsnoring.entity.User;
import com.quasafen.earwornsnoring.util.Constants;
import com.quasafen.earwornsnoring.util.FlyUtil;
import com.quasafen.earwornsnoring.util.HttpResults;
import com.quasafen.earwornsnoring.util.MyHttpAsyncTask;
import com.quasafen.earwornsnoring.util.ToastUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class OneTimeCreateSetPhoneActivity extends Activity implements
		View.OnClickListener {
	private ImageView complete_ok, set_phone_back;
	private EditText ed_name;
	private TextView tv_name, set_phone_num_title, tv_phone_warninto,
			tv_phone_num;
	private TypefaceUtil type;
	/**
	 * Opened in onCreate; onClick, upUserinfo and the upload callback all read or write through
	 * it.
	 */
	private SharedPreferences share = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_time_create_set_phone);
		share = super.getSharedPreferences("share_earwornsnoring_name",
				MODE_PRIVATE);
		init();
	}

	// 初始化组件
	protected void init() {
		complete_ok = (ImageView) findViewById(R.id.complete_ok);
		set_phone_back = (ImageView) findViewById(R.id.set_phone_back);
		ed_name = (EditText) findViewById(R.id.complete_user_info_ed_name);
		tv_name = (TextView) findViewById(R.id.complete_user_info_tv_name);
		set_phone_num_title = (TextView) findViewById(R.id.set_phone_num_title);
		tv_phone_warninto = (TextView) findViewById(R.id.tv_phone_warninto);
		tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);

		type = new TypefaceUtil(this);

		tv_name.setOnClickListener(this);
		set_phone_back.setOnClickListener(this);
		complete_ok.setOnClickListener(this);

		// The Chinese typeface from TypefaceUtil is applied only when the device language ends
		// with "zh"; otherwise the layout's default font stays.
		if (isZh()) {
			ed_name.setTypeface(type.getChinese());
			tv_name.setTypeface(type.getChinese());
			set_phone_num_title.setTypeface(type.getChinese());
			tv_phone_warninto.setTypeface(type.getChinese());
			tv_phone_num.setTypeface(type.getChinese());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_ok: // 完成此时绑定手机号
			final String phone = ed_name.getText().toString().trim();
			// Only a non-empty value that fails the mobile-number check is rejected; an empty
			// field passes, so an empty string is saved and uploaded as the phone.
			if (!FlyUtil.isMobileNum(phone) && !TextUtils.isEmpty(phone)){
				new ToastUtil(this).getToast(R.string.phone_num_err_alert);
				return;
			}
			// commit writes synchronously, so the "phone" value is stored before upUserinfo reads
			// it back from preferences.
			share.edit().putString("phone", phone).commit();
			upUserinfo();
			break;
		case R.id.set_phone_back:
			finish();
			break;

		default:
			break;
		}

	}

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		return false;
	}

	// 上传用户信息
	public void upUserinfo() {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		List<Header> listHeaders = new ArrayList<Header>();
		// The header value is the stored login key, or an empty string if none was stored.
		listHeaders.add(new BasicHeader("key", share.getString("key", "")));
		list.add(new BasicNameValuePair("clientType", "1"));
		list.add(new BasicNameValuePair("nickname", share
				.getString("name", null)));
		// Missing values fall back to defaults: height "170", weight "60" and age "25"; nickname
		// and phone fall back to null.
		list.add(new BasicNameValuePair("height", share
				.getString("height", "170")));
		list.add(new BasicNameValuePair("weight", share
				.getString("weight", "60")));
		String sex;
		sex = "1";
		// Gender is sent as "1" only when "is_man" is true; a missing flag defaults to false and
		// sends "0".
		if (!share.getBoolean("is_man", false)) {
			sex = "0";
		}
		list.add(new BasicNameValuePair("gender", sex));
		list.add(new BasicNameValuePair("age", share.getString("age", "25")));
		list.add(new BasicNameValuePair("deviceuuid", FlyUtil
				.getUniqueID(this)));
		list.add(new BasicNameValuePair("phone",share.getString("phone", null)));
		
		MyHttpAsyncTask asyncTask = new MyHttpAsyncTask(list, listHeaders, null, Constants.METHOD_POST,new MyHttpAsyncTask.AsyncTaskHttpCallBack() {
					@Override
					public void CallBackResult(String result) {
						if (null != result) {
							try {
								Gson gson = new Gson();
								HttpResults<User> resultse = gson.fromJson(result,new TypeToken<HttpResults<User>>() {}.getType());
								// Only recode 1 counts as success: the returned user's fields
								// overwrite the stored profile and "user_login" is set to true.
								// Any other code still opens MainActivity and leaves the
								// preferences as they were, apart from the phone saved earlier.
								if (resultse.getRecode() == 1) {
									SharedPreferences.Editor edit = share.edit();
									User result2 = resultse.getResult();
									edit.putString("user_mail",result2.getEmail());
									edit.putString("key",result2.getLoginKey());
									edit.putString("userid",result2.getId() + "");
									edit.putString("user_name",result2.getNickname());
									edit.putString("brithday",result2.getBirthDate());
									edit.putString("height",result2.getHeight() + "");
									edit.putString("weight",result2.getWeight() + "");
									edit.putString("walk",result2.getStride() + "");
									// A gender of "0" from the server is stored as the string
									// "false" under "sex"; any other value, including null,
									// becomes "true".
									if ("0".equals(result2.getGender())) {
										edit.putString("sex", "false");
									} else {
										edit.putString("sex", "true");
									}
									edit.putBoolean("user_login", true);
									edit.commit();
									Intent intentMain = new Intent(OneTimeCreateSetPhoneActivity.this,MainActivity.class);
									startActivity(intentMain);
									OneTimeCreateSetPhoneActivity.this.finish();
								} else {
									startActivity(new Intent(OneTimeCreateSetPhoneActivity.this,MainActivity.class));
									OneTimeCreateSetPhoneActivity.this.finish();
								}
							} catch (Exception e) {
								System.out.println("登录失败！");
								Intent intentMain = new Intent(OneTimeCreateSetPhoneActivity.this,MainActivity.class);
								startActivity(intentMain);
								OneTimeCreateSetPhoneActivity.this.finish();
							}
						}else {
							Intent intentMain = new Intent(OneTimeCreateSetPhoneActivity.this,MainActivity.class);
							startActivity(intentMain);
							OneTimeCreateSetPhoneActivity.this.finish();
						}
					}
				});
		String url = "http://api.snoreplug.example:8089/snoreplugCloud/infc/user/upuserinfo";
		asyncTask.execute(url);
	}
}
