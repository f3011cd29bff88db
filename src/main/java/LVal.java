/*
 * Holds one dynamically typed script value as a tag byte plus payload fields, and provides the
 * conversions, parsing, type queries, comparisons and arithmetic that scripts apply to it. Factory
 * methods set the tag and one payload field. Most as-conversions read the field that matches the
 * tag and fall back to zero, an empty string, null or LVoid. Binary operations switch first on
 * this value's tag and then on the other operand's, so results can differ with operand order. List
 * and property operations here only return LVoid, zero or nothing; rect and point operands are
 * handed to their own methods or cast to LRect and LPoint.
 */
import java.awt.Point;
import java.awt.Rectangle;

public class LVal
{
  /**
   * Tag values kept in type; the tag picks the payload field in use: x for INTEGER and SPRITE,
   * doubleValue for DOUBLE, stringValue for STRING and SYMBOL, member for MEMBER and cObject for
   * COBJECT.
   */
  public static final byte NULL= 0;

  public static final byte INTEGER= 1;

  public static final byte STRING= 2;

  public static final byte DOUBLE= 3;

  public static final byte SPRITE= 4;

  public static final byte MEMBER= 5;

  public static final byte SYMBOL= 6;

  public static final byte LLIST= 7;

  public static final byte PLIST= 8;

  public static final byte RECT= 9;

  public static final byte POINT= 10;

  public static final byte COBJECT= 11;

  /**
   * Starts as NULL, so new LVal() with no factory call is a void value, which is how LVoid is
   * made.
   */
  byte type= NULL;

  int x;

  double doubleValue;

  String stringValue;

  Member member;

  Object cObject;

  /**
   * One shared instance returned as the no-result value by many methods here; its fields are not
   * final, so changing them would change what every holder of LVoid sees.
   */
  public static LVal LVoid= new LVal();

  public static String LEmptyString= "";

  /**
   * List and property operations at this level have empty bodies or return LVoid, whatever the
   * tag.
   */
  public void addAt(int pos, LVal val) { }

  public LVal addElement(LVal newVal)
  {
    return LVal.LVoid;
  }

  public LVal getLast()
  { return LVal.LVoid;
  }

  /**
   * Returns a new point at the origin whatever the tag, not a conversion of this value.
   */
  public Point asPoint()
  { return new Point(0, 0);
  }

  /**
   * Rectangle(0, 0) takes width and height, so this is an empty rectangle at the origin whatever
   * the tag.
   */
  public Rectangle asRect()
  { return new Rectangle(0, 0);
  }

  /**
   * A symbol returns this same instance rather than a copy, a string becomes a new symbol with the
   * same text, and every other tag yields LVoid.
   */
  public LVal asSymbol()
  { if (type == SYMBOL)
      return this;
    else if (type == STRING)
      return newLSymbol(stringValue);
    else return LVal.LVoid;
  }

  /**
   * This and asLList return a new empty list on each call, ignoring this value.
   */
  public PList asPList()
  { return new PList();
  }

  public LList asLList()
  { return new LList();
  }

  /**
   * A STRING hands back its own String object while a SYMBOL gets a fresh copy; numbers use Java's
   * formatting, so 3.0 gives "3.0" and 7 gives "7"; any other tag gives the empty string.
   */
  public String asString()
  { switch (type)
    { case STRING : return stringValue;
      case SYMBOL : return new String(stringValue);
      case INTEGER: return Integer.toString(x);
      case DOUBLE : return Double.toString(doubleValue);
    }
    return "";
  }

  /**
   * Parses literal text in a fixed order: empty text gives integer 0, a leading # gives a symbol
   * of the rest, text wrapped in double quotes gives the inner string, then an int parse and a
   * double parse are tried, and anything left is LVoid. Trying the int first keeps "12" an
   * INTEGER; " 12" fails parseInt because of the space, but Double.valueOf trims it, giving DOUBLE
   * 12.0.
   */
  public static LVal value(String ValName)
  { int len= ValName.length();
    if (len < 1)
      return newLInteger(0);
    if (ValName.substring(0, 1).equals("#"))
      return newLSymbol(ValName.substring(1));
    // len > 1 keeps a lone " from matching as both the opening and the closing quote.
    if (len > 1 && ValName.substring(0, 1).equals("\"") && ValName.substring(len-1, len).equals("\""))
      return newLString(ValName.substring(1, len-1));
    try
    { return newLInteger(Integer.parseInt(ValName)); }
    catch (NumberFormatException e)
    {}
    try
    { return newLDouble(Double.valueOf(ValName).doubleValue()); }
    catch (NumberFormatException e)
    {}
    return LVal.LVoid;
  }

