/*
 * Extends Graphics with an optional 3x3 transform matrix, and with color setters that take
 * RGBA-ordered values and convert them to the ARGB int the Paint expects. The matrix lives in one
 * reused Matrix, and an enabled flag, not nullness, decides whether it applies.
 */
package com.jalrorel.game.free.montezuma2;

import android.graphics.Matrix;

public class AndroidExtendedGraphics extends Graphics {
    protected static final int BYTE_MASK = 0xff;
    
    private boolean bTransformMatrixEnabled = false;
    private final Matrix          transformMatrix = new Matrix();
    /**
     * Reused buffer for getTransformMatrixF, so each call returns the same array and a later call
     * overwrites values a caller may still hold.
     */
    private final float[] transformMatrixFloatTMP = new float[9];
    
    /**
     * Copies m into the owned matrix rather than keeping the reference. Null disables the
     * transform but leaves the old values in place, and those values come back if a matrix is set
     * again.
     */
    public void setTransformMatrix(Matrix m)
    {
        if (null != m) {
            transformMatrix.set(m);
            bTransformMatrixEnabled = true;
        } else {
            bTransformMatrixEnabled = false;
        }
    }
    
    public Matrix getTransformMatrix()
    {
        return (bTransformMatrixEnabled) ? transformMatrix : null;
    }
    
    public void setTransformMatrixF(float [] m)
    {
        if (null != m) {
            transformMatrix.setValues(m);
            bTransformMatrixEnabled = true;
        } else {
            bTransformMatrixEnabled = false;
        }
    }
    
    public float[] getTransformMatrixF()
    {
        if (bTransformMatrixEnabled) {
            transformMatrix.getValues(transformMatrixFloatTMP);
            return transformMatrixFloatTMP;
        }
        return null;
    }
    
    /** Current {@link Canvas} color.
     * @return current drawing color
     */
    public int  getColorRGBA()
    {
        return paint.getColor();
    }
    /** Set {@link Canvas} color from a packed value.
     * @param color - new drawing color
     */
    public void setColorRGBA(int color)
    {
        // Moves the low alpha byte to the top and shifts RGB down a byte, so 0x11223344 becomes
        // 0x44112233.
        paint.setColor((0xffffff & (color >>> 8)) | ((0xff & color) << 24));
    }
    /** Set {@link Canvas} color.
     * @param color - new drawing color
     */
    public void setColorRGBA(int red, int green, int blue,int a)
    {
        // Each component is masked to its low byte, so 256 becomes 0 rather than spilling into the
        // next channel.
        paint.setColor(
                ((BYTE_MASK & red)<<16) |
                ((BYTE_MASK & green)<<8) |
                ((BYTE_MASK & blue)<<0) |
                ((BYTE_MASK & a)<<24)
                );
    }    
    
    //feature
    public boolean isAlphaSupported() {
        return true;
    }
    public boolean isColorModulationSupported() {
        return false;
    }
    public boolean isTransformMatrixSupported() {
        return true;
    }
    public void setColorModulationEnabled(boolean b) {
    }
    
    //properties
    public boolean isColorModulationEnabled() {
        return false;
    }

    /** Check if transform matrix enabled.
     * @return true if is enabled, false otherwise
     */
    protected boolean isTransformMatrixEnabled()
    {
        return bTransformMatrixEnabled;
    }
}
