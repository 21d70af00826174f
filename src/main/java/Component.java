import javax.microedition.lcdui.Graphics;

/**
 * Base with empty hooks; subclasses override the ones they need.
 */
public class Component {

	public void onKeyPressed(byte key) {
		
	}

	public void onKeyReleased(byte key) {
		
	}
	
	/**
	 * By default nothing is painted and flength is ignored.
	 */
	public void paintContent(Graphics g, long flength) {
		
	}
	
	public void paintBackground(Graphics g, long flength) {
		
	}

	public void tick(long flength) {
		
	}
	
}
