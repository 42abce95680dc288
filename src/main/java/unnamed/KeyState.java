/*
 * Runs a round of the card game. setPhase moves through dealing, bidding, handing the lord the
 * bottom cards, and settling. processTurn and processPlay are called each tick: they unlock the
 * human seat, or let a computer seat bid or play. Every play is coded by evaluate and compared
 * with beats, and find searches a hand for the smallest code that beats the table, for both the
 * computer seats and the hint. next moves the turn and sets the pause in animTicks, and checkRound
 * must run after turns to close bidding or settle a finished round.
 */
package unnamed;

/**
 * 斗地主牌局: 开局, 发牌, 叫分, 出牌, 电脑玩家, 结算和道具.
 * Card ids are 1-based; four players use two decks (1..108), halved to one face. A card's value
 * is 0..12 for 3..A,2, 13 the small and 14 the big joker. A hand's kind is coded as
 * kind * 1000 + cards * 20 + value (see evaluate), 0 for no legal hand.
 */
public final class KeyState {
	/** 游戏状态 */
	public static byte state;
	public static boolean skipHeld;

	/** 0开局 1发牌 2叫分前 3叫分 4地主确定 5出牌 6结束 7结算, 8..12战斗菜单 */
	public byte phase;
	/** 1剧情 2快速和挑战 */
	public int gameMode;
	/** 1三人 2四人 */
	public int chosenPlayerMode = 1;
	/**
	 * Copied from chosenPlayerMode only at newRound, so a change of choice waits for the next
	 * round; 2 selects two-deck card values everywhere.
	 */
	public int playerMode = 1;
	/**
	 * Always playerMode + 2 after newRound: 3 or 4 active seats out of the four allocated.
	 */
	public int playerCount = 3;
	public CardPlayer[] players;
	public int currentPlayer;
	/**
	 * Stays -1 until checkRound picks the highest bidder.
	 */
	public int lordSeat = -1;
	/**
	 * Gets 54 - 3*17 = 3 cards with three players and 108 - 4*25 = 8 with four.
	 */
	public int[] bottomCards = new int[0];
	/**
	 * -1 means the table is clear and the current player leads with any legal hand.
	 */
	public int lastPlaySeat = -1;
	public int[] lastPlayCards;
	/** 出牌时是选牌光标, 叫分时是所选的分 */
	public int cursor;
	/** 选中的牌, 最多34张: 四人地主33张, 出过三张后道具7和3再得4张 */
	public boolean[] selected = new boolean[34];
	public int heldKey;
	public int action;
	/** 不是玩家可操作的时候 */
	public boolean locked = true;
	/** 叫分前询问是否使用道具0 */
	public boolean askingProp;
	/** 剧情模式本关已过 */
	public boolean levelPassed;
	public boolean gameOver;
	public int stepCount;
	public int chatTimer;
	public int frameCounter;
	/** 出牌后的停顿 */
	public int animTicks;
	/** 叫分选项数: 不叫和比当前高的分 */
	public int bidChoices;
	/** 炸弹动画 */
	public boolean showBanner;
	/**
	 * Highest bid so far, 0..3; settle multiplies it by multiple.
	 */
	public int baseScore;
	/**
	 * Doubled by each play that doubles reports, so two rockets give 4.
	 */
	public int multiple = 1;
	/**
	 * Copied at settle for the result screen; newRound zeroes them so an unfinished round shows
	 * nothing.
	 */
	public int resultBase;
	public int resultMultiple;
	private DoudizhuCanvas canvas;

	/**
	 * The kind is the thousands part of a hand code. ITEM (11) sits above BOMB and below ROCKET,
	 * so after prop 8 only a rocket beats the table.
	 */
	static final int SINGLE = 1, PAIR = 2, TRIPLE = 3, TRIPLE1 = 4, TRIPLE2 = 5, STRAIGHT = 6, PAIRS = 7,
			PLANE = 8, BOMB = 9, ITEM = 11, ROCKET = 12;
	// the kind on the table, the highest bidder and bids made, the cards played this round
	private int lastKind;
	/**
	 * -1 means nobody has bid yet; if it is still -1 when bidding closes, the cards are redealt.
	 */
	private int bidder;
	/**
	 * Counts every bid, passes included; bidding closes when it reaches playerCount.
	 */
	private int bids;
	/**
	 * Cards played this round, sized for both decks; props 3 and 7 take cards back out of it.
	 */
	private int[] pile = new int[108];
	private int piled;
	/**
	 * Cards seat 0 has played this round; prop 7 needs at least 3.
	 */
	private int playerPlayed;
	/**
	 * Ticks the human has spent on the current turn, used for the nudge every 80 ticks.
	 */
	private int waitTicks;

