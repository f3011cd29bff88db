/*
 * Stand-in for the JDK's removed sun.audio package: plays each started stream on its own
 * javax.sound.sampled Clip, looping a continuous one, and closes it on stop. Where the machine has
 * no audio line, start and stop do nothing.
 */
package sun.audio;

import java.util.HashMap;
import java.util.Map;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class AudioPlayer {
    public static final AudioPlayer player = new AudioPlayer();

    private final Map<AudioDataStream, Clip> clips = new HashMap<>();

    public synchronized void start(AudioDataStream stream) {
        try {
            Clip clip = AudioSystem.getClip();
            clip.open(stream.data.format, stream.data.buffer, 0, stream.data.buffer.length);
            if (stream.loops())
                clip.loop(Clip.LOOP_CONTINUOUSLY);
            else
                clip.start();
            clips.put(stream, clip);
        } catch (Exception e) {
            System.err.println("No audio line: " + e);
        }
    }

    public synchronized void stop(AudioDataStream stream) {
        Clip clip = clips.remove(stream);
        if (clip != null) {
            clip.stop();
            clip.close();
        }
    }
}
