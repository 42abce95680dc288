/*
 * Runs a 240x320 card game on one GameCanvas, with a single instance that getInstance hands to
 * other classes once the constructor has set it. The constructor starts a thread whose run loop
 * works on a fixed frame of about 100 ms. Each frame it passes the pending key to SceneManager or
 * the pause screen, advances the logic chosen by KeyState.state and gameState.phase, repaints, and
 * steps the screen shake. paint first shows the back buffer built on the previous call, then
 * rebuilds it with the splash, the purchase overlay, the pause text, the current scene or the
 * intro logo. The same object also holds the shared images, runs a 3x3 sliding puzzle, reads
 * dialogue resources, saves progress to a RecordStore and routes purchases through PayScreen.
 */
package unnamed;

import game.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class DoudizhuCanvas extends GameCanvas implements Runnable {
	private Image backBuffer;//缓冲屏幕
	private Graphics backGraphics;//缓冲Graphics

	/**
	 * Last pressed key, stored as an absolute value. run clears it after handling it, unless a
	 * newer press replaced it while it was being handled.
	 */
	public int keyCode;
	/**
	 * Set by keyReleased and cleared at the end of every loop pass in run, so it only lives for
	 * one frame.
	 */
	public int releasedKey;
	/**
	 * Built once in the constructor and then shared by every phase, the drawing methods and the
	 * turn logic.
	 */
	public KeyState gameState;
	private Image elseArrowImage;
	public Image cardBackImage;//卡牌背面图像
	private Image wordImage;
	private Image uiLordImage;
	public Image numberImage;
	private Image multipleImage;
	public Image resultNumberImage;
	public boolean dirty = false;
	//道具个数初始值
	public int[] propCounts = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/** 道具标志 */
	public byte[] propFlags;
	// 道具价格
	public byte[] propPrices = new byte[] {5, 5, 5, 5, 5, 5, 30, 40, 50 };
	/** 用于存当前金币数 */
	public int coins;
	/**
	 * When true, phase 1 moves straight to phase 2 without dealing cards one at a time.
	 */
	public boolean skipDealing;
	public byte mode;
	/**
	 * Cleared on every state 3 tick while isRestored is true.
	 */
	public boolean hasSelection;
	/**
	 * One entry per level, each 1 or 2, in the same coding as gameState.playerMode, where 2 adds a
	 * fourth seat.
	 */
	public byte[] levelPlayerModes;
	public int[][] levelOpponents;
	/**
	 * Starts at -1 in the constructor.
	 */
	public byte propInUse;
	/** 道具说明 */
	public static String[] propDescriptions = {"\u5f00\u5c40\u524d\u63d0\u793a\u4f7f\u7528,\u5f3a\u5236\u4efb\u547d\u81ea\u5df1\u53eb\u5730\u4e3b.",
			"\u5c40\u4e2d\u4f7f\u7528,\u672c\u6b21\u6bd4\u8d5b\u4e0d\u7b97\u5206.",
			"\u5c40\u4e2d\u4f7f\u7528,\u672c\u6b21\u6bd4\u8d5b\u7b97\u53cc\u500d\u5206.",
			"\u4ece\u5927\u5bb6\u7684\u5df2\u7528\u724c\u4e2d\u53d6\u56de\u4e00\u5f20\u975e\u82b1\u8272\u724c.",
			"\u968f\u673a\u4e22\u6389\u4e09\u5f20\u724c,\u624b\u724c\u5c11\u4e8e6\u4e0d\u53ef\u7528.",
			"\u7528\u6700\u5c0f\u7684\u724c,\u968f\u673a\u4ea4\u6362\u5176\u4ed6\u4eba\u4e00\u5f20\u724c.",
			"\u6bd4\u8d5b\u5e95\u5206*10,\u624b\u724c\u5c0f\u4e8e15\u4e0d\u53ef\u7528.",
			"\u5f97\u5230\u968f\u673a\u4e09\u5f20\u724c,\u5df2\u51fa\u4e09\u5f20\u724c\u540e\u53ef\u7528.",
			"\u70b8\u6389\u706b\u7bad\u4e4b\u5916\u7684\u4efb\u4f55\u724c\u578b,\u4e0d\u8ba1\u500d\u5206."};
	/** 各个角色说的对话,'&'处换行 */
	public static String[][][] dialogueLines = {{{"\u90fd\u5feb\u7b49\u75c5&\u4e86", "\u5feb\u5929&\u9ed1\u4e86"},
			{"\u6211\u51fa&\u8fd9\u5f20", "\u6162\u6162&\u6765"}, {"\u8fd9\u4e48&\u5927", "\u600e\u4e48&\u8981\u554a"},
			{"\u70b8\u53bb&\u533b\u9662", "\u7ed9\u4f60\u6253\u4e2a&\u9488"},
			{"\u5475\u5475\uff0c\u6211\u662f\u767d&\u8863\u5929\u4f7f!", "\u4e0d\u8981\u8ba4\u8f93\u54e6&,\u518d\u6765"},
			{"\u6551\u62a4\u8f66\u6765&\u55bd", "\u628a\u4f60\u6574\u6210&\u5185\u4f24"}},
			{{"\u5feb\u70b9", "\u8001\u5a18\u6ca1\u7a7a&\u8ddf\u4f60\u8017\u7740"},
			{"\u7a77\u5c0f\u5b50,&\u63a5\u554a", "\u518d\u6709\u9b44\u529b&\u4e00\u70b9"},
			{"\u4fdd\u7559&\u5b9e\u529b", "\u4e0d\u8d56&\u561b"}, {"\u8ba4\u8f93&\u5427!", "\u56de\u8001&\u5bb6\u5427"},
			{"\u4f60\u8fd8\u6562\u6765&\u5417?", "\u4eca\u591c\u4f5c\u68a6&\u4e5f\u4f1a\u7b11"},
			{"\u70c8\u7130&\u7ea2\u5507", "\u7528\u94b1\u7838\u6b7b&\u4f60"}},
			{{"\u6211\u4e00\u5206\u949f\u53ef\u662f&\u51e0\u5341\u5757\u4e0a\u4e0b",
			"\u65f6\u95f4\u5c31\u662f&\u91d1\u94b1"},
			{"\u770b\u4f60\u600e\u4e48&\u6536\u573a", "\u5148\u6765&\u4e00\u624b"},
			{"\u53ef\u6076&!\u8fc7", "\u771f\u5934&\u75bc"},
			{"\u5c31\u8fd9\u70b9\u80fd&\u8010?", "\u6263\u4f60&\u5de5\u8d44"},
			{"\u94b1\u90fd\u662f\u6211&\u7684", "\u597d\u7684\u5f00\u59cb\u662f\u6210&\u529f\u7684\u4e00\u534a"},
			{"\u4f60\u6295\u964d&\u5427", "\u8fd8\u6ca1\u6709\u5b66&\u4e56\u5417"}},
			{{"\u4e3b\u4eba,\u5feb&\u70b9\u561b", "\u4e3b\u4eba,\u8981&\u6211\u5e2e\u4f60\u5417"},
			{"\u4e3b\u4eba,\u5c0f&\u5fc3\u55bd", "\u4e3b\u4eba\uff0c\u6211\u4e0d\u4f1a&\u653e\u6c34\u7684"},
			{"\u4e3b\u4eba&~~", "\u8ba9\u8ba9&\u5c0f\u8339"},
			{"\u4e3b\u4eba,\u4e0d&\u884c\u4e86\u5427", "\u4e3b\u4eba,\u4e0d&\u597d\u610f\u601d\u554a"},
			{"\u4e3b\u4eba\u6700\u597d&\u4e86", "\u4e3b\u4eba,\u52a0&\u6cb9\u54e6"},
			{"\u4e3b\u4eba,\u4e0d&\u8981\u602a\u6211\u54e6", "\u4e3b\u4eba,\u6211&\u662f\u88ab\u903c\u7684"}},
			{{"\u5927\u54e5\u54e5,\u4f60\u662f&\u5c0f\u4e4c\u9f9f", "\u8717\u725b&\u8717\u725b"},
			{"\u5c31\u51b3\u5b9a\u662f&\u4f60\u4e86", "\u563f\u54bb&\u563f\u54bb"},
			{"5555~,&\u8981\u4e0d\u5230", "\u5927\u54e5\u54e5~,&\u624b\u4e0b\u7559\u60c5"},
			{"\u5927\u54e5\u54e5,&\u63a5\u62db\u5427", "\u628a\u4f60\u70b8\u6210&\u975e\u6d32\u4eba"},
			{"\u54c8\u54c8&\u54c8\u54c8", "\u8f7b\u677e&\u83b7\u80dc"},
			{"\u6bd4\u8d5b\u624d\u521a&\u521a\u5f00\u59cb\u5462", "\u5475\u5475\uff0c\u770b&\u4f60\u600e\u4e48\u529e?"}},
			{{"\u98de\u673a\u90fd\u8d77&\u98de\u4e86", "\u5148\u8865&\u4e2a\u89c9"},
			{"\u770b\u724c", "\u55ef~\u51fa\u8fd9&\u4e2a\u597d\u4e86"},
			{"\u8ba8\u538c", "\u8ba9\u4eba\u5bb6\u4e00&\u4e0b\u5566"},
			{"\u8ba9\u4f60\u4f53\u9a8c&\u5750\u98de\u673a", "\u770b\u62db"},
			{"\u9ad8\u624b&\u5bc2\u5bde", "\u6ca1\u6709&\u60ac\u5ff5"},
			{"\u5760\u673a\u5566", "\u770b,\u7070\u673a&~~~"}}};
	/** 角色介绍 */
	public static String[] characterIntros = {"\u96ea\u513f,\u5e74\u9f84\u4fdd\u5bc6.\u62a4\u58eb,\u4f53\u8d34,\u6e29\u67d4.",
			"\u51cc\u4e3d,\u5e74\u9f84\u4fdd\u5bc6.\u6210\u529f\u5973\u6027,\u9ad8\u50b2,\u51b7\u8273.",
			"\u65b9\u831c, 22\u5c81.\u6210\u719f,\u505a\u4e8b\u4e95\u4e95\u6709\u6761.",
			"\u5a49\u8339,19\u5c81.\u4e56\u5de7\u53ef\u7231,\u542c\u4e3b\u4eba\u8bdd.",
			"\u5c0f\u8bfa,15\u5c81.\u6d3b\u6cfc\u5f00\u6717,\u559c\u6b22\u73a9\u95f9.",
			"\u96c5\u6db5,\u4eca\u5e7421\u5c81.\u5929\u4f7f\u8138\u86cb,\u9b54\u9b3c\u8eab\u6750.",
			"\u7cfb\u7edf\u968f\u673a\u6311\u9009\u4e09\u4f4d\u7f8e\u5973\u8fdb\u884c\u6597\u5730\u4e3b."};
	/**
	 * While true, state 3 skips tickRound, and showNotify does not force phase 8 on resume.
	 */
	public boolean isRestored;
	/**
	 * Counts frames since a direction key went down. moveCursor repeats only once it passes 4.
	 */
	private byte idleCounter;
	/** 剩余发牌次数 */
	public int dealRemaining;
	/** 当前发牌的玩家 */
	public int dealPlayer;
	/**
	 * Pixel offsets into the multiplier digit strip, one per digit, where each digit is 14 px
	 * tall.
	 */
	public int[] scrollOffsets;
	// 需不需要重新计算倍数滚动的位置
	public boolean needsScrollInit;
	/**
	 * Drawing offset for the back buffer, set by updateShake and zero when no shake is running.
	 */
	public int shakeX;
	public int shakeY;
	public boolean shaking;
	/**
	 * Frames left in the current shake. startShake sets it to 8.
	 */
	public int shakeTicks;
	public int shakeAmount;
	/** 是否使用动画 */
	public boolean animating;
	/**
	 * Horizontal shift toward the current player, kept between -20 and 20 in steps of 5. The
	 * drawing code doubles it.
	 */
	public int slideOffset;
	/**
	 * Puzzle grid indexed [column][row], holding a permutation of 0..8 in which 8 is the blank
	 * cell.
	 */
	public int[][] board;
	/**
	 * Column and row of the blank cell, kept in step with board by shuffleBoard and
	 * handleDirection.
	 */
	public int blankCol;
	public int blankRow;
	/**
	 * Both tile sizes are 69 px, from 207 / 3. drawJigsaw uses tileHeight for x and tileWidth for
	 * y, which only works because they are equal.
	 */
	public int tileHeight;
	public int tileWidth;
	public boolean solved;
	/**
	 * Slides since the last shuffle, capped at 999.
	 */
	public int moveCount;
	public Image jigsawNumImage;
	/**
	 * When true, phases 4 and 5 run the challenge countdown. A successful challenge purchase sets
	 * it.
	 */
	public boolean keyHeld;
	/**
	 * Seconds-like units left in a challenge turn. Phase 5 decrements it once per 1200 ms.
	 */
	public int countdown;
	/** 挑战模式时间限制 */
	public final int[] timeLimits;
	/** 挑战模式各关的人数: 1三人 2四人 */
	public final byte[] challengePlayerModes;
	/**
	 * Index into timeLimits that chooses the countdown length loaded in phase 4.
	 */
	public int timeIndex;
	public int speedLevel;
	/**
	 * Time of the latest countdown tick and of the last decrement. Their difference decides when
	 * countdown drops.
	 */
	public long lastTickTime;
	public long lastCountTime;
	public Image challengeTimeImage;
	public Image challengeWordImage;
	public Image[] effectImages;
	public EffectPlayer effectPlayer;
	public int currentLevel;
	/**
	 * Three slots, all -1 after construction.
	 */
	public int[] opponentSlots;
	public Image npcResultImage;
	public Image playerResultImage;
	public Image resultNameImage;
	public Image leftCardNumImage;
	public Image leftCardWordImage;
	/**
	 * Parallel to placeBackgrounds: the same index picks a place image and its back image.
	 */
	public String[] placeNames;
	public String[] placeBackgrounds;
	public Image placeImage;
	public Image placeBackImage;
	/**
	 * Place chosen in gameMode 2. loadPlaceImages reloads only when it differs from
	 * lastPlaceIndex.
	 */
	public byte placeIndex;
	public byte lastPlaceIndex;
	public Image dialogSmallImage;
	public Image dialogMidImage;
	public Image dialogBigImage;
	public Image scoreNumImage;
	public Image propNumImage;
	public Image cardRoundImage;
	public Image cardNumberImage;
	public Image suitImage;
	public Image cardFaceImage;
	public Image jigsawImage;
	public static String[] photoNames;
	public static String[] helpTexts;
	public static String[] gameTips;
	public static String[] aboutTexts;
	public int photoCount;
	public int challengeWins;
	public int drawCount;
	/** 挑战模式的等级 */
	public int challengeLevel;
	public Image storyTextImage;
	public int storyLevel;
	/**
	 * One row per line of the last dialogue file, each row being the pieces returned by
	 * splitDialog.
	 */
	public String[][] dialogLines;
	/**
	 * Position inside dialogLines. loadDialog resets both to 0.
	 */
	public int dialogIndex;
	public int dialogPart;
	/**
	 * Fixed tables filled in the static block: eight rows of place numbers, eight pairs, and nine
	 * rows of four.
	 */
	public static final int[][] levelPlaces;
	public static int[][] walkStarts;
	public static int[][] offsetTable;
	public Image levelImage;
	public Image secondLevelImage;
	public Image loadingImage;
	public Image loadingTextImage;
	/**
	 * Counts how often phase 6 reached the end of its step cycle. The first time triggers
	 * reactions and the ninth leaves the round.
	 */
	public int endWaits;
	public boolean introDone;
	public static Settings settings;
	/**
	 * Both logo fields load the same "logo2" resource. paint uses the first for intro frames 0 to
	 * 19 and the second after that.
	 */
	public Image logoImage;
	public Image logoImageFull;
	/**
	 * Set by hideNotify. While true, run does not handle keys and updateGame does nothing.
	 */
	public static boolean paused;
	/**
	 * State to return to when the pause screen, state 28, is left with key 5.
	 */
	public static byte savedState;
	public int levelEntered;
	/**
	 * Set at the end of construction and read by getInstance.
	 */
	private static DoudizhuCanvas instance;
	public boolean soundEnabled;
	public boolean showMemory;
	/** 主线程 */
	public static Thread gameThread;
	public static int[] cardOrder;// 初始牌序
	public static Sprites layoutData;
	/**
	 * Counts intro frames drawn by paint. The value -1 makes the next paint reload the logo image.
	 */
	public static int introFrame;
	public static boolean introReset;
	/**
	 * Two digits of gameState.multiple, rebuilt on each drawScore call.
	 */
	public static int[] scoreDigits;
	/**
	 * Drawn by drawTransition. While inTransition is true, run drops key presses and updateGame
	 * does nothing.
	 */
	private byte transitionType;
	private boolean inTransition;
	private boolean transitionReverse;
	private int transitionTileW;
	private int transitionTileH;
	private int transitionStepW;
	private int transitionStepH;
	private int transitionProgress;
	public static Image splashImage;
	public static Image coverImage;
	/**
	 * Frames drawn by drawSplash. After 40 of them advanceSplash ends the splash.
	 */
	public static int splashFrames;
	public static boolean splashDone;
	/**
	 * While true, keys go only to the KeyInput mask, and the loop and paint serve PayScreen
	 * instead of the game.
	 */
	public static boolean overlayActive;
	/**
	 * Purchase in progress: 0 for the story, 1 for challenge mode, -1 for a plain message.
	 */
	public static int overlayAction;
	/**
	 * When false and no overlay is shown, presses still reach keyCode but skip the KeyInput mask.
	 */
	public static boolean keysEnabled;
	/**
	 * Saved and loaded with the rest of the progress record.
	 */
	public static boolean hasSaved;
	/** 挑战模式已开启的关数 */
	public int unlockedLevels = 1;
	public Image bgImage;
	public boolean inputLocked;

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Photo resource names used by the album and puzzle screens.
		photoNames = new String[] { "3_1", "5_1", "4_1", "2_1", "1_1", "6_1" };
		helpTexts = new String[]{"\u6309\u952e\u64cd\u4f5c:",
				"\u83dc\u5355\u4e2d\u65b9\u5411\u952e:\u79fb\u52a8\u9009\u9879,\u4e2d\u95f4\u65b9\u5411\u952e:\u786e\u5b9a,\u5de6\u8f6f\u952e\u786e\u5b9a,\u53f3\u8f6f\u952e\u8fd4\u56de.",
				"\u5feb\u901f\u6e38\u620f\u9009\u62e9\u5bf9\u624b\u65f6,\u4e2d\u95f4\u952e\u53ea\u80fd\u8fdb\u884c\u5bf9\u624b\u9009\u62e9,\u9009\u62e9\u597d\u5bf9\u624b\u540e\u6309\u5de6\u8f6f\u952e\u8fdb\u5165\u6e38\u620f",
				"\u6e38\u620f\u64cd\u4f5c:",
				"4\u548c6\u952e\u79fb\u52a8\u5149\u6807,2\u952e\u9009\u724c,5\u952e\u51fa\u724c,\u5de6\u8f6f\u952e\u8c03\u51fa\u83dc\u5355,\u53f3\u8f6f\u952e\u4e0d\u51fa,0\u952e\u63d0\u793a\u51fa\u724c",
				"\u7279\u6b8a\u9053\u5177\u6e38\u620f\u4e2d\u6709\u4e09\u79cd\u6548\u679c\u5f3a\u5927\u4ef7\u683c\u6602\u8d35\u7684\u9ad8\u7ea7\u9053\u5177",
				"\u6bcf\u79cd\u9053\u5177\u6bcf\u5c40\u53ea\u80fd\u4f7f\u7528\u4e00\u6b21",
				"\u9053\u5177\u5929\u4e0b\u65e0\u53cc\u5a01\u529b\u65e0\u6bd4,\u4f46\u662f\u5374\u4e0d\u4f1a\u4f7f\u500d\u5206\u589e\u52a0",
				"\u5267\u60c5\u6a21\u5f0f\u6bcf\u901a\u8fc7\u4e00\u5173\u5c31\u53ef\u5f97\u5230\u4e00\u5f20\u7f8e\u5973\u7167\u7247",
				"\u7ee7\u7eed\u6e38\u620f\u53ea\u4fdd\u5b58\u5267\u60c5\u6a21\u5f0f\u7684\u5b58\u6863",
				"\u5f53\u7f8e\u5973\u7167\u7247\u5f00\u542f\u65f6,\u540c\u65f6\u5f00\u542f\u8be5\u7167\u7247\u7684\u62fc\u56fe\u6e38\u620f",
				"\u6311\u6218\u6a21\u5f0f\u5206\u4e3a\u516d\u5173,\u91c7\u53d6\u5faa\u5e8f\u6e10\u8fdb\u6a21\u5f0f\u8fdb\u884c\u6e38\u620f",
				"\u5c0f\u6e38\u620f-\u7f8e\u5973\u62fc\u56fe\u4f4d\u4e8e\u76f8\u518c\u4e2d",
				"\u5267\u60c5\u6a21\u5f0f\u53ef\u901a\u8fc7\u4e3b\u83dc\u5355\u7ee7\u7eed\u6e38\u620f\u8fdb\u884c\u8bfb\u6863",
				"\u5728\u4e09\u4eba\u6a21\u5f0f\u4e2d,\u706b\u7bad\u6216\u56db\u5f20\u724c\u4ee5\u4e0a\u7ec4\u6210\u7684\u70b8\u5f39\u5c31\u7b97\u500d\u5206",
				"\u5728\u56db\u4eba\u6a21\u5f0f\u4e2d,\u706b\u7bad\u6216\u516d\u5f20\u724c\u4ee5\u4e0a\u7ec4\u6210\u7684\u70b8\u5f39\u624d\u7b97\u500d\u5206",
				"\u6311\u6218\u6210\u529f\u6216\u8005\u5931\u8d25\uff0c\u79ef\u5206\u4f9d\u65e7\u4f1a\u6839\u636e\u80dc\u8d25\u8ba1\u7b97",
				"\u5728\u53d1\u724c\u65f6\u63095\u952e\u53ef\u5feb\u901f\u53d1\u724c",
				"\u4e09\u4eba\u6a21\u5f0f\u53ef\u7528\u724c\u578b", "\u5355\u53ea:\u4e00\u5f20\u724c",
				"\u5bf9\u5b50:\u4e24\u5f20\u70b9\u6570\u4e00\u6837\u7684\u724c",
				"\u4e09\u8fde\u5bf9:\u4e09\u5bf9\u70b9\u6570\u8fde\u7eed\u7684\u5bf9\u5b50",
				"\u4e09\u53ea:\u4e09\u5f20\u70b9\u6570\u4e00\u6837\u7684\u724c",
				"\u4e09\u5e26\u4e00:\u4e09\u53ea\u5e26\u4e00\u4e2a\u5355\u53ea",
				"\u4e09\u5e26\u4e8c:\u4e09\u53ea\u5e26\u4e00\u4e2a\u5bf9\u5b50",
				"\u53cc\u8fde\u4e09:\u4e24\u4e2a\u70b9\u6570\u8fde\u7eed\u7684\u4e09\u53ea\u6216\u8005\u4e09\u5e26\u4e00\u3001\u4e09\u5e26\u4e8c",
				"\u70b8\u5f39:\u56db\u5f20\u540c\u70b9\u7684\u724c",
				"\u987a\u5b50:5\u5f20\u4ee5\u4e0a\u70b9\u6570\u8fde\u7eed\u7684\u724c",
				"\u706b\u7bad:\u5927\u9b3c\u52a0\u5c0f\u9b3c", "\u56db\u4eba\u6a21\u5f0f\u53ef\u7528\u724c\u578b",
				"\u5355\u53ea:\u4e00\u5f20\u724c", "\u5bf9\u5b50:\u4e24\u5f20\u70b9\u6570\u4e00\u6837\u7684\u724c",
				"\u4e09\u8fde\u5bf9:\u4e09\u5bf9\u70b9\u6570\u8fde\u7eed\u7684\u5bf9\u5b50",
				"\u4e09\u53ea:\u4e09\u5f20\u70b9\u6570\u4e00\u6837\u7684\u724c",
				"\u4e09\u5e26\u4e8c:\u4e09\u53ea\u5e26\u4e00\u4e2a\u5bf9\u5b50",
				"\u53cc\u8fde\u4e09:\u4e24\u4e2a\u70b9\u6570\u8fde\u7eed\u7684\u4e09\u53ea\u6216\u8005\u4e09\u5e26\u4e00\u3001\u4e09\u5e26\u4e8c",
				"\u70b8\u5f39:\u56db\u5f20\u4ee5\u4e0a\u540c\u70b9\u7684\u724c",
				"\u987a\u5b50:5\u5f20\u4ee5\u4e0a\u70b9\u6570\u8fde\u7eed\u7684\u724c",
				"\u706b\u7bad:\u4e24\u53ea\u5927\u9b3c\u52a0\u4e24\u53ea\u5c0f\u9b3c"};
		gameTips = new String[]{"\u5267\u60c5\u6a21\u5f0f\u8fc7\u5173\u53ef\u83b7\u5f97\u7f8e\u5973\u76f8\u7247",
				"\u5c0f\u6e38\u620f-\u7f8e\u5973\u62fc\u56fe\u4f4d\u4e8e\u76f8\u518c\u4e2d",
				"\u6bcf\u79cd\u9053\u5177\u6bcf\u5c40\u53ea\u80fd\u4f7f\u7528\u4e00\u6b21",
				"\u9053\u5177\u5929\u4e0b\u65e0\u53cc\u5a01\u529b\u65e0\u6bd4,\u4f46\u662f\u5374\u4e0d\u4f1a\u4f7f\u500d\u5206\u589e\u52a0",
				"\u5728\u53d1\u724c\u65f6\u63095\u952e\u53ef\u5feb\u901f\u53d1\u724c",
				"\u7ee7\u7eed\u6e38\u620f\u53ea\u4fdd\u5b58\u5267\u60c5\u6a21\u5f0f\u7684\u5b58\u6863",
				"\u9053\u5177\u53ef\u5728\u79ef\u5206\u5546\u57ce\u8d2d\u4e70",
				"\u6b63\u786e\u4f7f\u7528\u9053\u5177\u751a\u81f3\u53ef\u4ee5\u53cd\u8d25\u4e3a\u80dc",
				"\u79ef\u5206\u4e3a\u8d1f\u65f6\u53ef\u901a\u8fc7\u6e05\u9664\u5b58\u6863\u6e05\u7a7a",
				"\u5267\u60c5\u6a21\u5f0f\u8fc7\u5173\u53ef\u5f00\u542f\u62fc\u56fe\u6e38\u620f",
				"\u5f53\u60a8\u4e0d\u51fa\u6ca1\u53cd\u5e94\u65f6,\u8bf7\u68c0\u67e5\u5f53\u524d\u662f\u5426\u662f\u60a8\u7684\u56de\u5408",
				"\u6e38\u620f\u4e2d0\u952e\u63d0\u793a\u51fa\u724c",
				"\u6311\u6218\u6a21\u5f0f\u5206\u4e3a\u516d\u5173,\u8ba9\u60a8\u4f53\u9a8c\u6597\u5730\u4e3b\u7684\u5feb\u611f",
				"\u52a0\u8f7d\u65f6\u95f4\u8f83\u957f\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85"};
		// Shares the PayState.texts array itself, so a change to either is seen through both.
		aboutTexts = PayState.texts;
		levelPlaces = new int[][]{{1}, {1, 2}, {2, 3}, {3, 4}, {4}, {4, 5}, {5, 6}, {6}};
		walkStarts = new int[][]{{-1, -1}, {0, 24}, {25, 50}, {51, 74}, {-1, -1}, {75, 92}, {92, 113}, {-1, -1}};
		offsetTable = new int[][]{{-1, -1, -1, -1}, {0, -54, -137, -54}, {-137, -54, 0, -93}, {0, -93, -137, -93}, {-1, -1, -1, -1}, {-137, -93, 0, 0}, {0, 0, -137, 0}, {-1, -1, -1, -1}, {-1, -1, -1, -1}};
		paused = false;
		// The solved puzzle layout in row-major order. checkSolved compares board against it cell
		// by cell.
		cardOrder = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		introFrame = 0;
		introReset = false;
		hasSaved = false;
	}

	/**
	 * Returns null, after printing an error, if no canvas has been built yet.
	 */
	public static final DoudizhuCanvas getInstance() {
		if (instance == null) {
			System.out.println("error:Canvas is null point");
			return null;
		}
		return instance;
	}

	/** JAVA标准方法 中断后，调用 */
	public final void showNotify() {
		// The purchase overlay keeps its own screen across interruptions, so nothing is restored
		// here.
		if (overlayActive) {
			return;
		}
		System.gc();
		// If the human player, seat 0, was to act in scene 16 during phase 5 or 8, the game
		// resumes straight into phase 8. Music stops and sprite 6 replays animation 12, so the
		// pause screen is not shown.
		if (gameState.currentPlayer == 0 && SceneManager.getCurrentScene() == 16 && (DoudizhuCanvas.getInstance().gameState.phase == 5 || DoudizhuCanvas
				.getInstance().gameState.phase == 8) && !isRestored) {
			Settings.stop(Settings.current());
			DoudizhuCanvas.getInstance().gameState.phase = 8;
			Sprites.sprites[6].setLoop(15);
			Sprites.setAnim(Sprites.sprites[6], Sprites.loadAnim(12, 1), 0, 8);
			Sprites.sprites[6].play();
			SceneManager.subCursor = 0;
			paused = false;
			return;
		}
		// In every other case a game that was paused lands on the pause screen, and run later
		// restores savedState when key 5 is pressed.
		if (paused) {
			KeyState.state = 28;
		}
		paused = false;
		if (paused) {
			return;
		}
		// 开机画面
		if (KeyState.state == 27) {
			return;
		}
	}

	/** JAVA标准方法 中断时，被调用 */
	public final void hideNotify() {
		if (overlayActive) {
			return;
		}
		// Setting paused stops key handling and logic updates in run until showNotify clears it.
		paused = true;
		// A second hide while already on the pause screen must not overwrite the saved state with
		// 28, or resuming would lead back to the pause screen.
		if (KeyState.state != 28) {
			savedState = KeyState.state;
		}
		// 正处于开机的时候，重新载入开机画面
		if (savedState == 27) {
			introFrame = -1;
		}
		// Music is stopped only when Settings reports that it is playing.
		if (Settings.playing) {
			Settings.stop(Settings.current());
		}
	}

	/**
	 * 根据地点读取不同图片
	 * */
	public final void loadPlaceImages() {
		// In gameMode 2 the place comes from placeIndex. In other modes it comes from storyLevel.
		if (gameState.gameMode == 2) {
			// A negative placeIndex, or the same index as lastPlaceIndex, leaves the current
			// images untouched.
			if ( placeIndex >= 0 && placeIndex != lastPlaceIndex) {
				// Old references are dropped before the new images load, so both sets are never
				// held at once.
				if (placeImage != null) {
					placeImage = null;
				}
				if (placeBackImage != null) {
					placeBackImage = null;
				}
				placeImage = Renderer
						.loadImage(placeNames[placeIndex]);
				placeBackImage = Renderer
						.loadImage(placeBackgrounds[placeIndex]);
			}
		} else {
			// Both images are cleared first, so a storyLevel outside 1 to 7 leaves no place image
			// at all.
			if (placeImage != null) {
				placeImage = null;
			}
			if (placeBackImage != null) {
				placeBackImage = null;
			}
			// storyLevel 1 to 7 maps to place 0 to 5, and 4 and 5 share place 3. Any other value
			// leaves both images null.
			switch (storyLevel) {
				case 1 :
					placeImage = Renderer
							.loadImage(placeNames[0]);
					placeBackImage = Renderer
							.loadImage(placeBackgrounds[0]);
					break;
				case 2 :
					placeImage = Renderer
							.loadImage(placeNames[1]);
					placeBackImage = Renderer
							.loadImage(placeBackgrounds[1]);
					break;
				case 3 :
					placeImage = Renderer
							.loadImage(placeNames[2]);
					placeBackImage = Renderer
							.loadImage(placeBackgrounds[2]);
					break;
				case 4 :
					placeImage = Renderer
							.loadImage(placeNames[3]);
					placeBackImage = Renderer
							.loadImage(placeBackgrounds[3]);
					break;
				case 5 :
					placeImage = Renderer
							.loadImage(placeNames[3]);
					placeBackImage = Renderer
							.loadImage(placeBackgrounds[3]);
					break;
				case 6 :
					placeImage = Renderer
							.loadImage(placeNames[4]);
					placeBackImage = Renderer
							.loadImage(placeBackgrounds[4]);
					break;
				case 7 :
					placeImage = Renderer
							.loadImage(placeNames[5]);
					placeBackImage = Renderer
							.loadImage(placeBackgrounds[5]);
					break;
			}
		}
	}

	/**
	 * 屏幕震动
	 * 
	 * @param intensity
	 *            震动幅度
	 */
	public final void startShake(int intensity) {
		// Intensity is scaled by 10, so startShake(2) gives an amount of 20 for 8 frames.
		shaking = true;
		shakeTicks = 8;
		shakeAmount = intensity * 10;
	}

	/**
	 * Updates shake offset values.
	 */
	public final void updateShake() {
		// run calls this once per frame after repaint, so the offsets it sets move the next
		// painted frame.
		if (shaking) {
			if (shakeTicks > 0) {
				// Each offset is centred by subtracting half the amount. With an amount of 20 it
				// is random(20) - 10.
				shakeX = Renderer.random(shakeAmount) - shakeAmount / 2;
				shakeY = Renderer.random(shakeAmount) - shakeAmount / 2;
				shakeTicks--;
			} else {
				shaking = false;
			}
		} else {
			// Outside a shake every offset is held at zero, so paint draws the buffer in place.
			shakeTicks = 0;
			shakeX = 0;
			shakeY = 0;
		}
	}

	public DoudizhuCanvas(boolean compat) {
		// Passing false keeps keyPressed and keyReleased events coming from the GameCanvas.
		super(false);
		// Starting coins. loadRecordStore may overwrite them during the intro.
		coins = 100;
		skipDealing = false;
		mode = 0;
		hasSelection = false;
		levelPlayerModes = new byte[] { 1, 2, 1, 2, 1, 2, 2 };
		// One row per level with the same count as levelPlayerModes: four numbers for three-player
		// levels and six for four-player levels.
		levelOpponents = new int[][] { { 4, 3, 2, 3 }, { 0, 3, 1, 3, 3, 3 }, { 2, 3, 3, 3 },{ 2, 3, 4, 3, 5, 3 }, { 2, 3, 4, 3 }, { 0, 3, 2, 3, 5, 3 }, { 1, 3, 2, 3, 4, 3 } };
		propInUse = -1;
		needsScrollInit = true;
		shakeX = 0;
		shakeY = 0;
		shaking = false;
		shakeTicks = 8;
		shakeAmount = 0;
		animating = true;
		slideOffset = 0;
		tileHeight = 207/3;
		tileWidth = tileHeight;
		timeLimits = new int[] { 60, 50, 40, 30, 20, 15 };
		challengePlayerModes = new byte[] { 1, 1, 1, 2, 2, 2 };
		placeNames = new String[] {"villa", "hospital", "office", "plane", "restaurant", "club"};
		placeBackgrounds = new String[] {"office_desk", "office_desk", "office_desk", "office_desk", "office_desk", "office_desk"};
		dialogLines = null;
		introDone = false;
		showMemory = false;
		// The canvas uses the whole screen, and every drawing coordinate assumes 240x320.
		setFullScreenMode(true);
		storyLevel = 1;
		photoCount = 0;
		challengeWins = 0;
		drawCount = 0;
		challengeLevel = 0;
		levelEntered = 0;

		// The back buffer matches the repaint area used throughout run. All game drawing goes into
		// backGraphics.
		backBuffer = Image.createImage(240, 320);
		backGraphics = backBuffer.getGraphics();
		backGraphics.setFont(Renderer.font);
		keyHeld = false;
		countdown = 0;
		timeIndex = 0;
		lastTickTime = 0L;
		// From here getInstance works. The KeyState built below may already call it.
		instance = this;

		currentLevel = 1;
		soundEnabled = false;
		opponentSlots = new int[3];
		opponentSlots[0] = -1;
		opponentSlots[1] = -1;
		opponentSlots[2] = -1;
		speedLevel = 1;
		lastPlaceIndex = -1;
		endWaits = 0;
		loadSplash();
		initOverlay();
		// changeState runs before loadImages has created effectPlayer, which is why changeState
		// checks effectPlayer for null. State 27 is the intro handled in paint.
		if (gameState == null) {
			gameState = new KeyState(this);
			changeState((byte) 27);
		}
		// The thread is started only once. A second canvas would share the same loop.
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	/** JAVA标准线程方法 */
	public final void run() {
		// The loop ends when GameMidlet.running turns false. Any exception thrown inside ends it
		// as well, with nothing reported.
		try {
		while (GameMidlet.running) {
			long startTime = System.currentTimeMillis();
			// 暂停时
			if (paused) {
				// While paused, music is stopped every pass and the screen is still repainted, so
				// the pause text stays visible.
				Settings.stop(Settings.current());
				updateGame();
				repaint(0, 0, 240, 320);
				try {
					// The sleep happens only while a loading thread exists. The continue skips the
					// frame timing below.
					if (SceneManager.loadingThread != null) {
						Thread.sleep(10L);
					}
					continue;
				} catch (Exception ex) {
					System.out.println(ex.toString());
					continue;
				}
			}
			// The overlay reads keys from the KeyInput mask, so the raw keyCode is thrown away.
			if (overlayActive) {
				KeyInput.update();
				keyCode = 0;
			} else if (inTransition) {
				keyCode = 0;
			} else if (this.keyCode != 0) {
			int handledKey = keyCode;
			// On the pause screen only key 5, or action code 5, does anything. Other keys are
			// dropped.
			if (KeyState.state == 28) {
				// 暂停界面,按中间键或5键继续
				if (keyCode == KEY_NUM5 || keyCode == 5) {
					// The saved state comes back first, then music restarts by scene: track 0 for
					// the listed menu scenes and track 1 for scene 3.
					KeyState.state = savedState;
					int currentScene = SceneManager.getCurrentScene();
					switch (currentScene) {
						case 0 :
						case 1 :
						case 2 :
						case 5 :
						case 6 :
						case 7 :
						case 9 :
						case 14 :
						case 15 :
						case 17 :
						case 18 :
						case 19 :
						case 20 :
							Settings.playMusic(0, -1);
							break;
						case 3 :
							Settings.playMusic(1, -1);
							break;
						case 26 :
							if (SceneManager.loadingThread != null) {
								SceneManager
										.paintLoading(backGraphics);
								repaint(0, 0, 240, 320);
								// Scene 26 shows the loading screen for one second before the loop
								// continues.
								Thread.sleep(1000L);
							}
							break;
						default :
							break;
					}
				}
			} else {
				// Outside the pause screen every key goes to the current scene's handler.
				SceneManager.updateCurrent();
			}
			// A key pressed while this one was handled is kept for the next frame.
			if (keyCode == handledKey)
				keyCode = 0;
		}
		// Releasing any key in scene 16 stops the held-direction repeat that updateGame drives
		// through moveCursor.
		if ((releasedKey != 0) && (SceneManager.getCurrentScene() == 16) && gameState.heldKey != 0)
		{
			gameState.heldKey = 0;
			idleCounter = 0;
		}
		releasedKey = 0;
			// Only one of the two update paths runs each frame. The overlay fully replaces game
			// logic while it is shown.
			if (overlayActive) {
				updateOverlay();
			} else {
				updateGame();
			}
			repaint(0, 0, 240, 320);// 指定重绘区域
			// Frames are held to about 100 ms. A pass that took 30 ms sleeps for 70, and a slower
			// pass does not sleep.
			long duration = System.currentTimeMillis() - startTime;
			if (duration < 100L) {
				try {
					Thread.sleep(100L - duration);
				} catch (Exception e) {
				}
			}
			updateShake();
		}
		} catch (Exception e) {
		}
	}

	/**
	 * 拼图方面功能
	 */
	public final void handleDirection() {
		// Each direction accepts either the action code 1 to 4 or a number key. The blank moves
		// one cell and the tile it meets moves into the gap.
		boolean moved = false;
		switch (keyCode) {
			case 1 :
			case KEY_NUM2 :
				// Row and column stay within 0 to 2. The solved flag freezes the board.
				if (blankRow < 2 && !solved) {
					swapTiles(blankCol, blankRow, blankCol, blankRow + 1);
					blankRow++;
					moved = true;
				}
				break;
			case 2 :
			case KEY_NUM8 :
				if (blankRow > 0 && !solved) {
					swapTiles(blankCol, blankRow, blankCol, blankRow - 1);
					blankRow--;
					moved = true;
				}
				break;
			case 3 :
			case KEY_NUM4 :
				if (blankCol < 2 && !solved) {
					swapTiles(blankCol, blankRow, blankCol + 1, blankRow);
					blankCol++;
					moved = true;
				}
				break;
			case 4 :
			case KEY_NUM6 :
				if (blankCol > 0 && !solved) {
					swapTiles(blankCol, blankRow, blankCol - 1, blankRow);
					blankCol--;
					moved = true;
				}
				break;
			case 5 :
			case KEY_NUM5 :
				// Key 5 leaves the puzzle for scene 19 only after it is solved. Action 7 leaves at
				// any time.
				if (solved) {
					SceneManager.switchScene(19);
				}
				break;
			case 7 :
				SceneManager.switchScene(19);
				break;
			default :
				break;
		}
		// A slide that did not happen changes neither the count nor the solved check.
		if (moved) {
			moveCount++;
			if (moveCount >= 999)
				moveCount = 999;
			checkSolved();
		}
	}

	/**
	 * Compares board row by row with cardOrder and stops at the first cell that differs. Once the
	 * first eight cells match, the ninth must hold the blank, since board is a permutation.
	 */
	private void checkSolved() {
		if (solved)
			return;
		int newPos = 0;
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 3; x++) {
				if (board[x][y] != cardOrder[newPos++]) {
					solved = false;
					return;
				}
				if (newPos == 8) {
					solved = true;
					// In list mode 0, solving the puzzle at or beyond challengeLevel raises it by
					// one, capped at 6. For example, listCursor 2 with challengeLevel 2 gives 3.
					if (SceneManager.listMode == 0 && SceneManager.listCursor >= challengeLevel) {
						challengeLevel++;
						if (challengeLevel >= 6) {
							challengeLevel = 6;
						}
					}
				}
			}
		}
	}

	private void swapTiles(int col, int row, int targetCol, int targetRow) {
		// XOR swap with no temporary. It relies on the two cells being different, which every
		// caller ensures by passing neighbouring cells.
		board[col][row] = board[col][row] ^ board[targetCol][targetRow];
		board[targetCol][targetRow] = board[col][row]
				^ board[targetCol][targetRow];
		board[col][row] = board[col][row] ^ board[targetCol][targetRow];
	}

	/**
	 * Starts from the solved order and swaps pairs of indexes picked with Renderer.random(8). Only
	 * pairs of different indexes count as swaps.
	 */
	public final void shuffleBoard() {
		if (board == null) {
			board = new int[3][3];
		}
		int[] positions = new int[9];
		positions[0] = 0;
		positions[1] = 1;
		positions[2] = 2;
		positions[3] = 3;
		positions[4] = 4;
		positions[5] = 5;
		positions[6] = 6;
		positions[7] = 7;
		positions[8] = 8;
		// An odd number of swaps can't be undone by slides, so it goes on until the count is even.
		for (int i = 0, swaps = 0; i < 15 || swaps % 2 == 1; i++) {
			int x = Renderer.random(8);
			int y = Renderer.random(8);
			if (x != y) {
				swaps++;
				positions[x] = positions[x] ^ positions[y];
				positions[y] = positions[x] ^ positions[y];
				positions[x] = positions[x] ^ positions[y];
			}
		}
		// Cells are filled row-major, the same order checkSolved uses, and the blank's position is
		// recorded as it is placed.
		int index = 0;
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 3; x++) {
				board[x][y] = positions[index++];
				if (board[x][y] == 8) {
					blankCol = x;
					blankRow = y;
				}
			}
		}
		// A fresh board is never solved and starts with zero moves.
		solved = false;
		moveCount = 0;
	}

	/**
	 * 每帧更新游戏逻辑
	 * */
	private void updateGame() {
		// Transitions and the pause screen freeze all game logic.
		if (!inTransition && !paused) {
		switch (KeyState.state) {
			// State 2 animates the main menu and its particle effects, which changeState switches
			// on only for this state.
			case 2 :
				SceneManager.animateMainMenu();
				effectPlayer.update();
				break;
			case 3 :
				switch (gameState.phase) {
					// Phase 0 lasts a single tick and moves straight on to dealing.
					case 0 :
						gameState.setPhase((byte) 1);
						break;
					case 1 :
						// 发牌
						if (!skipDealing && dealRemaining > 0) {
							// Each tick deals one card to the next seat in turn order. A seat's
							// dealtCount never passes its handCount, so extra ticks are harmless.
							dealRemaining--;
							dealPlayer = gameState.nextPlayer(dealPlayer);
							if (gameState.players[dealPlayer].dealtCount < gameState.players[dealPlayer].handCount) {
								gameState.players[dealPlayer].dealtCount++;
							}
						} else {
							gameState.setPhase((byte) 2);
						}
						break;
					case 4 :
						// 挑战模式开始计时
						if (keyHeld && dealPlayer == 0) {
							// While it is still seat 0's deal turn, the countdown is reloaded
							// every tick, so it starts full when phase 5 begins.
							countdown = timeLimits[timeIndex];
							lastTickTime = System.currentTimeMillis();
							lastCountTime = lastTickTime;
						}
						// fall through
					case 2 :
					case 6 :
						if (!gameState.askingProp) {
							// stepCount moves up one per tick until playerCount - 1, then the
							// phase moves on: 2 to 3, 4 to 5, and 6 counts a wait.
							if (gameState.stepCount < gameState.playerCount - 1) {
								gameState.stepCount++;
							} else {
								if (gameState.phase == 2) {
									gameState.setPhase((byte) 3);
								} else if (gameState.phase == 4) {
									gameState.setPhase((byte) 5);
								} else if (gameState.phase == 6) {
									// The first time the step cycle finishes in phase 6, seats 1
									// and 2 react, and seat 3 too in four-player mode. A seat is
									// skipped when random(100) is above 75. Result 0 gives
									// reaction 5 and any other result gives 3.
									endWaits++;
									if (endWaits == 1) {
										for (int i = 1; i < 4; i++) {
											int p = Renderer.random(100);
											if (p > 75) {
												continue;
											}
											if (i != 3) {
												if (gameState.players[i].result == 0) {
													gameState.players[i].react(5);
												} else {
													gameState.players[i].react(3);
												}
											} else {
												if (gameState.playerMode == 2) {
													if (gameState.players[i].result == 0) {
														gameState.players[i].react(5);
													} else {
														gameState.players[i].react(3);
													}
												}
											}
										}
									}
									// Once the cycle has finished nine times, the round closes
									// into phase 7 with the result scene 25, and slideOffset
									// returns to centre.
									if (endWaits > 8) {
										endWaits = 0;
										slideOffset = 0;
										gameState.setPhase((byte) 7);
										SceneManager.switchScene(25);
									}
								}
								// The step counter starts again after each full cycle, whatever
								// the phase.
								gameState.stepCount = 0;
							}
						}
						break;
					case 5 :
						// 挑战模式倒计时
						if (keyHeld && gameState.currentPlayer == 0) {
							lastTickTime = System.currentTimeMillis();
							// One countdown unit passes per 1200 ms. At zero the player is marked
							// with result 1 and the round ends.
							if (lastTickTime - lastCountTime > 1200L) {
								countdown--;
								lastCountTime = lastTickTime;
								if (countdown <= 0) {
									gameState.gameOver = true;
									// Running out of time records seat 0 with result 1, then the
									// game ends at once without waiting for the turn code.
									gameState.players[0].result = 1;
									gameState.phase = 7;
									SceneManager.switchScene(25);
								}
							}
						}
						// fall through
					case 3 :
						if (!gameState.askingProp) {
							if (animating) {
								// 滑向当前玩家
								boolean arrived = false;
								// Target offsets are 0 for seat 0, -20 for seat 1, 20 for seat 2
								// and 0 for seat 3, reached at 5 px per tick. Going from 0 to seat
								// 2 takes 5, 10, 15, 20 and then one more tick to arrive.
								switch (gameState.currentPlayer) {
									case 0 :
										if (slideOffset > 0) {
											slideOffset -= 5;
										} else {
											slideOffset = 0;
											arrived = true;
										}
										break;
									case 1 :
										if (slideOffset > -20) {
											slideOffset -= 5;
										} else {
											slideOffset = -20;
											arrived = true;
										}
										break;
									case 2 :
										if (slideOffset < 20) {
											slideOffset += 5;
										} else {
											slideOffset = 20;
											arrived = true;
										}
										break;
									case 3 :
										if (slideOffset < 0) {
											slideOffset += 5;
										} else {
											slideOffset = 0;
											arrived = true;
										}
										break;
									default :
										break;
								}
								// The turn runs only on ticks where the slide has arrived, in this
								// order: processTurn, processPlay, then checkRound.
								if (arrived) {
									gameState.processTurn();
									gameState.processPlay();
									gameState.checkRound();
								}
							} else {
								gameState.processTurn();
								gameState.processPlay();
								gameState.checkRound();
							}
						}
						break;
					default :
						break;
				}
				// A held direction waits five frames, then moves the cursor once per frame.
				if (gameState.heldKey != 0) {
					if (idleCounter > 4) {
						moveCursor();
					} else {
						idleCounter++;
					}
				}
				// A negative chatTimer turns chatter off. Otherwise every 50 ticks a random seat
				// says something, unless the game is over.
				if (gameState.chatTimer >= 0) {
					gameState.chatTimer++;
					if (gameState.chatTimer >= 50) {
						gameState.chatTimer = 0;
						int speaker = Renderer.random(gameState.playerCount);
						if (!gameState.gameOver) {
							gameState.players[speaker].react(1);
						}
					}
				}
				// Seat 0 is the human player and gets no per-frame update here.
				for (int i = 1; i < gameState.players.length; i++) {
					gameState.players[i].update();
				}
				if (!isRestored) {
					gameState.tickRound();
					return;
				}
				hasSelection = false;
				return;
			case 4 :
				// The frame counter drives the mode select animation.
				gameState.frameCounter++;
				SceneManager.animateModeSelectCursor();
				return;
			case 12 :
				SceneManager.updateLoading();
				return;
			// States 15 and 21 fall out of the switch with no per-frame logic.
			case 15 :
			case 21 :
				break;
			case 22 :
				gameState.frameCounter++;
				return;
			case 23 :
				// 等待后返回
				gameState.frameCounter++;
				// At 100 ms per frame, more than 100 frames is about ten seconds before returning
				// to state 2.
				if (gameState.frameCounter > 100) {
					changeState((byte) 2);
				}
				return;
			default :
				return;
		}
		}
	}

	/**
	 * 状态转移
	 *
	 * @param state
	 *            新状态
	 **/
	public final void changeState(byte state) {
		// The effect player runs only in state 2. Every other state switches it off if it exists.
		System.gc();
		if (state == 2) {
			effectPlayer.setActive(true);
		} else {
			if (effectPlayer != null) {
				effectPlayer.setActive(false);
			}
		}
		gameState.setState(state);
	}

	/** 加载图片 */
	public final void loadImages() {
		// Each resource loads only while its field is null, so repeated calls reuse what is
		// already held. Settings and the sound bank load every time.
		if (settings == null) {
			settings = new Settings();
		}
		Settings.load("/Sound.bin", (byte) 1);
		if (wordImage == null) {
			wordImage = Renderer.loadImage("word");
		}
		if (uiLordImage == null) {
			uiLordImage = Renderer.loadImage("ui_lord");
		}
		if (numberImage == null) {
			numberImage = Renderer.loadImage("number");
		}
		if (elseArrowImage == null) {
			elseArrowImage = Renderer.loadImage("else_arrow");
		}
		if (cardBackImage == null) {
			cardBackImage = Renderer.loadImage("card_back");
		}
		if (multipleImage == null) {
			multipleImage = Renderer.loadImage("multiple");
		}
		if (resultNumberImage == null) {
			resultNumberImage = Renderer.loadImage("resultnumber");
		}
		if (effectImages  == null) {
			effectImages = new Image[4];
		}
		// Effect frames suiji1 to suiji4 fill slots 0 to 3.
		for (int i = 1; i < 5; i++) {
			if (effectImages[i-1]  == null) {
				effectImages[i-1]  = Renderer.loadImage("suiji"+i);
			}
		}
		if (effectPlayer == null) {
			effectPlayer = new EffectPlayer(effectImages, 4);
		}
		// The effect player is set up again on every call, even when it already existed.
		effectPlayer.setup(15, 100, 200, 10);
		if (challengeTimeImage == null) {
			challengeTimeImage = Renderer.loadImage("challenge_time_num");
		}
		if (challengeWordImage == null) {
			challengeWordImage = Renderer.loadImage("challenge_word");
		}
		if (npcResultImage == null) {
			npcResultImage = Renderer.loadImage("result_NPC");
		}
		if (playerResultImage == null) {
			playerResultImage = Renderer.loadImage("result_PLAYER");
		}
		if (resultNameImage == null) {
			resultNameImage = Renderer.loadImage("result_NAME");
		}
		if (leftCardNumImage == null) {
			leftCardNumImage = Renderer.loadImage("LeftCardNum");
		}
		if (leftCardWordImage == null) {
			leftCardWordImage = Renderer.loadImage("LeftCardWord");
		}
		if (dialogSmallImage == null) {
			dialogSmallImage = Renderer.loadImage("Dialog_Small");
		}
		if (dialogMidImage == null) {
			dialogMidImage = Renderer.loadImage("Dialog_Mid");
		}
		if (dialogBigImage == null) {
			dialogBigImage = Renderer.loadImage("Dialog_Big");
		}
		if (scoreNumImage == null) {
			scoreNumImage = Renderer.loadImage("score_num");
		}
		if (propNumImage == null) {
			propNumImage = Renderer.loadImage("prop_num");
		}
		if (cardRoundImage == null) {
			cardRoundImage = Renderer.loadImage("card_round");
		}
		if (jigsawNumImage == null) {
			jigsawNumImage = Renderer.loadImage("jigsaw_num");
		}
		if (storyTextImage == null) {
			storyTextImage = Renderer.loadImage("juqing_zi");
		}
	}

	public final boolean loadProgress() {
		// Returns true whether or not a saved record existed. A missing record leaves the
		// constructor defaults in place.
		loadRecordStore();
		// propFlags is not saved, so it starts at nine zeros the first time.
		if (propFlags == null) {
			propFlags = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		}
		return true;
	}

	public final void keyPressed(int keyCode) {
		// keyCode is stored even when keys are disabled, so run can still see it. Only the
		// KeyInput mask is gated.
		this.keyCode = Math.abs(keyCode);
		if(!overlayActive && !keysEnabled){
			return;
		}
		pressKey(this.keyCode);
	}

	public final void keyReleased(int keyCode) {
		this.releasedKey = Math.abs(keyCode);
		if(!overlayActive && !keysEnabled){
			return;
		}
		releaseKey(this.releasedKey);
	}

	/** 按下方向键时移动一次选牌光标,按住后由moveCursor连续移动 */
	public final void applyAction() {
		// A press moves the cursor at once, and idleCounter restarts so the repeat waits five
		// frames again.
		gameState.heldKey = gameState.action;
		idleCounter = 0;
		moveCursor();
	}

	/** 按住方向键时移动选牌光标 */
	public final void moveCursor() {
		// The cursor moves only while the human is choosing cards in phase 5. Key 3 goes left and
		// key 4 goes right, and both wrap. With 17 cards, left from 0 gives 16.
		if (gameState.phase == 5) {
			switch (gameState.heldKey) {
				case 3 :
					if (gameState.cursor > 0)
						gameState.cursor--;
					else
						gameState.cursor = gameState.players[0].handCount - 1;
					break;
				case 4 :
					if (gameState.cursor < gameState.players[0].handCount - 1)
						gameState.cursor++;
					else
						gameState.cursor = 0;
					break;
			}
		}
	}

	/** 游戏绘制 */
	public final void paint(Graphics g) {
		// The screen gets the buffer built on the previous call, offset by the shake. The buffer
		// is then cleared and rebuilt, so what is shown is always one paint behind.
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(backBuffer, shakeX, shakeY, 0);
		backGraphics.setColor(0);
		backGraphics.fillRect(0, 0, 240, 320);
		// The splash runs until advanceSplash ends it after 40 frames. Images cleared during it
		// are loaded again, the cover first.
		if (!splashDone) {
			if (!advanceSplash()) {
				if (coverImage == null) {
					coverImage = Renderer.loadImage("cp");
				} else if (splashImage == null) {
					splashImage = Renderer.loadImage("sp");
				}
				drawSplash(backGraphics);
			}
			return;
		}
		if (overlayActive) {
			paintOverlay(backGraphics);
			return;
		}
		try {
		// Only the pause text is drawn in state 28. The scene beneath it is not drawn.
		if (KeyState.state == 28) {
			backGraphics.setColor(16777215);
			backGraphics.drawString("暂停,按中间键或5键继续", 120, 160, Graphics.TOP|Graphics.HCENTER);
			return;
		}
		// Any state other than the intro draws the scene, then the transition bars over it, then
		// the optional memory readout.
		if (KeyState.state != 27) {
			SceneManager.paintCurrent(backGraphics);
			drawTransition();
			if (showMemory) {
				// 显示内存
				backGraphics.setColor(16777215);
				String freeText = "剩余内存:" + (Runtime.getRuntime().freeMemory() / 1000L) + "k";
				String totalText = "当前内存:" + (Runtime.getRuntime().totalMemory() / 1000L) + "k";
				backGraphics.drawString(freeText, 0, 0, 0);
				backGraphics.drawString(totalText, 0, 10, 0);
			}
			return;
		}
		// 开机画面
		if (introFrame == -1) {
			introReset = true;
		}
		// The first 20 intro frames use logoImage, which is loaded again when introReset was set
		// by a hidden intro.
		if (introFrame < 20) {
			if (logoImage == null) {
				logoImage = Renderer.loadImage("logo2");
			}
			if (introReset) {
				logoImage = null;
				introReset = false;
				logoImage = Renderer.loadImage("logo2");
			}
			backGraphics.drawImage(logoImage, 0, 0, 0);
		} else {
			if (logoImageFull == null) {
				logoImageFull = Renderer.loadImage("logo2");
			}
			backGraphics.drawImage(logoImageFull, 0, 0, 0);
		}
		introFrame++;
		// Saved progress is read at frame 10. At frame 40 the intro hands over to scene 27 in
		// state 15.
		if (introFrame == 10) {
			getInstance().loadProgress();
		}
		if (introFrame == 40 ) {
			SceneManager.switchScene(27);
			getInstance().changeState((byte) 15);
			getInstance().introDone = true;
		}
		} catch (Exception ex) {
			return;
		}
	}

	public final void drawJigsaw() {
		// index is the screen cell in row-major order, and the tile value picks the source cell.
		// Tile 5 in cell 0 copies the image area from (138, 69) to (16, 16).
		int index = 0;
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 3; x++) {
				if (board[x][y] != 8) {
					Renderer.drawRegion(
							backGraphics,
							jigsawImage,
							(index % 3) * tileHeight + 16,
							(index / 3) * tileWidth + 16,
							(board[x][y] % 3) * tileHeight,
							(board[x][y] / 3) * tileWidth,
							tileHeight, tileWidth);
				} else {
					// The blank cell is a filled rectangle until the puzzle is solved. After that
					// it shows its own part of the picture, which completes the image.
					if (solved) {
						Renderer
								.drawRegion(
										backGraphics,
										jigsawImage,
										(index % 3) * tileHeight + 16,
										(index / 3) * tileWidth + 16, (board[x][y] % 3)
												* tileHeight,
										(board[x][y] / 3) * tileWidth, tileHeight,
										tileWidth);
					}
					else {
						backGraphics.fillRect((index % 3) * tileHeight + 16, (index / 3)
								* tileWidth + 16, tileHeight, tileWidth);
					}
				}
				index++;
			}
		}
	}

	/** 绘制一张牌, highlight为1时绘制选中框 */
	public final void drawCard(int card, int offsetX, int offsetY,int highlight) {
		if (cardNumberImage == null) {
			cardNumberImage = Renderer.loadImage("paishuzi");
		}
		if (suitImage == null) {
			suitImage = Renderer.loadImage("huase");
		}
		if (cardFaceImage == null) {
			cardFaceImage = Renderer.loadImage("paimian");
		}
		// Card ids are 1-based. In four-player mode each id is halved to fold the two decks onto
		// one set of faces. For example, id 1 gives rank 0 suit 0, and id 53 gives card 52, rank 13,
		// so a joker.
		card--;
		if(gameState.playerMode == 2)
		{
			card /= 2;
		}
		int rank = card / 4;
		int suit = card % 4;
		
		// highlight 1 draws the selection frame 3 px outside the card before the card itself, so the
		// card covers its middle.
		if(highlight == 1) {
			backGraphics.drawImage(cardRoundImage, offsetX-3, offsetY-3, 0);
		  }	
		// Ranks 0 to 12 are built from the blank face, a numeral and a suit mark. Rank 13 is the
		// jokers, which have whole faces in the strip.
		if (rank < 13) {
		// 牌面
		Renderer.drawRegion(backGraphics, cardFaceImage, offsetX,
				offsetY,0,0,26,37);
		
		// 数字
		if (suit < 2) {
			// Suits 0 and 1 take numerals from the strip row at y 0. Suits 2 and 3 take them from
			// the row at y 17. Each numeral is 8 px wide, indexed by rank.
			Renderer.drawRegion(backGraphics, cardNumberImage,
					offsetX+3, offsetY+3, rank*8, 0, 8,
					16);
		} else {
			Renderer.drawRegion(backGraphics, cardNumberImage,
					offsetX+3, offsetY+3, rank*8, 17,
					8, 16);
		}
		
		// 花色
		Renderer.drawRegion(backGraphics, suitImage, offsetX + 3,
				offsetY + 22, suit * 11, 0, 11, 12);
		} else { // 如果是大小王
			// Card 52 gives joker index 1 and card 53 gives index 2, which pick the second and
			// third 26 px cells of the face strip.
			int  jokerIndex=card % 2+1; // 大小王编号
			Renderer.drawRegion(backGraphics, cardFaceImage, offsetX,
					offsetY,jokerIndex * 26,0, 26, 37);
		}
	}

	/** 显示底分和倍数 */
	public final void drawScore() {
		int v = 1;
		// With prop 6 flagged, the displayed base score is ten times gameState.baseScore.
		if (propFlags[6] > 0) {
			v = 10;
		}
		Renderer.drawNumber(backGraphics, scoreNumImage, gameState.baseScore*v, 112, 9, 11,
				0, 0, false);
		if (scrollOffsets == null) {
			scrollOffsets = new int[2];
			scrollOffsets[0] = 0;
			scrollOffsets[1] = 11;
		}
		if(scoreDigits!=null)
		{
			scoreDigits = null;
		}
		scoreDigits = new int[2];
	    // The multiplier is split into two digits, with a leading 0 below 10. For example 7 gives
	    // 0 and 7, and 24 gives 2 and 4.
	    if (gameState.multiple < 10){
	    	 scoreDigits[0] = 0;
	    	 scoreDigits[1] = gameState.multiple;	  
	    }else {	
	    	String digits = Integer.toString(gameState.multiple);
	    	scoreDigits[0] = digits.charAt(0) - '0';
	    	scoreDigits[1] = digits.charAt(1) - '0';
	    }
		// The first draw after needsScrollInit jumps straight to the digits. Later draws roll
		// toward them 1 px per paint.
		if (needsScrollInit) {
			scrollOffsets[0] = scoreDigits[0] * 14;
			scrollOffsets[1] = scoreDigits[1] * 14;
			needsScrollInit = false;
		} else {
			//以1像素速度逼近
			for (int i = 0; i < 2; i++) {
				if (scrollOffsets[i] != scoreDigits[i] * 14)
				{
					scrollOffsets[i]++;
					// 滚动到10 则 归零
					if (scrollOffsets[i] > 140) {
						scrollOffsets[i] = 0;
					}	
				}
			}
		}
		// Each digit shows a 13x14 window of the strip. When the offset comes within 14 px of the
		// strip's end, the top of the strip is drawn again at offset minus height, so the roll
		// looks continuous.
		Renderer.drawRegion(backGraphics, multipleImage, 51, 8, 0, scrollOffsets[0],
				13, 14);
		if (scrollOffsets[0] > multipleImage.getHeight() - 14) {
			Renderer.drawRegion(backGraphics, multipleImage, 51, 8, 0,
					scrollOffsets[0] - multipleImage.getHeight(), 13, 14);
		}
		Renderer.drawRegion(backGraphics, multipleImage, 60, 8, 0, scrollOffsets[1],
				13, 14);
		if (scrollOffsets[1] > multipleImage.getHeight() - 14) {
			Renderer.drawRegion(backGraphics, multipleImage, 60, 8, 0,
					scrollOffsets[1] - multipleImage.getHeight(), 13, 14);
		}
		// A fixed 11x10 cell from the score digit strip is drawn just before the player's score.
		Renderer
				.drawRegion(backGraphics, scoreNumImage, 36 , 32, 110, 0,
						11, 10);
		Renderer.drawNumber(backGraphics, scoreNumImage, gameState.players[0].score, 49, 32, 11, 1,
				0, false);
	}

	/** 底牌 */
	public final void drawBottomCards() {
		// Bottom cards sit 28 px apart, or 10 px apart in four-player mode.
		int distance = 28;
		if(gameState.playerMode == 2)
		{
			distance = 10;
		}
		// leaveBattle frees the card back, as it frees the suits that drawCard reloads
		if (cardBackImage == null) {
			cardBackImage = Renderer.loadImage("card_back");
		}
			// Bottom cards are face down while dealing and bidding, phases 1 to 3, and face up
			// from phase 4 to 7.
			switch (gameState.phase) {
				case 1 :
				case 2 :
				case 3 :
					for (int i = 0; i < gameState.bottomCards.length; i++) {
						Renderer.drawImage(
								backGraphics,
								cardBackImage,
								145 + distance * i,
								0);
					}
					return;
				case 4 :
				case 5 :
				case 6 :
				case 7 :
					for (int i = 0; i < gameState.bottomCards.length; i++) {
						drawCard(gameState.bottomCards[i], 145 +distance*i, 0,0);
					}
					return;
				default :
					return;
			}
	}

	/** 气泡显示 */
	public final void drawDialog(int position, String text) {
		// Positions 1 to 3 have fixed bubble anchors. Any other value leaves the bubble at (0, 0).
		int x = 0;
		int y = 0;
		switch (position) {
			case 1 :
				x = 119;
				y = 128;
				break;
			case 2 :
				x = 32;
				y = 128;
				break;
			case 3 :
				x = 140;
				y = 43;
				break;

		}
		// The bubble size depends on text length, with the '&' included: up to 5 is small, 6 to 9
		// is medium, and above 9 is big.
		if (text.length() <= 5) {
			// Position 1 is drawn through SpriteDrawer with argument 4 instead of a plain
			// drawImage. All bubbles follow the table slide at twice slideOffset.
			if (position == 1) {
				SpriteDrawer.draw(backGraphics, dialogSmallImage, 0, 0,
						dialogSmallImage.getWidth(), dialogSmallImage
								.getHeight(), x
								+ slideOffset * 2, y, 0, 4);
			} else {
				backGraphics.drawImage(dialogSmallImage, x
						+ slideOffset * 2, y, 0);
			}
			// Only the small bubble accepts text with no '&'. The longer branches need one,
			// because substring(0, -1) would throw.
			int split = text.indexOf("&");
			if (split < 0) {
				Renderer.drawText(backGraphics, text, x + 10
						+ slideOffset * 2, y + 5,
						16774852, 0, 0);
			} else {
				String firstLine = text.substring(0, split);
				String secondLine = text.substring(split + 1, text
						.length());
				Renderer.drawText(backGraphics, firstLine, x + 10
						+ slideOffset * 2, y + 5,
						16774852, 0, 0);
				Renderer.drawText(backGraphics, secondLine, x + 13
						+ slideOffset * 2, y
						+ Font.getDefaultFont().getHeight() + 2, 16774852,
						0, 0);
			}
		} else if (text.length() > 5 && text.length() <= 9) {
			if (position == 1) {
				SpriteDrawer.draw(backGraphics, dialogMidImage, 0, 0,
						dialogMidImage.getWidth(), dialogMidImage
								.getHeight(), x
								+ slideOffset * 2, y, 0, 4);
			} else {
				backGraphics.drawImage(dialogMidImage, x
						+ slideOffset * 2, y, 0);
			}
			int split = text.indexOf("&");
			String firstLine = text.substring(0, split);
			String secondLine = text.substring(split + 1, text
					.length());
			Renderer.drawText(backGraphics, firstLine, x + 13
					+ slideOffset * 2, y + 5,
					16774852, 0, 0);
			Renderer
					.drawText(backGraphics, secondLine, x + 20
							+ slideOffset * 2,
							y + Font.getDefaultFont().getHeight() + 2, 16774852, 0,
							0);
		} else if (text.length() > 9) {
			if (position == 1) {
				SpriteDrawer.draw(backGraphics, dialogBigImage, 0, 0,
						dialogBigImage.getWidth(), dialogBigImage
								.getHeight(), x
								+ slideOffset * 2, y, 0, 4);
			} else {
				backGraphics.drawImage(dialogBigImage, x
						+ slideOffset * 2, y, 0);
			}
			int split = text.indexOf("&");
			String firstLine = text.substring(0, split);
			String secondLine = text.substring(split + 1, text
					.length());
			Renderer.drawText(backGraphics, firstLine, x
					+ slideOffset * 2 + 13, y + 5,
					16774852, 0, 0);
			Renderer
					.drawText(backGraphics, secondLine, x
							+ slideOffset * 2 + 20,
							y + Font.getDefaultFont().getHeight() + 2, 16774852, 0,
							0);
		}
	}

	/** 绘制剩余牌数 */
	private void drawLeftCards(int pos, int num) {
		// Positions 1 to 3 have fixed anchors. The count's word image is drawn 14 px right of the
		// number and 2 px higher.
		int x = 0, y = 0;
		switch (pos) {
			case 1 :
				x = 202;
				y = 212;
				break;
			case 2 :
				x = 8;
				y = 212;
				break;
			case 3:
				x = 109;
				y = 180;
				break;
		}
		Renderer.drawNumber(backGraphics, leftCardNumImage, num, x, y, 7, 0, 0,
				false);
		Renderer.drawAnchored(backGraphics, leftCardWordImage, x + 14, y - 2, 0);
	}

	/** 地主标志 */
	public final void drawLordLabel() {
		// Seat 0's label is fixed at the bottom centre. The other seats' labels move with the
		// table slide.
		switch (gameState.lordSeat) {
			// 玩家
			case 0 :
				Renderer.drawAnchored(backGraphics, uiLordImage, 120, 306, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 1 :
				Renderer.drawAnchored(backGraphics, uiLordImage,  217 + slideOffset * 2,
						87, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 2 :
				Renderer.drawAnchored(backGraphics, uiLordImage, 23 + slideOffset * 2,
						87, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 3:
				Renderer.drawAnchored(backGraphics, uiLordImage, 155 + slideOffset * 2,
						69, Graphics.HCENTER | Graphics.VCENTER);
				break;
		}
	}

	/** 绘制上一手出的牌 */
	public final void drawLastPlay() {
		if (gameState.lastPlaySeat != -1 && gameState.lastPlayCards != null) {
			// Played cards overlap at 10 px steps plus 14 for the last card. Five cards give 64
			// px, which seat 0 centres at x = 88.
			int width = gameState.lastPlayCards.length * 10 + 14;
			int x = 0, y = 0;
			switch (gameState.lastPlaySeat) {
				case 0 :
					x = (240 - width) >> 1;
					y = 201;
					break;
				case 1 :
					x = 180 - width;
					y = 201;
					break;
				case 2 :
					x = 60;
					y = 201;
					break;
				case 3:
					x = (240 - width) >> 1;
					y = 201;
					break;
			}
			// Highlight 2 draws the cards without the selection frame.
			for (int i = 0; i < gameState.lastPlayCards.length; i++) {
				drawCard(gameState.lastPlayCards[i], x + i * 10,
						y - 2, 2);
			}
		}
	}

	/** 绘制其他玩家剩余卡数量 */
	public final void drawCardCounts() {
		int rightCount;
		int leftCount;
		int thirdCount = 0;
		// While dealing, the shown counts follow dealtCount, so they grow card by card.
		if (gameState.phase == 1)// 发牌阶段
		{
			rightCount = gameState.players[1].dealtCount;
			leftCount = gameState.players[2].dealtCount;
			if(gameState.playerMode ==2)
			{
				thirdCount = gameState.players[3].dealtCount;
			}
		} else {
			rightCount = gameState.players[1].handCount;
			leftCount = gameState.players[2].handCount;
			if(gameState.playerMode == 2)
			{
				thirdCount = gameState.players[3].handCount;
			}		
		}
		drawLeftCards(1, rightCount);
		drawLeftCards(2, leftCount);
		if(gameState.playerMode ==2)
		{
			drawLeftCards(3, thirdCount);
		}
	}

	/** 画玩家手牌 */
	public final void drawHandRow() {
		int count;
		// While dealing, only the cards dealt so far are drawn.
		if (gameState.phase == 1) {
			count = gameState.players[0].dealtCount;
		} else {
			count = gameState.players[0].handCount;
		}
		// 手牌的数量大于18分成两排
		if (count > 18) {
			// Cards beyond 18 form a right-aligned row above the first 18. With 20 cards
			// totalWidth is 37, and card 18 is drawn at x = 190.
			int totalWidth=(count-18)*11+15;
			for (int i = 18; i < count; i++) {
				// A selected card is drawn 5 px higher with its frame.
				if (gameState.selected != null && gameState.selected[i]) {
					drawCard(gameState.players[0].cards[i], 227 - totalWidth + (i - 18) * 11, 233,1);
				} else {
					drawCard(gameState.players[0].cards[i], 227 - totalWidth + (i - 18) * 11, 238,0);
				}
			}
			for (int i = 0; i < 18; i++) {
				if (gameState.selected != null && gameState.selected[i]) {
					drawCard(gameState.players[0].cards[i], 14 + i * 11, 253,1);
				} else {
					drawCard(gameState.players[0].cards[i], 14 + i * 11, 258,0);
				}
			}

			int y = 0;
			// 选中的牌上移
			if (gameState.selected != null && gameState.selected[gameState.cursor]) {
				y = -5;
			}
			// The arrow appears only on the human's unlocked turn in phase 5. It sits 17 px above
			// the card and 3 px left, and is raised further for the upper row.
			if (!gameState.locked && gameState.currentPlayer == 0) {
				if (gameState.phase == 5 && !gameState.gameOver) {
					// 分成两排时的箭头
					if(gameState.cursor > 17)
					{
						Renderer.drawImage(backGraphics, elseArrowImage, 227 - totalWidth
							+ (gameState.cursor - 18) * 11-3, y + 258 - 20-17);
					}
					else
					{
						Renderer.drawImage(backGraphics, elseArrowImage, 14 + gameState.cursor * 11-3, y + 258-17);	
					}
           		}
			}
			return;
		}
		// 居中的整排手牌
		int rowWidth = count * 11 + 15;
		for (int i = 0; i < count; i++) {
			if (gameState.selected != null && gameState.selected[i]) {
				drawCard(gameState.players[0].cards[i], ((240 - rowWidth) >> 1) + i * 11, 253,1);
			} else {
				drawCard(gameState.players[0].cards[i], ((240 - rowWidth) >> 1) + i * 11, 258,0);
			}
		}

		int arrowOffset = 0;
		// 选中的牌上移
		if (gameState.selected != null && gameState.selected[gameState.cursor]) {
			arrowOffset = -5;
		}
		if (!gameState.locked && gameState.currentPlayer == 0) {
			if (gameState.phase == 5 && !gameState.gameOver) {
				Renderer.drawImage(backGraphics, elseArrowImage, ((240 - rowWidth) >> 1)
						+ gameState.cursor * 11-3, arrowOffset + 258-17);	
       		}
		}
	}

	/** 转换场景用的 */
	private void drawTransition() {
		if (!inTransition) {
			return;		
		}
		// Each case fills black bars that grow by step per unit of progress, or shrink from the
		// full tile when reversed. Type 1 uses horizontal bands, type 2 vertical ones, and type 5
		// both at once as a grid.
		switch (transitionType) {
			case 1 : {
				boolean reverse = this.transitionReverse;
				int progress = this.transitionProgress;
				int step = this.transitionStepH;
				int tile = this.transitionTileH;
				int count = 320 / tile;
				int size;
				if (reverse) {
					size = tile - progress * step;
				} else {
					size = progress * step;
				}
				for (int i = 0; i < count; i++) {
					Renderer.fillRect(backGraphics, 0, i * tile,
							240, size, 0);
				}
				return;
			}
			case 2 : {
				boolean reverse = this.transitionReverse;
				int progress = this.transitionProgress;
				int step = this.transitionStepW;
				int tile = this.transitionTileW;
				int count = 240 / tile;
				int size;
				if (reverse) {
					size = tile - progress * step;
				} else {
					size = progress * step;
				}
				for (int i = 0; i < count; i++) {
					Renderer.fillRect(backGraphics, i * tile,
							0, size, 320, 0);
				}
				return;
			}
			// Type 3 staggers the bands. Band i lags i steps behind the first, and when not
			// reversed the sweep starts at the bottom of the screen.
			case 3 : {
				boolean reverse = this.transitionReverse;
				int progress = this.transitionProgress;
				int step = this.transitionStepH;
				int tile = this.transitionTileH;
				int count = 320 / tile;
				if (reverse) {
					int start = tile / 2;
					for (int i = 0; i < count; i++) {
						int size = tile - (progress - i)
								* step;
						Renderer.fillRect(backGraphics, 0, start + i
								* tile - size / 2, 240,
								size, 0);
					}
					return;
				}
				int start = 320 - tile / 2;
				for (int i = 0; i < count; i++) {
					int size = (progress - i)
							* step;
					Renderer.fillRect(backGraphics, 0, start - i
							* tile - size / 2, 240,
							size, 0);
				}
				return;
			}
			// Type 4 is the vertical version of type 3. When not reversed the sweep starts from
			// the right edge.
			case 4 : {
				boolean reverse = this.transitionReverse;
				int progress = this.transitionProgress;
				int step = this.transitionStepW;
				int tile = this.transitionTileW;
				int count = 240 / tile;
				if (reverse) {
					int start = tile / 2;
					for (int i = 0; i < count; i++) {
						int size = tile - (progress - i)
								* step;
						Renderer.fillRect(backGraphics, start + i
								* tile - size / 2, 0, size,
								320, 0);
					}
					return;
				}
				int start = 240 - tile / 2;
				for (int i = 0; i < count; i++) {
					int size = (progress - i)
							* step;
					Renderer.fillRect(backGraphics, start - i
							* tile - size / 2, 0, size,
							320, 0);
				}
				return;
			}
			case 5 : {
				boolean reverse = this.transitionReverse;
				int progress = this.transitionProgress;
				int stepH = this.transitionStepH;
				int tileH = this.transitionTileH;
				int stepW = this.transitionStepW;
				int tileW = this.transitionTileW;
				int columns = 240 / tileW;
				int rows = 320 / tileH;
				int width;
				int height;
				if (reverse) {
					width = tileW - progress * stepW;
					height = tileH - progress * stepH;
				} else {
					width = progress * stepW;
					height = progress * stepH;
				}
				for (int i = 0; i < columns + 1; i++) {
					Renderer.fillRect(backGraphics, -1 + i
							* tileW - width / 2, 0, width,
							320, 0);
				}
				for (int i = 0; i < rows + 1; i++) {
					Renderer.fillRect(backGraphics, 0, -1 + i
							* tileH - height / 2, 240, height,
							0);
				}
				break;
			}
			default :
				return;
		}
	}

	/** 分析并储存对话 */
	public final void loadDialog(int i) {
		// The file /dialog/<i>.txt is read byte by byte. Each '\n' closes a line, which is decoded
		// as UTF-8 and trimmed, so a trailing '\r' is removed as well.
		ByteArrayOutputStream buffer;
		(buffer = new ByteArrayOutputStream()).reset();
		Vector lines = new Vector();
		try {
			DataInputStream input = new DataInputStream(this.getClass()
					.getResourceAsStream(
							new StringBuffer().append("/dialog/").append(i)
									.append(".txt").toString()));
			int read;
			while ((read = input.read()) != -1) {
				if (read == '\n') {
					lines.addElement(new String(buffer.toByteArray(), "UTF-8")
							.trim());
					buffer.reset();
				} else {
					buffer.write(read);
				}
			}
			// The text after the last newline becomes a line too, even if it is empty.
			lines
					.addElement(new String(buffer.toByteArray(), "UTF-8")
							.trim());
			input.close();
			buffer.close();
			// The old rows are dropped only after the whole file has been read, so a failed read
			// keeps the previous dialogue.
			if (dialogLines != null) {
				for (int line = 0; line < dialogLines.length; line++) {
					dialogLines[line] = null;
				}
				dialogLines = null;
			}
			// The inner arrays of five are replaced by splitDialog's arrays, whose length is
			// whatever the line produces.
			dialogLines = new String[lines.size()][5];
			for (int line = 0; line < dialogLines.length; line++) {
				dialogLines[line] = splitDialog((String) lines
						.elementAt(line));
			}
			dialogIndex = 0;
			dialogPart = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 按']'和'&'拆分对话,每段最多30字 */
	private String[] splitDialog(String line) {
		// Each line must be a run of "[...]" segments ending in ']'. The first character of each
		// segment is skipped by substring(1, end). All segments but the last are kept whole. The
		// last is split at each '&' and then into pieces of at most 30 characters. For example,
		// "[a][b&c]" gives a, b and c.
		Vector parts = new Vector();
		Vector result = new Vector();
		while (true) {
			int end = line.indexOf("]");
			String segment = line.substring(1, end);
			if (end == line.length() - 1) {
				while (segment.indexOf("&") != -1) {
					parts.addElement(segment.substring(0, segment
							.indexOf("&")));
					segment = segment.substring(segment.indexOf("&") + 1);
				}
				parts.addElement(segment);
				for (int i = 0; i < parts.size(); i++) {
					String part = (String) parts.elementAt(i);
					while (part.length() > 30) {
						result.addElement(part.substring(0, 30));
						part = part.substring(30);
					}
					result.addElement(part);
				}
				String[] texts = new String[result.size()];
				for (int i = 0; i < texts.length; i++) {
					texts[i] = (String) result.elementAt(i);
				}
				return texts;
			}
			result.addElement(segment);
			line = line.substring(end + 1);
		}
	}

	/**
	 * The record layout is coins, nine prop counts, storyLevel, speedLevel, photoCount, challengeWins,
	 * drawCount, challengeLevel, levelEntered, soundEnabled, hasSaved. That is 17 ints and two
	 * booleans, 70 bytes. loadRecordStore reads the same order, so the two must change together.
	 */
	public final void saveRecordStore() {
		try {
			// The store is created on first use. A single record, id 1, holds all progress.
			RecordStore store = RecordStore.openRecordStore("mnddz", true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output;
			(output = new DataOutputStream(bytes)).writeInt(coins);
			for (int i = 0; i < 9; i++) {
				output.writeInt(propCounts[i]);
			}
			output.writeInt(storyLevel);
			output.writeInt(speedLevel);
			output.writeInt(photoCount);
			output.writeInt(challengeWins);
			output.writeInt(drawCount);
			output.writeInt(challengeLevel);
			output.writeInt(levelEntered);
			output.writeBoolean(soundEnabled);
			output.writeBoolean(hasSaved);
			byte[] data = bytes.toByteArray();
			// The first save adds the record, which becomes id 1. Later saves overwrite it in
			// place.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			output.close();
			bytes.close();
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final boolean loadRecordStore() {
		try {
			// Returns false when there is no record yet or when any read fails. Fields read before
			// a failure keep their new values.
			RecordStore store = RecordStore.openRecordStore("mnddz", true);
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return false;
			}
			ByteArrayInputStream bytes = new ByteArrayInputStream(store
					.getRecord(1));
			DataInputStream input = new DataInputStream(bytes);
			coins = input.readInt();
			for (int i = 0; i < 9; i++) {
				propCounts[i] = input.readInt();
			}
			storyLevel = input.readInt();
			speedLevel = input.readInt();
			photoCount = input.readInt();
			challengeWins = input.readInt();
			drawCount = input.readInt();
			challengeLevel = input.readInt();
			levelEntered = input.readInt();
			soundEnabled = input.readBoolean();
			hasSaved = input.readBoolean();
			input.close();
			bytes.close();
			store.closeRecordStore();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public static final void loadSplash(){
		// Loads both splash images and restarts the splash count.
		coverImage = Renderer.loadImage("cp");
		splashImage = Renderer.loadImage("sp");
		splashFrames = 0;
		splashDone = false;
	}

	public static final void clearSplash(){
		coverImage = null;
		splashImage = null;
		splashFrames = 0;
	}

	public static final boolean advanceSplash(){
		// The splash ends after more than 40 drawn frames. Its images are released and paint moves
		// on.
		if(splashFrames > 40){
			clearSplash();
			splashDone = true;
			return true;
		}
		return false;
	}

	public static final void drawSplash(Graphics g){
		g.setColor(0x272727);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 320);
		// Frames 0 to 20 show splashImage from the top-left corner. Later frames show coverImage
		// centred.
		if(splashFrames > 20){
			if(coverImage != null){
				g.drawImage(coverImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
			}
		} else if(splashImage != null){
			g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		splashFrames++;
	}

	public static final void initOverlay(){
		int width = 240;
		int height = 320;
		ScreenConfig.init(width, height, false);
	}

	public static final void pressKey(int keyCode){
		// Each key maps to a bit in KeyInput.pressed. A press sets the bit and releaseKey clears
		// it, so several keys can be held at once.
		int mask = KeyInput.toMask(keyCode);
		KeyInput.pressed = KeyInput.pressed | mask;
	}

	public static final void releaseKey(int keyCode){
		int mask = KeyInput.toMask(keyCode);
		KeyInput.pressed = KeyInput.pressed & ~mask;
	}

	/**
	 * From the next frame run and paint serve the overlay instead of the game.
	 */
	public static final void showOverlay(int action){
		overlayActive = true;
		overlayAction = action;
	}

	/**
	 * Keys are cleared first, so a press left over from the game does not act on the purchase
	 * screen.
	 */
	public static final void openPurchase(int action){
		showOverlay(action);
		KeyInput.reset();
		PayScreen.init(GameMidlet.instance);
		PayScreen.showItem(action);
		PayScreen.request(GameMidlet.display, GameMidlet.instance, action);
	}

	public static final void showMessage(String message){
		// Action -1 marks a message overlay, so a later purchase result triggers neither purchase
		// case.
		showOverlay(-1);
		KeyInput.reset();
		PayScreen.init(GameMidlet.instance);
		PayScreen.showMessage(message);
	}

	public static final void hideOverlay(){
		overlayActive = false;
		overlayAction = -1;
	}

	public static final void updateOverlay(){
		PayScreen.update();
	}

	public static final void paintOverlay(Graphics g){
		PayScreen.paint(g);
	}

	public final void onPurchaseResult(boolean success){
		// On success, action 0 unlocks the story and action 1 unlocks challenge mode. Each unlock
		// is saved through PayStore before the game moves to the matching scene.
		String message = "购买成功";
		if(success){
			switch(overlayAction){
				case 0:
					PayState.storyActive = true;
					storeItem("DoudizhuACTIVE_STRORY");
				// A failure while switching to the story scene is ignored, so the success message
				// still appears.
				try {
					DoudizhuCanvas.getInstance().changeState((byte) 21);
					SceneManager.switchScene(3);
				} catch (Exception ex){
				}
					message = "购买成功|您已激活游戏后续剧情,可正常游戏";
					break;
				case 1:
					PayState.challengeActive = true;
					storeItem("DoudizhuACTIVE_OTHER");
					// Setting keyHeld turns on the challenge countdown in phases 4 and 5.
					DoudizhuCanvas.getInstance().keyHeld = true;
					DoudizhuCanvas.getInstance().changeState((byte) 25);
					SceneManager.switchScene(20);
					message = "购买成功|您已激活了挑战模式";
					break;
			}
		} else {
			onPurchaseFailed();
			message = "购买失败";
		}
		// Both outcomes end by replacing the purchase screen with a message, which also sets
		// overlayAction to -1.
		showMessage(message);
	}

	public final void onPurchaseFailed(){
		// Only a failed story purchase leaves the current screen, going back to the main menu in
		// state 2. A failed challenge purchase stays where it is.
		switch(overlayAction){
			case 0:
				getInstance().changeState((byte) 2);
				SceneManager.switchScene(0);
				break;
		}
	}

	public final void closeOverlay(){
		hideOverlay();
	}

	public static final void queryItem(String propName){
		PayStore.load(propName);
	}

	public static final void storeItem(String propName){
		PayStore.save(propName);
	}

	public static final boolean isStoryActive(){
		// The flag is reloaded from PayStore before it is read, so it reflects the stored unlock
		// and not only this session.
		queryItem("DoudizhuACTIVE_STRORY");
		return PayState.storyActive;
	}

	public static final boolean isChallengeActive(){
		queryItem("DoudizhuACTIVE_OTHER");
		return PayState.challengeActive;
	}
}
