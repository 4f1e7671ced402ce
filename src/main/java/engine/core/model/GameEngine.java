/*
 * Runs the whole game as a state machine on gameState: update advances one frame of the current
 * state, render draws it, and the key handlers take GameScreen's action codes. All of these, and
 * sendFinished from the shop's thread, are synchronized on the engine, so a key never lands
 * halfway through a frame. setState switches state and restarts tick, which most states use as
 * their own clock. The field (15) and the duel (30) share updateField. A phase moves through fade,
 * walk-in, dialog, objective offer and fight, and progress is written to and read from a single
 * record in one fixed field order.
 */
package engine.core.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Owns the game state: one update a frame, the draw of the current state, the keys, the saved
 * record. Keys arrive as GameScreen's actions: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 left
 * soft, 6 right soft, 10 key 1, 11 key 3, 12 key 7, 13 key 9, 14 key 0, 15 '*', 16 '#'.
 */
public class GameEngine {
	// characters of the story that GameScreen.drawStory reveals
	static final int STORY_LENGTH = 89;
	// ticks each intro phase lasts
	static final int INTRO_PHASE_TICKS = 60;
	// width of the intro's tile strip, drawn twice side by side
	static final int INTRO_STRIP = 943;

	// what a unit does
	static final int STAND = 0, WALK = 1, ATTACK = 2, HURT = 3, DEAD = 4;
	// the ground line that units stand on
	static final int GROUND = 230;
	// steps of a phase: the fade, the walk in on black, the start dialog, the objective, the fight
	static final int PHASE_FADE = 0, PHASE_WALK_IN = 1, PHASE_DIALOG = 2, PHASE_OFFER = 3, PHASE_FIGHT = 4,
			PHASE_DONE = 5;

	/**
	 * Every picture load, draw call, pause notice and minimap load goes through this host.
	 */
	GameHost host;
	/**
	 * Shared by every caller of random; built with the default seed.
	 */
	static Random randomizer = new Random();

	public int screenWidth;
	public int screenHeight;
	/**
	 * Half the screen size; updateCamera keeps the player at centerX while the map allows.
	 */
	public int centerX;
	public int centerY;
	/**
	 * Pictures that state 1 loads, one per tick in this order.
	 */
	public int[] loadOrder;
	/**
	 * Prefix for the .fr frame tables and the .wav sounds.
	 */
	public String resourcePath;

	/**
	 * render and handleKeyPress switch on the same numbers, such as 5 main menu, 13 stage select,
	 * 15 field, 16 dialog, 30 duel and 35 exit.
	 */
	public int gameState = 0;
	/**
	 * The state that fire returns to from the pause screen (9).
	 */
	public int savedState = 0;
	/**
	 * Frames since the last setState; update raises it before the state's code runs, so a state's
	 * first update sees 1.
	 */
	public int tick = 0;
	/**
	 * Counts every frame and is never reset by setState.
	 */
	public int blinkTick = 0;
	/**
	 * Set to 20 when a general falls and counted down once a frame by updateField.
	 */
	public int slowMode = 0;
	// held actions, one bit each
	int keysHeld = 0;
	/**
	 * Lets the pause state tell the host and stop the music only on its first frame; fire clears
	 * it on resume.
	 */
	boolean pauseNotified = false;

	// intro and sound
	public int introPhase = 0;
	/**
	 * In intro phase 1 it counts sounds loaded; later, the ticks of the current intro phase.
	 */
	public int introTimer = 0;
	/**
	 * Two tracks: playMusic(0) for the menus and playMusic(1) for stages and the duel; a null
	 * entry plays nothing.
	 */
	public Player[] soundData = new Player[2];
	/**
	 * Chosen at the sound prompt and kept in the record; while false playMusic starts nothing.
	 */
	boolean soundOn = false;
	/**
	 * The track playing, or -1; applyVolume and the pause state read it.
	 */
	int musicTrack = -1;
	// the music that a pause stopped
	int pausedTrack = -1;
	/**
	 * 0 to 9; applyVolume scales it to the player's 0 to 100.
	 */
	public int volume = 5;
	// state that the volume screen returns to
	int volumeReturn = 5;
	/**
	 * The intro's rider, then the two menu figures that enterMenu makes.
	 */
	public Sprite[] heroSprites = null;

	// menus
	public int menuIndex = 0;
	/**
	 * The first main-menu entry shown; menuIndex runs 0 to 6 (story, continue, sound, help,
	 * achievements, info, exit) and menuTo is where a slide ends.
	 */
	public int menuFrom = 0;
	public int menuTo = 0;
	/**
	 * 0 at rest, 1 to 5 while the list slides; menuKey ignores keys until it is back to 0.
	 */
	public int menuSlide = 0;
	public boolean menuSpritesHidden = false;
	public int confirmChoice = 0;
	/**
	 * 0 asks whether to overwrite a saved game, 1 reveals the story.
	 */
	public int storyPhase = 0;
	/**
	 * Characters revealed; counting runs 30 past STORY_LENGTH before the stage select opens.
	 */
	public int storyLength = 0;
	public int helpPage = 0;
	/**
	 * Ten lines a page, rounded up by adding 9 before dividing.
	 */
	public int helpPageCount = (GameData.helpLines.length + 9) / 10;
	public int achievementPage = 0;
	public int pauseMenuIndex = 0;
	/**
	 * In the task menu 0 is the objective offer and 1 or 2 come from the map; in the equipment
	 * screen 3 or more marks replace mode.
	 */
	public byte menuCursor = 0;

	// progress, kept in the record
	boolean gameSaved = false;
	/**
	 * Per stage: -1 locked, 0 open, 1 to 4 cleared with the best mean rank plus one.
	 */
	public int[] stageScores = new int[8];
	/**
	 * Best mean rank, 0 to 3, of each cleared stage.
	 */
	public int[] ranks = new int[8];
	/**
	 * 0 the fastest phase in seconds (0 for none yet), 1 the longest combo, 2 the most kills in a
	 * phase, 3 the most generals in a phase, 4 the most duel wins in one run.
	 */
	public int[] records = new int[5];
	public int level = 0;
	public int experience = 0;
	/**
	 * Experience at which the current level starts, beside levelExp, the span to the next level;
	 * both are set by refreshStats.
	 */
	public int levelBaseExp = 0;
	public int levelExp = GameData.levelExp[1];
	/**
	 * Bags of ten item ids, -1 for an empty slot; only the first five are usable until shop item 2
	 * is bought.
	 */
	public byte[] weaponItems = new byte[10];
	public byte[] armorItems = new byte[10];
	public byte[] mountItems = new byte[10];
	/**
	 * Per-slot values copied from the reward when an item enters a slot, indexed like the bags, so
	 * a slot's numbers stay with its item.
	 */
	public int[] weaponAttack = new int[10];
	public int[] weaponSkill = new int[10];
	public int[] armorDefense = new int[10];
	public int[] armorLife = new int[10];
	public int[] armorSkill = new int[10];
	public int[] mountDefense = new int[10];
	public int[] mountBody = new int[10];
	public int[] mountSkill = new int[10];
	/**
	 * Phases a spent mount still has to rest; 0 means it is ready.
	 */
	public int[] mountResting = new int[10];
	/**
	 * A slot index, not an item id; refreshStats checks the slot still holds an item before adding
	 * its values.
	 */
	public int equippedWeapon = 0;
	public int equippedArmor = 0;
	/**
	 * -1 until a mount is equipped.
	 */
	public int equippedMount = -1;
	/**
	 * Revives left: one in a new game, more from item 36 and from duel runs past 20 wins.
	 */
	public int itemCount = 1;
	/**
	 * 1 once a tutorial has been shown: 0 to 4 the controls pages, 5 to 7 the first mount, skill
	 * weapon and armor.
	 */
	public int[] tutorialFlags = new int[8];
	/**
	 * Messages sent per shop item; bought compares the count with GameData.smsCounts.
	 */
	public int[] smsSent = new int[5];

	// stage select and loading
	public int stage = 0;
	/**
	 * 0 the stage list, 1 the confirmation for the chosen stage.
	 */
	public int stageMenuMode = 0;
	/**
	 * First of the stageRows rows shown in the stage list.
	 */
	public byte stageTop = 0;
	public int stageRows = 5;
	/**
	 * Maps of the phases of the stage or pursuit being played; phase indexes it.
	 */
	public byte[] phaseList = { 0 };
	public int phase = 0;
	/**
	 * Pictures for each loadStep: 0 a stage, 1 the duel, 2 a pursuit.
	 */
	public int[][] loadQueue = { { 1, 2, 3 }, { 10, 11 }, { 10, 11 } };
	public int loadStep = 0;
	public int backgroundId = -1;
	public int titleId = 0;
	public int terrainId = -1;

	// the field
	int phaseStep = PHASE_FADE;
	// waves of soldiers sent so far, and how many the phase has
	int wave = 0;
	/**
	 * Set by setUpPhase: 2 + stage / 3 waves, 0 in a pursuit.
	 */
	int waveCount = 2;
	// the phase's general once it has come
	Unit general = null;
	/**
	 * Fighting frames of the phase; evaluatePhase turns them into seconds at 60 ms a frame.
	 */
	int phaseTicks = 0;
	/**
	 * Damage taken in the phase, for stageStats[4].
	 */
	int damageTaken = 0;
	// ranks of the phases played in this stage, added up for the victory's rank
	int stageRankSum = 0;
	/**
	 * Set by fire during a blow; the next blow starts when the current one ends.
	 */
	boolean chainQueued = false;
	// blows of the chain that ended last, for a skill started within lastChainTimer frames
	int lastChain = 0;
	/**
	 * Counts down from 10 after a chain ends; startSkill reads lastChain only while it is above 0.
	 */
	int lastChainTimer = 0;
	// generals beaten in this run of the challenge
	boolean[] beaten;
	/**
	 * True while a pursuit loads or plays; it changes the phase list, objective, reward and
	 * general.
	 */
	boolean pursuitMode = false;
	/**
	 * The state the shop returns to; 13 also closes the stage confirmation.
	 */
	int shopReturn = 13;
	/**
	 * Flipped by '#' in the field or duel; render then draws the hit boxes.
	 */
	boolean showBoxes = false;
	// the state a dialog or the reward screen returns to
	int dialogReturn = 15;
	/**
	 * The state the reward screen returns to: 25 after an objective, 15 after a revive.
	 */
	int rewardReturn = 25;
	/**
	 * The player's unit; its attack and defense live in the engine's own fields, and refreshStats
	 * sets its maxHp.
	 */
	public Unit player = new Unit(0, 0, 0, 0, GameData.levelStats[2]);
	/**
	 * Units shown on the field card, replaced by the phase's or the duel's general.
	 */
	public Unit[] commanders = { GameData.cardUnits[1] };
	public int commanderIndex = -1;
	/**
	 * Fallen enemies counting down before they leave.
	 */
	public Vector backLayer = new Vector();
	/**
	 * The fighters; the player is kept in it while fighting, so enemiesStanding is its size minus
	 * one.
	 */
	public Vector middleLayer = new Vector();
	/**
	 * Hit sparks and skill effects.
	 */
	public Vector frontLayer = new Vector();
	/**
	 * Scenery of layer 0 from GameData.scenery; upperSprites holds layer 1.
	 */
	public Sprite[] lowerSprites = null;
	public Sprite[] upperSprites = null;
	/**
	 * Rain drops, or null when the stage has none.
	 */
	public Sprite[] overlayLayer = null;
	public boolean overlayVisible = false;
	/**
	 * The drop group marked to flicker; setUpScenery sets 1.
	 */
	public int blinkGroup = -1;
	/**
	 * Added to world x for screen x; 0 or negative in the field.
	 */
	public int cameraX = 0;
	public int cameraY = 0;
	public int mapIndex = 0;
	/**
	 * 37 on even stages, 38 on odd ones.
	 */
	public int tilesetPicture = 37;
	/**
	 * Selects the minimap card, 22 + areaIndex; set to the stage when it loads.
	 */
	public int areaIndex = 0;
	/**
	 * False while the player walks in on black.
	 */
	public boolean sceneVisible = true;
	public int transitionStep = 0;
	public int sceneFlag = 1;
	/**
	 * Set to 6 for a third blow, a critical hit or a victory star, and counted down each frame.
	 */
	public int shakeTimer = 0;
	public int flashTimer = 0;
	/**
	 * The player's attack, defense and life from level and equipment, rebuilt by refreshStats.
	 */
	public int attack = GameData.levelStats[0];
	public int defense = GameData.levelStats[1];
	public int life = GameData.levelStats[2];
	/**
	 * Percent chance of a critical hit: 5 + level / 2.
	 */
	public int critical = 5;
	/**
	 * 0 to 1000: 25 per hit, 225 per skill; superEnergy fills only once energy is full.
	 */
	public int energy = 0;
	public int superEnergy = 0;
	/**
	 * Frames of riding left; mountStaminaMax is the mount's body value.
	 */
	public int mountStamina = 0;
	public int mountStaminaMax = 1;
	/**
	 * Hits in the running combo; comboLevel is comboCount / 10 and comboTimer the frames until the
	 * combo ends.
	 */
	public int comboCount = 0;
	public int comboLevel = 0;
	public int comboTimer = 0;
	/**
	 * Fifteen slots of four ints: frames left (-1 for free), value, screen x, and y, which rises 2
	 * a frame.
	 */
	public int[] damageNumbers = new int[60];
	/**
	 * Frames a damage number lasts.
	 */
	public int damageThreshold = 12;
	/**
	 * Frames the general's banner shows, from 40; -1 when none.
	 */
	public int bannerState = -1;
	public int bannerIndex = 0;
	/**
	 * Frames the skill card shows, from 16; skillCardIndex holds the skill's n.
	 */
	public int skillCardState = -1;
	public int skillCardIndex = 0;
	public int roundCount = 0;
	/**
	 * 0 during the duel, -1 otherwise; it turns off waves, the objective, the menus and the map.
	 */
	public int duelIndex = -1;
	/**
	 * Frames the dropped item shows, from 32.
	 */
	public int bonusTimer = -1;
	public int bonusItem = 0;
	public int bonusExp = 0;
	/**
	 * True from a phase's fade until the fight starts, and again while a general's dialog is open.
	 */
	public boolean cutscene = false;
	/**
	 * 1 when the stage was cleared before; key 0 then completes the running objective.
	 */
	public int skipAllowed = 0;
	/**
	 * The controls page that state 21 shows, chosen by checkTutorials.
	 */
	public int controlsPage = 0;

