package unnamed;

/** 斗地主牌局 (skeleton: filled by the card game issue) */
public final class KeyState {
	/** 游戏状态 */
	public static byte state;
	public static boolean skipHeld;

	public byte phase;
	public int gameMode;
	public int difficulty = 1;
	public int playerMode;
	public int playerCount = 3;
	public CardPlayer[] players;
	public int currentPlayer;
	public int lordSeat = -1;
	public int[] bottomCards = new int[0];
	public int lastPlaySeat = -1;
	public int[] lastPlayCards;
	public int cursor;
	public boolean[] selected;
	public int heldKey;
	public int action;
	public boolean locked;
	public boolean busy;
	public boolean ready;
	public boolean gameOver;
	public int stepCount;
	public int chatTimer;
	public int frameCounter;
	public int animTicks;
	public int partySize;
	public boolean showBanner;
	public int baseScore;
	public int multiple = 1;
	public int cash;
	public int unitValue;
	private DoudizhuCanvas canvas;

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
	}

	public final int nextPlayer(int seat) {
		return (seat + 1) % playerCount;
	}

	public final void processTurn() {
	}

	public final void processPlay() {
	}

	public final void checkRound() {
	}

	public final void tickRound() {
	}

	public final void tick() {
	}

	public final void refresh() {
	}

	public final void deselect(byte seat) {
	}

	public final void clearSelection() {
	}

	public final void setCurrent(int[] cards) {
	}

	public final void restart() {
	}

	public final void setActive(boolean use) {
	}

	public final boolean canAfford(byte item) {
		return false;
	}

	public final void applyProp(int item) {
	}

	public final void applyItem(int kind) {
	}
}
