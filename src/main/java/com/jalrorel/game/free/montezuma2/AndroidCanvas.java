/*
 * Android canvas base that adds soft-key and extra button codes. It lets a subclass install a key
 * remapping table, which is kept in the static MidletView.keyRemap shared by all canvases.
 */
package com.jalrorel.game.free.montezuma2;

import android.os.Build;

public abstract class AndroidCanvas extends Canvas {

    public static final int KEY_LEFT_SOFT   = -6;
    public static final int KEY_RIGHT_SOFT  = -7;

    public static final int KEY_BACK        = 0xFFFF0;
    public static final int KEY_MENU        = 0xFFFF1;

    public static final int KEY_A           = 0xFFFF2;
    public static final int KEY_B           = 0xFFFF3;
    public static final int KEY_X           = 0xFFFF4;
    public static final int KEY_Y           = 0xFFFF5;
    
    /**
     * Only the first row is checked: a non-empty table whose first row does not have exactly two
     * entries is rejected. Null or empty tables are accepted and stored as they are.
     */
    protected void setKeyMap(final int[][] keyMap)
    {
        if (null != keyMap) {
            if (0 < keyMap.length) {
                if (2 != keyMap[0].length) {
                    throw new IllegalArgumentException();
                }
            }
        }
        MidletView.keyRemap = keyMap;
    }

    protected int[][] getKeyMap()
    {
        return MidletView.keyRemap;
    }
    
    public static final int DEVICE_TYPE_COMMON = 0;
    public static final int DEVICE_TYPE_ODROID = 1;
    
    static public int getDeviceType()
    {
        int deviceType = DEVICE_TYPE_COMMON;
        
        if ("ODROID1".equals(Build.MODEL)) {
            deviceType = DEVICE_TYPE_ODROID;
        }
        return deviceType;
    }
}
