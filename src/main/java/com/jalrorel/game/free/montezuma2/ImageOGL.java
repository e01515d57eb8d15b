/*
 * Wraps a bitmap-backed Image as an OpenGL texture entry, registered in GraphicsOGL.activeTextures
 * at init and removed and queued for GPU deletion at finalize. Both list updates lock the shared
 * list.
 */
package com.jalrorel.game.free.montezuma2;

class ImageOGL extends Image {
    
    private static final String DEBUG_TAG = "IMAGE_OGL";

    /**
     * Live-instance count, updated only in debug builds for the finalize log.
     */
    private static int activeImagesCnt;

    protected int width = 0;
    protected int height = 0;
    protected int texWidth = 0;
    protected int texHeight = 0;
    protected GraphicsOGL.TextureInfo textureInfo = null;
    
    protected ImageOGL() {
        super();

        if(MidletAppConfig.DEBUG) {
            activeImagesCnt++;
        }
    }
    
    /**
     * Width and height are cached from the bitmap here, so the getters keep working after finalize
     * recycles and clears the bitmap.
     */
    @Override
    protected final void init() {
        super.init();
        // The texture is created with ID 0; the entry is added to the shared list so the graphics
        // code can find it.
        textureInfo = new GraphicsOGL.TextureInfo(0, bitmap);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        
        //add to list of active textures
        synchronized(GraphicsOGL.activeTextures) {
            GraphicsOGL.activeTextures.addElement(textureInfo);
        }
    }
    
    @Override
    protected void finalize() {
        if(MidletAppConfig.DEBUG) {
            activeImagesCnt--;
            Utils.debug_print("[GL] ImageOGL.finalize() (total: " + activeImagesCnt + ") oglTextureID=" + (textureInfo != null ? String.valueOf(textureInfo.textureID) : "none") + " name=" + filename, false);
        }
        
        // Deletion is queued rather than done here, and the entry is removed from the list in the
        // same locked block.
        if(textureInfo != null) {
            synchronized(GraphicsOGL.activeTextures) {
                //delete from GPU memory
                GraphicsOGL.queueTextureToDelete(textureInfo);

                //remove from texture list
                GraphicsOGL.activeTextures.removeElement(textureInfo);
            }
        }
        
        // The bitmap is recycled and cleared; an exception from recycle is swallowed so finalize
        // finishes.
        if (bitmap != null) {
            try{
                bitmap.recycle();
                bitmap = null;
            } catch (Exception e) {
            }
        }
    }
    
    @Override
    public String toString() {
        if(textureInfo == null)
            return "null";
        return "'" + filename + "': texID=" + textureInfo.textureID + " bitmap=" + textureInfo.textureBitmap;
    }

    @Override
    public int getHeight() {
        return height;
    }
    
    @Override
    public int getWidth() {
        return width;
    }
}
