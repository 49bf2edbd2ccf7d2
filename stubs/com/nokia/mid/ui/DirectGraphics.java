// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
// members the game calls, drawn with MIDP 2.0 calls on the Graphics it wraps.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectGraphics {
	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/**
	 * Fills the polygon's inside (even-odd rule, pixel centres) with an ARGB colour, blended by its
	 * alpha over what is drawn: an RGB image with alpha over the polygon's bounds, drawn in the
	 * current translation.
	 */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (int i = 0; i < nPoints; i++) {
			minX = Math.min(minX, xPoints[xOffset + i]);
			maxX = Math.max(maxX, xPoints[xOffset + i]);
			minY = Math.min(minY, yPoints[yOffset + i]);
			maxY = Math.max(maxY, yPoints[yOffset + i]);
		}
		int w = maxX - minX, h = maxY - minY;
		if (nPoints < 3 || w < 1 || h < 1) {
			return;
		}
		int[] rgb = new int[w * h];
		for (int py = 0; py < h; py++) {
			double cy = minY + py + 0.5;
			for (int px = 0; px < w; px++) {
				double cx = minX + px + 0.5;
				boolean inside = false;
				for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
					int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
					int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
					if ((yi > cy) != (yj > cy) && cx < xi + (cy - yi) * (xj - xi) / (yj - yi)) {
						inside = !inside;
					}
				}
				if (inside) {
					rgb[py * w + px] = argbColor;
				}
			}
		}
		g.drawImage(Image.createRGBImage(rgb, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
	}
}
