/*
 * Runs a saved timed run with 5 left on the clock and a score of 1500 in slot 378 to its end. It
 * enters a name on the letter grid and checks the table row and the saved record. It then opens
 * both tables from the menu, telling them apart by scoreBase: 8 for the level table, 13 for the
 * casual one.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 9: a placing score at the end of a run is named into the table; the menu shows tables. */
public class RankingTest {

    @Test
    public void aPlacingScoreIsNamedIntoTheTableThatTheMenuShows() {
        Handset.launchToMenu(() -> {
            Handset.saveTimedRun(1, 5, 10,
                    "||||||", "||||||", "||||||", "||||||", "||||||", "||||||", "||||||", "||||||", "||||||");
            GameCanvas.writeInt(378, 1500);
        });
        Handset.continueRun(0);
        Handset.startPlay();
        // Puzzle screen 5 is the end of the run; the test also waits for the caption before it
        // presses select.
        Handset.waitFor("the run to end", () -> Handset.puzzleScreen() == 5);
        Handset.waitFor("the caption", () -> Handset.puzzleStatic("animState") == 1);
        Handset.press(Handset.SELECT);
        Handset.waitFor("name entry", () -> GameCanvas.currentScreen instanceof NameEntryScreen);
        Handset.idle();
        assertEquals("the letter grid", 1, Handset.get(NameEntryScreen.class, null, "screenMode"));

        // Down from B lands on I, seven letters on, so the grid rows hold seven letters, and the
        // three selects give A, B and I.
        Handset.press(Handset.SELECT, Handset.RIGHT, Handset.SELECT, Handset.DOWN, Handset.SELECT);
        assertEquals("ABI", Handset.screenField("enteredName").toString());
        // Right soft drops the last letter, and left soft confirms AB into row 1, between 2000 and
        // 1000.
        Handset.press(Handset.RIGHT_SOFT, Handset.LEFT_SOFT);
        Handset.idle();
        assertEquals("the table", 0, Handset.get(NameEntryScreen.class, null, "screenMode"));
        assertEquals("AB", GameCanvas.getString(1));
        assertEquals(1500, GameCanvas.readInt(9));
        // Slot 9 sits at bytes 36 to 39; 1500 is 5 × 256 + 220, so only the two low bytes are
        // used.
        assertEquals("saved", 1500, (Assets.loadRecord()[9 * 4 + 2] & 255) << 8 | Assets.loadRecord()[9 * 4 + 3] & 255);

        Handset.toRootMenu();
        Handset.press(Handset.SELECT, Handset.RIGHT, Handset.SELECT);
        Handset.waitFor("the level table", () -> GameCanvas.currentScreen instanceof NameEntryScreen);
        assertEquals(0, Handset.get(NameEntryScreen.class, null, "screenMode"));
        assertEquals(8, Handset.get(NameEntryScreen.class, null, "scoreBase"));
        Handset.toRootMenu();
        // Right first moves to root item 1, whose row's second item opens the casual table.
        Handset.press(Handset.RIGHT, Handset.SELECT, Handset.RIGHT, Handset.SELECT);
        Handset.waitFor("the casual table", () -> GameCanvas.currentScreen instanceof NameEntryScreen);
        assertEquals(13, Handset.get(NameEntryScreen.class, null, "scoreBase"));
    }
}
