/*
 * Steps the sound level with select on the options row and checks each step four ways: slot 0, the
 * saved record byte, the row's item code and the item sound player. The level cycles 2, 3, 0, 1,
 * 2. The item sound is sounds[2], read through reflection from SmokeFlowerCanvas.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 4: the options row steps the sound level, saves it and plays the item sound at it. */
public class SoundSettingTest {

    private static MusicPlayer itemSound() {
        return ((MusicPlayer[]) Handset.get(SmokeFlowerCanvas.class, null, "sounds"))[2];
    }

    private static void assertStep(int level, boolean sounds) {
        Handset.idle();
        // Press and release are called separately, so the checks between them run with select held
        // down.
        GameCanvas.instance.keyPressed(Handset.SELECT);
        Handset.waitFor("the step", () -> GameCanvas.readInt(0) == level);
        if (sounds) {
            // The level is written before the sound starts, so the sound may come a moment later.
            Handset.waitFor("the item sound at the new level", () -> itemSound().isPlaying());
        } else {
            Handset.frames(2);
            assertFalse("no item sound when the sound is off", itemSound().isPlaying());
        }
        GameCanvas.instance.keyReleased(Handset.SELECT);
        // Slot 0's low byte is record byte 3, because slots are stored big-endian.
        assertEquals("saved in slot 0", level, Assets.loadRecord()[3]);
        Handset.idle();
        // The row's item code is 10 plus the level, so the default level 2 shows 12.
        assertEquals("the row shows the new level", 10 + level, ((int[][]) Handset.screenField("rowItems"))[3][0]);
        if (sounds) {
            // Volume is 33 × level + 1: 100 at high, 67 at medium and 34 at low.
            assertEquals(33 * level + 1, MusicPlayer.volumeLevel);
        }
        // Waiting for the sound to end keeps the next step from seeing this one still playing.
        Handset.waitFor("the sound to end", () -> !itemSound().isPlaying());
    }

    @Test
    public void selectStepsOffLowMediumHighOff() {
        Handset.launchToMenu(() -> { });
        Handset.press(Handset.RIGHT, Handset.RIGHT, Handset.SELECT);
        assertEquals("the default level is medium", 12, ((int[][]) Handset.screenField("rowItems"))[3][0]);
        assertFalse(itemSound().isPlaying());
        assertStep(3, true);
        assertStep(0, false);
        assertStep(1, true);
        assertStep(2, true);
    }
}
