/*
 * Wraps an AWT Rectangle as a script value: it does arithmetic against other values chosen by
 * their type tag, reads and writes edge and size properties by name, and converts to a list, indexed
 * items and text. The rectangle is held as x, y, width and height. The edge-based constructor,
 * multiply, divide, getAt, asString and the right and bottom properties convert between that form
 * and right and bottom edges. Every arithmetic method returns a new value, while accessProp
 * changes this object's rectangle in place.
 */
import java.awt.Point;
import java.awt.Rectangle;

public class LRect extends LVal
{
    /**
     * Owned by this object: the constructor copies its argument, but asRect hands out this same
     * instance, so changes made through it show here.
     */
    protected Rectangle rect;

    public Rectangle asRect ()
    { return rect; }

    public LVal negate()
    {
        // All four fields are negated, sizes included.
        return new LRect(new Rectangle(-rect.x, -rect.y, -rect.width, -rect.height));
    }

    public LVal add(LVal val)
    {
        // The result type follows the operand's type tag: a POINT operand yields an LPoint, the
        // other listed tags an LRect.
        switch (val.type)
        {
            case INTEGER:
                return new LRect(new Rectangle(rect.x + val.x,
                         rect.y + val.x, rect.width, rect.height));

            case DOUBLE:
                // The int cast truncates doubleValue toward zero, so 2.9 adds 2.
                int inum = (int)val.doubleValue;
                return new LRect(new Rectangle(rect.x + inum,
                         rect.y + inum, rect.width, rect.height));

            case RECT:
                Rectangle rect2 = ((LRect)val).rect;
                return new LRect(new Rectangle(rect.x + rect2.x,
                         rect.y + rect2.y, rect.width + rect2.width, rect.height + rect2.height));

            case POINT:
                Point pnt = ((LPoint)val).position;
                return new LPoint(rect.x + pnt.x, rect.y + pnt.y);

            case LLIST:
                // Items 3 and 4 of the operand are added to width and height rather than to the
                // edges.
                return new LRect(new Rectangle(val.getAt(1).asInt() + rect.x,
                        val.getAt(2).asInt() + rect.y,
                        val.getAt(3).asInt() + rect.width,
                        val.getAt(4).asInt() + rect.height));
        }
        // A tag not listed gives an empty rectangle at 0,0 rather than failing.
        return new LRect(new Rectangle(0, 0));
    }

    public LVal subtract(LVal val)
    {
        switch (val.type)
        {
            case INTEGER:
                return new LRect(new Rectangle(rect.x - val.x,
                         rect.y - val.x, rect.width, rect.height));

            case DOUBLE:
                int inum = (int)val.doubleValue;
                return new LRect(new Rectangle(rect.x - inum,
                         rect.y - inum, rect.width, rect.height));

            case RECT:
                Rectangle rect2 = ((LRect)val).rect;
                return new LRect(new Rectangle(rect.x - rect2.x,
                         rect.y - rect2.y, rect.width - rect2.width, rect.height - rect2.height));

            case POINT:
                Point pnt = ((LPoint)val).position;
                return new LPoint(rect.x - pnt.x, rect.y - pnt.y);

            case LLIST:
                return new LRect(new Rectangle(rect.x - val.getAt(1).asInt(),
                        rect.y - val.getAt(2).asInt(),
                        rect.width - val.getAt(3).asInt(),
                        rect.height - val.getAt(4).asInt()));
        }
        return new LRect(new Rectangle(0, 0));
    }

    public LVal multiply(LVal val)
    {
        switch (val.type)
        {
            case INTEGER:

                // Scaling works on edges through the edge constructor. For example, (x10, y20,
                // w30, h40) times 2 has edges 20, 40, 80 and 120, giving width 60 and height 80,
                // so the sizes scale along with the origin.
                int right = rect.x + rect.width;
                int bottom = rect.y + rect.height;
                return new LRect(rect.x * val.x,
                         rect.y * val.x, right * val.x, bottom * val.x);

            case DOUBLE:
                int inum = (int)val.doubleValue;
                bottom = rect.y + rect.height;
                right = rect.x + rect.width;
                return new LRect(rect.x * inum,
                         rect.y * inum, right * inum, bottom * inum);

            case RECT:
                Rectangle rect2 = ((LRect)val).rect;
                right = rect.x + rect.width;
                bottom = rect.y + rect.height;
                int right2 = rect2.x + rect2.width;
                int bottom2 = rect2.y + rect2.height;
                // Each edge is multiplied by the matching edge of the other rectangle, and the
                // four products are rebuilt as edges.
                return new LRect(rect.x * rect2.x,
                         rect.y * rect2.y, right * right2, bottom * bottom2);

            case POINT:
                Point pnt = ((LPoint)val).position;
                return new LPoint(rect.x * pnt.x, rect.y * pnt.y);

            case LLIST:
                return new LRect(new Rectangle(rect.x * val.getAt(1).asInt(),
                        rect.y * val.getAt(2).asInt(),
                        rect.width * val.getAt(3).asInt(),
                        rect.height * val.getAt(4).asInt()));
        }
        return new LRect(new Rectangle(0, 0));
    }

