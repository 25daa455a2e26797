/** 
 * Listener notified of events raised for a screen.
 */
public interface Listener {
    
    /** 
     * Called with the screen the event belongs to.
     */
    public void onEvent(ScreenBase source); 

}
