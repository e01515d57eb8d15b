/*
 * Builds, entirely from code, the binary layout files for each screen, the atlas images their
 * rectangles are cut from, and the stage.d table of ints. Each builder method opens a file with
 * beg and records anims of solid or measure-only rectangles, plus optional menu records, then
 * registers a Spec with end. Records are deduplicated across all files in one shared list. pack
 * then lays out, slot by slot, every record drawn from that slot, writes the atlas and fills pos.
 * Only after that can build turn each Spec into bytes, because its collection tables read those
 * atlas positions.
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the Loader layout files (m.n, a.l ... h.l), the atlases img/b.png ... img/j.png and stage.d
 * into src/main/assets. Run from the project root: java tools/Layouts.java
 * A part is {collection type, record, x, y}. Records are solid rectangles {w, h, colour}; a colour
 * of -1 is a measure-only record (type 0: read for its size, never drawn, no atlas space). Each file
 * draws its parts with a type whose image holds only the records drawn from it. A button that the
 * code draws without a text gets its word on its face (w, btn).
 */
public class Layouts {
	static final String OUT = "src/main/assets/";
	static final int BG = 0x1f3b4d, PA = 0xe3cf9c, DP = 0x4a3423, FE = 0x8b5a2b, FC = 0x5c3a1a, FF = 0xe9d8a6,
		BT = 0x2e6da4, BP = 0x6fb0e8, GR = 0x5a5a5a, BK = 0x9e2b25, BKP = 0xe0605a, GN = 0x2e8b57, GNP = 0x5ccb8a,
		GD = 0xe8b923, HL = 0xf2e394, AR = 0xffd54f, W = 0xffffff, DK = 0x222222, MID = 0x3b4a5a, BOY = 0x3d7dca, GIRL = 0xc2477f;
	/**
	 * Palettes picked by index: gem kinds, totems, bonuses, upgrades and hidden-object kinds.
	 */
	static final int[] GEM = {0xd62828, 0xf77f00, 0xfce44d, 0x2a9d3f, 0x1d6fd8, 0x8338ec, 0x06b6d4},
		TOTEM = {0x2356a8, 0xb22a2a, 0xd2691e, 0xe8e8e8, 0x2e8b3e, 0xd4b106, 0x7b3fb5},
		BONUS = {0xe76f51, 0xf4a261, 0x2a9d8f, 0xe9c46a, 0x90be6d, 0x577590}, UPGR = {0xbc6c25, 0x6d597a, 0x355070},
		OBJ = {0xff006e, 0xffbe0b, 0x3a86ff, 0x8ac926, 0xffffff};
	// regions the code reads straight from slots 4-6: slot, x, y, w, h, colour
	static final int[][] PINS = {{6, 446, 524, 69, 72, GD}, {6, 32, 672, 106, 55, BT}, {6, 458, 672, 41, 45, W},
		{6, 678, 672, 42, 45, AR}, {6, 6, 950, 106, 55, GN}, {6, 125, 950, 41, 45, W}, {6, 174, 950, 42, 45, AR},
		{6, 223, 950, 106, 55, GR}, {6, 683, 730, 49, 39, 0x7fd1ae}, {6, 88, 524, 66, 77, 0xf4a261},
		{6, 371, 524, 73, 77, 0x90be6d}, {6, 156, 524, 60, 76, 0xe76f51}, {6, 977, 282, 44, 11, 0x9be7ff},
		{4, 67, 468, 76, 68, 0x6b8e4e}, {4, 161, 604, 56, 53, 0x7fd1ae}, {4, 522, 541, 57, 56, GD},
		{5, 695, 180, 63, 51, 0xd4a03c}, {5, 640, 180, 107, 51, 0xf3d98b}};

	/**
	 * Every record of every file, as {w, h, colour}; a record's index here is its identity in pos
	 * and in each file's collection table.
	 */
	static List<int[]> recs = new ArrayList<>();
	/**
	 * Parallel to recs: the word printed on that record's face, or null.
	 */
	static List<String> words = new ArrayList<>();
	/**
	 * Key "w,h,colour,word" to record index, so an equal request returns the existing record
	 * instead of adding another.
	 */
	static Map<String, Integer> recIx = new HashMap<>();
	/**
	 * Insertion-ordered, so files are built and written in the order the builder methods ran; e.l
	 * and h.l are registered with the very same anims and menus objects.
	 */
	static Map<String, Spec> files = new LinkedHashMap<>();
	/**
	 * Anims of the file being built, by number: a value is either the frames (each frame a list of
	 * parts) or an Integer naming another anim whose bytes it reuses; being a TreeMap, lastKey
	 * gives the anim count.
	 */
	static TreeMap<Integer, Object> an;
	/**
	 * Menu records by id, or null when the file has none; gaps hold null.
	 */
	static List<int[][]> menus;
	/**
	 * Pairs of collection-table index and record index, which build places at exactly those table
	 * entries.
	 */
	static int[] pins;
	/**
	 * T is the collection type p gives to new drawn parts; pinType is the type whose image slot
	 * receives the pinned records.
	 */
	static int T, pinType;

	public static void main(String[] args) throws Exception {
		// Builders only fill files and recs. pack must follow all of them, because each atlas
		// holds the records of every file drawing from its slot, and build reads pos, which pack
		// fills.
		mn(); al(); bl(); cl(); dl(); ml(); fl(); gl();
		pack();
		for (Map.Entry<String, Spec> e : files.entrySet()) write(e.getKey(), build(e.getValue()));
		// stage.d is a big-endian int count followed by the 109 ints of STAGE, 440 bytes in all.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeInt(STAGE.length);
		for (int v : STAGE) d.writeInt(v);
		write("stage.d", b.toByteArray());
	}

	// stage.d: dConst.var(0..108)
	static final int[] STAGE = {
		0, 0, 0, 5, 10, 3, 20, 25, 3, 800, 600, 720, 480, 800, 560, 0, 5, 3, 1, 0,	// 0-19
		0, 260, 760, 440, 0, 6, 6, 3, 0, 0, 0, 4, 0, 0, 0, 0, 20, 16, 0, 0,	// 20-39
		0, 0, 4, 8, 0, 0, 0, 112, 0, 0, 0, 0, 640, 360, 60, 40, 40, 120, 0, 4,	// 40-59
		1, 0, 4, 0, 8, 400, 4, 0, 1280, 720, 1, 0, 1, 1, 0, 0, 0, 0, 0, 2,	// 60-79
		720, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 6, 480, 200, 30, 20, 0,	// 80-99
		0, 600, 124, 0, 0, 0, 4, 0, 0};	// 100-108

	// ---- building blocks ----

	static int r(int w, int h, int c) { return r(w, h, c, null); }

	/**
	 * Equal size, colour and word return the same index, so a shape used by many anims takes one
	 * spot per atlas; the word is part of the key, so a plain face and a worded face of one size
	 * stay apart.
	 */
	static int r(int w, int h, int c, String word) {
		return recIx.computeIfAbsent(w + "," + h + "," + c + "," + word, k -> { recs.add(new int[] {w, h, c}); words.add(word); return recs.size() - 1; });
	}

	/**
	 * A part is {type, record, x, y}. A record with a negative colour always gets type 0, whatever
	 * T is, so pack never gives it atlas space.
	 */
	static int[] p(int rec, int x, int y) { return new int[] {recs.get(rec)[2] < 0 ? 0 : T, rec, x, y}; }
	/** A solid part; one wider or taller than 128 becomes overlapping 128-pixel tiles, so the sheet stays small. */
	static int[] s(int x, int y, int w, int h, int c) {
		// Tiles are at most 128 square, and the last column and row are pulled back to end at the
		// edge: for 300x90, nx is 3 and ny 1, giving 128x90 tiles at x+0, x+128 and x+172, the
		// last overlapping the second by 84. All tiles share one record, so the whole part costs
		// one 128x90 area in the atlas.
		int tw = Math.min(w, 128), th = Math.min(h, 128), nx = (w + 127) / 128, ny = (h + 127) / 128;
		// The result packs nx*ny parts of 4 ints each into one array; flat splits them again.
		int[] v = new int[nx * ny * 4];
		for (int i = 0; i < nx * ny; i++)
			System.arraycopy(p(r(tw, th, c), x + Math.min(i % nx * 128, w - tw), y + Math.min(i / nx * 128, h - th)), 0, v, i * 4, 4);
		return v;
	}

