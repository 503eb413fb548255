/*
 * Turns text into MD5 or SHA-1 digests and formats the bytes as lower-case hex.
 */
package com.norrovex.mobile.android.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests for request signing, as lower-case hex.
 */
public class SignUtil {

	public static String getMd5(String text, String charset) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(charset)));
	}

	public static String getSha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
	}

	public static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff maps the signed byte to 0..255, so -1 gives "ff" rather than a
			// sign-extended value; %02x pads 10 to "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
