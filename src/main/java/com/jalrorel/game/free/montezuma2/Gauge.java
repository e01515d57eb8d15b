/*
 * Gauge item that checks and clamps its range only in the constructor. The setters and command
 * methods shown have empty bodies, so value and max stay as constructed when set through them.
 */
package com.jalrorel.game.free.montezuma2;

public class Gauge extends Item
{
	public static final int INDEFINITE = -1;
	public static final int CONTINUOUS_IDLE = 0;
	public static final int INCREMENTAL_IDLE = 1;
	public static final int CONTINUOUS_RUNNING = 2;
	public static final int INCREMENTAL_UPDATING = 3;
	
	protected boolean bInteractive = false;
	protected int iMaxValue = 0;
	protected int iCurValue = 0;
	
	public Gauge(String label, boolean interactive, int maxValue, int initialValue)
	{
		// Throws IllegalArgumentException when an interactive gauge has max below 1. It also
		// throws for a non-interactive max below 1 that is not INDEFINITE, and for an INDEFINITE
		// max whose initial value is not one of the four state constants.
		if ((interactive && maxValue < 1) || 
			(!interactive && maxValue < 1 && maxValue != INDEFINITE) || 
			(maxValue == INDEFINITE && initialValue != CONTINUOUS_IDLE && initialValue !=	INCREMENTAL_IDLE && initialValue != CONTINUOUS_RUNNING && initialValue != INCREMENTAL_UPDATING))
			throw new IllegalArgumentException();
		
		bInteractive = interactive;
		iMaxValue = maxValue;		
		iCurValue = initialValue;
		
		// With a positive max the value is clamped into 0..max, so max 10 with initial 15 stores
		// 10. An INDEFINITE gauge keeps its state constant as is.
		if (maxValue > 0)
		{
			if (initialValue < 0) iCurValue = 0;
			else if (initialValue > maxValue) iCurValue = maxValue;
		}
		
		setLabel(label);
	}
	
	public void addCommand(Command cmd)
	{
		
	}
	
	public int getMaxValue()
	{
		return iMaxValue;
	}
	
	public int getValue()
	{
		return iCurValue;
	}
	
	public boolean isInteractive()
	{
		return bInteractive;
	}
	
	public void setDefaultCommand(Command cmd)
	{
		
	}
	
	public void setItemCommandListener(ItemCommandListener l)
	{
		
	}
	
	public void setLabel(String label)
	{
		
	}
	
	public void setLayout(int layout)
	{
		
	}
	
	public void setMaxValue(int maxValue)
	{
		
	}
	
	public void setPreferredSize(int width, int height)
	{
		
	}
	
	public void setValue(int value)
	{
		
	}	
}
