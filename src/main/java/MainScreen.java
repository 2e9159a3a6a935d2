/*
 * Runs the title menu and three scrolling text pages. prepare() builds the resources for the
 * current pageIndex and reports load progress; update() reads keys and, on the menu, steps through
 * the rows of command numbers in rowItems, running the chosen one through runCommand(); render()
 * draws the pre-drawn logo buffer, the sun, the current item image and the side arrows. Menu rows
 * follow GameCanvas save slots read by initLinks(), so commands that change such a slot call
 * initLinks() again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu, plus help, about and credits text pages. The static pageIndex picks the page. In the
 * menu, rowIndex is the current row and itemIndex the item within it.
 */
public final class MainScreen implements Renderable {

    /**
     * Static, like rowIndex and itemIndex, so the page and menu position outlive a MainScreen
     * instance and are shared by all of them.
     */
    private static int pageIndex = 0;
    private Image buffer = null;
    private Graphics graphics = null;
    private ScrollTextBox dialog = null;
    /**
     * baseX, baseY, itemWidth and itemOffset form the box the item image and arrows are aligned
     * in; itemOffset serves as the box height, so with 0 a vertically centred image sits half its
     * height above baseY.
     */
    private int baseX = GameCanvas.offsetX + 29;
    private int baseY = GameCanvas.offsetY + 208 - 20;
    private int itemWidth = 117;
    private int itemOffset = 0;
    /**
     * rowOpenCommands[r] is the command that opens row r: command 0 opens row 1, 1 opens row 2,
     * 9 opens row 3. Row 0 is the root, and -1 matches no command.
     */
    private int[] rowOpenCommands = {-1, 0, 1, 9};
    /**
     * rowItems[r] lists the command numbers shown in row r. Each command number is also the
     * index of its image in menuImages.
     */
    private int[][] rowItems = null;
    private ImageList menuImages = null;
    private ImageList iconImages = null;
    private static final int SAVE_DATA_SLOTS = 9;
    private static int rowIndex = 0;
    private static int itemIndex = 0;
    /**
     * Overwritten each frame by drawSun(); the sun's fixed 65, 15 offset is added there
     * separately.
     */
    private int floatX = 65;
    private int floatY = 15;
    /**
     * frame counts menu updates from 0 up to 30 and then holds, driving the sun's fade-in; tick
     * cycles 0..3 and picks the arrow icon.
     */
    private int frame = 0;
    private int tick = 0;
    private static Image sunImage = null;
    private static Image cursorImage = null;
    private static Image logoImage = null;

    static {
        // Text labels of the menu items; the menu itself draws images
        String[] menuLabels = {"\u5173\u5361\u6a21\u5f0f", "\u4f11\u95f2\u6a21\u5f0f", "\u65b0\u7684\u6e38\u620f",
                "\u7ee7\u7eed\u6e38\u620f", "\u9009\u62e9\u5173\u5361", "\u6392\u884c\u699c", "\u5e2e\u52a9",
                "\u5173\u4e8e", "\u5f00\u53d1\u7fa4", "\u9009\u9879", "\u58f0\u97f3 \u5173", "\u58f0\u97f3 \u5c0f",
                "\u58f0\u97f3 \u4e2d", "\u58f0\u97f3 \u5927", "\u632f\u52a8 \u5f00", "\u632f\u52a8 \u5173",
                "\u9000\u51fa"};
        String[] arrowLabels = {"<", ">"};
    }

    /**
     * Must run after rowItems exists. Row 1 offers continue (3) when slot 2 is positive, which a
     * row-1 new game sets; else select level (4) when slot 3 is positive; else only new game and
     * leaderboard. Row 2 offers continue once slot 388, set by a row-2 new game, is positive.
     */
    private void initLinks() {
        rowItems[0] = new int[]{0, 1, 9, 6, 7, 8, 16};
        if (GameCanvas.readInt(2) > 0) {
            rowItems[1] = new int[]{3, 2, 5};
        } else if (GameCanvas.readInt(3) > 0) {
            rowItems[1] = new int[]{2, 4, 5};
        } else {
            rowItems[1] = new int[]{2, 5};
        }
        if (GameCanvas.readInt(388) > 0) {
            rowItems[2] = new int[]{3, 2, 5};
        } else {
            rowItems[2] = new int[]{2, 5};
        }
        // the options row shows only the current sound setting
        rowItems[3] = new int[]{
            10 + GameCanvas.readInt(0)
        };
    }

