/*
 * Stand-in for the handset's media system (MIDP 2.0 Manager), ahead of MicroEmulator's on the
 * classpath: MicroEmulator's players have no VolumeControl, never report STARTED and fail on a
 * machine without a sound device. This one hands out a ClipPlayer.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new ClipPlayer(stream, type);
    }
}
