/*
 * Holds a single text string, set at construction and publicly writable.
 */
package com.jalrorel.game.free.montezuma2;

public class Label {
    public String text;

    public Label( String text ) {
        this.text = text;
    }
}
