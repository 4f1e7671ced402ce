package engine.core.model;

/**
 * A drawable of the effect layers (backLayer, middleLayer, frontLayer): hit sparks, skill
 * effects, the fallen and, as Units, the fighters themselves.
 */
public class Effect extends Sprite {
	public Effect(int layout, int posX, int posY) {
		super(layout, posX, posY);
	}

	public int[] effectFrame(int x, int y) {
		return this.spriteFrame(x, y);
	}
}
