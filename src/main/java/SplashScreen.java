/*
 * Shows a sequence of centred splash images on a background colour, each for 20 updates outside a
 * transition or until a key is held, then opens screen 2. Each stage asks GameCanvas.changeState
 * for the next index, and prepare() loads the image for the current index.
 */
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Renderable {

    private String[][] imagePaths = {
        {"/monternet.png"}, {"/mbox.png"}, {"/sp_logo.png"}, {"/logo.png"}};
    /**
     * Only one colour, so every index clamps to entry 0 in prepare(), e.g. index 2 gives min(2, 0)
     * = 0.
     */
    private int[] backgroundColors = {-1};
    private int index = 0;
    private Image image;
    private int backgroundColor;
    private int elapsed = 0;

    public SplashScreen() {
        // MainScreen's new game divides by this timeScale.
        Assets.timeScale = 100;
        Assets.playMusic(0);
        GameCanvas.setTransitionSpeed(2);
        GameCanvas.setTransition(-1);
        prepare();
    }

    public final void setState(int index) {
        this.index = index;
    }

    public final void prepare() {
        // The number of entries for a stage picks the loader: one path uses getImage, two use
        // loadImage.
        switch (imagePaths[index].length) {
            case 1:
                image = Assets.getImage(imagePaths[index][0]);
                break;
            case 2:
                image = Assets.loadImage(imagePaths[index][0], 0);
                break;
        }
        backgroundColor = backgroundColors[Math.min(index, backgroundColors.length - 1)];
        elapsed = 0;
    }

    public final void update() {
        boolean nextStage = false;
        if (elapsed >= 20) {
            nextStage = true;
        } else if (GameCanvas.isHeld(-1)) {
            nextStage = true;
        }
        if (nextStage) {
            if (index < imagePaths.length - 1) {
                GameCanvas.changeState(index + 1);
            } else {
                GameCanvas.setTransitionSpeed(1);
                GameCanvas.setTransition(5);
                GameCanvas.openScreen(2);
            }
        } else if (!(GameCanvas.isTransitioning())) {
            ++elapsed;
        }
    }

    public final void render() {
        GameCanvas.fillScreen(backgroundColor);
        Assets.drawRegion(GameCanvas.graphics, image, 0, 0, image.getWidth(), image.getHeight(),
                GameCanvas.canvasWidth - image.getWidth() >> 1,
                GameCanvas.canvasHeight - image.getHeight() >> 1);
        Assets.drawText(GameCanvas.graphics, "按任意键继续", -1, -16777216, 2, 2, GameCanvas.canvasWidth - 4, GameCanvas.canvasHeight - 4, 253456, 40);
    }
}
