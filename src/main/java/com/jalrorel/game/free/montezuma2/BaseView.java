/*
 * A base screen that keeps a growable array of items (mostly buttons), draws them, and maps
 * pointer input to the item most covered by a touch rectangle. Every addButton overload ends in
 * addItem, which numbers each item and grows the storage ten slots at a time. pointerPressed
 * stores the touched item's index in selected, and pointerReleased calls onItemPressed only if the
 * release hits that same item. The underscore-prefixed input methods only record flags and
 * positions for later polling, and clearKeys resets the key flags.
 */
package com.jalrorel.game.free.montezuma2;

public class BaseView {

    protected int x;
    protected int y;
    
    /**
     * Index into items of the highlighted item; -1 means none, and drawItems draws that item with
     * selected state 1.
     */
    protected int selected = -1;
    protected int pX;
    protected int pY;

    protected int 	released = -1;
	
    protected int 	keyCode;
    protected boolean	isKeyPressed;
    protected boolean	isKeyReleased;
    protected int	keyCodePressed;
    protected int	keyCodeReleased;
	
    protected int 	Width;
    protected int 	Height;
    
    protected int[]	pressedPos 	= {0, 0};
    protected int[]	draggedPos 	= {0, 0};
    protected int[]	releasedPos = {0, 0};
    
    protected boolean isPressed;
    protected boolean isDragged;
    protected boolean isReleased;   
    
    protected ItemMon[] items;
    protected int itemsCount;
    /**
     * Growth step for items: capacity starts at this value and each reallocation adds it once
     * more.
     */
    protected int ITEMS_CAPACITY_STEP = 10;
    protected int itemCapacity = ITEMS_CAPACITY_STEP;	

    public BaseView() {
    }	
    
    public int getHeight() {
    	return Height;
    }
    
    public int getWidth() {
    	return Width;
    }
    
    public void addButton(int[] rect, int style)
    { 				
    	addButton(rect[0], rect[1], rect[2], rect[3], style, 0, 0, 0);
    }
    
    public void addButton(int[] rect, int style, int textID)
    { 				
    	addButton(rect[0], rect[1], rect[2], rect[3], style, 0, 0, textID);
    }    
    
    public void addButton(int[] rect, int style, int left, int top, int right)
    { 				
    	addButton(rect[0], rect[1], rect[2], rect[3], style, left, top, right);
    }
        
    //
    // STYLE only, no ID
    //
    public void addButton(int left, int top, int right, int bottom, int style)
    {
    	// An ID of -1 tells addItem to use the item's position in the array as its ID.
    	addButton(left, top, right, bottom, style, -1, 0, 0, 0);
    }

    //
    // STYLE, TextID, MOD, ICON, no ID
    //
    public void addButton(int left, int top, int right, int bottom, int style, int textID, int mod, int icon)    
    {
    	addButton(left, top, right, bottom, style, -1, textID, mod, icon);
    }
    
    //
    // FULL VERSION - ID, TextID, MOD, ICON
    //	
    public void addButton(int left, int top, int right, int bottom, int style, int ID, int textID, int mod, int icon)
    {    	
        // Identical to the next overload except that command is fixed at 0.
        ButtonM mi = new ButtonM(this, left, top, right, bottom, style, ID, 0, textID, mod, icon);
    	addItem(mi, ID);
    }     
    
    public void addButton(int left, int top, int right, int bottom, int style, int ID, int command, int textID, int mod, int icon)
    {    	
        ButtonM mi = new ButtonM(this, left, top, right, bottom, style, ID, command, textID, mod, icon);
    	addItem(mi, ID);
    } 
    
    public void addItem(ItemMon mi) {
    	// Negative item IDs are passed on as -1 so that addItem assigns the next index.
    	addItem(mi, mi.ID >= 0 ? mi.ID : -1);
    }
   
  	public void addItem(ItemMon mi, int ID)  	
   	{   		
   		// Each add resets the selection: touch mode starts with nothing selected, key mode with
   		// the first item.
   		if (Game.isTouch) selected = -1; else selected = 0;
   		   		
   		if (items == null) {
   			items = new ItemMon[itemCapacity];
   		} else if (itemsCount >= itemCapacity) {
   			ItemMon[] ii = new ItemMon[itemCapacity + ITEMS_CAPACITY_STEP];
   			
			for(int i = 0; i < itemCapacity; i++) {
				ii[i] = items[i];
			}   			
			
			items = ii;
			itemCapacity += ITEMS_CAPACITY_STEP;   			
   		}

   		// Example: with 3 items stored and ID -1, the new item gets ID 3; explicit IDs are not
   		// checked for duplicates.
   		mi.ID = ID < 0 ? itemsCount : ID;
   		items[itemsCount] = mi;
   		itemsCount++;
   	}
	
	public void process() {
	}
	
	public void paintUI() {
	}

