package com.jalrorel.game.free.montezuma2;

/**
 * The 8x8 board of a level: swaps, lines, falling and refill, bonuses, and the puzzle undo.
 * Board data (saved state, puzzle packs) holds one byte a cell, row * 8 + col: -1 empty, else the
 * item type (colour << 1, +1 for a crystal, 14 for the joker) plus 0x10 for steel. Bonus data
 * holds one byte a cell: -1 none, else kind | level << 3.
 */
public class Match3Board {
	public static int itemSize;
	// ms a line shakes before it goes: the first line of a move, then the cascades
	public static int processDelayMax = 300;
	public static int processDelayMin = 150;

	public Match3Item[] items = new Match3Item[64];
	// [row][col] index into items, -1 empty
	public int[][] board = new int[8][8];
	// {row, col, dir} of each possible swap, dir 0 with the right cell, 1 with the cell below
	public int[][] moves = new int[112][3];
	// per removed group: id, items, crystals, multiplier, bonuses, steel, x, y
	public int[][] group = new int[32][8];
	public int selectedItem = -1;
	public boolean isAnimation;
	public boolean steelShield;
	public byte[] boardState, bonusState;
	public int undoPos;
	public int maxItems;
	public int boardX, boardY;

	private static final int JOKER = 14;
	private static final int CRYSTAL_CHANCE = 16;
	private static final int[] DX = {-1, 0, 1, 0}, DY = {0, -1, 0, 1};

	private Match3 game;
	private int level;
	private byte[] boardData, bonusData;
	private boolean puzzle;
	private Match3Solution solution = new Match3Solution(8);
	private int[][] area = new int[8][8], permitted = new int[8][8], grid = new int[8][8];
	private int groups, groupsSeen;
	private int cascade;
	private boolean changed, mixing;
	private Match3Item swapped;
	private int[] mixCell = new int[64];
	// presses on the board while pieces move, played when it rests
	private int[] queue = new int[16];
	private int queued;
	private byte[][] undoBoard = new byte[64][], undoBonus = new byte[64][];
	private int[][] undoCount = new int[64][2];

	public Match3Board(Match3 game, int level, byte[] boardData, byte[] bonusData, boolean puzzle) {
		this.game = game;
		for (int i = 0; i < group.length; i++)
			group[i][0] = -1;
		reinit(level, boardData, bonusData, puzzle);
	}

	/**
	 * Takes a new start position; fillBoard builds it. The undo stack is kept.
	 */
	public void reinit(int level, byte[] boardData, byte[] bonusData, boolean puzzle) {
		initLevelParams(level);
		// pieces at a puzzle's start; 0 (unknown: Match3 has a table) for a restored game
		maxItems = 0;
		for (int i = 0; puzzle && i < 64; i++)
			if (boardData[i] >= 0)
				maxItems++;
		this.boardData = boardData;
		this.bonusData = bonusData;
		this.puzzle = puzzle;
	}

	public void initLevelParams(int levelIndex) {
		level = levelIndex < Levels.levels.length ? levelIndex : Levels.levels.length - 1;
	}

	public void fillBoard(boolean puzzle) {
		this.puzzle = puzzle;
		if (boardState == null) {
			boardState = new byte[64];
			bonusState = new byte[64];
		}
		items = new Match3Item[64];
		if (boardData != null) {
			load(boardData, bonusData);
		} else {
			// random gems without a line, and with at least one move
			do {
				for (int i = 0; i < 64; i++) {
					Match3Item it = newItem(i, (i & 7) * itemSize, (i >> 3) * itemSize);
					while ((i & 7) > 1 && same(i, i - 1) && same(i, i - 2) || i > 15 && same(i, i - 8) && same(i, i - 16))
						it.type = newType();
				}
				settle();
			} while (!getMoves());
			for (int i = 0; bonusData != null && i < 64; i++)
				if (bonusData[i] >= 0) {
					items[i].bonus = bonusData[i] & 7;
					items[i].bonusLevel = bonusData[i] >> 3;
				}
			reset();
		}
	}

