/*
 * Test helper: writes a movie file into a fresh folder (or the one a test gives), starts MyMovie
 * on it in the host as the start command does, and waits for what a test expects. Standard output
 * and error are kept in `out`.
 */
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

class Player {
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static File folder;
    static DirectorMovie movie;
    static AppletHost host;

    static {
        System.setOut(tee(System.out));
        System.setErr(tee(System.err));
    }

    static DirectorMovie play(MovieFile file, String... params) throws Exception {
        return play(Files.createTempDirectory("movie").toFile(), file, params);
    }

    static DirectorMovie play(File folder, MovieFile file, String... params) throws Exception {
        Player.folder = folder;
        File movieFile = file.write(new File(folder, "test.djr"));
        movie = new MyMovie();
        host = new AppletHost(movie, movieFile, params);
        return movie;
    }

    private static PrintStream tee(PrintStream console) {
        return new PrintStream(out, true) {
            public void write(byte[] b, int off, int len) { super.write(b, off, len); console.write(b, off, len); }
        };
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20))
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
    }

    /** Clicks the stage at (x, y) and gives the robot back for more input. */
    static Robot click(int x, int y) throws Exception {
        Point stage = movie.getLocationOnScreen();
        Robot robot = new Robot();
        robot.setAutoDelay(50);
        robot.mouseMove(stage.x + x, stage.y + y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        return robot;
    }

    static String output() { return out.toString(); }

    /** The stage's pixel as 0xRRGGBB. */
    static int pixel(int x, int y) {
        return ((BufferedImage) DirectorMovie.stageImage).getRGB(x, y) & 0xFFFFFF;
    }
}
