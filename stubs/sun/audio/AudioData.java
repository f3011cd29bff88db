/*
 * Stand-in for the JDK's removed sun.audio package: one decoded sound, its PCM format and bytes.
 */
package sun.audio;

import javax.sound.sampled.AudioFormat;

public class AudioData {
    final AudioFormat format;
    final byte[] buffer;

    AudioData(AudioFormat format, byte[] buffer) {
        this.format = format;
        this.buffer = buffer;
    }
}
