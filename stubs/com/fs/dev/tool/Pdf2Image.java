// Small working replacement of the framework class Pdf2Image, written from its callers.
package com.fs.dev.tool;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Renders every page of a PDF to an image with PDFBox.
 */
public class Pdf2Image {
	private final InputStream input;

	public Pdf2Image(InputStream input) {
		this.input = input;
	}

	/** One image a page, or null when the input is no readable PDF. */
	public Image[] getImages() {
		try (PDDocument document = Loader.loadPDF(input.readAllBytes())) {
			PDFRenderer renderer = new PDFRenderer(document);
			BufferedImage[] images = new BufferedImage[document.getNumberOfPages()];
			for (int i = 0; i < images.length; i++) images[i] = renderer.renderImageWithDPI(i, 150);
			return images;
		} catch (Exception ex) {
			return null;
		}
	}
}
