/*
 * A stateless one-way digest of a password into 32 hex characters, where the same input always
 * gives the same text.
 */
package com.hj.login.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PasswordCipher {

	// The password as the sign-in service takes it: MD5 of its UTF-8 bytes, lower-case hex
	public static String encrypt(String password) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] digest = md5.digest(password.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff keeps each byte between 0 and 255, so -1 prints "ff" instead of
			// "ffffffff".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
