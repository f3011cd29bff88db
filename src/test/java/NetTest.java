import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NetTest {
    static final Map<String, Object> got = new ConcurrentHashMap<>();

    @BeforeAll
    static void play() throws Exception {
        Probe.actions.put("enterFrame", probe -> {
            if (got.isEmpty()) {
                got.put("text", DirectorMovie.getNetText("note.txt"));
                got.put("missing", DirectorMovie.getNetText("missing.txt"));
                got.put("greeting", DirectorMovie.externalParamValue("greeting"));
                got.put("absent", DirectorMovie.externalParamValue("absent"));
                probe.movie().goToNetPage("page.html");
                DirectorMovie.externalEvent("alert('x')");
            } else if (DirectorMovie.netDone((Integer) got.get("text")) && !got.containsKey("result")) {
                got.put("result", DirectorMovie.netTextResult((Integer) got.get("text")));
            }
        });
        MovieFile file = new MovieFile(3, 20, 0xFFFFFF, 4)
            .shape(1)
            .script(2, "Probe", DirectorMovie.__EnterFrame)
            .sprite(1, 1, 3, 1, new MovieFile.Score(), 2);
        File folder = Files.createTempDirectory("movie").toFile();
        Files.writeString(new File(folder, "note.txt").toPath(), "text beside the movie");
        Player.play(folder, file, "redirect=http://example.test/go?", "greeting=hello");
        Player.await("the net text", () -> got.containsKey("result"));
    }

    @Test
    void getNetTextGivesTheFileBesideTheMovieOnceNetDone() throws Exception {
        assertEquals("text beside the movie", got.get("result"));
        assertEquals("OK", DirectorMovie.netError((Integer) got.get("text")));
    }

    @Test
    void aMissingFileGivesAnError() throws Exception {
        int missing = (Integer) got.get("missing");
        Player.await("the failed fetch", () -> DirectorMovie.netDone(missing));
        assertNotEquals("OK", DirectorMovie.netError(missing));
        assertEquals("", DirectorMovie.netTextResult(missing));
    }

    @Test
    void goToNetPageShowsThePageThroughTheRedirect() throws Exception {
        String page = new File(Player.folder, "page.html").toURI().toURL().toString();
        Player.await("showDocument", () -> Player.output().contains("showDocument "));
        assertTrue(Player.output().contains("showDocument http://example.test/go?" + page), Player.output());
    }

    @Test
    void externalParamValueReadsTheHostsParameterAndExternalEventHandsItsScriptToThePage() throws Exception {
        assertEquals("hello", got.get("greeting"));
        assertEquals("", got.get("absent"));
        Player.await("the page script", () -> Player.output().contains("alert('x')"));
    }
}
