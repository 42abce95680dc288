package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 带翻转的图片绘制 (skeleton) */
public final class SpriteDrawer {
	public static final void draw(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor, int transform) {
	}
}
