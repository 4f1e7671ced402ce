/*
 * MIDlet entry point: it builds one GameScreen over the data folder and keeps a static instance so
 * that exitApp can close the application from anywhere.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	static GameMIDlet instance;
	GameScreen screen;

	public GameMIDlet() {
		instance = this;
	}

	/**
	 * The screen is made once; a later startApp, after a pause, shows it again.
	 */
	protected void startApp() {
		if (this.screen == null) {
			this.screen = new GameScreen(this, "/data/");
		}
		Display.getDisplay(this).setCurrent(this.screen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * instance is set in the constructor, so this works once the platform has created the MIDlet.
	 */
	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
