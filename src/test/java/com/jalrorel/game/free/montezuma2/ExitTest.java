package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Exit: BACK on the main menu asks; "no" stays, "yes" ends the game and closes the activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitTest
{
	@Test
	public void exitConfirm()
	{
		ScreensTest.startToMenu();
		Play.key(KeyEvent.KEYCODE_BACK);
		ScreensTest.windowUp("exit confirm", MainMenu.WND_EXIT);
		ScreensTest.tapButton(1);	// no
		ScreensTest.expect("closed", () -> ScreensTest.window() == null);
		Play.idle(300);
		assertFalse(Game.konec);
		assertFalse(AppCtrl.context.isFinishing());

		ScreensTest.tapButton(3);	// the exit button
		ScreensTest.windowUp("exit confirm", MainMenu.WND_EXIT);
		ScreensTest.tapButton(0);	// yes
		ScreensTest.expect("activity closing", () -> Game.konec && AppCtrl.context.isFinishing());
	}
}
