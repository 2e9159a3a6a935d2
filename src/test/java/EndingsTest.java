/*
 * Plays saved runs to their end. The last timed firework clears the stage and leads to the next
 * level's tips, casual ignitions spend or earn matches, the casual level climbs with ignitions,
 * and an empty match count ends the run at the name table. The caption helper and the Handset
 * waits follow the puzzle's screen numbers and counters from frame to frame.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** How levels and runs end in both modes. */
public class EndingsTest {

    private static final String V = "||||||";

    @Before
    public void atRootMenu() {
        // Sets both modes' level slots to 1, on the first launch only.
        Handset.launchOnceToRootMenu(() -> {
            GameCanvas.writeInt(2, 1);
            GameCanvas.writeInt(388, 1);
        });
    }

    /** Waits for the stage caption to hold, and sends it off with a key. */
    private static void dismissCaption(int screen) {
        // Screen 4 is a cleared stage and 5 a finished run; animState 1 is the caption standing
        // still, when a key is taken.
        Handset.waitFor("the caption", () -> Handset.puzzleScreen() == screen && Handset.puzzleStatic("animState") == 1);
        Handset.press(Handset.SELECT);
    }

    @Test
    public void theLastFireworkClearsTheStageCoinsBuyUpgradesAndTheNextLevelStarts() {
        // One firework left and 5 coins: the row-4 path launches it and ends the stage.
        Handset.saveTimedRun(1, 900, 1, V, V, V, V, "------", V, V, V, V);
        GameCanvas.writeInt(380, 5);
        Handset.continueRun(0);
        Handset.startPlay();
        dismissCaption(4);
        Handset.waitFor("the results", () -> Handset.puzzleStatic("animState") == -1);
        assertEquals("5 coins buy one upgrade", 0, Handset.puzzleStatic("pendingBonus"));
        Handset.waitFor("the upgrade to land", () -> Handset.fireworkLevels() == 1);
        Handset.press(Handset.SELECT);
        Handset.waitFor("the next level's tips", () -> Handset.puzzleScreen() == 6);
        assertEquals(2, GameCanvas.readInt(2));
        assertEquals("level 2 launches 11", 11, GameCanvas.readInt(382));
        // 120 s in frames less one: with 66 ms, 120000 / 66 = 1818, stored as 1817.
        assertEquals("with 120 s", 120000 / Assets.frameInterval - 1, GameCanvas.readInt(379));
    }

    @Test
    public void casualIgnitionsByRotationCostMatchesAndNoMatchesLeftEndsTheRun() {
        // Row 2 is complete from the start and burns without a key, while row 4 waits for its
        // vertical tile to be turned. With one match, the paid ignition leaves none.
        Handset.saveCasualRun(1, 1, 0, V, V, "------", V, "---|--", V, V, V, V);
        Handset.continueRun(1);
        Handset.startPlay();
        Handset.waitFor("the cascade", () -> Handset.puzzleStatic("lineCount") == 1);
        Handset.settle();
        assertEquals("a path the player did not make is free", 1, Handset.puzzleStatic("skillPoints"));
        Handset.press(Handset.SELECT);
        Handset.waitFor("the ignition", () -> Handset.puzzleStatic("lineCount") == 2);
        assertEquals("a rotation's ignition costs a match", 0, Handset.puzzleStatic("skillPoints"));
        Handset.waitFor("the run to end", () -> Handset.puzzleScreen() == 5);
        // Slot 388 is the casual level, and 0 there means no run to continue.
        assertEquals("no casual run to continue", 0, GameCanvas.readInt(388));
        dismissCaption(5);
        Handset.waitFor("the table", () -> GameCanvas.currentScreen instanceof NameEntryScreen);
    }

    @Test
    public void casualLevelRisesAfterTenIgnitionsPerLevelUpToLevelFour() {
        // 19 ignitions at level 2: the 20th completes ten per level and raises it to 3.
        Handset.saveCasualRun(2, 5, 19, V, V, V, V, "------", V, V, V, V);
        Handset.continueRun(1);
        Handset.startPlay();
        dismissCaption(4);
        Handset.waitFor("the next level", () -> Handset.puzzleScreen() == 6);
        assertEquals(3, GameCanvas.readInt(388));

        Handset.toRootMenu();
        // A run already at level 5 keeps it after its 50th ignition and stays in play.
        Handset.saveCasualRun(5, 5, 49, V, V, V, V, "------", V, V, V, V);
        Handset.continueRun(1);
        Handset.startPlay();
        Handset.waitFor("the ignition", () -> Handset.puzzleStatic("lineCount") == 50);
        Handset.settle();
        assertEquals("level 5 stays", 0, Handset.puzzleScreen());
        assertEquals(5, Handset.puzzleStatic("level"));
    }

    @Test
    public void severalCasualFireworksAtOnceEarnMatches() {
        Handset.saveCasualRun(1, 5, 0, V, V, "------", V, V, V, "------", V, V);
        // Casual items sit at base 323: match item 8 goes at row 2, column 3, on one of the two
        // paths.
        GameCanvas.writeInt(323 + 2 * 6 + 3, 8);
        Handset.continueRun(1);
        Handset.startPlay();
        Handset.waitFor("two fireworks", () -> Handset.puzzleStatic("matchesLeft") == 2);
        assertEquals("two at once at level 1 earn one match item", 1, Handset.puzzleStatic("extraCount"));
        Handset.waitFor("the match item on the path to land", () -> Handset.puzzleStatic("skillPoints") == 6);
        Handset.waitFor("the earned item to drop in", () -> Handset.puzzleStatic("extraCount") == 0);
        boolean dropped = false;
        // The earned item either lies on the board as 8 or has already been collected, raising
        // matches past 6.
        for (int[] row : Handset.cells("cellBonus")) {
            for (int item : row) {
                dropped |= item == 8;
            }
        }
        assertTrue(dropped || Handset.puzzleStatic("skillPoints") > 6);
    }
}
