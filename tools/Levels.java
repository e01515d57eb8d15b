/*
 * Builds three binary level tables in memory and writes each to a file under OUT. main fills a
 * level stream through level, and for quest and puzzle modes also a pack stream. Each level's id
 * byte is the index of its pack record, or -1 when it has none. caps builds the per-gem-kind table
 * used by quest and endless, and write wraps the streams with a header and section sizes. opt and
 * pck are reused across the three modes, so they are reset before each mode that fills them.
 */
import java.io.*;

/**
 * Writes the level tables quest.dat, endless.dat and puzzle.dat into src/main/assets, in the
 * order Levels.loadLevels reads them (DataBuffer format: big-endian, arrays led by an int length,
 * -1 for null). Run from the project root: java tools/Levels.java
 */
public class Levels {
	static final String OUT = "src/main/assets/";

	// quest: building (Town item: 0-6 totems, 7-12 bonuses, 13-15 upgrades) and the level it
	// needs before a level can be played; each one opens (Town.*Dependence) a few levels before
	static final int[][] QUEST_NEEDS = {
		{3, 7, 1}, {5, 1, 1}, {7, 9, 1}, {9, 7, 2}, {11, 11, 1}, {13, 2, 1}, {15, 8, 1}, {17, 9, 2},
		{19, 4, 1}, {21, 10, 1}, {23, 2, 2}, {25, 3, 1}, {28, 11, 2}, {31, 7, 3}, {34, 5, 1},
		{37, 1, 2}, {40, 12, 1}, {44, 0, 1}, {48, 8, 2}, {52, 6, 1}, {56, 4, 2}, {60, 9, 3},
		{64, 3, 2}, {68, 10, 2}, {72, 5, 2}, {76, 0, 2}, {80, 7, 4}, {84, 11, 3}, {88, 6, 2},
		{92, 12, 2}, {96, 2, 3}, {100, 1, 3}, {104, 3, 3}, {108, 8, 3}, {112, 4, 3}, {116, 10, 3}};
	// quest levels that start with bonus cells: level, then cell (row << 3 | col), kind | level << 3
	static final int[][] QUEST_BONUS = {{1, 26, 0, 37, 0}, {3, 28, 2}, {6, 35, 4}, {12, 27, 1, 36, 9}, {14, 28, 3, 43, 5}};
	// endless: building opened on reaching a level (the endless town starts empty)
	static final int[][] ENDLESS_GIVES = {
		{1, 7, 1}, {2, 9, 1}, {3, 8, 1}, {4, 11, 1}, {5, 10, 1}, {6, 12, 1}, {10, 7, 2}, {12, 9, 2},
		{14, 8, 2}, {16, 11, 2}, {18, 10, 2}, {20, 12, 2}, {25, 7, 3}, {28, 9, 3}, {31, 8, 3},
		{34, 11, 3}, {37, 10, 3}, {40, 12, 3}, {45, 7, 4}, {48, 9, 4}, {51, 8, 4}, {54, 11, 4},
		{57, 10, 4}, {59, 12, 4}};
	// puzzles: rows top to bottom ('.' empty, a-g gem, A-G crystal, h-n steel gem, * joker),
	// bonus cells "cell:value", and the moves of the solution in Golovo.xodi
	static final String[][] PUZZLES = {
		{"cdbddabd/bdcdcdab/dadaaddc/cdbcdcba/dbacdBaa/cacdbadd/accdbcdc/bcdbadcb", "", "1"},
		{"......../......../......../.bdd..../.abcd.d./.dadCCa./bcdadbba/cabdaabd", "", "1"},
		{"abacbaca/cbcacBbc/bddcbbdd/cabbCaad/bbacabda/dcbdacbb/abbdbcca/dacbcdcc", "", "1"},
		{"bdbaddcc/abadcaba/dbdcAcca/Ddbbcbdc/cacdcbcb/babbdacc/dbadacac/bcacbcdb", "", "2"},
		{"cBbcbcdd/dccBcbca/cacDacca/cbdadcdc/bcadbadb/cddacdcc/ddcdaadd/bcaacdcb", "", "2"},
		{"bacdabad/daCddbda/bcdcbadd/cdabbaab/dabccbdb/dadbddad/bcadbdc*/ddbBdabc", "", "2"},
		{"caadbbcb/Abdbcdcd/bccDdcbb/daacadbd/bcbcddcc/ccdBbccb/badccabc/cdbacbdb", "", "2"},
		{"dbbebeac/eaceebea/eaeadcab/dcbdeaeb/bdBbDbca/aeecedAe/daccaade/cececeed", "", "2"},
		{"aeaeddcc/adbhcaDe/cbabaaDa/dbbeeccd/aDdbabca/cbeddead/eaddbeec/dedaedbb", "", "2"},
		{"adabadcc/dbabbddb/aeddeecb/acaBeAec/decbaabE/cbcaaeaa/*dbacaee/ecbbaaea", "", "2"},
		{"bdbabeca/abeabcec/ddbdccad/cddcbbdc/daacadad/ddbdEeaa/bebdccdA/dccbCbde", "5:1", "3"},
		{"......aa/..a...bb/.ca...cc/adb.d.bc/bbdab.ad/CAdccaca/bccacabb/bcabDdbc", "", "3"},
		{"ebeDdaca/eebbebde/cbdedacC/eecjbabe/deebbeBB/ebdeejcb/adaeaecc/dcecbabb", "", "2"},
		{"......../......../..dc..d./d.ca..b./ddbbd.d./baacacB./cbbDcaba/Bccbbcaa", "48:0", "3"},
		{"edeceba*/eebebbdb/bcDbeeaa/bcaecded/cdecadEc/dcbaccae/cbadcbeb/adAcbdbc", "", "3"},
		{"....a.../....D.../....D.../.c.da..d/.abdbb.c/.dBccdic/cdaccacd/bbcabdcc", "", "3"},
		{"ddbeedee/eabCcdda/cddabebe/dedccbbe/caCaeDea/ecddadee/cbdbaecb/aeEdecca", "50:0", "3"},
		{"b......./b......./c......./a....c../ADa..c.a/ddbajd.b/bbabbadb/Dbaacadd", "", "3"},
		{"bceaAecb/cbdaadcb/eeccbeaa/acdacbbc/bcaddeCd/aed*bEbc/eccbdcda/aEeacbce", "", "3"},
		{"kcdbebed/abCacCae/bcddbcee/dbbaebcc/dacdlaDc/bcaDdceb/ceccaeec/abdcbade", "", "3"},
		{"bbEdbcaa/eaccbbcd/eaeeddab/deceecbc/eBbadaeb/beadaeed/cceeacdb/ccecDbeb", "", "4"},
		{"debEecab/eacadeCd/haecacdc/ebaadbdd/aadeeaCc/bedbiabd/eabcdBea/adbeaeca", "", "3"},
		{"dbecdadd/daAbEdec/cddcbdda/dacebcdb/abecdacc/cDebe*de/bcBdbbde/caeadaca", "", "4"},
		{"edbdebbc/daddccdd/baecdbdc/adceCdAd/acdbeeab/cdbedcea/abEedaca/acaccaEe", "45:0", "4"},
		{"ee...d.b/ec...cbd/cabacdab/ddaacbla/eadeaddb/CbbCbdec/AbCecced/aeddbdce", "", "3"},
		{"bcacddcc/eDadbaeb/bddeabbd/acecacbc/edeaeeDd/cEdaeaae/bbedcadB/cbecdbba", "12:0", "4"},
		{"......../......../....c..e/..c.b..b/bdeca.ce/Aabecade/bdeaadac/accbadbD", "", "4"},
		{"abehecac/ccAdaaee/acedcbbe/eeccbeea/ddbdlabd/dbebcbaE/eecbCcec/dbcaabcC", "", "4"},
		{"e..b..d./e.bc..a./c.eAcdd./decdEac./bacebab./ecddcec./eecaddcb/dCbecAde", "55:0", "4"},
		{"acdaEc*b/dbaeeaeb/eeCacbba/bcbbeeac/cbaadaed/bbddcbbC/edaadadb/ceDebbcb", "", "4"},
		{"aabcaaee/dDaAbbce/bbdbDadc/cdcbceca/bedcjaeB/ccdBdcbd/bccdadac/ddaadedd", "27:0", "4"},
		{"..b..de./..b..dd./..e..cb./a.bcaDcd/bCdbecda/abbeBcba/dBebeeac/cdbheaae", "", "4"},
		{"ffaadfCc/bccdfbef/edbafAce/Dccaddea/deAeecdd/baddfbef/baacddcb/acdcdecd", "", "4"},
		{"caDcAcab/bdceceae/bAcdbcdd/edaeddca/dbebcBab/dedeacbc/baedeaee/edebadca", "8:0", "5"},
		{"baeacabb/cbddeaee/cbcbdbCc/beabcbke/ccadBaEd/ebbecbeE/cebaccac/ada*edda", "", "4"},
		{"ebcbAced/eAddabld/cecbddbe/cbcaEbeD/ebEbaabb/aebaeacc/cabbdcce/cbdceibc", "", "5"},
		{"bafEbaca/afceeabc/dfdaadfb/bdcfEcDb/fcaebcef/acfbbacb/cbfea*ce/fdbbeCfe", "52:0", "5"},
		{"dcedecca/fhabdCaa/fbfebafb/addbbfcC/aadmeebb/dfedeced/Febefaec/cEdEffbf", "29:0", "4"},
		{"efafAfde/*bcaemfd/ddEbcdbf/acaacebd/debafccf/caacfeeD/cfdecCdf/aceecfda", "", "5"},
		{"fccDacfc/afcbddec/bcffleaa/fccaDcam/cdfbddEc/afbbecbd/abCdbdcf/dfbaFabd", "42:1", "5"},
	};

