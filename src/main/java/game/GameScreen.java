/*
 * Draws the game's screens on a full-screen MIDP Canvas and runs the frame loop on its own thread.
 * Each frame, run calls engine.update, then repaint and serviceRepaints; paint stores the Graphics
 * and calls engine.render, and the draw methods here all use that stored Graphics. Key presses and
 * releases become small action numbers for the engine. Pictures are kept in IMG and their region
 * rectangles in frames, both indexed by picture number. loadPicture, loadPictureData and
 * setImageSet fill them from packed resource files, and they must be loaded before anything draws
 * from them. Most drawing only reads engine fields, but a few methods also write engine state,
 * such as the camera in the intro, the fade timer and the commander index.
 */
package game;

import engine.core.model.Effect;
import engine.core.model.GameData;
import engine.core.model.GameEngine;
import engine.core.model.GameHost;
import engine.core.model.Sprite;
import engine.core.model.Unit;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas implements GameHost, Runnable {
	GameEngine engine;
	GameMIDlet midlet;
	/**
	 * Minimum milliseconds per frame. run overwrites it at the start of every frame with 60, or
	 * with 150 while engine.slowMode is positive, so the starting value of 160 is never used for
	 * sleeping.
	 */
	public int frameDelay = 160;
	public int screenWidth;
	public int screenHeight;
	public int centerX;
	public int centerY;
	/**
	 * Raw key codes matched in mapKeyToAction. The negative values are device codes for the soft
	 * keys, the call key and the navigation keys. Number keys arrive as their character codes: '0'
	 * to '9' are 48 to 57, '*' is 42 and '#' is 35.
	 */
	final int keyLeftSoft = -6;
	final int keyRightSoft = -7;
	final int keyCall = -10;
	final int keyFire = -5;
	final int keyLeft = -3;
	final int keyRight = -4;
	final int keyDown = -2;
	final int keyUp = -1;

	/**
	 * Graphics of the paint call in progress. It is null until the first paint, so the helpers
	 * that use it can draw only inside engine.render. drawLoading, drawLoadingProgress, drawFade
	 * and drawTitleScreen check it for null first.
	 */
	Graphics g;
	/**
	 * Set on every paint. drawUnitTag, drawLabelValue, drawTicker and the compare screens measure
	 * text with it, so they also depend on paint having run.
	 */
	Font font;
	/**
	 * One slot per picture number, 45 in all. A slot holds either one sheet at index 0, whose
	 * regions are cut out by frames[picture], or several separate images when the packed file held
	 * more than one. Null means the picture is not loaded.
	 */
	Image[][] IMG = null;

	// picture indices loaded by the engine, in order
	public int[] loadOrder = { 37, 38, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23,
			25, 24, 26, 27, 33, 34, 35, 36, 39, 40, 42, 43, 44, 41 };

	/**
	 * Bit combinations of the Graphics anchor constants (LEFT 4, RIGHT 8, TOP 16, BOTTOM 32,
	 * HCENTER 1, VCENTER 2). For example 20 is TOP|LEFT, 40 is BOTTOM|RIGHT, 33 is BOTTOM|HCENTER
	 * and 3 is the centre. The methods below pass the same numbers as literals.
	 */
	private final int anchorTopLeft = 20;
	private final int anchorTopRight = 24;
	private final int anchorBottomLeft = 36;
	private final int anchorBottomRight = 40;
	private final int anchorBottomCenter = 33;
	private final int anchorTopCenter = 17;
	private final int anchorCenter = 3;
	private final int anchorRightVCenter = 10;
	private final int anchorLeftVCenter = 6;

	/**
	 * One row per lane. Index 0 is XORed into a part's transform; 2 is the drawRegion mirror
	 * transform, so lane 1 flips parts horizontally. Index 2 multiplies a part's x offset before
	 * it is subtracted from the origin, so lane 0 adds the offset and lane 1 subtracts it.
	 */
	private short[][] laneData = { { 0, 20, -1 }, { 2, 24, 1 } };
	/**
	 * Identity table over the eight drawRegion transform codes 0 to 7, which lets a part's stored
	 * transform index be used as the transform itself.
	 */
	int[] transformMap = { 0, 1, 2, 3, 4, 5, 6, 7 };
	// anchors for normal and mirrored drawing
	private int[][] laneAnchors = { { 20, 36, 24, 40, 20, 36, 24, 40 }, { 24, 40, 20, 36, 24, 40, 20, 36 } };

	/**
	 * Loop flag for run. stop sets it; the loop then finishes its current frame, saves the record
	 * and exits the application.
	 */
	public boolean paused = false;

	/**
	 * 0xRRGGBB values passed to Graphics.setColor. colorNormal and colorAccent hold the same
	 * value.
	 */
	private int colorHighlight = 16771001;
	private int colorNormal = 13745819;
	private int colorAccent = 13745819;
	private int colorDisabled = 8947848;
	private int colorBackground = 1189162;
	private int colorHint = 8278783;
	private int colorMuted = 1580065;
	private int colorAlert = 16711680;

	byte[] offsets = { -2, 2, 0, 0 };
	public String[] menuItemsA = { "Vu\u0309 khi\u0301", "Armor", "Ng\u01b0\u0323a" };
	public String[] menuItemsB = { "Ch\u00e2\u0323m", "T\u00f4\u0301c \u0111\u00f4\u0323 kh\u00f4ng \u0111\u00f4\u0309i",
			"Nhanh" };
	/**
	 * Read one character at a time by drawShadowText. drawSoundPrompt takes four characters per
	 * column for at most four columns, so only the first sixteen characters are ever shown.
	 */
	private String introText = "Th\u01a1\u0300i \u0110\u00f4ng ha\u0301n hoa\u0300ng t\u01b0\u0309 va\u0300 ca\u0301c anh hu\u0300ng g\u0103\u0323p r\u00e2\u0301t nhi\u00ea\u0300u kho\u0301 kh\u0103n";
	/**
	 * Added to or subtracted from arrow x positions as tick % 4 cycles, making the page arrows bob
	 * by 1, 2, 3, 2 pixels.
	 */
	private byte[] arrowOffsets = { 1, 2, 3, 2 };

	/**
	 * Scratch values for drawSpriteGroup. They hold the current tile's start, end, base index and
	 * screen rectangle between the steps of its loop.
	 */
	private int spriteStart = 0;
	private int spriteEnd = 0;
	private int spriteBase = 0;
	private int drawX = 0;
	private int drawRight = 0;
	private int drawY = 0;
	private int drawBottom = 0;

	/**
	 * Fade grid of 5 columns by 6 rows. -1 marks a tile that has not been given a region yet; any
	 * other value is the region of picture 36 that tile shows.
	 */
	private byte[] tileState = new byte[30];
	/**
	 * Visits the 5x6 grid as an inward spiral: along the top row, down the right column, back
	 * along the bottom row, up the left column, and so on until tile 17 in the middle.
	 */
	private final byte[] tileOrder = { 0, 1, 2, 3, 4, 9, 14, 19, 24, 29, 28, 27, 26, 25, 20, 15, 10, 5, 6, 7, 8, 13,
			18, 23, 22, 21, 16, 11, 12, 17 };
	/**
	 * Chosen at random when a fade starts. Values 0 and 1 replace every tile with region 1 or 2
	 * once the spiral is complete; any other value keeps the random tiles.
	 */
	private byte fadeMode = 0;
	/**
	 * Indexed by fadeTimer. Each entry is the last position in tileOrder to draw on that step, so
	 * the number of tiles grows from 1 at step 0 to all 30 at step 16.
	 */
	private final byte[] fadeSteps = { 0, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 28, 29 };
	/**
	 * Pixel position of each fade tile as x, y pairs, so tile t uses entries 2t and 2t + 1. Set
	 * when a tile first appears and moved by shiftPositions.
	 */
	private short[] tilePos = new short[60];

	/**
	 * Scratch values for drawPartsRow: the final transform of the current segment, and the index
	 * of its first short in the layout.
	 */
	int partTransform = 0;
	int segIndex = 0;
	/**
	 * Triples of frame in picture 39, x offset and y offset, selected by type * 3 in
	 * drawMapIcon. The five triples cover types 0 to 4.
	 */
	private byte[] iconOffsets = { 4, 0, 0, 3, 0, 0, 2, -1, -3, 5, -2, -2, 6, -1, -7 };

	/**
	 * Mutable minimap image built by loadMinimap, with area icons already painted on. drawMinimap
	 * only draws it.
	 */
	private Image backdrop = null;

	/**
	 * Region rectangles per picture as {x, y, width, height}, loaded by engine.loadFrames. The
	 * region-drawing helpers and advanceDigit index it by picture and region number.
	 */
	public short[][][] frames = new short[45][][];

	/**
	 * Switches to full screen, creates a 240x320 engine and copies its screen size and centre
	 * back. It then gives the engine the load order and resource path, and starts the frame thread
	 * last, so run sees every field already set.
	 */
	public GameScreen(GameMIDlet midlet, String path) {
		this.setFullScreenMode(true);
		IMG = new Image[45][];
		this.midlet = midlet;
		// The engine has to exist before the size fields below are read from it, and the draw
		// methods use those copies instead of asking the engine.
		this.engine = new GameEngine(this, 240, 320, this.midlet);
		this.screenWidth = engine.screenWidth;
		this.screenHeight = engine.screenHeight;
		this.centerX = engine.centerX;
		this.centerY = engine.centerY;
		this.engine.loadOrder = this.loadOrder;
		this.engine.resourcePath = path;
		(new Thread(this)).start();
	}

	/**
	 * Each frame measures how long update and drawing took and sleeps for the rest of frameDelay.
	 * For example, a 25 ms frame at the 60 ms delay sleeps 35 ms, and a frame longer than the
	 * delay does not sleep. An exception ends the loop, but the record is still saved and the
	 * application still exits.
	 */
	public void run() {
		try {
			long start = 0;
			long time = 0;
			while (!paused) {
				// Reset every frame, so a slow-mode frame does not leave the longer delay in place
				// once slowMode drops back to 0.
				frameDelay = 60;
				start = System.currentTimeMillis();
				if (engine.slowMode > 0)
					frameDelay = 150;

				engine.update();

				repaint();
				// Blocks until paint has finished, so the next update cannot change engine state
				// while render is still drawing the previous frame.
				serviceRepaints();
				time = System.currentTimeMillis() - start;
				if (time < frameDelay) {
					Thread.sleep(frameDelay - time);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached both after stop and after an exception.
		engine.saveRecord();
		GameMIDlet.exitApp();
	}

	/**
	 * Stores the Graphics for the draw methods and resets the clip, because several screens narrow
	 * the clip and would otherwise cut off the next frame. Font.getFont(0, 0, 8) is the small
	 * plain system font; it is fetched again on each paint and set on the Graphics before
	 * rendering.
	 */
	public void paint(Graphics g) {
		this.g = g;
		this.g.setClip(0, 0, this.screenWidth, this.screenHeight);
		this.font = Font.getFont(0, 0, 8);
		this.g.setFont(this.font);
		engine.render();
	}

	/**
	 * Press and release go through the same mapping, so the engine gets matching pairs of action
	 * codes; keys with no mapping are passed on as -1.
	 */
	public void keyPressed(int keyCode) {
		engine.handleKeyPress(mapKeyToAction(keyCode));
	}

	public void keyReleased(int keyCode) {
		engine.handleKeyRelease(mapKeyToAction(keyCode));
	}

	/**
	 * Returns -1 for unknown keys. Codes 0 to 3 are up, down, left and right, produced both by the
	 * navigation keys and by the number keys 2, 8, 4 and 6. 4 comes from fire or the 5 key, 5 and
	 * 6 from the left and right soft keys, 10 to 13 from keys 1, 3, 7 and 9, 14 from 0, 15 from
	 * '*' and 16 from '#'. For example code 52, the '4' key, gives 2, the same as left.
	 */
	private int mapKeyToAction(int keyCode) {
		int action = -1;
		switch (keyCode) {
		case keyRightSoft:
			action = 6;
			break;
		case keyLeftSoft:
			action = 5;
			break;
		case keyFire:
		// Key 5 shares action 4 with the fire key.
		case 53:
			action = 4;
			break;
		case keyRight:
			action = 3;
			break;
		case keyLeft:
			action = 2;
			break;
		case keyDown:
			action = 1;
			break;
		case keyUp:
			action = 0;
			break;
		case 35:
			action = 16;
			break;
		case 42:
			action = 15;
			break;
		case 48:
			action = 14;
			break;
		case 49:
			action = 10;
			break;
		case 50:
			// The number keys 2, 4, 6 and 8 give the same codes as the matching direction keys.
			action = 0;
			break;
		case 51:
			action = 11;
			break;
		case 52:
			action = 2;
			break;
		case 54:
			action = 3;
			break;
		case 55:
			action = 12;
			break;
		case 56:
			action = 1;
			break;
		case 57:
			action = 13;
			break;
		default:
			break;
		}
		return action;
	}

	/**
	 * Called when the canvas is hidden. In any state other than 0, 1 or 9, it remembers the state
	 * in savedState, switches to state 9 and saves. Skipping state 9 keeps a second hide from
	 * overwriting savedState with 9.
	 */
	protected void hideNotify() {
		if (engine.gameState != 0 && engine.gameState != 1 && engine.gameState != 9) {
			engine.savedState = engine.gameState;
			engine.gameState = 9;
			engine.saveRecord();
		}
	}

	protected void showNotify() {
	}

	public void fillScreen(int color) {
		this.fillRect(0, 0, this.screenWidth, this.screenHeight, color);
	}

	public void clearScreen() {
		this.fillRect(0, 0, this.screenWidth, this.screenHeight, 0);
	}

	/**
	 * Leaves g's colour set to the fill colour. Later drawString calls that set no colour, such as
	 * those in drawLabelValue, inherit it.
	 */
	private void fillRect(int x, int y, int width, int height, int color) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	/**
	 * Asks the runtime for a collection and yields the thread; called after pictures are released
	 * or rebuilt.
	 */
	public void collectGarbage() {
		Runtime.getRuntime().gc();
		Thread.yield();
	}

	public void drawText(String string, int x, int y, int anchor, int color) {
		this.g.setColor(color);
		this.g.drawString(string, x, y, anchor);
	}

	/**
	 * Before the first paint it does nothing. On the first call with picture 0 missing, it loads
	 * pictures 0 and 32, clears the screen and raises tick to 50 if it was below 40. Later calls
	 * show image 3 of picture 0, centred, while tick is from 40 to 79.
	 */
	public void drawLoading() {
		if (this.g == null)
			return;

		if (IMG[0] == null) {
			this.loadPicture(0);
			this.loadPicture(32);
			this.clearScreen();
			if (this.engine.tick < 40)
				this.engine.tick = 50;
		} else if (this.engine.tick < 80 && this.engine.tick >= 40) {
			// Image 3 is indexed directly in IMG[0], which works only because picture 0's packed
			// file held several images and loadPicture kept them all.
			this.g.drawImage(IMG[0][3], this.screenWidth >> 1, this.screenHeight >> 1, 3);
		}
	}

	/**
	 * Shows how far the picture load has got, counting tick - 1 against the 38 entries of
	 * loadOrder, and stops drawing once tick - 1 passes that count.
	 */
	public void drawLoadingProgress() {
		int length = loadOrder.length;

		if (this.g == null)
			return;

		if (this.engine.tick - 1 > length)
			return;

		this.clearScreen();
		g.setColor(colorHighlight);
		// For example, tick 20 gives 19 * 100 / 38 = 50 percent.
		this.g.drawString("\u0110ang ta\u0309i xin \u0111\u01a1\u0323i ti\u0301 " + (this.engine.tick - 1) * 100 / length
				+ "%", centerX, this.screenHeight - 50, 33);

		// The bar is 98 wide and 103 high and fills from the top. At tick 20 the fill is
		// scaleValue(19, 38, 103) = 51 pixels.
		this.fillRect(70, 80, 98, 103, 3746085);
		this.fillRect(70, 80, 98, this.scaleValue(this.engine.tick - 1, length, 103), 8457485);
		// Image 8 of picture 32 is laid over the bar; picture 32 is loaded as separate images, not
		// as one sheet.
		this.g.drawImage(IMG[32][8], 70, 80, 20);
	}

	/**
	 * The sound prompt and intro run through engine.introPhase. Phase 0 asks the question and
	 * frees picture 0, phase 1 shows sound loading progress, phases 2 and 3 run the first intro
	 * scene in the top half, and phases 4 and 5 run the second in the bottom half. The intro text
	 * columns and the skip hint are drawn over all intro phases.
	 */
	public void drawSoundPrompt() {
		this.clearScreen();
		int cameraX = this.engine.cameraX;

		switch (engine.introPhase) {
		case 0:
			if (!this.isPictureMissing(0)) {
				// Picture 0 is no longer shown once the prompt is up, so it is freed here.
				this.releasePicture(0);
			}
			g.setColor(colorHighlight);
			this.g.drawString("B\u00e2\u0323t \u00e2m thanh nha ba\u0323n?", this.centerX, this.centerY, 33);
			this.g.drawString("Co\u0301", 0, this.screenHeight - 3, 36);
			this.g.drawString("Kh\u00f4ng", this.screenWidth, this.screenHeight - 3, 40);
			break;
		case 1: {
			// Same bar as drawLoadingProgress, but counting introTimer - 1 against the number of
			// sound entries.
			int total = this.engine.soundData.length;
			this.clearScreen();
			g.setColor(colorHighlight);
			this.g.drawString("\u0110ang ta\u0309i xin \u0111\u01a1\u0323i ti\u0301 " + (this.engine.introTimer - 1) * 100
					/ total + "%", centerX, this.screenHeight - 50, 33);
			this.fillRect(70, 80, 98, 103, 3746085);
			this.fillRect(70, 80, 98, this.scaleValue(this.engine.introTimer - 1, total, 103), 8457485);
			this.g.drawImage(IMG[32][8], 70, 80, 20);
			break;
		}
		case 2:
		case 3: {
			// The camera is moved while drawing, 10 pixels left per frame. The local cameraX was
			// read before this, so this frame still uses the old value.
			this.engine.cameraX -= 10;
			this.drawSpriteGroup(28, 0, 6, cameraX, 0);
			// Group 6 of picture 28 is drawn twice, 943 pixels apart, so the scrolling backdrop
			// has no gap where one copy ends.
			this.drawSpriteGroup(28, 0, 6, cameraX + 943, 0);

			// With centerX 120 the hero moves (120 + 30) / 30 = 5 pixels per timer step. It starts
			// at x = -30 and reaches 120 at timer 30, after which phase 2 holds it at the centre.
			int x = (this.centerX + 30) / 30 * this.engine.introTimer - 30;
			int y = 100;

			if (this.engine.introPhase == 2 && this.engine.introTimer > 30) {
				x = this.centerX;
			}
			// Phase 3 moves the hero on from the centre at the same 5 pixels per step until it
			// leaves the right edge.
			if (this.engine.introPhase == 3) {
				x = this.centerX + (this.centerX + 30) / 30 * this.engine.introTimer;
			}

			this.drawPartsRow(this.engine.heroSprites[0].spriteFrame(x, y));
			// Blacks out the lower half, so the first scene shows only in the top half.
			this.fillRect(0, this.centerY, this.screenWidth, this.centerY, 0);
			this.drawRegionByIndex(36, 0, this.centerX, this.screenHeight, 33);
			break;
		}
		case 4:
		case 5: {
			// The second scene scrolls the other way, 10 pixels right per frame. startX keeps the
			// value from before the change for this frame.
			int startX = this.engine.cameraX;
			this.engine.cameraX += 10;
			this.drawSpriteGroup(28, 0, 6, startX - 943, this.centerY);
			this.drawSpriteGroup(28, 0, 6, startX, this.centerY);

			// Mirrors phases 2 and 3: the hero enters from x = 270 with centerX 120, reaches the
			// centre at timer 30, is held there in phase 4, and in phase 5 leaves to the left.
			int x = this.screenWidth + 30 - (this.centerX + 30) / 30 * this.engine.introTimer;
			int y = 100 + this.centerY;

			if (this.engine.introPhase == 4 && this.engine.introTimer > 30) {
				x = this.centerX;
			}
			if (this.engine.introPhase == 5) {
				x = this.centerX - (this.centerX + 30) / 30 * this.engine.introTimer;
			}

			this.drawPartsRow(this.engine.heroSprites[0].spriteFrame(x, y));
			// Blacks out the top half, which the first scene used.
			this.fillRect(0, 0, this.screenWidth, this.centerY, 0);

			for (int cnt = 3; cnt < 21; cnt++) {
				// Regions 3 to 20 of picture 36 slide right 5 pixels per tick, each 50 pixels
				// behind the one before. At tick 20, region 3 is at x = 100 - 150 = -50.
				this.drawRegionByIndex(36, cnt, this.engine.tick * 5 - cnt * 50, 60, 20);
			}
			break;
		}
		default:
			break;
		}

		// Text columns run from right to left, 40 pixels apart around the centre.
		int[] columnX = { this.centerX + 60, this.centerX + 20, this.centerX - 20, this.centerX - 60 };

		// Phase 2 shows column 0, and each later phase adds one more column, up to four at phase
		// 5. Only the newest column is still being revealed.
		for (int column = 0; column < 4 && column <= this.engine.introPhase - 2; column++) {
			if (column == this.engine.introPhase - 2) {
				// One more character every 10 timer steps, capped at four. For example introTimer
				// 25 reveals 3 characters.
				int end = this.engine.introTimer / 10 + 1;
				this.drawShadowText(this.introText, column * 4, end > 4 ? 4 : end, columnX[column], 100);
			} else {
				this.drawShadowText(this.introText, column * 4, 4, columnX[column], 100);
			}
		}

		if (this.engine.introPhase > 1)
			this.drawText("Nh\u00e2\u0301n phi\u0301m 0 \u0111\u00ea\u0309 bo\u0309 qua", this.screenWidth,
					this.screenHeight - 2, 40, this.colorHint);
	}

	// draws one column of characters with a white outline
	private void drawShadowText(String text, int begin, int number, int x, int y) {
		// Each character is drawn four times in white, offset one pixel in each direction, and
		// then in black on top. Characters are 40 pixels apart down the column.
		for (int b = 0; b < number; b++) {
			this.g.setColor(16777215);
			this.g.drawSubstring(text, begin + b, 1, x - 1, y + b * 40, 17);
			this.g.drawSubstring(text, begin + b, 1, x + 1, y + b * 40, 17);
			this.g.drawSubstring(text, begin + b, 1, x, y + b * 40 - 1, 17);
			this.g.drawSubstring(text, begin + b, 1, x, y + b * 40 + 1, 17);
			this.g.setColor(0);
			this.g.drawSubstring(text, begin + b, 1, x, y + b * 40, 17);
		}
	}

	/**
	 * Draws nothing before tick 15. Ticks 15 to 23 step through cards 9 to 17, which are
	 * whole-image cards. From tick 24 it holds card 17 and adds a blinking prompt, then leaves the
	 * colour black.
	 */
	public void drawNoticeBox() {
		if (this.engine.tick >= 15) {
			if (this.engine.tick < 24) {
				this.drawCard(9 + (this.engine.tick - 15), 0, 0, 0);
			} else {
				this.drawCard(17, 0, 0, 0);
				// bitAnd(tick >> 1, 2) is (tick >> 1) & 1, so the prompt swaps between light and
				// black every two ticks.
				this.g.setColor(this.bitAnd(this.engine.tick >> 1, 2) == 0 ? 16775065 : 0);
				this.g.drawString("Nh\u00e2\u0301n phi\u0301m 5 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c",
						this.screenWidth - 5, this.centerY - 55, 24);
			}
		}
		this.g.setColor(0);
	}

	/**
	 * Menu bars and entries scroll inside a clip from y 60 to 260. The hero sprites and the header
	 * are drawn with the full clip, between and after the clipped parts.
	 */
	public void drawMainMenu() {
		this.drawCard(0, 0, 0, 0);
		this.g.setClip(0, 60, this.screenWidth, 200);

		String entries[] = { "B\u0103\u0301t \u0111\u00e2\u0300u ch\u01a1i", "Ch\u01a1i ti\u00ea\u0301p",
				"\u00c2m l\u01b0\u01a1\u0323ng", "H\u01b0\u01a1\u0301ng d\u00e2\u0309n", "Tha\u0300nh ti\u0301ch",
				"Th\u00f4ng tin", "Thoa\u0301t" };

		// Six background bars 50 pixels apart, moved up by menuSlide * 10 while the menu scrolls.
		for (int i = 0; i < 6; i++) {
			this.drawCard(2, 0, this.centerX, 40 + i * 50 - this.engine.menuSlide * 10);
		}

		// The clip is widened for the sprites and narrowed again for the entries.
		this.g.setClip(0, 0, this.screenWidth, this.screenHeight);
		if (!this.engine.menuSpritesHidden) {
			this.drawMenuSprites();
		}
		this.g.setClip(0, 60, this.screenWidth, 200);

		for (int i = 0; i < entries.length; i++) {
			// Entry i is at 90 + (i - menuFrom) * 50, shifted up by |menuTo - menuFrom| *
			// menuSlide * 10. For example, with menuFrom 0, menuTo 1 and menuSlide 3, entry 1 is
			// at 90 + 50 - 30 = 110. The entry at menuIndex uses the highlight colour.
			this.drawText(entries[i], this.centerX, 90 + (i - this.engine.menuFrom) * 50
					- GameEngine.abs(this.engine.menuTo - this.engine.menuFrom) * this.engine.menuSlide * 10, 33,
					i == this.engine.menuIndex ? this.colorHighlight : this.colorNormal);
		}

		this.g.setClip(0, 0, this.screenWidth, this.screenHeight);
		this.g.setColor(this.colorHighlight);
		this.g.drawString("Le Van An", this.centerX, 7, 17);
		this.g.setColor(this.colorAccent);
		this.drawUnitCard(GameData.cardUnits[0]);
		this.drawButtons("ok", "cancel");
	}

	/**
	 * storyPhase 0 is a yes/no confirmation, with card 4 marking the chosen answer under one of
	 * two card-5 buttons. Any other phase types out the story text one character per step of
	 * storyLength.
	 */
	public void drawStory() {
		String story = "Th\u01a1\u0300i \u0110\u00f4ng ha\u0301n\uff0cvua chu\u0301a \u0111\u00f4\u0323c a\u0301c\uff0cCao cao tri\u00ea\u0323u t\u00e2\u0323p li\u00ean minh r\u00e2y r\u00f4\u0301i\uff0ccu\u00f4\u0323c b\u00e2\u0300u c\u01b0\u0309\u3002";

		int i = engine.confirmChoice;

		if (engine.storyPhase == 0) {
			this.drawCard(0, 0, 0, 0);
			this.drawCard(6, 0, 0, 0);
			this.drawCard(3, 0, 0, 0);

			this.drawCard(5, 0, this.centerX - 60, 190);
			this.drawCard(5, 0, this.centerX + 60, 190);
			// confirmChoice 0 puts the marker under the left answer, and any other value under the
			// right one.
			this.drawCard(4, 0, i == 0 ? this.centerX - 60 : this.centerX + 60, 190);

			this.g.setColor(this.colorHighlight);
			this.g.drawString("D\u01b0\u0303 li\u00ea\u0323u cu\u0309 se\u0303 bi\u0323 xo\u0301a,ti\u00ea\u0301p tu\u0323c?",
					this.centerX, 130, 33);

			this.g.drawString("Co\u0301", this.centerX - 60, 190, 33);
			this.g.drawString("Kh\u00f4ng", this.centerX + 60, 190, 33);

			this.drawUnitCard(GameData.cardUnits[1]);
			this.drawButtons("ok", "cancel");
		} else {
			this.clearScreen();

			int x = engine.storyLength;
			// storyLength counts characters already shown and is capped at the last index. For
			// example storyLength 5 shows the first six characters.
			if (x > story.length() - 1) {
				x = story.length() - 1;
			}

			this.drawWrappedText(this.g, story.substring(0, x + 1), 4, 60, this.screenWidth - 8, 60,
					this.colorHighlight);
			this.drawText("Nh\u00e2\u0301n phi\u0301m 0 \u0111\u00ea\u0309 bo\u0309 qua", this.screenWidth,
					this.screenHeight - 2, 40, this.colorHint);
		}
	}

	public void drawSoundMenu() {
		this.drawCard(0, 0, 0, 0);
		this.drawText("\u00c2m l\u01b0\u01a1\u0323ng", this.centerX, 3, 17, this.colorHighlight);
		this.drawText("\u00c2m l\u01b0\u01a1\u0323ng\uff1a" + this.engine.volume, this.centerX, 96, 17,
				this.colorHighlight);
		// Volume runs from 0 to 9 over a 101-pixel bar. Volume 4 gives scaleValue(4, 9, 101) = 44
		// pixels.
		this.fillRect(70, 169, this.scaleValue(this.engine.volume, 9, 101), 13, 16062224);

		this.drawCard(31, 0, 0, 0);
		this.drawUnitCard(GameData.cardUnits[6]);
		this.drawButtons("", "cancel");
	}

	public void drawHelp() {
		this.drawCard(0, 0, 0, 0);

		this.drawText("H\u01b0\u01a1\u0301ng d\u00e2\u0309n", this.centerX, 7, 17, this.colorHighlight);

		int end = this.engine.helpPage * 10 + 10;
		if (end >= GameData.helpLines.length) {
			end = GameData.helpLines.length;
		}

		int x = 30;

		// Pages 5 to 7 draw icons from picture 21 and keep the text at x 30 to clear them. Page 8
		// draws its icons and then falls through to x 15, the text position of every other page.
		switch (this.engine.helpPage) {
		case 5:
			this.drawRegionByIndex(21, 74, 30, 96, 20);
			this.drawRegionByIndex(21, 76, 30, 136, 20);
			this.drawRegionByIndex(21, 77, 30, 176, 20);
			break;
		case 6:
			this.drawRegionByIndex(21, 45, 30, 56, 20);
			this.drawRegionByIndex(21, 52, 30, 96, 20);
			this.drawRegionByIndex(21, 68, 30, 136, 20);
			this.drawRegionByIndex(21, 53, 30, 176, 20);
			break;
		case 7:
			this.drawRegionByIndex(21, 83, 39, 100, 3);
			this.drawRegionByIndex(21, 83, 37, 143, 3);
			this.drawRegionByIndex(21, 83, 42, 140, 3);
			this.drawRegionByIndex(21, 83, 38, 179, 3);
			this.drawRegionByIndex(21, 83, 34, 183, 3);
			this.drawRegionByIndex(21, 83, 40, 185, 3);
			this.drawRegionByIndex(21, 61, 39, 220, 3);
			break;
		case 8:
			this.drawRegionByIndex(21, 54, 30, 56, 17);
			this.drawRegionByIndex(21, 78, 30, 96, 17);
			this.drawRegionByIndex(21, 48, 30, 136, 17);
			this.drawRegionByIndex(21, 79, 30, 176, 17);
			this.drawRegionByIndex(21, 49, 30, 216, 17);
			// fall through
		default:
			x = 15;
			break;
		}

		this.drawLinesRange(GameData.helpLines, x, 50, 20, 20, this.colorHighlight, this.engine.helpPage * 10, end);
		this.g.drawString((this.engine.helpPage + 1) + "/" + this.engine.helpPageCount, this.centerX, 280, 33);

		// Left and right page arrows move in opposite directions as tick % 4 cycles.
		this.drawRegionByIndex(12, 46,
				this.centerX - 24 + this.arrowOffsets[this.engine.tick % this.arrowOffsets.length], 270, 10);
		this.drawRegionByIndex(12, 47,
				this.centerX + 24 - this.arrowOffsets[this.engine.tick % this.arrowOffsets.length], 270, 6);
		this.drawTicker("4\u30016 Di chuy\u00ea\u0309n qua tra\u0301i va\u0300 qua pha\u0309i");
		this.drawButtons("", "cancel");
	}

	public void drawInfo() {
		this.drawCard(0, 0, 0, 0);
		this.drawText("Th\u00f4ng tin", this.centerX, 7, 17, this.colorHighlight);
		String lines[] = { "VI\u00ca\u0323T HO\u0301A\uff1aLE VAN AN", "LI\u00caN H\u00ca\u0323\uff1a",
				"contact@mail.example", "\u0110T:0100000000" };

		for (int i = 0; i < lines.length; i++) {
			// 4 | 0x10 is LEFT | TOP, the same anchor as 20.
			this.g.drawString(lines[i], 20, 70 + i * 25, 4 | 0x10);
		}
		this.drawButtons("", "cancel");
	}

	public void drawPressFive() {
		this.clearScreen();
		this.drawText("Nh\u00e2\u0301n phi\u0301m 5 \u0111\u00ea\u0309 bo\u0309 qua", this.centerX, this.centerY, 33,
				this.colorHighlight);
		this.drawButtons("", "");
	}

	public void drawOptions() {
		this.drawCard(0, 0, 0, 0);

		String entries[] = { "Strongest phu\u0300 h\u01a1\u0323p v\u01a1\u0301i", "Ch\u01a1i ti\u00ea\u0301p",
				"\u00c2m l\u01b0\u01a1\u0323ng", "Quay la\u0323i menu" };

		// Pause menu with four bars 50 pixels apart. The entry at pauseMenuIndex is highlighted.
		for (int i = 0; i < 4; i++) {
			this.drawCard(2, 0, this.centerX, 90 + i * 50);
		}
		this.drawMenuSprites();
		for (int i = 0; i < 4; i++) {
			this.drawText(entries[i], this.centerX, 90 + i * 50, 33,
					i == this.engine.pauseMenuIndex ? this.colorHighlight : this.colorNormal);
		}

		this.drawUnitCard(GameData.cardUnits[0]);
		this.drawButtons("ok", "cancel");
	}

	public void drawEvaluation() {
		this.drawCard(0, 0, 0, 0);
		this.g.setColor(this.colorHighlight);

		String rankNames[] = { "Pian Giang", "T\u00f4\u0309ng y t\u00ea\u0301", "T\u00f4\u0309ng juji",
				"\u9aa0\u9a91\u5927\u5c06\u519b" };
		int rankColors[] = { 11706957, 12549951, 14960923, 16646144 };

		this.drawText("Giai \u0111oa\u0323n \u0111a\u0301nh gia\u0301", this.centerX, 7, 17, this.colorHighlight);

		this.drawLabelValue("Giai \u0111oa\u0323n th\u01a1\u0300i gian\uff1a", this.engine.stageStats[0], 40, 50);
		this.drawLabelValue("\u0110\u00e2\u0323p l\u00ean:", this.engine.stageStats[1], 40, 70);
		this.drawLabelValue("T\u00f4\u0309ng gi\u00ea\u0301t:", this.engine.stageStats[2], 40, 90);
		this.drawLabelValue("Gi\u00ea\u0301t t\u00f4\u0309ng s\u00f4\u0301\uff1a", this.engine.stageStats[3], 40, 110);
		this.drawLabelValue("Ty\u0309 l\u00ea\u0323 m\u00e2\u0301t ma\u0301u\uff1a", this.engine.stageStats[4], 40, 130);

		// tick / 3 % 3 is 0 for three ticks in every nine, so the rank flashes its own colour a
		// third of the time. rankIndex must be 0 to 3.
		if (this.engine.tick / 3 % 3 == 0) {
			this.drawText("Giai \u0111oa\u0323n \u0111a\u0301nh gia\u0301\uff1a" + rankNames[this.engine.rankIndex], 30, 180,
					20, rankColors[this.engine.rankIndex]);
		} else {
			this.drawText("Giai \u0111oa\u0323n \u0111a\u0301nh gia\u0301\uff1a" + rankNames[this.engine.rankIndex], 30, 180,
					20, this.colorHighlight);
		}

		this.drawUnitCard(GameData.cardUnits[5]);
		this.drawButtons("", "cancel");
	}

	public void drawEquipment() {
		this.drawCard(0, 0, 0, 0);
		// menuCursor / 3 becomes the compare mode for the tab's compare method: 0 compares with
		// the equipped item, any other value with the reward item.
		byte compareCursor = engine.menuCursor;
		byte type = this.engine.equipTab;

		this.drawText("Thi\u00ea\u0301t bi\u0323 thay th\u00ea\u0301", this.centerX, 7, 17, this.colorHighlight);

		this.drawText("Cho\u0323n thi\u00ea\u0301t bi\u0323 \u0111\u00ea\u0309 thay th\u00ea\u0301\uff1a", 12, 250, 36,
				this.colorHighlight);

		// The slot row for the current tab, drawn at y 254 with the tab's cursor and first visible
		// slot.
		this.drawEquipSlots(this.engine.equipCursor[type], this.engine.equipFirstVisible[type], type, 254);

		// equipTab 0, 1 and 2 choose the weapon, armor and mount lists. Any other value draws no
		// comparison.
		if (type == 0) {
			this.drawWeaponCompare(this.engine.equippedWeapon, this.engine.equipCursor[type], compareCursor / 3);
		} else if (type == 1) {
			this.drawArmorCompare(this.engine.equippedArmor, this.engine.equipCursor[type], compareCursor / 3);
		} else if (type == 2) {
			this.drawMountCompare(this.engine.equippedMount, this.engine.equipCursor[type], compareCursor / 3);
		}
		this.drawUnitCard(GameData.cardUnits[12]);
		this.drawButtons("", "cancel");

		// confirmation dialog for replacing or swapping equipment
		byte choice = -1;
		// If both choices are set, the swap question wins because it is checked second. choice stays
		// -1, and no dialog is drawn, when neither is set.
		String question = "";
		if (engine.replaceChoice >= 0) {
			question = "Thay th\u00ea\u0301 thi\u00ea\u0301t bi\u0323 m\u01a1\u0301i ?";
			choice = engine.replaceChoice;
		}
		if (engine.swapChoice >= 0) {
			question = "Co\u0301 n\u00ean \u0111\u00f4\u0309i thi\u00ea\u0301t bi\u0323 ?";
			choice = engine.swapChoice;
		}
		if (choice >= 0) {
			// The dialog is drawn last, so it covers the slot row and the comparison.
			this.drawCard(6, 0, 0, 0);
			this.drawCard(3, 0, 0, 0);

			this.drawCard(5, 0, this.centerX - 60, 190);
			this.drawCard(5, 0, this.centerX + 60, 190);
			// Card 4 marks the answer: choice 0 under the left one, anything else under the right
			// one.
			this.drawCard(4, 0, choice == 0 ? this.centerX - 60 : this.centerX + 60, 190);

			this.g.setColor(this.colorHighlight);
			this.g.drawString("Co\u0301", this.centerX - 60, 190, 33);
			this.g.drawString("Kh\u00f4ng", this.centerX + 60, 190, 33);

			this.g.drawString(question, this.centerX, 130, 33);
		}
	}

	/**
	 * Builds five consecutive slot numbers from first, but draws only engine.visibleSlots of them,
	 * which must be at most five. The cursor must lie inside that window for its highlight and
	 * frame to land on a slot.
	 */
	private void drawEquipSlots(int cursor, byte first, int kind, int y) {
		int icon = 71;
		// Slot numbers are bytes, so first must stay at or below 122 for first + 4 to fit.
		byte[] slots = new byte[5];
		slots[0] = first;
		slots[1] = (byte) (slots[0] + 1);
		slots[2] = (byte) (slots[1] + 1);
		slots[3] = (byte) (slots[2] + 1);
		slots[4] = (byte) (slots[3] + 1);
		if (kind == 0) {
			icon = 73;
		}

		// Highlight behind the cursor slot. With first 3 and cursor 5 it starts at x = 46 + 60 - 1
		// = 105.
		this.fillRect(46 + (cursor - slots[0]) * 30 - 1, y - 1, 26, 26, 16639311);

		// Slots are 30 pixels apart from x 46. Empty slots, where equipIndexFor gives a negative
		// value, show only the frame.
		for (int j = 0; j < this.engine.visibleSlots; j++) {
			this.drawRegionByIndex(21, icon, 46 + j * 30, y, 20);
			int item = this.equipIndexFor(kind, slots[j]);
			if (item >= 0) {
				// The item icon is centred in the 24x24 slot, and the equipped mark sits at its
				// lower right.
				this.drawRegionByIndex(21, GameData.itemIcons[item], 58 + j * 30, y + 12, 3);
				if (this.isEquipped(kind, slots[j]))
					this.drawRegionByIndex(21, 22, 62 + j * 30, y + 20, 40);
			}
		}

		// cursor frame
		this.drawRegionByIndex(21, icon - 1, 46 + (cursor - slots[0]) * 30, y, 20);

		// Bobbing arrows at both ends of the row, half way down the slots.
		this.drawRegionByIndex(12, 46, 24 + arrowOffsets[this.engine.tick % this.arrowOffsets.length], y + 12, 10);
		this.drawRegionByIndex(12, 47,
				this.screenWidth - 24 - arrowOffsets[this.engine.tick % this.arrowOffsets.length], y + 12, 6);
	}

	/**
	 * Returns the item id in the given slot of the weapon, armor or mount list, or -1 for an
	 * unknown kind. The lists themselves use negative values for empty slots.
	 */
	private int equipIndexFor(int kind, int slot) {
		byte result = -1;
		switch (kind) {
		case 0:
			result = this.engine.weaponItems[slot];
			break;
		case 1:
			result = this.engine.armorItems[slot];
			break;
		case 2:
			result = this.engine.mountItems[slot];
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * True when the slot is the one equipped in the list of the same kind; a slot number in
	 * another kind's list never matches.
	 */
	private boolean isEquipped(int kind, int slot) {
		return ((kind == 0) && (slot == this.engine.equippedWeapon))
				|| ((kind == 1) && (slot == this.engine.equippedArmor))
				|| ((kind == 2) && (slot == this.engine.equippedMount));
	}

	public void drawFieldMenu() {
		this.drawWorldView();
		// A 20-pixel strip above the tab row for the control hint.
		this.drawFrame(0, this.screenHeight - 58, this.screenWidth, 20);

		this.drawText("4\u30016 Di chuy\u00ea\u0309n qua tra\u0301i va\u0300 pha\u0309i\uff0cphi\u0301m 5 t\u00e2\u0301n c\u00f4ng",
				this.centerX, this.screenHeight - 38, 33, this.colorHighlight);

		String tabs[] = { "Th\u00f4ng tin", "Vu\u0309 khi\u0301", "Armor", "Ng\u01b0\u0323a" };
		// Tabs are 60 pixels apart from x 30. The selected tab's card is drawn 2 pixels higher
		// than the others, and its label 2 pixels higher too.
		for (int i = 0; i < this.engine.tabCount; i++) {
			if (i == this.engine.tabIndex) {
				this.drawCard(4, 0, 30 + i * 60, this.screenHeight - 62);
				this.drawText(tabs[i], 30 + i * 60, this.screenHeight - 63, 33, this.colorHighlight);
			} else {
				this.drawCard(5, 0, 30 + i * 60, this.screenHeight - 60);
				this.drawText(tabs[i], 30 + i * 60, this.screenHeight - 61, 33, this.colorNormal);
			}
		}

		this.drawButtonsAt("", "cancel", 41);
	}

	public void drawCredits() {
		this.drawCard(0, 0, 0, 0);
		this.drawText("share.example\u5206\u4eab", this.centerX, 7, 17, this.colorHighlight);
		this.drawText("Nhi\u0300n t\u00f4\u0309ng qua\u0301t \u0111\u00ea\u0309 kh\u00f4ng th\u00e2\u0301t ba\u0323i\uff0c",
				this.centerX, 50, 17, this.colorHighlight);
		this.drawText("Meng jin pao de bu\u00f4\u0300n va\u0300 lo \u00e2u\u3002", this.centerX, 70, 17,
				this.colorHighlight);
		this.drawText("N\u00ean tha\u0301o thanh ki\u00ea\u0301m\uff0c", this.centerX, 90, 17, this.colorHighlight);
		this.drawText("Ma\u0301i vo\u0300m tr\u01a1\u0300i", this.centerX, 110, 17, this.colorHighlight);
		this.drawText("Reggie \u0111ang g\u0103\u0323p kho\u0301 kh\u0103n\uff01", this.centerX, 130, 17,
				this.colorHighlight);
		this.drawText("Ma\u0323nh me\u0309 h\u01a1n ke\u0309 thu\u0300\uff01", this.centerX, 150, 17,
				this.colorHighlight);
		this.drawText("Gi\u00ea\u0301t t\u00e2\u0301c ca\u0309 nh\u01b0\u0309ng ke\u0309 thu\u0300\uff01", this.centerX,
				170, 17, this.colorHighlight);

		this.drawUnitCard(GameData.cardUnits[5]);
		this.drawButtons("", "cancel");
	}

	public void drawSuper() {
		// Flash before a super move. For the first ten timer steps the screen alternates red and
		// white on each step, and from step 10 it stays red.
		if (this.engine.flashTimer >= 10) {
			this.fillScreen(16711680);
		} else {
			this.fillScreen((this.engine.flashTimer % 2) == 0 ? 16711680 : 16777215);
		}
		int x = this.engine.cameraX;
		int y = this.engine.cameraY;

		this.drawLayer(this.engine.backLayer, x, y);
		this.drawLayer(this.engine.middleLayer, x, y);
		this.drawLayer(this.engine.frontLayer, x, y);
		if (this.engine.flashTimer < 30 && this.engine.flashTimer >= 10) {
			// Between timer 10 and 29 card 32 loses one part every five steps: 5 parts at steps 10
			// to 14, 4 at 15 to 19, down to 2 at 25 to 29. Below 10 the whole card is drawn, and
			// from 30 none.
			this.drawSpriteRows(32, 0, 0, 0, 5 - (this.engine.flashTimer - 10) / 5);
		} else if (this.engine.flashTimer < 10) {
			this.drawCard(32, 0, 0, 0);
		}
		// From here the HUD matches drawWorldView's, with the status bar always shown.
		if (this.engine.skillCardState >= 0) {
			this.drawCard(36 + this.engine.skillCardIndex, 0, 0, 0);
		}

		this.drawBar(this.engine.player.hp, this.engine.player.maxHp, this.engine.player.hpRatio,
				this.engine.equippedMount, this.engine.mountStamina, this.engine.mountStaminaMax, this.engine.energy,
				this.engine.superEnergy, 1000, this.engine.blinkTick, this.engine.player.skillIcon);

		this.drawCommanderCard(this.engine.commanderIndex);
		this.drawRoundCounter(this.engine.roundCount);
		this.drawCounter(this.engine.comboCount, this.engine.comboLevel);

		if (this.engine.bannerState >= 0) {
			this.drawCard(40 + this.engine.bannerIndex, 0, 0, 0);
		}

		this.drawNumberList(this.engine.damageNumbers, this.engine.damageThreshold, 60, 4);
	}

	public void onResume() {
	}

	/**
	 * groupRanges holds five start/end pairs per group, one per layer, so group 6, layer 0 reads
	 * entries 60 and 61. tileData holds four values per tile; the first three are x, y and a tile
	 * index into tileSizes (width, height pairs) and into IMG[picture]. Tiles whose rectangle
	 * misses the screen are skipped.
	 */
	public void drawSpriteGroup(int picture, int layer, int group, int offsetX, int offsetY) {
		int index = group * 10 + layer * 2;
		this.spriteStart = GameData.groupRanges[index++];
		this.spriteEnd = GameData.groupRanges[index];

		if (this.spriteStart != this.spriteEnd) {
			for (int k = this.spriteStart; k < this.spriteEnd; k++) {
				this.spriteBase = k * 4;

				this.drawX = GameData.tileData[this.spriteBase] + offsetX;
				this.drawY = GameData.tileData[this.spriteBase + 1] + offsetY;
				// The tile index selects both the size entry and the separate image in
				// IMG[picture], so the picture must be loaded as separate images.
				this.drawRight = this.drawX + GameData.tileSizes[GameData.tileData[this.spriteBase + 2] << 1];
				this.drawBottom = this.drawY + GameData.tileSizes[(GameData.tileData[this.spriteBase + 2] << 1) + 1];

				// Only tiles that overlap the screen are drawn; the offsets place the map relative
				// to the camera.
				if (this.engine.intersects(0, 0, this.screenWidth, this.screenHeight, this.drawX, this.drawY,
						this.drawRight, this.drawBottom)) {
					this.g.drawImage(this.IMG[picture][GameData.tileData[this.spriteBase + 2]], this.drawX, this.drawY,
							20);
				}
			}
		}
	}

	public void onPause(int pauseType) {
	}

	public void onInit() {
	}

	/**
	 * With the scene hidden during a transition, only the player is drawn, and only from step 2,
	 * with no HUD. A duel draws only the three effect layers. Otherwise map tile layers, sprites
	 * and effects are stacked from back to front. The HUD, counters, bonus panel, minimap, quest
	 * lines and a scrolling skip hint follow in every visible case.
	 */
	public void drawWorldView() {
		this.clearScreen();
		int x = this.engine.cameraX;
		int y = this.engine.cameraY;
		int mapGroup = this.engine.mapIndex;

		if (this.engine.shakeTimer > 0) {
			// bitAnd(shakeTimer, 2) is shakeTimer & 1. Even steps offset the view by (+1, +1) and
			// odd steps by (-1, 0), which shakes it.
			x += (this.bitAnd(this.engine.shakeTimer, 2) == 0) ? 1 : -1;
			y += (this.bitAnd(this.engine.shakeTimer, 2) == 0) ? 1 : 0;
		}

		if (!this.engine.sceneVisible && this.engine.transitionStep > 0) {
			if (this.engine.player != null && this.engine.transitionStep > 1) {
				this.drawPartsRow(this.engine.player.unitFrame(x, y));
			}
			return;
		}

		// Marks that the scene has been drawn at least once.
		if (this.engine.sceneFlag == 0) {
			this.engine.sceneFlag = 1;
		}
		if (this.engine.duelIndex >= 0) {
			this.drawLayer(this.engine.backLayer, x, y);
			this.drawLayer(this.engine.middleLayer, x, y);
			this.drawLayer(this.engine.frontLayer, x, y);
		} else {
			// Tile layers 0 to 2 are behind everything else. Layer 4 is drawn at the end as a
			// foreground over the sprites and effects.
			this.drawSpriteGroup(this.engine.tilesetPicture, 0, mapGroup, x, y);
			this.drawSpriteGroup(this.engine.tilesetPicture, 1, mapGroup, x, y);
			this.drawSpriteGroup(this.engine.tilesetPicture, 2, mapGroup, x, y);

			this.drawVisibleSprites(this.engine.lowerSprites, x, y);

			this.drawLayer(this.engine.backLayer, x, y);
			this.drawLayer(this.engine.middleLayer, x, y);

			if (this.engine.mapOpen) {
				for (int i = 0; i < this.engine.tagVisible.length; i++) {
					if (this.engine.tagVisible[i] > 0) {
						this.drawUnitTag(x, y, i);
					}
				}
			}

			this.drawLayer(this.engine.frontLayer, x, y);

			// Upper sprites sit over all effect layers but still under foreground tile layer 4.
			this.drawVisibleSprites(this.engine.upperSprites, x, y);

			this.drawSpriteGroup(this.engine.tilesetPicture, 4, mapGroup, x, y);
		}

		if (this.engine.overlayVisible) {
			this.drawLayer(this.engine.overlayLayer, x, y);
		}

		if (this.engine.skillCardState >= 0) {
			this.drawCard(36 + this.engine.skillCardIndex, 0, 0, 0);
		}

		// While the map is open, with no dialog or cutscene and a tag selected, the selected tag's
		// text replaces the status bar.
		if (this.engine.mapOpen && this.engine.dialogType < 0 && !this.engine.cutscene
				&& this.engine.selectedTag >= 0) {
			this.drawFrame(0, this.screenHeight - 60, this.screenWidth, 60);
			this.drawWrappedText(this.g, GameData.tagTexts[this.engine.tagData[this.engine.selectedTag][3]], 4,
					this.screenHeight - 56, this.screenWidth - 8, 60, this.colorHighlight);
		} else {
			this.drawBar(this.engine.player.hp, this.engine.player.maxHp, this.engine.player.hpRatio,
					this.engine.equippedMount, this.engine.mountStamina, this.engine.mountStaminaMax,
					this.engine.energy, this.engine.superEnergy, 1000, this.engine.blinkTick,
					this.engine.player.skillIcon);
		}

		this.drawCommanderCard(this.engine.commanderIndex);
		this.drawRoundCounter(this.engine.roundCount);
		this.drawCounter(this.engine.comboCount, this.engine.comboLevel);

		if (this.engine.bannerState >= 0) {
			this.drawCard(40 + this.engine.bannerIndex, 0, 0, 0);
		}

		this.drawNumberList(this.engine.damageNumbers, this.engine.damageThreshold, 60, 4);

		this.drawBonus(this.engine.bonusTimer, 24, this.engine.bonusItem, this.engine.bonusExp, 4);

		// Shown while minimapTimer is positive; backdrop must already have been built by
		// loadMinimap.
		if (this.engine.minimapTimer > 0) {
			this.drawMinimap(this.engine.areaStates, this.engine.markerPositions, this.engine.areaIndex,
					this.engine.tick, this.engine.mapIndex);
		}

		this.drawStatusLines(this.engine.questValues, this.engine.questSteps, this.engine.questStatus,
				this.engine.questCounterIndex, this.engine.questGoal, this.engine.questStepIndex,
				this.engine.questTimerState);

		if (this.engine.tutorialFlags[0] > 0 && this.engine.tutorialFlags[4] == 0 && !this.engine.cutscene
				&& this.engine.areaIndex > 3 && this.engine.skipAllowed > 0) {
			// The hint moves left 3 pixels per tick from the right edge and starts again every 200
			// ticks.
			this.drawOutlinedText("Nh\u00e2\u0301n phi\u0301m 0 \u0111\u00ea\u0309 bo\u0309 qua",
					this.screenWidth - this.engine.tick % 200 * 3, this.screenHeight - 60, 36, 0,
					this.colorHighlight);
		}
	}

	/**
	 * Draws only for quest type 1. The kill-all line and the counter line share y 39, so when both
	 * apply the counter is drawn over the kill-all line.
	 */
	private void drawStatusLines(int[] values, short[][] steps, int type, int counterIndex, int goal, int stepIndex,
			int timerState) {
		if (type == 1) {
			if (this.engine.killAllGoal > 0) {
				this.drawOutlinedText("Gi\u00ea\u0301t t\u00e2\u0301c ca\u0309 nh\u01b0\u0309ng ke\u0309 thu\u0300\uff01", 3,
						39, 20, 0, this.colorHighlight);
			}
			// A non-negative counterIndex shows progress as values[counterIndex] against goal.
			if (counterIndex >= 0) {
				this.drawOutlinedText(GameData.questTexts[4] + values[counterIndex] + "/" + goal, 3, 39, 20, 0,
						this.colorHighlight);
			}
			// The timer is shown when the current step's third field is not negative and
			// timerState is 0; values[13] holds the remaining time.
			if (stepIndex >= 0 && timerState == 0 && steps[stepIndex][2] >= 0) {
				drawTimer(values[13]);
			}
		}
	}

	// time is kept in 1/16 second units
	private void drawTimer(int time) {
		// For example, time 1000 is 62 whole seconds, so min is 1, tens 0 and ones 2.
		int min = (time >> 4) / 60;
		int seconds = (time >> 4) % 60;
		int ones = seconds % 10;
		int tens = seconds / 10;

		// The colon is hidden on the frames where time is a whole number of seconds, so it blinks
		// once per second.
		if (time % 16 != 0) {
			drawRegionByIndex(40, 18, centerX, this.screenHeight - 69, 3);
		}
		// Seconds are drawn left-anchored to the right of the centre and minutes right-anchored to
		// its left, using the digit set at offset 10.
		this.drawPictureNumber(10, tens, centerX + 5, this.screenHeight - 60, 36);
		this.drawPictureNumber(10, ones, centerX + 25, this.screenHeight - 60, 36);
		this.drawPictureNumber(10, min, centerX - 5, this.screenHeight - 60, 40);
	}

	/**
	 * While timer is not negative, the panel slides between y 260 and the bottom of the screen.
	 * Above limit it sits at 260 + (timer - limit) * 8, below minTimer at 320 - timer * 8, and
	 * otherwise at 260. With limit 24, timer 27 gives y 284 and timer 2 gives 304.
	 */
	private void drawBonus(int timer, int limit, int item, int exp, int minTimer) {
		if (timer >= 0) {
			if (timer > limit) {
				this.drawBonusPanel(260 + (timer - limit) * 8, item, exp);
			} else if (timer < minTimer) {
				this.drawBonusPanel(320 - timer * 8, item, exp);
			} else {
				this.drawBonusPanel(260, item, exp);
			}

			// Over timer 18, the item icon is also drawn over the player. It is 70 pixels up at
			// timer 24 and rises 3 pixels for each step below that, so it is at 85 at timer 19.
			if (timer > 18) {
				int ax = this.engine.player.posX + this.engine.cameraX;
				int ay = this.engine.player.posY + this.engine.cameraY - 70 - (limit - timer) * 3;

				this.drawRegionByIndex(21, 71, ax, ay + 16, 3);
				this.drawRegionByIndex(21, 70, ax, ay + 16, 3);
				this.drawRegionByIndex(21, GameData.itemIcons[item], ax, ay + 16, 3);
			}
		}
	}

	/**
	 * The shadow colour is drawn one pixel left, right, up and down, then the text in its own
	 * colour on top.
	 */
	public void drawOutlinedText(String text, int x, int y, int anchor, int shadowColor, int color) {
		this.g.setColor(shadowColor);
		this.g.drawString(text, x - 1, y, anchor);
		this.g.drawString(text, x + 1, y, anchor);
		this.g.drawString(text, x, y - 1, anchor);
		this.g.drawString(text, x, y + 1, anchor);
		this.g.setColor(color);
		this.g.drawString(text, x, y, anchor);
	}

	/**
	 * tagData rows hold the unit's x and y at indices 1 and 2, and at index 3 an index into
	 * tagNames and tagTexts. The box is centred on x, 25 pixels high, with its bottom 80 pixels
	 * above the unit's y, and 20 pixels wider than the name.
	 */
	public void drawUnitTag(int x, int y, int unitIndex) {
		int ox = x + this.engine.tagData[unitIndex][1];
		int oy = y + this.engine.tagData[unitIndex][2] - 75;
		oy -= 5;

		// Uses the font set in paint to size the box.
		int halfWidth = this.font.stringWidth(GameData.tagNames[this.engine.tagData[unitIndex][3]]) / 2 + 10;

		this.drawFrame(ox - halfWidth, oy - 25, halfWidth * 2, 25);

		// Tags with text index 1 or 11 get an extra coloured fill inside the frame.
		if (this.engine.tagData[unitIndex][3] == 1 || this.engine.tagData[unitIndex][3] == 11) {
			this.fillRect(ox - halfWidth + 3, oy - 22, halfWidth * 2 - 6, 19, 255);
		}

		// The selected tag's name flashes red when (blinkTick >> 1) % 3 is 0.
		this.drawText(GameData.tagNames[this.engine.tagData[unitIndex][3]], ox, oy - 3, 33,
				this.engine.selectedTag == unitIndex && (this.engine.blinkTick >> 1) % 3 == 0 ? 16711680
						: this.colorHighlight);
	}

	/**
	 * Item 0 gives only the empty frame. Otherwise the item's icon and frame are drawn, and
	 * itemTypes minus 32 chooses the message; types 37 to 40 show exp instead.
	 */
	public void drawBonusPanel(int y, int number, int exp) {
		this.drawFrame(0, y, this.screenWidth, 32);

		if (number > 0) {
			this.drawRegionByIndex(21, 71, 56, y + 16, 3);
			this.drawRegionByIndex(21, 70, 56, y + 16, 3);
			this.drawRegionByIndex(21, GameData.itemIcons[number], 56, y + 16, 3);

			// Types outside 32 to 40 draw no message.
			switch (GameData.itemTypes[number] - 32) {
			case 0:
				this.drawText("Th\u00eam s\u01b0\u0301c ma\u0323nh", 88, y + 26, 36, this.colorHighlight);
				break;
			case 1:
				this.drawText("Th\u00eam 30% cu\u00f4\u0323c s\u00f4\u0301ng", 88, y + 26, 36, this.colorHighlight);
				break;
			case 2:
				this.drawText("Th\u00eam 50% cu\u00f4\u0323c s\u00f4\u0301ng", 88, y + 26, 36, this.colorHighlight);
				break;
			case 3:
				this.drawText("Th\u00eam va\u0300o cu\u00f4\u0323c s\u00f4\u0301ng", 88, y + 26, 36,
						this.colorHighlight);
				break;
			case 4:
				this.drawText("Nh\u00e2\u0323n th\u00eam", 88, y + 26, 36, this.colorHighlight);
				break;
			case 5:
			case 6:
			case 7:
			case 8:
				this.g.setColor(this.colorHighlight);
				// drawLabelValue uses the colour already set on g for both the label and the
				// number.
				this.drawLabelValue("Kinh nghi\u00ea\u0323m+", exp, this.centerX, y + 4);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each element must be an Effect. Its effectFrame gives the parts array that drawPartsRow
	 * takes.
	 */
	public void drawLayer(Vector effects, int x, int y) {
		int count = effects.size();
		for (int i = 0; i < count; i++) {
			this.drawPartsRow(((Effect) effects.elementAt(i)).effectFrame(x, y));
		}
	}

	/**
	 * Draws only when count is positive. Above level 2 it uses digit set 10 with label region 7.
	 * At lower levels, while comboTimer is under 20, every third step shows set 20 digits without
	 * the label, which makes the counter flash. Otherwise it shows set 0 digits and the label.
	 */
	public void drawCounter(int count, int level) {
		if (count > 0) {
			if (level > 2) {
				this.drawPictureNumber(10, count, 216, 82, 40);
				this.drawRegionByIndex(35, 7, 218, 59, 20);
			} else if (engine.comboTimer < 20 && engine.comboTimer % 3 == 0) {
				this.drawPictureNumber(20, count, 216, 82, 40);
			} else {
				this.drawPictureNumber(0, count, 216, 80, 40);
				this.drawRegionByIndex(35, 7, 217, 61, 20);
			}
		}
	}

	public void drawRoundCounter(int roundCounter) {
		if (roundCounter > 0) {
			this.drawRegionByIndex(35, 8, 0, 0, 20);
			this.drawPictureNumber(20, roundCounter, 30, 10, 20);
		}
	}

	public void drawCommanderCard(int commanderId) {
		if (commanderId >= 0) {
			drawUnitCard(this.engine.commanders[commanderId]);
		}
	}

	/**
	 * Portrait, frame and a 73-pixel hp bar at the top right, plus the hero's name. The injury bar
	 * is 15 - 5 * injury pixels wide, so injury 3 leaves it empty. An extra mark covers the card
	 * once hp reaches 0.
	 */
	private void drawUnitCard(Unit unit) {
		this.drawRegionByIndex(36, GameData.portraits[unit.heroId], this.screenWidth - 2, 2, 24);
		this.drawRegionByIndex(33, 19, this.screenWidth, 2, 24);
		this.fillRect(113, 7, 73, 10, 2557187);
		// hp is drawn over a dark bar of full width, so the lost share stays visible.
		this.fillRect(113, 7, this.scaleValue(unit.hp, unit.maxHp, 73), 10, 16062224);
		this.drawRegionByIndex(33, 18, 189, 5, 24);
		this.drawRegionByIndex(33, 17, 189, 30, 24);

		this.g.setColor(this.colorHighlight);
		this.g.drawString(GameData.heroNames[unit.heroId], 184, 33, 24);
		this.fillRect(217, 50, 15 - 5 * unit.injury, 5, 1835008);

		if (unit.hp <= 0) {
			this.drawRegionByIndex(33, 0, 190, 6, 20);
		}
	}

	/**
	 * Clears four black bar slots and fills the hp, energy, exp and mount stamina bars, then draws
	 * the frame, level number and skill and super icons over them. blink drives every flashing
	 * part.
	 */
	public void drawBar(int hp, int maxHp, int hpRatio, int mount, int stamina, int staminaMax, int energy,
			int superEnergy, int energyMax, int blink, int skillIcon) {
		fillRect(66, 273, 65, 8, 0);
		fillRect(66, 286, 65, 8, 0);
		fillRect(66, 299, 65, 8, 0);
		fillRect(180, 288, 45, 8, 0);

		// At or under 20 percent hp, the bar alternates white and its normal colour on each blink
		// step.
		if (hpRatio <= 20 && bitAnd(blink, 2) == 0) {
			fillRect(66, 273, this.scaleValue(hp, maxHp, 65), 8, 16777215);
		} else {
			fillRect(66, 273, this.scaleValue(hp, maxHp, 65), 8, 16062224);
		}

		// A full super gauge flashes the whole bar. A full normal gauge flashes the background
		// with the super amount on top. Otherwise the bar shows energy against energyMax.
		if (superEnergy == energyMax) {
			fillRect(66, 286, 65, 8, bitAnd(blink, 2) == 0 ? 16777215 : 513787);
		} else if (energy == energyMax) {
			fillRect(66, 286, 65, 8, bitAnd(blink, 2) == 0 ? 16777215 : 1646072);
			fillRect(66, 286, this.scaleValue(superEnergy, energyMax, 65), 8, 513787);
		} else {
			fillRect(66, 286, this.scaleValue(energy, energyMax, 65), 8, 1646072);
		}

		// Exp is shown as progress within the current level: experience above levelBaseExp, out of
		// levelExp.
		fillRect(66, 299, this.scaleValue(this.engine.experience - this.engine.levelBaseExp, this.engine.levelExp, 65),
				8, 1092913);

		// With no mount, the stamina area is covered by a dark block and a different icon.
		if (this.engine.player.mountId >= 0) {
			this.fillRect(180, 288, this.scaleValue(stamina, staminaMax, 45), 8, 11800661);
		} else {
			this.fillRect(143, 286, 82, 13, 2169344);
		}

		this.drawRegionByIndex(33, 20, 0, this.screenHeight, 36);

		if (this.engine.player.mountId >= 0) {
			// The mount icon is on for 16 ticks and off for 16.
			if ((this.engine.tick >> 4) % 2 == 1) {
				drawRegionByIndex(33, 23, 154, 300, 20);
			}
		} else {
			this.fillRect(143, 286, 82, 13, 2169344);
			this.drawRegionByIndex(33, 22, 184, 286, 17);
		}
		this.drawRegionByIndex(33, 21, 17, 252, 20);

		this.g.setColor(16383388);
		// Right-aligned so the level number ends at x 59. Level 12 spans x 47 to 58.
		this.drawNumber(this.engine.level + 1, 59, 256, 2);

		// A skill at level 1 or below shows its icon only once energy reaches 225. Higher skill
		// levels show it whenever the player has a skill.
		if (skillIcon >= 0) {
			if (this.engine.player.skillLevel <= 1) {
				if (energy >= 225) {
					// 18 + bitAnd(blink >> 2, 2) is card 18 or 19, swapped every four blink steps.
					this.drawCard(18 + bitAnd(blink >> 2, 2), 0, -1, -1);
					this.drawRegionByIndex(35, skillIcon, 171, 275, 3);
				}
			} else {
				this.drawCard(18 + bitAnd(blink >> 2, 2), 0, -1, -1);
				this.drawRegionByIndex(35, skillIcon, 171, 275, 3);
			}
		}

		byte[] sparkle = { 1, 2, 3, 4 };
		if (superEnergy == energyMax) {
			this.drawCard(20 + bitAnd(blink >> 2, 2), 0, -1, -1);
			// bitAnd(blink, 4) is blink & 3, which cycles the sparkle through regions 1 to 4 of
			// picture 17.
			this.drawRegionByIndex(17, sparkle[bitAnd(blink, sparkle.length)], 214, 281, 33);
			this.drawRegionByIndex(35, 9, 214, 275, 3);
		} else if (energy == energyMax) {
			this.drawCard(20 + bitAnd(blink >> 2, 2), 0, -1, -1);
			this.drawRegionByIndex(35, 9, 214, 275, 3);
		}
	}

	/**
	 * Returns a * c / b capped at c. The multiply and divide by 100 do not change the result, and
	 * long arithmetic keeps large products from overflowing. For example (19, 38, 103) gives
	 * 195700 / 38 = 5150, then 51. b must not be 0. A negative a gives a negative width, which
	 * fillRect draws as nothing.
	 */
	private int scaleValue(int a, int b, int c) {
		long temp = a * 100L * c / b / 100L;
		return (int) (temp > c ? c : temp);
	}

	public void drawVisibleSprites(Sprite[] sprites, int x, int y) {
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				// Both flags are checked; only sprites that are visible and not hidden are drawn.
				if (sprites[i].visible && !sprites[i].hidden) {
					this.drawPartsRow(sprites[i].spriteFrame(x, y));
				}
			}
		}
	}

	// sprites of the blinking group are drawn only on every third frame
	public void drawLayer(Sprite[] sprites, int x, int y) {
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				if (this.engine.blinkGroup != sprites[i].group || this.engine.tick % 3 == 0) {
					this.drawPartsRow(sprites[i].spriteFrame(x, y));
				}
			}
		}
	}

	/**
	 * rect is {x1, y1, x2, y2}. The width is taken as an absolute value because x2 may be left of
	 * x1, while the height is used as it is.
	 */
	public void drawFrameRed(int rect[], int x, int y) {
		this.g.setColor(16711680);
		this.g.drawRect(rect[0] + x, rect[1] + y, GameEngine.abs(rect[2] - rect[0]), rect[3] - rect[1]);
	}

	public void drawFrameGreen(int rect[], int x, int y) {
		this.g.setColor(65280);
		this.g.drawRect(rect[0] + x, rect[1] + y, GameEngine.abs(rect[2] - rect[0]), rect[3] - rect[1]);
	}

	/**
	 * recordState 0 shows one image. Otherwise it shows the new run's count against the best in
	 * records[4], and a reward line for each win past 20.
	 */
	public void drawRewardInfo() {
		this.drawCard(0, 0, 0, 0);
		if (engine.recordState == 0) {
			this.drawRegionByIndex(40, 10, this.centerX, this.centerY, 3);
		} else {
			// challengeWins counts one more than the wins to report, hence the minus one.
			int num = engine.challengeWins - 1;

			// A result above the stored best is announced as a new record in the alert colour.
			if (num > engine.records[4]) {
				this.drawText("Tha\u0300nh ti\u0301ch m\u01a1\u0301i\uff1a" + num + "Tha\u0300nh vi\u00ean", this.centerX,
						70, 17, this.colorAlert);
			}

			if (engine.records[4] > 0) {
				this.drawText("Ca\u0301c t\u01b0\u01a1\u0301ng\uff1a" + engine.records[4] + "Tha\u0300nh vi\u00ean",
						this.centerX, 100, 17, this.colorHighlight);
			} else {
				this.drawText("Ca\u0301c t\u01b0\u01a1\u0301ng\uff1a--Tha\u0300nh vi\u00ean", this.centerX, 100, 17,
						this.colorHighlight);
			}

			// Only wins past 20 earn a reward: 23 wins show 3.
			if (num > 20) {
				this.drawText("Ph\u00e2\u0300n th\u01b0\u01a1\u0309ng:" + (num - 20) + "Tha\u0300nh vi\u00ean",
						this.centerX, 130, 17, this.colorHighlight);
				this.drawText("M\u01a1\u0309 th\u01b0\u01a1\u0309ng sau khi hoa\u0300n tha\u0300nh nhi\u00ea\u0323m vu\u0323",
						this.centerX, 160, 17, this.colorHighlight);
			}
		}

		this.drawUnitCard(GameData.cardUnits[5]);
		this.drawButtons("", "cancel");
	}

	/**
	 * If picture 0 is missing, pictures 28 to 31 are freed first so there is room to load it
	 * again. Up to tick 30 image 3 is centred on black, and after that image 4 on white.
	 */
	public void drawTitleScreen() {
		if (this.g == null)
			return;

		if (this.isPictureMissing(0)) {
			this.releasePicture(28);
			this.releasePicture(29);
			this.releasePicture(30);
			this.releasePicture(31);
			this.loadPicture(0);
		}

		this.clearScreen();
		if (this.engine.tick <= 30) {
			this.g.drawImage(IMG[0][3], this.centerX, this.centerY, 3);
		} else {
			this.fillScreen(16777215);
			this.g.drawImage(IMG[0][4], this.centerX, this.centerY, 33);
		}
	}

	/**
	 * Dialog type 2 fills a large box with one fixed text. Other types show the previous line and
	 * the current one. The continue prompt is hidden on every fourth tick, making it blink; which
	 * prompt is shown, and where, depends on dialogProgress and the type.
	 */
	public void drawDialog() {
		this.drawWorldView();
		if (this.engine.dialogType == 2) {
			this.drawFrame(10, 30, this.screenWidth - 20, this.screenHeight - 88);
			this.drawWrappedText(this.g, GameData.dialogTexts[6], 15, 39, this.screenWidth - 30, 200,
					this.colorHighlight);
		} else {
			this.drawFrame(0, this.screenHeight - 70, this.screenWidth, 70);

			// Drawn before the current line so the current one ends up on top when both use the
			// same box.
			if (this.engine.dialogLine > 0) {
				this.drawDialogLine(this.engine.dialogType, this.engine.dialogLine - 1);
			}

			this.drawDialogLine(this.engine.dialogType, this.engine.dialogLine);
		}

		if (this.engine.tick % 4 != 0) {
			if (this.engine.dialogProgress >= 4) {
				if (this.engine.dialogType == 2) {
					this.drawText("Nh\u00e2\u0301n phi\u0301m 5 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c", this.centerX,
							this.screenHeight - 60, 33, this.colorHint);
				} else {
					this.drawText("Nh\u00e2\u0301n phi\u0301m 5 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c", this.centerX,
							this.screenHeight - 2, 33, this.colorHint);
				}
			} else {
				this.drawText("Nh\u00e2\u0301n phi\u0301m 0 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c", this.centerX,
						this.screenHeight - 2, 33, this.colorHint);
			}
		}
		this.drawButtonsAt("", "cancel", 0);
	}

	/**
	 * dialogIndex[type][line] picks the text. A value of 0 or less is a top box with the speaker's
	 * portrait, using text -entry; a positive value is a bottom box. Region 0 of picture 36 is
	 * drawn first, at the bottom left, and the hero sprites last.
	 */
	public void drawDialogLine(int type, int line) {
		short entry = GameData.dialogIndex[type][line];

		this.drawRegionByIndex(36, 0, 0, this.screenHeight - 70, 36);

		// non-positive entries are portrait lines at the top
		if (entry <= 0) {
			this.drawFrame(0, 0, this.screenWidth, 60);

			if (this.engine.portraitIndex >= 0) {
				this.drawRegionByIndex(36, this.engine.portraitIndex, 5, 5, 20);
			}
			// The text starts at x 55 to clear the portrait.
			this.drawWrappedText(this.g, GameData.dialogTexts[-entry], 55, 5, this.screenWidth - 48, 64,
					this.colorHighlight);
		} else {
			this.drawFrame(0, this.screenHeight - 70, this.screenWidth, 70);
			this.drawWrappedText(this.g, GameData.dialogTexts[entry], 2, this.screenHeight - 66, this.screenWidth - 4, 60,
					this.colorHighlight);
		}
		this.drawMenuSprites();
	}

	/**
	 * Runs while fadeType is positive. At timer 0 it resets every tile to unassigned and picks the
	 * final mode. Type 1 draws a thin black border and the tile spiral. On step 17 the type
	 * becomes 2, which blacks out the whole screen from the next frame. Past step 30 the fade
	 * ends, with type 0 and timer -1.
	 */
	public void drawFade() {
		if (engine.fadeType > 0 && this.g != null) {
			if (engine.fadeTimer == 0) {
				for (int i = 0; i < tileState.length; i++) {
					tileState[i] = -1;
				}
				this.fadeMode = (byte) GameEngine.random(0, 2);
			}

			this.g.setColor(0);
			// The full fill comes before the tiles, so at step 17 the uniform tiles are still
			// drawn over black.
			if (engine.fadeType == 2) {
				this.g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			} else {
				this.g.fillRect(0, 0, 3, this.screenHeight);
				this.g.fillRect(0, 0, this.screenWidth, 2);
				this.g.fillRect(this.screenWidth - 3, 0, 3, this.screenHeight);
				this.g.fillRect(0, this.screenHeight - 2, this.screenWidth, 2);
			}

			// Incremented before the tiles are drawn, so the first frame of a fade shows step 1,
			// two tiles.
			engine.fadeTimer++;
			if (engine.fadeTimer == 17) {
				engine.fadeType = 2;
			}

			if (engine.fadeTimer > 30) {
				engine.fadeType = 0;
				engine.fadeTimer = -1;
				return;
			}

			// From step 18 the stripes draw nothing, so steps 18 to 30 show only black.
			drawFadeStripes();
		}
	}

	public void drawFadeStripes() {
		// Black bars 10 pixels high at the top and bottom until step 17.
		if (engine.fadeTimer < 18) {
			this.fillRect(0, 0, this.screenWidth, 10, 0);
			this.fillRect(0, this.screenHeight - 10, this.screenWidth, 10, 0);
		}
		if (engine.fadeTimer < fadeSteps.length) {
			// Draws tileOrder from position 0 to fadeSteps[timer]. Tiles appear one or two at a
			// time along the spiral, and ones already placed are redrawn.
			for (int i = 0; i <= fadeSteps[engine.fadeTimer]; i++) {
				byte tile = tileOrder[i];
				// A tile gets a random region and its fixed position the first time it is reached.
				if (tileState[tile] < 0) {
					tileState[tile] = (byte) GameEngine.random(3, 19);
					// Column is tile % 5 at 48 pixels, row tile / 5 at 50 pixels. Tile 7 sits at
					// (99, 62).
					tilePos[tile * 2] = (short) (3 + tile % 5 * 48);
					tilePos[tile * 2 + 1] = (short) (2 + tile / 5 * 50 + 10);
				}
				this.drawRegionByIndex(36, tileState[tile], tilePos[tile * 2], tilePos[tile * 2 + 1], 20);
			}
		} else if (engine.fadeTimer == fadeSteps.length) {
			// Step 17, one past the last entry, covers every tile with region 1 or 2 when the mode
			// says so. Every tile already has a position by then, since step 16 reached all 30.
			if (this.fadeMode == 0) {
				for (int j = 0; j < tileState.length; j++) {
					tileState[j] = 1;
				}
			}
			if (this.fadeMode == 1) {
				for (int j = 0; j < tileState.length; j++) {
					tileState[j] = 2;
				}
			}
			for (int j = 0; j < tileState.length; j++) {
				this.drawRegionByIndex(36, tileState[j], tilePos[j * 2], tilePos[j * 2 + 1], 20);
			}
		}
	}

	/**
	 * Moves every fade tile by the same amount, for example to follow a screen shift.
	 */
	public void shiftPositions(int dx, int dy) {
		for (int i = 0; i < tileState.length; i++) {
			tilePos[i * 2] += dx;
			tilePos[i * 2 + 1] += dy;
		}
	}

	/**
	 * Clears the slot first so the old images can be collected before the new file is read. A file
	 * with several images keeps them as separate images. A single image becomes a sheet, and its
	 * region rectangles are fetched from the engine.
	 */
	public void loadPicture(int pictureIndex) {
		IMG[pictureIndex] = null;

		Image img[] = this.readPackedImages("/data/pic/" + pictureIndex + ".png", 7);

		if (img.length > 1) {
			IMG[pictureIndex] = img;
		} else {
			this.frames[pictureIndex] = engine.loadFrames(pictureIndex);
			IMG[pictureIndex] = new Image[1];
			IMG[pictureIndex][0] = img[0];
		}
	}

	/**
	 * Rebuilds the picture with a different palette as a single image. frames[pictureIndex] is
	 * left as it is, so its regions keep the same rectangles.
	 */
	public void loadPictureData(int pictureIndex, int colorIndex) {
		IMG[pictureIndex] = null;

		byte data[] = this.buildPicture(colorIndex, pictureIndex);
		IMG[pictureIndex] = new Image[] { Image.createImage(data, 0, data.length) };
	}

	/**
	 * stage and terrain choose what pictures 3, 4 and 5 hold, and each picture is rebuilt only
	 * when its id changes. A terrain below 0 leaves the background alone, and a stage below 0 is
	 * treated as 0. Both must be under 9.
	 */
	public void updateStagePictures(int stage, int terrain) {
		byte[] titleIds = { 0, 0, 1, 1, 2, 2, 3, 3, 3 };
		byte[] terrainIds = { 0, 0, 0, 0, 0, 0, 1, 1, 1 };
		byte[] partPictures = { 6, 7, 8, 9 };
		byte[] backgroundIds = { 0, 1, 2, 3, 4, 5, 6, 7, 7 };
		// A negative terrain skips the background. Otherwise picture 3 is rebuilt with colour data
		// backgroundId + 6, but only when the id actually changes.
		if (terrain >= 0 && engine.backgroundId != backgroundIds[terrain]) {
			engine.backgroundId = backgroundIds[terrain];
			this.loadPictureData(3, engine.backgroundId + 6);
		}
		if (stage < 0) {
			stage = 0;
		}

		if (engine.titleId != titleIds[stage]) {
			// Layout 0 holds five shorts per part, the first being a picture number. Parts drawn
			// from the old title part picture are pointed at the new one. Stage 2 moves titleId
			// from 0 to 1, so parts using picture 6 switch to 7.
			for (int i = 0; i < GameData.partLayouts[0].length; i += 5) {
				if (GameData.partLayouts[0][i] == partPictures[engine.titleId]) {
					GameData.partLayouts[0][i] = partPictures[titleIds[stage]];
				}
			}
			engine.titleId = titleIds[stage];
			// Picture 4 takes titleId itself as its colour data index.
			this.loadPictureData(4, engine.titleId);
		}

		if (engine.terrainId != terrainIds[stage]) {
			engine.terrainId = terrainIds[stage];
			// Picture 5 uses colour data terrainId + 4.
			this.loadPictureData(5, engine.terrainId + 4);
		}
	}

	/**
	 * Cuts the sheet img into one image per region rectangle, so the regions can later be drawn as
	 * separate images. img is not kept, only the cut images.
	 */
	void setImageSet(int num, Image img) {
		this.frames[num] = engine.loadFrames(num);
		int len = this.frames[num].length;
		IMG[num] = new Image[len];
		for (int i = 0; i < len; i++) {
			IMG[num][i] = Image.createImage(img, frames[num][i][0], frames[num][i][1], frames[num][i][2],
					frames[num][i][3], 0);
		}
		this.collectGarbage();
	}

	/**
	 * Reads a packed file: a 4-byte count, then one 4-byte size per image,
	 * then the image data with every byte shifted by key.
	 */
	private Image[] readPackedImages(String path, int key) {
		int i = 0;
		byte[] bytes = new byte[4];

		int[] pictureInfo = null;
		InputStream is = null;
		byte packedData[] = null;
		try {
			is = this.getClass().getResourceAsStream(path);
			for (i = 0; i < 4; i++) {
				bytes[i] = (byte) is.read();
			}

			// The count is big-endian, and each entry then has its own 4-byte big-endian size.
			int num = this.bytesToInt(bytes);
			bytes = new byte[num * 4];
			pictureInfo = new int[num];

			int length = num * 4;

			for (i = 0; i < length; i++) {
				bytes[i] = (byte) is.read();
			}

			int size = 0;
			for (i = 0; i < pictureInfo.length; i++) {
				// The sizes are summed to get the length of the data block that follows.
				pictureInfo[i] = this.bytesToInt(bytes[i * 4], bytes[i * 4 + 1], bytes[i * 4 + 2], bytes[i * 4 + 3]);
				size += pictureInfo[i];
			}

			packedData = new byte[size];
			for (i = 0; i < size; i++) {
				// Each data byte is stored with key added, so key is subtracted back, wrapping
				// modulo 256 through the byte cast.
				packedData[i] = (byte) (is.read() - key);
			}
			is.close();
			is = null;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Image[] packedImages = new Image[pictureInfo.length];
		int index = 0;

		try {
			for (i = 0; i < pictureInfo.length; i++) {
				// Images lie back to back. With sizes 100 and 250, the first uses bytes 0 to 99
				// and the second 100 to 349. Any failure while creating them returns null.
				packedImages[i] = Image.createImage(packedData, index, pictureInfo[i]);
				index += pictureInfo[i];
			}
			return packedImages;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the same packed format as readPackedImages but returns only the raw, decoded bytes of
	 * entry index. For sizes 100 and 250, index 1 gives the 250 bytes from offset 100. The whole
	 * data block is read even when only one entry is needed. An index past the count, or any read
	 * error, gives null.
	 */
	private byte[] readPackedBytes(String path, int key, int index) {
		int i = 0;
		byte[] bytes = new byte[4];

		int[] pictureInfo = null;
		InputStream is = null;
		byte packedData[] = null;
		try {
			is = this.getClass().getResourceAsStream(path);
			for (i = 0; i < 4; i++) {
				bytes[i] = (byte) is.read();
			}

			int num = this.bytesToInt(bytes);
			bytes = new byte[num * 4];
			pictureInfo = new int[num];

			int length = num * 4;

			for (i = 0; i < length; i++) {
				bytes[i] = (byte) is.read();
			}

			int size = 0;
			for (i = 0; i < pictureInfo.length; i++) {
				pictureInfo[i] = this.bytesToInt(bytes[i * 4], bytes[i * 4 + 1], bytes[i * 4 + 2], bytes[i * 4 + 3]);
				size += pictureInfo[i];
			}

			packedData = new byte[size];
			for (i = 0; i < size; i++) {
				packedData[i] = (byte) (is.read() - key);
			}
			is.close();
			is = null;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (index >= pictureInfo.length) {
			return null;
		}

		int offset = 0;

		for (i = 0; i < index; i++) {
			offset += pictureInfo[i];
		}

		byte[] result = new byte[pictureInfo[index]];

		for (i = 0; i < result.length; i++) {
			result[i] = packedData[offset + i];
		}

		return result;
	}

	/**
	 * Big-endian: the masks stop sign extension from negative bytes. Bytes 0, 0, 1, 2 give 258.
	 */
	public int bytesToInt(byte byte1, byte byte2, byte byte3, byte byte4) {
		return (byte1 & 0xFF) << 24 | (byte2 & 0xFF) << 16 | ((byte3 & 0xFF) << 8 | byte4 & 0xFF);
	}

	public int bytesToInt(byte[] bytes) {
		return bytesToInt(bytes[0], bytes[1], bytes[2], bytes[3]);
	}

	/**
	 * Drops the picture's images and asks for a collection. Its frames entry is kept.
	 */
	public void releasePicture(int i) {
		this.IMG[i] = null;
		this.collectGarbage();
	}

	public boolean isPictureMissing(int pictureIndex) {
		return IMG[pictureIndex] == null;
	}

	// parts: layout index, first segment, end segment, x, y, lane
	public void drawPartsRow(int[] parts) {
		// Each segment is five shorts in partLayouts[parts[0]]: picture, region, x offset, y
		// offset and transform index. parts[1] to parts[2] must cover whole segments. A segment
		// whose final transform is 0 takes the plain path, and any other value goes through
		// drawSubRegion with that transform. The anchor comes from laneAnchors, so in lane 1 left
		// and right anchors swap along with the mirrored offset.
		segIndex = parts[1];
		while (segIndex < parts[2]) {
			partTransform = transformMap[GameData.partLayouts[parts[0]][segIndex + 4]] ^ this.laneData[parts[5]][0];

			// Lane 1 XORs in the mirror bit, so a part stored with transform 2 comes out as 0
			// there and takes the plain path. Its anchor and offset still come from the lane.
			if (partTransform == 0) {
				this.drawRegionByIndex(GameData.partLayouts[parts[0]][segIndex],
						GameData.partLayouts[parts[0]][segIndex + 1],
						parts[3] - GameData.partLayouts[parts[0]][segIndex + 2] * this.laneData[parts[5]][2],
						parts[4] + GameData.partLayouts[parts[0]][segIndex + 3],
						laneAnchors[parts[5]][GameData.partLayouts[parts[0]][segIndex + 4]]);
			} else {
				this.drawSubRegion(GameData.partLayouts[parts[0]][segIndex],
						GameData.partLayouts[parts[0]][segIndex + 1],
						parts[3] - GameData.partLayouts[parts[0]][segIndex + 2] * this.laneData[parts[5]][2],
						parts[4] + GameData.partLayouts[parts[0]][segIndex + 3],
						laneAnchors[parts[5]][GameData.partLayouts[parts[0]][segIndex + 4]], partTransform);
			}
			segIndex += 5;
		}
	}

	/**
	 * Draws into whatever Graphics it is given; loadMinimap passes the backdrop's Graphics, so the
	 * icons end up inside the image.
	 */
	private void drawMapIcon(Graphics graphics, int type, int dx, int dy) {
		int i = type * 3;
		graphics.drawImage(IMG[39][iconOffsets[i]], dx + iconOffsets[i + 1], dy + iconOffsets[i + 2], 20);
	}

	/**
	 * cardRanges[area + 22] + mapIndex * 5 picks one five-short entry, whose fields 2 and 3 give
	 * the marker's x and y. The marker is shown when tick & 2 is set, which is two ticks out of
	 * four. backdrop must already be built by loadMinimap.
	 */
	private void drawMinimap(byte[] areas, short[] markers, int area, int tick, int group) {
		int part = GameData.cardRanges[area + 22] + this.engine.mapIndex * 5;
		this.g.drawImage(backdrop, 0, this.screenHeight - 60, 20);
		if (this.bitAnd(tick, 3) != 0) {
			this.g.drawImage(this.IMG[39][1], GameData.cardParts[part + 2], GameData.cardParts[part + 3], 20);
			this.g.drawImage(this.IMG[39][0], GameData.cardParts[part + 2] - 1, GameData.cardParts[part + 3] - 1, 20);
		}
		// map legend
		if (this.engine.mapOpen && this.engine.popupType != 10) {
			// The legend is drawn only while the map is open, and not for popup type 10.
			drawFrame(20, 80, this.screenWidth - 40, 145);

			byte[] icons = { 6, 2, 1, 5, 3 };
			String legend[] = { "Trong\u519b\u5e10", "S\u01b0\u0301 m\u00ea\u0323nh khu v\u01b0\u0323t mu\u0323c ti\u00eau",
					"Khu v\u01b0\u0323t hi\u00ea\u0323n ta\u0323i",
					"Khu v\u01b0\u0323t co\u0301 ke\u0309 thu\u0300 l\u01a1\u0301n",
					"\u0110\u01b0\u01a1\u0323c gi\u01a1\u0301i thi\u00ea\u0323u nhi\u00ea\u0323m vu\u0323 d\u00e2\u0309n \u0111\u01b0\u01a1\u0300ng" };

			for (int i = 0; i < icons.length; i++) {
				this.g.drawImage(IMG[39][icons[i]], 33, 100 + 25 * i, 3);
				drawText(legend[i], 45, 90 + 25 * i, 20, this.colorHighlight);
			}

			// A blinking marker over the third legend row, y 150, timed like the marker on the
			// map.
			if (bitAnd(tick, 3) != 0) {
				this.g.drawImage(IMG[39][0], 33, 150, 3);
			}
		}
	}

	/**
	 * card selects the parts from cardRanges[card] to cardRanges[card + 1], five shorts per part.
	 * Cards 0, 3, 34, 35 and 48 paint a background first, and 34, 35 and 48 add one-pixel lines on
	 * every second row. Parts keep their transform without the lane XOR used in drawSpriteRows,
	 * although offsets and anchors still follow the lane.
	 */
	private void drawCard(int card, int lane, int px, int py) {
		switch (card) {
		case 0:
			this.fillScreen(this.colorBackground);
			break;
		case 3:
			this.fillRect(px + 15, py + 83, 208, 127, this.colorBackground);
			break;
		case 34:
			this.fillRect(56, 111, 127, 64, 2169088);
			for (int i = 0; i < 64; i += 2) {
				this.fillRect(56, 111 + i, 127, 1, 4666881);
			}
			break;
		case 35:
			this.fillRect(56, 109, 128, 108, 2169088);
			for (int i = 0; i < 108; i += 2) {
				this.fillRect(56, 109 + i, 128, 1, 4666881);
			}
			break;
		case 48:
			this.fillRect(36, 62, 168, 174, 2169088);
			for (int i = 0; i < 174; i += 2) {
				this.fillRect(36, 62 + i, 168, 1, 4666881);
			}
			break;
		default:
			break;
		}

		short begin = GameData.cardRanges[card];
		short end = GameData.cardRanges[card + 1];

		// cards 9 to 17 are whole images, the rest are picture regions
		if (card >= 9 && card <= 17) {
			for (int i = begin; i < end; i += 5) {
				// The anchor field is not used for whole-image parts; they are placed from their
				// top left.
				this.g.drawImage(IMG[GameData.cardParts[i]][GameData.cardParts[i + 1]],
						px - GameData.cardParts[i + 2] * this.laneData[lane][2], py + GameData.cardParts[i + 3], 20);
			}
		} else {
			for (int i = begin; i < end; i += 5) {
				this.drawSubRegion(GameData.cardParts[i], GameData.cardParts[i + 1],
						px - GameData.cardParts[i + 2] * this.laneData[lane][2], py + GameData.cardParts[i + 3],
						laneAnchors[lane][GameData.cardParts[i + 4]], transformMap[GameData.cardParts[i + 4]]);
			}
		}
	}

	/**
	 * Works like drawCard but draws only the first count parts, capped at the card's end, and XORs
	 * in the lane's transform bit. For example, count 3 draws the parts at begin, begin + 5 and
	 * begin + 10.
	 */
	private void drawSpriteRows(int card, int lane, int px, int py, int count) {
		short begin = GameData.cardRanges[card];
		// Each part is five shorts, so count parts end count * 5 shorts after begin. A count that
		// reaches past the card is cut at the card's end.
		int end = begin + count * 5;

		if (end > GameData.cardRanges[card + 1]) {
			end = GameData.cardRanges[card + 1];
		}
		for (int i = begin; i < end; i += 5) {
			this.drawSubRegion(GameData.cardParts[i], GameData.cardParts[i + 1],
					px - GameData.cardParts[i + 2] * this.laneData[lane][2], py + GameData.cardParts[i + 3],
					laneAnchors[lane][GameData.cardParts[i + 4]],
					transformMap[GameData.cardParts[i + 4]] ^ this.laneData[lane][0]);
		}
	}

	/**
	 * Ends the frame loop; see paused.
	 */
	public void stop() {
		paused = true;
	}

	public void drawButtons(String left, String right) {
		drawButtonsAt(left, right, 21);
	}

	/**
	 * Left labels sit at the bottom left and right labels at the bottom right, offsetY pixels
	 * above the bottom. "ok" on the left uses region 6 of picture 12, and "cancel" on the right
	 * uses region 5; any other non-empty text takes the opposite region.
	 */
	public void drawButtonsAt(String left, String right, int offsetY) {
		// The strings are compared by reference, which matches here because every caller passes
		// literals, and equal string literals are the same object.
		if (left != "" && left != null) {
			this.drawRegionByIndex(12, left == "ok" ? 6 : 5, 0, this.screenHeight - offsetY, 36);
		}
		if (right != "" && right != null) {
			this.drawRegionByIndex(12, right == "cancel" ? 5 : 6, this.screenWidth, this.screenHeight - offsetY, 40);
		}
	}

	// copies the palette data over the picture's palette, which starts at byte 41
	public byte[] buildPicture(int colorIndex, int pictureIndex) {
		// Entry 0 of the packed picture file holds the whole image file. It must be at least 41 +
		// palette.length bytes long.
		byte picture[] = this.readPackedBytes("/data/pic/" + pictureIndex + ".png", 7, 0);

		byte palette[] = this.readColorData(colorIndex);

		for (int n = 0; n < palette.length; n++) {
			picture[41 + n] = palette[n];
		}

		return picture;
	}

	/**
	 * The first four bytes give a big-endian length that includes themselves, so length - 4 bytes
	 * follow. On any failure a message is printed. The result is null when the file or its length
	 * cannot be read. A file shorter than its length still returns the buffer, with the unread
	 * tail left zero.
	 */
	private byte[] readColorData(int pictureIndex) {
		byte palette[] = null;
		try {
			DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(
					"/data/pic/" + pictureIndex + ".ad"));
			byte[] bytes = new byte[4];
			for (int i = 0; i < 4; i++) {
				bytes[i] = dis.readByte();
			}

			palette = new byte[this.bytesToInt(bytes) - 4];
			dis.readFully(palette);
			dis.close();
		} catch (Exception ex) {
			System.out.println("getColor ERROR!");
		}

		return palette;
	}

	/**
	 * Prints every pixel as hex, tab-separated, on the standard output.
	 */
	private void dumpImagePixels(Image image) {
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			// bitAnd(i, 16) is i & 15, so a new line starts every 16 pixels.
			if (bitAnd(i, 16) == 0) {
				System.out.println("");
			}
			System.out.print("\t" + Integer.toHexString(pixels[i]));
		}
	}

	// draws a number with line digits; returns the x just after it
	private int drawNumber(int value, int x, int y, int align) {
		int px = x;
		int py = y;
		int step = 6;
		String s = Integer.toString(value);
		int length = s.length();
		// Digits are 6 pixels apart and 9 high. align 0 is top left, 1 moves up 8, 2 right-aligns
		// to x, 3 does both, 4 centres on x, 5 centres and moves up 8, and 7 centres and moves up
		// 4.
		switch (align) {
		case 1:
			py -= 8;
			break;
		case 2:
			px -= step * length;
			break;
		case 3:
			px -= step * length;
			py -= 8;
			break;
		case 4:
			px -= step * length >> 1;
			px++;
			break;
		case 5:
			px -= step * length >> 1;
			px++;
			py -= 8;
			break;
		case 7:
			px -= step * length >> 1;
			px++;
			py -= 4;
			break;
		default:
			break;
		}
		for (int i = 0; i < length; i++) {
			// A minus sign maps to -3, which drawDigit skips, so it takes a 6-pixel slot with
			// nothing in it.
			drawDigit(s.charAt(i) - 48, px + i * step, py);
		}
		// Left and centred numbers return 3 pixels past their end. Right-aligned ones return 3
		// pixels left of their start. Value 42 with align 2 at x 59 starts at 47 and returns 44.
		if (align != 3 && align != 2) {
			return px + length * step + 3;
		}
		return px - 3;
	}

	/**
	 * Draws a 5x9 digit from filled rectangles in the current colour. Values outside 0 to 9 draw
	 * nothing.
	 */
	private void drawDigit(int digit, int x, int y) {
		switch (digit) {
		case 0:
			g.fillRect(x, y, 5, 1);
			g.fillRect(x, y, 1, 9);
			g.fillRect(x + 4, y, 1, 9);
			g.fillRect(x, y + 8, 5, 1);
			break;
		case 1:
			g.fillRect(x + 2, y, 1, 9);
			g.fillRect(x + 1, y + 8, 3, 1);
			break;
		case 2:
			g.fillRect(x, y, 5, 1);
			g.fillRect(x, y, 1, 2);
			g.fillRect(x + 4, y, 1, 5);
			g.fillRect(x, y + 8, 5, 1);
			g.fillRect(x, y + 4, 5, 1);
			g.fillRect(x, y + 4, 1, 5);
			g.fillRect(x + 4, y + 6, 1, 2);
			break;
		case 3:
			g.fillRect(x, y, 5, 1);
			g.fillRect(x, y, 1, 3);
			g.fillRect(x, y + 6, 1, 3);
			g.fillRect(x + 4, y, 1, 9);
			g.fillRect(x, y + 8, 5, 1);
			g.fillRect(x + 2, y + 4, 3, 1);
			break;
		case 4:
			g.fillRect(x, y, 1, 7);
			g.fillRect(x + 3, y, 1, 9);
			g.fillRect(x, y + 7, 5, 1);
			break;
		case 5:
			g.fillRect(x, y, 5, 1);
			g.fillRect(x, y, 1, 4);
			g.fillRect(x, y + 6, 1, 3);
			g.fillRect(x + 4, y + 3, 1, 5);
			g.fillRect(x, y + 8, 5, 1);
			g.fillRect(x, y + 3, 5, 1);
			break;
		case 6:
			g.fillRect(x, y, 5, 1);
			g.fillRect(x, y, 1, 9);
			g.fillRect(x + 4, y, 1, 2);
			g.fillRect(x + 4, y + 3, 1, 6);
			g.fillRect(x, y + 8, 5, 1);
			g.fillRect(x, y + 3, 5, 1);
			break;
		case 7:
			g.fillRect(x, y, 5, 1);
			g.fillRect(x, y, 1, 3);
			g.fillRect(x + 4, y, 1, 9);
			break;
		case 8:
			g.fillRect(x, y, 5, 1);
			g.fillRect(x, y, 1, 9);
			g.fillRect(x + 4, y, 1, 9);
			g.fillRect(x, y + 8, 5, 1);
			g.fillRect(x, y + 4, 5, 1);
			break;
		case 9:
			g.fillRect(x, y, 5, 1);
			g.fillRect(x, y, 1, 6);
			g.fillRect(x, y + 7, 1, 2);
			g.fillRect(x + 4, y, 1, 9);
			g.fillRect(x, y + 8, 5, 1);
			g.fillRect(x, y + 5, 5, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws each hero sprite that is both visible and not hidden, at its own position with no
	 * camera offset.
	 */
	private void drawMenuSprites() {
		if (this.engine.heroSprites != null) {
			for (int i = 0; i < this.engine.heroSprites.length; i++) {
				if (!this.engine.heroSprites[i].hidden && this.engine.heroSprites[i].visible) {
					this.drawPartsRow(this.engine.heroSprites[i].spriteFrame(0, 0));
				}
			}
		}
	}

	// '|' starts a new line
	void drawWrappedText(Graphics graphics, String s, int x, int y, int width, int height, int color) {
		// Characters use a fixed 18-pixel advance, whatever the font, and lines are 20 pixels
		// apart.
		int charWidth = 18;
		int lineHeight = 20;
		// bitAnd(width, 18) is width & 17, halved to give the indent. For width 232 it is 0.
		int indent = bitAnd(width, charWidth) / 2;
		int px = x + indent;
		int py = y;
		graphics.setColor(color);
		char[] cs = s.toCharArray();
		char first = cs[0];
		for (int i = 0; i < cs.length; i++) {
			char c = cs[i];
			if (c == '|') {
				px = x + indent;
				py += lineHeight;
			} else {
				graphics.drawChar(c, px, py, 20);
				px += charWidth;
				// Wraps once the next position would pass x + width - 18. With x 4 and width 232
				// that is x 218, so 12 characters fit per line, at x 4 to 202.
				if (px > x + width - charWidth) {
					px = x + indent;
					py += lineHeight;
				}
			}
		}
	}

	private void drawTaskDetails() {
		this.g.drawString("M\u00f4 ta\u0309 c\u00f4ng vi\u00ea\u0323c:", 30, 50, 20);
		this.drawWrappedText(this.g, GameData.questTexts[1], 40, 70, this.screenWidth - 50, 100, this.colorHighlight);
		this.g.drawString("Quest:", 30, 140, 20);
		this.g.setColor(261944);
		int icon = 71;
		// Rewards 0 to 8 use slot frame 73, others 71, the same split drawEquipSlots makes between
		// the weapon list and the rest.
		if (this.engine.questReward >= 0 && this.engine.questReward < 9) {
			icon = 73;
		}
		this.drawRegionByIndex(21, icon, 40, 170, 20);
		// negative rewards are experience points
		if (this.engine.questReward >= 0) {
			// A reward of 0 or more is an item index into itemIcons and itemNames.
			this.drawRegionByIndex(21, GameData.itemIcons[this.engine.questReward], 52, 182, 3);
			this.g.drawString(GameData.itemNames[this.engine.questReward], 80, 170, 20);
		} else {
			this.drawRegionByIndex(21, 61, 52, 182, 3);
			this.g.drawString("Kinh nghi\u00ea\u0323m hi\u00ea\u0323n ta\u0323i\uff1a", 20, 200, 20);
			this.g.setColor(261944);
			this.g.drawString("Kinh nghi\u00ea\u0323m+" + -this.engine.questReward, 80, 170, 20);
			// Shows current exp and, behind it, exp after the reward. The gain part flashes
			// between black and the alert colour, three ticks in nine.
			this.drawDoubleBar(40, 240, 160, 10, 4731404, 16774054, 0, 1092913,
					this.engine.tick / 3 % 3 == 0 ? 0 : this.colorAlert,
					this.engine.experience - this.engine.levelBaseExp,
					this.engine.experience - this.engine.levelBaseExp + -this.engine.questReward,
					this.engine.levelExp);
		}
		this.drawRegionByIndex(21, icon - 1, 40, 170, 20);
		this.g.setColor(this.colorHighlight);
	}

	public void drawTaskMenu() {
		this.drawCard(0, 0, 0, 0);
		this.drawText(GameData.questTexts[0], this.centerX, 3, 17, this.colorHighlight);
		this.drawTaskDetails();
		String[] items = { "V\u01a1\u0301i nhi\u00ea\u0323m vu\u0323", "Nhi\u00ea\u0323m vu\u0323",
				"Xem nhi\u00ea\u0323m vu\u0323" };
		this.g.setColor(this.colorHighlight);
		// Cursor 1 flashes on every fourth tick; menuCursor must be 0 to 2.
		if (this.engine.menuCursor == 1 && this.engine.tick % 4 == 0) {
			this.g.setColor(this.colorAlert);
		}
		this.g.drawString(items[this.engine.menuCursor], 30, 270, 20);
		this.drawUnitCard(GameData.cardUnits[9]);
		this.drawButtons("ok", "cancel");
	}

	public void drawChallengeInfo() {
		this.drawCard(0, 0, 0, 0);
		this.drawText("Le\u0309 t\u01b0\u01a1\u0301ng", this.centerX, 7, 17, this.colorHighlight);
		this.drawLabelValue("\u0110a\u0301nh gia\u0301\uff1a", this.engine.level + 1, 20, 50);
		this.drawLabelValue("Attack\uff1a", this.engine.attack, 20, 70);
		this.drawLabelValue("Pho\u0300ng thu\u0309\uff1a", this.engine.defense, this.centerX, 70);
		this.drawLabelValue("Cu\u00f4\u0323c s\u00f4\u0301ng\uff1a", this.engine.life, 20, 90);
		this.drawLabelValue("Critical\uff1a", this.engine.critical, this.centerX, 90);
		// Each of the three lines is lit in the alert colour for three ticks in turn.
		int line = this.engine.tick / 3 % 3;
		if (line == 0) {
			this.g.setColor(this.colorAlert);
		} else {
			this.g.setColor(this.colorHighlight);
		}
		this.g.drawString("20 t\u01b0\u01a1\u0301ng \u0111\u01b0\u01a1\u0323c nh\u00e2\u0323n th\u01b0\u01a1\u0309ng", 20,
				150, 20);
		if (line == 1) {
			this.g.setColor(this.colorAlert);
		} else {
			this.g.setColor(this.colorHighlight);
		}
		this.g.drawString(
				"Nha\u0300 n\u01b0\u01a1\u0301c cu\u0309a ca\u0301c t\u01b0\u01a1\u0301ng r\u00e2\u0301t ma\u0323nh", 20,
				170, 20);
		if (line == 2) {
			this.g.setColor(this.colorAlert);
		} else {
			this.g.setColor(this.colorHighlight);
		}
		this.g.drawString("\u91c7\u7528\u8f66\u8f6e\u6218\u4e2d\u9014\u4e0d\u52a0\u8840", 20, 190, 20);
		this.drawUnitCard(GameData.cardUnits[8]);
		this.drawButtons("ok", "cancel");
	}

	// arrow showing whether the new value is lower or higher
	public void drawCompareArrow(int x, int y, int oldValue, int newValue) {
		// The stored comparison: region 67 when the first value is larger, 59 when the second is,
		// nothing when they are equal.
		if (oldValue > newValue) {
			this.drawRegionByIndex(21, 67, x + 4, y + 10, 20);
		} else if (oldValue < newValue) {
			this.drawRegionByIndex(21, 59, x + 4, y + 10, 20);
		}
	}

	public void drawStageSelect() {
		this.drawCard(0, 0, 0, 0);
		if (this.engine.stageMenuMode == 0) {
			this.drawText("L\u01b0\u0323a cho\u0323n tr\u00e2\u0323n", this.centerX, 7, 17, this.colorHighlight);
			byte[] rows = new byte[5];
			// Five rows starting from stageTop, but only stageRows of them are drawn, so stageRows
			// must be at most five.
			rows[0] = this.engine.stageTop;
			rows[1] = (byte) (rows[0] + 1);
			rows[2] = (byte) (rows[1] + 1);
			rows[3] = (byte) (rows[2] + 1);
			rows[4] = (byte) (rows[3] + 1);
			// Stages whose score is not negative use the highlight colour; the others use the
			// disabled colour.
			for (int i = 0; i < this.engine.stageRows; i++) {
				if (this.engine.stageScores[rows[i]] >= 0) {
					this.drawText(GameData.stageNames[rows[i]], this.centerX, 50 + i * 25, 17, this.colorHighlight);
				} else {
					this.drawText(GameData.stageNames[rows[i]], this.centerX, 50 + i * 25, 17, this.colorDisabled);
				}
			}
			// The current stage is drawn again in the alert colour over its row, so stage must lie
			// within the visible window.
			this.drawText(GameData.stageNames[this.engine.stage], this.centerX,
					50 + 25 * (this.engine.stage - this.engine.stageTop), 17, this.colorAlert);
			this.drawRegionByIndex(12, 11, 200, 58, 20);
			this.drawRegionByIndex(12, 4, 200, 128, 20);
			this.drawRegionByIndex(12, 3, 200, 79, 20);
			// The scroll thumb moves over 60 pixels from y 66. Stage 4 of stages 0 to 8 puts it at
			// y 96.
			this.drawRegionByIndex(12, 10, 200,
					66 + this.scaleValue(this.engine.stage, GameData.stageNames.length - 1, 60), 20);
			this.drawUnitCard(GameData.cardUnits[0]);
			this.g.drawImage(IMG[41][this.engine.stage], this.centerX, 188, 17);
		} else {
			int textX = 36;
			int textY = 50;
			int iconY = textY + 8;
			int iconX = textX - 8;
			this.drawText("Chi\u00ea\u0301n di\u0323ch ti\u00ea\u0301n", this.centerX, 7, 17, this.colorHighlight);
			for (int i = 0; i < this.engine.phaseList.length; i++) {
				// Phases after the current one show icon 4 in the disabled colour, the current one
				// icon 2 in alert, and earlier ones icon 3 in highlight.
				if (i > this.engine.phase) {
					this.g.drawImage(IMG[39][4], iconX, iconY + i * 20, 3);
					this.drawText(GameData.phaseNames[this.engine.phaseList[i]], textX, textY + i * 20, 20,
							this.colorDisabled);
				} else if (i == this.engine.phase) {
					this.g.drawImage(IMG[39][2], iconX, iconY + i * 20, 3);
					this.drawText(GameData.phaseNames[this.engine.phaseList[i]], textX, textY + i * 20, 20,
							this.colorAlert);
				} else {
					this.g.drawImage(IMG[39][3], iconX, iconY + i * 20, 3);
					this.drawText(GameData.phaseNames[this.engine.phaseList[i]], textX, textY + i * 20, 20,
							this.colorHighlight);
				}
				this.drawUnitCard(GameData.cardUnits[8]);
			}
			// long descriptions scroll upwards
			if (GameData.stageTexts[this.engine.stage].length() < 77) {
				this.drawWrappedText(this.g, GameData.stageTexts[this.engine.stage], 12, 140, this.screenWidth - 24, 136,
						this.colorHighlight);
			} else {
				// Descriptions of 77 characters or more scroll inside a clip from y 140 to 280.
				// They start at y 280, rise 2 pixels per tick and restart every 180 ticks, a
				// 360-pixel cycle.
				this.g.setClip(0, 140, this.screenWidth, 140);
				this.drawWrappedText(this.g, GameData.stageTexts[this.engine.stage], 12,
						280 - this.engine.tick % 180 * 2, this.screenWidth - 24, 136, this.colorHighlight);
				this.g.setClip(0, 0, this.screenWidth, this.screenHeight);
			}
		}
		this.drawButtons("", "cancel");
	}

	public void drawPursuitSelect() {
		this.drawCard(0, 0, 0, 0);
		// Picture 41 holds the preview images and is loaded the first time this screen needs it.
		if (this.isPictureMissing(41)) {
			this.loadPicture(41);
		}
		byte[] rows = new byte[5];
		rows[0] = this.engine.pursuitTop;
		rows[1] = (byte) (rows[0] + 1);
		rows[2] = (byte) (rows[1] + 1);
		rows[3] = (byte) (rows[2] + 1);
		rows[4] = (byte) (rows[3] + 1);
		// All five rows are drawn, so pursuitTop + 4 must still be a valid name index.
		this.drawLinesByIndex(GameData.pursuitNames, 22, 50, 25, 20, this.colorHighlight, rows);
		this.drawText(GameData.pursuitNames[this.engine.pursuitIndex], 22,
				50 + 25 * (this.engine.pursuitIndex - this.engine.pursuitTop), 20, this.colorAlert);
		this.drawRegionByIndex(12, 11, 200, 58, 20);
		this.drawRegionByIndex(12, 4, 200, 128, 20);
		this.drawRegionByIndex(12, 3, 200, 79, 20);
		this.drawRegionByIndex(12, 10, 200,
				66 + this.scaleValue(this.engine.pursuitIndex, GameData.pursuitNames.length - 1, 60), 20);
		this.drawText("\u8ffd\u88adl\u01b0\u0323a cho\u0323n", this.centerX, 7, 17, this.colorHighlight);
		// pursuitData has pursuitStride values per entry; the second value is the preview's image
		// index in picture 41.
		this.g.drawImage(IMG[41][GameData.pursuitData[this.engine.pursuitIndex * GameData.pursuitStride + 1]],
				this.centerX, 188, 17);
		this.drawUnitCard(GameData.cardUnits[0]);
		this.drawButtons("ok", "cancel");
	}

	public void drawBattleIntro() {
		// Sets the commander shown by drawWorldView to 0 on every frame of the intro.
		this.engine.commanderIndex = 0;
		this.drawWorldView();
		int countdown = this.engine.introCountdown;
		if (countdown > 0) {
			// From 64 up the commander's name is shown. From 16 to 63 the count is shown as
			// countdown >> 4, so 63 to 48 show 3, 47 to 32 show 2 and 31 to 16 show 1. Under 16
			// the start banner is shown.
			if (countdown >= 64) {
				this.drawFrame(30, this.centerY - 50, this.screenWidth - 60, 30);
				this.drawText("Ma chao le\u0309" + GameData.heroNames[this.engine.commanders[0].heroId], this.centerX,
						this.centerY - 50, 17, this.colorHighlight);
			} else if (countdown >= 16) {
				this.drawPictureNumber(10, countdown >> 4, this.centerX - 4, this.centerY - 30, 36);
			} else {
				this.drawFrame(50, this.centerY - 50, this.screenWidth - 100, 30);
				this.drawText("B\u0103\u0301t \u0111\u00e2\u0300u chi\u00ea\u0301n \u0111\u00e2\u0301u", this.centerX,
						this.centerY - 50, 17, this.colorHighlight);
			}
		}
	}

	/**
	 * Draws the label in g's current colour, then the number 5 pixels after it and 4 pixels lower,
	 * and returns the x after the number.
	 */
	private int drawLabelValue(String label, int value, int px, int py) {
		int width = this.font.stringWidth(label);
		this.g.drawString(label, px, py, 20);
		return this.drawNumber(value, px + width + 5, py + 4, 0);
	}

	/**
	 * Four nested rectangles: border, a frame 1 pixel inside, background 2 pixels inside, and the
	 * fill over the background, scaled to width - 4.
	 */
	public void drawProgressBar(int x, int y, int width, int height, int border, int frame, int background,
			int fill, int value, int max) {
		this.fillRect(x, y, width, height, border);
		this.fillRect(x + 1, y + 1, width - 2, height - 2, frame);
		this.fillRect(x + 2, y + 2, width - 4, height - 4, background);
		this.fillRect(x + 2, y + 2, this.scaleValue(value, max, width - 4), height - 4, fill);
	}

	public void drawDoubleBar(int x, int y, int width, int height, int border, int frame, int background,
			int fill, int gainFill, int value, int gainValue, int max) {
		this.fillRect(x, y, width, height, border);
		this.fillRect(x + 1, y + 1, width - 2, height - 2, frame);
		this.fillRect(x + 2, y + 2, width - 4, height - 4, background);
		// Both widths use the same maximum, so gainValue should be the larger of the two for the
		// gain to show past the value.
		int valueWidth = this.scaleValue(value, max, width - 4);
		int gainWidth = this.scaleValue(gainValue, max, width - 4);
		if (gainWidth > width) {
			gainWidth = width;
		}
		// The gain is drawn first and the value over it, leaving only the gain's extra length in
		// gainFill.
		this.fillRect(x + 2, y + 2, gainWidth, height - 4, gainFill);
		this.fillRect(x + 2, y + 2, valueWidth, height - 4, fill);
	}

	/**
	 * numberNames covers stage and phase values 0 to 8, so both must be under 9. Entry 9 is replaced by
	 * the quest status while a quest is active.
	 */
	public void drawHeroInfo() {
		this.drawCard(0, 0, 0, 0);
		this.g.setColor(16704518);
		this.drawText("D\u00e2\u0303n th\u00f4ng tin", this.centerX, 7, 17, this.colorHighlight);
		String[] numberNames = { "M\u00f4\u0323t", "Hai", "Ba", "B\u00f4\u0301n", "N\u0103m", "Sa\u0301u", "Ba\u0309y",
				"Ta\u0301m", "Chi\u0301n" };

		String lines[] = { "\u0110a\u0301nh gia\u0301\uff1a" + (this.engine.level + 1),
				"Attack\uff1a" + this.engine.attack,
				"Kinh nghi\u00ea\u0323m\uff1a" + (this.engine.experience - this.engine.levelBaseExp) + "/"
						+ this.engine.levelExp, "",
				"Pho\u0300ng thu\u0309\uff1a" + this.engine.defense,
				"Cu\u00f4\u0323c s\u00f4\u0301ng\uff1a" + this.engine.life,
				"Critical\uff1a" + this.engine.critical,
				"\u7b2c" + numberNames[this.engine.stage] + "Tr\u00e2\u0323n",
				"\u7b2c" + numberNames[this.engine.phase] + "Giai \u0111oa\u0323n",
				"\u3000      Nhi\u00ea\u0323m vu\u0323 hoa\u0300n t\u00e2\u0301t" };

		// Entry 9 is first set to the quest title, then replaced when questStatus is 1 or 2, so
		// other positive statuses keep the title.
		if (this.engine.questIndex >= 0 && this.engine.questStatus > 0) {
			lines[9] = "\u3000" + GameData.questTexts[0];
			if (this.engine.questStatus == 2) {
				lines[9] = "\u3000      Nhi\u00ea\u0323m vu\u0323 hoa\u0300n t\u00e2\u0301t";
			} else if (this.engine.questStatus == 1) {
				lines[9] = "\u3000      C\u00f4ng vi\u00ea\u0323c";
			}
		}

		this.drawLines(lines, 20, 42, 23, 20, this.colorHighlight);
		this.g.drawImage(this.IMG[39][2], 30, 254, 17);
		this.drawProgressBar(22, 115, 201, 16, 4731404, 16774054, 0, 1092913,
				this.engine.experience - this.engine.levelBaseExp, this.engine.levelExp);
		this.drawUnitCard(GameData.cardUnits[5]);
		this.drawButtons("", "cancel");
	}

	public void drawAchievements() {
		this.drawCard(0, 0, 0, 0);
		this.drawText("Tha\u0300nh ti\u0301ch", this.centerX, 7, 17, this.colorHighlight);
		if (this.engine.achievementPage == 0) {
			this.drawLines(GameData.stageNames, 10, 70, 25, 20, this.colorHighlight);

			String rankNames[] = { "Pian Giang", "T\u00f4\u0309ng y t\u00ea\u0301", "T\u00f4\u0309ng juji",
					"\u9aa0\u9a91\u5927\u5c06\u519b" };
			int rankColors[] = { 11706957, 12549951, 14960923, 16646144 };
			// Each rank entry indexes rankNames and rankColors, so it must be 0 to 3. One row at a
			// time gets its rank colour, stepping every three ticks.
			for (int i = 0; i < this.engine.ranks.length; i++) {
				if (this.engine.tick / 3 % this.engine.ranks.length == i)
					this.g.setColor(rankColors[this.engine.ranks[i]]);
				else
					this.g.setColor(this.colorHighlight);
				this.g.drawString(rankNames[this.engine.ranks[i]], this.centerX + 20, 70 + i * 25, 20);
			}
		} else {
			drawLabelValue("S\u00f4\u0301 l\u01b0\u01a1\u0323ng k\u00ea\u0301t h\u01a1\u0323p\uff1a", this.engine.records[1],
					10, 100);
			drawLabelValue("Giai \u0111oa\u0323n gi\u00ea\u0301t gi\u0103\u0323c\uff1a", this.engine.records[2], 10, 130);
			drawLabelValue("\u5355\u9636\u6bb5\u6700\u9ad8\u6740\u5c06\u6570\uff1a", this.engine.records[3], 10, 160);
			drawLabelValue("\u5355\u6311\u6700\u9ad8\u8fde\u6218\u6b21\u6570\uff1a", this.engine.records[4], 10, 190);

			// A zero time record means none is set yet, so a dash is shown instead of a number.
			if (this.engine.records[0] == 0) {
				this.g.drawString("\u5355\u9636\u6bb5\u6700\u77ed\u65f6\u95f4(\u79d2)\uff1a-", 10, 70, 20);
			} else {
				drawLabelValue("\u5355\u9636\u6bb5\u6700\u77ed\u65f6\u95f4(\u79d2)\uff1a", this.engine.records[0], 10,
						70);
			}
		}
		this.g.drawString((this.engine.achievementPage + 1) + "/2", this.centerX, 280, 33);

		this.drawRegionByIndex(12, 46,
				this.centerX - 24 + this.arrowOffsets[this.engine.tick % this.arrowOffsets.length], 270, 10);
		this.drawRegionByIndex(12, 47,
				this.centerX + 24 - this.arrowOffsets[this.engine.tick % this.arrowOffsets.length], 270, 6);

		this.drawTicker("Phi\u0301m 4\u30016 \u0111\u00ea\u0309 di chuy\u00ea\u0309n qua tra\u0301i va\u0300 qua pha\u0309i");
		this.drawButtons("", "cancel");
	}

	public void drawVictory() {
		this.fillScreen(this.colorBackground);
		int x = 0;
		int y = 0;
		// The same shake as drawWorldView, applied to the whole screen.
		if (this.engine.shakeTimer > 0) {
			x += (bitAnd(this.engine.shakeTimer, 2) == 0) ? 1 : -1;
			y += (bitAnd(this.engine.shakeTimer, 2) == 0) ? 1 : 0;
		}

		this.drawCard(0, 0, x, y);

		this.drawText("Tr\u00e2\u0323n th\u0103\u0301ng", x + this.centerX, y + 7, 17, this.colorHighlight);

		// Stars add up: case k draws stars 1 to k, regions 11 upward of picture 40. Case 5 also
		// shows the rating, with the buttons and card once the shake is over. Any value above 5
		// returns before the stage name.
		switch (this.engine.victoryStars) {
		case 0:
			break;
		case 1:
			this.drawRegionByIndex(40, 11, x + 32, y + 130, 20);
			break;
		case 2:
			this.drawRegionByIndex(40, 12, x + 86, y + 130, 20);
			this.drawRegionByIndex(40, 11, x + 32, y + 130, 20);
			break;
		case 3:
			this.drawRegionByIndex(40, 13, x + 91, y + 185, 20);
			this.drawRegionByIndex(40, 12, x + 86, y + 130, 20);
			this.drawRegionByIndex(40, 11, x + 32, y + 130, 20);
			break;
		case 4:
			this.drawRegionByIndex(40, 14, x + 146, y + 185, 20);
			this.drawRegionByIndex(40, 13, x + 91, y + 185, 20);
			this.drawRegionByIndex(40, 12, x + 86, y + 130, 20);
			this.drawRegionByIndex(40, 11, x + 32, y + 130, 20);
			break;
		case 5: {
			if (this.engine.shakeTimer <= 0) {
				this.drawButtons("", "cancel");
				this.drawUnitCard(GameData.cardUnits[5]);
			}
			String rankNames[] = { "Pian Giang", "T\u00f4\u0309ng y t\u00ea\u0301", "T\u00f4\u0309ng juji",
					"\u9aa0\u9a91\u5927\u5c06\u519b" };
			int rankColors[] = { 11706957, 12549951, 14960923, 16646144 };

			if (this.engine.tick / 3 % 3 == 0) {
				this.drawText("\u0110a\u0301nh gia\u0301\uff1a" + rankNames[this.engine.rankIndex], x + 20, y + 244, 20,
						rankColors[this.engine.rankIndex]);
				this.drawRegionByIndex(40, 14, x + 146, y + 185, 20);
				this.drawRegionByIndex(40, 13, x + 91, y + 185, 20);
				this.drawRegionByIndex(40, 12, x + 86, y + 130, 20);
				this.drawRegionByIndex(40, 11, x + 32, y + 130, 20);
				break;
			}
			this.drawText("\u0110a\u0301nh gia\u0301\uff1a" + rankNames[this.engine.rankIndex], x + 20, y + 244, 20,
					this.colorHighlight);
			this.drawRegionByIndex(40, 14, x + 146, y + 185, 20);
			this.drawRegionByIndex(40, 13, x + 91, y + 185, 20);
			this.drawRegionByIndex(40, 12, x + 86, y + 130, 20);
			this.drawRegionByIndex(40, 11, x + 32, y + 130, 20);
			break;
		}
		// victoryStars outside 0 to 5 draws no stage name.
		default:
			return;
		}

		String[] numberNames = { "M\u00f4\u0323t", "Hai", "Ba", "B\u00f4\u0301n", "N\u0103m", "Sa\u0301u", "Ba\u0309y",
				"Ta\u0301m" };
		// stage counts from 1 here, so it must be 1 to 8 for numberNames.
		this.drawText("Tr\u00e2\u0323n" + numberNames[this.engine.stage - 1], x + this.centerX, y + 50, 17,
				this.colorHighlight);
		this.drawText(GameData.stageNames[this.engine.stage - 1], x + this.centerX, y + 75, 17, this.colorHighlight);
	}

	/**
	 * Draws frame + 1 under frame, then the item icon centred in the 24-pixel slot.
	 */
	private void drawItemIcon(int item, int x, int y, int frame) {
		this.drawRegionByIndex(21, frame + 1, x, y, 20);
		this.drawRegionByIndex(21, frame, x, y, 20);
		this.drawRegionByIndex(21, GameData.itemIcons[item], x + 12, y + 12, 3);
	}

	public void drawTaskSettlement() {
		this.drawCard(0, 0, 0, 0);
		this.drawText("Nhi\u00ea\u0323m vu\u0323 thanh toa\u0301n bu\u0300 tr\u01b0\u0300", this.centerX, 3, 17,
				this.colorHighlight);

		this.drawTaskDetails();

		this.drawTicker("Nh\u00e2\u0301n phi\u0301m 5 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c");
		this.drawButtons("ok", "");
	}

	/**
	 * Draws the frame, then the centred icon, then region frame - 1 on top, the same overlay
	 * drawEquipSlots uses for its cursor.
	 */
	public void drawItemCard(int item, int px, int py, int frame) {
		this.drawRegionByIndex(21, frame, px, py, 20);
		this.drawRegionByIndex(21, GameData.itemIcons[item], px + 12, py + 12, 3);
		this.drawRegionByIndex(21, frame - 1, px, py, 20);
	}

	/**
	 * The left column describes the selected slot. The right column describes the equipped weapon
	 * in mode 0, and the reward in any other mode. Row 3 of each column holds attack, and the
	 * arrow beside the left row compares the two attack values.
	 */
	public void drawWeaponCompare(int equipped, int selected, int mode) {
		String s[] = { "Cho\u0323n vu\u0309 khi\u0301\uff1a", "Vu\u0309 khi\u0301", "", "\u653b+1000",
				"Kh\u00f4ng co\u0301 tay ngh\u00ea\u0300" };
		String s0[] = { "Cho\u0323n vu\u0309 khi\u0301\uff1a", "Vu\u0309 khi\u0301", "", "\u653b+1000",
				"Kh\u00f4ng co\u0301 tay ngh\u00ea\u0300" };

		int selectedAttack = 0;
		int otherAttack = 0;

		// An empty selected slot shows one line and no arrow.
		if (this.engine.weaponItems[selected] >= 0) {
			s[1] = GameData.itemNames[this.engine.weaponItems[selected]];
			this.drawItemCard(this.engine.weaponItems[selected], 25, 100, 73);

			selectedAttack = this.engine.weaponAttack[selected];
			s[3] = "\u653b+" + selectedAttack;

			int skill = this.engine.weaponSkill[selected];
			if (skill > 0) {
				s[4] = GameData.itemNames[skill];
				this.drawRegionByIndex(21, GameData.itemIcons[skill], 25, 175, 20);
			}
			this.drawLines(s, 20, 50, 25, 20, this.colorHighlight);
		} else {
			this.drawText("Kh\u00f4ng ki\u00ea\u0309m soa\u0301t \u0111\u01b0\u01a1\u0323c vu\u0309 khi\u0301", 20, 50, 20,
					this.colorNormal);
		}

		// When the equipped slot is empty, only a single line appears on the right.
		if (mode == 0) {
			if (this.engine.weaponItems[equipped] >= 0) {
				s0[0] = "Trang thi\u00ea\u0301t bi\u0323 hi\u00ea\u0323n ta\u0323i\uff1a";
				s0[1] = GameData.itemNames[this.engine.weaponItems[equipped]];
				this.drawItemCard(this.engine.weaponItems[equipped], this.centerX + 5, 100, 73);
				otherAttack = this.engine.weaponAttack[equipped];
				s0[3] = "\u653b+" + this.engine.weaponAttack[equipped];

				int skill = this.engine.weaponSkill[equipped];
				if (skill > 0) {
					s0[4] = GameData.itemNames[skill];
					this.drawRegionByIndex(21, GameData.itemIcons[skill], this.centerX + 5, 175, 20);
				}

				this.drawLines(s0, this.centerX, 50, 25, 20, 261944);
			} else {
				this.drawText("Kh\u00f4ng co\u0301 binh khi\u0301", this.centerX + 5, 50, 20, this.colorNormal);
			}
		} else {
			// With no reward item, the default right-hand lines are still drawn, and the
			// comparison is against 0.
			if (this.engine.rewardItem >= 0) {
				s0[0] = "Thi\u00ea\u0301t bi\u0323 m\u01a1\u0301i\uff1a";
				s0[1] = GameData.itemNames[this.engine.rewardItem];
				this.drawItemCard(this.engine.rewardItem, this.centerX + 5, 100, 73);

				otherAttack = this.engine.rewardValue;
				s0[3] = "\u653b+" + this.engine.rewardValue;

				if (this.engine.rewardSkill > 0) {
					s0[4] = GameData.itemNames[this.engine.rewardSkill];
					this.drawRegionByIndex(21, GameData.itemIcons[this.engine.rewardSkill], this.centerX + 5, 175, 20);
				}
			}

			this.drawLines(s0, this.centerX, 50, 25, 20, 261944);
		}

		// Row 3 is at y 50 + 3 * 25 = 125, and the arrow sits just after the left row's text.
		if (this.engine.weaponItems[selected] >= 0) {
			this.drawCompareArrow(20 + this.font.stringWidth(s[3]), 125, selectedAttack, otherAttack);
		}
	}

	/**
	 * Works like drawWeaponCompare with defense in row 3, life in row 4 and skill in row 5. Two
	 * arrows compare defense at y 125 and life at y 150.
	 */
	private void drawArmorCompare(int equipped, int selected, int mode) {
		String s[] = { "Ki\u00ea\u0309m tra thi\u00ea\u0301t bi\u0323\uff1a", "Armor", "", "Anti+1000",
				"Cu\u00f4\u0323c s\u00f4\u0301ng+", "Kh\u00f4ng co\u0301 tay ngh\u00ea\u0300" };
		String s0[] = { "Ki\u00ea\u0309m tra thi\u00ea\u0301t bi\u0323\uff1a", "Armor", "", "\u653b+1000", "",
				"Kh\u00f4ng co\u0301 tay ngh\u00ea\u0300" };

		int selectedDefense = 0;
		int otherDefense = 0;
		int selectedLife = 0;
		int otherLife = 0;

		if (this.engine.armorItems[selected] >= 0) {
			s[1] = GameData.itemNames[this.engine.armorItems[selected]];
			this.drawItemCard(this.engine.armorItems[selected], 25, 100, 71);
			selectedDefense = this.engine.armorDefense[selected];
			selectedLife = this.engine.armorLife[selected];
			s[3] = "Anti+" + selectedDefense;
			s[4] = "Cu\u00f4\u0323c s\u00f4\u0301ng+" + selectedLife;

			int skill = this.engine.armorSkill[selected];
			if (skill > 0) {
				s[5] = GameData.itemNames[skill];
				this.drawRegionByIndex(21, GameData.itemIcons[skill], 25, 200, 20);
			}

			this.drawLines(s, 20, 50, 25, 20, this.colorHighlight);
		} else {
			this.drawText("Armor kh\u00f4ng \u0111\u01b0\u01a1\u0323c cho\u0323n", 20, 50, 20, this.colorNormal);
		}

		if (mode == 0) {
			if (this.engine.armorItems[equipped] >= 0) {
				s0[0] = "Hi\u00ea\u0323n a\u0301o gia\u0301p\uff1a";
				s0[1] = GameData.itemNames[this.engine.armorItems[equipped]];
				this.drawItemCard(this.engine.armorItems[equipped], this.centerX + 5, 100, 71);
				otherDefense = this.engine.armorDefense[equipped];
				otherLife = this.engine.armorLife[equipped];

				s0[3] = "Anti+" + otherDefense;
				s0[4] = "Cu\u00f4\u0323c s\u00f4\u0301ng+" + otherLife;

				int skill = this.engine.armorSkill[equipped];
				if (skill > 0) {
					s0[5] = GameData.itemNames[skill];
					this.drawRegionByIndex(21, GameData.itemIcons[skill], this.centerX + 5, 200, 20);
				}

				this.drawLines(s0, this.centerX, 50, 25, 20, 261944);
			} else {
				this.drawText("Kh\u00f4ng \u0111\u01b0\u01a1\u0323c trang bi\u0323 a\u0301o gia\u0301p", this.centerX + 5,
						50, 20, this.colorNormal);
			}
		} else {
			if (this.engine.rewardItem >= 0) {
				s0[0] = "Armor m\u01a1\u0301i co\u0301\uff1a";
				s0[1] = GameData.itemNames[this.engine.rewardItem];
				this.drawItemCard(this.engine.rewardItem, this.centerX + 5, 100, 71);

				otherDefense = this.engine.rewardValue;
				otherLife = this.engine.rewardValue2;

				s0[3] = "Anti+" + otherDefense;
				s0[4] = "Cu\u00f4\u0323c s\u00f4\u0301ng+" + otherLife;

				if (this.engine.rewardSkill > 0) {
					s0[5] = GameData.itemNames[this.engine.rewardSkill];
					this.drawRegionByIndex(21, GameData.itemIcons[this.engine.rewardSkill], this.centerX + 5, 200, 20);
				}
			}

			this.drawLines(s0, this.centerX, 50, 25, 20, 261944);
		}

		// Arrows appear only when the selected slot holds an armor.
		if (this.engine.armorItems[selected] >= 0) {
			this.drawCompareArrow(20 + this.font.stringWidth(s[3]), 125, selectedDefense, otherDefense);
			this.drawCompareArrow(20 + this.font.stringWidth(s[4]), 150, selectedLife, otherLife);
		}
	}

	/**
	 * Works like drawArmorCompare with body in place of life. A resting mount in the selected slot
	 * shows a message instead of its stats and gets no arrows.
	 */
	private void drawMountCompare(int equipped, int selected, int mode) {
		String s[] = { "Cho\u0323n ng\u01b0\u0323a\uff1a", "Ng\u01b0\u0323a", "", "Anti+1000",
				"Cu\u00f4\u0323c s\u00f4\u0301ng+", "Kh\u00f4ng co\u0301 tay ngh\u00ea\u0300" };
		String s0[] = { "Cho\u0323n ng\u01b0\u0323a\uff1a", "Ng\u01b0\u0323a", "", "\u653b+1000", "",
				"Kh\u00f4ng co\u0301 tay ngh\u00ea\u0300" };

		int selectedDefense = 0;
		int otherDefense = 0;
		int selectedBody = 0;
		int otherBody = 0;

		if (this.engine.mountItems[selected] >= 0) {
			s[1] = GameData.itemNames[this.engine.mountItems[selected]];
			this.drawItemCard(this.engine.mountItems[selected], 25, 100, 71);

			// a resting mount cannot be chosen
			if (this.engine.mountResting[selected] > 0) {
				this.drawText(s[0], 20, 50, 20, this.colorHighlight);
				this.drawText(s[1], 20, 75, 20, this.colorHighlight);

				this.drawText("Ng\u01b0\u0323a \u0111a\u0303 \u0111\u01b0\u01a1\u0323c tr\u01a1\u0309 la\u0323i", 20, 125,
						20, this.colorAlert);
				this.drawText("Trong tha\u0301ng sa\u0301u zhang\uff0cxin vui lo\u0300ng", 20, 150, 20, this.colorAlert);
				this.drawText("Co\u0300n la\u0323i va\u0300 quy\u00ea\u0300n l\u01b0\u0323a cho\u0323n cu\u0309a ho\u0323", 20,
						175, 20, this.colorAlert);
				this.drawText("Ng\u01b0\u0323a", 20, 200, 20, this.colorAlert);
			} else {
				selectedDefense = this.engine.mountDefense[selected];
				selectedBody = this.engine.mountBody[selected];
				s[3] = "Anti+" + selectedDefense;
				s[4] = "Body+" + selectedBody;

				int skill = this.engine.mountSkill[selected];
				if (skill > 0) {
					s[5] = GameData.itemNames[skill];
					this.drawRegionByIndex(21, GameData.itemIcons[skill], 25, 200, 20);
				}
				this.drawLines(s, 20, 50, 25, 20, this.colorHighlight);
			}
		} else {
			this.drawText("Ng\u01b0\u0323a kh\u00f4ng \u0111\u01b0\u01a1\u0323c cho\u0323n", 20, 50, 20, this.colorNormal);
		}

		if (mode == 0) {
			// Unlike the other lists, this checks the equipped index itself; a negative
			// equippedMount means no mount is equipped.
			if (equipped >= 0) {
				s0[0] = "Hi\u00ea\u0323n ng\u01b0\u0323a\uff1a";
				s0[1] = GameData.itemNames[this.engine.mountItems[equipped]];
				this.drawItemCard(this.engine.mountItems[equipped], this.centerX + 5, 100, 71);
				otherDefense = this.engine.mountDefense[equipped];
				otherBody = this.engine.mountBody[equipped];

				s0[3] = "Anti+" + otherDefense;
				s0[4] = "Body+" + otherBody;

				int skill = this.engine.mountSkill[equipped];
				if (skill > 0) {
					s0[5] = GameData.itemNames[skill];
					this.drawRegionByIndex(21, GameData.itemIcons[skill], this.centerX + 5, 200, 20);
				}

				this.drawLines(s0, this.centerX, 50, 25, 20, 261944);
			} else {
				this.drawText("Kh\u00f4ng \u0111\u01b0\u01a1\u0323c trang bi\u0323 ng\u01b0\u0323a", this.centerX + 5, 50,
						20, this.colorNormal);
			}
		} else {
			if (this.engine.rewardItem >= 0) {
				s0[0] = "Ng\u01b0\u0323a m\u01a1\u0301i\uff1a";
				s0[1] = GameData.itemNames[this.engine.rewardItem];
				this.drawItemCard(this.engine.rewardItem, this.centerX + 5, 100, 71);

				otherDefense = this.engine.rewardValue;
				otherBody = this.engine.rewardValue2;

				s0[3] = "Anti+" + otherDefense;
				s0[4] = "Body+" + otherBody;

				if (this.engine.rewardSkill > 0) {
					s0[5] = GameData.itemNames[this.engine.rewardSkill];
					this.drawRegionByIndex(21, GameData.itemIcons[this.engine.rewardSkill], this.centerX + 5, 200, 20);
				}
			}

			this.drawLines(s0, this.centerX, 50, 25, 20, 261944);
		}

		if (this.engine.mountItems[selected] >= 0) {
			// A resting mount has no stats on the left, so there is nothing to compare.
			if (this.engine.mountResting[selected] > 0) {
				return;
			}
			this.drawCompareArrow(20 + this.font.stringWidth(s[3]), 125, selectedDefense, otherDefense);
			this.drawCompareArrow(20 + this.font.stringWidth(s[4]), 150, selectedBody, otherBody);
		}
	}

	/**
	 * controlsPage 0 lists every control. Other pages index pages, where entries 1 and 2 hold the same
	 * text, so the page must be under 5.
	 */
	public void drawControlsHelp() {
		this.drawWorldView();

		String[] pages = { "Phi\u0301m 3 phe\u0301p thu\u00e2\u0323t",
				"Phi\u0301m 9\uff1aphe\u0301p thu\u00e2\u0323t cao nh\u00e2\u0301t",
				"Phi\u0301m 9\uff1aphe\u0301p thu\u00e2\u0323t cao nh\u00e2\u0301t",
				"Phi\u0301m 1\uff1aXem ba\u0309n \u0111\u00f4\u0300",
				"Phi\u0301m 7\uff1aL\u00ean ho\u0103\u0323t xu\u00f4\u0301ng ng\u01b0\u0323a" };

		// Page 0 shows the full list of controls and returns; other pages show one entry of pages
		// and a continue hint.
		if (this.engine.controlsPage == 0) {
			this.drawFrame(0, 60, this.screenWidth, 150);
			this.drawLines(new String[] { "Phi\u0301m 3\uff1aTuy\u00ea\u0323t chi\u00eau 1",
					"Nh\u00e2\u0301n phi\u0301m 1 \u0111\u00ea\u0309 xem ba\u0309n \u0111\u00f4\u0300",
					"Nh\u00e2\u0301n phi\u0301m 5+3\uff1aChi\u00eau m\u01a1\u0301i2",
					"Nh\u00e2\u0301n phi\u0301m 5+5+3\uff1aChi\u00eau m\u01a1\u0301i3",
					"Nh\u00e2\u0301n phi\u0301m 5+5+5+3\uff1aChi\u00eau m\u01a1\u0301i4",
					"Nh\u00e2\u0301n phi\u0301m 0 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c" }, this.centerX, 82, 20, 17,
					this.colorHighlight);
			return;
		}
		this.drawFrame(0, 75, this.screenWidth, 66);
		this.drawText(pages[this.engine.controlsPage], this.centerX, 82, 17, this.colorHighlight);
		this.drawText("Nh\u00e2\u0301n phi\u0301m 0 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c", this.centerX, 112, 17,
				this.colorHint);
	}

	// label, old value, arrow, new value
	private void drawLabelPair(String label, int px, int py, int oldValue, int newValue) {
		this.drawText(label, px, py, 20, this.colorHighlight);
		int x = px + this.font.stringWidth(label);
		py += 5;
		x += 10;
		// For example a label ending at x 60 puts the old value at 70, the arrow 10 pixels after
		// its end, and the new value 10 pixels after the arrow.
		int arrowX = this.drawNumber(oldValue, x, py, 0) + 10;
		this.drawRegionByIndex(21, 60, arrowX, py, 20);
		arrowX += 10;
		this.g.setColor(16710402);
		this.drawNumber(newValue, arrowX, py, 0);
	}

	/**
	 * Popup types 7, 13, 14, 15, 16, 31, 33 and 34 have fixed layouts and return early. Any other
	 * type is a timed banner showing popupTexts[popupType].
	 */
	public void drawPopup() {
		if (this.engine.popupType == 7) {
			this.drawCard(33, 0, 0, 0);
			return;
		}

		if (this.engine.popupType == 13) {
			this.drawFrame(15, 80, this.screenWidth - 30, 170);
			this.drawText("\u0110\u01b0\u01a1\u0323c l\u00ean level\uff01", this.centerX, 90, 17, this.colorAlert);

			// Shows the step from the previous level to the current one, so engine.level must be
			// at least 1. levelStats has levelStatStride values per level: attack, defense and
			// life.
			int level = this.engine.level - 1;
			int nextLevel = level + 1;

			this.drawLabelPair("\u0110a\u0301nh gia\u0301\uff1a", 20, 115, level + 1, nextLevel + 1);
			this.drawLabelPair("Attack\uff1a", 20, 140, GameData.levelStats[level * GameData.levelStatStride],
					GameData.levelStats[nextLevel * GameData.levelStatStride]);
			this.drawLabelPair("Pho\u0300ng thu\u0309\uff1a", 20, 165,
					GameData.levelStats[level * GameData.levelStatStride + 1],
					GameData.levelStats[nextLevel * GameData.levelStatStride + 1]);
			this.drawLabelPair("Cu\u00f4\u0323c s\u00f4\u0301ng\uff1a", 20, 190,
					GameData.levelStats[level * GameData.levelStatStride + 2],
					GameData.levelStats[nextLevel * GameData.levelStatStride + 2]);

			this.drawText("Nh\u00e2\u0301n phi\u0301m 5 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c", this.centerX, 220,
					17, this.colorHint);
			return;
		}

		if (this.engine.popupType == 14) {
			this.drawFrame(15, 50, this.screenWidth - 30, 100);
			this.drawText("S\u01b0\u0309 du\u0323ng ca\u0301c con ng\u01b0\u0323a", 20, 55, 20, this.colorHighlight);
			this.drawText("Phi\u0301m 7 l\u00ean ho\u0103\u0323t xu\u00f4\u0301ng ng\u01b0\u0323a\uff01", 20, 75, 20,
					this.colorHighlight);
			this.drawText("Phi\u0301m m\u00ea\u0300m cu\u0309ng co\u0301 th\u00ea\u0309 thay th\u00ea\u0301 ng\u01b0\u0323a\uff01",
					20, 95, 20, this.colorHighlight);
			this.drawText("Nh\u00e2\u0301n phi\u0301m 0 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c\uff01", 20, 115, 20,
					this.colorHighlight);
			return;
		}

		if (this.engine.popupType == 15) {
			this.drawFrame(15, 50, this.screenWidth - 30, 100);
			this.drawText("", 20, 55, 20, this.colorHighlight);
			this.drawText("T\u0103ng n\u0103ng l\u01b0\u01a1\u0323ng va\u0300 hi\u00ea\u0323u \u01b0\u0301ng \u0111e\u0323p trong t\u00e2\u0301n c\u00f4ng",
					20, 75, 20, this.colorHighlight);
			this.drawText("Se\u0303 t\u0103ng th\u00eam ky\u0309 n\u0103ng cu\u0309a vu\u0309 khi\u0301", 20, 95, 20,
					this.colorHighlight);
			this.drawText("Oh, ma\u0323nh h\u01a1n khi di chuy\u00ea\u0309n\uff01", 20, 115, 20, this.colorHighlight);
			return;
		}

		if (this.engine.popupType == 31) {
			this.drawFrame(15, 50, this.screenWidth - 30, 100);
			this.drawText("Kha\u0309 n\u0103ng cu\u0309a ba\u0323n ch\u01b0a \u0111u\u0309\uff0cxin cho\u0323n vu\u0309 khi\u0301 kha\u0301c",
					this.centerX, 55, 17, this.colorHighlight);
			this.drawText("Va\u0300 sau \u0111o\u0301 \u0111\u00f4\u0301i \u0111\u00e2\u0300u v\u01a1\u0301i tha\u0301ch th\u01b0\u0301c\uff01",
					this.centerX, 75, 17, this.colorHighlight);
			return;
		}

		if (this.engine.popupType == 16) {
			this.drawFrame(15, 50, this.screenWidth - 30, 100);
			this.drawText("Nh\u00e2\u0323n a\u0301o gia\u0301p\uff01", 20, 55, 20, this.colorHighlight);
			this.drawText("Vu\u0309 khi\u0301\u3001a\u0301o gia\u0301p,  ng\u01b0\u0323a cu\u0309a t\u00e2\u0301c ca\u0309", 20,
					75, 20, this.colorHighlight);
			this.drawText("Co\u0301 10 dung l\u01b0\u01a1\u0323ng l\u01b0u tr\u01b0\u0309\uff0c", 20, 95, 20,
					this.colorHighlight);
			this.drawText("Co\u0301 th\u00ea\u0309 thay th\u00ea\u0301 khi kh\u00f4ng gian \u0111\u00e2\u0300y \u0111u\u0309\uff01",
					20, 115, 20, this.colorHighlight);
			return;
		}

		if (this.engine.popupType == 33) {
			this.drawFrame(15, 100, this.screenWidth - 30, 100);
			this.drawWrappedText(this.g,
					"Pha\u0301 v\u01a1\u0309 vo\u0300ng v\u00e2y m\u00f4\u0323t ca\u0301ch nhanh cho\u0301ng\uff01", 20, 110,
					this.screenWidth - 40, 200, this.colorAlert);
			this.drawText("Nh\u00e2\u0301n phi\u0301m 5 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c", this.centerX, 175,
					17, this.colorHint);
			return;
		}

		if (this.engine.popupType == 34) {
			this.drawFrame(15, 100, this.screenWidth - 30, 100);
			this.drawWrappedText(this.g, "Phi\u0301m 9\uff1aphe\u0301p thu\u00e2\u0323t cao nh\u00e2\u0301t", 20, 110,
					this.screenWidth - 40, 200, this.colorHighlight);
			this.drawText("Nh\u00e2\u0301n phi\u0301m 5 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c", this.centerX, 175,
					17, this.colorHint);
			return;
		}

		// Example with duration 20: the banner shows for timers 3 to 16, timers 2 and 17 draw
		// nothing, and 0, 1, 18 and 19 draw a thin white line where the banner opens and closes.
		if (this.engine.popupTimer >= 2 && this.engine.popupTimer <= this.engine.popupDuration - 3) {
			if (this.engine.popupTimer != 2 && this.engine.popupTimer != this.engine.popupDuration - 3) {
				this.drawFrame(0, 65, this.screenWidth, 40);
				this.drawText(GameData.popupTexts[this.engine.popupType], this.centerX, 74, 17, this.colorHighlight);
				// Popup 10 also shows the minimap, unless mapPreview is 1.
				if (this.engine.popupType == 10 && this.engine.mapPreview != 1) {
					this.drawMinimap(this.engine.areaStates, this.engine.markerPositions, this.engine.areaIndex,
							this.engine.tick, this.engine.mapIndex);
				}
			}
		} else {
			this.fillRect(0, 69, this.screenWidth, 2, 16777215);
		}
	}

	/**
	 * Draws each line spacing pixels below the one before, all in one colour.
	 */
	public void drawLines(String[] lines, int px, int py, int spacing, int anchor, int color) {
		this.g.setColor(color);
		for (int i = 0; i < lines.length; i++) {
			this.g.drawString(lines[i], px, py + i * spacing, anchor);
		}
	}

	/**
	 * Draws lines[index[i]] in row i, so every entry of index must be a valid line number.
	 */
	public void drawLinesByIndex(String[] lines, int px, int py, int spacing, int anchor, int color, byte[] index) {
		this.g.setColor(color);
		for (int i = 0; i < index.length; i++) {
			this.g.drawString(lines[index[i]], px, py + i * spacing, anchor);
		}
	}

	/**
	 * Draws lines begin to end - 1, starting at row 0, so a range from the middle of the array
	 * starts at the top.
	 */
	public void drawLinesRange(String[] lines, int px, int py, int spacing, int anchor, int color, int begin, int end) {
		this.g.setColor(color);
		for (int i = begin, row = 0; i < end; i++, row++) {
			this.g.drawString(lines[i], px, py + row * spacing, anchor);
		}
	}

	/**
	 * Four nested fills make a dark, light, dark border around a dark centre.
	 */
	public void drawFrame(int px, int py, int width, int height) {
		this.fillRect(px, py, width, height, 1835008);
		this.fillRect(px + 1, py + 1, width - 2, height - 2, 11695618);
		this.fillRect(px + 2, py + 2, width - 4, height - 4, 1835008);
		this.fillRect(px + 3, py + 3, width - 6, height - 6, 2169088);

		// corners
		this.drawRegionByIndex(33, 14, px, py, 20);
		// Each corner piece uses the anchor of its own corner, so it lines up with the box edges
		// at any size.
		this.drawRegionByIndex(33, 13, px, py + height, 36);
		this.drawRegionByIndex(33, 12, px + width, py, 24);
		this.drawRegionByIndex(33, 11, px + width, py + height, 40);
	}

	/**
	 * Draws each digit as region index + digit of picture 34, so index 0, 10 and 20 choose digit
	 * sets. Number 105 with index 10 uses regions 11, 10 and 15. Anchors other than 20, 24, 36 and
	 * 40 draw nothing.
	 */
	private void drawPictureNumber(int index, int num, int px, int py, int anchor) {
		String value = Integer.toString(num);
		int width = value.length();
		int x = px;

		// Left anchors step right from the first digit.
		if (anchor == 20 || anchor == 36) {
			for (int i = 0; i < width; i++) {
				int imageIndex = index + value.charAt(i) - 48;
				this.drawRegionByIndex(34, imageIndex, x, py, anchor);
				x = advanceDigit(34, imageIndex, x, anchor);
			}
		}

		// right-anchored numbers are drawn from the last digit
		if (anchor == 24 || anchor == 40) {
			for (int i = width - 1; i >= 0; i--) {
				int imageIndex = index + value.charAt(i) - 48;
				this.drawRegionByIndex(34, imageIndex, x, py, anchor);
				x = advanceDigit(34, imageIndex, x, anchor);
			}
		}
	}

	/**
	 * Moves px by the region's frame width, field 2, for top anchors, and by field 3 for bottom
	 * anchors. Other anchors leave px unchanged.
	 */
	public int advanceDigit(int pictureIndex, int offset, int px, int anchor) {
		switch (anchor) {
		case 20:
			return px + this.frames[pictureIndex][offset][2];
		case 24:
			return px - this.frames[pictureIndex][offset][2];
		case 36:
			return px + this.frames[pictureIndex][offset][3];
		case 40:
			return px - this.frames[pictureIndex][offset][3];
		default:
			return px;
		}
	}

	/**
	 * values holds records of four ints: state, number, x and y. length 60 with step 4 covers 15
	 * records.
	 */
	public void drawNumberList(int[] values, int threshold, int length, int step) {
		for (int i = 0; i < length; i += step) {
			// States at or above threshold - 2 use digit set 10, other non-negative states set 0,
			// and negative states are skipped.
			if (values[i] >= threshold - 2) {
				this.drawPictureNumber(10, values[i + 1], values[i + 2], values[i + 3], 36);
			} else if (values[i] >= 0) {
				this.drawPictureNumber(0, values[i + 1], values[i + 2], values[i + 3], 36);
			}
		}
	}

	/**
	 * Returns x & (b - 1), so for a power of two b it is x mod b: bitAnd(5, 2) is 1 and bitAnd(7,
	 * 4) is 3.
	 */
	public int bitAnd(int x, int b) {
		return x & b - 1;
	}

	/**
	 * The path is built by concatenation, so area 2 loads "/data/pic/392.png". The file image
	 * is copied into a mutable image because only mutable images give a Graphics to draw the icons
	 * into. Icons are placed 260 pixels higher than their screen positions because drawMinimap
	 * draws backdrop at screenHeight - 60, which is 260 at a height of 320. Any exception is
	 * swallowed, leaving backdrop as far as it got.
	 */
	public void loadMinimap(int area) {
		try {
			Image file = Image.createImage("/data/pic/39" + area + ".png");
			this.backdrop = Image.createImage(file.getWidth(), file.getHeight());
			Graphics graphics = this.backdrop.getGraphics();
			graphics.drawImage(file, 0, 0, 20);

			if (this.engine.questIndex >= 0) {
				int card = engine.areaIndex + 22;
				short start = GameData.cardRanges[card];
				short end = GameData.cardRanges[card + 1];
				byte[] areaStates = engine.areaStates;
				int part = start;
				int map = 0;
				// the backdrop is drawn 260 pixels lower on screen
				while (part < end) {
					// A part is five shorts, and map counts areas in step with parts. Areas
					// holding a unit, as unitInArea reports, get icon 1.
					if (this.engine.unitInArea(map) >= 0) {
						this.drawMapIcon(graphics, 1, GameData.cardParts[part + 2], GameData.cardParts[part + 3] - 260);
					}

					// States 2 to 4 draw their own icon and 0 and 1 draw none. States 5 and up
					// draw icon 3 with icon 2 three pixels above it.
					if (areaStates[map] < 5) {
						if (areaStates[map] > 1) {
							this.drawMapIcon(graphics, areaStates[map], GameData.cardParts[part + 2],
									GameData.cardParts[part + 3] - 260);
						}
					} else {
						this.drawMapIcon(graphics, 3, GameData.cardParts[part + 2], GameData.cardParts[part + 3] - 260);
						this.drawMapIcon(graphics, 2, GameData.cardParts[part + 2],
								GameData.cardParts[part + 3] - 3 - 260);
					}
					part += 5;
					map++;
				}

				if (this.engine.markerPositions != null) {
					// markerPositions holds x, y pairs, each drawn as icon 7 centred on its point.
					for (int k = 0; k < this.engine.markerPositions.length; k += 2) {
						graphics.drawImage(IMG[39][7], this.engine.markerPositions[k],
								this.engine.markerPositions[k + 1] - 260, 3);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	// texts wider than the screen scroll inside the bottom bar
	private void drawTicker(String text) {
		// Text up to 230 pixels wide is centred at the bottom.
		int width = this.font.stringWidth(text);

		if (width <= 230) {
			this.drawText(text, this.centerX, this.screenHeight - 2, 33, this.colorHighlight);
		} else {
			this.g.setClip(6, 299, this.screenWidth - 12, 25);
			// Wider text scrolls left 3 pixels per tick inside a clip. x = 230 - (tick * 3) %
			// (width + 230), so a 300-pixel text starts at x 230, leaves at -300 and starts again
			// every 530 pixels.
			this.drawText(text, 230 - this.engine.tick * 3 % (width + 230), 299, 20, this.colorHighlight);
		}
		this.g.setClip(0, 0, this.screenWidth, this.screenHeight);
	}

	/**
	 * Progress through the current load step: tick + 1 against the length of loadQueue[loadStep],
	 * as text and as a bar 60 pixels narrower than the screen.
	 */
	public void drawLoadingBar() {
		this.clearScreen();
		this.drawText("\u0110ang ta\u0309i xin \u0111\u01a1\u0323i ti\u0301 " + (this.engine.tick + 1) * 100
				/ this.engine.loadQueue[this.engine.loadStep].length + "%", this.centerX, this.screenHeight - 24, 33,
				this.colorHighlight);
		this.fillRect(30, this.screenHeight - 20, this.scaleValue(this.engine.tick + 1,
				this.engine.loadQueue[this.engine.loadStep].length, this.screenWidth - 60), 5, 16062224);
	}

	/**
	 * Draws frame region of sheet IMG[picture][0] with transform. drawRegionByIndex does the same
	 * with no transform, and drawWholeRegion draws the separate image IMG[picture][region].
	 */
	protected void drawSubRegion(int picture, int region, int x, int y, int anchor, int transform) {
		this.g.drawRegion(this.IMG[picture][0], this.frames[picture][region][0], this.frames[picture][region][1],
				this.frames[picture][region][2], this.frames[picture][region][3], transform, x, y, anchor);
	}

	protected void drawWholeRegion(int picture, int region, int x, int y, int anchor, int transform) {
		this.g.drawRegion(this.IMG[picture][region], 0, 0, this.IMG[picture][region].getWidth(),
				this.IMG[picture][region].getHeight(), transform, x, y, anchor);
	}

	/**
	 * Transform 0 draws the region as stored; the rectangle is frames[picture][region] as x, y,
	 * width and height.
	 */
	public void drawRegionByIndex(int picture, int region, int x, int y, int anchor) {
		this.g.drawRegion(this.IMG[picture][0], this.frames[picture][region][0], this.frames[picture][region][1],
				this.frames[picture][region][2], this.frames[picture][region][3], 0, x, y, anchor);
	}

	/**
	 * rewardType 2 shows an equipment reward with a line per stat, chosen by rewardKind 0, 1 or 2.
	 * rewardType 3 shows an item count. rewardType indexes the tickers, so it must be 0 to 4.
	 */
	public void drawRewardScreen() {
		this.drawCard(0, 0, 0, 0);

		int frame = 71;

		switch (this.engine.rewardType) {
		case 2: {
			String lines[] = { GameData.itemNames[this.engine.rewardItem], "", "Kh\u00f4ng co\u0301 tay ngh\u00ea\u0300",
					"Kh\u00f4ng co\u0301 tay ngh\u00ea\u0300" };

			this.drawText("Thi\u00ea\u0301t bi\u0323 \u0111\u01b0\u01a1\u0323c t\u0103\u0323ng\uff1a", 40, 100, 36,
					this.colorHighlight);

			switch (this.engine.rewardKind) {
			case 0:
				lines[3] = "";
				frame = 73;
				lines[1] = "T\u00e2\u0301n c\u00f4ng+" + this.engine.rewardValue;
				if (this.engine.rewardSkill > 0) {
					lines[2] = GameData.itemNames[this.engine.rewardSkill];
					this.drawRegionByIndex(21, GameData.itemIcons[this.engine.rewardSkill], 70, 165, 20);
				}
				break;
			case 1:
				lines[1] = "Pho\u0300ng thu\u0309+" + this.engine.rewardValue;
				lines[2] = "Cu\u00f4\u0323c s\u00f4\u0301ng+" + this.engine.rewardValue2;
				if (this.engine.rewardSkill > 0) {
					lines[3] = GameData.itemNames[this.engine.rewardSkill];
					this.drawRegionByIndex(21, GameData.itemIcons[this.engine.rewardSkill], 70, 190, 20);
				}
				break;
			case 2:
				lines[1] = "Pho\u0300ng thu\u0309+" + this.engine.rewardValue;
				lines[2] = "Thi\u0323nh n\u00f4\u0323+" + this.engine.rewardValue2;
				if (this.engine.rewardSkill > 0) {
					lines[3] = GameData.itemNames[this.engine.rewardSkill];
					this.drawRegionByIndex(21, GameData.itemIcons[this.engine.rewardSkill], 70, 190, 20);
				}
				break;
			default:
				break;
			}

			this.drawItemCard(this.engine.rewardItem, 64, 110, frame);
			this.drawLines(lines, 100, 115, 25, 20, 261944);
			break;
		}
		// The background is drawn a second time here.
		case 3: {
			this.drawCard(0, 0, 0, 0);
			this.drawText("S\u01b0\u0309 du\u0323ng\uff1a", 64, 115, 20, this.colorHighlight);
			this.drawRegionByIndex(21, 54, 75, 150, 17);
			this.drawRegionByIndex(21, 62, 99, 160, 17);
			this.drawNumber(this.engine.itemCount, 113, 160, 0);
			break;
		}
		default:
			break;
		}

		String tickers[] = { "Nh\u00e2\u0301n phi\u0301m 5 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c",
				"Nh\u00e2\u0301n phi\u0301m 5 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c",
				"Nh\u00e2\u0301n phi\u0301m 5 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c",
				"Nh\u00e2\u0301n phi\u0301m 5 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c",
				"Nh\u00e2\u0301n phi\u0301m 5 \u0111\u00ea\u0309 ti\u00ea\u0301p tu\u0323c" };

		this.drawTicker(tickers[this.engine.rewardType]);
		this.drawButtons("ok", "");
	}

	public void drawIdle() {
	}

	/**
	 * smsState 2 shows a failure screen. An item with nothing sent yet shows its description and
	 * the required count. smsState 1 shows a waiting message. Otherwise it shows how many messages
	 * were sent and how many remain.
	 */
	public void drawShop() {
		this.drawCard(0, 0, 0, 0);

		String[] texts = {
				"V\u01a1\u0301i lo\u0300ng du\u0303ng ca\u0309m va\u0300 s\u01b0\u0301c ma\u0323nh phi th\u01b0\u01a1\u0300ng na\u0300y li\u00ea\u0323u co\u0301 th\u00ea\u0309 tra\u0309 thu\u0300.Chi\u0309 co\u0301 (0 VND) \u0111\u00ea\u0309 m\u01a1\u0309 8 tr\u00e2\u0323n \u0111\u00e2\u0301u.S\u00f4\u0301 ph\u00e2\u0323n Ma Chao thu\u00f4\u0323t va\u0300o ba\u0323n\uff01",
				"Chi\u0309 v\u01a1\u0301i 2 tin nh\u0103\u0301n \u0111\u00ea\u0309 s\u01b0\u0309 du\u0323ng v\u00f4 ha\u0323n.(\u0110a\u0309 \u0111\u01b0\u01a1\u0323c crack kh\u00f4ng t\u00f4\u0301n ti\u00ea\u0300n \u0111\u00e2u ma\u0300 s\u01a1\u0323).Cracked Le Van An",
				"G\u01a1\u0309i tin nh\u0103\u0301n gia\u0301 0 VND \u0111\u00ea\u0309 s\u01b0\u0309 du\u0323ng ma\u0303i ma\u0303i.Cracked Le Van An\uff01",
				"G\u01a1\u0309i tin nh\u0103\u0301n gia\u0301 0 VND \u0111\u00ea\u0309 n\u00e2ng c\u00e2\u0301p.Cracked Le Van An\uff01",
				"G\u01a1\u0309i tin nh\u0103\u0301n gia\u0301 0 VND \u0111\u00ea\u0309 nh\u00e2\u0323n th\u00eam vu\u0309 khi\u0301 t\u00f4\u0301t nh\u00e2\u0301t,ng\u01b0\u0323a a\u0301o gia\u0301p.Cracked Le Van An\uff01",
				"" };

		this.g.setColor(this.colorHighlight);

		String[] digits = { "\uff10", "\uff11", "\uff12", "\uff13", "\uff14", "\uff15", "\uff16", "\uff17", "\uff18",
				"\uff19" };

		if (this.engine.smsState == 2) {
			this.drawCard(0, 0, 0, 0);
			this.g.setColor(this.colorHighlight);
			this.g.drawString("Ch\u01b0a g\u01a1\u0309i \u0111\u01b0\u01a1\u0323c tin nh\u0103\u0301n", this.centerX, 90,
					33);
			this.drawButtons("", "cancel");
		} else if (this.engine.smsSent[this.engine.shopItem] == 0) {
			// The description and the contact text are joined with '|', which drawWrappedText
			// treats as a line break. smsCounts indexes the full-width digits, so it must be 0 to
			// 9.
			this.drawWrappedText(this.g, texts[this.engine.shopItem] + "|\u9700\u53d1"
					+ digits[GameData.smsCounts[this.engine.shopItem]]
					+ "Li\u00ean h\u00ea\u0323: email contact@mail.example\uff0chttp://site.example\u3002\u0110T\uff1a0100000000\u3002"
					+ "Ca\u0301m \u01a1n ba\u0323n \u0111a\u0309 u\u0309ng h\u00f4\u0323\uff0cchu\u0301c ba\u0323n co\u0301 khoa\u0303ng th\u01a1\u0300i gian vui ve\u0309",
					10, 50, this.screenWidth - 10, 55, this.colorHighlight);

			if (this.engine.shopItem == 2 && this.engine.tick / 2 % 3 != 0) {
				this.g.setColor(this.colorAlert);
				this.g.drawString("N\u00ea\u0301u ba\u0323n kh\u00f4ng m\u01a1\u0309 r\u00f4\u0323ng tu\u0301i cu\u0309a ho\u0323\uff0c",
						20, 220, 20);
				this.g.drawString("Truy c\u00e2\u0323p va\u0300o thi\u00ea\u0301t bi\u0323 se\u0303 bi\u0323 m\u00e2\u0301t\uff01",
						20, 250, 20);
				this.g.setColor(this.colorHighlight);
			}

			this.drawButtons("ok", "cancel");
		} else if (this.engine.smsState == 1) {
			this.drawCard(0, 0, 0, 0);
			this.g.setColor(this.colorHighlight);
			this.g.drawString("\u0110ang g\u01a1\u0309i tin xin \u0111\u01a1\u0323i ti\u0301", this.centerX, 90, 33);
		} else {
			// Remaining count is smsCounts minus smsSent for the current item.
			this.g.drawString("G\u01a1\u0309i" + this.engine.smsSent[this.engine.shopItem] + "Tin nh\u0103\u0301n", 20, 90,
					20);
			this.g.drawString("C\u00e2\u0300n g\u01a1\u0309i"
					+ (GameData.smsCounts[this.engine.shopItem] - this.engine.smsSent[this.engine.shopItem])
					+ "Tin nh\u0103\u0301n", 20, 115, 20);
			this.drawButtons("ok", "cancel");
		}

		// Item 4 also shows three item cards, 50 pixels apart around the centre.
		if (this.engine.shopItem == 4) {
			this.drawItemCard(8, this.centerX - 50 - 12, 248, 73);
			this.drawItemCard(17, this.centerX - 12, 248, 71);
			this.drawItemCard(26, this.centerX + 50 - 12, 248, 71);
		}
	}

	/**
	 * smsState 1 and 3 show the success text, 2 the failure text, and any other state an empty
	 * line.
	 */
	public void drawSendResult() {
		this.drawCard(0, 0, 0, 0);

		this.g.setColor(this.colorHighlight);
		String result = "";
		if (this.engine.smsState == 1) {
			result = "G\u01a1\u0309i tin tha\u0300nh c\u00f4ng\uff01";
		}
		if (this.engine.smsState == 2) {
			result = "G\u01a1\u0309i tin th\u00e2\u0301t ba\u0323i\uff01";
		}
		if (this.engine.smsState == 3) {
			result = "G\u01a1\u0309i tin tha\u0300nh c\u00f4ng\uff01";
		}

		this.g.drawString(result, this.centerX, 90, 33);

		// While state 1 is shown, the cancel soft key is not drawn.
		if (this.engine.smsState != 1) {
			this.drawButtons("", "cancel");
		}
	}
}
