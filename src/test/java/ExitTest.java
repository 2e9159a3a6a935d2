/*
 * Presses left then select on the root row to exit, then checks the quit flag, that no screen is
 * current, that slot 6 was saved and that the frame count stops.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 10: the exit item saves the record and ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitSavesAndEnds() {
        Handset.launchToMenu(() -> { });
        GameCanvas.writeInt(6, 42);
        Handset.press(Handset.LEFT, Handset.SELECT);
        Handset.waitFor("the game to end", () -> Assets.quit);
        assertNull(GameCanvas.currentScreen);
        // Reads slot 6's low byte at 6 * 4 + 3: four bytes per slot, low byte last.
        assertEquals("the record is saved on the way out", 42, Assets.loadRecord()[6 * 4 + 3]);
        Handset.sleep(200);
        int frame = GameCanvas.getFrameCount();
        Handset.sleep(500);
        assertEquals("the frame loop has stopped", frame, GameCanvas.getFrameCount());
    }
}
