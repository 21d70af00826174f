/*
 * Plays versus (mode 1) and practice (mode 2), both of which choose the opponent's kind on scene
 * 9. With the player as kind 1, one RIGHT from focus 0 lands on 2, and in practice three RIGHTs
 * reach 4. Versus is left through state 11 with SOFT1 twice.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class VersusAndPracticeTest {

	@Test
	public void theChosenOpponentIsFoughtAndPracticeGoesOn() {
		GameDriver.start();
		GameDriver.createPlayer(1, 0);
		GameDriver.newGame(1);
		GameDriver.waitForScene(9);
		assertEquals(0, Data.focus);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals("the player's own kind is skipped", 2, Data.focus);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.waitForState(3);
		assertEquals(2, Game.getInstance().computerFighter.currentStats[Racer.STAT_KIND]);
		assertEquals(1, Game.playerMode);

		GameDriver.press(GameDriver.SOFT1);
		GameDriver.waitForState(11);
		GameDriver.press(GameDriver.SOFT1);
		GameDriver.waitForScene(3);
		GameDriver.newGame(2);
		GameDriver.waitForScene(9);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(4, Data.focus);
		GameDriver.press(GameDriver.SOFT2);
		GameDriver.waitForScene(2);
		Game game = Game.getInstance();
		GameDriver.knockOut(game.computerFighter);
		GameDriver.knockOut(game.computerFighter);
		// Practice goes on after two knock-outs of the computer: the game returns to state 1 in
		// round 2 against the same kind 4.
		GameDriver.waitForState(1);
		assertEquals(2, Game.round);
		assertEquals(4, game.computerFighter.currentStats[Racer.STAT_KIND]);
	}
}
