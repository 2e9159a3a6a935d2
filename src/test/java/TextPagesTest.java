/*
 * Opens the three text pages from root items 3 to 5 and scrolls the first. It then builds
 * ScrollTextBox objects directly to check how the line count follows from the height, a flag and
 * the width. Each box is sized from Assets.lineHeight, so the expected counts hold for any font
 * height.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

/** Job 3: help, about and credits open their text pages, which scroll and go back. */
public class TextPagesTest {

    private static int scrollOffset() {
        return ((ScrollTextBox) Handset.screenField("dialog")).scrollOffset;
    }

    @Test
    public void eachItemOpensItsPageWhichScrollsAndGoesBack() {
        Handset.launchOnceToRootMenu(() -> { });
        Handset.press(Handset.RIGHT, Handset.RIGHT);
        // The loop starts on item 2 and moves right once per pass, so page p opens from item 2 +
        // p, and back must return there.
        for (int page = 1; page <= 3; page++) {
            Handset.press(Handset.RIGHT, Handset.SELECT);
            Handset.idle();
            assertEquals(page, Handset.menuInt("pageIndex"));
            assertNotNull(Handset.screenField("dialog"));
            if (page == 1) {
                // Three downs and one up leave offset 2, so each key moves one line.
                Handset.press(Handset.DOWN, Handset.DOWN, Handset.DOWN, Handset.UP);
                assertEquals("the help page scrolls", 2, scrollOffset());
                Handset.press(Handset.UP, Handset.UP, Handset.UP);
                assertEquals("and stops at the top", 0, scrollOffset());
            }
            Handset.press(Handset.RIGHT_SOFT);
            Handset.idle();
            assertEquals("back on the menu", 0, Handset.menuInt("pageIndex"));
            assertEquals("at the same item", 2 + page, Handset.menuInt("itemIndex"));
        }
    }

    /** Boxes the game does not build today: page mode, a height that fits the lines, a narrow box. */
    @Test(timeout = 120000)
    public void aBoxPaintsItsLastPageKeepsItsFittedHeightAndBreaksANarrowLine() {
        Handset.launchOnceToRootMenu(() -> { });
        // The height is 2 * 4, plus five lines of lineHeight + 2, less the 2 after the last line;
        // a lineHeight of 12 gives 8 + 70 - 2 = 76.
        int fiveLines = 2 * 4 + 5 * (Assets.lineHeight + 2) - 2;
        ScrollTextBox pages = new ScrollTextBox(1, 176, fiveLines, -1, 0, 0, 0);
        pages.setText("1|2|3|4|5|6|7");
        assertEquals(5, pages.visibleLines);
        pages.scrollOffset = 5;
        pages.paint(Image.createImage(176, 208).getGraphics(), 0, 0);

        // Flag 0x10 marks the fitted-height box, and calling setText twice must leave the height
        // at five lines.
        ScrollTextBox fitted = new ScrollTextBox(0, 176, fiveLines, -1, 0, 0, 0x10);
        fitted.setText("1|2|3|4|5|6|7");
        fitted.setText("1|2|3|4|5|6|7");
        assertEquals(5, fitted.visibleLines);
        assertEquals(fiveLines, fitted.height);

        // A width of 9, the two 4s plus one pixel, has no room for two letters, so "ab" breaks
        // into two lines.
        ScrollTextBox narrow = new ScrollTextBox(0, 2 * 4 + 1, fiveLines, -1, 0, 0, 0);
        narrow.setText("ab");
        assertEquals("a letter a line", 2, narrow.visibleLines);
    }
}