	/**
	 * All four seats are built with empty hands, so in a three-player game seat 3 stays empty.
	 */
	public KeyState(DoudizhuCanvas canvas) {
		this.canvas = canvas;
		players = new CardPlayer[4];
		for (int i = 0; i < players.length; i++) {
			players[i] = new CardPlayer();
			players[i].cards = new int[0];
		}
	}

	public final void setState(byte s) {
		state = s;
	}

	public final void setPhase(byte p) {
		phase = p;
		switch (p) {
		case 0:
			newRound();
			break;
		case 1:
			deal();
			break;
		case 2:
			stepCount = 0;
			// Only asks when the player owns at least one prop 0.
			askingProp = canvas.propCounts[0] > 0;
			break;
		case 3:
			bids = 0;
			bidder = -1;
			baseScore = 0;
			// Four options: no bid, then 1, 2 and 3.
			bidChoices = 4;
			cursor = 0;
			currentPlayer = Renderer.random(playerCount);
			// 道具0: 玩家直接当地主
			if (canvas.propFlags[0] > 0) {
				currentPlayer = 0;
				bidder = 0;
				baseScore = 1;
				// Setting bids to playerCount makes the next checkRound close bidding at once,
				// with seat 0 as lord at 1 point.
				bids = playerCount;
			}
			break;
		case 4:
			CardPlayer lord = players[lordSeat];
			// The lord's hand plus the bottom cards; setHand then re-sorts the merged hand.
			int[] hand = new int[lord.handCount + bottomCards.length];
			System.arraycopy(lord.cards, 0, hand, 0, lord.handCount);
			System.arraycopy(bottomCards, 0, hand, lord.handCount, bottomCards.length);
			setHand(lordSeat, hand);
			currentPlayer = lordSeat;
			stepCount = 0;
			cursor = 0;
			clearSelection();
			break;
		case 6:
			stepCount = 0;
			break;
		}
	}

	/** 本局座位和角色 */
	private void newRound() {
		if (gameMode == 1) {
			// storyLevel is 1-based, so level 1 reads entry 0.
			chosenPlayerMode = canvas.levelPlayerModes[canvas.storyLevel - 1];
		}
		playerMode = chosenPlayerMode;
		playerCount = chosenPlayerMode + 2;
		for (int i = 0; i < 4; i++) {
			players[i].caption = null;
			players[i].result = 0;
			players[i].scoreChange = 0;
			if (i > 0) {
				// Seat 0 keeps its id; other seats are cleared so that stale ids from the last
				// round do not block the duplicate check below.
				players[i].id = -1;
			}
		}
		// story: the level's opponents; quick: the picks, -1 random; challenge: random
		for (int i = 1; i < playerCount; i++) {
			// In story mode the level's opponents sit at the even indices 0, 2, 4 of its row. When
			// keyHeld is set, every pick is -1 and so random.
			int id = gameMode == 1 ? canvas.levelOpponents[canvas.storyLevel - 1][(i - 1) * 2]
					: canvas.keyHeld ? -1 : canvas.opponentSlots[i - 1];
			// Rerolls among ids 0..5 until the id is not -1 and differs from the other opponents.
			// For example, a pick of 2 when seat 1 already holds 2 gets a random id instead.
			while (id < 0 || id == players[1].id || id == players[2].id || id == players[3].id) {
				id = Renderer.random(6);
			}
			players[i].id = id;
		}
		players[0].score = canvas.coins;
		// Counts as a loss (1) until settle writes the real outcome.
		players[0].roundResult = 1;
		// nothing counted yet: the result shows this when the countdown ends the round
		resultBase = 0;
		resultMultiple = 0;
		for (int i = 0; i < 4; i++) {
			players[i].resultScore = players[i].score;
		}
		// All nine prop flags reset, so each prop can be used once per round.
		for (int i = 0; i < 9; i++) {
			canvas.propFlags[i] = 0;
		}
		levelPassed = false;
		gameOver = false;
		chatTimer = 0;
		canvas.loadPlaceImages();
	}

