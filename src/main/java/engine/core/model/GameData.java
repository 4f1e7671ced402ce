/*
 * Builds, once at class load, every fixed table the game reads: sprite part layouts, packed card
 * parts, map tiles, item, hero, dialog and stage texts, level curves, stage phases, scenery and
 * objectives. Ragged per-card and per-layer lists are packed into one flat short array plus a
 * range array, so a reader takes the run from ranges[k] up to ranges[k + 1] and an empty entry has
 * start equal to end. Objectives are rows of steps {kind, goal, seconds}; GameEngine copies a
 * row's title and description from questInfo into questTexts 0 and 1 whenever a phase is set up.
 */
package engine.core.model;

/**
 * Static tables read by GameScreen and the engine. Picture and region numbers name the
 * placeholder sheets under /data/pic/; every picture is blank, so the numbers only fix sizes and
 * places.
 */
public class GameData {
	/**
	 * Per layout, segments of 5 shorts: picture, region, dx, dy, transform. A frame of a layout is
	 * partsPerFrame[layout] consecutive segments. Layout 0 is the player (picture 6, swapped to 7,
	 * 8 or 9 by updateStagePictures), 1 the rider of the intro, 2 soldiers, 3 generals.
	 */
	public static short[][] partLayouts = { figure(6, 4, 10), { 29, 0, -20, -54, 0, 30, 0, -10, -78, 0, 31, 0, -15, -70, 0,
			29, 1, -20, -52, 0, 30, 1, -10, -76, 0, 31, 1, -15, -68, 0 }, figure(1, 5, 10), figure(10, 5, 10),
			single(13, 4, -10, -40), single(3, 16, -20, -60), single(22, 16, -18, -28), single(24, 16, -10, -60),
			single(15, 8, -15, -45) };
	/** Layouts 4 hit spark, 5 tree, 6 bush, 7 rain, 8 skill effect have one part a frame. */
	public static byte[] partsPerFrame = { 2, 3, 2, 2, 1, 1, 1, 1, 1 };

	// one part a frame; frame f uses region f of the picture
	private static short[] single(int picture, int frames, int dx, int dy) {
		// Each frame is one five-short part, so frame f starts at f * 5; single(24, 16, -10, -60)
		// gives layout 7 sixteen frames, 80 shorts, all at offset (-10, -60) with transform 0.
		short[] parts = new short[frames * 5];
		for (int f = 0; f < frames; f++) {
			// Region f of the picture is frame f; the offset and transform are the same in every
			// frame.
			short[] frame = { (short) picture, (short) f, (short) dx, (short) dy, 0 };
			System.arraycopy(frame, 0, parts, f * 5, 5);
		}
		return parts;
	}

	// two parts per frame: the body, then the armour over it; frame f uses region f of both
	private static short[] figure(int body, int armour, int frames) {
		// Ten shorts a frame, body at (-12, -40) and armour at (-10, -34), which is why
		// partsPerFrame is 2 for the figure layouts 0, 2 and 3; frame f starts at f * 10.
		short[] parts = new short[frames * 10];
		for (int f = 0; f < frames; f++) {
			short[] frame = { (short) body, (short) f, -12, -40, 0, (short) armour, (short) f, -10, -34, 0 };
			System.arraycopy(frame, 0, parts, f * 10, 10);
		}
		return parts;
	}

	/**
	 * Cards 0 to 49 as runs of cardParts from cardRanges[card] to cardRanges[card + 1], five shorts
	 * a part: picture, region (an image of its own for cards 9 to 17), dx, dy, transform. Cards 22
	 * to 30 are not drawn: their parts give the minimap position (dx, dy) of each map of area 0 to 8.
	 */
	public static short[] cardRanges = new short[51];
	/**
	 * A card c is cardParts from cardRanges[c] up to cardRanges[c + 1]; cards given no entry below
	 * get an empty run.
	 */
	public static short[] cardParts;

