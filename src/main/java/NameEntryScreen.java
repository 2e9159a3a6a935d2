/*
 * Shows a high-score table of up to five rows held in GameCanvas save slots, and lets the player
 * enter a name of up to six letters from a 7x4 letter grid when a new score qualifies.
 * findInsertPosition stores which slots hold scores, names and the new score, and finds the row it
 * beats; those statics must be set before construction because the constructor's prepare() reads
 * them. prepare() draws the static part of each mode into a 176x208 off-screen image and render()
 * copies it and adds the animated parts; screenMode 1 is entry, 0 the list. Confirming stores and
 * saves the name, then opens returnScreen or switches to the list through
 * GameCanvas.changeState(0).
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NameEntryScreen implements Renderable {
    /**
     * Letter grid cell colours, chosen by (column + row) % 2.
     */
    private static final int[] checkerColors = {-12253427, -10477568};
    /**
     * Background per table row; its length caps rowCount at five.
     */
    private static final int[] rowColors = {-12253427, -15399675, -12253427, -15399675, -12253427};
    private static boolean returnOnOk;
    private static int returnScreen;
    private static int rowCount;
    private static int scoreBase;
    private static int nameBase;
    private static int newScoreSlot;
    private static boolean clearNewScore;
    /**
     * Row the new score takes, or -1 when it does not qualify; list mode pulses this row.
     */
    private static int highlightedRow = -1;
    /**
     * Static, so it carries over between instances; findInsertPosition resets it to 1 and setState
     * overwrites it.
     */
    private static int screenMode = 1;
    /**
     * Grid cursor, column 0 to 6 and row 0 to 3; the cell index is column + row * 7.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * Holds everything that stays fixed between frames; redrawn only in prepare.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    private StringBuffer enteredName;
    private ImageList titleSprite;
    private ImageList cursorSprites;
    private ImageList letterSprites;
    private ImageList digitSprites;
    private ImageList menuBackground;
    private ImageList tileSprites;

    /**
     * Entry-mode lists: seven cursor frames, ten digit images, one title and 26 letter images that
     * the grid and drawText index from 0.
     */
    private void loadEntrySprites() {
        cursorSprites = new ImageList();

        for (int i = 0; i < 7; i++) {
            cursorSprites.add(Assets.getImage(37 + i));
        }

        digitSprites = new ImageList();

        for (int i = 0; i < 10; i++) {
            digitSprites.add(Assets.getImage(124 + i));
        }

        titleSprite = new ImageList();
        titleSprite.add(Assets.getImage(49));
        letterSprites = new ImageList();

        for (int i = 0; i < 26; i++) {
            letterSprites.add(Assets.getImage(11 + i));
        }
    }

    /**
     * List-mode lists: the same digits and letters, another title, and menu.png, drawn over the
     * table in render.
     */
    private void loadListSprites() {
        digitSprites = new ImageList();

        for (int i = 0; i < 10; i++) {
            digitSprites.add(Assets.getImage(124 + i));
        }

        titleSprite = new ImageList();
        titleSprite.add(Assets.getImage(45));
        letterSprites = new ImageList();

        for (int i = 0; i < 26; i++) {
            letterSprites.add(Assets.getImage(11 + i));
        }

        menuBackground = new ImageList();
        menuBackground.add(Assets.getImage("/menu.png"));
    }

    /**
     * Returns the first row whose score the value in scoreSlot strictly exceeds, else -1. With
     * scores 2000, 1000, 500, 200, 100 a new score of 700 gives row 2, while 100 gives -1 since a
     * tie does not displace. replace makes list mode zero scoreSlot.
     */
    public static int findInsertPosition(boolean returnToMain, int screenIndex, int entries, int scoresStart, int namesStart, int scoreSlot, boolean replace) {
        screenMode = 1;
        returnOnOk = returnToMain;
        returnScreen = screenIndex;
        rowCount = entries;
        scoreBase = scoresStart;
        nameBase = namesStart;
        newScoreSlot = scoreSlot;
        clearNewScore = replace;
        highlightedRow = -1;

        for (int i = 0; i < entries; i++) {
            if (GameCanvas.readInt(scoreSlot) > GameCanvas.readInt(scoresStart + i)) {
                highlightedRow = i;
                break;
            }
        }

        return highlightedRow;
    }

    public NameEntryScreen() {
        cursorCol = 0;
        cursorRow = 0;
        buffer = Image.createImage(176, 208);
        bufferGraphics = buffer.getGraphics();
        tileSprites = new ImageList();
        tileSprites.add(Assets.getImage(46));
        tileSprites.add(Assets.getImage(47));
        tileSprites.add(Assets.getImage(48));
        prepare();
    }

    public final void setState(int state) {
        screenMode = state;
    }

    /**
     * Runs under the GameCanvas loading bar: startLoading first, target 20 once the frame tiles
     * are drawn, 100 at the end so paint can close the bar. Entry mode with a qualifying row
     * builds the grid; otherwise the table is drawn.
     */
    public final void prepare() {
        int tileHalfWidth = 0;
        int offsetY = 0;
        int offsetX = 0;
        int i = 0;
        GameCanvas.startLoading();
        bufferGraphics.setColor(-15399675);
        bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        tileHalfWidth = tileSprites.getWidth(0);
        tileSprites.drawTransformed(bufferGraphics, 0, 88 - tileHalfWidth, 0, 0);
        tileSprites.drawTransformed(bufferGraphics, 0, 88, 0, 2);
        tileSprites.drawTransformed(bufferGraphics, 0, 88 - tileHalfWidth, 205, 1);
        tileSprites.drawTransformed(bufferGraphics, 0, 88, 205, 3);
        tileSprites.drawTransformed(bufferGraphics, 1, 0, 1, 0);
        tileSprites.drawTransformed(bufferGraphics, 1, 0, 105, 1);
        tileSprites.drawTransformed(bufferGraphics, 1, 160, 1, 2);
        tileSprites.drawTransformed(bufferGraphics, 1, 160, 105, 3);
        tileSprites.drawTransformed(bufferGraphics, 2, 20, 42, 0);
        tileSprites.drawTransformed(bufferGraphics, 2, 118, 42, 2);
        GameCanvas.setLoadTarget(20);

        switch (screenMode) {
            case 1:
                if (highlightedRow >= 0) {
                    // Rows below the new position move down one, from the bottom up so each copy
                    // reads a row not yet overwritten, and the last row drops out; with rowCount 5
                    // and row 2, row 3 goes to 4, then 2 to 3. Nothing is written to the record
                    // until a name is confirmed.
                    for (i = rowCount - 1; i > highlightedRow; --i) {
                        GameCanvas.writeInt(scoreBase + i, GameCanvas.readInt(scoreBase + i - 1));
                        GameCanvas.setString(nameBase + i, GameCanvas.getString(nameBase + i - 1));
                    }

                    // The name slot of this row still holds the shifted old name until
                    // confirmation overwrites it.
                    GameCanvas.writeInt(scoreBase + highlightedRow, GameCanvas.readInt(newScoreSlot));
                    enteredName = new StringBuffer("");
                    loadEntrySprites();
                    titleSprite.drawAligned(bufferGraphics, 0, 0, 22, 176, 30, 0, 17);
                    Assets.drawText(bufferGraphics, digitSprites, '0', 1, String.valueOf(GameCanvas.readInt(newScoreSlot)), 0, 53, 176, 12, 17);

                    // 20-pixel cells from (18, 70); cells 0 to 25 show letters and the last two
                    // stay empty.
                    for (offsetX = 0; offsetX < 7; ++offsetX) {
                        for (offsetY = 0; offsetY < 4; ++offsetY) {
                            bufferGraphics.setColor(checkerColors[(offsetX + offsetY) % 2]);
                            bufferGraphics.fillRect(18 + offsetX * 20, 70 + offsetY * 20, 20, 20);

                            if ((i = offsetY * 7 + offsetX) < letterSprites.getCount()) {
                                letterSprites.drawAligned(bufferGraphics, i, 18 + offsetX * 20, 70 + offsetY * 20, 20, 20, 0, 3);
                            }
                        }
                    }
                    break;
                }

                // No qualifying row: falls through into list mode and stays there.
                screenMode = 0;
            case 0:
                // Runs on every list-mode prepare, including the one changeState(0) triggers after
                // confirmation.
                if (clearNewScore) {
                    GameCanvas.writeInt(newScoreSlot, 0);
                }

                loadListSprites();
                titleSprite.drawAligned(bufferGraphics, 0, 0, 23, 176, 30, 0, 17);

                for (offsetX = 0; offsetX < rowCount; ++offsetX) {
                    bufferGraphics.setColor(rowColors[offsetX]);
                    bufferGraphics.fillRect(4, 63 + 20 * offsetX, 168, 20);
                    Assets.drawText(bufferGraphics, letterSprites, 'A', 1, GameCanvas.getString(nameBase + offsetX), 4, 64 + 20 * offsetX, 166, 18, 6);
                    Assets.drawText(bufferGraphics, digitSprites, '0', 1, String.valueOf(GameCanvas.readInt(scoreBase + offsetX)), 5, 64 + 20 * offsetX, 166, 18, 10);
                }
                break;
            default:
                break;
        }

        GameCanvas.setLoadTarget(100);
    }

    /**
     * Each mask joins two key codes, so 16400 accepts code -3 or KEY_NUM4. In entry mode one
     * action runs per frame, checked as left, right, up, down, select, erase, confirm; the cursor
     * wraps, so left from column 0 lands on column 6.
     */
    public final void update() {
        switch (screenMode) {
            case 0:
                // List mode leaves for returnScreen on code -7.
                if (GameCanvas.isHeld(131072)) {
                    GameCanvas.openScreen(returnScreen);
                    return;
                }
                break;
            case 1:
                if (GameCanvas.isHeld(16400)) {
                    --cursorCol;

                    if (cursorCol < 0) {
                        cursorCol = 6;
                        return;
                    }
                } else if (GameCanvas.isHeld(32832)) {
                    ++cursorCol;

                    if (cursorCol >= 7) {
                        cursorCol = 0;
                        return;
                    }
                } else if (GameCanvas.isHeld(4100)) {
                    --cursorRow;

                    if (cursorRow < 0) {
                        cursorRow = 3;
                        return;
                    }
                } else if (GameCanvas.isHeld(8448)) {
                    ++cursorRow;

                    if (cursorRow >= 4) {
                        cursorRow = 0;
                        return;
                    }
                } else if (GameCanvas.isHeld(262176)) {
                    int letterIndex = cursorCol + cursorRow * 7;

                    if (enteredName.length() < 6 && letterIndex < 26) {
                        enteredName.append((char) (65 + letterIndex));
                        return;
                    }
                } else if (GameCanvas.isHeld(131072)) {
                    if (enteredName.length() == 0) {
                        enteredName.append("SOTODO");
                        return;
                    }

                    enteredName.setLength(enteredName.length() - 1);
                    return;
                } else if (GameCanvas.isHeld(65536)) {
                    if (enteredName.length() == 0) {
                        enteredName.append("SOTODO");
                        return;
                    }

                    GameCanvas.setString(nameBase + highlightedRow, enteredName.toString());
                    GameCanvas.writeSaveData();

                    if (returnOnOk) {
                        GameCanvas.openScreen(returnScreen);
                        return;
                    }

                    // GameCanvas covers, calls setState(0) and prepare, and list-mode prepare
                    // redraws the updated table.
                    GameCanvas.changeState(0);
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Draws through GameCanvas.graphics during its paint; both modes first copy the buffer at the
     * layout offset.
     */
    public final void render() {
        int frameOffset = 0;
        int redColor = 0;
        int greenColor = 0;
        int blueColor = 0;
        int pulseFrame = 0;

        switch (screenMode) {
            case 0:
                GameCanvas.graphics.drawImage(buffer, GameCanvas.offsetX, GameCanvas.offsetY, 20);
                frameOffset = 0;
                menuBackground.drawAligned(GameCanvas.graphics, 0, GameCanvas.offsetX + 0, GameCanvas.offsetY + 0, 176, 208, 0, 40);

                // pulseFrame runs 0,1,2,3 then 3,2,1,0 in four-frame halves, blending from (163,
                // 50, 0) to (42, 8, 8); at 1 the colour is (123, 36, 2) as the divisions truncate
                // toward zero. The row is then redrawn with its name and score.
                if (highlightedRow >= 0 && highlightedRow < rowCount) {
                    if (GameCanvas.getFrameCount() / 4 % 2 == 0) {
                        pulseFrame = GameCanvas.getFrameCount() % 4;
                    } else {
                        pulseFrame = 3 - GameCanvas.getFrameCount() % 4;
                    }

                    redColor = 163 + -121 * pulseFrame / 3;
                    greenColor = 50 + -42 * pulseFrame / 3;
                    blueColor = 0 + 8 * pulseFrame / 3;
                    GameCanvas.graphics.setColor(redColor, greenColor, blueColor);
                    GameCanvas.graphics.fillRect(4, 63 + 20 * highlightedRow, 168, 20);
                    Assets.drawText(GameCanvas.graphics, letterSprites, 'A', 1, GameCanvas.getString(nameBase + highlightedRow), 4, 64 + 20 * highlightedRow, 166, 18, 6);
                    Assets.drawText(GameCanvas.graphics, digitSprites, '0', 1, String.valueOf(GameCanvas.readInt(scoreBase + highlightedRow)), 5, 64 + 20 * highlightedRow, 166, 18, 10);
                }
            default:
                break;

            case 1:
                GameCanvas.graphics.drawImage(buffer, GameCanvas.offsetX, GameCanvas.offsetY, 20);
                frameOffset = 0;
                Assets.setFont(0);
                // Labels for the confirm (-6) and erase (-7) actions in update, anchored to the
                // bottom left and bottom right.
                Assets.drawText(GameCanvas.graphics, "确定", -16711936, -1, GameCanvas.offsetX + 9, GameCanvas.offsetY + 0, 176, 202, 16, 36);
                Assets.setFont(0);
                Assets.drawText(GameCanvas.graphics, "消除", -16711936, -1, GameCanvas.offsetX + 0, GameCanvas.offsetY + 0, 167, 202, 16, 40);
                // The typed name is centred below the grid, and the cursor frame cycles with the
                // global frame count over the selected cell.
                Assets.drawText(GameCanvas.graphics, letterSprites, 'A', 1, enteredName.toString(), GameCanvas.offsetX + 0, GameCanvas.offsetY + 168, 176, 12, 17);
                cursorSprites.drawAligned(GameCanvas.graphics, GameCanvas.getFrameCount() % cursorSprites.getCount(), GameCanvas.offsetX + 18 + cursorCol * 20, GameCanvas.offsetY + 70 + cursorRow * 20, 20, 20, 0, 3);
                return;
        }
    }
}
