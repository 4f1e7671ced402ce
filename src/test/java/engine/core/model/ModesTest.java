/*
 * Covers the challenge duels, the pursuit stage and the paid shop, all reached from the stage
 * select. Key-driven play is mixed with direct calls such as nextOpponent, endDuel, purchased and
 * addToBag. Every test starts from stageSelect, and state 13 is where each flow returns.
 */
package engine.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.Play;

import org.junit.Test;

public class ModesTest extends FieldBase {
	@Test
	public void theChallengeNeedsItsLevelThenRoundsGoOnWithoutHealing() throws Exception {
		this.stageSelect();
		this.play.press(Play.RIGHT);
		this.play.press(Play.FIRE);
		// Popup 31 refuses the challenge below GameData.challengeLevel; at that level the same
		// fire loads with loadStep 1.
		assertEquals(31, this.engine.popupType);
		this.play.waitFor("the popup to end", new Play.Condition() {
			public boolean holds() {
				return ModesTest.this.engine.popupType < 0;
			}
		});
		assertEquals(28, this.engine.gameState);
		this.engine.level = GameData.challengeLevel;
		this.play.press(Play.FIRE);
		assertEquals(1, this.engine.loadStep);
		this.play.waitState(29);
		// introCountdown may be up to 10 off 80, allowing for frames that pass while waiting for
		// state 29.
		assertEquals(80, this.engine.introCountdown, 10);
		this.play.waitState(30);
		assertEquals(0, this.engine.duelIndex);
		int first = this.engine.commanders[0].heroId;
		this.fightUntil(29);
		assertEquals(2, this.engine.roundCount);
		assertTrue(first != this.engine.commanders[0].heroId);
		// hp is read when round two begins, so state 30 can be checked for no healing.
		int hp = this.engine.player.hp;
		this.play.waitState(30);
		assertEquals("no healing between rounds", hp, this.engine.player.hp);
		this.engine.player.hp = 1;
		this.play.waitState(31);
		assertEquals(1, this.engine.recordState);
		assertEquals(2, this.engine.challengeWins);
		// records[4] takes the two wins only after the right soft key closes the record screen.
		assertEquals(0, this.engine.records[4]);
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(1, this.engine.records[4]);
		assertEquals(13, this.engine.gameState);
	}

	@Test
	public void theNextOpponentIsNeverOneBeatenInTheRun() throws Exception {
		this.stageSelect();
		this.engine.beaten = new boolean[GameData.heroNames.length];
		for (int id = 1; id < GameData.heroNames.length; id++) {
			// Every id from 1 up except 17 is marked beaten, so all ten draws must give 17; id 0
			// is never drawn even though it is left false.
			this.engine.beaten[id] = id != 17;
		}
		for (int i = 0; i < 10; i++) {
			this.engine.nextOpponent();
			assertEquals(17, this.engine.commanders[0].heroId);
		}
	}

	@Test
	public void theDuelRecordIsKeptOnlyWhenBetter() throws Exception {
		this.stageSelect();
		this.engine.records[4] = 5;
		this.engine.challengeWins = 3;
		this.engine.endDuel();
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(5, this.engine.records[4]);
		// A run of 24 stores 23 over the earlier 5 and leaves itemCount at 4, one revive for each
		// win past 20.
		this.engine.challengeWins = 24;
		this.engine.endDuel();
		assertEquals("a revive for each win past 20", 4, this.engine.itemCount);
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(23, this.engine.records[4]);
	}

	@Test
	public void aPursuitOpensWithItsClearedStageAndRewardsEquipment() throws Exception {
		this.stageSelect();
		this.play.press(Play.LEFT);
		this.play.press(Play.FIRE);
		assertEquals("stage 1 is not cleared", 32, this.engine.gameState);
		// With stageScores[1] set, the same fire loads the pursuit with loadStep 2. It plays the
		// last quest with no waves, against the hero in GameData.pursuitData[3].
		this.engine.stageScores[1] = 1;
		this.play.press(Play.FIRE);
		assertEquals(2, this.engine.loadStep);
		this.play.waitState(16);
		this.play.press(Play.KEY0);
		this.play.waitState(22);
		this.play.press(Play.FIRE);
		assertEquals(GameData.quests.length - 1, this.engine.questIndex);
		assertEquals(0, this.engine.waveCount);
		this.fightUntil(23);
		assertEquals(GameData.pursuitData[3], this.engine.commanders[0].heroId);
		this.play.press(Play.FIRE);
		assertEquals(24, this.engine.gameState);
		this.play.press(Play.FIRE);
		this.play.press(Play.FIRE);
		assertEquals(11, this.engine.armorItems[0]);
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(32, this.engine.gameState);
	}

	@Test
	public void aFailedSendLeavesTheItemUnboughtAndTheStageLocked() throws Exception {
		this.stageSelect();
		// Stage 2 with a score of 0 opens the shop (33). Fire sends with nothing in smsSent[0] and
		// ends at smsState 2, so the stage still leads to the shop.
		this.engine.stageScores[2] = 0;
		this.play.press(Play.DOWN, 2);
		this.play.press(Play.FIRE);
		this.play.press(Play.FIRE);
		assertEquals(33, this.engine.gameState);
		assertEquals(0, this.engine.shopItem);
		this.play.press(Play.FIRE);
		this.play.waitState(34);
		assertEquals(2, this.engine.smsState);
		assertEquals(0, this.engine.smsSent[0]);
		this.play.press(Play.RIGHT_SOFT);
		this.play.press(Play.FIRE, 2);
		assertEquals(33, this.engine.gameState);
	}

	@Test
	public void aCompletedPurchaseGivesItsGoods() throws Exception {
		this.stageSelect();
		// Filling smsSent[0] up to its GameData.smsCounts entry lets the same presses load the
		// stage (14).
		this.engine.smsSent[0] = GameData.smsCounts[0];
		this.engine.stageScores[2] = 0;
		this.play.press(Play.DOWN, 2);
		this.play.press(Play.FIRE);
		this.play.press(Play.FIRE);
		assertEquals(14, this.engine.gameState);
		this.engine.purchased(3);
		assertEquals(1, this.engine.level);
		this.engine.purchased(4);
		assertEquals(8, this.engine.weaponItems[0]);
		assertEquals(17, this.engine.armorItems[0]);
		assertEquals(26, this.engine.mountItems[0]);
		this.engine.smsSent[2] = GameData.smsCounts[2];
		// With smsSent[2] full, the bag takes nine rewards and refuses a tenth.
		for (int i = 0; i < 9; i++) {
			this.engine.setReward(i);
			assertTrue(this.engine.addToBag());
		}
		assertFalse(this.engine.addToBag());
	}
}
