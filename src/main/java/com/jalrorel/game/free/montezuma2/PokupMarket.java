/*
 * Holds a pur flag, a sku string and a pokupId set at construction.
 */
package com.jalrorel.game.free.montezuma2;

class PokupMarket{
    public boolean pur;
    public String sku;
    public int pokupId;

    PokupMarket(boolean pur, String sku,int pokupId) {
        this.pur = pur;
        this.sku = sku;
        this.pokupId=pokupId;
    }
}
