/*
 * Wraps one media Player for a bundled resource: the constructor creates, realizes and prefetches
 * it with a loop count, play() restarts it from the start at the shared volume level, and
 * setVolume() changes that level. If the resource is missing or a MediaException occurs there is
 * no player, so play() does nothing and isPlaying() returns false.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener {

    private Player player;
    private VolumeControl volume;
    public static int volumeLevel;

    static {
        // MIDI note numbers of the major and chromatic scales from middle C
        byte[] majorScale = {60, 62, 64, 65, 67, 69, 71};
        byte[] chromaticScale = {60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71};
    }

    public MusicPlayer() {
    }

    public MusicPlayer(String name, String mediaType, int loopCount) {
        InputStream inputStream;
        try {
            // A missing resource returns early, leaving player and volume null.
            if ((inputStream = getClass().getResourceAsStream(name)) == null) {
                return;
            } else {
                player = Manager.createPlayer(inputStream, mediaType);
                player.addPlayerListener(this);
                player.realize();
                player.prefetch();
                // The loop count is set while the player is not yet started, as Player requires.
                player.setLoopCount(loopCount);
                // Null when the player offers no volume control; play() and setVolume() check for
                // that.
                volume = (VolumeControl) player.getControl("VolumeControl");
            }
        } catch (IOException e) {
        } catch (MediaException e) {
            player = null;
        }
    }

    public final void play() {
        try {
            // A running player is left alone; otherwise the stored level is applied and playback
            // rewinds to 0, so each play starts from the beginning.
            if (player != null && player.getState() != Player.STARTED) {
                if (volume != null) {
                    volume.setLevel(volumeLevel);
                }
                player.setMediaTime(0L);
                player.start();
            }
        } catch (MediaException e) {
        }
    }

    public final void setVolume(int level) {
        // Stored statically so every MusicPlayer uses it on its next play().
        volumeLevel = level;
        if (volume != null) {
            volume.setLevel(level);
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
    }

    public final boolean isPlaying() {
        if (player != null && player.getState() == Player.STARTED) {
            return true;
        } else {
            return false;
        }
    }
}
