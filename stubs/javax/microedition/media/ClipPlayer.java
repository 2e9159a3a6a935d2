/*
 * Part of the stand-in for the handset's media system (see Manager): a Player for a sampled
 * clip with a VolumeControl. It plays through javax.sound.sampled where the machine has an
 * output line; where it has none, it runs the same states for the clip's length, silently.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

/**
 * Plays the clip through a javax.sound Clip opened in prefetch, while a thread from start sleeps
 * out the clip's length times the loop count, then reports END_OF_MEDIA. Unlike MIDP players, no
 * method checks for the CLOSED state.
 */
final class ClipPlayer implements Player, VolumeControl, Runnable {

    private final byte[] data;
    private final String type;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private long durationMicros;
    private int loopCount = 1;
    private Clip clip;
    private int level = 100;
    private boolean muted;

    ClipPlayer(InputStream stream, String type) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        this.data = bytes.toByteArray();
        this.type = type;
    }

    private AudioInputStream audio() throws MediaException {
        try {
            return AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            throw new MediaException("unsupported " + type + ": " + e.getMessage());
        }
    }

    public void realize() throws MediaException {
        if (state < REALIZED) {
            AudioInputStream in = audio();
            durationMicros = (long) (in.getFrameLength() * 1000000L / in.getFormat().getFrameRate());
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state < PREFETCHED) {
            try {
                clip = AudioSystem.getClip();
                clip.open(audio());
            } catch (Exception e) {
                // No output line here: the clip's states still run, silently.
                clip = null;
            }
            state = PREFETCHED;
            applyLevel();
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        state = STARTED;
        if (clip != null) {
            clip.loop(loopCount - 1);
        }
        new Thread(this).start();
        notifyListeners(PlayerListener.STARTED, null);
    }

    /** Waits out the clip's loops, then goes back to PREFETCHED. */
    public void run() {
        try {
            Thread.sleep(durationMicros * loopCount / 1000);
        } catch (InterruptedException e) {
        }
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            state = PREFETCHED;
        }
        notifyListeners(PlayerListener.END_OF_MEDIA, null);
    }

    /**
     * Unlike MIDP, no STOPPED event reaches the listeners.
     */
    public synchronized void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
            if (clip != null) {
                clip.stop();
            }
        }
    }

    /**
     * MIDP releases the device and returns a PREFETCHED player to REALIZED; this only stops.
     */
    public void deallocate() {
        stop();
    }

    public void close() {
        stop();
        if (clip != null) {
            clip.close();
        }
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        if (clip != null) {
            clip.setMicrosecondPosition(now);
        }
        return now;
    }

    public long getMediaTime() {
        return clip != null ? clip.getMicrosecondPosition() : TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    /**
     * Before realize this gives 0, where MIDP gives TIME_UNKNOWN.
     */
    public long getDuration() {
        return durationMicros;
    }

    public String getContentType() {
        return type;
    }

    /**
     * MIDP rejects 0 and loops forever on -1; here any count is stored unchecked.
     */
    public void setLoopCount(int count) {
        loopCount = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    private void notifyListeners(String event, Object eventData) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, eventData);
        }
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String name) {
        return name.endsWith("VolumeControl") ? this : null;
    }

    /**
     * Unlike MIDP, neither this nor setMute posts VOLUME_CHANGED.
     */
    public int setLevel(int newLevel) {
        level = Math.max(0, Math.min(100, newLevel));
        applyLevel();
        return level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        muted = mute;
        applyLevel();
    }

    public boolean isMuted() {
        return muted;
    }

    /** Sets the output gain: level 100 is full, each halving of the level is 6 dB less. */
    private void applyLevel() {
        if (clip == null || !clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            return;
        }
        FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
        float decibels = muted || level == 0 ? gain.getMinimum() : (float) (20 * Math.log10(level / 100.0));
        gain.setValue(Math.max(gain.getMinimum(), decibels));
    }
}
