// Small working replacement of the framework class StringEncrypter, written from its callers.
package com.fs.dev.encrypt;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the hex card id read from a scanned code into its text.
 */
public class StringEncrypter {
	public static String fromHex(String hex) {
		if (hex == null) return null;
		String text = hex.trim();
		if (text.length() % 2 != 0) throw new IllegalArgumentException("Invalid hex text : " + hex);
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
