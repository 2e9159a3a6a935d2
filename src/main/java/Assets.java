import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Shared by every screen: the run flags and frame clock, random numbers, the save record, the
 * image pack, drawing, text and music.
 */
public final class Assets {

    public static MIDlet midlet;
    public static boolean quit = false;
    public static boolean paused = false;
    /**
     * Milliseconds per frame; GameCanvas sets it from frameDelay on every screen change.
     */
    public static int frameInterval = 66;
    public static int timeScale;
    /**
     * Height of the current font.
     */
    public static int lineHeight;

    private static final String RECORD_STORE = "GameData";
    private static final Font[] FONTS = {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)
    };
    private static final Random random = new Random();
    private static Font font;
    private static byte[][] pak;
    private static MusicPlayer[] music = new MusicPlayer[3];

    static {
        setFont(0);
    }

    private Assets() {
    }

    public static int nextRandom() {
        return random.nextInt() >>> 1;
    }

    /**
     * The save record, or null when none has been written yet.
     */
    public static byte[] loadRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE, false);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    public static void saveRecord(byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    /**
     * A pack holds an int count, then each image as an int length and its PNG bytes.
     */
    private static byte[][] readPak(String name) {
        try {
            DataInputStream in = new DataInputStream(Assets.class.getResourceAsStream(name));
            byte[][] entries = new byte[in.readInt()][];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = new byte[in.readInt()];
                in.readFully(entries[i]);
            }
            in.close();
            return entries;
        } catch (IOException e) {
            return null;
        }
    }

    public static void openPak(String name) {
        pak = readPak(name);
    }

    /**
     * Image index of the open pack.
     */
    public static Image getImage(int index) {
        return Image.createImage(pak[index], 0, pak[index].length);
    }

    /**
     * Image index of the pack name, leaving the open pack as it is.
     */
    public static Image loadImage(String name, int index) {
        byte[] entry = readPak(name)[index];
        return Image.createImage(entry, 0, entry.length);
    }

    /**
     * A resource image, or null when it cannot be read.
     */
    public static Image getImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            return null;
        }
    }

    public static int rgb(int r, int g, int b) {
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
        g.setColor(argb & 0xffffff);
        g.fillRect(x, y, w, h);
    }

    /**
     * Blends the colour over what is there by its alpha byte.
     */
    public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        drawRGB(g, pixels, x, y, w, h);
    }

    /**
     * MicroEmulator's drawRGB does not clip, so only the part inside the clip is passed on.
     */
    private static void drawRGB(Graphics g, int[] pixels, int x, int y, int w, int h) {
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        int right = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
        if (left < right && top < bottom) {
            g.drawRGB(pixels, (top - y) * w + left - x, w, left, top, right - left, bottom - top, true);
        }
    }

    public static void drawRoundRect(Graphics g, int x, int y, int w, int h, int arc, int argb) {
        g.setColor(argb & 0xffffff);
        g.drawRoundRect(x, y, w, h, arc, arc);
    }

    /**
     * An outline thickness px wide inside the box.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int thickness, int argb) {
        g.setColor(argb & 0xffffff);
        for (int i = 0; i < thickness; i++) {
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
    }

    public static void drawPolygon(Graphics g, int[] xs, int[] ys, int argb) {
        g.setColor(argb & 0xffffff);
        for (int i = 0; i < xs.length; i++) {
            int next = (i + 1) % xs.length;
            g.drawLine(xs[i], ys[i], xs[next], ys[next]);
        }
    }

    /**
     * Filled as a fan of triangles from the first point, which covers a convex polygon.
     */
    public static void fillPolygon(Graphics g, int[] xs, int[] ys, int argb) {
        g.setColor(argb & 0xffffff);
        for (int i = 1; i + 1 < xs.length; i++) {
            g.fillTriangle(xs[0], ys[0], xs[i], ys[i], xs[i + 1], ys[i + 1]);
        }
    }

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy) {
        g.drawRegion(img, sx, sy, w, h, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws img scaled to width (height in proportion), centred on the box the whole image fills
     * at (x, y) and drop px lower, at the opacity level / full (opaque once level reaches full).
     */
    public static void drawFaded(Graphics g, Image img, int x, int y, int width, int drop, int full, int level) {
        int imageWidth = img.getWidth();
        int imageHeight = img.getHeight();
        int height = imageHeight * width / imageWidth;
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] source = new int[imageWidth * imageHeight];
        img.getRGB(source, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        int alpha = Math.min(255, 255 * level / full);
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int pixel = source[row * imageHeight / height * imageWidth + col * imageWidth / width];
                pixels[row * width + col] = (pixel >>> 24) * alpha / 255 << 24 | pixel & 0xffffff;
            }
        }
        drawRGB(g, pixels, x + (imageWidth - width >> 1), y + (imageHeight - height >> 1) + drop, width, height);
    }

    public static void setFont(int index) {
        font = FONTS[index];
        lineHeight = font.getHeight();
    }

    public static int textWidth(String text) {
        return font.stringWidth(text);
    }

    /**
     * Where a run of the given length starts in a box, by anchor bits: before (left or top) at
     * the start, after (right or bottom) at the end, else centred.
     */
    private static int align(int start, int size, int length, int anchor, int before, int after) {
        if ((anchor & before) != 0) {
            return start;
        } else if ((anchor & after) != 0) {
            return start + size - length;
        }
        return start + (size - length >> 1);
    }

    /**
     * Text in the current font with a one-pixel outline, aligned in the box by anchor (4 left, 8
     * right, 16 top, 32 bottom, else centred). flags carries no meaning and is not read.
     */
    public static void drawText(Graphics g, String text, int colour, int outlineColour, int x, int y, int w, int h, int flags, int anchor) {
        int left = align(x, w, font.stringWidth(text), anchor, 4, 8);
        int top = align(y, h, font.getHeight(), anchor, 16, 32);
        g.setFont(font);
        g.setColor(outlineColour & 0xffffff);
        g.drawString(text, left - 1, top, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, left + 1, top, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, left, top - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, left, top + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(colour & 0xffffff);
        g.drawString(text, left, top, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Text drawn from glyph images: character c is image c - firstChar, spacing px apart;
     * characters without an image are left out. Aligned in the box like the font form.
     */
    public static void drawText(Graphics g, ImageList glyphs, char firstChar, int spacing, String text, int x, int y, int w, int h, int anchor) {
        int width = -spacing;
        int height = 0;
        for (int i = 0; i < text.length(); i++) {
            int glyph = text.charAt(i) - firstChar;
            if (glyph >= 0 && glyph < glyphs.getCount()) {
                width += glyphs.getWidth(glyph) + spacing;
                height = Math.max(height, glyphs.getHeight(glyph));
            }
        }
        int left = align(x, w, width, anchor, 4, 8);
        int top = align(y, h, height, anchor, 16, 32);
        for (int i = 0; i < text.length(); i++) {
            int glyph = text.charAt(i) - firstChar;
            if (glyph >= 0 && glyph < glyphs.getCount()) {
                glyphs.draw(g, glyph, left, top);
                left += glyphs.getWidth(glyph) + spacing;
            }
        }
    }

    /**
     * Plays music track i (/music{i}.wav) once at the saved sound level (slot 0); nothing when
     * the sound is off.
     */
    public static void playMusic(int track) {
        int level = GameCanvas.readInt(0);
        if (level != 0) {
            if (music[track] == null) {
                music[track] = new MusicPlayer("/music" + track + ".wav", "audio/x-wav", 1);
            }
            music[track].setVolume(33 * level + 1);
            music[track].play();
        }
    }
}
