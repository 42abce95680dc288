package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘图工具. Number strips are rows of equal cells: 0-9 the digits, 10 '+', 11 '-'. The
 * (gap, align) pair the number and frame calls end with: gap is the px between cells, align 2
 * centres on x, otherwise x is the left edge.
 */
public final class Renderer {
	public static Font font = Font.getDefaultFont();
	public static int fontHeight = font.getHeight();
	/** drawFrame's strip: the player and the six characters, stacked */
	private static final int FRAMES = 7;
	private static Random rand = new Random();

	/** 图片为 /name.png */
	public static final Image loadImage(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (Exception ex) {
			return null;
		}
	}

	/** 画图片的一部分; the part outside the image is left out, the rest stays in place */
	public static final void drawRegion(Graphics g, Image img, int dx, int dy, int sx, int sy, int w, int h) {
		if (sx < 0) {
			dx -= sx;
			w += sx;
			sx = 0;
		}
		if (sy < 0) {
			dy -= sy;
			h += sy;
			sy = 0;
		}
		w = Math.min(w, img.getWidth() - sx);
		h = Math.min(h, img.getHeight() - sy);
		if (w > 0 && h > 0) {
			g.drawRegion(img, sx, sy, w, h, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static final void drawImage(Graphics g, Image img, int x, int y) {
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** anchor: Graphics 的锚点, 0 为左上 */
	public static final void drawAnchored(Graphics g, Image img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor);
	}

	/** 画竖排帧条中的一帧 */
	public static final void drawFrame(Graphics g, Image img, int frame, int x, int y, int gap, int align) {
		int w = img.getWidth();
		int h = img.getHeight() / FRAMES;
		drawRegion(g, img, align == 2 ? x - w / 2 : x, y, 0, frame * h, w, h);
	}

	/** 画数字; sign 时非负数前加'+', 负数总是带'-' */
	public static final void drawNumber(Graphics g, Image img, int n, int x, int y, int digitW, int gap, int align, boolean sign) {
		String digits = Integer.toString(Math.abs(n));
		int signCell = n < 0 ? 11 : sign ? 10 : -1;
		int cells = digits.length() + (signCell < 0 ? 0 : 1);
		if (align == 2) {
			x -= (cells * (digitW + gap) - gap) / 2;
		}
		if (signCell >= 0) {
			drawRegion(g, img, x, y, signCell * digitW, 0, digitW, img.getHeight());
			x += digitW + gap;
		}
		for (int i = 0; i < digits.length(); i++) {
			drawRegion(g, img, x + i * (digitW + gap), y, (digits.charAt(i) - '0') * digitW, 0, digitW, img.getHeight());
		}
	}

	/** 同drawNumber, 字宽为图片宽的1/12 */
	public static final void drawNumberAt(Graphics g, Image img, int n, int x, int y, int gap, int align, boolean sign) {
		drawNumber(g, img, n, x, y, img.getWidth() / 12, gap, align, sign);
	}

	/** 在宽度内自动换行, 只画在剪裁区内, 返回所占高度 */
	public static final int drawText(Graphics g, String text, int x, int y, int width, int clipX, int clipY, int clipW, int clipH, int colour) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(clipX, clipY, clipW, clipH);
		g.setColor(colour);
		int lines = 0;
		int start = 0;
		int lineW = 0;
		for (int i = 0; i < text.length(); i++) {
			int charW = font.charWidth(text.charAt(i));
			if (lineW + charW > width && i > start) {
				g.drawString(text.substring(start, i), x, y + lines++ * fontHeight, Graphics.TOP | Graphics.LEFT);
				start = i;
				lineW = 0;
			}
			lineW += charW;
		}
		if (start < text.length()) {
			g.drawString(text.substring(start), x, y + lines++ * fontHeight, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(cx, cy, cw, ch);
		return lines * fontHeight;
	}

	/** 一行文字, 左上对齐 (callers pass 0, 0) */
	public static final void drawText(Graphics g, String text, int x, int y, int colour, int a, int b) {
		drawString(g, text, x, y, 0, colour);
	}

	public static final void drawString(Graphics g, String text, int x, int y, int anchor, int colour) {
		g.setColor(colour);
		g.drawString(text, x, y, anchor);
	}

	public static final void fillRect(Graphics g, int x, int y, int w, int h, int colour) {
		g.setColor(colour);
		g.fillRect(x, y, w, h);
	}

	/** 0 .. n-1 */
	public static final int random(int n) {
		return (rand.nextInt() >>> 1) % n;
	}
}
