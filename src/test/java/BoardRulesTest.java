/*
 * Drives the running puzzle through saved timed-mode boards and checks its rules by reading the
 * screen's fields: which cells a path reaches, when the ignition counter runs, what fireworks
 * score, how refills chain and what burnt items do. Each test writes its board into the save
 * slots, continues the run and waits on the game's own counters rather than on fixed delays.
 */
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Paths, ignition, flames, fireworks, chains and items on boards prepared in the save slots. */
public class BoardRulesTest {

    private static final String V = "||||||";

    @Before
    public void atRootMenu() {
        // The prepare step, which sets the timed level slot to 1, runs only on the first launch of
        // this class; later tests just return to the root row.
        Handset.launchOnceToRootMenu(() -> GameCanvas.writeInt(2, 1));
    }

    private static int state(int row, int col) {
        // cellType holds a cell's reach state times 5 plus its tile type, so dividing by 5 leaves
        // the state; ContinueTest reads the type with % 5.
        return Handset.cells("cellType")[row][col] / 5;
    }

    @Test
    public void aPathNeedsOpeningsAtBothEdgesAndARotationCanCloseIt() {
        // Row 4 runs straight across except for a vertical tile at column 3, so no row joins both
        // edges.
        Handset.saveTimedRun(1, 900, 10, V, V, V, V, "---|--", V, V, V, V);
        Handset.continueRun(0);
        Handset.startPlay();
        Handset.frames(12);
        assertEquals("no path, no ignition", -1, Handset.screenInt("stepCounter"));
        for (int col = 0; col < 6; col++) {
            assertEquals("reached from the left 1, the right 2, neither 0", new int[] {1, 1, 1, 0, 2, 2}[col], state(4, col));
            assertEquals("an edge cell without a side opening is not reached", 0, state(3, col));
        }

        // Turning the tile joins row 4 edge to edge, and every cell in it then reads state 3.
        Handset.press(Handset.SELECT);
        Handset.frames(2);
        for (int col = 0; col < 6; col++) {
            assertEquals("the turned tile closes the path", 3, state(4, col));
        }
        assertTrue("the ignition counts down", Handset.screenInt("stepCounter") >= 0);
        Handset.waitFor("the firework", () -> Handset.puzzleStatic("matchesLeft") == 9);
    }

    @Test
    public void flamesLaunchEachPathRowsFireworkAndScoreByItsLevel() {
        Handset.saveTimedRun(2, 900, 10, V, "------", V, V, "------", V, V, "------", V);
        // Fireworks sit at base 28, one per row; rows 4 and 7 get levels 2 and 4, and row 1 stays
        // at 0.
        GameCanvas.writeInt(28 + 4, 2);
        GameCanvas.writeInt(28 + 7, 4);
        Handset.continueRun(0);
        Handset.startPlay();
        Handset.waitFor("three fireworks", () -> Handset.puzzleStatic("matchesLeft") == 7);
        // Each burnt cell scores 1 and a firework scores 10 per level plus 10: 18 + 10 + 30 + 50 =
        // 108.
        assertEquals("18 burnt cells and fireworks of level 0, 2 and 4", 18 + 10 + 30 + 50, Handset.puzzleStatic("score"));
        assertEquals("three at once drop an item from level 2 on", 1, Handset.puzzleStatic("pendingItems"));
        // Eight particles per firework, so all three have burst once 24 are flying.
        Handset.waitFor("the fireworks to burst", () -> ((Vector) Handset.get(ParticleSystem.class,
                Handset.screenField("fireworkParticles"), "particles")).size() >= 3 * 8);
        Handset.waitFor("the item to drop in with the refill", () -> Handset.puzzleStatic("pendingItems") == 0);
        Handset.waitFor("the burnt rows to be refilled", () -> Handset.screenInt("boardState") == 0);
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 6; col++) {
                assertTrue(Handset.cells("cellType")[row][col] >= 0);
            }
        }
    }

    @Test
    public void aRefillThatMakesAPathAgainIsAChain() {
        // Row 3 turns down at column 1 and row 5 comes up there: they join once row 4 burns.
        Handset.saveTimedRun(1, 900, 10, V, V, V, "-7||||", "------", "|L----", V, V, V);
        Handset.continueRun(0);
        Handset.startPlay();
        Handset.waitFor("the chain", () -> Handset.puzzleStatic("matchesLeft") <= 8);
        assertTrue("a chain counts", Handset.puzzleStatic("clearCount") >= 1);
        assertTrue(Handset.puzzleStatic("bestCombo") >= 2);
        assertTrue("and earns items", Handset.puzzleStatic("pendingItems") >= 1);
    }

    @Test
    public void itemsFireWhenAFlameReachesThem() {
        Handset.saveTimedRun(2, 500, 10, V, V, V, V, "------", V, V, V, V);
        // Item slots start at base 268, row-major by six: row 4 gets item 0 at column 1 and item 6
        // at column 4, the clock and the coin.
        GameCanvas.writeInt(268 + 4 * 6 + 1, 0);
        GameCanvas.writeInt(268 + 4 * 6 + 4, 6);
        Handset.continueRun(0);
        Handset.startPlay();
        Handset.waitFor("the clock to land", () -> Handset.puzzleStatic("timeLeft") > 500);
        // Ten seconds in frames: with the 66 ms interval, 1000 / 66 = 15, so 500 + 150 = 650,
        // exact only if the clock does not tick meanwhile.
        assertEquals("the clock adds 10 s while time stands", 500 + 10 * (1000 / Assets.frameInterval), Handset.puzzleStatic("timeLeft"));
        assertEquals("the coin lands on the coin counter", 1, Handset.puzzleStatic("pendingBonus"));
    }
}
