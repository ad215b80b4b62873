/*
 * Resizes an image to any width and height by nearest-neighbour sampling of its ARGB pixels, and
 * returns a new image with alpha kept.
 */
package com.malcolmsoft.powergrasp;

import javax.microedition.lcdui.Image;

import unnamed.ImageScaler;

/**
 * Scales an image by taking the nearest source pixel for each new one.
 */
public final class ImageResizer implements ImageScaler {

	public Image scale(final Image image, final int width, final int height) {
		int sourceWidth = image.getWidth();
		int sourceHeight = image.getHeight();
		int[] source = new int[sourceWidth * sourceHeight];
		image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
		int[] result = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Integer division maps each target row and column down to a source one; e.g. a
			// 100-wide source scaled to 40 takes columns 0, 2, 5, 7 and so on.
			int row = y * sourceHeight / height * sourceWidth;
			for (int x = 0; x < width; x++) {
				result[y * width + x] = source[row + x * sourceWidth / width];
			}
		}
		return Image.createRGBImage(result, width, height, true);
	}
}