	/**
	 * Advances the board one frame; returns 1 when no move is left (puzzle with crystals, or no
	 * shuffle found).
	 */
	public int next(long ms) {
		// rows calcScore read last frame are done
		int n = 0;
		for (int i = groupsSeen; i < groups; i++) {
			int[] t = group[n];
			group[n++] = group[i];
			group[i] = t;
		}
		for (int i = n; i < groups; i++)
			group[i][0] = -1;
		groups = n;

		boolean removed = false, mixed = false;
		for (int i = 0; i < 64; i++) {
			Match3Item it = items[i];
			if (it == null)
				continue;
			it.next(ms);
			it.frame++;
			if (it.kill) {
				items[i] = null;
				removed = true;
				if (selectedItem == i)
					selectedItem = -1;
			} else if (mixing && it.action == Match3Item.ACTION_NONE) {
				mixed = true;
			}
		}
		if (mixed) {
			// the first piece home puts all of them home, so none falls into a half-empty board
			mixing = false;
			for (int i = 0; i < 64; i++)
				if (items[i] != null) {
					items[i].setPosition((mixCell[i] & 7) * itemSize, (mixCell[i] >> 3) * itemSize);
					items[i].action = Match3Item.ACTION_NONE;
				}
		}
		if (removed && !puzzle)
			refill();

		int res = 0;
		if (!settle()) {
			isAnimation = true;
		} else if (!findLines()) {
			isAnimation = false;
			if (changed) {
				changed = false;
				cascade = 0;
				swapped = null;
				saveState(boardState, bonusState);
				if (!getMoves()) {
					if (puzzle ? getCrystals() > 0 : !mixBoard())
						res = 1;
					else if (!puzzle)
						game.addTask(new int[] {4, Match3.TT_NOMOVES, 261, 3000});
				}
			}
			while (queued > 0 && !isAnimation) {
				int x = queue[0], y = queue[1];
				queued -= 2;
				System.arraycopy(queue, 2, queue, 0, queued);
				selectItem(x, y);
			}
		}
		groupsSeen = groups;
		return res;
	}

	/**
	 * x, y in board pixels. Selects the item there, or swaps it with the selected neighbour; a swap
	 * that makes no line moves back.
	 */
	public void selectItem(int x, int y) {
		if (isAnimation) {
			if (queued < queue.length) {
				queue[queued++] = x;
				queue[queued++] = y;
			}
			return;
		}
		if (x < 0 || y < 0 || x >= 8 * itemSize || y >= 8 * itemSize)
			return;
		int n = board[y / itemSize][x / itemSize];
		if (n < 0 || items[n] == null || items[n].frozen)
			return;
		Match3Item a = selectedItem >= 0 ? items[selectedItem] : null, b = items[n];
		if (a != null && GameUtil.abs(a.x - b.x) + GameUtil.abs(a.y - b.y) == itemSize) {
			swap(a, b);
			return;
		}
		selectedItem = n;
		game.playSound(7);
	}

	private void swap(Match3Item a, Match3Item b) {
		int ax = a.x, ay = a.y, bx = b.x, by = b.y;
		selectedItem = -1;
		fillArea(board);
		int t = area[ay / itemSize][ax / itemSize];
		area[ay / itemSize][ax / itemSize] = area[by / itemSize][bx / itemSize];
		area[by / itemSize][bx / itemSize] = t;
		solution.calc(area);
		if (area[ay / itemSize][ax / itemSize] > 0 || area[by / itemSize][bx / itemSize] > 0) {
			if (puzzle)
				saveBoard();
			a.moveTo(bx, by);
			b.moveTo(ax, ay);
			swapped = a;
			game.moves++;
			game.startMove();
		} else {
			a.moveBackTo(bx, by);
			b.moveBackTo(ax, ay);
		}
		changed = true;
		isAnimation = true;
	}