	static {
		// Cards left null take no room; the packing passes below treat them as length 0.
		short[][] cards = new short[50][];
		cards[0] = new short[] { 42, 40, 0, 0, 0 };
		cards[2] = new short[] { 42, 0, -50, 36, 0 };
		cards[4] = new short[] { 12, 5, -10, -12, 0 };
		cards[5] = new short[] { 12, 6, -10, -12, 0 };
		cards[6] = new short[] { 42, 41, 0, 80, 0 };
		for (int k = 0; k < 9; k++) {
			// Each card of 9 to 17 sits 10 further back than the one before: card 9 at (100, 150),
			// card 13 at (60, 110), card 17 at (20, 70).
			cards[9 + k] = new short[] { 27, (short) k, (short) (100 - k * 10), (short) (150 - k * 10), 0 };
		}
		cards[18] = new short[] { 35, 10, -160, 264, 0 };
		cards[19] = new short[] { 35, 11, -160, 264, 0 };
		cards[20] = new short[] { 35, 12, -204, 264, 0 };
		cards[21] = new short[] { 35, 13, -204, 264, 0 };
		for (int area = 0; area < 9; area++) {
			// Six maps of five shorts, 30 shorts per area; refreshMap finds map m of area a at
			// cardRanges[22 + a] + m * 5 and reads dx and dy from it.
			cards[22 + area] = new short[30];
			for (int map = 0; map < 6; map++) {
				// x steps 38 per map from 20; y drops 16 in a cycle of three shifted by the area.
				// Area 1, map 1 gives (58, 300 - 2 * 16) = (58, 268); area 0, map 0 gives (20,
				// 300).
				short[] place = { 39, 0, (short) (20 + map * 38), (short) (300 - (map + area) % 3 * 16), 0 };
				System.arraycopy(place, 0, cards[22 + area], map * 5, 5);
			}
		}
		cards[31] = new short[] { 33, 19, -64, 153, 0 };
		// Five parts of picture 42, regions 0 to 4, stacked 14 apart from y 100 down to 156.
		cards[32] = new short[] { 42, 0, -70, 100, 0, 42, 1, -70, 114, 0, 42, 2, -70, 128, 0, 42, 3, -70, 142, 0, 42,
				4, -70, 156, 0 };
		cards[33] = new short[] { 42, 42, 0, 140, 0 };
		for (int k = 0; k < 4; k++) {
			// Cards 36 to 39 take regions 0 to 3 of picture 43, all at (-60, -60).
			cards[36 + k] = new short[] { 43, (short) k, -60, -60, 0 };
		}
		for (int k = 0; k < 8; k++) {
			// Cards 40 to 47 take regions 40 to 47 of picture 42, all at (0, -100).
			cards[40 + k] = new short[] { 42, (short) (40 + k), 0, -100, 0 };
		}
		// First pass: each card's start is the running total of the shorts before it. Cards 0, 2,
		// 4, 5 and 6 hold five shorts each, so cards 7, 8 and 9 all start at 25.
		int size = 0;
		for (int k = 0; k < 50; k++) {
			cardRanges[k] = (short) size;
			size += cards[k] == null ? 0 : cards[k].length;
		}
		// Entry 50 closes the last card's run; the total here is 455 shorts, well inside the short
		// type of cardRanges.
		cardRanges[50] = (short) size;
		cardParts = new short[size];
		for (int k = 0; k < 50; k++) {
			if (cards[k] != null) {
				// Second pass copies each card to its start; null cards are skipped, matching the
				// zero length the first pass gave them.
				System.arraycopy(cards[k], 0, cardParts, cardRanges[k], cards[k].length);
			}
		}
	}

	/**
	 * Tile frame sizes (width, height) shared by the tileset pictures 28, 37 and 38: 0 a backdrop
	 * block, 1 ground, 2 sky, 3 a rock.
	 */
	public static short[] tileSizes = { 160, 160, 120, 80, 120, 150, 40, 60 };
	/**
	 * Tiles of groups 0 to 5 (one map each) and 6 (the intro strip), four shorts a tile: x, y,
	 * frame, 0. groupRanges holds a start and end tile per layer, five layers per group.
	 */
	public static short[] groupRanges = new short[70];
	/**
	 * Four shorts a tile: x, y, frame, and a fourth that tile never writes and so stays 0. Group
	 * g, layer l runs from tile groupRanges[g * 10 + l * 2] up to groupRanges[g * 10 + l * 2 + 1];
	 * the ranges count tiles, so tile t starts at short t * 4.
	 */
	public static short[] tileData;
	/** Width of the maps of groups 0 to 5 in pixels. */
	public static short[] mapWidths = { 480, 720, 720, 960, 720, 960 };

