package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 布局和动画数据. new Sprites() loads /layout.txt once: lines "group entry frame x y w h" give
 * each frame's box. A sprite keeps only its animation state; draw takes the boxes of the
 * group/entry it is given, shows the current frame and then advances it, since nothing else does.
 */
public final class Sprites {
	/** 场景共用的精灵 */
	public static Sprites[] sprites = new Sprites[24];
	/** 动画表: every entry's frames are in the one loaded table */
	public static short animTable;
	/** boxes[group][entry] holds x, y, w, h per frame; w 0 marks a frame the code never shows */
	private static short[][][] boxes;

	public boolean ended;
	public int frame;
	private int mode;
	private int to;
	private int loop;
	private int speed = 1;
	private int ticks;
	private int x;
	private int y;

	public Sprites() {
		if (boxes != null) {
			return;
		}
		boxes = new short[26][30][];
		try {
			InputStream in = getClass().getResourceAsStream("/layout.txt");
			int[] row = new int[7];
			int n = 0;
			int v = -1;
			boolean comment = false;
			for (int c = 0; c != -1;) {
				c = in.read();
				if (c >= '0' && c <= '9' && !comment) {
					v = (v < 0 ? 0 : v * 10) + c - '0';
					continue;
				}
				if (v >= 0 && n < 7) {
					row[n++] = v;
				}
				v = -1;
				if (c == '#') {
					comment = true;
				}
				if (c == '\n' || c == -1) {
					if (n == 7) {
						short[] b = boxes[row[0]][row[1]];
						if (b == null || b.length < row[2] * 4 + 4) {
							short[] grown = new short[row[2] * 4 + 4];
							if (b != null) {
								System.arraycopy(b, 0, grown, 0, b.length);
							}
							boxes[row[0]][row[1]] = b = grown;
						}
						for (int i = 0; i < 4; i++) {
							b[row[2] * 4 + i] = (short) row[3 + i];
						}
					}
					n = 0;
					comment = false;
				}
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 创建精灵 (the image is never given: the art is the layout's boxes) */
	public static final Sprites create(Image image, int group, int entry, int flags) {
		return new Sprites();
	}

	/**
	 * 设置动画. Mode 1 holds the frame; 0 and 2 step once forward or backward and end; 8 plays
	 * forward to the entry's last frame and 10 backward to frame 0, then end. A set mode replaces
	 * a running loop.
	 */
	public static final void setAnim(Sprites sprite, int table, int frame, int mode) {
		sprite.mode = mode;
		sprite.frame = frame;
		sprite.to = mode == 2 ? frame - 1 : frame + 1;
		sprite.loop = 0;
		sprite.ticks = 0;
		sprite.ended = false;
	}

	/** 读取动画表 */
	public static final short loadAnim(int group, int entry) {
		return animTable;
	}

	/** 文字区域 {x, y, w, h}: frame 0's box */
	public static final short[] loadRects(int group, int entry) {
		return boxes[group][entry];
	}

	public static final void draw(Graphics g, Sprites sprite, int group, int entry, int flags) {
		draw(g, sprite, group, entry, flags, 0, 0);
	}

	/** 绘制并推进动画; a slot that holds no sprite draws nothing */
	public static final void draw(Graphics g, Sprites sprite, int group, int entry, int flags, int dx, int dy) {
		if (sprite == null) {
			return;
		}
		short[] b = boxes[group][entry];
		int i = sprite.frame * 4;
		if (i < b.length && b[i + 2] > 0) {
			g.setColor(0x808080);
			g.drawRect(b[i] + sprite.x + dx, b[i + 1] + sprite.y + dy, b[i + 2] - 1, b[i + 3] - 1);
		}
		sprite.step(b.length / 4);
	}

	/** Each frame shows for speed draws; then the frame moves on, or the animation ends. */
	private void step(int count) {
		if (ended || mode == 1 && loop == 0 || ++ticks < speed) {
			return;
		}
		ticks = 0;
		if (loop > 0) {
			if (++frame >= count) {
				frame = 0;
				ended = --loop == 0;
			}
			return;
		}
		// a step off either end goes round to the other
		if (to < 0 || to >= count) {
			to = to < 0 ? count - 1 : 0;
		}
		if (frame == (mode == 8 ? count - 1 : mode == 10 ? 0 : to)) {
			ended = true;
			return;
		}
		frame += mode == 2 || mode == 10 ? -1 : 1;
		if (frame < 0 || frame >= count) {
			frame = frame < 0 ? count - 1 : 0;
		}
	}

	/** 播放 */
	public final void play() {
		ended = false;
	}

	/** 复位: a finished animation runs again */
	public final void reset() {
		ended = false;
		ticks = 0;
	}

	/** 动画是否已到第n帧 */
	public final boolean reachedFrame(int n) {
		return frame >= n;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** 循环n次: the frames play forward round n times from the next draw, then end */
	public final void setLoop(int n) {
		loop = n;
		ended = false;
	}

	/** 每帧显示的次数 */
	public final void setSpeed(int n) {
		speed = n;
	}
}
