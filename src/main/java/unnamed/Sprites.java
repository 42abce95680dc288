package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 布局和动画数据 (skeleton: filled by the Sprites issue) */
public final class Sprites {
	public static Sprites[] sprites = new Sprites[24];
	public static short animTable;
	public boolean ended;
	public int frame;

	public Sprites() {
	}

	public static final Sprites create(Image image, int group, int entry, int flags) {
		return new Sprites();
	}

	public static final void setAnim(Sprites sprite, int table, int frame, int mode) {
	}

	public static final short loadAnim(int group, int entry) {
		return 0;
	}

	public static final short[] loadRects(int group, int entry) {
		return new short[] { 0, 0, 240, 320 };
	}

	public static final void draw(Graphics g, Sprites sprite, int group, int entry, int flags) {
	}

	public static final void draw(Graphics g, Sprites sprite, int group, int entry, int flags, int dx, int dy) {
	}

	public final void play() {
	}

	public final void reset() {
	}

	public final boolean reachedFrame(int n) {
		return false;
	}

	public final void setPosition(int x, int y) {
	}

	public final void setLoop(int n) {
	}

	public final void setSpeed(int n) {
	}
}
