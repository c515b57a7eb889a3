/*
 * Edits the user's profile and avatar. onCreate opens the private preferences, builds the views in
 * init and then fills them in setDefaultData, so saved values appear before any edit. Name and
 * phone are edited in place by swapping a TextView for an EditText, and sex uses a single-choice
 * dialog. Age, height, weight and photo each open a dialog-style activity with request code 101,
 * and onActivityResult tells the replies apart by result code. save checks the phone, writes the
 * preferences, starts the upload with this activity as callback and closes at once.
 */
package com.quasafen.earwornsnoring.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasafen.earwornsnoring.dialog.DialogSetAge;
import com.quasafen.earwornsnoring.dialog.DialogSetHeight;
import com.quasafen.earwornsnoring.dialog.DialogSetWeight;
import com.quasafen.earwornsnoring.dialog.DialogTakePhoto;
import com.quasafen.earwornsnoring.entity.User;
import com.quasafen.earwornsnoring.util.BitmapUtil;
import com.quasafen.earwornsnoring.util.Constants;
import com.quasafen.earwornsnoring.util.FlyUtil;
import com.quasafen.earwornsnoring.util.ToastUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;
import com.quasafen.earwornsnoring.util.UpUserinfoService;

import java.util.Locale;

/**
 * View-个人资料：修改姓名、性别、年龄、身高、体重、手机号和头像。保存时写入与
 * CompleteUserInfoActivity 相同的配置项，并上传到服务器，然后返回 RESULT_OK。
 */
