/*
 * Plays arcade mode through GameDriver with a player of kind 2 and colour 1, whose first opponent
 * is kind 0. Two forced knock-outs of the computer win the match, bring on kind 1 and write 1 to
 * the WFCGAME record. Two knock-outs of the player then end on the menu (scene 3) with the save
 * kept.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ArcadeTest {

	@Test
	public void aWonMatchBringsTheNextFighterAndALostOneTheMenu() throws Exception {
		GameDriver.start();
		GameDriver.createPlayer(2, 1);
		GameDriver.newGame(0);
		GameDriver.waitForScene(2);
		Game game = Game.getInstance();
		assertEquals(0, game.computerFighter.currentStats[Racer.STAT_KIND]);

		GameDriver.knockOut(game.computerFighter);
		// After the first knock-out, the player's fighter has been reset once, ready for the next
		// round.
		assertEquals(1, game.playerFighter.resetCount);
		GameDriver.knockOut(game.computerFighter);
		GameDriver.waitForState(10);
		GameDriver.waitForState(7);
		GameDriver.waitFor(new GameDriver.Condition() {
			public boolean holds() {
				return Game.getInstance().computerFighter.currentStats[Racer.STAT_KIND] == 1 && Game.state == 1;
			}
		});
		assertEquals(2, GameCanvas.sceneId);
		assertEquals(1, GameDriver.record("WFCGAME").readInt());

		GameDriver.knockOut(game.playerFighter);
		GameDriver.knockOut(game.playerFighter);
		GameDriver.waitForState(4);
		GameDriver.waitForScene(3);
		assertTrue("the reached fighter stays saved", Game.hasSave());
	}
}
