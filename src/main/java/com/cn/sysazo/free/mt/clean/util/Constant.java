/*
 * Holds the row menu positions and two size helpers: one formats byte counts in powers of 1024,
 * the other reads the data partition's total size.
 */
package com.cn.sysazo.free.mt.clean.util;

import android.os.Environment;
import android.os.StatFs;

import java.text.DecimalFormat;

public class Constant {
	/** Positions of the items of R.array.menu, the row menu. */
	public static final int Menu_Check_All = 0;
	public static final int Menu_Start_Application = 1;
	public static final int Menu_Delete_Application = 2;
	public static final int Menu_Application_Info = 3;
	public static final int Menu_Execute_Cancel = 4;

	/**
	 * Bytes as a short text, for example 1572864 gives "1.50MB".
	 */
	public static String formatFileSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		// Below 1024 the raw count is shown with no decimals, so 1023 gives "1023B"; DecimalFormat
		// follows the default locale for the decimal mark.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / 1048576.0) + "MB";
		}
		return format.format(size / 1073741824.0) + "GB";
	}

	/**
	 * The size in bytes of the data partition.
	 */
	public static long getEnvironmentSize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Cast to long before multiplying, since the int product of block count and block size
		// overflows past 2 GB.
		return (long) stat.getBlockCount() * stat.getBlockSize();
	}
}
