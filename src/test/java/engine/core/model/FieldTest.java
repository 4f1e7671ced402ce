/*
 * Drives a running game with key presses, frame waits and conditions polled by Play, then reads
 * GameEngine's public fields directly. The gameState and popupType numbers asserted here are the
 * engine's own codes, so renumbering them in the engine breaks these tests. Only the damage test
 * calls a static helper without starting a game.
 */
package engine.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.Play;

import org.junit.Test;

public class FieldTest extends FieldBase {
	@Test
	public void stageSelectStartsOnlyOpenStagesInItsWindow() throws Exception {
		this.stageSelect();
		assertEquals(13, this.engine.gameState);
		this.play.press(Play.DOWN);
		this.play.press(Play.FIRE);
		assertEquals("stage 1 is locked", 0, this.engine.stageMenuMode);
		// Nine downs from stage 0 stop at 7, the last stage, with the window top moved to 3 to
		// keep it in view; seven ups bring both back to 0.
		this.play.press(Play.DOWN, 9);
		assertEquals(7, this.engine.stage);
		assertEquals(3, this.engine.stageTop);
		this.play.press(Play.UP, 7);
		assertEquals(0, this.engine.stageTop);
		// Left opens the pursuit screen (32) and right the challenge screen (28); each is left
		// with the right soft key after a short wait, back on stage 0.
		this.play.press(Play.LEFT);
		assertEquals(32, this.engine.gameState);
		this.play.frames(3);
		this.play.press(Play.RIGHT_SOFT);
		this.play.press(Play.RIGHT);
		assertEquals(28, this.engine.gameState);
		this.play.frames(3);
		this.play.press(Play.RIGHT_SOFT);
		// The first fire lists stage 0's three phases and the second loads with loadStep 0, where
		// ModesTest sees 1 for the challenge and 2 for a pursuit.
		this.play.press(Play.FIRE);
		assertEquals(1, this.engine.stageMenuMode);
		assertEquals(3, this.engine.phaseList.length);
		this.play.press(Play.FIRE);
		assertEquals(14, this.engine.gameState);
		assertEquals(0, this.engine.loadStep);
		this.play.waitState(15);
		assertEquals("updateStagePictures took the stage's terrain", 0, this.engine.backgroundId);
		assertFalse(this.engine.sceneVisible);
	}

	@Test
	public void phaseStartsHiddenThenBriefsAndOffersItsObjective() throws Exception {
		this.stageSelect();
		this.play.press(Play.FIRE);
		this.play.press(Play.FIRE);
		this.play.waitFor("the walk in", new Play.Condition() {
			public boolean holds() {
				return FieldTest.this.engine.transitionStep > 1;
			}
		});
		assertFalse(this.engine.sceneVisible);
		assertTrue(this.engine.cutscene);
		this.play.waitState(16);
		assertTrue(this.engine.sceneVisible);
		assertEquals("the first phase has the big briefing", 2, this.engine.dialogType);
		// Fire is ignored until the briefing text is out; six frames later fire closes the
		// briefing, and popup 10 leads on to the objective screen, 22.
		this.play.press(Play.FIRE);
		assertEquals("fire waits for the text", 16, this.engine.gameState);
		this.play.frames(6);
		this.play.press(Play.FIRE);
		this.play.frames(2);
		assertEquals(10, this.engine.popupType);
		assertEquals(1, this.engine.sceneFlag);
		this.play.waitState(22);
		assertEquals(0, this.engine.menuCursor);
		this.play.press(Play.FIRE);
		assertEquals(15, this.engine.gameState);
		assertEquals(1, this.engine.questStatus);
		assertFalse(this.engine.cutscene);
		assertEquals("the first step counts kills", 0, this.engine.questCounterIndex);
	}

	@Test
	public void playerWalksFacingItsWayWithTheCameraInsideTheMap() throws Exception {
		this.field();
		int width = GameData.mapWidths[this.engine.mapIndex];
		// keyPressed with no keyReleased keeps the player walking until it is within 12 of the
		// map's right end.
		this.play.screen.keyPressed(Play.RIGHT);
		this.play.waitFor("the map's right end", new Play.Condition() {
			public boolean holds() {
				return FieldTest.this.engine.player.posX >= GameData.mapWidths[FieldTest.this.engine.mapIndex] - 12;
			}
		});
		this.play.screen.keyReleased(Play.RIGHT);
		assertEquals(0, this.engine.player.lane);
		// The camera is clamped so that the map's right end meets the edge of the 240 wide screen:
		// a map 720 wide gives 240 - 720 = -480.
		assertEquals(240 - width, this.engine.cameraX);
		this.play.screen.keyPressed(Play.LEFT);
		this.play.frames(4);
		this.play.screen.keyReleased(Play.LEFT);
		assertEquals(1, this.engine.player.lane);
		this.play.frames(2);
		assertEquals("no walk once released", GameEngine.STAND, this.engine.player.action);
	}

	@Test
	public void fireChainsAtMostThreeBlows() throws Exception {
		this.field();
		int most = 0;
		// Fire every 20 ms comes faster than a chain ends, so blow must reach 3 and never pass it.
		for (int i = 0; i < 40; i++) {
			this.play.press(Play.FIRE);
			Thread.sleep(20);
			most = Math.max(most, this.engine.player.blow);
			assertTrue(this.engine.player.blow <= 3);
		}
		assertEquals(3, most);
		this.play.frames(12);
		assertEquals(GameEngine.STAND, this.engine.player.action);
	}

