/*
 * Stand-in for the browser's applet viewer, which JDK 17 no longer has: a Frame that hosts one
 * applet. It hands the applet its parameters (ShockwaveMediaFile = the movie file's name, then any
 * name=value pairs from the command line), uses the movie file's folder as code base and document
 * base, sizes the frame to the stage (parameters width and height, 640 by 480 by default), calls
 * init and start, prints showDocument calls on standard output, and calls stop and destroy when
 * the window closes.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletHost extends Frame implements AppletStub, AppletContext {
    final Applet applet;
    private final URL base;
    private final Map<String, String> params = new HashMap<>();
    private boolean active;

    public AppletHost(Applet applet, File movieFile, String[] pairs) throws MalformedURLException {
        super(movieFile.getName());
        this.applet = applet;
        base = movieFile.getAbsoluteFile().getParentFile().toURI().toURL();
        params.put("ShockwaveMediaFile", movieFile.getName());
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        int width = Integer.parseInt(params.getOrDefault("width", "640"));
        int height = Integer.parseInt(params.getOrDefault("height", "480"));
        applet.setStub(this);
        setLayout(null);
        add(applet);
        addNotify();
        Insets insets = getInsets();
        setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
        applet.setBounds(insets.left, insets.top, width, height);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        setVisible(true);
        applet.init();
        applet.start();
        active = true;
    }

    public void close() {
        active = false;
        applet.stop();
        applet.destroy();
        dispose();
    }

    public static void main(String[] args) throws MalformedURLException {
        if (args.length < 1) {
            System.err.println("usage: AppletHost movie-file [name=value ...]");
            System.exit(2);
        }
        String[] pairs = new String[args.length - 1];
        System.arraycopy(args, 1, pairs, 0, pairs.length);
        new AppletHost(new MyMovie(), new File(args[0]), pairs);
    }

    public boolean isActive() { return active; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { System.out.println("showDocument " + url); }
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
    public void showStatus(String status) { System.err.println("status: " + status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