  public static LVal newLSymbol(String value)
  { LVal val= new LVal();
    val.type= SYMBOL;
    val.stringValue= value;
    return val;
  }

  public static LVal newLString(String value)
  { LVal val= new LVal();
    val.type= STRING;
    val.stringValue= value;
    return val;
  }
  
  public static LVal newLInteger(int value)
  { LVal val= new LVal();
    val.type= INTEGER;
    val.x= value;
    return val;
  }

  public static LVal newLDouble(double value)
  { LVal val= new LVal();
    val.type= DOUBLE;
    val.doubleValue= value;
    return val;
  }

  /**
   * The tag is set to MEMBER even when movie.findMember gives back null, unlike the overload below, which
   * leaves a null member as a void value.
   */
  public static LVal newLMember(DirectorMovie movie, int castLib, int theMemberID)
  { LVal val= new LVal();
    val.type= MEMBER;
    val.member= movie.findMember(castLib, theMemberID);
    return val;
  }

  public static LVal newLMember(Member mem)
  {   LVal val= new LVal();
    if (mem != null)
    { val.type= MEMBER;
      val.member= mem;
    }
      return val;
  }

  public static LVal newLSprite(int number)
  { LVal val= new LVal();
    val.type= SPRITE;
    val.x= number;
    return val;
  }

  /**
   * Stores the sprite's channel field in x, the same slot that newLSprite(int) fills and asSprite reads
   * back.
   */
  public static LVal newLSprite(Sprite sprite)
    { LVal val= new LVal();
      val.type= SPRITE;
      val.x= sprite.channel;
      return val;
    }
  /**
   * Wraps any object, including null, under the COBJECT tag; asCObject returns it.
   */
  public static LVal newCObject(Object obj)
  { LVal val= new LVal();
    val.type= COBJECT;
    val.cObject= obj;
    return val;
  }

  /**
   * Re-parses only strings: STRING "42" becomes INTEGER 42 and STRING "#a" becomes symbol a, while
   * every other tag comes back as the same instance.
   */
  public static LVal value(LVal val)
  { if (val.type == STRING)
      return value(val.asString());
    return val;
  }

  /**
   * Returns null for every non-COBJECT tag, so a null result cannot tell a wrapped null from a
   * value of another kind.
   */
  public Object asCObject()
  { if (type == COBJECT)
      return cObject;
    else return null;
  }

  /**
   * Strings are parsed and fall back to 0.0 when unparseable; symbols, void and every other
   * non-numeric tag also give 0.0.
   */
  public double asDouble()
  { switch (type)
    { case STRING : try
                      { return Double.valueOf(stringValue).doubleValue(); }
                    catch (NumberFormatException e)
                    { return 0.0; }
      case INTEGER: return x;
      case DOUBLE : return doubleValue;
    }
    return 0.0;
  }

  /**
   * Strings go through asDouble and are truncated toward zero, so "3.9" gives 3, "-3.9" gives -3
   * and "abc" gives 0; doubles beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE under
   * Java's cast rules.
   */
  public int asInt()
  { switch (type)
    { case STRING : return (int)asDouble();
      case INTEGER: return x;
      case DOUBLE : return (int)doubleValue;
    }
    return 0;
  }

  /**
   * Every STRING is true, even "" or "0", and every DOUBLE is true, even 0.0; only an INTEGER can
   * be false, by being 0, and all other tags, symbols included, are false.
   */
  public boolean asBoolean()
  { switch (type)
    { case STRING : return true;
      case INTEGER: if (x == 0) return false; else return true;
      case DOUBLE : return true;
    }
    return false;
  }