	/**
	 * Marks the lines of the resting board; true if there were any.
	 */
	private boolean findLines() {
		fillArea(board);
		solution.calc(area);
		boolean found = false;
		for (int id = 1; id < 64; id++) {
			int size = 0, row = -1;
			Match3Item keep = null;
			for (int i = 0; i < 64; i++)
				if (area[i >> 3][i & 7] == id) {
					Match3Item it = items[board[i >> 3][i & 7]];
					size++;
					if (plain(it) && (keep == null || it == swapped))
						keep = it;
				}
			if (size == 0)
				continue;
			// four or more in a line leave a bonus from the town's list on one of them
			if (size < 4 || puzzle || game.bonusNum == 0)
				keep = null;
			for (int i = 0; i < 64; i++)
				if (area[i >> 3][i & 7] == id) {
					Match3Item it = items[board[i >> 3][i & 7]];
					if (row < 0 && it.group < 0)
						row = newRow(it);
					if (it == keep) {
						int k = game.selBonus(size == 4);
						it.addBonus(k, game.town.bonus[k] - 1, 8);
						group[row][1]++;
					} else {
						kill(it, row);
					}
				}
			found = true;
		}
		if (!found)
			return false;
		if (!puzzle)
			chain();
		game.playSound(cascade == 0 ? 9 : 16 + (cascade < 6 ? cascade : 6));
		cascade++;
		return true;
	}

	/**
	 * Chain reaction (level options): a removed gem may take same-coloured neighbours along.
	 */
	private void chain() {
		for (int i = 0; i < 64; i++) {
			Match3Item it = items[i];
			if (it == null || it.group < 0 || it.type == JOKER)
				continue;
			int k = it.type >> 1;
			if ((Levels.levels[level][3] >> k & 1) != 0 || GameUtil.getRandom(100) >= param(k, Levels.CHAIN_PROBABILITY_BASE))
				continue;
			int max = param(k, Levels.CHAIN_MAX_BASE);
			for (int d = 0; d < 4 && max > 0; d++) {
				Match3Item m = at(it.y / itemSize + DY[d], it.x / itemSize + DX[d]);
				if (m != null && m.group < 0 && m.type >> 1 == k && (!m.frozen || Levels.capsOptions[k][Levels.CHAIN_ON_STEEL] != 0)) {
					kill(m, it.group);
					max--;
				}
			}
		}
	}

	private void kill(Match3Item it, int row) {
		if (it == null || it.group >= 0 || it.y < 0 || it.action == Match3Item.ACTION_SLEEP)
			return;
		int[] g = group[row];
		it.group = row;
		it.shake((cascade == 0 ? processDelayMax : processDelayMin) / (int) GameView.INTERVAL);
		g[1]++;
		if ((it.type & 1) == 1) {
			g[2]++;
			game.addTask(new int[] {0, it.type >> 1, it.x, it.y, 800});
		}
		if (it.frozen)
			g[5]++;
		game.addTask(new int[] {6, it.type >> 1, it.x, it.y, 0});
		if (Game.gameMode != 2)
			game.destroyed++;
		if (it.bonus >= 0)
			fire(it, row);
		changed = true;
		isAnimation = true;
	}

