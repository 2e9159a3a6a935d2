/*
 * Opens a new timed run from the menu and follows it from the tips page through the board's drop
 * into live play. It then checks cursor wrapping, tile rotation and the running clock. Handset
 * reads the puzzle's static fields and per-cell arrays by name.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 5: a new timed game: tips, the board dropping in, play with the cursor and rotation. */
public class LevelModeTest {

    @Test
    public void newGameShowsTipsDropsTheBoardAndPlays() {
        Handset.launchToMenu(() -> { });
        Handset.openRun(0, 0);
        assertEquals("timed mode", 0, GameCanvas.readInt(4));
        assertEquals("level 1", 1, Handset.puzzleStatic("level"));
        assertEquals("the tips page", 6, Handset.puzzleScreen());

        Handset.press(Handset.SELECT);
        assertEquals("the board drops in", 1, Handset.screenInt("boardState"));
        Handset.startPlay();
        Handset.settle();

        // The assertions pin the result to column 5, row 3, so a change to the cursor's start cell
        // or to the wrap rule moves them.
        Handset.press(Handset.LEFT, Handset.LEFT, Handset.LEFT, Handset.LEFT, Handset.UP);
        assertEquals("left wraps to the last column", 5, Handset.puzzleStatic("cursorCol"));
        assertEquals(3, Handset.puzzleStatic("cursorRow"));
        // The rotation is read before select so that the expected value follows from it: a tile at
        // 3 turns to (3 + 1) % 4 = 0.
        int rotation = Handset.cells("cellRotation")[3][5];
        Handset.press(Handset.SELECT);
        Handset.frames(2);
        assertEquals("select turns the tile", (rotation + 1) % 4, Handset.cells("cellRotation")[3][5]);

        int time = Handset.puzzleStatic("timeLeft");
        // Only a drop below the value taken once play is running passes; the wait sets no figure
        // for how fast the clock runs.
        Handset.waitFor("the time to run down", () -> Handset.puzzleStatic("timeLeft") < time);
    }
}