	static {
		// Scratch room for 256 tiles; the six maps and the intro strip come to 145, and only those
		// are copied out at the end.
		short[] tiles = new short[1024];
		int n = 0;
		for (int group = 0; group < 6; group++) {
			int width = mapWidths[group];
			for (int layer = 0; layer < 5; layer++) {
				// The layer's start is written before its tiles and its end after them, so a layer
				// that adds no tile gets start equal to end.
				groupRanges[group * 10 + layer * 2] = (short) n;
				// The layer < 3 test sits in the loop condition, so layers 3 and 4 skip the
				// 120-pixel sweep: layer 3 stays empty and layer 4 gets only the rock below. Group
				// 0, 480 wide, sweeps x = 0, 120, 240, 360.
				for (int x = 0; layer < 3 && x < width; x += 120) {
					// layer 0 sky, layer 1 the ground in two rows, layer 2 a rock every 240 pixels
					if (layer == 0) {
						n = tile(tiles, n, x, 0, 2);
					} else if (layer == 1) {
						n = tile(tiles, n, x, 150, 1);
						// Frame 1 is 80 high, so the ground row at y 150 ends exactly where the
						// row at 230 begins.
						n = tile(tiles, n, x, 230, 1);
					} else if ((x / 120 + group) % 2 == 0) {
						// Rocks fall on every other column, shifted by the group's parity: group 0
						// puts them at x 40 and 280, group 1 at 160, 400 and 640.
						n = tile(tiles, n, x + 40, 170, 3);
					}
				}
				if (layer == 4) {
					// One rock a third of the way along, at y 270; for group 0, 480 wide, that is
					// x 160.
					n = tile(tiles, n, width / 3, 270, 3);
				}
				groupRanges[group * 10 + layer * 2 + 1] = (short) n;
			}
		}
		// Group 6 starts at entry 60: six frame-0 blocks, 160 apart from x 0 to 800, covering 960
		// pixels.
		groupRanges[60] = (short) n;
		for (int x = 0; x < 960; x += 160) {
			n = tile(tiles, n, x, 0, 0);
		}
		// Entries 62 to 69, the other layers of group 6, are all set to n, which leaves those
		// layers empty.
		groupRanges[61] = (short) n;
		for (int k = 62; k < 70; k++) {
			groupRanges[k] = (short) n;
		}
		// Trims the buffer to the tiles written: 145 tiles, 580 shorts.
		tileData = new short[n * 4];
		System.arraycopy(tiles, 0, tileData, 0, n * 4);
	}

	/**
	 * Writes one tile at index n and returns the next free index, so callers must thread n through
	 * every call.
	 */
	private static int tile(short[] tiles, int n, int x, int y, int frame) {
		tiles[n * 4] = (short) x;
		tiles[n * 4 + 1] = (short) y;
		tiles[n * 4 + 2] = (short) frame;
		return n + 1;
	}