	/**
	 * Sets off the bonus of an item being removed (Town.BONUS_*).
	 */
	private void fire(Match3Item it, int row) {
		int kind = it.bonus, l = it.bonusLevel < 0 ? 0 : it.bonusLevel > 3 ? 3 : it.bonusLevel;
		int col = it.x / itemSize, r = it.y / itemSize;
		it.bonus = -1;
		group[row][4]++;
		game.usedBonus++;
		switch (kind) {
		case Town.BONUS_DETONATION:
			game.addTask(new int[] {7, 24, it.x, it.y});
			game.playSound(6);
			for (int y = r - 1 - l / 2; y <= r + 1 + l / 2; y++)
				for (int x = col - 1 - l / 2; x <= col + 1 + l / 2; x++)
					kill(at(y, x), row);
			break;
		case Town.BONUS_FIREPOST:
			// level 0 its row, 1 its column, 2 and 3 both
			game.playSound(14);
			for (int d = 0; d < 4; d++)
				if (l > 1 || (d & 1) == l) {
					game.addTask(new int[] {8, it.x, it.y, d, 400});
					for (int s = 1; s < 8; s++)
						kill(at(r + DY[d] * s, col + DX[d] * s), row);
				}
			break;
		case Town.BONUS_SOLIDARITY:
			game.playSound(13);
			for (int i = 0, delay = 0; i < 64; i++) {
				Match3Item m = items[i];
				if (m != null && m.group < 0 && m.y >= 0 && m.type >> 1 == it.type >> 1) {
					game.addTask(new int[] {9, m.x, m.y, delay++});
					kill(m, row);
				}
			}
			break;
		case Town.BONUS_MULTIPLIER:
			group[row][3] = Town.bonusParam[3][l];
			game.playSound(15);
			break;
		case Town.BONUS_TIME_DESCREASE:
			game.decTime(Town.bonusParam[4][l]);
			game.addTask(new int[] {11, 20, boardX + it.x, boardY + it.y, game.clockCenterX - (game.bonusSize >> 1), game.clockCenterY - (game.bonusSize >> 1), 600});
			game.playSound(12);
			break;
		case Town.BONUS_HINT:
			game.showHint(1, Town.bonusParam[5][l], 0, true);
			game.addTask(new int[] {11, 21, boardX + it.x, boardY + it.y, game.hintButton[0], game.hintButton[1], 600});
			break;
		}
	}

	/**
	 * The item resting (or nearest) at a cell, null if none.
	 */
	private Match3Item at(int row, int col) {
		if (row < 0 || row > 7 || col < 0 || col > 7)
			return null;
		for (int i = 0; i < 64; i++) {
			Match3Item it = items[i];
			if (it != null && it.y >= 0 && (it.x + (itemSize >> 1)) / itemSize == col && (it.y + (itemSize >> 1)) / itemSize == row)
				return it;
		}
		return null;
	}

	private int newRow(Match3Item it) {
		if (groups == group.length)
			return groups - 1;
		int[] g = group[groups];
		g[0] = groups;
		g[1] = g[2] = g[4] = g[5] = 0;
		g[3] = 1;
		g[6] = it.x;
		g[7] = it.y;
		return groups++;
	}

	/**
	 * New pieces above each column with gaps, as many as it lacks.
	 */
	private void refill() {
		for (int c = 0; c < 8; c++) {
			int n = 0, top = 0;
			for (int i = 0; i < 64; i++) {
				Match3Item it = items[i];
				if (it != null && (it.x + (itemSize >> 1)) / itemSize == c) {
					n++;
					if (it.y < top)
						top = it.y;
				}
			}
			for (int i = 0; n < 8; n++) {
				while (items[i] != null)
					i++;
				top -= itemSize;
				newItem(i, c * itemSize, top);
			}
		}
	}

	/**
	 * A random gem of the level's kinds; steel by the kind's options (none in puzzles or under
	 * the shield).
	 */
	private Match3Item newItem(int i, int x, int y) {
		Match3Item it = items[i] = new Match3Item(x, y, newType(), items);
		int k = it.type >> 1, steel = 0;
		if (puzzle || steelShield || Levels.levels[level][2] != 0 || GameUtil.getRandom(100) >= param(k, Levels.STEEL_PROBABILITY_BASE))
			return it;
		for (int j = 0; j < 64; j++)
			if (items[j] != null && items[j].frozen && items[j].type >> 1 == k)
				steel++;
		if (steel < param(k, Levels.STEEL_MAX_BASE)) {
			it.frozen = true;
			if (Levels.capsOptions[k][Levels.BONUS_ON_STEEL] != 0 && game.bonusNum > 0) {
				it.bonus = game.selBonus(true);
				it.bonusLevel = game.town.bonus[it.bonus] - 1;
			}
		}
		return it;
	}

	private int newType() {
		return game.itemList[GameUtil.getRandom(game.itemNum)] << 1 | (GameUtil.getRandom(100) < CRYSTAL_CHANCE ? 1 : 0);
	}

	private boolean same(int i, int j) {
		return items[i].type >> 1 == items[j].type >> 1;
	}

