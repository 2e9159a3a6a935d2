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

    private static boolean launched;

    /** For a class of several tests: launches once, then takes each test to the root row. */
    static void launchOnceToRootMenu(Runnable prepare) {
        if (!launched) {
            launched = true;
            launchToMenu(prepare);
        }
        toRootMenu();
    }

    /** The sum of the puzzle's firework levels. */
    static int fireworkLevels() {
        int sum = 0;
        for (int[] firework : (int[][]) screenField("columnItems")) {
            sum += firework[0];
        }
        return sum;
    }

    /** Launches, lets the test prepare save slots, then keys through the splash to the menu. */
    static void launchToMenu(Runnable prepare) {
        launchToMenu("memory", prepare);
    }

    static void launchToMenu(String rms, Runnable prepare) {
        launch(rms);
        prepare.run();
        waitFor("the menu", () -> {
            if (GameCanvas.currentScreen instanceof SplashScreen && !GameCanvas.isTransitioning()) {
                tap(SELECT);
            }
            return GameCanvas.currentScreen instanceof MainScreen;
        });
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
                for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                    System.err.println(t.getKey() + " " + java.util.Arrays.toString(t.getValue()));
                }
                fail("timed out waiting for " + what + "; screen " + GameCanvas.currentScreen + ", frame "
                        + GameCanvas.getFrameCount() + ", loading " + get(GameCanvas.class, null, "loadProgress"));
            }
            sleep(5);
        }
    }

    static void frames(int n) {
        int target = GameCanvas.getFrameCount() + n;
        waitFor(n + " frames", () -> GameCanvas.getFrameCount() >= target);
    }

    /**
     * Waits until no transition runs and no loading bar shows, still so after a whole frame, as
     * a screen change waits for the frame after its fade-out.
     */
    static void idle() {
        BooleanSupplier settled = () -> !GameCanvas.isTransitioning() && !(Boolean) get(GameCanvas.class, null, "loading");
        do {
            waitFor("the screen to settle", settled);
            frames(2);
        } while (!settled.getAsBoolean());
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

    /**
     * A saved timed-mode run at the given level, time left in frames and fireworks still to
     * launch; score, coins and items nil, fireworks at level 0, the board not dropping in again.
     */
    static void saveTimedRun(int level, int timeLeft, int fireworks, String... rows) {
        saveRun(new int[] {2, level, 378, 0, 379, timeLeft, 380, 0, 381, 0, 382, fireworks, 383, 1}, 28, 48, 158, 268, rows);
    }

    /** A saved casual-mode run at the given level, matches and ignitions so far. */
    static void saveCasualRun(int level, int matches, int ignitions, String... rows) {
        saveRun(new int[] {388, level, 389, ignitions, 390, 0, 391, matches, 392, 0, 393, 0, 394, 1}, 38, 103, 213, 323, rows);
    }

    /** slots holds (slot, value) pairs; the fireworks, items and board follow at their bases. */
    private static void saveRun(int[] slots, int fireworkBase, int typeBase, int rotationBase, int itemBase, String[] rows) {
        for (int i = 0; i < slots.length; i += 2) {
            GameCanvas.writeInt(slots[i], slots[i + 1]);
        }
        for (int i = 0; i < 9; i++) {
            GameCanvas.writeInt(fireworkBase + i, 0);
        }
        for (int i = 0; i < 54; i++) {
            GameCanvas.writeInt(itemBase + i, -1);
        }
        saveBoard(typeBase, rotationBase, rows);
    }

    /**
     * Chooses an item of a mode's row from the root row (mode 0 level mode, 1 casual mode) and
     * waits for the puzzle; with a saved run, item 0 continues it and item 1 is a new game.
     */
    static void openRun(int mode, int item) {
        for (int i = 0; i < mode; i++) {
            press(RIGHT);
        }
        press(SELECT);
        for (int i = 0; i < item; i++) {
            press(RIGHT);
        }
        press(SELECT);
        waitFor("the puzzle", () -> GameCanvas.currentScreen instanceof SmokeFlowerCanvas);
    }

    /**
     * Continues the saved run of a mode. The menu lists continue only for a run saved when it was
     * built, so for a run saved since then it is built again by a visit to the help page.
     */
    static void continueRun(int mode) {
        if (((int[][]) screenField("rowItems"))[mode + 1][0] != 3) {
            press(RIGHT, RIGHT, RIGHT, SELECT, RIGHT_SOFT);
            toRootMenu();
        }
        openRun(mode, 0);
    }

    /** Back to the menu's root row, on its first item, from wherever the game is. */
    static void toRootMenu() {
        for (int i = 0; i < 20 && !(GameCanvas.currentScreen instanceof MainScreen); i++) {
            idle();
            int screen = puzzleScreen();
            if (GameCanvas.currentScreen instanceof NameEntryScreen) {
                press(((Integer) get(NameEntryScreen.class, null, "screenMode")).intValue() == 1 ? LEFT_SOFT : RIGHT_SOFT);
            } else if (screen == 0 || screen == 1 || screen == 2) {
                press(LEFT_SOFT);
            } else if (screen == 4 || screen == 5 || screen == 6) {
                press(SELECT);
            }
        }
        waitFor("the menu", () -> GameCanvas.currentScreen instanceof MainScreen);
        for (int i = 0; i < 5 && (menuInt("pageIndex") != 0 || menuInt("rowIndex") != 0); i++) {
            press(RIGHT_SOFT);
        }
        for (int i = 0; i < 7 && menuInt("itemIndex") != 0; i++) {
            press(LEFT);
        }
        waitFor("the root row's first item", () -> menuInt("pageIndex") == 0 && menuInt("rowIndex") == 0 && menuInt("itemIndex") == 0);
    }

    /** A static of the menu: pageIndex the page, rowIndex the row, itemIndex the item. */
    static int menuInt(String name) {
        return ((Integer) get(MainScreen.class, null, name)).intValue();
    }

    /** Waits until no flame burns, no tile falls and no item flies. */
    static void settle() {
        waitFor("the board to settle", () -> screenInt("stepCounter") == -1 && screenInt("boardState") == 0
                && ((java.util.Vector) screenField("effects")).isEmpty() && screenInt("pendingMode") == 0);
        frames(2);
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
