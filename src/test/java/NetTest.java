/*
 * Exercises the network and host calls from inside a running movie. On the first enterFrame, the
 * Probe action starts three getNetText fetches, reads two host parameters, asks for a page and
 * sends a page script, keeping the results in got. Later frames of the looping movie poll the
 * note.txt fetch until netDone and store its text, which is what @BeforeAll waits for. The tests
 * then read got, poll the other fetch ids and search the captured output for what the host
 * printed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NetTest {
    /**
     * The probe action on the movie's thread and the tests share this map; each key names one
     * result, and fetch ids are stored as Integer.
     */
    static final Map<String, Object> got = new ConcurrentHashMap<>();

    @BeforeAll
    static void play() throws Exception {
        String bare = serveWithoutContentType("plain body");
        Probe.actions.put("enterFrame", probe -> {
            // got is empty only on the first frame, so these calls run once.
            if (got.isEmpty()) {
                got.put("bare", DirectorMovie.getNetText(bare));
                // Relative names resolve beside the movie file, in the folder made below.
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
        // The redirect parameter is put in front of the page URL in showDocument;
        // externalParamValue reads greeting back.
        Player.play(folder, file, "redirect=http://example.test/go?", "greeting=hello");
        Player.await("the net text", () -> got.containsKey("result"));
    }

    @Test
    void getNetTextGivesTheFileBesideTheMovieOnceNetDone() throws Exception {
        assertEquals("text beside the movie", got.get("result"));
        assertEquals("OK", DirectorMovie.netError((Integer) got.get("text")));
    }

    /** A one-request server on this machine whose answer has no content type; gives its URL. */
    static String serveWithoutContentType(String body) throws Exception {
        // Port 0 lets the system pick a free port, and binding to the loopback address keeps the
        // server on this machine.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Both sockets close after one exchange, so the URL serves a single request.
            try (server; Socket client = server.accept()) {
                // Only the request line is read before the answer is sent.
                new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                // Content-Length uses body.length(), which equals the byte count for this ASCII
                // body.
                client.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).start();
        return "http://localhost:" + server.getLocalPort() + "/bare";
    }

    @Test
    void aTextServedWithoutAContentTypeIsReadOK() throws Exception {
        int bare = (Integer) got.get("bare");
        Player.await("the bare fetch", () -> DirectorMovie.netDone(bare));
        assertEquals("OK", DirectorMovie.netError(bare));
        assertEquals("plain body", DirectorMovie.netTextResult(bare));
    }

    @Test
    void aMissingFileGivesAnError() throws Exception {
        int missing = (Integer) got.get("missing");
        Player.await("the failed fetch", () -> DirectorMovie.netDone(missing));
        assertNotEquals("OK", DirectorMovie.netError(missing));
        // A failed fetch gives empty text.
        assertEquals("", DirectorMovie.netTextResult(missing));
    }

    @Test
    void goToNetPageShowsThePageThroughTheRedirect() throws Exception {
        // The expected URL is the absolute file URL of page.html in the movie's folder, placed
        // after the redirect prefix.
        String page = new File(Player.folder, "page.html").toURI().toURL().toString();
        Player.await("showDocument", () -> Player.output().contains("showDocument "));
        assertTrue(Player.output().contains("showDocument http://example.test/go?" + page), Player.output());
    }

    @Test
    void externalParamValueReadsTheHostsParameterAndExternalEventHandsItsScriptToThePage() throws Exception {
        assertEquals("hello", got.get("greeting"));
        // An absent parameter reads as an empty string.
        assertEquals("", got.get("absent"));
        Player.await("the page script", () -> Player.output().contains("alert('x')"));
    }
}
