/*
 * Represents one cast entry whose kind is held in type (script, bitmap, shape, field, sound or
 * transition), with the loading, drawing and property code for every kind in a single class.
 * Bitmaps load from a URL or from a chunk of DirectorMovie.mediaBuffer, are grabbed into an ARGB pixel
 * array, and are then recoloured, masked or blended into at most three cached Images by
 * getCustomImage and createCustomImage. Sounds load on a background thread that load starts, and
 * when it finishes each channel whose DirectorMovie.audioMembers entry still refers to this member is
 * started. Field text is wrapped into lineBreaks by wrapLines, drawn by drawString, and mirrored
 * into an attached TextArea when there is one. A transition is prepared by startTransition and
 * then advanced by repeated stepTransition calls until one returns true; most property setters end
 * by calling changed.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import sun.audio.AudioData;
import sun.audio.AudioDataStream;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;
import sun.audio.ContinuousAudioDataStream;

/**
 * Implements ImageObserver so that bitmap loads report back through imageUpdate, and Runnable so
 * that load can run the sound fetch in run on its own thread.
 */
public class Member implements ImageObserver, Runnable {
    protected DirectorMovie movie;
    public String memberName;
    protected String imageSrc;
    public int castNumber;
    public int memberNumber;
    public boolean bLoaded;
    protected String extraName;
    protected int extraId;
    protected boolean rflag;
    protected int chunkIndex;
    /**
     * Values of type; getTypeLVal maps 1 to 6 to their symbol names and any other value to empty.
     */
    public static final int EMPTY = 0;
    public static final int SCRIPT = 1;
    public static final int BITMAP = 2;
    public static final int SHAPE = 3;
    public static final int FIELD = 4;
    public static final int SOUND = 5;
    public static final int TRANSITION = 6;
    protected int type;
    /**
     * Shape kind set by setShapeType from a name; "line" and "crissLine" both store 4.
     */
    protected int stype;
    public boolean bFilled;
    protected int shapeParam;
    /**
     * Values for stype; LINE and CRISS_LINE share 4, so getShapeType reports both as line.
     */
    public static final byte RECT = 1;
    public static final byte ROUND_RECT = 2;
    public static final byte OVAL = 3;
    public static final byte LINE = 4;
    public static final byte CRISS_LINE = 4;
    public static final byte CROSS_LINE = 5;
    /**
     * Selects the pattern used by startTransition and stepTransition; a value with no case there
     * makes stepTransition report completion on its first call.
     */
    public int transType;
    /**
     * Total transition time in milliseconds, used to pace stepTransition against
     * System.currentTimeMillis; 0 turns pacing off.
     */
    protected int duration;
    /**
     * When true, startTransition confines the effect to the rectangle passed to it; otherwise the
     * effect covers the whole movie size.
     */
    public boolean bChangeArea;
    /**
     * Pixel size of each transition strip or cell; startTransition divides by it, so it must be
     * nonzero before a transition starts.
     */
    public int chunkSize;
    /**
     * step grows by stepIncrement on each drawn step, and the transition ends once step exceeds
     * stepCount; stepsPerCall steps run per stepTransition call, and cellsPerStep dissolve cells
     * are drawn per step.
     */
    private int step;
    private int stepIncrement;
    private int stepCount;
    private int cellsPerStep;
    private int stepsPerCall;
    /**
     * Extents relative to area: posX/posY are the new extents, prevX/prevY the extents already
     * drawn, and deltaX/deltaY the growth per step; dissolve modes reuse prevX/prevY as the grid
     * size in cells and deltaX/deltaY as the cell size.
     */
    private int posX;
    private int posY;
    private int deltaX;
    private int deltaY;
    private int prevX;
    private int prevY;
    /**
     * Recorded at the end of startTransition; stepTransition measures elapsed time from it.
     */
    private long startTime;
    private Rectangle area;
    /**
     * Dissolve register: lfsrState shifts right each advance, and lfsrTaps is XORed in whenever
     * the bit shifted out is 1.
     */
    private int lfsrState;
    private int lfsrMask;
    private int lfsrTaps;
    /**
     * The low columnBits bits of lfsrState give the column and the next rowBits bits give the row;
     * a state that decodes outside columns or rows is skipped.
     */
    private int columnMask;
    private int cellX;
    private int columns;
    private int columnBits;
    private int rowMask;
    private int cellY;
    private int rows;
    private int rowBits;
    /**
     * BIT_MASKS[n] has the low n bits set, for n from 0 to 16.
     */
    private static final int[] BIT_MASKS = {0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535};
    /**
     * Feedback masks indexed by register width minus 2, so entry 0 serves a 2-bit register and the
     * last of the 31 entries serves a 32-bit register.
     */
    private static final int[] DISSOLVE_TAPS = {3, 6, 12, 20, 48, 96, 184, 272, 576, 1280, 3232, 6912, 13568, 24576, 46080, 73728,
            132096, 466944, 589824, 1310720, 3145728, 4194304, 14155776, 18874368, 59244544, 119537664, 150994944,
            335544320, 847249408, 1207959552, -1560281088};
    /**
     * Decoded clip filled by run; it stays null if the fetch fails, and startSound then clears the
     * channel's audioMembers entry instead of playing.
     */
    protected AudioData audioData;
    public boolean bLoops;
    /**
     * True while the run thread is fetching, which stops load from starting a second thread.
     */
    protected boolean soundLoading;
    /**
     * Channel count; playSound and flagChannel clamp channel numbers into 0 to 7.
     */
    public static final int SOUNDCHANS = 8;
    /**
     * Field text, either read from a chunk with one char per byte in load or replaced by setText,
     * or by getText and getLineCount from the widget.
     */
    protected char[] textChars;
    protected int textLength;
    public String fontName;
    protected int fontStyle;
    public int fontSize;
    protected Color backColor;
    protected Color foreColor;
    protected Font font;
    protected int fieldHeight;
    protected int fieldWidth;
    /**
     * Baseline offset and line spacing taken from the font metrics; load fills them only while
     * they are still 0, while the font setters always refresh them.
     */
    public int textAscent;
    protected int fieldFlags;
    public int lineHeight;
    /**
     * Pixels scrolled off the top; drawString subtracts it from each line's y.
     */
    public int scrollTop;
    /**
     * Inset in pixels that drawString adds to both x and y of the text.
     */
    public int memberBorder;
    public int frameType;
    protected boolean editable;
    protected int caret;
    /**
     * Attached TextArea widgets; only element 0 is read or updated, and while one exists its
     * contents take precedence over textChars.
     */
    public Vector textAreas = new Vector();
    /**
     * Set by setText while a widget is attached; syncText then pushes textChars into the widget,
     * and until it does, getText does not read the widget, so the new text is not overwritten by
     * the old.
     */
    protected boolean textPending;
    /**
     * Pairs of start index and length for each wrapped line; any text or font change resets it to
     * null so that the next reader rewraps.
     */
    int[] lineBreaks;
    /**
     * Registration point; only bitmaps store or report it.
     */
    protected Point regPoint;
    protected int height;
    protected int width;
    Image image;
    /**
     * At depth 1, createCustomImage keys BACKGROUND_TRANSPARENT on white and also recolours for BLEND and it.
     */
    int imageDepth = 8;
    public static final boolean bitmapCaching = true;
    /**
     * Assigned the current movie just before the version 1.0 image source class is instantiated.
     */
    public static DirectorMovie gMovie;
    public static final int CACHESIZE = 3;
    /**
     * Three-slot image cache; each slot is keyed by ink, blend, back RGB, fore RGB and, for BLEND
     * only, the solid flag, and cacheTick records the clock value of its last use for eviction.
     */
    Image[] cacheImage = new Image[3];
    byte[] cacheType = new byte[3];
    int[] cacheBack = new int[3];
    int[] cacheFore = new int[3];
    byte[] cacheOpacity = new byte[3];
    boolean[] cacheKey = new boolean[3];
    int[] cacheTick = new int[3];
    /**
     * Incremented on every cache hit and every fill, so a larger tick means a more recent use.
     */
    int clock;
    byte lastType = -1;
    int lastW = -1;
    int lastH = -1;
    byte lastOpacity = -1;
    boolean dirty;
    /**
     * The image built most recently by getCustomImage.
     */
    Image customImage;
    /**
     * Bitmap as packed ARGB with width*height entries; grabPixels sets every alpha byte to 0xff,
     * and buildMask later clears alpha in place on border white pixels.
     */
    int[] pixels;
    /**
     * Set once buildMask has run on the current pixels; grabPixels and setFilename reset it.
     */
    private boolean maskBuilt;
    /**
     * Capacity of edgeStack in ints, four per pending span (row, left, right, direction);
     * pushSpan's bound allows at most 999 spans.
     */
    private static final int EDGE_STACK_SIZE = 4000;
    private int[] edgeStack;
    private int edgeCount;
    private int pixelIndex;
    /**
     * Set when a span could not be pushed; buildMask then returns false, because part of the
     * border may be left unfilled.
     */
    private boolean stackOverflow;

