/*
 * Shows one pushed message. The title and body come from the "title" and "msgContent" intent
 * extras, and the back arrow finishes the activity. When the device language matches "zh", the
 * title, the body and the header text all switch to the typeface from TypefaceUtil.getChinese().
 */
package com.quasafen.earwornsnoring.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.Locale;

public class MessageDetailActivity extends Activity {

	private ImageView re_back;
	private TextView title;
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		init();
	}

	private void init() {
		re_back = (ImageView) findViewById(R.id.return_back);
		title = (TextView) findViewById(R.id.message_detail_title);
		content = (TextView) findViewById(R.id.message_detail_content);
		title.setText(getIntent().getStringExtra("title"));
		content.setText(getIntent().getStringExtra("msgContent"));
		re_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Builds one Typeface object and shares it across all three text views instead of fetching
		// it once per view.
		if(isZh()){
			Typeface chinese = new TypefaceUtil(this).getChinese();
			content.setTypeface(chinese);
			title.setTypeface(chinese);
			((TextView)findViewById(R.id.title_name_menu_main)).setTypeface(chinese);
		}
	}
	private boolean isZh() {
	    Locale locale = getResources().getConfiguration().locale;
	    String language = locale.getLanguage();
	    // Tests only the bare language code with endsWith, so "zh" passes and "en" does not. The
	    // locale's region plays no part.
	    if (language.endsWith("zh"))
	        return true;
	    else
	        return false;
	}
}