    /**
     * Carries out one command number. Commands 2, 3 and 5 act on the mode of the row they were
     * chosen from, given by rowIndex (1 or 2); from any other row they only do the shared
     * steps.
     */
    private void runCommand(int command) {
        // Save slot 0 holds the sound level 0..3; commands 10..13 each step it up by one, wrapping
        // 3 back to 0.
        switch (command) {
            case 0:
            case 1:
            case 9:
                // these items open a submenu, see update()
                break;

            case 2: // new game
                switch (rowIndex) {
                    case 1:
                        // Row 1 new game: slot 4 records row 1's mode, slot 2 marks that a row-1
                        // game exists, then slots 28..36 and the three tables at 48..101, 158..211
                        // and 268..321 are reset.
                        GameCanvas.writeInt(4, 0);
                        GameCanvas.writeInt(2, 1);
                        for (int i = 0; i < SAVE_DATA_SLOTS; ++i) {
                            GameCanvas.writeInt(28 + i, 0);
                        }
                        GameCanvas.writeInt(378, 0);
                        // With the timeScale of 100 that SplashScreen sets, this stores 121000 /
                        // 100 - 1 = 1209.
                        GameCanvas.writeInt(379, 121000 / Assets.timeScale - 1);
                        GameCanvas.writeInt(380, 0);
                        GameCanvas.writeInt(381, 0);
                        GameCanvas.writeInt(382, 10);
                        // row and col are declared here but share the switch block, so case 2's
                        // loops reuse them; moving the declarations into case 1 alone would leave
                        // case 2 without them.
                        int row;
                        int col;
                        for (row = 0; row < SAVE_DATA_SLOTS; ++row) {
                            for (col = 0; col < 6; ++col) {
                                GameCanvas.writeInt(48 + row * 6 + col, -1);
                                GameCanvas.writeInt(158 + row * 6 + col, -1);
                                GameCanvas.writeInt(268 + row * 6 + col, -1);
                            }
                        }
                        GameCanvas.writeInt(383, 0);
                        GameCanvas.writeInt(384, 0);
                        GameCanvas.writeInt(385, 0);
                        GameCanvas.writeInt(386, 0);
                        GameCanvas.writeInt(387, 0);
                        break;
                    case 2:
                        // Row 2 new game marks slot 388, which initLinks() reads to add continue
                        // to row 2, and resets slots 38..46 and the tables at 103..156, 213..266
                        // and 323..376.
                        GameCanvas.writeInt(4, 1);
                        GameCanvas.writeInt(388, 1);
                        GameCanvas.writeInt(389, 0);
                        for (int i = 0; i < SAVE_DATA_SLOTS; ++i) {
                            GameCanvas.writeInt(38 + i, 0);
                        }
                        GameCanvas.writeInt(390, 0);
                        GameCanvas.writeInt(391, 10);
                        GameCanvas.writeInt(392, 0);
                        GameCanvas.writeInt(393, 0);
                        for (row = 0; row < SAVE_DATA_SLOTS; ++row) {
                            for (col = 0; col < 6; ++col) {
                                GameCanvas.writeInt(103 + row * 6 + col, -1);
                                GameCanvas.writeInt(213 + row * 6 + col, -1);
                                GameCanvas.writeInt(323 + row * 6 + col, -1);
                            }
                        }
                        GameCanvas.writeInt(394, 0);
                        break;
                }
                // Runs for new game from any row: slot 6 is cleared and the save written before
                // the game screen (6) opens.
                GameCanvas.writeInt(6, 0);
                GameCanvas.writeSaveData();
                GameCanvas.openScreen(6);
                break;

            case 3: // continue
                switch (rowIndex) {
                    case 1:
                        // Continue only sets the mode in slot 4, 0 for row 1 and 1 for row 2, and
                        // opens screen 6 on the existing save.
                        GameCanvas.writeInt(4, 0);
                        break;
                    case 2:
                        GameCanvas.writeInt(4, 1);
                        break;
                }
                GameCanvas.openScreen(6);
                break;

            case 4: // select level
                GameCanvas.writeInt(4, 4);
                GameCanvas.openScreen(10);
                break;

            case 5: // leaderboard
                switch (rowIndex) {
                    case 1:
                        // The two rows pass different argument sets to NameEntryScreen before the
                        // leaderboard screen (4) opens.
                        NameEntryScreen.findInsertPosition(false, 2, 5, 8, 0, 7, true);
                        break;
                    case 2:
                        NameEntryScreen.findInsertPosition(false, 2, 5, 13, 5, 7, true);
                        break;
                }
                GameCanvas.openScreen(4);
                break;

            case 6: // help
                // The values 1, 2 and 3 match the text-page cases that prepare(), update() and
                // render() switch on.
                GameCanvas.changeState(1);
                break;

            case 7: // about
                GameCanvas.changeState(2);
                break;

            case 8: // credits
                GameCanvas.changeState(3);
                break;

            case 10: // sound off -> low
                // initLinks() swaps row 3's only item for the next level's command, e.g. level 0
                // becomes 1 and the item turns from 10 into 11. Going from high to off (13) plays
                // no sound.
                GameCanvas.writeInt(0, 1);
                GameCanvas.writeSaveData();
                initLinks();
                SmokeFlowerCanvas.playSound(2);
                break;

            case 11: // sound low -> medium
                GameCanvas.writeInt(0, 2);
                GameCanvas.writeSaveData();
                SmokeFlowerCanvas.playSound(2);
                initLinks();
                break;

            case 12: // sound medium -> high
                GameCanvas.writeInt(0, 3);
                GameCanvas.writeSaveData();
                SmokeFlowerCanvas.playSound(2);
                initLinks();
                break;

            case 13: // sound high -> off
                GameCanvas.writeInt(0, 0);
                GameCanvas.writeSaveData();
                initLinks();
                break;

            case 14: // vibration
                // Commands 14 and 15 store the vibration flag in slot 1, which initLinks() does
                // not read.
                GameCanvas.writeInt(1, 1);
                GameCanvas.writeSaveData();
                initLinks();
                break;

            case 15: // vibration
                GameCanvas.writeInt(1, 0);
                GameCanvas.writeSaveData();
                initLinks();
                break;

            case 16: // exit
                GameCanvas.openScreen(0);
                break;
        }
    }

