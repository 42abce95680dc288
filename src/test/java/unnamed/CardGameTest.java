package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The card game: bidding's end, scoring and the props' checks on the game's own KeyState while the
 * start-up prompt leaves it alone, then whole rounds played from the menu with the player's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardGameTest {
	static DoudizhuCanvas canvas = Game.start();
	static KeyState g;

	static {
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return (g = canvas.gameState) != null;
			}
		});
	}

	static void waitFor(final int state, final int scene) {
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return KeyState.state == state && (scene < 0 || SceneManager.getCurrentScene() == scene);
			}
		});
	}

	static int raised() {
		int n = 0;
		for (int i = 0; i < g.selected.length; i++) {
			n += g.selected[i] ? 1 : 0;
		}
		return n;
	}

	/** test code only: the story and challenge unlocks */
	static void unlock(boolean on) {
		PayState.storyActive = PayState.challengeActive = on;
		String[] names = { "DoudizhuACTIVE_STRORY", "DoudizhuACTIVE_OTHER" };
		for (int i = 0; i < names.length; i++) {
			try {
				RecordStore.deleteRecordStore(names[i]);
			} catch (Exception e) {
			}
			if (on) {
				DoudizhuCanvas.storeItem(names[i]);
			}
		}
	}

	@AfterClass
	public static void relock() {
		unlock(false);
	}

	/** a round ended by seat's last card, with the player's side as given; flag is a prop used (-1 none) */
	static void finish(int lord, int seat, int flag) {
		g.setPhase((byte) 0);
		g.setPhase((byte) 1);
		g.lordSeat = lord;
		g.baseScore = 2;
		g.multiple = 4;
		if (flag >= 0) {
			canvas.propFlags[flag] = 1;
		}
		g.phase = 5;
		g.currentPlayer = seat;
		g.players[seat].cards = new int[] { 5 };
		g.players[seat].handCount = 1;
		if (seat == 0) {
			g.locked = false;
			g.selected[0] = true;
			g.confirm();
		} else {
			g.animTicks = 0;
			g.processPlay();
		}
		g.checkRound();
		assertEquals(6, g.phase);
		assertEquals(2, g.resultBase);
		assertEquals(4, g.resultMultiple);
	}

	@Test
	public void a_biddingScoringAndPropChecks() {
		waitFor(15, -1); // progress loaded; nothing else moves the card game here
		int coins = canvas.coins, place = canvas.storyLevel, photos = canvas.photoCount;
		g.gameMode = 2;
		g.chosenPlayerMode = 1;
		g.setPhase((byte) 0);
		g.setPhase((byte) 1);
		assertEquals(51, canvas.dealRemaining);
		assertEquals(17, g.players[0].handCount);
		assertEquals(3, g.bottomCards.length);

		// a bid of 3 decides at once: the bidder is landlord, the base is 3, the bottom cards are his
		g.setPhase((byte) 3);
		g.currentPlayer = 0;
		g.locked = false;
		g.cursor = 3;
		g.confirm();
		g.checkRound();
		assertEquals(4, g.phase);
		assertEquals(0, g.lordSeat);
		assertEquals(3, g.baseScore);
		assertEquals(20, g.players[0].handCount);

		// every seat passes (the computer's hands too weak to bid): dealt again
		g.setPhase((byte) 1);
		for (int i = 1; i < 3; i++) {
			g.players[i].cards = CardRulesTest.hand(false, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8);
		}
		g.setPhase((byte) 3);
		for (int k = 0; k < 3; k++) {
			if (g.currentPlayer == 0) {
				g.locked = false;
				g.cursor = 0;
				g.confirm();
			} else {
				g.animTicks = 0;
				g.processPlay();
			}
		}
		g.checkRound();
		assertEquals(1, g.phase);
		assertEquals(-1, g.lordSeat);

		// prop 0, taken when asked before bidding: the player is landlord without a bid
		canvas.propCounts[0] = 1;
		g.setPhase((byte) 2);
		assertTrue(g.askingProp);
		g.answerProp(true);
		assertFalse(g.askingProp);
		assertEquals(0, canvas.propCounts[0]);
		g.setPhase((byte) 3);
		g.checkRound();
		assertEquals(4, g.phase);
		assertEquals(0, g.lordSeat);
		// with the prop in force, no computer seat bids first, however strong its hand
		for (int k = 0; k < 10; k++) {
			g.setPhase((byte) 1);
			for (int i = 1; i < 3; i++) {
				g.players[i].cards = CardRulesTest.hand(false, 13, 14, 12, 12, 12, 12, 11, 11, 11, 11, 10, 10, 10, 10, 9, 9, 9);
			}
			g.setPhase((byte) 3);
			g.animTicks = 0;
			g.processPlay();
			g.checkRound();
			assertEquals(0, g.lordSeat);
		}

		// landlord wins: base x multiple from each farmer; the player's coins follow
		canvas.coins = 100;
		finish(0, 0, -1);
		assertEquals(16, g.players[0].scoreChange);
		assertEquals(-8, g.players[1].scoreChange);
		assertEquals(-8, g.players[2].scoreChange);
		assertEquals(0, g.players[0].roundResult);
		assertEquals(116, canvas.coins);
		assertEquals(116, g.players[0].resultScore);
		// farmers win, by the player's partner: the landlord pays each farmer
		finish(1, 2, -1);
		assertEquals(8, g.players[0].scoreChange);
		assertEquals(-16, g.players[1].scoreChange);
		assertEquals(0, g.players[0].roundResult);
		// the landlord wins against the player
		finish(1, 1, -1);
		assertEquals(-8, g.players[0].scoreChange);
		assertEquals(1, g.players[0].roundResult);
		assertEquals(1, g.players[0].result);
		// props: 1 no score, 2 double, 6 base x10
		finish(0, 0, 1);
		assertEquals(0, g.players[0].scoreChange);
		finish(0, 0, 2);
		assertEquals(32, g.players[0].scoreChange);
		finish(0, 0, 6);
		assertEquals(160, g.players[0].scoreChange);

		// story: a won level goes on and opens the next photo, a lost one stays
		g.gameMode = 1;
		canvas.storyLevel = 1;
		canvas.photoCount = 0;
		finish(1, 1, -1);
		assertFalse(g.levelPassed);
		assertEquals(1, canvas.storyLevel);
		finish(0, 0, -1);
		assertTrue(g.levelPassed);
		assertEquals(2, canvas.storyLevel);
		assertEquals(1, canvas.photoCount);

		// what canUseProp refuses
		g.gameMode = 2;
		g.setPhase((byte) 0);
		g.setPhase((byte) 1);
		g.phase = 5;
		g.currentPlayer = 0;
		g.locked = false;
		assertFalse("prop 0 only before bidding", g.canUseProp((byte) 0));
		assertTrue(g.canUseProp((byte) 2));
		canvas.propFlags[2] = 1;
		assertFalse("once a round", g.canUseProp((byte) 2));
		assertTrue(g.canUseProp((byte) 4) && g.canUseProp((byte) 6));
		g.players[0].handCount = 14;
		assertFalse("hand under 15", g.canUseProp((byte) 6));
		g.players[0].handCount = 5;
		assertFalse("hand under 6", g.canUseProp((byte) 4));
		g.players[0].handCount = 17;
		assertFalse("before three cards are played", g.canUseProp((byte) 7));
		assertFalse("nothing played to take back", g.canUseProp((byte) 3));
		g.players[0].cards = CardRulesTest.hand(false, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
		g.selected[0] = g.selected[1] = g.selected[2] = true;
		g.confirm();
		g.currentPlayer = 0;
		g.locked = false;
		assertTrue(g.canUseProp((byte) 7) && g.canUseProp((byte) 3));
		g.locked = true;
		assertFalse("not the player's turn", g.canUseProp((byte) 1));

		canvas.coins = coins;
		canvas.storyLevel = place;
		canvas.photoCount = photos;
	}

	/** plays the battle to the result screen with the keys: 5 while dealing, the bid, hint, select, pass */
	static void playRound(boolean act) {
		waitFor(3, 16);
		int coins = canvas.coins;
		boolean passed = false;
		long end = System.currentTimeMillis() + 150000L;
		while (SceneManager.getCurrentScene() != 25) {
			assertTrue("round over in time", System.currentTimeMillis() < end);
			if (g.phase == 1 && canvas.dealRemaining > 0) {
				Game.press(Game.SELECT); // deals the rest at once
				Game.waitFor(new Game.Condition() {
					public boolean holds() {
						return canvas.dealRemaining == 0;
					}
				});
			} else if (g.askingProp) {
				Game.press(Game.RIGHT_SOFT);
			} else if (g.currentPlayer != 0 || g.locked || g.gameOver) {
				Game.sleep(20);
			} else if (g.phase == 3) {
				Game.press(Game.RIGHT); // the bid slot after "pass": a bid
				int bid = g.cursor;
				Game.press(Game.SELECT);
				assertTrue(bid > 0 && g.baseScore >= bid);
			} else if (g.phase == 5 && act) {
				final int n = g.players[0].handCount;
				if (!passed && g.lastPlaySeat > 0) {
					passed = true;
					Game.press(Game.RIGHT_SOFT);
				} else {
					Game.press(Canvas.KEY_NUM0);
					Game.press(raised() > 0 ? Game.SELECT : Game.RIGHT_SOFT);
				}
				// played, or passed on
				Game.waitFor(new Game.Condition() {
					public boolean holds() {
						return g.currentPlayer != 0 || g.gameOver;
					}
				});
				assertTrue(g.players[0].handCount < n || g.lastPlaySeat != 0);
			} else {
				Game.sleep(20);
			}
		}
		if (act) {
			assertTrue(g.gameOver);
			assertEquals(coins + g.players[0].scoreChange, canvas.coins);
			assertEquals(g.players[0].scoreChange > 0 ? 0 : 1, g.players[0].roundResult);
			int unit = g.resultBase * g.resultMultiple * (canvas.propFlags[2] > 0 ? 2 : 1);
			assertEquals(unit * (g.lordSeat == 0 ? g.playerCount - 1 : 1), Math.abs(g.players[0].scoreChange));
		}
	}

	/** options the player would set: fastest computer players, no sliding table */
	static void fast() {
		canvas.speedLevel = 2;
		canvas.animating = false;
		canvas.skipDealing = false;
	}

	/** main menu to the team select of quick mode, three or four players */
	static void toTeamSelect(boolean four) {
		waitFor(2, 0);
		Game.press(Game.SELECT);
		waitFor(4, 2);
		Game.press(Game.RIGHT);
		Game.press(Game.SELECT);
		waitFor(20, 17);
		Game.press(four ? Game.RIGHT : Game.LEFT);
		Game.press(Game.SELECT);
		waitFor(19, 7);
	}

	/** answers the prop 0 question and the bid until the player is to play */
	static void toPlayersTurn() {
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				if (g.askingProp || g.phase == 3 && g.currentPlayer == 0 && !g.locked) {
					Game.press(g.askingProp ? Game.RIGHT_SOFT : Game.SELECT);
				}
				return g.phase == 5 && g.currentPlayer == 0 && !g.locked;
			}
		});
	}

	static void resultTo(int key) {
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return SceneManager.waitTicks > 23;
			}
		});
		Game.press(key);
	}

	@Test
	public void b_quickThreePlayerRound() {
		Game.press(Game.SELECT); // music prompt
		unlock(true);
		fast();
		toTeamSelect(false);
		Game.press(Game.LEFT);
		Game.press(Game.RIGHT); // random opponents
		Game.press(Game.SELECT);
		playRound(true);
		assertEquals(3, g.playerCount);
		// the result's select deals the next round
		resultTo(Game.SELECT);
		waitFor(3, 16);
		assertFalse(g.gameOver);
		assertTrue(g.phase < 5);
	}

	@Test
	public void c_propFromTheItemGrid() {
		// quit the battle through its menu
		toPlayersTurn();
		Game.press(Game.LEFT_SOFT);
		Game.press(Game.UP);
		Game.press(Game.SELECT);
		Game.press(Game.SELECT);
		waitFor(2, 0);
		// shop: buy one "double score" with coins
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		waitFor(14, 1);
		canvas.coins = Math.max(canvas.coins, 5); // test only: enough to buy one
		int coins = canvas.coins, count = canvas.propCounts[2];
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.SELECT);
		Game.press(Game.SELECT);
		assertEquals(coins - 5, canvas.coins);
		assertEquals(count + 1, canvas.propCounts[2]);
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.RIGHT_SOFT);
		toTeamSelect(false);
		Game.press(Game.LEFT);
		Game.press(Game.RIGHT);
		Game.press(Game.SELECT);
		waitFor(3, 16);
		// on the player's first turn: menu, items, "double score"
		toPlayersTurn();
		Game.press(Game.LEFT_SOFT);
		assertEquals(8, g.phase);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(10, g.phase);
		assertFalse("prop 0 is not for play", SceneManager.itemUsable);
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		assertTrue(SceneManager.itemUsable);
		Game.press(Game.SELECT);
		assertEquals(count, canvas.propCounts[2]);
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return canvas.propInUse == -1;
			}
		});
		assertEquals(1, canvas.propFlags[2]);
		assertEquals(5, g.phase);
		assertFalse("once a round", g.canUseProp((byte) 2));
		playRound(true); // the change counts double
	}

	@Test
	public void d_fourPlayerRound() {
		resultTo(Game.RIGHT_SOFT);
		toTeamSelect(true);
		for (int i = 0; i < 3; i++) {
			Game.press(Game.SELECT); // picks 0, 1, 2
			Game.press(Game.RIGHT);
		}
		Game.press(Game.LEFT_SOFT);
		waitFor(3, 16);
		assertEquals(4, g.playerCount);
		assertEquals(2, g.playerMode);
		for (int i = 1; i < 4; i++) {
			assertEquals(i - 1, g.players[i].id);
		}
		assertEquals(8, g.bottomCards.length);
		playRound(true);
		assertEquals(4, g.playerCount);
	}

	@Test
	public void e_challengeLostOnTime() {
		resultTo(Game.RIGHT_SOFT);
		waitFor(2, 0);
		Game.press(Game.SELECT);
		waitFor(4, 2);
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.SELECT);
		waitFor(25, 20);
		canvas.timeLimits[0] = 2; // test only: a short countdown
		Game.press(Game.SELECT);
		playRound(false);
		assertEquals(1, g.players[0].roundResult);
		assertTrue(canvas.countdown <= 0);
		assertEquals(1, canvas.unlockedLevels);
	}
}
