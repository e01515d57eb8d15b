/*
 * Holds a command's short and long labels, type and priority, validated once at construction and
 * exposed only through getters.
 */
package com.jalrorel.game.free.montezuma2;

public class Command {

	public static final int SCREEN = 1;
	public static final int BACK = 2;
	public static final int CANCEL = 3;
	public static final int OK = 4;
	public static final int HELP = 5;
	public static final int STOP = 6;
	public static final int EXIT = 7;
	public static final int ITEM = 8;
	protected String strShortLabel = null;
	protected String strLongLabel = null;
	protected int iCommandType = 0;
	protected int iPriority = 0;
	
	/**
	 * Rejects a null short label and any type outside SCREEN..ITEM (1..8). The long label may be
	 * null, and the priority is stored without a range check.
	 */
	public Command(String shortLabel,
		String longLabel, int commandType, int priority)
			throws NullPointerException, IllegalArgumentException {
	        if (shortLabel == null){
	        	throw new NullPointerException("shortLabel == null");
	        }
	        // check for commandType range
	        if ((commandType < SCREEN) || (commandType > ITEM)){
	        	throw new IllegalArgumentException("Illegal commandType");
	        }
	        strShortLabel = shortLabel;
	        strLongLabel = longLabel;
	        iCommandType = commandType;
	        iPriority = priority;
	    }
	public Command(String shortLabel, int commandType, int priority) 
			throws NullPointerException, IllegalArgumentException 
	{
		// Same as the four-argument form, with no long label.
		this(shortLabel, null, commandType, priority);
	}
	
	public String getLabel() {
		return strShortLabel;
	}
	public String getLongLabel() {
		return strLongLabel;
	}
	public int getCommandType() {
		return iCommandType;
	}
	public int getPriority() {
		return iPriority;
	}

}
