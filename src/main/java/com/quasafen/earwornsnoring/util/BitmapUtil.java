/*
 * Static file helpers for bitmaps. getBitmap decodes a file or returns null, and save writes a
 * JPEG at quality 100, creating missing parent folders. removeSharedPic deletes a file, and
 * getScalBitmap resizes a bitmap while keeping its aspect ratio. save prints I/O errors instead of
 * throwing them.
 */
package com.quasafen.earwornsnoring.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类：读取、保存、删除、缩放
 */
public class BitmapUtil {

	/**
	 * 读取图片文件，文件不存在或无法解码时返回 null
	 */
	public static Bitmap getBitmap(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 将图片以 JPEG 保存到 path（目录不存在时创建）
	 */
	public static void save(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除分享用的截图
	 */
	public static void removeSharedPic(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 按比例缩放到不超过 width x height
	 */
	public static Bitmap getScalBitmap(Bitmap bitmap, int width, int height) {
		// The smaller ratio wins so both sides fit: 400x200 into 100x100 gives min(0.25, 0.5) =
		// 0.25, so 100x50. A box larger than the bitmap enlarges it.
		float scale = Math.min((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		// Each side is at least 1 pixel, because createScaledBitmap rejects a zero size.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
