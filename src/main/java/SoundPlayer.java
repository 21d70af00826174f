/*
 * Wraps a Nokia tone Sound, and the static currentSound, shared by every instance, lets each play
 * call stop the sound last started by any player. The empty instance from getInstance holds no
 * sound; its play methods only forward to the fixed players in GameConfig.
 */
import com.nokia.mid.sound.Sound;

public class SoundPlayer {

	public static boolean enabled = true;

	private static Sound currentSound = null;

	private Sound sound = null;

	public static SoundPlayer instance = null;

	public void playSoundC() {
		GameConfig.soundC.play();
	}

	public void playSoundA() {
		GameConfig.soundA.play();
	}

	public void playMenuSound() {
		GameConfig.soundB.play();
	}

	public void playSoundE() {
		GameConfig.soundE.play();
	}

	public void playSoundD() {
		GameConfig.soundD.play();
	}

	public static SoundPlayer getInstance() {
		if(instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		SoundPlayer.enabled = enabled;
	}

	public static void stopPlayback() {
		if (currentSound != null) {
			currentSound.stop();
			currentSound = null;
		}
	}

	public SoundPlayer() {
	}

	public SoundPlayer(final byte[] data) {
		load(data);
	}

	public void load(final byte[] data) {
		sound = new Sound(data, Sound.FORMAT_TONE);
	}

	public void play() {
		// Stopping happens even when disabled, so turning sound off still cuts what is playing;
		// play(1) plays the tone once.
		stopPlayback();
		if (null != sound && enabled) {
			sound.play(1);
			currentSound = sound;
		}
	}
}
