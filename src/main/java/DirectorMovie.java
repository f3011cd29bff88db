/*
 * Plays a score-driven movie inside an applet. `init` probes the platform, builds the offscreen
 * stage and the per-channel arrays, and calls `startDownload` to parse the media file's header,
 * chunk table, labels and cast-member records; a loader thread is then started if a file size was
 * read. `start` launches the movie thread. Its `run` waits for media and then loops: `runFrame`
 * reads the score chunks into sprites, delivers sprite events, repaints dirty regions through
 * `drawStage` and steps actor scripts, then the loop sleeps to keep the frame rate. AWT input
 * enters through `handleEvent` and is serialized with frame work on `runLock`, while `spriteLock`
 * guards the sprite lists and the dirty region.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import netscape.javascript.JSObject;

import sun.audio.AudioDataStream;
import sun.audio.AudioPlayer;

public abstract class DirectorMovie extends Applet implements Runnable {

    /**
     * Each event constant is a distinct bit, so several can be ORed into one mask.
     * `updateRollOver` and `handleMouseEvent` pass such masks to `hasEvent` to ask whether a sprite
     * handles any event in a group.
     */
    public static final int __MouseDown       = 0x0001;
    public static final int __MouseUp         = 0x0004;
    public static final int __MouseUpOutside  = 0x0008;

    public static final int __MouseEnter      = 0x0100;
    public static final int __MouseLeave      = 0x0200;
    public static final int __MouseWithin     = 0x0400;

    public static final int __KeyDown         = 0x0800;
    public static final int __KeyUp           = 0x1000;

    /**
     * Sprite lifetime events: `__BeginSprite` is sent by `runFrame` to sprites collected in
     * `newSprites`, and `__EndSprite` is sent by `updateFrame` when a sprite's frame span no
     * longer covers the target frame.
     */
    public static final int __BeginSprite     = 0x00010000;
    public static final int __EndSprite       = 0x00020000;

    /**
     * Frame phase events sent through `sendSpriteEvent`: prepare and enter from `runFrame`, exit
     * from the `run` loop after the frame delay.
     */
    public static final int __PrepareFrame    = 0x02000000;
    public static final int __EnterFrame      = 0x04000000;
    public static final int __ExitFrame       = 0x08000000;

    /**
     * Indexed by cast number, each element is a `Vector` of members indexed by member number,
     * filled by `registerMember`. Slots for unused numbers stay null, and the field itself stays
     * null until the first member is registered.
     */
    private static Vector castLibraries;

    private static Thread      mediaThread          = null;
    /**
     * The number of score channels from the header; chunks 1 through this count hold one score
     * channel each, and chunk 0 holds the data parsed by `startDownload`.
     */
    private static int         scoreChunkCount      = 0;
    /**
     * A `Sprite` used only as a reader over score bytes through `scanPos`, `readScoreByte` and `readScoreInt`; `updateFrame`
     * repositions it at each channel's chunk start.
     */
    private static Sprite      scoreReader          = null;

    /**
     * Parallel arrays read from the header: `castNames[i]` is a label name and `castNumbers[i]`
     * the frame it marks. `label`, `labelStr`, `goFrameStr` and `marker` read them, and `marker`
     * expects the frame numbers in ascending order.
     */
    static String[]  castNames;
    static int[]     castNumbers;

    static Color stageColor = Color.black;

    /**
     * Frame number shown last, 1-based; 0 until the first `updateFrame` runs.
     */
    protected static int  currentFrame = 0;
    static int  frameCount = 0;
    /**
     * `run` divides 1000 by this value, so it must stay above zero; at 10 each frame gets a 100 ms
     * budget.
     */
    static int     frameRate = 10;

    /**
     * When true, advancing past `frameCount` wraps to frame 1; otherwise playback holds on the
     * last frame. It is set from bit 4 of the header flag byte.
     */
    static boolean looping = true;
    /**
     * The per-channel arrays `constraint`, `cursor` and `bVisible` are sized to this plus one, so
     * channel indexes 0 through this value are valid.
     */
    public int __iMaxSprites = 500;

    /**
     * `preloadAll` and `preloadEndFrame` come from the header and make `waitForMedia` load
     * everything up to a frame before play, and make `updateFrame` load each member as its sprite
     * appears.
     */
    static boolean        preloadAll         = false;
    static boolean       outlineUnloadedMembers = false;
    static int    preloadEndFrame   = 0;

    /**
     * Holds the channel of the sprite whose handler is running during `sendSpriteEvent` and
     * `dispatchMouseEvent`, and is reset to 0 afterwards.
     */
    public static int __curSpriteNum = 0;
    public static Sprite  __s;

    public static int    spriteNum;
    public static LList  __actorList = null;

    /**
     * Stage size in pixels, taken from the applet size in `init`; the stage image and `stageRect`
     * use it.
     */
    protected static int         width, height;         

    String platformName = null;
    /**
     * `run` keeps looping only while this still refers to the running thread, so setting it to
     * null in `stop` ends the loop, and `start` creates a thread only when it is null.
     */
    static Thread      movieThread;
    public static DirectorMovie gMovie = null;
    /**
     * Monitor that serializes frame processing in `run`, event handling in `handleEvent`, painting
     * in `update` and the teardown in `stop`.
     */
    static Object      runLock = new Integer(999);
    /**
     * Set by `init`: `os` is 1, 2 or 3, `browser` is 1, 2 or 3, and `version` is 1.0 or 1.1. The
     * `run` method lowers thread priority when `os` is 2, `browser` is 2 and `version` is 1.0.
     */
    public static int          os;
    public static int          browser;
    public static double       version;
    static Sprite mediaLoader = null;
    public static String[]    _castLibraryStrings;
    /**
     * Offscreen image holding the composed stage; `drawStage` paints into it and `update` copies
     * it to the screen.
     */
    protected static Image     stageImage = null;
    protected static Rectangle stageRect;

    /**
     * Union of areas still to be repainted, guarded by `spriteLock`. `dirtyClip` keeps the clipped
     * area of the last repaint, so the screen copy and transitions work on the same rectangle.
     */
    private static Rectangle   dirtyRegion = new Rectangle();
    private static Rectangle   dirtyClip;
    /**
     * Kept in ascending `channel` order by `addSprite`; `findSpriteByChannel` relies on that order to
     * stop its scan early.
     */
    static Vector     spriteList = new Vector();

    /**
     * Ordered by `drawOrder`, then by `channel`. `drawStage` paints it from index 0 upward, so the last
     * element ends up on top, and hit tests walk it from the end.
     */
    static Vector     drawList = new Vector();
    /**
     * Direct lookup for positive `channel` values below 1000, kept in step with `spriteList` by
     * `addSprite` and `updateFrame`.
     */
    private static Sprite      spriteByChannel[] = new Sprite[1000];
    /**
     * Target of the next frame update. A value of -1 means advance to `currentFrame + 1`;
     * `goFrame`, `goFrameStr` and `waitForMedia` store explicit targets.
     */
    private static int         nextFrame;
    /**
     * Set after `goFrame` has already run the target frame. While it is set, `sendSpriteEvent`
     * delivers nothing more and the `run` loop skips its next `runFrame`.
     */
    static boolean        jumpPending = false;
    /**
     * True only while the prepare-frame event is being sent; `goFrame` and `goFrameStr` are
     * ignored during that time.
     */
    private static boolean       inPrepare = false;
    /**
     * One-shot flags: `prepared` makes `runFrame` call `prepareMovie` once and `started` makes it
     * call `startMovie` once; `stop` resets both.
     */
    private static boolean       started = false;
    private static boolean       prepared = false;
    protected static Sprite    focusSprite = null;
    protected static int       editableCount = 0;
    protected static boolean   hasFocus = false;
    protected static boolean   drawSuspended = false;
    private static Object      spriteLock = new Integer(999);
    /**
     * Sprites that entered on the current update, collected by `updateFrame`. They receive
     * `__BeginSprite` in `runFrame`, and the list is then emptied.
     */
    private static Vector      newSprites = new Vector(10,10);
    /**
     * Extra wait in milliseconds requested by a score tempo command; `run` uses it in place of the
     * normal frame delay when it is longer.
     */
    static int          pendingDelay = 0;

    /**
     * While set, `runFrame` returns at once. A key down or mouse down clears it.
     */
    static boolean      pauseRequested = false;
    static boolean      stageUpdated = false;

    /**
     * `__chunkList[n]` is the file offset of the last byte of chunk `n`. Comparing it with
     * `__mediaBytesDownloaded` decides whether the chunk has arrived.
     */
    public static int   __mediaFileSize     = 0;
    public static int           __mediaBytesDownloaded = 0;
    public static int[]   __chunkList;
    static byte[]       mediaBuffer;

    private static char     lastKey = 0;
    private static boolean  passEvent = true;
    private static boolean  shiftDown = false;
    private static boolean  controlDown = false;
    private static boolean  optionDown = false;

    /**
     * Cursor codes 1 to 4 map to the text, crosshair, hand and wait frame cursors in
     * `updateCursor`; any other value, including -1, gives the default cursor.
     */
    static int              defaultCursor = -1;
    static int              currentCursor = -1;

    /**
     * `rollOverChannel` is the topmost visible sprite under the mouse. `hoverChannel` is the
     * sprite that last received enter, leave or within events, which can be a lower sprite.
     */
    private static int      hoverChannel = 0;
    private static int      rollOverChannel = 0;

    private static Point    mouseLoc = new Point(0, 0);
    private static Point    clickLoc = new Point(0, 0);
    /**
     * Channel that received the last mouse down, or 0 if nothing was hit. On mouse up it is the
     * sprite that gets `__MouseUpOutside` when the release lands elsewhere.
     */
    private static int      clickOn = 0;
    private static boolean  mouseDown = false;
    private static boolean  doubleClick = false;
    private static long     lastClickTime = 0;
    static String pendingScript = null;

    private static long     timerStart = 0;
    private static long     blinkTime = 0;
    private static boolean  blinkState = true;

    protected static DataInputStream mediaStream;

    /**
     * Per-channel settings indexed by channel number and sized in `init`; `waitForMedia` resets
     * `constraint` and `cursor` to 0 and `bVisible` to true.
     */
    public static int [] constraint;
    public static int [] cursor;
    public static boolean [] bVisible;
    /**
     * Caret line drawn by `drawBlink` in the on or off color; it is drawn only while `blinkRect`
     * is non-null.
     */
    static Rectangle   blinkRect = null;
    static Color       blinkColorOff = null;
    static Color       blinkColorOn = null;
    /**
     * Eight audio slots indexed 0 to 7. `puppetSound` turns 1-based channel numbers into these
     * indexes.
     */
    static AudioDataStream[] audioStreams = new AudioDataStream[8];
    static Member[]     audioMembers = new Member[8];
    static boolean[]    audioPlaying = new boolean[8];
    static boolean[]    audioStopPending = new boolean[8];

    // internet

    private static NetworkFetch [] netFetches = new NetworkFetch[10];
    private static int latestNetId = 0;

    public static String netMime() {
        return netMime(latestNetId);
    }

    public int theTicks() {
        // Sixtieths of a second since the epoch: 1000 ms gives 60 ticks. The cast keeps only the
        // low 32 bits, so the value wraps instead of growing.
        return (int)((System.currentTimeMillis() * 60L) / (long) 1000);
    }

    /**
     * The field is cleared before the script is evaluated through the page's `JSObject` window, so
     * `externalEvent` can queue another script from inside it. Exceptions are printed and dropped.
     */
    static void runPendingScript() {
        if (pendingScript != null) {
            String script = pendingScript;
            pendingScript = null;
            try {
                JSObject.getWindow(gMovie).eval(script);
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
        }
    }

    public boolean theShiftDown() {
        return shiftDown;
    }

    public boolean theControlDown() {
        return controlDown;
    }

    /**
     * Chooses the text cursor when the rolled-over sprite has focus, else that channel's `cursor`
     * entry when nonzero, else `defaultCursor`. It walks up to the first enclosing `Frame` and
     * changes the cursor only when the type differs from `currentCursor`.
     */
    private void updateCursor() {
        int cursorType = defaultCursor;
        if (rollOverChannel != 0) {
            if (findSpriteByChannel(rollOverChannel) == focusSprite) {
                cursorType = 1;
            } else if (cursor[rollOverChannel] != 0) {
                cursorType = cursor[rollOverChannel]; 
            }
        }
        if (cursorType != currentCursor) {
            currentCursor = cursorType;
            Component parent = this.getParent();
            while (parent != null) {
                if (parent instanceof Frame) {
                    Frame frame = (Frame)parent;
                    if (currentCursor == 1) {
                        frame.setCursor(Frame.TEXT_CURSOR);
                    } else if (currentCursor == 2) {
                        frame.setCursor(Frame.CROSSHAIR_CURSOR);
                    } else if (currentCursor == 3) {
                        frame.setCursor(Frame.HAND_CURSOR);
                    } else if (currentCursor == 4) {
                        frame.setCursor(Frame.WAIT_CURSOR);
                    } else {
                        frame.setCursor(Frame.DEFAULT_CURSOR);
                    }
                    break;
                }
                parent = parent.getParent();
            }
        }
    }

    public boolean theMouseDown() {
        return mouseDown;
    }

    /**
     * A name with no ":/" and none of the three scheme prefixes is treated as relative and gets
     * the code base string in front, so "page.html" becomes the code base followed by "page.html".
     * The optional `redirect` parameter is then prepended, and a malformed result is silently
     * ignored.
     */
    public void goToNetPage(String pageName) {
        try {
            if (pageName.indexOf(":/") == -1 &&
                pageName.startsWith("javascript:") == false &&
                pageName.startsWith("mailto:") == false &&
                pageName.startsWith("news:") == false ) {
                pageName = getCodeBase().toString() + pageName;
            }
            String redirect = getParameter("redirect");
            if (redirect == null)
                redirect = "";
            getAppletContext().showDocument(
                new URL(redirect + pageName)
            );
        } catch (MalformedURLException e) {}
    }

    /**
     * When the channel is empty, this returns a new placeholder sprite that is set up with `initialize`
     * but not added to any list, so changes to it do not reach the stage.
     */
    public Sprite getSprite(int channel) {
        Sprite sp = findSpriteByChannel(channel);
        if (sp == null) {
            sp = new Sprite();
            sp.initialize(-1, this, true);
            sp.channel = channel;
        }
        return sp;
    }

    /**
     * Passes `lastModified` to the `Date` millisecond constructor and returns its default text form; an id
     * no longer among the ten kept fetches gives an empty string.
     */
    public static String netLastModDate(int id) {
        NetworkFetch nf = findNetFetch(id);
        if (nf != null) {
            Date date = new Date(
                nf.lastModified
            );
            return date.toString();
        }
        return "";
    }

    public static String netLastModDate() {
        return netLastModDate(latestNetId);
    }

    /**
     * The target frame runs immediately from inside the caller, then `jumpPending` stops the rest
     * of the current event dispatch and makes the `run` loop skip its own next `runFrame`.
     */
    public void goFrame(int frame) {
        if ( ! inPrepare ) {
            nextFrame = frame;
            runFrame();
            jumpPending = true;
        }
    }

    /**
     * Marks both the old bounds and the bounds after `assign` as dirty, so the area the sprite
     * left is cleared as well as where it now is.
     */
    void refreshSprite(Sprite sprite) {
        addDirtyRect(sprite.drawBounds);
        sprite.assign();
        addDirtyRect(sprite.drawBounds);
    }

    /**
     * The start is one past the previous chunk's last-byte offset: if `__chunkList[2]` is 99,
     * `chunkStart(3)` returns 100. Chunk 1 starts at offset 0 only if `__chunkList[0]` is 0.
     */
    int chunkStart(int chunkNum) 
    {
        int start = 0;
        if (chunkNum == 0) { //  it should never be zero.
            System.err.println("ERROR: Should never query with a chunkNum of 0");
        }
        if (chunkNum != 0) {
            start = __chunkList[chunkNum - 1];
        }
        if (start != 0) { // skip the tag byte
            start++;
        }
        return start;
    }

    /**
     * Because `&&` binds tighter than `||`, the sprite goes before the first entry with a greater
     * `drawOrder`, or with an equal `drawOrder` and a greater `channel`. For orders [1, 2, 2] and a new
     * order-2 sprite with the largest `channel`, it lands at the end. Removing it first keeps a sprite
     * from appearing twice.
     */
    void insertIntoDrawList(Sprite sprite, int drawOrder) 
    {
        drawList.removeElement(sprite);
   
        sprite.drawOrder = drawOrder;
        int size = drawList.size();
        int i;
        for (i = 0; i < size; i++) {
            Sprite sprite2 = (Sprite)drawList.elementAt(i);
            if (sprite2.drawOrder == sprite.drawOrder && 
                sprite2.channel > sprite.channel || 
                sprite2.drawOrder > sprite.drawOrder) {
                drawList.insertElementAt(sprite, i);
                break;
            }
        }
        if (i >= size) {
            drawList.insertElementAt(sprite, size);
        }

    }

    /**
     * Loads every member of every cast, in cast then member order, through `preloadMember1`. It
     * needs `castLibraries` to be non-null.
     */
    public void preloadMember0() {
        for (int i = 0; i < castLibraries.size(); i++) {
            Vector castMembers;
            castMembers = (Vector)castLibraries.elementAt(i);
            if (castMembers != null) {
                int i1 = 0;
                for (i1 = 0; i1 < castMembers.size(); i1++) {
                    Member member = (Member)castMembers.elementAt(i1);
                    preloadMember1(member);
                }
            }
        }
    }

    /**
     * Walks from the top of the draw order. `rollOverChannel` takes the first visible hit whatever
     * its handlers. `overSprite` is the first hit that handles enter, leave or within, which ends
     * the scan. A change of hovered channel sends leave to the old sprite and then enter to the
     * new one; otherwise the same sprite gets within.
     */
    private void updateRollOver() {
        rollOverChannel = 0;

        // Find the topmost rolloverable sprite under the mouse, if any.
        Sprite overSprite = null;
        int ch = 0;
        for (int i = drawList.size() - 1; i >= 0; i--) {
            Sprite sprite = (Sprite) drawList.elementAt(i);
            if (sprite.channel > 0 && bVisible[sprite.channel] && sprite.containsPoint(mouseLoc)) {
                if (rollOverChannel == 0)
                    rollOverChannel = sprite.channel;
                if (overSprite == null && sprite.hasEvent(__MouseEnter | __MouseLeave | __MouseWithin)) {
                    overSprite = sprite;
                    break;
                }
            }
        }
        if (overSprite != null) {
            ch = overSprite.channel;
        }
        if (hoverChannel != ch) {
            // Send mouseLeave to the previous sprite under the mouse
            Sprite sprite = findSpriteByChannel(hoverChannel);
            if (sprite != null)
                sprite.dispatchEvent(__MouseLeave);

            hoverChannel = ch;

            if (overSprite != null)
                overSprite.dispatchEvent(__MouseEnter);
        } else if (overSprite != null) {
            overSprite.dispatchEvent(__MouseWithin);
        }
    }

    /**
     * Only one script waits at a time; calls made while one is pending are dropped until
     * `runPendingScript` consumes it.
     */
    public static void externalEvent(String script) 
    {
        if (pendingScript == null) {
            pendingScript = script;
        }
    }

    /**
     * Channel numbers are 1-based, so channel 1 uses slot 0 and valid channels are 1 to 8. A
     * member whose `type` is not 5, or a null member, stops the slot instead of playing.
     */
    public void puppetSound(int channel, Member member) {
        channel--;
        if (member != null && member.type == Member.SOUND) { // sound member
            member.playSound(channel, true);
        } else {
            stopAudio(channel);
        }
    }

    /**
     * Text that does not parse yields 0.0. A null string is not caught here, because
     * `Double.valueOf` throws `NullPointerException` for it.
     */
    public static double  stringToDouble(String str) {
        double n;
        try {
            n = Double.valueOf(str).doubleValue();
        } catch (NumberFormatException e) {
            n = 0.0;
        }
        return n;
    }

    /**
     * Exceptions are swallowed, including the case where `gMovie` is still null before `init`.
     */
    public static void netStatus(String msg) {
        try {
            gMovie.showStatus(msg);
        } catch (Exception e) {
        }
    }

    public void preload1(int frame0) {
        preload2(frame0, frame0);
    }

    /**
     * Unknown ids report true, so a fetch already evicted from the ten slots counts as done.
     */
    public static boolean netDone(int id) {
        NetworkFetch nf = findNetFetch(id);
        if (nf != null)
            return nf.finished;
        return true;
    }

    public static boolean netDone() {
        return netDone(latestNetId);
    }

    public static void netAbort(String urlString) {
        NetworkFetch nf = findNetFetch(urlString);
        if (nf != null)
            nf.stopFetch();
    }

    public static void netAbort(int id) {
        NetworkFetch nf = findNetFetch(id);
        if (nf != null)
            nf.stopFetch();
    }

    /**
     * A `castNum` of -1 searches every cast in order; names compare without case and the first
     * match wins. The method never returns null: a miss gives a new stub member. A specific
     * `castNum` beyond the list makes `elementAt` throw.
     */
    public Member getMemberStr(String memberName, int castNum) {
        int minCast, maxCast;
        if (castNum == -1) {
                minCast = 0;
                maxCast = castLibraries.size();
        } else {
                minCast = castNum;
                maxCast = castNum + 1;

        }
        for (int i = minCast; i < maxCast; i++) {
            Vector castMembers = (Vector)castLibraries.elementAt(i);
            if (castMembers != null) {
                int i1 = 0;
                for (i1 = 0; i1 < castMembers.size(); i1++) {
                    Member member = (Member)castMembers.elementAt(i1);
                    if (member != null  && member.memberName != null &&
                        member.memberName.equalsIgnoreCase(memberName)) {
                        return member;
                    }
                }
            }
        }
        // return a stub cast member
        return new Member(this, 1, -1, 0, "", false, "", 0);
    }

    /**
     * The order of attempts is the sprite if it handles the event, then the channel -3 sprite,
     * then the `mouseDown` or `mouseUp` hooks. A `__MouseUpOutside` that nothing handles triggers
     * no hook.
     */
    private void dispatchMouseEvent(Sprite sprite, int eventType) {
        if (sprite != null && sprite.hasEvent(eventType)) {
            __curSpriteNum = sprite.channel;
            sprite.dispatchEvent(eventType);
            __curSpriteNum = 0;
        } else {
            // No sprite handles the event; try the stage
            Sprite sprite2 = findSpriteByChannel(-3);
            if (sprite2 != null && sprite2.hasEvent(eventType)) {
                sprite2.dispatchEvent(eventType);
                return;
            } else {
                if (eventType == DirectorMovie.__MouseDown) {
                    mouseDown();
                }

                if (eventType == DirectorMovie.__MouseUp) {
                    mouseUp();
                }
            }
        }
    }

    /**
     * `stopAudio` also clears each flag it acts on, so a slot is stopped once per flagging.
     */
    static void stopFlaggedAudio() {
        int i = 0;
        do {
            if (audioStopPending[i]) {
                stopAudio(i);
            }
        } while (++i < 8);
    }

    /**
     * Reads the header in this fixed order: tag int, file size, chunk count, the chunk offsets,
     * frame count, frame rate, stage RGB, flag byte, preload end frame, score chunk count, ten
     * skipped bytes, label names then label frames, cast library names, and member records. A bad
     * header returns early, leaving `__mediaFileSize` at 0 so `init` starts no loader. The stream
     * stays open after the last record read.
     */
    public void startDownload() 
    {
        InputStream inputStream =  null;
        URL url = null;
        String mediaFile = getParameter("ShockwaveMediaFile");

        try {
            if (mediaFile == null) {
                System.err.println("Missing ShockwaveMediaFile parameter from applet tag");
            }
            url = new URL(getCodeBase(), mediaFile);
            try {
                inputStream = url.openStream();
                mediaStream = new DataInputStream(inputStream);

                // The first four bytes must equal the tag value named in the error message, or the
                // file is rejected.
                if ( mediaStream.readInt() != 0x4D414352) {
                    System.err.println("Invalid DJR file: No MACR tag");
                    showStatus("Invalid DJR file: No MACR tag");
                    inputStream.close();
                    return;
                }
                int fileSize = mediaStream.readInt();
                short chunkCount = mediaStream.readShort();
                if (fileSize <= 0 || chunkCount <= 0) {
                    System.err.println("Invalid DJR file: Bad header");
                    showStatus("Invalid DJR file: Bad header");
                    inputStream.close();
                    return;
                }
                __mediaFileSize = fileSize;
                __chunkList = new int[chunkCount];
                System.err.println("Number of chunks " + chunkCount);
                int i;
                for (i = 0; i < chunkCount; i++) {
                    __chunkList[i] = mediaStream.readInt();
                    // Every offset must lie inside the file, so that `chunkLoaded` and `chunkSize`
                    // work with in-range positions.
                    if (__chunkList[i] < 0 || __chunkList[i] >= fileSize) {
                        System.err.println("Invalid DJR file: Bad chunk table");
                        showStatus("Invalid DJR file: Bad chunk table");
                        __mediaFileSize = 0;
                        inputStream.close();
                        return;
                    }
                }

                // After the loop `i` equals `chunkCount`, so `i - 1` is the last entry; the header
                // check has already ensured at least one.
                System.err.println("Last Chunk Offset" + __chunkList[i - 1]);

                frameCount = mediaStream.readUnsignedShort();
                System.err.println("Number of frames " + frameCount);
                frameRate = mediaStream.readUnsignedShort();
                System.err.println("FrameRate " + frameRate);
                // Java evaluates arguments left to right, so the three bytes are read as red,
                // green and blue in that order.
                stageColor = new Color(mediaStream.readUnsignedByte(), mediaStream.readUnsignedByte(), mediaStream.readUnsignedByte());
                System.err.println("StageColor " + stageColor);
                // `init` creates `stageImage` before calling this method, so the stage can be
                // filled with the newly read color.
                Graphics g = stageImage.getGraphics();
                g.setColor(stageColor);
                g.fillRect(0, 0, width, height);
                int flagByte = mediaStream.readUnsignedByte();
                preloadAll    = (flagByte & 1) != 0;
                outlineUnloadedMembers = (flagByte & 2) != 0;
                looping       = (flagByte & 4) != 0;
                preloadEndFrame = mediaStream.readUnsignedShort();
                scoreChunkCount = mediaStream.readUnsignedShort();
                // The score chunks are numbered 1 to `scoreChunkCount`, so this count must be
                // below `chunkCount` for `__chunkList[scoreChunkCount]` and every score chunk
                // index to exist.
                if (scoreChunkCount >= chunkCount) {
                    System.err.println("Invalid DJR file: Bad score chunk count");
                    showStatus("Invalid DJR file: Bad score chunk count");
                    __mediaFileSize = 0;
                    inputStream.close();
                    return;
                }
                mediaStream.skipBytes(10);
                System.err.println("Size of chunkTable: " + (4 * chunkCount));
                System.err.println("Size of ILS: " + __chunkList[0]);
                System.err.println("Size of Score: " + (__chunkList[scoreChunkCount] - __chunkList[0]));
                int castNumbersCount = mediaStream.readUnsignedShort();
                castNames = new String[castNumbersCount];
                castNumbers = new int[castNumbersCount];
                int i2;
                // All label names come first and their frame numbers follow as a separate run, not
                // interleaved.
                for (i2 = 0; i2 < castNumbersCount; i2++) {
                    castNames[i2] = mediaStream.readUTF();
                }

                for (i2 = 0; i2 < castNumbersCount; i2++) {
                    castNumbers[i2] = mediaStream.readUnsignedShort();
                }

                int castLibraryStringsLength = mediaStream.readUnsignedShort();
                _castLibraryStrings = new String[castLibraryStringsLength];
                int i3;
                for (i3 = 0; i3 < castLibraryStringsLength; i3++) {
                    _castLibraryStrings[i3] = mediaStream.readUTF();
                }
                int memberCount = mediaStream.readUnsignedShort();
                boolean foundEnd = false;
 
                // Each record starts with a cast number. The value 0xFFFF ends the list early, and
                // then no separate end token is read afterward.
                for (int i4 = 0; i4 < memberCount; i4++) {
                    int castNumber = mediaStream.readUnsignedShort();
                    if (castNumber == 0xFFFF) { 
                        foundEnd = true;
                        break;
                    }
                    int memberNumber = mediaStream.readUnsignedShort();
                    String memberName = mediaStream.readUTF();
                    // The low six bits give the member kind passed to `Member` and to the switch
                    // below. Bit 0x80 marks an editable member followed by an int. Bit 0x40 adds
                    // an int plus a string, which reuses `memberName` when the kind is 1. If both
                    // bits are set, two ints are read and the second is kept.
                    int flagByte2 = mediaStream.readUnsignedByte();
                    String cachedString = null;
                    boolean bEditable = false;
                    int cachedInt = 0;
                    if ((flagByte2 & 0x80) != 0) {
                        cachedInt = mediaStream.readInt();
                        bEditable = true;
                    }

                    if ((flagByte2 & 0x40) != 0) {
                        cachedInt = mediaStream.readInt();
                        if ((flagByte2 & 0x3F) == Member.SCRIPT)
                            cachedString = memberName;
                        else
                            cachedString = mediaStream.readUTF();
                    }
                    Member member = new Member(
                        this,
                        castNumber,
                        memberNumber,
                        flagByte2 & 0x3F, 
                        memberName,
                        bEditable, 
                        cachedString,
                        cachedInt
                    );

                    // The bytes that follow depend on the kind and must be read in exactly this
                    // order; kinds without a case carry no extra bytes.
                    switch (flagByte2 & 0x3F) {
                        case Member.BITMAP: // bitmap
                            member.chunkIndex = mediaStream.readUnsignedShort();
                            // A zero `chunkIndex` is followed by a UTF string stored in `imageSrc`.
                            // `preloadMember1` and `waitForMedia` key off `chunkIndex`, and
                            // `preloadMember1` returns without waiting when `imageSrc` is set.
                            if (member.chunkIndex == 0) {
                                member.imageSrc = mediaStream.readUTF();
                            }
                            short x = mediaStream.readShort();
                            short y = mediaStream.readShort();
                            member.regPoint = new Point(x, y);
                            member.width = mediaStream.readUnsignedShort();
                            member.height = mediaStream.readUnsignedShort();
                            member.imageDepth = mediaStream.readUnsignedByte();
                            break;
                        case Member.SHAPE: // shape
                            member.stype = mediaStream.readUnsignedByte();
                            member.shapeParam = mediaStream.readUnsignedByte();
                            // The high bit of this byte carries the fill flag and is masked off,
                            // so 0x83 gives `shapeParam` = 3 with `bFilled` true.
                            if ((member.shapeParam & 0x80) != 0) // read bFilled flag
                            {
                                member.shapeParam = member.shapeParam & 0x7F;
                                member.bFilled = true;
                            }
                            else
                            {
                                member.bFilled = false;
                            }
                            break;
                        case Member.FIELD: // field
                            member.chunkIndex = mediaStream.readUnsignedShort();
                            member.fontName = mediaStream.readUTF();
                            member.fontStyle = mediaStream.readUnsignedByte();
                            member.fontSize = mediaStream.readUnsignedByte();

                            member.foreColor = new Color(mediaStream.readUnsignedByte(),
                                                         mediaStream.readUnsignedByte(),
                                                         mediaStream.readUnsignedByte());
                            member.backColor = new Color(mediaStream.readUnsignedByte(),
                                                          mediaStream.readUnsignedByte(),
                                                          mediaStream.readUnsignedByte());
                            member.fieldFlags = mediaStream.readUnsignedShort();
                            member.fieldWidth = mediaStream.readUnsignedShort();
                            member.fieldHeight = mediaStream.readUnsignedShort();
                            member.textAscent =  mediaStream.readUnsignedShort();
                            member.lineHeight = mediaStream.readUnsignedShort();
                            // `caret` is not stored in the file and starts at 0 for each field
                            // member.
                            member.caret = 0;
                            member.editable = mediaStream.readBoolean();

                            member.memberBorder = mediaStream.readUnsignedByte();

                            member.frameType = mediaStream.readUnsignedByte();
                            break;
                        case Member.SOUND: // sound
                            member.chunkIndex = mediaStream.readUnsignedShort();
                            if (member.chunkIndex == 0) {
                                member.imageSrc = mediaStream.readUTF();
                            }

                            member.bLoops = mediaStream.readBoolean();
                            break;

                        case Member.TRANSITION: // transition
                            member.transType = mediaStream.readUnsignedByte();
                            member.duration = mediaStream.readUnsignedShort();
                            member.bChangeArea = mediaStream.readBoolean();
                            member.chunkSize = mediaStream.readUnsignedByte();
                            break;
                        default:
                            break;
                    }
                }
                // When the loop ended by count rather than by the marker, one more unsigned short
                // must follow and should be 0xFFFF.
                if (foundEnd == false) {
                    int endToken = mediaStream.readUnsignedShort();
                    if (endToken != 0xFFFF) {
                        System.err.println("ERROR: Umm, where's our end of ILS token?? (" + endToken + ")");
                    }
                }

                // Counting one byte past `__chunkList[0]` makes `chunkLoaded(0)` true, since it
                // needs downloaded bytes greater than the chunk's last offset.
                __mediaBytesDownloaded = __chunkList[0] + 1;   // report bytes for ILS only 

            } catch (IOException e) {
                if (mediaFile != null) {
                    System.err.println("IOException accessing " + mediaFile);
                }
                if (inputStream != null)
                    try { inputStream.close(); } catch (IOException e2) { }
                mediaStream = null;
            }
        } catch (MalformedURLException e) {
            System.err.println("MalformedURLException " + mediaFile);
        }
    }

    /**
     * The oldest entry in slot 0 is aborted with `stopFetch`, the other slots shift down one, and the new
     * fetch takes slot 9. After eleven calls, the first fetch is gone and its id is no longer
     * found. The returned id is the incremented counter.
     */
    protected static int addNetFetch(NetworkFetch nf) {
        NetworkFetch fetch = netFetches[0];
        if (fetch != null)
            fetch.stopFetch();

        System.arraycopy(netFetches, 1, netFetches, 0, netFetches.length - 1);
        netFetches[netFetches.length - 1] = nf;

        return ++latestNetId;
    }

    /**
     * Acts only when the applet has focus and a caret exists. The state flips when more than 500
     * ms have passed since the last flip. A `flash` call redraws without flipping, so the caret
     * reappears in its current state after the stage is copied over it.
     */
    void updateBlink(boolean flash) {
        if (hasFocus && blinkRect != null) {
            if (blinkTime == 0)
                blinkTime = System.currentTimeMillis();

            long currentTime = System.currentTimeMillis();
            if (flash || currentTime - blinkTime > 500) {
                if (currentTime - blinkTime > 500L) {
                    blinkState = !blinkState;
                    blinkTime = currentTime;
                }

                Graphics g = this.getGraphics();

                g.clipRect(blinkRect.x, blinkRect.y, blinkRect.width, blinkRect.height); 

                drawBlink(g, blinkState);
                g.dispose();
            }
        }
    }

    public void mouseUp() {
        return;
    }

    static void drawBlink(Graphics g, boolean bLinePresent) {
        if (blinkRect != null) {
            if (bLinePresent) {
                g.setColor(blinkColorOn);
            } else {
                g.setColor(blinkColorOff);
            }

            g.drawLine(blinkRect.x, blinkRect.y, blinkRect.width, blinkRect.height);
        }
    }

    public void enterFrame() {}

    public void exitFrame() {}

    /**
     * The first pass takes, in draw order, the first editable field sprite whose `channel` is at or
     * above the given channel; the second pass accepts any editable field sprite. `updateFrame`
     * passes the channel of a removed focus sprite, so focus moves forward from there before
     * wrapping.
     */
    void findFocusSprite(int unknownChannel) {
        for (int i = 0; i < drawList.size(); i++) {
            Sprite sprite = (Sprite)drawList.elementAt(i);
            if (sprite.channel >= unknownChannel&& 
                (
                    (sprite.m != null) 
                    && (sprite.m.type == Member.FIELD )) && sprite.m.editable) {
                sprite.m.caret = sprite.m.textLength;
                focusSprite = sprite;
                focusSprite.getFocus(0, 0);
                return;
            }
        }
        
        for (int i = 0; i < drawList.size(); i++) {
            Sprite sprite = (Sprite)drawList.elementAt(i);
            if ( (sprite.m != null) && sprite.m.type == Member.FIELD &&  sprite.m.editable) {
                sprite.m.caret = sprite.m.textLength;
                focusSprite = sprite;
                focusSprite.getFocus(0, 0);
                return;
            }
        }
    }

    /**
     * Does nothing for members already loaded or whose chunk has not arrived yet. After `load`, a
     * member with `imageSrc` set returns at once; otherwise the caller sleeps in 5 ms steps until
     * `bLoaded` becomes true.
     */
    public void preloadMember1(Member member) {
        if (member != null) {
            if (member.bLoaded)
                return;

            if (member.chunkIndex == 0 || chunkLoaded(member.chunkIndex)) {         // soft wait for chunk data
                member.load();                              // this actually does the loading

                if (member.imageSrc != null)                           // net url; don't wait
                    return;

                while (!member.bLoaded) {                   // hard wait for data
                    try {
                        Thread.currentThread().sleep(5);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    public void keyUp() {}

    /**
     * Polls every 5 ms until every member in range whose chunk has downloaded reports loaded.
     * Members whose chunks have not arrived do not hold up this check.
     */
    public void preload2(int startFrame, int endFrame) {
        while (!rangeReady(startFrame, endFrame, false, true, false)) {
            try {
                Thread.currentThread().sleep(5);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Resolves the target frame, ends sprites whose span no longer covers it, then scans each
     * score channel to create or re-use sprites. It finishes by restoring focus and stopping
     * flagged audio. The audio flags are cleared first, so only flags raised before
     * `stopFlaggedAudio` at the end take effect.
     */
    private void updateFrame() {
        int focusChannel = 0;

        clearAudioStopFlags();

        // A target of -1 means advance: with `frameCount` 30, from frame 30 this gives 31, which
        // becomes 1 when `looping` is set and 30 when it is not.
        if (nextFrame < 0)
            nextFrame = currentFrame + 1;

        if (nextFrame > frameCount) {
            if (looping)
                nextFrame = 1;
            else
                nextFrame = frameCount;
        }

        // A target of 0 skips the removal pass entirely.
        if (nextFrame != 0) {
            for (int i = 0; i < spriteList.size(); i++) {
                Sprite sprite = (Sprite)spriteList.elementAt(i);
                // A puppet sprite is kept even when out of span; it still gets `__EndSprite` and
                // loses its behaviors.
                if (sprite.endFrame < nextFrame || sprite.beginFrame > nextFrame) {
                    if (!sprite.bPuppet) {
                        addDirtyRect(sprite.drawBounds);
                        sprite.dispatchEvent(__EndSprite);
                        sprite.unassign();
                        synchronized (spriteLock) {
                            spriteList.removeElement(sprite);
                            drawList.removeElement(sprite);
                            if( sprite.channel > 0 && sprite.channel < spriteByChannel.length )
                                spriteByChannel[sprite.channel] = null;
                        }
                        if (focusSprite == sprite) {
                            focusSprite = null;
                            focusChannel = sprite.channel;
                            editableCount--;
                        }
                        // Stepping the index back makes the next iteration revisit the slot that
                        // the following sprite shifted into after the removal.
                        if (i >= 0) 
                            i--;
                    } else {
                        sprite.dispatchEvent(__EndSprite);        
                        sprite.clearBehaviors();
                    }
                }
            }
        }

        currentFrame = nextFrame;
        jumpPending = false;

        // Each channel chunk starts with an id byte, a begin frame and a length, so begin 5 with
        // length 3 spans frames 5 through 8 inclusive.
        for (int channel = 1; channel <= scoreChunkCount; channel++) {
            scoreReader.scanPos = chunkStart(channel);
            byte id = scoreReader.readScoreByte();
            int beginFrame = scoreReader.readScoreInt();
            int endFrame = scoreReader.readScoreInt() + beginFrame;

            
            if (beginFrame <= currentFrame && endFrame >= currentFrame) {
                Sprite sprite = findSpriteByChannel(id);
                if (sprite == null) { 
                    // The id -5 carries a command instead of a sprite: 1 sets the frame rate, 2
                    // schedules a delay given in seconds (2 becomes 2000 ms), and 3 pauses.
                    if (id == -5) {
                        switch (scoreReader.readScoreByte()) {
                            case 1: {
                                frameRate = scoreReader.readScoreInt();
                                break;
                            }
                            case 2: {
                                pendingDelay = (1000 * scoreReader.readScoreInt());
                                break;
                            }
                            case 3: {
                                pauseRequested = true;
                                break;
                            }
                        }
                    } else {
                        // Arguments are evaluated left to right, so the first value read is the
                        // cast number and the second the member number.
                        Member member = findMember(scoreReader.readScoreInt(), scoreReader.readScoreInt());
                        if (preloadAll) {
                            preloadMember1(member);
                        }
    
                        Sprite newSprite = null;

                        if (member != null) {
                            newSprite = member.createSprite();
                        } else {
                            newSprite = new Sprite();
                        }

                        if (newSprite != null) {
                            // New sprites are set up, assigned and registered in both lists, and
                            // their bounds are marked dirty. Queuing them in `newSprites` is what
                            // later makes `runFrame` send them `__BeginSprite`.
                            newSprite.initialize(channel, this, true);
                            newSprite.assign();

                            if (member != null && member.type == Member.FIELD && member.editable)
                                editableCount++;
                        
                            addSprite(newSprite);
                            newSprites.addElement(newSprite);
                            addDirtyRect(newSprite.drawBounds);
                        }
                    }
                } else if (channel != sprite.scoreIndex) {
                    if (!sprite.bPuppet) {
                        System.err.println("ERROR: Sprite exists in same channel with different spriteId");
                    }

                    newSprites.addElement(sprite);
                    sprite.initialize(channel, this, false);
                }
            }
        }

        // Resetting to -1 makes the next update advance by one frame unless a jump sets a new
        // target first.
        nextFrame = -1;

        if (focusSprite == null && editableCount > 0) {
            findFocusSprite(focusChannel);
        }

        stopFlaggedAudio();
    }

    public String theVersion () {
        return new String("7.0 Java Applet");
    }       

    /**
     * Media loading runs under `runLock` before the first frame, so input handling and painting
     * wait until it finishes.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();
        if (os == 2 &&               
            browser == 2 && 
            version == 1.0)
            currentThread.setPriority(Thread.MIN_PRIORITY);
        else
            currentThread.setPriority(Thread.NORM_PRIORITY - 1);
        
    
        synchronized (runLock) {
            showStatus("Loading Director Player for Java...");                
            waitForMedia();
        }

        while ( movieThread == currentThread ) {
            long startTime = System.currentTimeMillis();

            if ( ! jumpPending ) {
                synchronized (runLock) {
                    runFrame();
                }
            }
            // Wait 1000/framerate milliseconds, minus the amount of time it took to update the
            // frame.  If the movie is running really slow, skip this step....

            try {
                // The frame budget minus the time already spent: at 10 fps, a frame that took 30
                // ms sleeps 70 ms. A pending score delay of 2000 ms replaces that, then is
                // cleared. A frame slower than its budget does not sleep unless a delay is
                // pending.
                long delay = 1000 / frameRate - (System.currentTimeMillis() - startTime);
                if (pendingDelay > 0 || delay > 0) {
                    if (pendingDelay > delay) {
                        delay = pendingDelay;
                        pendingDelay = 0;
                    }
                    Thread.sleep(delay);
                }
            } catch (InterruptedException e) {
            }
   
            synchronized (runLock) {
                // `jumpPending` is cleared first so the exit-frame event is not suppressed by a
                // jump made during the previous frame.
                jumpPending = false;
                sendSpriteEvent(__ExitFrame);
            }
            runPendingScript();
        }
    }

    public void init() {

        // Probes `os.name`, `java.version` and the `browser` property into `os`, `version` and
        // `browser`. A `SecurityException` on the property read leaves the browser unknown. The
        // per-channel arrays, `gMovie` and the stage image must exist before `startDownload` runs,
        // because it paints the stage color into that image.
        setLayout(null);

        String osName = System.getProperty("os.name");
        if (osName.startsWith("Windows")) {          // Define os
            os = 1;
        } else if (osName.startsWith("Mac") || osName.startsWith("mac")) {
            os = 2;
        } else {
            os = 3;
        }

        String javaVersion = System.getProperty("java.version");
        if (javaVersion.startsWith("1.0") || javaVersion.startsWith("10")) {
            version = 1.0;
        } else {
            version = 1.1;
        }

        String browser;
        try {
            DirectorMovie.browser = 3;
            browser = System.getProperty("browser");

            if (browser != null) {
                if (browser.startsWith("ActiveX") || browser.startsWith("com.mw.jam")) {
                    DirectorMovie.browser = 1;
                } else if ( os == 2 &&
                    (browser.startsWith("com.apple.JM") 
                        || browser.startsWith("JMApplet")
                        || browser.startsWith("com.ms.jam")) )
                    DirectorMovie.browser = 1;
                else if (browser.startsWith("Netscape"))  
                    DirectorMovie.browser = 2;
            }
        } catch (SecurityException e) {
            browser = "unknown";
            DirectorMovie.browser = 3;
        }
        // On `os` 2 with `browser` 1, a `java.version` starting with "3.0" is also treated as 1.0.
        if (os == 2 && DirectorMovie.browser == 1 && javaVersion.startsWith("3.0")) {
            version = 1.0;
        }

        // Builds a string such as "Java 1.1, Netscape, Windows" for `thePlatform`.
        platformName = "Java ";
        platformName += (version == 1.0 ? "1.0, " : "1.1, ");

        platformName += (DirectorMovie.browser == 1 ? "IE, " : (DirectorMovie.browser == 2 ? "Netscape, " : "UnknownBrowser, "));

        platformName += (os == 1 ? "Windows" : (os == 2 ? "Macintosh" : "UnknownOS"));

        System.err.println(javaVersion + ", " + osName + ", " + browser);

        constraint = new int[__iMaxSprites+1];
        cursor = new int[__iMaxSprites+1];
        bVisible = new boolean[__iMaxSprites+1];

        DirectorMovie.gMovie = this;

        Dimension d = size();
        System.err.println("The version is " + theVersion());

        width = d.width;
        height = d.height;

        stageRect = new Rectangle(width, height);
        stageImage = createImage(width, height);
        Graphics g = stageImage.getGraphics();

        initAudio();

        //update with stageColor

        g.setColor(stageColor);
        g.fillRect(0,0,width,height);
        __actorList = new LList();
        startDownload();

        // A zero size means `startDownload` rejected the file or never read a size, so no buffer
        // or loader thread is created.
        if (__mediaFileSize!=0){
            mediaBuffer = new byte[__mediaFileSize]; // prepare buffer
            System.err.println("MyMovie.djr file is supposed to be " + __mediaFileSize + " bytes in size");
        
            mediaLoader = new Sprite();
            mediaLoader.movie=this;
            mediaThread = new Thread(mediaLoader);
            mediaThread.start();
        }
    }

    /**
     * An empty region is replaced rather than unioned, because `Rectangle.add` would stretch the
     * union to include the empty rectangle's corner. From empty, adding (10,10,5,5) gives exactly
     * that, and then adding (30,0,5,5) gives (10,0,25,15).
     */
    private void addDirtyRect(Rectangle rect) 
    {
        synchronized (spriteLock) {
            if (dirtyRegion.isEmpty()) {
                dirtyRegion.reshape(rect.x, rect.y, rect.width, rect.height); 
            } else {
                dirtyRegion.add(rect);
            }
        }    
    }

    public static String netTextResult(int id) {
        NetworkFetch fetch = findNetFetch(id);

        if (fetch != null)
            return fetch.content;
        return "";
    }

    public static String netTextResult() {
        return netTextResult(latestNetId);
    }

    /**
     * Tears down only when the movie thread is alive: it stops that thread and the loader, clears
     * frame and sprite state under `runLock`, stops audio and runs any queued script.
     * `movieThread` is nulled in every case, so a later `start` creates a fresh thread. Cast data
     * and downloaded media are kept.
     */
    public void stop() {
        
        if (movieThread != null && movieThread.isAlive()) {
            movieThread.stop();

            synchronized (runLock) {
                stopMovie();
                spriteList = new Vector();
                drawList = new Vector();
                currentFrame = 0;
                started = false;
                prepared = false;
                spriteByChannel = new Sprite[1000];
                if (mediaThread != null)
                    mediaThread.stop();
            }

            stopAllAudio();
            runPendingScript();
        }
        
        movieThread = null;

    }

    /**
     * Takes the member number first but passes cast first to `findMember`. It never returns null,
     * substituting a blank member instead.
     */
    public Member getMember(int memberNumber, int castNumber)
    {
        Member member = findMember(castNumber, memberNumber);
        if (member == null) {
            member = new Member(this, castNumber, memberNumber, 0, "", false, "", 0);
        }
        return member;
    }

    /**
     * An INTEGER resolves `x` through `label`, a STRING resolves `stringValue` through `labelStr`, and anything
     * else gives frame 1.
     */
    public int labelLVAL(LVal lvalout) {
        if (lvalout.type == LVal.INTEGER) { 
            return label(lvalout.x);
        } else if (lvalout.type == LVal.STRING) { 
            return labelStr(lvalout.stringValue);
        } else {
            return 1;
        }
    }  

    public void streamStatus (int percentCompleted) {
        return;
    }

    public Member getMemberMem(Member member, int memberNumber) {
        return member;
    }
    /**
     * Returns the first of the ten kept fetches whose `location` equals the text exactly, or null.
     */
    private static NetworkFetch findNetFetch (String urlString) {
        for (int i = 0; i < netFetches.length; i++) {
            NetworkFetch fetch = netFetches[i];

            if (fetch != null && fetch.location.equals(urlString)) {
                return fetch;
            }
        }
        return null;
    }

    private static NetworkFetch findNetFetch (int id) {
        for (int i = 0; i < netFetches.length; i++) {
            NetworkFetch fetch = netFetches[i];

            if (fetch != null && fetch.handle == id)
                return fetch;
        }
        return null;
    }

    /**
     * Called from a key handler during `dispatchKey`, this makes the key also reach the focus
     * sprite's `typeKey` after its own handler.
     */
    public void pass() {
            passEvent = true;
    }

    /**
     * Preloads the members of `m1`'s cast whose numbers fall between the two members' numbers,
     * inclusive; the cast of `m2` is not consulted.
     */
    public void preloadMember2(Member m1, Member m2) {
        int castNumber = m1.castNumber;
        int beginNumber = m1.memberNumber;
        int endNumber = m2.memberNumber;
        Vector castMembers;
        castMembers = (Vector) castLibraries.elementAt(castNumber);
        if (castMembers != null) {
            for (int i1 = 0; i1 < castMembers.size(); i1++) {
                Member member = (Member)castMembers.elementAt(i1);
                if (member != null && member.memberNumber >= beginNumber && member.memberNumber <= endNumber) {
                    preloadMember1(member);
                }
            }
        }
    }

    public int theTimer() {

        // Counts 16 ms units since `startTimer`, so 1000 ms reads as 62.
        return  (int) (System.currentTimeMillis() - timerStart) / 16;
    }

    /**
     * Returns null for non-positive numbers and for numbers past the end of the cast or member
     * list, so index 0 of either is never returned.
     */
    Member findMember(int castNumber, int memberNumber) {
        if (castNumber <= 0 || memberNumber <= 0) {
            return null;
        }
        if (castNumber >= castLibraries.size()) {
            return null;
        }
        Vector castMembers = null; 
        castMembers = (Vector)castLibraries.elementAt(castNumber);
        if (memberNumber >= castMembers.size()) {
            return null;
        } else {
            return (Member)castMembers.elementAt(memberNumber);
        }
    }

    public String thePlatform() {
        return platformName;
    }

    public void puppetTempo(int tempo) {
        this.frameRate = tempo;
    }

    /**
     * Text as month/day/two-digit-year, without zero padding.
     */
    public String theDate() {
        Date d = new Date();
        int theDay = d.getDate();
        int theMonth = d.getMonth() + 1;
        int theYear = d.getYear() % 100;
   
        return new String(theMonth + "/" + theDay + "/" + theYear);
    }

    public void start() {
        DirectorMovie curPlayer;

        curPlayer = this;

        // As in `init`, a movie file that `startDownload` rejected gets no thread.
        if (movieThread == null && __mediaFileSize != 0) {
            movieThread = new Thread (curPlayer);
            movieThread.start ();
        }
    }

    /**
     * Registers positive `channel` values below 1000 in the direct lookup. It inserts into `spriteList`
     * before the first larger `channel`, and into `drawList` by `drawOrder`, then `channel`, appending to
     * either list when no later position is found.
     */
    void addSprite(Sprite newSprite) {
        synchronized (spriteLock) {

            if( newSprite.channel > 0)
                if (newSprite.channel < spriteByChannel.length)
                    spriteByChannel[newSprite.channel] = newSprite;

            int toAddSprite = 0;
            int drawAddSprite = 0;
            int i;
            int size = spriteList.size();

            for (i = 0; i < size; i++) {
                Sprite sprite; 

                sprite = (Sprite)spriteList.elementAt(i);
                if (toAddSprite == 0 && sprite.channel > newSprite.channel) {        
                    spriteList.insertElementAt(newSprite, i);
                    toAddSprite = 1;
                }
                sprite = (Sprite)drawList.elementAt(i);
                if (drawAddSprite == 0 && (sprite.drawOrder == newSprite.drawOrder && 
                    sprite.channel > newSprite.channel || sprite.drawOrder > newSprite.drawOrder)) {
                    drawList.insertElementAt(newSprite, i);
                    drawAddSprite = 1;
                }
            }

            if (toAddSprite == 0) {
                spriteList.insertElementAt(newSprite, size);
            }

            if (drawAddSprite == 0) {
                drawList.insertElementAt(newSprite, size);
            }

        }
    }

    public int theMouseH() {
        return mouseLoc.x;
    }

    /**
     * A new `Point` replaces the old one, so callers holding a previous location keep their value.
     */
    protected void setMouseLocation(int mouseH, int mouseV) {
        mouseLoc = new Point(mouseH, mouseV);
        updateRollOver();
        updateCursor();
    }

    public boolean theOptionDown() {
        return optionDown;
    }

    public void keyDown() {}

    /**
     * Paints through `update`, which copies the stage image without clearing the applet first.
     */
    public void paint(Graphics g) { update(g); }

    public int getStageColor() {
        return stageColor.getRGB();
    }

    /**
     * Marks the whole stage dirty, so the new color appears on the next `drawStage`.
     */
    public void setStageColor (int color) {
        stageColor = new Color (color);
        addDirtyRect(new Rectangle(0, 0, width, height));
    }

    /**
     * An INTEGER is taken as a number and a STRING as a name looked up by `getCastLibNumberFromString`;
     * anything else gives 0.
     */
    public int getCastLibNumberFromLVAL(LVal castName) {
        if (castName.type == LVal.INTEGER) {
            return (castName.asInt());
        } else if (castName.type == LVal.STRING) {
            return getCastLibNumberFromString(castName.asString());
        } else {
            return 0;
        }
    }

    public void goFrameLVAL(LVal frame) {
        if (frame.type == LVal.INTEGER) {
            goFrame(frame.x);
        } else if (frame.type == LVal.STRING) {
            goFrameStr(frame.stringValue);
        }
        return;
    }


    /**
     * The channel comes from `x` for an INTEGER or from `doubleValue` truncated to int for a DOUBLE;
     * other kinds return without action. The member is resolved by number, by name, or through
     * `asMember` for a MEMBER.
     */
    public void puppetSoundLVAL(LVal soundChannel, LVal memNum, int castNum) {
        int ichannel;
        if (soundChannel.type == LVal.INTEGER) {
            ichannel = soundChannel.x;
        } else if (soundChannel.type == LVal.DOUBLE) {
            ichannel = (int)(soundChannel.doubleValue);
        } else {
            return;
        }
        if (memNum.type == LVal.INTEGER) {
            puppetSound(ichannel, getMember(memNum.x, castNum));
        } else if (memNum.type == LVal.STRING) {
            puppetSound(ichannel, getMemberStr(memNum.stringValue, castNum));
        } else if (memNum.type == LVal.MEMBER) {
            puppetSound(ichannel, memNum.asMember(this));
        }
    }

    /**
     * Uses its own reader sprite, so polling never moves `scoreReader`. Channels whose span misses
     * the range are skipped, as are channels naming no member. The three flags add checks: the
     * chunk must be downloaded, a downloaded chunk's member must load, and a member with `imageSrc` set
     * must load.
     */
    private boolean rangeReady(int start_frame, int end_frame, boolean loadDontDownLoad, boolean bLoadAndDownLoad, boolean  textMustLoad)  {
        boolean bFullLoaded = true;
        int channel;
        Sprite scoreReader = new Sprite();
        scoreReader.movie = this;
        for (channel = 1; channel <= scoreChunkCount; channel++) {
            Member member;
            scoreReader.scanPos = chunkStart(channel);
            scoreReader.channel = scoreReader.readScoreByte(); // Sprite id
            int beginFrame = scoreReader.readScoreInt();
            int endFrame = scoreReader.readScoreInt() + beginFrame;
            if (beginFrame > end_frame || endFrame < start_frame) {
                continue;
            }
            member = findMember(scoreReader.readScoreInt(), scoreReader.readScoreInt());
            if (member == null) {
                continue;
            }
            if (loadDontDownLoad && member.chunkIndex != 0 && !chunkLoaded(member.chunkIndex)) {
                bFullLoaded = false;
            }
            if (bLoadAndDownLoad && member.chunkIndex != 0 && chunkLoaded(member.chunkIndex) && !member.load()) {
                bFullLoaded = false;
            }
            if (textMustLoad && member.imageSrc != null && !member.load()) {
                bFullLoaded = false;
            }
        }
        return bFullLoaded;
    }

    public int theRollOver() {
        return rollOverChannel; 
    }

    /**
     * Tests only the sprite's bounds against the mouse, ignoring visibility and any sprite drawn
     * above it.
     */
    public boolean rollOver(int channel) {
        Sprite sprite = findSpriteByChannel(channel);
        if (sprite != null && sprite.containsPoint(mouseLoc))
            return true;
        return false;
    }

    public boolean theDoubleClick() {
        return doubleClick;
    }

    /**
     * Chunk `n` counts as present once more bytes have arrived than its last-byte offset: with
     * `__chunkList[3]` at 499, that is from 500 bytes on. Out-of-range numbers give false.
     */
    static boolean chunkLoaded(int chunkNum)
    {
        if (chunkNum >= 0 && chunkNum < DirectorMovie.__chunkList.length &&
            DirectorMovie.__mediaBytesDownloaded > DirectorMovie.__chunkList[chunkNum])
        {   
            return true;
        }
        return false;
    }

    /**
     * Maps the navigation and function keys (HOME to F12) in `lastKey` to fixed codes; any other key, including ordinary
     * characters, returns 0.
     */
    public int theKeyCode() {
        switch (lastKey) {
            case Event.HOME:
                return 115;
            case Event.END:
                return 119;
            case Event.PGUP:
                return 116;  
            case Event.PGDN:
                return 121; 
            case Event.UP:
                return 126;
            case Event.DOWN:
                return 125;
            case Event.LEFT:
                return 123;
            case Event.RIGHT:
                return 124;  
            case Event.F1:
                return 122;
            case Event.F2:
                return 120;
            case Event.F3:
                return 99;
            case Event.F4:
                return 118;  
            case Event.F5:
                return 96;
            case Event.F6:
                return 97;
            case Event.F7:
                return 98;
            case Event.F8:
                return 100;  
            case Event.F9:
                return 101;
            case Event.F10:
                return 109;
            case Event.F11:
                return 103;
            case Event.F12:
                return 111;  
            default:
                return 0;
        }

    }


    public boolean frameReady0() {
        return frameReady2(1, frameCount);
    }

    /**
     * Compares label names without case and returns the frame of the first match, or 1 when none
     * matches.
     */
    public int labelStr(String castName) {
        for (int i = 0; i < castNames.length; i++) { 
            if (castName.equalsIgnoreCase(castNames[i])) {
                return castNumbers[i];
            }
        }
        return 1;
    }


    /**
     * Each frame runs in this order: the score update, a one-time `prepareMovie`, `__BeginSprite`
     * for new sprites, prepare-frame with `inPrepare` set, and a one-time `startMovie`. Then come
     * `readFrame` on every sprite, a roll-over refresh, drawing, enter-frame, and `stepFrame` on each
     * actor.
     */
    protected void runFrame() {
        if (pauseRequested) 
            return;

        updateFrame();

        if (!prepared) {
            showStatus("Running Director Player for Java");
            prepared = true;
            // Process a Prepare event
            prepareMovie();
        }

        for (int i = 0; i < newSprites.size(); i++) {
            Sprite sprite = (Sprite)newSprites.elementAt(i);
            sprite.dispatchEvent(__BeginSprite);  
        }

        newSprites.setSize(0);

        inPrepare = true;
        sendSpriteEvent(__PrepareFrame);    
        inPrepare = false;


        if (!started) {
            started = true;
            startMovie();

            // Reports the percentage downloaded when play starts: 50000 of 200000 bytes gives 25.
            streamStatus(100 * __mediaBytesDownloaded / __mediaFileSize);
        }
        

        int i;
        for (i = 0; i < spriteList.size(); i++) {
            Sprite sprite = (Sprite)spriteList.elementAt(i);
            sprite.readFrame(currentFrame);
        }

        updateRollOver();

        Sprite sprite = findSpriteByChannel(-4);
        if (sprite != null) {
            Member member = findMember(sprite.castNum, sprite.memberNum);
            // For a transition, the stage is first composed offscreen without copying it to the
            // screen. `drawSuspended` then keeps `update` from painting while `stepTransition` is called until
            // it returns true, and a normal draw follows.
            if (member != null && member.type == Member.TRANSITION) { // transition member
                boolean done = false;
                drawStage(false);
                member.startTransition(null, null, dirtyClip);
                drawSuspended = true;
                while (!done) {
                    done = member.stepTransition();
                }
                drawSuspended = false;
                drawStage(true);
            }
        } else {
            drawStage(true);
        }

        sendSpriteEvent(__EnterFrame);    

        // The actor list is 1-based; null entries and entries without a script are skipped.
        for (i = 1; i <= __actorList.count(); i++ ) {
            LVal actor = __actorList.getAt(i);
            if(actor == null)
                continue;
            ActorListScript script = (ActorListScript) actor.asCObject();
            if(script == null)
                continue;
            script.stepFrame();
        }

    }

    /**
     * Every label whose name matches without case runs a frame, so a duplicated name runs
     * `runFrame` once per match. An unmatched name changes nothing.
     */
    public void goFrameStr(String frameName) {
        int i;
        if (inPrepare) {
            return;
        }
        for (i = 0; i < castNames.length; i++) {
            if (frameName.equalsIgnoreCase(castNames[i])) {
                nextFrame = castNumbers[i];
                runFrame();
                jumpPending = true;
            }
        }
    }

    public String theKey() {
        return String.valueOf(lastKey);
    }

    /**
     * Puppeting an empty channel creates a blank puppet sprite and registers it. Un-puppeting
     * clears every `changedProps` entry but leaves the sprite in place.
     */
    public void puppetSprite(int channel, boolean bPuppet) {
        Sprite sprite = findSpriteByChannel(channel);
        if (bPuppet) {
            if (sprite != null) {
                sprite.bPuppet = true;
            } else {
                sprite = new Sprite();
                sprite.initialize(-1, this, true);
                sprite.channel = channel;
                sprite.bPuppet = true;
                addSprite(sprite);
            }
        } else {
            if (sprite != null) {
                sprite.bPuppet = false;
                for (int i = 0; i < sprite.changedProps.length; i++) {
                    sprite.changedProps[i] = false;
                }
            }
        }
    }

    public void prepareFrame() {}

    /**
     * Grows both levels with `setSize`, so indexes equal the numbers: registering cast 2 member 5
     * into empty storage gives three cast slots and six member slots. A duplicate prints a warning
     * and the later member replaces the earlier one.
     */
    void registerMember(Member member) 
    {
        if (castLibraries == null) {
            castLibraries = new Vector(1,1); 
        }

        if (castLibraries.size() <= member.castNumber) { 
            castLibraries.setSize(member.castNumber + 1);
        }

        if (castLibraries.elementAt(member.castNumber) == null) { 
            Vector cast = new Vector(1,1); 
            castLibraries.setElementAt(cast, member.castNumber);
        }

        Vector castMembers;
        castMembers = (Vector)castLibraries.elementAt(member.castNumber);

        if (castMembers.size() <= member.memberNumber) { 
            castMembers.setSize(member.memberNumber + 1);
        }
        if ((Member)(castMembers.elementAt(member.memberNumber)) != null) {
            System.err.println("Multiple cast members with the same castLibNum and memberNum");
        }
        castMembers.setElementAt(member, member.memberNumber);
    }

    /**
     * Takes a 0-based slot from 0 to 7. It stops playback through `AudioPlayer.player` and clears
     * every record for the slot.
     */
    static void stopAudio(int channel) {
        if (audioStreams[channel] != null) {
            AudioPlayer.player.stop(audioStreams[channel]);
            
            audioStreams[channel] = null;
        }
        audioMembers[channel] = null;
        audioPlaying[channel] = false;
        
        audioStopPending[channel] = false;
    }

    public boolean frameReady1(int frame0) {
        return frameReady2(frame0, frame0);
    }

    /**
     * Stores the stage-wide default and re-applies the cursor at once.
     */
    public void setStageCursor(int cursorType) {
        defaultCursor = cursorType;
        updateCursor();
    }

    public static void netAbortLVAL(LVal url) {
        if (url.type == LVal.INTEGER) { 
            netAbort(url.asInt());
        } else if (url.type == LVal.STRING) { 
            netAbort(url.asString());
        }
    }

    /**
     * With `__chunkList[2]` at 99 and `__chunkList[3]` at 149, chunk 3 starts at 100 and holds 50
     * bytes.
     */
    int chunkSize(int chunkNum) {
        return __chunkList[chunkNum] - chunkStart(chunkNum) + 1;
    }

    /**
     * A missing applet parameter yields an empty string.
     */
    public static String externalParamValue(String param) {
        String result = gMovie.getParameter(param);
        if(result != null)
            return result;
        else
            return "";
    }

    /**
     * Builds the URL the same way as `goToNetPage`, but shows the document in the named target.
     */
    public void goToNetPage2(String pageName, String target) {
        try {           
            if (pageName.indexOf(":/") == -1 && 
                pageName.startsWith("javascript:") == false &&
                pageName.startsWith("mailto:") == false &&
                pageName.startsWith("news:") == false ) {
                pageName = getCodeBase().toString() + pageName;
            }
            String redirect = getParameter("redirect");
            if (redirect == null)
                redirect = "";
            getAppletContext().showDocument( new URL(redirect + pageName), target );
        } catch (MalformedURLException e) {}

        return;   
    }

    /**
     * Names compare with case; a match at index 0 returns 1, and a missing name returns 0.
     */
    public int getCastLibNumberFromString(String castLibName) {
        for (int i = 0 ; i < _castLibraryStrings.length; i++ ) {
            if (_castLibraryStrings[i].equals(castLibName)) {
                return (i + 1);
            }
        }
        return 0;
    }

    public static int getLatestNetId() {
        return  latestNetId;
    }

    /**
     * Resets the sprite lookup and per-channel settings and marks the whole stage dirty. It then
     * blocks until media is ready, and sets frame 1 as the first target.
     */
    protected void waitForMedia() {
        System.err.println("Play begin");
        addDirtyRect(new Rectangle(0,0,width, height));
        spriteByChannel = new Sprite[1000];
        scoreReader = new Sprite(); // special case for score reader; it isn't a stage sprite
        scoreReader.movie = this;
        int i = __iMaxSprites;
        for (; i >= 0 ; i--) {
            constraint[i] = 0;
            cursor[i] = 0;
            bVisible[i] = true;
        }
        // Waits for the last score chunk's bytes to arrive and, when a preload end frame is set,
        // until every member up to that frame passes all three `rangeReady` checks.
        if (preloadAll) {
                while (!chunkLoaded(scoreChunkCount)) {
                    try {
                        Thread.currentThread().sleep(1);
                    } catch (InterruptedException e) {}
                }

            if (preloadEndFrame != 0) {
                while (!rangeReady(1, preloadEndFrame, true, true, true)) {
                    try {
                        Thread.currentThread().sleep(5);
                    } catch (InterruptedException e) {}
                }
            } 
        } else {
            // Walks the chunks after the score in order. Each downloaded chunk loads every member
            // with that `chunkIndex` and waits for it; otherwise it polls every 1 ms. Play therefore
            // starts only after the last chunk arrives.
            long startTime = System.currentTimeMillis();
            i = scoreChunkCount + 1;
            while (i < __chunkList.length) {
                if (__mediaBytesDownloaded > __chunkList[i]) {
                    Enumeration cast_enum = castLibraries.elements();
                    Vector castMembers;
                    Member member;
                    while (cast_enum.hasMoreElements()) {
                        castMembers = (Vector)cast_enum.nextElement();
                        if (castMembers != null) {
                            Enumeration mem_enum = castMembers.elements();
                            while (mem_enum.hasMoreElements()) {
                                member = (Member)mem_enum.nextElement();
                                if (member != null && member.chunkIndex == i) {
                                    member.load();
                                    while (!member.bLoaded) {
                                        try {
                                            Thread.currentThread().sleep(5);
                                        } catch (InterruptedException e) {}

                                    }
                                }
                            }
                        }
                    }                   
                    i++;
                } else { 
                    // wait for more data to come in
                    try {
                        Thread.currentThread().sleep(1);
                    } catch (InterruptedException e) {}
                }
            }
            long elapsedTime = (System.currentTimeMillis() - startTime);
            // A zero elapsed time is raised to 1 to keep the rate division defined: 204800 bytes
            // in 2000 ms prints 100 kb/sec.
            if (elapsedTime == 0) {
                elapsedTime = 1;
            }
            System.err.println("Media file download took " + elapsedTime + " milliseconds (" + ((__mediaFileSize * 1000) / (1024 * elapsedTime)) + " kb/sec)");
            }

        nextFrame = 1;
    }

    /**
     * Builds 12-hour text from `Date`'s hour and minute getters; minutes are not zero-padded, so
     * five past shows as ":5".
     */
    public String theTime() {
        Date d = new Date();
        int theHours = d.getHours();
        int theMinutes = d.getMinutes();
        String theTime;
        if (theHours == 0) {
            theTime = new String("12:" + theMinutes + " AM");
        } else if (theHours < 12) {
            theTime = new String(theHours + ":" + theMinutes + " AM");
        } else {
            theTime = new String((theHours == 12 ? 12 : theHours - 12) + ":" + theMinutes + " PM");
        }
        return theTime;
    }

    /**
     * Positive channels below 1000 use the direct array, which may hold null. Other channels,
     * including the negative special channels, scan `spriteList`, stopping at the first larger
     * `channel` because the list is sorted.
     */
    public Sprite findSpriteByChannel(int channel) {
        if( channel > 0 )
            if (channel < spriteByChannel.length)
                return spriteByChannel[channel];

        for (int i = 0; i < spriteList.size(); i++) {
            Sprite sprite = (Sprite)spriteList.elementAt(i);
            if (sprite.channel == channel) {
                return sprite;
            } else if (sprite.channel > channel) {
                return null;
            }
        }
        return null;
    }

    public boolean frameReady2(int frame_begin, int frame_end) {
        return rangeReady(frame_begin, frame_end, true, false, false); 
    }

    static void stopAllAudio() {
        int i = 0;
        do {
            stopAudio(i);
        } while (++i < 8);
    }

    /**
     * Reports the same control flag as `theControlDown`.
     */
    public boolean theCommandDown() {
        return controlDown;
    }

    public void mouseDown() {
          return;
    }

    /**
     * Masks each part to 8 bits and packs it as 0xRRGGBB, so (255, 128, 0) gives 16744448.
     */
    public int rgb(int red, int green, int blue) {
        return ((red & 0xFF) << 16) + 
               ((green & 0xFF) << 8) + 
               (blue & 0xFF);
    }

    /**
     * Runs under `runLock`, so input never interleaves with a frame update. Keys are handled only
     * while the applet has focus and otherwise return false so the container can handle them. Any
     * queued script runs after the lock is released.
     */
    public boolean handleEvent(Event evt) {
        int type = evt.id;
        boolean interrupted = true;
        synchronized(runLock) {
            switch (type) {
                case Event.KEY_PRESS:
                case Event.KEY_ACTION:
                    if (hasFocus) {
                        dispatchKey(__KeyDown, evt);
                        interrupted = true;
                    } else interrupted = false;
                    break;
                    
                case Event.KEY_RELEASE:
                case Event.KEY_ACTION_RELEASE:   
                    if (hasFocus) {
                        dispatchKey( __KeyUp, evt );           
                        interrupted = true;          
                    } else interrupted = false;
                    break;
    
                case Event.MOUSE_DOWN:
                case Event.MOUSE_UP:
                    
                    handleMouseEvent(type == Event.MOUSE_UP, evt.x, evt.y, 
                                         evt.clickCount, evt.modifiers);                  
                    break;
    
                case Event.MOUSE_ENTER:
                case Event.MOUSE_MOVE:
                case Event.MOUSE_DRAG:
                    setMouseLocation(evt.x, evt.y);
                    break;
                    
                case Event.MOUSE_EXIT:
                    // On exit the mouse is placed just off the nearer edge: with a width of 400, x
                    // = 10 becomes -1 and x = 390 becomes 401, so no sprite stays rolled over.
                    setMouseLocation( evt.x < width/2 ? -1 : width+1, evt.y < height/2 ? -1 : height+1 );
                    break;

               case Event.GOT_FOCUS:
                    if (evt.target == this) {
                        hasFocus = true;
                    }
                    break;

                case Event.LOST_FOCUS:
                    if (evt.target == this) {
                        hasFocus = false;
                    }
                    break;

                default:
                    interrupted = super.handleEvent(evt);
                    break;
            }
        }
        runPendingScript();
        return interrupted;
    }
        
    public void prepareMovie() {
        return;
    }

    /**
     * Takes a 1-based label index and returns that label's frame, so `label(2)` returns
     * `castNumbers[1]`; out-of-range indexes give frame 1.
     */
    public int label(int frame) {
        if (frame > 0 && frame <= castNames.length)
            return castNumbers[frame-1];
        else
            return 1;
    }

    public static String netError(int id) {
        NetworkFetch nf = findNetFetch(id);
        
        if (nf != null)
            return nf.status;
        return "";
    }
    public static String netError() {
        return netError(latestNetId);
    }

    public Rectangle getStageRect() {
        return new Rectangle(0, 0, width, height);
    }

    public void startTimer() {
        timerStart = System.currentTimeMillis();
    }

    public void uberHandleAnEvent(Member member, int event) {
        return ;
    }

    /**
     * Replaces all four arrays with fresh empty ones, discarding the old references without
     * calling `stopAudio`.
     */
    static void initAudio() {
        audioStreams = new AudioDataStream[8];
        audioMembers = new Member[8];
        audioPlaying = new boolean[8];
        audioStopPending = new boolean[8];
    }

    public String theRunMode() {
        return "Java Applet";
    }

    static void clearAudioStopFlags() {
        int i = 0;
        do {
            audioStopPending[i] = false;
        } while (++i < 8);
    }

    /**
     * Key down records the key and modifiers and clears a pause; key up clears the modifiers. The
     * focus sprite is offered the event first, then the channel -3 sprite, then the `keyDown` or
     * `keyUp` hooks.
     */
    protected void dispatchKey( int eventType, Event event) {
        boolean sendToStage = false;

        if (eventType == __KeyDown) {
            pauseRequested = false;
            lastKey = (char)event.key;
            shiftDown = (event.modifiers & Event.SHIFT_MASK) != 0;
            optionDown = (event.modifiers & Event.ALT_MASK) != 0;
            controlDown = (event.modifiers & Event.CTRL_MASK) != 0;

        } else {
            shiftDown = false;
            optionDown = false;
            controlDown = false;
        }

        if (focusSprite != null) {
            passEvent = true;
            if (focusSprite.hasEvent(eventType)) {
                passEvent = false;
                focusSprite.dispatchEvent (eventType);
                sendToStage = true;
            }
            if (passEvent) {
                focusSprite.typeKey (eventType, (char)event.key);
            }
        }

        if (!sendToStage) {
            Sprite sprite2 = findSpriteByChannel(-3);
            if (sprite2 != null && sprite2.hasEvent(eventType)) {
                sprite2.dispatchEvent(eventType);
                sendToStage = true;
            }
        }

        if(!sendToStage) {
            if (eventType == __KeyDown) {
                keyDown();
            }
            if (eventType == __KeyUp) {
                keyUp();
            }
        } 
    }

    /**
     * The location and roll-over are updated before anything else. A press may move focus to an
     * editable field under the rolled-over channel, and flags a double click when it comes within
     * 500 ms of the previous press. The hit test then finds the topmost visible sprite that
     * handles mouse events, has `hasUnmaskedBehavior` set, or has `memberScript` set with `memberScriptEvents` zero.
     */
    protected void handleMouseEvent(boolean mouseUp, int mouseH, int mouseV, int clickCount, 
                               int modifiers) {
        Sprite sprite = null;
        Point pt = new Point(mouseH, mouseV);
        mouseLoc = pt;
        updateRollOver();
        mouseDown = !mouseUp;

        if (mouseUp) {
            shiftDown = false;
            optionDown = false;
            controlDown = false;
        }
        if (!mouseUp) {
            pauseRequested = false;
            shiftDown = (modifiers & Event.SHIFT_MASK) != 0;
            optionDown = (modifiers & Event.ALT_MASK) != 0;
            controlDown = (modifiers & Event.CTRL_MASK) != 0;

            if (rollOverChannel > 0) {
                sprite = findSpriteByChannel(rollOverChannel);
                if (sprite != null) {
                    if (sprite.m != null && sprite.m.type == Member.FIELD) {
                        boolean field_editable = sprite.m.editable;
                        if (field_editable) {
                            if (sprite != focusSprite) {
                                if (focusSprite != null) {
                                    focusSprite.lostFocus();
                                }
                                focusSprite = sprite;
                            }
                            focusSprite.getFocus(mouseH, mouseV);
                        }
                    }
                }
            }

            if (System.currentTimeMillis() - lastClickTime < 500L) {
                doubleClick = true;
            } else {
                doubleClick = false;
            }
            lastClickTime = System.currentTimeMillis();
        
            clickLoc = pt;
        }

        sprite = null;
        for (int i = drawList.size() - 1; i >= 0; i--) {
            Sprite newSprite = (Sprite)drawList.elementAt(i);
            if (newSprite.channel > 0 && bVisible[newSprite.channel] && newSprite.containsPoint(pt)) {
                if (newSprite.hasEvent(__MouseDown | __MouseUp | __MouseUpOutside)) {
                    sprite = newSprite;
                } else if (newSprite.hasUnmaskedBehavior) {
                    sprite = newSprite;
                } else if (newSprite.memberScript != null && newSprite.memberScriptEvents == 0) {
                    sprite = newSprite;
                }
                if (sprite != null) {
                    break;
                }
            }
        }
        // On release, the sprite that was pressed gets `__MouseUpOutside` if the release hit a
        // different sprite or nothing. The hit sprite, or the fallback chain when it is null, then
        // gets `__MouseUp`.
        if (mouseUp) {
            Sprite sprite2 = findSpriteByChannel(clickOn);
            if (sprite2 != null && sprite2 != sprite) {
                dispatchMouseEvent(sprite2, __MouseUpOutside);
            }
            dispatchMouseEvent(sprite, __MouseUp);
        }
        if (!mouseUp) {
            clickOn = (sprite != null) ? sprite.channel : 0;
            dispatchMouseEvent(sprite, __MouseDown);
        }
    }

    /**
     * Skipped while a transition runs, so the screen is not overwritten with a half-composed
     * stage.
     */
    public void update( Graphics g ) {
        synchronized (runLock) { 
            if (!drawSuspended && stageImage != null) {
                g.drawImage(stageImage, 0, 0, this);
            }
        }
    }

    public void __initializeBehavior(int id, int p2,  Behavior myBehavior) {
        return;
    }

    /**
     * Takes and resets the dirty region under `spriteLock`, clipped to the stage, then refills
     * that area with the stage color and redraws intersecting visible sprites from bottom to top.
     * Field sprites draw through a fresh unclipped graphics from `stageImage`. With `update` set,
     * only the clipped area is copied to the screen and the caret is refreshed.
     */
    protected void drawStage(boolean update) {
        if (!dirtyRegion.isEmpty()) {
            synchronized (spriteLock) {
                dirtyClip = dirtyRegion.intersection(stageRect);
                dirtyRegion.resize(0, 0);
            }

            Graphics imageGraphics = stageImage.getGraphics();
            imageGraphics.clipRect(dirtyClip.x, dirtyClip.y, dirtyClip.width, dirtyClip.height);
            imageGraphics.setColor(stageColor);
            imageGraphics.fillRect(dirtyClip.x, dirtyClip.y, dirtyClip.width, dirtyClip.height); 

            for (int i = 0; i < drawList.size(); i++) {
                Sprite sprite = (Sprite)drawList.elementAt(i);
                if (sprite.channel > 0 && bVisible[sprite.channel] && sprite.drawBounds.intersects(dirtyClip)) {
                    if (sprite.m != null && sprite.m.type == Member.FIELD) {
                        Graphics fieldGraphics = stageImage.getGraphics();
                        sprite.draw(fieldGraphics);
                        fieldGraphics.dispose();
                    } else {
                        sprite.draw(imageGraphics);
                    }
                }
            }
            imageGraphics.dispose();

            stageUpdated = true;
        }

        if (update && stageUpdated) {
            Graphics g = this.getGraphics();
            g.clipRect(dirtyClip.x, dirtyClip.y, dirtyClip.width, dirtyClip.height);
            g.drawImage(stageImage, 0, 0, this);
            g.dispose();
            updateBlink(true);
        }   
    }

    public void updateStage() {
        drawStage(true);
        return;
    }

    public int theClickOn() 
    {
        return clickOn;
    }

    public int theMouseV() {
        return mouseLoc.y;
    }

    /**
     * Reports a pending jump target when one is set; otherwise it reports the frame already shown.
     */
    public int theFrame() {
        if (nextFrame > 0) {
            return nextFrame;
        } else {
            return currentFrame;
        }
    }

    /**
     * Holding `spriteLock` while `refreshSprite` calls `addDirtyRect` works because Java monitors
     * are reentrant for the same thread.
     */
    void refreshSpritesOfMember(int castNumber, int memberNumber) {
        synchronized (spriteLock) {
            int i;
            for (i = 0; i < spriteList.size(); i++) {
                Sprite sprite = (Sprite)spriteList.elementAt(i);
                if (sprite.castNum == castNumber && sprite.memberNum == memberNumber) {
                    refreshSprite(sprite);
                }
            }
        }
    }

    public void startMovie() {

        return;
    }

    public void stopMovie() {
        return;
    }

    /**
     * Writes the ASCII bell character to standard output.
     */
    public void beep() {
        System.out.write(7);
        System.out.flush();
    }

    /**
     * Delivers to sprites with non-negative `channel` in `spriteList` order, and stops delivering as
     * soon as a handler makes `jumpPending` true. If the channel -3 sprite handles the event, the
     * movie-level hook is skipped.
     */
    protected void sendSpriteEvent(int eventType) {
        int i;
        for (i = 0; i < spriteList.size(); i++) {

            Sprite sprite = (Sprite)spriteList.elementAt(i);
            if (sprite.channel >= 0 && !jumpPending) {
                __curSpriteNum = sprite.channel;
                sprite.dispatchEvent(eventType);
                __curSpriteNum = 0;
            }
        }
        if (!jumpPending) {
            Sprite sprite = findSpriteByChannel(-3);
            if (sprite != null && sprite.hasEvent(eventType)) {
                sprite.dispatchEvent(eventType);
                return;
            }
        }
        if (!jumpPending) {
            if (eventType == __PrepareFrame) {
                prepareFrame();
            }
            if (eventType == __EnterFrame) {
                enterFrame();
            }
            if (eventType == __ExitFrame) {
                exitFrame();
            }
        }
    }

    /**
     * Unlike `getMember`, a numeric reference that misses returns null; unknown reference kinds
     * also return null.
     */
    public Member getMemberLVAL( LVal memberRef, int castNum) {
        switch (memberRef.type) {
            case LVal.INTEGER:
                return findMember(castNum, memberRef.x);
            case LVal.STRING:
                return getMemberStr(memberRef.stringValue, castNum);
            case LVal.MEMBER:
                return memberRef.asMember(this);
            default:
                return null;
        }
    }

    public void preload0() {
         preload2(1, frameCount);
    }

    /**
     * Creates a fetch and returns whatever its `startFetch` call returns for the URL.
     */
    public static int getNetText(String urlstr) {
        NetworkFetch nf = new NetworkFetch();
        return nf.startFetch(urlstr, gMovie);
    }

    /**
     * Takes a 1-based index, so 1 returns entry 0; values past the end give an empty string, while
     * values below 1 make the array access throw.
     */
    public String getCastLibNameFromInteger(int cast_libId) {
        if ((cast_libId - 1) < _castLibraryStrings.length) {
            return _castLibraryStrings[cast_libId - 1];
        } else {
            return "";
        }
    }

    /**
     * Finds the label at or before the current frame, moves `loc` labels from it, and clamps to
     * the first or last label. With labels at frames 1, 10 and 20 and current frame 15: 0 gives
     * 10, 1 gives 20, -1 gives 1, and 5 clamps to 20.
     */
    public int marker(int loc) {
        int currentPos = castNames.length;
        int i;
        for (i = 0; i < castNames.length; i++) {
            if (castNumbers[i] >= currentFrame) {
                currentPos = i;
                break;
            }
        }
        if (currentPos == castNames.length || castNumbers[currentPos] != currentFrame)
            currentPos--;
        currentPos += loc;
        if (currentPos < 0) 
            currentPos = 0;
        if (currentPos >= castNames.length) 
            currentPos = castNames.length - 1;
        return castNumbers[currentPos];
    }

    public Point theClickLoc() {
        return clickLoc;
    }

    public static String netMime(int id) {
        NetworkFetch nf = findNetFetch(id);
        
        if (nf != null)
            return nf.contentType;
        return "";
    }
}
