/*
 * Splash screen that applies the saved language, fades in the loading view over 1.5 s and starts
 * PushService. When the fade ends without a stored "key", it goes to first-time setup. With a key,
 * it asks LocationUtil for a location, and locationCallBack posts a key login to the server. A
 * recode of 1 either overwrites local profile preferences from the server or uploads the local
 * profile, depending on "upuserstate", and the upload path continues through userinfoCallBack. A
 * recode of 0 clears the key and reopens setup, and every other result goes to MainActivity.
 */
package com.quasafen.earwornsnoring.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.amap.api.location.AMapLocation;
import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.entity.User;
import com.quasafen.earwornsnoring.service.PushService;
import com.quasafen.earwornsnoring.util.Constants;
import com.quasafen.earwornsnoring.util.FlyUtil;
import com.quasafen.earwornsnoring.util.HttpResults;
import com.quasafen.earwornsnoring.util.LocationUtil;
import com.quasafen.earwornsnoring.util.MyHttpAsyncTask;
import com.quasafen.earwornsnoring.util.UpUserinfoService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class StartActivity extends Activity implements LocationUtil.LocationCallBack,
		UpUserinfoService.UpUserinfoCallBack {
	private Animation myAnimation_Alpha;
	private SharedPreferences share = null;
	private android.content.SharedPreferences.Editor edit;
	private View view;
	private List<BasicNameValuePair> list;

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = super.getSharedPreferences("share_earwornsnoring_name",
				MODE_PRIVATE);
		edit = share.edit();
		// These window flags exist only from API 19, which is why onCreate carries @TargetApi.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			
		}
		view = getLayoutInflater().inflate(R.layout.start_loading, null);
		setContentView(view);
		// Must follow setContentView because setLanguage sets the background on view.
		setLanguage();
		setAnimation();
		startService(new Intent(this, PushService.class));
	}

	private void setAnimation() {
		// Fades from 10% to full opacity in 1500 ms. The login flow starts only in onAnimationEnd.
		myAnimation_Alpha = new AlphaAnimation(0.1f, 1.0f);
		myAnimation_Alpha.setDuration(1500);
		myAnimation_Alpha.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A stored login key means the device has signed in before. The location result
				// returns through locationCallBack, which starts the login.
				if (share.getString("key", null) != null) {
					LocationUtil util = new LocationUtil(StartActivity.this,
							StartActivity.this);
					util.init(-1);
				} else {
					Intent intent = new Intent(StartActivity.this,
							OneTimeCreateSetInfoActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		view.startAnimation(myAnimation_Alpha);
	}

	/**
	 * 画面语言设置
	 */
	private void setLanguage() {
		int lgindex = share.getInt("set_language", 0);
		Configuration config = getResources().getConfiguration();
		config.locale = FlyUtil.getLanguageLocale(StartActivity.this, lgindex);
		view.setBackgroundResource(R.drawable.bg_loading);
		// Unlike SetLanguageActivity, this passes the current display metrics along with the
		// updated locale.
		getBaseContext().getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
	}

	@Override
	public void locationCallBack(AMapLocation location) {
		System.out.println("定位地址");
		loginKey(location);
	}

	/**
	 * 登录服务器
	 * 
	 * @param location
	 */
	public void loginKey(AMapLocation location) {
		// A local list that hides the unused field of the same name. Each call builds its own
		// parameters.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("clientType", "1"));
		// With a null location, only clientType, deviceuuid and loginKey are sent.
		if (location != null) {
			list.add(new BasicNameValuePair("location", location.getAddress()));
			list.add(new BasicNameValuePair("latitude", location.getLatitude()
					+ ""));
			list.add(new BasicNameValuePair("longitude", location
					.getLongitude() + ""));
		}
		list.add(new BasicNameValuePair("deviceuuid", FlyUtil
				.getUniqueID(StartActivity.this)));
		String key = share.getString("key", null);
		// The key may be null here. In that case the task below is built but never executed.
		list.add(new BasicNameValuePair("loginKey", key));
		MyHttpAsyncTask task = new MyHttpAsyncTask(list, null, null, Constants.METHOD_POST,
				new MyHttpAsyncTask.AsyncTaskHttpCallBack() {

					@Override
					public void CallBackResult(final String result) {
						// 处理服务器返回的登录结果：1则更新本地用户信息或上传本地信息，0则没有该用户
						if (result == null || "3".equals(result)
								|| "4".equals(result)) {
							// A null response or the codes "3" and "4" go to MainActivity without
							// touching stored preferences.
							startActivity(new Intent(StartActivity.this,
									MainActivity.class));
							finish();
						} else {
							try {
								System.out.println(result);
								// The TypeToken keeps the generic User type, so getResult()
								// returns a User rather than a raw map.
								HttpResults<User> hr = new Gson()
										.fromJson(
												result,
												new TypeToken<HttpResults<User>>() {
												}.getType());
								if (hr.getRecode() == 1) {
									// Defaults to true, so unless "upuserstate" is set to false,
									// server data replaces the local profile.
									if (share.getBoolean("upuserstate", true)) {
										User user = hr.getResult();
										// Numeric fields are stored as strings by appending "",
										// matching how the upload branch reads them back with
										// parseInt and parseFloat.
										edit.putString("userid",
												user.getId() + "");
										edit.putString("user_mail",
												user.getEmail());
										edit.putString("key",
												user.getLoginKey());
										edit.putString("user_name",
												user.getNickname());
										edit.putString("brithday",
												user.getBirthDate());
										edit.putString("height",
												user.getHeight() + "");
										edit.putString("weight",
												user.getWeight() + "");
										edit.putString("walk",
												user.getStride() + "");
										if ("0".equals(user.getGender())) {
											edit.putString("sex", "false");
										} else {
											edit.putString("sex", "true");
										}
										edit.putBoolean("user_login", true);
										edit.commit();
										froword();
									} else {
										// Builds the upload from local preferences with defaults
										// of height 170, weight 60 and age 25. A non-numeric
										// stored value makes parse throw, and the catch below then
										// sends the user to MainActivity.
										User user = new User();
										user.setNickname(share.getString("name",
												null));
										user.setHeight(Integer.parseInt(share
												.getString("height", "170")));
										user.setWeight(Float.parseFloat(share
												.getString("weight", "60")));
										// is_man true becomes gender 1, and false or absent
										// becomes 0.
										user.setGender(share.getBoolean(
												"is_man", false) ? (short) 1
												: 0);
										user.setAge(Integer.parseInt(share
												.getString("age", "25")));
										user.setPhone(share.getString("phone",
												null));
										UpUserinfoService httpUpUserinfo = new UpUserinfoService(
												StartActivity.this);
										// The upload reports back through userinfoCallBack, which
										// continues to MainActivity.
										httpUpUserinfo.upUserinfo(user, FlyUtil
												.getUniqueID(StartActivity.this),
												share);
									}
								} else if (hr.getRecode() == 0)
								// 没有该用户
								{
									// Removes the key with a fresh editor, so the next launch
									// takes the setup path.
									share.edit().remove("key").commit();
									Intent intent = new Intent(
											StartActivity.this,
											OneTimeCreateSetInfoActivity.class);
									startActivity(intent);
									finish();
								} else {
									froword();
								}
							} catch (Exception e) {
								// Any JSON or preference parsing error in this callback lands
								// here, and the app continues to MainActivity.
								System.out.println("登录失败！");
								e.printStackTrace();
								startActivity(new Intent(StartActivity.this,
										MainActivity.class));
								finish();
							}
						}
					}
				});
		// Without a key there is nothing to log in with, so the request is skipped and
		// MainActivity opens directly.
		if (key == null) {
			startActivity(new Intent(StartActivity.this, MainActivity.class));
			finish();
		} else {
			task.execute("http://api.earcloud.example:8089/earCloud/infc/user/keyLogin");
		}
	}

	@Override
	public void userinfoCallBack(int recode) {
		froword();
	}

	/**
	 * Common exit for the login paths. finish() removes the splash from the back stack.
	 */
	public void froword() {
		startActivity(new Intent(StartActivity.this, MainActivity.class));
		finish();
	}

}