    public LVal divide(LVal val)
    {
        switch (val.type)
        {
            case INTEGER:

                // This uses the same edge-based approach as multiply, but with Java integer
                // division truncating toward zero. For example, (x10, y20, w30, h40) over 2 gives
                // edges 5, 10, 20 and 30, that is width 15 and height 20.
                int right = rect.x + rect.width;
                int bottom = rect.y + rect.height;
                return new LRect(rect.x / val.x,
                         rect.y / val.x, right / val.x, bottom / val.x);

            case DOUBLE:
                double dnum = val.doubleValue;
                bottom = rect.y + rect.height;
                right = rect.x + rect.width;
                return new LRect((int)(rect.x / dnum),
                         (int)(rect.y / dnum), (int)(right / dnum), (int)(bottom / dnum));

            case RECT:
                Rectangle rect2 = ((LRect)val).rect;
                right = rect.x + rect.width;
                bottom = rect.y + rect.height;
                int right2 = rect2.x + rect2.width;
                int bottom2 = rect2.y + rect2.height;
                return new LRect(rect.x / rect2.x,
                         rect.y / rect2.y, right / right2, bottom / bottom2);

            case POINT:
                Point pnt = ((LPoint)val).position;
                return new LPoint(rect.x / pnt.x, rect.y / pnt.y);

            case LLIST:
                return new LRect(new Rectangle(rect.x / val.getAt(1).asInt(),
                        rect.y / val.getAt(2).asInt(),
                        rect.width / val.getAt(3).asInt(),
                        rect.height / val.getAt(4).asInt()));
        }
        return new LRect(new Rectangle(0, 0));
    }

    /**
     * A non-null setter writes the property and is itself returned, while a null setter reads the
     * property; an unknown name returns LVal.LVoid.
     */
    public LVal accessProp(String prop, LVal setter, DirectorMovie movie)
    {
        if(prop.equals("left"))
        {
            if(setter != null){rect.x = setter.asInt();return setter;}
            else return LVal.newLInteger(rect.x);
        }
        if(prop.equals("right"))
        {
            // Setting right keeps left fixed and adjusts width, so with x at 10, a right of 50
            // gives width 40. Setting left leaves width alone, so the right edge moves with it.
            if(setter != null){rect.width = setter.asInt() - rect.x;return setter;}
            else return LVal.newLInteger(rect.x + rect.width);
        }
        if(prop.equals("top"))
        {
            if(setter != null){rect.y = setter.asInt();return setter;}
            else return LVal.newLInteger(rect.y);
        }
        if(prop.equals("bottom"))
        {
            // Like right, this keeps top fixed and stores the difference as height.
            if(setter != null){rect.height = setter.asInt() - rect.y;return setter;}
            else return LVal.newLInteger(rect.y + rect.height);
        }
        if(prop.equals("width"))
        {
            if(setter != null){rect.width = setter.asInt();return setter;}
            else return LVal.newLInteger(rect.width);
        }
        if(prop.equals("height"))
        {
            if(setter != null){rect.height = setter.asInt();return setter;}
            else return LVal.newLInteger(rect.height);
        }
        return LVal.LVoid;
    }

    public LRect(Rectangle r)
    {
        super();
        // RECT is what the arithmetic switches and equals check to recognise a rectangle operand.
        type = RECT;
        rect = new Rectangle(r.x, r.y, r.width, r.height);
    }

    // Built from left, top, right and bottom edges.
    public LRect(int l, int t, int r, int b)
    {
        super();
        type = RECT;
        // For example, (10, 20, 40, 60) becomes x 10, y 20, width 30 and height 40; a right edge
        // smaller than left yields a negative width.
        rect = new Rectangle(l, t, r - l, b - t);
    }

    public LList asLList()
    {
        // The four items are x, y, width and height.
        LVal[] nums = new LVal[]{LVal.newLInteger(rect.x), LVal.newLInteger(rect.y),
                    LVal.newLInteger(rect.width),LVal.newLInteger(rect.height)};
        return new LList(nums);
    }

    public LVal getAt(int at)
    {
        // Indices 3 and 4 give the right and bottom edges; any index outside 1 to 4 gives a plain
        // new LVal.
        if(at == 1) return LVal.newLInteger(rect.x);
        if(at == 2) return LVal.newLInteger(rect.y);
        if(at == 3) return LVal.newLInteger(rect.x + rect.width);
        if(at == 4) return LVal.newLInteger(rect.y + rect.height);
        return new LVal();
    }

    public boolean equals(LVal lv)
    {
        // Rectangle.equals compares x, y, width and height. An LLIST value can match only when it
        // has exactly four items, and every other case returns false.
        if (lv.type == RECT)
            return rect.equals(((LRect) lv).rect);
        else
            if (lv.type == LLIST)
                if (lv.count() == 4) {
                     Rectangle r = lv.asRect();
                     return( rect.equals(r));
                }
                return false;
    }

    public String asString()
    {
        // The text shows edges, so x 10, y 20, width 30 and height 40 prints as rect(10, 20, 40,
        // 60).
        return new String("rect("+rect.x+", "+rect.y+", "+(rect.x + rect.width)+", "+(rect.y + rect.height)+")");
    }
}
