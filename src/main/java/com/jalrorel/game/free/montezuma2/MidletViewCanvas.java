/*
 * Draws the current canvas straight onto the SurfaceView on the calling thread: it locks the
 * surface, clips to the canvas area, applies the offsets, points one reused GraphicsCanvas at the
 * locked canvas, lets the game canvas paint and then posts the frame. Drawing is skipped while the
 * view is not ready, the canvas is null or AppCtrl is paused.
 */
package com.jalrorel.game.free.montezuma2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * <code>MidletView</code> that paints the current canvas directly onto the surface.
 */
public class MidletViewCanvas extends MidletView
{
	private static final String DEBUG_TAG = "MIDLVW_CANVAS";
	
	/**
	 * Reused for every frame; its canvas field is pointed at each newly locked surface canvas.
	 */
	private GraphicsCanvas graphMain = null;
	private android.graphics.Canvas canvasBackbuffer = null;
	private Bitmap bitmapBackbuffer = null;
	long lastTime = System.currentTimeMillis();
	
	public MidletViewCanvas(Context context)
	{
		super(context);
		// Runs after MidletView's own setup, so surfHolder is already set.
		construct();
	}
	
	public MidletViewCanvas(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		construct();
	}
	
	private final void construct()
	{
        surfHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);

        graphMain = new GraphicsCanvas();
	}
	
	/**
	 * Paints the given canvas onto the locked surface.
	 * @param canvas the canvas to paint
	 */
	public void draw(Canvas canvas)
	{
		if (!isReady() || canvas == null || AppCtrl.bStatePause) return;
		
		android.graphics.Canvas aCanvas = null;
		try
		{
			// Locking on the holder keeps lock, paint and restore as one step for any other code
			// that syncs on it.
			synchronized(surfHolder)
			{
				aCanvas = surfHolder.lockCanvas();
				// failed to lock canvas
				if (aCanvas == null)
				{
					return;
				}

				aCanvas.save();
				// Clips to the canvas area, e.g. DX 10, DY 0 and an 800x480 canvas give the
				// rectangle 10,0 to 810,480.
				aCanvas.clipRect(iGlobalCanvasDX, iGlobalCanvasDY, iWidth + iGlobalCanvasDX, iHeight+iGlobalCanvasDY);
				// Adds the GraphicsCanvas's own translation to the global offset.
				aCanvas.translate(graphMain.iTranslateX+iGlobalCanvasDX, graphMain.iTranslateY+iGlobalCanvasDY);
				graphMain.canvas = aCanvas;
				canvas.paint(graphMain);
				aCanvas.restore();
			}
		}
		catch(Exception e)
		{
			Log.e(DEBUG_TAG, "Failed to draw frame", e);
		}
		finally
		{			
			if (aCanvas != null)
            {
                // Posting in finally releases the lock even when painting throws, so later
                // lockCanvas calls still succeed.
                surfHolder.unlockCanvasAndPost(aCanvas);
            }
		}
    }
	
	@Override
	protected void init() 
	{
	}
}
