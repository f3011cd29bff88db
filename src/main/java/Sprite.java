/*
 * Models one score channel of a movie. initialize parses the sprite's header from the movie's byte
 * buffer mediaBuffer. readFrame then replays a compact token stream to bring location, size, colours, ink,
 * blend, stretch and member up to a frame, rewinding when asked for an earlier one. Script setters
 * write fields and flag them in changedProps so the score leaves them alone, and puppet sprites
 * ignore score values altogether. assign turns bounds and the member into drawBounds, which draw
 * and the hit tests use. Events reach behaviors before the member script, and run streams media
 * bytes into mediaBuffer.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.io.IOException;

/**
 * Implementation of Lingo sprite objects. Sprite objects can be referenced from Lingo
 * scripts by sprite(x).
 */
public class Sprite implements Runnable {
	/**
	 * Ink codes compared against ink in draw, the hit tests and readFrame's rewind. MATTE makes
	 * containsPoint, intersects and within consult the member's pixel array, and
	 * BACKGROUND_TRANSPARENT suppresses background fills in draw.
	 */
	public static final byte COPY = 0;
	public static final byte BACKGROUND_TRANSPARENT = 36;
	public static final byte MATTE = 8;
	public static final byte BLEND = 32;

	/**
	 * Indices into changedProps naming which property a script has overridden. Location and size
	 * changes all record under Rect, and index 0 is used for changes that readFrame never
	 * consults, such as visibility, constraint and the behavior list.
	 */
	public static final int LocX = 1;
	public static final int LocY = 2;
	public static final int Width = 3;
	public static final int Height = 4;
	public static final int MemberNum = 5;
	public static final int ForeColor = 6;
	public static final int BackColor = 7;
	public static final int Ink = 8;
	public static final int Stretch = 9;
	public static final int Trails = 10;
	public static final int Thickness = 11;
	public static final int Blend = 12;
	public static final int CastNum = 13;
	public static final int Rect = 14;
	/**
	 * One flag per property index (15 entries, so Rect = 14 is the highest). A true entry makes
	 * readFrame skip that property's score values and its reset on rewind. setMember shares this
	 * array with any replacement sprite.
	 */
	boolean[] changedProps;
	/**
	 * Set by assign after it has passed this channel to playSound for a member whose type is 5, so a later
	 * assign calls unassign first.
	 */
	boolean assigned;
	TextArea textArea;
	/**
	 * currentFrame is the last frame applied by readFrame, and asking for the same or an earlier
	 * frame rewinds the token stream; scoreFrame is the frame the stream has reached.
	 */
	private int currentFrame;
	private int scoreFrame;
	protected int channel;
	protected int initialCastNum;
	protected int initialMemberNum;
	/**
	 * -1 means no score data: initialize skips parsing and readFrame returns at once;
	 * clearBehaviors sets it back to -1.
	 */
	protected int scoreIndex = -1;

	public DirectorMovie movie;
	public int castNum;
	public int memberNum;
	public Member m;

	/**
	 * bounds is the script-visible location and size, and for bitmap members the location is offset
	 * by the member's regPoint point in assign; drawBounds is what draw paints and the hit tests use.
	 */
	public Rectangle bounds = new Rectangle(0, 0);

	public boolean bStretch;
	public int drawOrder;

	public int beginFrame;
	public int endFrame;
	/**
	 * Running x and y decoded from score tokens, kept apart from bounds so relative tokens stay
	 * correct while a script or puppet state holds bounds fixed.
	 */
	private int scoreX;
	private int scoreY;

	/**
	 * blend stores an inverted 0–255 level; getBlend and setBlend convert it to and from the 0–100
	 * script value.
	 */
	public byte ink;
	public byte blend;

	public Color foreColor = Color.black;
	public Color backColor = Color.white;
	public int thickness;
	public Rectangle drawBounds = new Rectangle(0, 0);

	public boolean bPuppet;
	/**
	 * Entries come from resolveScript and are Behavior instances or Member objects. behaviorEvents
	 * ORs their event masks, and hasUnmaskedBehavior records whether any entry reported a mask of
	 * 0.
	 */
	protected Object[] behaviors;
	private int behaviorEvents;
	protected boolean hasUnmaskedBehavior;
	/**
	 * Script resolved for the current member, with its event mask; dispatchEvent consults it only
	 * when no behavior mask matches the event.
	 */
	protected Object memberScript;
	protected int memberScriptEvents;
	boolean focused;
	/**
	 * scanPos is the read cursor into movie.mediaBuffer. scoreStart is where frame tokens begin after the
	 * header, and scoreEnd is one past this sprite's last byte.
	 */
	int scanPos;
	int scoreStart;
	int scoreEnd;

	/**
	 * Drops focus and clears movie.blinkRect, which draw fills with the cursor position while focused,
	 * then passes the sprite to movie.refreshSprite.
	 */
	public void lostFocus() {
		focused = false;
		movie.blinkRect = null;
		movie.refreshSprite(this);
	}