	/** A button face with its word: one part. */
	static int[] w(int x, int y, int w, int h, int c, String word) { return p(r(w, h, c, word), x, y); }

	/**
	 * Colour -1, so p gives type 0 and the record is read only for its size and place.
	 */
	static int[] t(int x, int y, int w, int h) { return p(r(w, h, -1), x, y); }
	static int[][] f(int[]... parts) { return parts; }
	/**
	 * Replaces any anim already stored under that number in the current file.
	 */
	static void a(int n, int[][]... frames) { an.put(n, frames); }

	/**
	 * Every frame starts as the same empty array, so unset frames are written as frames with no
	 * parts; callers replace entries and never fill the shared array.
	 */
	static int[][][] n(int count) {
		int[][][] x = new int[count][][];
		Arrays.fill(x, new int[0][]);
		return x;
	}

	/**
	 * Resets all per-file state; T and pinType start equal, and a builder drawing with another
	 * type changes T afterwards.
	 */
	static void beg(int type) { an = new TreeMap<>(); menus = null; pins = new int[0]; T = pinType = type; }
	/** slots: the image slot (Game.images) each collection type of the file's mode loads. */
	static void end(String name, int... slots) { files.put(name, new Spec(an, menus, pins, slots, pinType)); }

	/** The back button's touch rect: the screens keep its size and pin it to the bottom-right corner. */
	static int[] back() { return t(1110, 640, 170, 80); }

	/**
	 * A full 1280x720 background: s makes it 10 by 6 = 60 parts of one 128x128 record, the bottom
	 * row moved up to y 592.
	 */
	static int[][] bg() { return f(s(0, 0, 1280, 720, BG)); }

	/**
	 * Frame 0 is the normal face and frame 1 the pressed face, both tiled.
	 */
	static void btn(int n, int w, int h, int c, int pc) { a(n, f(s(0, 0, w, h, c)), f(s(0, 0, w, h, pc))); }

	/**
	 * Same two frames, but each face is one worded part, so it is not tiled and its record may be
	 * wider than 128.
	 */
	static void btn(int n, int w, int h, int c, int pc, String word) { a(n, f(w(0, 0, w, h, c, word)), f(w(0, 0, w, h, pc, word))); }

	/** Window frame style: 0-8 nine-slice, 9-14 buttons, 15 cap/step/height, 16 tile and header, 17-28 button styles 1-2. */
	static int[][][] style(int n) {
		// The array is stored in an and also returned, so a caller can still swap a frame (fl sets
		// frame 17) and the change reaches the file.
		int[][][] x = new int[29][][];
		// Frames 0-8 go clockwise from the top-left corner: 0 top-left, 1 top, 2 top-right, 3
		// right, 4 bottom-right, 5 bottom, 6 bottom-left, 7 left, 8 centre; the tests below add an
		// 8-pixel border band on each outer side, so frame 8 gets none.
		for (int i = 0; i < 9; i++) {	// 40x56 tiles (a button's height): fill plus the border on the outer sides
			List<int[]> l = new ArrayList<>(List.of(s(0, 0, 40, 56, FF)));
			// Corners (even frames) take the darker FC border, edges (odd frames) FE.
			int c = i % 2 == 0 ? FC : FE;
			if (i < 3) l.add(s(0, 0, 40, 8, c));
			if (i > 1 && i < 5) l.add(s(32, 0, 8, 56, c));
			if (i > 3 && i < 7) l.add(s(0, 48, 40, 8, c));
			if (i == 0 || i == 6 || i == 7) l.add(s(0, 0, 8, 56, c));
			x[i] = l.toArray(new int[0][]);
		}
		// 16x56 strips by frame: 9-11 BT, 12-14 BP, 17-19 GN, 20-22 GNP, 23-25 BT, 26-28 BP;
		// frames 15 and 16 are replaced just below.
		for (int i = 9; i < 29; i++) x[i] = f(s(0, 0, 16, 56, i < 12 ? BT : i < 15 ? BP : i < 20 ? GN : i < 23 ? GNP : i < 26 ? BT : BP));
		x[15] = f(t(0, 0, 16, 56), t(16, 0, 16, 56));
		x[16] = f(t(0, 0, 40, 56), t(0, 8, 40, 40));	// tile, then the caption band inside the top row
		a(n, x);
		return x;
	}

	/** Hint arrow: frame 0 gives its size, frames 1-4 point into quadrants 0-3. */
	static void arrow(int n) {
		int[][][] x = n(5);
		x[0] = f(t(0, 0, 40, 40));
		// Each pointing frame puts a dark 16x16 block in one corner: 1 top-left, 2 top-right, 3
		// bottom-right, 4 bottom-left.
		for (int q = 1; q < 5; q++) x[q] = f(s(0, 0, 40, 40, AR), s(q == 1 || q == 4 ? 0 : 24, q < 3 ? 0 : 24, 16, 16, DK));
		a(n, x);
	}

	static int[][] tabs(int sel) {
		// Three 200x60 tabs 240 apart; only the one at sel takes the light colour.
		return f(s(0, 0, 200, 60, sel == 0 ? BP : BT), s(240, 0, 200, 60, sel == 1 ? BP : BT), s(480, 0, 200, 60, sel == 2 ? BP : BT));
	}

	/** Menu record: placements {anim, x, y}..., texts {font, id, x, y, anchor, align, w}... */
	static void menu(int id, int[] anims, int[]... texts) {
		while (menus.size() <= id) menus.add(null);
		// The list grows with nulls up to id, so ids may be set in any order; placements stay a
		// flat list of triples and the text groups are joined into one flat list of 7-int groups.
		menus.set(id, new int[][] {anims, Arrays.stream(texts).flatMapToInt(Arrays::stream).toArray()});
	}

	static int[] x(int... v) { return v; }

	// ---- m.n: main menu pages ----

