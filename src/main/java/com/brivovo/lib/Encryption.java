package com.brivovo.lib;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing helpers.
 */
public class Encryption {
	/**
	 * Returns the SHA-1 digest of the text's UTF-8 bytes as 40 lower-case hex digits.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] hash = md.digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : hash) {
			// Masking to 0..255 stops negative bytes from sign-extending; %02x pads 0x0a to "0a",
			// so 20 bytes give 40 digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
