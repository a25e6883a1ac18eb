package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's UI API DirectGraphics: the one call the game makes, drawing 16-bit pixels.
 */
public interface DirectGraphics {

	/**
	 * Draws width x height pixels, read from offset with scanlength shorts a row, at (x, y).
	 * Format 4444 is ARGB 4444; manipulation 0x2000 mirrors the area left to right.
	 */
	void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
			int width, int height, int manipulation, int format);
}