	public static void main(String[] args) throws IOException {
		// o and p write straight into opt and pck, so resetting a byte stream also discards
		// everything its DataOutputStream wrote.
		ByteArrayOutputStream opt = new ByteArrayOutputStream(), pck = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(opt), p = new DataOutputStream(pck);
		// packs counts the quest levels with bonus cells seen so far; the n-th such level gets id
		// n and its record is the n-th in pck.
		for (int i = 0, packs = 0; i < 120; i++) {
			// Worked values: i=0 gives gems 10, gold 80, money 100; i=119 gives gems 45, gold 255,
			// money 306. The gem count grows from 10 to 45 over the 120 levels.
			int gems = 10 + i * 35 / 119, gold = 30 + gems * 5, money = 100 + (i > 16 ? (i - 16) * 2 : 0);
			int[] need = find(QUEST_NEEDS, i), bonus = find(QUEST_BONUS, i);
			// 5 kinds, then 6, then 6 of 7 in turn, then all 7; steel from level 12, chains from 20
			int kinds = i < 8 ? 0x60 : i < 40 ? 0x40 : i < 80 ? 1 << i % 7 : 0;
			// Silver time is 1.5 times gold time, so 80 seconds becomes 120. find looks up by the
			// 0-based index i, so the QUEST_NEEDS row {3, 7, 1} applies to the fourth level
			// written.
			level(o, gems, kinds, i < 12, i < 20 ? 0x7f : 0, gold, money, gold * 3 / 2, 60 + i, need, 0, bonus != null ? packs++ : -1);
			if (bonus != null) {
				// Each pack record is a null array (length -1), then the bonus bytes after the
				// level number: level 1 gives a 4-byte array 26, 0, 37, 0.
				p.writeInt(-1);
				p.writeInt(bonus.length - 1);
				for (int k = 1; k < bonus.length; k++)
					p.writeByte(bonus[k]);
			}
		}
		// The caps start levels 12 and 20 match the noSteel and noChain cut-offs used in the loop
		// above.
		write("quest.dat", 120, opt, pck, caps(12, 20));

		opt.reset();
		// The gem count is capped at 255 because writeByte keeps only the low 8 bits; i=59 would
		// give 300. No level here has a pack, so every id is -1.
		for (int i = 0; i < 60; i++)
			level(o, (i + 1) * 5 > 255 ? 255 : (i + 1) * 5, i < 5 ? 0x60 : i < 15 ? 0x40 : 0, i < 6, i < 10 ? 0x7f : 0, 120, 50, 180, 60 + i, find(ENDLESS_GIVES, i), 0, -1);
		// Endless has no pack section, so write records its size as -1.
		write("endless.dat", 60, opt, null, caps(6, 10));

		opt.reset();
		pck.reset();
		for (int i = 0; i < PUZZLES.length; i++) {
			String[] z = PUZZLES[i];
			int crystals = 0;
			// A board string is 8 rows of 8 cells joined by 7 slashes, 71 chars in all. The
			// slashes are skipped, so exactly 64 cell bytes follow this length.
			p.writeInt(64);
			for (int k = 0; k < 71; k++) {
				char c = z[0].charAt(k);
				// Cell codes: '.' is -1, '*' is 14, a-g is (c-'a')<<1, A-G adds bit 0, and h-n is
				// (c-'h')<<1 | 0x10. The subtraction binds before the shift, so 'c' gives 4, 'C'
				// gives 5 and 'j' gives 20. Only A-G add to the crystal count.
				if (c != '/')
					p.writeByte(c == '.' ? -1 : c == '*' ? 14 : c >= 'h' ? c - 'h' << 1 | 0x10 : c >= 'a' ? c - 'a' << 1 : c - 'A' << 1 | 1);
				if (c >= 'A' && c <= 'G')
					crystals++;
			}
			// Splitting on ':' or ',' turns "5:1" into the bytes 5 and 1. The empty check is
			// needed because splitting "" yields one empty string, which parseInt would reject.
			String[] b = z[1].isEmpty() ? new String[0] : z[1].split("[:,]");
			p.writeInt(b.length);
			for (String s : b)
				p.writeByte(Integer.parseInt(s));
			// loadLevels takes one gem off level 26 in puzzle mode
			level(o, crystals + (i == 26 ? 1 : 0), 0, true, 0x7f, 60, 30, 120, 100, null, Integer.parseInt(z[2]), i);
		}
		// Puzzles pass no caps, so the header's first byte is 0 and the caps section size is -1.
		write("puzzle.dat", PUZZLES.length, opt, pck, null);
	}

