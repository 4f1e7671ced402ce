/*
 * Tests of field features driven through Play key presses, checking engine fields afterwards:
 * skills, the super, mounts, the map, consumables, controls pages, equipment swaps, a full bag and
 * the pause menu. Each test first enters the field through FieldBase; most also mark every
 * controls page seen, so that those pages do not interrupt the key sequence.
 */
package engine.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.Play;

import org.junit.Test;

public class ExtrasTest extends FieldBase {
	// in the field with every controls page already seen
	void field() throws InterruptedException {
		super.field();
		this.seenControls();
	}

	/**
	 * Waits until the nearest enemy is within 100 pixels of the player horizontally, so the super
	 * has something to hit.
	 */
	void enemyOnScreen() throws InterruptedException {
		this.play.waitFor("an enemy on screen", new Play.Condition() {
			public boolean holds() {
				Unit enemy = ExtrasTest.this.play.nearestEnemy();
				return enemy != null && GameEngine.abs(enemy.posX - ExtrasTest.this.engine.player.posX) < 100;
			}
		});
	}

	@Test
	public void skillsFollowTheChainAndCostEnergyUnlessTheWeaponFreesThem() throws Exception {
		this.field();
		// From 500 energy the skill leaves 275, so it costs 225.
		this.engine.energy = 500;
		this.play.press(Play.KEY3);
		assertEquals(0, this.engine.skillCardIndex);
		assertTrue(this.engine.skillCardState >= 0);
		assertEquals(275, this.engine.energy);
		assertEquals(8, ((Effect) this.engine.frontLayer.lastElement()).layout);
		this.play.frames(20);
		this.play.press(Play.FIRE);
		this.play.press(Play.FIRE);
		this.play.waitFor("the second blow", new Play.Condition() {
			public boolean holds() {
				return ExtrasTest.this.engine.player.blow == 2;
			}
		});
		// Pressed after the second blow, the skill takes card 2 instead of card 0, so the chain
		// position picks the card.
		this.play.press(Play.KEY3);
		assertEquals("after two blows", 2, this.engine.skillCardIndex);
		this.play.frames(20);
		// 100 is below the 225 cost, so the skill is refused and the state is -1.
		this.engine.energy = 100;
		this.play.press(Play.KEY3);
		assertEquals("too little energy", -1, this.engine.skillCardState);
		// Weapon 6 with skill 28 gives icon 1 at level 2, and with it the skill no longer takes
		// energy.
		this.engine.weaponItems[0] = 6;
		this.engine.weaponSkill[0] = 28;
		this.engine.refreshStats();
		assertEquals(1, this.engine.player.skillIcon);
		assertEquals(2, this.engine.player.skillLevel);
		this.play.press(Play.KEY3);
		assertTrue("free", this.engine.energy >= 100);
		assertTrue(this.engine.skillCardState >= 0);
	}

	@Test
	public void theSuperNeedsAFullGaugeAndStrikesTheScreen() throws Exception {
		this.field();
		this.enemyOnScreen();
		// At 990 the gauge is not full, so KEY9 leaves the field state 15 unchanged.
		this.engine.superEnergy = 990;
		this.play.press(Play.KEY9);
		assertEquals(15, this.engine.gameState);
		// Both gauges at 1000 start state 27; on return to state 15 both are emptied, and the
		// enemy found earlier has been hit.
		this.engine.energy = 1000;
		this.engine.superEnergy = 1000;
		this.play.press(Play.KEY9);
		assertEquals(27, this.engine.gameState);
		this.play.waitState(15);
		assertEquals(0, this.engine.energy);
		assertEquals(0, this.engine.superEnergy);
		assertTrue(this.engine.comboCount > 0);
	}

