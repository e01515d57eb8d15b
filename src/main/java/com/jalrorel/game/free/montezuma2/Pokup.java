/*
 * Holds four values given at construction: the flag dengi, the count skoka, and an item id and
 * item name; it has no behaviour.
 */
package com.jalrorel.game.free.montezuma2;

class Pokup {
	public boolean dengi;
	public int skoka;
	public String pokupItemId;
	public String pokupItemName;

	Pokup(boolean dengi, int skoka,String pokupItemId, String pokupItemName) {
		this.dengi = dengi;
		this.skoka = skoka;
		this.pokupItemId=pokupItemId;
		this.pokupItemName=pokupItemName;
	}
}
