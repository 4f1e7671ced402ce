package engine.core.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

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

	GameHost host;
	MIDlet midlet;
	static Random randomizer = new Random();

	public int screenWidth;
	public int screenHeight;
	public int centerX;
	public int centerY;
	public int[] loadOrder;
	public String resourcePath;

	public int gameState = 0;
	public int savedState = 0;
	public int tick = 0;
	public int blinkTick = 0;
	public int slowMode = 0;
	// held actions, one bit each
	int keysHeld = 0;
	boolean pauseNotified = false;

	// intro and sound
	public int introPhase = 0;
	public int introTimer = 0;
	public Player[] soundData = new Player[2];
	boolean soundOn = false;
	int musicTrack = -1;
	public int volume = 5;
	// state that the volume screen returns to
	int volumeReturn = 5;
	public Sprite[] heroSprites = null;

	// menus
	public int menuIndex = 0;
	public int menuFrom = 0;
	public int menuTo = 0;
	public int menuSlide = 0;
	public boolean menuSpritesHidden = false;
	public int confirmChoice = 0;
	public int storyPhase = 0;
	public int storyLength = 0;
	public int helpPage = 0;
	public int helpPageCount = (GameData.helpLines.length + 9) / 10;
	public int achievementPage = 0;
	public int pauseMenuIndex = 0;
	public byte menuCursor = 0;

	// progress, kept in the record
	boolean gameSaved = false;
	public int[] stageScores = new int[8];
	public int[] ranks = new int[8];
	public int[] records = new int[5];
	public int level = 0;
	public int experience = 0;
	public int levelBaseExp = 0;
	public int levelExp = GameData.levelExp[1];
	public byte[] weaponItems = new byte[10];
	public byte[] armorItems = new byte[10];
	public byte[] mountItems = new byte[10];
	public int[] weaponAttack = new int[10];
	public int[] weaponSkill = new int[10];
	public int[] armorDefense = new int[10];
	public int[] armorLife = new int[10];
	public int[] armorSkill = new int[10];
	public int[] mountDefense = new int[10];
	public int[] mountBody = new int[10];
	public int[] mountSkill = new int[10];
	public int[] mountResting = new int[10];
	public int equippedWeapon = 0;
	public int equippedArmor = 0;
	public int equippedMount = -1;
	public int itemCount = 1;
	public int[] tutorialFlags = new int[5];
	public int[] smsSent = new int[5];

	// stage select and loading
	public int stage = 0;
	public int stageMenuMode = 0;
	public byte stageTop = 0;
	public int stageRows = 5;
	public byte[] phaseList = { 0 };
	public int phase = 0;
	public int[][] loadQueue = { { 1, 2, 3 }, { 10, 11 }, { 10, 11 } };
	public int loadStep = 0;
	public int backgroundId = -1;
	public int titleId = 0;
	public int terrainId = -1;

	// the field
	public Unit player = new Unit(0, 0, 0, 0, GameData.levelStats[2]);
	public Unit[] commanders = { GameData.cardUnits[1] };
	public int commanderIndex = -1;
	public Vector backLayer = new Vector();
	public Vector middleLayer = new Vector();
	public Vector frontLayer = new Vector();
	public Sprite[] lowerSprites = null;
	public Sprite[] upperSprites = null;
	public Sprite[] overlayLayer = null;
	public boolean overlayVisible = false;
	public int blinkGroup = -1;
	public int cameraX = 0;
	public int cameraY = 0;
	public int mapIndex = 0;
	public int tilesetPicture = 37;
	public int areaIndex = 0;
	public boolean sceneVisible = true;
	public int transitionStep = 0;
	public int sceneFlag = 1;
	public int shakeTimer = 0;
	public int flashTimer = 0;
	public int attack = GameData.levelStats[0];
	public int defense = GameData.levelStats[1];
	public int life = GameData.levelStats[2];
	public int critical = 5;
	public int energy = 0;
	public int superEnergy = 0;
	public int mountStamina = 0;
	public int mountStaminaMax = 1;
	public int comboCount = 0;
	public int comboLevel = 0;
	public int comboTimer = 0;
	public int[] damageNumbers = new int[60];
	public int damageThreshold = 12;
	public int bannerState = -1;
	public int bannerIndex = 0;
	public int skillCardState = -1;
	public int skillCardIndex = 0;
	public int roundCount = 0;
	public int duelIndex = -1;
	public int bonusTimer = -1;
	public int bonusItem = 0;
	public int bonusExp = 0;
	public boolean cutscene = false;
	public int skipAllowed = 0;
	public int controlsPage = 0;

	// dialogs and popups
	public int dialogType = -1;
	public int dialogLine = 0;
	public int dialogProgress = 0;
	public int portraitIndex = -1;
	public int popupType = -1;
	public int popupTimer = 0;
	public int popupDuration = 0;
	public int mapPreview = 0;
	public int fadeType = 0;
	public int fadeTimer = -1;

	// map and tags
	public boolean mapOpen = false;
	public int minimapTimer = 0;
	public byte[] areaStates = new byte[6];
	public short[] markerPositions = null;
	public int[] tagVisible = new int[0];
	public int[][] tagData = new int[0][4];
	public int selectedTag = -1;

	// objective
	public int questIndex = -1;
	public int questStatus = 0;
	public int questReward = 0;
	public short[][] questSteps = new short[1][3];
	public int questStepIndex = -1;
	public int[] questValues = new int[14];
	public int questCounterIndex = -1;
	public int questGoal = 0;
	public int questTimerState = 0;
	public int killAllGoal = 0;
	public int[] stageStats = new int[5];
	public int rankIndex = 0;
	public int victoryStars = 0;

	// equipment and rewards
	public byte equipTab = 0;
	public byte[] equipCursor = new byte[3];
	public byte[] equipFirstVisible = new byte[3];
	public int visibleSlots = 5;
	public byte swapChoice = -1;
	public byte replaceChoice = -1;
	public int tabCount = 1;
	public int tabIndex = 0;
	public int rewardType = 2;
	public int rewardKind = 0;
	public int rewardItem = -1;
	public int rewardValue = 0;
	public int rewardValue2 = 0;
	public int rewardSkill = 0;

	// modes
	public int challengeWins = 0;
	public int recordState = 0;
	public int introCountdown = 0;
	public int pursuitIndex = 0;
	public byte pursuitTop = 0;
	public int shopItem = 0;
	public int smsState = 0;

	public GameEngine(GameHost host, int width, int height, MIDlet midlet) {
		this.host = host;
		this.midlet = midlet;
		this.screenWidth = width;
		this.screenHeight = height;
		this.centerX = width / 2;
		this.centerY = height / 2;
		this.resetProgress();
		this.loadRecord();
		this.host.onInit();
	}

	public static int abs(int value) {
		return value < 0 ? -value : value;
	}

	// a whole number from min to max, both included
	public static int random(int min, int max) {
		return min + abs(randomizer.nextInt()) % (max - min + 1);
	}

	/**
	 * Whether the rectangles (x1, y1)-(x2, y2) and (x3, y3)-(x4, y4) overlap.
	 */
	public boolean intersects(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		return x1 < x4 && x3 < x2 && y1 < y4 && y3 < y2;
	}

	/**
	 * The index of a tagged unit standing in map i of the area, or -1.
	 */
	public int unitInArea(int i) {
		return -1;
	}

	/**
	 * Reads the frame rectangles {x, y, width, height} of picture n from resourcePath/pic/n.fr: a
	 * short count, then four shorts a frame.
	 */
	public short[][] loadFrames(int n) {
		short[][] frames = null;
		try {
			DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(
					this.resourcePath + "pic/" + n + ".fr"));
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
		this.gameState = state;
		this.tick = 0;
	}

	public synchronized void update() {
		this.tick++;
		this.blinkTick++;
		switch (this.gameState) {
		case 0:
			if (this.tick >= 80) {
				this.setState(1);
			}
			break;
		case 1:
			// one picture a tick; drawLoadingProgress shows tick - 1 of them loaded
			if (this.tick - 1 < this.loadOrder.length) {
				this.host.loadPicture(this.loadOrder[this.tick - 1]);
			} else {
				this.setState(2);
			}
			break;
		case 2:
			this.updateIntro();
			break;
		case 5:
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
					this.enterStageSelect();
				}
			}
			break;
		case 9:
			if (!this.pauseNotified) {
				this.pauseNotified = true;
				this.host.onPause(this.savedState);
				this.playMusic(-1);
			}
			break;
		case 35:
			this.saveRecord();
			this.host.stop();
			break;
		default:
			break;
		}
	}

	void updateIntro() {
		if (this.introPhase == 1) {
			// one sound a tick; drawSoundPrompt shows introTimer - 1 of them loaded
			this.introTimer++;
			if (this.introTimer - 1 < this.soundData.length) {
				this.loadSound(this.introTimer - 1);
			} else {
				this.startIntro();
			}
		} else if (this.introPhase > 1) {
			this.introTimer++;
			if ((this.tick & 3) == 0) {
				this.heroSprites[0].animate(0, 1);
			}
			// drawSoundPrompt scrolls cameraX by 10 a frame; the strip repeats every INTRO_STRIP
			if (this.cameraX <= -INTRO_STRIP) {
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
				if (this.introPhase > 5) {
					this.setState(3);
				}
			}
		}
	}

	void startIntro() {
		for (int p = 28; p < 32; p++) {
			this.host.loadPicture(p);
		}
		this.heroSprites = new Sprite[] { new Sprite(1, 0, 0) };
		this.cameraX = 0;
		this.introTimer = 0;
		this.introPhase = 2;
	}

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

	public synchronized void handleKeyPress(int action) {
		if (action < 0) {
			return;
		}
		this.keysHeld |= 1 << action;
		boolean fire = action == 4 || action == 5;
		switch (this.gameState) {
		case 2:
			if (this.introPhase == 0 && (action == 5 || action == 6)) {
				this.soundOn = action == 5;
				this.introTimer = 0;
				if (this.soundOn) {
					this.introPhase = 1;
				} else {
					this.startIntro();
				}
			} else if (this.introPhase > 1 && action == 14) {
				this.setState(3);
			}
			break;
		case 3:
			if (this.tick > 30) {
				this.setState(4);
			}
			break;
		case 4:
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
			if (action == 2 && this.volume > 0 || action == 3 && this.volume < 9) {
				this.volume += action == 2 ? -1 : 1;
				this.applyVolume();
			} else if (action == 6) {
				this.saveRecord();
				this.setState(this.volumeReturn);
			}
			break;
		case 8:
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
				this.pauseNotified = false;
				this.setState(this.savedState);
				this.host.onResume();
				this.playMusic(this.gameState < 13 ? 0 : 1);
			}
			break;
		case 10:
			if (action == 2 || action == 3) {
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
		default:
			break;
		}
	}

	public synchronized void handleKeyRelease(int action) {
		if (action >= 0) {
			this.keysHeld &= ~(1 << action);
		}
	}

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
		if (this.menuSlide > 0) {
			return;
		}
		if (action == 0 && this.menuIndex > 0) {
			this.menuIndex--;
			if (this.menuIndex < this.menuFrom) {
				this.menuFrom = this.menuIndex;
				this.menuTo = this.menuIndex;
			}
		} else if (action == 1 && this.menuIndex < 6) {
			this.menuIndex++;
			if (this.menuIndex > this.menuFrom + 3) {
				this.menuTo = this.menuFrom + 1;
				this.menuSlide = 1;
				this.menuSpritesHidden = true;
			}
		} else if (fire) {
			switch (this.menuIndex) {
			case 0:
				this.storyPhase = this.gameSaved ? 0 : 1;
				this.confirmChoice = 0;
				this.storyLength = 0;
				this.setState(6);
				break;
			case 1:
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
				this.setState(35);
				break;
			}
		}
	}

	void storyKey(int action, boolean fire) {
		if (this.storyPhase == 0) {
			if (action == 2 || action == 3) {
				this.confirmChoice = action == 2 ? 0 : 1;
			} else if (fire && this.confirmChoice == 0) {
				this.resetProgress();
				this.saveRecord();
				this.storyPhase = 1;
				this.storyLength = 0;
			} else if (fire || action == 6) {
				this.enterMenu();
			}
		} else if (action == 14) {
			this.enterStageSelect();
		}
	}

	void enterStageSelect() {
		this.gameSaved = true;
		this.saveRecord();
		this.stageMenuMode = 0;
		this.setState(13);
	}

	void stageSelectKey(int action) {
		if (action == 0 && this.stage > 0) {
			this.stage--;
			if (this.stage < this.stageTop) {
				this.stageTop = (byte) this.stage;
			}
		} else if (action == 1 && this.stage < GameData.stageNames.length - 1) {
			this.stage++;
			if (this.stage >= this.stageTop + this.stageRows) {
				this.stageTop = (byte) (this.stage - this.stageRows + 1);
			}
		} else if (action == 6) {
			this.enterMenu();
		}
	}

	// sound

	void loadSound(int i) {
		try {
			this.soundData[i] = Manager.createPlayer(this.getClass().getResourceAsStream(
					this.resourcePath + i + ".wav"), "audio/x-wav");
			this.soundData[i].realize();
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
			if (this.musicTrack >= 0 && this.soundData[this.musicTrack] != null) {
				this.soundData[this.musicTrack].stop();
			}
			this.musicTrack = -1;
			if (track >= 0 && this.soundOn && this.soundData[track] != null) {
				this.musicTrack = track;
				this.soundData[track].setLoopCount(-1);
				this.applyVolume();
				this.soundData[track].start();
			}
		} catch (Exception e) {
			this.musicTrack = -1;
		}
	}

	// volume 0 to 9 as the player's level 0 to 100
	void applyVolume() {
		if (this.musicTrack >= 0) {
			VolumeControl control = (VolumeControl) this.soundData[this.musicTrack].getControl("VolumeControl");
			if (control != null) {
				control.setLevel(this.volume * 100 / 9);
			}
		}
	}

	// the record

	/**
	 * Progress of a new game: stage 0 open, empty bags, level 0.
	 */
	void resetProgress() {
		this.gameSaved = false;
		for (int s = 0; s < 8; s++) {
			this.stageScores[s] = s == 0 ? 0 : -1;
			this.ranks[s] = 0;
		}
		for (int i = 0; i < 10; i++) {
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
		this.itemCount = 1;
		this.tutorialFlags = new int[5];
		this.stage = 0;
		this.stageTop = 0;
	}

	/**
	 * Writes one record: volume, sound, progress, records, level, bags, revives, tutorials and
	 * the messages sent for purchases.
	 */
	public synchronized void saveRecord() {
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
			out.write(this.weaponItems);
			out.write(this.armorItems);
			out.write(this.mountItems);
			int[][] tables = this.savedTables();
			for (int t = 0; t < tables.length; t++) {
				for (int i = 0; i < tables[t].length; i++) {
					out.writeInt(tables[t][i]);
				}
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("game", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int[][] savedTables() {
		return new int[][] { this.stageScores, this.ranks, this.records, this.weaponAttack, this.weaponSkill,
				this.armorDefense, this.armorLife, this.armorSkill, this.mountDefense, this.mountBody, this.mountSkill,
				this.mountResting, this.tutorialFlags, this.smsSent };
	}

	/**
	 * Reads the record back; without one the new game's progress stays.
	 */
	void loadRecord() {
		try {
			RecordStore store = RecordStore.openRecordStore("game", true);
			if (store.getNumRecords() > 0) {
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
				in.readFully(this.weaponItems);
				in.readFully(this.armorItems);
				in.readFully(this.mountItems);
				int[][] tables = this.savedTables();
				for (int t = 0; t < tables.length; t++) {
					for (int i = 0; i < tables[t].length; i++) {
						tables[t][i] = in.readInt();
					}
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
