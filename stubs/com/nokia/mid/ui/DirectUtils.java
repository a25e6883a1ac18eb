package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for Nokia's UI API DirectUtils: hands out a DirectGraphics that converts ARGB 4444
 * pixels and draws them through MIDP 2's Graphics.drawRGB. MicroEmulator's drawRGB ignores the
 * clip and writes alpha instead of blending it, so this one clips, and with transparency skips
 * the pixels whose alpha is 0 and draws the others opaque.
 */
public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
					int x, int y, int width, int height, int manipulation, int format) {
				if (format != 4444) {
					throw new IllegalArgumentException("format " + format);
				}
				int left = Math.max(x, g.getClipX());
				int top = Math.max(y, g.getClipY());
				int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
				int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
				int[] run = new int[Math.max(0, right - left)];
				for (int row = top; row < bottom; row++) {
					int length = 0;
					for (int col = left; col <= right; col++) {
						int p = 0;
						if (col < right) {
							int source = (manipulation & 0x2000) != 0 ? x + width - 1 - col : col - x;
							p = pixels[offset + (row - y) * scanlength + source];
						}
						if (col < right && (!transparency || (p & 0xF000) != 0)) {
							// Each 4-bit colour channel is widened to 8 bits: 0xF becomes 0xFF.
							int rgb = 0xFF000000;
							for (int shift = 0; shift < 12; shift += 4) {
								rgb |= ((p >> shift) & 0xF) * 0x11 << (shift * 2);
							}
							run[length++] = rgb;
						} else if (length > 0) {
							g.drawRGB(run, 0, length, col - length, row, length, 1, false);
							length = 0;
						}
					}
				}
			}
		};
	}
}