    public MainScreen() {
        prepare();
    }

    /**
     * Takes effect only on the next prepare(). The field is static, so the choice is shared by all
     * instances.
     */
    public final void setState(int state) {
        pageIndex = state;
    }

    public final void prepare() {
        // Clears every reference first so the previous page's buffer and images can be collected
        // before new ones load; progress then goes 33, 66, 99 and 100, each step bumping
        // loadFrame.
        GameCanvas.setTransition(5);
        GameCanvas.startLoading();
        this.buffer = null;
        this.graphics = null;
        this.rowItems = null;
        this.menuImages = null;
        this.iconImages = null;
        this.dialog = null;
        ++GameCanvas.loadFrame;
        GameCanvas.setLoadTarget(33);
        switch (pageIndex) {
            case 0:
                Assets.playMusic(2);
                // The 176×208 buffer holds the black background and centred logo, drawn once here
                // and blitted each frame by render(); e.g. a 100-wide logo lands at x = (176 -
                // 100) >> 1 = 38.
                this.buffer = Image.createImage(176, 208);
                this.graphics = this.buffer.getGraphics();
                // Sized to rowOpenCommands so that row r pairs with rowOpenCommands[r].
                this.rowItems = new int[rowOpenCommands.length][];
                this.initLinks();
                this.loadImages();
                ++GameCanvas.loadFrame;
                GameCanvas.setLoadTarget(66);
                ++GameCanvas.loadFrame;
                GameCanvas.setLoadTarget(99);
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 176, 208);
                this.graphics.drawImage(logoImage, (buffer.getWidth() - logoImage.getWidth()) >> 1, (buffer.getHeight() - logoImage.getHeight()) >> 1, 20);
                // The logo is only needed for this one-time draw into the buffer, so the static
                // reference is dropped.
                logoImage = null;
                this.frame = 0;
                break;
            case 1:
                Assets.playMusic(0);
                // All three text pages build the scroll box with the same arguments and differ
                // only in text and textOffset.
                this.dialog = new ScrollTextBox(0, 176, 198, -1, -16777216, -14671840, 0);
                this.dialog.setText("\u5728\u5bc2\u9759\u7684\u5348\u591c\uff0c\u4e3a\u4f60\u7684\u5fc3\u60c5\u70b9\u71c3\u8282\u65e5\u7684\u70df\u82b1\u5427\uff01|-\u5173\u5361\u6a21\u5f0f-|\u4f60\u9700\u8981\u5728\u6709\u9650\u7684\u65f6\u95f4\u5185\u71c3\u653e\u4e00\u5b9a\u7684\u70df\u82b1\uff0c\u719f\u7ec3\u7684\u8fd0\u7528\u6e38\u620f\u4e2d\u7684\u9053\u5177\u53ef\u4ee5\u52a9\u4f60\u4e00\u81c2\u4e4b\u529b\u3002|-\u4f11\u95f2\u6a21\u5f0f-|\u4f60\u53ef\u4ee5\u5728\u4efb\u4f55\u65f6\u5019\uff0c\u8fd0\u7528\u624b\u4e2d\u7684\u706b\u67f4\uff0c\u51ed\u501f\u65e0\u6bd4\u7684\u667a\u6167\uff0c\u5728\u661f\u7a7a\u4e2d\u5212\u51fa\u4e00\u9053\u9053\u95ea\u4eae\u7684\u70df\u82b1\u3002|-\u64cd\u4f5c\u65b9\u6cd5-|\u65b9\u5411\u952e\u62162\uff0c4\uff0c6\uff0c8\u952e\u79fb\u52a8\u5149\u6807|5\u952e\u6216\u786e\u5b9a\u952e\u65cb\u8f6c\u5bfc\u7ebf|\u53f3\u8f6f\u952e\u6682\u505c/\u8fd4\u56de\u6e38\u620f|\u5de6\u8f6f\u952e\u8fd4\u56de\u4e3b\u83dc\u5355|-\u5c0f\u6280\u5de7-|\u4f7f\u7528\u8fde\u53d1\uff1a\u5f53\u5bfc\u7ebf\u71c3\u70e7\u5e76\u70b9\u71c3\u70df\u82b1\u540e\uff0c\u4f60\u4e0d\u8981\u7740\u6025\u65cb\u8f6c\u4efb\u4f55\u5bfc\u7ebf\uff0c\u56e0\u4e3a\u6709\u53ef\u80fd\u65b0\u6389\u843d\u4e0b\u6765\u7684\u5bfc\u7ebf\u4f1a\u8fde\u63a5\u6210\u8fde\u901a\u5bfc\u7ebf\uff0c\u5982\u679c\u80fd\u591f\u70b9\u71c3\u70df\u82b1\u5c31\u4f1a\u4ea7\u751f\u8fde\u53d1\u3002\u4f5c\u4e3a\u5956\u52b1\uff0c\u4f1a\u6709\u968f\u673a\u7684\u9053\u5177\u4e0b\u843d\u3002\u5c24\u5176\u5728\u4f11\u95f2\u6a21\u5f0f\u4e2d\uff0c\u5f88\u597d\u7684\u5229\u7528\u8fde\u53d1\u53ef\u4ee5\u83b7\u5f97\u66f4\u591a\u7684\u706b\u67f4|\u4e0d\u8981\u62c5\u5fc3\u5728\u6bcf\u5173\u80dc\u5229\u524d\u70b9\u71c3\u591a\u4e2a\u70df\u82b1\u800c\u6ca1\u6709\u9053\u5177\u4e0b\u843d\uff0c\u4e0b\u4e00\u5173\u5f00\u59cb\uff0c\u4f60\u7684\u9053\u5177\u5c31\u51fa\u73b0\u4e86\u3002");
                this.dialog.textOffset = 6;
                break;
            case 2:
                Assets.playMusic(0);
                this.dialog = new ScrollTextBox(0, 176, 198, -1, -16777216, -14671840, 0);
                this.dialog.setText("\u793a\u4f8b\u5de5\u4f5c\u5ba4\u8363\u8a89\u51fa\u54c1||\u53d1\u884c\uff1a|\u6837\u672c\u7f51\u7edc||\u5ba2\u670d\u7535\u8bdd\uff1a|00-000-12345678||\u5ba2\u670dEmail\uff1a|service@|publisher.example");
                this.dialog.textOffset = 3;
                break;
            case 3:
                Assets.playMusic(0);
                this.dialog = new ScrollTextBox(0, 176, 198, -1, -16777216, -14671840, 0);
                this.dialog.setText("\u5236\u4f5c\u4eba|\u8d75\u660e||\u7b56\u5212|\u5b59\u4eae||\u7a0b\u5e8f|\u5b59\u4eae||\u7f8e\u672f|\u5468\u82b3|\u5434\u521a");
                this.dialog.textOffset = 3;
                break;
        }

