import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 2: walking the menu's rows, entering and leaving them; the keys that do it. */
public class MainMenuTest {


    @Before
    public void atRootMenu() {
        Handset.launchOnceToRootMenu(() -> { });
    }

    private static void assertAt(int row, int item) {
        assertEquals("row", row, Handset.menuInt("stageIndex2"));
        assertEquals("item", item, Handset.menuInt("itemIndex"));
    }

    @Test
    public void leftAndRightWalkTheRootRowAndSelectEntersTheRowsThatBackLeaves() {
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
        Handset.press(Handset.RIGHT, Handset.RIGHT_SOFT);
        assertAt(0, 1);
        Handset.press(Handset.LEFT, Handset.SELECT);
        assertAt(1, 0);
        Handset.press(Handset.RIGHT_SOFT, Handset.RIGHT_SOFT);
        assertAt(0, 0);
    }

    @Test
    public void digitKeysMoveAndSelectLikeTheArrowsAndOtherKeysDoNothing() {
        Handset.press('6', '6');
        assertAt(0, 2);
        Handset.press('4');
        assertAt(0, 1);
        Handset.press('#', '*', '7', '2');
        assertAt(0, 1);
        Handset.press('5');
        assertAt(2, 0);
        Handset.press(Handset.RIGHT_SOFT, Handset.RIGHT, Handset.LEFT_SOFT);
        assertAt(3, 0);
    }
}
