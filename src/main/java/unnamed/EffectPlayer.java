package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 主菜单飘动的图片 */
public final class EffectPlayer {
	private Image[] images;
	private int imageCount;
	private boolean active;
	private int minLife;
	private int maxLife;
	private int speed;
	/** per picture: position in tenths of a pixel, image, frames left */
	private int[] xs, ys, kinds, lives;

	public EffectPlayer(Image[] images, int count) {
		this.images = images;
		imageCount = count;
	}

	/**
	 * count pictures at once; each shows for minLife..maxLife frames at a random place and drifts
	 * down speed tenths of a pixel a frame.
	 */
	public final void setup(int count, int minLife, int maxLife, int speed) {
		this.minLife = minLife;
		this.maxLife = maxLife;
		this.speed = speed;
		xs = new int[count];
		ys = new int[count];
		kinds = new int[count];
		lives = new int[count];
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void update() {
		if (!active) {
			return;
		}
		for (int i = 0; i < lives.length; i++) {
			if (--lives[i] <= 0) {
				xs[i] = Renderer.random(2400);
				ys[i] = Renderer.random(3200);
				kinds[i] = Renderer.random(imageCount);
				lives[i] = minLife + Renderer.random(maxLife - minLife + 1);
			}
			xs[i] += Renderer.random(speed + 1) - speed / 2;
			ys[i] += speed;
		}
	}

	public final void paint(Graphics g) {
		if (!active) {
			return;
		}
		for (int i = 0; i < lives.length; i++) {
			if (lives[i] > 0) {
				g.drawImage(images[kinds[i]], xs[i] / 10, ys[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}
}
