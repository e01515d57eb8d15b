/*
 * Finds matches and hint moves on a square grid of tile types, where UNIVERSAL is a wildcard and
 * UNUSED is an empty cell. calc turns a grid into group numbers in place, using testLine to split
 * each row and column into runs. getMove swaps each adjacent pair in a scratch copy, runs calc,
 * and reports the swaps that produce any group. All work buffers are allocated once per size and
 * reused, so calls must not overlap, and testLine's result is overwritten by the next call.
 */
package com.jalrorel.game.free.montezuma2;

public class Match3Solution {
	public static final int UNIVERSAL = 100;
	public static final int UNUSED = 101;

	private int[][] calcTemp;
	private int[] calcData;
	private int[][] getMoveTemp;
	private int SIZE_AREA;
	private int[][] getMoveRes;
	private int[] testLineRet;
	private int[] testLineType;
	private int[] testLineRet2;
	private int[] testLineRes;

	public Match3Solution(int size) {
		SIZE_AREA = size;
		calcTemp = new int[SIZE_AREA][SIZE_AREA];
		calcData = new int[SIZE_AREA];
		getMoveTemp = new int[SIZE_AREA][SIZE_AREA];
		getMoveRes = new int[SIZE_AREA * SIZE_AREA][13];
		testLineRet = new int[SIZE_AREA];
		testLineType = new int[SIZE_AREA];
		testLineRet2 = new int[SIZE_AREA];
		testLineRes = new int [SIZE_AREA];
	}

	/**
	 * Replaces each cell with 0, or with a positive group id for runs of three or more, rows first
	 * and then columns. For example, a row 2,2,2,5 gives ids 1,1,1,0. Runs come from testLine, so
	 * UNIVERSAL cells can extend them.
	 */
	public void calc(int[][] area) {
		int[] line = calcData;
		int[][] tmpArea = calcTemp;
		clearArray(tmpArea);
		int groupCounter = 1;
		for (int i = 0; i < SIZE_AREA; i++) {
			for (int j = 0; j < SIZE_AREA; j++) {
				int data = area[i][j];
				// Empty cells become -1, which testLine keeps as separate single-cell runs, so
				// they never join a match.
				if (data == UNUSED) {
					line[j] = -1;
				} else {
					line[j] = data;
				}
			}
			int[] span = testLine(line);
			int spanIndex = 0;
			int spanPos = 0;
			while (spanIndex < span.length) {
				int spanLength = span[spanIndex++];
				if (spanLength < 0) {
					break;
				}
				if (spanLength >= 3) {
					int grp = 0;
					for (int k = 0; k < spanLength; k++) {
						final int[] groupLine = tmpArea[i];
						grp = groupLine[k + spanPos];
						if (grp == 0) {
							groupLine[k + spanPos] = groupCounter;
						} else {
							// run overlaps an existing group: join it
							for (int k2 = 0; k2 < spanLength; k2++) {
								tmpArea[i][k2 + spanPos] = grp;
							}
							groupCounter--;
							break;
						}
					}
					groupCounter++;
				}
				// spanPos is the start of the next run, and run lengths sum to the line length.
				spanPos += spanLength;
			}
		}
		for (int i = 0; i < SIZE_AREA; i++) {
			for (int j = 0; j < SIZE_AREA; j++) {
				int data = area[j][i];
				if (data == UNUSED) {
					line[j] = -1;
				} else {
					line[j] = data;
				}
			}
			int[] span = testLine(line);
			int spanIndex = 0;
			int spanPos = 0;
			while (spanIndex < span.length) {
				int spanLength = span[spanIndex++];
				if (spanLength < 0) {
					break;
				}
				if (spanLength >= 3) {
					int grp = 0;
					for (int k = 0; k < spanLength; k++) {
						final int[] groupLine = tmpArea[k + spanPos];
						grp = groupLine[i];
						if (grp == 0) {
							groupLine[i] = groupCounter;
						} else {
							// run overlaps an existing group: join it
							for (int k2 = 0; k2 < spanLength; k2++) {
								tmpArea[k2 + spanPos][i] = grp;
							}
							// The merged vertical run takes the existing id, so the counter steps
							// back to cancel the increment below.
							groupCounter--;
							break;
						}
					}
					groupCounter++;
				}
				spanPos += spanLength;
			}
		}
		// The result overwrites the input grid.
		copyArray(tmpArea, area);
	}

	private void clearArray(int[][] src) {
		for (int i = 0, w = SIZE_AREA; i < w; i++) {
			for (int j = 0; j < w; j++) {
				src[i][j] = 0;
			}
		}
	}

	private void copyArray(int[][] src, int[][] dst) {
		for (int i = 0, w = SIZE_AREA; i < w; i++) {
			for (int j = 0; j < w; j++) {
				dst[i][j] = src[i][j];
			}
		}
	}

