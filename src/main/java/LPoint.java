/*
 * Two-integer point value in the LVal hierarchy, wrapping a java.awt.Point. Each arithmetic
 * operator switches on the operand's type: a POINT operand or a list operand combines with the
 * point component by component, and INTEGER and DOUBLE operands apply one number to both components. A
 * RECT operand is either handed the operation itself or read from its rectangle origin. Any type
 * value without a case gives point(0, 0).
 */
import java.awt.Point;
import java.awt.Rectangle;

public class LPoint extends LVal {
	public LVal add(LVal l) {
		switch (l.type) {
			// Both components use l.x, so an INTEGER operand whose x is 3 moves point(2, 5) to
			// point(5, 8).
			case INTEGER: return new LPoint(position.x + l.x, position.y + l.x);
			case POINT: Point p = ((LPoint)l).position;
					 return new LPoint(position.x + p.x, position.y + p.y);
			// doubleValue is cast to int, which truncates toward zero before the addition.
			case DOUBLE: int n = (int)l.doubleValue;
					return new LPoint(position.x + n, position.y + n);
			case RECT:	return l.add(this);
			case LLIST: return new LPoint(l.getAt(1).asInt() + position.x, 
									  l.getAt(2).asInt() + position.y);
		}
		return new LPoint(0,0);
	}
	public LVal subtract(LVal l) {
		switch (l.type) {
			case INTEGER: return new LPoint(position.x - l.x, position.y - l.x);
			case POINT: Point p = ((LPoint)l).position;
					 return new LPoint(position.x - p.x, position.y - p.y);
			case DOUBLE: int n = (int)l.doubleValue;
					return new LPoint(position.x - n, position.y - n);
			// Subtracting a rectangle uses only the x and y origin of its rect.
			case RECT:	Rectangle r = ((LRect)l).rect;
					return new LPoint(position.x - r.x, position.y - r.y);
			case LLIST: return new LPoint(position.x - l.getAt(1).asInt(), 
									  position.y - l.getAt(2).asInt());
		}
		return new LPoint(0,0);
	}
	
	public LVal multiply(LVal l) {
		switch (l.type) {
			case INTEGER: return new LPoint(position.x * l.x, position.y * l.x);
			case POINT: Point p = ((LPoint)l).position;
					 return new LPoint(position.x * p.x, position.y * p.y);
			case DOUBLE: int n = (int)l.doubleValue;
					return new LPoint(position.x * n, position.y * n);
			case RECT:	return l.multiply(this);
			case LLIST: return new LPoint(position.x * l.getAt(1).asInt(), 
									  position.y * l.getAt(2).asInt());
		}
		return new LPoint(0,0);
	}
	
	public LVal divide(LVal l) {
		switch (l.type) {
			// Integer division truncates, and a zero component in the divisor throws
			// ArithmeticException.
			case INTEGER: return new LPoint(position.x / l.x, position.y / l.x);
			case POINT: Point p = ((LPoint)l).position;
					 return new LPoint(position.x / p.x, position.y / p.y);
			case DOUBLE: double n = l.doubleValue;
					return new LPoint((int)(position.x / n), (int)(position.y / n));
			case RECT:	Rectangle r = ((LRect)l).rect;
					return new LPoint(position.x / r.x, position.y / r.y);
			case LLIST: return new LPoint(position.x / l.getAt(1).asInt(), 
									  position.y / l.getAt(2).asInt());
		}
		return new LPoint(0,0);
	}
	
	public LVal negate() { return( new LPoint(-position.x, -position.y) ); }
	/**
	 * Each else pairs with the inner null test, so a non-null nval sets the coordinate and returns
	 * nval, while a null one reads the coordinate; other names give LVoid.
	 */
	public LVal accessProp(String prop, LVal nval, DirectorMovie movie) {
		// setprop and getprop here
		if (prop.equals("locH"))
			if (nval != null) {position.x = nval.asInt(); return nval;}
			else return LVal.newLInteger(position.x);
			
		if (prop.equals("locV"))
			if (nval != null) {position.y = nval.asInt(); return nval;}
			else return LVal.newLInteger(position.y);
		return LVal.LVoid;
	} 
	
	public LVal getAt(int index) {
		if (index == 1) return( LVal.newLInteger(position.x) );
		if (index == 2) return( LVal.newLInteger(position.y) );
		return( new LVal() );
	}
	
	public boolean equals(LVal l) {
		if (l.type == POINT) return( position.equals(((LPoint)l).position) );
		// A list equals the point only when it has exactly two elements, which are compared
		// through asPoint.
		if (l.type == LLIST) 
			if (l.count() == 2) {
				Point p = l.asPoint();
				return position.equals(p);
			}
		return( false );
	}
	
	// convenience methods for Director datatypes
	public Point asPoint() { return position; }
	public String asString() {
		return( new String("point(" + position.x + ", " + position.y + ")" ) );
	}
	public LList asLList() {
		LVal[] list = { LVal.newLInteger(position.x), LVal.newLInteger(position.y) };
		return( new LList(list) );
	}
	
	public LPoint(Point pos) {
		type = POINT;
		// Both constructors copy into a new Point, but asPoint hands out this internal one, so
		// changing the returned Point moves this point.
		position = new Point(pos.x,pos.y);
	}
	
	public LPoint(int x, int y) {
		type = POINT;
		position = new Point(x,y);
	}
	
	protected Point position;
};