	/** 洗牌发牌, 底牌留在bottomCards */
	private void deal() {
		// Three players: 54 cards, 17 each. Four players: 108 cards, 25 each.
		int total = playerMode == 2 ? 108 : 54;
		int each = playerMode == 2 ? 25 : 17;
		int[] deck = new int[total];
		for (int i = 0; i < total; i++) {
			deck[i] = i + 1;
		}
		// Fisher–Yates shuffle: each position swaps with a random earlier or equal one, so every
		// order is equally likely.
		for (int i = total - 1; i > 0; i--) {
			int j = Renderer.random(i + 1);
			int t = deck[i];
			deck[i] = deck[j];
			deck[j] = t;
		}
		for (int s = 0; s < 4; s++) {
			// Seats beyond playerCount get an empty hand, and the cards after the dealt seats
			// become the bottom cards.
			int[] hand = new int[s < playerCount ? each : 0];
			System.arraycopy(deck, s * each, hand, 0, hand.length);
			setHand(s, hand);
			players[s].dealtCount = 0;
		}
		bottomCards = new int[total - each * playerCount];
		System.arraycopy(deck, each * playerCount, bottomCards, 0, bottomCards.length);
		// the last of the cards dealt one a tick goes to seat 0, so dealPlayer ends at 0
		canvas.dealRemaining = each * playerCount;
		canvas.dealPlayer = 0;
		lordSeat = -1;
		lastPlaySeat = -1;
		lastPlayCards = null;
		lastKind = 0;
		baseScore = 0;
		multiple = 1;
		piled = 0;
		playerPlayed = 0;
		cursor = 0;
		clearSelection();
		locked = true;
		animTicks = 0;
	}

	/** 逆时针: 下0, 右1, (上3,) 左2 */
	public final int nextPlayer(int seat) {
		if (playerCount == 4) {
			// Four-seat order is 0→1→3→2→0; three seats go 0→1→2→0.
			return seat == 0 ? 1 : seat == 1 ? 3 : seat == 3 ? 2 : 0;
		}
		return (seat + 1) % 3;
	}

	/** 轮到的人: 停顿结束后玩家可操作 */
	public final void processTurn() {
		if (gameOver) {
			return;
		}
		// A tick inside the pause after a play only counts down.
		if (animTicks > 0) {
			animTicks--;
			return;
		}
		if (currentPlayer == 0) {
			// The first tick on the human's turn unlocks input and starts the nudge timer.
			if (locked) {
				locked = false;
				waitTicks = 0;
			} else if (++waitTicks % 80 == 0) {
				// 玩家太慢, 催一下
				players[1 + Renderer.random(playerCount - 1)].react(0);
			}
		}
	}

	/** 电脑玩家叫分或出牌 */
	public final void processPlay() {
		if (gameOver || animTicks > 0 || currentPlayer == 0) {
			return;
		}
		int seat = currentPlayer;
		CardPlayer p = players[seat];
		if (phase == 3) {
			bid(seat, bidFor(p.cards, playerMode == 2));
		} else if (phase == 5) {
			// no beating the partner's play
			int[] play = lastPlaySeat >= 0 && (seat == lordSeat) == (lastPlaySeat == lordSeat) ? null
					: find(p.cards, lastKind, playerMode == 2);
			if (play == null) {
				pass((byte) seat);
				if (Renderer.random(3) == 0) {
					p.react(2);
				}
			} else {
				play(seat, play);
			}
		}
	}

	/** 叫分结束或一局结束 */
	public final void checkRound() {
		// Bidding closes on a 3 bid or once every seat has bid.
		if (phase == 3 && (baseScore == 3 || bids >= playerCount)) {
			if (bidder < 0) {
				// 都不叫, 重新发牌
				setPhase((byte) 1);
			} else {
				lordSeat = bidder;
				setPhase((byte) 4);
			}
		} else if (phase == 5 && gameOver) {
			settle();
			setPhase((byte) 6);
		}
	}

