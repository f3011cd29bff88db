/*
 * Checks where keys go. An editable field gets focus, then a robot types Shift+A and Left. The
 * letter must land in the field, while both keys also reach the Probe behaviour on the
 * frame-script channel. Its keyDown action records theKey, theShiftDown and theKeyCode.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Event;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class KeysTest {
    @Test
    void keysGoToTheFocusedFieldThenToTheFrameScript() throws Exception {
        List<String> keys = new CopyOnWriteArrayList<>();
        Probe.actions.put("keyDown", probe -> {
            DirectorMovie movie = probe.movie();
            // Each entry holds the key, the shift state and the key code, e.g. "A true 0".
            keys.add(movie.theKey().charAt(0) + " " + movie.theShiftDown() + " " + movie.theKeyCode());
        });
        // Channel -3 carries member 0 and only behaviour 2, so its Probe gets the keyDown events;
        // the assertion on the first event below checks that sprite number.
        Player.play(new MovieFile(2, 20, 0xFFFFFF, 4)
            .field(1, "entry", "Hi ", true, 0)
            .script(2, "Probe", DirectorMovie.__KeyDown)
            .sprite(1, 1, 2, 1, new MovieFile.Score().loc(10, 10).size(100, 20))
            .sprite(-3, 1, 2, 0, new MovieFile.Score(), 2), "width=200", "height=100");
        Player.await("the field in focus", () -> DirectorMovie.focusSprite != null);
        // a click on the stage beside the field gives the applet the keyboard
        Robot robot = Player.click(150, 80);
        robot.keyPress(KeyEvent.VK_SHIFT);
        robot.keyPress(KeyEvent.VK_A);
        robot.keyRelease(KeyEvent.VK_A);
        robot.keyRelease(KeyEvent.VK_SHIFT);
        robot.keyPress(KeyEvent.VK_LEFT);
        robot.keyRelease(KeyEvent.VK_LEFT);
        Player.await("two keys", () -> keys.size() >= 2);
        // The field text gains only the letter: "Hi " plus the shifted A, while Left adds nothing.
        assertEquals("Hi A", Player.movie.getMember(1, 1).getText());
        assertEquals("keyDown -3 ", Probe.events.get(0).substring(0, 11));
        // Left arrives as Event.LEFT with key code 123 and with shift already released.
        assertEquals(List.of("A true 0", (char) Event.LEFT + " false 123"), keys);
    }
}
