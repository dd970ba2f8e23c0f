package com.hp.hp12cpt;

/**
 * the LcdStatusIndicators enum is used to map the 11 status bits into named
 * constants.
 * 
 * 
 */
enum LcdStatusIndicators {
	/**
	 * The ordinal of each constant is its index in the 11-character status string, so the order
	 * must match that string.
	 */
	LCDDRIVER_ANNUN_NEG, LCDDRIVER_ANNUN_UNDO, LCDDRIVER_ANNUN_RPN, LCDDRIVER_ANNUN_ALG, LCDDRIVER_ANNUN_BRACKET, LCDDRIVER_ANNUN_F, LCDDRIVER_ANNUN_G, LCDDRIVER_ANNUN_BEGIN, LCDDRIVER_ANNUN_DMY, LCDDRIVER_ANNUN_C, LCDDRIVER_ANNUN_PRGM,
}
