/*
 * Plays a saved timed run seeded with a time of 900 and tests two keys. The right soft key pauses
 * and resumes. The left soft key opens a quit prompt, where the right soft key goes back to play
 * and a second left soft key saves and leaves for the menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: pausing and resuming play, and the quit prompt that goes back or saves. */
public class PauseAndQuitTest {

    @Test
    public void rightSoftPausesAndLeftSoftPromptsToQuit() {
        Handset.launchToMenu(() -> Handset.saveTimedRun(1, 900, 10,
                "||||||", "||||||", "||||||", "||||||", "||||||", "||||||", "||||||", "||||||", "||||||"));
        Handset.continueRun(0);
        Handset.startPlay();

        Handset.press(Handset.RIGHT_SOFT);
        assertTrue(Assets.paused);
        int time = Handset.puzzleStatic("timeLeft");
        // Ten frames pass while paused, and the time left must read the same afterwards.
        Handset.frames(10);
        assertEquals("time stands still while paused", time, Handset.puzzleStatic("timeLeft"));
        Handset.press(Handset.RIGHT_SOFT);
        assertFalse(Assets.paused);
        Handset.waitFor("the time to run again", () -> Handset.puzzleStatic("timeLeft") < time);

        Handset.press(Handset.LEFT_SOFT);
        assertEquals("the quit prompt", 2, Handset.puzzleScreen());
        Handset.press(Handset.RIGHT_SOFT);
        assertEquals("back to play", 0, Handset.puzzleScreen());

        Handset.press(Handset.LEFT_SOFT, Handset.LEFT_SOFT);
        Handset.waitFor("the menu", () -> GameCanvas.currentScreen instanceof MainScreen);
        // Slot 379 holds the time left, and record byte 379 × 4 + 3 = 1519 is its low byte, hence
        // the & 255 on both sides.
        int saved = GameCanvas.readInt(379);
        assertTrue("the time left is saved", saved < 900 && saved > 0);
        byte[] record = Assets.loadRecord();
        assertEquals("and written to the record", saved & 255, record[379 * 4 + 3] & 255);
        assertEquals("the run can be continued", 1, GameCanvas.readInt(2));
    }
}
