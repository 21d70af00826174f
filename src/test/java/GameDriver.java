import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's Midlet in MicroEmulator's headless mode in this JVM and drives it with key
 * codes, as a player does.
 */
public class GameDriver {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;

	public interface Condition {
		boolean holds();
	}

	public static void start() {
		start("Midlet");
	}

	/** Starts the given MIDlet class and waits for the splash to lead to its first menu scene. */
	public static void start(String midletClass) {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--device", "device/device.xml", midletClass });
		waitFor(new Condition() {
			public boolean holds() {
				return GameCanvas.sceneId > 0 && GameCanvas.sceneId != 18 && GameCanvas.nextScene == -1;
			}
		});
	}

	public static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out in scene " + GameCanvas.sceneId + ", game state " + Game.state);
			}
			Thread.yield();
		}
	}

	public static void waitForScene(final int scene) {
		waitFor(new Condition() {
			public boolean holds() {
				return GameCanvas.sceneId == scene && GameCanvas.nextScene == -1;
			}
		});
	}

	public static void waitForState(final int state) {
		waitFor(new Condition() {
			public boolean holds() {
				return Game.state == state && Game.nextState == -1;
			}
		});
	}

	/** Presses and releases a key, then lets the canvas run a few frames. */
	public static void press(int keyCode) {
		hold(keyCode, 0);
		pause(250);
	}

	public static void hold(int keyCode, long millis) {
		DisplayAccess display = MIDletBridge.getMIDletAccess(Midlet.getInstance()).getDisplayAccess();
		display.keyPressed(keyCode);
		pause(millis);
		display.keyReleased(keyCode);
	}

	/** Moves the main menu's cursor to the entry that shows the text id and selects it. */
	public static void chooseMenu(int textId) {
		waitForScene(3);
		for (int i = 0; i < 8 && Data.menuTexts[Data.tableIndex][Data.cursor] != textId; i++) {
			press(DOWN);
		}
		press(SELECT);
	}

	/** From the name grid: a one-letter name, then the fighter kind and colour, to the menu. */
	public static void createPlayer(int kind, int colour) {
		waitForScene(11);
		press(SELECT);
		press(SOFT2);
		waitForScene(8);
		for (int i = 0; i < kind; i++) {
			press(RIGHT);
		}
		press(SOFT2);
		waitForScene(12);
		for (int i = 0; i < colour; i++) {
			press(DOWN);
		}
		press(SOFT2);
		waitForScene(3);
	}

	/** From the menu: a new game in the given mode (0 arcade, 1 versus, 2 practice). */
	public static void newGame(int mode) {
		chooseMenu(25);
		waitForScene(10);
		for (int i = 0; i < mode; i++) {
			press(RIGHT);
		}
		press(SOFT2);
	}

	/** Drops the fighter's energy to nothing, as the last hit of a round does. */
	public static void knockOut(Racer racer) {
		waitForState(3);
		racer.currentStats[Racer.STAT_ENERGY] = 0;
		waitForState(6);
	}

	/** Record 1 of a record store, for reading with the game's own layout. */
	public static DataInputStream record(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		byte[] data = rs.getRecord(1);
		rs.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
