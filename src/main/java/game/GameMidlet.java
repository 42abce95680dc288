/*
 * Entry point that builds one game canvas on the first startApp and shows it on every start. On
 * destroy it saves through the canvas and clears running so the main loop stops.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.DoudizhuCanvas;

/** 程序入口 */
public final class GameMidlet extends MIDlet {
	public static GameMidlet instance;
	public static Display display;
	/** 游戏主循环在此为true时运行 */
	public static boolean running;
	private DoudizhuCanvas canvas;

	public GameMidlet() {
		instance = this;
	}

	protected void startApp() {
		display = Display.getDisplay(this);
		// A resumed app reuses the existing canvas instead of building another.
		if (canvas == null) {
			running = true;
			canvas = new DoudizhuCanvas(false);
		}
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.saveRecordStore();
		}
		running = false;
	}

	/** 菜单中退出游戏 */
	public final void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}
}
