/*
 * Entry of the Platform message queue, holding text slova and a tap2 flag.
 */
package com.jalrorel.game.free.montezuma2;

class Nagrada {
	public boolean tap2;

	Nagrada(boolean tap2,String slova) {
		this.tap2=tap2;
		this.slova=slova;
	}
	public String slova;
}
