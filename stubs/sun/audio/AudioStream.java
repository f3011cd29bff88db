/*
 * Stand-in for the JDK's removed sun.audio package: reads a whole .au, .wav or .aiff stream with
 * javax.sound.sampled and hands out its decoded sound as AudioData.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioStream {
    private final AudioData data;

    public AudioStream(InputStream in) throws IOException {
        try {
            AudioInputStream sound = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
            AudioFormat format = sound.getFormat();
            if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED
                    && format.getEncoding() != AudioFormat.Encoding.PCM_UNSIGNED) {
                // Lines play PCM only, so mu-law and a-law data are decoded to 16-bit samples.
                sound = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, sound);
                format = sound.getFormat();
            }
            data = new AudioData(format, sound.readAllBytes());
        } catch (UnsupportedAudioFileException e) {
            throw new IOException(e.getMessage());
        }
    }

    public AudioData getData() {
        return data;
    }
}