  /**
   * A MEMBER returns its stored member, an INTEGER is looked up by number with 1 passed in the
   * slot newLMember uses for the cast library, a STRING is looked up by name through getMemberStr,
   * and other tags give null.
   */
  public Member asMember(DirectorMovie movie)
  { if (type == MEMBER)
      return member;
    else if (type == INTEGER)
      {
        return movie.findMember(1, x);
      }
      else if (type == STRING)
        return movie.getMemberStr(stringValue, 1);
    return null;
  }

  /**
   * SPRITE and INTEGER both use x as the sprite number; any other tag asks the movie for sprite 0
   * rather than returning null.
   */
  public Sprite asSprite(DirectorMovie movie)
  {
    if ((type == SPRITE) || (type == INTEGER) )
    {
        return movie.getSprite(x);
    }
    else return movie.getSprite(0);
  }

  /**
   * Names the tag as a new symbol, calling DOUBLE "float" and NULL "void"; sprites, members,
   * lists, rects, points and wrapped objects give LVoid.
   */
  public LVal ilk()
  { switch (type)
    { case SYMBOL : return newLSymbol("symbol");
      case STRING : return newLSymbol("string");
      case INTEGER: return newLSymbol("integer");
      case DOUBLE : return newLSymbol("float");
      case NULL   : return newLSymbol("void");
    }
    return LVal.LVoid;
  }

  /**
   * Goes through equals(LVal), which matches symbols ignoring case, so #Integer matches an
   * INTEGER; a non-symbol argument or an unlisted tag gives false.
   */
  public boolean ilk(LVal sym)
  { switch (type)
    { case SYMBOL : return newLSymbol("symbol").equals(sym);
      case STRING : return newLSymbol("string").equals(sym);
      case INTEGER: return newLSymbol("integer").equals(sym);
      case DOUBLE : return newLSymbol("float").equals(sym);
      case NULL   : return newLSymbol("void").equals(sym);
    }
    return false;
  }

/**
 * Returns the 1-based index of the first case-insensitive match of searchStr in org, or 0 if none.
 * For "lo" in "Hello" the match is at i = 3 and 4 is returned; an empty searchStr matches at once
 * and gives 1, and a searchStr longer than org makes lenAvail negative, so the loop never runs.
 */
public static int strOffset(String searchStr, String org)
{ int searchlen= searchStr.length();
  int orglen= org.length();
  int lenAvail= orglen - searchlen;

  for(int i= 0; i <= lenAvail;)
  { if (org.regionMatches(true, i, searchStr, 0, searchlen))
    return i+1;
    ++i;
  }
  return 0;
}

/**
 * Takes a 1-based inclusive range: start is shifted down to a 0-based index, while end, used as
 * substring's exclusive bound, already points one past the last wanted character. chars("Hello",
 * 2, 4) gives "ell" and chars("Hello", 3, 3) gives "l"; start below 1 is clamped to the first
 * character, end past the text is clamped to its length, and end before start gives "".
 */
public static String chars(String str, int start, int end)
{

    int len=str.length();
    start--;
    if (start<0) {start= 0;}
    if (start>=len) { return "";}
    if (end<=start) { return "";}
    if (end>=len){end=len;}
    return str.substring(start,end);
}

/**
 * The cast keeps only the low 16 bits, so 65 and 65601 both give "A".
 */
public static String numToChar (int q)
{

StringBuffer b = new StringBuffer(1);
b.append((char)q);
return b.toString();

}

/**
 * Returns the UTF-16 code of the first character, so "A" gives 65; empty text gives 0, the same as
 * a string starting with the NUL character.
 */
public static int charToNum(String x)
{
    if (x.length()>0)
        return x.charAt(0);
    return 0;
}

  /**
   * Element and property reads return LVoid and the matching writes ignore their arguments, so
   * calling them on a plain number or string has no effect.
   */
  public LVal getAt(int pos)
  { return LVal.LVoid;
  }

  public void setAt(int pos, LVal val) { }

  public LVal getPropAt(int i)
  { return LVal.LVoid;
  }

  public LVal getProp(LVal sym)
  { return LVal.LVoid;
  }

