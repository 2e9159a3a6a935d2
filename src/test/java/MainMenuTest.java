/*
 * Checks the menu's navigation: the root row of items, the rows that select enters, and the right
 * soft key leaving them. Every test starts from the root menu of a shared launch. For that reason,
 * the last test puts slot 3 back to 0 after changing it.
 */
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 2: walking the menu's rows, entering and leaving them; the keys that do it. */
public class MainMenuTest {


    @Before
    public void atRootMenu() {
        Handset.launchOnceToRootMenu(() -> { });
    }

    /**
     * Both indices are read because a row entered from root item n shows item 0 of row n + 1, for
     * example item 2 leads to row 3.
     */
    private static void assertAt(int row, int item) {
        assertEquals("row", row, Handset.menuInt("rowIndex"));
        assertEquals("item", item, Handset.menuInt("itemIndex"));
    }

    @Test
    public void leftAndRightWalkTheRootRowAndSelectEntersTheRowsThatBackLeaves() {
        // Left from item 0 wraps to item 6, and three rights from there pass through 0 and 1 to 2,
        // so the root row holds seven items.
        Handset.press(Handset.LEFT);
        assertAt(0, 6);
        Handset.press(Handset.RIGHT, Handset.RIGHT, Handset.RIGHT);
        assertAt(0, 2);
        Handset.press(Handset.SELECT);
        assertAt(3, 0);
        Handset.press(Handset.RIGHT_SOFT);
        assertAt(0, 2);
        Handset.press(Handset.LEFT, Handset.SELECT);
        assertAt(2, 0);
        // Right inside row 2 moves along that row, yet back still returns to root item 1, the item
        // the row was entered from.
        Handset.press(Handset.RIGHT, Handset.RIGHT_SOFT);
        assertAt(0, 1);
        Handset.press(Handset.LEFT, Handset.SELECT);
        assertAt(1, 0);
        // The first back reaches (0, 0) and the second changes neither index, so back does nothing
        // on the root row.
        Handset.press(Handset.RIGHT_SOFT, Handset.RIGHT_SOFT);
        assertAt(0, 0);
    }

    @Test
    public void digitKeysMoveAndSelectLikeTheArrowsAndOtherKeysDoNothing() {
        // Digit 6 acts as right, 4 as left and 5 as select; #, *, 7 and 2 leave both indices where
        // they were.
        Handset.press('6', '6');
        assertAt(0, 2);
        Handset.press('4');
        assertAt(0, 1);
        Handset.press('#', '*', '7', '2');
        assertAt(0, 1);
        Handset.press('5');
        assertAt(2, 0);
        // From root item 2, the left soft key enters row 3 just as select would.
        Handset.press(Handset.RIGHT_SOFT, Handset.RIGHT, Handset.LEFT_SOFT);
        assertAt(3, 0);
    }

    /** A record that offers select level and no run to continue: the menu still draws on it. */
    @Test
    public void theMenuDrawsOnTheSelectLevelItem() {
        // With slot 3 at 1, the row under root item 1 carries item code 4 at position 1, which the
        // paint below has to draw.
        GameCanvas.writeInt(3, 1);
        Handset.press(Handset.RIGHT, Handset.RIGHT, Handset.RIGHT, Handset.SELECT, Handset.RIGHT_SOFT);
        Handset.toRootMenu();
        Handset.press(Handset.SELECT, Handset.RIGHT, Handset.RIGHT, Handset.LEFT);
        assertAt(1, 1);
        assertEquals(4, ((int[][]) Handset.screenField("rowItems"))[1][1]);
        Handset.idle();
        // The paint into a 240 by 320 image runs the draw path for that item; the test passes as
        // long as it throws nothing.
        GameCanvas.instance.paint(Image.createImage(240, 320).getGraphics());
        // Slot 3 goes back to 0 so that later tests on the shared launch see the record as it was.
        GameCanvas.writeInt(3, 0);
    }
}
