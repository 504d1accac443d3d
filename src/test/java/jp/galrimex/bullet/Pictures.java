/*
 * Fills every pixel with one RGB value, lets ImageIO pick the format from the file's extension,
 * and only then reopens the written file with ExifInterface to store the orientation tag.
 */
package jp.galrimex.bullet;

import android.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Writes small one-colour image files for the tests, a JPEG with an EXIF orientation if given. */
public class Pictures {
	public static File write(File file, int width, int height, int rgb, int orientation) throws Exception {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		String name = file.getName();
		// ImageIO names its JPEG writer jpeg, so a .jpg extension is rewritten; picked.png stays
		// png.
		ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1).replace("jpg", "jpeg"), file);
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
			exif.saveAttributes();
		}
		return file;
	}
}