	static void mn() {
		beg(2);
		// Each pair is table index then record: build puts these records at collection-table
		// entries 17, 18 and 26 and fills the lower entries with the first pinned record.
		pins = new int[] {17, r(69, 69, HL), 18, r(65, 65, BT), 26, r(43, 43, W, "Edit")};	// stats edit-name icon, drawn as type 3
		// pinType moves to 3 while T stays 2, so the pins land in slot 3's atlas and the anims in
		// slot 2's.
		pinType = 3;
		// main page: rects 0-2 modes, 3 exit (town is placed from it), 4 options, 5 help, 6 awards,
		// 7 leaderboards, 8 more games, 9 stats, 10 hidden
		a(0, f(t(448, 220, 300, 90), t(448, 330, 300, 90), t(448, 440, 300, 90), t(1066, 610, 120, 100), t(10, 610, 120, 100),
			t(175, 610, 120, 100), t(340, 610, 120, 100), t(505, 610, 120, 100), t(835, 610, 120, 100), t(670, 610, 120, 100),
			t(850, 610, 120, 100)));
		a(1, f(s(20, 16, 420, 64, DP)));
		a(2, f(s(470, 200, 340, 350, DP)));
		// Frames 3-6 stay empty.
		int[][][] b = n(17);
		b[0] = f(s(0, 0, 300, 90, GR));
		b[1] = f(s(0, 0, 300, 90, BT));
		b[2] = f(s(0, 0, 300, 90, BP));
		b[7] = f(s(0, 0, 120, 100, BT));
		b[8] = f(s(0, 0, 120, 100, BP));
		int[] icon = {BK, 0x8fa3b8, GN, GD, 0x8338ec, 0x06b6d4, 0xf77f00, GR};
		// Frames 9-16: one 60x60 icon each, coloured in icon order.
		for (int i = 9; i < 17; i++) b[i] = f(s(30, 16, 60, 60, icon[i - 9]));
		a(3, b);
		a(4, f(s(150, 110, 140, 180, BOY)), f(s(150, 110, 140, 180, GIRL)));
		a(5, f());
		a(6, f(s(0, 0, 18, 12, 0xf4a3c8)));
		style(7);
		T = 1;	// the title page loads b.png as type 1
		int[][] ti = f(s(240, 140, 800, 260, 0x2c6fbb), s(340, 520, 600, 30, DK));
		// Title frames 0-4 are the same parts, so build stores them in the pool once; frame 5
		// keeps only the bar's measure-only rect.
		a(8, ti, ti, ti, ti, ti, f(t(340, 520, 600, 30)));
		a(9, f(p(r(600, 30, GD), 0, 0)));	// drawn cut to the progress: one part
		// Back to type 2 for the sub-pages.
		T = 2;
		// sub-pages: layout anims give rects at frame 1 (0 = back, pinned bottom-right) and the panel at frame 3
		a(10, bg(), bg());
		a(11, f(s(0, 0, 800, 500, PA)));
		btn(12, 170, 80, BK, BKP);
		btn(13, 360, 70, BT, BP);
		btn(14, 360, 70, GN, GNP);
		a(15, f(s(0, 0, 50, 50, GN)), f(s(0, 0, 50, 50, BK)));
		a(16, f(t(0, 0, 260, 40), t(0, 0, 30, 40)), f(s(0, 15, 260, 10, DK)), f(s(0, 0, 30, 40, GD)), f(s(0, 0, 30, 40, GR)));
		int[][] op = f(back(), t(280, 130, 360, 70), t(280, 310, 360, 70), t(280, 400, 360, 70), t(280, 490, 360, 70),
			t(660, 140, 0, 0), t(660, 320, 0, 0), t(700, 500, 0, 0), t(700, 520, 0, 0), t(740, 145, 260, 40),
			t(280, 220, 360, 70), t(660, 230, 0, 0), t(740, 235, 260, 40));
		int[][] p0 = f(t(240, 100, 0, 0)), p1 = f(t(140, 90, 0, 0));
		// Frames 0-1 hold the touch rects and 2-3 the panel origin, as the sub-page rule above
		// states.
		a(17, op, op, p0, p0);
		int[][] hp = f(back(), t(40, 630, 170, 70), t(420, 630, 90, 80), t(770, 630, 90, 80));
		a(18, hp, hp, p1, p1);
		a(19, f(s(0, 0, 1000, 520, PA)));
		btn(20, 170, 70, BT, BP);
		a(21, f(w(0, 0, 90, 80, AR, "Prev")));
		a(22, f(w(0, 0, 90, 80, AR, "Next")));
		a(23, f(s(0, 0, 80, 80, GEM[0]), s(100, 0, 80, 80, GEM[0]), s(200, 0, 80, 80, GEM[0]), s(300, 0, 80, 80, GEM[4])));
		a(24, f(s(0, 0, 200, 100, 0x2c6fbb)));
		int[][] ap = f(back(), t(555, 500, 170, 70));
		a(25, ap, ap, p0, p0, f(t(240, 100, 800, 500), t(540, 140, 200, 100)));
		int[][] lp = f(back());
		a(26, lp, lp, p0, p0);
		a(27, f(t(600, 330, 0, 0)), f(t(0, 0, 280, 70), t(320, 0, 280, 70), t(0, 110, 280, 70), t(320, 110, 280, 70),
			t(0, 220, 280, 70), t(320, 220, 280, 70)));
		btn(28, 280, 70, BT, BP);
		a(29, f(s(0, 0, 60, 40, AR)), f(s(0, 0, 60, 40, AR)));
		int[][] sp = f(back(), t(0, 0, 0, 0), t(420, 630, 90, 80), t(770, 630, 90, 80));
		a(30, sp, sp, p1, p1);
		a(31, f(s(0, 0, 100, 120, BOY)), f(s(0, 0, 100, 120, GIRL)));

		menus = new ArrayList<>();
		// One shared back-button text group (font 1, text id 12, at 85, 40, anchor 3, align 5,
		// width 160), reused by every sub-page menu.
		int[] back = {1, 12, 85, 40, 3, 5, 160};
		menu(1, x(8, 0, 0, 9, 0, 0), x(1, 120, 640, 575, 1, 0, 600));
		menu(2, x(0, 0, 0, 1, 0, 0, 2, 0, 0, 3, 0, 0, 4, 0, 0, 7, 0, 0, 5, 0, 0, 5, 0, 0, 6, 0, 0),
			x(1, 0, 230, 48, 3, 0, 400), x(5, 4, 70, 576, 1, 0, 200), x(5, 5, 235, 576, 1, 0, 200), x(5, 6, 400, 576, 1, 0, 200),
			x(5, 185, 565, 576, 1, 0, 200), x(5, 183, 730, 576, 1, 0, 200), x(5, 114, 1015, 576, 1, 0, 200), x(5, 3, 1210, 576, 1, 0, 200));
		menu(3, x(17, 0, 0, 10, 0, 0, 11, 0, 0, 12, 0, 0, 13, 0, 0, 13, 0, 0, 13, 0, 0, 13, 0, 0, 13, 0, 0, 15, 0, 0, 15, 0, 0,
			16, 0, 0, 15, 0, 0),
			x(0, 4, 640, 30, 1, 0, 800), x(1, 8, 0, 0, 1, 0, 360), x(1, 9, 0, 0, 1, 0, 360), x(1, 10, 0, 0, 1, 0, 360),
			x(1, 11, 0, 0, 1, 0, 360), x(4, 186, 0, 0, 0, 0, 300), x(4, 186, 0, 0, 0, 0, 300), x(1, 111, 0, 0, 1, 0, 360), back);
		int[] help = {4, 9, 10, 11, 12, 13, 14};
		// Seven help pages, menu ids 4 and 9-14, share one layout; only the body text id differs,
		// 209 to 215.
		for (int k = 0; k < 7; k++)
			menu(help[k], x(18, 0, 0, 10, 0, 0, 19, 0, 0, 12, 0, 0, 20, 40, 630, 21, 420, 630, 22, 770, 630, 23, 450, 130),
				x(0, 5, 640, 30, 1, 0, 800), x(1, 0, 640, 655, 1, 0, 300), x(4, 209 + k, 640, 250, 1, 0, 900), back,
				x(1, 187, 125, 665, 3, 0, 170));
		menu(5, x(25, 0, 0, 10, 0, 0, 11, 0, 0, 12, 0, 0, 24, 540, 140, 20, 555, 500),
			x(0, 187, 640, 30, 1, 0, 800), x(0, 237, 640, 270, 1, 0, 700), x(4, 239, 640, 330, 1, 0, 700),
			x(4, 253, 640, 380, 1, 0, 700), x(1, 252, 640, 535, 3, 0, 170), back);
		menu(8, x(26, 0, 0, 10, 0, 0, 11, 0, 0, 12, 0, 0, 27, 0, 0, 28, 0, 0, 29, 0, 0), x(0, 10, 640, 30, 1, 0, 800), back);
		int[][] top = {x(0, 184, 640, 30, 1, 0, 800), x(1, 0, 640, 655, 1, 0, 300), x(1, 0, 1150, 128, 10, 0, 600)};
		int[] sa = x(30, 0, 0, 10, 0, 0, 19, 0, 0, 12, 0, 0, 21, 420, 630, 22, 770, 630, 31, 160, 110);
		int[][] st = new int[17][];
		// Six stat rows 60 apart, y 160 to 460: labels at x 300 with anchor 0, values at x 1100
		// with anchor 8; one more pair follows at y 520.
		for (int i = 0; i < 6; i++) {
			st[3 + i] = x(4, 188 + i, 300, 160 + 60 * i, 0, 0, 600);
			st[9 + i] = x(4, 188 + i, 1100, 160 + 60 * i, 8, 0, 600);
		}
		st[15] = x(4, 194, 1100, 520, 8, 0, 600);
		st[16] = x(4, 194, 300, 520, 0, 0, 600);
		menu(15, sa, top[0], top[1], top[2], st[3], st[4], st[5], st[6], st[7], st[8], st[9], st[10], st[11], st[12], st[13],
			st[14], st[15], st[16], back);
		int[][] mode = {{195, 196, 197, 198}, {199, 200, 207, 208}};
		// Menus 16 and 17: the same stats frame with per-mode text ids from mode[k]; the value
		// texts use id 0.
		for (int k = 0; k < 2; k++)
			menu(16 + k, sa, top[0], top[1], top[2], x(1, mode[k][0], 300, 160, 0, 0, 600), x(4, mode[k][1], 300, 220, 0, 0, 600),
				x(4, mode[k][2], 300, 280, 0, 0, 600), x(4, mode[k][3], 300, 340, 0, 0, 600), back,
				x(4, 0, 1100, 220, 8, 0, 600), x(4, 0, 1100, 280, 8, 0, 600), x(4, 0, 1100, 340, 8, 0, 600));
		// The slot for type t is t here; type 0 maps to -1, but measure-only parts never look it
		// up.
		end("m.n", -1, 1, 2, 3, 4, 5, 6);	// type 1 is b.png on the title page only
	}