	protected void drawButton(ButtonM b, int selected) {	
		// Buttons with a negative style are kept but not drawn.
		if (b.style >= 0) {
			int w = b.rect[2] - b.rect[0];
			int h = b.rect[3] - b.rect[1];
			
			// A textID of -1 means no label; otherwise the label is the property "T" plus the ID,
			// and ID 574 gets two leading spaces.
			String text = (b.textID != -1	? (b.textID == 574 ? "  " : "") + StringManager.getProperty("T" + b.textID) : null);
			
			Loader.drawButton(b.rect[0], b.rect[1], w, h, text, b.style, selected);				
		}
	}
	
	protected void drawItem(ItemMon item, int selected) {
		if (item instanceof ButtonM) {			
			drawButton((ButtonM)item, selected);
		}
	}	
	
	protected void drawItems() {
		if (items != null) {
			for(int i = 0, count =  itemsCount; i < count; i++) {
		   		drawItem(items[i], selected == i ? 1 : 0);
			}
		}
	}
	
	/**
	 * Returns the index of the visible item whose rectangle has the largest fraction overlapped by
	 * the touch rectangle, or -1; it scans itemsCount entries of the array passed in.
	 */
	public int downTouch(ItemMon[] items, int x, int y) {
		int vItem = -1;
		int max = 0;
		int s1, s2;
		long s;
		
		int[] rectIn = Loader.getTouchRect(x, y, 0);
		
		for(int i = 0, count =  itemsCount; i < count; i++) {
			int[] crop = null;
			
			if (items[i].isVisible) {
				int[] rect = {items[i].rect[0], items[i].rect[1], items[i].rect[2], items[i].rect[3]};
				
				if ((crop = Loader.intersect(rect, rectIn)) != null) {
					s1 = Loader.getS(rect);
					s2 = Loader.getS(crop);
					if (s2 > 0) {
						// The left shift by 16 keeps precision through integer division, e.g. crop
						// area 50 over item area 200 gives (50<<16)/200*100 = 1638400.
						s = ((long)s2 << 16) / s1 * 100;					
						// Only a strictly larger score replaces the best, so on ties the earlier
						// item wins.
						if (s > max) {
							max = (int)s;
							vItem = i;						
						}	
					}
				}

			}						
		}
		
		return vItem;
	}	
	
	public void onItemPressed(ItemMon item) {
	}
	
	public void onBeforePaintUI() {		
	}
	
	public void onAfterPaintUI() {		
	}	
	
	public static final int convertKey(int key) {
		return Gamelet.gameView.convertKey(key);
	}
	
	public void keyPressed(int key) {
		keyCode = key;		
	}
	
	public void keyReleased(int key) {
		keyCode = 0;
	}
	
	public void keyRepeated(int key) {		
	}
	
	/**
	 * Only records the key; keyPressed is not called from here.
	 */
	public final void _keyPressed(int key) {
		isKeyPressed = true;
		keyCodePressed = key;
	}
	
	public final void _keyReleased(int key) {
		isKeyReleased = true;
		keyCodeReleased = key;
	}
	
	public final void _keyRepeated(int key) {
		keyRepeated(key);
	}	
	
	public void pointerPressed(int x, int y) {
		if (items == null) return;
		
		// Touch coordinates are made relative to the view's x and y offset before hit testing.
		selected = downTouch(items, x - this.x, y - this.y);
	}
	
	public void pointerDragged(int x, int y) {
	}
	
	public void pointerReleased(int x, int y) {
		if (items == null) return;
		
		released = downTouch(items, x - this.x, y - this.y);
		// A release counts as a press only if it lands on the item chosen at press time, so
		// sliding off cancels it.
		if (released != selected) released = -1;
		if (released >= 0) onItemPressed(items[released]);

		// Selection is cleared after every release, whether or not an item fired.
		selected = -1;
	}
	
	public final void _pointerPressed(int x, int y) {
		// Pointer input is ignored entirely unless the game is in touch mode.
		if (!Game.isTouch) return;
		pX = x;
		pY = y;
       	pressedPos[0] = x;
    	pressedPos[1] = y;
        
        isPressed = true;
	}
	
	public final void _pointerDragged(int x, int y) {
		if (!Game.isTouch) return;
		pX = x;
		pY = y;
       	draggedPos[0] = x;
    	draggedPos[1] = y;
        
        isDragged = true;
	}
    
	public final void _pointerReleased(int x, int y) {
		if (!Game.isTouch) return;
		pX = x;
		pY = y;		
       	releasedPos[0] = x;
    	releasedPos[1] = y;        
        isReleased = true;
    }		
	
	/**
	 * Only key state is reset here; the pointer flags and positions keep their values.
	 */
	public final void clearKeys() {
		keyCode = 0;
		keyCodePressed = 0;
		keyCodeReleased = 0;
		isKeyPressed = false;
		isKeyReleased = false;
	}    

}