	@Test
	public void aSpentMountRestsAndCannotBeChosen() throws Exception {
		this.field();
		// Slot 0 holds mount 18 with 7 defense, and slot 1 is already resting, so the test can
		// check both the riding path and the refusal path.
		this.engine.mountItems[0] = 18;
		this.engine.mountBody[0] = 30;
		this.engine.mountDefense[0] = 7;
		this.engine.mountItems[1] = 19;
		this.engine.mountResting[1] = 2;
		this.engine.equippedMount = 0;
		int defense = this.engine.defense;
		this.play.press(Play.KEY7);
		assertEquals(18, this.engine.player.mountId);
		assertEquals(defense + 7, this.engine.defense);
		this.play.waitFor("the mount spent", new Play.Condition() {
			public boolean holds() {
				return ExtrasTest.this.engine.player.mountId < 0;
			}
		});
		// A spent mount rests 3 and gives back its 7 defense, and KEY7 will not mount a resting
		// one.
		assertEquals(3, this.engine.mountResting[0]);
		assertEquals(defense, this.engine.defense);
		this.play.press(Play.KEY7);
		assertEquals(-1, this.engine.player.mountId);
		// This menu path opens the mount tab (equipTab 2); choosing the resting slot sets no
		// swapChoice.
		this.engine.tabIndex = 3;
		this.engine.refreshStats();
		this.play.press(Play.LEFT_SOFT);
		this.play.press(Play.RIGHT, 3);
		this.play.press(Play.FIRE);
		assertEquals(2, this.engine.equipTab);
		this.play.press(Play.RIGHT);
		this.play.press(Play.FIRE);
		assertEquals("a resting mount is refused", -1, this.engine.swapChoice);
	}

	@Test
	public void theMapShowsTheAreaAndTagsToChoose() throws Exception {
		this.field();
		this.play.press(Play.KEY1);
		assertTrue(this.engine.mapOpen);
		assertTrue(this.engine.minimapTimer > 0);
		// The current area shows as state 2 and the next phase entry as state 3.
		assertEquals(2, this.engine.areaStates[this.engine.mapIndex]);
		assertEquals(3, this.engine.areaStates[this.engine.phaseList[1]]);
		assertEquals(1, this.engine.tagVisible[0]);
		assertEquals(-1, this.engine.unitInArea(this.engine.mapIndex));
		this.play.press(Play.RIGHT);
		assertEquals(0, this.engine.selectedTag);
		// The second RIGHT keeps tag 0 because the general's tag is not yet visible.
		this.play.press(Play.RIGHT);
		assertEquals("the general's tag is hidden before it comes", 0, this.engine.selectedTag);
		// The player does not move while the map is open, and KEY1 closes it with the timer at 0.
		int x = this.engine.player.posX;
		this.play.frames(4);
		assertEquals("the field waits", x, this.engine.player.posX);
		this.play.press(Play.KEY1);
		assertEquals(0, this.engine.minimapTimer);
	}

	@Test
	public void consumablesWorkByType() throws Exception {
		this.field();
		Unit player = this.engine.player;
		this.engine.energy = 0;
		// Item 32 sets energy to 500 and starts a timed bonus.
		this.engine.dropItem(32);
		assertEquals(500, this.engine.energy);
		assertEquals(32, this.engine.bonusItem);
		assertTrue(this.engine.bonusTimer > 0);
		int[] percent = { 30, 50, 100 };
		for (int i = 0; i < 3; i++) {
			player.hp = 1;
			// Items 33 to 35 heal 30, 50 and 100 percent of maxHp, capped at maxHp; with maxHp
			// 200, item 33 takes hp 1 to 61.
			this.engine.useItem(33 + i);
			assertEquals(Math.min(player.maxHp, 1 + player.maxHp * percent[i] / 100), player.hp);
		}
		int revives = this.engine.itemCount;
		// Item 36 adds one to itemCount, and item 40 adds bonusExp, which is 80, to experience.
		this.engine.useItem(36);
		assertEquals(revives + 1, this.engine.itemCount);
		int experience = this.engine.experience;
		this.engine.useItem(40);
		assertEquals(experience + this.engine.bonusExp, this.engine.experience);
		assertEquals(80, this.engine.bonusExp);
	}

