/*
 * Measures, formats and deletes the app's cache: the internal cache directory always, and the
 * external one only while storage is mounted. Sizes are summed recursively, shown in binary units
 * and compared against a 500 MiB limit.
 */
package ideal.pet.api;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 清除应用缓存的工具通
 * 
 */
public class CacheUtil {
	/**
	 * 计算缓存的大小
	 * 
	 * @param dir
	 */
	public static long getDirSize(File dir) {
		long dirSize = 0;
		try {
			// listFiles returns null for a non-directory or on an I/O error; the resulting
			// exception is caught and the bytes counted so far are returned.
			File[] files = dir.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					dirSize += getDirSize(file); // 递归调用继续统计
				} else {
					dirSize += file.length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dirSize;
	}

	/**
	 * 调整缓存大小的单位
	 * 
	 * @param size
	 */
	public static String formatSize(double size) {
		// Each step divides by 1024 and the first unit under 1 wins: 1536 bytes is 1.5 KB and
		// prints as "1.50KB". Below 1024 the raw double prints, as "512.0Byte".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size + "Byte";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}

	public static boolean isCacheOverLimit(Context context) {
		long totalCacheSize = 0;
		totalCacheSize = getDirSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			totalCacheSize += getDirSize(context.getExternalCacheDir());
		}
		// 500 * 1024 * 1024 is 524,288,000 bytes, well inside int range.
		if (totalCacheSize > 500 * 1024 * 1024) {
			return true;
		}
		return false;
	}

	/**
	 * 获取缓存的大小，这里包括自己应用缓存的大小和sd卡缓存的大小
	 * 
	 * @param context
	 */
	public static String getCacheSizeText(Context context) {
		long totalCacheSize = 0;
		totalCacheSize = getDirSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			totalCacheSize += getDirSize(context.getExternalCacheDir());
		}
		return formatSize(totalCacheSize);
	}

	/**
	 * Deletes depth first and returns false at the first child that fails, leaving the rest in
	 * place. On success the directory itself is deleted too, not only its contents.
	 */
	private static boolean deleteRecursively(File directory) {
		boolean result = false;
		if (directory != null && directory.isDirectory()) {
			String[] children = directory.list();
			for (int i = 0; i < children.length; i++) {
				if (!deleteRecursively(new File(directory, children[i]))) {
					result = false;
					return result;
				}
			}
		}
		result = directory.delete();
		return result;
	}

	/**
	 * 清理缓存
	 * 
	 */
	public static void clearCache(Context context) {
		deleteRecursively(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			deleteRecursively(context.getExternalCacheDir());
		}
	}
}
