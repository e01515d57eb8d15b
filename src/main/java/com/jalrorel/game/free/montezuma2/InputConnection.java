package com.jalrorel.game.free.montezuma2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The stream-opening side of a Connection; either method may throw IOException.
 */
public interface InputConnection extends Connection {
    
    /**
     * Get InputStream for this connection
     * @return InputStream for this connection
     * @throws IOException if I/O error occurs
     */
    public abstract InputStream openInputStream() throws IOException;
    
    /**
     * Get DataInputStream for this connection
     * @return DataInputStream for this connection
     * @throws IOException if I/O error occurs
     */
    public abstract DataInputStream openDataInputStream() throws IOException;
}
