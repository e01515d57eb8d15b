/*
 * Loads the shipped level tables through Levels.loadLevels and each of the six image fonts through
 * ImageFont.init, with a Robolectric activity set as AppCtrl's context before each test.
 */
package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shipped level files and image fonts load through the game's own readers.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest
{
	@Before
	public void context()
	{
		AppCtrl.context = Robolectric.buildActivity(Activity.class).get();
	}

	@Test
	public void levelFilesLoadThroughLevels()
	{
		// Each loadLevels call replaces Levels.levels, so each loop checks the table just loaded.
		Levels.loadLevels("quest.dat");
		assertEquals(120, Levels.levels.length);
		for (int[] l : Levels.levels) {
			assertTrue("crystals to collect", l[0] > 0);
			assertTrue("gold time", l[4] * 60 + l[5] > 0);
			assertTrue("seconds rounded under a minute", l[5] < 60 && l[8] < 60);
		}
		Levels.loadLevels("endless.dat");
		assertTrue(Levels.levels.length >= 1);
		Levels.loadLevels("puzzle.dat");
		assertEquals(40, Levels.levels.length);
		for (int[] l : Levels.levels) {
			assertTrue("puzzle pack", l[15] >= 0);
			// l[15] indexes Levels.levelsData, and the entry it picks must hold 64 values.
			assertEquals(64, Levels.levelsData[l[15]].length);
			assertTrue("moves to win", l[14] > 0);
		}
	}

	@Test
	public void fontsCoverTheAlphabet()
	{
		// The fonts sit under /f0/ to /f5/; each must cover Game.abc, with the space exempt, and
		// measure a non-zero height and width.
		for (int i = 0; i < 6; i++) {
			ImageFont f = new ImageFont();
			f.init("/f" + i + "/");
			assertNotNull(f.sFont);
			for (char c : Game.abc.toCharArray())
				assertTrue("f" + i + " lacks " + c, c == ' ' || f.sFont.indexOf(c) >= 0);
			assertTrue(f.getHeight() > 0 && f.stringWidth("W") > 0);
		}
	}
}
