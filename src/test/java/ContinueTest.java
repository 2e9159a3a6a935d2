/*
 * Saves one run per mode before the menu is built, continues each in turn and checks the puzzle's
 * statics, one firework level and every cell's tile type and rotation against the saved slots.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 7: continue resumes each mode's saved level, board, score and counters. */
public class ContinueTest {

    private static final String[] BOARD = {
        "|-|-|-", "-|-|-|", "|-|-|-", "-|-|-|", "7L7L7L", "-|-|-|", "|-|-|-", "-|-|-|", "|-|-|-"};

    /**
     * cellType % 5 is the tile type; the reach state lives in the quotient, so it is ignored here.
     */
    private static void assertBoard(int typeBase, int rotationBase) {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 6; col++) {
                assertEquals(GameCanvas.readInt(typeBase + row * 6 + col), Handset.cells("cellType")[row][col] % 5);
                assertEquals(GameCanvas.readInt(rotationBase + row * 6 + col), Handset.cells("cellRotation")[row][col]);
            }
        }
    }

    @Test
    public void continueResumesBothModes() {
        Handset.launchToMenu(() -> {
            Handset.saveTimedRun(3, 700, 6, BOARD);
            // Slot 378 is the timed score and 380 its coins; slot 30 is firework base 28 plus 2,
            // so firework 2 gets level 2.
            GameCanvas.writeInt(378, 1234);
            GameCanvas.writeInt(380, 4);
            GameCanvas.writeInt(30, 2);
            Handset.saveCasualRun(2, 7, 15, BOARD);
            // Slot 390 is the casual score, and 41 is casual firework base 38 plus 3.
            GameCanvas.writeInt(390, 555);
            GameCanvas.writeInt(41, 3);
        });
        Handset.continueRun(0);
        assertEquals(3, Handset.puzzleStatic("level"));
        assertEquals(1234, Handset.puzzleStatic("score"));
        assertEquals(700, Handset.puzzleStatic("timeLeft"));
        assertEquals(4, Handset.puzzleStatic("pendingBonus"));
        assertEquals(6, Handset.puzzleStatic("matchesLeft"));
        assertEquals(2, ((int[][]) Handset.screenField("columnItems"))[2][0]);
        assertBoard(48, 158);

        // The second mode's row can only be opened from the root row.
        Handset.toRootMenu();
        Handset.continueRun(1);
        assertEquals(2, Handset.puzzleStatic("level"));
        assertEquals(555, Handset.puzzleStatic("score"));
        assertEquals(7, Handset.puzzleStatic("skillPoints"));
        assertEquals(15, Handset.puzzleStatic("lineCount"));
        assertEquals(3, ((int[][]) Handset.screenField("columnItems"))[3][0]);
        assertBoard(103, 213);
    }
}