	/**
	 * Caps option p (a *_BASE column) for a gem kind at this level: base, plus step per koef
	 * levels from the option's first level; 0 before it.
	 */
	private int param(int kind, int p) {
		if (kind >= Levels.capsOptions.length)
			return 0;
		int[] o = Levels.capsOptions[kind];
		return level < o[p + 3] ? 0 : o[p] + (level - o[p + 3]) * o[p + 1] / (o[p + 2] > 0 ? o[p + 2] : 1);
	}

	private boolean plain(Match3Item it) {
		return it != null && it.group < 0 && it.y >= 0 && !it.frozen && it.bonus < 0 && it.type != JOKER && (it.type & 1) == 0;
	}

	/**
	 * Rebuilds board from the item positions; false while a piece moves or a column has a gap.
	 */
	private boolean settle() {
		for (int i = 0; i < 64; i++)
			grid[i >> 3][i & 7] = -1;
		for (int i = 0; i < 64; i++) {
			Match3Item it = items[i];
			if (it == null)
				continue;
			if (it.action != Match3Item.ACTION_NONE || it.y < 0 || it.x % itemSize != 0 || it.y % itemSize != 0)
				return false;
			grid[it.y / itemSize][it.x / itemSize] = i;
		}
		for (int c = 0; c < 8; c++) {
			boolean hole = false;
			for (int r = 7; r >= 0; r--)
				if (grid[r][c] < 0)
					hole = true;
				else if (hole)
					return false;
			if (hole && !puzzle)
				return false;
		}
		for (int r = 0; r < 8; r++)
			System.arraycopy(grid[r], 0, board[r], 0, 8);
		return true;
	}

	/**
	 * Colours for Match3Solution, and -1 in permitted for the cells that can't be moved.
	 */
	private void fillArea(int[][] g) {
		for (int i = 0; i < 64; i++) {
			Match3Item it = g[i >> 3][i & 7] < 0 ? null : items[g[i >> 3][i & 7]];
			area[i >> 3][i & 7] = it == null ? Match3Solution.UNUSED : it.type == JOKER ? Match3Solution.UNIVERSAL : it.type >> 1;
			permitted[i >> 3][i & 7] = it == null || it.frozen ? -1 : 0;
		}
	}

	public boolean getMoves() {
		fillArea(board);
		solution.getMove(area, permitted, moves);
		return moves[0][0] >= 0;
	}

	/**
	 * Shuffles the pieces to a board without lines and with a move; false if none was found.
	 */
	public boolean mixBoard() {
		if (isAnimation || puzzle)
			return false;
		for (int t = 0; t < 100; t++) {
			for (int i = 0; i < 64; i++)
				grid[i >> 3][i & 7] = board[i >> 3][i & 7];
			for (int i = 63; i > 0; i--) {
				int j = GameUtil.getRandom(i + 1), n = grid[i >> 3][i & 7];
				grid[i >> 3][i & 7] = grid[j >> 3][j & 7];
				grid[j >> 3][j & 7] = n;
			}
			fillArea(grid);
			solution.calc(area);
			boolean line = false;
			for (int i = 0; i < 64; i++)
				line |= area[i >> 3][i & 7] > 0;
			fillArea(grid);
			solution.getMove(area, permitted, moves);
			if (line || moves[0][0] < 0)
				continue;
			int mid = 7 * itemSize / 2;
			for (int i = 0; i < 64; i++) {
				int n = grid[i >> 3][i & 7];
				if (n >= 0) {
					mixCell[n] = i;
					items[n].directMove(mid, mid, (i & 7) * itemSize, (i >> 3) * itemSize);
				}
			}
			mixing = changed = isAnimation = true;
			selectedItem = -1;
			return true;
		}
		return false;
	}

	public int getCrystals() {
		int n = 0;
		for (int i = 0; i < 64; i++)
			if (items[i] != null && (items[i].type & 1) == 1)
				n++;
		return n;
	}

	public int getItemsLast() {
		int n = 0;
		for (int i = 0; i < 64; i++)
			if (items[i] != null)
				n++;
		return n;
	}

