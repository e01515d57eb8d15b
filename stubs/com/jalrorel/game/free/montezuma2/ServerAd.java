// Stands in for the server-driven ad service. There is no server here, so nothing is running
// and destroy has nothing to stop.
package com.jalrorel.game.free.montezuma2;

public class ServerAd {
	public static void destroy() {}
}