  public void setProp(LVal sym, LVal val) { }

  public LVal getaProp(LVal sym)
  { return LVal.LVoid;
  }

  public void setaProp(LVal sym, LVal val) { }

/**
 * Only a MEMBER that holds a member forwards the property name and value to its member's
 * accessProp, resolved through asMember; every other value gives LVoid.
 */
public LVal accessProp(String s, LVal val, DirectorMovie movie)
  {
      if (type == MEMBER && member != null)
      return asMember(movie).accessProp(s, val, movie);
      return LVal.LVoid;
    }

  public LVal getOne(LVal val) { return LVal.LVoid; }

  public int getPos(LVal val) { return 0; }

  public int findPos(LVal val) { return 0; }

  public void deleteAll() { }

  public void deleteOne(LVal val) { }

  public void deleteAt(int theIndex) { }

  public void deleteProp(LVal sym) { }

  public LVal addProp(LVal sym, LVal newVal)
  { return LVal.LVoid; 
  }

  public void append(LVal newVal) { }

  public int count() { return 0; }

  /**
   * Truthiness comes from asBoolean, so a string "0" counts as true; && and || here and in or skip
   * the second operand's conversion once the first decides the result.
   */
  public boolean and(LVal second)
  { if (this.asBoolean() && second.asBoolean())
      return true;
    else return false;
  }

  public boolean or(LVal second)
  { if (this.asBoolean() || second.asBoolean())
      return true;
    else return false;
  }

  /**
   * The no-argument min and max return LVoid here; the two-operand forms compare this value with
   * another.
   */
  public LVal min()
  { return LVal.LVoid;
  }

  /**
   * Because less is strict, a tie returns second, and so does any pair less cannot order, such as
   * a symbol on the left of a number.
   */
  public LVal min(LVal second)
  { if (this.less(second))
      return this;
    else return second;
  }

  public LVal max()
  { return LVal.LVoid;
  }

  /**
   * Ties and unordered pairs return second, since greater is strict, so max(2, 2.0) returns the
   * DOUBLE.
   */
  public LVal max(LVal second)
  { if (this.greater(second))
      return this;
     else return second;
  }

  /**
   * Both operands are truncated to int before %, so 7.9 mod 2.5 is 7 % 2, giving INTEGER 1; the
   * sign follows the left operand (-7 mod 3 is -1), a divisor that truncates to 0 throws
   * ArithmeticException, and strings or other tags give LVoid.
   */
  public LVal mod(LVal second)
  { switch (type)
    { case INTEGER:
      case DOUBLE : switch (second.type)
                    { case INTEGER:
                      case DOUBLE : return newLInteger(this.asInt() % second.asInt());
                    }
    }
    return LVal.LVoid;
  }

  /**
   * A numeric string negates to a DOUBLE, so "5" gives -5.0, not INTEGER -5; an unparseable string
   * and every non-numeric tag give LVoid.
   */
  public LVal negate()
  { switch (type)
    { case STRING : try
                      { return newLDouble(-Double.valueOf(stringValue).doubleValue()); }
                    catch (NumberFormatException f)
                    { return LVal.LVoid; }
      case INTEGER: return newLInteger(-x);
      case DOUBLE : return newLDouble(-doubleValue);
    }
    return LVal.LVoid;
  }

  /**
   * The left operand's tag decides the rules. A STRING on the left must parse or the result is
   * LVoid, while a STRING on the right goes through asDouble and counts as 0 when unparseable, so
   * 3 + "abc" is 3.0 but "abc" + 3 is LVoid. Only INTEGER + INTEGER stays an int, wrapping on
   * overflow; a rect or point on the right is asked to add this number itself.
   */
  public LVal add(LVal second)
  { switch (type)
    { case STRING : switch (second.type)
                    { case STRING:
                      case INTEGER:
                      case DOUBLE : try
                                    { return newLDouble(Double.valueOf(stringValue).doubleValue() + second.asDouble()); }
                                    catch (NumberFormatException e)
                                    { return LVal.LVoid; }
                    }
                    return LVal.LVoid;
      case INTEGER: switch (second.type)
                    { case INTEGER: return newLInteger(x + second.asInt());
                      case STRING :
                      case DOUBLE : return newLDouble(this.asDouble() + second.asDouble());
                      case RECT  :
                      case POINT  : return second.add(this);
                    }
                    return LVal.LVoid;
      case DOUBLE : switch (second.type)
                    { case INTEGER:
                      case STRING :
                      case DOUBLE : return newLDouble(this.asDouble() + second.asDouble());
                      case RECT  :
                      case POINT  : return second.add(this);
                    }
                    return LVal.LVoid;
    }
    return LVal.LVoid;
  }