	// dialogs and popups
	public int dialogType = -1;
	/**
	 * Line within GameData.dialogIndex[dialogType]; dialogType is -1 while no dialog is open.
	 */
	public int dialogLine = 0;
	/**
	 * Frames since the line began; fire acts from 4.
	 */
	public int dialogProgress = 0;
	public int portraitIndex = -1;
	/**
	 * Index into GameData.popupTexts, -1 when none; any popup freezes the field and takes every
	 * key.
	 */
	public int popupType = -1;
	public int popupTimer = 0;
	/**
	 * Frames the popup lasts, or 0 for one that waits for fire or key 0.
	 */
	public int popupDuration = 0;
	public int mapPreview = 0;
	/**
	 * Set to 1 with fadeTimer 0 when a phase begins; in PHASE_FADE updateField waits until it
	 * reads 2.
	 */
	public int fadeType = 0;
	public int fadeTimer = -1;

	// map and tags
	public boolean mapOpen = false;
	/**
	 * Counts frames while the map is open, from 1.
	 */
	public int minimapTimer = 0;
	/**
	 * Per map 0 to 5, filled by refreshMap.
	 */
	public byte[] areaStates = new byte[6];
	/**
	 * Minimap x and y of each phase already played.
	 */
	public short[] markerPositions = null;
	/**
	 * Tag 0 is the player, tag 1 the general.
	 */
	public int[] tagVisible = new int[2];
	public int[][] tagData = new int[2][4];
	/**
	 * -1 until left or right picks a tag.
	 */
	public int selectedTag = -1;

	// objective
	public int questIndex = -1;
	/**
	 * 0 offered, 1 running, 2 done.
	 */
	public int questStatus = 0;
	/**
	 * Negative: that much experience; 32 or more: a consumable; otherwise an equipment id.
	 */
	public int questReward = 0;
	public short[][] questSteps = new short[1][3];
	/**
	 * The running step, -1 before the objective starts.
	 */
	public int questStepIndex = -1;
	/**
	 * 0 the phase's kills, 13 the timer in frames; renewed in each phase.
	 */
	public int[] questValues = new int[14];
	/**
	 * 0 while a kill step shows its counter, -1 otherwise.
	 */
	public int questCounterIndex = -1;
	public int questGoal = 0;
	/**
	 * 0 while a timer runs, 1 when there is none or it has stopped.
	 */
	public int questTimerState = 0;
	/**
	 * 1 during a step that needs every enemy beaten.
	 */
	public int killAllGoal = 0;
	/**
	 * 0 seconds, 1 hits taken, 2 kills, 3 generals, 4 hp lost in percent; reset each phase.
	 */
	public int[] stageStats = new int[5];
	public int rankIndex = 0;
	/**
	 * One star every 12 frames, up to 5.
	 */
	public int victoryStars = 0;

	// equipment and rewards
	public byte equipTab = 0;
	/**
	 * A cursor and first visible slot for each bag, so each bag keeps its own place.
	 */
	public byte[] equipCursor = new byte[3];
	public byte[] equipFirstVisible = new byte[3];
	/**
	 * Slots shown at once.
	 */
	public int visibleSlots = 5;
	/**
	 * -1 when no question is open, else 0 yes or 1 no for equipping the slot; replaceChoice does
	 * the same for putting a reward into it.
	 */
	public byte swapChoice = -1;
	public byte replaceChoice = -1;
	/**
	 * Field menu tabs: the hero, then one per bag kind up to the last kind owned.
	 */
	public int tabCount = 1;
	public int tabIndex = 0;
	/**
	 * 2 equipment on the reward screen, 3 the revive notice.
	 */
	public int rewardType = 2;
	/**
	 * 0 weapon, 1 armor, 2 mount; rewardValue and rewardValue2 are its numbers for its tier.
	 */
	public int rewardKind = 0;
	public int rewardItem = -1;
	public int rewardValue = 0;
	public int rewardValue2 = 0;
	public int rewardSkill = 0;

	// modes
	public int challengeWins = 0;
	/**
	 * 1 when the duel run won at least once; challengeWins is one more than the wins, since a run
	 * starts it at 1.
	 */
	public int recordState = 0;
	/**
	 * Frames of the duel's round intro, from 80.
	 */
	public int introCountdown = 0;
	/**
	 * The pursuit chosen; pursuitTop is the first of the five rows shown.
	 */
	public int pursuitIndex = 0;
	public byte pursuitTop = 0;
	/**
	 * Shop item 0 to 4.
	 */
	public int shopItem = 0;
	/**
	 * 0 idle, 1 sending, 2 failed, 3 sent.
	 */
	public int smsState = 0;

	/**
	 * Starts from a new game's progress, then lays the saved record over it, and tells the host
	 * once the state is ready.
	 */
	public GameEngine(GameHost host, int width, int height, MIDlet midlet) {
		this.host = host;
		this.screenWidth = width;
		this.screenHeight = height;
		this.centerX = width / 2;
		this.centerY = height / 2;
		// resetProgress comes first, so anything the record does not supply keeps its new-game
		// value.
		this.resetProgress();
		this.loadRecord();
		this.host.onInit();
	}

	/**
	 * Used by random and by the enemies' distance check.
	 */
	public static int abs(int value) {
		return value < 0 ? -value : value;
	}

	// a whole number from min to max, both included
	public static int random(int min, int max) {
		// Folds a random int into the range: random(1, 100) is 1 plus |n| % 100, so 1 to 100, and
		// the default critical test random(1, 100) <= 5 succeeds about once in twenty.
		return min + abs(randomizer.nextInt()) % (max - min + 1);
	}

	/**
	 * Whether the rectangles (x1, y1)-(x2, y2) and (x3, y3)-(x4, y4) overlap.
	 */
	public boolean intersects(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		// Strict comparisons, so boxes that only touch do not overlap: x2 = 100 with x3 = 100
		// gives false.
		return x1 < x4 && x3 < x2 && y1 < y4 && y3 < y2;
	}

	/**
	 * The index of a tagged unit standing in map i of the area, or -1.
	 */
	public int unitInArea(int i) {
		// tag 1 is the phase's general, on the phase's map until it falls
		return i == this.mapIndex && this.general != null && this.general.action != DEAD ? 1 : -1;
	}

