package com.fs.dev.tool;

import com.google.zxing.oned.MultiFormatOneDReader;

/**
 * Small working replacement of the framework class BarCode, written from its callers: reads a
 * one-dimensional barcode, such as Code 128, from an image with ZXing.
 */
public class BarCode extends CodeReader {
	public BarCode() {
		super(new MultiFormatOneDReader(null));
	}
}