	/**
	 * Up to n random resting gems fit for totem effects (no crystal, steel, joker or bonus).
	 */
	public int getItems(int n, int[] out) {
		int m = 0;
		for (int i = 0; i < 64; i++)
			if (plain(items[i]) && items[i].action == Match3Item.ACTION_NONE)
				out[m++] = i;
		for (int i = 0; i < n && i < m; i++) {
			int j = i + GameUtil.getRandom(m - i), t = out[i];
			out[i] = out[j];
			out[j] = t;
		}
		return n < m ? n : m;
	}

	/**
	 * Items on the board that fit a mask: 0x10 | kind << 5 a bonus of that kind, 0x80 crystals,
	 * 0x07 steel, other masks jokers.
	 */
	public int getItemsByMask(int mask, int[] out) {
		int m = 0;
		for (int i = 0; i < 64; i++) {
			Match3Item it = items[i];
			if (it == null || it.y < 0 || it.group >= 0)
				continue;
			if ((mask & 0x10) != 0 ? it.bonus == mask >> 5 : (mask & 0x80) != 0 ? (it.type & 1) == 1 : mask == 0x07 ? it.frozen : it.type == JOKER)
				out[m++] = i;
		}
		return m;
	}

	public int killItemsType(int mask, int tag, int[] out) {
		int m = getItemsByMask(mask, out);
		if (m > 0) {
			int row = newRow(items[out[0]]);
			group[row][0] = tag;
			for (int i = 0; i < m; i++)
				kill(items[out[i]], row);
		}
		return m;
	}

	public int killFrozen(int[] out) {
		int m = getItemsByMask(0x07, out);
		for (int i = 0; i < m; i++)
			items[out[i]].frozen = false;
		changed = true;
		return m;
	}

	public void addBonus(int type, int level, int[] out) {
		if (getItems(1, out) > 0)
			items[out[0]].addBonus(type, level, 10);
		else
			out[0] = -1;
	}

	/**
	 * Blows up a gem as a bonus of that kind would (totem fireball).
	 */
	public void detonate(Match3Item item, int kind) {
		item.wakeUp();
		item.bonus = kind;
		item.bonusLevel = 0;
		kill(item, newRow(item));
	}

	public void saveBoard() {
		if (undoPos == undoBoard.length)
			return;
		saveState(undoBoard[undoPos] = new byte[64], undoBonus[undoPos] = new byte[64]);
		undoCount[undoPos][0] = game.moves;
		undoCount[undoPos][1] = game.score;
		undoPos++;
	}

	public boolean hasUndo() {
		return undoPos > 0;
	}

	public void undo() {
		if (undoPos <= 0)
			return;
		undoPos--;
		items = new Match3Item[64];
		load(undoBoard[undoPos], undoBonus[undoPos]);
		game.moves = undoCount[undoPos][0];
		game.score = undoCount[undoPos][1];
	}

	private void saveState(byte[] cells, byte[] bonus) {
		for (int i = 0; i < 64; i++) {
			int n = board[i >> 3][i & 7];
			Match3Item it = n < 0 ? null : items[n];
			cells[i] = (byte) (it == null ? -1 : it.type | (it.frozen ? 0x10 : 0));
			bonus[i] = (byte) (it == null || it.bonus < 0 ? -1 : it.bonus | it.bonusLevel << 3);
		}
	}

	private void load(byte[] cells, byte[] bonus) {
		for (int i = 0; i < 64; i++) {
			if (cells[i] < 0)
				continue;
			Match3Item it = items[i] = new Match3Item((i & 7) * itemSize, (i >> 3) * itemSize, cells[i] & 0x0f, items);
			it.frozen = (cells[i] & 0x10) != 0;
			if (bonus != null && bonus[i] >= 0) {
				it.bonus = bonus[i] & 7;
				it.bonusLevel = bonus[i] >> 3;
			}
		}
		reset();
	}

	private void reset() {
		selectedItem = -1;
		queued = 0;
		cascade = 0;
		mixing = false;
		changed = true;
		isAnimation = !settle();
	}
}
