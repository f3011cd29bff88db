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
			case 65536: this.beginSprite(); break;
			case 131072: this.endSprite(); break;
	
			case 1: this.mouseDown(); break;
			case 4: this.mouseUp(); break;
	
			case 2048: this.keyDown(); break;
			case 4096: this.keyUp(); break;
	
			case 256: this.mouseEnter(); break;
			case 512: this.mouseLeave(); break;
			case 1024: this.mouseWithin(); break;
	
			case 8: this.mouseUpOutSide(); break;
	
			case 33554432: this.prepareFrame(); break;
			case 67108864: this.enterFrame(); break;
			case 134217728: this.exitFrame(); break;
		}
	}
	/**
	 * These public fields are only declared here; nothing in this class reads or sets them.
	 */
	public int __methodsImplemented;
	public Sprite __s;
	public int spriteNum;
};