    // Splits the text into lines that fit the field width; lineBreaks holds start/length pairs.
    private void wrapLines()
    {
        // Each pass of the loop below appends one line pair and advances start by the characters
        // it consumed, until remaining reaches 0; empty text therefore leaves an empty lineBreaks
        // array.
        FontMetrics fontMetrics = movie.getFontMetrics(font);
        if (textChars != null)
            fontMetrics.charsWidth(textChars, 0, textLength);
        int start = 0;
        int remaining = textLength;
        lineBreaks = new int[0];
        while (remaining > 0)
        {
            // count covers characters up to and including the first CR or LF, or up to the end of
            // the text.
            int count = 0;
            boolean hardBreak = false;
            int lineStart = start;
            for (int k = start; k < textLength; k++)
            {
                count++;
                if (textChars[k] == '\n' || textChars[k] == '\r')
                {
                    hardBreak = true;
                    break;
                }
            }
            int lineLength;
            int advance;
            // A newline at the very start of the segment gives an empty line and consumes only
            // that character.
            if (hardBreak && count == 1)
            {
                lineLength = 0;
                advance = 1;
            } else
            if (fontMetrics.charsWidth(textChars, lineStart, hardBreak ? count - 1 : count) > fieldWidth)
            {
                // Grows lineLength until one more character would overflow: with 10-pixel glyphs
                // and fieldWidth 50 it stops at 5. The do loop always takes at least one
                // character, so a single over-wide glyph still makes progress.
                lineLength = 0;
                do
                    lineLength++;
                while (fontMetrics.charsWidth(textChars, lineStart, 1 + lineLength) <= fieldWidth);
                // Whitespace right after the fitting prefix is pulled into the candidate, so a
                // break can land on it.
                for (; lineLength < count && Character.isSpace(textChars[lineStart + lineLength]); lineLength++);
                int limit = lineLength;
                int lastSpace = 0;
                // Finds the last whitespace inside the candidate; a CR or LF ends the search and
                // breaks just after it.
                for (int k = 0; k < limit; k++)
                {
                    char c = textChars[lineStart + k];
                    if (Character.isSpace(c))
                    {
                        lastSpace = k;
                        if (c == '\r' || c == '\n')
                            break;
                    }
                }
                // Steps end back over the blanks before lastSpace, so the stored length excludes
                // trailing whitespace.
                int end = lastSpace;
                while (end > 0)
                {
                    end--;
                    if (!Character.isSpace(textChars[lineStart + end]))
                    {
                        end++;
                        break;
                    }
                }
                // When a space was found, the line ends at end and the next line begins just past
                // the space; with no space, the word is cut at the fitting width.
                if (lastSpace != 0)
                {
                    lineLength = end;
                    advance = lastSpace + 1;
                } else
                {
                    advance = lineLength;
                }
                // Skips further whitespace so that the next line does not begin with blanks.
                for (; advance < count && Character.isSpace(textChars[lineStart + advance]); advance++);
            } else
            {
                // The whole segment fits, so it is kept, without its newline if it had one.
                if (hardBreak)
                    lineLength = count - 1;
                else
                    lineLength = count;
                advance = count;
            }
            // lineBreaks grows by one pair per line, and the whole array is copied each time.
            int length = lineBreaks.length;
            int[] grown = new int[length + 2];
            System.arraycopy(lineBreaks, 0, grown, 0, length);
            grown[length] = lineStart;
            grown[length + 1] = lineLength;
            lineBreaks = grown;
            remaining -= advance;
            start += advance;
        }
    }

    /**
     * Returns the bitmap with the requested ink and colours applied, reusing a cached Image when
     * every key field matches; it returns null before grabPixels has filled pixels.
     */
    Image getCustomImage(byte ink, Color fore, Color back, byte blend, boolean solid)
    {
        // Any nonzero blend forces BLEND ink, so every blended request goes down the blend path and
        // shares its cache key.
        if (blend != 0)
            ink = Sprite.BLEND;
        if (pixels == null)
            return null;
        for (int k = 0; k < CACHESIZE; k++)
        {
            if (cacheImage[k] != null && cacheType[k] == ink && cacheOpacity[k] == blend && cacheBack[k] == back.getRGB()
                    && cacheFore[k] == fore.getRGB() && (ink != Sprite.BLEND || cacheKey[k] == solid))
            {
                cacheTick[k] = clock++;
                return cacheImage[k];
            }
        }
        // Takes the first empty slot; slot reaches CACHESIZE only when all three slots are filled.
        int slot = 0;
        while (cacheImage[slot] != null && ++slot < CACHESIZE);
        if (slot == CACHESIZE)
        {
            // evict the least recently used entry
            int oldest = Integer.MAX_VALUE;
            int lru = slot;
            // Strict less-than picks the smallest tick, which is the entry used longest ago; on
            // ties the lowest index wins.
            for (int k = 0; k < CACHESIZE; k++)
            {
                if (cacheTick[k] < oldest)
                {
                    oldest = cacheTick[k];
                    lru = k;
                }
            }
            cacheImage[lru] = null;
            cacheType[lru] = 0;
            cacheOpacity[lru] = 0;
            cacheBack[lru] = 0;
            cacheFore[lru] = 0;
            cacheKey[lru] = false;
            slot = lru;
        }
        // The slot is keyed and stamped before the image is built, then receives the image below.
        cacheType[slot] = ink;
        cacheOpacity[slot] = blend;
        cacheBack[slot] = back.getRGB();
        cacheFore[slot] = fore.getRGB();
        cacheKey[slot] = solid;
        cacheTick[slot] = clock++;
        long start = System.currentTimeMillis();
        customImage = createCustomImage(ink, fore.getRGB() & 0xffffff, back.getRGB() & 0xffffff, blend, solid);
        // On os 2 with version 1.1, any nonzero ink with a white back colour returns the original
        // image instead of the one just built; loadBitmap keeps image alive only in that same
        // case.
        if (DirectorMovie.os == 2 && DirectorMovie.version == 1.1 && ink != Sprite.COPY && (back.getRGB() & 0xffffff) == 0xffffff)
            customImage = image;
        cacheImage[slot] = customImage;
        System.err.println("customImage (" + ink + ") create took  " + (System.currentTimeMillis() - start) + " milliseconds");
        return customImage;
    }

    // Advances the dissolve LFSR until it yields a cell inside the grid.
    private void nextDissolveCell()
    {
        // Each turn shifts the register, splits the new state into column and row, and repeats
        // until both fall inside the grid; the cell found is left in cellX and cellY for the next
        // draw.
        while (true)
        {
            if ((lfsrState & 1) == 1)
                lfsrState = (lfsrState >> 1) ^ lfsrTaps;
            else
                lfsrState >>= 1;
            cellX = lfsrState & columnMask;
            if (cellX < columns)
            {
                cellY = (lfsrState >> columnBits) & rowMask;
                if (cellY >= rows)
                    continue;
                return;
            }
        }
    }