	/**
	 * Reads the frame rectangles {x, y, width, height} of picture n from resourcePath/pic/n.fr: a
	 * short count, then four shorts a frame.
	 */
	public short[][] loadFrames(int n) {
		// Stays null if the stream fails before the count is read; a failure later leaves the
		// frames not yet read at 0.
		short[][] frames = null;
		try {
			DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(
					this.resourcePath + "pic/" + n + ".fr"));
			// The count comes first, so the array is sized before any frame is read.
			frames = new short[in.readShort()][4];
			for (int i = 0; i < frames.length; i++) {
				for (int k = 0; k < 4; k++) {
					frames[i][k] = in.readShort();
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return frames;
	}

	void setState(int state) {
		// tick restarts with each state; the splash (80), the title (30), the notice (24) and the
		// loading steps all count from it.
		this.gameState = state;
		this.tick = 0;
	}

	public synchronized void update() {
		this.tick++;
		this.blinkTick++;
		switch (this.gameState) {
		case 0:
			// The splash lasts 80 frames, then picture loading starts.
			if (this.tick >= 80) {
				this.setState(1);
			}
			break;
		case 1:
			// one picture a tick; drawLoadingProgress shows tick - 1 of them loaded
			if (this.tick - 1 < this.loadOrder.length) {
				// tick - 1 walks loadOrder from index 0, since tick is already 1 on this state's
				// first update.
				this.host.loadPicture(this.loadOrder[this.tick - 1]);
			} else {
				// With every picture loaded, the sound prompt opens.
				this.setState(2);
			}
			break;
		case 2:
			this.updateIntro();
			break;
		case 5:
			// A slide that menuKey started counts menuSlide from 1 to 5 and then settles on
			// menuTo, five updates in all.
			if (this.menuSlide > 0) {
				if (this.menuSlide == 5) {
					this.menuFrom = this.menuTo;
					this.menuSlide = 0;
					this.menuSpritesHidden = false;
				} else {
					this.menuSlide++;
				}
			}
			break;
		case 6:
			if (this.storyPhase == 1) {
				this.storyLength++;
				// the whole text stays a moment before the stage select
				if (this.storyLength > STORY_LENGTH + 30) {
					// Reached after STORY_LENGTH + 31 updates of story phase 1.
					this.enterStageSelect();
				}
			}
			break;
		case 14:
			this.updateStageLoading();
			break;
		case 15:
			this.updateField();
			break;
		case 16:
			// The dialog's typing clock; dialogKey lets fire act from 4.
			this.dialogProgress++;
			break;
		case 27:
			this.updateSuper();
			break;
		case 29:
			// 80 frames of round intro in which no fighting runs; state 30 then starts the round.
			if (--this.introCountdown <= 0) {
				this.setState(30);
			}
			break;
		case 30:
			this.updateField();
			// The duel runs the field's frame, then checks whether the general has fallen.
			this.updateDuel();
			break;
		case 26:
			// One star every 12 frames, all five after 60; victoryKey waits for them.
			if (this.victoryStars < 5 && this.tick % 12 == 0) {
				this.victoryStars++;
				this.shakeTimer = 6;
			}
			if (this.shakeTimer > 0) {
				this.shakeTimer--;
			}
			break;
		case 9:
			// Once per pause: the host is told, the track is remembered for the resume and the
			// music stops.
			if (!this.pauseNotified) {
				this.pauseNotified = true;
				this.host.onPause(this.savedState);
				this.pausedTrack = this.musicTrack;
				this.playMusic(-1);
			}
			break;
		case 35:
			// Saves and stops the host on every update while in this state.
			this.saveRecord();
			this.host.stop();
			break;
		default:
			break;
		}
		// the field and the duel run their popups themselves
		if (this.popupType >= 0 && this.gameState != 15 && this.gameState != 30) {
			this.updatePopup();
		}
	}

	void updateIntro() {
		// introPhase 0 waits for the sound choice in handleKeyPress, 1 loads the sounds, and 2 to
		// 5 each show the rider for INTRO_PHASE_TICKS.
		if (this.introPhase == 1) {
			// one sound a tick; drawSoundPrompt shows introTimer - 1 of them loaded
			this.introTimer++;
			if (this.introTimer - 1 < this.soundData.length) {
				this.loadSound(this.introTimer - 1);
			} else {
				// With two sounds, the third update of phase 1 gets here and starts the intro.
				this.startIntro();
			}
		} else if (this.introPhase > 1) {
			this.introTimer++;
			if ((this.tick & 3) == 0) {
				// The rider's animate call runs every fourth frame.
				this.heroSprites[0].animate(0, 1);
			}
			// drawSoundPrompt scrolls cameraX by 10 a frame; the strip repeats every INTRO_STRIP
			if (this.cameraX <= -INTRO_STRIP) {
				// Keeps cameraX within one strip width either way, so the two copies of the strip
				// stay in reach.
				this.cameraX += INTRO_STRIP;
			}
			if (this.cameraX >= INTRO_STRIP) {
				this.cameraX -= INTRO_STRIP;
			}
			if (this.introTimer >= INTRO_PHASE_TICKS) {
				this.introTimer = 0;
				this.introPhase++;
				if (this.introPhase == 4) {
					// the lower half walks the other way
					this.cameraX = 0;
					this.heroSprites[0].lane = 1;
				}
				// Past phase 5, after 240 frames in all, the title opens.
				if (this.introPhase > 5) {
					this.setState(3);
				}
			}
		}
	}

	void startIntro() {
		// Pictures 28 to 31 load in this one update, before the rider sprite of layout 1 is
		// created.
		for (int p = 28; p < 32; p++) {
			this.host.loadPicture(p);
		}
		this.heroSprites = new Sprite[] { new Sprite(1, 0, 0) };
		this.cameraX = 0;
		this.introTimer = 0;
		// Phase 2 is the first phase updateIntro animates.
		this.introPhase = 2;
	}

	/**
	 * Draws only; every state change happens in update or the key handlers. The popup draws over
	 * any state, and the fade last of all.
	 */
	public synchronized void render() {
		switch (this.gameState) {
		case 0:
			this.host.drawLoading();
			break;
		case 1:
			this.host.drawLoadingProgress();
			break;
		case 2:
			this.host.drawSoundPrompt();
			break;
		case 3:
			this.host.drawTitleScreen();
			break;
		case 4:
			this.host.clearScreen();
			this.host.drawNoticeBox();
			break;
		case 5:
			this.host.drawMainMenu();
			break;
		case 6:
			this.host.drawStory();
			break;
		case 7:
			this.host.drawSoundMenu();
			break;
		case 8:
			this.host.drawHelp();
			break;
		case 9:
			this.host.drawPressFive();
			break;
		case 10:
			this.host.drawAchievements();
			break;
		case 11:
			this.host.drawInfo();
			break;
		case 12:
			this.host.drawCredits();
			break;
		case 13:
			this.host.drawStageSelect();
			break;
		case 14:
			this.host.drawLoadingBar();
			break;
		case 15:
		case 30:
			this.host.drawWorldView();
			if (this.showBoxes) {
				// Hit boxes over the world view while '#' has them on.
				this.drawBoxes();
			}
			break;
		case 16:
			this.host.drawDialog();
			break;
		case 17:
			this.host.drawFieldMenu();
			break;
		case 18:
			this.host.drawHeroInfo();
			break;
		case 19:
			this.host.drawEquipment();
			break;
		case 20:
			this.host.drawOptions();
			break;
		case 21:
			this.host.drawControlsHelp();
			break;
		case 22:
			this.host.drawTaskMenu();
			break;
		case 23:
			this.host.drawTaskSettlement();
			break;
		case 24:
			this.host.drawRewardScreen();
			break;
		case 25:
			this.host.drawEvaluation();
			break;
		case 26:
			this.host.drawVictory();
			break;
		case 27:
			this.host.drawSuper();
			break;
		case 28:
			this.host.drawChallengeInfo();
			break;
		case 29:
			this.host.drawBattleIntro();
			break;
		case 31:
			this.host.drawRewardInfo();
			break;
		case 32:
			this.host.drawPursuitSelect();
			break;
		case 33:
			this.host.drawShop();
			break;
		case 34:
			this.host.drawSendResult();
			break;
		case 35:
			this.host.drawIdle();
			break;
		default:
			break;
		}
		if (this.popupType >= 0) {
			this.host.drawPopup();
		}
		this.host.drawFade();
	}

	/**
	 * Records the held key before the popup check, so updatePlayer can see keys pressed while a
	 * popup was open, then passes the action to the state's handler.
	 */
	public synchronized void handleKeyPress(int action) {
		if (action < 0) {
			return;
		}
		this.keysHeld |= 1 << action;
		// Fire here is the fire key or the left soft key, and it is passed only to the menu and
		// story handlers.
		boolean fire = action == 4 || action == 5;
		if (this.popupType >= 0) {
			// a popup that waits for its key takes fire or key 0; the others let no key through
			if (this.popupDuration == 0 && (action == 4 || action == 14)) {
				this.closePopup();
			}
			return;
		}
		switch (this.gameState) {
		case 2:
			// Only before the intro starts: left soft turns the sound on and loads it, right soft
			// starts the intro at once and silent.
			if (this.introPhase == 0 && (action == 5 || action == 6)) {
				this.soundOn = action == 5;
				this.introTimer = 0;
				if (this.soundOn) {
					this.introPhase = 1;
				} else {
					this.startIntro();
				}
			} else if (this.introPhase > 1 && action == 14) {
				// Key 0 skips the running intro to the title.
				this.setState(3);
			}
			break;
		case 3:
			// Any key after 30 frames leaves the title.
			if (this.tick > 30) {
				this.setState(4);
			}
			break;
		case 4:
			// Fire after 24 frames leaves the notice.
			if (action == 4 && this.tick > 24) {
				this.enterMenu();
			}
			break;
		case 5:
			this.menuKey(action, fire);
			break;
		case 6:
			this.storyKey(action, fire);
			break;
		case 7:
			// Left and right step the volume within 0 to 9 and apply it to the playing track at
			// once.
			if (action == 2 && this.volume > 0 || action == 3 && this.volume < 9) {
				this.volume += action == 2 ? -1 : 1;
				this.applyVolume();
			} else if (action == 6) {
				// Right soft saves the volume and returns to the main menu or the pause menu.
				this.saveRecord();
				this.setState(this.volumeReturn);
			}
			break;
		case 8:
			// Help pages turn within 0 to helpPageCount - 1.
			if (action == 2 && this.helpPage > 0) {
				this.helpPage--;
			} else if (action == 3 && this.helpPage < this.helpPageCount - 1) {
				this.helpPage++;
			} else if (action == 6) {
				this.setState(5);
			}
			break;
		case 9:
			if (action == 4) {
				// Clearing the flag lets the next pause notify the host again.
				this.pauseNotified = false;
				// Back to the paused state, whose tick restarts; then the host and the music
				// resume.
				this.setState(this.savedState);
				this.host.onResume();
				this.playMusic(this.pausedTrack);
			}
			break;
		case 10:
			if (action == 2 || action == 3) {
				// Left shows the first achievement page, right the second.
				this.achievementPage = action == 2 ? 0 : 1;
			} else if (action == 6) {
				this.setState(5);
			}
			break;
		case 11:
		case 12:
			if (action == 6) {
				this.setState(5);
			}
			break;
		case 13:
			this.stageSelectKey(action);
			break;
		case 15:
		case 30:
			this.fieldKey(action);
			break;
		case 16:
			this.dialogKey(action);
			break;
		case 17:
			this.fieldMenuKey(action);
			break;
		case 18:
			if (action == 6) {
				this.setState(17);
			}
			break;
		case 19:
			this.equipmentKey(action);
			break;
		case 20:
			this.pauseMenuKey(action);
			break;
		case 21:
			if (action == 14) {
				this.setState(15);
				// Page 1 is the super gauge's page; after it popup 34 waits for a key.
				if (this.controlsPage == 1) {
					this.showPopup(34, 0);
				}
			}
			break;
		case 22:
			this.taskKey(action);
			break;
		case 23:
			this.settlementKey(action);
			break;
		case 24:
			this.rewardKey(action);
			break;
		case 25:
			this.evaluationKey(action);
			break;
		case 26:
			this.victoryKey(action);
			break;
		case 28:
			this.challengeKey(action);
			break;
		case 31:
			this.duelResultKey(action);
			break;
		case 32:
			this.pursuitKey(action);
			break;
		case 33:
			this.shopKey(action);
			break;
		case 34:
			// The send result returns to wherever the shop was opened from.
			if (action == 6) {
				this.leaveShop();
			}
			break;
		default:
			break;
		}
	}

	public synchronized void handleKeyRelease(int action) {
		if (action >= 0) {
			// Clearing the bit stops updatePlayer's walking.
			this.keysHeld &= ~(1 << action);
		}
	}

	/**
	 * Opens the main menu with its two figures, the second facing the other way, and the menu
	 * music.
	 */
	void enterMenu() {
		this.setState(5);
		this.menuSlide = 0;
		this.menuSpritesHidden = false;
		this.heroSprites = new Sprite[] { new Sprite(0, 30, 300), new Sprite(3, 210, 300) };
		this.heroSprites[1].lane = 1;
		this.playMusic(0);
	}

	/**
	 * Four entries fit the menu's clip. Going down past them slides the list one entry up over
	 * five frames; going up past the top moves the list at once.
	 */
	void menuKey(int action, boolean fire) {
		// A running slide swallows every key until it settles.
		if (this.menuSlide > 0) {
			return;
		}
		if (action == 0 && this.menuIndex > 0) {
			this.menuIndex--;
			// Going up past the first entry shown moves the window at once, without a slide.
			if (this.menuIndex < this.menuFrom) {
				this.menuFrom = this.menuIndex;
				this.menuTo = this.menuIndex;
			}
		} else if (action == 1 && this.menuIndex < 6) {
			this.menuIndex++;
			// From a window starting at 0 showing entries 0 to 3, moving to entry 4 slides the
			// window to start at 1.
			if (this.menuIndex > this.menuFrom + 3) {
				this.menuTo = this.menuFrom + 1;
				this.menuSlide = 1;
				this.menuSpritesHidden = true;
			}
		} else if (fire) {
			switch (this.menuIndex) {
			case 0:
				// With a saved game the story first asks whether to overwrite it.
				this.storyPhase = this.gameSaved ? 0 : 1;
				this.confirmChoice = 0;
				this.storyLength = 0;
				this.setState(6);
				break;
			case 1:
				// Continue works only with a saved game, and rereads the record first.
				if (this.gameSaved) {
					this.loadRecord();
					this.enterStageSelect();
				}
				break;
			case 2:
				this.volumeReturn = 5;
				this.setState(7);
				break;
			case 3:
				this.helpPage = 0;
				this.setState(8);
				break;
			case 4:
				this.achievementPage = 0;
				this.setState(10);
				break;
			case 5:
				this.setState(11);
				break;
			default:
				// The last entry goes to state 35, which saves and stops.
				this.setState(35);
				break;
			}
		}
	}

	void storyKey(int action, boolean fire) {
		// Phase 0 is the overwrite question: left picks yes (0), right no (1).
		if (this.storyPhase == 0) {
			if (action == 2 || action == 3) {
				this.confirmChoice = action == 2 ? 0 : 1;
			} else if (fire && this.confirmChoice == 0) {
				// Yes wipes the progress and saves the empty game before the story plays.
				this.resetProgress();
				this.saveRecord();
				this.storyPhase = 1;
				this.storyLength = 0;
			} else if (fire || action == 6) {
				// No, or right soft, returns to the menu.
				this.enterMenu();
			}
		} else if (action == 14) {
			// Key 0 skips the story.
			this.enterStageSelect();
		}
	}

	void enterStageSelect() {
		// Marks the game as saved and writes the record each time the stage select opens.
		this.gameSaved = true;
		this.saveRecord();
		this.stageMenuMode = 0;
		this.setState(13);
	}

	// stage select and loading

	void stageSelectKey(int action) {
		// In the confirmation, fire loads the stage; a stage past the free ones without shop item
		// 0 opens the shop instead, which returns here.
		if (this.stageMenuMode == 1) {
			if (action == 4 && this.stage >= GameData.freeStages && !this.bought(0)) {
				this.openShop(0, 13);
			} else if (action == 4) {
				this.pursuitMode = false;
				this.loadStep = 0;
				this.setState(14);
			} else if (action == 6) {
				this.stageMenuMode = 0;
			}
		} else if (action == 0 && this.stage > 0) {
			this.stage--;
			// stageRows rows are shown: moving above the first makes the cursor's row the first,
			// moving below the last makes it the last.
			if (this.stage < this.stageTop) {
				this.stageTop = (byte) this.stage;
			}
		} else if (action == 1 && this.stage < GameData.stageNames.length - 1) {
			this.stage++;
			if (this.stage >= this.stageTop + this.stageRows) {
				this.stageTop = (byte) (this.stage - this.stageRows + 1);
			}
		} else if (action == 2) {
			this.setState(32);
		} else if (action == 3) {
			this.setState(28);
		} else if (action == 4 && this.stageScores[this.stage] >= 0) {
			this.stageMenuMode = 1;
			this.phaseList = GameData.stagePhases[this.stage];
			this.phase = 0;
		} else if (action == 6) {
			this.enterMenu();
		}
	}

	/**
	 * One picture of loadQueue[loadStep] a tick, then the stage's look and minimap, then the
	 * stage's first phase.
	 */
	void updateStageLoading() {
		// loadStep chooses the queue: 0 a stage, 1 the duel, 2 a pursuit.
		int[] queue = this.loadQueue[this.loadStep];
		// tick 1 loads queue[0]; the update after the last picture sets up the duel or the stage.
		if (this.tick <= queue.length) {
			this.host.loadPicture(queue[this.tick - 1]);
		} else if (this.loadStep == 1) {
			// The duel skips the stage setup.
			this.startDuel();
		} else {
			this.areaIndex = this.stage;
			this.host.updateStagePictures(this.stage, GameData.stageTerrains[this.stage]);
			// A pursuit is a single phase on its own map.
			this.phaseList = this.pursuitMode ? new byte[] { GameData.pursuitData[this.pursuitIndex
					* GameData.pursuitStride + 2] } : GameData.stagePhases[this.stage];
			this.phase = 0;
			this.stageRankSum = 0;
			// Only a stage cleared before allows key 0 to skip objectives.
			this.skipAllowed = this.stageScores[this.stage] > 0 ? 1 : 0;
			this.refreshStats();
			// The stage starts at full life, after refreshStats has set maxHp.
			this.player.hp = this.player.maxHp;
			this.playMusic(1);
			this.beginPhase();
		}
	}

	// phases

	/**
	 * A fade starts; a later phase is set up on its first black frame, the stage's first at once
	 * since no scene is shown yet.
	 */
	void beginPhase() {
		this.setState(15);
		this.phaseStep = PHASE_FADE;
		this.cutscene = true;
		this.fadeType = 1;
		this.fadeTimer = 0;
		// For phase 0 setUpPhase moves phaseStep to PHASE_WALK_IN at once; for later phases the
		// field waits in PHASE_FADE, old scene still up, until fadeType reads 2.
		if (this.phase == 0) {
			this.setUpPhase();
		}
	}

	void setUpPhase() {
		// The map of this phase; it selects the scenery, the width and the minimap entry.
		this.mapIndex = this.phaseList[this.phase];
		this.tilesetPicture = 37 + this.stage % 2;
		// All three layers are emptied before the player is put back, so the last phase's fallen
		// units and effects are gone.
		this.middleLayer.removeAllElements();
		this.backLayer.removeAllElements();
		this.frontLayer.removeAllElements();
		// The player starts at x 0 and walks 60 pixels in during PHASE_WALK_IN.
		this.player.posX = 0;
		this.player.posY = GROUND;
		this.player.lane = 0;
		this.player.action = STAND;
		this.player.actionTimer = 0;
		this.middleLayer.addElement(this.player);
		this.cameraX = 0;
		// No general until the waves are beaten.
		this.general = null;
		this.commanderIndex = -1;
		this.wave = 0;
		// a pursuit is its general alone
		this.waveCount = this.pursuitMode ? 0 : 2 + this.stage / 3;
		// Every phase starts on foot, with each resting mount one phase nearer ready.
		this.restMounts();
		this.phaseTicks = 0;
		this.damageTaken = 0;
		// Per-phase stats; evaluatePhase fills in the seconds and the hp lost.
		this.stageStats = new int[5];
		this.comboCount = 0;
		this.comboTimer = 0;
		// Frees every damage number slot.
		for (int i = 0; i < this.damageNumbers.length; i += 4) {
			this.damageNumbers[i] = -1;
		}
		this.setUpScenery();
		// Phase 0 takes objective 0, phase 1 objective 1, phase 2 objective 2 and phase 3
		// objective 0 again; a pursuit takes the last row.
		this.questIndex = this.pursuitMode ? GameData.quests.length - 1 : this.phase % (GameData.quests.length - 1);
		this.questSteps = GameData.quests[this.questIndex];
		// GameData.questTexts 0 and 1 now show this objective's title and description.
		GameData.questTexts[0] = GameData.questInfo[this.questIndex * 2];
		GameData.questTexts[1] = GameData.questInfo[this.questIndex * 2 + 1];
		// the last objective of a stage gives equipment of the stage's tier, the others experience
		this.questReward = this.pursuitMode ? 9 + this.pursuitIndex % 2 * 9 + 2 + this.pursuitIndex
				: this.questIndex == 2 ? this.stage % 3 * 9 + this.stage + 1 : -(60 + this.stage * 40);
		// The reward above works out as: stage 0's third phase gives item 1, a tier 1 weapon;
		// stage 4's gives item 14, a tier 5 armor; other phases of stage 2 give 140 experience;
		// pursuit 1 gives item 21, a tier 3 mount. The objective then starts as offered, not
		// running.
		this.questStatus = 0;
		this.questStepIndex = -1;
		this.questCounterIndex = -1;
		this.killAllGoal = 0;
		// A fresh array, so the kill count and the timer start at 0.
		this.questValues = new int[14];
		// The scene stays black while the player walks in; transitionStep counts that walk from 1.
		this.sceneVisible = false;
		this.transitionStep = 1;
		this.sceneFlag = 0;
		this.phaseStep = PHASE_WALK_IN;
		// The minimap is rebuilt for the new phase.
		this.refreshMap();
	}

	void setUpScenery() {
		short[] data = GameData.scenery[this.mapIndex];
		// The first pass counts layer-0 entries so both sprite arrays get their exact size.
		int lower = 0;
		for (int i = 0; i < data.length; i += 5) {
			lower += data[i] == 0 ? 1 : 0;
		}
		this.lowerSprites = new Sprite[lower];
		this.upperSprites = new Sprite[data.length / 5 - lower];
		int l = 0;
		int u = 0;
		for (int i = 0; i < data.length; i += 5) {
			// Each entry gives layout, x and y to the sprite, then its frame.
			Sprite sprite = new Sprite(data[i + 1], data[i + 3], data[i + 4]);
			sprite.frame = data[i + 2];
			if (data[i] == 0) {
				this.lowerSprites[l++] = sprite;
			} else {
				this.upperSprites[u++] = sprite;
			}
		}
		// rain over the whole map, half of it in the flickering group
		this.overlayVisible = GameData.stageWeather[this.stage] > 0;
		this.blinkGroup = 1;
		this.overlayLayer = null;
		if (this.overlayVisible) {
			int width = GameData.mapWidths[this.mapIndex];
			// One drop every 40 pixels: 12 for a 480-wide map, 24 for 960; x runs 20, 60, 100...,
			// y cycles 90, 150, 210, and the frames cycle 0 to 15.
			this.overlayLayer = new Sprite[width / 40];
			for (int i = 0; i < this.overlayLayer.length; i++) {
				this.overlayLayer[i] = new Sprite(7, i * 40 + 20, 90 + i % 3 * 60);
				this.overlayLayer[i].frame = i % 16;
				this.overlayLayer[i].group = i % 2;
			}
		}
	}

	/**
	 * One field frame in a fixed order: a popup or the walk-in ends it early, an open map freezes
	 * it, then come the timers, the player, the enemies, the effects and the camera, and in the
	 * fight the waves, the objective and the tutorials.
	 */
	void updateField() {
		if (this.popupType >= 0) {
			// While a popup is open the field stands still; in states 15 and 30 this is the only
			// place popups are timed.
			this.updatePopup();
			return;
		}
		if (this.phaseStep == PHASE_FADE) {
			if (this.fadeType == 2) {
				// The scene is rebuilt on the fade's black frame.
				this.setUpPhase();
			}
			return;
		}
		if (this.phaseStep == PHASE_WALK_IN) {
			// the player walks in on black, then the scene shows and the phase's dialog starts
			this.transitionStep++;
			// 3 pixels a frame for 20 frames: the player walks 60 pixels in.
			this.player.posX += 3;
			this.player.animate(1, 2);
			if (this.transitionStep > 20) {
				this.sceneVisible = true;
				this.transitionStep = 0;
				this.player.frame = 0;
				this.phaseStep = PHASE_DIALOG;
				// Stage 0's first phase opens with the big briefing (type 2), every other phase
				// with type 0.
				this.openDialog(this.stage == 0 && this.phase == 0 ? 2 : 0, 0);
			}
			return;
		}
		if (this.mapOpen) {
			// While the map is open only its own clock runs; phaseTicks and the objective timer
			// stand still.
			this.minimapTimer++;
			return;
		}
		this.phaseTicks++;
		if (this.skillCardState >= 0) {
			this.skillCardState--;
		}
		if (this.bonusTimer >= 0) {
			this.bonusTimer--;
		}
		if (this.lastChainTimer > 0) {
			this.lastChainTimer--;
		}
		this.updateMount();
		if (this.shakeTimer > 0) {
			this.shakeTimer--;
		}
		if (this.slowMode > 0) {
			this.slowMode--;
		}
		if (this.bannerState >= 0) {
			this.bannerState--;
		}
		// The combo ends after 40 frames with no new hit.
		if (this.comboTimer > 0 && --this.comboTimer == 0) {
			this.endCombo();
		}
		for (int i = 0; i < this.damageNumbers.length; i += 4) {
			if (this.damageNumbers[i] >= 0) {
				this.damageNumbers[i]--;
				// Each damage number rises 2 pixels a frame while its countdown runs.
				this.damageNumbers[i + 3] -= 2;
			}
		}
		this.updatePlayer();
		// Backwards, since hit and fall can remove units from middleLayer during the loop.
		for (int i = this.middleLayer.size() - 1; i >= 0; i--) {
			Unit unit = (Unit) this.middleLayer.elementAt(i);
			if (unit != this.player) {
				this.updateEnemy(unit);
			}
		}
		this.updateEffects(this.frontLayer);
		this.updateEffects(this.backLayer);
		this.updateCamera();
		// Waves, the objective and tutorials run only in the fight, never in the duel.
		if (this.phaseStep == PHASE_FIGHT && this.duelIndex < 0) {
			this.updateWaves();
			this.updateQuest();
			// Skipped when this frame already changed state or opened a popup.
			if (this.gameState == 15 && this.popupType < 0) {
				this.checkTutorials();
			}
		}
	}

	/**
	 * Centers the player, then clamps so the map's edges never leave the screen: a 240-wide screen
	 * on a 720 map with the player at 500 gives 120 - 500 = -380, inside -480 to 0; the player at
	 * 60 gives 60, clamped to 0.
	 */
	void updateCamera() {
		int width = GameData.mapWidths[this.mapIndex];
		int camera = this.centerX - this.player.posX;
		if (camera < this.screenWidth - width) {
			camera = this.screenWidth - width;
		}
		if (camera > 0) {
			camera = 0;
		}
		// the fade's tiles move with the scene
		if (this.fadeType > 0 && camera != this.cameraX) {
			this.host.shiftPositions(camera - this.cameraX, 0);
		}
		this.cameraX = camera;
	}

	// effects that run out leave their layer; the fallen flicker in their last frames
	void updateEffects(Vector layer) {
		// Backwards, since entries are removed inside the loop; an effect with timer -1 is neither
		// counted down nor removed.
		for (int i = layer.size() - 1; i >= 0; i--) {
			Effect effect = (Effect) layer.elementAt(i);
			if (effect.timer > 0) {
				effect.timer--;
				if (layer == this.frontLayer) {
					// Sparks and skill effects cycle frames 0 to 3.
					effect.animate(0, 3);
				} else {
					// A fallen unit, starting at 24, shows steadily for 12 frames and then every
					// other frame.
					effect.visible = effect.timer > 12 || effect.timer % 2 == 0;
				}
			}
			if (effect.timer == 0) {
				layer.removeElementAt(i);
			}
		}
	}

	/**
	 * A fall, a blow, a knockback or a skill runs until actionTimer reaches 0; only then do the
	 * held direction keys walk.
	 */
	void updatePlayer() {
		Unit p = this.player;
		if (p.action == DEAD) {
			// The fall lasts 20 frames before the revive or the defeat.
			if (--p.actionTimer <= 0) {
				this.playerFell();
			}
			return;
		}
		if (p.actionTimer > 0) {
			p.actionTimer--;
			// A blow lands 3 frames after it starts (timer 6 down to 3); a skill sets blow 0 and
			// never lands here, since startSkill has already hit.
			if (p.action == ATTACK && p.actionTimer == 3 && p.blow > 0) {
				this.playerStrike(p.blow);
			}
			if (p.action == HURT) {
				// Knockback of 4 pixels a frame against the facing, which hit turned toward the
				// attacker.
				this.moveUnit(p, p.lane == 0 ? -4 : 4);
			}
			if (p.actionTimer == 0) {
				// A fire press during a blow chains up to three blows.
				if (p.action == ATTACK && this.chainQueued && p.blow < 3) {
					this.startBlow(p.blow + 1);
				} else {
					// The chain's length stays readable for 10 frames so key 3 can still use it.
					this.lastChain = p.blow;
					this.lastChainTimer = 10;
					p.action = STAND;
					p.frame = 0;
				}
			}
			return;
		}
		// Left wins when both are held.
		int held = this.keysHeld & (1 << 2 | 1 << 3);
		if (held != 0 && this.phaseStep == PHASE_FIGHT) {
			p.lane = (held & 1 << 2) != 0 ? 1 : 0;
			p.action = WALK;
			// 6 pixels a frame on foot, 10 mounted; lane 0 moves right.
			this.moveUnit(p, (p.lane == 0 ? 1 : -1) * (p.mountId >= 0 ? 10 : 6));
			if ((this.tick & 1) == 0) {
				p.animate(1, 2);
			}
		} else {
			p.action = STAND;
			p.frame = 0;
		}
		if (p.mountId >= 0) {
			// Mounted, frame 9 shows whatever the action.
			p.frame = 9;
		}
	}

	void moveUnit(Unit unit, int dx) {
		// Keeps every unit 12 pixels inside both map edges.
		int width = GameData.mapWidths[this.mapIndex];
		unit.posX += dx;
		if (unit.posX < 12) {
			unit.posX = 12;
		}
		if (unit.posX > width - 12) {
			unit.posX = width - 12;
		}
	}

	void startBlow(int blow) {
		// Blows 1 to 3 show frames 3 to 5 for 6 frames; clearing chainQueued makes each press
		// chain only one blow.
		this.player.action = ATTACK;
		this.player.blow = blow;
		this.player.actionTimer = 6;
		this.player.frame = 2 + blow;
		this.chainQueued = false;
	}

	// the third blow of the chain is the heavy one
	void playerStrike(int blow) {
		// Every standing enemy whose body box overlaps the reach takes the blow.
		int[] reach = this.attackBox(this.player);
		for (int i = this.middleLayer.size() - 1; i >= 0; i--) {
			Unit enemy = (Unit) this.middleLayer.elementAt(i);
			if (enemy != this.player && enemy.action != DEAD && this.overlaps(reach, this.bodyBox(enemy))) {
				boolean critical = random(1, 100) <= this.critical;
				// Blows 1 and 2 strike with the attack, blow 3 with 1.5 times it: attack 20
				// against defense 7 gives 17 for blows 1 and 2 and 27 for blow 3, doubled on a
				// critical.
				this.hit(this.player, enemy, damage(this.attack * (blow == 3 ? 3 : 2) / 2, enemy.defense, critical));
				if (blow == 3 || critical) {
					this.shakeTimer = 6;
				}
			}
		}
	}

	/**
	 * Damage of a blow: the attack less half the defense, at least 1, doubled on a critical hit.
	 */
	public static int damage(int attack, int defense, boolean critical) {
		// Attack 10 against defense 30 gives -5, raised to 1, or 2 on a critical.
		int damage = attack - defense / 2;
		if (damage < 1) {
			damage = 1;
		}
		return critical ? damage * 2 : damage;
	}

	/**
	 * Takes damage off the target, knocks it back and shows the number and a spark; the player's
	 * hits count to the combo and fill the gauges.
	 */
	void hit(Unit from, Unit to, int damage) {
		// hp floors at 0; hpRatio is a percent and injury 0 to 3, so maxHp 200 at hp 120 gives 60
		// and injury 1.
		to.hp -= damage;
		if (to.hp < 0) {
			to.hp = 0;
		}
		to.hpRatio = to.hp * 100 / to.maxHp;
		to.injury = (to.maxHp - to.hp) * 3 / to.maxHp;
		// The number is placed in screen coordinates, 60 pixels above the feet.
		this.showDamage(damage, to.posX + this.cameraX, to.posY - 60);
		Effect spark = new Effect(4, to.posX, to.posY);
		spark.timer = 8;
		this.frontLayer.addElement(spark);
		// Positive when the attacker stands to the left, pushing the target right.
		int push = from.posX < to.posX ? 10 : -10;
		if (to == this.player) {
			this.stageStats[1]++;
			this.damageTaken += damage;
		} else {
			this.comboCount++;
			this.comboTimer = 40;
			this.comboLevel = this.comboCount / 10;
			// 25 energy a hit on an enemy: 40 hits fill the energy gauge, 40 more the super gauge.
			this.addEnergy(25);
		}
		if (to.hp == 0) {
			// At 0 hp the unit falls instead of being hurt.
			this.fall(to);
		} else {
			to.action = HURT;
			to.actionTimer = 6;
			to.frame = 6;
			// The target turns toward the attacker.
			to.lane = push > 0 ? 1 : 0;
			// Enemies are pushed at once; the player's knockback runs frame by frame in
			// updatePlayer.
			if (to != this.player) {
				this.moveUnit(to, push);
			}
		}
	}

	// energy fills first, then the super gauge
	void addEnergy(int amount) {
		if (this.energy < 1000) {
			// An overfill is lost, not carried into the super gauge: 990 + 25 leaves energy at
			// 1000.
			this.energy = Math.min(1000, this.energy + amount);
		} else {
			this.superEnergy = Math.min(1000, this.superEnergy + amount);
		}
	}

	void showDamage(int value, int x, int y) {
		// The first free slot takes the number; with all fifteen busy it is not shown.
		for (int i = 0; i < this.damageNumbers.length; i += 4) {
			if (this.damageNumbers[i] < 0) {
				this.damageNumbers[i] = this.damageThreshold;
				this.damageNumbers[i + 1] = value;
				this.damageNumbers[i + 2] = x;
				this.damageNumbers[i + 3] = y;
				return;
			}
		}
	}

	void endCombo() {
		// The longest combo is kept in records[1].
		if (this.comboCount > this.records[1]) {
			this.records[1] = this.comboCount;
		}
		this.comboCount = 0;
		this.comboLevel = 0;
	}

	void fall(Unit unit) {
		unit.action = DEAD;
		unit.frame = 7;
		if (unit == this.player) {
			// The player stays in middleLayer; updatePlayer counts these 20 frames before
			// playerFell.
			unit.actionTimer = 20;
			return;
		}
		// Enemies move from middleLayer to backLayer, where updateEffects counts their 24 frames
		// down and removes them.
		this.middleLayer.removeElement(unit);
		unit.timer = 24;
		this.backLayer.addElement(unit);
		// Counts toward the objective's kill steps.
		this.questValues[0]++;
		this.stageStats[2]++;
		if (unit == this.general) {
			this.stageStats[3]++;
			this.slowMode = 20;
			// A general gives 100 + 40 per stage experience and sets slowMode to 20; a soldier
			// gives 10 + 5 per stage and a 1 in 5 chance of a random consumable 32 to 40.
			this.addExperience(100 + this.stage * 40);
		} else {
			this.addExperience(10 + this.stage * 5);
			if (random(1, 100) <= 20) {
				this.dropItem(random(32, 40));
			}
		}
	}

	/**
	 * With a revive left the player stands up again and the reward screen shows the revives left;
	 * without one the phase is lost.
	 */
	void playerFell() {
		// In the duel any fall ends the run.
		if (this.duelIndex >= 0) {
			this.endDuel();
		} else if (this.itemCount > 0 || this.bought(1)) {
			// Shop item 1 makes revives free.
			if (!this.bought(1)) {
				this.itemCount--;
			}
			this.player.hp = this.player.maxHp;
			this.player.hpRatio = 100;
			this.player.action = STAND;
			this.player.frame = 0;
			// The reward screen shows the revive notice and returns to the field.
			this.rewardType = 3;
			this.rewardReturn = 15;
			this.setState(24);
		} else {
			// Without a revive, popup 11 shows for 40 frames; closePopup then loses the phase and
			// offers shop item 1.
			this.showPopup(11, 40);
		}
	}

	/**
	 * A busy enemy counts down its action; an idle one walks to within 30 pixels of the player and
	 * strikes when its cooldown allows.
	 */
	void updateEnemy(Unit enemy) {
		if (enemy.cooldown > 0) {
			enemy.cooldown--;
		}
		if (enemy.actionTimer > 0) {
			enemy.actionTimer--;
			// The strike lands 4 frames into the 8-frame attack, only if the player still stands
			// and the boxes overlap.
			if (enemy.action == ATTACK && enemy.actionTimer == 4 && this.player.action != DEAD
					&& this.overlaps(this.attackBox(enemy), this.bodyBox(this.player))) {
				// Uses the engine's defense, the player's equipped defense.
				this.hit(enemy, this.player, damage(enemy.attack, this.defense, false));
			}
			if (enemy.actionTimer == 0) {
				enemy.action = STAND;
				enemy.frame = 0;
			}
			return;
		}
		int dx = this.player.posX - enemy.posX;
		// Faces the player: lane 1 when the player is to the left.
		enemy.lane = dx < 0 ? 1 : 0;
		if (abs(dx) > 30) {
			enemy.action = WALK;
			this.moveUnit(enemy, dx < 0 ? -3 : 3);
			if ((this.tick & 1) == 0) {
				enemy.animate(1, 2);
			}
		} else if (enemy.cooldown == 0 && this.player.action != DEAD) {
			enemy.action = ATTACK;
			enemy.actionTimer = 8;
			enemy.frame = 3;
			// A general strikes at most every 24 frames, a soldier every 40.
			enemy.cooldown = enemy == this.general ? 24 : 40;
		} else {
			enemy.action = STAND;
			enemy.frame = 0;
		}
	}

	// body and attack boxes as {x1, y1, x2, y2} in the world
	int[] bodyBox(Unit unit) {
		// 24 wide, 40 tall, standing on posY.
		return new int[] { unit.posX - 12, unit.posY - 40, unit.posX + 12, unit.posY };
	}

	int[] attackBox(Unit unit) {
		// The player at x 100, y 230 facing right reaches {100, 194, 144, 222}; an enemy at x 130
		// has body {118, 190, 142, 230}, which overlaps.
		int reach = unit == this.player ? 44 : 36;
		return unit.lane == 0 ? new int[] { unit.posX, unit.posY - 36, unit.posX + reach, unit.posY - 8 }
				: new int[] { unit.posX - reach, unit.posY - 36, unit.posX, unit.posY - 8 };
	}

	boolean overlaps(int[] a, int[] b) {
		return this.intersects(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
	}

	int enemiesStanding() {
		// Counts every fighter but the player, whom setUpPhase and nextOpponent put in
		// middleLayer.
		return this.middleLayer.size() - 1;
	}

	/**
	 * A wave of soldiers comes when the last is beaten, from both edges of the screen; after the
	 * waves the phase's general arrives with its banner and dialog.
	 */
	void updateWaves() {
		// Nothing spawns while an enemy stands.
		if (this.enemiesStanding() > 0) {
			return;
		}
		int width = GameData.mapWidths[this.mapIndex];
		if (this.wave < this.waveCount) {
			this.wave++;
			// 3 + stage / 2 soldiers a wave.
			for (int i = 0; i < 3 + this.stage / 2; i++) {
				// Even i spawns right of the screen and odd i left of it, 20 pixels further out
				// each; a left spawn below x 12 moves to the far end instead. Stage 0, camera 0,
				// screen 240, map 480 gives 260, then 440, then 300.
				int x = i % 2 == 0 ? -this.cameraX + this.screenWidth + 20 + i * 20 : -this.cameraX - 20 - i * 20;
				Unit soldier = new Unit(0, 2, x < 12 ? width - 20 - i * 20 : Math.min(x, width - 12), GROUND,
						60 + this.stage * 30);
				// A soldier has 60 + 30 per stage hp, 8 + 4 per stage attack and 2 + 2 per stage
				// defense.
				soldier.attack = 8 + this.stage * 4;
				soldier.defense = 2 + this.stage * 2;
				this.middleLayer.addElement(soldier);
			}
		} else if (this.general == null) {
			// The pursuit's general, or hero 1 + (stage * 3 + phase) % 21, so ids 1 to 21; stage
			// 2, phase 1 gives hero 8.
			this.general = new Unit(this.pursuitMode ? GameData.pursuitData[this.pursuitIndex * GameData.pursuitStride
					+ 3] : 1 + (this.stage * 3 + this.phase) % 21, 3, Math.min(width - 20,
					-this.cameraX + this.screenWidth + 20), GROUND, 400 + this.stage * 150);
			this.general.attack = 15 + this.stage * 6;
			this.general.defense = 5 + this.stage * 3;
			this.middleLayer.addElement(this.general);
			// The field card now shows this general.
			this.commanders = new Unit[] { this.general };
			this.commanderIndex = 0;
			this.bannerIndex = this.stage;
			this.bannerState = 40;
			// The arrival dialog uses the general's portrait and returns to the field.
			this.openDialog(1, GameData.portraits[this.general.heroId]);
		}
	}

	// dialogs and popups

	void openDialog(int type, int portrait) {
		this.dialogType = type;
		this.dialogLine = 0;
		this.dialogProgress = 0;
		// Phase-start dialogs show the player's portrait.
		this.portraitIndex = type == 0 ? GameData.portraits[0] : portrait;
		this.cutscene = true;
		// The state the dialog returns to: the field, from both callers.
		this.dialogReturn = this.gameState;
		this.setState(16);
	}

	void dialogKey(int action) {
		// Fire acts only from frame 4 of a line: it steps to the next line, or closes on the last.
		if (action == 4 && this.dialogProgress >= 4
				&& this.dialogLine < GameData.dialogIndex[this.dialogType].length - 1) {
			this.dialogLine++;
			this.dialogProgress = 0;
		} else if (action == 14 || action == 4 && this.dialogProgress >= 4) {
			// Key 0 closes at once.
			this.dialogType = -1;
			this.setState(this.dialogReturn);
			// Closing the phase's start dialog offers the objective: popup 10 for 40 frames, then
			// the task menu.
			if (this.phaseStep == PHASE_DIALOG) {
				this.phaseStep = PHASE_OFFER;
				this.mapPreview = 0;
				this.showPopup(10, 40);
			} else {
				// A general's dialog ends the cutscene and the fight goes on.
				this.cutscene = false;
			}
		}
	}

	// a popup of duration frames, or one that waits for its key when duration is 0
	void showPopup(int type, int duration) {
		this.popupType = type;
		this.popupTimer = 0;
		this.popupDuration = duration;
	}

	void updatePopup() {
		// Timed popups close on their own; waiting ones close only through handleKeyPress.
		if (this.popupDuration > 0 && ++this.popupTimer >= this.popupDuration) {
			this.closePopup();
		}
	}

	void closePopup() {
		// Read before clearing, since the close can open the next screen.
		int type = this.popupType;
		this.popupType = -1;
		// The offer popup opens the task menu only while the objective is still being offered.
		if (type == 10 && this.phaseStep == PHASE_OFFER) {
			this.menuCursor = 0;
			this.setState(22);
		} else if (type == 7) {
			this.setState(23);
		} else if (type == 11) {
			this.phaseLost();
			if (this.player.action == DEAD) {
				// A phase lost by a fall, not by the timer, also offers shop item 1.
				this.openShop(1, 13);
			}
		}
	}

	void phaseLost() {
		// Back to the stage list with the menu music.
		this.playMusic(0);
		this.stageMenuMode = 0;
		this.setState(13);
	}

	// objectives

	void taskKey(int action) {
		// Cursor 0 is the offer: fire accepts, starts the fight and starts the first step.
		if (this.menuCursor == 0 && action == 4) {
			this.questStatus = 1;
			this.cutscene = false;
			this.phaseStep = PHASE_FIGHT;
			this.setState(15);
			this.startQuestStep(0);
		} else if (this.menuCursor > 0 && action == 6) {
			// From the map the menu only shows the objective; right soft returns to the field.
			this.setState(15);
		}
	}

	void startQuestStep(int index) {
		// Each step renews its counter, goal and timer.
		this.questStepIndex = index;
		short[] step = this.questSteps[index];
		this.questCounterIndex = step[0] == 0 ? 0 : -1;
		this.questGoal = step[1];
		this.killAllGoal = step[0] == 1 ? 1 : 0;
		this.questTimerState = step[2] >= 0 ? 0 : 1;
		if (step[2] >= 0) {
			// Seconds times 16 frames: 90 seconds become 1440.
			this.questValues[13] = step[2] * 16;
			// A timed step shows popup 33, which waits for a key.
			this.showPopup(33, 0);
		}
	}

	/**
	 * The running step is done when its count is reached or every enemy of the phase is beaten;
	 * a timed step that runs out loses the phase.
	 */
	void updateQuest() {
		// Only while the objective is running.
		if (this.questStatus != 1) {
			return;
		}
		short[] step = this.questSteps[this.questStepIndex];
		// Kill steps compare all kills of the phase, so kills made during earlier steps count.
		boolean done = step[0] == 0 ? this.questValues[0] >= step[1] : this.wave == this.waveCount
				&& this.general != null && this.general.action == DEAD && this.enemiesStanding() == 0;
		if (done) {
			if (this.questStepIndex < this.questSteps.length - 1) {
				this.startQuestStep(this.questStepIndex + 1);
			} else {
				this.completeQuest();
			}
		} else if (this.questTimerState == 0 && --this.questValues[13] <= 0) {
			// Stops the timer so the loss fires once.
			this.questTimerState = 1;
			// Popup 11 loses the phase when it closes.
			this.showPopup(11, 40);
		}
	}

	void completeQuest() {
		// Stops the timer and counter, ends the combo for its record, rates the phase, then shows
		// popup 7 for 30 frames, whose close opens the settlement.
		this.questStatus = 2;
		this.phaseStep = PHASE_DONE;
		this.questTimerState = 1;
		this.killAllGoal = 0;
		this.questCounterIndex = -1;
		this.endCombo();
		this.evaluatePhase();
		this.showPopup(7, 30);
	}

	/**
	 * Pays the objective's reward: experience, a consumable at once, or equipment through the
	 * reward screen.
	 */
	void settlementKey(int action) {
		// Fire pays the reward that setUpPhase chose.
		if (action != 4) {
			return;
		}
		if (this.questReward < 0) {
			// The experience lands before the evaluation screen.
			this.addExperience(-this.questReward);
			this.setState(25);
		} else if (this.questReward >= 32) {
			this.useItem(this.questReward);
			this.setState(25);
		} else {
			// Equipment goes through the reward screen, which returns to the evaluation (25).
			this.offerEquipment(this.questReward, 25);
		}
	}

	void rewardKey(int action) {
		if (action != 4) {
			return;
		}
		// Only equipment (type 2) needs a bag slot; the revive notice just returns.
		if (this.rewardType == 2 && !this.addToBag()) {
			// the bag is full: choose a slot to replace
			this.equipTab = (byte) this.rewardKind;
			// menuCursor 3 opens the equipment screen in replace mode.
			this.menuCursor = 3;
			this.replaceChoice = -1;
			this.swapChoice = -1;
			this.setState(19);
			return;
		}
		this.setState(this.rewardReturn);
	}

	/**
	 * stageStats: 0 seconds, 1 hits taken, 2 kills, 3 generals beaten, 4 hp lost in percent. A
	 * point each for a quick phase, few hits and little hp lost gives the rank.
	 */
	void evaluatePhase() {
		// 1200 frames at 60 ms make 72 seconds; 50 damage against maxHp 200 is 25%.
		this.stageStats[0] = this.phaseTicks * 60 / 1000;
		this.stageStats[4] = Math.min(100, this.damageTaken * 100 / this.player.maxHp);
		// A rank from 0 to 3, summed over the stage's phases.
		this.rankIndex = rank(this.stageStats);
		this.stageRankSum += this.rankIndex;
		// records[0] keeps the fastest phase; 0 means no time kept yet.
		if (this.records[0] == 0 || this.stageStats[0] < this.records[0]) {
			this.records[0] = this.stageStats[0];
		}
		if (this.stageStats[2] > this.records[2]) {
			this.records[2] = this.stageStats[2];
		}
		if (this.stageStats[3] > this.records[3]) {
			this.records[3] = this.stageStats[3];
		}
	}

	public static int rank(int[] stats) {
		// One point each for under 90 seconds, under 10 hits taken and under 30% hp lost; 72 s, 12
		// hits and 25% give 2.
		return (stats[0] < 90 ? 1 : 0) + (stats[1] < 10 ? 1 : 0) + (stats[4] < 30 ? 1 : 0);
	}

	void evaluationKey(int action) {
		// Right soft leaves the evaluation.
		if (action != 6) {
			return;
		}
		if (this.pursuitMode) {
			// A pursuit ends after its one phase and returns to the pursuit list.
			this.pursuitMode = false;
			this.playMusic(0);
			this.setState(32);
		} else if (this.phase < this.phaseList.length - 1) {
			this.phase++;
			this.beginPhase();
		} else {
			this.clearStage();
		}
	}

	/**
	 * The stage is cleared with the mean rank of its phases, the next stage opens, and stage
	 * points one past the cleared one, as drawVictory reads it.
	 */
	void clearStage() {
		int cleared = this.stage;
		// Integer mean: ranks 3, 2 and 2 give 7 / 3 = 2, kept as score 3.
		this.rankIndex = this.stageRankSum / this.phaseList.length;
		// Scores and ranks only rise when a stage is replayed.
		this.stageScores[cleared] = Math.max(this.stageScores[cleared], 1 + this.rankIndex);
		this.ranks[cleared] = Math.max(this.ranks[cleared], this.rankIndex);
		// Opens the next stage only while it is locked; stage 7 has none.
		if (cleared + 1 < this.stageScores.length && this.stageScores[cleared + 1] < 0) {
			this.stageScores[cleared + 1] = 0;
		}
		this.stage = cleared + 1;
		this.victoryStars = 0;
		// Saved before the victory screen.
		this.saveRecord();
		this.playMusic(0);
		this.setState(26);
	}

	void victoryKey(int action) {
		// Right soft, once all five stars are shown.
		if (action != 6 || this.victoryStars < 5) {
			return;
		}
		int cleared = this.stage - 1;
		// After the last stage, stage is 8 and is pulled back to 7, the last row.
		this.stage = Math.min(this.stage, GameData.stageNames.length - 1);
		// Scrolls the list so the stage is on the last row shown or higher.
		this.stageTop = (byte) Math.max(0, this.stage - this.stageRows + 1);
		this.stageMenuMode = 0;
		// The last stage leads to the credits; a stage that opens a pursuit leads to the pursuit
		// list at that pursuit.
		if (cleared == GameData.stageNames.length - 1) {
			this.setState(12);
		} else if (this.pursuitOf(cleared) >= 0) {
			this.pursuitIndex = this.pursuitOf(cleared);
			this.setState(32);
		} else {
			this.setState(13);
		}
	}

	// the pursuit that a cleared stage opens, or -1
	int pursuitOf(int stage) {
		for (int i = 0; i < GameData.pursuitNames.length; i++) {
			// The first value of each pursuit row is its required stage; stages 1, 2, 3, 4 and 6
			// open one.
			if (GameData.pursuitData[i * GameData.pursuitStride] == stage) {
				return i;
			}
		}
		return -1;
	}

	// experience and items

	/**
	 * Each level reached shows popup 13 and raises the stats.
	 */
	void addExperience(int amount) {
		this.experience += amount;
		// Levels rise while experience reaches the next threshold, up to level 28 so refreshStats
		// can read levelExp[level + 1]. Level 0 at 140 gaining 200 reaches 340: past 150, short of
		// 400, so level 1. Several levels at once show a single popup 13.
		while (this.level < GameData.levelExp.length - 2 && this.experience >= GameData.levelExp[this.level + 1]) {
			this.level++;
			this.showPopup(13, 0);
		}
		this.refreshStats();
	}

	void refreshStats() {
		// Rebuilds everything derived from level and equipment; called after each level, equip,
		// mount or bag change.
		int base = this.level * GameData.levelStatStride;
		this.levelBaseExp = GameData.levelExp[this.level];
		this.levelExp = GameData.levelExp[this.level + 1] - this.levelBaseExp;
		// Equipment counts only while the equipped slot still holds an item (not -1).
		this.attack = GameData.levelStats[base]
				+ (this.weaponItems[this.equippedWeapon] >= 0 ? this.weaponAttack[this.equippedWeapon] : 0);
		// The mount's defense counts only while riding.
		this.defense = GameData.levelStats[base + 1]
				+ (this.armorItems[this.equippedArmor] >= 0 ? this.armorDefense[this.equippedArmor] : 0)
				+ (this.player.mountId >= 0 ? this.mountDefense[this.equippedMount] : 0);
		this.life = GameData.levelStats[base + 2]
				+ (this.armorItems[this.equippedArmor] >= 0 ? this.armorLife[this.equippedArmor] : 0);
		this.critical = 5 + this.level / 2;
		this.player.maxHp = this.life;
		// When life drops, as with a change of armor, hp is cut down to it.
		if (this.player.hp > this.life) {
			this.player.hp = this.life;
		}
		this.player.hpRatio = this.player.hp * 100 / this.player.maxHp;
		// the weapon's skill: its icon in picture 35, and free skills from the weapons of tier 6
		int skill = this.weaponItems[this.equippedWeapon] >= 0 ? this.weaponSkill[this.equippedWeapon] : 0;
		// Skills 27 to 31 become icons 0 to 4; -1 without a skill.
		this.player.skillIcon = skill > 0 ? skill - 27 : -1;
		// Tier is item % 9, and tiers 6 to 8 give skillLevel 2, which makes the skill free: item 7
		// is tier 7, level 2; item 3 is tier 3, level 1.
		this.player.skillLevel = skill > 0 ? 1 + this.weaponItems[this.equippedWeapon] % 9 / 6 : 0;
		// The hero tab, then tabs up to the last kind owned among weapons, armor and mounts.
		this.tabCount = this.owns(this.mountItems) ? 4 : this.owns(this.armorItems) ? 3 : this.owns(this.weaponItems) ? 2 : 1;
	}

	/**
	 * Consumables by type: 32 fills half the energy gauge, 33 to 35 give back 30%, 50% or all of
	 * the life, 36 one more revive, 37 to 40 experience.
	 */
	void useItem(int item) {
		// Consumables carry their own id as their type.
		int type = GameData.itemTypes[item];
		if (type == 32) {
			this.addEnergy(500);
		} else if (type >= 33 && type <= 35) {
			int percent = type == 33 ? 30 : type == 34 ? 50 : 100;
			// Capped at maxHp: at 120 of 200, type 33 adds 60 for 180.
			this.player.hp = Math.min(this.player.maxHp, this.player.hp + this.player.maxHp * percent / 100);
			this.player.hpRatio = this.player.hp * 100 / this.player.maxHp;
		} else if (type == 36) {
			this.itemCount++;
		} else {
			// Types 37 to 40 give 20, 40, 60 or 80 experience times stage + 1; type 38 in stage 2
			// gives 120.
			this.bonusExp = (type - 36) * 20 * (this.stage + 1);
			this.addExperience(this.bonusExp);
		}
	}

	/**
	 * Shows equipment item on the reward screen with its values by tier (the item's place among
	 * the nine of its kind); fire puts it into the bag.
	 */
	void offerEquipment(int item, int returnState) {
		// The reward fields are filled first, since the reward screen reads them.
		this.setReward(item);
		this.rewardReturn = returnState;
		this.setState(24);
	}

	void setReward(int item) {
		// The tier is the item's place among the nine of its kind.
		int tier = item % 9;
		this.rewardType = 2;
		this.rewardItem = item;
		this.rewardKind = GameData.itemTypes[item];
		this.rewardSkill = 0;
		if (this.rewardKind == 0) {
			// Weapons: attack 10 + 8 per tier, and from tier 2 a skill 27 to 31 cycling by tier;
			// tier 7 gives attack 66 and skill 27.
			this.rewardValue = 10 + tier * 8;
			this.rewardValue2 = 0;
			this.rewardSkill = tier >= 2 ? 27 + (tier - 2) % 5 : 0;
		} else if (this.rewardKind == 1) {
			// Armor: defense 4 + 4 per tier, life 30 + 25 per tier.
			this.rewardValue = 4 + tier * 4;
			this.rewardValue2 = 30 + tier * 25;
		} else {
			// Mounts: defense 2 + 2 per tier, stamina 300 + 100 per tier.
			this.rewardValue = 2 + tier * 2;
			this.rewardValue2 = 300 + tier * 100;
		}
	}

	// a purchase is complete once all its messages are sent
	boolean bought(int item) {
		return this.smsSent[item] >= GameData.smsCounts[item];
	}

	/**
	 * Puts the reward into the first empty slot of its bag: five slots, ten once the shop's
	 * item 2 is bought. False when the bag is full.
	 */
	boolean addToBag() {
		byte[] bag = this.bag(this.rewardKind);
		// Only the usable part of the bag is searched.
		int size = this.bought(2) ? 10 : 5;
		for (int slot = 0; slot < size; slot++) {
			if (bag[slot] < 0) {
				this.putInSlot(slot);
				return true;
			}
		}
		return false;
	}

	byte[] bag(int kind) {
		// Any kind other than 0 or 1 gives the mount bag.
		return kind == 0 ? this.weaponItems : kind == 1 ? this.armorItems : this.mountItems;
	}

	void putInSlot(int slot) {
		// Overwrites whatever the slot held, values and all.
		this.bag(this.rewardKind)[slot] = (byte) this.rewardItem;
		if (this.rewardKind == 0) {
			this.weaponAttack[slot] = this.rewardValue;
			this.weaponSkill[slot] = this.rewardSkill;
		} else if (this.rewardKind == 1) {
			this.armorDefense[slot] = this.rewardValue;
			this.armorLife[slot] = this.rewardValue2;
			this.armorSkill[slot] = this.rewardSkill;
		} else {
			this.mountDefense[slot] = this.rewardValue;
			this.mountBody[slot] = this.rewardValue2;
			this.mountSkill[slot] = this.rewardSkill;
			// A new mount starts ready.
			this.mountResting[slot] = 0;
		}
		this.refreshStats();
		// the first mount, weapon with a skill and armor are explained once
		int flag = this.rewardKind == 2 ? 5 : this.rewardKind == 0 && this.rewardSkill > 0 ? 6 : this.rewardKind == 1 ? 7 : -1;
		// Flags 5, 6 and 7 show popups 14, 15 and 16, each once and waiting for a key.
		if (flag >= 0 && this.tutorialFlags[flag] == 0) {
			this.tutorialFlags[flag] = 1;
			this.showPopup(flag == 5 ? 14 : flag == 6 ? 15 : 16, 0);
		}
	}

	/**
	 * The field's keys; the duel has no menus, map or skip.
	 */
	void fieldKey(int action) {
		// Fight keys need the fight step and a player neither fallen nor hurt.
		boolean fighting = this.phaseStep == PHASE_FIGHT && this.player.action != DEAD && this.player.action != HURT;
		boolean field = this.duelIndex < 0;
		// An open map takes left, right and fire: tag choice and the task menu.
		if (this.mapOpen && (action == 2 || action == 3)) {
			this.selectTag(action == 2 ? -1 : 1);
		} else if (action == 4 && this.mapOpen) {
			// Cursor 2 once the objective is done, 1 before.
			this.menuCursor = (byte) (this.questStatus == 2 ? 2 : 1);
			this.setState(22);
		} else if (action == 4 && fighting) {
			if (this.player.action == ATTACK) {
				// Fire during a blow queues the next blow of the chain.
				this.chainQueued = true;
			} else {
				this.startBlow(1);
			}
		} else if (action == 11 && fighting) {
			this.startSkill();
		} else if (action == 13 && fighting) {
			this.startSuper();
		} else if (action == 12 && fighting) {
			this.toggleMount();
		} else if (action == 16) {
			// '#' works in the duel too, since it comes before the duel's cutoff.
			this.showBoxes = !this.showBoxes;
		} else if (!field) {
			// The duel stops here: no skip, map, field menu or pause menu.
			return;
		} else if (action == 14 && this.skipAllowed > 0 && this.questStatus == 1) {
			// Key 0 finishes the running objective, only in stages cleared before.
			this.completeQuest();
		} else if (action == 10 && this.phaseStep == PHASE_FIGHT) {
			this.toggleMap();
		} else if (action == 5 && !this.mapOpen) {
			this.tabIndex = 0;
			this.setState(17);
		} else if (action == 6 && !this.mapOpen) {
			this.pauseMenuIndex = 0;
			this.setState(20);
		}
	}

	// the green body box of every fighter, and the red attack box of those striking
	void drawBoxes() {
		// Boxes are offset by cameraX and cameraY like the scene.
		for (int i = 0; i < this.middleLayer.size(); i++) {
			Unit unit = (Unit) this.middleLayer.elementAt(i);
			this.host.drawFrameGreen(this.bodyBox(unit), this.cameraX, this.cameraY);
			if (unit.action == ATTACK) {
				this.host.drawFrameRed(this.attackBox(unit), this.cameraX, this.cameraY);
			}
		}
	}

	// skills, super and mount

	/**
	 * Key 3 runs skill n after n blows of the chain (0 to 3): its card, its effect and a blow over
	 * a reach that grows with n. It costs 225 energy while skillLevel is 1 or less.
	 */
	void startSkill() {
		Unit p = this.player;
		// The skill takes the chain's count: the blow being struck, or the last chain within 10
		// frames of its end, else 0.
		int n = p.action == ATTACK ? p.blow : this.lastChainTimer > 0 ? this.lastChain : 0;
		if (p.skillLevel <= 1) {
			if (this.energy < 225) {
				return;
			}
			// 225 energy a skill while skillLevel is below 2.
			this.energy -= 225;
		}
		this.skillCardIndex = n;
		this.skillCardState = 16;
		this.chainQueued = false;
		// The chain is used up.
		this.lastChainTimer = 0;
		p.action = ATTACK;
		// blow 0 keeps updatePlayer from landing a chain blow during the skill's 8 frames.
		p.blow = 0;
		p.actionTimer = 8;
		p.frame = 8;
		// The effect shows 40 pixels ahead for 12 frames.
		Effect effect = new Effect(8, p.posX + (p.lane == 0 ? 40 : -40), GROUND);
		effect.lane = p.lane;
		effect.timer = 12;
		this.frontLayer.addElement(effect);
		// 60 to 120 pixels ahead and 12 behind, with no height check.
		int reach = 60 + n * 20;
		for (int i = this.middleLayer.size() - 1; i >= 0; i--) {
			Unit enemy = (Unit) this.middleLayer.elementAt(i);
			int dx = (enemy.posX - p.posX) * (p.lane == 0 ? 1 : -1);
			if (enemy != p && enemy.action != DEAD && dx >= -12 && dx <= reach) {
				// attack * (2 + n) / 2 before defense: attack 40 with n 2 gives 80, to enemies
				// within 100 pixels ahead.
				this.hit(p, enemy, damage(this.attack * (2 + n) / 2, enemy.defense, random(1, 100) <= this.critical));
			}
		}
	}

	// key 9 with a full super gauge
	void startSuper() {
		// Only a full super gauge works.
		if (this.superEnergy == 1000) {
			this.flashTimer = 0;
			this.setState(27);
		}
	}

	// at the end of the cut-in every enemy on screen takes the super's blow and both gauges empty
	void updateSuper() {
		// 40 frames of cut-in before the blow.
		if (++this.flashTimer < 40) {
			return;
		}
		for (int i = this.middleLayer.size() - 1; i >= 0; i--) {
			Unit enemy = (Unit) this.middleLayer.elementAt(i);
			int x = enemy.posX + this.cameraX;
			// Only enemies whose screen x is within 0 to screenWidth are hit.
			if (enemy != this.player && enemy.action != DEAD && x >= 0 && x <= this.screenWidth) {
				// Five times the attack, never critical.
				this.hit(this.player, enemy, damage(this.attack * 5, enemy.defense, false));
			}
		}
		this.energy = 0;
		this.superEnergy = 0;
		// Back to the duel or the field.
		this.setState(this.duelIndex >= 0 ? 30 : 15);
	}

	/**
	 * Key 7 mounts the equipped mount unless it rests, or gets off it.
	 */
	void toggleMount() {
		// Gets off, or mounts the equipped mount if its slot holds one that is not resting.
		if (this.player.mountId >= 0) {
			this.player.mountId = -1;
		} else if (this.equippedMount >= 0 && this.mountItems[this.equippedMount] >= 0
				&& this.mountResting[this.equippedMount] == 0) {
			this.player.mountId = this.mountItems[this.equippedMount];
			this.mountStaminaMax = this.mountBody[this.equippedMount];
			// Partly used stamina is kept; an empty one, or one above the new maximum, is
			// refilled.
			if (this.mountStamina <= 0 || this.mountStamina > this.mountStaminaMax) {
				this.mountStamina = this.mountStaminaMax;
			}
		}
		// Rebuilds the stats so the mount's defense is added or removed.
		this.refreshStats();
	}

	// riding spends stamina; a spent mount throws the player and rests for the next two phases
	void updateMount() {
		// One stamina a frame: a mount of body 300 lasts 300 frames.
		if (this.player.mountId >= 0 && --this.mountStamina <= 0) {
			// Each restMounts takes one off, so the mount is usable again from the third phase
			// after.
			this.mountResting[this.equippedMount] = 3;
			this.toggleMount();
		}
	}

	// a new phase: on foot, the mounts that rest rest one phase less, the equipped one is fresh
	void restMounts() {
		this.player.mountId = -1;
		// Each new phase takes one off every resting mount.
		for (int i = 0; i < this.mountResting.length; i++) {
			if (this.mountResting[i] > 0) {
				this.mountResting[i]--;
			}
		}
		// The equipped mount starts the phase with full stamina.
		if (this.equippedMount >= 0) {
			this.mountStaminaMax = this.mountBody[this.equippedMount];
			this.mountStamina = this.mountStaminaMax;
		}
	}

	// map and tags

	void toggleMap() {
		// Opening the map refreshes it; both opening and closing clear the tag choice.
		this.mapOpen = !this.mapOpen;
		this.minimapTimer = this.mapOpen ? 1 : 0;
		this.selectedTag = -1;
		if (this.mapOpen) {
			this.refreshMap();
		}
	}

	/**
	 * Rebuilds the minimap's backdrop and the tags for the phase as it stands.
	 */
	void refreshMap() {
		// 4 the camp, 2 the objective's map, 5 with its general standing, 3 maps ahead; cleared
		// maps get a marker
		this.areaStates = new byte[6];
		// Markers for the phases already played, two shorts each.
		this.markerPositions = new short[this.phase * 2];
		for (int p = 0; p < this.phaseList.length; p++) {
			int map = this.phaseList[p];
			// Minimap card 22 + area holds five shorts a map, dx at k + 2 and dy at k + 3; area 0,
			// map 1 gives (58, 284).
			int k = GameData.cardRanges[this.areaIndex + 22] + map * 5;
			if (p < this.phase) {
				this.markerPositions[p * 2] = GameData.cardParts[k + 2];
				this.markerPositions[p * 2 + 1] = GameData.cardParts[k + 3];
				// The first phase's map is the camp (4); later maps already played get 0.
				this.areaStates[map] = (byte) (p == 0 ? 4 : 0);
			} else if (p == this.phase) {
				// The current map shows 5 with its general standing, 2 without.
				this.areaStates[map] = (byte) (this.unitInArea(map) >= 0 ? 5 : 2);
			} else {
				this.areaStates[map] = 3;
			}
		}
		// Tag 0 is the player at its position now.
		this.tagData[0] = new int[] { 0, this.player.posX, this.player.posY, 0 };
		this.tagVisible[0] = 1;
		this.tagVisible[1] = this.unitInArea(this.mapIndex) >= 0 ? 1 : 0;
		if (this.tagVisible[1] > 0) {
			// Tag 1 only while the general stands on this map.
			this.tagData[1] = new int[] { 1, this.general.posX, this.general.posY, 1 };
		}
		// The host rebuilds the minimap for the area.
		this.host.loadMinimap(this.areaIndex);
	}

	// the next visible tag to the left (-1) or right (1)
	void selectTag(int step) {
		for (int k = 0; k < this.tagVisible.length; k++) {
			// Tries each tag at most once, wrapping: from -1 stepping right picks 0; from 0
			// stepping left picks 1.
			this.selectedTag = (this.selectedTag + step + this.tagVisible.length) % this.tagVisible.length;
			if (this.tagVisible[this.selectedTag] > 0) {
				return;
			}
		}
	}

	// items and tutorials

	void dropItem(int item) {
		// The drop is used at once; bonusExp is cleared first so only experience drops show an
		// amount.
		this.bonusItem = item;
		this.bonusExp = 0;
		// Shown for 32 frames.
		this.bonusTimer = 32;
		this.useItem(item);
	}

	/**
	 * The controls page of what first became usable: 0 on the first fight, 2 a full energy gauge,
	 * 1 a full super gauge, 3 the map from the second phase, 4 an owned mount.
	 */
	void checkTutorials() {
		// One page at a time in this priority: the first fight, full energy, a full super gauge, a
		// phase past the first, an owned mount; the page's flag is set so each shows once.
		int[] flags = this.tutorialFlags;
		int page = flags[0] == 0 ? 0 : this.energy == 1000 && flags[2] == 0 ? 2 : this.superEnergy == 1000
				&& flags[1] == 0 ? 1 : this.phase > 0 && flags[3] == 0 ? 3 : this.owns(this.mountItems) && flags[4] == 0 ? 4
				: -1;
		if (page >= 0) {
			flags[page] = 1;
			this.controlsPage = page;
			// State 21 holds the field until key 0.
			this.setState(21);
		}
	}

	boolean owns(byte[] bag) {
		// True if any of the ten slots holds an item.
		for (int i = 0; i < bag.length; i++) {
			if (bag[i] >= 0) {
				return true;
			}
		}
		return false;
	}

	// the field menu, equipment and the pause menu

	void fieldMenuKey(int action) {
		// Tabs 0 to tabCount - 1; tab 0 is the hero.
		if (action == 2 && this.tabIndex > 0) {
			this.tabIndex--;
		} else if (action == 3 && this.tabIndex < this.tabCount - 1) {
			this.tabIndex++;
		} else if (action == 4 && this.tabIndex == 0) {
			this.setState(18);
		} else if (action == 4) {
			// Tab t opens bag t - 1.
			this.equipTab = (byte) (this.tabIndex - 1);
			this.menuCursor = 0;
			this.swapChoice = -1;
			this.replaceChoice = -1;
			this.setState(19);
		} else if (action == 6) {
			this.setState(15);
		}
	}

	/**
	 * Left/right move the cursor over the bag's slots, five in view. Fire on another item asks to
	 * swap it in; in replace mode (menuCursor 3) it asks to put the reward in that slot. A resting
	 * mount cannot be chosen.
	 */
	void equipmentKey(int action) {
		// Each bag keeps its own cursor.
		int kind = this.equipTab;
		boolean replacing = this.menuCursor >= 3;
		// The question open, if any: replace in replace mode, swap otherwise.
		byte asked = replacing ? this.replaceChoice : this.swapChoice;
		int cursor = this.equipCursor[kind];
		if (asked >= 0) {
			// Left is yes (0), right no (1).
			if (action == 2 || action == 3) {
				asked = (byte) (action == 2 ? 0 : 1);
			} else if (action == 4 && asked == 0 && replacing) {
				// Yes in replace mode overwrites the slot with the reward, whatever it held, and
				// leaves.
				this.putInSlot(cursor);
				this.replaceChoice = -1;
				this.setState(this.rewardReturn);
				return;
			} else if (action == 4 || action == 6) {
				if (action == 4 && asked == 0) {
					// Yes equips the slot; fire or right soft closes the question.
					this.equip(kind, cursor);
				}
				asked = -1;
			}
			// Writes the choice back to whichever question is open.
			this.replaceChoice = replacing ? asked : -1;
			this.swapChoice = replacing ? -1 : asked;
			return;
		}
		int size = this.bought(2) ? 10 : 5;
		// The cursor stays within the usable slots and the window of five follows it.
		if (action == 2 && cursor > 0 || action == 3 && cursor < size - 1) {
			cursor += action == 2 ? -1 : 1;
			this.equipCursor[kind] = (byte) cursor;
			if (cursor < this.equipFirstVisible[kind]) {
				this.equipFirstVisible[kind] = (byte) cursor;
			} else if (cursor >= this.equipFirstVisible[kind] + this.visibleSlots) {
				this.equipFirstVisible[kind] = (byte) (cursor - this.visibleSlots + 1);
			}
		} else if (action == 4 && replacing) {
			// In replace mode any slot may be chosen, empty or not.
			this.replaceChoice = 0;
		} else if (action == 4 && this.bag(kind)[cursor] >= 0 && cursor != this.equipped(kind)
				&& !(kind == 2 && this.mountResting[cursor] > 0)) {
			// A swap needs an item in the slot, a slot not already equipped and, for mounts, one
			// not resting.
			this.swapChoice = 0;
		} else if (action == 6) {
			// Right soft from replace mode drops the reward and returns.
			this.setState(replacing ? this.rewardReturn : 17);
		}
	}

	int equipped(int kind) {
		// The slot equipped in a bag; -1 while no mount is.
		return kind == 0 ? this.equippedWeapon : kind == 1 ? this.equippedArmor : this.equippedMount;
	}

	void equip(int kind, int slot) {
		if (kind == 0) {
			this.equippedWeapon = slot;
		} else if (kind == 1) {
			this.equippedArmor = slot;
		} else {
			// Changing mount gets off and fills the new mount's stamina.
			this.player.mountId = -1;
			this.equippedMount = slot;
			this.mountStaminaMax = this.mountBody[slot];
			this.mountStamina = this.mountStaminaMax;
		}
		this.refreshStats();
	}

	void pauseMenuKey(int action) {
		// Four entries: 0 the shop at item 4, 1 resume, 2 sound, 3 save and quit to the main menu.
		if (action == 0 && this.pauseMenuIndex > 0) {
			this.pauseMenuIndex--;
		} else if (action == 1 && this.pauseMenuIndex < 3) {
			this.pauseMenuIndex++;
		} else if (action == 4 || action == 5) {
			if (this.pauseMenuIndex == 0) {
				// The shop returns to this menu.
				this.openShop(4, 20);
			} else if (this.pauseMenuIndex == 1) {
				this.setState(15);
			} else if (this.pauseMenuIndex == 2) {
				this.volumeReturn = 20;
				this.setState(7);
			} else {
				this.saveRecord();
				this.playMusic(0);
				this.enterMenu();
			}
		} else if (action == 6) {
			this.setState(15);
		}
	}

	// the duel challenge

	void challengeKey(int action) {
		if (action == 4) {
			// Below GameData.challengeLevel popup 31 shows for 40 frames instead.
			if (this.level < GameData.challengeLevel) {
				this.showPopup(31, 40);
			} else {
				// A fresh run: nobody beaten, challengeWins 1 so the wins are challengeWins - 1.
				this.beaten = new boolean[GameData.heroNames.length];
				this.challengeWins = 1;
				this.roundCount = 1;
				// loadStep 1 makes the loading end in startDuel.
				this.loadStep = 1;
				this.setState(14);
			}
		} else if (action == 6) {
			this.setState(13);
		}
	}

	/**
	 * The next general, drawn from those not yet beaten in this run, faces the player, whose hp is
	 * not restored between rounds.
	 */
	void nextOpponent() {
		// A random start among heroes 1 to 21.
		int heroId = random(1, GameData.heroNames.length - 1);
		while (this.beaten[heroId]) {
			// Steps to the next unbeaten hero, wrapping 21 to 1; the run ends before all 21 are
			// beaten, so the loop always finds one.
			heroId = heroId % (GameData.heroNames.length - 1) + 1;
		}
		// Each round is harder: hp 300 + 80, attack 15 + 5 and defense 5 + 2 per round, so round 3
		// gives 540, 30 and 11.
		this.general = new Unit(heroId, 3, 170, GROUND, 300 + this.roundCount * 80);
		this.general.attack = 15 + this.roundCount * 5;
		this.general.defense = 5 + this.roundCount * 2;
		this.general.lane = 1;
		this.commanders = new Unit[] { this.general };
		this.commanderIndex = 0;
		// Only the two fighters remain; the player keeps their hp.
		this.middleLayer.removeAllElements();
		this.backLayer.removeAllElements();
		this.middleLayer.addElement(this.player);
		this.middleLayer.addElement(this.general);
		this.player.posX = 70;
		this.player.posY = GROUND;
		this.player.lane = 0;
		this.player.action = STAND;
		this.player.frame = 0;
		// 80 frames of round intro in state 29.
		this.introCountdown = 80;
		this.setState(29);
	}

	void startDuel() {
		// Map 0 and straight to the fight, at full life and on foot.
		this.duelIndex = 0;
		this.mapIndex = 0;
		this.phaseStep = PHASE_FIGHT;
		this.sceneVisible = true;
		this.transitionStep = 0;
		this.cameraX = 0;
		this.refreshStats();
		this.player.hp = this.player.maxHp;
		this.player.mountId = -1;
		this.playMusic(1);
		this.nextOpponent();
	}

	void updateDuel() {
		// A fallen general counts a win and the next round starts at once.
		if (this.general.action == DEAD) {
			this.beaten[this.general.heroId] = true;
			this.challengeWins++;
			this.roundCount++;
			// challengeWins starts at 1, so it reaches 22 after 21 wins.
			if (this.challengeWins >= GameData.heroNames.length) {
				this.endDuel();
			} else {
				this.nextOpponent();
			}
		}
	}

	/**
	 * recordState 0 when no general fell; the best run is kept in records[4], and each win past 20
	 * gives a revive.
	 */
	void endDuel() {
		// The wins are one less than challengeWins.
		int wins = this.challengeWins - 1;
		this.recordState = wins > 0 ? 1 : 0;
		this.setState(31);
		if (wins > 20) {
			// At most 21 wins are possible, so this gives one revive at most.
			this.itemCount += wins - 20;
		}
		// drawRewardInfo compares the run with the best before it, so the best is kept on leaving
		this.duelIndex = -1;
		this.roundCount = 0;
		this.commanderIndex = -1;
		// The arena is emptied and the player healed.
		this.middleLayer.removeAllElements();
		this.player.action = STAND;
		this.player.hp = this.player.maxHp;
	}

	void duelResultKey(int action) {
		if (action == 6) {
			// The best run is written on leaving, after the result screen compared it with the old
			// best.
			if (this.challengeWins - 1 > this.records[4]) {
				this.records[4] = this.challengeWins - 1;
				this.saveRecord();
			}
			this.setState(13);
		}
	}

	// pursuit

	void pursuitKey(int action) {
		int count = GameData.pursuitNames.length;
		// Five rows shown; the window follows the cursor.
		if (action == 0 && this.pursuitIndex > 0 || action == 1 && this.pursuitIndex < count - 1) {
			this.pursuitIndex += action == 0 ? -1 : 1;
			if (this.pursuitIndex < this.pursuitTop) {
				this.pursuitTop = (byte) this.pursuitIndex;
			} else if (this.pursuitIndex > this.pursuitTop + 4) {
				this.pursuitTop = (byte) (this.pursuitIndex - 4);
			}
		} else if (action == 4) {
			int required = GameData.pursuitData[this.pursuitIndex * GameData.pursuitStride];
			// Only pursuits whose required stage is cleared (score above 0) load; that stage's
			// look and weather are used.
			if (this.stageScores[required] > 0) {
				this.pursuitMode = true;
				this.stage = required;
				// loadStep 2 with pursuitMode set loads the pursuit's single phase.
				this.loadStep = 2;
				this.setState(14);
			}
		} else if (action == 6) {
			this.setState(13);
		}
	}

	// the shop

	void openShop(int item, int returnState) {
		this.shopItem = item;
		this.shopReturn = returnState;
		this.smsState = 0;
		this.setState(33);
	}

	void shopKey(int action) {
		// Keys wait while a message is being sent.
		if (this.smsState == 1) {
			return;
		}
		// Moving to another item clears the last send result.
		if (action == 2 && this.shopItem > 0 || action == 3 && this.shopItem < 4) {
			this.shopItem += action == 2 ? -1 : 1;
			this.smsState = 0;
		} else if (action == 4 && !this.bought(this.shopItem)) {
			// Each fire sends one message, so an item that needs two takes two sends.
			this.smsState = 1;
			final int item = this.shopItem;
			// The send runs on its own thread so the key handler, holding the engine's lock,
			// returns at once; sendFinished takes the lock when it is done.
			new Thread() {
				public void run() {
					GameEngine.this.sendFinished(item, GameEngine.this.sendMessage(item));
				}
			}.start();
		} else if (action == 6) {
			this.leaveShop();
		}
	}

	void leaveShop() {
		// Returning to the stage select also closes its confirmation.
		this.setState(this.shopReturn);
		if (this.shopReturn == 13) {
			this.stageMenuMode = 0;
		}
	}

	// one message of a purchase; false when it could not be sent
	boolean sendMessage(int item) {
		try {
			// Through the wireless messaging API; any exception counts as not sent.
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + GameData.smsNumber);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			// The payload is GameData.smsText followed by the item index.
			message.setPayloadText(GameData.smsText + item);
			connection.send(message);
			connection.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	synchronized void sendFinished(int item, boolean sent) {
		// A failed send changes nothing but the result shown.
		if (sent) {
			this.smsSent[item]++;
			if (this.bought(item)) {
				// The purchase applies when its last message goes out.
				this.purchased(item);
			}
			// Saved at once so the count is kept.
			this.saveRecord();
		}
		// 3 sent, 2 failed; state 34 shows which.
		this.smsState = sent ? 3 : 2;
		this.setState(34);
	}

	/**
	 * What a completed purchase gives at once: item 3 a level, item 4 the best weapon, armor and
	 * mount. Items 0 to 2 are read through bought: the stages past the free ones, unlimited
	 * revives and the second five bag slots.
	 */
	void purchased(int item) {
		if (item == 3) {
			// Exactly the experience left to the next level: level 2 at 450 gets 750 - 450 = 300.
			this.addExperience(GameData.levelExp[this.level + 1] - this.experience);
		} else if (item == 4) {
			for (int kind = 0; kind < 3; kind++) {
				// Tier 8 of each kind: items 8, 17 and 26.
				this.setReward(kind * 9 + 8);
				byte[] bag = this.bag(kind);
				int slot = 0;
				// The first empty slot of the ten, or the last slot when none before it is empty.
				while (slot < bag.length - 1 && bag[slot] >= 0) {
					slot++;
				}
				this.putInSlot(slot);
			}
		}
	}

	// sound

	void loadSound(int i) {
		try {
			// Track i is resourcePath + i + ".wav".
			this.soundData[i] = Manager.createPlayer(this.getClass().getResourceAsStream(
					this.resourcePath + i + ".wav"), "audio/x-wav");
			this.soundData[i].realize();
			// Realized and prefetched now so playMusic can start it without that delay.
			this.soundData[i].prefetch();
		} catch (Exception e) {
			// no audio device: the game goes on silent
			this.soundData[i] = null;
		}
	}

	/**
	 * Stops the music playing and loops track, or nothing for -1 or while the sound is off.
	 */
	void playMusic(int track) {
		try {
			// The playing track always stops first, even when the new one is the same or cannot
			// play.
			if (this.musicTrack >= 0 && this.soundData[this.musicTrack] != null) {
				this.soundData[this.musicTrack].stop();
			}
			this.musicTrack = -1;
			if (track >= 0 && this.soundOn && this.soundData[track] != null) {
				this.musicTrack = track;
				// -1 loops without end.
				this.soundData[track].setLoopCount(-1);
				// The volume is set before the track starts.
				this.applyVolume();
				this.soundData[track].start();
			}
		} catch (Exception e) {
			// On any error musicTrack stays -1, so applyVolume and the pause skip it.
			this.musicTrack = -1;
		}
	}

	// volume 0 to 9 as the player's level 0 to 100
	void applyVolume() {
		if (this.musicTrack >= 0) {
			VolumeControl control = (VolumeControl) this.soundData[this.musicTrack].getControl("VolumeControl");
			if (control != null) {
				// 5 * 100 / 9 gives 55; 9 gives 100.
				control.setLevel(this.volume * 100 / 9);
			}
		}
	}

	// the record

	/**
	 * Progress of a new game: stage 0 open, empty bags, level 0.
	 */
	void resetProgress() {
		// Volume, sound and smsSent are left alone, so they outlast a new game.
		this.gameSaved = false;
		for (int s = 0; s < 8; s++) {
			// Only stage 0 is open.
			this.stageScores[s] = s == 0 ? 0 : -1;
			this.ranks[s] = 0;
		}
		for (int i = 0; i < 10; i++) {
			// -1 marks an empty slot in every bag.
			this.weaponItems[i] = -1;
			this.armorItems[i] = -1;
			this.mountItems[i] = -1;
		}
		this.records = new int[5];
		this.level = 0;
		this.experience = 0;
		this.equippedWeapon = 0;
		this.equippedArmor = 0;
		this.equippedMount = -1;
		// One revive to start with.
		this.itemCount = 1;
		this.tutorialFlags = new int[8];
		this.stage = 0;
		this.stageTop = 0;
	}

	/**
	 * Writes one record: volume, sound, progress, records, level, bags, revives, tutorials and
	 * the messages sent for purchases.
	 */
	public synchronized void saveRecord() {
		// Fields go out in a fixed order that loadRecord reads back the same way; a field added to
		// one must go into the other at the same place.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(this.volume);
			out.writeBoolean(this.soundOn);
			out.writeBoolean(this.gameSaved);
			out.writeInt(this.level);
			out.writeInt(this.experience);
			out.writeInt(this.equippedWeapon);
			out.writeInt(this.equippedArmor);
			out.writeInt(this.equippedMount);
			out.writeInt(this.itemCount);
			// Ten bytes per bag.
			out.write(this.weaponItems);
			out.write(this.armorItems);
			out.write(this.mountItems);
			// Then every int table from savedTables, in its order.
			int[][] tables = this.savedTables();
			for (int t = 0; t < tables.length; t++) {
				for (int i = 0; i < tables[t].length; i++) {
					out.writeInt(tables[t][i]);
				}
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("game", true);
			// A single record: added the first time, then overwritten as record 1.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// A failed save is only printed.
			e.printStackTrace();
		}
	}

	int[][] savedTables() {
		// The list both saveRecord and loadRecord walk; the record's layout depends on its order
		// and on each array's length.
		return new int[][] { this.stageScores, this.ranks, this.records, this.weaponAttack, this.weaponSkill,
				this.armorDefense, this.armorLife, this.armorSkill, this.mountDefense, this.mountBody, this.mountSkill,
				this.mountResting, this.tutorialFlags, this.smsSent };
	}

	/**
	 * Reads the record back; without one the new game's progress stays.
	 */
	void loadRecord() {
		try {
			// Opening with create set makes an empty store the first time, so a first run reads
			// nothing.
			RecordStore store = RecordStore.openRecordStore("game", true);
			if (store.getNumRecords() > 0) {
				// Values are read in saveRecord's order.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				this.volume = in.readInt();
				this.soundOn = in.readBoolean();
				this.gameSaved = in.readBoolean();
				this.level = in.readInt();
				this.experience = in.readInt();
				this.equippedWeapon = in.readInt();
				this.equippedArmor = in.readInt();
				this.equippedMount = in.readInt();
				this.itemCount = in.readInt();
				// readFully fills each ten-slot bag.
				in.readFully(this.weaponItems);
				in.readFully(this.armorItems);
				in.readFully(this.mountItems);
				// Reads into the engine's current arrays, so their lengths must match those saved.
				int[][] tables = this.savedTables();
				for (int t = 0; t < tables.length; t++) {
					for (int i = 0; i < tables[t].length; i++) {
						tables[t][i] = in.readInt();
					}
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// On a failed read the fields already read keep their new values and the rest keep the
			// old.
			e.printStackTrace();
		}
	}
}