	// ---- a.l: town, picture layout (dConst var 58 = 0) ----

	static void al() {
		beg(2);
		int[][] tc = new int[17][], bu = new int[16][], lv = new int[16][];
		tc[0] = back();
		for (int i = 0; i < 16; i++) {
			// Worked: building 9 sits at x 20 + 156 = 176, y 96 + 226 = 322, its level badge at
			// 180, 326 and its touch icon at 90, 636.
			int x = 20 + i % 8 * 156, y = 96 + i / 8 * 226;
			tc[i + 1] = t(14 + i % 8 * 76, 556 + i / 8 * 80, 64, 64);
			bu[i] = t(x, y, 140, 200);
			lv[i] = t(x + 4, y + 4, 36, 36);
		}
		// Frames come in pairs: icon rects, building rects, level badge rects.
		a(0, tc, tc, bu, bu, lv, lv);
		style(1);
		btn(2, 170, 80, BK, BKP, "Back");
		int[][][] ic = n(51);
		ic[1] = f(s(0, 0, 64, 64, DP));
		ic[3] = f(s(0, 0, 64, 64, 0x2f4f6f));
		ic[5] = f(s(0, 0, 64, 64, 0x4f2f5f));
		ic[48] = ic[49] = ic[50] = f(s(0, 0, 64, 64, HL));
		// Even icon frames 8-38: totems 8-20, bonuses 22-32, upgrades 34-38; the odd ones stay
		// empty.
		for (int i = 0; i < 7; i++) ic[8 + 2 * i] = f(s(16, 8, 32, 48, TOTEM[i]));
		for (int i = 0; i < 6; i++) ic[22 + 2 * i] = f(s(12, 12, 40, 40, BONUS[i]));
		for (int i = 0; i < 3; i++) ic[34 + 2 * i] = f(s(12, 12, 40, 40, UPGR[i]));
		// For k = 2, frame 41 is the multiplier plus two 8x8 marks at x 14 and 24, and frame 45
		// the two marks alone; frame 43 (k = 0) has no parts.
		for (int k = 0; k < 4; k++) {	// multiplier by level, then the fire post level marks
			int[][] m = new int[k + 1][], fp = new int[k][];
			m[0] = s(12, 12, 40, 40, BONUS[3]);
			for (int j = 0; j < k; j++) m[j + 1] = fp[j] = s(14 + 10 * j, 54, 8, 8, W);
			ic[39 + k] = m;
			ic[43 + k] = fp;
		}
		ic[47] = f(s(0, 0, 36, 36, GD));
		a(3, ic);
		for (int i = 0; i < 16; i++) {
			// Buildings 0-6 take totem colours, 7-12 bonus colours and 13-15 upgrade colours,
			// matching the icons above.
			int c = i < 7 ? TOTEM[i] : i < 13 ? BONUS[i - 7] : UPGR[i - 13];
			int[][][] x = n(5);
			x[0] = f(s(0, 190, 140, 10, DK));
			// Frame l stacks l storeys of 120x44 upward from y 156, 46 apart: level 3 has them at
			// 156, 110 and 64.
			for (int l = 1; l < 5; l++) {	// one storey a level
				x[l] = new int[l][];
				for (int j = 0; j < l; j++) x[l][j] = s(10, 156 - 46 * j, 120, 44, c);
			}
			a(4 + i, x);
		}
		a(20, f(s(0, 0, 145, 51, 0xf3d98b)));
		int[] rank = {GR, 0xcd7f32, 0xc0c0c0, GD, W};
		int[][][] pr = n(9);
		pr[0] = f(s(0, 0, 330, 64, DP), s(60, 6, 260, 14, DK), s(60, 25, 260, 14, DK), s(60, 44, 260, 14, DK));
		// Each bar is one untiled part, so a single record covers it.
		pr[1] = f(p(r(260, 14, GD), 60, 6));	// bars drawn cut to a width: one part each
		pr[2] = f(p(r(260, 14, 0x7fd1ae), 60, 25));
		pr[3] = f(p(r(260, 14, BP), 60, 44));
		for (int k = 0; k < 5; k++) pr[4 + k] = f(s(6, 8, 48, 48, rank[k]));
		a(21, pr);
		style(22);
		int[][][] sp = n(11);
		// Eleven sparkle frames, x moved by k & 1 and y by k % 3: frame 5 sits at 52, 6.
		for (int k = 0; k < 11; k++) sp[k] = f(s(48 + (k & 1) * 4, 2 + k % 3 * 2, 12, 12, W));
		a(23, sp);
		a(24, f(s(0, 0, 16, 16, W)), f(s(0, 0, 12, 12, AR)));
		arrow(25);
		a(26, bg());
		btn(27, 170, 80, BT, BP);
		arrow(28);
		a(29, f(s(0, 0, 64, 64, DP)), f(s(0, 0, 64, 64, HL)), f(s(0, 0, 64, 64, 0x2f4f6f)), f(s(0, 0, 64, 64, HL)),
			f(s(0, 0, 64, 64, 0x4f2f5f)));
		// Type 1 draws from slot 3 and type 2 from slot 5; every part here uses T = 2, so the
		// anims land in f.png's atlas.
		end("a.l", -1, 3, 5);
	}

	// ---- b.l: level map ----

	static void bl() {
		// Type 3 from the start, so with the slots below every drawn part goes to slot 6 (g.png).
		beg(3);
		int[][] tc = f(back(), t(0, 640, 170, 80), t(300, 10, 200, 64), t(540, 10, 200, 64), t(780, 10, 200, 64),
			t(300, 22, 0, 0), t(240, 90, 0, 0), t(1000, 90, 0, 0));
		a(0, tc, tc);
		int[][] lv = new int[9][];
		for (int c = 0; c < 9; c++) lv[c] = t(5 + c * 100, 10, 90, 90);
		// Frame 0 is the nine cell rects, frame 1 the strip's bounds, frame 2 the first eight
		// cells only.
		a(1, lv, f(t(0, 0, 900, 110)), Arrays.copyOf(lv, 8));
		int[][][] x = n(25);
		for (int k = 0; k < 3; k++) x[k] = tabs(k);
		x[3] = f(s(0, 2, 900, 106, 0x2b2b3b));
		x[4] = f(s(0, 2, 900, 106, 0x35533f));
		int[] lc = {GR, BT, GD, 0xc0c0c0, 0xcd7f32};
		for (int k = 0; k < 5; k++) x[10 + k] = f(s(0, 0, 90, 90, lc[k]));
		// Five variants stepping the colour by 0x101000: frame 17 is 0x8338ec + 0x202000 =
		// 0xa358ec.
		for (int k = 0; k < 5; k++) x[15 + k] = f(s(805, 10, 90, 90, 0x8338ec + k * 0x101000));
		x[20] = f(s(805, 10, 90, 90, GR));
		x[21] = f(s(835, 40, 30, 30, GD));
		x[22] = f(s(80, 12, 40, 40, DK));
		x[23] = x[24] = f(s(0, 0, 50, 50, AR));
		a(2, x);
		style(3);
		btn(4, 170, 80, BK, BKP, "Back");
		btn(5, 170, 80, GN, GNP, "Town");
		a(6, bg(), bg());
		style(7);
		a(8, f(s(0, 0, 16, 16, W)), f(s(0, 0, 12, 12, AR)));
		arrow(9);
		end("b.l", -1, 3, 4, 6);
	}

