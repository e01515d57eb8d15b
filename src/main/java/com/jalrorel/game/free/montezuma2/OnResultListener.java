/*
 * Callback that receives one result as an Object of any type.
 */
package com.jalrorel.game.free.montezuma2;

public  interface OnResultListener{
    public abstract void onResult(Object result);
}
