/*
 * Stand-in for the browser page's JavaScript window (netscape.javascript.JSObject). No browser runs
 * here, so the window is a plain object and eval prints the script it is handed on standard output.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    public Object eval(String script) {
        System.out.println(script);
        return null;
    }
}
