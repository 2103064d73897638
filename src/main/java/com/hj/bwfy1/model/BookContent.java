/*
 * Loads one lesson page into memory. load builds the page path from AppConfig, records the two mp3
 * paths, and decrypts the text, words and details files into strings. The getters return whatever
 * the last load set and are null before the first one.
 */
package com.hj.bwfy1.model;

import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.core.CipherUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public final class BookContent {
	private String words;
	private String text;
	private String details;

	private String wordsAudioPath;
	private String textAudioPath;

	/**
	 * The page number is lessonIndex plus firstPageIndex, so part 3, page 12 reads ".../part3/12_text",
	 * "_words" and "_details". Each file is decrypted whole with cipherKey. A missing file throws
	 * IOException, and fields already set keep their new values.
	 */
	public final void load() throws IOException {
		int pageNo = AppConfig.lessonIndex + AppConfig.firstPageIndex;

		String path = AppConfig.partRoot + AppConfig.partIndex + "/" + pageNo;

		// The audio paths are set before any file is read, so they point at the new page even when
		// a later read fails.
		wordsAudioPath = path + "_words.mp3";
		textAudioPath = path + "_text.mp3";

		BufferedInputStream bInputStream = new BufferedInputStream(
				new FileInputStream(path + "_text"), 8192);

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		// Reads in 1 KB chunks into memory because decrypt needs the whole ciphertext at once.
		byte[] b = new byte[1024];
		int len = 0;
		while (true) {
			len = bInputStream.read(b);
			if (len == -1)
				break;
			byteArrayOutputStream.write(b, 0, len);
		}
		bInputStream.close();
		byte[] dataBytes = byteArrayOutputStream.toByteArray();
		String result = CipherUtils.decrypt(dataBytes, AppConfig.cipherKey);
		text = result;

		byteArrayOutputStream.close();

		// Words and details are read after text, so a missing _words file leaves text from this
		// page but words and details from the previous load.
		bInputStream = new BufferedInputStream(new FileInputStream(path
				+ "_words"), 8192);

		byteArrayOutputStream = new ByteArrayOutputStream();

		b = new byte[1024];
		while (true) {
			len = bInputStream.read(b);
			if (len == -1)
				break;
			byteArrayOutputStream.write(b, 0, len);
		}
		bInputStream.close();
		dataBytes = byteArrayOutputStream.toByteArray();
		result = CipherUtils.decrypt(dataBytes, AppConfig.cipherKey);
		words = result;

		byteArrayOutputStream.close();

		bInputStream = new BufferedInputStream(new FileInputStream(path
				+ "_details"), 8192);

		byteArrayOutputStream = new ByteArrayOutputStream();

		b = new byte[1024];
		while (true) {
			len = bInputStream.read(b);
			if (len == -1)
				break;
			byteArrayOutputStream.write(b, 0, len);
		}
		bInputStream.close();
		dataBytes = byteArrayOutputStream.toByteArray();
		result = CipherUtils.decrypt(dataBytes, AppConfig.cipherKey);
		details = result;

		byteArrayOutputStream.close();
	}

	public final String getTextAudioPath() {
		return textAudioPath;
	}

	public final String getWordsAudioPath() {
		return wordsAudioPath;
	}

	public final String getText() {
		return text;
	}

	public final String getWords() {
		return words;
	}

	public final String getDetails() {
		return details;
	}

}
