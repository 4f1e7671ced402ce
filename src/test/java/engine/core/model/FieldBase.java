/*
 * Shared fixture for the field tests: field() or stageSelect() starts a game through Play and
 * keeps its engine, which every other helper reads, so one of them must run first. The @After hook
 * ends the game only if one was started.
 */
package engine.core.model;

import game.Play;

import org.junit.After;

/**
 * What the field's tests share: the running game, its end, and the ways into the field.
 */
public abstract class FieldBase {
	Play play;
	GameEngine engine;

	@After
	public void end() throws InterruptedException {
		if (this.play != null) {
			this.play.end();
		}
	}

	// the first phase of stage 0 with its objective accepted
	void field() throws InterruptedException {
		this.play = Play.start().toField();
		this.engine = this.play.engine;
	}

	// the stage select of a new game, with every controls page already seen
	void stageSelect() throws InterruptedException {
		this.play = Play.start().toMenu();
		this.engine = this.play.engine;
		this.play.menu(0);
		this.play.press(Play.KEY0);
		this.seenControls();
	}

	/**
	 * Marks the first five tutorial flags as seen, so no controls page interrupts a test.
	 */
	void seenControls() {
		for (int i = 0; i < 5; i++) {
			this.engine.tutorialFlags[i] = 1;
		}
	}

	// strikes with the player's attack raised until the game reaches state
	void fightUntil(final int state) throws InterruptedException {
		this.engine.attack = 5000;
		this.play.fightUntil("state " + state, new Play.Condition() {
			public boolean holds() {
				return FieldBase.this.engine.gameState == state;
			}
		});
	}
}
