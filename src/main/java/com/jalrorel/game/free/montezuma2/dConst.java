package com.jalrorel.game.free.montezuma2;

/**
 * Layout constants: the int table of stage.d, read through var(n), and the small tables the
 * screens index. Row 16 of help, stat and itemSpeed is the one the code reads.
 */
public final class dConst
{
	/**
	 * One period in 32 steps, amplitude 1024: callers scale by amp * sin[i] / 1024.
	 */
	public static int[] sin;
	/**
	 * Menu ids of the help pages and the statistics pages in /m.n.
	 */
	public static int[][] help;
	public static int[][] stat;
	/**
	 * Fall acceleration of the puzzle-mode gems in pixels per second squared.
	 */
	public static int[] itemSpeed;
	/**
	 * Record of the last part per frame for animations drawn as number + 1000 (the records globe
	 * button, /d.l entries 0 and 1) or + 2000.
	 */
	public static int[] globusID;
	public static int[] strelkiID;
	public static int[] strelkiPos;

	// The hint arrows of the layout files already sit inside their cell.
	public static final int STRELKI_PUZZ_SDVIG = 0;
	// Margin above and below a window text that does not fit and scrolls.
	public static final int otstupNeLezet = 10;
	// The award box text is centred; it keeps 20 pixels clear on each side.
	public static final int AWARD_BOX_SDVIG = 0;
	public static final int AWARD_BOX_MINUS_KUB = 40;

	private static int[] data;

	public static void Init()
	{
		sin = new int[32];
		for (int i = 0; i < sin.length; i++) {
			sin[i] = (int) Math.round(1024 * Math.sin(2 * Math.PI * i / sin.length));
		}
		help = new int[17][];
		help[16] = new int[] {MainMenu.MENU_HELP1, MainMenu.MENU_HELP2, MainMenu.MENU_HELP3, MainMenu.MENU_HELP4,
			MainMenu.MENU_HELP5, MainMenu.MENU_HELP6, MainMenu.MENU_HELP7};
		stat = new int[17][];
		stat[16] = new int[] {15, 16, 17};
		itemSpeed = new int[17];
		itemSpeed[16] = 3000;
		globusID = new int[] {0, 1};
		strelkiID = new int[] {0};
		strelkiPos = new int[] {0, 0};
	}

	/**
	 * d holds the stage.d values in order; var(n) returns d[n].
	 */
	public static void setData(int[] d)
	{
		data = d;
	}

	public static int var(int n)
	{
		return data[n];
	}
}