	@Test
	public void hitsCountTheComboFillTheGaugesAndShowTheirDamage() throws Exception {
		this.field();
		// Starting at 990, the first hits cap energy at 1000, and the hits after that go to
		// superEnergy.
		this.engine.energy = 990;
		this.play.fightUntil("two hits", new Play.Condition() {
			public boolean holds() {
				return FieldTest.this.engine.comboCount >= 2;
			}
		});
		assertEquals(1000, this.engine.energy);
		assertTrue("once energy is full, hits fill the super gauge", this.engine.superEnergy > 0);
		boolean shown = false;
		// damageNumbers holds slots of four ints; a slot with a non-negative first value and a
		// positive second counts as a shown number, checked over the first fifteen slots.
		for (int i = 0; i < 60; i += 4) {
			shown |= this.engine.damageNumbers[i] >= 0 && this.engine.damageNumbers[i + 1] > 0;
		}
		assertTrue(shown);
		final int count = this.engine.comboCount;
		this.play.waitFor("the combo to end", new Play.Condition() {
			public boolean holds() {
				return FieldTest.this.engine.comboCount == 0;
			}
		});
		// records[1] keeps the best combo, so it is at least the count seen before the combo ran
		// out.
		assertTrue(this.engine.records[1] >= count);
	}

	@Test
	public void damageTakesHalfTheDefenseAndDoublesOnACritical() {
		// Half of the 20 defense comes off 50, so 50 - 10 = 40; a critical doubles that to 80, and
		// 5 - 20 = -15 is held at 1.
		assertEquals(40, GameEngine.damage(50, 20, false));
		assertEquals(80, GameEngine.damage(50, 20, true));
		assertEquals("at least 1", 1, GameEngine.damage(5, 40, false));
	}

	@Test
	public void wavesThenTheGeneralWhoseFallEndsTheObjective() throws Exception {
		this.field();
		this.engine.attack = 5000;
		this.play.fightUntil("the general", new Play.Condition() {
			public boolean holds() {
				return FieldTest.this.engine.gameState == 16;
			}
		});
		assertEquals("the general's dialog", 1, this.engine.dialogType);
		// The general appears only after the last wave, once wave equals waveCount.
		assertEquals(this.engine.waveCount, this.engine.wave);
		assertEquals(0, this.engine.commanderIndex);
		assertTrue(this.engine.bannerState >= 0);
		assertEquals(GameData.portraits[this.engine.commanders[0].heroId], this.engine.portraitIndex);
		assertEquals("the general's tag on its map", 1, this.engine.unitInArea(this.engine.mapIndex));
		this.play.fightUntil("the objective", new Play.Condition() {
			public boolean holds() {
				return FieldTest.this.engine.questStatus == 2;
			}
		});
		assertTrue(this.engine.slowMode > 0 || this.engine.popupType == 7);
		assertEquals(3, this.engine.commanders[0].injury);
		this.play.waitState(23);
		int experience = this.engine.experience;
		this.play.press(Play.FIRE);
		assertEquals(experience - this.engine.questReward, this.engine.experience);
		assertEquals(25, this.engine.gameState);
		assertEquals(1, this.engine.stageStats[3]);
		assertEquals(this.engine.stageStats[2], this.engine.records[2]);
	}

	@Test
	public void levelUpRaisesTheStatsAndWaitsForFive() throws Exception {
		this.field();
		int attack = this.engine.attack;
		// One point short of levelExp[1], the next kill reaches level 1. The expected attack is
		// the value read before the raise to 5000, plus levelStats[3] - levelStats[0], so the
		// raise does not survive the level up.
		this.engine.experience = GameData.levelExp[1] - 1;
		this.engine.attack = 5000;
		this.play.fightUntil("a level", new Play.Condition() {
			public boolean holds() {
				return FieldTest.this.engine.popupType == 13;
			}
		});
		assertEquals(1, this.engine.level);
		assertEquals(GameData.levelExp[1], this.engine.levelBaseExp);
		assertEquals(GameData.levelExp[2] - GameData.levelExp[1], this.engine.levelExp);
		assertEquals(attack + GameData.levelStats[3] - GameData.levelStats[0], this.engine.attack);
		this.play.frames(10);
		assertEquals(13, this.engine.popupType);
		this.play.press(Play.FIRE);
		assertEquals(-1, this.engine.popupType);
	}

	@Test
	public void deathUsesAReviveThenLosesThePhase() throws Exception {
		this.field();
		assertEquals(1, this.engine.itemCount);
		this.engine.player.hp = 1;
		this.play.waitState(24);
		// The single starting revive is spent on the first death and refills hp; the second death
		// loses the phase, and the shop then offers revives.
		assertEquals(3, this.engine.rewardType);
		assertEquals(0, this.engine.itemCount);
		assertEquals(this.engine.player.maxHp, this.engine.player.hp);
		this.play.press(Play.FIRE);
		assertEquals(15, this.engine.gameState);
		this.engine.player.hp = 1;
		this.play.waitFor("the lost phase", new Play.Condition() {
			public boolean holds() {
				return FieldTest.this.engine.popupType == 11;
			}
		});
		this.play.waitState(33);
		assertEquals("the shop offers unlimited revives", 1, this.engine.shopItem);
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(13, this.engine.gameState);
	}

	@Test
	public void poundTogglesTheCollisionBoxes() throws Exception {
		this.field();
		this.play.press(Play.POUND);
		assertTrue(this.engine.showBoxes);
		this.play.frames(3);
		this.play.press(Play.POUND);
		assertFalse(this.engine.showBoxes);
	}
}
