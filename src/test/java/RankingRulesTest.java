/*
 * Checks how NameEntryScreen places a score into a five-row table, and what the table holds once a
 * placing score in slot 7 reaches name entry. place writes the score to slot 7 and returns the row
 * from findInsertPosition, or -1 when the score does not place.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The tables of five: where a score places, how the table shifts, the default name. */
public class RankingRulesTest {

    private static int place(int score) {
        GameCanvas.writeInt(7, score);
        return NameEntryScreen.findInsertPosition(false, 2, 5, 8, 0, 7, true);
    }

    @Test
    public void aTiePlacesBelowAndTheTableShiftsDownUnderTheNewScore() {
        Handset.launchToMenu(() -> { });
        // The default table reads 2000, 1000, 500, 200, 100 in slots 8 to 12. So 2001 goes above
        // row 0, 500 ties row 2 and lands at row 3, and 100 ties the last row and is refused.
        assertEquals("above the top", 0, place(2001));
        assertEquals("a tie ranks under the existing entry", 3, place(500));
        assertEquals("a tie with the last does not place", -1, place(100));

        GameCanvas.writeInt(7, 500);
        // With 500 waiting in slot 7, the menu path that otherwise shows the level table lands on
        // name entry.
        Handset.press(Handset.SELECT, Handset.RIGHT, Handset.SELECT);
        Handset.waitFor("name entry", () -> GameCanvas.currentScreen instanceof NameEntryScreen);
        Handset.idle();
        int[] scores = {2000, 1000, 500, 500, 200};
        String[] names = {"SO", "TO", "DO", "GO", "GO"};
        // Entry opens with the rows already shifted: 200 with GO moves down to row 4, pushing 100
        // out, and row 3 still carries GO.
        for (int row = 0; row < 5; row++) {
            assertEquals(scores[row], GameCanvas.readInt(8 + row));
            assertEquals("the new row keeps its old name until confirmed", names[row], GameCanvas.getString(row));
        }
        // The first left soft key only fills in the default name; the second stores it in row 3.
        Handset.press(Handset.LEFT_SOFT);
        assertEquals("an empty name gets the default first", "SOTODO", Handset.screenField("enteredName").toString());
        Handset.press(Handset.LEFT_SOFT);
        Handset.idle();
        assertEquals("SOTODO", GameCanvas.getString(3));
        assertEquals("the table shows", 0, Handset.get(NameEntryScreen.class, null, "screenMode"));
        assertEquals("the score slot is spent", 0, GameCanvas.readInt(7));
        assertEquals("the casual table is apart", 2000, GameCanvas.readInt(13));
    }
}
