/*
 * Plays a MIDI resource from the application jar through an MMAPI Player, one track at a time per
 * instance. play sets the MIDI type and starts playback, but only while the shared enabled flag is
 * true. startPlayback and stop both go through releaseResources, which closes the current player
 * and stream, so a new track replaces the old one. Playback repeats with loop count -1 at volume
 * level 80.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {

    public static int count = 0;
    /**
     * Shared by all instances. When it is false, play does nothing.
     */
    static boolean enabled = true;
    private String resourcePath = null;
    private String mimeType;
    private int loopCount;
    private Player player = null;
    private InputStream stream = null;

    public MidiPlayer(int count) {
        // A loop count of -1 makes setLoopCount repeat playback indefinitely.
        loopCount = -1;
    }

    public final void play(String path) {
        mimeType = "audio/midi";
        if (enabled) {
            startPlayback(path);
        }
    }

    synchronized private void startPlayback(String path) {
        // The previous player and stream are closed before the new ones open.
        releaseResources();
        resourcePath = path;
        player = null;
        if (resourcePath != null) {
            try {
                stream = getClass().getResourceAsStream(resourcePath);
                player = Manager.createPlayer(stream, mimeType);
                player.realize();
                VolumeControl control;
                (control = (VolumeControl) ((Controllable) player).getControl("VolumeControl")).setLevel(80);
                player.setLoopCount(loopCount);
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseResources() {
        if (player != null) {
            // The player is closed before its source stream.
            player.close();
            player = null;
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
            }
            stream = null;
        }
        resourcePath = null;
    }

    public synchronized final void stop() {
        releaseResources();
    }
}
