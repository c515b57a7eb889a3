/*
 * Shows the help screen. When the device language is Chinese, it applies the Chinese typeface from
 * TypefaceUtil to the title and to every TextView listed in HELP_IDS, and the back arrow closes
 * the screen. onCreate must set the layout before init runs, because init looks up its views in
 * that layout.
 */
package com.quasafen.earwornsnoring.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.Locale;

/**
 * View-帮助界面：六条帮助，每条一个标题和一段内容
 */
public class HelpActivity extends Activity {
	/**
	 * View ids of the help text blocks. They are used only to set the typeface, so a new block
	 * needs its id added here to get the Chinese font.
	 */
	private static final int[] HELP_IDS = { R.id.help1, R.id.help2,
			R.id.help3, R.id.help4, R.id.help5, R.id.help6, R.id.help7,
			R.id.help8, R.id.help9, R.id.help10, R.id.help11, R.id.help12 };
	private ImageView return_back;
	private TextView title;
	private TypefaceUtil type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		init();
	}

	private void init() {
		type = new TypefaceUtil(this);
		return_back = (ImageView) findViewById(R.id.return_back);
		title = (TextView) findViewById(R.id.title_name_menu_main);
		if (isZh()) {
			title.setTypeface(type.getChinese());
			for (int id : HELP_IDS) {
				((TextView) findViewById(id)).setTypeface(type.getChinese());
			}
		}
		return_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		return false;
	}
}
