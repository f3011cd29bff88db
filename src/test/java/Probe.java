/*
 * Test behaviour: a script member names this class; each handler records its event with the
 * frame it came in, then runs the test's action for that event, if any.
 */
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Probe extends Behavior {
    static final List<String> events = new CopyOnWriteArrayList<>();
    static final Map<String, Consumer<Probe>> actions = new ConcurrentHashMap<>();

    DirectorMovie movie() { return DirectorMovie.gMovie; }

    private void on(String event) {
        events.add(event + " " + spriteNum + " " + movie().theFrame());
        Consumer<Probe> action = actions.get(event);
        if (action != null) action.accept(this);
    }

    public void beginSprite() { on("beginSprite"); }
    public void endSprite() { on("endSprite"); }
    public void enterFrame() { on("enterFrame"); }
    public void exitFrame() { on("exitFrame"); }
    public void mouseDown() { on("mouseDown"); }
    public void mouseUp() { on("mouseUp"); }
    public void keyDown() { on("keyDown"); }
}
