/*
 * Collects a first-run profile (name, sex, age, height, weight, photo), saves it to the
 * share_earwornsnoring_name preferences and moves on to OneTimeCreateSetPhoneActivity. Numeric
 * fields are edited in dialog activities started with request code 101. These reply through
 * onActivityResult with result codes 201 to 203, carrying the new value as a string, or 200 for
 * the photo. The name switches between a TextView and an EditText: tapping the text shows the
 * editor, and dispatchTouchEvent copies the text back when a touch lands outside it.
 */
package com.quasafen.earwornsnoring.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Locale;

import com.quasafen.earwornsnoring.dialog.DialogSetAge;
import com.quasafen.earwornsnoring.dialog.DialogSetHeight;
import com.quasafen.earwornsnoring.dialog.DialogSetWeight;
import com.quasafen.earwornsnoring.dialog.DialogTakePhoto;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

public class CompleteUserInfoActivity extends Activity {
	private SharedPreferences share = null;
	private SharedPreferences.Editor edit;
	private TypefaceUtil type;
	private TextView title,sex_title,age_title,height_title,weight_title,age_unit,height_unit,weight_unit;
	private TextView age,height,weight,tv_name;//年龄、身高、体重、姓名
	/**
	 * Stays true unless the radio group reports the woman button, so an untouched group saves
	 * true.
	 */
	private boolean is_man = true;
	private LinearLayout ly_age,ly_height,ly_weight;
	private EditText ed_name;
	private ImageView user_image, cancle,ok;
	private ImageView default_image;
	private RadioGroup radio_group_sex;
	@TargetApi(Build.VERSION_CODES.KITKAT) @Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) //4.4及以上手机
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.complete_user_info);
		// DeviceInfoActivity reads this same preferences file. This one editor is reused for every
		// save below.
		share = super.getSharedPreferences("share_earwornsnoring_name", Context.MODE_PRIVATE);
		edit = share.edit();
		init();
	}
	
	private void init(){
		type = new TypefaceUtil(this);
		sex_title = (TextView) findViewById(R.id.tv_sex_user_info);
		age_title = (TextView) findViewById(R.id.tv_brithday_user_info);
		height_title = (TextView) findViewById(R.id.tv_height_user_info);
		weight_title = (TextView) findViewById(R.id.tv_weight_user_info);
		title = (TextView) findViewById(R.id.complete_user_info_title);
		age_unit  = (TextView) findViewById(R.id.brithday_user_info_unit);
		height_unit = (TextView) findViewById(R.id.height_user_info_unit);
		weight_unit = (TextView) findViewById(R.id.weight_user_info_unit);
		ly_age = (LinearLayout) findViewById(R.id.user_info_ly1);
		ly_height = (LinearLayout) findViewById(R.id.user_info_ly2);
		ly_weight = (LinearLayout) findViewById(R.id.user_info_ly3);
		radio_group_sex = (RadioGroup) findViewById(R.id.radio_group_sex);
		age = (TextView) findViewById(R.id.user_info_age);
		height = (TextView) findViewById(R.id.user_info_height);
		weight = (TextView) findViewById(R.id.user_info_weight);
		tv_name = (TextView) findViewById(R.id.complete_user_info_tv_name);
		ed_name = (EditText) findViewById(R.id.complete_user_info_ed_name);
		user_image = (ImageView) findViewById(R.id.complete_user_info_image);
		default_image = (ImageView) findViewById(R.id.complete_user_info_image2);
		cancle = (ImageView) findViewById(R.id.complete_cancle);
		ok = (ImageView) findViewById(R.id.complete_ok);
		
		if(isZh()){
			title.setTypeface(type.getChinese());
			sex_title.setTypeface(type.getChinese());
			age_title.setTypeface(type.getChinese());
			age_unit.setTypeface(type.getChinese());
			height_title.setTypeface(type.getChinese());
			weight_title.setTypeface(type.getChinese());
			height_unit.setTypeface(type.getEnglish());
			weight_unit.setTypeface(type.getEnglish());
			tv_name.setTypeface(type.getChinese());
			ed_name.setTypeface(type.getChinese());
			age.setTypeface(type.getEnglish());
			height.setTypeface(type.getEnglish());
			weight.setTypeface(type.getEnglish());
		}
		
		ly_age.setOnClickListener(new OnClickListenerImpl());
		ly_height.setOnClickListener(new OnClickListenerImpl());
		ly_weight.setOnClickListener(new OnClickListenerImpl());
		tv_name.setOnClickListener(new OnClickListenerImpl());
		user_image.setOnClickListener(new OnClickListenerImpl());
		default_image.setOnClickListener(new OnClickListenerImpl());
		cancle.setOnClickListener(new OnClickListenerImpl());
		ok.setOnClickListener(new OnClickListenerImpl());
		
		radio_group_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.user_info_man:
					is_man = true;
					break;
				case R.id.user_info_woman:
					is_man = false;
					break;
				}
			}
		});
	}
	
	private class OnClickListenerImpl implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent dialog_intent = null;
			Intent intent = null;
			switch(v.getId()){
			case R.id.user_info_ly1:
				dialog_intent = new Intent(CompleteUserInfoActivity.this,DialogSetAge.class);
				// Integer.parseInt needs the shown text to be a plain integer, with surrounding
				// spaces trimmed; any other text throws NumberFormatException. The dialog receives
				// the current value to start from.
				dialog_intent.putExtra("age", Integer.parseInt(age.getText().toString().trim()));
				break;
			case R.id.user_info_ly2:
				dialog_intent = new Intent(CompleteUserInfoActivity.this,DialogSetHeight.class);
				dialog_intent.putExtra("height", Integer.parseInt(height.getText().toString().trim()));
				break;
			case R.id.user_info_ly3:
				dialog_intent = new Intent(CompleteUserInfoActivity.this,DialogSetWeight.class);
				dialog_intent.putExtra("weight", Integer.parseInt(weight.getText().toString().trim()));
				break;
			case R.id.complete_user_info_tv_name:
				// Swaps the label for the editor, seeded with the current name. Both intents stay
				// null, so no activity starts for this case.
				tv_name.setVisibility(View.GONE);
				ed_name.setVisibility(View.VISIBLE);
				ed_name.setText(tv_name.getText().toString().trim());
				break;
			case R.id.complete_user_info_image:
			case R.id.complete_user_info_image2:
				dialog_intent = new Intent(CompleteUserInfoActivity.this,DialogTakePhoto.class);
				break;
			case R.id.complete_cancle:	
				intent = new Intent(CompleteUserInfoActivity.this,OneTimeCreateSetPhoneActivity.class);
				// Marks is_start without saving any profile field, then continues to the same next
				// screen as ok.
				edit.putBoolean("is_start", true).commit();
				break;
			case R.id.complete_ok:	//保存基本信息数据
				intent = new Intent(CompleteUserInfoActivity.this,OneTimeCreateSetPhoneActivity.class);
				// Reads tv_name, not ed_name. A tap on ok begins with an ACTION_DOWN that
				// dispatchTouchEvent handles before the click, so if the name editor has focus and
				// the tap lands outside it, the typed name is already in tv_name.
				edit.putString("name", tv_name.getText().toString().trim()).commit();
				// No commit here. is_man is still written because it sits in the same editor and
				// the next commit flushes every pending change.
				edit.putBoolean("is_man", is_man);
				edit.putString("age", age.getText().toString().trim()).commit();
				edit.putString("height", height.getText().toString().trim()).commit();
				edit.putString("weight", weight.getText().toString().trim()).commit();
				edit.putBoolean("is_start", true).commit();
				
				break;
			}
			// Navigation takes priority over a dialog, though each case sets at most one of the
			// two.
			if(intent != null)
				CompleteUserInfoActivity.this.startActivity(intent);
			else 
				if(dialog_intent != null)
					CompleteUserInfoActivity.this.startActivityForResult(dialog_intent, 101);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bRet = false;
		// Only a finger going down can close the name editor; moves and ups skip this check.
		if(MotionEvent.ACTION_DOWN == ev.getAction()) {
			View v = getCurrentFocus();
			if(isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null){
					// The text is copied back only when the input service is available, and it is
					// trimmed, so " abc " becomes "abc".
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					ed_name.setVisibility(View.GONE);
					tv_name.setVisibility(View.VISIBLE);
					tv_name.setText(ed_name.getText().toString().trim());
				}
			}
			bRet = super.dispatchTouchEvent(ev);
		}else {
			// Other actions go straight to the window's view tree and fall back to onTouchEvent
			// when nothing consumes them; super.dispatchTouchEvent is not called for them.
			bRet = getWindow().superDispatchTouchEvent(ev)||onTouchEvent(ev);
		}
		return bRet;
	}

	/**
	 * True only when v is an EditText and the touch lies strictly outside its rectangle in the
	 * window. Example: an EditText at (100, 200) sized 300x50 spans x 100 to 400 and y 200 to 250.
	 * A touch at (50, 220) returns true, one at (150, 220) returns false, and one exactly on x =
	 * 100 also counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top
					+ v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
        return true;
        else
        return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // requestCode is not checked: the result code alone picks the field, and a null data
		 // intent changes nothing.
		 if(data != null){
			 if(resultCode == 200){  //读取拍摄的照片
				 // The photo arrives as a Bitmap under the extra key data. It is shown in place of
				 // the placeholder image, which is hidden.
				 Bitmap bitmap = data.getExtras().getParcelable("data");
				 user_image.setImageBitmap(bitmap);
				 user_image.setVisibility(View.VISIBLE);
				 default_image.setVisibility(View.GONE);
			 }else if(resultCode == 201){ //取出年龄
				 age.setText(data.getStringExtra("age"));
			 }else if(resultCode == 202){
				 height.setText(data.getStringExtra("height"));  //设置身高
			 }else if(resultCode == 203){
				 weight.setText(data.getStringExtra("weight")); //设置体重
			 }
		 }
	}
}