	// ---- c.l: awards ----

	static void cl() {
		beg(2);
		int[][] tc = f(back(), t(300, 14, 200, 60), t(540, 14, 200, 60), t(780, 14, 200, 60), t(300, 28, 0, 0),
			t(0, 0, 0, 0), t(240, 100, 0, 0), t(1000, 100, 0, 0), t(640, 600, 0, 0));
		a(0, tc, tc);
		int[][][] x = n(41);
		for (int k = 0; k < 3; k++) x[k] = tabs(k);
		x[3] = f(s(10, 2, 960, 96, MID));
		x[4] = f(s(10, 2, 960, 96, 0x3f5a3f));
		x[5] = f(s(10, 2, 960, 96, 0x2a2a2a));
		x[6] = f(s(600, 14, 240, 20, DK));
		x[7] = f(s(0, 0, 240, 20, GD));
		// 29 badges cycle the seven gem colours, each round of seven XOR-ed with a further
		// multiple of 0x203040: badge 9 is GEM[2] ^ 0x203040.
		for (int k = 0; k < 29; k++) x[8 + k] = f(s(20, 10, 80, 80, GEM[k % 7] ^ k / 7 * 0x203040));
		x[37] = f(s(0, 0, 16, 60, HL));
		x[38] = f(s(0, 0, 1000, 500, DP));
		x[39] = x[40] = f(s(0, 0, 50, 50, AR));
		a(1, x);
		btn(2, 170, 80, BK, BKP, "Back");
		a(3, f(t(0, 0, 1000, 0)), f(t(10, 0, 960, 100), t(120, 8, 0, 0), t(120, 40, 0, 0), t(600, 14, 240, 20), t(880, 30, 60, 40)),
			f(t(975, 0, 16, 60)));
		a(4, bg(), bg());
		a(5, f());
		style(6);
		// Type 2 draws from slot 4 (e.png).
		end("c.l", -1, 3, 4);
	}

	// ---- d.l: records (globusID picks table entries 0 and 1) ----

	static void dl() {
		beg(2);
		// Records pinned at table entries 0 and 1; with pinType 2 they go to slot 4.
		pins = new int[] {0, r(170, 80, 0x2a7f8f), 1, r(170, 80, 0x4fb3c4)};
		int[][] tc = f(back(), t(0, 0, 170, 80), t(300, 14, 200, 60), t(540, 14, 200, 60), t(780, 14, 200, 60),
			t(300, 28, 0, 0), t(240, 100, 0, 0), t(1000, 100, 0, 0));
		a(0, tc, tc);
		int[][][] x = n(15);
		for (int k = 0; k < 3; k++) x[k] = tabs(k);
		x[3] = f(s(0, 0, 900, 60, DP));
		x[4] = f(s(0, 0, 900, 50, MID));
		x[5] = f(s(0, 0, 900, 60, BP));
		x[7] = f(s(0, 48, 900, 2, GR));
		x[9] = f(t(0, 0, 900, 60), t(40, 0, 0, 0), t(700, 0, 0, 0));
		x[10] = f(t(0, 0, 900, 50), t(40, 0, 0, 0), t(700, 0, 0, 0));
		x[12] = f(t(0, 0, 900, 60));
		x[13] = x[14] = f(s(0, 0, 50, 50, AR));
		a(1, x);
		btn(2, 170, 80, BK, BKP, "Back");
		style(3);
		a(4, bg(), bg());
		// pins[1] and pins[3] are record indexes, so these frames draw the pinned records
		// themselves.
		a(5, f(p(pins[1], 0, 0)), f(p(pins[3], 0, 0)));
		end("d.l", -1, 3, 4);
	}

	// ---- e.l / h.l: match-3 level, landscape ----

