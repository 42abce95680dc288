package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 绘图工具 (skeleton) */
public final class Renderer {
	public static Font font = Font.getDefaultFont();
	public static int fontHeight = font.getHeight();
	private static Random rand = new Random();

	public static final Image loadImage(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (Exception ex) {
			return null;
		}
	}

	public static final void drawRegion(Graphics g, Image img, int dx, int dy, int sx, int sy, int w, int h) {
	}

	public static final void drawImage(Graphics g, Image img, int x, int y) {
	}

	public static final void drawAnchored(Graphics g, Image img, int x, int y, int anchor) {
	}

	public static final void drawFrame(Graphics g, Image img, int frame, int x, int y, int a, int b) {
	}

	public static final void drawNumber(Graphics g, Image img, int n, int x, int y, int digitW, int a, int b, boolean sign) {
	}

	public static final void drawNumberAt(Graphics g, Image img, int n, int x, int y, int a, int b, boolean sign) {
	}

	public static final int drawText(Graphics g, String text, int x, int y, int width, int clipX, int clipY, int clipW, int clipH, int colour) {
		return fontHeight;
	}

	public static final void drawText(Graphics g, String text, int x, int y, int colour, int a, int b) {
	}

	public static final void drawString(Graphics g, String text, int x, int y, int anchor, int colour) {
	}

	public static final void fillRect(Graphics g, int x, int y, int w, int h, int colour) {
	}

	public static final int random(int n) {
		return Math.abs(rand.nextInt()) % n;
	}
}
