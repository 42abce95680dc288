/*
 * Drives the game's screens through numeric scene ids. switchScene records the old and new scene,
 * then does one of two things: it runs the old scene's leave handler and the new scene's enter
 * handler, or, for a fixed list of pairs, it starts a GameThread and shows loading scene 26 until
 * updateLoading assigns the target directly. updateCurrent and paintCurrent dispatch to the
 * current scene's update and paint handlers, which read DoudizhuCanvas.getInstance().keyCode and
 * change scenes and canvas states. All state is static and shared: each enter handler fills
 * numbered slots of Sprites.sprites and most leave handlers clear them with releaseSprites, so a
 * slot number only has meaning within one scene. Several paint handlers also advance counters that
 * update handlers test, so much of the timing follows paint calls.
 */
package unnamed;

import game.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SceneManager {
	public static byte frameRate = 24;

	/**
	 * prevScene and curScene change together at the top of every switchScene call. After a loading
	 * transition prevScene therefore holds the target scene, not the scene the player left,
	 * because the nested switchScene(26) copies the target into it.
	 */
	private static int prevScene;
	private static int curScene;
	/**
	 * loadingTarget is -1 until the first loading transition and is never reset afterwards, so
	 * getLoadingTarget keeps returning the last target even once curScene has reached it.
	 */
	private static int loadingTarget = -1;

	/**
	 * A fresh GameThread is started for each loading transition. updateLoading only drops this
	 * reference once isRestored is true, and this class never joins or interrupts the thread.
	 */
	public static GameThread loadingThread;
	private static final int[] sceneArgs = new int[2];

	/**
	 * Main menu item 0..7, set to -1 by leaveMainMenu; sprite 0 shows animation 18 + cursor for
	 * it.
	 */
	public static int cursor;
	/**
	 * While either dialog flag is true, the main menu ignores vertical keys and item selection.
	 */
	public static boolean confirmOpen;
	public static boolean warningOpen;
	/**
	 * Only the first main-menu entry creates layoutData if it is missing and loads images; later
	 * entries skip that work.
	 */
	public static boolean firstEntry = true;

	/**
	 * Shop state: shopIndex 0..8 picks the prop and buyAmount 1..100 the quantity. editMode is 0
	 * while browsing, 1 while choosing an amount and 2 while the purchase outcome is shown.
	 */
	public static int shopIndex;
	public static int buyAmount;
	public static int editMode;
	/**
	 * slotIndex is the mode-select cursor 0..2 (level, player count, chapter select) and -1 after
	 * leaving. restartPrompt is 1 while the restart panel in sprite 2 is shown.
	 */
	public static int slotIndex;
	public static int restartPrompt;
	/**
	 * levelNumber is storyLevel as captured by enterLevel. animating is true while a walk row
	 * moves the walker and blocks select in updateLevel. panelRect is the dialog box rectangle.
	 */
	public static int levelNumber;
	public static boolean animating;
	public static short[] panelRect;

	/**
	 * Walk state for the level scene: startX/startY place sprite 0 on entry, and posX/posY move
	 * from the offsetTable origin toward destX/destY. deltaX/deltaY keep the original direction so
	 * paintLevel can clamp an overshoot.
	 */
	public static int startX;
	public static int startY;
	public static int posX;
	public static int posY;
	public static int destX;
	public static int destY;
	public static int deltaX;
	public static int deltaY;

	/**
	 * Blink counter for the level's text prompt image; paintLevel increments it twice on each
	 * paint that is not part of a walk.
	 */
	public static int frameCount;
	/**
	 * selectedTab is 0 or 1 in the player count scene. menuIndex is the options row 0..3, or -1
	 * after leaveOptions, which makes updateOptions ignore input.
	 */
	public static int selectedTab;
	public static int menuIndex;
	public static short[] scrollRect;
	/**
	 * scrollTick counts help paints, and only every second one moves the text. scrolling enables
	 * that movement and is set only by enterHelp and enterBattleHelp.
	 */
	public static int scrollTick;
	public static int scrollOffset;
	public static boolean scrolling;
	/**
	 * loadTick counts loading-screen paints and drives both the text strip animation and tip
	 * changes; tipIndex selects the tip in gameTips.
	 */
	public static int loadTick;
	public static int tipIndex;
	/**
	 * Team select: optionIndex is the highlighted option 0..6, maxSlots the highest slot index,
	 * slotTaken the option held by each of three slots or -1, slotCursor the slot the next pick
	 * fills, and slotRect the intro text box.
	 */
	public static int optionIndex;
	public static int maxSlots;
	public static int[] slotTaken;
	public static int slotCursor;
	public static short[] slotRect;
	/**
	 * Result panel: panelId is the sprite group, 25 or 8 outside challenges and 21 or 22 in them.
	 * panelVariant and panelArg are the entries for sprites 0 and 2, panelState the entry for the
	 * challenge sprite 1, and waitTicks the paint count that gates input.
	 */
	public static int panelId;
	public static int panelVariant;
	public static int panelState;
	public static int panelArg;
	public static int waitTicks;

	/**
	 * nextAction 0, 3 or 6 steps through the prompt shown after a level, and 6 lets select go on
	 * to the next level. listIndex and unlocked belong to the photo scene, listRect to the jigsaw
	 * move counter. selectedItem is the album cell 0..8, and -1 until the album first opens.
	 */
	public static int nextAction;
	public static int listIndex;
	public static boolean unlocked;
	public static short[] listRect;
	public static int selectedItem = -1;

	/**
	 * Battle state: bidSlotCount is how many bid slot sprites exist (20 up to 23) and bidSlot the
	 * highlighted one. subCursor is the menu row 0..4, subMenuIndex the settings row 0..3, and
	 * itemIndex the prop 0..8 in a 3 by 3 grid.
	 */
	public static int bidSlotCount;
	public static int bidSlot;
	public static int subCursor;
	public static int subMenuIndex;
	public static int itemIndex;
	/**
	 * Seat entries are group 16 entry numbers derived from player ids in enterBattle, and
	 * paintBattle must draw each seat with the same entry.
	 */
	public static int rightSeatEntry;
	public static int leftSeatEntry;
	public static int topSeatEntry;
	/**
	 * itemRect is the prop description box and itemUsable caches canUseProp for itemIndex.
	 * hintX/hintY place the label shown when the prop can't be used.
	 */
	public static short[] itemRect;
	public static boolean itemUsable;
	public static int hintX;
	public static int hintY;

	/**
	 * Jigsaw select: listMode picks which count limits the cells (0 uses photoCount, 1 uses
	 * challengeLevel) and offsets cell animations by 6. listCursor is the cell 0..5 in a two by
	 * three grid, moreItems shows sprite 10 when the cell is within the count, and childCursor is
	 * the chapter select cursor.
	 */
	public static int listMode = 0;
	public static int listCursor = 0;
	public static boolean moreItems;
	public static int childCursor;

	/**
	 * 场景过渡管理
	 * @param scene 要切换的场景
	 */
	public static final void switchScene(int scene) {
		// The old scene is captured before curScene changes, so both the pair test and leaveScene
		// see the scene being left.
		prevScene = curScene;
		curScene = scene;
		// these transitions go through the loading screen (scene 26)
		if (prevScene == 27 && curScene == 0 || 
				prevScene == 0 && curScene == 1 || 
				prevScene == 1 && curScene == 0 || 
				prevScene == 0 && curScene == 15 ||
				prevScene == 15 && curScene == 0 || 
				prevScene == 7 && curScene == 16 || 
				prevScene == 20 && curScene == 16 || 
				prevScene == 3 && curScene == 16 || 
				prevScene == 16 && curScene == 0 || 
				prevScene == 25 && curScene == 3 || 
				prevScene == 25 && curScene == 0 || 
				prevScene == 2 && curScene == 3 || 
				prevScene == 0 && curScene == 3 || 
				prevScene == 3 && curScene == 0) {
			Settings.setMusicVolume(Settings.getMusicVolume());
			// updateLoading stays on the loading screen until isRestored is true again.
			DoudizhuCanvas.getInstance().isRestored = false;
			// In this branch the target's enter handler is not called. loadingTarget keeps the target
			// for updateLoading, which later assigns curScene directly.
			leaveScene(prevScene);
			loadingTarget = curScene;
			if (loadingThread != null) {
				loadingThread = null;
			}
			// A new GameThread starts on each loading transition, before state 12 is set and
			// before the loading scene is entered.
			loadingThread = new GameThread();
			loadingThread.start();
			DoudizhuCanvas.getInstance().changeState((byte) 12);
			// The nested call sees prevScene equal to the target and curScene 26. That pair is not
			// listed, so it takes the plain branch and runs the target's leave handler before
			// enterLoading. Leave handlers must therefore work without their enter having run.
			switchScene(26);
		} else {
			sceneArgs[0] = curScene;
			// Leave runs before enter, so the new scene's enter fills Sprites.sprites slots after
			// releaseSprites has cleared the old ones; in the reverse order the new sprites would
			// be dropped.
			leaveScene(prevScene);
			enterScene(curScene);
		}
	}
	
	/**
	 * Returns the current scene.
	 */
	public static final int getCurrentScene() {
		return curScene;
	}

	/**
	 * Returns the scene to open after the loading screen.
	 */
	public static final int getLoadingTarget() {
		return loadingTarget;
	}
	
	/**
	 * 场景绘制
	 * @param g
	 */
	public static final void paintCurrent(Graphics g) {
		paintScene(g, curScene);
	}
	
	/**
	 * 场景更新
	 */
	public static final void updateCurrent() {
		updateScene(curScene);
	}
	
	/**
	 * 场景切换执行
	 * @param scene
	 */
	public static final void enterScene(int scene) {
		// Scenes 4, 8, 10..13, 21 and 27 have no enter handler. Ids 22..24 and any other unlisted
		// id fall through all four tables without effect, so an unknown id gives a blank scene.
		switch (scene) {
		case 0:
			enterMainMenu();
			break;
		case 1:
			enterShop();
			break;
		case 2:
			enterModeSelect();
			break;
		case 3:
			enterLevel();
			break;
		case 4:
			break;
		case 5:
			enterAbout();
			break;
		case 6:
			enterHelp();
			break;
		case 7:
			enterTeamSelect();
			break;
		case 8:
			break;
		case 9:
			enterPhoto();
			break;
		case 10:
			break;
		case 11:
			break;
		case 12:
			break;
		case 13:
			break;
		case 14:
			enterJigsaw();
			break;
		case 15:
			enterAlbum();
			break;
		case 16:
			enterBattle();
			break;
		case 17:
			enterPlayerCount();
			break;
		case 18:
			enterOptions();
			break;
		case 19:
			enterJigsawSelect();
			break;
		case 20:
			enterChapterSelect();
			break;
		case 21:
			break;
		case 25:
			enterResult();
			break;
		case 26:
			enterLoading();
			break;
		case 27:
			break;
		}
	}
	
	private static void leaveScene(int scene) {
		// Scene 27 is the only scene with a leave handler but no enter handler; leaving it drops
		// the logo images.
		switch (scene) {
		case 0:
			leaveMainMenu();
			break;
		case 1:
			leaveShop();
			break;
		case 2:
			leaveModeSelect();
			break;
		case 3:
			leaveLevel();
			break;
		case 4:
			break;
		case 5:
			leaveAbout();
			break;
		case 6:
			leaveHelp();
			break;
		case 7:
			leaveTeamSelect();
			break;
		case 8:
			break;
		case 9:
			leavePhoto();
			break;
		case 10:
			break;
		case 11:
			break;
		case 12:
			break;
		case 13:
			break;
		case 14:
			leaveJigsaw();
			break;
		case 15:
			leaveAlbum();
			break;
		case 16:
			leaveBattle();
			break;
		case 17:
			leavePlayerCount();
			break;
		case 18:
			leaveOptions();
			break;
		case 19:
			leaveJigsawSelect();
			break;
		case 20:
			leaveChapterSelect();
			break;
		case 21:
			break;
		case 25:
			leaveResult();
			break;
		case 26:
			leaveLoading();
			break;
		case 27:
			leaveSoundPrompt();
			break;
		}
	}

	private static void updateScene(int scene) {
		// Scene 26 does nothing here; the loading screen moves on only through updateLoading.
		switch (scene) {
		case 0:
			updateMainMenu();
			break;
		case 1:
			updateShop();
			break;
		case 2:
			updateModeSelect();
			break;
		case 3:
			updateLevel();
			break;
		case 4:
			break;
		case 5:
			updateAbout();
			break;
		case 6:
			updateHelp();
			break;
		case 7:
			updateTeamSelect();
			break;
		case 8:
			break;
		case 9:
			updatePhoto();
			break;
		case 10:
			break;
		case 11:
			break;
		case 12:
			break;
		case 13:
			break;
		case 14:
			updateJigsaw();
			break;
		case 15:
			updateAlbum();
			break;
		case 16:
			updateBattle();
			break;
		case 17:
			updatePlayerCount();
			break;
		case 18:
			updateOptions();
			break;
		case 19:
			updateJigsawSelect();
			break;
		case 20:
			updateChapterSelect();
			break;
		case 21:
			break;
		case 25:
			updateResult();
			break;
		case 26:
			break;
		case 27:
			updateSoundPrompt();
			break;
		}
	}

	private static void paintScene(Graphics g, int scene) {
		// Each handler draws only its own layer. A scene that needs a full-screen background fills
		// it itself, as paintShop and paintOptions do.
		switch (scene) {
		case 0:
			paintMainMenu(g);
			break;
		case 1:
			paintShop(g);
			break;
		case 2:
			paintModeSelect(g);
			break;
		case 3:
			paintLevel(g);
			break;
		case 4:
			break;
		case 5:
			paintAbout(g);
			break;
		case 6:
			paintHelp(g);
			break;
		case 7:
			paintTeamSelect(g);
			break;
		case 8:
			break;
		case 9:
			paintPhoto(g);
			break;
		case 10:
			break;
		case 11:
			break;
		case 12:
			break;
		case 13:
			break;
		case 14:
			paintJigsaw(g);
			break;
		case 15:
			paintAlbum(g);
			break;
		case 16:
			paintBattle(g);
			break;
		case 17:
			paintPlayerCount(g);
			break;
		case 18:
			paintOptions(g);
			break;
		case 19:
			paintJigsawSelect(g);
			break;
		case 20:
			paintChapterSelect(g);
			break;
		case 21:
			break;
		case 25:
			paintResult(g);
			break;
		case 26:
			paintLoading(g);
			break;
		case 27:
			paintSoundPrompt(g);
			break;
		}
	}

	/**
	 * Every slot of Sprites.sprites except the last is reset and nulled, so scenes can reuse slot
	 * numbers; the last slot is left as it is.
	 */
	private static void releaseSprites() {
		for (int i = 0; i < Sprites.sprites.length - 1; i++) {
			if (Sprites.sprites[i] != null) {
				Sprites.sprites[i].reset();
				Sprites.sprites[i] = null;
			}
		}
	}

	/**
	 * Sprite 0 is the menu, sprite 1 the exit confirm and sprite 2 the warning. All three are
	 * rebuilt on every entry, but 1 and 2 are drawn only while their flags are set.
	 */
	public static final void enterMainMenu() {
		if (firstEntry) {
			if (DoudizhuCanvas.layoutData == null) {
				DoudizhuCanvas.layoutData = new Sprites();
			}
			DoudizhuCanvas.getInstance().loadImages();
		}
		// firstEntry is cleared on every pass and never set true again here, so loadImages runs
		// once per program run.
		firstEntry = false;
		cursor = 0;
		confirmOpen = false;
		warningOpen = false;
		Sprites.sprites[0] = Sprites.create(null, 0, 1, 3);
		Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 8);
		Sprites.sprites[0].play();
		Sprites.sprites[1] = Sprites.create(null, 11, 1, 3);
		Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, 0, 8);
		Sprites.sprites[1].play();
		Sprites.sprites[2] = Sprites.create(null, 0, 2, 3);
		Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 0, 8);
		Sprites.sprites[2].play();
	}

	/**
	 * cursor -1 makes the reset test at the end of updateMainMenu's select branch fail until
	 * enterMainMenu sets the cursor back to 0.
	 */
	public static final void leaveMainMenu() {
		releaseSprites();
		cursor = -1;
	}

	public static final void updateMainMenu() {
		// Input is ignored for the whole frame while KeyState.state is 27.
		if (KeyState.state == 27) {
			return;
		}
		switch (DoudizhuCanvas.getInstance().keyCode) {
		case Canvas.KEY_NUM8:
		case 2:
			if (!confirmOpen && !warningOpen) {
				// The cursor wraps from 7 to 0 going down and from 0 to 7 going up. Sprite 0 shows
				// animation 18 + cursor, so animations 18..25 must exist.
				if (++cursor > 7) {
					cursor = 0;
				}
				Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 18
						+ cursor, 1);
			}
			break;
		case Canvas.KEY_NUM2:
		case 1:
			if (!confirmOpen && !warningOpen) {
				if (--cursor < 0) {
					cursor = 7;
				}
				Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 18
						+ cursor, 1);
			}
			break;
		case Canvas.KEY_NUM5:
		case 5:
			// An open confirm exits on select only while sprite 1's animation has not ended. This
			// test runs before the item switch, which the open confirm then blocks.
			if (confirmOpen && !Sprites.sprites[1].ended) {
				GameMidlet.instance.exitGame();
			}
			// Items act only while sprites[0]'s animation has not ended. They are 0 mode select, 1
			// continue, 2 shop, 3 album, 4 options, 5 help and 6 about; 7 opens the exit confirm.
			if (!confirmOpen && !warningOpen && !Sprites.sprites[0].ended) {
				switch (cursor) {
				case 0:
					switchScene(2);
					DoudizhuCanvas.getInstance().changeState((byte) 4);
					break;
				case 1:
					if (DoudizhuCanvas.getInstance().levelEntered == 0) {
						warningOpen = true;
						return;
					}
					if (!DoudizhuCanvas.isStoryActive() && DoudizhuCanvas.hasSaved) {
						DoudizhuCanvas.openPurchase(0);
						return;
					}
					// On paths through the loading screen (menu to level, shop or album),
					// changeState must come before switchScene. switchScene sets state 12 for the
					// loading screen and updateLoading later sets the final state, so a changeState
					// placed after the switch would replace the loading state.
					DoudizhuCanvas.getInstance().changeState((byte) 21);
					switchScene(3);
					return;
				case 2:
					DoudizhuCanvas.getInstance().changeState((byte) 14);
					switchScene(1);
					break;
				case 3:
					// This must also come before switchScene, because menu to album goes through
					// the loading screen.
					DoudizhuCanvas.getInstance().changeState((byte) 26);
					switchScene(15);
					break;
				case 4:
					switchScene(18);
					DoudizhuCanvas.getInstance().changeState((byte) 18);
					break;
				case 5:
					switchScene(6);
					DoudizhuCanvas.getInstance().changeState((byte) 16);
					break;
				case 6:
					switchScene(5);
					DoudizhuCanvas.getInstance().changeState((byte) 17);
					break;
				case 7:
					confirmOpen = true;
					break;
				}
			}
			// After a select that left no dialog open, an ended menu animation is put back on
			// animation 18 and reset.
			if (cursor != -1 && !confirmOpen && !warningOpen
					&& Sprites.sprites[0].ended) {
				Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 18, 1);
				Sprites.sprites[0].reset();
			}
			break;
		// Code 6 repeats the select logic, except that its final reset test skips the warningOpen
		// check and returns early.
		case 6:
			if (confirmOpen && !Sprites.sprites[1].ended) {
				GameMidlet.instance.exitGame();
			}
			if (!warningOpen && !confirmOpen && !Sprites.sprites[0].ended) {
				switch (cursor) {
				case 0:
					switchScene(2);
					DoudizhuCanvas.getInstance().changeState((byte) 4);
					break;
				case 1:
					if (DoudizhuCanvas.getInstance().levelEntered == 0) {
						warningOpen = true;
						return;
					}
					if (!DoudizhuCanvas.isStoryActive() && DoudizhuCanvas.hasSaved) {
						DoudizhuCanvas.openPurchase(0);
						return;
					}
					DoudizhuCanvas.getInstance().changeState((byte) 21);
					switchScene(3);
					return;
				case 2:
					DoudizhuCanvas.getInstance().changeState((byte) 14);
					switchScene(1);
					break;
				case 3:
					DoudizhuCanvas.getInstance().changeState((byte) 26);
					switchScene(15);
					break;
				case 4:
					switchScene(18);
					DoudizhuCanvas.getInstance().changeState((byte) 18);
					break;
				case 5:
					switchScene(6);
					DoudizhuCanvas.getInstance().changeState((byte) 16);
					break;
				case 6:
					switchScene(5);
					DoudizhuCanvas.getInstance().changeState((byte) 17);
					break;
				case 7:
					confirmOpen = true;
					break;
				}
			}
			if (cursor != -1 && !confirmOpen && Sprites.sprites[0].ended) {
				Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 18, 1);
				Sprites.sprites[0].reset();
				return;
			}
			break;
		// Code 7 closes dialogs: the confirm only while sprite 1 hasn't ended, and the warning
		// only once sprite 2 has reached frame 4. Each dialog sprite is put back on animation 0
		// and replayed.
		case 7:
			if (confirmOpen && !Sprites.sprites[1].ended) {
				confirmOpen = false;
				Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, 0, 8);
				Sprites.sprites[1].play();
			}
			if (warningOpen && Sprites.sprites[2].reachedFrame(4)) {
				warningOpen = false;
				Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 0, 8);
				Sprites.sprites[2].play();
				return;
			}
			break;
		}
	}
	

	/**
	 * The effect player paints between the menu and the dialogs, so both dialogs sit above its
	 * output.
	 */
	public static final void paintMainMenu(Graphics g) {
		Sprites.draw(g, Sprites.sprites[0], 0, 1, 3);
		DoudizhuCanvas.getInstance().effectPlayer.paint(g);
		if (confirmOpen) {
			Sprites.draw(g, Sprites.sprites[1], 11, 1, 3);

		}
		if (warningOpen) {
			Sprites.draw(g, Sprites.sprites[2], 0, 2, 3);
		}
	}
	
	/**
	 * When the menu animation has ended at frame 17 or later, it moves to animation 18 and resets.
	 * While the confirm is open and sprite 1 is at frame 5 or later, that sprite moves to
	 * animation 5.
	 */
	public static final void animateMainMenu(){
		if (Sprites.sprites[0].ended && Sprites.sprites[0].frame >= 17) {
			Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 18, 1);
			Sprites.sprites[0].reset();
		}
		if (confirmOpen && Sprites.sprites[1].frame >= 5) {
			Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, 5, 8);
			Sprites.sprites[1].reset();
		}	
	}
	
	/**
	 * Sprite 0 is the shop panel, whose animations 0..3 follow editMode and the purchase outcome;
	 * sprites 1 and 3 follow shopIndex.
	 */
	public static final void enterShop() {
		editMode = 0;
		shopIndex = 0;
		buyAmount = 1;
		Sprites.sprites[0] = Sprites.create(null, 1, 1, 3);
		Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 1);
		Sprites.sprites[1] = Sprites.create(null, 1, 2, 3);
		Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, 0, 1);
		Sprites.sprites[2] = Sprites.create(null, 1, 3, 3);
		Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 0, 0);
		Sprites.sprites[2].play();
		Sprites.sprites[3] = Sprites.create(null, 1, 7, 3);
		Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 0, 1);

	}

	public static final void leaveShop() {
		releaseSprites();
	}

	public static final void updateShop() {
		switch (DoudizhuCanvas.getInstance().keyCode) {
		case Canvas.KEY_NUM8:
		case 2:
			// buyAmount changes only in editMode 1 and wraps within 1..100: code 2 at 1 goes to
			// 100, and code 1 at 100 goes to 1.
			if (editMode == 1 && --buyAmount <= 0) {
				buyAmount = 100;
			}
			break;
		case Canvas.KEY_NUM2:
		case 1:
			if (editMode == 1 && ++buyAmount > 100) {
				buyAmount = 1;
			}
			break;
		case Canvas.KEY_NUM6:
		case 4:
			if (editMode == 0) {
				// shopIndex wraps within 0..8 and indexes propPrices, propCounts and propDescriptions, so
				// each needs nine entries.
				if (++shopIndex > 8) {
					shopIndex = 0;
				}
				Sprites.setAnim(Sprites.sprites[1], 0, shopIndex, 1);
				Sprites.setAnim(Sprites.sprites[3], 0, shopIndex, 1);
			}
			break;
		case Canvas.KEY_NUM4:
		case 3:
			if (editMode == 0) {
				if (--shopIndex < 0) {
					shopIndex = 8;
				}
				Sprites.setAnim(Sprites.sprites[1], 0, shopIndex, 1);
				Sprites.setAnim(Sprites.sprites[3], 0, shopIndex, 1);
			}
			break;
		case Canvas.KEY_NUM5:
		case 5:
		case 6:
			// Select cycles editMode from 0 to 1 to 2 and back to 0; the purchase itself happens
			// only on the step from 1 to 2.
			switch (editMode) {
			case 0:
				editMode = 1;
				Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 1, 1);
				break;
			case 1:
				// The cost is buyAmount times the price: buying 3 at price 20 with 100 coins
				// leaves 40 and adds 3 to the count. On a shortfall nothing is bought, and
				// buyAmount returns to 1 either way.
				if (DoudizhuCanvas.getInstance().coins >= buyAmount
						* DoudizhuCanvas.getInstance().propPrices[shopIndex]) {
					DoudizhuCanvas.getInstance().coins -= buyAmount
							* DoudizhuCanvas.getInstance().propPrices[shopIndex];
					DoudizhuCanvas.getInstance().propCounts[shopIndex] += buyAmount;
					buyAmount = 1;
					Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 2,
							1);
				} else {
					buyAmount = 1;
					Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 3,
							1);
				}
				editMode = 2;
				break;
			case 2:
				editMode = 0;
				Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 1);
				break;
			}
			break;
		// Code 7 leaves the shop only while browsing; in modes 1 and 2 it returns to browsing and
		// the panel's animation 0. The state is set first because the shop-to-menu switch goes
		// through the loading screen.
		case 7:
			if (editMode == 0) {
				DoudizhuCanvas.getInstance().changeState((byte) 2);
				switchScene(0);
				break;
			}
			editMode = 0;
			Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 1);
			break;
		}
	}

	/**
	 * Coins are drawn in every mode. Price, owned count and description appear only while
	 * browsing, and the chosen amount only in mode 1.
	 */
	public static final void paintShop(Graphics g) {
		g.setColor(2627896);
		g.fillRect(0, 0, 240, 320);
		Sprites.draw(g, Sprites.sprites[0], 1, 1, 3);
		Sprites.draw(g, Sprites.sprites[1], 1, 2, 3);
		Sprites.draw(g, Sprites.sprites[3], 1, 7, 3);
		Renderer.drawNumber(g, DoudizhuCanvas.getInstance().scoreNumImage,
				DoudizhuCanvas.getInstance().coins, 35, 12, 11, 1, 0, false);
		switch (editMode) {
		case 0:
			Sprites.draw(g, Sprites.sprites[2], 1, 3, 3);
			Renderer.drawNumber(g, DoudizhuCanvas.getInstance().propNumImage,
					DoudizhuCanvas.getInstance().propPrices[shopIndex], 70,
					220, 8, 1, 0, false);
			Renderer.drawNumber(g, DoudizhuCanvas.getInstance().propNumImage,
					DoudizhuCanvas.getInstance().propCounts[shopIndex], 191,
					220, 8, 1, 0, false);
			// loadRects is called on each paint. The same rectangle gives the description's origin
			// and width and also the four trailing box arguments.
			short[] ss = Sprites.loadRects(1, 4);
			Renderer.drawText(g, DoudizhuCanvas.propDescriptions[shopIndex], ss[0],
					ss[1], ss[2], ss[0], ss[1], ss[2], ss[3], 54015);
			break;
		case 1:
			Renderer.drawNumber(g, DoudizhuCanvas.getInstance().propNumImage,
					buyAmount, 173, 238, 8, 1, 2, false);
			break;
		}
	}

	/**
	 * Sprite 2 is the restart panel, drawn only when restartPrompt is 1; sprite 1 is the slot
	 * cursor.
	 */
	public static final void enterModeSelect() {
		slotIndex = 0;
		restartPrompt = 0;
		Sprites.sprites[0] = Sprites.create(null, 2, 1, 3);
		Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 0);
		Sprites.sprites[0].play();
		Sprites.sprites[1] = Sprites.create(null, 2, 2, 3);
		Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, 0, 1);
		Sprites.sprites[2] = Sprites.create(null, 23, 1, 3);
		Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 0, 8);
	}

	public static final void leaveModeSelect() {
		releaseSprites();
		slotIndex = -1;
	}

	public static final void updateModeSelect() {
		switch (DoudizhuCanvas.getInstance().keyCode) {
		case Canvas.KEY_NUM6:
		case 4:
			// The cursor sprite starts from the old slot's frame slotIndex * 2 before slotIndex
			// wraps within 0..2. The last argument is 0 going right and 2 going left, and
			// animateModeSelectCursor then moves the frames.
			Sprites.sprites[1].play();
			Sprites.setAnim(Sprites.sprites[1], Sprites.animTable,
					slotIndex * 2, 0);
			if (++slotIndex > 2) {
				slotIndex = 0;
			}
			break;
		case Canvas.KEY_NUM4:
		case 3:
			Sprites.sprites[1].play();
			Sprites.setAnim(Sprites.sprites[1], Sprites.animTable,
					slotIndex * 2, 2);
			if (--slotIndex < 0) {
				slotIndex = 2;
			}
			break;
		case 5:
		case Canvas.KEY_NUM5:
		case 6:
			// With the restart prompt shown, select resets coins to 100 and storyLevel to 1, then
			// enters level 1. Mode select to level is a loading pair, so the state is set first.
			if (restartPrompt == 1) {
				DoudizhuCanvas.getInstance().coins = 100;
				DoudizhuCanvas.getInstance().storyLevel = 1;
				DoudizhuCanvas.getInstance().changeState((byte) 21);
				switchScene(3);
				break;
			}
			switch (slotIndex) {
			case 0:
				// Slot 0 starts the level at once only before any level has been entered. After
				// that it opens the restart prompt, and the next select restarts.
				if (DoudizhuCanvas.getInstance().levelEntered == 0) {
					DoudizhuCanvas.getInstance().keyHeld = false;
					DoudizhuCanvas.getInstance().changeState((byte) 21);
					switchScene(3);
					break;
				}
				restartPrompt = 1;
				break;
			case 1:
				// Slots 1 and 2 need an active story and otherwise show a message. Slot 2 also
				// needs an active challenge and otherwise opens purchase 1.
				if (!DoudizhuCanvas.isStoryActive()) {
					String message = "\u5267\u60c5\u672a\u6fc0\u6d3b\uff0c\u4e0d\u80fd\u8fdb\u5165\u5feb\u901f\u6a21\u5f0f\uff01";
					DoudizhuCanvas.showMessage("\u5267\u60c5\u672a\u6fc0\u6d3b\uff0c\u4e0d\u80fd\u8fdb\u5165\u5feb\u901f\u6a21\u5f0f\uff01");
					break;
				}
				DoudizhuCanvas.getInstance().keyHeld = false;
				DoudizhuCanvas.getInstance().changeState((byte) 20);
				switchScene(17);
				break;
			case 2:
				if (!DoudizhuCanvas.isStoryActive()) {
					String message = "\u5267\u60c5\u672a\u6fc0\u6d3b\uff0c\u4e0d\u80fd\u8fdb\u5165\u6311\u6218\u6a21\u5f0f\uff01";
					DoudizhuCanvas.showMessage("\u5267\u60c5\u672a\u6fc0\u6d3b\uff0c\u4e0d\u80fd\u8fdb\u5165\u6311\u6218\u6a21\u5f0f\uff01");
					break;
				}
				if (!DoudizhuCanvas.isChallengeActive()) {
					DoudizhuCanvas.openPurchase(1);
					break;
				}
				// keyHeld true marks the challenge path, which enterResult, updateResult
				// and paintBattle branch on. The level and team paths set it false.
				DoudizhuCanvas.getInstance().keyHeld = true;
				DoudizhuCanvas.getInstance().changeState((byte) 25);
				switchScene(20);
			}
			break;
		// Both branches return to the main menu, so code 7 also leaves the scene while the restart
		// prompt is shown.
		case 7:
			if (restartPrompt == 1) {
				switchScene(0);
				DoudizhuCanvas.getInstance().changeState((byte) 2);
				return;
			} else {
				switchScene(0);
				DoudizhuCanvas.getInstance().changeState((byte) 2);
			}
			break;
		}
	}

	public static final void paintModeSelect(Graphics g) {
		Sprites.draw(g, Sprites.sprites[0], 2, 1, 3);
		Sprites.draw(g, Sprites.sprites[1], 2, 2, 3);
		if (restartPrompt == 1) {
			Sprites.draw(g, Sprites.sprites[2], 23, 1, 3);
		}
	}

	/**
	 * Runs only after the cursor sprite's animation has ended. It steps the frame down by one
	 * (last argument 2) when the frame is above slotIndex * 2, otherwise up by one (last argument
	 * 0), and once the frame is even it settles on slotIndex * 2 and resets.
	 */
	public static final void animateModeSelectCursor() {
		if (!Sprites.sprites[1].ended || Sprites.sprites[1] == null) {
			return;
		}
		int frame;
		if ((frame = Sprites.sprites[1].frame) > slotIndex * 2) {
			Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, --frame, 2);
		} else {
			Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, ++frame, 0);
		}
		if (Sprites.sprites[1].frame % 2 == 0) {
			Sprites.setAnim(Sprites.sprites[1], Sprites.animTable,
					slotIndex * 2, 1);
			Sprites.sprites[1].reset();
		}
	}

	public static final void enterLevel() {
		// levelEntered 1 records that a level has been entered once; the menu's level item and mode
		// slot 0 both test it.
		DoudizhuCanvas.getInstance().levelEntered = 1;
		frameCount = 0;
		animating = false;
		panelRect = Sprites.loadRects(3, 8);
		// storyLevel is 1-based. Every table below is indexed with levelNumber - 1, so storyLevel 0
		// would index -1.
		levelNumber = DoudizhuCanvas.getInstance().storyLevel;
		// walkStarts gives sprite 0's entry position. offsetTable rows hold origin x, y and
		// destination x, y for the walk row.
		startX = DoudizhuCanvas.walkStarts[levelNumber - 1][0];
		startY = DoudizhuCanvas.walkStarts[levelNumber - 1][1];
		posX = DoudizhuCanvas.offsetTable[levelNumber - 1][0];
		posY = DoudizhuCanvas.offsetTable[levelNumber - 1][1];
		destX = DoudizhuCanvas.offsetTable[levelNumber - 1][2];
		destY = DoudizhuCanvas.offsetTable[levelNumber - 1][3];
		// The deltas keep the original direction for clamping. An origin of 10 and a destination
		// of 32 give deltaX 22, so the steps 15, 20, 25, 30, 35 end clamped at 32.
		deltaX = destX - posX;
		deltaY = destY - posY;
		DoudizhuCanvas.getInstance().keyHeld = false;
		DoudizhuCanvas.getInstance().loadDialog(levelNumber);
		// levelPlaces rows hold 1-based indexes into placeNames. A row with two entries also loads
		// secondLevelImage.
		DoudizhuCanvas.getInstance().levelImage = Renderer
				.loadImage(DoudizhuCanvas.getInstance().placeNames[DoudizhuCanvas.levelPlaces[levelNumber - 1][0] - 1]);
		if (DoudizhuCanvas.levelPlaces[levelNumber - 1].length > 1) {
			DoudizhuCanvas.getInstance().secondLevelImage = Renderer
					.loadImage(DoudizhuCanvas.getInstance().placeNames[DoudizhuCanvas.levelPlaces[levelNumber - 1][1] - 1]);
		}
		// Sprite 0 walks, sprite 1 is the dialog panel, and sprites 2..7 are portraits 1..6,
		// matching paintLevel's index 2 + portrait - 1.
		Sprites.sprites[0] = Sprites.create(null, 4, 1, 3);
		Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 1);
		Sprites.sprites[0].setPosition(startX, startY);
		Sprites.sprites[1] = Sprites.create(null, 3, 8, 3);
		Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, 0, 1);
		Sprites.sprites[2] = Sprites.create(null, 3, 2, 3);
		Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 0, 1);
		Sprites.sprites[3] = Sprites.create(null, 3, 3, 3);
		Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 0, 1);
		Sprites.sprites[4] = Sprites.create(null, 3, 4, 3);
		Sprites.setAnim(Sprites.sprites[4], Sprites.animTable, 0, 1);
		Sprites.sprites[5] = Sprites.create(null, 3, 5, 3);
		Sprites.setAnim(Sprites.sprites[5], Sprites.animTable, 0, 1);
		Sprites.sprites[6] = Sprites.create(null, 3, 6, 3);
		Sprites.setAnim(Sprites.sprites[6], Sprites.animTable, 0, 1);
		Sprites.sprites[7] = Sprites.create(null, 3, 7, 3);
		Sprites.setAnim(Sprites.sprites[7], Sprites.animTable, 0, 1);
	}

	/**
	 * Both level images are dropped, so the next enterLevel loads the images for its own level.
	 */
	public static final void leaveLevel() {
		if (DoudizhuCanvas.getInstance().levelImage != null) {
			DoudizhuCanvas.getInstance().levelImage = null;
		}
		if (DoudizhuCanvas.getInstance().secondLevelImage != null) {
			DoudizhuCanvas.getInstance().secondLevelImage = null;
		}
		releaseSprites();
	}

	/**
	 * Each dialogLines row holds the walk flag, background and portrait, then text parts from
	 * index 3. A row of length 6 has parts 0..2; at dialogPart 2, 2 + 4 >= 6, so select moves past
	 * the last part.
	 */
	public static final void updateLevel() {
		switch (DoudizhuCanvas.getInstance().keyCode) {
		// Codes 6 and 7 are swallowed, so the dialog can't be left with back.
		case 6:
		case 7:
			break;
		case 5:
		case Canvas.KEY_NUM5:
			// Select is ignored while a walk row is moving the walker.
			if (!animating) {
				if (DoudizhuCanvas.getInstance().dialogPart + 4 >= DoudizhuCanvas
						.getInstance().dialogLines[DoudizhuCanvas
						.getInstance().dialogIndex].length
						&& DoudizhuCanvas.getInstance().dialogIndex >= DoudizhuCanvas
								.getInstance().dialogLines.length - 1) {
					// storyLevel 8 and above return to the main menu; lower levels set gameMode 1 and
					// go on to battle through the loading screen.
					if (DoudizhuCanvas.getInstance().storyLevel >= 8) {
						DoudizhuCanvas.getInstance().changeState((byte) 2);
						switchScene(0);
						return;
					}
					DoudizhuCanvas.getInstance().gameState.gameMode = 1;
					// Level to battle is a loading pair; updateLoading later sets state 3 and
					// curScene 16.
					switchScene(16);
					break;
				}
				// Before the last part, select shows the next part. After it, dialogPart resets
				// and the next row starts.
				if (DoudizhuCanvas.getInstance().dialogPart + 4 < DoudizhuCanvas
						.getInstance().dialogLines[DoudizhuCanvas
						.getInstance().dialogIndex].length) {
					DoudizhuCanvas.getInstance().dialogPart += 1;
					return;
				}
				DoudizhuCanvas.getInstance().dialogPart = 0;
				DoudizhuCanvas.getInstance().dialogIndex += 1;
			}
		}
	}

	public static final void paintLevel(Graphics g) {
		frameCount++;

		// Fields 0..2 of the current row are parsed on each paint, so they must hold decimal byte
		// text, or parseByte throws NumberFormatException.
		byte walk = Byte.parseByte(DoudizhuCanvas
				.getInstance().dialogLines[DoudizhuCanvas
				.getInstance().dialogIndex][0]);

		byte background = Byte.parseByte(DoudizhuCanvas
				.getInstance().dialogLines[DoudizhuCanvas
				.getInstance().dialogIndex][1]);

		byte portrait = Byte.parseByte(DoudizhuCanvas
				.getInstance().dialogLines[DoudizhuCanvas
				.getInstance().dialogIndex][2]);
		// The text part is read before the walk test, so walk rows also need an entry at 3 +
		// dialogPart.
		String dialog = DoudizhuCanvas
				.getInstance().dialogLines[DoudizhuCanvas
				.getInstance().dialogIndex][(3 + DoudizhuCanvas
				.getInstance().dialogPart)];
		// A walk row draws only the walker and moves it 5 px per axis per paint toward the
		// destination. It moves on to the next row when sprite 0 reaches frame 1, without waiting
		// for select.
		if (walk == 1) {
			animating = true;
			Sprites.sprites[0].setLoop(1);
			Sprites.sprites[0].setSpeed(8);
			Sprites.draw(g, Sprites.sprites[0], 4, 1, 3, posX, posY);

			if (posX != destX) {
				posX += destX - posX > 0 ? 5 : -5;
			}
			if (posY != destY) {
				posY += destY - posY > 0 ? 5 : -5;
			}
			// The delta's sign picks the clamp side, because a 5 px step can pass a destination
			// whose distance is not a multiple of 5.
			if (deltaX > 0) {
				if (posX > destX) {
					posX = destX;
				}
			} else if (posX < destX) {
				posX = destX;
			}
			if (deltaY > 0) {
				if (posY > destY) {
					posY = destY;
				}
			} else if (posY < destY) {
				posY = destY;
			}
			if (Sprites.sprites[0].reachedFrame(1)) {
				animating = false;
				DoudizhuCanvas.getInstance().dialogIndex += 1;
			}
			return;
		}
		// storyLevel still equals levelNumber here, and a level with only one place always draws
		// levelImage.
		if (DoudizhuCanvas.levelPlaces[DoudizhuCanvas
				.getInstance().storyLevel - 1].length <= 1) {
			Renderer.drawRegion(g, DoudizhuCanvas
					.getInstance().levelImage, 0, 0, 0, 0, 240, 320);
		} else {
			// Field 1 picks the background: the level's first or second levelPlaces entry, or 0 for
			// sprite 0 at its current position. Any other value leaves the background undrawn.
			if (background == DoudizhuCanvas.levelPlaces[levelNumber - 1][0]) {
				Renderer.drawRegion(g, DoudizhuCanvas
						.getInstance().levelImage, 0, 0, 0, 0, 240, 320);
			}
			if (background == DoudizhuCanvas.levelPlaces[levelNumber - 1][1]) {
				Renderer.drawRegion(g, DoudizhuCanvas
						.getInstance().secondLevelImage, 0, 0, 0, 0, 240, 320);
			}
			if (background == 0) {
				Sprites.draw(g, Sprites.sprites[0], 4, 1, 3, posX, posY);
			}
		}
		// Portrait 0 means no portrait; values 1..6 draw sprites 2..7.
		if (portrait != 0) {
			Sprites.draw(g, Sprites.sprites[2 + portrait - 1], 3,
					2 + portrait - 1, 3);
		}
		Sprites.draw(g, Sprites.sprites[1], 3, 8, 3);

		// frameCount rises twice per non-walk paint, so this test sees every other value. Starting
		// from 1 it sees 1, 3 and 5 (image drawn) and then 7 (skipped), so the image shows three
		// paints out of four.
		if (frameCount++ % 8 < 7) {
			g.drawImage(DoudizhuCanvas.getInstance().storyTextImage, 195,
					287, 0);
		}
		// The text is inset 5 px from the left and 10 px from the top, with a width 10 px
		// narrower, but it is clipped to the full panel.
		Renderer.drawText(g, dialog, panelRect[0] + 5, panelRect[1] + 10,
				panelRect[2] - 10, panelRect[0], panelRect[1], panelRect[2],
				panelRect[3], 16310509);
	}

	public static final void enterPlayerCount() {
		// Tab 1 is selected on entry. Sprite 0 animates the change between tabs, and sprite 3 is
		// static.
		selectedTab = 1;
		Sprites.sprites[0] = Sprites.create(null, 17, 1, 3);
		Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 1);
		Sprites.sprites[3] = Sprites.create(null, 17, 2, 3);
		Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 0, 0);
	}

	public static final void leavePlayerCount() {
		releaseSprites();
	}

	public static final void updatePlayerCount() {
		switch (DoudizhuCanvas.getInstance().keyCode) {
		case 4:
		case Canvas.KEY_NUM6:
			// Moving to the tab that is already selected does nothing. Otherwise sprite 0 loops 15
			// with animation 6 for tab 1 or animation 0 for tab 0.
			if (selectedTab != 1) {
				selectedTab = 1;
				Sprites.sprites[0].setLoop(15);
				Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 6, 10);
				Sprites.sprites[0].play();
			}
			break;
		case 3:
		case Canvas.KEY_NUM4:
			if (selectedTab != 0) {
				selectedTab = 0;
				Sprites.sprites[0].setLoop(15);
				Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 8);
				Sprites.sprites[0].play();
			}
			break;
		case 5:
		case 6:
		case Canvas.KEY_NUM5:
			// Tab 0 sets chosenPlayerMode 1 and tab 1 chosenPlayerMode 2. Team select uses it as
			// maxSlots (1 gives two picks, 2 gives three), and mode 2 adds players[3] in
			// battle.
			if (selectedTab == 0) {
				DoudizhuCanvas.getInstance().gameState.chosenPlayerMode = 1;
			} else {
				DoudizhuCanvas.getInstance().gameState.chosenPlayerMode = 2;
			}
			// Player count to team select is not a loading pair, so enterTeamSelect runs at once
			// with the chosenPlayerMode just set.
			DoudizhuCanvas.getInstance().changeState((byte) 19);
			switchScene(7);
			break;
		case 7:
			switchScene(2);
			DoudizhuCanvas.getInstance().changeState((byte) 4);
		}
	}

	public static final void paintPlayerCount(Graphics g) {
		Sprites.draw(g, Sprites.sprites[0], 17, 1, 3);
		Sprites.draw(g, Sprites.sprites[3], 17, 2, 3);
	}

	public static final void enterOptions() {
		// Sprites 2..5 show the four rows' values, and sprite 6 highlights menuIndex.
		menuIndex = 0;
		Sprites.sprites[0] = Sprites.create(null, 18, 1, 3);
		Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 8);
		Sprites.sprites[1] = Sprites.create(null, 18, 2, 3);
		Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, 0, 0);
		Sprites.sprites[1].play();
		Sprites.sprites[2] = Sprites.create(null, 18, 3, 3);
		// Toggle rows show animation 8 when on and 10 when off; speedLevel 0..2 maps to 12, 14 and
		// 16.
		if (DoudizhuCanvas.getInstance().skipDealing) {
			Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 8, 1);
		} else {
			Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 10, 1);
		}
		Sprites.sprites[3] = Sprites.create(null, 18, 4, 3);
		if (Settings.musicOn) {
			Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 8, 1);
		} else {
			Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 10, 1);
		}
		Sprites.sprites[4] = Sprites.create(null, 18, 5, 3);
		if (DoudizhuCanvas.getInstance().animating) {
			Sprites.setAnim(Sprites.sprites[4], Sprites.animTable, 8, 1);
		} else {
			Sprites.setAnim(Sprites.sprites[4], Sprites.animTable, 10, 1);
		}
		Sprites.sprites[5] = Sprites.create(null, 18, 6, 3);
		switch (DoudizhuCanvas.getInstance().speedLevel) {
		default:
			break;
		case 0:
			Sprites.setAnim(Sprites.sprites[5], Sprites.animTable, 12, 1);
			break;
		case 1:
			Sprites.setAnim(Sprites.sprites[5], Sprites.animTable, 14, 1);

			break;
		case 2:
			Sprites.setAnim(Sprites.sprites[5], Sprites.animTable, 16, 1);
			break;
		}
		Sprites.sprites[6] = Sprites.create(null, 18, 10, 3);
		Sprites.setAnim(Sprites.sprites[6], Sprites.animTable, 1, 1);
	}

	public static final void leaveOptions() {
		releaseSprites();
		menuIndex = -1;
	}

	public static final void updateOptions() {
		// menuIndex is -1 after leaveOptions, and input is then ignored until enterOptions sets it
		// back to 0.
		if (menuIndex < 0) {
			return;
		}
		switch (DoudizhuCanvas.getInstance().keyCode) {
		case Canvas.KEY_NUM8:
		case 2:
			if (++menuIndex > 3) {
				menuIndex = 0;
			}
			// The highlight is rebuilt from group 18 entry 10 - menuIndex with animation 1 + 2 *
			// menuIndex: row 0 uses entry 10 and animation 1, and row 3 uses entry 7 and animation
			// 7.
			Sprites.sprites[6] = null;
			Sprites.sprites[6] = Sprites.create(null, 18, 10 - menuIndex, 3);
			Sprites.setAnim(Sprites.sprites[6], Sprites.animTable,
					1 + menuIndex * 2, 1);
			break;
		case Canvas.KEY_NUM2:
		case 1:
			if (--menuIndex < 0) {
				menuIndex = 3;
			}
			Sprites.sprites[6] = null;
			Sprites.sprites[6] = Sprites.create(null, 18, 10 - menuIndex, 3);
			Sprites.setAnim(Sprites.sprites[6], Sprites.animTable,
					1 + menuIndex * 2, 1);
			break;
		// All horizontal and select keys act on the current row; only the speed row tells the two
		// directions apart.
		case Canvas.KEY_NUM6:
		case 4:
		case 3:
		case 5:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
			switch (menuIndex) {
			case 0:
				DoudizhuCanvas.getInstance().skipDealing = !DoudizhuCanvas.getInstance().skipDealing;
				if (DoudizhuCanvas.getInstance().skipDealing) {
					Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 8, 1);
				} else {
					Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 10,
							1);
				}
				break;
			case 1:
				// Music and effects flip together. Turning them on starts music track 0 with
				// argument -1; turning them off calls setMusicVolume with the current volume.
				Settings.musicOn = !Settings.musicOn;
				Settings.sfxOn = !Settings.sfxOn;
				if (Settings.musicOn) {
					Settings.playMusic(0, -1);
					Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 8, 1);
				} else {
					Settings.setMusicVolume(Settings.getMusicVolume());
					Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 10,
							1);
				}
				break;
			case 2:
				DoudizhuCanvas.getInstance().animating = !DoudizhuCanvas.getInstance().animating;
				if (DoudizhuCanvas.getInstance().animating) {
					Sprites.setAnim(Sprites.sprites[4], Sprites.animTable, 8, 1);
				} else {
					Sprites.setAnim(Sprites.sprites[4], Sprites.animTable, 10,
							1);
				}
				break;
			case 3:
				// Code 3 and key 4 lower speedLevel and the other keys raise it. It wraps within
				// 0..2, so 0 going down becomes 2.
				if (DoudizhuCanvas.getInstance().keyCode == 3
						|| DoudizhuCanvas.getInstance().keyCode == Canvas.KEY_NUM4) {
					DoudizhuCanvas.getInstance().speedLevel--;
				} else {
					DoudizhuCanvas.getInstance().speedLevel++;
				}
				if (DoudizhuCanvas.getInstance().speedLevel > 2) {
					DoudizhuCanvas.getInstance().speedLevel = 0;
				}
				if (DoudizhuCanvas.getInstance().speedLevel < 0) {
					DoudizhuCanvas.getInstance().speedLevel = 2;
				}
				switch (DoudizhuCanvas.getInstance().speedLevel) {
				default:
					break;
				case 0:
					Sprites.setAnim(Sprites.sprites[5], Sprites.animTable, 12,
							1);
					break;
				case 1:
					Sprites.setAnim(Sprites.sprites[5], Sprites.animTable, 14,
							1);

					break;
				case 2:
					Sprites.setAnim(Sprites.sprites[5], Sprites.animTable, 16,
							1);
					break;
				}
			}
			break;
		case 6:
			break;
		case 7:
			// Options to menu is not a loading pair, so enterMainMenu runs directly.
			DoudizhuCanvas.getInstance().changeState((byte) 2);
			switchScene(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Sprite 6 is drawn with entry 10 - menuIndex, the same entry it was created with.
	 */
	public static final void paintOptions(Graphics g) {
		g.setColor(2627896);
		g.fillRect(0, 0, 240, 320);
		Sprites.draw(g, Sprites.sprites[0], 18, 1, 3);
		Sprites.draw(g, Sprites.sprites[1], 18, 2, 3);
		Sprites.draw(g, Sprites.sprites[2], 18, 3, 3);
		Sprites.draw(g, Sprites.sprites[3], 18, 4, 3);
		Sprites.draw(g, Sprites.sprites[4], 18, 5, 3);
		Sprites.draw(g, Sprites.sprites[5], 18, 6, 3);
		Sprites.draw(g, Sprites.sprites[6], 18, 10 - menuIndex, 3);
	}

	public static final void enterAbout() {
		// About, help and the battle help share scrollRect and scrollOffset. About never moves,
		// because nothing here advances scrollOffset.
		scrollRect = Sprites.loadRects(6, 2);
		scrollOffset = scrollRect[1];
		Sprites.sprites[0] = Sprites.create(null, 5, 1, 3);
		Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 8);
		Sprites.sprites[0].play();
	}

	public static final void leaveAbout() {
		scrollRect = null;
		releaseSprites();
	}

	public static final void updateAbout() {
		switch (DoudizhuCanvas.getInstance().keyCode) {
		case 7:
			switchScene(0);
			DoudizhuCanvas.getInstance().changeState((byte) 2);
			break;
		}
	}

	public static final void paintAbout(Graphics g) {
		// Each drawText return value is added to y, so the texts stack downward from scrollOffset.
		int y = scrollOffset;
		Sprites.draw(g, Sprites.sprites[0], 5, 1, 3);

		for (int i = 0; i < DoudizhuCanvas.aboutTexts.length; i++) {
			y += Renderer.drawText(g, DoudizhuCanvas.aboutTexts[i],
					scrollRect[0], y, scrollRect[2], scrollRect[0],
					scrollRect[1], scrollRect[2], scrollRect[3], 6499938);
		}
	}

	public static final void enterHelp() {
		scrollRect = Sprites.loadRects(6, 2);
		scrollOffset = scrollRect[1];
		// Only help and the battle help set scrolling, and paintHelp moves the text while it is
		// true.
		scrolling = true;
		Sprites.sprites[0] = Sprites.create(null, 6, 1, 3);
		Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 8);
		Sprites.sprites[0].play();
	}

	public static final void leaveHelp() {
		scrollRect = null;
		releaseSprites();
	}

	public static final void updateHelp() {
		switch (DoudizhuCanvas.getInstance().keyCode) {
		case 6:
			break;
		case 7:
			switchScene(0);
			DoudizhuCanvas.getInstance().changeState((byte) 2);
		}
	}

	public static final void paintHelp(Graphics g) {
		Sprites.draw(g, Sprites.sprites[0], 6, 1, 3);
		int y = scrollOffset;
		for (int i = 0; i < DoudizhuCanvas.helpTexts.length; i++) {
			y += Renderer.drawText(g, DoudizhuCanvas.helpTexts[i],
					scrollRect[0], y, scrollRect[2], scrollRect[0],
					scrollRect[1], scrollRect[2], scrollRect[3], 6499938);
		}

		// Every second paint moves the text up 4 px. When the last text ends within one font
		// height of the box top, scrollOffset jumps to scrollRect[1] + scrollRect[3] so the text
		// re-enters from the bottom; for example 40 + 200 gives 240.
		scrollTick += 1;
		if (scrolling && scrollTick % 2 == 0) {
			scrollOffset -= 4;
			if (y <= scrollRect[1] + Renderer.fontHeight) {
				scrollOffset = scrollRect[1] + scrollRect[3];
			}
		}
	}

	public static final void enterLoading() {
		// The first tip uses a fixed bound of 12, while updateLoading later picks with
		// gameTips.length.
		tipIndex = Renderer.random(12);
		loadTick = 0;
		DoudizhuCanvas
		.getInstance().loadingImage = Renderer
				.loadImage("loading");
		DoudizhuCanvas
		.getInstance().loadingTextImage = Renderer
				.loadImage("loading_zi");
	}

	/**
	 * leaveLoading runs only when switchScene leaves scene 26. updateLoading drops the same images
	 * itself, because it sets curScene without calling switchScene.
	 */
	public static final void leaveLoading() {
		releaseSprites();
		if (DoudizhuCanvas.getInstance().loadingImage != null) {
			DoudizhuCanvas.getInstance().loadingImage = null;
		}
		if (DoudizhuCanvas.getInstance().loadingTextImage != null) {
			DoudizhuCanvas.getInstance().loadingTextImage = null;
		}
	}

	public static final void paintLoading(Graphics g) {
		loadTick++;

		g.drawImage(DoudizhuCanvas.getInstance().loadingImage, 0, 0, 0);

		int index;
		// loadTick % 9 gives the steps 0, 0, 1, 1, 2, 2, 3, 3, 3, so the strip's drawn width grows
		// through 114, 135, 156 and 177 px, with the last width held for three ticks.
		if ((index = loadTick % 9) < 2) {
			index = 0;
		} else if (index >= 2 && index < 4) {
			index = 1;
		} else if (index >= 4 && index < 6) {
			index = 2;
		} else if (index >= 6) {
			index = 3;
		}
		Renderer.drawRegion(g, DoudizhuCanvas.getInstance().loadingTextImage, 29,
				184, 0, 0, 114 + index * 21, 35);
		Renderer.drawText(g, DoudizhuCanvas.gameTips[tipIndex], 20, 232, 200,
				15, 230, 220, 100, 54015);
	}

	public static final void updateLoading() {
		// loadTick rises only in paintLoading, so this re-picks the tip on every call while
		// loadTick sits on a multiple of 20, including 0 before the first paint.
		if (loadTick % 20 == 0) {
			tipIndex = Renderer.random(DoudizhuCanvas.gameTips.length);
		}
		// Until isRestored is set again, the loading screen stays up and only the tip changes.
		if (!DoudizhuCanvas.getInstance().isRestored) {
			return;
		}

		if (DoudizhuCanvas.getInstance().loadingImage != null) {
			DoudizhuCanvas.getInstance().loadingImage = null;
		}
		if (DoudizhuCanvas.getInstance().loadingTextImage != null) {
			DoudizhuCanvas.getInstance().loadingTextImage = null;
		}
		if (loadingThread != null) {
			loadingThread = null;
		}
		// These five cases are exactly the targets of the loading pairs in switchScene; for any
		// other loadingTarget, curScene stays 26. The target's enter handler is not called here.
		switch (loadingTarget) {
		// Targets 0, 1 and 15 restart music track 0, level 3 starts track 1, and battle 16 starts
		// no music.
		case 0:
			DoudizhuCanvas.getInstance().changeState((byte) 2);
			curScene = 0;
			Settings.playMusic(0, -1);
			break;
		case 1:
			DoudizhuCanvas.getInstance().changeState((byte) 14);
			curScene = 1;
			Settings.playMusic(0, -1);
			break;
		case 15:
			DoudizhuCanvas.getInstance().changeState((byte) 26);
			curScene = 15;
			Settings.playMusic(0, -1);
			break;
		case 16:
			DoudizhuCanvas.getInstance().changeState((byte) 3);
			curScene = 16;
			break;
		case 3:
			DoudizhuCanvas.getInstance().changeState((byte) 21);
			curScene = 3;
			Settings.playMusic(1, -1);
			break;
		}
	}

	public static final void leaveSoundPrompt() {
		if (DoudizhuCanvas.getInstance().logoImage != null) {
			DoudizhuCanvas.getInstance().logoImage = null;
		}
		if (DoudizhuCanvas.getInstance().logoImageFull != null) {
			DoudizhuCanvas.getInstance().logoImageFull = null;
		}
	}

	/**
	 * Select turns music and effects on, and code 7 turns both off. 27 to 0 is a loading pair, so
	 * the main menu arrives through updateLoading with state 2 and music track 0.
	 */
	public static final void updateSoundPrompt() {
		switch (DoudizhuCanvas.getInstance().keyCode) {
		case 5:
		case 6:
		case Canvas.KEY_NUM5:
			Settings.sfxOn = true;
			Settings.musicOn = true;
			switchScene(0);
			break;
		case 7:
			Settings.sfxOn = false;
			Settings.musicOn = false;
			switchScene(0);
			break;
		}
	}

	/**
	 * Draws a question centred at (120, 160) and two labels anchored in the bottom corners at y
	 * 300, over a full-screen fill.
	 */
	public static final void paintSoundPrompt(Graphics g) {
		g.setColor(2627896);
		g.fillRect(0, 0, 240, 320);
		g.setColor(16777215);
		g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50", 120, 160, Graphics.TOP | Graphics.HCENTER);
		g.drawString("\u662f", 0, 300, Graphics.TOP | Graphics.LEFT);
		g.drawString("\u5426", 238, 300, Graphics.TOP | Graphics.RIGHT);
	}

	public static final void enterTeamSelect() {
		// keyHeld false marks this as the non-challenge path for the battle and result scenes.
		DoudizhuCanvas.getInstance().keyHeld = false;
		// maxSlots is the highest slot index, so picks fill slots 0..maxSlots. -1 marks an empty
		// slot in slotTaken and opponentSlots.
		maxSlots = DoudizhuCanvas.getInstance().gameState.chosenPlayerMode;
		optionIndex = 0;
		if (slotTaken != null) {
			slotTaken = null;
		}
		// slotTaken is rebuilt with all three slots at -1 even when maxSlots is 1; in that case
		// the third entry stays -1 and is never drawn.
		slotTaken = new int[3];
		for (int i = 0; i < 3; i++) {
			slotTaken[i] = -1;
		}
		slotCursor = 0;
		// Sprites 1..8 are option highlights, drawn one at a time by paintTeamSelect, with option
		// 6 using sprites 8 and 7 together. Sprites 9..11 are created for each pick.
		slotRect = Sprites.loadRects(7, 10);
		for (int j = 0; j < 3; j++) {
			DoudizhuCanvas.getInstance().opponentSlots[j] = -1;
		}
		Sprites.sprites[0] = Sprites.create(null, 7, 1, 3);
		Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 8);
		Sprites.sprites[0].play();
		Sprites.sprites[1] = Sprites.create(null, 7, 5, 3);
		Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, 0, 8);
		Sprites.sprites[2] = Sprites.create(null, 7, 8, 3);
		Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 0, 8);
		Sprites.sprites[3] = Sprites.create(null, 7, 7, 3);
		Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 0, 8);
		Sprites.sprites[4] = Sprites.create(null, 7, 2, 3);
		Sprites.setAnim(Sprites.sprites[4], Sprites.animTable, 0, 8);
		Sprites.sprites[5] = Sprites.create(null, 7, 3, 3);
		Sprites.setAnim(Sprites.sprites[5], Sprites.animTable, 0, 8);
		Sprites.sprites[6] = Sprites.create(null, 7, 6, 3);
		Sprites.setAnim(Sprites.sprites[6], Sprites.animTable, 0, 8);
		Sprites.sprites[7] = Sprites.create(null, 7, 9, 3);
		Sprites.setAnim(Sprites.sprites[7], Sprites.animTable, 0, 8);
		Sprites.sprites[8] = Sprites.create(null, 7, 4, 3);
		Sprites.setAnim(Sprites.sprites[8], Sprites.animTable, 0, 0);
	}

	public static final void leaveTeamSelect() {
		releaseSprites();
	}

	/**
	 * optionIndex moves through a fixed table of neighbours rather than by arithmetic. For
	 * example, from option 0, code 2 goes to 5, code 4 to 1 and code 3 to 5, while code 1 stays at
	 * 0.
	 */
	public static final void updateTeamSelect() {
		switch (DoudizhuCanvas.getInstance().keyCode) {

		case Canvas.KEY_NUM8:
		case 2:
			switch (optionIndex) {
			case 0:
				optionIndex = 5;
				break;
			case 1:
				optionIndex = 2;
				break;
			case 2:
				optionIndex = 3;
				break;
			case 3:
				break;
			case 4:
				break;
			case 5:
				optionIndex = 4;
				break;
			case 6:
				optionIndex = 4;
			}
			break;
		case Canvas.KEY_NUM2:
		case 1:
			switch (optionIndex) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				optionIndex = 1;
				break;
			case 3:
				optionIndex = 2;
				break;
			case 4:
				optionIndex = 5;
				break;
			case 5:
				optionIndex = 0;
				break;
			case 6:
				optionIndex = 0;
			}
			break;
		case Canvas.KEY_NUM6:
		case 4:
			switch (optionIndex) {
			case 0:
				optionIndex = 1;
				break;
			case 1:
				optionIndex = 2;
				break;
			case 2:
				break;
			case 3:
				optionIndex = 2;
				break;
			case 4:
				optionIndex = 3;
				break;
			case 5:
				optionIndex = 6;
				break;
			case 6:
				optionIndex = 2;
			}
			break;
		case Canvas.KEY_NUM4:
		case 3:
			switch (optionIndex) {
			case 0:
				optionIndex = 5;
				break;
			case 1:
				optionIndex = 0;
				break;
			case 2:
				optionIndex = 6;
				break;
			case 3:
				optionIndex = 4;
				break;
			case 4:
				optionIndex = 5;
				break;
			case 5:
				break;
			case 6:
				optionIndex = 5;
			}
			break;
		case 6:
			boolean confirm = true;
			// The team is complete when opponentSlots[0..maxSlots] are all set.
			for (int i = 0; i < maxSlots + 1; i++) {
				if (DoudizhuCanvas.getInstance().opponentSlots[i] == -1) {
					confirm = false;
					break;
				}
			}
			// With the team incomplete and option 6 not highlighted, code 6 places a pick exactly
			// as select does.
			if (!confirm && optionIndex != 6) {
				int same = 0;
				// An option already held by any slot is refused, so no option fills two slots.
				for (int i = 0; i < 3; i++) {
					if (slotTaken[i] == optionIndex) {
						same++;
					}
					if (same >= 1) {
						return;
					}
				}
				// The pick fills slotCursor, which then wraps after maxSlots, so with maxSlots 1
				// the picks alternate between slots 0 and 1.
				slotTaken[slotCursor] = optionIndex;
				switch (slotCursor) {
				case 0:
					Sprites.sprites[9] = null;
					// Pick sprites use group 7 entry optionIndex + 11, so options 0..5 give
					// entries 11..16.
					Sprites.sprites[9] = Sprites.create(null, 7,
							optionIndex + 11, 3);
					Sprites.setAnim(Sprites.sprites[9], Sprites.animTable, 0, 1);
					DoudizhuCanvas.getInstance().opponentSlots[0] = optionIndex;
					break;
				case 1:
					Sprites.sprites[10] = null;
					Sprites.sprites[10] = Sprites.create(null, 7,
							optionIndex + 11, 3);
					Sprites.setAnim(Sprites.sprites[10], Sprites.animTable, 0,
							1);

					DoudizhuCanvas.getInstance().opponentSlots[1] = optionIndex;
					break;
				case 2:
					Sprites.sprites[11] = null;
					Sprites.sprites[11] = Sprites.create(null, 7,
							optionIndex + 11, 3);
					Sprites.setAnim(Sprites.sprites[11], Sprites.animTable, 0,
							1);

					DoudizhuCanvas.getInstance().opponentSlots[2] = optionIndex;
					break;
				}
				if (++slotCursor > maxSlots) {
					slotCursor = 0;
				}
				return;
			}
			// Option 6 clears the picks before starting, while a complete team starts as picked.
			// gameMode 2 takes the direct return path in updateResult.
			if (optionIndex == 6) {
				for (int i = 0; i < maxSlots + 1; i++) {
					DoudizhuCanvas.getInstance().opponentSlots[i] = -1;
				}
			}
			DoudizhuCanvas.getInstance().gameState.gameMode = 2;
			// Team select to battle is a loading pair, so the battle arrives through updateLoading
			// with state 3.
			switchScene(16);
			break;
		case 7:
			// Back returns to the player count screen, which is not a loading pair.
			DoudizhuCanvas.getInstance().changeState((byte) 20);
			switchScene(17);
			break;
		case 5:
		case Canvas.KEY_NUM5:
			// Select on option 6 clears the picks and starts the battle at once, whether or not
			// the team is complete.
			if (optionIndex == 6) {
				for (int i = 0; i < maxSlots + 1; i++) {
					DoudizhuCanvas.getInstance().opponentSlots[i] = -1;
				}
				DoudizhuCanvas.getInstance().gameState.gameMode = 2;
				switchScene(16);
				break;
			}
			
			int same = 0;
			for (int i = 0; i < 3; i++) {
				if (slotTaken[i] == optionIndex) {
					same++;
				}
				if (same >= 1) {
					return;
				}
			}
			// On a complete team, select overwrites the slot at slotCursor, which has already
			// wrapped to 0.
			slotTaken[slotCursor] = optionIndex;
			switch (slotCursor) {
			case 0:
				Sprites.sprites[9] = null;
				Sprites.sprites[9] = Sprites.create(null, 7, optionIndex + 11, 3);
				Sprites.setAnim(Sprites.sprites[9], Sprites.animTable, 0, 1);
				DoudizhuCanvas.getInstance().opponentSlots[0] = optionIndex;
				break;
			case 1:
				Sprites.sprites[10] = null;
				Sprites.sprites[10] = Sprites.create(null, 7, optionIndex + 11, 3);
				Sprites.setAnim(Sprites.sprites[10], Sprites.animTable, 0, 1);			
				DoudizhuCanvas.getInstance().opponentSlots[1] = optionIndex;
				break;
			case 2:
				Sprites.sprites[11] = null;
				Sprites.sprites[11] = Sprites.create(null, 7, optionIndex + 11, 3);
				Sprites.setAnim(Sprites.sprites[11], Sprites.animTable, 0, 1);
				DoudizhuCanvas.getInstance().opponentSlots[2] = optionIndex;
				break;
			}
			if (++slotCursor > maxSlots) {
				slotCursor = 0;
				
			}
			break;
		}
	}

	/**
	 * Only the highlight for optionIndex is drawn, then each filled slot, then
	 * characterIntros[optionIndex], so characterIntros needs seven entries.
	 */
	public static final void paintTeamSelect(Graphics g) {
		Sprites.draw(g, Sprites.sprites[0], 7, 1, 3);
		switch (optionIndex) {
		case 0:
			Sprites.draw(g, Sprites.sprites[1], 7, 5, 3);
			break;
		case 1:
			Sprites.draw(g, Sprites.sprites[2], 7, 8, 3);
			break;
		case 2:
			Sprites.draw(g, Sprites.sprites[3], 7, 7, 3);
			break;
		case 3:
			Sprites.draw(g, Sprites.sprites[4], 7, 2, 3);
			break;
		case 4:
			Sprites.draw(g, Sprites.sprites[5], 7, 3, 3);
			break;
		case 5:
			Sprites.draw(g, Sprites.sprites[6], 7, 6, 3);
			break;
		case 6:
			Sprites.draw(g, Sprites.sprites[8], 7, 4, 3);
			Sprites.draw(g, Sprites.sprites[7], 7, 9, 3);
			break;
		}
		for (int i = 0; i < 3; i++) {
			if (slotTaken[i] != -1) {
				switch (i) {
				case 0:
					Sprites.draw(g, Sprites.sprites[9], 7, slotTaken[i] + 11,
							3);
					break;
				case 1:
					Sprites.draw(g, Sprites.sprites[10], 7, slotTaken[i] + 11,
							3);
					break;
				case 2:
					Sprites.draw(g, Sprites.sprites[11], 7, slotTaken[i] + 11,
							3);
					break;
				}
			}
		}
		Renderer.drawText(g, DoudizhuCanvas.characterIntros[optionIndex], slotRect[0],
				slotRect[1], slotRect[2], slotRect[0], slotRect[1], slotRect[2],
				slotRect[3], 54015);
	}

	public static final void enterResult() {
		waitTicks = 0;
		nextAction = 0;
		// Outside challenges, nextAction becomes 6 if skipHeld is set, storyLevel is 6 or
		// introDone is true, which lets the next select go straight on.
		if (!DoudizhuCanvas.getInstance().keyHeld) {
			if (KeyState.skipHeld) {
				nextAction = 6;
			}
			if (DoudizhuCanvas.getInstance().storyLevel == 6) {
				nextAction = 6;
			}
			if (DoudizhuCanvas.getInstance().introDone) {
				nextAction = 6;
			}
			// The roundResult test picks panel group 25 with the extra sprites 3..5, or group 8 with
			// none, so later code null-checks those slots.
			if (DoudizhuCanvas.getInstance().gameState.players[0].roundResult == 0) {
				panelId = 25;
				panelVariant = 1;
				panelArg = 2;
				Sprites.sprites[0] = Sprites.create(null, panelId, panelVariant, 3);
				Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 8);
				Sprites.sprites[0].play();
				Sprites.sprites[2] = Sprites.create(null, panelId, panelArg, 3);
				Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 0, 0);
				
				Sprites.sprites[3] = Sprites.create(null, 25, 3, 3);
				Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 0, 8);
				Sprites.sprites[4] = Sprites.create(null, 25, 4, 3);
				Sprites.setAnim(Sprites.sprites[4], Sprites.animTable, 0, 8);
				Sprites.sprites[5] = Sprites.create(null, 25, 5, 3);
				Sprites.setAnim(Sprites.sprites[5], Sprites.animTable, 0, 8);				
				return;
			} else {
				panelId = 8;
				panelVariant = 1;
				panelArg = 2;
				Sprites.sprites[0] = Sprites.create(null, panelId, panelVariant, 3);
				Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 8);
				Sprites.sprites[0].play();
				Sprites.sprites[2] = Sprites.create(null, panelId, panelArg, 3);
				Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 0, 0);
				return;
			}
		} else {
			if (DoudizhuCanvas.getInstance().gameState.players[0].roundResult == 0) {
				// This runs on every challenge entry with roundResult 0. unlockedLevels and challengeWins
				// each rise by one, capped at 6; panelState becomes 3 when timeIndex reaches 5,
				// and timeIndex is clamped to 5.
				if (DoudizhuCanvas.getInstance().timeIndex <= 5) {
					DoudizhuCanvas.getInstance().unlockedLevels++;
					if (DoudizhuCanvas.getInstance().unlockedLevels > 6) {
						DoudizhuCanvas.getInstance().unlockedLevels = 6;
					}
					panelState = 1;
					if (DoudizhuCanvas.getInstance().timeIndex >= 5) {
						DoudizhuCanvas.getInstance().timeIndex = 5;
						panelState = 3;
					}
					DoudizhuCanvas.getInstance().challengeWins++;
					if (DoudizhuCanvas.getInstance().challengeWins > 6) {
						DoudizhuCanvas.getInstance().challengeWins = 6;
					}
				} else {
					panelState = 2;
				}
				panelId = 21;
			} else {
				panelId = 22;
				panelState = 1;
			}
			// A challenge result shows one sprite: group 21 when roundResult is 0, otherwise group
			// 22, at entry panelState.
			Sprites.sprites[1] = Sprites.create(null, panelId, panelState, 3);
			Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, 0, 8);
			return;
		}
	}
	
	public static final void leaveResult() {
		releaseSprites();
	}

	public static final void updateResult() {
		switch (DoudizhuCanvas.getInstance().keyCode) {
		case 5:
		case 6:
		case Canvas.KEY_NUM5:
			// A non-challenge select waits for more than 20 counted paints, a challenge select for
			// more than 10; paintResult does the counting.
			if (waitTicks > 20 && !DoudizhuCanvas.getInstance().keyHeld) {
				// gameMode 2 (team play) and a lost level both replay through setPhase(0) and a
				// direct switch to battle, since 25 to 16 is not a loading pair.
				if (DoudizhuCanvas.getInstance().gameState.gameMode == 2) {
					DoudizhuCanvas.getInstance().gameState.setPhase((byte) 0);
					switchScene(16);
					return;
				}
				if (!DoudizhuCanvas.getInstance().gameState.levelPassed) {
					DoudizhuCanvas.getInstance().gameState.setPhase((byte) 0);
					switchScene(16);
					return;
				}
				// nextAction 6 goes on to the level, unless the story isn't active; in that case
				// hasSaved is set and purchase 0 opens.
				if (nextAction == 6) {
					if (!DoudizhuCanvas.isStoryActive()) {
						DoudizhuCanvas.hasSaved = true;
						DoudizhuCanvas.openPurchase(0);
						return;
					}
					// Scene 25 to 3 is a loading transition, so the state must be set first.
					// Execution continues after the switch, by which time leaveResult has
					// released the sprites, so the null checks below are needed.
					DoudizhuCanvas.getInstance().changeState((byte) 21);
					switchScene(3);
				}
				// Otherwise select steps the prompt: sprite 4 at frame 4 sets nextAction 3, and
				// sprite 5 at frame 4 sets 6, so the next select continues.
				if (Sprites.sprites[4] != null && Sprites.sprites[4].reachedFrame(4)) {
					nextAction = 3;
				}
				if (Sprites.sprites[5] != null && Sprites.sprites[5].reachedFrame(4)) {
					nextAction = 6;
					return;
				}
				break;
			}
			if (waitTicks > 10 && DoudizhuCanvas.getInstance().keyHeld) {
				// A challenge win below chapter 5 advances: with unlockedLevels 3, timeIndex
				// becomes 2 and chosenPlayerMode comes from challengePlayerModes[2] before the
				// restart. A win at timeIndex 5 does nothing, and a loss replays the same chapter.
				if (DoudizhuCanvas.getInstance().gameState.players[0].roundResult == 0) {
					if (DoudizhuCanvas.getInstance().timeIndex < 5) {
						DoudizhuCanvas.getInstance().timeIndex = DoudizhuCanvas.getInstance().unlockedLevels - 1;
						DoudizhuCanvas.getInstance().gameState.chosenPlayerMode = DoudizhuCanvas
								.getInstance().challengePlayerModes[DoudizhuCanvas.getInstance().timeIndex];
						DoudizhuCanvas.getInstance().gameState.restart();
						switchScene(16);
						return;
					}
					break;
				}
				DoudizhuCanvas.getInstance().gameState.setPhase((byte) 0);
				switchScene(16);
			}
			break;
		case 7:
			// Leaving after a passed level sets hasSaved even before the 10-tick wait, so an early
			// back still records it.
			if (DoudizhuCanvas.getInstance().gameState.levelPassed) {
				DoudizhuCanvas.hasSaved = true;
			}
			// Result to menu is a loading pair, so the state is set first.
			if (waitTicks > 10) {
				DoudizhuCanvas.getInstance().changeState((byte) 2);
				switchScene(0);
				return;
			}
			break;
		}
	}

	public static final void paintResult(Graphics g) {
		if (!DoudizhuCanvas.getInstance().keyHeld) {
			Sprites.draw(g, Sprites.sprites[0], panelId, panelVariant, 3);
			// waitTicks rises only after the panel reaches frame 4. Rows then appear after 5, 10
			// and 15 ticks, seat 3 after 20 only with chosenPlayerMode 2, and the overlay after 23.
			if (Sprites.sprites[0].reachedFrame(4)) {
				waitTicks++;
				if (waitTicks > 5) {
					paintResultRow(g, 0);
				}
				if (waitTicks > 10) {
					paintResultRow(g, 1);
				}
				if (waitTicks > 15) {
					paintResultRow(g, 2);
				}
				if (DoudizhuCanvas.getInstance().gameState.chosenPlayerMode == 2 && waitTicks > 20) {
					paintResultRow(g, 3);
				}
				if (waitTicks > 23) {
					Sprites.draw(g, Sprites.sprites[2], panelId, panelArg, 3);
					if (DoudizhuCanvas.getInstance().gameState.gameMode == 1 && DoudizhuCanvas.getInstance().gameState.levelPassed) {
						Sprites.draw(g, Sprites.sprites[3], 25, 3, 3);
						if ((DoudizhuCanvas.getInstance().storyLevel != 6 || !DoudizhuCanvas.getInstance().introDone)
								&& Sprites.sprites[3].reachedFrame(4)) {
							if (nextAction == 0) {
								Sprites.draw(g, Sprites.sprites[4], 25, 4, 3);
							}
							if (nextAction == 3) {
								Sprites.draw(g, Sprites.sprites[5], 25, 5, 3);
								return;
							}
						}
					}
				}
			}
		} else {
			// Challenge results count every paint, without waiting for a panel frame.
			waitTicks++;
			// Fills a 10 by 10 checkerboard of 24 by 32 px cells over 240 by 320 px, choosing the
			// colour by the parity of row plus column; paintChapterSelect draws the same board.
			for (int i = 0; i < 10; i++) {
				for (int j = 0; j < 10; j++) {
					if (i % 2 == 0) {
						if (j % 2 == 0) {
							g.setColor(10486084);
							g.fillRect(j * 24, i * 32, 24, 32);
						} else {
							g.setColor(721157);
							g.fillRect(j * 24, i * 32, 24, 32);
						}
					} else {
						if (j % 2 == 0) {
							g.setColor(721157);
							g.fillRect(j * 24, i * 32, 24, 32);
						} else {
							g.setColor(10486084);
							g.fillRect(j * 24, i * 32, 24, 32);
						}
					}
				}
			}
			Sprites.draw(g, Sprites.sprites[1], panelId, panelState, 3);
		}
	}
	
	public static final void enterPhoto() {
		listIndex = 0;
		unlocked = false;
		// jigsawImage loads only when photoCount > selectedItem. With listIndex 0, unlocked uses
		// the same test, and paint draws jigsawImage only when unlocked.
		if (DoudizhuCanvas.getInstance().photoCount >= selectedItem + 1) {
			DoudizhuCanvas.getInstance().jigsawImage = Renderer.loadImage(DoudizhuCanvas.photoNames[selectedItem]);
		}
		// Sprites 0 and 4 frame the unlocked photo, and sprites 1 and 3 form the locked view.
		Sprites.sprites[0] = Sprites.create(null, 9, 1, 3);
		Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 1);
		Sprites.sprites[1] = Sprites.create(null, 10, 1, 3);
		Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, 0, 1);
		Sprites.sprites[2] = Sprites.create(null, 9, 2, 3);
		Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 0, 0);
		Sprites.sprites[2].play();
		Sprites.sprites[3] = Sprites.create(null, 10, 2, 3);
		Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 0, 8);
		Sprites.sprites[4] = Sprites.create(null, 9, 3, 3);
		Sprites.setAnim(Sprites.sprites[4], Sprites.animTable, 0, 1);
		if (listIndex == 0 && DoudizhuCanvas.getInstance().photoCount >= selectedItem + 1) {
			unlocked = true;
		}
		if (listIndex == 1 && DoudizhuCanvas.getInstance().challengeWins >= selectedItem + 1) {
			unlocked = true;
		}
		if (listIndex == 2 && DoudizhuCanvas.getInstance().drawCount >= selectedItem + 1) {
			unlocked = true;
		}
	}
	
	public static final void leavePhoto() {
		releaseSprites();
		if (DoudizhuCanvas.getInstance().jigsawImage != null) {
			DoudizhuCanvas.getInstance().jigsawImage = null;
		}
	}
	
	public static final void updatePhoto() {
		switch (DoudizhuCanvas.getInstance().keyCode) {
		case 7:
			// Back returns to the album without a changeState.
			switchScene(15);
		}
	}

	/**
	 * The image is drawn only when unlocked is true, which is the same condition under which
	 * enterPhoto loaded it.
	 */
	public static final void paintPhoto(Graphics g) {
		if (unlocked) {
			Sprites.draw(g, Sprites.sprites[0], 9, 1, 3);
			g.drawImage(DoudizhuCanvas.getInstance().jigsawImage, 16, 16, 0);
			Sprites.draw(g, Sprites.sprites[4], 9, 3, 3);
		} else {
			Sprites.draw(g, Sprites.sprites[1], 10, 1, 3);
			Sprites.draw(g, Sprites.sprites[3], 10, 2, 3);
		}
	}
	
	/**
	 * Only listMode 0 loads a photo, indexed by listCursor; shuffleBoard runs on every entry.
	 */
	public static final void enterJigsaw() {
		if (listMode == 0) {
			DoudizhuCanvas.getInstance().jigsawImage = Renderer.loadImage(DoudizhuCanvas.photoNames[listCursor]);
		}
		listRect = Sprites.loadRects(14, 3);
		DoudizhuCanvas.getInstance().shuffleBoard();
		Sprites.sprites[0] = Sprites.create(null, 14, 1, 3);
		Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 1);
		Sprites.sprites[1] = Sprites.create(null, 14, 4, 3);
		// Sprite 1 shows animation listCursor, so it needs an animation for each cell 0..5.
		Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, listCursor, 1);
		Sprites.sprites[2] = Sprites.create(null, 14, 5, 3);
		Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 0, 1);
	}

	public static final void leaveJigsaw() {
		if (DoudizhuCanvas.getInstance().jigsawImage != null) {
			DoudizhuCanvas.getInstance().jigsawImage = null;
		}
		releaseSprites();
	}

	/**
	 * All jigsaw input is passed to handleDirection.
	 */
	public static final void updateJigsaw() {
		DoudizhuCanvas.getInstance().handleDirection();
	}

	public static final void paintJigsaw(Graphics g) {
		Sprites.draw(g, Sprites.sprites[0], 14, 1, 3);
		// The board is drawn between the frame sprite and sprite 1; drawJigsaw is called here
		// without a Graphics argument.
		DoudizhuCanvas.getInstance().drawJigsaw();
		Sprites.draw(g, Sprites.sprites[1], 14, 4, 3);
		// The move count is drawn 2 px inside the corner of listRect, and sprite 2 appears once
		// solved is set.
		Renderer.drawNumber(g, DoudizhuCanvas.getInstance().jigsawNumImage,
				DoudizhuCanvas.getInstance().moveCount, listRect[0] + 2, listRect[1] + 2, 17, 2, 0, false);
		if (DoudizhuCanvas.getInstance().solved) {
			Sprites.draw(g, Sprites.sprites[2], 14, 5, 3);
		}
	}
	
	public static final void enterAlbum() {
		// selectedItem keeps its value between visits; only the first visit moves it from -1 to 0.
		if (selectedItem == -1) {
			selectedItem = 0;
		}
		Sprites.sprites[0] = Sprites.create(null, 15, 1, 3);
		Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 8);
		Sprites.sprites[1] = Sprites.create(null, 15, 2, 3);
		Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, 0, 0);
		Sprites.sprites[1].play();
		Sprites.sprites[2] = Sprites.create(null, 15, 3, 3);
		Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 0, 1);
		// Cells 0..5 each have their own sprite 3 entry, 4 + selectedItem (entries 4..9); cells
		// 6..8 share sprites 2 and 4.
		if (selectedItem <= 5) {
			Sprites.sprites[3] = Sprites.create(null, 15, 4 + selectedItem, 3);
			Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 0, 0);
		} else {
			Sprites.sprites[3] = Sprites.create(null, 15, 4, 3);
			Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 0, 0);
		}
		Sprites.sprites[4] = Sprites.create(null, 15, 10, 3);
		Sprites.setAnim(Sprites.sprites[4], Sprites.animTable, 0, 0);
	}

	public static final void leaveAlbum() {
		releaseSprites();
	}

	/**
	 * The nine cells form a 3 by 3 grid numbered 0..8, and vertical keys wrap by 6: up from 1
	 * gives 7, and down from 7 gives 1.
	 */
	public static final void updateAlbum() {
		switch (DoudizhuCanvas.getInstance().keyCode) {
		case Canvas.KEY_NUM2:
		case 1:
			if (selectedItem - 3 < 0) {
				selectedItem += 6;
				return;
			} else {
				selectedItem -= 3;
			}
			break;
		case Canvas.KEY_NUM8:
		case 2:
			if (selectedItem + 3 >= 9) {
				selectedItem -= 6;
				return;
			} else {
				selectedItem += 3;
			}
			break;
		case Canvas.KEY_NUM4:
		case 3:
			// Left and right act only within cells 0..5 and wrap there, so 5 going right becomes
			// 0; on cells 6..8 they do nothing.
			if (selectedItem <= 5) {
				selectedItem--;
				if (selectedItem < 0) {
					selectedItem = 5;
				}
			}
			break;
			
		case Canvas.KEY_NUM6:
	    case 4:
			if (selectedItem <= 5) {
				selectedItem++;
				if (selectedItem > 5) {
					selectedItem = 0;
				}
			}
			break;
			
		case 5:
		case 6:
		case Canvas.KEY_NUM5:
			// Items above 5 open the jigsaw select; the rest open the photo with selectedItem as
			// its index.
			if (selectedItem > 5) {
				switchScene(19);
			} else {
				switchScene(9);
			}
			break;

		// Album to menu is a loading pair, so state 2 is set first.
		case 7:
			DoudizhuCanvas.getInstance().changeState((byte) 2);
			switchScene(0);
		}
	}
	
	public static final void paintAlbum(Graphics g) {
		Sprites.draw(g, Sprites.sprites[0], 15, 1, 3);
		Sprites.draw(g, Sprites.sprites[1], 15, 2, 3);
		if (selectedItem > 5) {
			Sprites.draw(g, Sprites.sprites[2], 15, 3, 3);
			Sprites.draw(g, Sprites.sprites[4], 15, 10, 3);
		}
		if (selectedItem <= 5) {
			Sprites.draw(g, Sprites.sprites[3], 15, 4 + selectedItem, 3);
		}
	}
	

	public static final void enterBattle() {
		// The round is set up here, so the seats' ids below are this round's.
		DoudizhuCanvas.getInstance().gameState.setPhase((byte) 0);
		bidSlotCount = 0;
		bidSlot = 0;
		subCursor = 0;
		subMenuIndex = 0;
		itemIndex = 0;
		itemRect = Sprites.loadRects(13, 11);
		// loadRects(13, 12) is read twice, once for each coordinate.
		hintX = Sprites.loadRects(13, 12)[0];
		hintY = Sprites.loadRects(13, 12)[1];
		refreshItemUsable(DoudizhuCanvas.propDescriptions[itemIndex]);
		// In battle, slots 3..5 hold the seats, 6 the menu, 7..13 the sub screens, 14 the prop 0
		// question, 15 the bottom bar, 18 the item effect, 19 the banner and 20..23 the bid slots.
		Sprites.sprites[0] = Sprites.create(null, 16, 20, 3);
		Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 1);
		Sprites.sprites[2] = Sprites.create(null, 16, 28, 3);
		Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 0, 1);
		// The seat entries offset player ids by 2, 8 and 14, so an id of 1 gives left entry 3,
		// right entry 9 and top entry 15.
		leftSeatEntry = DoudizhuCanvas.getInstance().gameState.players[2].id + 2;
		rightSeatEntry = DoudizhuCanvas.getInstance().gameState.players[1].id + 8;
		if (DoudizhuCanvas.getInstance().gameState.chosenPlayerMode == 2) {
			topSeatEntry = DoudizhuCanvas.getInstance().gameState.players[3].id + 14;
		}
		if (Sprites.sprites[3] != null) {
			Sprites.sprites[3] = null;
		}
		Sprites.sprites[3] = Sprites.create(null, 16, leftSeatEntry, 3);
		Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 0, 1);
		// Each seat sprite is also handed to its player, so player code and paintBattle share the
		// same sprite object.
		DoudizhuCanvas.getInstance().gameState.players[2].sprite = Sprites.sprites[3];
		if (Sprites.sprites[4] != null) {
			Sprites.sprites[4] = null;
		}
		Sprites.sprites[4] = Sprites.create(null, 16, rightSeatEntry, 3);
		Sprites.setAnim(Sprites.sprites[4], Sprites.animTable, 0, 1);
		DoudizhuCanvas.getInstance().gameState.players[1].sprite = Sprites.sprites[4];
		// Seat 3 and its sprite exist only when chosenPlayerMode is 2.
		if (DoudizhuCanvas.getInstance().gameState.chosenPlayerMode == 2) {
			if (Sprites.sprites[5] != null) {
				Sprites.sprites[5] = null;
			}
			Sprites.sprites[5] = Sprites.create(null, 16, topSeatEntry, 3);
			Sprites.setAnim(Sprites.sprites[5], Sprites.animTable, 0, 1);
			DoudizhuCanvas.getInstance().gameState.players[3].sprite = Sprites.sprites[5];
		}
		Sprites.sprites[6] = Sprites.create(null, 12, 1, 3);
		Sprites.setAnim(Sprites.sprites[6], Sprites.animTable, 0, 8);
		Sprites.sprites[18] = Sprites.create(null, 24, 1, 3);
		Sprites.setAnim(Sprites.sprites[18], Sprites.animTable, 0, 8);
		Sprites.sprites[14] = Sprites.create(null, 16, 1, 3);
		Sprites.setAnim(Sprites.sprites[14], Sprites.animTable, 0, 8);
		Sprites.sprites[15] = Sprites.create(null, 16, 29, 3);
		Sprites.setAnim(Sprites.sprites[15], Sprites.animTable, 0, 8);
		Sprites.sprites[19] = Sprites.create(null, 24, 9, 3);
		Sprites.setAnim(Sprites.sprites[19], Sprites.animTable, 0, 8);
	}
	
	/**
	 * Drops the three table images, then all sprites.
	 */
	public static final void leaveBattle() {
		if (DoudizhuCanvas.getInstance().placeImage != null) {
			DoudizhuCanvas.getInstance().placeImage = null;
		}
		if (DoudizhuCanvas.getInstance().cardBackImage != null) {
			DoudizhuCanvas.getInstance().cardBackImage = null;
		}
		if (DoudizhuCanvas.getInstance().suitImage != null) {
			DoudizhuCanvas.getInstance().suitImage = null;
		}
		releaseSprites();
	}
	
	/**
	 * This only refreshes itemUsable for itemIndex. The width result is discarded, and paintBattle
	 * draws the text from propDescriptions[itemIndex].
	 */
	public static final void refreshItemUsable(String message) {
		itemUsable = DoudizhuCanvas.getInstance().gameState.canUseProp((byte) itemIndex);
		Renderer.font.stringWidth(message);
	}
	

	public static final void updateBattle() {
		// While askingProp, only select and back answer, through answerProp(true) and answerProp(false).
		if (DoudizhuCanvas.getInstance().gameState.askingProp) {
			switch (DoudizhuCanvas.getInstance().keyCode) {
			case 5:
			case 6:
			case Canvas.KEY_NUM5:
				DoudizhuCanvas.getInstance().gameState.answerProp(true);
				break;
			case 7:
				DoudizhuCanvas.getInstance().gameState.answerProp(false);
				break;
			}
			return;
		}
		// Input is skipped while inputLocked is set or an item effect plays. Both checks come
		// after askingProp, so a pending question can still be answered.
		if (DoudizhuCanvas.getInstance().inputLocked) {
			return;
		}
		// propInUse stays at 0 or above while an item effect plays; paintBattle sets it back to -1
		// after applying the prop.
		if (DoudizhuCanvas.getInstance().propInUse >= 0) {
			return;
		}
		switch (DoudizhuCanvas.getInstance().keyCode) {
		case Canvas.KEY_NUM8:
		case 2:
			if (!DoudizhuCanvas.getInstance().gameState.askingProp) {
				// Phases used here: 3 bid slot choice, 5 play, 8 menu, 9 settings, 10 items, 11
				// quit screen and 12 help.
				switch (DoudizhuCanvas.getInstance().gameState.phase) {
				case 5:
					// In play, code 2 deselects the card under the cursor and code 1 selects it.
					DoudizhuCanvas.getInstance().gameState.selected[DoudizhuCanvas
							.getInstance().gameState.cursor] = false;
					break;
				case 8:
					// The battle menu row wraps within 0..4, and sprite 6 shows animation 10 +
					// subCursor.
					if (++subCursor > 4) {
						subCursor = 0;
					}
					Sprites.setAnim(Sprites.sprites[6], Sprites.animTable,
							10 + subCursor, 1);
					break;
				case 9:
					if (++subMenuIndex > 3) {
						subMenuIndex = 0;
					}
					Sprites.sprites[13] = null;
					Sprites.sprites[13] = Sprites.create(null, 18,
							10 - subMenuIndex, 3);
					Sprites.setAnim(Sprites.sprites[13], Sprites.animTable,
							1 + subMenuIndex * 2, 1);
					break;
				case 10:
					// Vertical keys move by 3 in the item grid and wrap by 6: down from 7 gives 1,
					// and up from 1 gives 7.
					if (itemIndex + 3 >= 9) {
						itemIndex -= 6;
					} else {
						itemIndex += 3;
					}
					refreshItemUsable(DoudizhuCanvas.propDescriptions[itemIndex]);
					break;
				}
				return;
			}
			break;
		case Canvas.KEY_NUM2:
		case 1:
			if (!DoudizhuCanvas.getInstance().gameState.askingProp) {
				switch (DoudizhuCanvas.getInstance().gameState.phase) {
				case 5:
					DoudizhuCanvas.getInstance().gameState.selected[DoudizhuCanvas
							.getInstance().gameState.cursor] = true;
					break;
				case 8:
					if (--subCursor < 0) {
						subCursor = 4;
					}
					Sprites.setAnim(Sprites.sprites[6], Sprites.animTable,
							10 + subCursor, 1);
					break;
				case 9:
					if (--subMenuIndex < 0) {
						subMenuIndex = 3;
					}
					Sprites.sprites[13] = null;
					Sprites.sprites[13] = Sprites.create(null, 18,
							10 - subMenuIndex, 3);
					Sprites.setAnim(Sprites.sprites[13], Sprites.animTable,
							1 + subMenuIndex * 2, 1);
					break;
				case 10:
					if (itemIndex - 3 < 0) {
						itemIndex += 6;
					} else {
						itemIndex -= 3;
					}
					refreshItemUsable(DoudizhuCanvas.propDescriptions[itemIndex]);
				}
				return;
			}
			break;
		case Canvas.KEY_NUM4:
		case 3:
			switch (DoudizhuCanvas.getInstance().gameState.phase) {
			case 3:
				// Bid slots clamp rather than wrap. The old slot goes to its even frame and the
				// new one to its odd, highlighted frame; the cursor is then read back as frame / 2.
				Sprites.setAnim(Sprites.sprites[20 + bidSlot], Sprites.animTable, getBidScore() * 2, 1);
				bidSlot--;
				if (bidSlot < 0) {
					bidSlot = 0;
				}
				Sprites.setAnim(Sprites.sprites[20 + bidSlot], Sprites.animTable, getBidScore() * 2 + 1, 1);
				// With three slots: at bidSlot 1 the score is 2, so that slot returns to frame 4.
				// bidSlot 0 scores 0 and takes frame 1, so the cursor becomes 1 / 2 = 0.
				DoudizhuCanvas.getInstance().gameState.cursor = Sprites.sprites[20 + bidSlot].frame / 2;
				break;
			case 5:
				// In play, horizontal keys set action 3 or 4, and applyAction handles it.
				DoudizhuCanvas.getInstance().gameState.action = 3;
				DoudizhuCanvas.getInstance().applyAction();
				break;
			case 9:
				handleBattleSettings();
				break;
			case 10:
				// Horizontal keys step the item by one and wrap across the whole grid, so 0 going
				// left becomes 8 and 8 going right becomes 0.
				if (itemIndex - 1 < 0) {
					itemIndex = 8;
				} else {
					itemIndex--;
				}
				refreshItemUsable(DoudizhuCanvas.propDescriptions[itemIndex]);
			}
			return;
		case Canvas.KEY_NUM6:
		case 4:
			switch (DoudizhuCanvas.getInstance().gameState.phase) {
			case 3:
				Sprites.setAnim(Sprites.sprites[20 + bidSlot], Sprites.animTable, getBidScore() * 2, 1);
				bidSlot++;
				// The right edge clamps at bidSlotCount - 1.
				if (bidSlot > bidSlotCount - 1) {
					bidSlot = bidSlotCount - 1;
				}
				Sprites.setAnim(Sprites.sprites[20 + bidSlot], Sprites.animTable, getBidScore() * 2 + 1, 1);
				DoudizhuCanvas.getInstance().gameState.cursor = Sprites.sprites[20 + bidSlot].frame / 2;
				break;
			case 5:
				DoudizhuCanvas.getInstance().gameState.action = 4;
				DoudizhuCanvas.getInstance().applyAction();
				break;
			case 9:
				handleBattleSettings();
				break;
			case 10:
				if (itemIndex + 1 >= 9) {
					itemIndex = 0;
				} else {
					itemIndex++;
				}
				refreshItemUsable(DoudizhuCanvas.propDescriptions[itemIndex]);
			}
			return;
		case 5:
		case Canvas.KEY_NUM5:
			// confirm() runs on every select before the step is examined.
			DoudizhuCanvas.getInstance().gameState.confirm();
			switch (DoudizhuCanvas.getInstance().gameState.phase) {
			case 8:
				// Menu rows act only while sprite 6 has not ended: 0 resumes play, 1 opens items,
				// 2 settings, 3 help and 4 the quit screen.
				if (Sprites.sprites[6].ended) {
					return;
				}
				switch (subCursor) {
				case 0:
					DoudizhuCanvas.getInstance().gameState.phase = 5;
					break;
				case 1:
					DoudizhuCanvas.getInstance().gameState.phase = 10;
					enterItemMenu();
					break;
				case 2:
					enterBattleSettings();
					DoudizhuCanvas.getInstance().gameState.phase = 9;
					break;
				case 3:
					enterBattleHelp();
					DoudizhuCanvas.getInstance().gameState.phase = 12;
					break;
				case 4:
					Sprites.sprites[7] = Sprites.create(null, 12, 2, 3);
					Sprites.setAnim(Sprites.sprites[7], Sprites.animTable, 0, 8);
					Sprites.sprites[7].play();
					DoudizhuCanvas.getInstance().gameState.phase = 11;
					break;
				}
				return;
			case 9:
				handleBattleSettings();
				return;
			case 10:
				// An item is used only if canUseProp passes and its count is above 0. Setting
				// propInUse starts the effect, and paintBattle applies the prop when the effect
				// reaches frame 4.
				if (DoudizhuCanvas.getInstance().gameState.canUseProp((byte) itemIndex)) {
					if (DoudizhuCanvas.getInstance().propCounts[itemIndex] > 0) {
						DoudizhuCanvas.getInstance().propCounts[itemIndex]--;
						DoudizhuCanvas.getInstance().propInUse = (byte) itemIndex;
						DoudizhuCanvas.getInstance().gameState.setPhase((byte) 5);
						// Prop 8 also calls othersReact(5) and startShake(5) as soon as it is
						// chosen.
						if (itemIndex == 8) {
							DoudizhuCanvas.getInstance().gameState.othersReact(5);
							DoudizhuCanvas.getInstance().startShake(5);
						}
					}
				}
				return;
			case 11:
				DoudizhuCanvas.getInstance().changeState((byte) 2);
				switchScene(0);
				return;
			default:
				return;
			}
		case Canvas.KEY_NUM0:
			switch (DoudizhuCanvas.getInstance().gameState.phase) {
			case 5:
				// The hint key works only in play.
				DoudizhuCanvas.getInstance().gameState.hint();
			}
			return;
		case 6:
			// Code 6 first sets sprite 14 to animation 3. It then opens the menu from play when no
			// animation is running, or acts like select in the other phases without calling
			// confirm().
			Sprites.setAnim(Sprites.sprites[14], Sprites.animTable, 3, 2);
			switch (DoudizhuCanvas.getInstance().gameState.phase) {
			case 5:
				if (DoudizhuCanvas.getInstance().gameState.animTicks == 0) {
					Settings.setMusicVolume(Settings.getMusicVolume());
					DoudizhuCanvas.getInstance().gameState.phase = 8;
					Sprites.sprites[6].setLoop(1);
					Sprites.setAnim(Sprites.sprites[6], Sprites.animTable, 0, 8);
					Sprites.sprites[6].play();
					subCursor = 0;
				}
				break;
			case 8:
				if (!Sprites.sprites[6].ended) {
					switch (subCursor) {
					case 0:
						DoudizhuCanvas.getInstance().gameState.phase = 5;
						break;
					case 1:
						DoudizhuCanvas.getInstance().gameState.phase = 10;
						enterItemMenu();
						break;
					case 2:
						enterBattleSettings();
						DoudizhuCanvas.getInstance().gameState.phase = 9;
						break;
					case 3:
						enterBattleHelp();
						DoudizhuCanvas.getInstance().gameState.phase = 12;
						break;
					case 4:
						Sprites.sprites[7] = Sprites.create(null, 12, 2, 3);
						Sprites.setAnim(Sprites.sprites[7], Sprites.animTable, 0, 8);
						Sprites.sprites[7].play();
						DoudizhuCanvas.getInstance().gameState.phase = 11;
						break;
					}
				}
				break;
			case 10:
				if (DoudizhuCanvas.getInstance().gameState.canUseProp((byte) itemIndex)) {
					if (DoudizhuCanvas.getInstance().propCounts[itemIndex] > 0) {
						DoudizhuCanvas.getInstance().propCounts[itemIndex]--;
						DoudizhuCanvas.getInstance().propInUse = (byte) itemIndex;
						DoudizhuCanvas.getInstance().gameState.setPhase((byte) 5);
						// Unlike select, prop 8 here starts the shake without calling othersReact.
						if (itemIndex == 8) {
							DoudizhuCanvas.getInstance().startShake(5);
						}
					}
				}
				break;
			case 11:
				DoudizhuCanvas.getInstance().changeState((byte) 2);
				switchScene(0);
				break;
			}
			return;
		case 7:
			switch (DoudizhuCanvas.getInstance().gameState.phase) {
			case 5:
				// Back clears the selection only when lastPlaySeat is neither 0 nor -1.
				if (DoudizhuCanvas.getInstance().gameState.lastPlaySeat != 0
						&& DoudizhuCanvas.getInstance().gameState.lastPlaySeat != -1) {
					// The pass is made for seat 0, and then the selection and cursor are cleared.
					DoudizhuCanvas.getInstance().gameState.pass((byte) 0);
					DoudizhuCanvas.getInstance().gameState.clearSelection();
					DoudizhuCanvas.getInstance().gameState.selectCards(null);
					DoudizhuCanvas.getInstance().gameState.cursor = 0;
				}
				break;
			case 9:
			case 10:
			case 11:
			case 12:
				// Back from phases 9..12 returns to the menu, reloading its animation with
				// loadAnim(12, 1).
				if (DoudizhuCanvas.getInstance().gameState.animTicks == 0) {
					DoudizhuCanvas.getInstance().gameState.phase = 8;
					Sprites.sprites[6].setLoop(1);
					Sprites.setAnim(Sprites.sprites[6], Sprites.loadAnim(12, 1), 0, 8);
					Sprites.sprites[6].play();
					subCursor = 0;
				}
				break;
			}
			return;
		default:
		}
	}
	
	/**
	 * These are the same rows as updateOptions, acting on sprites 9..12. Select and both
	 * horizontal keys call this, and only keys 3 and 52 step speedLevel down.
	 */
	public static final void handleBattleSettings() {
		switch (subMenuIndex) {
		case 0:
			DoudizhuCanvas.getInstance().skipDealing = !DoudizhuCanvas.getInstance().skipDealing;
			if (DoudizhuCanvas.getInstance().skipDealing) {
				Sprites.setAnim(Sprites.sprites[9], Sprites.animTable, 8, 1);
			} else {
				Sprites.setAnim(Sprites.sprites[9], Sprites.animTable, 10, 1);
			}
			return;
		case 1:
			// The music row here only flips the flags and the sprite; unlike updateOptions, it
			// makes no playMusic or volume call.
			Settings.musicOn = !Settings.musicOn;
			Settings.sfxOn = !Settings.sfxOn;
			if (Settings.musicOn) {
				Sprites.setAnim(Sprites.sprites[10], Sprites.animTable, 8, 1);
			} else {
				Sprites.setAnim(Sprites.sprites[10], Sprites.animTable, 10, 1);
			}
			return;
		case 2:
			DoudizhuCanvas.getInstance().animating = !DoudizhuCanvas.getInstance().animating;
			if (DoudizhuCanvas.getInstance().animating) {
				Sprites.setAnim(Sprites.sprites[11], Sprites.animTable, 8, 1);
			} else {
				Sprites.setAnim(Sprites.sprites[11], Sprites.animTable, 10, 1);
			}
			return;
		case 3:
			if (DoudizhuCanvas.getInstance().keyCode == 3
					|| DoudizhuCanvas.getInstance().keyCode == Canvas.KEY_NUM4) {
				DoudizhuCanvas.getInstance().speedLevel--;
			} else {
				DoudizhuCanvas.getInstance().speedLevel++;
			}
			if (DoudizhuCanvas.getInstance().speedLevel > 2) {
				DoudizhuCanvas.getInstance().speedLevel = 0;
			}
			if (DoudizhuCanvas.getInstance().speedLevel < 0) {
				DoudizhuCanvas.getInstance().speedLevel = 2;
			}
			switch (DoudizhuCanvas.getInstance().speedLevel) {
			default:
				break;
			case 0:
				Sprites.setAnim(Sprites.sprites[12], Sprites.animTable, 12, 1);
				break;
			case 1:
				Sprites.setAnim(Sprites.sprites[12], Sprites.animTable, 14, 1);
				break;
			case 2:
				Sprites.setAnim(Sprites.sprites[12], Sprites.animTable, 16, 1);

			}
			break;
		}
	}
	
	public static final void paintBattle(Graphics g) {
		// always true, so the table is drawn under every menu
		if (DoudizhuCanvas.getInstance().gameState.phase != 9 || DoudizhuCanvas.getInstance().gameState.phase != 12) {
			// The table background loads lazily from placeNames[0], and both branches draw it
			// shifted by slideOffset.
			if (DoudizhuCanvas.getInstance().bgImage == null) {
				DoudizhuCanvas.getInstance().bgImage = Renderer
						.loadImage(DoudizhuCanvas
								.getInstance().placeNames[0]);
				Renderer.drawRegion(g,
						DoudizhuCanvas.getInstance().bgImage, 0, 0,
						20 + DoudizhuCanvas.getInstance().slideOffset, 30, 240, 290);
			} else {
				Renderer.drawRegion(g,
						DoudizhuCanvas.getInstance().bgImage, 0, 0,
						20 + DoudizhuCanvas.getInstance().slideOffset, 30, 240, 290);
			}

			// The seat sprites are drawn with an extra offset of slideOffset * 2.
			if (DoudizhuCanvas.getInstance().gameState.chosenPlayerMode == 2) {
				Sprites.draw(g, Sprites.sprites[5], 16, topSeatEntry, 3, DoudizhuCanvas
						.getInstance().slideOffset * 2, 0);
			}
			Sprites.draw(g, Sprites.sprites[3], 16, leftSeatEntry, 3, DoudizhuCanvas
					.getInstance().slideOffset * 2, 0);
			Sprites.draw(g, Sprites.sprites[4], 16, rightSeatEntry, 3, DoudizhuCanvas
					.getInstance().slideOffset * 2, 0);
			// placeBackImage loads lazily from placeBackgrounds[0] and is drawn at y 192, shifted
			// opposite to the seats.
			if (DoudizhuCanvas.getInstance().placeBackImage == null) {
				DoudizhuCanvas
						.getInstance().placeBackImage = Renderer
						.loadImage(DoudizhuCanvas
								.getInstance().placeBackgrounds[0]);
				Renderer.drawRegion(g,
						DoudizhuCanvas.getInstance().placeBackImage, 0, 192,
						39 - DoudizhuCanvas.getInstance().slideOffset * 2, 0, 240, 128);
			} else {
				Renderer.drawRegion(g,
						DoudizhuCanvas.getInstance().placeBackImage, 0, 192,
						39 - DoudizhuCanvas.getInstance().slideOffset * 2, 0, 240, 128);
			}
			// These canvas helpers take no Graphics argument here, so the order of these calls
			// sets how they layer with the sprites.
			DoudizhuCanvas.getInstance().drawBottomCards();
			Sprites.draw(g, Sprites.sprites[0], 16, 20, 3);
			DoudizhuCanvas.getInstance().drawLastPlay();
			DoudizhuCanvas.getInstance().drawHandRow();
			DoudizhuCanvas.getInstance().drawLordLabel();
			DoudizhuCanvas.getInstance().drawScore();
			DoudizhuCanvas.getInstance().drawCardCounts();
			if (DoudizhuCanvas.getInstance().hasSelection) {
				Sprites.draw(g, Sprites.sprites[2], 16, 28, 3);
			}
			// menu steps skip the captions and the bottom bar
			menuOverlay: {
				switch (DoudizhuCanvas.getInstance().gameState.phase) {
				case 3:
					if (DoudizhuCanvas.getInstance().propInUse < 0) {
						// Bid slot sprites are rebuilt only when bidChoices changes.
						if (bidSlotCount != DoudizhuCanvas.getInstance().gameState.bidChoices) {
							bidSlotCount = DoudizhuCanvas.getInstance().gameState.bidChoices;
							layoutBidSlots();
						}
						// Bid slots show only while gameState is not locked and no animation runs.
						if (!DoudizhuCanvas.getInstance().gameState.locked && DoudizhuCanvas.getInstance().gameState.animTicks == 0) {
							for (int i = 0; i < bidSlotCount; i++) {
								Sprites.draw(g, Sprites.sprites[20 + i], 16, 24 + i, 3);
							}
						}
					}
					break;
				case 5:
				case 6:
					break;
				case 8:
					Sprites.draw(g, Sprites.sprites[6], 12, 1, 3);
					break menuOverlay;
				case 9:
					Sprites.draw(g, Sprites.sprites[7], 18, 1, 3);
					Sprites.draw(g, Sprites.sprites[8], 18, 2, 3);
					Sprites.draw(g, Sprites.sprites[9], 18, 3, 3);
					Sprites.draw(g, Sprites.sprites[10], 18, 4, 3);
					Sprites.draw(g, Sprites.sprites[11], 18, 5, 3);
					Sprites.draw(g, Sprites.sprites[12], 18, 6, 3);
					Sprites.draw(g, Sprites.sprites[13], 18, 10 - subMenuIndex, 3);
					break menuOverlay;
				case 10: {
					Sprites.draw(g, Sprites.sprites[7], 13, 1, 3);
					Sprites.draw(g, Sprites.sprites[8], 13, 2 + itemIndex, 3);
					// Counts are laid out row by row: prop row * 3 + column is drawn at x 75 + 45
					// * column and y 99 + 45 * row, so prop 4 is at (120, 144).
					int index = 0;
					for (int row = 0; row < 3; row++) {
						for (int j = 0; j < 3; j++) {
							Renderer.drawNumber(g, DoudizhuCanvas
									.getInstance().numberImage,
									DoudizhuCanvas.getInstance().propCounts[index], 75 + j * 45,
									99 + row * 45, 7, 0, 2, false);
							index++;
						}
					}
					Renderer.drawText(g, DoudizhuCanvas.propDescriptions[itemIndex], itemRect[0],
							itemRect[1] - 10, itemRect[2], itemRect[0], itemRect[1] - 10,
							itemRect[2], itemRect[3], 54015);
					// A fixed label is drawn at the hint position while itemUsable is false.
					if (!itemUsable) {
						Renderer.drawString(g, "\u4e0d\u53ef\u4f7f\u7528", hintX, hintY, 0, 16711680);
					}
					break menuOverlay;
				}
				case 11:
					Sprites.draw(g, Sprites.sprites[7], 12, 2, 3);
					break menuOverlay;
				default:
					break menuOverlay;
				}
				// Captions start at seat 1, so seat 0 never shows one. They and the bottom bar are
				// drawn only for the phases that break out of the switch alone: 3, 5 and 6.
				for (int i = 1; i < DoudizhuCanvas
						.getInstance().gameState.players.length; i++) {
					if (DoudizhuCanvas
							.getInstance().gameState.players[i].caption != null) {
						DoudizhuCanvas
						.getInstance().drawDialog(i, DoudizhuCanvas
								.getInstance().gameState.players[i].caption);
					}
				}
				// The bottom bar is hidden while any animation runs.
				if (DoudizhuCanvas.getInstance().gameState.animTicks == 0) {
					Sprites.draw(g, Sprites.sprites[15], 16, 29, 3);
				}
			}
			// The countdown shows only in challenge mode, at phase 5, with no animation running.
			if (DoudizhuCanvas.getInstance().gameState.phase == 5 && DoudizhuCanvas.getInstance().keyHeld
					&& DoudizhuCanvas.getInstance().gameState.animTicks == 0) {
				Renderer.drawAnchored(g, DoudizhuCanvas.getInstance().challengeWordImage, 19, 54, 0);
				Renderer.drawNumber(g, DoudizhuCanvas.getInstance().challengeTimeImage,
						DoudizhuCanvas.getInstance().countdown, 74, 54, 15, 0, 2, false);
			}
		}
		switch (DoudizhuCanvas.getInstance().gameState.phase) {
		case 9:
			// Settings covers the table with a fill and redraws its rows, so the settings screen
			// ends up on top even though the table was drawn first.
			g.setColor(2627896);
			g.fillRect(0, 0, 240, 320);
			Sprites.draw(g, Sprites.sprites[7], 18, 1, 3);
			Sprites.draw(g, Sprites.sprites[8], 18, 2, 3);
			Sprites.draw(g, Sprites.sprites[9], 18, 3, 3);
			Sprites.draw(g, Sprites.sprites[10], 18, 4, 3);
			Sprites.draw(g, Sprites.sprites[11], 18, 5, 3);
			Sprites.draw(g, Sprites.sprites[12], 18, 6, 3);
			Sprites.draw(g, Sprites.sprites[13], 18, 10 - subMenuIndex, 3);
			break;
		case 12:
			Sprites.draw(g, Sprites.sprites[7], 6, 1, 3);
			// Battle help scrolls like paintHelp, using the scrollRect from enterBattleHelp and
			// sharing scrollOffset and scrollTick.
			int y = scrollOffset;
			for (int i = 0; i < DoudizhuCanvas.helpTexts.length; i++) {
				y += Renderer.drawText(g,
						DoudizhuCanvas.helpTexts[i], scrollRect[0], y,
						scrollRect[2], scrollRect[0], scrollRect[1],
						scrollRect[2], scrollRect[3], 6499938);
			}

			scrollTick += 1;
			if (scrolling && scrollTick % 2 == 0) {
				scrollOffset -= 4;
				if (y <= scrollRect[1] + Renderer.fontHeight) {
					scrollOffset = scrollRect[1] + scrollRect[3];
				}
			}
		}
		// The item effect uses entry 1 + propInUse. At frame 4 the prop is applied and propInUse
		// returns to -1, which unblocks updateBattle.
		if (DoudizhuCanvas.getInstance().propInUse != -1) {
			Sprites.draw(g, Sprites.sprites[18], 24, 1 + DoudizhuCanvas.getInstance().propInUse, 3);
			if (Sprites.sprites[18].reachedFrame(4)) {
				Sprites.setAnim(Sprites.sprites[18], 0, 0, 8);
				DoudizhuCanvas.getInstance().gameState.applyProp(DoudizhuCanvas.getInstance().propInUse);
				DoudizhuCanvas.getInstance().propInUse = -1;
			}
		}
		// The prop question sprite 14 is drawn over everything drawn so far.
		if (DoudizhuCanvas.getInstance().gameState.askingProp) {
			Sprites.draw(g, Sprites.sprites[14], 16, 1, 3);
		}
		if (DoudizhuCanvas.getInstance().gameState.showBanner) {
			Sprites.draw(g, Sprites.sprites[19], 24, 9, 3);
			// The banner hides itself at frame 4 and returns to animation 0 for its next showing.
			if (Sprites.sprites[19].reachedFrame(4)) {
				DoudizhuCanvas.getInstance().gameState.showBanner = false;
				Sprites.setAnim(Sprites.sprites[19], Sprites.animTable, 0, 8);
			}
		}
		switch (DoudizhuCanvas.getInstance().gameState.phase) {
		case 8:
			// In the menu, once the opening animation has ended at frame 10 or later, sprite 6 is
			// reloaded on row animation 10 + subCursor.
			if (Sprites.sprites[6].frame >= 10 && Sprites.sprites[6].ended) {
				Sprites.setAnim(Sprites.sprites[6],
						Sprites.loadAnim(12, 1), 10 + subCursor, 1);
				Sprites.sprites[6].reset();
			}
			break;
		}
	}
	
	/**
	 * Battle help uses sprite 7, so it replaces whatever sub screen sprite 7 held last.
	 */
	public static final void enterBattleHelp() {
		scrollRect = Sprites.loadRects(6, 2);
		scrollOffset = scrollRect[1];
		scrolling = true;
		Sprites.sprites[7] = Sprites.create(null, 6, 1, 3);
		Sprites.setAnim(Sprites.sprites[7], Sprites.animTable, 0, 1);
	}

	public static final void enterItemMenu() {
		itemIndex = 0;
		// itemIndex resets to 0 each time the menu opens, and itemUsable is refreshed to match.
		itemUsable = DoudizhuCanvas.getInstance().gameState.canUseProp((byte) itemIndex);
		Sprites.sprites[7] = Sprites.create(null, 13, 1, 3);
		Sprites.setAnim(Sprites.sprites[7], Sprites.animTable, 0, 1);
		Sprites.sprites[8] = Sprites.create(null, 13, 2, 3);
		Sprites.setAnim(Sprites.sprites[8], Sprites.animTable, 0, 1);
	}
	
	public static final void enterBattleSettings() {
		// The settings rows use sprites 7..13 in place of the options scene's 0..6, with the same
		// entries and animations, so paintBattle draws them the same way.
		subMenuIndex = 0;
		Sprites.sprites[7] = Sprites.create(null, 18, 1, 3);
		Sprites.setAnim(Sprites.sprites[7], Sprites.animTable, 0, 8);
		Sprites.sprites[8] = Sprites.create(null, 18, 2, 3);
		Sprites.setAnim(Sprites.sprites[8], Sprites.animTable, 0, 0);
		Sprites.sprites[8].play();
		Sprites.sprites[9] = Sprites.create(null, 18, 3, 3);
		if (DoudizhuCanvas.getInstance().skipDealing) {
			Sprites.setAnim(Sprites.sprites[9], Sprites.animTable, 8, 1);
		} else {
			Sprites.setAnim(Sprites.sprites[9], Sprites.animTable, 10, 1);
		}
		Sprites.sprites[10] = Sprites.create(null, 18, 4, 3);
		if (Settings.musicOn) {
			Sprites.setAnim(Sprites.sprites[10], Sprites.animTable, 8, 1);
		} else {
			Sprites.setAnim(Sprites.sprites[10], Sprites.animTable, 10, 1);
		}
		Sprites.sprites[11] = Sprites.create(null, 18, 5, 3);
		if (DoudizhuCanvas.getInstance().animating) {
			Sprites.setAnim(Sprites.sprites[11], Sprites.animTable, 8, 1);
		} else {
			Sprites.setAnim(Sprites.sprites[11], Sprites.animTable, 10, 1);
		}
		Sprites.sprites[12] = Sprites.create(null, 18, 6, 3);
		switch (DoudizhuCanvas.getInstance().speedLevel) {
		default:
			break;
		case 0:
			Sprites.setAnim(Sprites.sprites[12], Sprites.animTable, 12, 1);
			break;
		case 1:
			Sprites.setAnim(Sprites.sprites[12], Sprites.animTable, 14, 1);
			break;
		case 2:
			Sprites.setAnim(Sprites.sprites[12], Sprites.animTable, 16, 1);

		}
		Sprites.sprites[13] = Sprites.create(null, 18, 10, 3);
		Sprites.setAnim(Sprites.sprites[13], Sprites.animTable, 1, 1);
	}
	
	/**
	 * This maps bidSlot to its bid by the number of slots: 2 gives 0 and 3; 3 gives 0, 2 and 3; 4
	 * gives 0..3. Other sizes print a message and give 0.
	 */
	public static final int getBidScore() {
		switch (bidSlotCount) {
		case 2:
			if (bidSlot == 0) {
				return 0;
			} else {
				return bidSlot + 2;
			}
		case 3:
			if (bidSlot == 0) {
				return 0;
			} else {
				return bidSlot + 1;
			}
		case 4:
			return bidSlot;
		}
		System.out.println("获取序号出错");
		return 0;
	}
	
	/**
	 * Slot n rests on frame 2n and is highlighted on 2n + 1. The first sprite starts highlighted
	 * on frame 1, and the others rest on frames 2, 4 and 6, matching getBidScore.
	 */
	public static final void layoutBidSlots() {
		switch (bidSlotCount) {
		case 4:
			if (Sprites.sprites[20] != null) {
				Sprites.sprites[20] = null;
			}
			Sprites.sprites[20] = Sprites.create(null, 16, 24, 3);
			Sprites.setAnim(Sprites.sprites[20], Sprites.animTable, 1, 1);
			if (Sprites.sprites[21] != null) {
				Sprites.sprites[21] = null;
			}
			Sprites.sprites[21] = Sprites.create(null, 16, 25, 3);
			Sprites.setAnim(Sprites.sprites[21], Sprites.animTable, 2, 1);
			if (Sprites.sprites[22] != null) {
				Sprites.sprites[22] = null;
			}
			Sprites.sprites[22] = Sprites.create(null, 16, 26, 3);
			Sprites.setAnim(Sprites.sprites[22], Sprites.animTable, 4, 1);
			if (Sprites.sprites[23] != null) {
				Sprites.sprites[23] = null;
			}
			Sprites.sprites[23] = Sprites.create(null, 16, 27, 3);
			Sprites.setAnim(Sprites.sprites[23], Sprites.animTable, 6, 1);
			return;
		case 3:
			if (Sprites.sprites[20] != null) {
				Sprites.sprites[20] = null;
			}
			Sprites.sprites[20] = Sprites.create(null, 16, 24, 3);
			Sprites.setAnim(Sprites.sprites[20], Sprites.animTable, 1, 1);
			if (Sprites.sprites[21] != null) {
				Sprites.sprites[21] = null;
			}
			Sprites.sprites[21] = Sprites.create(null, 16, 25, 3);
			Sprites.setAnim(Sprites.sprites[21], Sprites.animTable, 4, 1);
			if (Sprites.sprites[22] != null) {
				Sprites.sprites[22] = null;
			}
			Sprites.sprites[22] = Sprites.create(null, 16, 26, 3);
			Sprites.setAnim(Sprites.sprites[22], Sprites.animTable, 6, 1);
			return;
		case 2:
			if (Sprites.sprites[20] != null) {
				Sprites.sprites[20] = null;
			}
			Sprites.sprites[20] = Sprites.create(null, 16, 24, 3);
			Sprites.setAnim(Sprites.sprites[20], Sprites.animTable, 1, 1);
			if (Sprites.sprites[21] != null) {
				Sprites.sprites[21] = null;
			}
			Sprites.sprites[21] = Sprites.create(null, 16, 25, 3);
			Sprites.setAnim(Sprites.sprites[21], Sprites.animTable, 6, 1);
			return;
		// With one slot, both clamps keep bidSlot at 0, and score 0 maps the slot to frames 0 and
		// 1.
		case 1:
			if (Sprites.sprites[20] != null) {
				Sprites.sprites[20] = null;
			}
			Sprites.sprites[20] = Sprites.create(null, 16, 24, 3);
			Sprites.setAnim(Sprites.sprites[20], Sprites.animTable, 1, 1);

		}
	}
	
	public static final void paintResultRow(Graphics g, int seat) {
		// active props change the multiplier column
		int unitScale = 1;
		// The first set flag wins: with flag 2 set, resultMultiple 50 shows as 100.
		if (DoudizhuCanvas.getInstance().propFlags[1] > 0) {
			unitScale = 0;
		} else if (DoudizhuCanvas.getInstance().propFlags[2] > 0) {
			unitScale = 2;
		} else if (DoudizhuCanvas.getInstance().propFlags[6] > 0) {
			unitScale = 10;
		}
		// Seat 0 uses name frame 0 and playerResultImage; the other seats use frame id + 1 and
		// npcResultImage. Rows sit 22 px apart, so seat 2's numbers are at y 235.
		if (seat == 0) {
			Renderer.drawFrame(g, DoudizhuCanvas
					.getInstance().resultNameImage, seat, 49, 189 + seat * 22, 0, 2);
			Renderer.drawNumberAt(g, DoudizhuCanvas
					.getInstance().playerResultImage,
					DoudizhuCanvas.getInstance().gameState.resultBase, 86,
					191 + seat * 22, 0, 2, false);
			// unitScale 0 shows the multiple as 0, and unitScale 10 turns 50 into 500.
			Renderer.drawNumberAt(g, DoudizhuCanvas
					.getInstance().playerResultImage,
					DoudizhuCanvas.getInstance().gameState.resultMultiple * unitScale,
					122, 191 + seat * 22, 0, 2, false);
			Renderer.drawNumberAt(g, DoudizhuCanvas
					.getInstance().playerResultImage,
					DoudizhuCanvas.getInstance().gameState.players[seat].scoreChange, 157,
					191 + seat * 22, 0, 2, true);
			Renderer.drawNumberAt(g, DoudizhuCanvas
					.getInstance().playerResultImage,
					DoudizhuCanvas.getInstance().gameState.players[seat].resultScore, 193,
					191 + seat * 22, 0, 2, false);
			return;
		}
		Renderer.drawFrame(g, DoudizhuCanvas
				.getInstance().resultNameImage,
				DoudizhuCanvas.getInstance().gameState.players[seat].id + 1, 49,
				189 + seat * 22, 0, 2);
		Renderer.drawNumberAt(g, DoudizhuCanvas
				.getInstance().npcResultImage,
				DoudizhuCanvas.getInstance().gameState.resultBase, 86,
				191 + seat * 22, 0, 2, false);
		Renderer.drawNumberAt(g, DoudizhuCanvas
				.getInstance().npcResultImage,
				DoudizhuCanvas.getInstance().gameState.resultMultiple * unitScale, 122,
				191 + seat * 22, 0, 2, false);
		Renderer.drawNumberAt(g, DoudizhuCanvas
				.getInstance().npcResultImage,
				DoudizhuCanvas.getInstance().gameState.players[seat].scoreChange, 157,
				191 + seat * 22, 0, 2, true);
		Renderer.drawNumberAt(g, DoudizhuCanvas
				.getInstance().npcResultImage,
				DoudizhuCanvas.getInstance().gameState.players[seat].resultScore, 193,
				191 + seat * 22, 0, 2, false);
	}
	
	public static final void enterJigsawSelect(){
		// The cells are sprites 2..7 with animation cell + listMode * 6, so in mode 1 cell 3 uses
		// animation 9. Sprite 8 is the cursor, and sprite 10 is the indicator shown with
		// moreItems.
		moreItems = false;
		Sprites.sprites[0] = Sprites.create(null, 19, 1, 3);
		Sprites.setAnim(Sprites.sprites[0], Sprites.animTable, 0, 1);
		Sprites.sprites[1] = Sprites.create(null, 19, 2, 3);
		Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, 0, 8);
		Sprites.sprites[1].play();
		Sprites.sprites[2] = Sprites.create(null, 19, 3, 3);
		Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 0 + listMode * 6, 1);
		Sprites.sprites[3] = Sprites.create(null, 19, 4, 3);
		Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 1 + listMode * 6, 1);
		Sprites.sprites[4] = Sprites.create(null, 19, 5, 3);
		Sprites.setAnim(Sprites.sprites[4], Sprites.animTable, 2 + listMode * 6, 1);
		Sprites.sprites[5] = Sprites.create(null, 19, 6, 3);
		Sprites.setAnim(Sprites.sprites[5], Sprites.animTable, 3 + listMode * 6, 1);
		Sprites.sprites[6] = Sprites.create(null, 19, 7, 3);
		Sprites.setAnim(Sprites.sprites[6], Sprites.animTable, 4 + listMode * 6, 1);
		Sprites.sprites[7] = Sprites.create(null, 19, 8, 3);
		Sprites.setAnim(Sprites.sprites[7], Sprites.animTable, 5 + listMode * 6, 1);
		Sprites.sprites[8] = Sprites.create(null, 19, 9, 3);
		Sprites.setAnim(Sprites.sprites[8], Sprites.animTable, 0, 0);
		Sprites.sprites[8].play();
		Sprites.sprites[10] = Sprites.create(null, 19, 15, 3);
		Sprites.setAnim(Sprites.sprites[10], Sprites.animTable, 0, 1);
		// moreItems is computed for the remembered listCursor before the first paint.
		refreshJigsawSelect();
	}
	
	public static final void refreshJigsawSelect(){
		if (listMode == 0) {
			// moreItems is true when listCursor is below photoCount in mode 0, or below challengeLevel
			// in mode 1; photoCount 3 covers cursors 0..2.
			if (listCursor <= DoudizhuCanvas.getInstance().photoCount - 1) {
				moreItems = true;
				return;
			}
			moreItems = false;
			return;
		}
		if (listMode == 1) {
			if (listCursor <= DoudizhuCanvas.getInstance().challengeLevel - 1) {
				moreItems = true;
				return;
			}
			moreItems = false;
		}
	}
	
	public static final void leaveJigsawSelect(){
		releaseSprites();
	}
	
	public static final void updateJigsawSelect(){
		// With photoCount 0, only code 7 works, and it leaves to the album.
		if (DoudizhuCanvas.getInstance().photoCount > 0) {
			switch (DoudizhuCanvas.getInstance().keyCode) {
			case 1:
			case Canvas.KEY_NUM2:
				// The six cells form two columns by three rows: up from 0 gives 4, down from 4
				// gives 0, and left and right wrap across 0..5.
				if (listCursor - 2 < 0) {
					listCursor = 4 + listCursor;
				} else {
					listCursor -= 2;
				}
				refreshJigsawSelect();
				break;
			case 2:
			case Canvas.KEY_NUM8:
				if (listCursor + 2 >= 6) {
					listCursor -= 4;
				} else {
					listCursor += 2;
				}
				refreshJigsawSelect();
				break;
			case 3:
			case Canvas.KEY_NUM4:
				if (listCursor - 1 < 0) {
					listCursor = 5;
				} else {
					listCursor--;
				}
				refreshJigsawSelect();
				break;
			case 4:
			case Canvas.KEY_NUM6:
				if (listCursor + 1 > 5) {
					listCursor = 0;
				} else {
					listCursor++;
				}
				refreshJigsawSelect();
				break;
			case 5:
			case 6:
			case Canvas.KEY_NUM5:
				// Only mode 0 opens a cell, and only one below photoCount.
				if (listMode == 0 && listCursor + 1 <= DoudizhuCanvas.getInstance().photoCount) {
					switchScene(14);
				}
				break;
			case 7:
				// Back returns to the album without a changeState, as in the photo scene.
				switchScene(15);
				break;
			}
			return;
		}
		if (DoudizhuCanvas.getInstance().keyCode == 7) {
			switchScene(15);
		}
	}
	
	public static final void paintJigsawSelect(Graphics g){
		Sprites.draw(g, Sprites.sprites[0], 19, 1, 3);
		// With no photos, only the frame and sprite 1 are drawn.
		if (DoudizhuCanvas.getInstance().photoCount == 0) {
			Sprites.draw(g, Sprites.sprites[1], 19, 2, 3);
			return;
		}
		if (listMode == 0) {
			// Sprites 2..7 hold the cells, so photoCount and challengeLevel must not exceed 6.
			for (int i = 0; i < DoudizhuCanvas.getInstance().photoCount; i++) {
				Sprites.draw(g, Sprites.sprites[2 + i], 19, 3 + i, 3);
			}
		} else if (listMode == 1) {
			for (int i = 0; i < DoudizhuCanvas.getInstance().challengeLevel; i++) {
				Sprites.draw(g, Sprites.sprites[2 + i], 19, 3 + i, 3);
			}
		}
		// The cursor uses entry 9 + listCursor, that is entries 9..14.
		Sprites.draw(g, Sprites.sprites[8], 19, 9 + listCursor, 3);
		if (moreItems) {
			Sprites.draw(g, Sprites.sprites[10], 19, 15, 3);
		}
	}
	
	public static final void enterChapterSelect(){
		// childCursor starts on chapter 0, whose sprite 2 starts highlighted with animation 1.
		// Sprite 1 plays its animation only while a single chapter is unlocked.
		childCursor = 0;
		Sprites.sprites[1] = Sprites.create(null, 20, 1, 3);
		if (DoudizhuCanvas.getInstance().unlockedLevels == 1) {
			Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, 0, 8);
			Sprites.sprites[1].play();
		} else {
			Sprites.setAnim(Sprites.sprites[1], Sprites.animTable, 7, 1);
		}
		Sprites.sprites[2] = Sprites.create(null, 20, 2, 3);
		Sprites.setAnim(Sprites.sprites[2], Sprites.animTable, 1, 1);
		Sprites.sprites[3] = Sprites.create(null, 20, 3, 3);
		Sprites.setAnim(Sprites.sprites[3], Sprites.animTable, 0, 1);
		Sprites.sprites[4] = Sprites.create(null, 20, 4, 3);
		Sprites.setAnim(Sprites.sprites[4], Sprites.animTable, 0, 1);
		Sprites.sprites[5] = Sprites.create(null, 20, 5, 3);
		Sprites.setAnim(Sprites.sprites[5], Sprites.animTable, 0, 1);
		Sprites.sprites[6] = Sprites.create(null, 20, 6, 3);
		Sprites.setAnim(Sprites.sprites[6], Sprites.animTable, 0, 1);
		Sprites.sprites[7] = Sprites.create(null, 20, 7, 3);
		Sprites.setAnim(Sprites.sprites[7], Sprites.animTable, 0, 1);
	}
	
	public static final void leaveChapterSelect(){
		releaseSprites();
	}

	public static final void updateChapterSelect(){
		switch (DoudizhuCanvas.getInstance().keyCode) {
		case 1:
		case Canvas.KEY_NUM2:
			// The old chapter returns to animation 0 before the cursor moves, and the new chapter
			// gets animation 1.
			Sprites.setAnim(Sprites.sprites[2 + childCursor], Sprites.animTable, 0, 1);
			childCursor--;
			// The cursor wraps within the unlocked chapters, so unlockedLevels must be 1..6 to
			// match sprites 2..7; enterResult caps it at 6.
			if (childCursor < 0) {
				childCursor = DoudizhuCanvas.getInstance().unlockedLevels - 1;
			}
			Sprites.setAnim(Sprites.sprites[2 + childCursor], Sprites.animTable, 1, 1);
			return;
		case 2:
		case Canvas.KEY_NUM8:
			Sprites.setAnim(Sprites.sprites[2 + childCursor], Sprites.animTable, 0, 1);
			childCursor++;
			if (childCursor >= DoudizhuCanvas.getInstance().unlockedLevels) {
				childCursor = 0;
			}
			Sprites.setAnim(Sprites.sprites[2 + childCursor], Sprites.animTable, 1, 1);
			return;
		case 5:
		case 6:
		case Canvas.KEY_NUM5:
			// This sets the challenge path: keyHeld, gameMode 2, and the chapter's countdown and
			// mode, taken from tables indexed by childCursor.
			DoudizhuCanvas.getInstance().keyHeld = true;
			DoudizhuCanvas.getInstance().gameState.gameMode = 2;
			DoudizhuCanvas.getInstance().timeIndex = childCursor;
			// timeLimits and challengePlayerModes need an entry for every unlocked chapter index.
			DoudizhuCanvas.getInstance().countdown = DoudizhuCanvas.getInstance().timeLimits[childCursor];
			DoudizhuCanvas.getInstance().gameState.chosenPlayerMode = DoudizhuCanvas.getInstance().challengePlayerModes[childCursor];
			// Chapter select to battle is a loading pair, so updateLoading sets state 3.
			switchScene(16);
			break;
		case 7:
			// Back clears keyHeld, so mode select and later scenes take the non-challenge path.
			DoudizhuCanvas.getInstance().keyHeld = false;
			DoudizhuCanvas.getInstance().changeState((byte) 4);
			switchScene(2);
			return;
		default:
			break;
		}
	}

	public static final void paintChapterSelect(Graphics g){
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				if (i % 2 == 0) {
					if (j % 2 == 0) {
						g.setColor(10486084);
						g.fillRect(j * 24, i * 32, 24, 32);
					} else {
						g.setColor(721157);
						g.fillRect(j * 24, i * 32, 24, 32);
					}
				} else if (j % 2 == 0) {
					g.setColor(721157);
					g.fillRect(j * 24, i * 32, 24, 32);
				} else {
					g.setColor(10486084);
					g.fillRect(j * 24, i * 32, 24, 32);
				}
			}
		}
		Sprites.draw(g, Sprites.sprites[1], 20, 1, 3);
		// Only unlocked chapters are drawn, from sprite 2 upward.
		for (int i = 0; i < DoudizhuCanvas.getInstance().unlockedLevels; i++) {
			Sprites.draw(g, Sprites.sprites[2 + i], 20, 2 + i, 3);
		}
	}
}
