/*
 * Formats a byte count as whole kilobytes below 1 MB (1536 gives "1K"), otherwise as megabytes
 * with one decimal.
 */
package com.mc.caronline.utils;

public class FormatUtil {
	public static String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}
}