	/**
	 * Returns the first row whose leading value equals level, or null when no row matches.
	 */
	static int[] find(int[][] t, int level) {
		for (int[] r : t)
			if (r[0] == level)
				return r;
		return null;
	}

	/**
	 * Writes one fixed 19-byte level record. Values above a byte or short are truncated to their
	 * low bits, and -1 is stored as 0xFF.
	 */
	static void level(DataOutputStream o, int gems, int forbidCaps, boolean noSteel, int noChain, int goldSec, int goldMoney, int silverSec, int dust, int[] need, int moves, int id) throws IOException {
		o.writeByte(gems);
		o.writeByte(forbidCaps);
		// Bit 0 is the steel flag and noChain fills the bits above it: 0x7f << 1 | 1 gives 0xFF.
		o.writeByte((noSteel ? 1 : 0) | noChain << 1);
		// Times are stored as minutes and seconds, so 80 becomes 1 and 20, and 120 becomes 2 and
		// 0.
		o.writeByte(goldSec / 60);
		o.writeByte(goldSec % 60);
		o.writeShort(goldMoney);
		o.writeByte(silverSec / 60);
		o.writeByte(silverSec % 60);
		// The two further rewards are half and a quarter of the gold money: 100 becomes 50 and 25.
		o.writeShort(goldMoney / 2);
		o.writeShort(goldMoney / 4);
		o.writeShort(dust);
		// Without a need row, the building byte is -1 and its level is 0.
		o.writeByte(need != null ? need[1] : -1);
		o.writeByte(need != null ? need[2] : 0);
		o.writeByte(moves);
		o.writeByte(id);
	}

