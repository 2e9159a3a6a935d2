/*
 * Starts a casual game from an empty store and checks what matches buy: key 0 a fresh board for 3
 * and key 1 one firework level for 2, with settle between so that no flame or fall hides the
 * change.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 6: a new casual game: matches, a new board for 3 and a firework upgrade for 2. */
public class CasualModeTest {

    @Test
    public void newGameDealsABoardForThreeMatchesAndUpgradesForTwo() {
        Handset.launchToMenu(() -> { });
        // With no saved run, item 0 of the casual row starts a new game.
        Handset.openRun(1, 0);
        assertEquals("casual mode", 1, GameCanvas.readInt(4));
        assertEquals("10 matches", 10, Handset.puzzleStatic("skillPoints"));
        Handset.startPlay();
        Handset.settle();

        int matches = Handset.puzzleStatic("skillPoints");
        Handset.press('0');
        assertEquals("a new board costs 3 matches", matches - 3, Handset.puzzleStatic("skillPoints"));
        assertEquals("the old board falls away", 2, Handset.screenInt("boardState"));
        Handset.settle();

        matches = Handset.puzzleStatic("skillPoints");
        int levels = Handset.fireworkLevels();
        Handset.press('1');
        Handset.settle();
        assertEquals("an upgrade costs 2 matches", matches - 2, Handset.puzzleStatic("skillPoints"));
        assertEquals("one firework is a level higher", levels + 1, Handset.fireworkLevels());
    }
}
