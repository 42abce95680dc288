package unnamed;

/** 牌桌上的一个座位 (skeleton: filled by the card game issue) */
public final class CardPlayer {
	/** 角色 0..5 */
	public int id;
	public int[] cards;
	public int handCount;
	public int dealtCount;
	public int role;
	public int rounds;
	public int attack;
	public int defense;
	public int score;
	/** 气泡文字, '&'处换行 */
	public String caption;
	public Sprites sprite;

	public final void react(int kind) {
	}

	public final void update() {
	}
}
