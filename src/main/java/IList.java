/*
 * Growable list of ints with 1-based positions, stored as Integer objects in a Vector. Reads
 * outside 1..count return 0 and deletes outside that range do nothing. setAt and addAt past the
 * end pad the Vector with null slots, and those slots later read back as 0.
 */
import java.util.Vector;

public class IList {
	public int count() {
		return items.size();
	}

	public void addAt(int location, int i) {
		// Past the end the Vector grows with nulls; e.g. addAt(5, 7) on a two-item list gives size
		// 5 with 7 at position 5, and positions 3 and 4 read as 0.
		if (items.size() < location) {
			items.setSize(location);
			items.setElementAt( new Integer(i), location-1);	// 1 based
		} else
			items.insertElementAt( new Integer(i), location-1);	// 1 based
	}
	
	public void append(int i) {
		items.addElement( new Integer(i) );
	}

	public int getAt(int location) {
		if (location <= 0) return(0);
		if (location > items.size()) return(0);

		Integer res = (Integer) items.elementAt(location-1);	// 1 based
		if (res != null) return( res.intValue() );
		return(0);
	}

	public void setAt(int location, int i) {
		if (items.size() < location) items.setSize(location);
		items.setElementAt( new Integer(i), location-1);	// 1 based
	}

	public IList addElement(int i) {
		items.addElement( new Integer(i) );
		return this;
	}

	public void deleteAt(int location) {
		if (location <= 0) return;
		if (location > items.size()) return;
		items.removeElementAt(location-1);
	}

	public void deleteOne(int i) {
		for (int loop = 0; loop < items.size() ; loop++) {
			Integer res = (Integer) items.elementAt(loop);
			if ((res != null) && (res.intValue() == i)) {
				items.removeElementAt(loop);
				break;
			}
		}
	}

	public void deleteAll() {
		items = new Vector(1,1);
	}

	public int getLast() {
		// The list must not be empty, since size()-1 would then be -1; a null slot reads as 0.
		Integer res = (Integer) items.elementAt(items.size()-1);
		return res == null ? 0 : res.intValue();
	}

	public int getOne(int i) {
		// Returns the 1-based position of i, or 0 when i is absent, not the value itself.
		return getPos(i);
	}

	public int getPos(int i) {
		for (int loop = 0; loop < items.size() ; loop++) {
			Integer res = (Integer) items.elementAt(loop);
			if ((res != null) && (res.intValue() == i)) {
				return(loop+1);		// 1 based
			}
		}
		return(0);
	}
	
	/**
	 * The argument is a position, so deleteProp and getaProp act by index rather than by key.
	 */
	public void deleteProp(int i) {
		deleteAt(i);
	}
	
	public int getaProp(int i) {
		return getAt(i);
	}
	
	protected Vector items = new Vector(1,1);
};
