/*
 * Text area that clears DirectorMovie.hasFocus on key presses, key actions and mouse button
 * events before passing them to TextArea's default handling.
 */
import java.awt.Event;
import java.awt.TextArea;

class SpecialTextArea extends TextArea
{
	public DirectorMovie movie;
  
  public  SpecialTextArea ( DirectorMovie theMovie )
  {
    super (  );
    movie = theMovie;
  }
  
  public  boolean handleEvent ( Event evt )
  {
    switch (evt.id)
    {
    	case Event.KEY_PRESS:
    	case Event.KEY_ACTION:
    	case Event.MOUSE_DOWN:
    	case Event.MOUSE_UP:
    	  	DirectorMovie.hasFocus = false;
    	  	break;
    }
    return super.handleEvent ( evt );
  }
}
