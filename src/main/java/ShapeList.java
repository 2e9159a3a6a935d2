/*
 * Draws vector shapes through the ImageList interface, so code that aligns and draws by index
 * works with lines, rectangles, arcs and polygons. Each shape is an int array: kind in [0], colour
 * in [1], width and height offsets in [2] and [3], then arc angles or polygon point pairs. The
 * reading and drawing methods are overridden to use this array instead of images.
 */
import javax.microedition.lcdui.Graphics;

public final class ShapeList extends ImageList {

    private int[][] shapes;

    public ShapeList() {
        // ImageList's constructor already dispatches to this override, so clear() runs twice.
        clear();
    }

    public final int getCount() {
        return shapes.length;
    }

    public final int getWidth(int index) {
        // A shape spanning w pixels past its origin covers w + 1 pixels, and a negative offset
        // counts the same, e.g. -5 gives 6.
        return Math.abs(shapes[index][2]) + 1;
    }

    public final int getHeight(int index) {
        return Math.abs(shapes[index][3]) + 1;
    }

    public final void clear() {
        shapes = new int[0][];
    }

    /**
     * Grows by one, copying every entry; the given array is stored as is.
     */
    public final void add(int[] shape) {
        int[][] newShapes = shapes;
        shapes = new int[newShapes.length + 1][];
        System.arraycopy(newShapes, 0, shapes, 0, newShapes.length);
        shapes[newShapes.length] = shape;
    }

    public final void draw(Graphics g, int index, int x, int y) {
        drawTransformed(g, index, x, y, 0);
    }

    public final void drawTransformed(Graphics g, int index, int x, int y, int transform) {
        g.setColor(shapes[index][1]);
        int w = shapes[index][2];
        int h = shapes[index][3];
        switch (shapes[index][0]) {
            case 0:
                g.drawLine(x, y, x + w, y + h);
                break;
            case 1:
                Assets.drawRoundRect(g, x, y, w + 1, h + 1, 1, shapes[index][1]);
                break;
            case 2:
                Assets.fillRect(g, x, y, w + 1, h + 1, shapes[index][1]);
                break;
            case 3:
                // Kinds 3 and 4 read the start and arc angles from entries 4 and 5.
                g.drawArc(x, y, w, h, shapes[index][4], shapes[index][5]);
                break;
            case 4:
                g.fillArc(x, y, w, h, shapes[index][4], shapes[index][5]);
                break;
            case 5:
                // The transform argument is reused as the point count, (length - 4) / 2; e.g. a
                // 10-entry shape gives 3 points, each offset by (x, y). Transforms therefore have
                // no effect on shapes.
                transform = shapes[index].length - 4 >> 1;
                int[] xArray = new int[transform];
                int[] yArray = new int[transform];
                for (int i = 0; i < transform; ++i) {
                    xArray[i] = x + shapes[index][(i << 1) + 4];
                    yArray[i] = y + shapes[index][(i << 1) + 5];
                }
                Assets.drawPolygon(g, xArray, yArray, shapes[index][1]);
                break;
            case 6:
                transform = shapes[index].length - 4 >> 1;
                xArray = new int[transform];
                yArray = new int[transform];
                for (int i = 0; i < transform; ++i) {
                    xArray[i] = x + shapes[index][(i << 1) + 4];
                    yArray[i] = y + shapes[index][(i << 1) + 5];
                }
                Assets.fillPolygon(g, xArray, yArray, shapes[index][1]);
        }
    }

    /**
     * Same alignment as ImageList.drawAligned but with no index or null check, so index must be
     * valid.
     */
    public final void drawAligned(Graphics g, int index, int x, int y, int w, int h, int transform, int anchor) {
        int width;
        int height;
        if (transform < 4) {
            width = getWidth(index);
            height = getHeight(index);
        } else {
            height = getWidth(index);
            width = getHeight(index);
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
