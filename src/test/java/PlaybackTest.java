/*
 * Plays a five-frame looping movie with two shape sprites that share one Probe behaviour. It then
 * checks the frame order, the loop, the stage colour, the drawing, and which sprite a click
 * reaches.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlaybackTest {
    @BeforeAll
    static void play() throws Exception {
        MovieFile.Score moving = new MovieFile.Score().loc(10, 20).size(30, 20).raw(0xFB, 0xFF, 0, 0);
        for (int frame = 2; frame <= 5; frame++) moving.next().raw(0x40 | 10);
        Player.play(new MovieFile(5, 20, 0x3050A0, 4)
            .shape(1)
            .script(2, "Probe", DirectorMovie.__EnterFrame | DirectorMovie.__MouseDown)
            .sprite(1, 1, 5, 1, moving, 2)
            .sprite(2, 1, 5, 1, new MovieFile.Score().loc(100, 60).size(40, 30), 2), "width=200", "height=100");
    }

    @Test
    void playsTheFramesDrawsTheSpriteOnTheStageColourAndLoops() throws Exception {
        // A lastIndexOf above 0 means sprite 1 entered frame 1 a second time, so the movie looped.
        Player.await("the loop back to frame 1", () -> Probe.events.lastIndexOf("enterFrame 1 1") > 0);
        assertEquals("enterFrame 1 1", Probe.events.get(0));
        assertTrue(Probe.events.contains("enterFrame 1 5"));
        // (5, 5) lies outside both sprites, so it shows the stage colour.
        assertEquals(0x3050A0, Player.pixel(5, 5));
        // Row 30 crosses sprite 1, which is placed at (10, 20) and is 20 high.
        assertTrue(IntStream.range(0, 200).anyMatch(x -> Player.pixel(x, 30) == 0xFF0000), "no red sprite drawn");
    }

    @Test
    void aClickOnASpriteRunsItsBehavioursMouseDown() throws Exception {
        // (120, 75) falls inside sprite 2, which spans 100 to 140 across and 60 to 90 down, and
        // outside sprite 1.
        Player.click(120, 75);
        Player.await("a mouse down on sprite 2", () -> Probe.events.stream().anyMatch(e -> e.startsWith("mouseDown 2 ")));
        assertTrue(Probe.events.stream().noneMatch(e -> e.startsWith("mouseDown 1 ")));
    }
}
