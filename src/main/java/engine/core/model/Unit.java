/*
 * Unit adds health, stats, mount, skill and action state to an Effect; the engine updates these
 * fields, and the unit draws through the effect path.
 */
package engine.core.model;

/**
 * A fighter: the player (heroId 0), a soldier or a general. Units live in the effect layers.
 */
public class Unit extends Effect {
	public int heroId;
	public int hp;
	public int maxHp;
	// hp * 100 / maxHp
	public int hpRatio = 100;
	// 0 to 3 as hp falls
	public int injury = 0;
	// the item id of the mount ridden, or -1 on foot
	public int mountId = -1;
	// region of picture 35 for the weapon's skill, or -1 without one
	public int skillIcon = -1;
	public int skillLevel = 0;
	public int attack;
	public int defense;
	// what the unit does (GameEngine's STAND, WALK, ATTACK, HURT, DEAD) and the frames it has left
	public int action = 0;
	public int actionTimer = 0;
	// the blow of the chain an attack is, 1 to 3
	public int blow = 0;
	// frames before an enemy may strike again
	public int cooldown = 0;

	public Unit(int heroId, int layout, int posX, int posY, int maxHp) {
		super(layout, posX, posY);
		this.heroId = heroId;
		// A new unit starts at full health, which is why hpRatio starts at 100 and injury at 0.
		this.hp = maxHp;
		this.maxHp = maxHp;
	}

	/**
	 * This only delegates to effectFrame, so units draw exactly like other effects.
	 */
	public int[] unitFrame(int x, int y) {
		return this.effectFrame(x, y);
	}
}
