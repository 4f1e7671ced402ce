/*
 * Boots the game inside an emulator thread and gives a test one Play bound to the GameScreen and
 * GameEngine that boot produced. Tests then read engine fields such as gameState, tick, popupType
 * and the unit list from their own thread, polling with fixed sleeps. Input goes in by calling the
 * screen's key handlers directly. The usual order is start, then toMenu or toField to walk the
 * fixed opening, then waits, presses and fightUntil, and end last. Every wait that runs out fails
 * the test through JUnit and reports the current gameState.
 */
package game;

import static org.junit.Assert.fail;

import engine.core.model.GameEngine;
import engine.core.model.Unit;

/**
 * Starts the real MIDlet under MicroEmulator's headless host, as the README's start does with an
 * in-memory record store, and drives its GameScreen with key codes.
 */
public class Play {
	/**
	 * Direction, fire and soft keys use negative codes, while the digit and pound keys below use
	 * their character codes.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	public static final int KEY0 = 48, KEY1 = 49, KEY3 = 51, KEY7 = 55, KEY9 = 57, POUND = 35;

	/**
	 * Both references are taken once in the constructor and never reassigned.
	 */
	public final GameScreen screen;
	public final GameEngine engine;

	Play(GameScreen screen) {
		this.screen = screen;
		this.engine = screen.engine;
	}

	public static Play start() throws InterruptedException {
		// Remembering the previous instance keeps a MIDlet left over from an earlier start from
		// passing the wait below.
		final GameMIDlet before = GameMIDlet.instance;
		Thread host = new Thread() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
						"--rms", "memory", "--appclassloader", "system", "game.GameMIDlet" });
			}
		};
		// As a daemon, the emulator thread does not keep the JVM alive after the tests finish.
		host.setDaemon(true);
		host.start();
		// Polls at most 400 times, 50 ms apart, so about 20 s, until a new instance exists and has
		// its screen.
		for (int i = 0; i < 400 && (GameMIDlet.instance == before || GameMIDlet.instance.screen == null); i++) {
			Thread.sleep(50);
		}
		return new Play(GameMIDlet.instance.screen);
	}

	/**
	 * Polled from the test thread, so holds() must read only fields it can see from there.
	 */
	public interface Condition {
		boolean holds();
	}

	public void waitFor(String what, Condition condition) throws InterruptedException {
		// Checks before each sleep, so a condition that is already true returns at once; 600 polls
		// of 50 ms give about 30 s.
		for (int i = 0; i < 600; i++) {
			if (condition.holds()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what + " (state " + this.engine.gameState + ")");
	}

	public void waitState(final int state) throws InterruptedException {
		this.waitFor("state " + state, new Condition() {
			public boolean holds() {
				return Play.this.engine.gameState == state;
			}
		});
	}

	public void waitTick(final int tick) throws InterruptedException {
		this.waitFor("tick " + tick, new Condition() {
			public boolean holds() {
				// Strictly greater, so waitTick(31) waits until tick reaches 32 or more.
				return Play.this.engine.tick > tick;
			}
		});
	}

	// a few frames, for what a key started
	public void frames(int count) throws InterruptedException {
		// Sleeps 70 ms per frame, so frames(8) waits 560 ms.
		Thread.sleep(count * 70);
	}

	public void press(int key) {
		// Release follows press on the same thread with no pause between them.
		this.screen.keyPressed(key);
		this.screen.keyReleased(key);
	}

	public void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			this.press(key);
		}
	}

	// the sound question answered no, the intro skipped, the title and the notice passed
	public Play toMenu() throws InterruptedException {
		this.waitFor("the sound question", new Condition() {
			public boolean holds() {
				// State 2 alone is not enough, because the tick must also have moved past 0.
				return Play.this.engine.gameState == 2 && Play.this.engine.tick > 0;
			}
		});
		this.press(RIGHT_SOFT);
		this.press(KEY0);
		this.waitState(3);
		this.waitTick(31);
		this.press(KEY1);
		this.waitState(4);
		this.waitTick(25);
		this.press(FIRE);
		this.waitState(5);
		return this;
	}

	// a new game from the menu, the story skipped, stage 0 started and its objective accepted
	public Play toField() throws InterruptedException {
		this.toMenu();
		// Index 0 sends FIRE without any DOWN.
		this.menu(0);
		this.press(KEY0);
		this.press(FIRE);
		this.press(FIRE);
		// The two FIRE presses above go out back to back; only reaching state 16 is awaited.
		this.waitState(16);
		this.press(KEY0);
		this.waitState(22);
		this.press(FIRE);
		// the controls page of the first fight
		this.waitState(21);
		this.press(KEY0);
		return this;
	}

	public Unit nearestEnemy() {
		Unit nearest = null;
		// Compares horizontal distance only; a tie keeps the earlier unit, and null comes back
		// when only the player or units with hp of 0 or less remain.
		for (int i = 0; i < this.engine.middleLayer.size(); i++) {
			Unit unit = (Unit) this.engine.middleLayer.elementAt(i);
			if (unit != this.engine.player && unit.hp > 0 && (nearest == null
					|| GameEngine.abs(unit.posX - this.engine.player.posX) < GameEngine.abs(nearest.posX
							- this.engine.player.posX))) {
				nearest = unit;
			}
		}
		return nearest;
	}

	/**
	 * Strikes at the nearest enemy, facing it, until the condition holds; dialogs are ended and
	 * popups closed on the way.
	 */
	public void fightUntil(String what, Condition condition) throws InterruptedException {
		// Runs at most 2000 rounds of at least 60 ms each, so about two minutes.
		for (int i = 0; i < 2000 && !condition.holds(); i++) {
			if (this.engine.gameState == 16 || this.engine.gameState == 21) {
				this.press(KEY0);
			}
			Unit target = this.nearestEnemy();
			if (target != null && (this.engine.gameState == 15 || this.engine.gameState == 30)) {
				// lane becomes 1 when the target's posX is below the player's, otherwise 0, and
				// the strike follows.
				this.engine.player.lane = target.posX < this.engine.player.posX ? 1 : 0;
				this.press(FIRE);
			} else if (this.engine.popupType >= 0) {
				this.press(FIRE);
			}
			Thread.sleep(60);
		}
		// Checked again because the loop also ends when its count runs out.
		if (!condition.holds()) {
			fail("fought without " + what + " (state " + this.engine.gameState + ")");
		}
	}

	// stops the loop, which saves and destroys the MIDlet, and gives the host time to let it go
	// chooses entry index of the main menu, from the top
	public void menu(int index) throws InterruptedException {
		for (int i = 0; i < index; i++) {
			this.press(DOWN);
			// Leaves 560 ms after each DOWN before the next key.
			this.frames(8);
		}
		this.press(FIRE);
	}

	public void end() throws InterruptedException {
		this.screen.stop();
		// A fixed one-second pause; nothing is polled, so end returns whether or not the host has
		// finished.
		Thread.sleep(1000);
	}
}
