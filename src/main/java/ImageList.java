/*
 * Keeps an ordered, growable array of images addressed by index and draws one at a point, with one
 * of eight transforms through DirectGraphics, or aligned inside a box. drawAligned works out the
 * transformed size and the anchored corner, then hands off to drawTransformed, which a subclass
 * can override; ShapeList reuses the same layout with vector shapes.
 */
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageList {

    private Image[] images;
    /**
     * Indexed 0..7 by drawTransformed's transform argument; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final short[] transforms = {
        0, 16384, 8192, 24576, 16474, 270, 90, 8282
    };

    public ImageList() {
        clear();
    }

    public int getCount() {
        return images.length;
    }

    public int getWidth(int index) {
        return images[index].getWidth();
    }

    public int getHeight(int index) {
        return images[index].getHeight();
    }

    public void clear() {
        images = new Image[0];
    }

    /**
     * Each add copies the whole array into one a slot longer, so n adds cost O(n²) copies; the
     * order of adds fixes each image's index.
     */
    public final void add(Image img) {
        Image[] newImages = new Image[images.length + 1];
        System.arraycopy(images, 0, newImages, 0, images.length);
        newImages[images.length] = img;
        images = newImages;
    }

    public void draw(Graphics g, int index, int x, int y) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the image's top-left corner.
        g.drawImage(images[index], x, y, 20);
    }

    public void drawTransformed(Graphics g, int index, int x, int y, int transform) {
        DirectUtils.getDirectGraphics(g).drawImage(images[index], x, y, 20, transforms[transform]);
    }

    /**
     * An out-of-range index or a null entry draws nothing. Transforms 4..7 swap width and height. Bits 4/8 align
     * left/right and 16/32 top/bottom; otherwise the image is centred, e.g. 117 wide box and 17
     * wide image gives x + 50.
     */
    public void drawAligned(Graphics g, int index, int x, int y, int w, int h, int transform, int anchor) {
        if (index >= 0 && index < images.length && images[index] != null) {
            int width;
            int height;
            if (transform < 4) {
                width = getWidth(index);
                height = getHeight(index);
            } else {
                width = getHeight(index);
                height = getWidth(index);
            }
            int drawX;
            if ((anchor & 4) != 0) {
                drawX = x;
            } else if ((anchor & 8) != 0) {
                drawX = x + w - width;
            } else {
                drawX = x + (w - width >> 1);
            }
            int drawY;
            if ((anchor & 16) != 0) {
                drawY = y;
            } else if ((anchor & 32) != 0) {
                drawY = y + h - height;
            } else {
                drawY = y + (h - height >> 1);
            }
            drawTransformed(g, index, drawX, drawY, transform);
        }
    }
}
