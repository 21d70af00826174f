/*
 * Starts the game: the constructor records a singleton, checks for a /publisher resource, loads
 * the string table into GameConfig.texts and key bytes into GameCanvas.actionKeys, then fetches
 * the Display. startApp shows the GameCanvas singleton, and destroyApp clears its scene, releases
 * Data and sets the static destroyed flag before ending the MIDlet.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Midlet extends MIDlet {

	public static int frameCounter = 0;
	public static boolean destroyed = false;

	private static Midlet instance = null;
	private static Display display = null;
	public static boolean hasPublisher;

	public Midlet() {
		instance = this;
		try {
			// True only when the resource exists; its content is never read.
			hasPublisher = null != instance.getClass().getResourceAsStream("/publisher");
		} catch (Exception e) {
			hasPublisher = false;
			e.printStackTrace();
		}

		try {
			InputStream stream = instance.getClass().getResourceAsStream("/text.str");
			DataInputStream dis = new DataInputStream(stream);

			// The stream starts with an unsigned 16-bit count followed by that many modified-UTF-8
			// strings, each lowercased as read; a count of 0 leaves an empty array.
			int count = dis.readUnsignedShort();
			GameConfig.texts = new String[count];
			for(int i = 0; i < count; i++) {
				GameConfig.texts[i] = dis.readUTF();
				GameConfig.texts[i] = GameConfig.texts[i].toLowerCase();
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			InputStream stream = instance.getClass().getResourceAsStream("/3410i.keys");
			DataInputStream dis = new DataInputStream(stream);

			// Fills actionKeys from index 0; the array's own length bounds how many bytes are
			// taken.
			dis.read(GameCanvas.actionKeys);
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception " + e.toString());
		}

		System.out.println("Exception " + GameConfig.defaultFont.getHeight());
		display = Display.getDisplay(this);
	}

	public static Midlet getInstance() {
		return instance;
	}

	public void startApp() throws MIDletStateChangeException {
		try {
			display.setCurrent(GameCanvas.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean arg0) throws MIDletStateChangeException {

		GameCanvas.getInstance().setScene(null);

		Data.release();
		destroyed = true;
		notifyDestroyed();
	}

}
