package com.rallevio.gunplablog.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 이미지 다운로드와 저장
 */
public class ImageHelper {

	/**
	 * Returns null when the image can't be read, a null URL included.
	 */
	public static Bitmap getImage(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Saves a new file, named by the time, in the public Downloads folder.
	 */
	public static void saveImageToDownloadFolder(Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			throw new IOException("이미지가 없습니다.");
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		save(bitmap, new File(dir, "gunpla_" + System.currentTimeMillis() + ".jpg"));
	}

	/**
	 * Writes the image over one temp file on external storage, where the crop and wallpaper apps
	 * can read it, and returns its path.
	 */
	public static String saveImageToTempFolder(Bitmap bitmap) {
		File file = new File(Environment.getExternalStorageDirectory(), "gunplablog_temp.jpg");
		try {
			save(bitmap, file);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return file.getAbsolutePath();
	}

	private static void save(Bitmap bitmap, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}
}
