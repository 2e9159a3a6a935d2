/*
 * Runs the game's frame loop on a full-screen canvas and holds the state screens share: a save
 * area of 395 big-endian int slots plus ten strings, per-frame key and pointer bit masks, and the
 * current Renderable. The constructor loads or creates the save record and queues the first
 * screen, and update() then loops. Each pass applies any queued screen or state change, latches
 * input, updates the screen, repaints and sleeps to hold Assets.frameInterval. openScreen and
 * changeState only queue a change and start a covering transition; paint() advances it, and once
 * it ends the next pass swaps and starts an uncovering one. startLoading runs run() on a second
 * thread that eases a progress value toward setLoadTarget's value while paint() draws a loading
 * bar instead of the screen.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Renderable, Runnable {
    /**
     * Save area of 1580 bytes, read and written as 395 four-byte slots by readInt/writeInt; null
     * before initSaveData and after releaseSaveData.
     */
    private static byte[] saveBytes = null;
    /**
     * Ten persistent strings stored after the int slots in the record, indexed 0 to 9 by
     * getString/setString.
     */
    private static StringBuffer[] saveStrings = null;

    /**
     * Bit masks from keyToMask, plus bit 1048576 for the pointer; the event callbacks set bits,
     * and latchInput hands keysPressed to prevKeysPressed once per loop pass.
     */
    private static int keysHeld = 0;
    private static int keysPressed = 0;
    private static int keysReleased = 0;
    private static boolean dragging = false;
    private static int pointerX;
    private static int pointerY;
    /**
     * Presses of the previous frame, the only mask isHeld reads; a KEY_NUM5 press between two
     * latches makes isHeld(32) true for exactly one screen update.
     */
    private static int prevKeysPressed = 0;

    public static GameCanvas instance;
    /**
     * Copied into Assets.frameInterval whenever a queued screen or state change is applied.
     */
    public static int frameDelay = 66;
    /**
     * Driven by update() and paint(); applyPendingChange is where it is replaced.
     */
    public static Renderable currentScreen = null;
    /**
     * Set at the start of each paint; the static drawing helpers and the screens' render methods
     * draw through it.
     */
    public static Graphics graphics = null;
    public static ImageList backgroundImages;

    private static int frameCount = 0;

    /**
     * Left and top margins that centre the fixed 176x208 layout on the canvas.
     */
    public static int offsetX;
    public static int offsetY;
    public static int canvasWidth;
    public static int canvasHeight;

    /**
     * Incremented on each loading-bar paint; taken modulo 4 to pick the marker frame.
     */
    public static int loadFrame = 0;

    /**
     * When false, paint skips currentScreen.render; cleared when covering starts and set again
     * when the queued change is applied.
     */
    public static boolean redrawEnabled = true;

    /**
     * Step counts for transition types 0 to 6, indexed by transitionType.
     */
    private static final int[] transitionSteps = {8, 10, 10, 8, 8, 16, 16};

    private static boolean screenChangePending = false;
    private static boolean stateChangePending = false;
    private static int pendingScreenType = 0;
    private static int pendingStateArg = 0;
    private static boolean randomTransition = true;
    private static boolean transitioning = false;
    /**
     * -2 picks a random type at each transition, -1 means no effect (paint ends it at once), 0 to
     * 6 a fixed effect.
     */
    private static int transitionType = -2;
    /**
     * 1 covers the current screen before a change, 0 uncovers the new one after it.
     */
    private static int transitionDirection;
    private static int transitionLength = 16;
    private static int transitionSpeed = 1;
    private static int transitionColor = -16777216;
    private static String pendingMessage = null;
    private static int transitionStep;

    /**
     * While true, paint draws only the loading bar and run() keeps looping; paint clears it once
     * loadProgress reaches 100.
     */
    private static boolean loading = false;
    private static int loadTarget = 0;
    private static int loadProgress = 0;

    /**
     * Loading-bar images: indices 0 to 3 are the marker's animation frames, index 4 the image
     * drawn under the fill.
     */
    private ImageList menuImages = new ImageList();

    /**
     * Builds a fresh save: zeroes the bytes, makes ten empty strings, then sets defaults. Slots 8
     * to 12 and 13 to 17 get two descending five-value lists, and strings 0 to 4 and 5 to 9 two
     * five-name lists, the table shape NameEntryScreen searches and shifts.
     */
    private static void initDefaults() {
        saveBytes = new byte[1580];

        for (int i = 0; i < 1580; i++) {
            saveBytes[i] = 0;
        }

        saveStrings = new StringBuffer[10];

        for (int i = 0; i < saveStrings.length; i++) {
            saveStrings[i] = new StringBuffer("");
        }

        writeInt(0, 2);
        writeInt(1, 0);
        writeInt(8, 2000);
        writeInt(9, 1000);
        writeInt(10, 500);
        writeInt(11, 200);
        writeInt(12, 100);
        writeInt(13, 2000);
        writeInt(14, 1000);
        writeInt(15, 500);
        writeInt(16, 200);
        writeInt(17, 100);
        writeInt(7, 0);
        setString(0, "SO");
        setString(1, "TO");
        setString(2, "DO");
        setString(3, "GO");
        setString(4, "XO");
        setString(5, "SO");
        setString(6, "TO");
        setString(7, "DO");
        setString(8, "GO");
        setString(9, "XO");

        // Slots 28 to 36 and, below, 38 to 46 start at zero.
        for (int i = 0; i < 9; i++) {
            writeInt(28 + i, 0);
        }

        for (int i = 0; i < 9; i++) {
            writeInt(38 + i, 0);
        }

        // Six 9x6 blocks of slots start at -1, at bases 48, 103, 158, 213, 268 and 323; each
        // covers 54 slots, so 48 to 101 leaves slot 102 (and likewise 157, 212, 267, 322)
        // untouched.
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 6; j++) {
                writeInt(48 + i * 6 + j, -1);
                writeInt(158 + i * 6 + j, -1);
                writeInt(268 + i * 6 + j, -1);
                writeInt(103 + i * 6 + j, -1);
                writeInt(213 + i * 6 + j, -1);
                writeInt(323 + i * 6 + j, -1);
            }
        }

        writeInt(2, 0);
        writeInt(388, 0);
        writeInt(378, 0);
        // 121000 ms expressed in frames of the current Assets.frameInterval, minus one; an
        // interval of 100 gives 1209.
        writeInt(379, 121000 / Assets.frameInterval - 1);
        writeInt(380, 0);
        writeInt(381, 0);
        writeInt(382, 10);
        writeInt(383, 0);
        writeInt(384, 0);
        writeInt(385, 0);
        writeInt(386, 0);
        writeInt(387, 0);

        writeInt(389, 0);
        writeInt(390, 0);
        writeInt(391, 10);
        writeInt(392, 0);
        writeInt(393, 0);
        writeInt(394, 0);
    }

    /**
     * Returns false when Assets.loadRecord gives null so the caller builds defaults. Fields must
     * be read in the order writeSaveData writes them; each 16-bit value is assembled high byte
     * first, with the low byte masked against sign extension.
     */
    private static boolean loadSaveData() {
        byte[] raw;

        if ((raw = Assets.loadRecord()) == null) {
            return false;
        }

        saveBytes = new byte[1580];
        saveStrings = new StringBuffer[10];
        // The record has to hold the 1580 slot bytes plus the whole string section, or the copy
        // and indexing below throw.
        System.arraycopy(raw, 0, saveBytes, 0, 1580);
        int index = 1580;

        for (int i = 0; i < saveStrings.length; i++) {
            short length = (short) (raw[index] << 8 & 65280 | raw[index + 1] & 255);
            index += 2;
            saveStrings[i] = new StringBuffer();

            for (int j = 0; j < length; j++) {
                saveStrings[i].append((char) (raw[index] << 8 & 65280 | raw[index + 1] & 255));
                index += 2;
            }
        }

        return true;
    }

    // Layout: 1580 bytes of int slots, then each string as a length followed by its UTF-16 chars
    public static void writeSaveData() {
        // Each string takes two bytes per char plus a two-byte length, hence (length + 1) * 2; the
        // ten default two-letter names give 1580 + 10 * 6 = 1640 bytes.
        int length = 1580;

        for (int i = 0; i < saveStrings.length; i++) {
            length += (saveStrings[i].length() + 1) * 2;
        }

        byte[] result = new byte[length];
        System.arraycopy(saveBytes, 0, result, 0, 1580);
        int index = 1580;

        for (int i = 0; i < saveStrings.length; i++) {
            short strLength = (short) saveStrings[i].length();
            result[index] = (byte) (strLength >> 8 & 255);
            result[index + 1] = (byte) (strLength & 255);
            index += 2;

            for (int j = 0; j < saveStrings[i].length(); j++) {
                result[index] = (byte) (saveStrings[i].charAt(j) >> 8 & 255);
                result[index + 1] = (byte) (saveStrings[i].charAt(j) & 255);
                index += 2;
            }
        }

        Assets.saveRecord(result);
    }

    /**
     * Called once from the constructor; defaults are written right away so a record exists from
     * the first run on.
     */
    private static void initSaveData() {
        if (!loadSaveData()) {
            initDefaults();
            writeSaveData();
        }
    }

    /**
     * Persists, then drops both arrays; it runs just before Assets.quit is set, and every slot and
     * string accessor needs the arrays, so none may be called afterwards.
     */
    private static void releaseSaveData() {
        writeSaveData();
        saveBytes = null;
        saveStrings = null;
    }

    /**
     * Reassembles the slot from bytes 4*index to 4*index+3, most significant first; masking each
     * shifted byte drops its sign extension, so a slot written as -1 (four 255 bytes) reads back
     * as -1. Valid indices are 0 to 394.
     */
    public static int readInt(int index) {
        return (saveBytes[0 + index * 4] << 24) & -16777216
                | (saveBytes[1 + index * 4] << 16) & 16711680
                | (saveBytes[2 + index * 4] << 8) & 65280 | saveBytes[3 + index * 4] & 255;
    }

    /**
     * Stores v big-endian; writeInt(8, 2000) puts 0, 0, 7, 208 into bytes 32 to 35.
     */
    public static void writeInt(int index, int v) {
        saveBytes[0 + index * 4] = (byte) (v >> 24 & 255);
        saveBytes[1 + index * 4] = (byte) (v >> 16 & 255);
        saveBytes[2 + index * 4] = (byte) (v >> 8 & 255);
        saveBytes[3 + index * 4] = (byte) (v & 255);
    }

    public static String getString(int index) {
        return saveStrings[index].toString();
    }

    public static void setString(int index, String value) {
        saveStrings[index] = new StringBuffer(value);
    }

    /**
     * Gives each handled key one bit: KEY_NUM0 to KEY_NUM9 take 1 to 512, pound 1024, star 2048,
     * and codes -1 to -7 and -10 the bits from 4096 to 524288. Codes -8, -9 and any other key give
     * 0 and so change no mask.
     */
    private static final int keyToMask(int keyCode) {
        switch (keyCode) {
            case -10:
                return 524288;

            case -9:
            case -8:
            default:
                return 0;

            case -7:
                return 131072;

            case -6:
                return 65536;

            case -5:
                return 262144;

            case -4:
                return 32768;

            case -3:
                return 16384;

            case -2:
                return 8192;

            case -1:
                return 4096;

            case KEY_POUND:
                return 1024;

            case KEY_STAR:
                return 2048;

            case KEY_NUM0:
                return 1;

            case KEY_NUM1:
                return 2;

            case KEY_NUM2:
                return 4;

            case KEY_NUM3:
                return 8;

            case KEY_NUM4:
                return 16;

            case KEY_NUM5:
                return 32;

            case KEY_NUM6:
                return 64;

            case KEY_NUM7:
                return 128;

            case KEY_NUM8:
                return 256;

            case KEY_NUM9:
                return 512;
        }
    }

    /**
     * A press and release within one frame still leaves the bit in keysPressed for the next latch.
     */
    public final void keyPressed(int keyCode) {
        int mask = keyToMask(keyCode);
        keysPressed |= mask;
        keysHeld |= mask;
    }

    public final void keyReleased(int keyCode) {
        int mask = keyToMask(keyCode);
        keysReleased |= mask;
        keysHeld &= ~mask;
    }

    /**
     * The pointer shares the key masks through bit 1048576, so isHeld(1048576) reports a tap in
     * the previous frame.
     */
    public final void pointerPressed(int x, int y) {
        keysPressed |= 1048576; // POINTERMASK
        keysHeld |= 1048576;
        dragging = false;
        pointerX = x;
        pointerY = y;
    }

    public final void pointerReleased(int x, int y) {
        keysReleased |= 1048576; // POINTERMASK
        // -1048577 equals ~1048576, so only the pointer bit is cleared.
        keysHeld &= -1048577;
        dragging = false;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Only records the position; a drag sets no mask bit.
     */
    public final void pointerDragged(int x, int y) {
        dragging = true;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Called once per loop pass before the screen updates: this frame's presses become the
     * snapshot isHeld reads, and collection starts over.
     */
    private static final void latchInput() {
        prevKeysPressed = keysPressed;
        keysPressed = 0;
        keysReleased = 0;
    }

    /**
     * Run on every pass during a transition, so presses made then are discarded instead of acted
     * on afterwards.
     */
    private static final void resetInput() {
        keysPressed = 0;
        keysHeld = 0;
        keysReleased = 0;
        dragging = false;
        prevKeysPressed = 0;
    }

    /**
     * True when any bit of mask was pressed in the previous frame; a combined mask such as 16400
     * (16384 | 16) accepts either of two keys.
     */
    public static final boolean isHeld(int mask) {
        if ((prevKeysPressed & mask) != 0) {
            return true;
        }

        return false;
    }

    private static void resetClip() {
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
    }

    public static final void fillScreen(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * Unlike fillScreen, it restores the full-canvas clip first, so a clip left by earlier drawing
     * cannot limit the fill.
     */
    public static final void clearScreen(int color) {
        resetClip();
        graphics.setColor(color);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
    }

    public static final int getFrameCount() {
        return frameCount;
    }

    /**
     * Canvas size only grows: a preset canvasWidth/canvasHeight larger than getWidth/getHeight is
     * kept. Minus binds before the shift, so a 240x320 canvas gives offsetX (240 - 176) >> 1 = 32
     * and offsetY 56.
     */
    public GameCanvas() {
        instance = this;
        canvasWidth = Math.max(canvasWidth, getWidth());
        canvasHeight = Math.max(canvasHeight, getHeight());
        offsetX = Math.max(canvasWidth, getWidth()) - 176 >> 1;
        offsetY = Math.max(canvasHeight, getHeight()) - 208 >> 1;
        initSaveData();
        // Slot 5 is incremented and saved on every construction.
        writeInt(5, readInt(5) + 1);
        writeSaveData();
        // Only queues screen type 1; with no current screen no covering transition starts, and
        // update() builds it on its first pass.
        openScreen(1);
        backgroundImages = new ImageList();
        backgroundImages.add(Assets.getImage("/menu.png"));
        Assets.openPak("/pic.pak");

        for (int i = 0; i < 4; i++) {
            menuImages.add(Assets.getImage(191 + i));
        }

        menuImages.add(Assets.getImage(199));
    }

    /**
     * Nothing in this class clears the flag again.
     */
    public final void hideNotify() {
        Assets.paused = true;
    }

    /**
     * The canvas fulfils Renderable with empty setState, prepare and render; applyPendingChange
     * never installs it as currentScreen.
     */
    public final void setState(int state) {
    }

    public final void prepare() {
    }

    /**
     * Main loop on the calling thread; it returns when Assets.quit is set or any exception
     * escapes, such as an interrupted sleep. While covering out, the outgoing screen gets no
     * update, and its queued change is applied only once the cover finishes.
     */
    public final void update() {
        Display.getDisplay(Assets.midlet).setCurrent(this);
        long lastTime = System.currentTimeMillis();

        try {
            while (true) {
                if (Assets.quit) {
                    return;
                }

                applyPendingChange();

                // Input is latched only when no transition runs; during one it is cleared every
                // pass, so presses then never reach isHeld.
                if (!transitioning) {
                    latchInput();
                } else {
                    resetInput();
                }

                if (!transitioning || transitionDirection != 1) {
                    if (currentScreen != null) {
                        currentScreen.update();
                    }
                }

                if (redrawEnabled || transitioning) {
                    repaint();
                    serviceRepaints();
                }

                frameCount++;
                long elapsed;

                // If a pass took 20 ms of a 66 ms interval the loop sleeps 46 ms; an overrun still
                // sleeps 1 ms before the next pass.
                if ((elapsed = System.currentTimeMillis() - lastTime) < Assets.frameInterval) {
                    Thread.sleep(Assets.frameInterval - elapsed);
                } else {
                    Thread.sleep(1L);
                }

                lastTime = System.currentTimeMillis();
            }
        } catch (Exception ex) {
        }
    }

    public final void render() {
    }

    public static final boolean isTransitioning() {
        return transitioning;
    }

    /**
     * -2 turns random selection on for every following startTransition; any other value fixes the
     * type.
     */
    public static final void setTransition(int type) {
        randomTransition = type == -2;
        transitionType = type;
    }

    /**
     * Step increment per paint, at least 1; speed 3 on a 10-step transition draws steps 0, 3, 6, 9
     * and 12 and ends on the fifth paint.
     */
    public static final void setTransitionSpeed(int speed) {
        transitionSpeed = Math.max(1, speed);
    }

    /**
     * Does nothing while a transition runs, so a queued change waits for its cover to finish. A
     * screen change wins over a state change; either resets the frame interval and redraw flag,
     * then starts uncovering.
     */
    private static final void applyPendingChange() {
        if (transitioning) {
            return;
        }

        if (screenChangePending) {
            screenChangePending = false;
            // The old screen is dropped before the new one is built; constructors may call back
            // into this class, as NameEntryScreen does through startLoading.
            currentScreen = null;
            Assets.frameInterval = frameDelay;
            redrawEnabled = true;

            switch (pendingScreenType) {
                case 1:
                    currentScreen = new SplashScreen();
                    break;

                case 2:
                    currentScreen = new MainScreen();
                    break;

                case 4:
                    currentScreen = new NameEntryScreen();
                    break;

                case 6:
                    currentScreen = new SmokeFlowerCanvas();
                    break;

                // Any other type, such as 0 or 3, saves and sets quit; the loop finishes its
                // current pass and returns at the next quit check.
                default:
                    releaseSaveData();
                    Assets.quit = true;
                    break;
            }

            startTransition(0);
            return;
        }

        if (stateChangePending) {
            stateChangePending = false;
            Assets.frameInterval = frameDelay;
            redrawEnabled = true;
            // Needs a current screen; the same screen takes the new state and rebuilds itself in
            // prepare.
            currentScreen.setState(pendingStateArg);
            currentScreen.prepare();
            startTransition(0);
        }
    }

    /**
     * With a screen showing, the swap waits for the covering transition; with none, the next loop
     * pass swaps at once. A second call before then overwrites the queued type.
     */
    public static final void openScreen(int screenType) {
        screenChangePending = true;
        pendingScreenType = screenType;

        if (currentScreen != null) {
            startTransition(1);
        }
    }

    /**
     * Unlike openScreen it always starts covering, and on completion the current screen gets
     * setState(stateArg) followed by prepare().
     */
    public static final void changeState(int stateArg) {
        stateChangePending = true;
        pendingStateArg = stateArg;
        startTransition(1);
    }

    /**
     * In random mode the type is Assets.nextRandom() % 7. For type -1 transitionLength keeps its
     * previous value and paint's default branch ends the transition on its first paint. Covering
     * clears redrawEnabled so the screen stops being rendered underneath.
     */
    private static final void startTransition(int direction) {
        transitionDirection = direction;
        transitioning = true;
        transitionStep = 0;

        if (randomTransition) {
            transitionType = Assets.nextRandom() % 7;
        }

        if (transitionType != -1) {
            transitionLength = transitionSteps[transitionType];
        }

        if (transitionDirection == 1) {
            redrawEnabled = false;
        }
    }

    /**
     * Starts run() on a new thread and forces one paint at once so the bar shows before the caller
     * continues. Progress only moves toward loadTarget, and loading ends only after 100 is
     * reached, so callers must eventually call setLoadTarget(100).
     */
    public static void startLoading() {
        loadTarget = 0;
        loadProgress = 0;
        loading = true;
        new Thread(instance).start();
        instance.repaint();
        instance.serviceRepaints();
    }

    public static void setLoadTarget(int value) {
        loadTarget = value;
    }

    /**
     * The bar is 106 pixels tall and fills upward: at loadProgress 50 the fill is 106*50/100 = 53
     * pixels from offsetY+104, and the marker is drawn 9 pixels above that top.
     */
    private void drawLoadingBar() {
        graphics.setColor(-16777216);
        graphics.fillRect(offsetX, offsetY, 176, 208);
        graphics.fillRect(offsetX + 75, offsetY + 41, 25, 126);
        menuImages.draw(graphics, 4, offsetX + 85, offsetY + 51);
        graphics.fillRect(offsetX + 85, offsetY + 51 + 106 - 106 * loadProgress / 100, 5, 106 * loadProgress / 100);
        menuImages.draw(graphics, loadFrame % 4, offsetX + 85 - 8 + 2, offsetY + 51 + 106 - 106 * loadProgress / 100 - 9);
    }

    /**
     * Each pass moves loadProgress a quarter of the remaining gap, at least 1, so it never passes
     * the target; toward 20 it climbs 5, 8, 11, 13, then one per pass. The loop stops after paint
     * clears loading.
     */
    public final void run() {
        long lastTime = System.currentTimeMillis();

        while (loading) {
            if (loadProgress < loadTarget) {
                loadProgress += Math.max(1, loadTarget - loadProgress >> 2);
            }

            repaint();
            serviceRepaints();

            try {
                long elapsed = System.currentTimeMillis() - lastTime;
                Thread.sleep(Math.max(1L, Assets.frameInterval - elapsed));
            } catch (InterruptedException ex) {
            }

            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * While loading, no screen or transition is drawn and transitions do not advance. Otherwise
     * the screen renders first, the overlay goes on top, and the step then advances by
     * transitionSpeed once per paint.
     */
    public final void paint(Graphics g) {
        graphics = g;

        if (loading) {
            loadFrame++;
            drawLoadingBar();

            if (loadProgress >= 100) {
                loading = false;
            }

            return;
        }

        resetClip();

        if (currentScreen != null && redrawEnabled) {
            currentScreen.render();
        }

        if (transitioning) {
            int halfWidth;
            int halfHeight;
            int scaledSize;
            int alpha;
            int offset;

            switch (transitionType) {
                case 0:
                    // Each 16x16 cell gets a centred square scaled by the step; uncovering at step
                    // 2 of 8 the side is 16*6/8 = 12, placed 2 pixels inside the cell. Here alpha
                    // counts rows and offset2 columns.
                    if (transitionDirection == 0) {
                        scaledSize = 16 * (transitionLength - transitionStep) / transitionLength;
                    } else {
                        scaledSize = 16 * transitionStep / transitionLength;
                    }

                    alpha = canvasHeight / 16;

                    while (alpha >= 0) {
                        for (int offset2 = canvasWidth / 16; offset2 >= 0; offset2--) {
                            Assets.fillAlphaRect(graphics, offset2 * 16 + (16 - scaledSize) / 2, alpha * 16 + (16 - scaledSize) / 2, scaledSize, scaledSize, transitionColor);
                        }

                        alpha--;
                    }

                    break;

                case 1:
                    // Bars from the top and bottom each reach half the height at the last step;
                    // height 208, covering at step 5 of 10: 208*5/20 = 52 pixels each.
                    if (transitionDirection == 0) {
                        halfWidth = canvasHeight * (transitionLength - transitionStep) / (transitionLength << 1);
                    } else {
                        halfWidth = canvasHeight * transitionStep / (transitionLength << 1);
                    }

                    Assets.fillAlphaRect(graphics, 0, 0, canvasWidth, halfWidth, transitionColor);
                    Assets.fillAlphaRect(graphics, 0, canvasHeight - halfWidth, canvasWidth, halfWidth, transitionColor);
                    break;

                case 2:
                    // As type 1, with bars from the left and right edges.
                    if (transitionDirection == 0) {
                        halfHeight = canvasWidth * (transitionLength - transitionStep) / (transitionLength << 1);
                    } else {
                        halfHeight = canvasWidth * transitionStep / (transitionLength << 1);
                    }

                    Assets.fillAlphaRect(graphics, 0, 0, halfHeight, canvasHeight, transitionColor);
                    Assets.fillAlphaRect(graphics, canvasWidth - halfHeight, 0, halfHeight, canvasHeight, transitionColor);
                    break;

                case 3:
                    // Alpha runs 255 to 0 while uncovering and 0 to 255 while covering and
                    // replaces the top byte of transitionColor; covering at step 4 of 8 gives 127.
                    if (transitionDirection == 0) {
                        alpha = 255 * (transitionLength - transitionStep) / transitionLength;
                    } else {
                        alpha = 255 * transitionStep / transitionLength;
                    }

                    Assets.fillAlphaRect(graphics, 0, 0, canvasWidth, canvasHeight, alpha << 24 | transitionColor & 16777215);
                    break;

                case 4:
                    // Ellipse centred on the canvas, reaching 1.5 times the canvas size so it also
                    // covers the corners; covering at step 4 of 8 on width 176 gives 176*3*4/16 =
                    // 132 pixels wide.
                    if (transitionDirection == 0) {
                        halfWidth = canvasWidth * 3 * (transitionLength - transitionStep) / (transitionLength << 1);
                        halfHeight = canvasHeight * 3 * (transitionLength - transitionStep) / (transitionLength << 1);
                    } else {
                        halfWidth = canvasWidth * 3 * transitionStep / (transitionLength << 1);
                        halfHeight = canvasHeight * 3 * transitionStep / (transitionLength << 1);
                    }

                    graphics.setColor(transitionColor);
                    graphics.fillArc(canvasWidth - halfWidth >> 1, canvasHeight - halfHeight >> 1, halfWidth, halfHeight, 0, 360);
                    break;

                case 5:
                    // Bands of canvasHeight/10 pixels, plus an eleventh when that leaves a
                    // remainder. Band i starts i steps later; height 208 gives 20-pixel bands and
                    // 11 of them, so with length 16 each band closes over 16 - 11 = 5 steps, band
                    // 3 full at step 8 (20*5/5).
                    int rowHeight = 10;
                    scaledSize = 10;
                    int barHeight;

                    if ((barHeight = canvasHeight / rowHeight) * rowHeight < canvasHeight) {
                        scaledSize++;
                    }

                    for (alpha = 0; alpha <= scaledSize; alpha++) {
                        offset = barHeight * (transitionStep - alpha) / (transitionLength - scaledSize);

                        if (transitionDirection == 0) {
                            Assets.fillAlphaRect(graphics, 0, alpha * barHeight + offset, canvasWidth, barHeight - offset, transitionColor);
                        } else {
                            Assets.fillAlphaRect(graphics, 0, alpha * barHeight, canvasWidth, offset, transitionColor);
                        }
                    }

                    break;

                case 6:
                    // Column version of type 5; width 176 gives 17-pixel columns and, as 170 <
                    // 176, eleven of them.
                    int colWidth = 10;
                    scaledSize = 10;
                    int barWidth;

                    if ((barWidth = canvasWidth / colWidth) * colWidth < canvasWidth) {
                        scaledSize++;
                    }

                    for (alpha = 0; alpha <= scaledSize; alpha++) {
                        offset = barWidth * (transitionStep - alpha) / (transitionLength - scaledSize);

                        if (transitionDirection == 0) {
                            Assets.fillAlphaRect(graphics, alpha * barWidth + offset, 0, barWidth - offset, canvasHeight, transitionColor);
                        } else {
                            Assets.fillAlphaRect(graphics, alpha * barWidth, 0, offset, canvasHeight, transitionColor);
                        }
                    }

                    break;

                // Type -1 ends on this paint.
                default:
                    transitionStep = transitionLength;
            }

            // With speed 1 a length-8 transition is drawn at steps 0 to 8, nine paints, and ends
            // on the last.
            if (transitionStep >= transitionLength) {
                if (pendingMessage != null && transitionDirection == 1) {
                    pendingMessage = null;
                }

                transitioning = false;
            } else {
                transitionStep += transitionSpeed;
            }
        }
    }
}
