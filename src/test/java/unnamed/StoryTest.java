package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import java.lang.reflect.Method;
import java.util.Scanner;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Story mode from the game's start through two levels, then the dialogue files' rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
	static DoudizhuCanvas c = Game.start(); // a new record store: level 1, the story locked
	static KeyState g = CardGameTest.g;

	static void at(int state, int scene) {
		waitFor(() -> KeyState.state == state && SceneManager.getCurrentScene() == scene);
	}

	/** select on each page of each line; a walking line moves on by itself */
	static void pageThrough() {
		String[][] d = c.dialogLines;
		for (int i = 0; i < d.length; i++) {
			int next = i + 1;
			if (d[i][0].equals("1")) {
				waitFor(() -> c.dialogIndex == next);
				continue;
			}
			for (int p = 3; p < d[i].length; p++) {
				assertEquals(i, c.dialogIndex);
				assertEquals(p - 3, c.dialogPart);
				press(SELECT);
			}
		}
		at(3, 16);
		assertEquals(1, g.gameMode);
	}

	/**
	 * Plays the round out with the keys: the player deals fast, does not bid, passes or plays the
	 * hint. Test code only: at the player's first turn the player, or a seat against him, is left
	 * four 2s, a bomb that only bigger bombs and the rocket beat, played whole at once.
	 */
	static void playOut(boolean player) {
		waitFor(() -> {
			if (g.phase == 1 && c.dealRemaining > 0 || g.phase == 3 && g.currentPlayer == 0 && !g.locked) {
				press(SELECT); // deals the rest at once; no bid
			}
			return g.phase == 5 && g.currentPlayer == 0 && !g.locked;
		});
		int seat = player ? 0 : g.lordSeat == 0 ? 1 : g.lordSeat;
		g.players[seat].cards = g.playerMode == 2 ? new int[] { 97, 98, 99, 100 } : new int[] { 49, 50, 51, 52 };
		g.players[seat].handCount = 4;
		waitFor(() -> {
			if (g.phase == 5 && g.currentPlayer == 0 && !g.locked && !g.gameOver) {
				if (!player && g.lastPlaySeat > 0) {
					press(RIGHT_SOFT);
				} else {
					press(Canvas.KEY_NUM0);
					press(CardGameTest.raised() > 0 ? SELECT : RIGHT_SOFT);
				}
			}
			return SceneManager.getCurrentScene() == 25;
		});
		assertEquals(player ? 0 : 1, g.players[0].roundResult);
	}

	@Test
	public void test1StoryLevels() throws Exception {
		at(15, 27);
		press(SELECT); // music prompt
		CardGameTest.fast();
		at(2, 0);
		press(SELECT);
		at(4, 2);
		press(SELECT); // slot 0: the story
		at(21, 3);
		assertEquals(1, SceneManager.levelNumber);
		assertEquals(1, c.levelEntered);
		pageThrough();
		assertEquals(3, g.playerCount);

		// lost: the result's select plays the level again
		playOut(false);
		assertFalse(g.levelPassed);
		CardGameTest.resultTo(SELECT);
		at(3, 16);
		assertFalse(g.gameOver);
		assertEquals(1, c.storyLevel);

		// won: the next level and the first photo
		playOut(true);
		assertTrue(g.levelPassed);
		assertEquals(2, c.storyLevel);
		assertEquals(1, c.photoCount);
		CardGameTest.unlock(true);
		CardGameTest.resultTo(SELECT);
		at(21, 3);
		assertEquals(3, SceneManager.getLoadingTarget()); // through the loading screen
		assertEquals(2, SceneManager.levelNumber);
		assertEquals("1", c.dialogLines[1][0]);
		pageThrough();
		assertEquals(4, g.playerCount);
		for (int i = 1; i < 4; i++) {
			assertEquals(c.levelOpponents[1][(i - 1) * 2], g.players[i].id);
		}

		// won without the unlock: the purchase is asked, refused, and the main menu returns
		playOut(true);
		assertEquals(3, c.storyLevel);
		assertEquals(2, c.photoCount);
		CardGameTest.unlock(false);
		CardGameTest.resultTo(SELECT);
		assertTrue(DoudizhuCanvas.overlayActive);
		assertEquals(0, DoudizhuCanvas.overlayAction);
		assertTrue(DoudizhuCanvas.hasSaved);
		press(SELECT); // the stand-in answers unpaid
		assertEquals("\u8d2d\u4e70\u5931\u8d25", HostTest.message());
		press(SELECT);
		at(2, 0);
		assertFalse(DoudizhuCanvas.overlayActive);
		assertEquals(3, c.storyLevel);
	}

	/** every level's file: each line's three fields as paintLevel reads them, then its pages */
	@Test
	public void test2DialogFiles() throws Exception {
		for (int n = 1; n <= 8; n++) {
			c.loadDialog(n);
			String[] raw = new Scanner(getClass().getResourceAsStream("/dialog/" + n + ".txt"), "UTF-8")
					.useDelimiter("\\A").next().split("\n");
			assertEquals(raw.length, c.dialogLines.length);
			for (int i = 0; i < raw.length; i++) {
				String[] d = c.dialogLines[i];
				String where = n + ".txt line " + i;
				assertTrue(where, d.length > 3 && raw[i].startsWith("[" + d[0] + "][" + d[1] + "][" + d[2] + "]["));
				byte walk = Byte.parseByte(d[0]), bg = Byte.parseByte(d[1]), who = Byte.parseByte(d[2]);
				int[] groups = DoudizhuCanvas.levelPlaces[n - 1];
				// a walk only where the level has one, never last; a background of the level; a portrait 0..6
				assertTrue(where, walk == 0 || walk == 1 && DoudizhuCanvas.walkStarts[n - 1][0] >= 0 && i < raw.length - 1);
				assertTrue(where, walk == 1 || bg == groups[0] || bg == groups[groups.length - 1]);
				assertTrue(where, who >= 0 && who <= 6);
				// its pages are the text's pieces between '&'s, none cut for being over 30 characters
				String[] pages = raw[i].substring(raw[i].lastIndexOf('[') + 1, raw[i].length() - 1).split("&");
				assertEquals(where, pages.length, d.length - 3);
				for (int p = 3; p < d.length; p++) {
					assertTrue(where, d[p].length() > 0);
					assertEquals(where, pages[p - 3], d[p]);
				}
			}
		}
		// '&' breaks a page; a longer one is cut at 30 characters
		assertEquals(5, c.dialogLines[0].length);
		assertEquals(5, c.dialogLines[1].length);
		Method split = DoudizhuCanvas.class.getDeclaredMethod("splitDialog", String.class);
		split.setAccessible(true);
		String[] d = (String[]) split.invoke(c, "[0][6][0][" + new String(new char[35]).replace('\0', 'x') + "&y]");
		assertEquals(6, d.length);
		assertEquals(30, d[3].length());
		assertEquals(5, d[4].length());
	}
}
