package com.hp.hp12cpt;

/**
 * Display mode of the calculator, used to determine the LCD layout.
 * @see calculator
 *
 */
enum eDisplayMode {
     /**
      * LcdView uses Landscape to pick its layout; any other value gets the portrait positions.
      */
     none, Landscape, Portrite
}
