/*
 * Turns an encrypted file's bytes back into its text in one call and keeps no state between calls.
 */
package com.hj.bwfy1.core;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts the files of a part ("list", "N_text", "N_words", "N_details"): DES/ECB/PKCS5Padding
 * keyed by the first 8 bytes of the key string, UTF-8 text.
 */
public final class CipherUtils {

	/**
	 * Bytes that do not decrypt with the key, such as a damaged file, throw IOException.
	 */
	public static String decrypt(byte[] data, String key) throws IOException {
		try {
			// A key shorter than 8 bytes fails here, and that failure reaches the caller as
			// IOException.
			DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
			// A wrong key or cut-off data fails in doFinal, and that is turned into IOException
			// below.
			return new String(cipher.doFinal(data), "UTF-8");
		} catch (GeneralSecurityException e) {
			throw new IOException("cannot decrypt: " + e.getMessage(), e);
		}
	}
}