        ++GameCanvas.loadFrame;
        GameCanvas.setLoadTarget(100);
    }

    public final void update() {
        int i;
        boolean found;
        switch (pageIndex) {
            case 0:
                // Back looks for the item that opened the current row and returns to that row and
                // position. On row 0 rowOpenCommands[0] is -1, which no item holds, so back does
                // nothing there.
                if (GameCanvas.isHeld(131072)) {
                    // back: return to the row that holds the parent item
                    found = false;
                    // Example: on row 3 the parent command is rowOpenCommands[3] = 9, found at
                    // rowItems[0][2], so the menu returns to row 0 with item 2 selected. The first
                    // match in row order wins.
                    for (i = 0; i < this.rowItems.length; ++i) {
                        if (this.rowItems[i] != null) {
                            for (int j = 0; j < this.rowItems[i].length; ++j) {
                                if (this.rowItems[i][j] == rowOpenCommands[rowIndex]) {
                                    rowIndex = i;
                                    itemIndex = j;
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                    }
                } else if (GameCanvas.isHeld(327712)) {
                    // The command runs before the row switch is checked, and the check rereads
                    // rowItems because runCommand() may have rebuilt it; e.g. command 0 on row 0
                    // matches rowOpenCommands[1] and enters row 1 at item 0. A null row is never
                    // entered.
                    this.runCommand(this.rowItems[rowIndex][itemIndex]);
                    for (i = 0; i < rowOpenCommands.length; ++i) {
                        if (this.rowItems[rowIndex][itemIndex] == rowOpenCommands[i] && this.rowItems[i] != null) {
                            rowIndex = i;
                            itemIndex = 0;
                            break;
                        }
                    }
                } else if (GameCanvas.isHeld(16400)) {
                    // Previous item, wrapping from the first to the last of the current row; the
                    // next branch wraps the other way.
                    --itemIndex;
                    if (itemIndex < 0) {
                        itemIndex = this.rowItems[rowIndex].length - 1;
                    }
                } else if (GameCanvas.isHeld(32832)) {
                    ++itemIndex;
                    if (itemIndex >= this.rowItems[rowIndex].length) {
                        itemIndex = 0;
                    }
                }
                // Pre-increment then modulo keeps tick in 0..3, one step per update.
                this.tick = ++this.tick % 4;
                if (this.frame < 30) {
                    ++this.frame;
                    return;
                }
                break;
            case 1:
            case 2:
            case 3:
                // The scroll box handles keys, and back returns to the menu page through
                // changeState(0).
                this.dialog.handleKeys();
                if (GameCanvas.isHeld(131072)) {
                    GameCanvas.changeState(0);
                }
                break;
        }
    }

    public final void render() {
        GameCanvas.clearScreen(-16777216);
        switch (pageIndex) {
            case 0:
                GameCanvas.graphics.drawImage(this.buffer, GameCanvas.offsetX, GameCanvas.offsetY, 20);
                this.drawSun();
                GameCanvas.graphics.drawImage(cursorImage, GameCanvas.offsetX + 26, GameCanvas.offsetY + 46, 20);
                // The image index is the command number; anchor 3 sets no alignment bit on either
                // axis, so the image is centred in the itemWidth box and on baseY. A null image,
                // as for command 4, draws nothing.
                this.menuImages.drawAligned(GameCanvas.graphics, this.rowItems[rowIndex][itemIndex], this.baseX, this.baseY, this.itemWidth, this.itemOffset, 0, 3);
                // Arrows show only when the row has more than one item to cycle through.
                if (this.rowItems[rowIndex].length > 1) {
                    // Both arrows use icon tick, animating through the four icons; anchor 5 pins
                    // one to the box's left edge and anchor 9 the other, with transform 2, to its
                    // right. Their sine offsets are multiplied by 0, so neither moves.
                    this.iconImages.drawAligned(GameCanvas.graphics, 0 + this.tick, this.baseX + 0 + FixedMath.sin((GameCanvas.getFrameCount() * 30) << 8) * 0 / 256, this.baseY, this.itemWidth, this.itemOffset, 0, 5);
                    this.iconImages.drawAligned(GameCanvas.graphics, 0 + this.tick, this.baseX, this.baseY, this.itemWidth - 0 - FixedMath.sin((GameCanvas.getFrameCount() * 30) << 8) * 0 / 256, this.itemOffset, 2, 9);
                }
                break;
            case 1:
            case 2:
            case 3:
                // The background frame is drawn after the text so it overlays it; anchor 40 (8 |
                // 32) puts image 0 in the bottom-right of the 175×207 box.
                this.dialog.paint(GameCanvas.graphics, GameCanvas.offsetX, GameCanvas.offsetY);
                GameCanvas.backgroundImages.drawAligned(GameCanvas.graphics, 0, GameCanvas.offsetX, GameCanvas.offsetY, 175, 207, 0, 40);
                break;
        }
    }

    private void loadImages() {
        // Images are added in command order so index n is command n's image; index 4 stays null,
        // so select level has no image. The four arrow icons are resources 102..105.
        this.menuImages = new ImageList();
        this.menuImages.add(Assets.getImage(111));
        this.menuImages.add(Assets.getImage(112));
        this.menuImages.add(Assets.getImage(113));
        this.menuImages.add(Assets.getImage(106));
        this.menuImages.add(null);
        this.menuImages.add(Assets.getImage(110));
        this.menuImages.add(Assets.getImage(109));
        this.menuImages.add(Assets.getImage(101));
        this.menuImages.add(Assets.getImage(107));
        this.menuImages.add(Assets.getImage(114));
        this.menuImages.add(Assets.getImage(117));
        this.menuImages.add(Assets.getImage(118));
        this.menuImages.add(Assets.getImage(116));
        this.menuImages.add(Assets.getImage(115));
        this.menuImages.add(Assets.getImage(120));
        this.menuImages.add(Assets.getImage(119));
        this.menuImages.add(Assets.getImage(108));
        this.iconImages = new ImageList();
        for (int i = 0; i < 4; ++i) {
            this.iconImages.add(Assets.getImage(102 + i));
        }
        logoImage = Assets.getImage(195);
        cursorImage = Assets.getImage(196);
        sunImage = Assets.getImage(44);
    }

    private void drawSun() {
        // The sun drifts around its base point by the sine and cosine of the frame count at
        // different rates, divided by 20 and 30.
        this.floatX = FixedMath.sin((GameCanvas.getFrameCount() * 9) << 8) / 20;
        this.floatY = FixedMath.cos((GameCanvas.getFrameCount() * 11) << 8) / 30;
        if (this.frame < 30) {
            // Until frame reaches 30 the sun is drawn faded with its width scaled by frame / 30,
            // e.g. frame 15 gives half the width; afterwards it is drawn whole.
            Assets.drawFaded(GameCanvas.graphics, sunImage, GameCanvas.offsetX + 65 + this.floatX, GameCanvas.offsetY + 15 + this.floatY, sunImage.getWidth() * this.frame / 30, 30 - this.frame, 24, this.frame << 1);
        } else {
            GameCanvas.graphics.drawImage(sunImage, GameCanvas.offsetX + 65 + this.floatX, GameCanvas.offsetY + 15 + this.floatY, 20);
        }
    }
}
