/*
 * Builds a PDF for the scan tests. The first page holds an image of the given code, 300 by 300 for
 * a QR code and 500 by 120 for any other format. Each following page carries one line of text.
 * Text pages are numbered from 2 because the cover is page 1, matching the page numbers the scan
 * tests expect in file names.
 */
package com.fs.dev.post.aps;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

/** Test helper: a scanned document, a cover page carrying a code and pages of text after it. */
public class ScanPdf {
	public static File make(File file, String code, BarcodeFormat format, int textPages) throws Exception {
		try (PDDocument document = new PDDocument()) {
			PDPage cover = new PDPage();
			document.addPage(cover);
			boolean qr = format == BarcodeFormat.QR_CODE;
			var image = LosslessFactory.createFromImage(document,
					MatrixToImageWriter.toBufferedImage(new MultiFormatWriter().encode(code, format, qr ? 300 : 500, qr ? 300 : 120)));
			try (PDPageContentStream content = new PDPageContentStream(document, cover)) {
				// The position 50, 450 is in PDF points from the lower-left corner of the page.
				content.drawImage(image, 50, 450, qr ? 300 : 500, qr ? 300 : 120);
			}
			for (int i = 1; i <= textPages; i++) {
				PDPage page = new PDPage();
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.beginText();
					content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
					content.newLineAtOffset(72, 700);
					content.showText("Page " + (i + 1) + " of the scanned document.");
					content.endText();
				}
			}
			document.save(file);
		}
		return file;
	}
}
