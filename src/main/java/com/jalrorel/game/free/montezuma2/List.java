/*
 * Keeps a growable table of list rows, each holding a label, a value and an enabled flag, and
 * moves a selection index through them in response to keys. add appends rows and resets the
 * selection to the first row; keyPressed converts the key and, depending on orientation, calls
 * prevItem or nextItem; getSelectedID then reads the selected row's value. Both moves wrap around
 * at the ends.
 */
package com.jalrorel.game.free.montezuma2;

public class List extends ItemMon
{
	/**
	 * Rows added each time the table fills; e.g. the 11th add grows capacity from 10 to 20.
	 */
	protected int LIST_CAPACITY_STEP = 10;
	
	public static final int LT_VERTICAL = 0;
	public static final int LT_HORIZONTAL = 1;
	
	public int type;
	
	/**
	 * Each row is {label, value, flag}; a vertical list only stops on rows whose flag is 1.
	 */
	public int items[][];
	public int itemsCount;
	protected int itemsCapacity;
	public int selected;
	
	public List(BaseView pr, int _x, int _y, int _w, int _h, int _type, int _color, int _bkgcolor, int _alpha)
	{
		super(pr, _x, _y, _w, _h, _color, _bkgcolor, _alpha, -1);
		type = _type;
		itemsCapacity = LIST_CAPACITY_STEP;
	}
	
	public void add(int label, int v)
	{
		selected = 0;
		if (items == null)
		{
			// The first array is allocated lazily, at the current capacity.
			items =  new int[itemsCapacity][3];
		}
		else
		{
			if (itemsCount >= itemsCapacity)
			{
				int new_items[][] = new int[itemsCapacity + LIST_CAPACITY_STEP][3];
				int i;
				for (i = 0; i < itemsCapacity; i ++)
				{
					// Row arrays are moved by reference into the larger table.
					new_items[i] = items[i];
				}
				items = new_items;
				itemsCapacity += LIST_CAPACITY_STEP;
			}
		}
		items[itemsCount][0] = label;
		// A negative value falls back to the row's index, so the third added row gets value 2.
		items[itemsCount][1] = (v < 0 ? itemsCount : v);
		items[itemsCount][2] = 1;
		itemsCount ++;
	}
	
	public boolean prevItem()
	{
		if (selected == 0)
		{
			// Wrapping from the first row lands on the last row without checking its flag.
			selected = itemsCount - 1;
			return true;
		}
		int oldselected = selected;
		while (selected > 0)
		{
			selected--;					
			// Horizontal lists step one row at a time whatever the flags.
			if (type == LT_HORIZONTAL)
			{
				return true;
			}
			if (items[selected][2] == 1)
			{
				return true;
			}
		}
		// No enabled row was found, so the selection is restored and false reports that nothing
		// moved.
		selected = oldselected;
		return false;
	}
	
	public boolean nextItem()
	{
		if (selected == itemsCount - 1)
		{
			selected = 0;
			return true;
		}
		int oldselected = selected;
		while (selected < itemsCount - 1)
		{
			selected++;					
			if (type == LT_HORIZONTAL)
			{
				return true;
			}
			if (items[selected][2] == 1)
			{
				return true;
			}
		}
		selected = oldselected;
		return false;
	}
	
	@Override
	public boolean keyPressed(int keyCode)
	{
		// action codes as returned by BaseView.convertKey
		keyCode = BaseView.convertKey(keyCode);

		// Vertical lists move on actions 2 and 3, horizontal ones on 1 and 0; any other action
		// returns false so the caller can handle it.
		if(type == LT_VERTICAL)
		{
			if(keyCode == 2)
			{
				return prevItem();
			}
			else if(keyCode == 3)
			{
				return nextItem();
			}
		}
		else
		{
			if(keyCode == 1)
			{
				return prevItem();
			}
			else if(keyCode == 0)
			{
				return nextItem();
			}
		}
		return false;
	}
	
	public int getSelectedID()
	{
		// Returns the stored value rather than the index, and -1 when the selected row is
		// disabled.
		if (selected >= 0 && items[selected][2] == 1)
		{
			return items[selected][1];
		}
		return -1;
	}
}
