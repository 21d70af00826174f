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
		assertEquals(0, game.playerCar.currentStats[Racer.STAT_KIND]);

		GameDriver.knockOut(game.playerCar);
		assertEquals(1, game.opponentCar.resetCount);
		GameDriver.knockOut(game.playerCar);
		GameDriver.waitForState(10);
		GameDriver.waitForState(7);
		GameDriver.waitFor(new GameDriver.Condition() {
			public boolean holds() {
				return Game.getInstance().playerCar.currentStats[Racer.STAT_KIND] == 1 && Game.state == 1;
			}
		});
		assertEquals(2, GameCanvas.sceneId);
		assertEquals(1, GameDriver.record("WFCGAME").readInt());

		GameDriver.knockOut(game.opponentCar);
		GameDriver.knockOut(game.opponentCar);
		GameDriver.waitForState(4);
		GameDriver.waitForScene(3);
		assertTrue("the reached fighter stays saved", Game.hasSave());
	}
}
