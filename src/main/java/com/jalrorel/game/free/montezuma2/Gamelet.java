/*
 * Application lifecycle entry point. On the first startApp it sets up the platform, creates the
 * shared GameView, starts statistics and shows the view; every startApp then restarts the game and
 * runs the resume handler. Pausing schedules four local notifications and saves a timestamp.
 * Resuming cancels those notifications and uses the time away to decide on a rating prompt and a
 * server parameter refresh. destroyApp tears everything down once, guarded by Game.konec.
 */
package com.jalrorel.game.free.montezuma2;

import android.content.Intent;
import android.os.SystemClock;

public class Gamelet extends MIDlet
{
	protected static Gamelet instance;
	
	public Gamelet()
	{
		// exit() calls destroyApp through this static, so it must be set before exit is used.
		instance = this;
	}
	
	private static boolean firstShow = true;
	public static String strVersion;
	public static GameView gameView;
	public static boolean nadoExit;
	

	public void startApp()
	{
		// startApp also runs on each resume; this flag limits the setup to the first call.
		if(firstShow)
		{
			firstShow = false;
			strVersion = getAppProperty("MIDlet-Version");
			if( strVersion == null ) strVersion = "1.0";
			
			Platform.init();

			gameView = new GameView();

			Statistic.init();
			
			Display.getDisplay(this).setCurrent(gameView);
		}
		
		// Runs on every start, including resumes, unlike the setup above.
		Game.start();			
		
		if (Game.fyber != null)
			Game.fyber.requestTJbalans();
		EventsOnResume();
	}
	
	static final byte[] SERVER_PROPS_RMS_NAME = new byte[] {0x4E, 0x50, 0x44, 0x5F, 0x31, 0x39, 0x39, 0x35, 0x30, 0x32};
	static final byte[] SERVER_PROPS_URL = new byte[] {0x68, 0x74, 0x74, 0x70, 0x3A, 0x2F, 0x2F, 0x6D, 0x2E, 0x68, 0x65, 0x72, 0x6F, 0x63, 0x72, 0x61, 0x66, 0x74, 0x2E, 0x63, 0x6F, 0x6D, 0x2F, 0x65, 0x78, 0x74, 0x65, 0x72, 0x6E, 0x61, 0x6C, 0x2F, 0x61, 0x70, 0x69, 
                                                                  0x2F, 0x67, 0x61, 0x6D, 0x65, 0x2F, 0x67, 0x65, 0x74, 0x5F, 0x63, 0x6F, 0x6E, 0x73, 0x74, 0x61, 0x6E, 0x74, 0x73, 0x3F, 0x67, 0x61, 0x6D, 0x65, 0x5F, 0x69, 0x64, 0x3D, 0x5B, 0x67, 0x69, 0x64, 0x5D, 0x26, 0x70, 0x72, 
                                                                  0x6F, 0x76, 0x5F, 0x69, 0x64, 0x3D, 0x5B, 0x70, 0x69, 0x64, 0x5D };
	
	public void pauseApp()
	{
		// Once shutdown has begun, or while Game.nepause is set, pause does nothing, including no
		// notifications.
		if( !Game.konec && !Game.nepause )
		{
			EventsOnPause();
			Game.setPause();
			notifyPaused();
		}
	}
	
	public void destroyApp( boolean unconditional )
	{
		// Setting konec first makes the teardown run once; a repeated call skips straight to the
		// final exit step.
		if( !Game.konec )
		{
			Game.konec = true;
			
			Statistic.deinit();
			SocialNetworks.deinit( true );
			
			ServerAd.destroy();
			AppCtrl.appcontrol.analit.destroy();
	        
			if( GameView.isInited )
			{
                // An open puzzle is cancelled before the save so its state is handled before
                // saveGame runs.
                if(Game.pokazPuzz)
                 {
                	Game.puzzle.match3.otmenaPokazPuzz();
                 }
				Game.saveGame();
				GameView.setCurrent( null );
				
				Game.destroySound();
			}
			
			GameView.isStart = false;

			if( Game.androidMarket != null )
				Market.getInstance().destroy();

			System.gc();
		}
		
		// Runs on every call; demo builds exit through AppCtrl instead of notifyDestroyed.
		if( AppCtrl.isDemoVersion() )
			AppCtrl.demoExit();
		else
			notifyDestroyed();
	}
	public void exit()
	{
		// Schedules the return notifications before teardown, since destroyApp does not call
		// EventsOnPause itself.
		EventsOnPause();
		GameView.isActive = false;
		Game.destroySound();
		instance.destroyApp(true);
	}
	
	//
	// Обработчики событий
	//
	public static void EventsOnPause()
	{
		// Does nothing until Game.init0ended is set. It stores the pause time read by
		// EventsOnResume, then schedules notifications 111 to 114 at 6 hours, 1 day, 3 days and 7
		// days; 7 days is 604800000 ms, which still fits in an int.
		if(!Game.init0ended)
			return;
		
		HCLib.setGlobalProperty("timeForRef", System.currentTimeMillis());
		HCLib.saveGlobalProperties();
		AndroidNotifications.AndroidNotificationCreate(111, StringManager.getProperty("PUSH1_4", " ")  , 6*3600000, true, 0, 0);
		SystemClock.sleep(100); 
		AndroidNotifications.AndroidNotificationCreate(112, StringManager.getProperty("PUSH1", " "), 24*3600000, true, 0, 0);
		SystemClock.sleep(100); 
		AndroidNotifications.AndroidNotificationCreate(113, StringManager.getProperty("PUSH3", " ")  , 24*3*3600000, true, 1, 1);
		SystemClock.sleep(100); 
		AndroidNotifications.AndroidNotificationCreate(114, StringManager.getProperty("PUSH7", " ")  , 24*3600000*7, true, 2, 2);
		SystemClock.sleep(100); 
	}
	
	public static void EventsOnResume()
	{
		// Cancels the same four ids scheduled on pause so they do not fire after the player has
		// come back.
		AndroidNotifications.AndroidNotificationCancel(111);
		AndroidNotifications.AndroidNotificationCancel(112);
		AndroidNotifications.AndroidNotificationCancel(113);
		AndroidNotifications.AndroidNotificationCancel(114);		
		long t = HCLib.getGlobalProperty("timeForRef", (long)0);
		// A stored time of 0 means no pause was recorded, and both checks below are skipped. An
		// absence over one hour, with no rating stored and no prompt yet in this session, requests
		// a rating prompt.
		if(!RateUsWnd.needRateInSess&&t!=0&&System.currentTimeMillis()-t>3600000&&!HCLib.getGlobalProperty("RATED_GAME", false))
		{   RateUsWnd.needRateInSess=true;
			RateUsWnd.flagRateInSess=0;
			RateUsWnd.postroiliTime=0;
		}
		//Server params
		if(!Game.detailki.isEmpty())
		{
			// After at least 10 minutes away the server parameters are fetched again; after over
			// an hour MainMenu.pokazaliYOO is also reset.
			if(t!=0&&System.currentTimeMillis()-t>=600000)//таймер до следующего запроса параметров при выходе 
			{
				HCLib.resumeActionsParams();
				HCLib.downloadServerParams();
				if(t!=0&&System.currentTimeMillis()-t>3600000)
					  MainMenu.pokazaliYOO=false;
			}
		}
	}
	
	protected void onNewIntent(Intent data)
	{
	}
}
