/**
 * Base class whose event handlers are all empty, so subclasses override only the ones they need;
 * handleEvent maps an integer event code to the single matching handler, and a code with no case
 * calls nothing.
 */
public abstract class Behavior 
{
	public void beginSprite() 
	{
	}
	
	public void endSprite() 
	{
	}
	
	public void prepareFrame() 
	{
	}
	
	public void enterFrame() 
	{
	}
	
	public void exitFrame() 
	{
	}
	
	public void mouseDown() 
	{
	}
	
	public void mouseUp() 
	{
	}
	
	public void keyDown() 
	{
	}
	
	public void keyUp() 
	{
	}
	
	public void mouseEnter() 
	{
	}
	
	public void mouseLeave() 
	{
	}
	
	public void mouseWithin() 
	{
	}
	
	public void mouseUpOutSide() 
	{
	}
	
	// dispatches an event bit to the matching handler
	protected void handleEvent(int code) {
		// Each case matches one exact value, so a code with several bits set matches no case and
		// is ignored.
		switch (code) {
			case DirectorMovie.__BeginSprite: this.beginSprite(); break;
			case DirectorMovie.__EndSprite: this.endSprite(); break;
	
			case DirectorMovie.__MouseDown: this.mouseDown(); break;
			case DirectorMovie.__MouseUp: this.mouseUp(); break;
	
			case DirectorMovie.__KeyDown: this.keyDown(); break;
			case DirectorMovie.__KeyUp: this.keyUp(); break;
	
			case DirectorMovie.__MouseEnter: this.mouseEnter(); break;
			case DirectorMovie.__MouseLeave: this.mouseLeave(); break;
			case DirectorMovie.__MouseWithin: this.mouseWithin(); break;
	
			case DirectorMovie.__MouseUpOutside: this.mouseUpOutSide(); break;
	
			case DirectorMovie.__PrepareFrame: this.prepareFrame(); break;
			case DirectorMovie.__EnterFrame: this.enterFrame(); break;
			case DirectorMovie.__ExitFrame: this.exitFrame(); break;
		}
	}
	/**
	 * These public fields are only declared here; nothing in this class reads or sets them.
	 */
	public int __methodsImplemented;
	public Sprite __s;
	public int spriteNum;
};
