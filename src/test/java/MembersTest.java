/*
 * Loads one movie once for the whole class, holding a member of each kind, then checks what each
 * member reads from its record and chunk. The @BeforeAll method builds real PNG and WAV bytes, so
 * the bitmap and the sound come from genuine media. It then waits until the Probe on sprite 1 has
 * entered frame 3. The tests query members through the member helper, drive a text area, swap a
 * member into a puppet sprite, and start and stop a puppet sound.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Event;
import java.awt.TextArea;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MembersTest {
    @BeforeAll
    static void play() throws Exception {
        BufferedImage green = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        // Every pixel is set green, so any stage pixel the bitmap covers can be matched exactly.
        for (int x = 0; x < 20; x++) for (int y = 0; y < 10; y++) green.setRGB(x, y, 0x00FF00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(green, "png", png);
        // The format is 8000 Hz, 8-bit, mono, signed and little-endian; 4000 zero frames make half
        // a second of silence.
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[4000]), format, 4000),
            AudioFileFormat.Type.WAVE, wav);
        // Flags 1 | 4 ask for preloading and looping. Member 8 is given kind 7 with the Probe
        // script. Sprite 4's shape sits at (0, 80) with no behaviour, so only a swapped-in member
        // can give it one.
        Player.play(new MovieFile(3, 20, 0xFFFFFF, 1 | 4)
            .member(1, "picture", 2, png.toByteArray(), (o, chunk) -> {
                // The bitmap record holds its chunk number, then 0, 0, the 20 by 10 size that
                // matches the PNG, and 24.
                o.writeShort(chunk); o.writeShort(0); o.writeShort(0); o.writeShort(20); o.writeShort(10); o.writeByte(24); })
            .shape(2)
            .field(3, "words", "Hello field", false, 0)
            .member(4, "beep", 5, wav.toByteArray(), (o, chunk) -> { o.writeShort(chunk); o.writeBoolean(true); })
            .member(5, "wipe", 6, null, (o, chunk) -> { o.writeByte(7); o.writeShort(500); o.writeBoolean(true); o.writeByte(4); })
            .script(6, "Probe", DirectorMovie.__EnterFrame)
            .field(7, "blank", null, true, 2)
            .script(8, "Probe", DirectorMovie.__EnterFrame, 7)
            .sprite(1, 1, 3, 1, new MovieFile.Score().loc(10, 10).size(20, 10), 6)
            .sprite(2, 1, 3, 3, new MovieFile.Score().loc(50, 10).size(100, 20))
            .sprite(3, 1, 3, 7, new MovieFile.Score().loc(50, 40).size(100, 20))
            .sprite(4, 1, 3, 2, new MovieFile.Score().loc(0, 80).size(5, 5)));
        Player.await("the third frame", () -> Probe.events.contains("enterFrame 1 3"));
    }

    /**
     * Cast 1 is the only cast that MovieFile writes.
     */
    static Member member(int number) { return Player.movie.getMember(number, 1); }

    @Test
    void eachKindLoadsFromTheMovieFile() throws Exception {
        // Members 1 to 6 come back in the order they were declared in the file.
        List<String> kinds = IntStream.rangeClosed(1, 6).mapToObj(n -> member(n).getTypeLVal().asString()).toList();
        assertEquals("[bitmap, shape, field, sound, transition, script]", kinds.toString());
        // (15, 15) lies inside the bitmap sprite placed at (10, 10) with a size of 20 by 10.
        Player.await("the bitmap drawn", () -> Player.pixel(15, 15) == 0x00FF00);
        assertEquals("Hello field", member(3).getText());
        assertEquals(7, member(5).getTransitionType());
        // Both values come from the transition record's bytes 7 and 500.
        assertEquals(500, member(5).getDuration());
    }

    @Test
    void aFieldWithNoTextShowsInItsOwnTextAreaWhichTakesTheKeysFromTheMovie() throws Exception {
        TextArea area = Player.movie.getSprite(3).textArea;
        assertEquals("", area.getText());
        assertEquals(0, member(7).getLineCount());
        // Setting hasFocus by hand lets the next line show that a key press in the text area
        // clears it.
        DirectorMovie.hasFocus = true;
        area.handleEvent(new Event(area, Event.KEY_PRESS, null));
        assertFalse(DirectorMovie.hasFocus);
    }

    @Test
    void aMemberOfAnotherKindBringsItsScriptToTheSpriteThatTakesIt() throws Exception {
        Probe.actions.put("enterFrame", probe -> {
            Sprite sprite = probe.movie().getSprite(4);
            // The check keeps the swap to the first frame that still sees another member, instead
            // of redoing it every frame.
            if (sprite.getMember() != member(8)) {
                probe.movie().puppetSprite(4, true);
                sprite.setMember(member(8));
            }
        });
        // Sprite 4 has no behaviour of its own, so an enterFrame for sprite 4 can only come from
        // member 8's script.
        Player.await("the member script's frame", () -> Probe.events.stream().anyMatch(e -> e.startsWith("enterFrame 4 ")));
    }

    @Test
    void aMemberValueThatFoundNoMemberHasNoProperties() {
        // The member value points at no member that the movie holds, so even its name reads as
        // LVoid.
        assertEquals(LVal.LVoid, LVal.newLMember(Player.movie, 1, 99).accessProp("name", null, Player.movie));
    }

    @Test
    void aPuppetSoundStartsAndStops() throws Exception {
        Player.movie.puppetSound(1, member(4));
        // Sound channel 1 uses slot 0 of the audio arrays; the await lets loading finish after
        // puppetSound returns.
        Player.await("the sound loaded", () -> DirectorMovie.audioStreams[0] != null);
        assertEquals(member(4), DirectorMovie.audioMembers[0]);
        // Stopping with null clears both slots at once, so the checks need no wait.
        Player.movie.puppetSound(1, null);
        assertNull(DirectorMovie.audioStreams[0]);
        assertNull(DirectorMovie.audioMembers[0]);
    }
}
