package com.hp.hp12cpt;

/**
 * The DrawingMode enumeration is used to denote how the LCD image should be
 * drawn.
 * 
 */
enum DrawingMode {
	/**
	 * DrawImage, EraseImage and None each name a way the LCD image may be drawn.
	 */
	DrawImage, EraseImage, None;
}