public class UserInfoActivity extends Activity implements
		UpUserinfoService.UpUserinfoCallBack {
	/**
	 * Preferences file whose keys name, is_man, age, height, weight, phone and upuserstate are
	 * read and written here.
	 */
	private SharedPreferences share = null;
	private TypefaceUtil type;
	private ToastUtil toast;
	private ImageView return_back, user_image, default_image;
	private TextView send, title, image_title, name_title, sex_title, age_title,
			height_title, weight_title, phone_title, age_unit, height_unit,
			weight_unit;
	private TextView tv_name, sex, age, height, weight, tv_phone;// 姓名、性别、年龄、身高、体重、手机号
	private EditText ed_name, ed_phone;
	private LinearLayout ly_sex, ly_age, ly_height, ly_weight;
	/**
	 * Current sex choice. setDefaultData loads it from the preferences, chooseSex changes it and
	 * save writes it. true shows the man string and uploads gender 1.
	 */
	private boolean is_man = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		share = super.getSharedPreferences("share_earwornsnoring_name",
				Context.MODE_PRIVATE);
		toast = new ToastUtil(this);
		init();
		setDefaultData();
	}

	private void init() {
		type = new TypefaceUtil(this);
		return_back = (ImageView) findViewById(R.id.return_back);
		title = (TextView) findViewById(R.id.title_name_menu_main);
		send = (TextView) findViewById(R.id.user_info_send);
		image_title = (TextView) findViewById(R.id.complete_user_info_image_title);
		user_image = (ImageView) findViewById(R.id.complete_user_info_image);
		default_image = (ImageView) findViewById(R.id.complete_user_info_image2);
		name_title = (TextView) findViewById(R.id.complete_user_info_tv_name_title);
		tv_name = (TextView) findViewById(R.id.complete_user_info_tv_name);
		ed_name = (EditText) findViewById(R.id.complete_user_info_ed_name);
		ly_sex = (LinearLayout) findViewById(R.id.user_info_ly4);
		sex_title = (TextView) findViewById(R.id.user_info_sex_title);
		sex = (TextView) findViewById(R.id.user_info_sex);
		ly_age = (LinearLayout) findViewById(R.id.user_info_ly1);
		age_title = (TextView) findViewById(R.id.user_info_age_title);
		age = (TextView) findViewById(R.id.user_info_age);
		age_unit = (TextView) findViewById(R.id.user_info_age_unit);
		ly_height = (LinearLayout) findViewById(R.id.user_info_ly2);
		height_title = (TextView) findViewById(R.id.user_info_height_title);
		height = (TextView) findViewById(R.id.user_info_height);
		height_unit = (TextView) findViewById(R.id.user_info_height_unit);
		ly_weight = (LinearLayout) findViewById(R.id.user_info_ly3);
		weight_title = (TextView) findViewById(R.id.user_info_weight_title);
		weight = (TextView) findViewById(R.id.user_info_weight);
		weight_unit = (TextView) findViewById(R.id.user_info_weight_unit);
		phone_title = (TextView) findViewById(R.id.complete_user_info_tv_phone_title);
		tv_phone = (TextView) findViewById(R.id.complete_user_info_tv_phone);
		ed_phone = (EditText) findViewById(R.id.complete_user_info_ed_phone);

		// Labels and names get the Chinese face, while numbers, units and the phone number get the
		// English one. On other locales the layout's own fonts are kept.
		if (isZh()) {
			title.setTypeface(type.getChinese());
			send.setTypeface(type.getChinese());
			image_title.setTypeface(type.getChinese());
			name_title.setTypeface(type.getChinese());
			tv_name.setTypeface(type.getChinese());
			ed_name.setTypeface(type.getChinese());
			sex_title.setTypeface(type.getChinese());
			sex.setTypeface(type.getChinese());
			age_title.setTypeface(type.getChinese());
			age_unit.setTypeface(type.getChinese());
			height_title.setTypeface(type.getChinese());
			weight_title.setTypeface(type.getChinese());
			phone_title.setTypeface(type.getChinese());
			height_unit.setTypeface(type.getEnglish());
			weight_unit.setTypeface(type.getEnglish());
			age.setTypeface(type.getEnglish());
			height.setTypeface(type.getEnglish());
			weight.setTypeface(type.getEnglish());
			tv_phone.setTypeface(type.getEnglish());
			ed_phone.setTypeface(type.getEnglish());
		}

		return_back.setOnClickListener(new OnClickListenerImpl());
		send.setOnClickListener(new OnClickListenerImpl());
		user_image.setOnClickListener(new OnClickListenerImpl());
		default_image.setOnClickListener(new OnClickListenerImpl());
		tv_name.setOnClickListener(new OnClickListenerImpl());
		tv_phone.setOnClickListener(new OnClickListenerImpl());
		ly_sex.setOnClickListener(new OnClickListenerImpl());
		ly_age.setOnClickListener(new OnClickListenerImpl());
		ly_height.setOnClickListener(new OnClickListenerImpl());
		ly_weight.setOnClickListener(new OnClickListenerImpl());
	}

	/** 显示已保存的资料和头像 */
	private void setDefaultData() {
		// Missing keys fall back to empty text for name and phone, true for sex, and the default
		// strings for age, height and weight, so a first run shows the defaults.
		tv_name.setText(share.getString("name", ""));
		is_man = share.getBoolean("is_man", true);
		setSexText();
		age.setText(share.getString("age",
				getString(R.string.complete_user_info_default_age)));
		height.setText(share.getString("height",
				getString(R.string.complete_user_info_default_height)));
		weight.setText(share.getString("weight",
				getString(R.string.complete_user_info_default_weight)));
		tv_phone.setText(share.getString("phone", ""));
		// This is the avatar file that DialogTakePhoto saves. With no readable file the bitmap is
		// null, and the image views stay as the layout set them.
		Bitmap bitmap = BitmapUtil.getBitmap(getFilesDir().getAbsolutePath()
				+ Constants.SAVEUSERIMAGE);
		if (bitmap != null) {
			showImage(bitmap);
		}
	}

	private void setSexText() {
		sex.setText(is_man ? R.string.user_info_man : R.string.user_info_woman);
	}

	/**
	 * Shows the photo and hides the placeholder. Both views share one click case, so either one
	 * opens the photo dialog.
	 */
	private void showImage(Bitmap bitmap) {
		user_image.setImageBitmap(bitmap);
		user_image.setVisibility(View.VISIBLE);
		default_image.setVisibility(View.GONE);
	}

	private class OnClickListenerImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Stays null for actions handled on this screen. Only the four dialog cases set it,
			// and all of them start with the same request code, 101, because the reply is told
			// apart by result code.
			Intent dialog_intent = null;
			switch (v.getId()) {
			case R.id.return_back:
				finish();
				break;
			case R.id.user_info_send:
				save();
				break;
			case R.id.complete_user_info_image:
			case R.id.complete_user_info_image2:
				dialog_intent = new Intent(UserInfoActivity.this,
						DialogTakePhoto.class);
				break;
			// 点击文字后换成输入框
			case R.id.complete_user_info_tv_name:
				edit(tv_name, ed_name);
				break;
			case R.id.complete_user_info_tv_phone:
				edit(tv_phone, ed_phone);
				break;
			case R.id.user_info_ly4:
				chooseSex();
				break;
			case R.id.user_info_ly1:
				dialog_intent = new Intent(UserInfoActivity.this,
						DialogSetAge.class);
				// Each picker starts at the shown value, or at its fallback (30, 170 or 60) when
				// the text does not parse as a number.
				dialog_intent.putExtra("age", toInt(age, 30));
				break;
			case R.id.user_info_ly2:
				dialog_intent = new Intent(UserInfoActivity.this,
						DialogSetHeight.class);
				dialog_intent.putExtra("height", toInt(height, 170));
				break;
			case R.id.user_info_ly3:
				dialog_intent = new Intent(UserInfoActivity.this,
						DialogSetWeight.class);
				dialog_intent.putExtra("weight", toInt(weight, 60));
				break;
			}
			if (dialog_intent != null) {
				startActivityForResult(dialog_intent, 101);
			}
		}
	}

	/**
	 * Hides the text and shows the input holding its trimmed text, with focus. Nothing is written
	 * back to the TextView, so from then on text() reads the EditText.
	 */
	private void edit(TextView tv, EditText ed) {
		tv.setVisibility(View.GONE);
		ed.setVisibility(View.VISIBLE);
		ed.setText(tv.getText().toString().trim());
		ed.requestFocus();
	}

	/** 正在编辑时取输入框的内容，否则取文字 */
	private String text(TextView tv, EditText ed) {
		// The visibility of the EditText tells whether edit() has switched this field to editing.
		if (ed.getVisibility() == View.VISIBLE) {
			return ed.getText().toString().trim();
		}
		return tv.getText().toString().trim();
	}

	/** The stored weight may come back from the server as a float ("60.0"). */
	private int toInt(TextView tv, int def) {
		// Parses as a float and truncates toward zero, so "72.9" gives 72. Blank or non-numeric
		// text gives def.
		return (int) toFloat(tv, def);
	}

	private float toFloat(TextView tv, float def) {
		try {
			return Float.parseFloat(tv.getText().toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void chooseSex() {
		String[] items = { getString(R.string.user_info_man),
				getString(R.string.user_info_woman) };
		new AlertDialog.Builder(this).setTitle(R.string.user_info_set_sex)
				.setSingleChoiceItems(items, is_man ? 0 : 1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Item 0 is the man string, so which == 0 selects man. The dialog
								// opened with the current choice already checked.
								is_man = which == 0;
								setSexText();
								dialog.dismiss();
							}
						}).show();
	}

	/** 保存资料并上传 */
	private void save() {
		// An empty phone is accepted. Any other value must pass FlyUtil.isMobileNum, or a toast is
		// shown and nothing is saved or uploaded.
		String phone = text(tv_phone, ed_phone);
		if (!FlyUtil.isMobileNum(phone) && !TextUtils.isEmpty(phone)) {
			toast.getToast(R.string.phone_num_err_alert);
			return;
		}
		String name = text(tv_name, ed_name);
		SharedPreferences.Editor edit = share.edit();
		edit.putString("name", name);
		edit.putBoolean("is_man", is_man);
		// Age, height and weight are stored as the displayed text, while the upload below sends
		// parsed numbers with fallbacks. A non-numeric text is therefore kept locally but sent as
		// 30, 170 or 60.
		edit.putString("age", age.getText().toString().trim());
		edit.putString("height", height.getText().toString().trim());
		edit.putString("weight", weight.getText().toString().trim());
		edit.putString("phone", phone);
		// commit writes synchronously, so the preferences hold the new values before the upload
		// starts and before the caller sees RESULT_OK.
		edit.commit();

		User user = new User();
		user.setNickname(name);
		user.setHeight(toInt(height, 170));
		user.setWeight(toFloat(weight, 60));
		// Gender is sent as 1 for man and 0 for woman, which User keeps as the string "1" or "0".
		user.setGender(is_man ? (short) 1 : 0);
		user.setAge(toInt(age, 30));
		user.setPhone(phone);
		new UpUserinfoService(this).upUserinfo(user,
				FlyUtil.getUniqueID(this), share);
		// The result and finish do not wait for the upload. Its outcome arrives later through
		// userinfoCallBack.
		setResult(RESULT_OK);
		finish();
	}

	/** 上传失败时记下，下次启动时上传本地资料，而不是取服务器上的 */
	@Override
	public void userinfoCallBack(int recode) {
		// upuserstate is true only for return code 1, so any other code marks the upload as
		// failed. Codes 4 and 3 also show a timeout or no-network toast.
		share.edit().putBoolean("upuserstate", recode == 1).commit();
		if (recode == 4) {
			toast.getToast(R.string.network_connection_timeout);
		} else if (recode == 3) {
			toast.getToast(R.string.please_connect_network);
		}
	}

	/**
	 * The dialogs call finish without setResult when cancelled, so data is null and nothing
	 * changes. Only the four result codes that the dialogs set are handled, and the request code
	 * is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200 头像，201 年龄，202 身高，203 体重
		if (data != null) {
			if (resultCode == 200) {
				// DialogTakePhoto has already saved this bitmap to the avatar file, so only the
				// view is updated here.
				Bitmap bitmap = data.getExtras().getParcelable("data");
				showImage(bitmap);
			} else if (resultCode == 201) {
				// The dialogs return the picked number as a String extra under the same key that
				// was used to start them.
				age.setText(data.getStringExtra("age"));
			} else if (resultCode == 202) {
				height.setText(data.getStringExtra("height"));
			} else if (resultCode == 203) {
				weight.setText(data.getStringExtra("weight"));
			}
		}
	}

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		return false;
	}
}
