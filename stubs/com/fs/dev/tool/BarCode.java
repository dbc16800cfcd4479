// Small working replacement of the framework class BarCode, written from its callers.
package com.fs.dev.tool;

import com.google.zxing.oned.MultiFormatOneDReader;

/**
 * Reads a one-dimensional barcode, such as Code 128, from an image with ZXing.
 */
public class BarCode extends CodeReader {
	public BarCode() {
		super(new MultiFormatOneDReader(null));
	}
}
