package game;

import static org.junit.Assert.fail;

import engine.core.model.GameEngine;

/**
 * Starts the real MIDlet under MicroEmulator's headless host, as the README's start does with an
 * in-memory record store, and drives its GameScreen with key codes.
 */
class Play {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final int KEY0 = 48, KEY1 = 49, KEY3 = 51, KEY7 = 55, KEY9 = 57, POUND = 35;

	final GameScreen screen;
	final GameEngine engine;

	Play(GameScreen screen) {
		this.screen = screen;
		this.engine = screen.engine;
	}

	static Play start() throws InterruptedException {
		final GameMIDlet before = GameMIDlet.instance;
		Thread host = new Thread() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
						"--rms", "memory", "--appclassloader", "system", "game.GameMIDlet" });
			}
		};
		host.setDaemon(true);
		host.start();
		for (int i = 0; i < 400 && (GameMIDlet.instance == before || GameMIDlet.instance.screen == null); i++) {
			Thread.sleep(50);
		}
		return new Play(GameMIDlet.instance.screen);
	}

	interface Condition {
		boolean holds();
	}

	void waitFor(String what, Condition condition) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			if (condition.holds()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what + " (state " + this.engine.gameState + ")");
	}

	void waitState(final int state) throws InterruptedException {
		this.waitFor("state " + state, new Condition() {
			public boolean holds() {
				return Play.this.engine.gameState == state;
			}
		});
	}

	void waitTick(final int tick) throws InterruptedException {
		this.waitFor("tick " + tick, new Condition() {
			public boolean holds() {
				return Play.this.engine.tick > tick;
			}
		});
	}

	// a few frames, for what a key started
	void frames(int count) throws InterruptedException {
		Thread.sleep(count * 70);
	}

	void press(int key) {
		this.screen.keyPressed(key);
		this.screen.keyReleased(key);
	}

	void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			this.press(key);
		}
	}

	// the sound question answered no, the intro skipped, the title and the notice passed
	Play toMenu() throws InterruptedException {
		this.waitFor("the sound question", new Condition() {
			public boolean holds() {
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

	// stops the loop, which saves and destroys the MIDlet, and gives the host time to let it go
	// chooses entry index of the main menu, from the top
	void menu(int index) throws InterruptedException {
		for (int i = 0; i < index; i++) {
			this.press(DOWN);
			this.frames(8);
		}
		this.press(FIRE);
	}

	void end() throws InterruptedException {
		this.screen.stop();
		Thread.sleep(1000);
	}
}
