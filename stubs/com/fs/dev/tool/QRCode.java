// Small working replacement of the framework class QRCode, written from its callers.
package com.fs.dev.tool;

import com.google.zxing.qrcode.QRCodeReader;

/**
 * Reads a QR code from an image with ZXing.
 */
public class QRCode extends CodeReader {
	public QRCode() {
		super(new QRCodeReader());
	}
}
