/*
 * Adds to Sprite a frame timer, which GameEngine.updateEffects counts down and removes at 0 but
 * never touches at -1. It also adds a frame query that copies entry 1 over entry 2 while the
 * effect is not visible.
 */
package engine.core.model;

/**
 * A drawable of the effect layers (backLayer, middleLayer, frontLayer): hit sparks, skill
 * effects, the fallen and, as Units, the fighters themselves.
 */
public class Effect extends Sprite {
	// frames left to live, or -1 while it is kept by the engine
	public int timer = -1;

	public Effect(int layout, int posX, int posY) {
		super(layout, posX, posY);
	}

	/**
	 * As spriteFrame; an effect that is not visible gives an empty run of segments.
	 */
	public int[] effectFrame(int x, int y) {
		int[] frame = this.spriteFrame(x, y);
		if (!this.visible) {
			frame[2] = frame[1];
		}
		return frame;
	}
}
