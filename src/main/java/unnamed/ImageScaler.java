/*
 * ImageResizer implements it by nearest-pixel sampling to exact dimensions.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Resizes images; loaded only where the device can post-process images.
 */
public interface ImageScaler {

	Image scale(Image image, int width, int height);
}
