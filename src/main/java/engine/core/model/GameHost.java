/*
 * The engine drives its hosting screen only through these calls: one draw method per screen or
 * overlay, helpers that offset positions and draw framed rectangles, picture management by integer
 * index, and life-cycle hooks for start, pause, resume and stop. The engine never touches the
 * display directly, so a new screen state needs a matching draw method here and in its
 * implementation.
 */
package engine.core.model;

/**
 * What the engine calls on the screen that hosts it: one draw per game state, pictures, the
 * fade, and the life cycle. game.GameScreen implements it.
 */
public interface GameHost {
	void drawLoading();

	void drawLoadingProgress();

	void drawSoundPrompt();

	void drawTitleScreen();

	void clearScreen();

	void drawNoticeBox();

	void drawMainMenu();

	void drawStory();

	void drawSoundMenu();

	void drawHelp();

	void drawPressFive();

	void drawAchievements();

	void drawInfo();

	void drawCredits();

	void drawStageSelect();

	void drawLoadingBar();

	void drawWorldView();

	void drawDialog();

	void drawFieldMenu();

	void drawHeroInfo();

	void drawEquipment();

	void drawOptions();

	void drawControlsHelp();

	void drawTaskMenu();

	void drawTaskSettlement();

	void drawRewardScreen();

	void drawEvaluation();

	void drawVictory();

	void drawSuper();

	void drawChallengeInfo();

	void drawBattleIntro();

	void drawRewardInfo();

	void drawPursuitSelect();

	void drawShop();

	void drawSendResult();

	void drawIdle();

	void drawPopup();

	void drawFade();

	void shiftPositions(int dx, int dy);

	void drawFrameRed(int[] rect, int x, int y);

	void drawFrameGreen(int[] rect, int x, int y);

	/**
	 * loadPicture, loadPictureData, releasePicture and isPictureMissing all take the same picture
	 * index.
	 */
	void loadPicture(int pictureIndex);

	void loadPictureData(int pictureIndex, int colorIndex);

	void releasePicture(int pictureIndex);

	boolean isPictureMissing(int pictureIndex);

	void updateStagePictures(int stage, int terrain);

	void loadMinimap(int area);

	void onInit();

	void onPause(int pauseType);

	void onResume();

	void stop();
}
