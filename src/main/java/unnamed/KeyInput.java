/*
 * Keeps key state with one bit per key. Call update once per frame so that clicked holds only the
 * keys that went down since the previous update.
 */
package unnamed;

/** 覆盖层用的按键状态, 每个键一位 */
public final class KeyInput {
	public static int pressed;
	/** 本帧新按下的键 */
	public static int clicked;
	private static int last;

	public static final int toMask(int keyCode) {
		return 1 << (Math.abs(keyCode) % 32);
	}

	public static final void reset() {
		pressed = 0;
		clicked = 0;
		last = 0;
	}

	public static final void update() {
		clicked = pressed & ~last;
		last = pressed;
	}
}