	/**
	 * When the member's extraName string is non-empty, it is loaded as a class name and a new Behavior
	 * instance is returned, wired to this sprite and channel with extraId as its event mask. When rflag is
	 * set, the Member itself is returned; otherwise the result is null. A failed load or
	 * instantiation also yields null, and only the class-not-found case is printed.
	 */
	private Object resolveScript(int castNum, int memberNum) {
		Member mem = movie.findMember(castNum, memberNum);
		Behavior b;
		if (mem == null)
			return null;
		if (mem.extraName != null && mem.extraName.length() > 0) {
			b = null;
			try {
				b = (Behavior) Class.forName(mem.extraName).newInstance();
				b.__s = this;
				b.spriteNum = channel;
				b.__methodsImplemented = mem.extraId;
			} catch (ClassNotFoundException e) {
				System.err.println(
					new StringBuffer()
						.append("class not found")
						.append(e.getMessage())
						.toString());
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
			return b;
		} else if (mem.rflag)
			return mem;
		return null;
	}

	/**
	 * True when s2's drawBounds fully contains this sprite's, meaning their union equals s2's
	 * rectangle. When s2 is a matte-ink bitmap member, pixels refine this. If this sprite is also
	 * matte, coversOpaque decides unless either sprite is stretched. Otherwise any fully
	 * transparent pixel on the perimeter of the overlap in s2's image rejects containment.
	 */
	public boolean within(Sprite s2) {
		boolean s1Transparent =
			m != null && m.type == Member.BITMAP && ink == Sprite.MATTE; // alpha
		boolean s2Transparent =
			s2.m != null
				&& s2.m.type == Member.BITMAP
				&& s2.ink == Sprite.MATTE; // alpha
		// Example: this at (10,10,5,5) and s2 at (0,0,50,50) give the union (0,0,50,50), equal to
		// s2's rectangle, so containment holds.
		if (s2.drawBounds.equals(drawBounds.union(s2.drawBounds))
			&& s2Transparent) {
			if (s1Transparent) {
				if (s2.bStretch || bStretch)
					return true;
				return coversOpaque(s2);
			} else {
				if (hasPixelMatch(s2, 0))
					return false;
				return true;
			}
		} else
			return s2.drawBounds.equals(drawBounds.union(s2.drawBounds));
	}

	/**
	 * Clamps t to drawBounds' horizontal span with both edges inclusive: for x 10 and width 50, 5
	 * becomes 10, 70 becomes 60 and 30 stays.
	 */
	public int constrainH(int t) {
		if (t < drawBounds.x)
			return drawBounds.x;
		if (t > drawBounds.x + drawBounds.width)
			return drawBounds.x + drawBounds.width;
		return t;
	}

	// Reads a signed variable-length integer (7 bits per byte) from the score
	int readScoreInt() {
		// Each byte carries 7 value bits, and a set 0x80 bit means another byte follows, up to
		// four. Bit 0x40 of the first byte is the sign: c1 starts at -128 and shifts left 7 per
		// extra byte, so ORing it fills every bit above the value. Examples: 0x05 gives 5, 0x7f
		// gives 127 | -128 = -1, and 0x81 0x05 gives (1 << 7) | 5 = 133.
		int b1 = readScoreByte();
		int c1 = -128;
		int j = b1;
		if ((j & 0x80) != 0) {
			int b2 = readScoreByte();
			c1 <<= 7;
			if ((b2 & 0x80) != 0) {
				int b3 = readScoreByte();
				c1 <<= 7;
				if ((b3 & 0x80) != 0) {
					int b4 = readScoreByte();
					c1 <<= 7;
					j =
						(((b1 & 0x7f) << 21)
							| ((b2 & 0x7f) << 14)
							| ((b3 & 0x7f) << 7)
							| (b4 & 0x7f));
				} else
					j = ((b1 & 0x7f) << 14) | ((b2 & 0x7f) << 7) | (b3 & 0x7f);
			} else
				j = ((b1 & 0x7f) << 7) | (b2 & 0x7f);
		}
		if ((b1 & 0x40) != 0)
			j |= c1;
		return j;
	}

	/**
	 * Vertical counterpart of constrainH, inclusive of the bottom edge y + height.
	 */
	public int constrainV(int t) {
		if (t < drawBounds.y)
			return drawBounds.y;
		if (t > drawBounds.y + drawBounds.height)
			return drawBounds.y + drawBounds.height;
		return t;
	}

	public int getRight() {
		return drawBounds.x + drawBounds.width;
	}

	public int getBackColor() {
		return backColor.getRGB();
	}

	/**
	 * Takes a packed RGB int; getBackColor returns Color.getRGB, which carries an opaque alpha
	 * byte in the top eight bits.
	 */
	public void setBackColor(int backColor) {
		this.backColor = new Color(backColor);
		markChanged(BackColor);
	}

	/**
	 * Keeps the current member number and switches to that number in cast t, going through
	 * setMember so a change of member type is handled there.
	 */
	public void setCastlibNum(int t) {
		setMember(movie.findMember(t, memberNum));
	}

	// Keeps the location inside the bounds of the constraining sprite
	void constrainToSprite() {
		// Clamps the location (bounds.x, bounds.y), not the drawn rectangle, to the constraining
		// sprite's drawBounds with edges inclusive. movie.constraint[channel] holds that sprite's
		// channel, with 0 meaning none, and channels outside the array are left alone.
		if (channel < 0 || channel >= movie.constraint.length)
			return;
		if (movie.constraint[channel] != 0) {
			Sprite s2 = movie.findSpriteByChannel(movie.constraint[channel]);
			if (bounds.x < s2.drawBounds.x)
				bounds.x = s2.drawBounds.x;
			if (bounds.x > s2.drawBounds.x + s2.drawBounds.width)
				bounds.x = s2.drawBounds.x + s2.drawBounds.width;
			if (bounds.y < s2.drawBounds.y)
				bounds.y = s2.drawBounds.y;
			if (bounds.y > s2.drawBounds.y + s2.drawBounds.height)
				bounds.y = s2.drawBounds.y + s2.drawBounds.height;
		}
	}

	public int getLineSize() {
		return thickness;
	}

	public void setLineSize(int lineSize) {
		this.thickness = lineSize;
		markChanged(Thickness);
	}

	/**
	 * Rectangle overlap refined by pixels when s2 is a matte-ink bitmap member. If this sprite is
	 * also matte, overlapsOpaque needs one pixel opaque in both, and stretch on either side counts
	 * as a hit. Otherwise a fully opaque pixel on the perimeter of the overlap in s2's image is
	 * required. Every other case is the plain rectangle test.
	 */
	public boolean intersects(Sprite s2) {
		boolean s1Transparent =
			m != null && m.type == Member.BITMAP && ink == Sprite.MATTE; // alpha
		boolean s2Transparent =
			s2.m != null
				&& s2.m.type == Member.BITMAP
				&& s2.ink == Sprite.MATTE; // alpha
		if (drawBounds.intersects(s2.drawBounds) && s2Transparent) {
			if (s1Transparent) {
				if (s2.bStretch || bStretch)
					return true;
				return overlapsOpaque(s2);
			} else
				return hasPixelMatch(s2, 0xff000000);
		}
		return drawBounds.intersects(s2.drawBounds);
	}

	public int getCursor() {
		// getCursor and setCursor index movie.cursor by channel, so channel must lie within that
		// array.
		return movie.cursor[channel];
	}

	public void setCursor(int cur) {
		movie.cursor[channel] = cur;
	}

	public int getBottom() {
		return drawBounds.y + drawBounds.height;
	}

	/**
	 * Built from bounds, so this is the script location, not the drawn top-left corner.
	 */
	public Point getLoc() {
		return new Point(bounds.x, bounds.y);
	}

	/**
	 * setLoc, setLocH and setLocV clamp through constrainToSprite before flagging Rect, after
	 * which the score no longer moves the sprite.
	 */
	public void setLoc(Point p) {
		bounds.y = p.y;
		bounds.x = p.x;
		constrainToSprite();
		markChanged(Rect);
	}

	public boolean getStretch() {
		return bStretch;
	}

	public void setStretch(boolean bStretch) {
		this.bStretch = bStretch;
		markChanged(Stretch);
	}

	/**
	 * Flags property b as script-owned and hands the sprite to movie.refreshSprite; b must be below
	 * changedProps.length (15).
	 */
	protected void markChanged(int b) {
		changedProps[b] = true;
		movie.refreshSprite(this);
	}

	public void setDrawOrder(int drawOrder) {
		this.drawOrder = drawOrder;
		movie.insertIntoDrawList(this, drawOrder);
	}

	/**
	 * Gives focus and, unless called with (0, 0), sets caret, the insertion index used by typeKey and
	 * draw, from the click x. Starting from lineBreaks[1], the count of characters measured from lineBreaks[0]
	 * shrinks until their width fits in x - drawBounds.x. With 7-pixel characters and a 30-pixel
	 * offset, counts 10 to 5 are too wide and 4 (28 pixels) fits, so caret = 4. A click left of the
	 * sprite leaves caret unchanged, and an empty lineBreaks resets it to 0.
	 */
	public void getFocus(int x, int y) {
		focused = true;
		movie.refreshSprite(this);
		if (x == 0 && y == 0)
			return;
		if (m.lineBreaks == null)
			return;
		if (m.lineBreaks.length == 0) {
			m.caret = 0;
			return;
		}
		int textLength = m.textLength;
		int width = 0;
		FontMetrics f = movie.getFontMetrics(m.font);
		int firstChar = m.lineBreaks[0];
		int lastChar = m.lineBreaks[1];
		for (; lastChar >= 0; lastChar--)
			if (f.charsWidth(m.textChars, firstChar, lastChar)
				<= x - drawBounds.x) {
				m.caret = lastChar;
				return;
			}
	}

	/**
	 * Decodes tokens from movie.mediaBuffer between scanPos and scoreEnd. Moving to the same or an earlier
	 * frame rewinds to scoreStart and, for non-puppets, restores defaults for every property not
	 * flagged in changedProps before replaying. Token bytes are always consumed, even when the
	 * value is then ignored for a puppet or an overridden property, so the stream stays aligned.
	 */
	protected final void readFrame(int frame) {
		boolean changed = false;
		boolean p = false;
		if (scoreIndex == -1)
			return;
		// oldX and oldY are taken before any rewind, so a location replayed to its previous value
		// is not reported as a change.
		int oldX = bounds.x;
		int oldY = bounds.y;
		if (currentFrame >= frame) {
			scoreFrame = beginFrame - 1;
			scanPos = scoreStart;
			scoreX = 0;
			scoreY = 0;
			if (bPuppet == false) {
				if (!changedProps[Rect]) {
					bounds.x = bounds.y = 0;
				}
				if (!changedProps[BackColor]) {
					backColor = Color.white;
				}
				if (!changedProps[ForeColor]) {
					foreColor = Color.black;
				}
				if (!changedProps[Ink])
					ink = COPY;
				if (!changedProps[Stretch])
					bStretch = false;
				if (!changedProps[Blend])
					blend = 0;
				if (!changedProps[Thickness])
					thickness = 0;
				if (!changedProps[MemberNum]) {
					castNum = initialCastNum;
					memberNum = initialMemberNum;
				}
			}
		}
		currentFrame = frame;
		// Property tokens for a frame precede the frame-advance token that lifts scoreFrame to
		// that frame, and the loop stops once scoreFrame reaches frame. For example, going from
		// scoreFrame 4 to frame 5 applies tokens until a byte 0x01 moves scoreFrame to 5.
		while (scoreFrame < frame && scanPos < scoreEnd) {
			int nextByte = readScoreByte() & 0xff;
			boolean bChanged = false;
			switch(nextByte & 0xf0) {
				// High nibble 0 to 3 advances scoreFrame by the low six bits, so 0x03 skips ahead
				// 3 frames.
				case 0x00 :
				case 0x10 :
				case 0x20 :
				case 0x30 :
					{
						scoreFrame += nextByte & 0x3f;
						break;
					}
				// 0x40–0x5f add 2n and then fall through to subtract n, a net +n, while 0x60–0x7f
				// subtract n. So 0x45 moves scoreX by +5 and 0x65 by -5.
				case 0x40 :
				case 0x50 :
					{
						scoreX += 2 * (nextByte & 0x1f);
						// fall through to the subtraction below
					}
				case 0x60 :
				case 0x70 :
					{
						scoreX -= nextByte & 0x1f;
						// scoreX keeps the delta even when bounds is not updated, so later
						// relative tokens stay consistent with the score.
						if (bPuppet || (changedProps[Rect])) {
							break;
						}
						bounds.x = scoreX;
						if (oldX != bounds.x)
							bChanged = true;
						break;
					}
				// Same relative scheme as above, applied to y.
				case 0x80 :
				case 0x90 :
					{
						scoreY += 2 * (nextByte & 0x1f);
						// fall through to the subtraction below
					}
				case 0xa0 :
				case 0xb0 :
					{
						scoreY -= nextByte & 0x1f;
						if (bPuppet || changedProps[Rect])
							break;
						bounds.y = scoreY;
						if (oldY != bounds.y)
							bChanged = true;
						break;
					}
				// Packs a 10-bit width and a 9-bit height into three bytes: width = (token low 3
				// bits << 7) | (second byte >> 1), and height = (second byte bit 0 << 8) | third
				// byte. Example: 0xC1 0x64 0x20 gives width 128 | 50 = 178 and height 32.
				case 0xc0 :
					{
						int scoreData = readScoreByte() & 0xff;
						int sprData = readScoreByte() & 0xff;
						if (bPuppet || changedProps[Rect])
							break;
						if ((((nextByte & 7) << 7) | (scoreData >> 1) & 0x7f)
							!= bounds.width
							|| (((scoreData & 1) << 8) | sprData)
								!= bounds.height) {
							bounds.width = ((nextByte & 7) << 7)
								| ((scoreData >> 1) & 0x7f);
							bounds.height = ((scoreData & 1) << 8) | sprData;
							bChanged = true;
						}
						break;
					}
				// Absolute 11-bit coordinate with sign bit 0x08; 0xD0 sets x and 0xE0 sets y.
				// Example: 0xD9 0x10 gives (1 << 8) + 16 = 272, negated to x = -272.
				case 0xd0 :
				case 0xe0 :
					{
						int scoreData = readScoreByte() & 0xff;
						int sprData = ((nextByte & 7) << 8) + scoreData;
						if ((nextByte & 8) != 0)
							sprData = -sprData;
						if ((nextByte & 0xf0) == 0xd0) {
							scoreX = sprData;
							if (bPuppet || changedProps[Rect])
								break;
							bounds.x = scoreX;
							if (oldX != bounds.x)
								bChanged = true;
						} else {
							scoreY = sprData;
							if (bPuppet || changedProps[Rect])
								break;
							bounds.y = scoreY;
							if (oldY != bounds.y)
								bChanged = true;
						}
						break;
					}
				// Extended tokens are chosen by the low nibble. Those carrying large values use
				// readScoreInt, and colours take three bytes in R, G, B order.
				case 0xf0 :
					{
						switch(nextByte & 0xf) {
							// 0 takes a one-byte member number and 1 a variable-length one; both
							// apply only when the member is not script-owned.
							case 0 :
								{
									int memberSlot = readScoreByte() & 0xff;
									if (!bPuppet
										&& !changedProps[MemberNum]
										&& memberNum != memberSlot) {
										memberNum = memberSlot;
										bChanged = true;
									}
									break;
								}
							case 1 :
								{
									int memberSlot = readScoreInt();
									if (!bPuppet
										&& !changedProps[MemberNum]
										&& memberNum != memberSlot) {
										memberNum = memberSlot;
										bChanged = true;
									}
									break;
								}
							// The cast number shares the MemberNum override flag with the member
							// number.
							case 2 :
								{
									int castSlot = readScoreInt();
									if (!bPuppet
										&& !changedProps[MemberNum]
										&& castNum != castSlot) {
										castNum = castSlot;
										bChanged = true;
									}
									break;
								}
							// Advances scoreFrame by a variable-length count, which may exceed the
							// 63 of the one-byte form.
							case 3 :
								{
									scoreFrame += readScoreInt();
									break;
								}
							// 4 to 7 set absolute x, y, width and height. Width and height skip
							// the differs-check used by the 0xC0 token and always mark a change.
							case 4 :
								{
									scoreX = readScoreInt();
									if (bPuppet || changedProps[Rect])
										break;
									bounds.x = scoreX;
									if (oldX != bounds.x)
										bChanged = true;
									break;
								}
							case 5 :
								{
									scoreY = readScoreInt();
									if (bPuppet || changedProps[Rect])
										break;
									bounds.y = scoreY;
									if (oldY != bounds.y)
										bChanged = true;
									break;
								}
							case 6 :
								{
									int actualWidth = readScoreInt();
									if (bPuppet || changedProps[Rect])
										break;
									bounds.width = actualWidth;
									bChanged = true;
									break;
								}
							case 7 :
								{
									int actualHeight = readScoreInt();
									if (bPuppet || changedProps[Rect])
										break;
									bounds.height = actualHeight;
									bChanged = true;
									break;
								}
							// 8 and 9 switch stretch off and on, unless stretch is script-owned.
							case 8 :
								{
									if (bStretch
										&& !bPuppet
										&& !changedProps[Stretch]) {
										bStretch = false;
										bChanged = true;
									}
									break;
								}
							case 9 :
								{
									if (!bStretch
										&& !bPuppet
										&& !changedProps[Stretch]) {
										bStretch = true;
										bChanged = true;
									}
									break;
								}
							// 10 and 11 also push the new colour to textArea when one exists.
							case 10 :
								{
									int newBackCol =
										((readScoreByte() & 0xff) << 16)
											| ((readScoreByte() & 0xff) << 8)
											| (readScoreByte() & 0xff);
									if (bPuppet || changedProps[BackColor])
										break;
									backColor = new Color(newBackCol);
									bChanged = true;
									if (textArea != null) {
										textArea.setBackground(backColor);
									}
									break;
								}
							case 11 :
								{
									int newForeColor =
										((readScoreByte() & 0xff) << 16)
											| ((readScoreByte() & 0xff) << 8)
											| (readScoreByte() & 0xff);
									if (bPuppet || changedProps[ForeColor])
										break;
									foreColor = new Color(newForeColor);
									bChanged = true;
									if (textArea != null) {
										textArea.setForeground(foreColor);
									}
									break;
								}
							// 12 to 14 read a single byte each for ink, blend and thickness.
							case 12 :
								{
									int newInk = readScoreByte();
									if (bPuppet)
										break;
									if (!changedProps[Ink]) {
										ink = (byte)newInk;
										bChanged = true;
									}
									break;
								}
							case 13 :
								{
									int newBlend = readScoreByte();
									if (bPuppet)
										break;
									if (!changedProps[Blend]) {
										blend = (byte)newBlend;
										bChanged = true;
									}
									break;
								}
							case 14 :
								{
									int newThickness = readScoreByte();
									if (bPuppet)
										break;
									if (!changedProps[Thickness]) {
										thickness = newThickness;
										bChanged = true;
									}
									break;
								}
							case 15 :
								{
									System.err.println(
										"0xFF: unknown score token");
									break;
								}
						}
						break;
					}
				default :
					System.err.println("unknown score token");
					break;
			}
			changed |= bChanged;
		}
		// Calls syncText on the member selected by the final castNum and memberNum, whether or not
		// anything changed; refreshSprite is called only when some token changed a property.
		Member mem = movie.findMember(castNum, memberNum);
		if (mem != null) {
			mem.syncText();
		}
		if (changed)
			movie.refreshSprite(this);
	}

	/**
	 * getHeight and getWidth read drawBounds, while setHeight and setWidth write bounds, so the
	 * getters reflect a new size once assign has recomputed drawBounds.
	 */
	public int getHeight() {
		return drawBounds.height;
	}

	/**
	 * Turns stretch on as well, because assign uses bounds' size for bitmap members only when
	 * bStretch is set; both Rect and Stretch are flagged.
	 */
	public void setHeight(int height) {
		bounds.height = height;
		bStretch = true;
		markChanged(Rect);
		markChanged(Stretch);
	}

	/**
	 * Each pass reads at most 16384 bytes from movie.mediaStream into movie.mediaBuffer at offset
	 * __mediaBytesDownloaded and reports progress as a whole percent (50000 of 200000 bytes gives
	 * 25). The stream is closed and nulled once the count equals __mediaFileSize. movie.updateBlink(false)
	 * runs on every pass. Passes are 5 ms apart while downloading and 250 ms after completion, and
	 * an interrupt ends the thread.
	 */
	public void run() {
		boolean done = false;
		int maxChunkSize = 16384;
		while (true) {
			if (!done && movie.mediaStream != null) {
				try {
					try {
						// Limits each read by the space left in mediaBuffer as well as by the chunk size.
						int neededBytes =
							movie.mediaBuffer.length - movie.__mediaBytesDownloaded;
						if (neededBytes > maxChunkSize)
							neededBytes = maxChunkSize;
						int bytesRead =
							movie.mediaStream.read(
								movie.mediaBuffer,
								movie.__mediaBytesDownloaded,
								neededBytes);
						if (bytesRead != -1) {
							movie.__mediaBytesDownloaded += bytesRead;
							movie.streamStatus(
								(100 * movie.__mediaBytesDownloaded)
									/ movie.__mediaFileSize);
							if (movie.__mediaBytesDownloaded
								== movie.__mediaFileSize) {
								movie.mediaStream.close();
								movie.mediaStream = null;
								done = true;
							}
						}
					} catch (IOException e) {
						// A read failure closes the stream, and if closing fails too, the outer
						// catch still nulls mediaStream. done stays false, so the loop keeps running at 5
						// ms, but with mediaStream null no further reads occur.
						movie.mediaStream.close();
						movie.mediaStream = null;
					}
				} catch (IOException ie) {
					movie.mediaStream = null;
				}
			}
			movie.updateBlink(false);
			try {
				if (done)
					Thread.sleep(250);
				else
					Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public int getConstraint() {
		return movie.constraint[channel];
	}

	/**
	 * Stored in the movie's per-channel table and flagged under index 0, which readFrame never
	 * consults.
	 */
	public void setConstraint(int constraint) {
		movie.constraint[channel] = constraint;
		markChanged(0);
	}

	/**
	 * For bitmap members, r is the drawn rectangle and bounds receives the registration location.
	 * The regPoint offset, scaled to r's size, is added so that assign's stretched branch subtracts it
	 * again. Example: regPoint.x 10, member width 20, r.x 50 and r.width 40 give bounds.x = 50 + 10 * 40
	 * / 20 = 70, and assign yields 70 - 20 = 50. Zero member sizes skip the scaling, avoiding
	 * division by zero.
	 */
	public void setRect(Rectangle r) {
		if (m != null && m.type == Member.BITMAP) {
			bounds.width = r.width;
			bounds.height = r.height;
			if (m.width != 0)
				bounds.x = r.x + ((m.regPoint.x * bounds.width) / m.width);
			else
				bounds.x = r.x - m.regPoint.x;
			if (m.height != 0)
				bounds.y = r.y + (m.regPoint.y * bounds.height / m.height);
			else
				bounds.y = r.y - m.regPoint.y;
		} else {
			// Other members take r directly with negative sizes normalised, so (50, 0, -20, 10)
			// becomes (30, 0, 20, 10).
			bounds.x = r.x;
			bounds.y = r.y;
			bounds.width = r.width;
			bounds.height = r.height;
			if (bounds.width < 0) {
				bounds.x += bounds.width;
				bounds.width = -bounds.width;
			}
			if (bounds.height < 0) {
				bounds.y += bounds.height;
				bounds.height = -bounds.height;
			}
		}
		bStretch = true;
		markChanged(Rect);
		markChanged(Stretch);
	}

	/**
	 * Returns a new Rectangle, so changes by the caller do not touch drawBounds.
	 */
	public Rectangle getRect() {
		return new Rectangle(
			drawBounds.x,
			drawBounds.y,
			drawBounds.width,
			drawBounds.height);
	}

	public Member getMember() {
		return movie.findMember(castNum, memberNum);
	}

	/**
	 * When either the new or the old member has type above 6, this object is removed from movie.spriteList
	 * and movie.drawList. A fresh sprite replaces it, built by mem.createSprite or as a plain Sprite for
	 * null. The replacement takes over this sprite's score position, properties and channel, and
	 * is then passed to movie.addSprite and movie.refreshSprite. Otherwise only castNum, memberNum and the member
	 * script change here, and assign refreshes m from them.
	 */
	public void setMember(Member mem) {
		Sprite s1;
		Member oldMember = movie.findMember(castNum, memberNum);
		if (oldMember == mem)
			return;
		if ((mem != null && mem.type > Member.TRANSITION)
			|| (oldMember != null && oldMember.type > Member.TRANSITION)) {
			movie.spriteList.removeElement(this);
			movie.drawList.removeElement(this);
			if (mem != null) {
				s1 = mem.createSprite();
				s1.castNum = mem.castNumber;
				s1.memberNum = mem.memberNumber;
				memberScript =
					resolveScript(mem.castNumber, mem.memberNumber);
				memberScriptEvents = eventMaskOf(memberScript);
			}
			else {
				s1 = new Sprite();
				s1.castNum = s1.memberNum = 0;
				s1.m = null;
				memberScript = null;
				memberScriptEvents = 0;
			}
			// bounds, drawBounds, changedProps and behaviors are assigned by reference, so the
			// replacement shares those objects with this sprite.
			s1.backColor = backColor;
			s1.beginFrame = beginFrame;
			s1.blend = blend;
			s1.bounds = bounds;
			s1.bPuppet = bPuppet;
			s1.bStretch = bStretch;
			s1.drawBounds = drawBounds;
			s1.endFrame = endFrame;
			s1.scoreEnd = scoreEnd;
			s1.initialCastNum = initialCastNum;
			s1.initialMemberNum = initialMemberNum;
			s1.foreColor = foreColor;
			s1.ink = ink;
			s1.scoreFrame = scoreFrame;
			s1.currentFrame = currentFrame;
			s1.m = mem;
			s1.movie = movie;
			s1.scanPos = scanPos;
			s1.changedProps = changedProps;
			s1.scoreX = scoreX;
			s1.scoreY = scoreY;
			s1.scoreIndex = scoreIndex;
			s1.scoreStart = scoreStart;
			s1.thickness = thickness;
			s1.channel = channel;
			s1.drawOrder = drawOrder;
			s1.behaviors = behaviors;
			s1.behaviorEvents = behaviorEvents;
			s1.memberScript = memberScript;
			s1.memberScriptEvents = memberScriptEvents;
			// Behavior instances, the member script's too, keep a back-reference in __s; pointing
			// it at the replacement makes their later sprite access reach the new object.
			if (memberScript instanceof Behavior)
				((Behavior)memberScript).__s = s1;
			if (s1.behaviors != null) {
				for (int i = 0; i < s1.behaviors.length; i++) {
					if (s1.behaviors[i] != null
						&& s1.behaviors[i] instanceof Behavior) {
						((Behavior)s1.behaviors[i]).__s = s1;
					}
				}
			}
			movie.addSprite(s1);
			movie.refreshSprite(s1);
		} else {
			if (mem != null) {
				castNum = mem.castNumber;
				memberNum = mem.memberNumber;
				memberScript =
					resolveScript(mem.castNumber, mem.memberNumber);
				memberScriptEvents = eventMaskOf(memberScript);
			} else {
				castNum = memberNum = 0;
				memberScript = null;
				memberScriptEvents = 0;
			}
		}
		// The flag is set through this sprite, but a replacement sees it too because the
		// changedProps array is shared.
		markChanged(MemberNum);
	}

	/**
	 * Converts the stored byte back to 0–100. setBlend(100) stores 0, giving (255 - 0) * 100 / 255
	 * = 100, and setBlend(50) stores 127, giving (255 - 127) * 100 / 255 = 50.
	 */
	public int getBlend() {
		return ((255 - (blend & 0xff)) * 100) / 255;
	}

	public void setBlend(int blend) {
		this.blend = (byte)(((100 - blend) * 255) / 100);
		markChanged(Blend);
	}

	/**
	 * Acts only for event code 2048. caret is first clamped to the text length textLength. The text is copied
	 * into an array one slot longer so an insertion fits, then written back with setText, and
	 * movie.refreshSpritesOfMember is called for this member.
	 */
	protected void typeKey(int what, char key) {
		if (what == 2048) {
			int l = m.textLength;
			if (m.caret > l)
				m.caret = l;
			char[] tmp = new char[l + 1];
			System.arraycopy(m.textChars, 0, tmp, 0, l);
			switch(key) {
				case '\n' :
					return;
				// Backspace shifts the tail left over the character before caret, so "abc" with caret 1
				// becomes "bc" with caret 0.
				case '\b' :
					{
						if (l > 0 && m.caret > 0) {
							System.arraycopy(tmp, m.caret, tmp, m.caret - 1, l - m.caret);
							l--;
							if (m.caret > 0)
								m.caret--;
						}
						break;
					}
				// Delete removes the character at caret and leaves caret in place.
				case '\177' :
					if (l > 0 && m.caret < l) {
						System.arraycopy(tmp, m.caret + 1, tmp, m.caret, l - m.caret - 1);
						l--;
					}
					break;
				// Tab returns without rewriting the text: focus is dropped and movie.findFocusSprite receives
				// the next channel.
				case '\t' :
					{
						if (what == 2048) {
							lostFocus();
							movie.findFocusSprite(channel + 1);
							return;
						}
						break;
					}
				case Event.HOME :
					m.caret = 0;
					break;
				case Event.END :
					m.caret = l;
					break;
				case Event.LEFT :
					if (m.caret > 0) {
						m.caret--;
					}
					break;
				case Event.RIGHT :
					if (m.caret < l) {
						m.caret++;
					}
					break;
				// For example, inserting 'x' into "abc" at caret 1 gives "axbc" with caret 2.
				default :
					{
						// make room in desired location
						System.arraycopy(tmp, m.caret, tmp, m.caret + 1, l - m.caret);
						// assign character to location in copy
						tmp[m.caret] = key;
						l++;
						// iterate cursor location by one
						m.caret++;
						break;
					}
			}
			m.setText(new String(tmp, 0, l));
			movie.refreshSpritesOfMember(castNum, memberNum);
		}
	}

	/**
	 * True when any bit of which is set in either the behavior mask or the member-script mask.
	 */
	protected boolean hasEvent(int which) {
		return ((behaviorEvents | memberScriptEvents | 0) & which) != 0;
	}

	/**
	 * Undoes assign's per-member setup. Sound members get flagChannel with the same -channel - 1 value that
	 * assign passed to playSound. Field members have the text area removed from the movie and from
	 * m.textAreas.
	 */
	public void unassign() {
		if (m != null) {
			if (m.type == Member.SOUND) {
				m = movie.findMember(castNum, memberNum);
				if (m != null) {
					m.flagChannel(-channel - 1);
				}
			}
			else if(m.type == Member.FIELD) {
				if(textArea != null) {
					movie.remove(textArea);
					m.textAreas.removeElement(textArea);
					textArea = null;
				}
			}
		}
	}

	/**
	 * The returned byte is signed, so callers mask it with 0xff where they need 0–255.
	 */
	byte readScoreByte() {
		return movie.mediaBuffer[scanPos++];
	}

	public boolean getPuppet() {
		return bPuppet;
	}

	/**
	 * Goes through movie.puppetSprite; bPuppet is not written here.
	 */
	public void setPuppet(boolean bPuppet) {
		movie.puppetSprite(channel, bPuppet);
	}

	/**
	 * Behavior objects report __methodsImplemented and Member scripts report extraId; anything else,
	 * including null, yields no events.
	 */
	private int eventMaskOf(Object o) {
		if (o != null) {
			if (o instanceof Behavior)
				return ((Behavior)o).__methodsImplemented;
			if (o instanceof Member)
				return ((Member)o).extraId;
		}
		return 0;
	}

	public int getType() {
		return 0x10;
	}

	public void setType(int type) {
		// the sprite type is fixed; the value is ignored
	}

	public Object[] getBehaviorList() {
		return behaviors;
	}

	/**
	 * Recomputes the combined mask from scratch. Null entries are skipped, and a non-null entry
	 * with mask 0 sets hasUnmaskedBehavior.
	 */
	public void setBehaviorList(Object[] behaviors) {
		this.behaviors = behaviors;
		behaviorEvents = 0;
		hasUnmaskedBehavior = false;
		if (this.behaviors != null) {
			for (int i = 0; i < this.behaviors.length; i++) {
				if (this.behaviors[i] == null)
					continue;
				int newBehavior = eventMaskOf(this.behaviors[i]);
				if (newBehavior == 0)
					hasUnmaskedBehavior = true;
				behaviorEvents |= newBehavior;
			}
		}
		markChanged(0);
	}

	public int getWidth() {
		return drawBounds.width;
	}

	public void setWidth(int width) {
		bounds.width = width;
		bStretch = true;
		markChanged(Rect);
		markChanged(Stretch);
	}

	public byte getInk() {
		return ink;
	}

	public void setInk(int ink) {
		this.ink = (byte)ink;
		markChanged(Ink);
	}

	/**
	 * Parses the header at movie offset chunkStart(mScoreIndex), chunkSize(mScoreIndex) bytes long: channel byte,
	 * begin frame, duration (endFrame = begin + duration), initial cast and member numbers,
	 * behavior count, then a cast and member pair per behavior. It then resolves scripts, records
	 * where frame tokens start and applies the first frame. With newProps false, the existing
	 * changedProps array and its overrides are kept, so that array must already exist.
	 */
	protected void initialize(
		int mScoreIndex,
		DirectorMovie window,
		boolean newProps) {
		movie = window;
		if(newProps) {
			changedProps = new boolean[15];
			for(int i = 0; i < changedProps.length; i++)
				changedProps[i] = false;
		}
		scoreIndex = mScoreIndex;
		if (mScoreIndex != -1) {
			scanPos = movie.chunkStart(mScoreIndex);
			scoreEnd = scanPos + movie.chunkSize(mScoreIndex);
			channel = readScoreByte();
			drawOrder = channel;
			beginFrame = readScoreInt();
			endFrame = beginFrame + readScoreInt();
			initialCastNum = readScoreInt();
			initialMemberNum = readScoreInt();
			int behaviorCnt = readScoreInt();
			behaviorEvents = 0;
			hasUnmaskedBehavior = false;
			if (behaviorCnt > 0) {
				behaviors = new Object[behaviorCnt];
				int a = 0;
				// Java evaluates the two arguments left to right, so the cast number is read
				// before the member number. Unresolvable entries are skipped and the array trimmed
				// afterwards, so 3 entries with one missing leave length 2. __initializeBehavior
				// still receives the score-list index i, not the compacted one.
				for (int i = 0; i < behaviorCnt; i++) {
					Object o =
						resolveScript(readScoreInt(), readScoreInt());
					if (o == null)
						continue;
					behaviors[a++] = o;
					if (o instanceof Behavior)
						movie.__initializeBehavior(
							mScoreIndex,
							i,
							(Behavior)o);
					int newBehavior = eventMaskOf(o);
					if (newBehavior == 0)
						hasUnmaskedBehavior = true;
					behaviorEvents |= newBehavior;
				}
				if (a != behaviorCnt) {
					Object[] trimmed = new Object[a];
					System.arraycopy(behaviors, 0, trimmed, 0, a);
					behaviors = trimmed;
				}
			}
			else
				behaviors = null;
			// readFrame rewinds to this point, so the header is never read again.
			scoreStart = scanPos;
			if (bPuppet == false) {
				castNum = initialCastNum;
				memberNum = initialMemberNum;
				m = movie.findMember(castNum, memberNum);
				if (m != null) {
					memberScript =
						resolveScript(castNum, memberNum);
					memberScriptEvents = eventMaskOf(memberScript);
				}
			}
			// One before the first frame, so readFrame(beginFrame) enters its loop and applies
			// that frame's tokens.
			scoreFrame = beginFrame - 1;
			// Field members with frameType 2 get a text area, which assign adds to the movie.
			if(m != null && m.type == Member.FIELD && m.frameType == 2) {
				textArea = new SpecialTextArea(movie);
			}
			readFrame(beginFrame);
		}
	}

	public int getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(int memberNum) {
		setMember(movie.findMember(castNum, memberNum));
	}

	// used for determining contact
	private boolean overlapsOpaque(Sprite s2) {
		// Walks the overlap of the two drawBounds row by row, indexing each member's pixels as a
		// row-major array as wide as its drawBounds. o1Left and o2Left hold vertical offsets and
		// o1Top and o2Top horizontal ones. Example: this at (10,10,20,20) and s2 at (20,15,20,20)
		// overlap in (20,15,10,15), so row 0 starts at index 5 * 20 + 10 = 110 here and at 0 in
		// s2. Returns true at the first pixel whose top byte is 0xff in both.
		if (s2.bStretch || bStretch)
			return true;
		Rectangle thisRect = drawBounds;
		Rectangle otherRect = s2.drawBounds;
		Rectangle intersectRect = thisRect.intersection(otherRect);
		int o1Left = 0;
		int o1Top = 0;
		int o2Left = 0;
		int o2Top = 0;
		o1Left = intersectRect.y;
		o1Left -= thisRect.y;
		o1Top = intersectRect.x;
		o1Top -= thisRect.x;
		o2Left = intersectRect.y;
		o2Left -= otherRect.y;
		o2Top = intersectRect.x;
		o2Top -= otherRect.x;
		int[] o1Pix = m.pixels;
		int[] o2Pix = s2.m.pixels;
		for (int y = 0; y < intersectRect.height; y++) {
			int p1 = ((o1Left + y) * thisRect.width + o1Top);
			int p2 = ((o2Left + y) * otherRect.width + o2Top);
			for (int x = 0; x < intersectRect.width; x++) {
				if ((o2Pix[x + p2] & 0xff000000) == 0xff000000
					&& (o1Pix[x + p1] & 0xff000000) == 0xff000000) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Branches on m.type: 3 draws shapes chosen by stype, 2 draws the image from getCustomImage, and 4 draws text
	 * fields, while other values draw nothing. Everything is placed by drawBounds, so assign must
	 * have run for it to reflect current values.
	 */
	public void draw(Graphics g) {
		if (m == null)
			return;
		int k;
		// Draw shapes
		if (m.type == Member.SHAPE) {
			// With equal colours under background-transparent ink nothing is drawn at all.
			if (foreColor.getRGB() == backColor.getRGB()
				&& ink == Sprite.BACKGROUND_TRANSPARENT)
				return;
			g.setColor(foreColor);
			switch(m.stype) {

				case Member.ROUND_RECT :
					{
						// When shapeParam is 0xf the fill uses backColor and is skipped under
						// background-transparent ink; otherwise it is filled in foreColor.
						if (m.bFilled) {
							if (m.shapeParam == 0xf) {
								if (ink != Sprite.BACKGROUND_TRANSPARENT) {
									g.setColor(backColor);
									g.fillRoundRect(
										drawBounds.x,
										drawBounds.y,
										drawBounds.width,
										drawBounds.height,
										24,
										24);
									g.setColor(foreColor);
								}
							} else {
								g.fillRoundRect(
									drawBounds.x,
									drawBounds.y,
									drawBounds.width,
									drawBounds.height,
									24,
									24);
							}
						}
						// The outline is thickness nested rectangles, each inset one more pixel.
						// Thickness 3 draws at insets 0, 1 and 2, with sizes shrinking by 2k + 1.
						for (k = 0; k < thickness; k++) {
							g.drawRoundRect(
								drawBounds.x + k,
								drawBounds.y + k,
								drawBounds.width - 2 * k - 1,
								drawBounds.height - 2 * k - 1,
								24,
								24);
						}
						break;
					}
				case Member.RECT :
					{
						if (m.bFilled) {
							if (m.shapeParam == 0xf) {
								if (ink != Sprite.BACKGROUND_TRANSPARENT) {
									g.setColor(backColor);
									g.fillRect(
										drawBounds.x,
										drawBounds.y,
										drawBounds.width,
										drawBounds.height);
									g.setColor(foreColor);
								}
							} else {
								g.fillRect(
									drawBounds.x,
									drawBounds.y,
									drawBounds.width,
									drawBounds.height);
							}
						}
						for (k = 0; k < thickness; k++) {
							g.drawRect(
								drawBounds.x + k,
								drawBounds.y + k,
								drawBounds.width - 2 * k - 1,
								drawBounds.height - 2 * k - 1);
						}
						break;
					}
				case Member.OVAL :
					if (m.bFilled) {
						if (m.shapeParam == 0xf) {
							if (ink != Sprite.BACKGROUND_TRANSPARENT) {
								g.setColor(backColor);
								g.fillOval(
									drawBounds.x,
									drawBounds.y,
									drawBounds.width - 1,
									drawBounds.height - 1);
								g.setColor(foreColor);
							}
						} else {
							g.fillOval(
								drawBounds.x,
								drawBounds.y,
								drawBounds.width - 1,
								drawBounds.height - 1);
						}
					}
					// Oval rings shrink by 2k + 2 per step, one pixel more than rectangles.
					for (k = 0; k < thickness; k++) {
						g.drawOval(
							drawBounds.x + k,
							drawBounds.y + k,
							drawBounds.width - 2 * k - 2,
							drawBounds.height - 2 * k - 2);
					}
					break;
				case Member.LINE :
					{
						// LINE draws the top-left to bottom-right diagonal, widened by moving one
						// endpoint of each of two lines k pixels per step; CROSS_LINE does the same for
						// the bottom-left to top-right diagonal.
						for (k = 0; k < thickness; k++) {
							g.drawLine(
								drawBounds.x + k,
								drawBounds.y,
								drawBounds.x + drawBounds.width - 1,
								drawBounds.y + drawBounds.height - k - 1);
							g.drawLine(
								drawBounds.x,
								drawBounds.y + k,
								drawBounds.x + drawBounds.width - k - 1,
								drawBounds.y + drawBounds.height - 1);
						}
						break;
					}
				case Member.CROSS_LINE :
					{
						for (k = 0; k < thickness; k++) {
							g.drawLine(
								drawBounds.x + k,
								drawBounds.y + drawBounds.height - 1,
								drawBounds.x + drawBounds.width - 1,
								drawBounds.y + k);
							g.drawLine(
								drawBounds.x,
								drawBounds.y + drawBounds.height - k - 1,
								drawBounds.x + drawBounds.width - k - 1,
								drawBounds.y);
						}
						break;
					}
			}
		}
		// Draw bitmaps
		if (m.type == Member.BITMAP) {
			// getCustomImage receives ink, colours, blend and stretch. Its image is scaled only when the
			// sprite is stretched and drawBounds differs from the member's own size.
			if (m.load()) {
				Image off_Image =
					m.getCustomImage(
						ink,
						foreColor,
						backColor,
						blend,
						bStretch);
				if (off_Image != null) {
					if (bStretch) {
						if (drawBounds.width != m.width
							|| drawBounds.height != m.height)
							g.drawImage(
								off_Image,
								drawBounds.x,
								drawBounds.y,
								drawBounds.width,
								drawBounds.height,
								null);
						else
							g.drawImage(
								off_Image,
								drawBounds.x,
								drawBounds.y,
								null);
					} else
						g.drawImage(
							off_Image,
							drawBounds.x,
							drawBounds.y,
							null);
				}
			} else {
				// When the member does not load and DirectorMovie.outlineUnloadedMembers is set, a red outline marks
				// where it would be.
				if (DirectorMovie.outlineUnloadedMembers) {
					g.setColor(Color.red);
					g.drawRect(
						drawBounds.x,
						drawBounds.y,
						drawBounds.width - 1,
						drawBounds.height - 1);
				}
			}
		}
		// Draw text fields
		if (m.type == Member.FIELD) {
			if (m.load()) {
				// Draw border
				if (m.memberBorder != 0) {
					g.setColor(Color.black);
					for (k = 0; k < m.memberBorder; k++) {
						g.drawRect(
							drawBounds.x + k,
							drawBounds.y + k,
							drawBounds.width - 2 * k - 1,
							drawBounds.height - 2 * k - 1);
					}
				}
				// Draw background
				if (ink != BACKGROUND_TRANSPARENT) {
					if (m.backColor
						!= null)
						g.setColor(m.backColor);
					else
						g.setColor(Color.black);
					g.fillRect(
						drawBounds.x + m.memberBorder,
						drawBounds.y + m.memberBorder,
						drawBounds.width - 2 * m.memberBorder,
						drawBounds.height - 2 * m.memberBorder);
				}
				// draw text
				g.setColor(m.foreColor);
				g.setFont(m.font);
				// set clipping to start 0 pixels from border.
				g.clipRect(
					drawBounds.x + m.memberBorder,
					drawBounds.y + m.memberBorder,
					drawBounds.width - 2 * m.memberBorder,
					drawBounds.height - 2 * m.memberBorder);
				m.drawString(g, drawBounds);
				// Draw cursor
				if (focused) {
					// Cursor x is the width of caret characters from lineBreaks[0], capped one pixel inside
					// the inner width. blinkRect receives a vertical segment whose third and fourth
					// values are the end x and end y, not a width and height, and lostFocus clears
					// it.
					int l2 = 0;
					FontMetrics f = movie.getFontMetrics(m.font);
					if (m.lineBreaks.length > 0) {
						l2 = m.lineBreaks[0];
					}
					int width = f.charsWidth(m.textChars, l2, m.caret);
					// constrain width total string length is greater than bound.
					if (width >= drawBounds.width - 2 * m.memberBorder)
						width = drawBounds.width - 2 * m.memberBorder - 1;
					movie.blinkColorOn = m.foreColor;
					movie.blinkColorOff = m.backColor;
					movie.blinkRect = new Rectangle(
						drawBounds.x + width + m.memberBorder,
						drawBounds.y + 2 + m.memberBorder,
						drawBounds.x + width + m.memberBorder,
						drawBounds.y + m.lineHeight - 4 + m.memberBorder);
				}
			} else {
				if (DirectorMovie.outlineUnloadedMembers) {
					g.setColor(Color.red);
					g.drawRect(
						drawBounds.x,
						drawBounds.y,
						drawBounds.width - 1,
						drawBounds.height - 1);
				}
			}
		}
	}

	public int getForeColor() {
		return foreColor.getRGB();
	}

	public void setForeColor(int foreColor) {
		this.foreColor = new Color(foreColor);
		markChanged(ForeColor);
	}

	/**
	 * The point must lie inside drawBounds, with the right and bottom edges excluded. For
	 * matte-ink bitmap members it is then mapped to the bitmap's size and rejected where pixels's top
	 * byte is 0. Example: drawBounds (100,100,200,100), bitmap 100x50 and point (150,120) give x =
	 * 50 * 100 / 200 = 25 and y = 20 * 50 / 100 = 10, so index 25 + 10 * 100 = 1025 is tested.
	 */
	public boolean containsPoint(Point pt) {
		boolean bReturn = false;
		bReturn = drawBounds.inside(pt.x, pt.y);
		if (m != null
			&& m.type == Member.BITMAP
			&& bReturn
			&& ink == Sprite.MATTE) {
			int x = pt.x - drawBounds.x;
			int y = pt.y - drawBounds.y;
			if (drawBounds.width != 0)
				x = (x * m.width) / drawBounds.width; // scale
			if (drawBounds.height != 0)
				y = (y * m.height) / drawBounds.height;
			if (m.pixels != null)
				if ((m.pixels[x + y * (m.width)] & 0xff000000)
					== 0)
					bReturn = false;
		}
		return bReturn;
	}

	/**
	 * Setting scoreIndex to -1 also makes every later readFrame return at once.
	 */
	public void clearBehaviors() {
		behaviorEvents = 0;
		behaviors = null;
		hasUnmaskedBehavior = false;
		scoreIndex = -1;
	}

	public boolean getEditable() {
		if (m != null && m.type == Member.FIELD)
			return focused;
		return false;
	}

	/**
	 * Acts only for field members, moving focus through movie.findFocusSprite with this channel.
	 */
	public void setEditable(boolean bEditable) {
		if (m != null && m.type == Member.FIELD)
			movie.findFocusSprite(channel);
	}

	public boolean getVisible() {
		return movie.bVisible[channel];
	}

	public int getTop() {
		return drawBounds.y;
	}

	/**
	 * Visibility lives in movie.bVisible by channel and is flagged under index 0.
	 */
	public void setVisible(boolean bVisible) {
		movie.bVisible[channel] = bVisible;
		markChanged(0);
	}

	/**
	 * Reloads m from castNum and memberNum and derives drawBounds. Shapes use bounds as is,
	 * and sounds get an empty rectangle and are registered with playSound. A bitmap subtracts the regPoint point,
	 * scaled to bounds' size when stretched, and a field sizes from fieldWidth and fieldHeight plus the border on both
	 * sides. Example for a bitmap with regPoint (10, 5), member 20x10 and bounds (100, 100, 40, 20):
	 * stretched gives (80, 90, 40, 20), unstretched (90, 95, 20, 10).
	 */
	public void assign() {
		m = movie.findMember(castNum, memberNum);
		if (m == null)
			return;
		m.load();
		if (m.type == Member.SHAPE)
			drawBounds.reshape(
				bounds.x,
				bounds.y,
				bounds.width,
				bounds.height);
		if (m.type == Member.SOUND) {
			if (assigned)
				unassign();
			drawBounds.reshape(0, 0, 0, 0);
			m.playSound(-channel - 1, false);
			assigned = true;
		}
		if (m.type == Member.BITMAP) {
			if (bStretch) {
				int l1 = 0, l2 = 0;
				if (m.height != 0)
					l2 = (m.regPoint.y * bounds.height) / m.height;
				if (m.width != 0)
					l1 = (m.regPoint.x * bounds.width) / m.width;
				drawBounds.reshape(
					bounds.x - l1,
					bounds.y - l2,
					bounds.width,
					bounds.height);
			} else
				drawBounds.reshape(
					bounds.x - m.regPoint.x,
					bounds.y - m.regPoint.y,
					m.width,
					m.height);
		}
		if(m.type == Member.FIELD) {
			drawBounds.reshape(bounds.x, bounds.y, m.fieldWidth+2*m.memberBorder, m.fieldHeight+2*m.memberBorder);
			// The text area is placed in movie coordinates shifted by the movie's insets and
			// seeded with the member's text and font and the sprite's colours; unassign undoes the
			// add.
			if(textArea != null) {
				m.textAreas.addElement(textArea);
				movie.add(textArea);
				Insets i = movie.insets();
				textArea.reshape(i.left+drawBounds.x, i.top+drawBounds.y, drawBounds.width, drawBounds.height);
				textArea.setEditable(m.editable);
				textArea.setForeground(foreColor);
				textArea.setBackground(backColor);
				textArea.setFont(m.font);
				textArea.setText(m.textChars == null ? "" : new String(m.textChars));
			}
		}
	}

	/**
	 * Checks only the perimeter of the overlap, its top and bottom rows and left and right columns
	 * in s2's pixels, returning true at the first pixel whose top byte equals c (0 or 0xff000000 from
	 * the callers). A zero-size s2 counts as a match and an empty overlap as none. For a stretched
	 * s2, both rectangles are first scaled by member size over drawn size, so x 40 with drawn
	 * width 200 and bitmap width 100 becomes 20.
	 */
	private boolean hasPixelMatch(Sprite s2, int c) {
		Rectangle a = new Rectangle(), b = new Rectangle();
		if (s2.drawBounds.width == 0 || s2.drawBounds.height == 0) {
			return true;
		}
		if (s2.bStretch) {
			b.x =
				(int) (s2.drawBounds.x
					* s2.m.width
					/ s2.drawBounds.width
					+ 0.5);
			b.y =
				(int) (s2.drawBounds.y
					* s2.m.height
					/ s2.drawBounds.height
					+ 0.5);
			b.width = s2.m.width;
			b.height = s2.m.height;
			a.x =
				(int) (drawBounds.x
					* s2.m.width
					/ s2.drawBounds.width
					+ 0.5);
			a.y =
				(int) (drawBounds.y
					* s2.m.height
					/ s2.drawBounds.height
					+ 0.5);
			a.width =
				(int) (drawBounds.width
					* s2.m.width
					/ s2.drawBounds.width
					+ 0.5);
			a.height =
				(int) (drawBounds.height
					* s2.m.height
					/ s2.drawBounds.height
					+ 0.5);
		} else {
			a = drawBounds;
			b = s2.drawBounds;
		}
		Rectangle overlap = b.intersection(a);
		if (overlap.height == 0 || overlap.width == 0)
			return false;

		// Offsets are relative to b, so each row of pixels starts at row * b.width.
		int startY = overlap.y - b.y;
		int endY = startY + overlap.height - 1;
		int startX = overlap.x - b.x;
		int endX = startX + overlap.width - 1;
		// Check the perimeter of the overlap
		int startRow = startY * b.width;
		int endRow = endY * b.width;
		for (int i = startX; i <= endX; i++) {
			if ((s2.m.pixels[startRow + i] & 0xff000000) == c)
				return true;
			if ((s2.m.pixels[endRow + i] & 0xff000000) == c)
				return true;
		}
		for (int i = startY; i <= endY; i++) {
			if ((s2.m.pixels[startX + i * b.width] & 0xff000000) == c)
				return true;
			if ((s2.m.pixels[endX + i * b.width] & 0xff000000) == c)
				return true;
		}
		return false;
	}

	// used for determining contact
	private boolean coversOpaque(Sprite s2) {
		// Follows the same walk as overlapsOpaque but fails at the first pixel that is opaque here
		// and fully transparent in s2. True therefore means every opaque pixel of this sprite in
		// the overlap lands on a pixel of s2 that is not fully transparent. Stretch on either side
		// returns true at once.
		if (s2.bStretch || bStretch)
			return true;
		Rectangle thisRect = drawBounds;
		Rectangle otherRect = s2.drawBounds;
		Rectangle intersectRect = thisRect.intersection(otherRect);
		int o1Left = 0;
		int o1Top = 0;
		int o2Left = 0;
		int o2Top = 0;
		o1Left = intersectRect.y;
		o1Left -= thisRect.y;
		o1Top = intersectRect.x;
		o1Top -= thisRect.x;
		o2Left = intersectRect.y;
		o2Left -= otherRect.y;
		o2Top = intersectRect.x;
		o2Top -= otherRect.x;
		int[] o1Pix = m.pixels;
		int[] o2Pix = s2.m.pixels;
		for (int y = 0; y < intersectRect.height; y++) {
			int p1 = ((o1Left + y) * thisRect.width + o1Top);
			int p2 = ((o2Left + y) * otherRect.width + o2Top);
			for (int x = 0; x < intersectRect.width; x++) {
				if ((o1Pix[x + p1] & 0xff000000) == 0xff000000
					&& (o2Pix[x + p2] & 0xff000000) == 0) {
					return false;
				}
			}
		}
		return true;
	}

	public int getLeft() {
		return drawBounds.x;
	}

	/**
	 * If any behavior mask has the event, every behavior is called in order and the member script
	 * is skipped. Behavior objects are called directly, and Member entries go through
	 * movie.uberHandleAnEvent after movie.__s and spriteNum are set. The loop stops once movie.jumpPending
	 * turns from false to true during a call, or when a handler nulls behaviors. Otherwise the
	 * member script gets the event if its own mask matches.
	 */
	protected void dispatchEvent(int event) {
		if ((behaviorEvents & event) != 0) {
			for (int i = 0; i < behaviors.length; i++) {
				boolean bEventTaken = movie.jumpPending;
				if (behaviors[i] instanceof Behavior) {
					((Behavior)behaviors[i]).handleEvent(event);
				} else if (behaviors[i] instanceof Member) {
					movie.__s = this;
					movie.spriteNum = channel;
					movie.uberHandleAnEvent(
						(Member)behaviors[i],
						event);
				}
				if (bEventTaken == false
					&& movie.jumpPending) {
					return;
				}
				if (behaviors == null)
					return;
			}
			return;
		}
		if ((memberScriptEvents & event) != 0) {
			if (memberScript != null) {
				if (memberScript instanceof Behavior) {
					((Behavior)memberScript).handleEvent(event);
					return;
				} else if (memberScript instanceof Member) {
					movie.__s = this;
					movie.spriteNum = channel;
					movie.uberHandleAnEvent(
						(Member)memberScript,
						event);
				}
			}
		}
	}

	public int getLocH() {
		return bounds.x;
	}

	public void setLocH(int _x) {
		bounds.x = _x;
		constrainToSprite();
		markChanged(Rect);
	}

	/**
	 * Matches by exact class, so a subclass of the named class is not found. The first match wins,
	 * and an unknown name is printed and yields null.
	 */
	public Behavior findBehavior(String name) {
		if (behaviors != null) {
			try {
				Class k = Class.forName(name);
				for (int i = 0; i < behaviors.length; i++) {
					if (behaviors[i] instanceof Behavior) {
						Behavior behavior =
							(Behavior)behaviors[i];
						if (behavior.getClass() == k)
							return behavior;
					}
				}
			} catch (ClassNotFoundException e) {
				System.err.println(
					new StringBuffer()
						.append("class not found")
						.append(e.getMessage())
						.toString());
			}
		}
		return null;
	}

	public void setLocV(int _y) {
		bounds.y = _y;
		constrainToSprite();
		markChanged(Rect);
	}

	public int getLocV() {
		return bounds.y;
	}
}
