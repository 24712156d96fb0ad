/*
 * Computes the lowercase hex MD5 of a string's UTF-8 bytes and rethrows any digest error
 * unchecked; time holds Unix seconds, read once when the class loads.
 */
package cn.lorvaria.survivalwartwobox.util;

import java.security.MessageDigest;

/**
 * MD5 签名
 */
public class Md5Tool {
	public static String keyvalue = "";
	public static String time = String.valueOf(System.currentTimeMillis() / 1000);

	public static String md5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking with 0xFF turns a negative byte such as -1 into 255, so each byte prints
				// as exactly two digits, giving 32 characters.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
