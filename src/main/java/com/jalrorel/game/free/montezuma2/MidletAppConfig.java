/*
 * Static switches for the app shell: image alpha handling, FPS and screen clearing, full-screen
 * and navigation options, per-screen-size resource prefixes, rendering back ends and the sleeps
 * MidletView adds to input handling. Most are final; DEBUG, HIDE_NAVIGATION, KEEP_SCREEN_ON and
 * ENABLE_OPENGL are plain statics that can be changed while the app runs.
 */
package com.jalrorel.game.free.montezuma2;

import android.graphics.Bitmap;

public final class MidletAppConfig 
{
	/**
	 * Not final and not initialised, so it starts false until set at run time.
	 */
	public static boolean	DEBUG;
	
	public static final boolean	KEEP_IMAGE_BITMAPS				= true;
	public static final boolean	CREATE_IMAGE_ALPHA_1			= true;
	public static final boolean	CREATE_IMAGE_ALPHA_2			= true;
	public static final boolean	CREATE_IMAGE_ALPHA_3			= true;
	public static final boolean	CREATE_IMAGE_ALPHA_4			= true;
	public static final boolean	CREATE_IMAGE_ALPHA_5			= false;
	public static final boolean	CREATE_IMAGE_ALPHA_6			= true;
	public static final String[]	NO_ALPHA_BITMAP_FILENAMES		= {"/splash.png"};
	public static final String[]	ALPHA_BITMAP_FILENAMES			= { };
	
	public static final boolean	PRINT_FPS                     = false;
	public static final boolean	SHOW_FPS                      = false;
	public static final boolean	CLEAR_SCREEN                  = false;
	public static final int		CLEAR_SCREEN_COLOR            = 0xFFFF0000;

    
	// MIDlet settings
	public static final boolean	FULL_SCREEN                   = true;    // hide titlebar and soft-buttons
	public static boolean          HIDE_NAVIGATION = true; // hide navigation buttons
	

	public static boolean          KEEP_SCREEN_ON = true;
	
	// Screen sizes
	public static final Bitmap.Config	BACK_BUFFER_IMAGE_CONFIG	= Bitmap.Config.RGB_565;
	/**
	 * Resource folder prefixes, one per supported screen size.
	 */
	public static final String[]	SCREEN_SIZE_RES_PREFS =				{ "s6/", "s10/", "s11/",   "s14/",  "s12/",  "s16/",  "s16HD/"};
	public static final int[]		SCREEN_SIZE_ORIENTATIONS =			{ };

	public static boolean          ENABLE_OPENGL                 = false;
	public static final boolean	ENABLE_BITMAP_BACK_BUFFER	= false;

	// SubClasses features
	public static final boolean          IGNORE_POINTER_DRAGGED = false;
	/**
	 * MidletView forwards a move as a drag only when it differs from the last point by more than
	 * this many pixels; 0 means any change of at least 1 px.
	 */
	public static final int          ACTION_MOVE_IGNORE_ZONE = 0;
	
	// Threads
	public static final long			   ON_TOUCH_ACTION_MOVE_UI_THREAD_SLEEP	= 10;
	/**
	 * MidletView.dispatchTouchEvent sleeps this long after every touch event, and on a move also
	 * sleeps the move value first, so a move costs 10 + 10 = 20 ms.
	 */
	public static final long			   ON_TOUCH_ACTION_UI_THREAD_SLEEP			= 10;
	/**
	 * Sleep after a key that was mapped and passed to the canvas.
	 */
	public static final long			   ON_KEY_ACTION_UPDOWN_UI_THREAD_SLEEP	= 10;
	/**
	 * Sleep after any key event that falls through to the default handling.
	 */
	public static final long			   ON_KEY_ACTION_UI_THREAD_SLEEP			= 20;
	
	public static final Bitmap.Config TEXTURES_IMAGE_CONFIG = Bitmap.Config.ARGB_8888;
	public static final boolean PRECREATE_TEXTURES = false;
	
	public static final boolean ENABLE_GOOGLE_ANALYTICS = false;

	public static final int DEFAULT_FONT_SIZE_ADD = 6;
}
