package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game in its host, in the order a person meets it: start, pause, overlays; exit ends the game last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HostTest {
	static DoudizhuCanvas canvas = Game.start();

	static void waitState(final int state) {
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return KeyState.state == state;
			}
		});
	}

	static void waitOverlay(final boolean open) {
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return DoudizhuCanvas.overlayActive == open;
			}
		});
	}

	/** the line the stand-in shows */
	static String message() throws Exception {
		Field f = PayScreen.class.getDeclaredField("lines");
		f.setAccessible(true);
		return ((String[]) f.get(null))[0];
	}

	/** test code only: the unlock flags and the progress record start absent */
	static void clearStores() {
		String[] names = { "DoudizhuACTIVE_STRORY", "DoudizhuACTIVE_OTHER", "mnddz" };
		for (int i = 0; i < names.length; i++) {
			try {
				RecordStore.deleteRecordStore(names[i]);
			} catch (Exception e) {
			}
		}
	}

	@Test
	public void test1Start() {
		clearStores();
		canvas.coins = 321;
		canvas.saveRecordStore();
		canvas.coins = 100;
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return canvas.coins == 321; // progress loaded (logo frame 10)
			}
		});
		assertEquals(27, KeyState.state);
		waitState(15);
		assertEquals(27, SceneManager.getCurrentScene());
		canvas.keyPressed(Game.SELECT);
		waitState(12);
		canvas.keyReleased(Game.SELECT);
		assertTrue(Settings.musicOn && Settings.sfxOn);
		waitState(2);
		assertEquals(0, SceneManager.getCurrentScene());
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return Settings.playing; // menu music, once the player is made
			}
		});
		assertEquals(0, Settings.current());
		Game.sleep(300);
		Image screen = Image.createImage(240, 320);
		canvas.effectPlayer.paint(screen.getGraphics()); // as paintMainMenu does
		int[] px = new int[240 * 320];
		screen.getRGB(px, 0, 240, 0, 0, 240, 320);
		int lit = 0;
		for (int i = 0; i < px.length; i++) {
			lit += (px[i] & 0xffffff) == 0xe696b4 ? 1 : 0;
		}
		assertTrue("drifting pictures drawn", lit > 0);
	}

	@Test
	public void test2Pause() {
		waitState(2);
		int[] keys = { Game.SELECT, Canvas.KEY_NUM5 };
		for (int i = 0; i < keys.length; i++) {
			canvas.hideNotify();
			assertFalse(Settings.playing);
			canvas.showNotify();
			waitState(28);
			Game.press(Game.LEFT);
			assertEquals(28, KeyState.state);
			Game.press(keys[i]);
			assertEquals(2, KeyState.state);
			assertTrue(Settings.playing);
			assertEquals(0, Settings.current());
		}
	}

	@Test
	public void test3Overlay() throws Exception {
		waitState(2);
		Game.press(Game.SELECT); // mode select
		waitState(4);
		Game.press(Game.RIGHT); // quick mode
		Game.press(Game.SELECT);
		waitOverlay(true);
		Game.sleep(300);
		assertTrue(DoudizhuCanvas.overlayActive); // open until a key
		assertEquals("\u5267\u60c5\u672a\u6fc0\u6d3b\uff0c\u4e0d\u80fd\u8fdb\u5165\u5feb\u901f\u6a21\u5f0f\uff01", message());
		Game.press(Game.SELECT);
		assertEquals(4, KeyState.state);
		waitOverlay(false);

		PayState.storyActive = true;
		DoudizhuCanvas.storeItem("DoudizhuACTIVE_STRORY");
		Game.press(Game.RIGHT); // challenge mode
		Game.press(Game.SELECT);
		waitOverlay(true);
		assertEquals(1, DoudizhuCanvas.overlayAction);
		Game.press(Game.SELECT); // the stand-in answers unpaid
		assertEquals("\u8d2d\u4e70\u5931\u8d25", message());
		assertFalse(DoudizhuCanvas.isChallengeActive());
		Game.press(Game.SELECT);
		waitOverlay(false);

		Game.press(Game.SELECT);
		waitOverlay(true);
		canvas.onPurchaseResult(true); // what a paid service answers
		assertEquals(25, KeyState.state);
		PayState.challengeActive = false;
		assertTrue(DoudizhuCanvas.isChallengeActive());
		Game.press(Game.SELECT);
		waitOverlay(false);
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.RIGHT_SOFT);
		clearStores();
	}

	@Test
	public void test4Renderer() {
		Image strip = Image.createImage(12 * 3, 2);
		Graphics s = strip.getGraphics();
		for (int i = 0; i < 12; i++) {
			s.setColor(i + 1);
			s.fillRect(i * 3, 0, 3, 2);
		}
		assertArrayEquals(new int[] { 12, 2, 4 }, cells(strip, -13, false));
		assertArrayEquals(new int[] { 11, 3, 1 }, cells(strip, 20, true));
		assertArrayEquals(new int[] { 8, 0xffffff, 0xffffff }, cells(strip, 7, false));
		// gap 1 between cells, align 2 centres the 7 px of "12" on x 4
		Image c = Image.createImage(9, 1);
		Renderer.drawNumber(c.getGraphics(), strip, 12, 4, 0, 3, 1, 2, false);
		int[] at = new int[9];
		c.getRGB(at, 0, 9, 0, 0, 9, 1);
		assertArrayEquals(new int[] { 0xffffff, 2, 0xffffff, 3, 0xffffff }, new int[] { at[0] & 0xffffff, at[1] & 0xffffff,
				at[4] & 0xffffff, at[5] & 0xffffff, at[8] & 0xffffff });

		// a region past the image's edges draws the part inside, in place
		Image out = Image.createImage(5, 4);
		Graphics g = out.getGraphics();
		Renderer.drawRegion(g, strip, 0, 0, -1, -1, 5, 4);
		Renderer.drawRegion(g, strip, 0, 3, 34, 0, 4, 2);
		int[] px = new int[20];
		out.getRGB(px, 0, 5, 0, 0, 5, 4);
		assertEquals(0xffffff, px[0] & 0xffffff);
		assertEquals(1, px[6] & 0xffffff);
		assertEquals(2, px[14] & 0xffffff);
		assertEquals(12, px[16] & 0xffffff);
		assertEquals(0xffffff, px[17] & 0xffffff);

		// the right seat's bubble: transform 4 mirrors, it does not turn
		Image bubble = Image.createImage(36, 2);
		SpriteDrawer.draw(bubble.getGraphics(), strip, 0, 0, 36, 2, 0, 0, 0, 4);
		int[] row = new int[72];
		bubble.getRGB(row, 0, 36, 0, 0, 36, 2);
		assertEquals(12, row[36] & 0xffffff);
		assertEquals(1, row[71] & 0xffffff);

		// wrapping: each line holds what fits the width; the clip is given back
		int w = Renderer.font.charWidth('\u4e00');
		assertEquals(3 * Renderer.fontHeight, Renderer.drawText(g, "\u4e00\u4e00\u4e00\u4e00\u4e00", 0, 0, 2 * w, 1, 1, 2, 2, 0));
		assertEquals(Renderer.fontHeight, Renderer.drawText(g, "\u4e00\u4e00", 0, 0, 2 * w, 1, 1, 2, 2, 0));
		assertEquals(5, g.getClipWidth());
	}

	/** the strip cells drawNumber picks for n, read back by colour, at 3 px a cell */
	static int[] cells(Image strip, int n, boolean sign) {
		Image out = Image.createImage(9, 1);
		Renderer.drawNumber(out.getGraphics(), strip, n, 0, 0, 3, 0, 0, sign);
		int[] px = new int[9];
		out.getRGB(px, 0, 9, 0, 0, 9, 1);
		return new int[] { px[0] & 0xffffff, px[3] & 0xffffff, px[6] & 0xffffff };
	}

	@Test
	public void test5MusicOff() {
		waitState(2);
		for (int i = 0; i < 4; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.SELECT); // options
		waitState(18);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT); // music off: the playing music stops
		assertFalse(Settings.musicOn || Settings.playing);
		canvas.hideNotify();
		canvas.showNotify();
		Game.press(Game.SELECT); // resuming plays no music while it is off
		assertEquals(18, KeyState.state);
		assertFalse(Settings.playing);
		Game.press(Game.SELECT);
		assertTrue(Settings.musicOn && Settings.playing);
		Game.press(Game.RIGHT_SOFT);
	}

	@Test
	public void test9Exit() {
		waitState(2);
		canvas.coins = 345;
		canvas.propCounts[8] = 7;
		canvas.speedLevel = 2;
		Game.press(Game.UP); // cursor 7
		Game.press(Game.SELECT);
		assertTrue(game.GameMidlet.running);
		Game.press(Game.SELECT);
		assertFalse(game.GameMidlet.running);
		canvas.coins = 0;
		canvas.propCounts[8] = 0;
		canvas.speedLevel = 0;
		assertTrue(canvas.loadRecordStore());
		assertEquals(345, canvas.coins);
		assertEquals(7, canvas.propCounts[8]);
		assertEquals(2, canvas.speedLevel);
		clearStores();
	}
}
