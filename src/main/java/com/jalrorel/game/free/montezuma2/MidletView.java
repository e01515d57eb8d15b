/*
 * Abstract SurfaceView that passes Android size, focus, key and touch events to the canvas
 * returned by AppCtrl.getCurrentCanvas(). Sizes are offset by the global deltas, copied to the
 * canvas and used to rebuild AppCtrl's scale. Touch points are shifted by the position deltas, and
 * keys are turned into canvas codes through a fixed table and an optional remap. The view is ready
 * only after the first size change and while the surface exists. Subclasses supply init, run after
 * every resize, and draw.
 */
package com.jalrorel.game.free.montezuma2;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class MidletView extends SurfaceView implements SurfaceHolder.Callback 
{
	private static final String DEBUG_TAG = "ROOT_MIDLVW";
	
	// Global offsets applied to the canvas size and position
	public static int iGlobalCanvasDH;
	/**
	 * DW and DH are added to the size in setCanvasSize; DX and DY are subtracted from touch
	 * coordinates.
	 */
	public static int iGlobalCanvasDW;
	public static int iGlobalCanvasDX;
	public static int iGlobalCanvasDY;
	
	// Optional remapping of key codes: pairs of {from, to}
	protected static volatile int[][] keyRemap;
	
	// Last pointer position
	private int iPointerX;
	/**
	 * Last forwarded pointer position, used to measure drag distance; ACTION_UP resets it to 0,0.
	 */
	private int iPointerY;
		
    /**
     * Set by the first onSizeChanged and cleared by destroy.
     */
    private boolean		bStateReady = false;
    /**
     * Tracks the surface lifetime through the holder callbacks.
     */
    private boolean		bCreated = false;
    protected boolean	bInitializing = true; // UI thread member
    
    // Canvas width/height
    protected final Object SIZE_SYNCH = new Object();
    /**
     * Holds the size after the global deltas are added.
     */
    protected int iWidth = 0;
    protected int iHeight = 0;
    
    // Tools
    protected final Paint paint = new Paint();
    public SurfaceHolder surfHolder;
    
 	// Convert Android key codes to Canvas key codes
	private final int CANVAS_KEY_UNDEF = 0;
    /**
     * Pairs of {Android key code, canvas code}; digits, star and pound map to their ASCII codes. A
     * key not listed maps to CANVAS_KEY_UNDEF.
     */
    private final int[][] CANVAS_KEY_MAP = {
		{KeyEvent.KEYCODE_0,	48},
		{KeyEvent.KEYCODE_1,	49},
		{KeyEvent.KEYCODE_2,	50},
		{KeyEvent.KEYCODE_3,	51},
		{KeyEvent.KEYCODE_4,	52},
		{KeyEvent.KEYCODE_5,	53},
		{KeyEvent.KEYCODE_6,	54},
		{KeyEvent.KEYCODE_7,	55},
		{KeyEvent.KEYCODE_8,	56},
		{KeyEvent.KEYCODE_9,	57},
		{KeyEvent.KEYCODE_STAR,	42},
		{KeyEvent.KEYCODE_POUND,35},
		{KeyEvent.KEYCODE_DPAD_UP,		19},
		{KeyEvent.KEYCODE_DPAD_DOWN,	20},
		{KeyEvent.KEYCODE_DPAD_LEFT,	21},
		{KeyEvent.KEYCODE_DPAD_RIGHT,	22},
		{KeyEvent.KEYCODE_DPAD_CENTER,	23},
	    {KeyEvent.KEYCODE_BACK,	1048560},
	    {KeyEvent.KEYCODE_MENU,	1048561},
	    {KeyEvent.KEYCODE_A,	1048562},
	    {KeyEvent.KEYCODE_B,	1048563},
	    {KeyEvent.KEYCODE_X,	1048564},
	    {KeyEvent.KEYCODE_Y,	1048565}
	    };
    
	public MidletView(Context context)
	{
		super(context);
		construct();
	}
	
	public MidletView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		construct();
	}
	
	/**
	 * Registers this view as the holder callback, so surfaceCreated and surfaceDestroyed keep
	 * bCreated current.
	 */
	private final void construct()
	{
		bStateReady = false;
		setFocusable(true);
		setFocusableInTouchMode(true);

        surfHolder = getHolder();
        surfHolder.addCallback(this);
	}
    
	public boolean isReady()
	{
		return bStateReady && bCreated;
	}
    
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		bCreated = true;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		bCreated = false;
	}
	
	/**
	 * Applies the new view size to the canvas; the first call marks the view as ready.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{	
		super.onSizeChanged(w, h, oldw, oldh);
		
		setCanvasSize(w, h);
		
		// Only the first call marks the view ready; later calls still resize.
		if (bInitializing) {
			bInitializing = false;
			bStateReady = true;
		}
	}
	
	/**
	 * Passes the focus state to the current canvas and repaints it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) 
	{
		super.onWindowFocusChanged (hasWindowFocus);
		
		if (hasWindowFocus)
		{
			requestFocus();
		}

		// There may be no current canvas yet, so each use is null-checked.
		Canvas amc = AppCtrl.getCurrentCanvas();
		if (amc != null)
		{
			amc.setStateCurrent(hasWindowFocus);
		}
		
		repaintCurrent();
	}
	
	protected void repaintCurrent() 
	{
		// Any exception from repaint is swallowed so a focus or size change does not fail.
		try {
			final Canvas amc = AppCtrl.getCurrentCanvas();			
			if (amc != null) {
				amc.repaint();
			}
		} catch (Exception e) {}
	}
	
    public void destroy()
    {
    	// Clears readiness, so draw in subclasses returns early; bCreated is left as it is.
    	bStateReady = false;
    }
   
    /**
	 * Specifies the size of the <code>Canvas</code><br>
	 * <br>
	 * negative values use the view's current size
	 * 
	 * @param width pixels
	 * @param height pixels
	 */
	public void setCanvasSize(int width, int height) 
	{
		if (width > 0 && height > 0) 
		{
			// AppCtrl's pixel size and scale change only for a new landscape size: 1280x720
			// updates them, 720x1280 does not, though iWidth and iHeight still take the portrait
			// values below.
			if((AppCtrl.HEIGHTPIXELS!=height || AppCtrl.WIDTHPIXELS != width) && width > height) 
			{
				AppCtrl.WIDTHPIXELS = width;
				AppCtrl.HEIGHTPIXELS = height; 
				AppCtrl.reCreateScale();
			}
		}

		// Only negative values fall back to the view's size; 0 is kept as 0.
		width = width > -1 ? width : this.getWidth(); 
		width += MidletView.iGlobalCanvasDW;

		height = height > -1 ? height : this.getHeight(); 
		height += MidletView.iGlobalCanvasDH;
		
		iWidth = width;
		iHeight = height;

		Canvas amc = AppCtrl.getCurrentCanvas();
		
		if (amc != null) {
			amc.iWidth = iWidth;
			amc.iHeight = iHeight;
			amc.sizeChanged(iWidth, iHeight);
		}

		// init and a repaint run on every call, not only when the size really changed.
		init();
		repaintCurrent();
	}
	
	protected abstract void init();
	
	private int keyRet = 0, keyCond = 0;
	private final int getCanvasKey(final int keyCode) 
	{
		// First matching entry wins; an unlisted key leaves 0.
		keyRet = 0;
		for (int i = 0; i < CANVAS_KEY_MAP.length; i++)
		{
			if (CANVAS_KEY_MAP[i][0] == keyCode)
			{
				keyRet = CANVAS_KEY_MAP[i][1];
				break;
			}
		}
		if (MidletView.keyRemap != null)
		{
			// The remap is looked up by the mapped code if there is one, else by the raw Android
			// code, so keys missing from the table can still be remapped. With no match the
			// earlier result, possibly 0, stands.
			keyCond = keyRet != CANVAS_KEY_UNDEF ? keyRet : keyCode;
			for (int i = 0; i < MidletView.keyRemap.length; i++)
			{
				if (MidletView.keyRemap[i][0] == keyCond)
				{
					keyRet = MidletView.keyRemap[i][1];
					break;
				}
			}
		}
		return keyRet;
	}

	// Use temporary variables to avoid memory fragmentation/collection
	private int dke_keyCodeKeyEvent = 0, dke_actionKeyEvent = 0;
	private Canvas dke_amc = null;
	private int dke_keyCodeCanvas = 0;
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) 
	{
		dke_keyCodeKeyEvent = event.getKeyCode();
		
		// Returning false leaves volume keys to the system.
		if (dke_keyCodeKeyEvent == KeyEvent.KEYCODE_VOLUME_UP || dke_keyCodeKeyEvent == KeyEvent.KEYCODE_VOLUME_DOWN)
			return false;

		// skip repeated key events
		if (event.getRepeatCount() > 0)
			return true;
		
		// skip different actions than DOWN and UP
		dke_actionKeyEvent = event.getAction();
		
		if (dke_actionKeyEvent == KeyEvent.ACTION_DOWN || dke_actionKeyEvent == KeyEvent.ACTION_UP)
		{			
			dke_amc = AppCtrl.getCurrentCanvas();
			if (dke_amc != null)
			{
				dke_keyCodeCanvas = getCanvasKey(dke_keyCodeKeyEvent);
				// Keys that end up as 0 fall through to the default handling below.
				if (dke_keyCodeCanvas != CANVAS_KEY_UNDEF)
				{
					if (dke_actionKeyEvent == KeyEvent.ACTION_DOWN)
					{
						dke_amc.keyPressed(dke_keyCodeCanvas);
					}
					else
					{ 
						dke_amc.keyReleased(dke_keyCodeCanvas);
					}
					SystemClock.sleep(MidletAppConfig.ON_KEY_ACTION_UPDOWN_UI_THREAD_SLEEP);
					return true;
				}
			}
		}
		SystemClock.sleep(MidletAppConfig.ON_KEY_ACTION_UI_THREAD_SLEEP);
		return super.dispatchKeyEvent(event);
	}
	
	// Use temporary variables to avoid memory fragmentation/collection
	private int dte_action = 0, dte_moveX = 0, dte_moveY = 0;
	private boolean dte_handled = false;
	private Canvas dte_amc = null;
	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) 
	{
		dte_action = event.getAction();
		
		dte_amc = AppCtrl.getCurrentCanvas();
		
		if (dte_amc != null)
		{
			dte_handled = false;
			
			// Any other action, such as ACTION_CANCEL, leaves dte_handled false, and the method
			// returns false.
			switch (dte_action)
			{
			case MotionEvent.ACTION_DOWN:
				// Converts to canvas coordinates by removing the global position offset.
				iPointerX = (int) event.getX() - iGlobalCanvasDX;
				iPointerY = (int) event.getY() - iGlobalCanvasDY;
				dte_amc.pointerPressed(iPointerX, iPointerY);
				dte_handled = true;
				break;
			case MotionEvent.ACTION_UP:
				iPointerX = iPointerY = 0;
				dte_amc.pointerReleased((int)event.getX() - iGlobalCanvasDX,
											(int)event.getY() - iGlobalCanvasDY);
				dte_handled = true;
				break;
			case MotionEvent.ACTION_MOVE:
				dte_moveX = ((int) event.getX() - iGlobalCanvasDX);
				dte_moveY = ((int) event.getY() - iGlobalCanvasDY);
				// With IGNORE_POINTER_DRAGGED false and a zone of 0, a move to the exact same
				// point is skipped and any other point is sent as a drag.
				if (!MidletAppConfig.IGNORE_POINTER_DRAGGED &&
						(Math.abs(dte_moveX - iPointerX) > MidletAppConfig.ACTION_MOVE_IGNORE_ZONE ||
						Math.abs(dte_moveY - iPointerY) > MidletAppConfig.ACTION_MOVE_IGNORE_ZONE))
				{
					iPointerX = dte_moveX;
					iPointerY = dte_moveY;
					dte_amc.pointerDragged(iPointerX, iPointerY);
				}
				dte_handled = true;
				SystemClock.sleep(MidletAppConfig.ON_TOUCH_ACTION_MOVE_UI_THREAD_SLEEP);
				break;
			}
			SystemClock.sleep(MidletAppConfig.ON_TOUCH_ACTION_UI_THREAD_SLEEP);
			return dte_handled;
		}
		// Without a current canvas the event goes to the default SurfaceView handling.
		SystemClock.sleep(MidletAppConfig.ON_TOUCH_ACTION_UI_THREAD_SLEEP);
		return super.dispatchTouchEvent(event);
	}
	

	/**
	 * Derivatives implement this method to draw the given canvas onto the view.
	 * @param canvas the canvas to paint
	 */
	public abstract void draw(Canvas canvas);
}