  /**
   * Follows add's table. With a rect or point on the right, 10 - p is computed as the negated p
   * plus 10, so the rect or point's own negate and add decide the result.
   */
  public LVal subtract(LVal second)
  { switch (type)
    { case STRING : switch (second.type)
                    { case STRING :
                      case INTEGER:
                      case DOUBLE : try
                                    { return newLDouble(Double.valueOf(stringValue).doubleValue() - second.asDouble()); }
                                    catch (NumberFormatException e)
                                    { return LVal.LVoid; }
                    }
                    return LVal.LVoid;
      case INTEGER: switch (second.type)
                    { case INTEGER: return newLInteger(x - second.asInt());
                      case STRING :
                      case DOUBLE : return newLDouble(this.asDouble() - second.asDouble());
                      case RECT  :
                      case POINT  : return second.negate().add(this);
                    }
                    return LVal.LVoid;
      case DOUBLE : switch (second.type)
                    { case INTEGER:
                      case STRING :
                      case DOUBLE : return newLDouble(this.asDouble() - second.asDouble());
                      case RECT  :
                      case POINT  : return second.negate().add(this);
                    }
                    return LVal.LVoid;
    }
    return LVal.LVoid;
  }

  /**
   * Follows add's table; a rect or point on the right is asked to multiply itself by this number,
   * which relies on multiplication commuting.
   */
  public LVal multiply(LVal second)
  { switch (type)
    { case STRING : switch (second.type)
                    { case STRING :
                      case INTEGER:
                      case DOUBLE : try
                                    { return newLDouble(Double.valueOf(stringValue).doubleValue() * second.asDouble()); }
                                    catch (NumberFormatException e)
                                    { return LVal.LVoid; }
                    }
                    return LVal.LVoid;
      case INTEGER: switch (second.type)
                    { case INTEGER: return newLInteger(x * second.asInt());
                      case STRING :
                      case DOUBLE : return newLDouble(this.asDouble() * second.asDouble());
                      case RECT  :
                      case POINT  : return second.multiply(this);
                    }
                    return LVal.LVoid;
      case DOUBLE : switch (second.type)
                    { case INTEGER:
                      case STRING :
                      case DOUBLE : return newLDouble(this.asDouble() * second.asDouble());
                      case RECT  :
                      case POINT  : return second.multiply(this);
                    }
                    return LVal.LVoid;
    }
    return LVal.LVoid;
  }

