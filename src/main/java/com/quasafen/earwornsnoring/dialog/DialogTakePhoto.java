/*
 * Lets the user get an avatar from the camera or the gallery and hands it back to the caller. Each
 * button starts an external activity for a result with its own request code. onActivityResult
 * turns the answer into a bitmap, shrinks it when its larger side is over PHOTO_SIZE, saves it to
 * the avatar file, and returns it with result code 200 before closing. When no usable image comes
 * back, the dialog stays open so the user can choose again.
 */
package com.quasafen.earwornsnoring.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.app.Constant;
import com.quasafen.earwornsnoring.util.BitmapUtil;
import com.quasafen.earwornsnoring.util.Constants;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Dialog-style activity to take the user photo with the camera or pick it from the gallery. The
 * photo is saved as the avatar (files dir + Constants.SAVEUSERIMAGE) and returned with result
 * code 200 as the Parcelable extra "data".
 */
public class DialogTakePhoto extends Activity implements OnClickListener {

	/** 头像最大边长（像素） */
	private static final int PHOTO_SIZE = 300;

	private Button take_photo, browsing, cancle;
	private TypefaceUtil type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_take_photo);
		type = new TypefaceUtil(this);
		take_photo = (Button) findViewById(R.id.user_info_take_photo);
		browsing = (Button) findViewById(R.id.user_info_browsing);
		cancle = (Button) findViewById(R.id.user_info_take_photo_cancle);
		if (isZh()) {
			take_photo.setTypeface(type.getChinese());
			browsing.setTypeface(type.getChinese());
			cancle.setTypeface(type.getChinese());
		}
		take_photo.setOnClickListener(this);
		browsing.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_take_photo:// 拍照
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Without an output URI, the camera app returns only a small thumbnail in the extras
			// under "data".
			startActivityForResult(camera, Constant.code.resultcodecamera);
			break;
		case R.id.user_info_browsing:// 从相册选择
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pick, Constant.code.resultcodeselectcamera);
			break;
		case R.id.user_info_take_photo_cancle:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or gallery, or a missing reply, returns early without finishing,
		// which leaves the choice dialog open.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == Constant.code.resultcodecamera) {
			// 相机返回的缩略图
			if (data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			}
		} else if (requestCode == Constant.code.resultcodeselectcamera) {
			bitmap = decode(data.getData());
		}
		if (bitmap == null) {
			return;
		}
		// Shrinks only when the larger side is over 300 pixels: a 640 by 480 image is scaled, and
		// a 200 by 150 thumbnail is kept as it is.
		if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > PHOTO_SIZE) {
			bitmap = BitmapUtil.getScalBitmap(bitmap, PHOTO_SIZE, PHOTO_SIZE);
		}
		// 保存头像，主界面菜单从这里读取
		BitmapUtil.save(bitmap, getFilesDir().getAbsolutePath()
				+ Constants.SAVEUSERIMAGE);
		Intent intent = new Intent();
		// The bitmap goes into the result Intent as a Parcelable, and UserInfoActivity reads it
		// back under the same key "data".
		intent.putExtra("data", bitmap);
		setResult(200, intent);
		finish();
	}

	/**
	 * Reads the picked image.
	 */
	private Bitmap decode(Uri uri) {
		// Returns null for a missing URI, an open or read failure, or data that BitmapFactory
		// cannot decode. The caller treats all of these as no image.
		if (uri == null) {
			return null;
		}
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
}
