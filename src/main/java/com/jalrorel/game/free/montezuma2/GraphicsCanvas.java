package com.jalrorel.game.free.montezuma2;

/**
 * Graphics over an android.graphics.Canvas: either the screen (MidletViewCanvas sets canvas every
 * frame, and drawing is scaled from game pixels by AppCtrl.scaleX/scaleY) or a mutable Image,
 * drawn at scale 1.
 */
public class GraphicsCanvas extends AndroidExtendedGraphics {

	private Image image = null;

	public GraphicsCanvas() {
	}

	public GraphicsCanvas(Image image) {
		this.image = image;
		canvas = new android.graphics.Canvas(image.bitmap);
	}

	@Override
	protected float getScaleX() {
		return image == null ? AppCtrl.scaleX : 1f;
	}

	@Override
	protected float getScaleY() {
		return image == null ? AppCtrl.scaleY : 1f;
	}

	/**
	 * Drawing into an image marks it updated (its GL texture is stale). A transform matrix set
	 * through AndroidExtendedGraphics applies to everything drawn.
	 */
	@Override
	protected boolean begin() {
		if (!super.begin())
			return false;
		if (image != null)
			image.bUpdated = true;
		if (isTransformMatrixEnabled())
			canvas.concat(getTransformMatrix());
		return true;
	}
}
