/*
 * Fights for real in arcade mode. Holding RIGHT must move the player's fighter. The loop then
 * presses 1 until both fighters have lost energy, the fight leaves state 3, or 20 seconds pass.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest {

	@Test
	public void bothFightersMoveHitAndLoseEnergy() {
		GameDriver.start();
		GameDriver.createPlayer(0, 0);
		GameDriver.newGame(0);
		GameDriver.waitForScene(2);
		GameDriver.waitForState(3);
		Game game = Game.getInstance();
		Racer human = game.playerFighter;
		Racer computer = game.computerFighter;
		int humanX = human.posX;
		GameDriver.hold(GameDriver.RIGHT, 300);
		assertTrue("walks right", human.posX > humanX);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && Game.state == 3 && (computer.currentStats[Racer.STAT_ENERGY] == computer.stats[Racer.STAT_ENERGY] || human.currentStats[Racer.STAT_ENERGY] == human.stats[Racer.STAT_ENERGY])) {
			// Holds RIGHT when facing is 0 and LEFT otherwise, so the fighter keeps moving the way
			// it faces before each press of 1.
			GameDriver.hold(human.facing == 0 ? GameDriver.RIGHT : GameDriver.LEFT, 50);
			GameDriver.press('1');
		}
		assertTrue("the computer's fighter is hit", computer.currentStats[Racer.STAT_ENERGY] < computer.stats[Racer.STAT_ENERGY]);
		assertTrue("the player's fighter is hit", human.currentStats[Racer.STAT_ENERGY] < human.stats[Racer.STAT_ENERGY]);
	}
}
