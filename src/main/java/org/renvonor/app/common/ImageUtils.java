package org.renvonor.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具: bitmaps cached in the app's files folder or written to a full path.
 */
public class ImageUtils {

	/**
	 * 读取程序files目录中的图片, null when missing or undecodable.
	 */
	public static Bitmap getBitmap(Context context, String fileName) {
		return BitmapFactory.decodeFile(new File(context.getFilesDir(), fileName).getAbsolutePath());
	}

	/**
	 * 写图片文件到程序files目录
	 */
	public static void saveImage(Context context, String fileName, Bitmap bitmap)
			throws IOException {
		saveImage(context, new File(context.getFilesDir(), fileName).getAbsolutePath(), bitmap, 100);
	}

	/**
	 * 写图片文件(JPEG) to the full path, making its folders.
	 */
	public static void saveImage(Context context, String filePath, Bitmap bitmap, int quality)
			throws IOException {
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} finally {
			fos.close();
		}
	}

	/**
	 * 写图片文件到SD卡, the same as saveImage with a full path.
	 */
	public static void saveImageToSD(Context ctx, String filePath, Bitmap bitmap, int quality)
			throws IOException {
		saveImage(ctx, filePath, bitmap, quality);
	}
}
