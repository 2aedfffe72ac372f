/*
 * Reads and writes images in the app's private files directory. Cached images are keyed by id
 * under two names, the plain id and "c_" plus the id. saveCacheBytes writes the plain name,
 * copyToCache and deleteCacheFile handle the "c_" name, and loadCacheBitmap and cacheFileExists
 * can read either. Backgrounds use the fixed names "bgportrait" and "bglandscape". Failures are
 * swallowed and show only as a null or false result, or as nothing written.
 */
package com.norvezo.etfetion.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageFileUtils {

	/**
	 * 加载缓存图像 <br>.
	 * 
	 * @param context
	 *            the context
	 * @param id
	 *            图片ID
	 * @param grayscale
	 *            是否转换为灰度图
	 * @param preferCustom
	 *            是否优先加载 "c_" 前缀的图片
	 * 
	 * @return the bitmap
	 */
	public static Bitmap loadCacheBitmap(Context context, long id, boolean grayscale, boolean preferCustom) {
		File file = null;
		// For id 7 with preferCustom true, "c_7" is tried first and "7" is the fallback; with
		// preferCustom false, only "7" is tried.
		if (preferCustom) {
			file = new File(context.getFilesDir(), "c_" + id);
		}
		if ((file == null) || (file.exists() != true)) {
			file = new File(context.getFilesDir(), String.valueOf(id));
		}
		if (file.exists() != true) {
			return null;
		}
		// decodeFile gives null for data it cannot decode; when grayscale is false, that null is
		// returned as it is.
		Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (grayscale) {
			if (source == null) {
				return null;
			}
			// RGB_565 has no alpha channel, so transparency in the source is not kept; a
			// saturation of 0 turns each pixel gray.
			Bitmap grayBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(grayBitmap);
			Paint paint = new Paint();
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0.0F);
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			canvas.drawBitmap(source, 0.0F, 0.0F, paint);
			return grayBitmap;
		}
		return source;
	}

	/**
	 * 保存缓存图片。
	 * 
	 * @param context
	 *            Context
	 * @param id
	 *            图片ID
	 * @param data
	 *            图片文件内容
	 */
	public static void saveCacheBytes(Context context, long id, byte[] data) {
		// Null or empty data writes nothing and leaves any earlier file in place; otherwise the
		// file named by the plain id is replaced.
		if ((data != null) && (data.length != 0)) {
			FileOutputStream out = null;
			try {
				out = context.openFileOutput(String.valueOf(id), Context.MODE_PRIVATE);
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				buffer.write(data);
				out.write(buffer.toByteArray());
				out.flush();
				out.close();
				buffer.close();
			} catch (Exception e) {
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

	/**
	 * 删除缓存图片<br>.
	 * 
	 * @param context
	 *            the context
	 * @param id
	 *            图片ID
	 */
	public static void deleteCacheFile(Context context, long id) {
		// Only the "c_" file is removed; the plain-id file stays, so a later loadCacheBitmap with
		// preferCustom falls back to it.
		File file = new File(context.getFilesDir(), "c_" + id);
		if (file.exists()) {
			file.delete();
		}
	}

	public static boolean copyToCache(Context context, long id, String sourceFile) {
		FileOutputStream out = null;
		// A source that cannot be opened fails before the "c_" file is opened, so any existing
		// "c_" file is untouched and false is returned.
		try (FileInputStream in = new FileInputStream(sourceFile)) {
			out = context.openFileOutput("c_" + id, Context.MODE_PRIVATE);
			byte[] buffer = new byte[512];
			while (true) {
				int read = in.read(buffer);
				if (read == -1) {
					break;
				}
				out.write(buffer, 0, read);
			}
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			// A copy that breaks off once the "c_" file is open leaves no partial file behind.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
				context.deleteFile("c_" + id);
			}
		}
		return false;
	}

	public static byte[] readFileBytes(String sourceFile) {
		// The whole file is held in memory. An empty file gives an empty array, and any failure
		// gives null.
		try (FileInputStream in = new FileInputStream(sourceFile)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] temp = new byte[512];
			while (true) {
				int i = in.read(temp);
				if (i == -1) {
					break;
				}
				out.write(temp, 0, i);
			}
			return out.toByteArray();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 缓存图片是否存在<br>.
	 * 
	 * @param context
	 *            the context
	 * @param id
	 *            图片ID
	 * @param custom
	 *            是否检查 "c_" 前缀的图片
	 * 
	 * @return true, if successful
	 */
	public static boolean cacheFileExists(Context context, long id, boolean custom) {
		// Checks a single name only, with no fallback between the two names as in loadCacheBitmap.
		String fileName = null;
		if (custom) {
			fileName = "c_" + id;
		} else {
			fileName = String.valueOf(id);
		}
		File file = new File(context.getFilesDir(), fileName);
		return file.exists();
	}

	/**
	 * 保存背景。
	 * 
	 * @param context
	 * @param data
	 * @param forPortrait
	 * @return true, if successful
	 */
	public static boolean saveBackground(Context context, byte[] data, boolean forPortrait) {

		if ((data == null) || (data.length == 0))
			return false;

		FileOutputStream out = null;
		try {
			// Replaces the earlier background for that orientation; true is returned only after
			// the bytes are written and flushed.
			out = context.openFileOutput(forPortrait ? "bgportrait" : "bglandscape", Context.MODE_PRIVATE);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			buffer.write(data);
			out.write(buffer.toByteArray());
			out.flush();
			out.close();
			buffer.close();
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		return true;
	}

	/**
	 * 复制应用内部文件<br>.
	 * 
	 * @param context
	 *            the context
	 * @param fromName
	 *            源文件名
	 * @param toName
	 *            目标文件名
	 */
	public static void copyFile(Context context, String fromName, String toName) {
		// The resources open in order, so a missing source throws before the target is created;
		// every failure is silent.
		try (FileInputStream in = context.openFileInput(fromName);
				FileOutputStream out = context.openFileOutput(toName, Context.MODE_PRIVATE)) {
			byte[] buffer = new byte[512];
			while (true) {
				int count = in.read(buffer);
				if (count == -1) {
					break;
				}
				out.write(buffer, 0, count);
			}
			out.flush();
		} catch (Exception e) {
		}
	}

	/**
	 * 加载背景图片<br>.
	 * 
	 * @param context
	 *            the context
	 * @param forPortrait
	 *            the for portrait
	 * 
	 * @return the bitmap
	 */
	public static Bitmap loadBackground(Context context, boolean forPortrait) {
		String fileName = forPortrait ? "bgportrait" : "bglandscape";
		// Gives null when the file is absent or cannot be decoded.
		return loadBitmapByName(context, fileName);
	}

	public static Bitmap loadBitmapByName(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		if (file.exists() != true) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * 删除背景图片<br>.
	 * 
	 * @param context
	 *            the context
	 * @param forPortrait
	 *            the for portrait
	 */
	public static void deleteBackground(Context context, boolean forPortrait) {
		String fileName = forPortrait ? "bgportrait" : "bglandscape";
		removeFile(context, fileName);
	}

	/**
	 * Used by deleteBackground; a missing file is not treated as an error.
	 */
	public static void removeFile(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	// Deletes files older than five days; returns how many were deleted.
	public final static int deleteExpiredFiles(File dir) {
		int deleted = 0;
		// A null argument or one that is not a directory gives 0.
		if ((dir == null) || !dir.isDirectory()) {
			return deleted;
		}
		try {
			// Only regular files directly inside dir are checked. Subdirectories are neither
			// entered nor deleted, and a file whose delete fails is not counted.
			File[] files = dir.listFiles();
			for (File file : files) {
				// The cutoff is recomputed from the current time for each file.
				if (file.isFile() && (file.lastModified() < (System.currentTimeMillis() - 432000000L))) {
					if (file.delete()) {
						deleted++;
					}
				}
			}
		} catch (Exception e) {
		}
		return deleted;
	}

}
