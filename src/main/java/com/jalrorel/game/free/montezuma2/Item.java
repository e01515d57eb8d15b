package com.jalrorel.game.free.montezuma2;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

/**
 * Wraps a vertical LinearLayout: an optional label TextView at index 0, followed by the item's
 * main view.
 */
public abstract class Item 
{
	/* Item types */
	public static final int PLAIN = 0;
	public static final int HYPERLINK = 1;
	public static final int BUTTON = 2;
	
	/* Item layouts */
	public static final int LAYOUT_DEFAULT = 0x0000;
	public static final int LAYOUT_LEFT = 0x0001;
	public static final int LAYOUT_RIGHT = 0x0002;
	public static final int LAYOUT_CENTER = 0x0003;
	public static final int LAYOUT_TOP = 0x0010;
	public static final int LAYOUT_BOTTOM = 0x0020;
	public static final int LAYOUT_VCENTER = 0x0030;
	public static final int LAYOUT_NEWLINE_BEFORE = 0x0100;
	public static final int LAYOUT_NEWLINE_AFTER = 0x0200;
	public static final int LAYOUT_SHRINK = 0x0400;
	public static final int LAYOUT_EXPAND = 0x0800;
	public static final int LAYOUT_VSHRINK = 0x1000;
	public static final int LAYOUT_VEXPAND = 0x2000;
	public static final int LAYOUT_2 = 0x4000;
	
    protected LinearLayout linearLayout = new LinearLayout(AppCtrl.context);
    
    protected TextView lblLabel = new TextView(AppCtrl.context);
	protected int iLayout = LAYOUT_DEFAULT;
	protected int iGravity = 0;
    protected Vector vCommands = new Vector();
    protected ItemCommandListener itemCommandListener = null;
    protected Command commandDefault = null;
    
    protected Screen container = null;
    
    protected Item()
    {
        // The tag lets code that holds only the view get back to its Item.
        linearLayout.setTag(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.TOP);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        lblLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        setLayout(iLayout);
    }
    
    protected View getView() {
        return linearLayout;
    }
    
    protected void setMainView(View v)
    {
        // The main view sits at index 1 when a label is shown, otherwise at 0. An identical view
        // is a no-op; a different one replaces the current one only when exactly one view follows
        // the label slot.
        int index = (linearLayout.getChildAt(0) == lblLabel) ? 1 : 0;
        
        if(linearLayout.getChildCount() == index + 1)
        {
            if(linearLayout.getChildAt(index) == v) {
                return;
			}
            linearLayout.removeViewAt(index);
        }
        
        linearLayout.addView(v, index);
    }
    
    protected View getMainView() 
    {
        int index = (linearLayout.getChildAt(0) == lblLabel) ? 1 : 0;
        return linearLayout.getChildAt(index);
    }
    
    /**
     * Sets the label of this Item. The label is a short textual
     * description to be associated with the item. If the label
     * is null, then no label is present.
     * @param label new label for this item.
     */
    public void setLabel(String label)
    {
        Screen scr = container;
        // Items inside an Alert may not change their label.
        if(scr != null && scr instanceof Alert)
            throw new IllegalStateException();
            
        // Null detaches the label view and non-null reattaches it at index 0. The TextView keeps
        // its text either way.
        lblLabel.setText(label);
        if(label == null && linearLayout.getChildAt(0) == lblLabel) {
            linearLayout.removeViewAt(0);
        }
        else if(label != null && linearLayout.getChildAt(0) != lblLabel) {
            linearLayout.addView(lblLabel, 0);
        }
    }
    
    /**
     * Gets the label of this Item. The label is a short textual
     * description to be associated with the item. If the label
     * is null, then no label is present.
     * @return label to be associated with the item
     */
    public String getLabel()
    {
        // Presence is judged by whether the label view is attached, not by its text.
        if(linearLayout.getChildAt(0) != lblLabel)
            return null;
        return lblLabel.getText().toString();
    }
    
    /**
     * Gets the layout directive for this Item
     * @return the layout directive to the layout manager
     */
    public int getLayout() 
    {
        return iLayout;
    }
    
