/*
 * List value type in the LVal hierarchy, holding LVal elements in a Vector with 1-based positions.
 * Arithmetic operators go through elementwise and build a new list. Comparisons and logical and/or
 * go through compareAll, which folds the per-element results into one boolean. Operands whose type
 * is 9 or 10 are read as lists through getAt or asLList, while any other operand is applied as a
 * scalar to every element. Null slots left by padding are read as a fresh LVal in these loops.
 */
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class LList extends LVal {
	public int count() { return items.size(); }
	public boolean and(LVal l) { return compareAll(l, 1); }
	public boolean or(LVal l) { return compareAll(l, 2); }
	public void addAt(int location, LVal l) {
		// Beyond the end, the Vector is padded with nulls up to size location; otherwise the
		// element is inserted and the later ones shift up one position.
		if (items.size() < location) {
			items.setSize(location);
			items.setElementAt(l, location-1);	// 1 based
		} else
			items.insertElementAt(l, location-1);
	}
	public void append(LVal l) { items.addElement(l); }
	public LVal getAt(int location) {
		if (location <= 0) return null;
		if (location > items.size()) return null;
		LVal l = (LVal)items.elementAt(location-1);
		if (l != null) return l;
		// A null padding slot reads as a new LVal, while a position outside 1..count gives null.
		return( new LVal() );
	}
	public void setAt(int location, LVal l) {
		if (items.size() < location)
			items.setSize(location);
		items.setElementAt(l, location-1);	// 1 based
	}
	public LVal addElement(LVal l) {
		items.addElement(l);
		return this;
	}
	public void deleteAt(int location) {
		if (location <= 0) return;
		if (location > items.size()) return;
		items.removeElementAt(location-1);
	}
	public void deleteOne(LVal l) {
		for (int loop = 0; loop < items.size() ; loop++) {
			LVal res = (LVal) items.elementAt(loop);
			if ((res != null) && res.equals(l)) {
				items.removeElementAt(loop);
				break;
			}
		}
	}
	public void	deleteAll() { items = new Vector(1,1); }
	public LVal getLast() { return ( (LVal) items.elementAt(items.size()-1) ); }
	/**
	 * Wraps the 1-based position of l, or 0 when it is absent, as an LVal.
	 */
	public LVal getOne(LVal l) { return LVal.newLInteger( getPos(l) ); }
	public int getPos(LVal l) {
		for (int loop = 0; loop < items.size() ; loop++) {
			LVal res = (LVal) items.elementAt(loop);
			if ((res != null) && res.equals(l))
				return(loop+1);		// 1 based
		}
		return(0);
	}
	/**
	 * The argument is taken as a position, so these delete or read by index, not by key.
	 */
	public void deleteProp(LVal l) { deleteAt(l.asInt()); }
	public LVal getaProp(LVal l) { return getAt(l.asInt()); }
	
	public LVal accessProp(String prop, LVal nval, DirectorMovie movie) {
		return(null);
	}
	
	public LVal ilk() {
		return( LVal.newLSymbol("list") );
	}
	public boolean ilk(LVal l) {
		return( l.equals( LVal.newLSymbol("list") ) );
	}
	
	// convenience methods, for Director datatypes
	public LList asLList() { return this; }
	public Rectangle asRect() {
		return( new Rectangle( getAt(1).asInt(), getAt(2).asInt(), getAt(3).asInt(), getAt(4).asInt() ) );
	}
	public Point asPoint() {
		return( new Point( getAt(1).asInt(), getAt(2).asInt() ) );
	}
	public String asString() {
		String s = new String("[");
		for (int loop = 1; loop <= items.size(); loop++) {
			LVal l = (LVal) (items.elementAt(loop-1));		// 1 based
			if (l != null) {
				// STRING elements are wrapped in double quotes and null slots print as 0; an
				// empty list gives "[]".
				if (l.type == STRING) s += "\"" + l.asString() + "\"";
				else s += l.asString();
			} else s += "0";
			if (loop != items.size()) s += ", ";
		}
		s += "]";
		return( s );
	}
	
	// operators
	public LVal add(LVal l) { return( elementwise(l, 1) ); }
	public LVal subtract(LVal l) { return( elementwise(l, 2) ); }
	public LVal multiply(LVal l) { return( elementwise(l, 3) ); }
	public LVal divide(LVal l) { return( elementwise(l, 4) ); }
	public LVal mod(LVal l) { return( elementwise(l, 5) ); }
	public LVal min() {
		// An empty list gives null; on ties the earlier element is kept, because only a strictly
		// smaller element replaces it.
		if (items.size() == 0) return null;
		LVal l = getAt(1);
		for (int loop = 1; loop < items.size(); loop++) {
			LVal res = getAt(loop + 1);
			if (res.less(l)) l = res;
		}
		return l;
	}
	public LVal max() {
		if (items.size() == 0) return null;
		LVal l = getAt(1);
		for (int loop = 1; loop < items.size(); loop++) {
			LVal res = getAt(loop + 1);
			if (res.greater(l)) l = res;
		}
		return l;
	}
	
	public LVal negate() {
		// a new list is built from the negate() of each element
		LList l = new LList();
		for (int loop = 0; loop < items.size(); loop++) {
			LVal res = (LVal) items.elementAt(loop);
			if (res == null) res = new LVal();
			l.items.addElement( res.negate() );
		}
		return l;
	}
	
	// comparison operators
	public boolean equals(LVal l) { return compareAll(l, 3); }
	public boolean	 less(LVal l) { return compareAll(l, 4); }
	public boolean greater(LVal l) { return compareAll(l, 5); }
	/**
	 * greaterEq and lessEq negate the whole fold: e.g. [1, 5] less [2, 2] stops false at 5 vs 2,
	 * so greaterEq is true even though 1 < 2.
	 */
	public boolean greaterEq(LVal l) { return !compareAll(l, 4); }
	public boolean lessEq(LVal l) { return !compareAll(l, 5); }
	
	public LList( LVal[] l ) {
		type = LLIST;
		items = new Vector(l.length,1);
		for (int loop = 0; loop < l.length; loop++) items.addElement(l[loop]);
	}
	
	public LList() {
		type = LLIST;
		items = new Vector(1,1);
	}
	
	// applies an arithmetic operator element by element, up to the shorter length
	private LVal elementwise(LVal l, int op) {
		LList res = new LList();
		// lcount is capped by the operand: the list's own size, 4 for a RECT, or 2 for a POINT; e.g.
		// [1, 2, 3] with a two-element list yields a two-element result and the third item is
		// dropped.
		int counter = 0, lcount = items.size(); LVal operand = null;
		switch( l.type ) {
			case LLIST: if ( ((LList)l).items.size() < lcount ) lcount = ((LList)l).items.size(); break;
			case RECT: if (lcount > 4) lcount = 4; break;
			case POINT: if (lcount > 2) lcount = 2; break;
			default: operand = l; break;	// a scalar operand is used for every element
		}
		while (counter < lcount) {
			LVal item = (LVal) items.elementAt(counter);
			if (item == null) item = new LVal();
			switch (l.type) {
				case LLIST:
				case RECT:
				// List-like operands supply the element at the same position through their own
				// getAt.
				case POINT: operand = l.getAt(counter + 1); break;
			}
			switch (op) {
				case 1: res.items.addElement(item.add(operand)); break;
				case 2: res.items.addElement(item.subtract(operand)); break;
				case 3: res.items.addElement(item.multiply(operand)); break;
				case 4: res.items.addElement(item.divide(operand)); break;
				case 5: res.items.addElement(item.mod(operand)); break;
			}
			++counter;
		}
		return res;
	}
	
	// applies a comparison element by element; stops at the first false result
	private boolean compareAll(LVal l, int op) {
		// With an empty list the loop never runs, so the result is true.
		boolean result = true; int counter = 0, maxLoop = items.size();
		LVal l1 = l;
		LVal operand = null;
		boolean isList = false;
		switch (l.type) {
			case RECT:
			// Falls through so that the converted list is also flagged as a list.
			case POINT: l1 = l.asLList();	// rects and points are compared as lists
			case LLIST: isList = true; break;
			default: operand = l1; break;	// pass the data as an LVal
		}
		if (isList) {
			int otherCount = ((LList)l1).items.size();
			if (	(op == 3) &&
					(maxLoop != otherCount) ) return false;
			if (otherCount < maxLoop) maxLoop = otherCount;
		} 
		while (counter < maxLoop) {
			LVal item = (LVal) items.elementAt(counter);
			if (item == null) item = new LVal();	
			if (isList) {
				operand = (LVal) ((LList)l1).items.elementAt(counter);
				if (operand == null) operand = new LVal();
			}
			switch (op) {
				case 1: result = item.and(operand); break;
				case 2: result = item.or(operand); break;
				case 3: result = item.equals(operand); break;
				case 4: result = item.less(operand); break;
				case 5: result = item.greater(operand); break;
			}
			if (!result) break;
			++counter;
		}
		return result;
	}
	
	protected Vector items;
};
