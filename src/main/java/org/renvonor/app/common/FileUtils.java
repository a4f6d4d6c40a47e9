package org.renvonor.app.common;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 根据文件绝对路径获取文件名: the part after the last '/', "" for null or empty.
	 */
	public static String getFileName(String filePath) {
		if (filePath == null || filePath.length() == 0)
			return "";
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}
}