    /**
     * Sets the layout directives for this Item.
     * @param layout directive for this item
     */
    public void setLayout(int layout)
    {
        iLayout = layout;
        
        // The first matching horizontal directive is used, tested center (both bits), left, then
        // right. The first matching vertical directive, tested vcenter (both bits), top, then
        // bottom, is OR-ed in.
        iGravity = 0;
        if((iLayout & LAYOUT_CENTER) == LAYOUT_CENTER)
            iGravity = Gravity.CENTER_HORIZONTAL;
        else if((iLayout & LAYOUT_LEFT) != 0)
            iGravity = Gravity.LEFT;
        else if((iLayout & LAYOUT_RIGHT) != 0)
            iGravity = Gravity.RIGHT;

        if((iLayout & LAYOUT_VCENTER) == LAYOUT_VCENTER)
            iGravity |= Gravity.CENTER_VERTICAL;
        else if((iLayout & LAYOUT_TOP) != 0)
            iGravity |= Gravity.TOP;
        else if((iLayout & LAYOUT_BOTTOM) != 0)
            iGravity |= Gravity.BOTTOM;
        
        // Gravity reaches only the TextView children attached now; views added later keep their
        // own gravity.
        int c = linearLayout.getChildCount();
        for(int i = 0; i < c; i++) {
            View v = linearLayout.getChildAt(i);
            if(v != null && v instanceof TextView) {
                ((TextView)v).setGravity(iGravity);
            }
        }
    }
    
    /**
     * Adds the specified command to this Item. If the
     * specified command has already been added, this
     * method does exactly nothing.
     * @param cmd the command to be added
     */
    public void addCommand(Command cmd)
    {
        if(cmd == null)
            throw new NullPointerException();
            
        // Duplicates are found with Vector.contains, which uses equals.
        if(vCommands.contains(cmd))
            return;
            
        vCommands.addElement(cmd);
    }
    
    /**
     * Removes the specified command from
     * this item.
     * @param cmd the command to be removed
     */
    public void removeCommand(Command cmd)
    {
        // Removing a command that is absent does nothing.
        vCommands.removeElement(cmd);
    }
    
    /**
     * Sets the listener for this <code>Item</code>, replacing any previous <code>ItemCommandListener</code>.
     * A <code>null</code> reference is allowed and has the effect of removing any existing listener.
     * @param l new listener, or <code>null</code>.
     */
    public void setItemCommandListener(ItemCommandListener l) {
        itemCommandListener = l;
    }
    
    /**
     * Gets the current width of this <code>Item</code>'s view.
     * @return width (in pixels).
     */
    public int getPreferredWidth() {
        // The current laid-out width, which is 0 before the view has been laid out.
        return linearLayout.getWidth();
    }
    
    /**
     * Gets the current height of this <code>Item</code>'s view.
     * @return height (in pixels).
     */
    public int getPreferredHeight() {
        return linearLayout.getHeight();
    }
    
    /**
     * Sets the minimum width and height of this <code>Item</code>'s view.
     * @param width new preferred width, or -1.
     * @param height new preferred height, or -1.
     * @throws IllegalArgumentException if <code>width</code> or <code>height</code> is less than -1.
     */
    public void setPreferredSize(int width, int height) {
        // -1 passes the check and is handed to the view unchanged.
        if(width < -1 || height < -1)
            throw new IllegalArgumentException();
        linearLayout.setMinimumWidth(width);
        linearLayout.setMinimumHeight(height);
    }
    
    public int getMinimumWidth() {
        return getPreferredWidth();
    }
    
    public int getMinimumHeight() {
        return getPreferredHeight();
    }
    
    /**
     * Sets the item's default command. A non-null command is
     * also added to the item's commands. <code>null</code>
     * clears the default command.
     * @param cmd command to be used as the default command, or <code>null</code>
     * if no default command is set.
     */
    public void setDefaultCommand(Command cmd)
    {
        // The default command also goes into vCommands. Passing null clears only the default, and
        // the command stays in the list.
        if(cmd != null)
            addCommand(cmd);    
        commandDefault = cmd;
    }

    public void notifyStateChanged()
    {
        // Does nothing unless the item is in a Screen that has a listener.
        Screen scr = container;
        if(scr != null && scr.itemStateListener != null) {
            scr.itemStateListener.itemStateChanged(this);
        }
    }
    
}
