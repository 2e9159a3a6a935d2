import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs GameMIDlet in MicroEmulator's headless mode inside the test JVM, as the handset does, and
 * plays it through key presses. The game keeps its state in statics, so each test class starts
 * it once in a JVM of its own.
 */
final class Handset {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    private Handset() {
    }

    /** Starts the MIDlet; the save record is loaded once the first screen exists. */
    static void launch(String rms) {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "GameMIDlet"});
        waitFor("the splash screen", () -> GameCanvas.currentScreen instanceof SplashScreen);
    }

    /** Launches, lets the test prepare save slots, then keys through the splash to the menu. */
    static void launchToMenu(Runnable prepare) {
        launch("memory");
        prepare.run();
        while (!(GameCanvas.currentScreen instanceof MainScreen)) {
            if (GameCanvas.currentScreen instanceof SplashScreen && !GameCanvas.isTransitioning()) {
                tap(SELECT);
            }
            sleep(20);
        }
        idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; screen " + GameCanvas.currentScreen);
            }
            sleep(5);
        }
    }

    static void frames(int n) {
        int target = GameCanvas.getFrameCount() + n;
        waitFor(n + " frames", () -> GameCanvas.getFrameCount() >= target);
    }

    /** Waits until no transition runs and no loading bar shows, then one more frame. */
    static void idle() {
        waitFor("the screen to settle", () -> !GameCanvas.isTransitioning() && !(Boolean) get(GameCanvas.class, null, "loading"));
        frames(1);
    }

    private static void tap(int key) {
        GameCanvas.instance.keyPressed(key);
        frames(2);
        GameCanvas.instance.keyReleased(key);
        frames(1);
    }

    /** Presses and releases a key once the screen has settled, so that it is not discarded. */
    static void press(int... keys) {
        for (int key : keys) {
            idle();
            tap(key);
        }
    }

    static Object get(Class type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A field of the current screen. */
    static Object screenField(String name) {
        return get(GameCanvas.currentScreen.getClass(), GameCanvas.currentScreen, name);
    }

    static int screenInt(String name) {
        return ((Integer) screenField(name)).intValue();
    }

    static int puzzleStatic(String name) {
        return ((Integer) get(SmokeFlowerCanvas.class, null, name)).intValue();
    }

    static SmokeFlowerCanvas puzzle() {
        return (SmokeFlowerCanvas) GameCanvas.currentScreen;
    }

    static int[][] cells(String name) {
        return (int[][]) screenField(name);
    }

    /** The puzzle's own screen number: 0 play, 1 waiting, 2 quit prompt, 4 cleared, 5 over, 6 tips. */
    static int puzzleScreen() {
        return GameCanvas.currentScreen instanceof SmokeFlowerCanvas ? screenInt("screen") : -1;
    }

    /**
     * Writes a board into the save slots from rows of tiles: '-' and '|' straight across and
     * down, '7' a corner left-down, 'L' a corner up-right, '+' a cross.
     */
    static void saveBoard(int typeBase, int rotationBase, String... rows) {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 6; col++) {
                int tile = "-|7L+".indexOf(rows[row].charAt(col));
                GameCanvas.writeInt(typeBase + row * 6 + col, new int[] {0, 0, 1, 1, 3}[tile]);
                GameCanvas.writeInt(rotationBase + row * 6 + col, new int[] {1, 0, 1, 3, 0}[tile]);
            }
        }
    }

    /** A timed-mode board with one full path on row 4; the cursor starts on row 4, column 3. */
    static final String[] ROW_4_PATH = {
        "||||||", "||||||", "||||||", "||||||", "------", "||||||", "||||||", "||||||", "||||||"};

    /** Opens the saved run of a mode from the menu (root item 0 level mode, 1 casual mode). */
    static void continueRun(int modeItem) {
        for (int i = 0; i < modeItem; i++) {
            press(RIGHT);
        }
        press(SELECT, SELECT);
        waitFor("the puzzle", () -> GameCanvas.currentScreen instanceof SmokeFlowerCanvas);
    }

    /** From the tips page or the waiting board into play. */
    static void startPlay() {
        if (puzzleScreen() == 6) {
            press(SELECT);
        }
        waitFor("the board to settle", () -> screenInt("boardState") == 0);
        press(SELECT);
        waitFor("play", () -> puzzleScreen() == 0);
    }
}
