package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The help's hand lists for three and four players, beating, and which bombs double. */
public class CardRulesTest {
	// values 0..12 are 3..2, 13 small and 14 big joker; each further copy of a value takes the next suit (and deck)
	static int[] hand(boolean four, int... values) {
		int[] seen = new int[15];
		int[] ids = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			int v = values[i], k = seen[v]++;
			int j = v < 13 ? v * 4 + k % 4 : 52 + (v - 13);
			ids[i] = four ? j * 2 + 1 + (v < 13 ? k / 4 : k) : j + 1;
		}
		return ids;
	}

	static int kind(boolean four, int... values) {
		return KeyState.evaluate(hand(four, values), four) / 1000;
	}

	static int code(boolean four, int... values) {
		return KeyState.evaluate(hand(four, values), four);
	}

	@Test
	public void threePlayerHands() {
		assertEquals(KeyState.SINGLE, kind(false, 5));
		assertEquals(KeyState.PAIR, kind(false, 5, 5));
		assertEquals(KeyState.PAIRS, kind(false, 2, 2, 3, 3, 4, 4));
		assertEquals(KeyState.TRIPLE, kind(false, 7, 7, 7));
		assertEquals(KeyState.TRIPLE1, kind(false, 7, 7, 7, 0));
		assertEquals(KeyState.TRIPLE2, kind(false, 7, 7, 7, 0, 0));
		assertEquals(KeyState.PLANE, kind(false, 4, 4, 4, 5, 5, 5));
		assertEquals(KeyState.PLANE, kind(false, 4, 4, 4, 5, 5, 5, 0, 9));
		assertEquals(KeyState.PLANE, kind(false, 4, 4, 4, 5, 5, 5, 0, 0, 9, 9));
		assertEquals(KeyState.BOMB, kind(false, 3, 3, 3, 3));
		assertEquals(KeyState.STRAIGHT, kind(false, 0, 1, 2, 3, 4));
		assertEquals(KeyState.STRAIGHT, kind(false, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
		assertEquals(KeyState.ROCKET, kind(false, 13, 14));
		// not hands: two singles, two pairs, a straight through the 2 or of four, a triple with two singles
		assertEquals(0, kind(false, 3, 5));
		assertEquals(0, kind(false, 3, 3, 4, 4));
		assertEquals(0, kind(false, 8, 9, 10, 11, 12));
		assertEquals(0, kind(false, 0, 1, 2, 3));
		assertEquals(0, kind(false, 7, 7, 7, 0, 1));
		assertEquals(0, kind(false, 4, 4, 4, 6, 6, 6));
	}

	@Test
	public void fourPlayerHands() {
		assertEquals(KeyState.TRIPLE2, kind(true, 7, 7, 7, 0, 0));
		assertEquals(0, kind(true, 7, 7, 7, 0));
		assertEquals(KeyState.PAIRS, kind(true, 2, 2, 3, 3, 4, 4));
		assertEquals(KeyState.PLANE, kind(true, 4, 4, 4, 5, 5, 5, 0, 0, 9, 9));
		assertEquals(KeyState.STRAIGHT, kind(true, 0, 1, 2, 3, 4));
		for (int n = 4; n <= 8; n++) {
			int[] values = new int[n];
			assertEquals(KeyState.BOMB, kind(true, values));
		}
		assertEquals(KeyState.ROCKET, kind(true, 13, 13, 14, 14));
		assertEquals(KeyState.PAIR, kind(true, 14, 14));
		assertEquals(0, kind(true, 13, 14));
	}

	@Test
	public void beatingAndDoubling() {
		// same kind and length, higher value
		assertTrue(KeyState.beats(code(false, 6, 6), code(false, 5, 5)));
		assertFalse(KeyState.beats(code(false, 5, 5), code(false, 6, 6)));
		assertFalse(KeyState.beats(code(false, 6, 6), code(false, 5)));
		assertFalse(KeyState.beats(code(false, 1, 2, 3, 4, 5, 6), code(false, 0, 1, 2, 3, 4)));
		assertTrue(KeyState.beats(code(false, 1, 2, 3, 4, 5), code(false, 0, 1, 2, 3, 4)));
		assertTrue(KeyState.beats(code(false, 8, 8, 8, 0), code(false, 7, 7, 7, 12)));
		// bombs beat other kinds, the rocket beats bombs, nothing beats the rocket
		int bomb = code(false, 0, 0, 0, 0), rocket = code(false, 13, 14);
		assertTrue(KeyState.beats(bomb, code(false, 14)));
		assertTrue(KeyState.beats(code(false, 1, 1, 1, 1), bomb));
		assertTrue(KeyState.beats(rocket, code(false, 12, 12, 12, 12)));
		assertFalse(KeyState.beats(code(false, 12, 12, 12, 12), rocket));
		// four players: a bigger bomb beats a higher one of fewer cards
		assertTrue(KeyState.beats(code(true, 0, 0, 0, 0, 0), code(true, 12, 12, 12, 12)));
		assertFalse(KeyState.beats(code(true, 12, 12, 12, 12), code(true, 0, 0, 0, 0, 0)));
		assertTrue(KeyState.beats(code(true, 13, 13, 14, 14), code(true, 5, 5, 5, 5, 5, 5, 5, 5)));
		// the bomb prop yields only to the rocket
		assertFalse(KeyState.beats(bomb, KeyState.ITEM * 1000));
		assertTrue(KeyState.beats(rocket, KeyState.ITEM * 1000));
		// which bombs double: three players every bomb and the rocket, four players six cards up and the rocket
		assertTrue(KeyState.doubles(bomb, false));
		assertTrue(KeyState.doubles(rocket, false));
		assertFalse(KeyState.doubles(code(true, 0, 0, 0, 0, 0), true));
		assertTrue(KeyState.doubles(code(true, 0, 0, 0, 0, 0, 0), true));
		assertTrue(KeyState.doubles(code(true, 13, 13, 14, 14), true));
		assertFalse(KeyState.doubles(code(false, 0, 1, 2, 3, 4), false));
	}

	@Test
	public void hintIsTheSmallestPlayThatBeats() {
		int[] h = hand(false, 0, 2, 2, 6, 6, 9, 9, 9, 9, 13);
		assertArrayEquals(hand(false, 6, 6), sorted(KeyState.find(h, code(false, 4, 4), false), h));
		assertArrayEquals(hand(false, 13), sorted(KeyState.find(h, code(false, 12), false), h));
		// nothing of the kind beats: the bomb; a bomb on the table: nothing
		assertEquals(KeyState.BOMB, KeyState.evaluate(KeyState.find(h, code(false, 1, 2, 3, 4, 5), false), false) / 1000);
		assertNull(KeyState.find(h, code(false, 10, 10, 10, 10), false));
		// leading: the lowest group
		assertArrayEquals(hand(false, 0), sorted(KeyState.find(h, 0, false), h));
	}

	// the same cards as ids from h, in h's order
	static int[] sorted(int[] play, int[] h) {
		assertNotNull(play);
		int[] out = new int[play.length];
		int n = 0;
		for (int i = 0; i < h.length; i++) {
			for (int j = 0; j < play.length; j++) {
				if (play[j] == h[i]) {
					out[n++] = h[i];
				}
			}
		}
		return out;
	}
}