    public int getBorder()
    {
        return memberBorder;
    }

    /**
     * Stores the inset and reports the change; drawString applies it the next time it draws.
     */
    public void setBorder(int memberBorder)
    {
        this.memberBorder = memberBorder;
        changed(0);
    }

    private void startSound(int channel)
    {
        // Builds a fresh stream over the shared audioData, looping when bLoops is set, and stores
        // it in DirectorMovie.audioStreams[channel] before starting it with AudioPlayer.
        AudioDataStream stream = null;
        // Only logs when the channel already holds a stream; execution continues regardless.
        if (DirectorMovie.audioStreams[channel] != null)
            System.err.println("ERROR : channel already in use!");
        if (audioData != null)
        {
            if (bLoops)
                stream = new ContinuousAudioDataStream(audioData);
            else
                stream = new AudioDataStream(audioData);
        }
        if (stream != null)
        {
            DirectorMovie.audioStreams[channel] = stream;
            AudioPlayer.player.start(stream);
            return;
        }
        DirectorMovie.audioMembers[channel] = null;
    }

    public int getCastNum()
    {
        return castNumber;
    }

    public int getBackColor()
    {
        return backColor.getRGB();
    }

    /**
     * Takes packed RGB; new Color(int) ignores the high byte, so the stored colour is always
     * opaque, and the attached widget's background follows it.
     */
    public void setBackColor(int i)
    {
        backColor = new Color(i);
        changed(0);
        if (textAreas.size() > 0)
            ((TextArea) textAreas.elementAt(0)).setBackground(backColor);
    }

    private void startPendingSounds()
    {
        // Runs when the load thread finishes, starting the clip on each channel whose audioMembers entry is
        // this member; this covers playSound calls made while the clip was still loading.
        for (int channel = 0; channel < SOUNDCHANS; channel++)
        {
            if (DirectorMovie.audioMembers[channel] == this)
                startSound(channel);
        }
    }

    // 0 = transparent or non-white pixel, 1 = opaque white pixel, 2 = outside horizontally
    private int pixelState(int x, int y)
    {
        // An in-bounds test also records pixelIndex, so callers can modify the pixel they just
        // tested without recomputing its index.
        if (x >= 0 && y >= 0 && x < width && y < height)
        {
            pixelIndex = y * width + x;
            if ((pixels[pixelIndex] & 0xff000000) == 0)
                return 0;
            if ((pixels[pixelIndex] & 0xffffff) == 0xffffff)
                return 1;
            return 0;
        }
        // A point left or right of the image on a valid row counts as state 2, so the fill treats
        // the side margins as open border; points above or below the image count as 0.
        if (y >= 0 && y < height)
            return 2;
        return 0;
    }

    // Flood fills the white border from the top and bottom rows, making it transparent.
    private boolean buildMask()
    {
        // The flood fill uses an explicit span stack: each entry holds a row, a column range and a
        // direction of +1 or -1, and popping it fills the range on row + direction.
        int left = 0;
        int right = 0;
        int direction = 0;
        // The fill runs once per pixel set; later calls return true at once.
        if (maskBuilt)
            return true;
        edgeStack = new int[EDGE_STACK_SIZE];
        maskBuilt = true;
        // pixelState(-1, 0) is 2 whenever the image has at least one row, so only a zero-height
        // image returns here.
        if (pixelState(-1, 0) == 0)
            return true;
        // Scans only the first and last rows (a step of height - 1, or 1 for a one-row image); for
        // height 10 that is rows 0 and 9. A pair of spans is seeded wherever a run of nonzero
        // states begins, including the left margin at column -1.
        int increment = height - 1;
        if (increment <= 0)
            increment = 1;
        int row;
        for (row = 0; row < height; row += increment)
        {
            int state = 0;
            for (int column = -1; column <= width; column++)
            {
                int newState = pixelState(column, row);
                if (state != newState)
                {
                    if (state == 0 && newState != 0)
                    {
                        pushSpan(row, column, column, 1);
                        pushSpan(row + 1, column, column, -1);
                    }
                    state = newState;
                }
            }
        }
        // Pops one span, then walks left from its left end while pixels are white or margin,
        // clearing alpha on each white pixel so it becomes transparent.
        while (edgeCount > 0)
        {
            if (edgeCount > 0)
            {
                edgeCount -= 4;
                direction = edgeStack[edgeCount + 3];
                row = edgeStack[edgeCount + 0] + direction;
                left = edgeStack[edgeCount + 1];
                right = edgeStack[edgeCount + 2];
            }
            int column;
            int state;
            // Column -1 is margin and counts as state 2, so this walk stops at -2 at the furthest.
            for (column = left; column >= -1 && (state = pixelState(column, row)) != 0; column--)
            {
                if (state == 1)
                    pixels[pixelIndex] &= 0xffffff;
            }
            int spanStart;
            // No leftward extension happened, so fillable pixels are sought inside the range; the
            // span is dropped if none remain.
            if (column >= left)
            {
                column++;
                for (; column <= right && pixelState(column, row) == 0; column++);
                spanStart = column;
                if (column > right)
                    continue;
            } else
            {
                // The fill extended left past the range, so that overhang is also queued in the
                // opposite direction to reach pockets the earlier row missed.
                spanStart = column + 1;
                if (spanStart < left)
                    pushSpan(row, spanStart, left - 1, -direction);
                column = left + 1;
            }
            // Fills rightward run by run: each run is pushed onward in the same direction, any
            // part beyond right + 1 is pushed back the other way, and the scan then skips to the
            // next fillable start inside the range.
            while (true)
            {
                int state2;
                if (column <= width && (state2 = pixelState(column, row)) != 0)
                {
                    if (state2 == 1)
                        pixels[pixelIndex] &= 0xffffff;
                    column++;
                    continue;
                }
                pushSpan(row, spanStart, column - 1, direction);
                if (column > right + 1)
                    pushSpan(row, right + 1, column - 1, -direction);
                column++;
                for (; column <= right && pixelState(column, row) == 0; column++);
                spanStart = column;
                if (column > right)
                    break;
            }
        }
        // Returns false when any span was dropped for lack of stack space.
        return !stackOverflow;
    }

    public LVal getTypeLVal()
    {
        switch (type)
        {
        case SCRIPT:
            return LVal.newLSymbol("script");
        case BITMAP:
            return LVal.newLSymbol("bitmap");
        case SHAPE:
            return LVal.newLSymbol("shape");
        case FIELD:
            return LVal.newLSymbol("field");
        case SOUND:
            return LVal.newLSymbol("sound");
        case TRANSITION:
            return LVal.newLSymbol("transition");
        default:
            return LVal.newLSymbol("empty");
        }
    }

    // Sets up the LFSR that visits every cell of a prevX by prevY grid.
    private void initDissolve()
    {
        // The grid is clamped to at least 1 by 1, and the register width is the sum of the column
        // and row bits, clamped to 2..32 to index DISSOLVE_TAPS. For example, a 10 by 6 grid needs
        // 4 + 3 bits, giving a 7-bit register with DISSOLVE_TAPS[5].
        if (prevX < 1)
            prevX = 1;
        if (prevY < 1)
            prevY = 1;
        columns = prevX;
        rows = prevY;
        columnBits = bitsFor(prevX);
        rowBits = bitsFor(prevY);
        columnMask = BIT_MASKS[columnBits];
        rowMask = BIT_MASKS[rowBits];
        cellY = 0;
        cellX = 0;
        int bits = columnBits + rowBits;
        if (bits < 2)
            bits = 2;
        else if (bits > 32)
            bits = 32;
        // The register starts at 1 and cellX and cellY start at 0; stepTransition draws a cell
        // before advancing, so cell 0,0 is always drawn first.
        lfsrState = 1;
        lfsrMask = (1 << bits) - 1;
        lfsrTaps = DISSOLVE_TAPS[bits - 2];
    }

    public boolean getFilled()
    {
        return bFilled;
    }

    public void setFilled(boolean bFilled)
    {
        this.bFilled = bFilled;
        changed(0);
    }