  /**
   * Follows add's table except for rects and points on the right. INTEGER / INTEGER truncates, so
   * 7 / 2 is 3, and throws ArithmeticException on a zero divisor, while any division done in
   * doubles gives infinity or NaN on zero instead.
   */
  public LVal divide(LVal second)
  { switch (type)
    { case STRING : switch (second.type)
                    { case STRING   :
                      case INTEGER  :
                      case DOUBLE : try
                                    { return newLDouble(Double.valueOf(stringValue).doubleValue() / second.asDouble()); }
                                    catch (NumberFormatException e)
                                    { return LVal.LVoid; }
                    }
                    return LVal.LVoid;
      case INTEGER: switch (second.type)
                    { case INTEGER: return newLInteger(x / second.asInt());
                      case STRING :
                      case DOUBLE : return newLDouble(this.asDouble() / second.asDouble());
                      case RECT :  //a number divided by a rect or a point gives a rect or point
                                // r holds the left edge; right and bottom are rebuilt from x+width
                                // and y+height. For 100 divided by a rect with left 10, top 20,
                                // width 40 and height 30, the result is LRect(10, 5, 2, 2); an
                                // edge of 0 throws ArithmeticException.
                                int r= ((LRect)second).rect.x;
                                int t= ((LRect)second).rect.y;
                                int bottom= ((LRect)second).rect.y+((LRect)second).rect.height;
                                int right= ((LRect)second).rect.x+((LRect)second).rect.width;
                                return new LRect(this.asInt()/r, this.asInt()/t, this.asInt()/right, this.asInt()/bottom);
                      // Each coordinate of the point divides this number separately with int
                      // division; a zero coordinate throws ArithmeticException.
                      case POINT  : return new LPoint(this.asInt()/((LPoint)second).position.x, this.asInt()/((LPoint)second).position.y);
                    }
                    return LVal.LVoid;
      case DOUBLE : switch (second.type)
                    { case INTEGER:
                      case STRING :
                      case DOUBLE : return newLDouble(this.asDouble() / second.asDouble());
                      // Divides as doubles and then truncates each quotient, so 7.5 over a left
                      // edge of 2 gives 3; a zero edge gives infinity or NaN, which the cast turns
                      // into an extreme int or 0.
                      case RECT :  int r= ((LRect)second).rect.x;
                                int t= ((LRect)second).rect.y;
                                int bottom= ((LRect)second).rect.y+((LRect)second).rect.height;
                                int right= ((LRect)second).rect.x+((LRect)second).rect.width;
                                return new LRect((int)(this.asDouble()/r), (int)(this.asDouble()/t), (int)(this.asDouble()/right), (int)(this.asDouble()/bottom));
                      // Unlike the rect case, this truncates this number with asInt first, so 7.9
                      // divided by a point (2, 2) gives (3, 3).
                      case POINT  : return new LPoint(this.asInt()/((LPoint)second).position.x, this.asInt()/((LPoint)second).position.y);
                    }
                    return LVal.LVoid;
    }
    return LVal.LVoid;
  }

  /**
   * Checks only stringValue, so callers use it after confirming the tag is STRING; text that
   * Double.valueOf rejects gives false.
   */
  boolean isNumeric()
  { try
    { Double.valueOf(stringValue).doubleValue(); }
    catch (NumberFormatException e)
    { return false; }
    return true;
    }

  /**
   * Takes an LVal, so it overloads Object.equals(Object) instead of overriding it; code that calls
   * equals(Object), such as hash collections, never reaches these rules. Text compares ignoring
   * case, so "ABC" equals "abc".
   */
  public boolean equals(LVal second)
  { switch (type)
    { case STRING : switch (second.type)
                    { case STRING :
                      return this.asString().equalsIgnoreCase(second.asString());
                      // The string is parsed as a double and compared exactly, so "3.0" equals 3;
                      // text that does not parse is unequal to every number.
                      case INTEGER:
                      case DOUBLE :
                       try
                       { if (Double.valueOf(stringValue).doubleValue() == second.asDouble())
                           return true;
                         else
                           return false;
                       }
                       catch (NumberFormatException e)
                       { return false; }
                    }
                    return false;
      case INTEGER: switch (second.type)
                    { case NULL   : if (x == 0) return true; else return false;
                      case INTEGER: if (x == second.asInt()) return true; else return false;
                      case STRING :
                      case DOUBLE : if (this.asDouble() == second.asDouble()) return true; else return false;
                    }
                    return false;
      case DOUBLE : switch (second.type)
                    {  case INTEGER:
                      case DOUBLE : if (this.asDouble() == second.asDouble()) return true; else return false;
                      // A numeric string compares by value; otherwise this double's Java text is
                      // compared with the string ignoring case.
                      case STRING:
                      if (second.isNumeric())
                      {
                          if (this.asDouble() == second.asDouble())
                          {
                              return true;
                          }
                          else return false;
                      }
                      else
                      return second.equals(newLString(this.asString()));
                    }
                    return false;
      case NULL   :
                    if (second.type == NULL)
                    return true;
                    else if (second.type == INTEGER)
                    {
                        if (second.x==0)
                        {
                            return true;
                        }
                        else return false;
                    }
                    return false;
      // Symbols equal only other symbols, ignoring case, so #Foo equals #foo but not the string
      // "foo".
      case SYMBOL : if (second.type == SYMBOL)
                    { if (this.stringValue.equalsIgnoreCase(second.stringValue)) return true; else return false; }
                    return false;
      // Members compare by reference, so two wrappers of one Member object are equal; sprites
      // compare by number. Wrapped objects, lists, rects and points fall through to false, even
      // against themselves.
      case MEMBER: if (second.type == MEMBER)
                    {  if (this.member != second.member) return false; else return true; }
                    return false;
      case SPRITE : if (second.type == SPRITE)
                    { if (this.x != second.x) return false; else return true; }
                    return false;
    }
    return false;
  }

