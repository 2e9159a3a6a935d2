import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 3: help, about and credits open their text pages, which scroll and go back. */
public class TextPagesTest {

    private static int scrollOffset() {
        return ((ScrollTextBox) Handset.screenField("dialog")).scrollOffset;
    }

    @Test
    public void eachItemOpensItsPageWhichScrollsAndGoesBack() {
        Handset.launchToMenu(() -> { });
        Handset.press(Handset.RIGHT, Handset.RIGHT);
        for (int page = 1; page <= 3; page++) {
            Handset.press(Handset.RIGHT, Handset.SELECT);
            Handset.idle();
            assertEquals(page, Handset.menuInt("stageIndex"));
            assertNotNull(Handset.screenField("dialog"));
            if (page == 1) {
                Handset.press(Handset.DOWN, Handset.DOWN, Handset.DOWN, Handset.UP);
                assertEquals("the help page scrolls", 2, scrollOffset());
                Handset.press(Handset.UP, Handset.UP, Handset.UP);
                assertEquals("and stops at the top", 0, scrollOffset());
            }
            Handset.press(Handset.RIGHT_SOFT);
            Handset.idle();
            assertEquals("back on the menu", 0, Handset.menuInt("stageIndex"));
            assertEquals("at the same item", 2 + page, Handset.menuInt("itemIndex"));
        }
    }
}
