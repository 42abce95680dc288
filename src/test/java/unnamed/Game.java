package unnamed;

import org.microemu.app.Headless;

/** Starts the game once in MicroEmulator (headless, in this JVM) and drives it by its keys. */
public final class Game {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public interface Condition {
		boolean holds();
	}

	static DoudizhuCanvas canvas;

	/** Starts the game once and waits until its canvas stands. */
	public static DoudizhuCanvas start() {
		if (canvas == null) {
			new Thread() {
				public void run() {
					Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320", "--appclassloader", "system", "game.GameMidlet" });
				}
			}.start();
			waitFor(new Condition() {
				public boolean holds() {
					return game.GameMidlet.running && DoudizhuCanvas.getInstance() != null;
				}
			});
			canvas = DoudizhuCanvas.getInstance();
		}
		return canvas;
	}

	public static void waitFor(Condition c) {
		long end = System.currentTimeMillis() + 20000L;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(20);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Presses and holds a key for two frames of the game loop, then releases it. */
	public static void press(int key) {
		canvas.keyPressed(key);
		sleep(250);
		canvas.keyReleased(key);
		sleep(120);
	}
}
