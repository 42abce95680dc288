package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** 带翻转的图片绘制 */
public final class SpriteDrawer {
	/**
	 * transform: 0-3 turned 0, 90, 180, 270 degrees, 4-7 mirrored and then turned the same; so 4
	 * is the plain mirror image. Mapped here to MIDP's Sprite.TRANS_* numbering.
	 */
	private static final int[] TRANSFORMS = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
			Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180,
			Sprite.TRANS_MIRROR_ROT270 };

	/** anchor: Graphics 的锚点, 0 为左上 */
	public static final void draw(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor, int transform) {
		g.drawRegion(img, sx, sy, w, h, TRANSFORMS[transform], x, y, anchor);
	}
}