    /**
     * Starts a bitmap load if none is under way, and once bLoaded is set converts the image into
     * pixels; the return value is bLoaded, so callers poll until the observer reports completion.
     */
    boolean loadBitmap()
    {
        if (!bLoaded && image == null)
        {
            if (imageSrc != null)
            {
                try
                {
                    System.err.println("Trying to load image " + imageSrc);
                    image = movie.getImage(movie.getCodeBase(), imageSrc);
                    // FRAMEBITS | ALLBITS | ERROR
                    if (image != null && (movie.checkImage(image, -1, -1, this) & 0x70) != 0)
                    {
                        width = image.getWidth(null);
                        height = image.getHeight(null);
                        bLoaded = true;
                    }
                }
                catch (SecurityException e) { }
            } else
            {
                if (chunkIndex == 0)
                    System.err.println("ERROR : No path and no chunk!");
                // With no path, the image is built from the chunk's bytes in DirectorMovie.mediaBuffer by a
                // class loaded by name for the running version, but only once
                // DirectorMovie.chunkLoaded(chunkIndex) is true.
                if (DirectorMovie.chunkLoaded(chunkIndex))
                {
                    MyMemImageSource source = null;
                    try
                    {
                        if (DirectorMovie.version == 1.0)
                        {
                            gMovie = movie;
                            source = (MyMemImageSource) Class.forName("J10IS").newInstance();
                        } else
                        {
                            source = (MyMemImageSource) Class.forName("J11IS").newInstance();
                        }
                    }
                    catch (ClassNotFoundException e)
                    {
                        if (DirectorMovie.version == 1.0)
                            System.err.println("ERROR : Browser specific MemImageSource classLoad failed (1.0)");
                        else
                            System.err.println("ERROR : Browser specific MemImageSource classLoad failed (1.1)");
                    }
                    catch (InstantiationException | IllegalAccessException e) { }
                    byte[] data = DirectorMovie.mediaBuffer;
                    int offset = movie.chunkStart(chunkIndex);
                    int length = movie.chunkSize(chunkIndex);
                    if (source != null)
                        image = source.createImage(data, offset, length);
                }
            }
            // prepareImage begins the fetch with this member as observer, followed by a 1 ms
            // sleep.
            if (image != null)
            {
                movie.prepareImage(image, this);
                try
                {
                    Thread.sleep(1L);
                }
                catch (InterruptedException e) { }
            }
        }
        // Pixels are grabbed once; afterwards image is released except on os 2 with version 1.1,
        // where getCustomImage may still return it.
        if (bLoaded && pixels == null && image != null)
        {
            grabPixels();
            if (DirectorMovie.os != 2 || DirectorMovie.version != 1.1)
                image = null;
        }
        return bLoaded;
    }

    public Sprite createSprite()
    {
        // Scripts get no sprite; every other type gets a plain Sprite.
        if (type == SCRIPT)
            return null;
        else
            return new Sprite();
    }

    /**
     * A non-null lval means assignment. name can be read or written; memberNum and castLibNum are
     * read-only, so a write to them returns null, as does any other property name.
     */
    public LVal accessProp(String s, LVal lval, DirectorMovie dirmovie)
    {
        if (s.equals("name"))
            if (lval != null)
            {
                setName(lval.asString());
                return lval;
            } else
            {
                return LVal.newLString(memberName);
            }
        if (s.equals("memberNum"))
            if (lval != null)
                return null;
            else
                return LVal.newLInteger(memberNumber);
        if (s.equals("castLibNum"))
            if (lval != null)
                return null;
            else
                return LVal.newLInteger(castNumber);
        else
            return null;
    }

    public int getTransitionType()
    {
        return transType;
    }

    public void setTransitionType(int i)
    {
        transType = i;
        changed(0);
    }

    public String getFilename()
    {
        if (imageSrc != null)
            return imageSrc;
        else
            return "";
    }

    /**
     * Only members that already have a path can be repointed; for sounds and bitmaps a different
     * path clears the loaded flag and reloads. Bitmaps also drop their image, pixels, mask state
     * and every cached image, so nothing from the old file is reused.
     */
    public void setFilename(String s)
    {
        if (imageSrc == null)
            return;
        if (type == SOUND && !imageSrc.equals(s))
        {
            imageSrc = s;
            bLoaded = false;
            load();
            changed(0);
        }
        if (type == BITMAP && !imageSrc.equals(s))
        {
            imageSrc = s;
            bLoaded = false;
            image = null;
            pixels = null;
            maskBuilt = false;
            customImage = null;
            for (int i = 0; i < CACHESIZE; i++)
                cacheImage[i] = null;

            load();
            changed(0);
        }
    }

    public void setRegPt(Point point)
    {
        // Ignored for anything but bitmaps; getRegPt likewise reports 0,0 for other types.
        if (type == BITMAP)
        {
            regPoint = point;
            changed(0);
        }
    }

    public Point getRegPt()
    {
        if (type == BITMAP)
            return regPoint;
        else
            return new Point(0, 0);
    }

    public String getFont()
    {
        return fontName;
    }

    /**
     * Rebuilds the font and its metrics with the current style and size, and clears lineBreaks so
     * that the text rewraps with the new glyph widths.
     */
    public void setFont(String s)
    {
        fontName = s;
        font = new Font(fontName, fontStyle, fontSize);
        FontMetrics fontmetrics = movie.getFontMetrics(font);
        textAscent = fontmetrics.getAscent();
        lineHeight = fontmetrics.getHeight();
        lineBreaks = null;
        changed(0);
        if (textAreas.size() > 0)
            ((TextArea) textAreas.elementAt(0)).setFont(font);
    }

    protected void changed(int i)
    {
        // The argument is ignored; the cast and member numbers are passed to movie.refreshSpritesOfMember.
        movie.refreshSpritesOfMember(castNumber, memberNumber);
    }

    public boolean getLoop()
    {
        return bLoops;
    }

    /**
     * Only streams created later by startSound pick up the new flag; a stream already playing
     * keeps the mode it was built with.
     */
    public void setLoop(boolean flag)
    {
        if (bLoops != flag)
            bLoops = flag;
    }

