package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside purchase service, which cannot be had here. It shows the message
 * overlay, and answers every purchase request unpaid, through onPurchaseResult(false), on the
 * next key. Nothing in it can answer paid.
 */
public final class PayScreen {
	private static boolean pending;
	private static String[] lines;

	public static final void init(MIDlet m) {
	}

	/** 显示要购买的项目: 0 剧情, 1 挑战模式 */
	public static final void showItem(int action) {
		lines = new String[] { action == 0 ? "\u8d2d\u4e70\u5267\u60c5" : "\u8d2d\u4e70\u6311\u6218\u6a21\u5f0f" };
	}

	public static final void request(Display display, MIDlet m, int action) {
		pending = true;
	}

	/** '|'处换行 */
	public static final void showMessage(String text) {
		pending = false;
		int count = 1;
		for (int i = text.indexOf('|'); i >= 0; i = text.indexOf('|', i + 1)) {
			count++;
		}
		lines = new String[count];
		for (int i = 0; i < count; i++) {
			int end = text.indexOf('|');
			lines[i] = end < 0 ? text : text.substring(0, end);
			text = text.substring(end + 1);
		}
	}

	public static final void update() {
		if (KeyInput.clicked == 0) {
			return;
		}
		KeyInput.reset();
		if (pending) {
			pending = false;
			DoudizhuCanvas.getInstance().onPurchaseResult(false);
		} else {
			DoudizhuCanvas.getInstance().closeOverlay();
		}
	}

	public static final void paint(Graphics g) {
		g.setColor(2627896);
		g.fillRect(0, 0, ScreenConfig.width, ScreenConfig.height);
		g.setColor(16777215);
		int y = ScreenConfig.height / 2 - lines.length * Renderer.fontHeight / 2;
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], ScreenConfig.width / 2, y + i * Renderer.fontHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
