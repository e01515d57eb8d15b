/*
 * Adapts a Graphics to the AbstractRenderContext API by caching it as AndroidExtendedGraphics each
 * time it is set and forwarding transform, colour-modulation, alpha and RGBA calls to it. GL
 * access is offered only when that object is a GraphicsOGL.
 */
package com.jalrorel.game.free.montezuma2;

public class RenderContext extends AbstractRenderContext {
	
	// No initializer: the super constructor sets it through setGraphics, and an initializer
	// would run afterwards and clear it.
	private AndroidExtendedGraphics androidExtendedGraphics;
	
	public RenderContext (Graphics graphics) {
		super (graphics);
	}

	@Override
	public void setGraphics(Graphics graphics) {
		super.setGraphics(graphics);
		// This is the only place the cached reference is refreshed; the cast throws
		// ClassCastException for a Graphics that is not an AndroidExtendedGraphics.
		androidExtendedGraphics = (AndroidExtendedGraphics) graphics;
		}

	@Override
	public boolean isGLSupported() {
		return androidExtendedGraphics instanceof GraphicsOGL;
	}

	@Override
	public Object getGL() {
		// Returns null instead of throwing when the current graphics object is not a GraphicsOGL.
		return (isGLSupported()? ((GraphicsOGL)androidExtendedGraphics).getGL() : null);
	}

	@Override
	public boolean isTransformMatrixSupported() {
		return androidExtendedGraphics.isTransformMatrixSupported();
	}

	@Override
	public void setTransformMatrix(float[] matrix) {
		androidExtendedGraphics.setTransformMatrixF(matrix);
	}

	@Override
	public float[] getTransformMatrix() {
		return androidExtendedGraphics.getTransformMatrixF();
	}

	@Override
	public boolean isColorModulationSupported() {
		return androidExtendedGraphics.isColorModulationSupported();
	}

	@Override
	public void setColorModulationEnabled(boolean enabled) {
		androidExtendedGraphics.setColorModulationEnabled(enabled);
	}

	@Override
	public boolean isColorModulationEnabled() {
		return androidExtendedGraphics.isColorModulationEnabled();
	}

	@Override
	public boolean isAlphaSupported() {
		return androidExtendedGraphics.isAlphaSupported();
	}

	@Override
	public int getColorRGBA() {
		return androidExtendedGraphics.getColorRGBA();
	}

	@Override
	public void setColorRGBA(int rgba) {
		androidExtendedGraphics.setColorRGBA(rgba);
	}

	@Override
	public void setColorRGBA(int red, int green, int blue, int alpha) {
		androidExtendedGraphics.setColorRGBA(red, green, blue, alpha);
	}
}