	/**
	 * One row per gem kind: chain on steel (odd kinds), bonus on steel (kinds 0-2), then steel %,
	 * steel max, chain %, chain max, each as base, step, per so many levels, from level.
	 */
	static ByteArrayOutputStream caps(int steelFrom, int chainFrom) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		for (int k = 0; k < 7; k++) {
			// Bit 0 marks odd kinds and bit 1 marks kinds 0-2, so kind 1 gives 3, kind 2 gives 2
			// and kind 4 gives 0.
			o.writeByte(k & 1 | (k < 3 ? 2 : 0));
			// Each kind starts later than the one before: in quest, kind 6 starts steel at level
			// 30 and chains at 44. Each row is 13 bytes, so the table is 7 × 53 = 371 bytes.
			int[][] v = {{2, 1, 15, steelFrom + 3 * k}, {1, 1, 40, steelFrom + 3 * k}, {3, 1, 8, chainFrom + 4 * k}, {1, 1, 25, chainFrom + 4 * k}};
			for (int[] r : v) {
				o.writeInt(r[0]);
				o.writeInt(r[1]);
				o.writeInt(r[2]);
				o.writeByte(r[3]);
			}
		}
		return b;
	}

	static void write(String name, int levels, ByteArrayOutputStream opt, ByteArrayOutputStream packs, ByteArrayOutputStream caps) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// The header's first byte is the number of caps rows, 7, or 0 when there are none.
		o.writeByte(caps != null ? 7 : 0);
		o.writeByte(levels);
		// The three sections follow in a fixed order, each led by its int size, or by -1 with no
		// bytes when absent.
		for (ByteArrayOutputStream a : new ByteArrayOutputStream[] {opt, packs, caps}) {
			o.writeInt(a != null ? a.size() : -1);
			if (a != null)
				a.writeTo(o);
		}
		// The size check runs before the file is opened, so an oversized table leaves any existing
		// file as it was.
		if (b.size() > 12000)
			throw new IOException(name + " over 12000 bytes");
		try (FileOutputStream f = new FileOutputStream(OUT + name)) {
			b.writeTo(f);
		}
	}
}