	static void ml() {
		beg(2);
		// 0 menu, 1 board, 2 shuffle, 3 hint, 4 portrait, 5 score, 6 clock, 7 menu picture, 8 totems, 9 clock centre, 10 crystals
		int[][] tc = f(t(40, 620, 220, 80), t(300, 10, 680, 700), t(40, 300, 106, 55), t(160, 300, 106, 55), t(60, 90, 180, 180),
			t(1000, 20, 260, 60), t(1070, 100, 120, 120), t(40, 620, 220, 80), t(1000, 250, 270, 440), t(1110, 140, 40, 40),
			t(40, 380, 0, 0));
		a(0, tc, tc);
		a(1, f());
		style(2);
		a(3, f(s(0, 0, 180, 180, PA)), f(s(20, 20, 140, 140, BOY)), f(s(20, 20, 140, 140, GIRL)));
		// Gem frame k uses GEM[k >> 1], so frames 2 and 3 share one colour: one kind, plain then
		// crystal.
		int[][][] x = n(26);	// gems by type (kind * 2 + crystal), 14 stone, 15 ice, 16-25 crystal sparkle
		for (int k = 0; k < 14; k++) x[k] = f(s(4, 4, 72, 72, GEM[k >> 1]));
		x[14] = f(s(4, 4, 72, 72, 0x6d6d6d));
		x[15] = f(s(0, 0, 80, 6, 0xbfe9ff), s(0, 74, 80, 6, 0xbfe9ff), s(0, 0, 6, 80, 0xbfe9ff), s(74, 0, 6, 80, 0xbfe9ff));
		for (int k = 0; k < 10; k++) x[16 + k] = f(s(30 - k % 2 * 2, 30 - k % 2 * 2, 20 + k % 2 * 4, 20 + k % 2 * 4, W));
		a(4, x);
		// An alias: build writes no bytes for anim 5 and gives it anim 4's offset.
		an.put(5, 4);
		int[][] sel = f(s(0, 0, 80, 4, W), s(0, 76, 80, 4, W), s(0, 0, 4, 80, W), s(76, 0, 4, 80, W));
		a(6, sel, sel, sel, sel);
		x = n(9);
		x[0] = f(s(0, 0, 106, 55, BT));
		x[1] = f(s(0, 0, 106, 55, BP));
		x[2] = f(w(20, 8, 40, 40, 0x7fd1ae, "Mix"));
		x[3] = f(w(20, 8, 40, 40, AR, "Hint"));
		x[4] = f(w(8, 8, 90, 40, BKP, "Restart"));
		x[6] = f(s(0, 0, 106, 55, GN));
		x[7] = f(s(0, 0, 106, 55, GNP));
		x[8] = x[2];
		a(7, x);
		a(8, f(s(34, 20, 12, 120, AR)), f(s(34, 24, 12, 120, AR)), f(s(34, 20, 12, 120, AR)), f(s(34, 24, 12, 120, AR)));
		a(9, f(s(20, 34, 120, 12, AR)), f(s(24, 34, 120, 12, AR)), f(s(20, 34, 120, 12, AR)), f(s(24, 34, 120, 12, AR)));
		x = n(11);	// clock: face 2t, net 6, undo 10
		x[0] = f(s(0, 0, 120, 120, FF));
		x[2] = f(s(0, 0, 120, 120, 0xb8e0a0));
		x[4] = f(s(0, 0, 120, 120, 0xf0b0a0));
		x[6] = f(s(58, 0, 4, 120, FE), s(0, 58, 120, 4, FE));
		x[10] = f(w(40, 40, 40, 40, BT, "Undo"));
		a(10, x);
		a(11, f(t(20, 20, 0, 0), t(20, 670, 640, 20)), f(s(0, 0, 680, 700, FE), s(20, 20, 640, 640, 0x1b2631)),
			f(s(0, 0, 640, 20, DK)), f(s(0, 0, 640, 20, GEM[1])), f(s(0, 0, 640, 20, GEM[2])), f());
		x = n(9);	// totems: frame 0 rest places 0-6 and active places 7-13, 1 stand, 2-8 totems
		// Frame 0 holds 14 places: rest places in three columns 85 apart and rows 95 apart (totem
		// 4 at 95, 95), and all seven active places on one spot at 95, 300.
		x[0] = new int[14][];
		for (int i = 0; i < 7; i++) {
			x[0][i] = t(10 + i % 3 * 85, i / 3 * 95, 70, 85);
			x[0][7 + i] = t(95, 300, 70, 85);
			x[2 + i] = f(s(0, 0, 70, 85, TOTEM[i]));
		}
		x[1] = f(s(0, 0, 270, 440, DP));
		a(12, x);
		a(13, f(s(0, 0, 220, 80, BT)), f(s(0, 0, 220, 80, BT)));
		a(14, f(s(0, 0, 1280, 720, BG), s(1000, 20, 260, 60, PA), s(0, 0, 110, 86, PA)));
		int[][] cell = f(t(0, 0, 80, 80));
		a(15, cell, cell, cell, cell, cell);
		x = n(56);	// bonus 0 gems
		// 56 bonus gems, 8 frames per gem colour (k >> 3), each with a dark centre.
		for (int k = 0; k < 56; k++) x[k] = f(s(4, 4, 72, 72, GEM[k >> 3]), s(28, 28, 24, 24, DK));
		a(16, x);
		int[][][] mark = {f(s(36, 8, 8, 64, DK)), f(s(8, 36, 64, 8, DK)), f(s(26, 26, 28, 28, GD)),
			f(s(36, 8, 8, 64, W), s(8, 36, 64, 8, W)), f(s(8, 8, 16, 16, W))};
		// Frames 0-7 repeat this bonus's mark; frames 8-15 stack (k - 8) / 2 + 1 level dots, 10 px
		// apart at x 60, so frame 8 has one and frame 15 four.
		for (int b1 = 0; b1 < 5; b1++) {	// bonus 1-5 marks, then level marks
			x = n(16);
			for (int k = 0; k < 16; k++) {
				if (k < 8) x[k] = mark[b1];
				else {
					x[k] = new int[(k - 8 >> 1) + 1][];
					for (int j = 0; j < x[k].length; j++) x[k][j] = s(60, 4 + 10 * j, 8, 8, W);
				}
			}
			a(17 + b1, x);
		}
		x = n(6);
		// Arrays.fill puts one frame array in all six places; build sees equal frames and stores
		// the parts once.
		Arrays.fill(x, f(s(0, 0, 80, 4, W)));
		a(22, x);
		x = n(8);
		Arrays.fill(x, f(s(30, 30, 20, 20, AR)));
		a(23, x);
		a(24, f(s(0, 0, 20, 20, W)));
		x = n(8);
		for (int k = 0; k < 8; k++) x[k] = f(s(0, 0, 24, 24, k % 2 == 0 ? W : AR));
		a(25, x);
		a(26, f(s(0, 0, 40, 40, AR)));
		a(27, f(t(0, 0, 560, 120)), f(s(0, 0, 560, 120, FF)));
		int[] pc = {AR, BKP, W};
		for (int k = 0; k < 3; k++) {
			x = n(4);
			Arrays.fill(x, f(s(0, 0, 24, 24, pc[k])));
			a(28 + k, x);
		}
		a(31, f(s(0, 0, 20, 20, W)), f(s(0, 0, 20, 20, AR)), f(s(0, 0, 20, 20, HL)));
		a(32, f());
		a(33, f(t(0, 0, 56, 56)), f(s(0, 0, 56, 56, 0xd4af37)), f(s(0, 0, 56, 56, 0xc0c0c0)), f(s(0, 0, 56, 56, 0xcd7f32)),
			f(s(0, 0, 56, 56, 0xf2c14e)));
		style(34);
		// Anims 35-37, 40 and 41 are aliases of 0, 12, 10, 3 and 14; each target must be a frame
		// anim, since build copies its offset after all frames are written.
		an.put(35, 0);
		an.put(36, 12);
		an.put(37, 10);
		a(38, f(t(20, 10, 40, 200), t(80, 40, 120, 50), t(80, 130, 120, 50)), f(s(0, 0, 220, 220, PA), s(20, 10, 40, 200, DK)),
			f(s(0, 0, 40, 200, 0x9be7ff)));
		a(39, f(t(10, 20, 200, 40), t(10, 80, 95, 50), t(115, 80, 95, 50)), f(s(0, 0, 220, 220, PA), s(10, 20, 200, 40, DK)),
			f(s(0, 0, 200, 40, 0x9be7ff)));
		an.put(40, 3);
		an.put(41, 14);
		arrow(42);
		a(43, f(t(0, 0, 80, 80)), f(s(0, 0, 80, 80, GEM[4])));
		// e.l and h.l share one anims map and differ only in the slot for type 2: 6 (g.png) for
		// e.l, 9 (j.png) for h.l, so pack puts these records into both atlases.
		end("e.l", -1, 3, 6, 7);	// Game.init maps type 2 to j.png only at 1280x720, where h.l is read
		end("h.l", -1, 3, 9, 7);
	}

	// ---- f.l: profiles and the name keyboard ----

	static void fl() {
		beg(3);
		int[][] tc = f(back(), t(930, 20, 150, 70), t(930, 110, 150, 70), t(930, 200, 150, 70), t(0, 0, 0, 0), t(0, 0, 0, 0));
		a(0, tc, tc);
		// style returns the array already stored in an, so this replaces frame 17 in the file too.
		style(1)[17] = f(s(0, 0, 128, 128, BG));	// frame 17: the background tile
		btn(2, 170, 80, BK, BKP);
		int[][] d = f(s(280, 40, 620, 160, DP), s(300, 60, 180, 120, 0x506070), s(500, 60, 180, 120, 0x506070),
			s(700, 60, 180, 120, 0x506070), w(930, 20, 150, 70, GN, "Add"), w(930, 110, 150, 70, BT, "Edit"),
			w(930, 200, 150, 70, BK, "Delete"), w(1110, 640, 170, 80, BK, "Back"));
		a(3, d, d);
		int[][][] x = n(9);
		x[5] = f(s(0, 0, 100, 90, BOY));
		x[6] = f(s(0, 0, 100, 90, GIRL));
		x[8] = f(s(0, 84, 100, 6, GD));
		a(4, x);
		int[][] keys = new int[30][];
		// 26 letter keys on a 90-pixel grid: keys 0-19 fill two rows of ten, 20-25 a third row at
		// y 275 (key 23 at 320, 275); keys 26 and 27 continue that row.
		for (int j = 0; j < 26; j++) keys[j] = t(50 + (j < 20 ? j % 10 : j - 20) * 90, 95 + (j < 20 ? j / 10 : 2) * 90, 80, 80);
		keys[26] = t(590, 275, 80, 80);
		keys[27] = t(680, 275, 260, 80);
		keys[28] = t(20, 15, 160, 60);
		keys[29] = t(820, 15, 160, 60);
		a(5, keys, f(s(0, 0, 1000, 380, DP), s(200, 15, 600, 60, 0x22303c)),
			f(w(20, 15, 160, 60, BOY, "Boy"), w(820, 15, 160, 60, 0x6e2848, "Girl")),
			f(w(20, 15, 160, 60, 0x23456e, "Boy"), w(820, 15, 160, 60, GIRL, "Girl")), f(s(0, 0, 80, 80, 0x4a6fa5)), f(w(0, 0, 260, 80, GN, "Enter")), f(s(0, 0, 80, 100, BP)), f(t(0, 0, 1000, 380)),
			f(t(200, 15, 600, 60)), f(t(0, 0, 80, 100), t(0, 0, 80, 80)));
		a(6, f(t(300, 60, 180, 120), t(500, 60, 180, 120), t(700, 60, 180, 120)));
		a(7, f(s(0, 0, 16, 16, W)), f(s(0, 0, 12, 12, AR)));
		// T is 3, so every drawn part goes to slot 7 (h.png).
		end("f.l", -1, 3, 9, 7);
	}

	// ---- g.l: bonus (hidden-object) levels ----

