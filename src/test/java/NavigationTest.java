/*
 * Checks frame navigation on an eight-frame movie that does not loop, labelled intro 1, middle 3
 * and end 6. The Probe's enterFrame action reads labels and markers at frames 1 and 5 and jumps.
 * The recorded frames must follow each jump, then stay at 8.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NavigationTest {
    @Test
    void goFrameByNumberAndLabelThenStopsAtTheLastFrame() throws Exception {
        List<Integer> found = new ArrayList<>();
        Probe.actions.put("enterFrame", probe -> {
            DirectorMovie movie = probe.movie();
            if (movie.theFrame() == 1 && found.isEmpty()) {
                // From frame 1, label(2) and marker(1) both give 3, the frame of middle.
                found.add(movie.label(2));
                found.add(movie.marker(1));
                movie.goFrame(5);
            } else if (movie.theFrame() == 5 && found.size() == 2) {
                // From frame 5, marker(0) gives the current marker, 3, and marker(-1) the one
                // before it, 1; the upper-case name still finds middle.
                found.add(movie.marker(0));
                found.add(movie.marker(-1));
                movie.goFrameStr("MIDDLE");
            }
        });
        Player.play(new MovieFile(8, 20, 0xFFFFFF, 0).label("intro", 1).label("middle", 3).label("end", 6)
            .shape(1)
            .script(2, "Probe", DirectorMovie.__EnterFrame)
            .sprite(1, 1, 8, 1, new MovieFile.Score(), 2));
        Player.await("twelve frames", () -> Probe.events.size() >= 12);
        assertEquals(List.of(3, 3, 3, 1), found);
        // substring(13) drops "enterFrame 1 " and leaves the frame numbers; frame 8 repeats
        // because the movie does not loop.
        assertEquals("[1, 5, 3, 4, 5, 6, 7, 8, 8, 8]", Probe.events.subList(0, 10).stream().map(e -> e.substring(13)).toList().toString());
    }
}
