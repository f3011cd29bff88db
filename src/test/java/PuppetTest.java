/*
 * Puppets sprite 2 on the first enterFrame, moving it, blending it and raising the tempo. It then
 * checks that the changes still hold at frame 10, although the score gives sprite 2 only frames 1
 * and 2. It also checks that the faster tempo shortened playback.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class PuppetTest {
    @Test
    void aPuppetSpriteKeepsWhatTheScriptSetAndPuppetTempoSpeedsThePlayback() throws Exception {
        Map<Integer, Long> times = new ConcurrentHashMap<>();
        Probe.actions.put("enterFrame", probe -> {
            DirectorMovie movie = probe.movie();
            // putIfAbsent keeps the time of the first entry into each frame.
            times.putIfAbsent(movie.theFrame(), System.currentTimeMillis());
            // times.size() == 1 marks the first entry into frame 1, so the changes are made once.
            if (movie.theFrame() == 1 && times.size() == 1) {
                movie.puppetSprite(2, true);
                movie.getSprite(2).setLoc(new Point(60, 60));
                movie.getSprite(2).setBlend(20);
                movie.puppetTempo(50);
            }
        });
        Player.play(new MovieFile(10, 2, 0xFFFFFF, 0)
            .shape(1)
            .script(2, "Probe", DirectorMovie.__EnterFrame)
            .sprite(1, 1, 10, 1, new MovieFile.Score().loc(0, 0).size(5, 5), 2)
            .sprite(2, 1, 2, 1, new MovieFile.Score().loc(10, 10).size(40, 40).raw(0xFB, 0xFF, 0, 0)));
        Player.await("the last frame", () -> times.containsKey(10));
        // At the file's tempo of 2, nine frames would take about 4500 ms, well above the 2000 ms
        // limit.
        assertTrue(times.get(10) - times.get(1) < 2000, "9 frames at tempo 2 took " + (times.get(10) - times.get(1)) + " ms");
        assertEquals(new Point(60, 60), Player.movie.getSprite(2).getLoc());
        assertEquals(20, Player.movie.getSprite(2).getBlend());
        // (75, 75) lies in the moved sprite, which spans 60 to 100 each way, and outside its score
        // place of 10 to 50.
        assertEquals(0xFF0000, Player.pixel(75, 75));
    }
}
