/*
 * Wraps an Android Dialog that holds a scrollable content area above a horizontal row of command
 * buttons. Every change to the dialog goes through action(), which puts an action code and
 * parameter into shared fields, posts the ScreenInternals runnable to the UI thread and busy-waits
 * until run() resets the code to ACT_NONE. The constructor uses this to build the dialog, so each
 * later call can rely on the layouts existing. Subclasses hook in through onInit, which runs on
 * the UI thread once the content is set, and through onAction, which receives any code the switch
 * does not handle.
 */
package com.jalrorel.game.free.montezuma2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public abstract class Screen extends Displayable {

	/**
	 * The one runnable reused for every action. It reads runAction and runParam, which action()
	 * fills in before posting it.
	 */
	private final class ScreenInternals implements Runnable, View.OnClickListener, DialogInterface.OnKeyListener {

		private Screen screen;

		public ScreenInternals(Screen screen) {
			this.screen = screen;
		}

		public void run() {
			try {
				switch (runAction) {
				case ACT_INIT:
					dialogScreen = new Dialog(AppCtrl.context);
					// The constructor packs the parameter as Boolean[2]: index 0 selects the
					// application icon and index 1 selects the large window.
					Boolean sysBar[] = (Boolean[]) runParam;
					boolean boolUseApplicationIcon = sysBar[0].booleanValue();
					boolean boolUseLargeWindow = sysBar[1].booleanValue();

					if (boolUseApplicationIcon) {
						try {
							PackageManager pm = AppCtrl.context.getPackageManager();
							PackageInfo info = pm.getPackageInfo(AppCtrl.context.getPackageName(), 0);
							icon = info.applicationInfo.loadIcon(pm);

							if (icon != null) {
								// If the feature request is refused, the icon is dropped so that
								// ACT_SHOW does not try to set it.
								if (!dialogScreen.requestWindowFeature(android.view.Window.FEATURE_LEFT_ICON)) {
									icon = null;
								}
							}
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}

					// The title view lookup can fail. The exception is swallowed so that
					// initialisation continues with a single-line title.
					try {
						((TextView) dialogScreen.findViewById(android.R.id.title)).setSingleLine(false);
					} catch (Exception e) {
					}

					scrollView = new ScrollView(AppCtrl.context);
					scrollView.setPadding(3, 3, 3, 3);
					layoutScreenDialog = new LinearLayout(AppCtrl.context);
					layoutScreenCommands = new LinearLayout(AppCtrl.context);
					layoutScreen = new LinearLayout(AppCtrl.context);

					layoutScreen.setOrientation(LinearLayout.VERTICAL);
					scrollView.addView(layoutScreen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

					layoutScreenCommands.setOrientation(LinearLayout.HORIZONTAL);

					DisplayMetrics dm = new DisplayMetrics();
					AppCtrl.context.getWindowManager().getDefaultDisplay().getMetrics(dm);
					// Both shifts start from widthPixels/7; on an 800-pixel-wide display that is
					// 114. With a large window, shiftW becomes 800-528=272 and shiftH becomes 100.
					// Otherwise, on a 1280-wide display, 182 grows to 273. The dialog's minimum
					// size is the display size minus these shifts.
					int shiftW = (int) dm.widthPixels / 7;
					int shiftH = (int) dm.widthPixels / 7;

					if (boolUseLargeWindow) {
						shiftW = dm.widthPixels - (int) (dm.widthPixels * 0.66);
						shiftH = 100;
					} else {
						if (dm.widthPixels >= 1024)
							shiftW = (int) (1.5 * shiftW);
						if (dm.heightPixels >= 1024)
							shiftH = (int) (1.5 * shiftH);
					}

					layoutScreenDialog.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					layoutScreenDialog.setOrientation(LinearLayout.VERTICAL);
					layoutScreenDialog.setMinimumWidth(dm.widthPixels - shiftW);
					layoutScreenDialog.setMinimumHeight(dm.heightPixels - shiftH);
					layoutScreenDialog.setPadding(2, 2, 2, 2);
					// The scroll view has weight 1.0, so it takes the spare height and the button
					// row stays at the bottom.
					layoutScreenDialog.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					layoutScreenDialog.addView(layoutScreenCommands, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

					dialogScreen.setTitle(strTitle);
					dialogScreen.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
							WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
					dialogScreen.setCancelable(false);

					dialogScreen.setOnKeyListener(this);
					dialogScreen.setContentView(layoutScreenDialog);
					// onInit runs on the UI thread before runAction is reset, so the constructor
					// returns only after the subclass setup is done.
					onInit();

					break;
				case ACT_SHOW:
					dialogScreen.show();
					try {
						// The left icon is applied only after show().
						if (icon != null)
							dialogScreen.setFeatureDrawable(android.view.Window.FEATURE_LEFT_ICON, icon);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case ACT_HIDE:
					dialogScreen.dismiss();
					break;
				case ACT_SET_TITLE:
					dialogScreen.setTitle((String) runParam);
					break;
				case ACT_ADD_COMMAND: {
					Command comm = (Command) runParam;
					Button btn = new Button(AppCtrl.context);
					btn.setTag(comm);
					btn.setText(comm.strLongLabel != null ? comm.strLongLabel : comm.strShortLabel);
					btn.setOnClickListener(this);
					int iPriority = comm.iPriority;
					// The priority is used as a child index. A priority of 0 or less, or one past
					// the current count, appends the button. For example, with 3 buttons, priority
					// 2 inserts at index 2, while priority 5 or 0 puts it at index 3.
					if (iPriority <= 0 || iPriority > layoutScreenCommands.getChildCount()) {
						iPriority = layoutScreenCommands.getChildCount();
					}
					layoutScreenCommands.addView(btn, iPriority, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					break;
				}
				case ACT_REMOVE_COMMAND: {
					Command comm = (Command) runParam;
					int count = layoutScreenCommands.getChildCount();
					for (int i = 0; i < count; i++) {
						// The tag is compared by identity, and only the first matching button is
						// removed.
						if (layoutScreenCommands.getChildAt(i).getTag() == comm) {
							layoutScreenCommands.removeViewAt(i);
							break;
						}
					}
				}
					break;
				default:
					onAction(runAction, runParam);
				}
			} finally {
				// The code is reset even when a case throws, so the waiting action() call is
				// released.
				runAction = ACT_NONE;
			}
		}

		public void onClick(View v) {
			if (v != null && screen.commandListener != null && v.getTag() instanceof Command) {
				screen.commandListener.commandAction((Command) v.getTag(), screen);
			}
		}

		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the search key is consumed; every other key passes on.
			return keyCode == KeyEvent.KEYCODE_SEARCH;
		}
	}

	private static final byte ACT_NONE = 0;
	private static final byte ACT_INIT = 1;
	private static final byte ACT_SHOW = 2;
	private static final byte ACT_HIDE = 3;
	private static final byte ACT_SET_TITLE = 4;
	private static final byte ACT_ADD_COMMAND = 5;
	private static final byte ACT_REMOVE_COMMAND = 6;

	/**
	 * Written on the UI thread and read from the calling thread.
	 */
	protected volatile Dialog dialogScreen = null;
	protected ScrollView scrollView = null;
	protected LinearLayout layoutScreenDialog = null;
	protected LinearLayout layoutScreenCommands = null;
	protected LinearLayout layoutScreen = null;

	protected ItemStateListener itemStateListener = null;
	protected Drawable icon = null;

	private ScreenInternals screenInternals = null;

	/**
	 * Handshake flag: action() sets it and polls it, and run() clears it.
	 */
	private volatile byte runAction = ACT_NONE;
	private Object runParam = null;

	public Screen() {
		this(false, false);
	}

	public Screen(boolean boolUseApplicationIcon, boolean boolUseLargeWindow) {
		super();
		screenInternals = new ScreenInternals(this);
		// Blocks until the dialog and its layouts exist.
		action(ACT_INIT, new Boolean[] { new Boolean(boolUseApplicationIcon),
				new Boolean(boolUseLargeWindow) });
	}

	public void setTitle(String title) {
		super.setTitle(title);
		action(ACT_SET_TITLE, title);
	}

	protected void onSetCurrent() {
		// The lock object is created during ACT_INIT, which the constructor waits for.
		synchronized (layoutScreenDialog) {
			action(ACT_SHOW, null);
		}
	}

	protected void onUnsetCurrent() {
		synchronized (layoutScreenDialog) {
			action(ACT_HIDE, null);
		}
	}

	protected void onInit() {
	}

	protected void onAction(byte action, Object param) {
	}

	public int getWidth() {
		// Android reports 0 here until the layout has been measured.
		return layoutScreen.getWidth();
	}

	public int getHeight() {
		return layoutScreen.getHeight();
	}

	public boolean isShown() {
		return dialogScreen.isShowing();
	}

	public void addCommand(Command comm) {
		synchronized (layoutScreenCommands) {
			super.addCommand(comm);
			action(ACT_ADD_COMMAND, comm);
		}
	}

	public void removeCommand(Command comm) {
		synchronized (layoutScreenCommands) {
			super.removeCommand(comm);
			action(ACT_REMOVE_COMMAND, comm);
		}
	}

	// Runs the action on the UI thread and waits until it has been processed.
	protected final synchronized void action(byte act, Object param) {
		// The method is synchronized because runAction and runParam are single slots, so only one
		// action may be in flight at a time.
		runAction = act;
		runParam = param;
		AppCtrl.context.runOnUiThread(screenInternals);

		Thread.yield();

		// Polls every 5 ms until run() has processed the action.
		while (runAction != ACT_NONE) {
			SystemClock.sleep(5);
		}

		// The dialog's showing state is also awaited, so callers see the new visibility on return.
		if (act == ACT_SHOW) {
			while (!dialogScreen.isShowing()) {
				SystemClock.sleep(10);
			}
		} else if (act == ACT_HIDE) {
			while (dialogScreen.isShowing()) {
				SystemClock.sleep(10);
			}
		}
	}
}