  // A symbol on the right is compared by its string form for strings and numbers too.
  public boolean greater(LVal second)
  { switch (type)
    { case STRING : switch (second.type)
                    { case STRING:
                      case SYMBOL: if (this.asString().compareTo(second.asString()) > 0) return true; else return false; 
                      // A string against a number compares by parsed value, and unparseable text
                      // makes the result false. The string-against-string case above uses
                      // case-sensitive compareTo, so "b" is greater than "B" even though equals
                      // calls them equal.
                      case INTEGER:
                      case DOUBLE : 
                      try
                      { if (Double.valueOf(stringValue).doubleValue() >  second.asDouble())
                           return true;
                         else return false;
                       }
                       catch (NumberFormatException e)
                       { return false; }
                    }
                    return false;
      // Integers compare exactly with integers; against a string, the string's asDouble is used,
      // so an unparseable string counts as 0 and 5 is greater than "abc".
      case INTEGER: switch (second.type)
                    { case INTEGER: if (x > second.asInt()) return true; else return false;
                      case STRING :
                      case DOUBLE : if (this.asDouble() > second.asDouble()) return true; else return false;
                      // Against a symbol, the number's text is compared, so 10 is not greater than
                      // #9 because "10" sorts before "9".
                      case SYMBOL : if (this.asString().compareTo(second.asString()) > 0) return true; else return false;
                    }
                    return false;
      case DOUBLE : switch (second.type)
                    { case INTEGER:
                      case DOUBLE : if (this.asDouble() > second.asDouble()) return true; else return false;
                      // A non-numeric string is compared with this double's text instead, so 5.0
                      // is not greater than "abc", the reverse of the INTEGER case.
                      case STRING :
                      if (second.isNumeric())
                      {
                          if (this.asDouble() > second.asDouble())
                          {
                              return true;
                          }
                          else return false;
                      }
                      else
                      return newLString(this.asString()).greater(second);
                      case SYMBOL : if (this.asString().compareTo(second.asString()) > 0) return true; else return false;
                    }
                    return false;
      // A symbol on the left orders only against another symbol, case-sensitively; anything else
      // gives false.
      case SYMBOL : if (second.type == SYMBOL)
                    { if (this.asString().compareTo(second.asString()) > 0) return true; else return false; }
                    return false;
    }
    return false;
  }

  /**
   * Mirrors greater with >= in every branch, including the INTEGER rule that treats an unparseable
   * string as 0, so 0 >= "abc" is true.
   */
  public boolean greaterEq(LVal second)
  { switch (type)
    { case STRING : switch (second.type)
                    { case STRING:
                      case SYMBOL: { if (this.asString().compareTo(second.asString()) >= 0) return true; else return false; }
                      case INTEGER:
                      case DOUBLE : 
                       try
                       { if (Double.valueOf(stringValue).doubleValue() >= second.asDouble())
                           return true;
                         else return false;
                       }
                       catch (NumberFormatException e)
                       { return false; }
                    }
                    return false;
      case INTEGER: switch (second.type)
                    { case INTEGER: if (x >= second.asInt()) return true; else return false;
                      case STRING :
                      case DOUBLE : if (this.asDouble() >= second.asDouble()) return true; else return false;
                      case SYMBOL : if (this.asString().compareTo(second.asString()) >= 0) return true; else return false;
                    }
                    return false;
      case DOUBLE : switch (second.type)
                    { case INTEGER:
                      case DOUBLE : if (this.asDouble() >= second.asDouble()) return true; else return false;
                      case STRING:
                      if (second.isNumeric())
                      {
                          if (this.asDouble() >= second.asDouble())
                          {
                              return true;
                          }
                          else return false;
                      }
                      else
                      return newLString(this.asString()).greaterEq(second);
                      case SYMBOL : if (this.asString().compareTo(second.asString()) >= 0) return true; else return false;
                    }
                    return false;
      case SYMBOL : if (second.type == SYMBOL)
                    { if (this.asString().compareTo(second.asString()) >= 0) return true; else return false; }
                    return false;
    }
    return false;
  }

