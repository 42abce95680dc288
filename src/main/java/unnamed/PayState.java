package unnamed;

/** 激活状态和关于界面的文字 */
public final class PayState {
	/** 剧情已激活 */
	public static boolean storyActive;
	/** 挑战模式已激活 */
	public static boolean challengeActive;
	/** 关于界面 */
	public static String[] texts = {"\u6597\u5730\u4e3b", "\u7248\u672c 1.0",
			"\u65b9\u5411\u952e\u79fb\u52a8,\u4e2d\u95f4\u952e\u786e\u5b9a,\u53f3\u8f6f\u952e\u8fd4\u56de"};
}