	/** 结算: 地主和每个农民各算 底分*倍数 */
	private void settle() {
		byte[] f = canvas.propFlags;
		// Props are checked in order: prop 1 cancels the stake, prop 2 doubles it, prop 6
		// multiplies it by ten. For example, base 2, multiple 4 and prop 2 give 16.
		int unit = baseScore * multiple * (f[1] > 0 ? 0 : f[2] > 0 ? 2 : f[6] > 0 ? 10 : 1);
		// play sets gameOver only when the player's hand empties, so the last player is the
		// winner.
		boolean lordWon = lastPlaySeat == lordSeat;
		resultBase = baseScore;
		resultMultiple = multiple;
		for (int i = 0; i < playerCount; i++) {
			CardPlayer p = players[i];
			boolean won = (i == lordSeat) == lordWon;
			// The lord gains or loses unit once per opponent, and each farmer once. With three
			// players and unit 16, a winning lord gets +32 and each farmer -16.
			p.scoreChange = (won ? unit : -unit) * (i == lordSeat ? playerCount - 1 : 1);
			p.result = won ? 0 : 1;
			p.score += p.scoreChange;
			p.resultScore = p.score;
		}
		players[0].roundResult = players[0].result;
		canvas.coins = players[0].score;
		// 剧情过关: 下一关, 开启下一张照片
		if (gameMode == 1 && players[0].roundResult == 0) {
			levelPassed = true;
			canvas.storyLevel++;
			// Grows with each passed level up to 6, and never drops below its earlier value.
			canvas.photoCount = Math.max(canvas.photoCount, Math.min(canvas.storyLevel - 1, 6));
		}
	}

	/** 玩家自己的气泡计时 (the loop ages seats 1..3) */
	public final void tickRound() {
		players[0].update();
	}

	/** 确定键: 发牌时快速发完, 叫分时叫所选的分, 出牌时出选中的牌 */
	public final void confirm() {
		if (phase == 1) {
			// Skips the per-tick dealing: dealPlayer advances once per remaining card, as the tick
			// loop would, and every hand shows in full.
			while (canvas.dealRemaining > 0) {
				canvas.dealRemaining--;
				canvas.dealPlayer = nextPlayer(canvas.dealPlayer);
			}
			for (int i = 0; i < 4; i++) {
				players[i].dealtCount = players[i].handCount;
			}
			return;
		}
		// The human may act only on their own unlocked turn.
		if (currentPlayer != 0 || locked || gameOver) {
			return;
		}
		if (phase == 3) {
			// cursor is the bid itself: 0 for no bid, or a score.
			bid(0, cursor);
		} else if (phase == 5) {
			int[] hand = players[0].cards;
			int n = 0;
			// selected[i] matches cards[i] of the sorted hand.
			for (int i = 0; i < hand.length; i++) {
				if (selected[i]) {
					n++;
				}
			}
			int[] play = new int[n];
			for (int i = 0, j = 0; i < hand.length; i++) {
				if (selected[i]) {
					play[j++] = hand[i];
				}
			}
			int code = evaluate(play, playerMode == 2);
			// An illegal or too-weak selection is ignored and stays selected.
			if (code > 0 && beats(code, lastKind)) {
				play(0, play);
			}
		}
	}

	/** 0键提示: 选中能压过桌上的最小的牌 */
	public final void hint() {
		if (currentPlayer == 0 && !locked && !gameOver) {
			// When nothing beats the table, find gives null and the selection is simply cleared.
			selectCards(find(players[0].cards, lastKind, playerMode == 2));
		}
	}

	/** 不出: 只有桌上是别人的牌时 */
	public final void pass(byte seat) {
		// Passing needs someone else's cards on the table, so a leader cannot pass; a locked human
		// cannot pass either.
		if (phase == 5 && seat == currentPlayer && !gameOver && lastPlaySeat >= 0 && lastPlaySeat != seat
				&& (seat != 0 || !locked)) {
			next();
		}
	}

	public final void clearSelection() {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
	}

	/** 选中这些牌 */
	public final void selectCards(int[] cards) {
		clearSelection();
		for (int i = 0; cards != null && i < cards.length; i++) {
			for (int j = 0; j < players[0].handCount; j++) {
				if (players[0].cards[j] == cards[i]) {
					selected[j] = true;
				}
			}
		}
	}

	/** 挑战模式下一关 */
	public final void restart() {
		// The challenge timer restarts at the chosen limit before the new round.
		canvas.countdown = canvas.timeLimits[canvas.timeIndex];
		setPhase((byte) 0);
	}