	static void gl() {
		beg(2);
		int[][] tc = f(t(1040, 605, 110, 50), t(1160, 605, 110, 50), t(1040, 662, 110, 50), t(20, 600, 1000, 110));
		a(0, tc, tc);
		btn(1, 110, 50, BK, BKP, "Menu");
		a(2, f(s(0, 0, 110, 50, BT)), f(s(0, 0, 110, 50, BP)), f(w(20, 5, 70, 40, W, "Restart")), f(w(35, 5, 40, 40, AR, "Hint")));
		int[][] count = {{5, 4, 4, 4, 4}, {4, 6, 5, 5, 5}, {4, 4, 4, 4, 4}, {3, 4, 4, 4, 5}, {4, 4, 5, 5, 4}};	// BonusLevel.frameCount
		int[][][] panel = new int[6][][];
		panel[0] = new int[5][];
		for (int l = 0; l < 5; l++) {
			List<int[]> obj = new ArrayList<>(), slot = new ArrayList<>();
			List<int[][]> img = new ArrayList<>();
			for (int k = 0; k < 5; k++)
				for (int j = 0; j < count[l][k]; j++) {
					// i counts objects across the level; cell picks one of 32 grid cells (8
					// columns of 160, 4 rows of 140) and the modulo terms shift the object inside
					// it. Level 1, object 5 (kind 1, j 1): cell (65 + 5) % 32 = 6, x = 960 + 10 +
					// 96 = 1066, y = 30 + 32 = 62, slot at 260, 18.
					int i = obj.size(), cell = (i * 13 + l * 5) % 32, sx = 18 + 198 * k + j % 4 * 44, sy = 18 + j / 4 * 44;
					obj.add(t(cell % 8 * 160 + 10 + (i * 37 + l * 11) % 100, 30 + cell / 8 * 140 + (i * 53 + l * 7) % 80, 36, 36));
					slot.add(t(sx, sy, 36, 36));
					img.add(f(s(sx, sy, 36, 36, OBJ[k])));
				}
			int[][] o = obj.toArray(new int[0][]);
			// Anims 3-7: each level's object rects as two equal frames.
			a(3 + l, o, o);
			// Frame 0 of anims 8-12 becomes the slot rects, ahead of one image frame per object.
			img.add(0, slot.toArray(new int[0][]));
			a(8 + l, img.toArray(new int[0][][]));
			int[][] pf = new int[6][];
			pf[0] = s(0, 0, 1000, 110, DP);
			for (int k = 0; k < 5; k++) {
				// Each level shifts the box colour by 0x080808.
				pf[k + 1] = s(10 + 198 * k, 10, 190, 90, 0x5a4632 + l * 0x080808);
				// Frame 0 of the panel anim holds the five box centres; every level writes the
				// same values again.
				panel[0][k] = t(90 + 198 * k, 30, 0, 0);
			}
			panel[l + 1] = pf;
		}
		a(13, panel);
		a(14, f(t(0, 0, 40, 40)), f(s(0, 0, 40, 40, AR)), f(s(0, 3, 40, 40, AR)), f(s(0, 6, 40, 40, AR)), f(s(0, 3, 40, 40, AR)));
		a(15, f());
		style(16);
		int[][][] x = n(11);
		for (int k = 0; k < 11; k++) x[k] = f(s(k * 4, k % 3 * 6, 10, 10, W));
		a(17, x);
		// Type 2 draws from slot 8 (i.png).
		end("g.l", -1, 3, 8, 6, 5);
	}

	// ---- output ----

	record Spec(TreeMap<Integer, Object> an, List<int[][]> menus, int[] pins, int[] slots, int pinType) {
		/** Every part of every anim, tiles split into single parts. */
		List<int[]> parts() {
			List<int[]> l = new ArrayList<>();
			// Integer values are aliases and are skipped, so their target's parts are not counted
			// twice.
			for (Object o : an.values()) if (o instanceof int[][][] fr) for (int[][] f : fr) l.addAll(Arrays.asList(flat(f)));
			return l;
		}
	}

	static int[][] flat(int[][] frame) {
		// A part array from s holds 4n ints; this cuts it into n parts of {type, record, x, y}.
		return Arrays.stream(frame).flatMap(q -> java.util.stream.IntStream.range(0, q.length / 4)
			.mapToObj(k -> Arrays.copyOfRange(q, k * 4, k * 4 + 4))).toArray(int[][]::new);
	}

	/** Writes v[i] as a byte ('b') or a big-endian short ('s') by fmt[i]. */
	static void put(DataOutputStream d, String fmt, int... v) throws IOException {
		for (int i = 0; i < v.length; i++) if (fmt.charAt(i) == 'b') d.writeByte(v[i]); else d.writeShort(v[i]);
	}

	/**
	 * Atlas position {x, y} of each record, indexed by image slot 1-9; filled by pack and read by
	 * build, with index 0 left null.
	 */
	@SuppressWarnings("unchecked")
	static Map<Integer, int[]>[] pos = new HashMap[10];

