package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 主菜单飘动的图片 (skeleton) */
public final class EffectPlayer {
	public EffectPlayer(Image[] images, int count) {
	}

	public final void setup(int a, int b, int c, int d) {
	}

	public final void setActive(boolean active) {
	}

	public final void update() {
	}

	public final void paint(Graphics g) {
	}
}
