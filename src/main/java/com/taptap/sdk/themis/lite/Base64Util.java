package com.taptap.sdk.themis.lite;

import android.util.Base64;

/**
 * The type Base 64 util.
 */
public class Base64Util {
	/**
	 * 解码
	 *
	 * @param value 待解码字符串
	 * @return 解码后的字符串
	 */
	public static String decode(String value) {
		// Base64.DEFAULT accepts line breaks, and malformed input throws IllegalArgumentException.
		byte[] bytes = Base64.decode(value, Base64.DEFAULT);
		// Bytes become text in the platform default charset, not a fixed one.
		return new String(bytes);
	}
}
