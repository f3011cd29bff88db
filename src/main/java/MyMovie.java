/*
 * The movie applet that the host starts: a published movie's own subclass adds nothing that the
 * player needs, so this one is empty.
 */
public class MyMovie extends DirectorMovie {
}