	/** 回答是否使用道具0 */
	public final void answerProp(boolean use) {
		// Saying yes consumes one prop 0 and flags it for phase 3.
		if (use && canvas.propCounts[0] > 0) {
			canvas.propCounts[0]--;
			canvas.propFlags[0] = 1;
		}
		askingProp = false;
	}

	/** 道具现在能否使用: 轮到玩家出牌, 本局没用过, 以及各道具的条件 */
	public final boolean canUseProp(byte item) {
		// Prop 0 is only offered before bidding, through answerProp.
		if (item == 0 || currentPlayer != 0 || locked || gameOver || canvas.propFlags[item] > 0) {
			return false;
		}
		switch (item) {
		case 3:
			// Prop 3 needs a non-joker in the pile, because applyProp retries random picks until
			// it finds one.
			for (int i = 0; i < piled; i++) {
				if (value(pile[i], playerMode == 2) < 13) {
					return true;
				}
			}
			return false;
		case 4:
			// Prop 4 drops three cards, so it needs a hand of at least 6.
			return players[0].handCount >= 6;
		case 6:
			return players[0].handCount >= 15;
		case 7:
			return playerPlayed >= 3;
		case 8:
			// Prop 8 needs a play by another seat on the table that is not a rocket.
			return lastPlaySeat > 0 && lastKind / 1000 != ROCKET;
		}
		return true;
	}

	/** 道具生效 (1,2,6 在结算和底分里) */
	public final void applyProp(int item) {
		// Set first, so canUseProp refuses the same prop again this round.
		canvas.propFlags[item] = 1;
		int[] hand = players[0].cards;
		int n = hand.length;
		switch (item) {
		case 3:
			// 取回一张已出的非王的牌
			int k;
			do {
				k = Renderer.random(piled);
			} while (value(pile[k], playerMode == 2) > 12);
			hand = add(hand, pile[k]);
			// The last pile card fills the hole, which keeps the pile packed in 0..piled-1.
			pile[k] = pile[--piled];
			break;
		case 4:
			// 随机丢掉三张
			for (int i = 0; i < 3; i++) {
				int j = Renderer.random(n);
				// Swap-remove: each pick moves the current last card into the hole, then the array
				// is cut to n.
				hand[j] = hand[--n];
			}
			int[] left = new int[n];
			System.arraycopy(hand, 0, left, 0, n);
			hand = left;
			break;
		case 5:
			// 最小的牌和别人随机一张交换
			CardPlayer other = players[1 + Renderer.random(playerCount - 1)];
			// hand[0] is the lowest card, because hands are kept sorted.
			int j = Renderer.random(other.handCount);
			int t = hand[0];
			hand[0] = other.cards[j];
			other.cards[j] = t;
			// The other seat's hand changed in place, so it is re-sorted.
			setHand(indexOf(other), other.cards);
			break;
		case 7:
			// 随机得到三张已出的牌
			for (int i = 0; i < 3 && piled > 0; i++) {
				int r = Renderer.random(piled);
				hand = add(hand, pile[r]);
				pile[r] = pile[--piled];
			}
			break;
		case 8:
			// 炸掉桌上的牌, 只有火箭能管
			lastPlayCards = new int[0];
			lastPlaySeat = 0;
			lastKind = ITEM * 1000;
			next();
			break;
		}
		// Re-sorts and stores the hand; for prop 8 the hand is unchanged.
		setHand(0, hand);
		cursor = 0;
		clearSelection();
	}

	/** 炸弹道具: 其他人说第kind类的话 */
	public final void othersReact(int kind) {
		for (int i = 1; i < playerCount; i++) {
			players[i].react(kind);
		}
	}

	private int indexOf(CardPlayer p) {
		int i = 0;
		// p must be one of the four seats.
		while (players[i] != p) {
			i++;
		}
		return i;
	}

	private static int[] add(int[] hand, int card) {
		int[] more = new int[hand.length + 1];
		System.arraycopy(hand, 0, more, 0, hand.length);
		more[hand.length] = card;
		return more;
	}

	/** 手牌排序后放回 */
	private void setHand(int seat, int[] hand) {
		boolean four = playerMode == 2;
		for (int i = 1; i < hand.length; i++) {
			// Insertion sort keyed by value*200 + id: value first, and the card id breaks ties,
			// since ids never reach 200.
			for (int j = i; j > 0 && value(hand[j], four) * 200 + hand[j] < value(hand[j - 1], four) * 200 + hand[j - 1]; j--) {
				int t = hand[j];
				hand[j] = hand[j - 1];
				hand[j - 1] = t;
			}
		}
		// The seat takes the new array as is, with handCount equal to its length.
		players[seat].cards = hand;
		players[seat].handCount = hand.length;
	}

