/*
 * Checks the record layout byte by byte on a fresh launch. It then writes extreme values, saves
 * them, blanks them in memory and calls the private loadSaveData through reflection to read them
 * back. The round trip holds only while writeSaveData and loadSaveData keep one layout.
 */
import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The save record: 395 big-endian int slots, then ten length-prefixed UTF-16 names. */
public class SaveRecordTest {

    @Test
    public void theRecordLayoutIsReadBack() throws Exception {
        Handset.launch("memory");
        byte[] fresh = Assets.loadRecord();
        // 395 slots × 4 bytes is 1580. Ten names, each a 2-byte length plus two 2-byte chars, add
        // 60, for 1640.
        assertEquals("1580 bytes of slots and ten two-letter names", 1640, fresh.length);
        // 2000 is 0x07d0, so slot 8 at bytes 32 to 35 reads 0, 0, 7, 0xd0.
        assertArrayEquals("slot 8 holds 2000", new byte[] {0, 0, 7, (byte) 0xd0},
                new byte[] {fresh[32], fresh[33], fresh[34], fresh[35]});
        assertArrayEquals("the first name", new byte[] {0, 2, 0, 'S', 0, 'O'},
                new byte[] {fresh[1580], fresh[1581], fresh[1582], fresh[1583], fresh[1584], fresh[1585]});

        GameCanvas.writeInt(9, -5);
        GameCanvas.writeInt(394, 0x12345678);
        GameCanvas.setString(3, "\u540d\u5b57Z");
        GameCanvas.writeSaveData();
        // Name 3 grows from two chars to three, which adds 2 bytes for 1642.
        assertEquals(1642, Assets.loadRecord().length);
        // Slot 9 and name 3 are blanked first so that the read-back proves the values came from
        // the record.
        GameCanvas.writeInt(9, 0);
        GameCanvas.setString(3, "");
        Method load = GameCanvas.class.getDeclaredMethod("loadSaveData");
        load.setAccessible(true);
        assertTrue((Boolean) load.invoke(null));
        assertEquals("negative slots keep their sign", -5, GameCanvas.readInt(9));
        assertEquals(0x12345678, GameCanvas.readInt(394));
        assertEquals("names keep chars past 255", "\u540d\u5b57Z", GameCanvas.getString(3));
        // Name 4 still reads XO, so the longer name 3 did not shift the names after it.
        assertEquals("and the names after them", "XO", GameCanvas.getString(4));
    }
}
