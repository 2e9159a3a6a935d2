/*
 * Draws into a 60 x 30 off-screen image cleared to black and measures the box of lit pixels. This
 * checks where Assets places sprite text and outlined font text for each anchor, and that the pack
 * the game opens holds images 0 to 201.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Text and sprite text placed by anchor, and the image pack. */
public class DrawingTest {

    private static Image canvas;
    private static Graphics g;

    @BeforeClass
    public static void launch() {
        Handset.launch("memory");
        canvas = Image.createImage(60, 30);
        g = canvas.getGraphics();
    }

    private static void clear() {
        g.setColor(0);
        g.fillRect(0, 0, 60, 30);
    }

    /** {left, top, right, bottom} of the pixels that are not black. */
    private static int[] drawn() {
        int[] pixels = new int[60 * 30];
        canvas.getRGB(pixels, 0, 60, 0, 0, 60, 30);
        // Starts inverted so that any lit pixel shrinks it; an all-black image returns {60, 30,
        // -1, -1}.
        int[] box = {60, 30, -1, -1};
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) != 0) {
                box[0] = Math.min(box[0], i % 60);
                box[1] = Math.min(box[1], i / 60);
                box[2] = Math.max(box[2], i % 60);
                box[3] = Math.max(box[3], i / 60);
            }
        }
        return box;
    }

    private static void assertSpriteText(int anchor, int left, int top) {
        ImageList digits = new ImageList();
        // Images 124 and 125 serve as '0' and '1'. '-' comes before '0', so its index is negative
        // and it is skipped, leaving 8 + 1 + 8 = 17 px.
        digits.add(Assets.getImage(124));
        digits.add(Assets.getImage(125));
        clear();
        Assets.drawText(g, digits, '0', 1, "0-1", 0, 0, 60, 30, anchor);
        int[] box = drawn();
        assertEquals("left, anchor " + anchor, left, box[0]);
        assertEquals("top, anchor " + anchor, top, box[1]);
        assertEquals("two 8 x 12 glyphs 1 px apart", 16, box[2] - box[0]);
        assertEquals(11, box[3] - box[1]);
    }

    @Test
    public void spriteTextIsAlignedByAnchorBits() {
        // Anchor 40 is right and bottom: 60 - 17 = 43 and 30 - 12 = 18. Anchor 10 is right plus
        // bit 2, which no edge reads, so top is (30 - 12) >> 1 = 9. Anchor 17 is top with left
        // centred at (60 - 17) >> 1 = 21, and 6 is left and centred.
        assertSpriteText(40, 43, 18);
        assertSpriteText(10, 43, 9);
        assertSpriteText(17, 21, 0);
        assertSpriteText(6, 0, 9);
    }

    @Test
    public void fontTextIsAlignedByAnchorBits() {
        int width = Assets.textWidth("W");
        clear();
        // White text with an opaque-black outline, which vanishes on the black ground so only the
        // glyph is measured; flags 16 is not read.
        Assets.drawText(g, "W", -1, -16777216, 0, 0, 60, 30, 16, 40);
        int[] box = drawn();
        assertTrue("right", box[2] >= 60 - 2 && box[0] >= 60 - width - 1);
        assertTrue("bottom", box[3] > 30 - Assets.lineHeight / 2 && box[1] >= 30 - Assets.lineHeight - 1);
        clear();
        // Anchor 3 sets no edge bit, so both axes centre; the tolerance allows for the glyph not
        // filling its cell.
        Assets.drawText(g, "W", -1, -16777216, 0, 0, 60, 30, 16, 3);
        box = drawn();
        assertTrue("centred", Math.abs(box[0] + box[2] - 59) <= 2 && box[1] > 0 && box[3] < 29);
    }

    @Test
    public void theImagePackHoldsImagesZeroTo201() {
        for (int i = 0; i <= 201; i++) {
            assertTrue(Assets.getImage(i).getWidth() > 0);
        }
        assertEquals("a board cell", 20, Assets.getImage(76).getWidth());
        assertEquals("the time bar", 106, Assets.getImage(199).getHeight());
        assertEquals(5, Assets.loadImage("/pic.pak", 199).getWidth());
        try {
            // The pack has 202 entries, so index 202 falls off the array.
            Assets.getImage(202);
            fail("there is no image 202");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}