	/** 叫分 (不高于当前的算不叫) */
	private void bid(int seat, int score) {
		// A bid no higher than the current one still counts in bids, as a pass.
		if (score > baseScore) {
			baseScore = score;
			bidder = seat;
			if (score < 3) {
				// Choices left are no bid plus the scores above: after a bid of 1, that is 3
				// choices (no bid, 2, 3).
				bidChoices = 4 - score;
				cursor = 0;
			}
		}
		bids++;
		next();
	}

	/** 出牌 */
	private void play(int seat, int[] cards) {
		boolean four = playerMode == 2;
		int code = evaluate(cards, four);
		CardPlayer p = players[seat];
		// Keeps every hand card not in the play; card ids are unique, so each played card removes
		// exactly one.
		int[] hand = new int[p.handCount - cards.length];
		for (int i = 0, n = 0; i < p.handCount; i++) {
			boolean out = false;
			for (int j = 0; j < cards.length; j++) {
				out |= p.cards[i] == cards[j];
			}
			if (!out) {
				hand[n++] = p.cards[i];
			}
		}
		setHand(seat, hand);
		for (int j = 0; j < cards.length; j++) {
			pile[piled++] = cards[j];
		}
		if (seat == 0) {
			playerPlayed += cards.length;
			clearSelection();
			cursor = 0;
		}
		// Only bombs that double count change multiple.
		if (doubles(code, four)) {
			multiple *= 2;
		}
		// Kinds from BOMB up (bombs and rockets) show the banner.
		if (code / 1000 >= BOMB) {
			showBanner = true;
			if (seat != 0) {
				p.react(3);
			}
		}
		lastPlayCards = cards;
		lastPlaySeat = seat;
		lastKind = code;
		// An emptied hand ends the round with no turn change; checkRound then settles.
		if (hand.length == 0) {
			gameOver = true;
			locked = true;
			if (seat != 0) {
				p.react(4);
			}
		} else {
			next();
		}
	}

	/** 轮到下一家; 别人都不要时桌面清空, 由出牌的人再出 */
	private void next() {
		currentPlayer = nextPlayer(currentPlayer);
		// Everyone else passed: the table is cleared so the last player leads freely.
		if (currentPlayer == lastPlaySeat) {
			lastPlaySeat = -1;
			lastPlayCards = null;
			lastKind = 0;
		}
		locked = true;
		// The pause is 9, 6 or 3 ticks for speed levels 0, 1 and 2.
		animTicks = 3 * (3 - canvas.speedLevel);
	}

	/** 牌点: 0..12 是 3..2, 13 小王, 14 大王 */
	static int value(int id, boolean four) {
		// Four players: ids 1 and 2 share face j = 0. Three players: ids 1..52 give j/4 = 0..12,
		// and ids 53 and 54 give 13 and 14.
		int j = four ? (id - 1) / 2 : id - 1;
		return j < 52 ? j / 4 : 13 + j % 2;
	}

	static int[] counts(int[] cards, boolean four) {
		// Counts indexed by value 0..14.
		int[] cnt = new int[15];
		for (int i = 0; i < cards.length; i++) {
			cnt[value(cards[i], four)]++;
		}
		return cnt;
	}

	// k of each value from v on, for len values, none above A
	private static boolean run(int[] cnt, int v, int len, int k) {
		for (int i = v; i < v + len; i++) {
			// Runs stop at A (11), so 2s and jokers never join a straight, pair run or plane.
			if (i > 11 || cnt[i] < k) {
				return false;
			}
		}
		return true;
	}

