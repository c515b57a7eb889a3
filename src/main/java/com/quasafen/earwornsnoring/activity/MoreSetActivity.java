/*
 * Lets the user adjust two integer settings stored as "sensitivity" and "strong" in the
 * "share_earwornsnoring_name" preferences. Each SeekBar saves its progress with commit() only when
 * the user lifts their finger. It then sends the "broadcase.quasafen.delicacy" broadcast so that
 * receivers can pick up the new values. On a "zh" locale, the title and all eight labels switch to
 * the Chinese typeface.
 */
package com.quasafen.earwornsnoring.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.Locale;

public class MoreSetActivity extends Activity {

	private SeekBar sensitivity;
	private SeekBar strong;// 干扰灵敏度，干扰强度
	private SharedPreferences share = null;
	private SharedPreferences.Editor edit;
	private ImageView return_back;

	private TextView tv_sensitivity;
	private TextView tv_sensitivity_low;
	private TextView tv_sensitivity_mid;
	private TextView tv_sensitivity_high;  
	private TextView tv_strong;
	private TextView tv_strong_low;
	private TextView tv_strong_mid;
	private TextView tv_strong_high;
	private TextView title;
	private TypefaceUtil type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_set);
		share = super.getSharedPreferences("share_earwornsnoring_name",
				Activity.MODE_PRIVATE);
		// One Editor serves both seek bar listeners. commit() writes synchronously before each
		// broadcast goes out.
		edit = share.edit();
		init();
		// setDefaultData runs after init, so the stored value overwrites the value minus one that
		// init set. Example: a stored 3 shows 2 briefly, then 3.
		setDefaultData();

	}

	private void setDefaultData() {
		// Falls back to 0 when nothing has been saved yet.
		sensitivity.setProgress(share.getInt("sensitivity", 0)); // 干扰灵敏度
		strong.setProgress(share.getInt("strong", 0)); // 干扰强度
	}
	private boolean isZh() {
	    Locale locale = getResources().getConfiguration().locale;
	    String language = locale.getLanguage();
	    if (language.endsWith("zh"))
	        return true;
	    else
	        return false;
	}
	private void init() {
		type = new TypefaceUtil(this);

		title = (TextView)findViewById(R.id.title_name_menu_main);
		tv_sensitivity = (TextView)findViewById(R.id.more_set_sensitivity);
		tv_sensitivity_low = (TextView)findViewById(R.id.more_set_sensitivity_low);
		tv_sensitivity_mid = (TextView)findViewById(R.id.more_set_sensitivity_mid);
		tv_sensitivity_high = (TextView)findViewById(R.id.more_set_sensitivity_high);
		tv_strong = (TextView)findViewById(R.id.more_set_strong);
		tv_strong_low = (TextView)findViewById(R.id.more_set_strong_low);
		tv_strong_mid = (TextView)findViewById(R.id.more_set_strong_mid);
		tv_strong_high = (TextView)findViewById(R.id.more_set_strong_high);  
		
		if(isZh()){
			title.setTypeface(type.getChinese());
			tv_sensitivity.setTypeface(type.getChinese());
			tv_sensitivity_high.setTypeface(type.getChinese());
			tv_sensitivity_low.setTypeface(type.getChinese());
			tv_sensitivity_mid.setTypeface(type.getChinese());
			tv_strong.setTypeface(type.getChinese());
			tv_strong_high.setTypeface(type.getChinese());
			tv_strong_low.setTypeface(type.getChinese());
			tv_strong_mid.setTypeface(type.getChinese());
		}
		sensitivity = (SeekBar) findViewById(R.id.more_set_seek_bar_sensitivity);
		strong = (SeekBar) findViewById(R.id.more_set_seek_bar_strong);
		return_back = (ImageView) findViewById(R.id.return_back);

		
		return_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreSetActivity.this.finish();

			}
		});

		// Sets the stored value minus one. With nothing saved this requests -1, which SeekBar
		// clamps to 0.
		sensitivity.setProgress(share.getInt("sensitivity", 0)-1); // 干扰灵敏度

		sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Writing only in onStopTrackingTouch means a whole drag produces one save and one
				// broadcast, not one per step.
				edit.putInt("sensitivity", seekBar.getProgress()).commit();
				sendBroadcast(new Intent("broadcase.quasafen.delicacy"));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		strong.setProgress(share.getInt("strong", 0)-1); // 干扰强度

		strong.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Same rule as the sensitivity bar: one save and one broadcast at the end of each
				// drag.
				edit.putInt("strong", seekBar.getProgress()).commit();
				sendBroadcast(new Intent("broadcase.quasafen.delicacy"));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}
}
