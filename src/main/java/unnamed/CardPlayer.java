package unnamed;

/** 牌桌上的一个座位 */
public final class CardPlayer {
	/** 角色 0..5 */
	public int id;
	/** 手牌, 从小到大 */
	public int[] cards;
	public int handCount;
	/** 发牌阶段已发到的张数 */
	public int dealtCount;
	/** 本局结果: 0赢 1输 */
	public int result;
	/** 玩家一方赢了为0 */
	public int roundResult;
	/** 本局得失分 */
	public int scoreChange;
	/** 结算后的积分 */
	public int resultScore;
	/** 积分 */
	public int score;
	/** 气泡文字, '&'处换行 */
	public String caption;
	public Sprites sprite;
	// ticks the caption stays
	private int captionTicks;

	/** 说一句第kind类的话 */
	public final void react(int kind) {
		String[] lines = DoudizhuCanvas.dialogueLines[id][kind];
		caption = lines[Renderer.random(lines.length)];
		captionTicks = 20;
	}

	/** 气泡计时 */
	public final void update() {
		if (caption != null && --captionTicks <= 0) {
			caption = null;
		}
	}
}
