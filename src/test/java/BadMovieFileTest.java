/*
 * Feeds the player two files that fail the movie-file checks and reads the verdict from captured
 * output. Each test overrides MovieFile.write so that Player.play writes raw bytes instead of a
 * built movie, then waits for the status line that names the error. The second test also repaints
 * the stage, to show that a rejected file leaves it drawable.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class BadMovieFileTest {
    @Test
    void aFileWithoutTheMovieTagIsRejectedAndNotPlayed() throws Exception {
        Player.play(new MovieFile(1, 20, 0, 0) {
            // The constructor arguments go unused here, since this write replaces the whole file.
            File write(File file) throws java.io.IOException {
                Files.write(file.toPath(), "<html>not a movie</html>".getBytes());
                return file;
            }
        });
        Player.await("the rejection", () -> Player.output().contains("status: Invalid DJR file: No MACR tag"));
        // No chunk count may be printed for a file that is rejected at its tag.
        assertFalse(Player.output().contains("Number of chunks"), Player.output());
    }

    @Test
    void aFileWithABadChunkTableIsRejectedAndTheStageStillPaints() throws Exception {
        // Output so far is measured first, so the Loading check below looks only at what this
        // playback prints.
        int from = Player.output().length();
        Player.play(new MovieFile(1, 20, 0, 0) {
            File write(File file) throws java.io.IOException {
                // The bytes follow the layout of MovieFile.header: the tag, a total length of 40,
                // two chunk ends of 10 and 500. The second end lies far past the 40 bytes written.
                ByteBuffer bytes = ByteBuffer.allocate(40).putInt(0x4D414352).putInt(40).putShort((short) 2).putInt(10).putInt(500);
                Files.write(file.toPath(), bytes.array());
                return file;
            }
        });
        Player.await("the rejection", () -> Player.output().contains("status: Invalid DJR file: Bad chunk table"));
        // Painting must finish within five seconds after a short wait, so a rejected load cannot
        // block update.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            Thread.sleep(300);
            Player.movie.update(Player.movie.getGraphics());
        });
        assertFalse(Player.output().substring(from).contains("status: Loading"), Player.output());
    }
}
