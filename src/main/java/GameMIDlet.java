/*
 * Boots the game: the constructor stores the MIDlet in Assets and starts a thread that runs the
 * canvas loop, then destroys the MIDlet once update() returns.
 */
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {

    public GameCanvas engine = new GameCanvas();

    public GameMIDlet() {
        Assets.midlet = this;
        new Thread(this).start();
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void run() {
        engine.update();
        destroyApp(true);
    }
}
