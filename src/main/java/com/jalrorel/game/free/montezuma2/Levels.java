/*
 * Parses a level resource into static tables: per-level option rows, raw per-pack level and bonus
 * data, and per-cap option rows. The resource starts with the cap and level counts, then three
 * embedded arrays read in order: level options, level packs (possibly absent) and cap options.
 * Level rows are indexed by the PARAM_ constants, and loading quest.dat tightens time targets and
 * resets money rewards. Each call replaces levels and capsOptions, so they are only valid after
 * loadLevels has run.
 */
package com.jalrorel.game.free.montezuma2;

import java.lang.reflect.Array;

public class Levels {

	// levels options
	public static int[][] levels;
	public static final int PARAM_GEMS          = 0;
	public static final int PARAM_FORBID_CAPS   = 1;
	public static final int PARAM_FORBID_STEEL  = 2;
	public static final int PARAM_FORBID_CHAIN  = 3;
	/**
	 * Minutes sit at this index and seconds at the next, as the quest scaling reads them; silver
	 * time uses indices 7 and 8 the same way.
	 */
	public static final int PARAM_GOLD_TIME     = 4;
	public static final int PARAM_SILVER_TIME   = 7;
	public static final int PARAM_GOLD_MONEY    = 6;
	public static final int PARAM_SILVER_MONEY	= 9;
	public static final int PARAM_DEF_MONEY     = 10;
	public static final int PARAM_DUST_OUT_SPEED = 11;
	public static final int PARAM_BUILDING_ID   = 12;
	public static final int PARAM_BUILDING_LEVEL = 13;
	public static final int PARAM_MOVES_TO_WIN  = 14;
	public static final int PARAM_LEVEL_ID      = 15;

	// steel chance
	public static final int STEEL_PROBABILITY_LEVEL = 5;
	public static final int STEEL_PROBABILITY_BASE  = 2;
	public static final int STEEL_PROBABILITY_STEP  = 3;
	public static final int STEEL_PROBABILITY_KOEF  = 4;

	// max steel number
	public static final int STEEL_MAX_LEVEL = 9;
	public static final int STEEL_MAX_BASE = 6;
	public static final int STEEL_MAX_STEP = 7;
	public static final int STEEL_MAX_KOEF = 8;

	// chain reaction
	public static final int BONUS_ON_STEEL = 1;
	public static final int CHAIN_ON_STEEL = 0;

	public static final int CHAIN_PROBABILITY_LEVEL = 13;
	public static final int CHAIN_PROBABILITY_BASE = 10;
	public static final int CHAIN_PROBABILITY_STEP = 11;
	public static final int CHAIN_PROBABILITY_KOEF = 12;

	// max chain reaction L
	public static final int CHAIN_MAX_LEVEL = 17;
	public static final int CHAIN_MAX_BASE = 14;
	public static final int CHAIN_MAX_STEP = 15;
	public static final int CHAIN_MAX_KOEF = 16;

	// levels data
	public static byte[][] levelsData;
	/**
	 * One level-data array and one bonus array per level with a non-negative id, read as pairs
	 * from the pack array.
	 */
	public static byte[][] bonusData;
	// caps options
	public static int[][] capsOptions;

