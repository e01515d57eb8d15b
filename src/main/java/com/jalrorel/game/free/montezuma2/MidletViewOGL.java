/*
 * Renders game frames on a dedicated render thread that owns the OpenGL context, while the caller
 * of draw blocks until that thread lets it go on. draw puts the canvas into the shared runnable
 * under the runnable's own monitor and then waits on oDrawWaiter. The render thread wakes, paints
 * into the single shared GraphicsOGL, signals oDrawWaiter, and clears bDraw in a finally block.
 * Surface callbacks set GraphicsOGL.bNeedReinitGL so the render thread tears down and rebuilds GL
 * on its next unpaused pass. destroy stops the loop and joins the thread, which destroys GL as it
 * exits.
 */
package com.jalrorel.game.free.montezuma2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class MidletViewOGL extends MidletView {
	
	/*////////////// New DrawThread /////////////////////////*/
    private final DrawThreadRunnable drawThreadRunnable = new DrawThreadRunnable();
    private Thread drawThread = null;

    private GraphicsOGL graphMain = null;

    /**
     * Two monitors split the hand-off: the runnable's own monitor guards delivery of a new frame
     * (canvas, bDraw), and oDrawWaiter guards the reply to the caller of draw
     * (bMainThreadContinue); both the view thread and the render thread touch these fields.
     */
    private final class DrawThreadRunnable implements Runnable {
        public boolean bRun = true;
        public boolean bDraw = false;
        public boolean bMainThreadContinue = false;
        public Object oDrawWaiter = new Object();
        public Canvas canvas = null;
        
        private static final String DEBUG_TAG = "DRAWTH_CLS";
        private long lDebugTime = 0; 

        @Override
        public void run() {
            // Waits 500 ms, then polls isReady every 50 ms before the first GL init; if init
            // throws, bNeedReinitGL is left true so the loop retries later.
            Utils.sleep(500);
            
        	while (isReady() == false) {
				Utils.sleep(50);
			}
            try {
                GraphicsOGL.init(getHolder(), iWidth, iHeight);
                GraphicsOGL.bNeedReinitGL = false;
			} catch (Throwable t) {
				System.out.println("!!!!! V O T");
				GraphicsOGL.bNeedReinitGL = true;
				t.printStackTrace();
				/*NOP, waiting surface changed callback*/
			}
            
            /* main loop */
            while (bRun) {
                // While paused, every 100 ms this reports an empty, finished frame so that a
                // caller blocked in draw is released instead of waiting for a frame that won't be
                // painted.
                if (AppCtrl.bStatePause){
                    try {
                        Thread.sleep(100);
                    } catch (Exception e){
                    }
                    synchronized (oDrawWaiter) {
                        bMainThreadContinue = true;
                        canvas = null;
                        bDraw = false;
                        oDrawWaiter.notify();
                    }
                } else {
                	// On a failed rebuild, continue skips painting; bNeedReinitGL stays true, so
                	// the next pass tries again.
                	if (GraphicsOGL.bNeedReinitGL) { //reinit after all surface changes
                    	Utils.sleep(500);
                		GraphicsOGL.destroy();
                		try {
    						GraphicsOGL.init(getHolder(), iWidth, iHeight);
    		                GraphicsOGL.bNeedReinitGL = false;
                		} catch (Throwable t) {
                			System.out.println("!!!!! V O T  (1)");
                			/*NOP, waiting surface changed callback*/
                			continue;
                		}
                	}
	                // bDraw is tested inside the same monitor that draw uses to set it, so a
	                // notify sent before this thread reaches wait is not lost; bRun is tested so
	                // that destroy's notify ends the wait.
	                synchronized (this) {
	                    if (bDraw == false && bRun) {
	                        try {
	                            wait();
	                        } catch (InterruptedException e) {
	                        }
	                    }
	                }
	                try {
		                if (bRun) {	    
		                	// The caller is released after paint but before endPaint, so its next
		                	// frame overlaps the buffer swap; draw's first wait on bDraw keeps it
		                	// from handing over a new canvas until the finally block has run.
		                	GraphicsOGL.beginPaint();
		                    canvas.paint(graphMain);
		                    synchronized (oDrawWaiter) { // сигнал на продолжение работы главного потока
		                    	bMainThreadContinue = true;
		                		oDrawWaiter.notify();
		                    }
		                	GraphicsOGL.endPaint();	
		        		}
	                } finally {
	                	synchronized (oDrawWaiter) { // сигнал на продолжение работы главного потока
		                    canvas = null;
		                    bDraw = false;
	                    	bMainThreadContinue = true;
	                		oDrawWaiter.notify();
	                    }
	                }
                }
                
            }
            
            // GL is destroyed on the render thread, the same thread that created it.
            GraphicsOGL.destroy();
            
        }
    }
    
    public MidletViewOGL(Context context) {
        super(context);
        construct();
    }
    
    public MidletViewOGL(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct();
    }
    
    /**
     * Both constructors end here: the surface is asked for the GPU type and the one GraphicsOGL
     * that every frame paints into is created.
     */
    private final void construct() {
        surfHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        graphMain = new GraphicsOGL();
    }
    
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int j, int k) {
		// init is empty in this class; the flag makes the render thread rebuild GL for the changed
		// surface.
		init();
		GraphicsOGL.bNeedReinitGL = true;
	}

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        super.surfaceCreated(surfaceHolder);
        
        init();
        
        // The render thread is started only once; on later surface creations it is reused and only
        // asked to rebuild GL.
        if (drawThread == null) {
            drawThread = new Thread(drawThreadRunnable);
            drawThread.setPriority(Thread.MAX_PRIORITY);
            drawThread.start();
        } else {
        	GraphicsOGL.bNeedReinitGL = true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
    	// With no usable surface, no canvas, or while paused, sleeps 30 ms and returns without a
    	// frame, which throttles the caller.
    	if (isReady() == false || canvas == null || AppCtrl.bStatePause) {
            Utils.sleep(30);
            return;
        }
    	
        // Holding surfHolder lets only one caller at a time run a frame hand-off.
        synchronized (surfHolder) {
            /* wait until the previous frame is finished */
        	synchronized (drawThreadRunnable.oDrawWaiter) { // ждем выполнения рендеринга другого потока перед этим
        		// Waits while the previous frame is still marked in progress; the render thread's
        		// finally block wakes it.
        		if (drawThreadRunnable.bDraw) {
        			try {
        				drawThreadRunnable.oDrawWaiter.wait();
        			} catch (Exception e){}
        		}
			}
        	
            /* run drawThreadRunnable */
            synchronized (drawThreadRunnable) {
                drawThreadRunnable.canvas = canvas;
                drawThreadRunnable.bDraw = true;
                // Reset before the notify so that the wait below can only end on a reply to this
                // frame.
                drawThreadRunnable.bMainThreadContinue = false;
            	drawThreadRunnable.notify();
			}
            
            synchronized (drawThreadRunnable.oDrawWaiter) { // ждем сигнала от DrawTh на продолжение работы
            	// If the render thread has already replied, the wait is skipped, so no notify is
            	// missed.
            	if (drawThreadRunnable.bMainThreadContinue == false){
            		try {
            			drawThreadRunnable.oDrawWaiter.wait();
            		} catch (Exception e){}
            	}
            }
            
        }
    }

	@Override
	protected void init() {
	}
	
    @Override
    public void destroy() {
        // bRun and bDraw are cleared under the runnable's monitor and a notify is sent, so a
        // render thread blocked in wait leaves its loop; join then waits until GL is destroyed.
        if (drawThreadRunnable != null){
            
            synchronized (drawThreadRunnable) {
                drawThreadRunnable.bDraw = false;
                drawThreadRunnable.bRun = false;
            	drawThreadRunnable.notify();
        	}
        	
            try {
                drawThread.join();
            } catch (Exception e){}
            drawThread = null;
        }
    }

}