	/**
	 * True when calc left any positive id, meaning at least one match.
	 */
	private boolean isComplete(int[][] area) {
		for (int i = 0, w = SIZE_AREA; i < w; i++) {
			for (int j = 0; j < w; j++) {
				if (area[i][j] > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes up to result.length swaps as row, col, direction (0 for the right neighbour, 1 for
	 * the cell below). Unused rows keep -1 in column 0. Only pairs where both permitted cells
	 * differ from -1 are tried, and area is only read.
	 */
	public void getMove(int[][] area, int[][] permitted, int[][] result) {
		int[][] tmpArea = getMoveTemp;
		clearArray(tmpArea);
		for (int i = 0, w = result.length; i < w; i++) {
			result[i][0] = -1;
		}
		int ptr = 0;
		for (int i = 0; i < SIZE_AREA; i++) {
			for (int j = 0; j < SIZE_AREA - 1; j++) {
				if (permitted[i][j] != -1 && permitted[i][j + 1] != -1) {
					copyArray(area, tmpArea);
					// An XOR swap in the scratch copy. The two cells are distinct, so it exchanges
					// them.
					tmpArea[i][j] ^= tmpArea[i][j + 1];
					tmpArea[i][j + 1] ^= tmpArea[i][j];
					tmpArea[i][j] ^= tmpArea[i][j + 1];
					// calc overwrites the copy, which is why area is copied afresh for each pair.
					calc(tmpArea);
					if (isComplete(tmpArea)) {
						result[ptr][0] = i;
						result[ptr][1] = j;
						result[ptr][2] = 0;
						ptr++;
						if (ptr >= result.length) {
							return;
						}
					}
				}
			}
		}
		for (int i = 0; i < SIZE_AREA; i++) {
			for (int j = 0; j < SIZE_AREA - 1; j++) {
				if (permitted[j][i] != -1 && permitted[j + 1][i] != -1) {
					copyArray(area, tmpArea);
					tmpArea[j][i] ^= tmpArea[j + 1][i];
					tmpArea[j + 1][i] ^= tmpArea[j][i];
					tmpArea[j][i] ^= tmpArea[j + 1][i];
					calc(tmpArea);
					if (isComplete(tmpArea)) {
						result[ptr][0] = j;
						result[ptr][1] = i;
						result[ptr][2] = 1;
						ptr++;
						if (ptr >= result.length) {
							return;
						}
					}
				}
			}
		}
	}

	// Splits a line into runs of equal types, letting UNIVERSAL items join
	// neighbouring runs; the run lengths are terminated by -1.
	private int[] testLine(int[] src) {
		int groupWidth = 1;
		int[] len = testLineRet;
		int[] type = testLineType;
		// 0xff matches no real type, so the first cell always opens a run. Each -1 cell and each
		// UNIVERSAL cell forms its own run.
		int prevType = 0xff;
		int index = -1;
		for (int i = 0, count = src.length; i < count; i++) {
			if (src[i] == -1) {
				groupWidth = 1;
				index++;
				len[index] = groupWidth;
				type[index] = -1;
				prevType = 0xff;
				continue;
			} else if (src[i] == UNIVERSAL) {
				groupWidth = 1;
				index++;
				len[index] = groupWidth;
				type[index] = UNIVERSAL;
				prevType = src[i];
				continue;
			} else if (src[i] != prevType) {
				groupWidth = 1;
				index++;
				len[index] = groupWidth;
				prevType = src[i];
				type[index] = prevType;
				continue;
			}
			groupWidth++;
			len[index] = groupWidth;
		}
		// The second pass folds each wildcard run into a neighbouring run of real type. Empty
		// cells (-1) never take part.
		int[] data = testLineRet2;
		index++;
		int v = 0;
		for (int i = 0; i < index; i++) {
			if (type[i] == UNIVERSAL) {
				int nextType = -1;
				int next = 0;
				int prevType1 = -1;
				int prev = 0;
				if (i > 0 && type[i - 1] < UNIVERSAL) {
					prevType1 = type[i - 1];
					prev = len[i - 1];
					// A neighbour of length 1 scores 0, so a wildcard between two different single
					// tiles stays alone: 4,U,5 gives 1,1,1.
					if (prev <= 1) {
						prev = 0;
					}
				}
				if (i < index - 1 && type[i + 1] < UNIVERSAL) {
					nextType = type[i + 1];
					next = len[i + 1];
					if (next <= 1) {
						next = 0;
					}
				}
				// With the same type on both sides the three parts become one run, so 3,3,U,3
				// gives 2+1+1 = 4. Both neighbours are marked UNIVERSAL so a later wildcard cannot
				// attach to them again.
				if (prevType1 == nextType && prevType1 != -1) {
					data[v - 1] = len[i - 1] + len[i + 1] + 1;
					type[i - 1] = UNIVERSAL;
					type[i + 1] = UNIVERSAL;
					i++;
				} else if (prevType1 >= 0 && prev > next) {
					data[v - 1]++;
				} else if (nextType >= 0 && next > 1) {
					data[v] = len[i + 1] + 1;
					type[i + 1] = UNIVERSAL;
					v++;
					i++;
				} else {
					data[v] = len[i];
					v++;
				}
			} else {
				data[v] = len[i];
				v++;
			}
		}
		index = v;
		int[] outp = testLineRes;
		for (int i = 0, i2 = index; i < i2; i++) {
			outp[i] = data[i];
		}
		// The -1 terminator is written only when there are fewer runs than cells, so callers also
		// stop at the array length.
		if (index < outp.length) {
			outp[index] = -1;
		}
		return outp;
	}
}
