/*
 * Sprite keeps a layout, a current frame and a position; spriteFrame turns them into the array the
 * host draws from, and animate loops the frame index between two bounds.
 */
package engine.core.model;

/**
 * A drawable made of the parts of one layout in GameData.partLayouts: frame f is the run of
 * GameData.partsPerFrame[layout] segments starting at segment f * partsPerFrame[layout].
 */
public class Sprite {
	public int layout;
	public int frame = 0;
	public int posX;
	public int posY;
	// 0 faces right, 1 is drawn mirrored and faces left
	public int lane = 0;
	// sprites of the engine's blinkGroup flicker in the overlay layer
	public int group = 0;
	public boolean visible = true;
	public boolean hidden = false;

	public Sprite(int layout, int posX, int posY) {
		this.layout = layout;
		this.posX = posX;
		this.posY = posY;
	}

	/**
	 * Layout, first and end segment, x, y and lane as GameScreen.drawPartsRow takes them, with the
	 * position moved by (x, y).
	 */
	public int[] spriteFrame(int x, int y) {
		// Each segment takes five ints, so size is the ints per frame; with partsPerFrame[layout]
		// = 3, size is 15 and frame 2 covers ints 30 to 45.
		int size = GameData.partsPerFrame[this.layout] * 5;
		return new int[] { this.layout, this.frame * size, this.frame * size + size, this.posX + x, this.posY + y,
				this.lane };
	}

	/**
	 * Steps frame through first to last and back to first.
	 */
	public void animate(int first, int last) {
		// A frame below first or at or past last resets to first, so animate(4, 6) starting from
		// frame 0 gives 4, 5, 6, 4.
		this.frame = this.frame < first || this.frame >= last ? first : this.frame + 1;
	}
}