  /**
   * Mirrors greater with a strict < test; min relies on it, so whenever less gives false, min
   * resolves to its second operand.
   */
  public boolean less(LVal second)
  { switch (type)
    { case STRING : switch (second.type)
                    { case STRING:
                      case SYMBOL: if (this.asString().compareTo(second.asString()) < 0) return true; else return false;
                      case INTEGER:
                      case DOUBLE : 
                      try
                       { if (Double.valueOf(stringValue).doubleValue() < second.asDouble())
                           return true;
                         else return false;
                       }
                       catch (NumberFormatException e)
                       { return false; }
                    }
                    return false;
      // As in greater, an unparseable string on the right counts as 0, so -1 is less than "abc".
      case INTEGER: switch (second.type)
                    { case INTEGER:
                        if (x < second.asInt()) return true;

                      else return false;
                      case STRING :
                      case DOUBLE : if (this.asDouble() < second.asDouble()) return true; else return false;
                      case SYMBOL : if (this.asString().compareTo(second.asString()) < 0) return true; else return false;
                    }
                    return false;
      case DOUBLE : switch (second.type)
                    { case INTEGER:
                      case DOUBLE : if (this.asDouble() < second.asDouble()) return true; else return false;
                      case STRING:
                      if (second.isNumeric())
                      {
                          if (this.asDouble() < second.asDouble())
                          {
                              return true;
                          }
                          else return false;
                      }
                      else
                      return newLString(this.asString()).less(second);
                      case SYMBOL : if (this.asString().compareTo(second.asString()) < 0) return true; else return false;
                    }
                    return false;
      case SYMBOL : if (second.type == SYMBOL)
                    { if (this.asString().compareTo(second.asString()) < 0) return true; else return false; }
                    return false;
    }
    return false;
  }

  /**
   * Mirrors greater with <=; a string equal to a symbol's text compares as equal here, so "a" <=
   * #a is true, even though equals on "a" and #a is false.
   */
  public boolean lessEq(LVal second)
  { switch (type)
    { case STRING : switch (second.type)
                    { case STRING:
                      case SYMBOL: { if (this.asString().compareTo(second.asString()) <= 0) return true; else return false; }
                      case INTEGER:
                      case DOUBLE : 
                      try
                       { if (Double.valueOf(stringValue).doubleValue() <= second.asDouble())
                           return true;
                         else return false;
                       }
                       catch (NumberFormatException e)
                       { return false; }
                    }
                    return false;
      case INTEGER: switch (second.type)
                    { case INTEGER: if (x <= second.asInt()) return true; else return false;
                      case STRING :
                      case DOUBLE : if (this.asDouble() <= second.asDouble()) return true; else return false;
                      case SYMBOL : if (this.asString().compareTo(second.asString()) <= 0) return true; else return false;
                    }
                    return false;
      case DOUBLE : switch (second.type)
                    { case INTEGER:
                      case DOUBLE : if (this.asDouble() <= second.asDouble()) return true; else return false;
                      case STRING:
                      if (second.isNumeric())
                      {
                          if (this.asDouble() <= second.asDouble())
                          {
                              return true;
                          }
                          else return false;
                      }
                      else
                      return newLString(this.asString()).lessEq(second);
                      case SYMBOL : if (this.asString().compareTo(second.asString()) <= 0) return true; else return false;
                    }
                    return false;
      // Only symbol-to-symbol pairs order here, by case-sensitive text.
      case SYMBOL : if (second.type == SYMBOL)
                    { if (this.asString().compareTo(second.asString()) <= 0) return true; else return false; }
                    return false;
    }
    return false;
  }


}