	public static void loadLevels(String resname) {
        // Only the quest resource has its targets and rewards rescaled below.
        boolean scaleLevelsWeek = resname.equals("quest.dat");

        // levels options
		byte[] res = Loader.readData(resname);
		DataBuffer dat = new DataBuffer( res );
		int nbCaps = dat.read();
		int nbLevels = dat.read();

		int data;
		int[] tmpLevel;
		DataBuffer levelsOpt = new DataBuffer( dat.readArray() );

		//- load level pack for players
		DataBuffer levelsPck;

		// A null pack array leaves levelsPck null; it is only read when some level has a
		// non-negative id.
		byte[] data1 = dat.readArray();
		if (data1 != null) {
			levelsPck = new DataBuffer( data1 );
		} else {
			levelsPck = null;
		}

		//- load caps
		DataBuffer capsOpt = new DataBuffer( dat.readArray() );

		// 16 ints per level, filled in file order from the packed option stream.
		levels = new int [nbLevels] [16];
		int packs = 0;
		for (int i = 0; i < nbLevels; i++) {
			// default options
			tmpLevel = levels[i];

			// basic params
			data = levelsOpt.read(); tmpLevel[0] = data;
			data = levelsOpt.read(); tmpLevel[1] = data;

			// One byte holds two values: bit 0 goes to index 2 and the remaining bits to index 3.
			data = levelsOpt.read();
			tmpLevel[2] = data & 1;
			tmpLevel[3] = data >> 1;

			// winning params
			data = levelsOpt.read(); tmpLevel[4] = data;
			data = levelsOpt.read(); tmpLevel[5] = data;
			data = levelsOpt.readShort(); tmpLevel[6] = data;
			data = levelsOpt.read(); tmpLevel[7] = data;
			data = levelsOpt.read(); tmpLevel[8] = data;
			data = levelsOpt.readShort(); tmpLevel[9] = data;

			// money & dust speed
			data = levelsOpt.readShort(); tmpLevel[10] = data;
			data = levelsOpt.readShort(); tmpLevel[11] = data;

			// building info
			data = levelsOpt.readByte(); tmpLevel[12] = data;
			data = levelsOpt.readByte(); tmpLevel[13] = data;

			// moves to win
			data = levelsOpt.readByte(); tmpLevel[14] = data;

			// level id
			data = levelsOpt.readByte(); tmpLevel[15] = data;
			// Each level with a non-negative id adds one pack to read later.
			if (tmpLevel[15] >= 0) {
                ++packs;
            }
            // quest: cut the times by 10% (silver only from level 12) and round seconds to tens
            if (scaleLevelsWeek) {
                // Times become seconds, are cut by 10% with integer division, then rounded to tens
                // of seconds: gold 2:35 is 155 s, minus 15 gives 140, which is 2:20. Silver is cut
                // only from level index 12 on but is rounded for every level.
                int tmp = tmpLevel[PARAM_GOLD_TIME] * 60 + tmpLevel[PARAM_GOLD_TIME+1];
                int tmp1 = tmpLevel[PARAM_SILVER_TIME] * 60 + tmpLevel[PARAM_SILVER_TIME+1];
                tmp = tmp - tmp * 10/100;
                if (i>=12) {
                    tmp1 = tmp1 - tmp1 * 10/100;
                }
                int tmp2 = tmp / 60;
                int tmp3 = tmp % 60;
                int tmp4 = tmp3 % 10;
                tmp3 = tmp3 / 10;
                tmp3 *= 10;
                // Seconds ending in 5 to 9 round up; 55 to 59 reach 60 and carry into the minutes.
                if (tmp4 >= 5) tmp3 += 10;
                if (tmp3 == 60) { tmp2++; tmp3 = 0; }
                tmpLevel[PARAM_GOLD_TIME] = tmp2;
                tmpLevel[PARAM_GOLD_TIME+1] = tmp3;

                tmp2 = tmp1 / 60;
                tmp3 = tmp1 % 60;
                tmp4 = tmp3 % 10;
                tmp3 = tmp3 / 10;
                tmp3 *= 10;
                if (tmp4 >= 5) tmp3 += 10;
                if (tmp3 == 60) { tmp2++; tmp3 = 0; }
                tmpLevel[PARAM_SILVER_TIME] = tmp2;
                tmpLevel[PARAM_SILVER_TIME+1] = tmp3;

                // Levels up to index 15 get fixed rewards of 100, 50 and 25.
                if (i<=8){
                    tmpLevel[PARAM_GOLD_MONEY] = 100;
                    tmpLevel[PARAM_SILVER_MONEY] = 50;
                    tmpLevel[PARAM_DEF_MONEY] = 25;
                } else if (i<=15){
                    tmpLevel[PARAM_GOLD_MONEY] = 100;
                    tmpLevel[PARAM_SILVER_MONEY] = 50;
                    tmpLevel[PARAM_DEF_MONEY] = 25;
                } else {
                    // Later levels lose a fifth of gold, then step up toward a multiple of 4, with
                    // silver half of that and default a quarter: 127 becomes 102, then 104, giving
                    // 52 and 26.
                    tmp = tmpLevel[PARAM_GOLD_MONEY];
                    tmp = tmp - tmp/5;
                    tmp += (4-(tmp % 4)); // round to 4
                    tmpLevel[PARAM_GOLD_MONEY] = tmp;
                    tmpLevel[PARAM_SILVER_MONEY] = tmp >> 1;
                    tmpLevel[PARAM_DEF_MONEY] = tmp >> 2;
                }
            }

        }

        // In game mode 2, level index 26 needs one gem fewer, so the file must hold at least 27
        // levels.
        if ( Game.gameMode == 2 ) {
            levels[26][PARAM_GEMS]--;
        }

        // load levels options
        if ( packs > 0 ) {
            // Each pack is a level-data array followed by its bonus array.
            levelsData = new byte [ packs ] [];
            bonusData  = new byte [ packs ] [];
            for ( int i = 0; i < packs; ++i )
            {
                levelsData[i] = levelsPck.readArray();
                bonusData[i] = levelsPck.readArray();
            }
        }

        // default options
        capsOptions = new int[nbCaps][3*6];
        // Each cap row is 18 ints: two from a split byte, as with level indices 2 and 3, then four
        // groups of three ints and one byte, which fills 3*6 exactly.
        int capsLevelParams = 4;
        for (int i = 0; i < nbCaps; i++) {
        	// basic params
        	data = capsOpt.read(); capsOptions[i][0] = data & 1; capsOptions[i][1] = data >> 1;
        	int idx = 2;
        	for ( int k = 0; k < capsLevelParams; ++ k )
        	{
                capsOptions[i][idx++] = capsOpt.readInt();
                capsOptions[i][idx++] = capsOpt.readInt();
                capsOptions[i][idx++] = capsOpt.readInt();
                capsOptions[i][idx++] = capsOpt.read();
        	}
        }
	}
}