	@Test
	public void controlsPagesShowOnceWhenTheirKeyBecomesUsable() throws Exception {
		// Skips seenControls so that the pages appear: the first is flagged on entry, and full
		// energy brings up page 2 in state 21.
		super.field();
		assertEquals(1, this.engine.tutorialFlags[0]);
		this.engine.energy = 1000;
		this.play.waitState(21);
		assertEquals(2, this.engine.controlsPage);
		this.play.press(Play.FIRE);
		assertEquals("key 0 closes it", 21, this.engine.gameState);
		this.play.press(Play.KEY0);
		this.play.frames(4);
		assertEquals(15, this.engine.gameState);
	}

	@Test
	public void equipmentSwapsFromTheFieldMenu() throws Exception {
		this.field();
		// Two rewards fill two weapon tabs; the first weapon with a skill raises popup 15, which
		// FIRE dismisses.
		this.engine.setReward(4);
		assertTrue(this.engine.addToBag());
		this.engine.setReward(6);
		assertTrue(this.engine.addToBag());
		assertEquals(2, this.engine.tabCount);
		assertEquals("the first weapon with a skill", 15, this.engine.popupType);
		this.play.press(Play.FIRE);
		int attack = this.engine.attack;
		this.play.press(Play.LEFT_SOFT);
		this.play.press(Play.FIRE);
		assertEquals(18, this.engine.gameState);
		this.play.press(Play.RIGHT_SOFT);
		this.play.press(Play.RIGHT);
		this.play.press(Play.FIRE);
		assertEquals(19, this.engine.gameState);
		this.play.press(Play.FIRE);
		assertEquals("the equipped slot asks nothing", -1, this.engine.swapChoice);
		// The next slot asks for a swap; confirming equips weapon 1 and replaces weapon 0's attack
		// with weapon 1's.
		this.play.press(Play.RIGHT);
		this.play.press(Play.FIRE);
		assertEquals(0, this.engine.swapChoice);
		this.play.press(Play.FIRE);
		assertEquals(1, this.engine.equippedWeapon);
		assertEquals(attack - this.engine.weaponAttack[0] + this.engine.weaponAttack[1], this.engine.attack);
		this.play.press(Play.RIGHT_SOFT);
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(15, this.engine.gameState);
	}

	@Test
	public void aRewardIntoAFullBagReplacesAChosenSlot() throws Exception {
		this.field();
		// Five rewards fill the bag, so a sixth is refused and offerEquipment must ask which slot
		// to replace.
		for (int i = 0; i < 5; i++) {
			this.engine.setReward(i);
			assertTrue(this.engine.addToBag());
		}
		this.engine.setReward(7);
		assertTrue("five slots until the shop's item 2", !this.engine.addToBag());
		this.play.press(Play.FIRE);
		this.engine.offerEquipment(7, 15);
		this.play.press(Play.FIRE);
		assertEquals(19, this.engine.gameState);
		assertEquals(3, this.engine.menuCursor);
		// Two steps right and two FIREs put item 7 in weapon slot 2 and return to the field.
		this.play.press(Play.RIGHT, 2);
		this.play.press(Play.FIRE);
		assertEquals(0, this.engine.replaceChoice);
		this.play.press(Play.FIRE);
		assertEquals(7, this.engine.weaponItems[2]);
		assertEquals(15, this.engine.gameState);
	}

	@Test
	public void pauseMenuContinuesSetsVolumeAndLeaves() throws Exception {
		this.field();
		// From a fresh menu, one DOWN continues the game (state 15) and two DOWNs open state 7.
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(20, this.engine.gameState);
		this.play.press(Play.DOWN);
		this.play.press(Play.FIRE);
		assertEquals(15, this.engine.gameState);
		this.play.press(Play.RIGHT_SOFT);
		this.play.press(Play.DOWN, 2);
		this.play.press(Play.FIRE);
		assertEquals(7, this.engine.gameState);
		// Here one DOWN leads to state 5 rather than 15, so the menu keeps its cursor when it
		// reopens from state 7.
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(20, this.engine.gameState);
		this.play.press(Play.DOWN);
		this.play.press(Play.FIRE);
		assertEquals(5, this.engine.gameState);
	}
}
