/**
 * The game as a returning player starts it: before the first paint reads the record stores, the
 * game's own save code leaves a player "ada" (kind 2, colour 3), a saved arcade game at fighter
 * kind 3, and the options hard with sound off.
 */
public class SavedGameMidlet extends Midlet {

	public SavedGameMidlet() {
		Data.playerName = "ada";
		Data.playerStats = new int[] { 0, 4242, 0, 2, 3, 1, 4, 180, 4, 7, 5, 12, 7000 };
		Data.savePlayer();
		Game.getInstance().startLevel(3);
		Game.getInstance().saveProgress();
		Data.difficulty = 2;
		SoundPlayer.setEnabled(false);
		Data.saveSettings();

		Data.playerName = null;
		Data.playerStats = new int[Racer.STAT_COUNT];
		Data.difficulty = 0;
		SoundPlayer.setEnabled(true);
	}
}
