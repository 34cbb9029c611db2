package com.solralor.user_client.utils;

import java.security.MessageDigest;

/**
 * MD5 of a password as the server keeps it: 32 lower-case hex digits.
 */
public class md5Interface {

	public static String MD5(String s) {
		try {
			// Hashes the UTF-8 bytes. Null input or any failure returns null.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two digits per byte: -1 gives "ff", 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