	/**
	 * Each image slot holds the records drawn from it, placed around the regions the code reads
	 * there directly, with a pixel of gap.
	 */
	static void pack() throws Exception {
		// Per slot, the records drawn from it by any file. Type 0 parts are skipped, so
		// measure-only records take no atlas space; pins go to the slot of their file's pinType.
		List<Set<Integer>> use = new ArrayList<>();
		for (int i = 0; i < 10; i++) use.add(new TreeSet<>());
		for (Spec sp : files.values()) {
			for (int[] q : sp.parts()) if (q[0] > 0) use.get(sp.slots[q[0]]).add(q[1]);
			for (int i = 1; i < sp.pins.length; i += 2) use.get(sp.slots[sp.pinType]).add(sp.pins[i]);
		}
		for (int slot = 1; slot < 10; slot++) {
			pos[slot] = new HashMap<>();
			List<int[]> used = new ArrayList<>();
			int iw = 1, ih = 1;
			// This slot's PINS regions are reserved first, one pixel larger, so no record lands on
			// a region the code reads at a fixed place.
			for (int[] q : PINS) if (q[0] == slot) used.add(new int[] {q[1], q[2], q[3] + 1, q[4] + 1});
			List<Integer> vis = new ArrayList<>(use.get(slot));
			// Tallest first, then widest; ties keep the TreeSet's record order, so each run gives
			// the same atlas.
			vis.sort(Comparator.comparingInt((Integer u) -> -recs.get(u)[1]).thenComparingInt(u -> -recs.get(u)[0]));
			for (int rc : vis) {
				// Each record reserves one extra pixel right and below, the gap between
				// neighbours.
				int w = recs.get(rc)[0] + 1, h = recs.get(rc)[1] + 1, bx = -1, by = Integer.MAX_VALUE;
				// Candidate corners: the origin, the top-right of each placed rectangle, and x 0
				// on the line under each one.
				List<int[]> cand = new ArrayList<>(List.of(new int[] {0, 0}));
				for (int[] u : used) {
					cand.add(new int[] {u[0] + u[2], u[1]});
					cand.add(new int[] {0, u[1] + u[3]});
				}
				next:
				for (int[] c : cand) {
					// Keeps the lowest y, then the lowest x, among candidates inside the 1024
					// width that overlap nothing; bx and by hold the best so far. The x 0
					// candidate under the rectangle reaching furthest down overlaps nothing, so a
					// record up to 1023 wide always gets a place.
					if (c[0] + w > 1024 || c[1] > by || c[1] == by && c[0] >= bx) continue;
					for (int[] u : used)
						if (c[0] < u[0] + u[2] && u[0] < c[0] + w && c[1] < u[1] + u[3] && u[1] < c[1] + h) continue next;
					bx = c[0];
					by = c[1];
				}
				pos[slot].put(rc, new int[] {bx, by});
				used.add(new int[] {bx, by, w, h});
			}
			// The image size drops the gap of the outermost rectangles; starting at 1 gives a 1x1
			// image for a slot with nothing in it.
			for (int[] u : used) { iw = Math.max(iw, u[0] + u[2] - 1); ih = Math.max(ih, u[1] + u[3] - 1); }
			BufferedImage b = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_ARGB);
			for (int rc : vis) {
				rect(b, pos[slot].get(rc)[0], pos[slot].get(rc)[1], recs.get(rc)[0], recs.get(rc)[1], recs.get(rc)[2]);
				if (words.get(rc) != null) word(b, pos[slot].get(rc)[0], pos[slot].get(rc)[1], recs.get(rc), words.get(rc));
			}
			// PINS colours are drawn last, at their fixed places.
			for (int[] q : PINS) if (q[0] == slot) rect(b, q[1], q[2], q[3], q[4], q[5]);
			// Slot n is written as letter 'a' + n: slot 1 is b.png, slot 9 is j.png.
			ImageIO.write(b, "png", new File(OUT + "img/" + (char) ('a' + slot) + ".png"));
		}
	}

	static void rect(BufferedImage b, int x, int y, int w, int h, int c) {
		// The alpha byte is forced to 0xff, so every pixel is opaque.
		for (int i = 0; i < w; i++) for (int j = 0; j < h; j++) b.setRGB(x + i, y + j, 0xff000000 | c);
	}

	/** The word centred on the face {w, h, colour} at x, y, as large as fits up to 28 px: dark on light, white on dark. */
	static void word(BufferedImage b, int x, int y, int[] face, String s) throws Exception {
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The clip keeps a long word inside its own face even at the 8-point floor.
		g.clipRect(x, y, face[0], face[1]);
		Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf"));
		// Starts at 28 or half the face height, whichever is smaller, and shrinks a point at a
		// time until the word fits with 2 pixels each side or the size reaches 8: a 70x40 face
		// starts at 20.
		for (float size = Math.min(28, face[1] / 2); ; size--) {
			g.setFont(font.deriveFont(size));
			if (g.getFontMetrics().stringWidth(s) <= face[0] - 4 || size <= 8) break;
		}
		// Weights 299, 587 and 114 sum to 1000, so light runs 0-255000 with the cut at 150000: AR
		// 0xffd54f gives 210282 and dark text, BK 0x9e2b25 gives 76701 and white text.
		int c = face[2], light = (c >> 16) * 299 + (c >> 8 & 0xff) * 587 + (c & 0xff) * 114;
		g.setColor(new Color(light > 150000 ? DK : W));
		FontMetrics fm = g.getFontMetrics();
		// A baseline at y + (h + ascent - descent) / 2 centres the glyphs' ascent-to-descent box
		// in the face.
		g.drawString(s, x + (face[0] - fm.stringWidth(s)) / 2, y + (face[1] + fm.getAscent() - fm.getDescent()) / 2);
		g.dispose();
	}

	/**
	 * Header byte, N = 1, the eight tables (0: collection tables by type, 2: anims, 4: menus, 5: level
	 * size), then anims, menus, the level size and one collection table per image slot drawn from.
	 * Frames with the same parts share them in the part pool.
	 */
	static byte[] build(Spec sp) throws IOException {
		// tab is this file's collection table, entry i holding a record index; tix maps a record
		// back to its entry.
		List<Integer> tab = new ArrayList<>();
		Map<Integer, Integer> tix = new HashMap<>();
		for (int i = 0; i < sp.pins.length; i += 2) {
			while (tab.size() <= sp.pins[i]) tab.add(sp.pins[1]);
			tab.set(sp.pins[i], sp.pins[i + 1]);
			tix.put(sp.pins[i + 1], sp.pins[i]);
		}
		// head is the header size: 17 bytes of collection offsets, 2 + 2 per anim, 2 + 2 per menu
		// and a 5-byte tail, 26 + 2na + 2nm in all. Offsets below count from the start of the
		// file, so each is head plus bytes written so far.
		int na = sp.an.lastKey() + 1, nm = sp.menus == null ? 0 : sp.menus.size(), head = 26 + 2 * na + 2 * nm, empty = -1;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bo);
		int[] aoff = new int[na], moff = new int[nm], coll = new int[7];
		for (int i = 0; i < na; i++) {
			// Aliases and numbers with no anim are skipped; a number with no entry keeps offset 0.
			if (!(sp.an.get(i) instanceof int[][][] fr)) continue;
			aoff[i] = head + d.size();
			List<int[]> pool = new ArrayList<>();
			Map<String, Integer> seen = new HashMap<>();
			put(d, "bb", fr.length, 0);
			for (int[][] frame : fr) {
				int[][] f = flat(frame);
				// Frames with equal part lists reuse one run of the pool: the first appends its
				// parts, later ones point at the same start.
				int first = seen.computeIfAbsent(Arrays.deepToString(f), k -> { pool.addAll(Arrays.asList(f)); return pool.size() - f.length; });
				put(d, "sb", first, f.length);
			}
			// Pool parts as type, table entry, x, y. A record not yet in tab is appended on first
			// use, so entry numbers follow the order records are first drawn.
			for (int[] q : pool) put(d, "bsss", q[0], tix.computeIfAbsent(q[1], k -> { tab.add(k); return tab.size() - 1; }), q[2], q[3]);
		}
		// Aliases take their target's offset; this runs after every frame anim is written, so the
		// target's offset is set.
		for (int i = 0; i < na; i++) if (sp.an.get(i) instanceof Integer k) aoff[i] = aoff[k];
		for (int i = 0; i < nm; i++) {
			int[][] m = sp.menus.get(i);
			// Every null menu id shares one empty record, written at the first null.
			if (m == null && empty >= 0) { moff[i] = empty; continue; }
			moff[i] = head + d.size();
			if (m == null) { empty = moff[i]; m = new int[2][0]; }
			put(d, "bb", 0, m[0].length / 3);
			for (int k = 0; k < m[0].length; k += 3) put(d, "bbsss", m[0][k], 0, 0, m[0][k + 1], m[0][k + 2]);
			put(d, "b", m[1].length / 7);
			for (int k = 0; k < m[1].length; k += 7) put(d, "bbssbbsb", m[1][k], m[1][k + 1], m[1][k + 2], m[1][k + 3], m[1][k + 4], m[1][k + 5], m[1][k + 6], 0);
			d.write(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xff, 0});
		}
		// The level size record, always 1280x720.
		int lvl = head + d.size();
		put(d, "ss", 1280, 720);
		// Types needing a collection table: the pin type plus every drawn type.
		Set<Integer> types = new TreeSet<>(List.of(sp.pinType));
		for (int[] q : sp.parts()) if (q[0] > 0) types.add(q[0]);
		Map<Integer, Integer> toff = new HashMap<>();
		for (int ty : types) {
			// Types mapped to the same slot share one table.
			if (toff.containsKey(sp.slots[ty])) { coll[ty] = toff.get(sp.slots[ty]); continue; }
			toff.put(sp.slots[ty], coll[ty] = head + d.size());
			// Written after all anims, which can still append to tab, so every entry in use gets
			// its line.
			for (int q : tab) {
				// Each line gives a record's place in this slot's atlas and its size; a record not
				// packed here, such as a measure-only one, gets place 0, 0 but its true size.
				int[] at = pos[sp.slots[ty]].getOrDefault(q, new int[2]);
				put(d, "bssss", 0, at[0], at[1], recs.get(q)[0], recs.get(q)[1]);
			}
		}
		// Types the file never uses point to the table of its lowest used type.
		for (int ty = 0; ty < 7; ty++) if (coll[ty] == 0) coll[ty] = coll[types.iterator().next()];
		ByteArrayOutputStream ho = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ho);
		put(h, "bbbsssssss", 0, 1, 7, coll[0], coll[1], coll[2], coll[3], coll[4], coll[5], coll[6]);
		put(h, "bb", 0, na);
		for (int v : aoff) h.writeShort(v);
		put(h, "bb", 0, nm);
		for (int v : moff) h.writeShort(v);
		put(h, "bsbb", 1, lvl, 0, 0);
		h.write(bo.toByteArray());
		// Compares the planned header size with the header actually written; the 12000-byte cap
		// also keeps every offset under the signed-short limit of 32767.
		if (h.size() > 12000 || head != ho.size() - bo.size()) throw new IllegalStateException("layout too big");
		return ho.toByteArray();
	}

	static void write(String name, byte[] b) throws IOException {
		// Overwrites any existing file; try-with-resources closes the stream even when the write
		// throws.
		try (FileOutputStream o = new FileOutputStream(OUT + name)) {
			o.write(b);
		}
	}
}
