/*
 * Opens a connection by handing name and mode to Connector.open.
 */
package com.jalrorel.game.free.montezuma2;

import java.io.IOException;

public final class Http {
    public static final Connection openConnection(String name,int type) throws IOException {
        return Connector.open(name,type);
    }
}
