/*
 * Base class for game screens that paints and handles input only while started, and runs its setup
 * hooks in a fixed order. _validate calls init() once, then validate() again whenever _invalidate
 * has cleared the valid flag. _process lets the subclass step its logic, then passes on buffered
 * pointer or key events, each delivered once. keyPressed turns direction keys into moving the
 * selection between items, and the fire key into pressing the selected item.
 */
package com.jalrorel.game.free.montezuma2;

public class GameScreen extends BaseView
{
    protected boolean valid;
	
	public GameScreen()
	{
		Height = GameView.Height;
		Width  = GameView.Width;
	}

    public static int getGameAction(int key)
	{
		// Delegates to the shared view in Gamelet.gameView, so it needs Gamelet.startApp to have
		// created that view first.
		return Gamelet.gameView.getGameAction(key);
	}

    protected int[][] touch;
    public boolean isStart, isInited;

    /**
     * Nothing is drawn until start() sets isStart; the hooks run before and after the UI and
     * items, in that order.
     */
    public final void paint()
    {
        if (isStart)
        {
            onBeforePaintUI();
            paintUI();
            drawItems();
            onAfterPaintUI();
        }
    }

    /**
     * Runs process() first, then replays at most one stored event of each kind. The order is
     * pressed, dragged, released for touch, and pressed, released for keys. Each flag is cleared
     * after its handler so the same event is not delivered on the next tick. When pointerConsumed
     * is true, the flags stay set for a later call.
     */
    public final void _process(boolean pointerConsumed)
    {
        if (isStart)
        {
            process();

            if (!pointerConsumed)
            {
                if (Game.isTouch)
                {
                    if (isPressed)
                    {
                        pointerPressed(pressedPos[0], pressedPos[1]);
                        isPressed = false;
                    }
                    
                    if (isDragged)
                    {
                        pointerDragged(draggedPos[0], draggedPos[1]);
                        isDragged = false;
                    }
                    
                    if (isReleased)
                    {
                        pointerReleased(releasedPos[0], releasedPos[1]);
                        isReleased = false;
                    }
                }
                else
                {
                    if (isKeyPressed)
                    {
                        keyPressed(keyCodePressed);
                        isKeyPressed = false;
                    }
                    
                    if (isKeyReleased)
                    {
                        keyReleased(keyCodeReleased);
                        isKeyReleased = false;
                    }
                }
            }
        }
    }

    public final void _validate()
    {
        // init() runs only on the first validation of this screen instance; later calls skip it
        // even after _invalidate.
        if (!isInited)
        {
            init();
            isInited = true;
        }

        if (Game.isTouch)
        {
            selected = -1;
        }

        // Clearing the pending pointer flags here stops events recorded before the screen became
        // active from reaching it.
        released = -1;
        isPressed = isDragged = isReleased = false;

        if (!valid)
        {
        	validate();

            // Only with Game.nadoReklamu equal to 1 and GameView.notWnd() true does a Town or Mapa
            // screen hide and reshow with argument 0, and a Match3 screen with argument 2. Any
            // other case just hides. The 50 ms sleep sits between the hide and show calls.
            if (Game.nadoReklamu == 1)
            {
            	if ((this instanceof Town || this instanceof Mapa) && GameView.notWnd())
            	{
            		Game.fyber.hideMaxBan();
            		try{
            			Thread.sleep(50);
            		}catch (InterruptedException e) {

            		}
            		Game.fyber.showMaxBan(0);
            	}else if(this instanceof Match3 && GameView.notWnd()){
            		Game.fyber.hideMaxBan();
            		try{
            			Thread.sleep(50);
            		}catch (InterruptedException e) {

            		}
            		Game.fyber.showMaxBan(2);
            	 
            	}else Game.fyber.hideMaxBan();
            }

            System.gc();
        }

        // Set after validate() so that a later _validate skips validate() until _invalidate clears
        // the flag again.
        valid = true;
    }
    public void otmenaHint(){
    	
    }
    public void validate(){		
		
	}
    public final void _invalidate()
    {
        valid = false;
    }

    public final boolean _isValid()
    {
        return valid;
    }

    public final void start()
    {
        isStart = true;
    }

    public final void stop()
    {
        isStart = false;
    }
	
    public void keyPressed( int keyCode )
    {
    	super.keyPressed(keyCode);
        // Keys are ignored unless the screen has items. Action 4 vibrates and presses the selected
        // item only when one is selected.
        if (itemsCount > 0)
        {
            int action = convertKey(keyCode);
        
            // 4 is fire, 0..3 are the directions
            if (action == 4)
            {
                if(selected>=0)
                
                {
                	Game.vibrate();
                	onItemPressed(items[selected]);
                }   
            }
            else if (action == 1||action == 0||action == 2||action == 3)
            {
            	// A direction key goes first to the selected enabled item. Only when that item
            	// returns false does the selection move, through GameUtil.getNearPoint with all
            	// four directions allowed.
            	if (selected >= 0 && items[selected].enabled && items[selected].keyPressed(keyCode))
            	{
            		// the selected item handled the key itself
            	}
            	else
            		 selected = GameUtil.getNearPoint(selected, action, items, itemsCount, new int[]{1, 1, 1, 1});
                
            }

            this.keyCode = 0;
        }
    }

    public void keyReleased( int keyCode )
    {
    	super.keyReleased(keyCode);

    }
    
    public void init()
    {

    }
    
    public void modalResult( Window window, int result )
    {
        
    }

    public String egoKod = "";
    
}
