/*
 * Shows a first-launch screen with a looping frame animation and a single button that moves on to
 * the user-info screen. onCreate makes the status and navigation bars translucent on KitKat and
 * later, inflates the layout, wires the views in init, picks a typeface by language in
 * setTitleIcon, then starts the animation; onDestroy stops it.
 */
package com.quasafen.earwornsnoring.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.Locale;

/**
 * 第一次打开应用的界面
 */
public class OneTimeCreateSetInfoActivity extends Activity {
	private ImageView icon,title_icon;
	private Button btn;
	private TypefaceUtil type;
	private AnimationDrawable animationDrawable;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.one_time_create_set_info);
		// init must run first: setTitleIcon reads btn, type and title_icon, and the start call
		// below needs animationDrawable, all of which are assigned there.
		init();
		setTitleIcon();
		animationDrawable.start();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		type = new TypefaceUtil(this);
		title_icon = (ImageView) findViewById(R.id.one_time_create_title);
		icon = (ImageView) findViewById(R.id.one_time_create_icon);
		// The icon is given an animation resource so that getDrawable below returns an
		// AnimationDrawable; a plain image here would make the cast fail.
		icon.setImageResource(R.anim.myanim);
		animationDrawable = (AnimationDrawable) icon.getDrawable();
		btn = (Button) findViewById(R.id.one_time_create_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OneTimeCreateSetInfoActivity.this,
						CompleteUserInfoActivity.class);
				OneTimeCreateSetInfoActivity.this.startActivity(intent);
				// Finishing removes this screen from the back stack, so pressing back on the next
				// screen does not return here.
				OneTimeCreateSetInfoActivity.this.finish();
			}
		});
	}

	public void setTitleIcon() {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		// 设置语言
		if (isZh() == 0) {
			btn.setTypeface(type.getChinese());
			config.locale = Locale.CHINA;
			title_icon.setBackgroundResource(R.drawable.one_time_create_title);
		} else {
			config.locale = Locale.ENGLISH;
			title_icon.setBackgroundResource(R.drawable.one_time_create_title);
		}
	}

	private int isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Returns 0 for a language code ending in "zh" (for example "zh"), and 1 for anything
		// else, such as "en".
		if (language.endsWith("zh"))
			return 0;
		else
			return 1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check skips the stop when the field is already cleared; setting it to null
		// drops this activity's reference to the drawable.
		if (animationDrawable!=null) {
			animationDrawable.stop();
			animationDrawable = null;
		}
	}
}