    // Draws the next portion(s) of the transition; returns true when finished.
    boolean stepTransition()
    {
        // Each pass advances step, draws only the strip or cells newly uncovered between the prev
        // and pos extents, and then records pos as prev; stepsPerCall passes run per call.
        boolean done = false;
        int i = 0;
        do
        {
            step += stepIncrement;
            if (step > stepCount)
            {
                done = true;
                break;
            }
            switch (transType)
            {
            // A strip grows from the left edge toward the right.
            case 1:
                posX += deltaX;
                drawTransitionRect(area.x + prevX, area.y, posX - prevX, area.height);
                prevX = posX;
                break;

            // A strip grows from the right edge toward the left.
            case 2:
                posX += deltaX;
                drawTransitionRect(area.x + area.width - posX, area.y, posX - prevX, area.height);
                prevX = posX;
                break;

            // A band grows from the top edge downward.
            case 3:
                posY += deltaY;
                drawTransitionRect(area.x, area.y + prevY, area.width, posY - prevY);
                prevY = posY;
                break;

            // A band grows from the bottom edge upward.
            case 4:
                posY += deltaY;
                drawTransitionRect(area.x, area.y + area.height - posY, area.width, posY - prevY);
                prevY = posY;
                break;

            // Two strips grow outward from the centre; the left one is anchored at the rounded-up
            // half, so on an odd width such as 11 both strips include column 5.
            case 5:
            {
                posX += deltaX;
                int w = posX - prevX;
                int center = area.x + (area.width >> 1);
                int leftX = area.x + (area.width + 1 >> 1) - posX;
                int rightX = center + prevX;
                drawTransitionRect(leftX, area.y, w, area.height);
                drawTransitionRect(rightX, area.y, w, area.height);
                prevX = posX;
                break;
            }

            // Two strips close in from the left and right edges toward the centre.
            case 6:
            {
                posX += deltaX;
                int w = posX - prevX;
                int leftX = area.x + prevX;
                int rightX = area.x + area.width - posX;
                drawTransitionRect(leftX, area.y, w, area.height);
                drawTransitionRect(rightX, area.y, w, area.height);
                prevX = posX;
                break;
            }

            // Two bands grow up and down from the centre, anchored the same way as the horizontal
            // case above.
            case 7:
            {
                posY += deltaY;
                int h = posY - prevY;
                int center = area.y + (area.height >> 1);
                int centerUp = area.y + (area.height + 1 >> 1);
                int topY = centerUp - posY;
                int bottomY = center + prevY;
                drawTransitionRect(area.x, topY, area.width, h);
                drawTransitionRect(area.x, bottomY, area.width, h);
                prevY = posY;
                break;
            }

            // Two bands close in from the top and bottom edges.
            case 8:
            {
                posY += deltaY;
                int h = posY - prevY;
                int topY = area.y + prevY;
                int bottomY = area.y + area.height - posY;
                drawTransitionRect(area.x, topY, area.width, h);
                drawTransitionRect(area.x, bottomY, area.width, h);
                prevX = posX;
                prevY = posY;
                break;
            }

            // A box grows from the centre: top and bottom bands span the new full width, and left
            // and right bands span the previous box's height.
            case 9:
            {
                posX += deltaX;
                posY += deltaY;
                int w = posX - prevX;
                int h = posY - prevY;
                int centerX = area.x + (area.width >> 1);
                int centerXUp = area.x + (area.width + 1 >> 1);
                int centerY = area.y + (area.height >> 1);
                int centerYUp = area.y + (area.height + 1 >> 1);
                drawTransitionRect(centerXUp - posX, centerYUp - posY, posX * 2, h);
                drawTransitionRect(centerXUp - posX, centerYUp - prevY, w, prevY * 2);
                drawTransitionRect(centerX + prevX, centerYUp - prevY, w, prevY * 2);
                drawTransitionRect(centerXUp - posX, centerY + prevY, posX * 2, h);
                prevX = posX;
                prevY = posY;
                break;
            }

            // A frame closes inward from the edges: top and bottom bands as wide as the previous
            // opening, plus side bands between them.
            case 10:
            {
                posX += deltaX;
                posY += deltaY;
                int w = posX - prevX;
                int h = posY - prevY;
                drawTransitionRect(area.x + prevX, area.y + prevY, area.width - prevX * 2, h);
                drawTransitionRect(area.x + prevX, area.y + posY, w, area.height - posY * 2);
                drawTransitionRect(area.x + area.width - posX, area.y + posY, w, area.height - posY * 2);
                drawTransitionRect(area.x + prevX, area.y + area.height - posY, area.width - prevX * 2, h);
                prevX = posX;
                prevY = posY;
                break;
            }

            // Dissolve: draws cellsPerStep cells of deltaX by deltaY at the positions produced by
            // the register, advancing it after each cell.
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 50:
            case 51:
            case 52:
                for (int k = 0; k < cellsPerStep; k++)
                {
                    drawTransitionRect(cellX * deltaX + area.x, cellY * deltaY + area.y, deltaX, deltaY);
                    nextDissolveCell();
                }
                break;

            // Repeats a growing horizontal band every deltaY pixels down the area.
            case 37:
                posX += deltaX;
                for (int y = area.y + prevX; y < area.y + area.height; y += deltaY)
                    drawTransitionRect(area.x, y, area.width, posX - prevX);
                prevX = posX;
                break;

            // Rows deltaY apart alternate their starting offset between 0 and deltaY, and blocks
            // deltaY wide are spaced 2*deltaY apart. Each block is drawn deltaX tall, plus the
            // first-step remainder in posX, clipped to the area; posY then moves down and posX is
            // zeroed.
            case 38:
            {
                int offset = 0;
                for (int y = posY; y < area.y + area.height; y += deltaY)
                {
                    if (offset == 0)
                        offset = deltaY;
                    else
                        offset = 0;
                    if (y >= area.y)
                    {
                        for (int x = area.x + offset; x < area.x + area.width; x += deltaY << 1)
                        {
                            int w = deltaY;
                            if (x + deltaY > area.x + area.width)
                                w -= x + deltaY - (area.x + area.width);
                            int h = deltaX + posX;
                            if (y + deltaX + posX > area.y + area.height)
                                h -= y + deltaX + posX - (area.y + area.height);
                            drawTransitionRect(x, y, w, h);
                        }
                    }
                }
                posY += deltaX + posX;
                posX = 0;
                break;
            }

            // Repeats a growing vertical band every deltaY pixels across the area.
            case 49:
                posX += deltaX;
                for (int x = area.x + prevX; x < area.x + area.width; x += deltaY)
                    drawTransitionRect(x, area.y, posX - prevX, area.height);
                prevX = posX;
                break;

            default:
                done = true;
                break;
            }
            i++;
        } while (i < stepsPerCall);
        // target is the time this step should be reached, step*duration/stepCount, and the call
        // sleeps only when it is ahead by more than 1% of duration. For example, with duration
        // 1000 and step 5 of 20, target is 250; at 200 ms elapsed it sleeps 50 ms.
        if (!done && duration != 0)
        {
            long elapsed = System.currentTimeMillis() - startTime;
            long target = step * duration / stepCount;
            if (elapsed + duration / 100 < target)
            {
                try
                {
                    Thread.sleep(target - elapsed);
                }
                catch (InterruptedException e) { }
            }
        }
        return done;
    }

    public int getHeight()
    {
        // Fields report their field height, bitmaps their image height, and every other type 0.
        if (type == FIELD)
            return fieldHeight;
        if (type == BITMAP)
            return height;
        else
            return 0;
    }

    public Member(DirectorMovie movie, int castNumber, int memberNumber, int type,
            String memberName, boolean flag, String s, int id)
    {
        // The member passes itself to movie.registerMember during construction; scripts, shapes and
        // transitions have no media, so they start out loaded.
        this.movie = movie;
        this.memberName = memberName;
        this.type = type;
        this.castNumber = castNumber;
        this.memberNumber = memberNumber;
        rflag = flag;
        extraName = s;
        extraId = id;
        this.movie.registerMember(this);
        if (this.type == SCRIPT)
            bLoaded = true;
        if (this.type == SHAPE)
            bLoaded = true;
        if (this.type == TRANSITION)
            bLoaded = true;
    }

    public boolean getChangeArea()
    {
        return bChangeArea;
    }

    public void setChangeArea(boolean flag)
    {
        bChangeArea = flag;
        changed(0);
    }

