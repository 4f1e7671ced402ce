/*
 * Checks each main menu entry from a fresh menu: new game and continue with and without a save,
 * volume, help, achievements, info, pausing on hide and the saved record. restartedEngine builds a
 * second GameEngine on the same screen at 240 by 320, so any value it shows must have come from
 * storage.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import engine.core.model.GameEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MenusTest {
	Play play;

	@Before
	public void start() throws Exception {
		this.play = Play.start().toMenu();
	}

	@After
	public void end() throws InterruptedException {
		this.play.end();
	}

	GameEngine restartedEngine() {
		return new GameEngine(this.play.screen, 240, 320, GameMIDlet.instance);
	}

	@Test
	public void newGameAsksToOverwriteOnlyWithASave() throws Exception {
		GameEngine engine = this.play.engine;
		this.play.menu(0);
		assertEquals(6, engine.gameState);
		// With nothing saved there is no overwrite question. Key 0 after five frames reaches the
		// stage select, and leaving it leaves behind the save that the second half asks about.
		assertEquals("nothing saved: no question", 1, engine.storyPhase);
		this.play.frames(5);
		this.play.press(Play.KEY0);
		assertEquals(13, engine.gameState);
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(5, engine.gameState);

		this.play.menu(0);
		assertEquals("a save: the question", 0, engine.storyPhase);
		// Right then fire answers no and keeps the save; right, left, fire answers yes and starts
		// the story at phase 1.
		this.play.press(Play.RIGHT);
		this.play.press(Play.FIRE);
		assertEquals("no keeps the save", 5, engine.gameState);
		this.play.menu(0);
		this.play.press(Play.RIGHT);
		this.play.press(Play.LEFT);
		this.play.press(Play.FIRE);
		assertEquals(1, engine.storyPhase);
		this.play.press(Play.FIRE);
		this.play.menu(1);
		assertEquals("yes cleared the save", 6, engine.gameState);
		this.play.waitState(13);
	}

	@Test
	public void continueNeedsASave() throws Exception {
		// With no save, continue stays on the menu; after a new game has been left from the stage
		// select, it opens state 13.
		this.play.menu(1);
		this.play.frames(3);
		assertEquals(5, this.play.engine.gameState);
		this.play.press(Play.UP);
		this.play.menu(0);
		this.play.press(Play.KEY0);
		this.play.press(Play.RIGHT_SOFT);
		this.play.menu(1);
		assertEquals(13, this.play.engine.gameState);
	}

	@Test
	public void volumeStaysInItsBoundsAndIsSavedOnReturn() throws Exception {
		this.play.menu(2);
		assertEquals(7, this.play.engine.gameState);
		// Twelve presses each way show volume held within 0 to 9, and the right soft key stores it
		// for a restarted engine.
		this.play.press(Play.LEFT, 12);
		assertEquals(0, this.play.engine.volume);
		this.play.press(Play.RIGHT, 12);
		assertEquals(9, this.play.engine.volume);
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(5, this.play.engine.gameState);
		assertEquals(9, this.restartedEngine().volume);
	}

	@Test
	public void helpTurnsOverItsPagesOnly() throws Exception {
		this.play.menu(3);
		assertEquals(8, this.play.engine.gameState);
		// Nine pages, 0 to 8: left on the first page stays put, and eleven rights stop at the last
		// page.
		assertEquals(9, this.play.engine.helpPageCount);
		this.play.press(Play.LEFT);
		assertEquals(0, this.play.engine.helpPage);
		for (int page = 1; page < 12; page++) {
			this.play.press(Play.RIGHT);
			this.play.frames(1);
		}
		assertEquals(8, this.play.engine.helpPage);
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(5, this.play.engine.gameState);
	}

	@Test
	public void achievementsHaveTwoPages() throws Exception {
		this.play.menu(4);
		assertEquals(10, this.play.engine.gameState);
		// Two rights still land on page 1, the last.
		this.play.press(Play.RIGHT, 2);
		assertEquals(1, this.play.engine.achievementPage);
		this.play.frames(2);
		this.play.press(Play.LEFT);
		assertEquals(0, this.play.engine.achievementPage);
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(5, this.play.engine.gameState);
	}

	@Test
	public void infoReturnsWithTheRightSoftKey() throws Exception {
		this.play.menu(5);
		assertEquals(11, this.play.engine.gameState);
		this.play.press(Play.FIRE);
		assertEquals(11, this.play.engine.gameState);
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(5, this.play.engine.gameState);
	}

	@Test
	public void hidingPausesUntilFire() throws Exception {
		this.play.screen.hideNotify();
		// Hiding pauses into state 9 with 5 kept in savedState; a second hide leaves savedState
		// alone, and only fire resumes.
		assertEquals(9, this.play.engine.gameState);
		this.play.screen.hideNotify();
		assertEquals("hiding again keeps the state to return to", 5, this.play.engine.savedState);
		this.play.frames(3);
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(9, this.play.engine.gameState);
		this.play.press(Play.FIRE);
		assertEquals(5, this.play.engine.gameState);
	}

	@Test
	public void recordRoundTripKeepsTheProgress() throws Exception {
		GameEngine engine = this.play.engine;
		// Each saved field gets a distinct value, so saveRecord and a restarted engine must carry
		// every one of them over.
		engine.stageScores[3] = 120;
		engine.ranks[2] = 3;
		engine.records[4] = 7;
		engine.level = 4;
		engine.experience = 1234;
		engine.weaponItems[1] = 5;
		engine.weaponAttack[1] = 40;
		engine.equippedMount = 2;
		engine.mountResting[2] = 1;
		engine.itemCount = 3;
		engine.tutorialFlags[1] = 1;
		engine.smsSent[0] = 1;
		engine.saveRecord();
		GameEngine restarted = this.restartedEngine();
		assertArrayEquals(engine.stageScores, restarted.stageScores);
		assertArrayEquals(engine.ranks, restarted.ranks);
		assertArrayEquals(engine.records, restarted.records);
		assertEquals(4, restarted.level);
		assertEquals(1234, restarted.experience);
		assertArrayEquals(engine.weaponItems, restarted.weaponItems);
		assertArrayEquals(engine.weaponAttack, restarted.weaponAttack);
		assertEquals(2, restarted.equippedMount);
		assertArrayEquals(engine.mountResting, restarted.mountResting);
		assertEquals(3, restarted.itemCount);
		assertArrayEquals(engine.tutorialFlags, restarted.tutorialFlags);
		assertArrayEquals(engine.smsSent, restarted.smsSent);
	}
}
