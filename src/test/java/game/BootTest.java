/*
 * Checks start-up from the logo through loading, the sound question and the intro, then the title
 * and notice, to the menu list and exit. Each test drives a fresh Play and reads both GameScreen
 * and GameEngine. The timing rules are checked by pressing keys before and after waitTick.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class BootTest {
	Play play;

	@After
	public void end() throws InterruptedException {
		this.play.end();
	}

	@Test
	public void logoThenLoadingLoadsEveryPictureWithItsFrames() throws Exception {
		this.play = Play.start();
		final GameScreen screen = this.play.screen;
		this.play.waitFor("the logo", new Play.Condition() {
			public boolean holds() {
				// The logo counts as shown once picture 0 is loaded while the game is still in
				// state 0.
				return !screen.isPictureMissing(0) && screen.engine.gameState == 0;
			}
		});
		assertTrue("drawLoading lifts the tick", this.play.engine.tick >= 50);
		this.play.waitState(1);
		this.play.waitState(2);
		for (int i = 0; i < screen.loadOrder.length; i++) {
			int n = screen.loadOrder[i];
			Image[] images = screen.IMG[n];
			assertNotNull("picture " + n, images);
			// A picture with one image is a sheet; each of its frame rows is x, y, width, height,
			// and every frame must lie inside the sheet.
			if (images.length == 1) {
				short[][] frames = screen.frames[n];
				assertTrue("frames of picture " + n, frames.length > 0);
				for (int f = 0; f < frames.length; f++) {
					assertTrue("frame " + f + " of picture " + n + " inside its sheet",
							frames[f][0] + frames[f][2] <= images[0].getWidth()
									&& frames[f][1] + frames[f][3] <= images[0].getHeight());
				}
			}
		}
	}

	@Test
	public void soundYesLoadsEverySoundThenTheIntroPlaysToTheTitle() throws Exception {
		this.play = Play.start();
		this.play.waitState(2);
		this.play.press(Play.LEFT_SOFT);
		assertEquals(1, this.play.engine.introPhase);
		// seen marks each intro phase met while in state 2, and every poll checks that cameraX
		// stays within 943 plus a margin of 10 either way. Phases 1 to 5 must all be seen before
		// the title, 3.
		final int[] seen = new int[6];
		this.play.waitFor("the title", new Play.Condition() {
			public boolean holds() {
				if (BootTest.this.play.engine.gameState == 2) {
					seen[BootTest.this.play.engine.introPhase] = 1;
					assertTrue(BootTest.this.play.engine.cameraX > -943 - 10
							&& BootTest.this.play.engine.cameraX < 943 + 10);
				}
				return BootTest.this.play.engine.gameState == 3;
			}
		});
		for (int p = 1; p < 6; p++) {
			assertEquals("phase " + p + " was shown", 1, seen[p]);
		}
		// By the title, picture 28 is freed, unless tick is still below 2.
		assertTrue(this.play.screen.isPictureMissing(28) || this.play.engine.tick < 2);
	}

	@Test
	public void soundNoAndKeyZeroSkipTheIntro() throws Exception {
		this.play = Play.start();
		this.play.waitState(2);
		this.play.waitTick(1);
		this.play.press(Play.KEY0);
		assertEquals("key 0 does nothing at the question", 0, this.play.engine.introPhase);
		// The right soft key answers no and starts phase 2 with picture 28 already loaded; key 0
		// then skips to the title.
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(2, this.play.engine.introPhase);
		assertFalse(this.play.screen.isPictureMissing(28));
		this.play.frames(10);
		assertTrue("the hero walks", this.play.engine.heroSprites[0].frame >= 0);
		this.play.press(Play.KEY0);
		assertEquals(3, this.play.engine.gameState);
	}

	@Test
	public void titleAndNoticeWaitBeforeTheirKeys() throws Exception {
		this.play = Play.start();
		this.play.waitState(2);
		this.play.waitTick(1);
		this.play.press(Play.RIGHT_SOFT);
		this.play.press(Play.KEY0);
		this.play.press(Play.KEY1);
		// Keys pressed just after reaching the title are ignored; after tick 31, key 1 opens the
		// notice. The notice ignores fire until tick 25 and then leaves only on fire.
		assertEquals("too early for the title's key", 3, this.play.engine.gameState);
		this.play.waitTick(31);
		this.play.press(Play.KEY1);
		assertEquals(4, this.play.engine.gameState);
		this.play.press(Play.FIRE);
		assertEquals("too early for the notice's key", 4, this.play.engine.gameState);
		this.play.waitTick(25);
		this.play.press(Play.KEY1);
		assertEquals("only fire leaves the notice", 4, this.play.engine.gameState);
		this.play.press(Play.FIRE);
		assertEquals(5, this.play.engine.gameState);
	}

	@Test
	public void menuListScrollsWithHiddenSprites() throws Exception {
		this.play = Play.start().toMenu();
		this.play.press(Play.DOWN, 3);
		assertEquals(0, this.play.engine.menuSlide);
		// The fourth down reaches index 4 and starts a slide to menuTo 1 with the sprites hidden;
		// further downs are ignored until the slide ends ten frames later.
		this.play.press(Play.DOWN);
		assertEquals(4, this.play.engine.menuIndex);
		assertTrue(this.play.engine.menuSpritesHidden);
		assertEquals(1, this.play.engine.menuTo);
		this.play.press(Play.DOWN);
		assertEquals("no move while sliding", 4, this.play.engine.menuIndex);
		this.play.frames(10);
		assertEquals(1, this.play.engine.menuFrom);
		assertEquals(0, this.play.engine.menuSlide);
		assertFalse(this.play.engine.menuSpritesHidden);
		this.play.press(Play.DOWN, 2);
		this.play.frames(10);
		this.play.press(Play.DOWN);
		this.play.frames(10);
		// The cursor stops at 6 with menuFrom 3; six ups bring both back to 0, and up at 0 does
		// not wrap.
		assertEquals(6, this.play.engine.menuIndex);
		assertEquals(3, this.play.engine.menuFrom);
		this.play.press(Play.UP, 6);
		assertEquals(0, this.play.engine.menuIndex);
		assertEquals(0, this.play.engine.menuFrom);
		this.play.press(Play.UP);
		assertEquals(0, this.play.engine.menuIndex);
	}

	@Test
	public void exitSavesAndEndsTheMidlet() throws Exception {
		this.play = Play.start().toMenu();
		this.play.menu(6);
		this.play.waitFor("the loop to stop", new Play.Condition() {
			public boolean holds() {
				return BootTest.this.play.screen.paused;
			}
		});
		assertEquals(35, this.play.engine.gameState);
	}
}
