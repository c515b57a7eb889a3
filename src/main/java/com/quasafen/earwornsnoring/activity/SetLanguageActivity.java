/*
 * Lets the user choose one of five interface languages (index 0 automatic, 1 Chinese, 2 English, 3
 * German, 4 Polish) and saves the choice as "set_language" in the app's private preferences.
 * onCreate builds the views, then marks the stored choice. Tapping a row only changes
 * languageIndex in memory and moves the check image. The save label turns the index into a Locale
 * through FlyUtil, applies it to the resources, commits the index, starts MainActivity and then
 * calls ExitManager.exit().
 */
package com.quasafen.earwornsnoring.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.util.ExitManager;
import com.quasafen.earwornsnoring.util.FlyUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

public class SetLanguageActivity extends Activity {

	private ImageView return_back;
	private ImageView auto_img, china_img, english_img, de_img;
	private ImageView polish_img;
	/**
	 * Selected language index, 0 to 4. It keeps the same numbering as the "set_language"
	 * preference and as selimgs.
	 */
	private int languageIndex;
	private SharedPreferences share = null;
	private android.content.SharedPreferences.Editor edit;
	private Configuration config;
	private LinearLayout ly_auto, ly_china, ly_english, ly_de;
	private TypefaceUtil type;
	private LinearLayout ly_polish;
	private TextView title, tv_auto, tv_china, tv_english, tv_deutsch, save;
	/**
	 * Check images in languageIndex order, so selimgs[i] marks index i. This is built at the end
	 * of init.
	 */
	private ImageView[] selimgs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_language);
		share = super.getSharedPreferences("share_earwornsnoring_name",
				MODE_PRIVATE);
		edit = share.edit();
		ExitManager.getInstance().addActivity(this);
		init();
		// Must follow init(), because setDefaultData uses the image views that init looks up.
		setDefaultData();
		// Read once here and changed only by the save click, which cannot fire before onCreate
		// returns.
		config = getResources().getConfiguration();

	}

	private void setDefaultData() {
		// 0 (automatic) when no language has been saved yet.
		languageIndex = share.getInt("set_language", 0);
		if (languageIndex == 1) {
			auto_img.setVisibility(View.INVISIBLE);
			china_img.setVisibility(View.VISIBLE);
			english_img.setVisibility(View.INVISIBLE);
			de_img.setVisibility(View.INVISIBLE);
			polish_img.setVisibility(View.INVISIBLE);
		} else if (languageIndex == 2) {
			auto_img.setVisibility(View.INVISIBLE);
			china_img.setVisibility(View.INVISIBLE);
			english_img.setVisibility(View.VISIBLE);
			de_img.setVisibility(View.INVISIBLE);
			polish_img.setVisibility(View.INVISIBLE);
		} else if (languageIndex == 3) {
			auto_img.setVisibility(View.INVISIBLE);
			china_img.setVisibility(View.INVISIBLE);
			english_img.setVisibility(View.INVISIBLE);
			de_img.setVisibility(View.VISIBLE);
			polish_img.setVisibility(View.INVISIBLE);
		} else if (languageIndex == 4) {
			auto_img.setVisibility(View.INVISIBLE);
			china_img.setVisibility(View.INVISIBLE);
			english_img.setVisibility(View.INVISIBLE);
			de_img.setVisibility(View.INVISIBLE);
			polish_img.setVisibility(View.VISIBLE);
		} else {
			auto_img.setVisibility(View.VISIBLE);
			china_img.setVisibility(View.INVISIBLE);
			english_img.setVisibility(View.INVISIBLE);
			de_img.setVisibility(View.INVISIBLE);
			polish_img.setVisibility(View.INVISIBLE);
		}
	}

	private void init() {
		type = new TypefaceUtil(this);
		title = (TextView) findViewById(R.id.set_language_title);
		tv_auto = (TextView) findViewById(R.id.set_language_auto);
		tv_china = (TextView) findViewById(R.id.set_language_china);
		tv_english = (TextView) findViewById(R.id.set_language_english);
		tv_deutsch = (TextView) findViewById(R.id.set_language_deutsch);
		save = (TextView) findViewById(R.id.set_save_language);
		// Only the title and save label get the Chinese typeface, and only when the current
		// resource locale is Chinese.
		if (isZhs()) {
			title.setTypeface(type.getChinese());
			save.setTypeface(type.getChinese());
		}
		return_back = (ImageView) findViewById(R.id.return_back);
		auto_img = (ImageView) findViewById(R.id.set_language_auto_img);
		china_img = (ImageView) findViewById(R.id.set_language_china_img);
		english_img = (ImageView) findViewById(R.id.set_language_english_img);
		de_img = (ImageView) findViewById(R.id.set_language_deutsch_img);
		polish_img = (ImageView) findViewById(R.id.set_language_polish_img);
		ly_auto = (LinearLayout) findViewById(R.id.ly_set_language_auto);
		ly_china = (LinearLayout) findViewById(R.id.ly_set_language_china);
		ly_english = (LinearLayout) findViewById(R.id.ly_set_language_english);
		ly_de = (LinearLayout) findViewById(R.id.ly_set_language_deutsch);
		ly_polish = (LinearLayout) findViewById(R.id.ly_set_language_polish);
		return_back.setOnClickListener(new OnClickListenerImpl());
		ly_auto.setOnClickListener(new OnClickListenerImpl());
		ly_china.setOnClickListener(new OnClickListenerImpl());
		ly_english.setOnClickListener(new OnClickListenerImpl());
		ly_de.setOnClickListener(new OnClickListenerImpl());
		ly_polish.setOnClickListener(new OnClickListenerImpl());
		save.setOnClickListener(new OnClickListenerImpl());
		selimgs = new ImageView[] { auto_img, china_img, english_img, de_img,
				polish_img };
	}

	private class OnClickListenerImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.return_back:
				// Leaves languageIndex unchanged, so the setLanguageSelImg call after the switch
				// just shows the current mark again.
				ExitManager.getInstance().remove(SetLanguageActivity.this);
				break;
			case R.id.ly_set_language_auto:
				languageIndex = 0;
				break;
			case R.id.ly_set_language_china:
				languageIndex = 1;
				break;
			case R.id.ly_set_language_english:
				languageIndex = 2;
				break;
			case R.id.ly_set_language_deutsch:
				languageIndex = 3;
				break;
			case R.id.ly_set_language_polish:
				languageIndex = 4;
				break;
			case R.id.set_save_language:
				// Changes the Configuration object captured in onCreate, then pushes it to the
				// base context's resources with null display metrics.
				config.locale = FlyUtil.getLanguageLocale(
						SetLanguageActivity.this, languageIndex);
				setLanguageSelImg(languageIndex);
				getBaseContext().getResources().updateConfiguration(config,
						null);
				// commit() writes at once, so StartActivity and the next launch read the new index
				// from "share_earwornsnoring_name".
				edit.putInt("set_language", languageIndex).commit();
				Intent intent = new Intent(SetLanguageActivity.this,
						MainActivity.class);
				// MainActivity is started before ExitManager.exit() runs, so the new screen is
				// queued under the updated configuration.
				SetLanguageActivity.this.startActivity(intent);
				ExitManager.getInstance().exit();
				break;

			default:
				break;
			}
			// Runs after every click, including ids that fall to default, so the visible mark
			// always follows languageIndex.
			setLanguageSelImg(languageIndex);
		}

	}

	/**
	 * 当前系统语言是否为中文
	 */
	private boolean isZhs() {
		// getLanguage() gives the bare language code, such as "zh" for both Chinese scripts, so
		// endsWith("zh") matches either.
		return getResources().getConfiguration().locale.getLanguage()
				.endsWith("zh");
	}

	/**
	 * Shows only the image at index and hides the rest with GONE. For example, index 2 shows
	 * english_img alone, and an index outside 0 to 4 hides all five.
	 */
	private void setLanguageSelImg(int index) {
		int len = selimgs.length;
		for (int i = 0; i < len; i++) {
			if (i == index) {
				selimgs[i].setVisibility(View.VISIBLE);
			} else {
				selimgs[i].setVisibility(View.GONE);
			}

		}
	}

}
