/*
 * IOException subtype with no members of its own, caught like any IOException.
 */
package com.jalrorel.game.free.montezuma2;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {
}
