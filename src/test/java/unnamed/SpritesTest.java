package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu screens, each from the main menu by keys, then the Sprites rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpritesTest {
	static DoudizhuCanvas c;

	@BeforeClass
	public static void start() {
		c = Game.start(); // a new record store: coins 100, nothing won, the story locked
		waitFor(() -> KeyState.state == 15);
		press(SELECT);
		menu();
	}

	static Sprites s(int i) {
		return Sprites.sprites[i];
	}

	/** waits for the main menu, its intro played out: sprite 0 holds an item frame */
	static void menu() {
		waitFor(() -> KeyState.state == 2 && SceneManager.getCurrentScene() == 0 && s(0) != null
				&& s(0).frame >= 18 && !s(0).ended);
	}

	static void at(int state, int scene) {
		waitFor(() -> KeyState.state == state && SceneManager.getCurrentScene() == scene);
	}

	/** sprite i rests on frame f */
	static void rests(int i, int f) {
		waitFor(() -> s(i).frame == f && !s(i).ended);
	}

	/** opens a menu item; the first key makes an item frame hold, so select acts even as the intro ends */
	static void open(int item, int state, int scene) {
		at(2, 0);
		for (int i = 0; i < Math.max(item, 1); i++) {
			press(DOWN);
		}
		if (item == 0) {
			press(UP);
		}
		press(SELECT);
		at(state, scene);
	}

	static void back() {
		press(RIGHT_SOFT);
		at(2, 0);
	}

	@Test
	public void test1MainMenu() {
		press(UP);
		assertEquals(7, SceneManager.cursor);
		assertEquals(25, s(0).frame);
		press(DOWN);
		press(Canvas.KEY_NUM8);
		assertEquals(1, SceneManager.cursor);
		assertEquals(19, s(0).frame);
		press(SELECT); // continue before any story level: the warning
		assertTrue(SceneManager.warningOpen);
		waitFor(() -> s(2).reachedFrame(4));
		press(RIGHT_SOFT);
		assertFalse(SceneManager.warningOpen);
		press(Canvas.KEY_NUM2);
		press(UP);
		assertEquals(7, SceneManager.cursor);
		press(SELECT);
		assertTrue(SceneManager.confirmOpen);
		waitFor(() -> s(1).frame >= 5);
		Game.sleep(500);
		assertFalse(s(1).ended); // still open: select here would end the game
		press(RIGHT_SOFT);
		assertFalse(SceneManager.confirmOpen);
		press(DOWN);
		assertEquals(0, SceneManager.cursor);
		assertEquals(18, s(0).frame);
	}

	@Test
	public void test2ModeSelect() {
		open(0, 4, 2);
		int[] keys = { RIGHT, RIGHT, RIGHT, LEFT, LEFT };
		int[] slots = { 1, 2, 0, 2, 1 };
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals(slots[i], SceneManager.slotIndex);
			rests(1, slots[i] * 2); // the cursor walks frame by frame to the slot's rest frame
		}
		back();
	}

	@Test
	public void test3Shop() {
		open(2, 14, 1);
		press(LEFT);
		assertEquals(8, SceneManager.shopIndex);
		assertEquals(8, s(1).frame);
		assertEquals(8, s(3).frame);
		press(RIGHT);
		press(RIGHT);
		assertEquals(1, s(1).frame);
		press(SELECT);
		assertEquals(1, s(0).frame);
		press(DOWN);
		assertEquals(100, SceneManager.buyAmount);
		press(UP);
		press(UP);
		press(UP);
		assertEquals(3, SceneManager.buyAmount);
		press(SELECT); // 3 x 5 coins
		assertEquals(85, c.coins);
		assertEquals(3, c.propCounts[1]);
		assertEquals(2, s(0).frame);
		press(SELECT);
		press(LEFT);
		press(LEFT);
		press(SELECT);
		press(DOWN);
		press(SELECT); // 100 x 50 coins: not enough
		assertEquals(3, s(0).frame);
		assertEquals(85, c.coins);
		assertEquals(0, c.propCounts[8]);
		press(RIGHT_SOFT);
		assertEquals(0, s(0).frame);
		back();
	}

	@Test
	public void test4Options() {
		open(4, 18, 18);
		int[] keys = { SELECT, SELECT, DOWN, SELECT, RIGHT, DOWN, LEFT, DOWN, LEFT, LEFT, RIGHT, RIGHT };
		int[] rows = { 2, 2, 6, 3, 3, 6, 4, 6, 5, 5, 5, 5 };
		int[] frames = { 8, 10, 3, 10, 8, 5, 10, 7, 12, 16, 12, 14 };
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals("key " + i, frames[i], s(rows[i]).frame);
		}
		assertFalse(c.skipDealing);
		assertTrue(Settings.musicOn);
		assertFalse(c.animating);
		assertEquals(1, c.speedLevel);
		press(DOWN);
		assertEquals(0, SceneManager.menuIndex);
		assertEquals(1, s(6).frame);
		press(UP);
		assertEquals(7, s(6).frame);
		back();
	}

	@Test
	public void test5HelpAbout() {
		open(5, 16, 6);
		short[] r = SceneManager.scrollRect;
		waitFor(() -> SceneManager.scrollOffset < r[1] - 8); // scrolls up
		waitFor(() -> { // test code only: past the end of the text, till it restarts at the bottom
			if (SceneManager.scrollOffset >= r[1] + r[3] - 4) {
				return true;
			}
			SceneManager.scrollOffset = -5000;
			return false;
		});
		back();
		open(6, 17, 5);
		Game.sleep(300);
		assertEquals(SceneManager.scrollRect[1], SceneManager.scrollOffset);
		back();
	}

	@Test
	public void test6Album() {
		open(3, 26, 15);
		int[] keys = { UP, DOWN, DOWN, RIGHT, LEFT, LEFT, LEFT, RIGHT };
		int[] items = { 6, 0, 3, 4, 3, 2, 1, 2 };
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals("key " + i, items[i], SceneManager.selectedItem);
		}
		press(SELECT); // photo 2, nothing won
		waitFor(() -> SceneManager.getCurrentScene() == 9);
		assertFalse(SceneManager.unlocked);
		press(RIGHT_SOFT);
		waitFor(() -> SceneManager.getCurrentScene() == 15);
		c.photoCount = 3; // test code only: three story wins
		press(SELECT);
		waitFor(() -> SceneManager.getCurrentScene() == 9);
		assertTrue(SceneManager.unlocked);
		press(RIGHT_SOFT);
		waitFor(() -> SceneManager.getCurrentScene() == 15);
		press(DOWN);
		press(DOWN);
		assertEquals(8, SceneManager.selectedItem);
		press(SELECT);
		waitFor(() -> SceneManager.getCurrentScene() == 19);
	}

	@Test
	public void test7Jigsaw() {
		int[] keys = { LEFT, UP, DOWN, RIGHT, DOWN };
		int[] cells = { 5, 3, 5, 0, 2 };
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals("key " + i, cells[i], SceneManager.listCursor);
		}
		assertTrue(SceneManager.moreItems);
		press(SELECT); // picture 2 of three won
		waitFor(() -> SceneManager.getCurrentScene() == 14);
		assertEquals(0, c.moveCount);
		press(c.blankRow < 2 ? UP : DOWN);
		assertEquals(1, c.moveCount);
		// every shuffle leaves the tiles an even permutation, which slides can solve
		for (int n = 0; n < 200; n++) {
			c.shuffleBoard();
			int odd = 0;
			for (int i = 0; i < 8; i++) {
				for (int j = i + 1; j < 8; j++) {
					odd ^= c.board[i % 3][i / 3] > c.board[j % 3][j / 3] ? 1 : 0;
				}
			}
			assertEquals("shuffle " + n, 0, odd);
		}
		// test code only: 0 1 2 / 3 4 _ / 5 6 7; sliding 4 right leaves only 4 and the blank out of place
		for (int i = 0; i < 9; i++) {
			c.board[i % 3][i / 3] = i < 5 ? i : i == 5 ? 8 : i - 1;
		}
		c.blankCol = 2;
		c.blankRow = 1;
		press(RIGHT);
		assertEquals(4, c.board[2][1]);
		assertFalse(c.solved);
		// test code only: one slide from solved, the blank left of its corner
		for (int i = 0; i < 9; i++) {
			c.board[i % 3][i / 3] = i;
		}
		c.board[1][2] = 8;
		c.board[2][2] = 7;
		c.blankCol = 1;
		c.blankRow = 2;
		press(LEFT);
		assertTrue(c.solved);
		assertEquals(2, c.moveCount);
		press(SELECT);
		waitFor(() -> SceneManager.getCurrentScene() == 19);
		press(RIGHT_SOFT);
		waitFor(() -> SceneManager.getCurrentScene() == 15);
		back();
	}

	@Test
	public void test8TeamSelect() {
		PayState.storyActive = true; // test code only: the story unlocked
		DoudizhuCanvas.storeItem("DoudizhuACTIVE_STRORY");
		open(0, 4, 2);
		press(RIGHT);
		press(SELECT);
		at(20, 17);
		press(LEFT); // three players: slides forward to frame 6
		waitFor(() -> s(0).ended && s(0).frame == 6);
		press(RIGHT); // four: back to frame 0
		waitFor(() -> s(0).ended && s(0).frame == 0);
		press(LEFT);
		press(SELECT);
		at(19, 7);
		assertEquals(1, SceneManager.maxSlots);
		press(SELECT);
		press(SELECT); // no repeats
		press(LEFT_SOFT); // team not full: picks, and 0 is taken
		assertArrayEquals(new int[] { 0, -1, -1 }, c.opponentSlots);
		int[] keys = { DOWN, LEFT, RIGHT, RIGHT, UP, RIGHT, DOWN, DOWN, LEFT, LEFT };
		int[] options = { 5, 5, 6, 2, 1, 2, 3, 3, 4, 5 };
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals("key " + i, options[i], SceneManager.optionIndex);
		}
		press(LEFT_SOFT);
		assertArrayEquals(new int[] { 0, 5, -1 }, c.opponentSlots);
		press(RIGHT); // option 6 with a full team: clears the picks and starts
		press(LEFT_SOFT);
		assertArrayEquals(new int[] { -1, -1, -1 }, c.opponentSlots);
		assertEquals(16, SceneManager.getLoadingTarget());
		assertEquals(2, c.gameState.gameMode);
	}

	@Test
	public void test9BattleScreens() {
		KeyState k = c.gameState;
		at(3, 16);
		waitFor(() -> { // deal at once and bid until the player is to play
			if (k.phase == 1 && c.dealRemaining > 0 || k.phase == 3 && k.currentPlayer == 0 && !k.locked) {
				press(SELECT);
			}
			return k.phase == 5 && k.currentPlayer == 0 && !k.locked && k.animTicks == 0;
		});
		press(LEFT_SOFT);
		assertEquals(8, k.phase);
		rests(6, 10); // the menu opens, then its cursor rests on "resume"
		press(UP);
		assertEquals(14, s(6).frame);
		press(DOWN);
		press(DOWN);
		assertEquals(11, s(6).frame);
		press(SELECT);
		assertEquals(10, k.phase); // the item grid
		int[] keys = { RIGHT, DOWN, DOWN, DOWN, UP, LEFT, LEFT, RIGHT, RIGHT, RIGHT, LEFT, DOWN };
		int[] items = { 1, 4, 7, 1, 7, 6, 5, 6, 7, 8, 7, 1 };
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals("key " + i, items[i], SceneManager.itemIndex);
		}
		press(RIGHT_SOFT);
		assertEquals(8, k.phase);
		rests(6, 10);
		press(DOWN);
		press(DOWN);
		press(SELECT);
		assertEquals(9, k.phase); // the settings rows, as in the options
		keys = new int[] { SELECT, SELECT, DOWN, LEFT, RIGHT, UP, UP, LEFT, RIGHT };
		int[] rows = { 9, 9, 13, 10, 10, 13, 13, 12, 12 };
		int[] frames = { 8, 10, 3, 10, 8, 1, 7, 12, 14 };
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals("key " + i, frames[i], s(rows[i]).frame);
		}
		press(RIGHT_SOFT);
		rests(6, 10);
		press(UP);
		press(UP);
		press(SELECT);
		assertEquals(12, k.phase); // the help scrolls
		short[] r = SceneManager.scrollRect;
		waitFor(() -> SceneManager.scrollOffset < r[1] - 8);
		press(RIGHT_SOFT);
		rests(6, 10);
		press(SELECT);
		assertEquals(5, k.phase); // resume
		press(LEFT_SOFT);
		press(UP);
		press(SELECT);
		assertEquals(11, k.phase); // quit?
		press(SELECT);
		at(2, 0);
	}

	/** paintLevel's walk: the held walker runs on its loop, a frame per 8 draws, drawn where placed. */
	@Test
	public void testWalkRules() {
		Image img = Image.createImage(240, 320);
		Graphics g = img.getGraphics();
		Sprites w = Sprites.create(null, 4, 1, 3);
		Sprites.setAnim(w, Sprites.animTable, 0, 1);
		w.setPosition(5, 7);
		for (int i = 0; i < 20; i++) {
			Sprites.draw(g, w, 4, 1, 3, -3, 2);
		}
		assertFalse(w.reachedFrame(1)); // a hold stays
		int draws = 0;
		while (!w.reachedFrame(1)) {
			w.setLoop(1);
			w.setSpeed(8);
			Sprites.draw(g, w, 4, 1, 3, -3, 2);
			draws++;
		}
		assertEquals(8, draws);
		int[] px = new int[1];
		img.getRGB(px, 0, 1, 138 + 5 - 3, 100 + 7 + 2, 1, 1);
		assertEquals(0x808080, px[0] & 0xffffff);
		Sprites.draw(g, null, 25, 3, 3); // an empty slot draws nothing
	}
}
