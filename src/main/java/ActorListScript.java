/**
 * Contract for an object that is advanced one step each frame through stepFrame.
 */
interface ActorListScript
{
   public void stepFrame();
}
