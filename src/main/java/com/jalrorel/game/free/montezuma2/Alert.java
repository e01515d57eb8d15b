/*
 * Minimal alert screen that keeps only its title (through setTitle) and its alert type. Text,
 * image, indicator, listener and commands passed in are discarded, and the getters for them return
 * null.
 */
package com.jalrorel.game.free.montezuma2;

public class Alert extends Screen {
    public static final int FOREVER = -2;
    public static final Command DISMISS_COMMAND = new Command("", 4, 0);

    private AlertType type = null;

    public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
        setTitle(title);
        type = alertType;
    }
    
    /**
     * Delegates with null text, image and type, so getType() returns null for alerts built this
     * way.
     */
    public Alert(String title) {
        this(title, null, null, null);
    }

    public Image getImage() {
        return null;
    }
    public Gauge getIndicator() {
        return null;
    }
    public String getString() {
        return null;
    }
    /**
     * Reports FOREVER, the same value as getDefaultTimeout, because setTimeout stores nothing.
     */
    public int getTimeout() {
        return FOREVER;
    }
    public AlertType getType() {
        return type;
    }
    public void setCommandListener(CommandListener l) {
    }
    public void setImage(Image img) {
    }
    public void setIndicator(Gauge cgauge) {
    }
    public void setString(String text) {
    }
    public void setTimeout(int timeout) {
    }
    
    public void setType(AlertType alertType) {
    }
    
    public void addCommand(Command cmd) {
    }
    
    public void removeCommand(Command cmd) {
    }
    
    public int getDefaultTimeout() {
        return FOREVER;
    }
    
}
