package com.jalrorel.game.free.montezuma2;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import java.util.Vector;

/**
 * Stand-in for the OpenGL renderer, which is off (MidletAppConfig.ENABLE_OPENGL = false) and not
 * rebuilt. It holds only the members ImageOGL, RenderContext and MidletViewOGL use; it has no GL
 * and draws nothing.
 */
public class GraphicsOGL extends AndroidExtendedGraphics {

	/**
	 * A texture on the GPU (textureID 0: none yet) and the bitmap it comes from.
	 */
	static class TextureInfo {
		int textureID;
		Bitmap textureBitmap;

		TextureInfo(int textureID, Bitmap textureBitmap) {
			this.textureID = textureID;
			this.textureBitmap = textureBitmap;
		}
	}

	static volatile boolean bNeedReinitGL = false;

	static final Vector activeTextures = new Vector();

	static void init(SurfaceHolder holder, int width, int height) {
	}

	static void destroy() {
	}

	static void beginPaint() {
	}

	static void endPaint() {
	}

	static void queueTextureToDelete(TextureInfo textureInfo) {
	}

	/**
	 * There is no GL context.
	 */
	public Object getGL() {
		return null;
	}
}
