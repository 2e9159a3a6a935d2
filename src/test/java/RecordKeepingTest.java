import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job 11: settings, tables and saved runs stay in the handset's record store (MicroEmulator's
 * file store under user.home) and are read on the next launch, which runs in a JVM of its own.
 */
public class RecordKeepingTest {

    /** The launch count (slot 5) first, then every other save slot and every name. */
    private static String saveData() {
        StringBuffer data = new StringBuffer(GameCanvas.readInt(5) + " |");
        for (int i = 0; i < 395; i++) {
            data.append(i == 5 ? "" : GameCanvas.readInt(i) + " ");
        }
        for (int i = 0; i < 10; i++) {
            data.append(GameCanvas.getString(i)).append(' ');
        }
        return data.toString();
    }

    /** The next launch: prints its save data once the record is read. */
    public static void main(String[] args) {
        Handset.launch("file");
        System.out.println("SAVE " + saveData());
        System.exit(0);
    }

    @Test
    public void theNextLaunchReadsWhatThisOneSaved() throws Exception {
        File home = Files.createTempDirectory("handset").toFile();
        System.setProperty("user.home", home.getPath());
        Handset.launchToMenu("file", () -> { });
        Handset.press(Handset.RIGHT, Handset.RIGHT, Handset.SELECT, Handset.SELECT);
        Handset.toRootMenu();
        Handset.openRun(0, 0);
        Handset.startPlay();
        Handset.press(Handset.LEFT_SOFT, Handset.LEFT_SOFT);
        Handset.waitFor("the menu", () -> GameCanvas.currentScreen instanceof MainScreen);
        GameCanvas.setString(2, "KEPT");
        GameCanvas.writeInt(10, 777);
        assertEquals("the new sound level", 3, GameCanvas.readInt(0));
        assertEquals("a saved run", 1, GameCanvas.readInt(2));
        String expected = saveData().replaceFirst("^1 ", "2 ");
        Handset.toRootMenu();
        Handset.press(Handset.LEFT, Handset.SELECT);
        Handset.waitFor("the game to end", () -> Assets.quit);

        Process next = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                "RecordKeepingTest").redirectErrorStream(true).start();
        String line;
        String saved = null;
        BufferedReader out = new BufferedReader(new InputStreamReader(next.getInputStream()));
        while ((line = out.readLine()) != null) {
            if (line.startsWith("SAVE ")) {
                saved = line.substring(5);
            }
        }
        next.waitFor();
        assertEquals("one launch more, and the sound level, the table and the run", expected, saved);
    }
}
