package com.jalrorel.game.free.montezuma2;

/**
 * Interface definition for a callback to be invoked when the
 * state of an item changes.
 */
public interface ItemStateListener
{

    /**
     * Called to indicate that the state of a particular
     * item has changed.
     * @param item the item on which the state change occurred
     */
    public void itemStateChanged(Item item);
}
