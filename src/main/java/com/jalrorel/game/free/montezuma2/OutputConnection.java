/*
 * A Connection that can also open its output as a plain OutputStream or a DataOutputStream; both
 * may throw IOException.
 */
package com.jalrorel.game.free.montezuma2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface OutputConnection extends Connection {
  public DataOutputStream openDataOutputStream() throws IOException;
  public OutputStream openOutputStream() throws IOException;
}
