import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class BadMovieFileTest {
    @Test
    void aFileWithoutTheMovieTagIsRejectedAndNotPlayed() throws Exception {
        Player.play(new MovieFile(1, 20, 0, 0) {
            File write(File file) throws java.io.IOException {
                Files.write(file.toPath(), "<html>not a movie</html>".getBytes());
                return file;
            }
        });
        Player.await("the rejection", () -> Player.output().contains("status: Invalid DJR file: No MACR tag"));
        assertFalse(Player.output().contains("Number of chunks"), Player.output());
    }
}