    public void run()
    {
        // Runs on the thread started by load. It reads the clip from a chunk of DirectorMovie.mediaBuffer,
        // polling every 100 ms until chunkLoaded reports the chunk, or from a URL relative to the code
        // base, then decodes it with AudioStream.
        audioData = null;
        InputStream stream = null;
        try
        {
            if (imageSrc == null)
            {
                if (chunkIndex == 0)
                    System.err.println("ERROR : No path and no chunk!");
                while (!DirectorMovie.chunkLoaded(chunkIndex))
                {
                    try
                    {
                        Thread.sleep(100L);
                    }
                    catch (Exception e) { }
                }
                stream = new ByteArrayInputStream(DirectorMovie.mediaBuffer, movie.chunkStart(chunkIndex), movie.chunkSize(chunkIndex));
            } else
            {
                URLConnection connection = new URL(movie.getCodeBase(), imageSrc).openConnection();
                connection.setAllowUserInteraction(true);
                stream = connection.getInputStream();
            }
            audioData = new AudioStream(stream).getData();
        }
        catch (MalformedURLException e)
        {
            System.err.println("MalformedURLException in SoundMember.load()");
        }
        catch (IOException e) { }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e) { }
            }
        }
        // bLoaded is set even when the fetch failed, leaving audioData null, so load does not
        // start another fetch and startSound plays nothing.
        bLoaded = true;
        soundLoading = false;
        startPendingSounds();
    }

    public int getLineCount()
    {
        // An attached widget's text replaces textChars and always forces a rewrap; the result is
        // the number of wrapped lines, which is 0 for empty text.
        if (textAreas.size() > 0)
        {
            lineBreaks = null;
            String s = ((TextArea) textAreas.elementAt(0)).getText();
            textChars = s.toCharArray();
            textLength = s.length();
        }
        if (lineBreaks == null)
            wrapLines();
        if (lineBreaks != null)
            return lineBreaks.length / 2;
        else
            return 1;
    }

    private void grabPixels()
    {
        // Reads the image at its current size into a new pixels array and waits for the grab to
        // finish.
        int size = image.getWidth(null) * image.getHeight(null);
        pixels = new int[size];
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, image.getWidth(null), image.getHeight(null), pixels, 0,
                image.getWidth(null));
        try
        {
            grabber.grabPixels();
        }
        catch (InterruptedException e)
        {
            System.err.println("interrupted  waiting  for  pixels!");
        }
        // ABORT
        if ((grabber.status() & 0x80) != 0)
            System.err.println("image  fetch  aborted  or  errored");
        // Fresh pixels invalidate any earlier mask.
        maskBuilt = false;
        // Forces full alpha so that transparency later comes only from buildMask or the ink rules;
        // a failed or interrupted grab leaves zeros, which this loop turns into opaque black.
        for (int k = size - 1; k >= 0; k--)
            pixels[k] |= 0xff000000;
    }

    Image createCustomImage(int ink, int fore, int back, int blend, boolean solid)
    {
        // Builds a MemoryImageSource image from a copy of pixels (or from pixels itself for MATTE
        // with default colours), applies the ink's transparency rule, and then maps white and
        // black to the requested colours.
        int size = width * height;
        int[] ai = null;
        // Every ink except 8 works on a copy; when a mask exists, the copy's alpha is made opaque
        // again so the mask shows only where an ink asks for it.
        if (ink != Sprite.MATTE)
        {
            ai = new int[size];
            System.arraycopy(pixels, 0, ai, 0, size);
            if (maskBuilt)
            {
                for (int k = size - 1; k >= 0; k--)
                    ai[k] |= 0xff000000;
            }
        }
        switch (ink)
        {
        // MATTE applies the border mask directly to pixels; with black fore and white back the
        // shared array is used as it is, otherwise it is copied so that recolouring leaves pixels
        // untouched.
        case Sprite.MATTE:
            ai = pixels;
            buildMask();
            if (fore == 0 && back == 0xffffff)
                break;
            ai = new int[size];
            System.arraycopy(pixels, 0, ai, 0, size);
            break;

        case Sprite.BLEND:
        {
            // The mask keeps RGB and sets alpha to 255 - blend; for example, blend 64 gives alpha
            // 191. When solid is false, the masked border has alpha 0 and stays fully transparent.
            int alpha = (255 - blend) << 24 | 0xffffff;
            if (!solid)
            {
                buildMask();
                System.arraycopy(pixels, 0, ai, 0, size);
                for (int k = size - 1; k >= 0; k--)
                {
                    if ((ai[k] & 0xff000000) != 0)
                        ai[k] &= alpha;
                }
                break;
            }
            for (int k = size - 1; k >= 0; k--)
                ai[k] &= alpha;
            break;
        }

        // BACKGROUND_TRANSPARENT makes every pixel whose RGB equals back transparent and every other pixel opaque,
        // and 1-bit images always key on white. On os 1 with browser 1 the keyed pixels are zeroed
        // entirely instead of keeping their RGB.
        case Sprite.BACKGROUND_TRANSPARENT:
            if (imageDepth == 1)
                back = 0xffffff;
            if (DirectorMovie.os == 1 && DirectorMovie.browser == 1)
            {
                for (int k = size - 1; k >= 0; k--)
                {
                    if ((ai[k] & 0xffffff) == back)
                        ai[k] = 0;
                    else
                        ai[k] |= 0xff000000;
                }
                break;
            }
            for (int k = size - 1; k >= 0; k--)
            {
                if ((ai[k] & 0xffffff) == back)
                    ai[k] &= 0xffffff;
                else
                    ai[k] |= 0xff000000;
            }
            break;

        default:
            break;
        }
        // recolour white to the back colour and black to the fore colour
        if ((fore != 0 || back != 0xffffff) && ((ink != Sprite.BLEND && ink != Sprite.BACKGROUND_TRANSPARENT) || imageDepth == 1))
        {
            // Runs only for non-default colours, and for BLEND and BACKGROUND_TRANSPARENT only on 1-bit images; each
            // pixel keeps its alpha while its RGB is replaced.
            for (int k = 0; k < size; k++)
            {
                if ((ai[k] & 0xffffff) == 0xffffff)
                    ai[k] = ai[k] & 0xff000000 | back;
                else
                if ((ai[k] & 0xffffff) == 0)
                    ai[k] = ai[k] & 0xff000000 | fore;
            }
        }
        return movie.createImage(new MemoryImageSource(width, height, ai, 0, width));
    }

    public void setDuration(int i)
    {
        duration = i;
        changed(0);
    }

    public Rectangle getRect()
    {
        // Size only, at origin 0,0; types other than fields and bitmaps get an empty rectangle.
        if (type == FIELD)
            return new Rectangle(fieldWidth, fieldHeight);
        if (type == BITMAP)
            return new Rectangle(width, height);
        else
            return new Rectangle(0, 0);
    }

    public int getNumber()
    {
        return memberNumber;
    }

    public int getDuration()
    {
        return duration;
    }

    void syncText()
    {
        // Pushes textChars from setText into the widget, then clears textPending so that getText
        // reads the widget again.
        if (textPending)
        {
            if (textAreas.size() > 0)
                ((TextArea) textAreas.elementAt(0)).setText(new String(textChars));
            textPending = false;
        }
    }

    public int getChunkSize()
    {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize)
    {
        this.chunkSize = chunkSize;
        changed(0);
    }

    public boolean getMediaReady()
    {
        // Media with a path are ready once loaded; chunk-based media are ready as soon as chunkLoaded
        // reports the chunk, whatever bLoaded says; members with neither are always ready.
        if (imageSrc != null)
            return bLoaded;
        if (chunkIndex != 0 && !DirectorMovie.chunkLoaded(chunkIndex))
            return false;
        return true;
    }

    public boolean getLoaded()
    {
        return bLoaded;
    }

    public int getScrollTop()
    {
        return scrollTop;
    }

    public void setScrollTop(int i)
    {
        scrollTop = i;
        changed(0);
    }

    void drawString(Graphics graphics, Rectangle rectangle)
    {
        // Draws one wrapped line every lineHeight pixels from the rectangle origin plus border,
        // shifted up by scrollTop, and stops right after drawing the first line whose top lies
        // below the rectangle.
        if (lineBreaks == null)
            wrapLines();
        for (int i = 0; i < lineBreaks.length / 2; i++)
        {
            graphics.drawChars(textChars, lineBreaks[2 * i], lineBreaks[2 * i + 1], rectangle.x + memberBorder,
                    rectangle.y + i * lineHeight - scrollTop + memberBorder + textAscent);
            if (i * lineHeight - scrollTop > rectangle.height)
                break;
        }
    }

    public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h)
    {
        // ERROR
        if ((infoflags & 0x40) != 0)
            image = null;
        // FRAMEBITS | ALLBITS | ERROR
        if ((infoflags & 0x70) != 0)
        {
            width = img.getWidth(null);
            height = img.getHeight(null);
            if (width != 0 && height != 0)
            {
                if (width == -1)
                    System.err.println("ERROR : Image Observer says we have width yet it returned -1");
                if (height == -1)
                    System.err.println("ERROR : Image Observer says we have height yet it returned -1");
            } else
            if (imageSrc != null)
            {
                System.err.println("Width/Height are zero. Probably failed to load image: " + imageSrc);
            } else
            {
                System.err.println("Width/Height are zero. Probably failed to load bitmap member " + memberNumber);
            }
            // On any terminal status the size is recorded, zero or -1 sizes are logged, movie.refreshSpritesOfMember
            // is called and the member is marked loaded; returning !bLoaded asks for further
            // updates only until that point.
            movie.refreshSpritesOfMember(castNumber, memberNumber);
            bLoaded = true;
        }
        return !bLoaded;
    }

    public boolean load()
    {
        // Sounds start at most one loader thread and report false until run finishes.
        if (type == SOUND)
        {
            if (!bLoaded && !soundLoading)
            {
                new Thread(this).start();
                soundLoading = true;
            }
            return bLoaded;
        }
        if (type == FIELD)
        {
            // Fields create their font lazily, keeping any ascent and line height already set, and
            // decode chunk bytes so that each byte becomes the char with the same 0 to 255 value.
            if (font == null)
            {
                font = new Font(fontName, fontStyle, fontSize);
                FontMetrics fontmetrics = movie.getFontMetrics(font);
                if (textAscent == 0)
                    textAscent = fontmetrics.getAscent();
                if (lineHeight == 0)
                    lineHeight = fontmetrics.getHeight();
            }
            if (chunkIndex != 0)
            {
                if (!bLoaded && DirectorMovie.chunkLoaded(chunkIndex))
                {
                    textLength = movie.chunkSize(chunkIndex);
                    textChars = new char[textLength];
                    byte[] data = DirectorMovie.mediaBuffer;
                    int offset = movie.chunkStart(chunkIndex);
                    for (int k = 0; k < textLength; k++)
                        textChars[k] = (char) (data[offset + k] & 0xff);
                    bLoaded = true;
                }
            } else
            {
                // With no chunk, the text comes only from setText, so the field counts as loaded.
                bLoaded = true;
            }
            return bLoaded;
        }
        if (type == BITMAP)
            return loadBitmap();
        // Scripts, shapes, transitions and unknown types have nothing to load.
        return true;
    }

    public String getName()
    {
        return memberName;
    }

    public void setName(String s)
    {
        memberName = s;
        changed(0);
    }

    public int getType()
    {
        return type;
    }

    public LVal getShapeType()
    {
        switch (stype)
        {
        case RECT:
            return LVal.newLSymbol("rect");

        case ROUND_RECT:
            return LVal.newLSymbol("roundRect");

        case OVAL:
            return LVal.newLSymbol("oval");

        case LINE:
        case CROSS_LINE:
            return LVal.newLSymbol("line");
        }
        // An unknown stype yields an empty LVal.
        return new LVal();
    }

    public void setShapeType(LVal lval)
    {
        // Names are matched case-insensitively; an unknown name leaves stype unchanged but still
        // calls changed.
        String s = lval.asString();
        if (s.equalsIgnoreCase("rect"))
            stype = RECT;
        else
        if (s.equalsIgnoreCase("roundRect"))
            stype = ROUND_RECT;
        else
        if (s.equalsIgnoreCase("oval"))
            stype = OVAL;
        else
        if (s.equalsIgnoreCase("line"))
            stype = LINE;
        else
        if (s.equalsIgnoreCase("crossLine"))
            stype = CROSS_LINE;
        else
        if (s.equalsIgnoreCase("crissLine"))
            stype = CRISS_LINE;
        changed(0);
    }

    public int getWidth()
    {
        if (type == FIELD)
            return fieldWidth;
        if (type == BITMAP)
            return width;
        else
            return 0;
    }

    // Number of bits needed to represent values 0..n-1.
    private int bitsFor(int n)
    {
        // Example: n = 10 gives 9, binary 1001, so 4 bits; n = 1 gives 0 bits, so a one-column
        // grid uses no bits of the register.
        n--;
        int bits = 0;
        while (n != 0)
        {
            n >>= 1;
            bits++;
        }
        return bits;
    }

    public String getFontStyle()
    {
        // Bit 1 means bold and bit 2 means italic, matching the values of Font.BOLD and
        // Font.ITALIC.
        switch (fontStyle)
        {
        case 1:
            return new String("bold");

        case 2:
            return new String("italic");

        case 3:
            return new String("bold, italic");
        }
        return new String("plain");
    }

    public void setFontStyle(String s)
    {
        // "plain" clears both bits, while "bold" and "italic" are ORed into the current style, so
        // setting bold and then italic yields bold italic. An unrecognised name keeps the style
        // but still rebuilds the font.
        if (s.equalsIgnoreCase("plain"))
            fontStyle = 0;
        else
        if (s.equalsIgnoreCase("bold"))
            fontStyle |= 1;
        else
        if (s.equalsIgnoreCase("italic"))
            fontStyle |= 2;
        else
        if (s.equalsIgnoreCase("italic, bold") || s.equalsIgnoreCase("italic,bold") || s.equalsIgnoreCase("bold,italic") || s.equalsIgnoreCase("bold, italic"))
            fontStyle = 3;
        font = new Font(fontName, fontStyle, fontSize);
        FontMetrics fontmetrics = movie.getFontMetrics(font);
        textAscent = fontmetrics.getAscent();
        lineHeight = fontmetrics.getHeight();
        lineBreaks = null;
        changed(0);
        if (textAreas.size() > 0)
            ((TextArea) textAreas.elementAt(0)).setFont(font);
    }

    void startTransition(int[] from, int[] to, Rectangle rectangle)
    {
        // Resets the shared transition state and derives stepCount and the per-step sizes for
        // transType; stepTransition depends on this having run first. A null rectangle in
        // change-area mode gives a 1 by 1 area at -1,-1.
        if (bChangeArea)
        {
            if (rectangle != null)
                area = rectangle;
            else
                area = new Rectangle(-1, -1, 1, 1);
        } else
        {
            area = new Rectangle(0, 0, DirectorMovie.width, DirectorMovie.height);
        }
        posY = 0;
        posX = 0;
        deltaX = deltaY = chunkSize;
        prevY = 0;
        prevX = 0;
        step = 0;
        stepIncrement = 1;
        cellsPerStep = 1;
        stepsPerCall = 1;
        switch (transType)
        {
        case 1:
        case 2:
            // One strip per chunkSize pixels, with posX starting at the remainder so the first
            // step also covers it. For example, width 100 and chunk 8 give 12 steps with posX 4,
            // and 4 + 12*8 = 100.
            stepCount = Math.max(area.width / chunkSize, 1);
            posX = area.width - stepCount * chunkSize;
            break;

        case 3:
        case 4:
            stepCount = Math.max(area.height / chunkSize, 1);
            posY = area.height - stepCount * chunkSize;
            break;

        case 5:
        case 6:
        {
            // Each side covers half the width, rounded up, and deltaX is recomputed so that the
            // steps divide it evenly. For example, width 101 with chunk 10 gives half 51, 5 steps,
            // deltaX 10 and posX 1.
            int half = area.width + 1 >> 1;
            stepCount = Math.max(half / chunkSize, 1);
            deltaX = half / stepCount;
            posX = half % stepCount;
            break;
        }

        case 7:
        case 8:
        {
            int half = area.height + 1 >> 1;
            stepCount = Math.max(half / chunkSize, 1);
            deltaY = half / stepCount;
            posY = half % stepCount;
            break;
        }

        case 9:
        case 10:
        {
            int halfW = area.width + 1 >> 1;
            int halfH = area.height + 1 >> 1;
            // The shorter side sets the step count so both axes finish on the same step, each with
            // its own delta and remainder.
            if (area.width < area.height)
                stepCount = Math.max(halfW / chunkSize, 1);
            else
                stepCount = Math.max(halfH / chunkSize, 1);
            deltaX = halfW / stepCount;
            posX = halfW % stepCount;
            deltaY = halfH / stepCount;
            posY = halfH % stepCount;
            break;
        }

        case 23:
        case 24:
        case 25:
        case 26:
        case 50:
        case 51:
        case 52:
            // For type 24 the cell size on the longer side is stretched so that the row count
            // equals the column count; for example, 320 by 480 at chunk 16 gives 20 columns and
            // deltaY 24, so 20 rows.
            if (transType == 24)
            {
                if (area.width < area.height)
                {
                    int max = Math.max(area.width / deltaX, 1);
                    deltaY = area.height / max;
                } else
                {
                    int max = Math.max(area.height / deltaY, 1);
                    deltaX = area.width / max;
                }
            }
            // The grid is rounded up to whole cells; the longer dimension sets stepCount and the
            // shorter one cellsPerStep, so together they cover the cell count. For example, 640 by
            // 480 at chunk 16 gives 40 steps of 30 cells.
            prevX = (area.width + (deltaX - 1)) / deltaX;
            prevY = (area.height + (deltaY - 1)) / deltaY;
            if (prevX >= prevY)
            {
                stepCount = prevX;
                cellsPerStep = prevY;
            } else
            {
                stepCount = prevY;
                cellsPerStep = prevX;
            }
            initDissolve();
            break;

        case 27:
            // Cells span the full width, one per row, and prevX stays 0, which initDissolve clamps
            // to a single column.
            deltaX = area.width;
            prevY = (area.height + (deltaY - 1)) / deltaY;
            stepCount = prevY;
            initDissolve();
            break;

        case 28:
            // Cells span the full height, one per column, and prevY stays 0, which initDissolve
            // clamps to a single row.
            deltaY = area.height;
            prevX = (area.width + (deltaX - 1)) / deltaX;
            stepCount = prevX;
            initDissolve();
            break;

        case 37:
            // Bands repeat every twelfth of the height and fill in steps of deltaX, with posX
            // holding the remainder; for example, height 480 at chunk 8 gives bands 40 apart and 5
            // steps.
            deltaY = area.height / 12;
            posX = deltaY % deltaX;
            stepCount = deltaY / deltaX;
            break;

        case 38:
            // Blocks are a sixteenth of the width but at least two chunks, and posY starts one
            // block above the area; stepCount covers two block heights in steps of deltaX.
            deltaY = area.width / 16;
            if (deltaY < deltaX * 2)
                deltaY = deltaX * 2;
            posX = deltaY % deltaX;
            posY = area.y - deltaY;
            stepCount = deltaY * 2 / deltaX;
            break;

        case 49:
            // Bands repeat every twelfth of the width, with the same step arithmetic as the
            // horizontal case.
            deltaY = area.width / 12;
            posX = deltaY % deltaX;
            stepCount = deltaY / deltaX;
            break;

        default:
            break;
        }
        // Pacing in stepTransition is measured from this moment.
        startTime = System.currentTimeMillis();
    }

    private void pushSpan(int row, int left, int right, int direction)
    {
        // Spans whose next row would fall outside the image are skipped silently; only a full
        // stack sets stackOverflow.
        if (edgeCount < EDGE_STACK_SIZE - 4)
        {
            if (row + direction >= 0 && row + direction < height)
            {
                edgeStack[edgeCount + 0] = row;
                edgeStack[edgeCount + 1] = left;
                edgeStack[edgeCount + 2] = right;
                edgeStack[edgeCount + 3] = direction;
                edgeCount += 4;
                return;
            }
        } else
        {
            stackOverflow = true;
        }
    }

    void flagChannel(int channel)
    {
        // Clamps the channel and sets its audioStopPending flag only when DirectorMovie.audioMembers[channel] is this
        // member.
        if (channel < 0)
            channel = 0;
        if (channel >= SOUNDCHANS)
            channel = SOUNDCHANS - 1;
        if (DirectorMovie.audioMembers[channel] == this)
            DirectorMovie.audioStopPending[channel] = true;
    }

    public void setForeColor(int i)
    {
        // Stored as an opaque colour, and the attached widget's foreground follows it.
        foreColor = new Color(i);
        changed(0);
        if (textAreas.size() > 0)
            ((TextArea) textAreas.elementAt(0)).setForeground(foreColor);
    }

    public int getForeColor()
    {
        return foreColor.getRGB();
    }

    public boolean getEditable()
    {
        return editable;
    }

    public void setEditable(boolean flag)
    {
        // Updates the widget, then calls movie.findFocusSprite(0) when becoming editable with no focusSprite set; when
        // becoming read-only while focusSprite.m is this member, it calls lostFocus on focusSprite, clears it, and
        // calls findFocusSprite with focusSprite's channel plus one.
        editable = flag;
        changed(0);
        if (textAreas.size() > 0)
            ((TextArea) textAreas.elementAt(0)).setEditable(editable);
        if (editable)
        {
            if (DirectorMovie.focusSprite == null)
            {
                movie.findFocusSprite(0);
                return;
            }
        } else
        if (DirectorMovie.focusSprite != null && DirectorMovie.focusSprite.m == this)
        {
            int i = DirectorMovie.focusSprite.channel;
            DirectorMovie.focusSprite.lostFocus();
            DirectorMovie.focusSprite = null;
            movie.findFocusSprite(i + 1);
        }
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public void setFontSize(int i)
    {
        // Refreshes the metrics and forces a rewrap in the same way as the other font setters.
        fontSize = i;
        font = new Font(fontName, fontStyle, fontSize);
        FontMetrics fontmetrics = movie.getFontMetrics(font);
        textAscent = fontmetrics.getAscent();
        lineHeight = fontmetrics.getHeight();
        lineBreaks = null;
        changed(0);
        if (textAreas.size() > 0)
            ((TextArea) textAreas.elementAt(0)).setFont(font);
    }

    private void drawTransitionRect(int x, int y, int w, int h)
    {
        // Zero width or height draws nothing; otherwise DirectorMovie.stageImage is drawn at 0,0 through a
        // clip of the given rectangle.
        if (w != 0 && h != 0)
        {
            Graphics graphics = movie.getGraphics();
            graphics.clipRect(x, y, w, h);
            graphics.drawImage(DirectorMovie.stageImage, 0, 0, movie);
            graphics.dispose();
            return;
        }
    }

    Rectangle getChangedRect()
    {
        return null;
    }

    void playSound(int channel, boolean force)
    {
        // A non-forced call is ignored while the channel's audioPlaying flag is set, or when this member
        // already has a stream there. Otherwise any old stream is stopped, audioMembers is set to this
        // member, and the clip starts now if loaded or later from startPendingSounds.
        if (channel < 0)
            channel = 0;
        if (channel >= SOUNDCHANS)
            channel = SOUNDCHANS - 1;
        if (!force && DirectorMovie.audioPlaying[channel])
            return;
        DirectorMovie.audioPlaying[channel] = force;
        DirectorMovie.audioStopPending[channel] = false;
        if (DirectorMovie.audioStreams[channel] != null)
        {
            if (!force && DirectorMovie.audioMembers[channel] == this)
                return;
            AudioPlayer.player.stop(DirectorMovie.audioStreams[channel]);
            DirectorMovie.audioStreams[channel] = null;
        }
        DirectorMovie.audioMembers[channel] = this;
        if (load())
            startSound(channel);
    }

    public String getText()
    {
        // Prefers the widget text unless a setText is still pending; fields and bitmaps without
        // text give an empty string, and other types give null.
        if (textAreas.size() > 0 && !textPending)
        {
            String s = ((TextArea) textAreas.elementAt(0)).getText();
            textChars = s.toCharArray();
            textLength = s.length();
        }
        if (textChars != null)
            return new String(textChars, 0, textLength);
        if (type == FIELD)
            return "";
        if (type == BITMAP)
            return "";
        return null;
    }

    public void setText(String s)
    {
        // Copies the string, clamps caret into the new text, forces a rewrap and marks the member
        // loaded.
        textLength = s.length();
        textChars = new char[textLength];
        s.getChars(0, textLength, textChars, 0);
        if (caret > textLength)
            caret = textLength;
        lineBreaks = null;
        bLoaded = true;
        // Without a widget the change is reported through changed and movie.drawStage(true); with one,
        // the text waits for syncText.
        if (textAreas.size() == 0)
        {
            changed(0);
            movie.drawStage(true);
        }
        if (textAreas.size() > 0)
            textPending = true;
    }
}
