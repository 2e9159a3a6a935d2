/*
 * Launches the game with the "memory" argument and follows one start-up in order: the save record,
 * the splash screen's stage index, and then the menu's root row. Handset presses keys and polls
 * conditions, and GameCanvas supplies the frame counter and the current screen.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 1: the launch, the save record, the splash stages, then the menu. */
public class LaunchTest {

    @Test
    public void launchWritesTheRecordThenWalksTheSplashStagesToTheMenu() {
        Handset.launch("memory");
        byte[] record = Assets.loadRecord();
        assertNotNull("a fresh record is written at once", record);
        // Slots are stored as four big-endian bytes, so byte 5 * 4 + 3 = 23 is the low byte of
        // slot 5, which reads 1 after the first launch.
        assertEquals("slot 5 counts this launch", 1, record[5 * 4 + 3]);
        assertEquals(0, Handset.screenInt("index"));

        Handset.press(Handset.SELECT);
        Handset.waitFor("stage 1 on a key", () -> Handset.screenInt("index") == 1);
        // The frame count is taken as soon as stage 1 shows, so the difference at stage 2 counts
        // the updates that stage 1 stayed up.
        int start = GameCanvas.getFrameCount();
        Handset.waitFor("stage 2 by itself", () -> Handset.screenInt("index") == 2);
        assertTrue("a stage lasts 20 updates", GameCanvas.getFrameCount() - start >= 20);

        Handset.waitFor("the menu", () -> GameCanvas.currentScreen instanceof MainScreen);
        Handset.idle();
        assertEquals("the menu opens on the root row", 0, Handset.menuInt("rowIndex"));
    }
}
