/*
 * Scales the image file args[0] to args[2] by args[3] pixels in RGB and writes it as JPEG to
 * args[1]-args[4].jpg; failures are printed rather than thrown.
 */
package com.caldabex.base.comm.server.piconvert;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

final class JpegConverter implements Converter {
	public final void convert(Object... args) {
		String localFileName=(String)args[0];
		String name=(String)args[1];
		int width=(Integer)args[2],
			height=(Integer)args[3];
		long timestamp=(Long)args[4];
		try {
			BufferedImage img = ImageIO.read(new File(localFileName));
			BufferedImage bufImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics g = bufImage.getGraphics();
			// The image is stretched to the exact size, so its aspect ratio is not kept.
			g.drawImage(img, 0, 0, width, height, null);
			g.dispose();
			//上传文件随后删除，图片另取名
			ImageIO.write(bufImage, "JPEG", new File(name + "-" + timestamp + ".jpg"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
