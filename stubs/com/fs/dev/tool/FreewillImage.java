// Plain stand-in for the framework class FreewillImage, written from its callers: the maker's .fsg image format can't be had.
package com.fs.dev.tool;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * The maker's .fsg image format can't be had, so saveImageAsFsg writes the image to the stream as
 * PNG.
 */
public class FreewillImage {
	public void saveImageAsFsg(Image image, OutputStream output) throws IOException {
		BufferedImage buffered;
		if (image instanceof BufferedImage) {
			buffered = (BufferedImage) image;
		} else {
			buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
			buffered.getGraphics().drawImage(image, 0, 0, null);
		}
		ImageIO.write(buffered, "png", output);
	}
}