	/** 牌型 (帮助里三人和四人的牌型), 不合法为0 */
	static int evaluate(int[] cards, boolean four) {
		int n = cards.length;
		int[] cnt = counts(cards, four);
		int lo = -1, top = 0, distinct = 0;
		// Scanning down leaves lo at the lowest value present and top at a value with the largest
		// count.
		for (int v = 14; v >= 0; v--) {
			if (cnt[v] > 0) {
				lo = v;
				distinct++;
			}
			if (cnt[v] > cnt[top]) {
				top = v;
			}
		}
		int n20 = n * 20;
		// A rocket is both jokers with three players and all four jokers with four.
		if (four ? n == 4 && cnt[13] == 2 && cnt[14] == 2 : n == 2 && cnt[13] == 1 && cnt[14] == 1) {
			return ROCKET * 1000 + n20 + 14;
		}
		if (distinct == 1) {
			// One to three equal cards: the kind equals the count. Three 7s (value 4) give 3000 +
			// 60 + 4 = 3064.
			if (n <= 3) {
				return n * 1000 + n20 + lo;
			}
			// Four or more equal cards are a bomb, except jokers.
			return lo < 13 ? BOMB * 1000 + n20 + lo : 0;
		}
		// A triple plus one card (three players only) or plus a pair; five cards of two values
		// with a triple leave a pair.
		if (distinct == 2 && cnt[top] == 3 && (n == 4 && !four || n == 5)) {
			return (n == 4 ? TRIPLE1 : TRIPLE2) * 1000 + n20 + top;
		}
		// A straight is five or more distinct consecutive values, ranked by its lowest.
		if (n >= 5 && distinct == n && run(cnt, lo, n, 1)) {
			return STRAIGHT * 1000 + n20 + lo;
		}
		// Three or more consecutive pairs.
		if (n >= 6 && distinct * 2 == n && run(cnt, lo, distinct, 2)) {
			return PAIRS * 1000 + n20 + lo;
		}
		// A plane is two consecutive triples, coded by the lower one. Six cards stand alone; eight
		// take any two cards; ten need every leftover count even.
		for (int v = 0; v < 11 && (n == 6 || n == 8 || n == 10); v++) {
			if (run(cnt, v, 2, 3)) {
				cnt[v] -= 3;
				cnt[v + 1] -= 3;
				boolean pairs = true;
				for (int w = 0; w < 15; w++) {
					pairs &= cnt[w] % 2 == 0;
				}
				if (n < 10 || pairs) {
					return PLANE * 1000 + n20 + v;
				}
				// Restores the counts before trying the next start.
				cnt[v] += 3;
				cnt[v + 1] += 3;
			}
		}
		return 0;
	}

	/** a 能否压过桌上的 b (b为0是首出) */
	static boolean beats(int a, int b) {
		int ka = a / 1000, kb = b / 1000;
		// Leading: any legal hand is allowed.
		if (b == 0) {
			return a > 0;
		}
		// Against bombs, a higher kind wins; within a kind the larger code wins. A four-card bomb
		// of 2s, 9092, loses to a five-card bomb of 3s, 9100.
		if (ka >= BOMB || kb >= BOMB) {
			return ka > kb || ka == kb && a > b;
		}
		// a/20 equals kind*50 + count, so only the same kind with the same count compares, and
		// then by value.
		return a / 20 == b / 20 && a > b;
	}

	/** 算倍分的炸弹: 三人时火箭和炸弹, 四人时火箭和六张以上的炸弹 */
	static boolean doubles(int code, boolean four) {
		int k = code / 1000;
		// With four players, bombs of fewer than six cards do not double; code%1000/20 is the card
		// count.
		return k == ROCKET || k == BOMB && (!four || code % 1000 / 20 >= 6);
	}

	// appends k cards of value v to out from at, returns the new end
	private static int take(int[] hand, boolean four, int v, int k, int[] out, int at) {
		// Takes the first k matching cards in hand order; callers check beforehand that enough
		// exist.
		for (int i = 0; i < hand.length && k > 0; i++) {
			if (value(hand[i], four) == v) {
				out[at++] = hand[i];
				k--;
			}
		}
		return at;
	}

