/*
 * Keeps a property list as two parallel Vectors, keys and the inherited values, where index i of
 * one pairs with index i of the other. Lookups scan keys in order and return 1-based positions,
 * with 0 meaning not found, and the getters, setters and deletions build on those positions.
 * Arithmetic builds a new list that keeps this list's keys and combines values pairwise with
 * another list, or with one scalar, up to the shorter length. Each comparison and the and/or
 * methods return false.
 */
import java.util.Vector;

	public class PList extends LList
	{
		/**
		 * Parallel to values: every method that adds or removes an entry must change both vectors
		 * at the same index to keep pairs aligned.
		 */
		private Vector keys;
		
		PList (  )
		{
			super (  );
			// Arithmetic checks this type to decide whether an operand is treated as a list.
			type = PLIST;
			keys = new Vector ( 1, 1 );
			items = new Vector ( 1, 1 );
		}
		
		/**
		 * Takes a 0-based index and drops the key and the value together so the two vectors stay
		 * aligned.
		 */
		private void remove ( int index )
		{
			keys.removeElementAt ( index );
			items.removeElementAt ( index );
		}
		
		public  PList asPList (  )
		{
			return this;
		}
		
		public  LList asLList (  )
		{
			return null;
		}
		
		public  LVal negate (  )
		{
			PList result = new PList (  );
			for (int count = 0; count < items.size (  ); count++)
			{
				LVal curval = ( LVal ) items.elementAt ( count );
				// A null value negates as a fresh default LVal, while its key is copied unchanged.
				if (curval == null)
				{
					curval = new LVal (  );
				}
				result.keys.addElement ( keys.elementAt ( count ) );
				result.items.addElement ( curval.negate (  ) );
			}
		  	
			return result;
		}
		
		public  LVal add ( LVal l2 )
		{
			return arithmetic ( l2, 1 );
		}
		
		public  LVal subtract ( LVal l2 )
		{
			return arithmetic ( l2, 2 );
		}
		
		public  LVal multiply ( LVal l2 )
		{
			return arithmetic ( l2, 3 );
		}
		
		public  LVal divide ( LVal l2 )
		{
			return arithmetic ( l2, 4 );
		}
		
		public  LVal mod ( LVal l2 )
		{
			return arithmetic ( l2, 5 );
		}
		
		public  boolean equals ( LVal l2 )
		{
		  
			return false;
		}
		
		public  boolean less ( LVal l2 )
		{
		  
			return false;
		}
		
		public  boolean greater ( LVal l2 )
		{
		  
			return false;
		}
		
		public  boolean lessEq ( LVal l2 )
		{
		 	
			return false;
		}
		
		public  boolean greaterEq ( LVal l2 )
		{
		 	
			return false;
		}
		
		public  boolean and ( LVal l2 )
		{
		  
			return false;
		}
		
		public  boolean or ( LVal l2 )
		{
		  
			return false;
		}
		
		public  LVal ilk (  )
		{
			return LVal.newLSymbol ( "propList" );
		}
		
		public  boolean ilk ( LVal l2 )
		{
			// Matches by LVal.equals against a newly made symbol, so the result depends on how
			// equals treats symbols.
			if (l2.equals ( LVal.newLSymbol ( "propList" ) ))
				return true;
			else
				return false;
			
		}
		
		public  String asString (  )
		{
		  	String result = new String ( "[" );
			// Counts from 1, so the key and value at count - 1 are read; a null key or value
			// prints as 0, and the separator is added only between pairs, so two pairs give
			// "[k1:v1, k2:v2]".
			int count = 1;
			while (count <= items.size (  ))
			{
			  	LVal pgetkey = ( LVal ) keys.elementAt ( count - 1 );
			  	LVal pgetval;
			  	String locresult;
			  	
			  	pgetval = ( LVal ) items.elementAt ( count - 1 );
			  	if (pgetkey != null)
			  	{
			  	  	locresult = new String ( result + pgetkey.asString (  ) + ":" );
				}
				else
				{
			  	  	locresult = new String ( result + "0:" );
				}
			  	if (pgetval != null)
			  	{
			  	  	locresult = new String ( locresult + pgetval.asString (  ) );
				}
				else
				{
			  	  	locresult = new String ( locresult + "0" );
				}
			  	result = locresult;
				if (count != items.size (  ))
				{
				  	locresult = new String ( result + ", " );
				  	result = locresult;
				}
				count++;
			}
		  	String locresult = new String ( result + "]" );
		  	result = locresult;
		  
			return result;
		}
		
		public  LVal addProp ( LVal prop, LVal val )
		{
			// Appends without checking for an existing key, so duplicates can exist and lookups
			// find only the first.
			keys.addElement ( prop );
			items.addElement ( val );
			return this;
		}
		
		public  void deleteProp ( LVal prop )
		{
		  
			for (int count = 0; count < keys.size (  ); count++)
			{
				LVal curkey = ( LVal ) keys.elementAt ( count );
			    // Null keys are skipped, and only the first matching pair is removed.
			    if (curkey != null && curkey.equals ( prop ))
				{
					remove ( count );
					break;
				}
			}
		}
		
		public  LVal getProp ( LVal prop )
		{
			int pos = findPos ( prop );
			// A missing key gives null here, unlike getaProp; a stored null value comes back as a
			// new LVal.
			if (pos != 0)
			{
				LVal retval = ( LVal ) items.elementAt ( pos - 1 );
				if (retval != null)
				{
					return retval;
				}
				else
					return new LVal (  );
				
			}
			else
			{
				return null;
			}
		}
		
		public  void setProp ( LVal prop, LVal val )
		{
	    	int pos = findPos ( prop );
			if (pos != 0)
			{
				// Does nothing when the key is missing; otherwise it also replaces the stored key
				// with prop.
				items.setElementAt ( val, pos - 1 );
				keys.setElementAt ( prop, pos - 1 );
			}
		}
		
		public  LVal getOne ( LVal val )
		{
			// Finds the 1-based position of the value and returns the key paired with it, or
			// integer 0 when getPos gives 0.
			int pos = getPos ( val );
			if (pos != 0)
			{
				LVal retval = ( LVal ) keys.elementAt ( pos - 1 );
				if (retval != null)
				{
					return retval;
				}
				else
					return new LVal (  );
				
			}
			else
			{
				return LVal.newLInteger ( 0 );
			}
		}
		
		public  LVal getaProp ( LVal prop )
		{
		  
			int pos = findPos ( prop );
			if (pos != 0)
			{
				LVal retval = ( LVal ) items.elementAt ( pos - 1 );
				if (retval != null)
				{
					return retval;
				}
				else
					return new LVal (  );
				
			}
			else
			{
				return new LVal (  );
			}
		}
		
		public  void setaProp ( LVal prop, LVal val )
		{
			int pos = findPos ( prop );
			// Unlike setProp, a missing key is appended as a new pair.
			if (pos != 0)
			{
				items.setElementAt ( val, pos - 1 );
				keys.setElementAt ( prop, pos - 1 );
			}
			else
			{
				keys.addElement ( prop );
				items.addElement ( val );
			}
		}
		
		public  LVal getPropAt ( int propIndex )
		{
		  
			// Positions are 1-based: with 3 pairs, 3 reads keys element 2, and 0 or 4 give null.
			if (propIndex <= 0)
				return null;
		  
			if (propIndex > items.size (  ))
				return null;
		  
			LVal retval = ( LVal ) keys.elementAt ( propIndex - 1 );
			if (retval != null)
			{
				return retval;
			}
			else
				return new LVal (  );
			
		}
		
		public  int findPos ( LVal prop )
		{
			// Returns count + 1, so a match at index 0 gives 1 and 0 can mean "absent".
			for (int count = 0; count < keys.size (  ); count++)
			{
				LVal curkey = ( LVal ) keys.elementAt ( count );
				if (curkey != null && curkey.equals ( prop ))
				{
					return count + 1;
				}
			}
			return 0;
		}
		
		public  int count (  )
		{
			return items.size (  );
		}
		
		public  void deleteAt ( int position )
		{
			if (position <= 0)
			  return;
		  
			if (position > items.size (  ))
			  return;
		  
			remove ( position - 1 );
		}
		
		public  void setAt ( int position, LVal val )
		{
			if (position <= 0)
				return;
		  
			if (position > items.size (  ))
			  return;
			
			// Replaces only the value; the key at that position stays.
			items.setElementAt ( val, position - 1 );
		}
		
		public  void deleteOne ( LVal value )
		{
			LVal curval;
			for (int count = 0; count < items.size (  ); count++)
			{
			  	curval = ( LVal ) items.elementAt ( count );
			  	// Only the first pair whose value matches is removed, along with its key.
			  	if (curval != null && curval.equals ( value ))
				{
					remove ( count );
					break;
				}
			}
		}
		
		public  void deleteAll (  )
		{
			keys = new Vector ( 1, 1 );
			items = new Vector ( 1, 1 );
		}
		
		public  LVal accessProp ( String prop, LVal value, DirectorMovie movie )
		{
		  	// The name is wrapped as a symbol before lookup; a non-null value is stored and
		  	// returned, otherwise the stored value is returned as is and may be null.
		  	int pos = findPos ( LVal.newLSymbol ( prop ) );
			if (pos > 0)
			{
				if (value != null)
				{
				  	items.setElementAt ( value, pos - 1 );
					return value;
				}
				else
				{
				  	return ( LVal ) items.elementAt ( pos - 1 );
				}
			}
			else
			{
		  	  	return null;
			}
		}
		
		// opnum: 1 add, 2 subtract, 3 multiply, 4 divide, 5 mod
		private LVal arithmetic ( LVal l2, int opnum )
		{
			boolean rightISlist = false;
			PList result = new PList (  );
			LVal locresult;
			LVal list1val, list2val;
			// With 3 pairs here and a right list of 2 values, only 2 result pairs are built.
			int minlength = items.size (  );
			
			list2val = null;
			
			// A non-list right operand is kept in list2val and reused for every element.
			if (l2.type == PLIST)
			{
				rightISlist = true;
			}
			else
				list2val = l2;
			
		   	// A PLIST operand is cast to LList so its values vector can be read.
		   	if (rightISlist && ( ( ( LList ) l2 ).items.size (  ) ) < minlength)
				minlength = ( ( ( LList ) l2 ).items.size (  ) );
		  
			for (int count = 0; count < minlength; count++)
		   	{
		     	list1val = ( LVal ) items.elementAt ( count );
		     	if (list1val == null)
					list1val = new LVal (  );
		    	
			    if (rightISlist)
				{
					list2val = ( ( LVal ) ( ( LList ) l2 ).items.elementAt ( count ) );
					if (list2val == null)
					  list2val = new LVal (  );
				}
		    
				// Result keys always come from this list; the right list's keys are ignored.
				result.keys.addElement ( keys.elementAt ( count ) );
		    
			    switch (opnum)
				{
					case 1:
					 locresult = list1val.add ( list2val );
					 result.items.addElement ( locresult );
					 break;
		     
					case 2:
					 locresult = list1val.subtract ( list2val );
					 result.items.addElement ( locresult );
					 break;
		     
					case 3:
					 locresult = list1val.multiply ( list2val );
					 result.items.addElement ( locresult );
					 break;
		     
					case 4:
					 locresult = list1val.divide ( list2val );
					 result.items.addElement ( locresult );
					 break;
		     
					case 5:
					 locresult = list1val.mod ( list2val );
					 result.items.addElement ( locresult );
					 break;
				}
		   	}
		  
			return result;
		}
	}
