/*
 * Names for the four corners of the screen.
 */
package com.seldezo.ui;

enum ScreenCorner {
    TOP_LEFT
  , TOP_RIGHT
  , BOTTOM_LEFT
  , BOTTOM_RIGHT
}