	/** 能压过 target 的最小的牌, 首出(target 0)时出整手或最小的一组; 没有为 null */
	static int[] find(int[] hand, int target, boolean four) {
		int[] cnt = counts(hand, four);
		// Splits the code back into kind, card count and value.
		int kind = target / 1000, n = target % 1000 / 20, rank = target % 20;
		int[] out = new int[hand.length];
		int at = 0;
		// Leading: the whole hand if it is one legal play, otherwise the lowest group.
		if (target == 0) {
			if (evaluate(hand, four) > 0) {
				return hand;
			}
			int v = 0;
			// Skips values held four or more times to keep bombs; if every value is skipped, it
			// falls back to the lowest card's value.
			while (cnt[v] == 0 || cnt[v] >= 4 && v < 13) {
				if (++v == 15) {
					v = value(hand[0], four);
					break;
				}
			}
			at = take(hand, four, v, cnt[v], out, 0);
			// A triple tries to add singles, then pairs (pairs only with four players); at == 3
			// stops the search once anything is added.
			if (cnt[v] == 3) {
				for (int k = four ? 2 : 1; k <= 2 && at == 3; k++) {
					for (int w = 0; w < 13 && at == 3; w++) {
						if (w != v && cnt[w] == k) {
							at = take(hand, four, w, k, out, at);
						}
					}
				}
			}
		} else if (kind <= TRIPLE) {
			for (int v = rank + 1; v < 15 && at == 0; v++) {
				// cnt < 4 keeps bombs from being split for small plays.
				if (cnt[v] >= kind && cnt[v] < 4) {
					at = take(hand, four, v, kind, out, 0);
				}
			}
		} else if (kind <= TRIPLE2) {
			for (int v = rank + 1; v < 13 && at == 0; v++) {
				if (cnt[v] == 3) {
					for (int w = 0; w < 15 && at == 0; w++) {
						// kind - 3 is the attachment size: 1 for TRIPLE1, 2 for TRIPLE2.
						if (w != v && cnt[w] >= kind - 3 && cnt[w] < 4) {
							// The triple is written at 0..2 and the attachment right after it.
							at = take(hand, four, w, kind - 3, out, take(hand, four, v, 3, out, 0));
						}
					}
				}
			}
		} else if (kind <= PLANE) {
			// Distinct values in the run: n for a straight, n/2 for pairs, 2 for a plane. k = kind
			// - 5 gives 1, 2 or 3 cards per value.
			int len = kind == STRAIGHT ? n : kind == PAIRS ? n / 2 : 2;
			int k = kind - 5, v = rank + 1;
			// v + len <= 12 keeps the run's top value at A.
			while (v + len <= 12 && !run(cnt, v, len, k)) {
				v++;
			}
			for (int i = v; i < v + len && v + len <= 12; i++) {
				at = take(hand, four, i, k, out, at);
			}
			// wings: two singles or two pairs of other values
			int wing = kind == PLANE ? (n - 6) / 2 : 0;
			for (int w = 0, got = 0; w < 15 && got < 2 && wing > 0 && at > 0; w++) {
				if (w != v && w != v + 1 && cnt[w] >= wing) {
					at = take(hand, four, w, wing, out, at);
					got++;
				}
			}
		}
		if (at > 0) {
			int[] play = new int[at];
			System.arraycopy(out, 0, play, 0, at);
			// Re-evaluates the candidate, so a mix that forms no legal hand or does not win falls
			// through to bombs.
			if (beats(evaluate(play, four), target)) {
				return play;
			}
		}
		// bombs, smallest first, then the rocket
		for (int s = 4; s <= 8; s++) {
			for (int v = 0; v < 13; v++) {
				if (cnt[v] >= s && beats(BOMB * 1000 + s * 20 + v, target)) {
					int[] play = new int[s];
					take(hand, four, v, s, play, 0);
					return play;
				}
			}
		}
		if (four ? cnt[13] == 2 && cnt[14] == 2 : cnt[13] + cnt[14] == 2) {
			if (beats(ROCKET * 1000, target)) {
				int[] play = new int[four ? 4 : 2];
				// Small jokers fill the first half of the play and big jokers the second.
				take(hand, four, 14, play.length / 2, play, take(hand, four, 13, play.length / 2, play, 0));
				return play;
			}
		}
		return null;
	}

	/** 电脑叫分: 王, 2, A 和炸弹越多叫得越高 */
	static int bidFor(int[] hand, boolean four) {
		int[] cnt = counts(hand, four);
		// Big joker 4, small joker 3, each 2 counts 2, each A 1, each bomb +3. Big joker, two 2s
		// and an A: 4 + 4 + 1 = 9, a bid of 2.
		int s = cnt[14] * 4 + cnt[13] * 3 + cnt[12] * 2 + cnt[11];
		for (int v = 0; v < 13; v++) {
			if (cnt[v] >= 4) {
				s += 3;
			}
		}
		if (four) {
			s /= 2;
		}
		return s >= 12 ? 3 : s >= 9 ? 2 : s >= 6 ? 1 : 0;
	}
}