	/**
	 * Items: 0 to 8 weapons, 9 to 17 armor, 18 to 26 mounts, 27 to 31 skills, 32 to 40
	 * consumables whose type is their own id (32 strength, 33 30% life, 34 50% life, 35 full life,
	 * 36 a revive, 37 to 40 experience). Icons are regions of picture 21.
	 */
	public static String[] itemNames = { "Ki\u00ea\u0301m s\u0103\u0301t", "Gia\u0301o da\u0300i", "Th\u01b0\u01a1ng ba\u0323c", "\u0110a\u0323i \u0111ao", "Song ki\u00ea\u0301m",
			"Th\u01b0\u01a1ng r\u00f4\u0300ng", "Ki\u0301ch ph\u01b0\u01a1ng thi\u00ean", "\u0110ao thanh long", "Th\u01b0\u01a1ng h\u00f4\u0309 \u0111\u00e2\u0300u", "A\u0301o va\u0309i", "Gia\u0301p da", "Gia\u0301p s\u0103\u0301t",
			"Gia\u0301p ba\u0323c", "Gia\u0301p va\u0309y", "Gia\u0301p h\u00f4\u0309", "Gia\u0301p r\u00f4\u0300ng", "Gia\u0301p va\u0300ng", "Gia\u0301p th\u00e2\u0300n", "Ng\u01b0\u0323a n\u00e2u", "Ng\u01b0\u0323a \u0111en",
			"Ng\u01b0\u0323a tr\u0103\u0301ng", "Ng\u01b0\u0323a T\u00e2y L\u01b0\u01a1ng", "Ng\u01b0\u0323a chi\u00ea\u0301n", "Tuy\u00ea\u0323t a\u0309nh", "\u0110i\u0301ch l\u01b0", "Tra\u0309o hoa\u0300ng phi \u0111i\u00ea\u0323n", "Xi\u0301ch th\u00f4\u0301",
			"Cu\u00f4\u0300ng phong", "L\u00f4i \u0111i\u00ea\u0323n", "Ho\u0309a long", "B\u0103ng ti\u00ea\u0303n", "Phong v\u00e2n", "S\u01b0\u0301c ma\u0323nh", "Ba\u0301nh bao", "R\u01b0\u01a1\u0323u thu\u00f4\u0301c",
			"Ti\u00ean \u0111an", "H\u00f4\u0300i sinh", "Sa\u0301ch nho\u0309", "Binh th\u01b0", "Binh pha\u0301p", "Thi\u00ean th\u01b0" };
	/**
	 * One region of picture 21 per item id, in the same order as itemNames and itemTypes; all
	 * three tables hold 41 entries and must keep the same length.
	 */
	public static byte[] itemIcons = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21,
			22, 23, 24, 25, 26, 45, 52, 53, 68, 69, 74, 76, 77, 78, 54, 48, 79, 49, 61 };
	/**
	 * 0 weapon, 1 armor, 2 mount, 3 skill; each consumable has its own id as its type, so
	 * GameEngine.useItem branches on the type alone, and setReward takes rewardKind from here.
	 */
	public static byte[] itemTypes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2,
			3, 3, 3, 3, 3, 32, 33, 34, 35, 36, 37, 38, 39, 40 };

	/** 0 is the player; the others are the generals met in the stages and the challenge. */
	public static String[] heroNames = { "Ma\u0303 Si\u00eau", "Ta\u0300o Tha\u0301o", "H\u01b0\u0301a Ch\u01b0\u0309", "\u0110i\u00ea\u0309n Vi", "Ha\u0323 H\u00e2\u0300u \u0110\u00f4n", "Ha\u0323 H\u00e2\u0300u Uy\u00ean",
			"Tr\u01b0\u01a1ng Li\u00eau", "T\u01b0\u0300 Hoa\u0309ng", "Tr\u01b0\u01a1ng Ca\u0301p", "Ta\u0300o Nh\u00e2n", "Ta\u0300o H\u00f4\u0300ng", "Vu C\u00e2\u0301m", "Nha\u0323c Ti\u00ea\u0301n", "Ly\u0301 \u0110i\u00ea\u0309n",
			"Ba\u0300ng \u0110\u01b0\u0301c", "Ha\u0300n Toa\u0323i", "Di\u00eam Ha\u0300nh", "Ta\u0300o Ch\u01b0\u01a1ng", "H\u01b0\u0301a Du", "Tu\u00e2n Du", "Qua\u0301ch Gia", "T\u01b0 Ma\u0303 Y\u0301" };
	/** Portrait region in picture 36 of each hero. */
	public static byte[] portraits = { 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
			41, 42 };
	/** The units shown on the side card of the menu screens. */
	public static Unit[] cardUnits = new Unit[13];

	static {
		// Each card unit whose index is a multiple of 3 (0, 3, 6, 9, 12) is built with 0 in place
		// of i, the others with i; GameEngine's commanders list starts out holding cardUnits[1].
		for (int i = 0; i < cardUnits.length; i++) {
			cardUnits[i] = new Unit(i % 3 == 0 ? 0 : i, 3, 0, 0, 100);
		}
	}

	/** Ten lines a page; pages 5 to 8 draw icons beside lines 0, 2, 4, 6 and 8. */
	public static String[] helpLines = { "Phi\u0301m 4, 6: \u0111i tra\u0301i, \u0111i pha\u0309i", "Phi\u0301m 5: t\u00e2\u0301n c\u00f4ng",
			"Phi\u0301m 5+5+5: \u0111a\u0301nh li\u00ean hoa\u0300n", "Phi\u0301m 3: tuy\u00ea\u0323t chi\u00eau", "Phi\u0301m 9: phe\u0301p thu\u00e2\u0323t cao nh\u00e2\u0301t",
			"Phi\u0301m 7: l\u00ean, xu\u00f4\u0301ng ng\u01b0\u0323a", "Phi\u0301m 1: xem ba\u0309n \u0111\u00f4\u0300", "Phi\u0301m 0: bo\u0309 qua, ti\u00ea\u0301p tu\u0323c", "Phi\u0301m tra\u0301i: menu chi\u00ea\u0301n tr\u01b0\u01a1\u0300ng",
			"Phi\u0301m pha\u0309i: ta\u0323m d\u01b0\u0300ng", "M\u00f4\u0303i \u0111o\u0300n tru\u0301ng t\u0103ng li\u00ean ki\u0301ch", "Li\u00ean ki\u0301ch da\u0300i thi\u0300 \u0111a\u0301nh ma\u0323nh", "\u0110a\u0301nh tru\u0301ng t\u0103ng n\u00f4\u0323 khi\u0301",
			"N\u00f4\u0323 khi\u0301 \u0111\u00e2\u0300y thi\u0300 t\u0103ng khi\u0301 phe\u0301p", "Khi\u0301 phe\u0301p \u0111\u00e2\u0300y: nh\u00e2\u0301n phi\u0301m 9", "Chi\u0301 ma\u0323ng g\u00e2y g\u00e2\u0301p \u0111\u00f4i sa\u0301t th\u01b0\u01a1ng",
			"Pho\u0300ng thu\u0309 gia\u0309m sa\u0301t th\u01b0\u01a1ng", "H\u00ea\u0301t ma\u0301u thi\u0300 thua giai \u0111oa\u0323n", "Co\u0300n h\u00f4\u0300i sinh thi\u0300 s\u00f4\u0301ng la\u0323i",
			"Ha\u0323 t\u01b0\u01a1\u0301ng \u0111i\u0323ch \u0111\u00ea\u0309 qua a\u0309i", "Gi\u00ea\u0301t \u0111i\u0323ch \u0111\u01b0\u01a1\u0323c kinh nghi\u00ea\u0323m", "\u0110u\u0309 kinh nghi\u00ea\u0323m thi\u0300 l\u00ean c\u00e2\u0301p",
			"L\u00ean c\u00e2\u0301p t\u0103ng t\u00e2\u0301n c\u00f4ng", "L\u00ean c\u00e2\u0301p t\u0103ng pho\u0300ng thu\u0309", "L\u00ean c\u00e2\u0301p t\u0103ng cu\u00f4\u0323c s\u00f4\u0301ng", "Vu\u0303 khi\u0301 t\u0103ng t\u00e2\u0301n c\u00f4ng",
			"A\u0301o gia\u0301p t\u0103ng pho\u0300ng thu\u0309", "A\u0301o gia\u0301p t\u0103ng cu\u00f4\u0323c s\u00f4\u0301ng", "Ng\u01b0\u0323a t\u0103ng pho\u0300ng thu\u0309", "Ng\u01b0\u0323a giu\u0301p \u0111i nhanh h\u01a1n",
			"M\u00f4\u0303i giai \u0111oa\u0323n co\u0301 nhi\u00ea\u0323m vu\u0323", "Nh\u00e2\u0323n nhi\u00ea\u0323m vu\u0323 \u0111\u00ea\u0309 b\u0103\u0301t \u0111\u00e2\u0300u", "\u0110\u00ea\u0301m s\u00f4\u0301 \u0111i\u0323ch \u0111a\u0303 gi\u00ea\u0301t", "Gi\u00ea\u0301t t\u00e2\u0301t ca\u0309 ke\u0309 thu\u0300",
			"Co\u0301 nhi\u00ea\u0323m vu\u0323 ti\u0301nh gi\u01a1\u0300", "H\u00ea\u0301t gi\u01a1\u0300 la\u0300 thua", "Xong nhi\u00ea\u0323m vu\u0323 co\u0301 th\u01b0\u01a1\u0309ng", "Th\u01b0\u01a1\u0309ng v\u00e2\u0323t ph\u00e2\u0309m ho\u0103\u0323c kinh nghi\u00ea\u0323m",
			"Cu\u00f4\u0301i giai \u0111oa\u0323n co\u0301 \u0111a\u0301nh gia\u0301", "Qua h\u00ea\u0301t giai \u0111oa\u0323n la\u0300 th\u0103\u0301ng tr\u00e2\u0323n", "Phi\u0301m 1 m\u01a1\u0309 ba\u0309n \u0111\u00f4\u0300 khu v\u01b0\u0323c",
			"Ba\u0309n \u0111\u00f4\u0300 chi\u0309 n\u01a1i co\u0301 nhi\u00ea\u0323m vu\u0323", "Ba\u0309n \u0111\u00f4\u0300 chi\u0309 n\u01a1i co\u0301 t\u01b0\u01a1\u0301ng \u0111i\u0323ch", "Tra\u0301i, pha\u0309i cho\u0323n nha\u0303n t\u00ean",
			"Nha\u0303n t\u00ean cho bi\u00ea\u0301t ai la\u0300 ai", "Phi\u0301m 1 l\u00e2\u0300n n\u01b0\u0303a \u0111o\u0301ng ba\u0309n \u0111\u00f4\u0300", "M\u01a1\u0309 ba\u0309n \u0111\u00f4\u0300, phi\u0301m 5 xem nhi\u00ea\u0323m vu\u0323",
			"Khu v\u01b0\u0323c \u0111a\u0303 qua co\u0301 \u0111a\u0301nh d\u00e2\u0301u", "Doanh tra\u0323i la\u0300 n\u01a1i b\u0103\u0301t \u0111\u00e2\u0300u", "Nh\u01a1\u0301 xem ba\u0309n \u0111\u00f4\u0300 khi la\u0323c \u0111\u01b0\u01a1\u0300ng",
			"V\u00e2\u0323t ph\u00e2\u0309m r\u01a1i ra khi gi\u00ea\u0301t \u0111i\u0323ch", "", "S\u01b0\u0301c ma\u0323nh: t\u0103ng t\u00e2\u0301n c\u00f4ng", "", "Ba\u0301nh bao: th\u00eam 30% ma\u0301u", "",
			"R\u01b0\u01a1\u0323u thu\u00f4\u0301c: th\u00eam 50% ma\u0301u", "", "Nh\u0103\u0323t ngay khi r\u01a1i ra", "",
			"Cu\u00f4\u0300ng phong: gio\u0301 cu\u00f4\u0301n quanh mi\u0300nh", "", "L\u00f4i \u0111i\u00ea\u0323n: se\u0301t \u0111a\u0301nh ke\u0309 thu\u0300", "", "B\u0103ng ti\u00ea\u0303n: b\u0103\u0301n xa", "",
			"Ho\u0309a long: l\u01b0\u0309a thi\u00eau phi\u0301a tr\u01b0\u01a1\u0301c", "", "Phi\u0301m 3 sau 0-3 \u0111o\u0300n \u0111a\u0301nh", "M\u00f4\u0303i \u0111o\u0300n kha\u0301c m\u00f4\u0323t chi\u00eau",
			"Kinh nghi\u00ea\u0323m r\u01a1i ra khi gi\u00ea\u0301t \u0111i\u0323ch", "", "Ca\u0300ng nhi\u00ea\u0300u \u0111i\u0323ch ca\u0300ng nhi\u00ea\u0300u", "", "T\u01b0\u01a1\u0301ng \u0111i\u0323ch cho nhi\u00ea\u0300u h\u01a1n", "",
			"\u0110u\u0309 kinh nghi\u00ea\u0323m thi\u0300 l\u00ean c\u00e2\u0301p", "", "Thi\u00ean th\u01b0: r\u00e2\u0301t nhi\u00ea\u0300u kinh nghi\u00ea\u0323m", "", "H\u00f4\u0300i sinh: s\u00f4\u0301ng la\u0323i m\u00f4\u0323t l\u00e2\u0300n", "",
			"Ti\u00ean \u0111an: h\u00f4\u0300i \u0111\u00e2\u0300y ma\u0301u", "", "Sa\u0301ch nho\u0309: i\u0301t kinh nghi\u00ea\u0323m", "", "Binh th\u01b0: th\u00eam kinh nghi\u00ea\u0323m", "",
			"Binh pha\u0301p: nhi\u00ea\u0300u kinh nghi\u00ea\u0323m", "" };

	/**
	 * Dialogs by type (0 phase start, 1 a general arrives, 2 the big briefing): each entry is a
	 * line of dialogTexts, drawn at the top with the speaker's portrait when it is 0 or negative.
	 */
	public static short[][] dialogIndex = { { 1, -2 }, { -3, 4 }, { 6 } };
	/**
	 * GameEngine.dialogKey steps dialogLine through dialogIndex[dialogType], so a type's number of
	 * entries, not this array's length, sets how many lines its dialog has.
	 */
	public static String[] dialogTexts = { "", "Qu\u00e2n Ta\u0300o \u0111a\u0303 \u0111\u00ea\u0301n, chu\u00e2\u0309n bi\u0323 ra tr\u00e2\u0323n!", "Theo ta, gi\u00ea\u0301t h\u00ea\u0301t qu\u00e2n gi\u0103\u0323c!",
			"Ke\u0309 na\u0300o da\u0301m ca\u0309n \u0111\u01b0\u01a1\u0300ng ta?", "T\u01b0\u01a1\u0301ng gi\u0103\u0323c \u0111a\u0303 xu\u00e2\u0301t hi\u00ea\u0323n!", "",
			"Ta\u0300o Tha\u0301o ha\u0323i cha ta.|T\u00e2y L\u01b0\u01a1ng kh\u01a1\u0309i binh,|pha\u0301 ti\u00ean phong Ta\u0300o!" };
	/**
	 * 0 the objective's title and 1 its description, set by the engine for each objective; 4 the
	 * counter's label. 2 and 3 are not read.
	 */
	public static String[] questTexts = { "\u0110a\u0301nh tan ti\u00ean phong", "Gi\u00ea\u0301t qu\u00e2n \u0111i\u0323ch trong khu v\u01b0\u0323c r\u00f4\u0300i ha\u0323 t\u01b0\u01a1\u0301ng \u0111i\u0323ch.",
			"", "", "\u0110a\u0303 gi\u00ea\u0301t: " };

	/**
	 * Eight stages; the length bounds the stage-select cursor and marks the last stage, after
	 * whose victory victoryKey goes to the credits.
	 */
	public static String[] stageNames = { "Kh\u01a1\u0309i binh T\u00e2y L\u01b0\u01a1ng", "Tr\u00e2\u0323n Tr\u01b0\u01a1\u0300ng An", "Tr\u00e2\u0323n \u0110\u00f4\u0300ng Quan", "Qua s\u00f4ng Vi\u0323",
			"Tr\u00e2\u0323n Ky\u0301 Tha\u0300nh", "Tr\u00e2\u0323n Li\u0323ch Tha\u0300nh", "Tr\u00e2\u0323n Ha\u0301n Trung", "V\u00ea\u0300 v\u01a1\u0301i nha\u0300 Thu\u0323c" };
	/**
	 * One text per stage, in stageNames order.
	 */
	public static String[] stageTexts = { "Ta\u0300o Tha\u0301o ha\u0323i cha, Ma\u0303 Si\u00eau kh\u01a1\u0309i binh.", "Qu\u00e2n T\u00e2y L\u01b0\u01a1ng ti\u00ea\u0301n v\u00ea\u0300 Tr\u01b0\u01a1\u0300ng An.",
			"\u0110\u00f4\u0300ng Quan hi\u00ea\u0309m tr\u01a1\u0309, qu\u00e2n Ta\u0300o gi\u01b0\u0303 ch\u0103\u0323t. Pha\u0309i pha\u0301 c\u01b0\u0309a a\u0309i, \u0111a\u0301nh lui Ta\u0300o H\u00f4\u0300ng va\u0300 T\u01b0\u0300 Hoa\u0309ng tr\u01b0\u01a1\u0301c khi vi\u00ea\u0323n binh t\u01a1\u0301i.",
			"Qua s\u00f4ng Vi\u0323, c\u00e2\u0309n th\u00e2\u0323n phu\u0323c binh.", "Ky\u0301 Tha\u0300nh bi\u0323 v\u00e2y, pha\u0309i pha\u0301 vo\u0300ng v\u00e2y.", "\u0110a\u0301nh va\u0300o Li\u0323ch Tha\u0300nh.",
			"Ha\u0301n Trung nguy c\u00e2\u0301p, t\u01b0\u01a1\u0301ng Ta\u0300o ke\u0301o \u0111\u00ea\u0301n.", "Tr\u00e2\u0323n cu\u00f4\u0301i, v\u00ea\u0300 v\u01a1\u0301i nha\u0300 Thu\u0323c." };
	/** The maps, by tile group. */
	public static String[] phaseNames = { "Doanh tra\u0323i", "\u0110\u01b0\u01a1\u0300ng nu\u0301i", "R\u01b0\u0300ng r\u00e2\u0323m", "B\u01a1\u0300 s\u00f4ng", "C\u00f4\u0309ng tha\u0300nh", "Trong tha\u0300nh" };
	/**
	 * The length is the pursuit count that pursuitOf and pursuitKey loop over, so it must match
	 * the rows of pursuitData.
	 */
	public static String[] pursuitNames = { "Truy ki\u0301ch H\u01b0\u0301a Ch\u01b0\u0309", "Truy ki\u0301ch Ta\u0300o H\u00f4\u0300ng", "Truy ki\u0301ch T\u01b0\u0300 Hoa\u0309ng",
			"Truy ki\u0301ch Ha\u0323 H\u00e2\u0300u Uy\u00ean", "Truy ki\u0301ch Tr\u01b0\u01a1ng Ca\u0301p" };
	/** Per pursuit: the stage that must be cleared, thumbnail in picture 41, map, general. */
	public static byte[] pursuitData = { 1, 8, 1, 2, 2, 9, 3, 10, 3, 10, 2, 7, 4, 11, 4, 5, 6, 12, 5, 8 };
	/**
	 * Entries per pursuit in pursuitData; pursuit 2 reads required stage pursuitData[8] = 3,
	 * thumbnail 10, map 2 and general 7.
	 */
	public static int pursuitStride = 4;
	/** Texts of the animated popups, by popupType. */
	public static String[] popupTexts = { "", "", "", "", "", "", "", "Hoa\u0300n tha\u0300nh nhi\u00ea\u0323m vu\u0323!", "", "",
			"Ba\u0309n \u0111\u00f4\u0300 khu v\u01b0\u0323c", "Giai \u0111oa\u0323n th\u00e2\u0301t ba\u0323i", "T\u01b0\u01a1\u0301ng \u0111i\u0323ch xu\u00e2\u0301t hi\u00ea\u0323n", "L\u00ean c\u00e2\u0301p!", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "Pha\u0301 vo\u0300ng v\u00e2y!", "" };
	/**
	 * GameEngine.refreshMap writes 0 and 1 as the first value of its two tags, matching the first
	 * two names here.
	 */
	public static String[] tagNames = { "Ma\u0303 Si\u00eau", "T\u01b0\u01a1\u0301ng \u0111i\u0323ch", "Doanh tra\u0323i" };
	/**
	 * One text per tag, in tagNames order.
	 */
	public static String[] tagTexts = { "Ma\u0303 Si\u00eau, t\u01b0\u01a1\u0301ng T\u00e2y L\u01b0\u01a1ng. Tra\u0301i, pha\u0309i \u0111\u00ea\u0309 cho\u0323n nha\u0303n kha\u0301c.",
			"T\u01b0\u01a1\u0301ng \u0111i\u0323ch. Ha\u0323 t\u01b0\u01a1\u0301ng na\u0300y \u0111\u00ea\u0309 qua a\u0309i.", "Doanh tra\u0323i, n\u01a1i b\u0103\u0301t \u0111\u00e2\u0300u giai \u0111oa\u0323n." };
	/** Attack, defense and life of each level. */
	public static short[] levelStats;
	/**
	 * Level L's attack, defense and life sit at L * 3, L * 3 + 1 and L * 3 + 2.
	 */
	public static int levelStatStride = 3;
	/** Experience needed to reach each level from 0. */
	public static int[] levelExp;

	static {
		// Thirty levels by formula: attack 20 + 6L, defense 5 + 3L, life 200 + 40L; level 4 gives
		// 44, 17 and 360.
		levelStats = new short[30 * levelStatStride];
		levelExp = new int[30];
		for (int level = 0; level < 30; level++) {
			levelStats[level * 3] = (short) (20 + level * 6);
			levelStats[level * 3 + 1] = (short) (5 + level * 3);
			levelStats[level * 3 + 2] = (short) (200 + level * 40);
			// Experience 50L² + 100L: level 1 needs 150, level 2 400, level 3 750, level 29 44950,
			// each gap 100 wider than the last.
			levelExp[level] = level * level * 50 + level * 100;
		}
	}

	/** The maps (tile groups) of each stage's phases. */
	public static byte[][] stagePhases = { { 0, 1, 2 }, { 0, 2, 3 }, { 0, 3, 4 }, { 1, 3, 5 }, { 0, 2, 4, 5 },
			{ 1, 2, 4, 5 }, { 0, 1, 3, 5 }, { 2, 3, 4, 5 } };
	/** Terrain of each stage, as updateStagePictures takes it. */
	public static byte[] stageTerrains = { 0, 1, 2, 3, 4, 5, 6, 7 };
	/** 1 where rain falls over the stage's maps. */
	public static byte[] stageWeather = { 0, 0, 0, 1, 0, 0, 0, 1 };
	/**
	 * Scenery of each map: entries of layer (0 under the fighters, 1 over them), layout, frame, x,
	 * y.
	 */
	public static short[][] scenery = { { 0, 5, 0, 60, 230, 0, 5, 1, 300, 230, 1, 6, 0, 200, 300 },
			{ 0, 5, 2, 100, 230, 0, 5, 3, 400, 230, 0, 5, 2, 650, 230, 1, 6, 1, 500, 300 },
			{ 0, 5, 4, 80, 230, 0, 5, 5, 260, 230, 0, 5, 4, 440, 230, 0, 5, 5, 620, 230, 1, 6, 2, 350, 300 },
			{ 0, 5, 6, 150, 230, 0, 5, 7, 600, 230, 1, 6, 3, 300, 300, 1, 6, 3, 800, 300 },
			{ 0, 5, 8, 200, 230, 0, 5, 9, 520, 230, 1, 6, 4, 100, 300 },
			{ 0, 5, 10, 120, 230, 0, 5, 11, 480, 230, 0, 5, 10, 840, 230, 1, 6, 5, 650, 300 } };
	/**
	 * Objectives: steps of kind (0 kills counted up to goal, 1 every enemy of the phase beaten),
	 * goal, and seconds to do it in or -1. Phase p of a stage takes objective p % 3; the last is
	 * the pursuit's.
	 */
	public static short[][][] quests = { { { 0, 6, -1 }, { 1, 0, -1 } }, { { 1, 0, 90 } }, { { 0, 4, -1 }, { 1, 0, 120 } },
			{ { 1, 0, 60 } } };
	/** Title and description of each objective. */
	public static String[] questInfo = { "\u0110a\u0301nh tan ti\u00ean phong", "Gi\u00ea\u0301t 6 qu\u00e2n r\u00f4\u0300i ha\u0323 h\u00ea\u0301t.",
			"Pha\u0301 vo\u0300ng v\u00e2y", "Ha\u0323 h\u00ea\u0301t \u0111i\u0323ch trong 90 gi\u00e2y.", "Che\u0301m t\u01b0\u01a1\u0301ng \u0111oa\u0323t c\u01a1\u0300",
			"Gi\u00ea\u0301t 4 qu\u00e2n, ha\u0323 h\u00ea\u0301t trong 120 gi\u00e2y.", "Truy ki\u0301ch", "Ha\u0323 t\u01b0\u01a1\u0301ng \u0111i\u0323ch trong 60 gi\u00e2y." };
	/** The level (from 0) that the duel challenge needs. */
	public static int challengeLevel = 2;
	/** Stages playable without the shop's item 0. */
	public static int freeStages = 2;
	/** Number and text of the shop's messages. */
	public static String smsNumber = "8700";
	/**
	 * GameEngine.sendMessage appends the shop item's index to this text, so item 2's message is
	 * this text followed by 2.
	 */
	public static String smsText = "GAME ";

	/** Messages a purchase of each shop item takes. */
	public static byte[] smsCounts = { 2, 2, 1, 1, 1 };
}
