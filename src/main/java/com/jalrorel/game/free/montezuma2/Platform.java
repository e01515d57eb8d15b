/*
 * Static glue between the game and Android: pass-throughs for resources and tracking, a startup
 * step that blocks until the library may start and shows a modal dialog for unsupported screen
 * sizes, a queue of on-screen reward messages, and crediting of bought or rewarded gold. The
 * rewarded-video limit lives in SharedPreferences as a window start time and a remaining count;
 * GameAddProduct writes them and enabledFyberRV reads them. vGameMess is guarded by its own
 * monitor, and isGameMess, isGameMessTap2 and stepGameMess reflect the message at its head.
 */
package com.jalrorel.game.free.montezuma2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Platform {

	public static boolean isGameMess;
	public static boolean isGameMessTap2;
	public static int stepGameMess;
	public static Vector vGameMess = new Vector();


	public static final InputStream getResourceAsStream(String fn) {
		return AppCtrl.getResourceAsStream(fn);
	}

	public static final void track(String s) {
		AppCtrl.track(s);
	}
	
	public static final HttpConnection getConnection(String url) throws IOException {
		return (HttpConnection) Connector.open(url, Connector.READ_WRITE);
	}

	/**
	 * Loads the app icon once, then sleeps in 30 ms steps until AppCtrl.isLibCanStart is true. The
	 * size dialog appears only when resourceIndex is -1 and the screen matches no listed size, and
	 * messageBox blocks until the dialog is dismissed.
	 */
	public static void init() {
		if(icon==null) {
			try {
				PackageManager pm = AppCtrl.context.getPackageManager();
				icon=pm.getPackageInfo(AppCtrl.context.getPackageName(), 0).applicationInfo.loadIcon(pm);
			} catch(Throwable t) {
				icon=null;
				t.printStackTrace();
			}
		}
		
		while (AppCtrl.isLibCanStart() == false) {
			try {
				Thread.sleep(30);
			} catch (Exception e){}
		}
		
		if (AppCtrl.resourceIndex == -1 && checkScreenSize() == false) {
			try {
				messageBox();
			} catch (Exception e){}
		}
		
	}
	
	public static Drawable icon;

	/**
	 * Returns 0 when the device string is not a decimal int.
	 */
	public static int getDevId() {
		String str = Utils.getDeviceUniqueString();
		int res = 0;
		try {
			res = Integer.parseInt(str);
		} catch (Exception e) {}
		return res;
	}

	private static int xorp=232;

	private static volatile AlertDialog adMessageBox;
	private static volatile Handler handlerMessageBox;
	private static volatile boolean bMessageBoxWait = true;
	private static volatile Object oSynch = new Object();
	
	/**
	 * Expects adMessageBox to be set: cancels the dialog, waits until it is hidden, asks the
	 * dialog thread's looper to quit, then polls until that thread clears adMessageBox after
	 * Looper.loop returns.
	 */
	public static void closeMessageBox() {
		adMessageBox.cancel();
        //дождаться закрытия диалога
		while (adMessageBox.isShowing()) {
			SystemClock.sleep(20);
		}
		quitLooper(handlerMessageBox);
		//дождаться завершения корутины диалоговой коробки
		while (adMessageBox != null) {
			SystemClock.sleep(20);
		}
	}
	
	private static final int MSG_EXIT_SIZE = 1;
	// 5 hours, the period for counting rewarded videos
	private static final long chasov5 = 18000000L;

	/**
	 * Sends MSG_EXIT_SIZE to the dialog thread's handler, whose handleMessage quits that thread's
	 * looper.
	 */
	private static void quitLooper(Handler h) {
		Message msg = new Message();
		msg.what = MSG_EXIT_SIZE;
		Messenger messenger = new Messenger(h);
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
		} 
	}
	
	/**
	 * The dialog runs on a new thread with its own Looper, so this caller can block by polling
	 * bMessageBoxWait every 20 ms until the looper quits and the thread clears the shared state.
	 * Any earlier dialog is closed first.
	 */
	public static void messageBox() {
		if (adMessageBox != null)
			closeMessageBox();
		
		synchronized (oSynch) {
			bMessageBoxWait = true;
			new Thread(){
				public void run(){
					Looper.prepare();
					if (Looper.myLooper() == null)
					  return;
					handlerMessageBox = new Handler() {
						public void handleMessage(Message msg) {
							switch (msg.what) {
								case MSG_EXIT_SIZE:
									getLooper().quit();
									break;
								default:
							}
						}  
					};
					AlertDialog.Builder bld = new AlertDialog.Builder(AppCtrl.context);
					// Returning true consumes every key, so Back can't close the dialog; together
					// with setCancelable(false), the OK button is the only way out.
					bld.setOnKeyListener(new DialogInterface.OnKeyListener() {

						public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
							return true;
						}
					});
					bld.setTitle("We are really sorry");
					bld.setMessage(Html.fromHtml("Your device (screen resolution " + AppCtrl.WIDTHPIXELS + "x" + AppCtrl.HEIGHTPIXELS+
							") is not compatible with this game. Please, cancel your purchase or contact us at support@gamestudio.example."));
					bld.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						 @Override
					    public void onClick(DialogInterface arg0, int arg1) {
							 // Cancels the dialog and then quits this thread's looper, so the code
							 // after Looper.loop clears the state and releases the caller waiting
							 // in messageBox.
							 adMessageBox.cancel();
					        //дождаться закрытия диалога
							while (adMessageBox.isShowing()) {
								SystemClock.sleep(20);
							}
							quitLooper(handlerMessageBox);
					     }
					 });
					adMessageBox = bld.create();
					adMessageBox.setCancelable(false);
					adMessageBox.show();
					Looper.loop();
					adMessageBox = null;
					handlerMessageBox = null;
					bMessageBoxWait = false;
				}
			}.start();
		}
		
		//дождаться завершения корутины диалоговой коробки
		while (bMessageBoxWait == true) {
			SystemClock.sleep(20);
		}
	}
	
	/**
	 * A GPBPK property longer than two characters goes through UtilsM.hexToBytes with xorp;
	 * otherwise, including the default "1", the key is null.
	 */
	public static void initMarketKey() {
		String sSP = StringManager.getProperty("GPBPK", "1");
		if (sSP.length() > 2) {
			Utils.AM_KEY = new String(UtilsM.hexToBytes(sSP, xorp, false));
		} else {
			Utils.AM_KEY = null;
		}
	}

	/**
	 * Spaces become underscores, e.g. manufacturer "Acme" and model "X 1" give "Acme_X_1".
	 */
	public static String getUA(){
		return (Build.MANUFACTURER + " " + Build.MODEL).replace(' ', '_');
	}

	/**
	 * True when no window has been recorded yet, when chasov5 (5 hours in ms) has passed since the
	 * window started, or when the remaining count is not zero. A count that reaches 0 two hours
	 * into a window gives false for the next three hours.
	 */
	public static boolean enabledFyberRV() {
		long cTime = System.currentTimeMillis();
		SharedPreferences sharedPref = AppCtrl.context.getSharedPreferences("farApdRV", Context.MODE_PRIVATE);
		long time0 = sharedPref.getLong("time0", -1);
		int c = sharedPref.getInt("cntRV0", -1);
		Game.debugPrint("!!! enabledAppodealRV()  time0 = <" + time0 + ">  c = <" + c + ">");
		return time0 == -1 || cTime - time0 >= chasov5 || c != 0;
	}

	/**
	 * Drops the head, then either clears the flags when the queue is empty or loads the next
	 * head's tap2 and restarts stepGameMess at 120.
	 */
	public static void GameNextMess() {
		synchronized (vGameMess) {
			if (vGameMess.size() > 0) {
				vGameMess.remove(0);
			}
			if (vGameMess.size() == 0) {
				isGameMess = false;
				stepGameMess = 0;
			} else {
				isGameMessTap2 = ((Nagrada) vGameMess.elementAt(0)).tap2;
				stepGameMess = 120;
			}
		}
	}

	/**
	 * The flags are set only when the queue was empty, so a message added behind others does not
	 * change the one being shown.
	 */
	public static void addGameMess(String slova, boolean tap2) {
		synchronized (vGameMess) {
			if (vGameMess.size() == 0) {
				isGameMess = true;
				isGameMessTap2 = tap2;
				stepGameMess = 120;
			}
			vGameMess.addElement(new Nagrada(tap2, slova));
		}
	}
	
	static final void GameAddProduct(boolean dengi, int skoka, String pokupItemId, String pokupItemName, boolean google, boolean useFyber) {
		GameAddProduct(dengi, skoka, pokupItemId, pokupItemName, google, useFyber, false);
	}
	
	/**
	 * Adds skoka to Town.gold whatever dengi is (dengi is only logged), replaces the first %nn% in
	 * T545 with the amount (e.g. "Got %nn%" with 50 gives "Got 50"), queues T532, a caret and the
	 * result with reward as its tap2, and saves. An exception after the gold is added is only
	 * logged.
	 */
	static final void GameAddProduct(boolean dengi, int skoka, String pokupItemId, String pokupItemName, boolean google, boolean useFyber, boolean reward) {
		Game.debugPrint("!!! GameAddProduct dengi = " + dengi + " skoka = " + skoka + " pokupItemId = " + pokupItemId + " pokupItemName = " + pokupItemName);

		try {
				Town.gold += skoka;

				String mess=StringManager.getProperty("T545");
				int indexN=mess.indexOf("%nn%");
				if(indexN!=-1){
					mess=mess.substring(0, indexN) + skoka + mess.substring(indexN + "%nn%".length());
				}
				addGameMess(StringManager.getProperty("T532") + "^" + mess, reward);

				Game.debugPrint("!!! ApdProcess() msg = " + StringManager.getProperty("T532") + "^" + mess);

				Game.save();
				Game.saveProfile(Game.playerNum);
			} catch (Exception e) {
				Game.debugPrint("!!! ApdProcess() catch " + e);
			}
			
			if (useFyber) {
				long time0 = 0;
				int c = 0;
		        long cTime = System.currentTimeMillis();
				
		        SharedPreferences sharedPref = AppCtrl.context.getSharedPreferences("farApdRV", Context.MODE_PRIVATE); 
		        time0 = sharedPref.getLong("time0", -1);
		        c = sharedPref.getInt("cntRV0", -1);
		        Game.debugPrint("!!! GameAddProduct()  time0 = <" + time0 + ">  c = <" + c + ">");
		        // A new window starts now with count Video_count (default 5) minus one for this
		        // video; otherwise the count drops by one. With the default, the count is 4 after
		        // the first video and 0 after the fifth, and enabledFyberRV then returns false
		        // until the window expires.
		        if (time0 == -1 || cTime - time0 >= chasov5 ) {
		        	time0 = cTime;
		        	c = HCLib.getGlobalProperty("Video_count", 5) - 1;
		        } else {
		        	c--;
		        }
		        
		        SharedPreferences.Editor sharedPrefEd = sharedPref.edit(); 
		        sharedPrefEd.putLong("time0", time0); 
		        sharedPrefEd.putInt("cntRV0", c);
		        sharedPrefEd.commit();
			}
		
	}

	/**
	 * Whitelist of width by height pairs, e.g. 800x480 passes, 1280x720 passes on the final h ==
	 * 720 test, and 1920x1080 passes on h >= 752 && w >= 1280; a portrait 480x800 matches none.
	 */
	private static boolean checkScreenSize() {
		int w = AppCtrl.WIDTHPIXELS;
		int h = AppCtrl.HEIGHTPIXELS;
		if (h == 240 && (w == 320 || w == 400)) {
			return true;
		}
		if (h == 320 && w == 480) {
			return true;
		}
		if (h == 480 && (w == 800 || w == 854)) {
			return true;
		}
		if (h == 540 && w <= 960 && w >= 880) {
			return true;
		}
		if (w == 1024 && h > 500 && h <= 800) {
			return true;
		}
		if (h >= 752 && w >= 1280) {
			return true;
		}
		return (h == 720 && w > 1100 && w <= 1280)
				|| (h > 720 && h <= 800 && w == 1280);
	}

	public static void forLogo(int i, Graphics g) {
	}

}
