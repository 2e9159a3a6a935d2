/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the drawImage
 * that the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /**
     * manipulation is a sum of 8192 (horizontal flip), 16384 (vertical flip) and a rotation of 90,
     * 180 or 270 degrees counter-clockwise; the rotation is applied first.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
