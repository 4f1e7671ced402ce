/*
 * Plays stage 0 phase by phase and checks how objectives start, time out, are skipped, ranked and
 * recorded. playPhase runs from the briefing (16) through the objective (22) into settlePhase.
 * settlePhase fights to the settlement (23), takes a reward (24) when one comes, passes the
 * evaluation (25) and moves to the next phase. The static rank and direct engine calls check the
 * same rules without play.
 */
package engine.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.Play;

import org.junit.Test;

public class ObjectivesTest extends FieldBase {
	// from the phase's dialog to its evaluation
	void playPhase() throws InterruptedException {
		this.play.waitState(16);
		this.play.press(Play.KEY0);
		this.play.waitState(22);
		this.play.press(Play.FIRE);
		this.settlePhase();
	}

	// from the fight to the next phase, through the settlement, a reward and the evaluation
	void settlePhase() throws InterruptedException {
		this.fightUntil(23);
		this.play.press(Play.FIRE);
		// State 24 appears only when the objective gives a reward, which is of type 2 on this
		// stage.
		if (this.engine.gameState == 24) {
			assertEquals(2, this.engine.rewardType);
			this.play.press(Play.FIRE);
		}
		this.play.waitState(25);
		this.play.press(Play.FIRE);
		this.play.press(Play.RIGHT_SOFT);
	}

	@Test
	public void aStagePlaysToItsVictoryAndOpensTheNext() throws Exception {
		this.field();
		// field() has already accepted the first objective, so only settlePhase runs for phase 0.
		this.settlePhase();
		assertEquals(1, this.engine.phase);
		this.playPhase();
		this.playPhase();
		this.play.waitState(26);
		assertEquals("the last objective gave a weapon", 1, this.engine.weaponItems[0]);
		// Clearing stage 0 moves stage on to 1 and gives stage 0 a score; stage 1 stays at 0 until
		// it is played.
		assertEquals("stage points past the cleared one", 1, this.engine.stage);
		assertTrue(this.engine.stageScores[0] > 0);
		assertEquals(0, this.engine.stageScores[1]);
		this.play.press(Play.RIGHT_SOFT);
		assertEquals("the right soft key waits for the stars", 26, this.engine.gameState);
		this.play.waitFor("five stars", new Play.Condition() {
			public boolean holds() {
				return ObjectivesTest.this.engine.victoryStars == 5;
			}
		});
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(13, this.engine.gameState);
		assertEquals(1, this.engine.stage);
	}

	@Test
	public void aTimedStepRunningOutLosesThePhase() throws Exception {
		this.field();
		// A single step of 1, 0, 1 is timed: starting it shows popup 33 and sets questValues[13]
		// to 16. Running out of time loses the phase and returns to 13.
		this.engine.questSteps = new short[][] { { 1, 0, 1 } };
		this.engine.startQuestStep(0);
		assertEquals(33, this.engine.popupType);
		assertEquals(16, this.engine.questValues[13]);
		this.play.press(Play.FIRE);
		assertEquals(0, this.engine.questTimerState);
		this.play.waitFor("the lost phase", new Play.Condition() {
			public boolean holds() {
				return ObjectivesTest.this.engine.popupType == 11;
			}
		});
		this.play.waitState(13);
	}

	@Test
	public void theObjectiveCanBeViewedWithTheMapOpen() throws Exception {
		this.field();
		this.play.press(Play.KEY1);
		this.play.press(Play.FIRE);
		assertEquals(22, this.engine.gameState);
		assertEquals(1, this.engine.menuCursor);
		this.play.press(Play.FIRE);
		assertEquals("only the right soft key returns", 22, this.engine.gameState);
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(15, this.engine.gameState);
	}

	@Test
	public void keyZeroSkipsAPhaseClearedBefore() throws Exception {
		this.play = Play.start().toMenu();
		this.engine = this.play.engine;
		this.play.menu(0);
		this.play.press(Play.KEY0);
		// A score of 2 on stage 0 allows skipping, so two presses of key 0 at state 21 complete
		// the objective.
		this.engine.stageScores[0] = 2;
		this.play.press(Play.FIRE);
		this.play.press(Play.FIRE);
		this.play.waitState(16);
		assertEquals(1, this.engine.skipAllowed);
		this.play.press(Play.KEY0);
		this.play.waitState(22);
		this.play.press(Play.FIRE);
		this.play.waitState(21);
		this.play.press(Play.KEY0);
		this.play.press(Play.KEY0);
		assertEquals(2, this.engine.questStatus);
		this.play.waitState(23);
	}

	@Test
	public void theRankCountsQuickSafePhases() {
		// 30 with small counts gives rank 3. Raising the first value to 120 drops one rank, and 20
		// and 60 in the second and last slots drop it to 0.
		assertEquals(3, GameEngine.rank(new int[] { 30, 2, 5, 1, 10 }));
		assertEquals(2, GameEngine.rank(new int[] { 120, 2, 5, 1, 10 }));
		assertEquals(0, GameEngine.rank(new int[] { 120, 20, 5, 1, 60 }));
	}

	@Test
	public void recordsKeepOnlyTheBest() throws Exception {
		this.field();
		this.engine.phaseTicks = 1000;
		this.engine.stageStats = new int[] { 0, 0, 9, 1, 0 };
		// records[0] gets 60 from 1000 ticks and keeps it against the slower 2000; the 9 and 1
		// from stageStats also stay over the later 3 and 0.
		this.engine.evaluatePhase();
		assertEquals(60, this.engine.records[0]);
		this.engine.phaseTicks = 2000;
		this.engine.stageStats = new int[] { 0, 0, 3, 0, 0 };
		this.engine.evaluatePhase();
		assertEquals(60, this.engine.records[0]);
		assertEquals(9, this.engine.records[2]);
		assertEquals(1, this.engine.records[3]);
	}

	@Test
	public void theLastStageLeadsToTheCredits() throws Exception {
		this.field();
		this.engine.stage = 7;
		this.engine.phaseList = GameData.stagePhases[7];
		this.engine.clearStage();
		assertEquals(26, this.engine.gameState);
		this.play.waitFor("five stars", new Play.Condition() {
			public boolean holds() {
				return ObjectivesTest.this.engine.victoryStars == 5;
			}
		});
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(12, this.engine.gameState);
		assertEquals(7, this.engine.stage);
		this.play.press(Play.RIGHT_SOFT);
		assertEquals(5, this.engine.gameState);
	}
}
