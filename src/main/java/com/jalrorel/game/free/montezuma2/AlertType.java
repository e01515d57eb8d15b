package com.jalrorel.game.free.montezuma2;

/**
 * Used only as the type of an Alert; it carries no data.
 */
public class AlertType {
}
