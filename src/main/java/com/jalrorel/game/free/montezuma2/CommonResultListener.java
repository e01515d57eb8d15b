/*
 * Stores the result passed to onResult and lets other threads poll or wait for it. When built with
 * an action, it also runs that action, on the calling thread or on a new one. The volatile flag is
 * written after the result, so a waiter that sees it also sees oResult.
 */
package com.jalrorel.game.free.montezuma2;

public class CommonResultListener implements OnResultListener, Runnable {

	public static final int RESULT_ACTION_NONE = 0;
	public static final int RESULT_ACTION_RATE_ME = 1;
	public static final int RESULT_ACTION_AUTH_NOTIFY = 2;
	
	private boolean separateThread = false;
	private volatile boolean bOnResultCalled = false;
	private Object oResult = null;
	private int resultAction = RESULT_ACTION_NONE;
	
	public CommonResultListener() {}
	
	/**
	 * @see com.jalrorel.game.free.montezuma2.OnResultListener
	 */
	public CommonResultListener(int action, boolean runOnSeparateThread) {
		resultAction = action;
		separateThread = runOnSeparateThread;
	}
	
	public void onResult(Object result) {
		if (MidletAppConfig.DEBUG) {
			Utils.debug_print("ResultListener.onResult: " + result, false);
		}
		
		oResult = result;
		if (resultAction != RESULT_ACTION_NONE) {
			if (separateThread) {
				new Thread(this).start();
				Thread.yield();
			} else
				run();
		}
		bOnResultCalled = true;
	}

	public boolean hasResult() {
		return bOnResultCalled;
	}

	public Object getResult() {
		return oResult;
	}
	
	/**
	 * -1 waits with no limit; otherwise it polls every 10 ms until a result arrives or
	 * waitMaxMillis passes, and returns null if onResult has not yet run.
	 */
	public Object waitResult(long waitMaxMillis) {
		long startTime = -1;
		if (waitMaxMillis != -1)
			startTime = System.currentTimeMillis();
		while (!hasResult()) {
			if ((waitMaxMillis != -1) && (Math.abs(System.currentTimeMillis() - startTime) >= waitMaxMillis))
				break;
			Utils.sleep(10);
		}

		return getResult();
	}
	
	public Object waitResult() {
		return waitResult(-1);
	}
	
	public void run() {
		switch (resultAction){
			case RESULT_ACTION_AUTH_NOTIFY:
				if (MidletAppConfig.DEBUG) {
					Utils.debug_print("RESULT_ACTION_AUTH_NOTIFY: " + oResult, false);
				}
			break;
			case RESULT_ACTION_RATE_ME:
				if (MidletAppConfig.DEBUG) {
					Utils.debug_print("RESULT_ACTION_RATE_ME: " + oResult, false);
				}
			break;
		}
	}
}
