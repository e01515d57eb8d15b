package com.jalrorel.game.free.montezuma2;

/**
 * The "remove ads" offer around interstitials: the noAds picture over buttons. The close cross
 * answers 0. Type 0 adds "remove ads" (1); type 1, before the ad, "continue" (1); type 2, after
 * it, "remove ads" (1) and "continue" (2).
 */
public class noAdsWnd extends Window {

	public noAdsWnd(GameScreen owner, int w, int h, int id, int type) {
		super(owner, true, w, h, null, null, type == 0 ? new int[] {578} : type == 1 ? new int[] {116} : new int[] {578, 116}, null, null, 0, 0, id);
	}

	@Override
	protected int getContentHeight() {
		// the picture takes the asked height
		return Height - (frameH << 1);
	}

	@Override
	public void paintUI() {
		if (Game.redFignia != null)
			Loader.drawImage(Game.redFignia, Width >> 1, (Height - getButtonsParam()[3]) >> 1, Graphics.HCENTER | Graphics.VCENTER);
	}
}
