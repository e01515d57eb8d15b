/*
 * Base for rendering contexts: holds the Graphics target that drawing goes to, and declares the
 * color, feature-query and transform operations that each concrete backend supplies. Subclasses
 * decide whether alpha, color modulation, transform matrices and GL are available, so callers
 * should check the is...Supported queries before relying on the matching setters.
 */
package com.jalrorel.game.free.montezuma2;

import java.util.Stack;

abstract class AbstractRenderContext {
    
    public Graphics graphics = null;
    
    private  final StackInt stackTranslate = new StackInt();
    private  final StackInt stackClip = new StackInt();
    private final Stack<float[]> stackTransform = new Stack<float[]>();
    
    private static final float [] NULL_TRANSFORM_MATRIX = new float[0]; 
    
    public AbstractRenderContext(Graphics graphics)
    {
        setGraphics(graphics);
    }
    
    /**
     * This is public and is also called from the constructor, so the target can be swapped later
     * without building a new context.
     */
    public void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    //GL    
    public abstract Object getGL();
    
    //color
    public abstract void setColorRGBA(int red, int green, int blue,int a);
    public abstract void setColorRGBA(int color);
    public abstract int  getColorRGBA();
    
    //feature
    public abstract boolean isAlphaSupported();
    public abstract boolean isColorModulationSupported();
    public abstract boolean isTransformMatrixSupported();
    public abstract boolean isGLSupported();
    
    //properties
    public abstract boolean isColorModulationEnabled();
    public abstract void setColorModulationEnabled(boolean b);
    
    public abstract float[] getTransformMatrix();
    public abstract void setTransformMatrix(float[] m16);
}
