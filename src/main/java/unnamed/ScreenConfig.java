/*
 * Holds the overlay screen width and height set by init.
 */
package unnamed;

/** 覆盖层的屏幕尺寸 */
public final class ScreenConfig {
	public static int width;
	public static int height;

	public static final void init(int w, int h, boolean rotate) {
		width = w;
		height = h;
	}
}
