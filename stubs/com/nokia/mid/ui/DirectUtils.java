/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: it hands out a
 * DirectGraphics that draws through MIDP 2.0's Graphics.drawRegion transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils {

    /**
     * MIDP Sprite transforms for a counter-clockwise rotation of 0, 90, 180 and 270 degrees,
     * without and with a horizontal flip after it.
     */
    private static final int[] ROTATED = {0, 6, 3, 5};
    private static final int[] ROTATED_MIRRORED = {2, 7, 1, 4};

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                boolean flipH = (manipulation & 8192) != 0;
                boolean flipV = (manipulation & 16384) != 0;
                // A vertical flip is a horizontal flip after a further half turn.
                int quarter = ((manipulation & 8191) / 90 + (flipV ? 2 : 0)) % 4;
                int transform = flipH != flipV ? ROTATED_MIRRORED[quarter] : ROTATED[quarter];
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
