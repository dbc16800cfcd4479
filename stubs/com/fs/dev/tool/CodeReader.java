// Part of the small working replacements of the framework classes QRCode and BarCode, written from their callers.
package com.fs.dev.tool;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * Decodes a code on an image with the given ZXing reader and keeps its text.
 */
abstract class CodeReader {
	private final Reader reader;
	private String text = null;

	protected CodeReader(Reader reader) {
		this.reader = reader;
	}

	/** True when a code was decoded on the image; getText then gives its text. */
	public boolean readIn(BufferedImage image) {
		text = null;
		if (image == null) return false;
		try {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
			text = reader.decode(bitmap, Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
			return true;
		} catch (ReaderException ex) {
			return false;
		} finally {
			reader.reset();
		}
	}

	public String getText() {
		return text;
	}
}
