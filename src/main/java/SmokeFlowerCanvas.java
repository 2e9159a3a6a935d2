/*
 * Runs a fuse puzzle on a 9-row by 6-column board, 20 px per cell. Each tile has open sides, and
 * flood fills find the paths that join the left edge to the right edge. After a ten-frame
 * countdown, flames walk those paths in half-cell steps, burn the tiles and light the firework
 * beside each row they reach. update() runs once per frame and drives a screen state machine,
 * while render() copies an offscreen 176×208 buffer holding the settled tiles and draws the moving
 * parts on top. Burnt cells let the columns fall and new tiles drop in, and a path formed by the
 * refill counts as a further link of a chain. Setting 4 selects a timed mode or a match-count
 * mode; most game state sits in static fields and is saved to and reloaded from numbered
 * GameCanvas slots.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmokeFlowerCanvas implements Renderable
{

	/**
	 * Clears the shared pause flag, which an earlier instance may have left set, then builds
	 * everything through prepare.
	 */
	public SmokeFlowerCanvas()
	{
		Assets.paused = false;
		prepare();
	}

	public final void setState(int i)
	{
		// Remembering the old screen lets screen 2 send the player back with setState(prevScreen),
		// and lets its confirm branch choose what goes into the save.
		prevScreen = screen;
		screen = i;
	}

	public final void prepare()
	{
		// Order matters here. Sprites load first because drawBackground paints with them.
		// modeFlags is set before drawBackground and before the item allocations, since both test
		// it. startLevel comes last because loadState fills the arrays made here.
		GameCanvas.startLoading();
		loadSprites();
		// The buffer holds the frame, the board squares and each tile that has landed. render
		// blits it every frame, so tiles only need repainting into it when they change.
		buffer = Image.createImage(176, 208);
		bufferGraphics = buffer.getGraphics();
		bufferGraphics.setColor(0);
		bufferGraphics.fillRect(0, 0, 176, 208);
		// 1: timed mode, 2: match-count mode, 4: items enabled
		modeFlags = 0;
		// Setting 4 picks the mode: 0 gives timed play with items (flags 5), 1 gives match-count
		// play with items (flags 6), and any other value leaves modeFlags 0.
		switch (GameCanvas.readInt(4))
		{
		case 0:
			modeFlags |= 4;
			modeFlags |= 1;
			break;

		case 1:
			modeFlags |= 4;
			modeFlags |= 2;
			break;

		default:
			break;
		}
		drawBackground();
		initFireworks();
		initSparks();
		cellLinks = new int[9][6];
		cellType = new int[9][6];
		cellRotation = new int[9][6];
		cellLitLeft = new int[9][6];
		cellLitRight = new int[9][6];
		cellTimers = new int[9][6][5];
		emptyCount = new int[9];
		cellInfo = new int[9][6][3];
		moveTmp = new int[4];
		columnItems = new int[9][2];
		columnFlags = new int[9];
		columnState = new int[9];
		columnFalling = new int[9];
		columnDone = new boolean[9];
		scoreFloats = new Vector();
		removedItems = new Vector();
		popups = new Vector();
		tempItem = new int[4];
		// The item grid and the item animation lists are only allocated when bit 4 is set.
		if ((modeFlags & 4) != 0)
		{
			cellBonus = new int[9][6];
			explosionTmp = new int[3];
			effects = new Vector();
			explosions = new Vector();
			flashes = new Vector();
		}
		for (int i = 0; i < columnDone.length; i++)
		{
			columnDone[i] = false;
		}

		// Clears each firework's lit or reserved status and its slide-in counter. The firework
		// levels in columnItems[i][0] are read from the save in loadState.
		for (int i = 0; i < 9; i++)
		{
			columnItems[i][1] = 0;
			columnState[i] = 0;
		}

		fallingCount = 0;
		startLevel();
	}

	private void loadSprites()
	{
		// The order of the add calls fixes the sprite indices used everywhere else. 0–24 are the
		// tiles, indexed type + 5 × state with five per state, state 0 first. 25–28 are the flame
		// and timer-tip frames, 29–35 the cursor frames, 36–40 the firework levels, 41 the rising
		// spark, 42–43 the two board squares and 44–46 the ignition countdown frames.
		spriteSheet = new ImageList();
		spriteSheet.add(Assets.getImage(76));
		spriteSheet.add(Assets.getImage(81));
		spriteSheet.add(Assets.getImage(86));
		spriteSheet.add(Assets.getImage(91));
		spriteSheet.add(Assets.getImage(96));
		// GameCanvas.setLoadTarget is handed 10, 20 and so on up to 100 between the groups as
		// loading advances.
		GameCanvas.setLoadTarget(10);
		spriteSheet.add(Assets.getImage(78));
		spriteSheet.add(Assets.getImage(83));
		spriteSheet.add(Assets.getImage(88));
		spriteSheet.add(Assets.getImage(93));
		spriteSheet.add(Assets.getImage(98));
		spriteSheet.add(Assets.getImage(77));
		spriteSheet.add(Assets.getImage(82));
		spriteSheet.add(Assets.getImage(87));
		spriteSheet.add(Assets.getImage(92));
		spriteSheet.add(Assets.getImage(97));
		spriteSheet.add(Assets.getImage(79));
		spriteSheet.add(Assets.getImage(84));
		spriteSheet.add(Assets.getImage(89));
		spriteSheet.add(Assets.getImage(94));
		spriteSheet.add(Assets.getImage(99));
		spriteSheet.add(Assets.getImage(80));
		spriteSheet.add(Assets.getImage(85));
		spriteSheet.add(Assets.getImage(90));
		spriteSheet.add(Assets.getImage(95));
		spriteSheet.add(Assets.getImage(100));
		GameCanvas.setLoadTarget(20);
		for (int i = 0; i < 4; i++)
		{
			spriteSheet.add(Assets.getImage(191 + i));
		}

		for (int i = 0; i < 7; i++)
		{
			spriteSheet.add(Assets.getImage(37 + i));
		}

		for (int i = 0; i < 5; i++)
		{
			spriteSheet.add(Assets.getImage(182 + i));
		}

		GameCanvas.setLoadTarget(30);
		for (int i = 0; i < 1; i++)
		{
			spriteSheet.add(Assets.getImage(70 + i));
		}

		for (int i = 0; i < 2; i++)
		{
			spriteSheet.add(Assets.getImage(197 + i));
		}

		for (int i = 0; i < 3; i++)
		{
			spriteSheet.add(Assets.getImage(121 + i));
		}

		GameCanvas.setLoadTarget(40);
		// Indices 47–90 hold four animation frames per item type, read as 47 + 4 × type +
		// styleIndex through fontOffset. For type 4 (i == 4) the second image is added again as
		// its fourth frame.
		for (int i = 0; i < 11; i++)
		{
			if (i < 4)
			{
				spriteSheet.add(Assets.getImage(134 + i * 4 + 0));
				spriteSheet.add(Assets.getImage(134 + i * 4 + 1));
				spriteSheet.add(Assets.getImage(134 + i * 4 + 2));
				spriteSheet.add(Assets.getImage(134 + i * 4 + 3));
			} else
			if (i == 4)
			{
				spriteSheet.add(Assets.getImage(134 + i * 4 + 0));
				spriteSheet.add(Assets.getImage(134 + i * 4 + 1));
				spriteSheet.add(Assets.getImage(134 + i * 4 + 2));
				spriteSheet.add(Assets.getImage(134 + i * 4 + 1));
			} else
			if (i > 4)
			{
				spriteSheet.add(Assets.getImage(153 + (i - 5) * 4 + 0));
				spriteSheet.add(Assets.getImage(153 + (i - 5) * 4 + 1));
				spriteSheet.add(Assets.getImage(153 + (i - 5) * 4 + 2));
				spriteSheet.add(Assets.getImage(153 + (i - 5) * 4 + 3));
			}
		}

		GameCanvas.setLoadTarget(50);
		// 91–93 are the three timer bar images, 94–98 the falling firework per level (94 + level),
		// and 99–105 the seven explosion frames.
		for (int i = 0; i < 3; i++)
		{
			spriteSheet.add(Assets.getImage(199 + i));
		}

		GameCanvas.setLoadTarget(60);
		for (int i = 0; i < 5; i++)
		{
			spriteSheet.add(Assets.getImage(177 + i));
		}

		for (int i = 0; i < 7; i++)
		{
			spriteSheet.add(Assets.getImage(4 + i));
		}

		GameCanvas.setLoadTarget(70);
		// 106 is the cross-flash beam, and 107–110 are the four result labels drawn by drawScores.
		spriteSheet.add(Assets.getImage(75));
		spriteSheet.add(Assets.getImage(74));
		spriteSheet.add(Assets.getImage(73));
		spriteSheet.add(Assets.getImage(71));
		spriteSheet.add(Assets.getImage(72));
		// boardSheet holds the frame pieces (0–3) and the HUD panels (4–7) that drawBackground
		// paints once.
		boardSheet = new ImageList();
		for (int i = 0; i < 4; i++)
		{
			boardSheet.add(Assets.getImage(0 + i));
		}

		for (int i = 0; i < 4; i++)
		{
			boardSheet.add(Assets.getImage(187 + i));
		}

		GameCanvas.setLoadTarget(80);
		// fontSheet indices 0–9 are the digits Assets.drawText looks up from '0'. 10–19 are the
		// captions used by drawMessage, by screen 2 and by the pause overlay.
		fontSheet = new ImageList();
		for (int i = 0; i < 10; i++)
		{
			fontSheet.add(Assets.getImage(58 + i));
		}

		GameCanvas.setLoadTarget(90);
		fontSheet.add(Assets.getImage(69));
		fontSheet.add(Assets.getImage(57));
		fontSheet.add(Assets.getImage(55));
		fontSheet.add(Assets.getImage(56));
		fontSheet.add(Assets.getImage(68));
		fontSheet.add(Assets.getImage(52));
		fontSheet.add(Assets.getImage(54));
		fontSheet.add(Assets.getImage(53));
		fontSheet.add(Assets.getImage(50));
		fontSheet.add(Assets.getImage(51));
		GameCanvas.setLoadTarget(100);
		// digitSheet is the smaller digit set, used for the HUD numbers and the flying points.
		digitSheet = new ImageList();
		for (int i = 0; i < 10; i++)
		{
			digitSheet.add(Assets.getImage(124 + i));
		}

	}

	private void startLevel()
	{
		// Starts a stage or resumes a saved one. loadState then replaces level, time, board and
		// counters from the save slots, so the resets here only cover per-stage animation state.
		cursorCol = 3;
		cursorRow = 4;
		lastBarId = 0;
		animFrame = -1;
		chainCount = 0;
		phase = 0;
		stepCounter = -1;
		effectTimer = 0;
		loadState();
		// Same height formula as drawTimeGauge, so the first gauge call sees no change. For
		// example, timeLeft 1200 frames at frameInterval 50 is 60 s, and 60 × 106 / 120 = 53 px.
		lastBarHeight = (timeLeft * Assets.frameInterval) / 1000;
		lastBarHeight = (lastBarHeight * 106) / 120;
		if ((modeFlags & 1) != 0)
		{
			pauseTimer = 0;
			initItemPool();
		}
		drawTimeGauge();
		if ((modeFlags & 4) != 0)
		{
			// Items are placed on cells still holding -1, so scatterItems must run before
			// fillEmptyCells puts tiles there.
			scatterItems();
		}
		fillEmptyCells(0, 0, 9, 6);
		boardState = 1;
		// stageState 0 means a fresh stage: each cell drops from row -1 to its own row. The delay
		// is 3 frames per row counted from the bottom plus 1 per column, so row 8 col 0 starts at
		// once and row 0 col 5 after 29 frames. A board resumed from the save (stageState 1) gets
		// no timers here.
		if (stageState == 0)
		{
			for (int i = 0; i < 9; i++)
			{
				for (int j = 0; j < 6; j++)
				{
					cellTimers[i][j][1] = 0;
					cellTimers[i][j][2] = 3 * (8 - i) + 1 * j;
					cellTimers[i][j][3] = -1;
					cellTimers[i][j][4] = i;
					cellTimers[i][j][0] = 1;
				}

			}

		}
		// Builds the lit states of the new board. If a path already crosses, this also starts the
		// ignition countdown through stepCounter.
		refreshLinks();
		if ((modeFlags & 1) != 0)
		{
			// Levels with a tip (1–10 in timed mode, 1–5 in match-count mode) open on screen 6
			// with tip level − 1. Later levels go straight to the ready screen 1.
			if (level <= levelModeTips.length)
			{
				tips = levelModeTips;
				setState(6);
				loadTips(level - 1);
			} else
			{
				setState(1);
			}
		} else
		if ((modeFlags & 2) != 0)
		{
			if (level <= casualModeTips.length)
			{
				tips = casualModeTips;
				loadTips(level - 1);
				setState(6);
			} else
			{
				setState(1);
			}
		}
		// animState 0 starts the slide-in of the next caption drawn by drawMessage.
		animState = 0;
		System.gc();
	}

	private void drawBackground()
	{
		// Paints the static frame, the board of empty squares and the mode's HUD panels into the
		// buffer. boardSheet is dropped at the end, so this can only run once per instance.
		boardSheet.draw(bufferGraphics, 0, 0, 0);
		boardSheet.draw(bufferGraphics, 1, 0, 200);
		boardSheet.draw(bufferGraphics, 2, 0, 20);
		boardSheet.draw(bufferGraphics, 3, 140, 20);
		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 6; j++)
			{
				// The square sprite alternates on (row + col) parity, 42 or 43. Cell (row, col)
				// sits at x = 20 + col × 20, y = 20 + row × 20, so the board spans x 20–140 and y
				// 20–200. The same pattern is repeated wherever a cell is cleared in the buffer.
				spriteSheet.draw(bufferGraphics, (i + j) % 2 != 0 ? 43 : 42, 20 + j * 20, 20 + i * 20);
			}

		}

		drawTimeGauge();
		if ((modeFlags & 1) != 0)
		{
			boardSheet.draw(bufferGraphics, 6, uiPositions[1][0], uiPositions[1][1]);
		} else
		if ((modeFlags & 2) != 0)
		{
			boardSheet.draw(bufferGraphics, 7, uiPositions[3][0], uiPositions[3][1]);
		}
		boardSheet.draw(bufferGraphics, 5, uiPositions[5][0], uiPositions[5][1]);
		boardSheet.draw(bufferGraphics, 4, uiPositions[0][0], uiPositions[0][1]);
		boardSheet = null;
	}

	private void drawColumnItems()
	{
		// Draws each row's firework (sprite 36 + level) to the right of the board. A row being
		// refreshed slides in from x = 186 − 5 × columnState, which updateColumns advances until
		// it passes uiPositions[2][0].
		for (int i = 0; i < 9; i++)
		{
			if (columnFalling[i] != 1)
			{
				spriteSheet.drawAligned(GameCanvas.graphics, 36 + columnItems[i][0], GameCanvas.offsetX + uiPositions[2][0], GameCanvas.offsetY + uiPositions[2][1] + i * 20, 20, 20, 0, 36);
			} else
			{
				int x = 186 + columnState[i] * -5;
				spriteSheet.drawAligned(GameCanvas.graphics, 36 + columnItems[i][0], GameCanvas.offsetX + x, GameCanvas.offsetY + uiPositions[2][1] + i * 20, 20, 20, 0, 36);
			}
		}

	}

	private void drawPopups()
	{
		// Each popup is {x, y, level, step}. The firework image falls away along x − 5 × step, y +
		// step², so it speeds up as it drops. updatePopups advances step and drops the popup once
		// it is below the screen.
		if (popups != null && popups.size() > 0)
		{
			for (int i = 0; i < popups.size(); i++)
			{
				popupTmp = new int[4];
				popupTmp = (int[])popups.elementAt(i);
				int x = popupTmp[0];
				int y = popupTmp[1];
				int level = popupTmp[2];
				int step = popupTmp[3];
				spriteSheet.drawAligned(GameCanvas.graphics, 94 + level, GameCanvas.offsetX + x + step * -5, GameCanvas.offsetY + y + (step * step * 1), 20, 20, 0, 36);
			}

		}
	}

	private void initItemPool()
	{
		// Items unlock in the order of itemTypes. Level n takes the first n entries, except that
		// level 2 takes 3 and levels 4 and 5 both take 5. Level 1 leaves itemPool as it was, and
		// levels outside 1–10 take all ten.
		switch (level)
		{
		case 1:
			break;

		case 2:
			itemPool = new int[3];
			System.arraycopy(itemTypes, 0, itemPool, 0, 3);
			break;

		case 3:
			itemPool = new int[4];
			System.arraycopy(itemTypes, 0, itemPool, 0, 4);
			break;

		case 4:
		case 5:
			itemPool = new int[5];
			System.arraycopy(itemTypes, 0, itemPool, 0, 5);
			break;

		case 6:
			itemPool = new int[6];
			System.arraycopy(itemTypes, 0, itemPool, 0, 6);
			break;

		case 7:
			itemPool = new int[7];
			System.arraycopy(itemTypes, 0, itemPool, 0, 7);
			break;

		case 8:
			itemPool = new int[8];
			System.arraycopy(itemTypes, 0, itemPool, 0, 8);
			break;

		case 9:
			itemPool = new int[9];
			System.arraycopy(itemTypes, 0, itemPool, 0, 9);
			break;

		case 10:
			itemPool = new int[10];
			System.arraycopy(itemTypes, 0, itemPool, 0, 10);
			break;

		default:
			itemPool = new int[itemTypes.length];
			System.arraycopy(itemTypes, 0, itemPool, 0, itemTypes.length);
			break;
		}
		// Counts fireworks still below the top level 4. When none is left, the first three pool
		// entries (types 0, 1, 2, whose effects raise pendingBonus for upgrades) are overwritten
		// by shifting the rest down. At level 10 the pool becomes 6, 3, 7, 4, 5, 9, 10, 5, 9, 10.
		// At level 2 the copy length is 0 and nothing changes.
		int i = 9;
		for (int j = 0; j < 9; j++)
		{
			if (columnItems[j][0] == 4)
			{
				i--;
			}
		}

		if (i == 0)
		{
			System.arraycopy(itemPool, 3, itemPool, 0, itemPool.length - 3);
		}
	}

	/**
	 * Only cells holding -1 are filled. Once a one-opening tile (type 4) is placed, allowKnot stops
	 * further ones in the same call.
	 */
	private void fillEmptyCells(int row, int col, int rows, int cols)
	{
		boolean allowKnot = true;
		for (int r = row; r < row + rows; r++)
		{
			for (int c = col; c < col + cols; c++)
			{
				if (cellType[r][c] != -1)
				{
					continue;
				}
				cellType[r][c] = randomTileType(allowKnot);
				if (cellType[r][c] == 4)
				{
					allowKnot = false;
				}
				// Each filled cell gets a random rotation and links derived from type and
				// rotation. Its lit bits are zeroed so that the next refreshLinks decides its
				// state from scratch.
				cellRotation[r][c] = Assets.nextRandom() % 4;
				cellLinks[r][c] = pieceTypeFor(cellType[r][c], cellRotation[r][c]);
				cellLitLeft[r][c] = 0;
				cellLitRight[r][c] = 0;
			}
		}
	}

	// Bit mask of the open sides (1 up, 2 left, 4 down, 8 right) of a tile type in a rotation
	private static int pieceTypeFor(int type, int rotation)
	{
		// Only type % 5 counts, so a type carrying a state (type + 5 × state) maps the same. Type
		// 0 is a straight, 1 a corner, 2 a three-way, 3 a cross and 4 a single opening. Each
		// rotation step turns the openings counter-clockwise: type 1 goes up+left (3), left+down
		// (6), down+right (12), right+up (9). An empty cell gives -1 % 5 = -1 in Java, and so 0
		// links.
		switch (type % 5)
		{
		case 0:
			if (rotation % 2 == 0)
			{
				return 5;
			}
			return 10;

		case 1:
			if (rotation == 0)
			{
				return 3;
			}
			if (rotation == 1)
			{
				return 6;
			}
			if (rotation == 2)
			{
				return 12;
			}
			return 9;

		case 2:
			if (rotation == 0)
			{
				return 11;
			}
			if (rotation == 1)
			{
				return 7;
			}
			if (rotation == 2)
			{
				return 14;
			}
			return 13;

		case 3:
			return 15;

		case 4:
			if (rotation == 0)
			{
				return 1;
			}
			if (rotation == 1)
			{
				return 2;
			}
			if (rotation == 2)
			{
				return 4;
			}
			return 8;
		}
		return 0;
	}

	/**
	 * Types 0–3 come at 40 / 30 / 20 / 10 %. A roll below 3 at level 5 or higher, while allowKnot is
	 * set, gives type 4 in either mode. With no mode bit set it gives type 0 instead.
	 */
	private static int randomTileType(boolean allowKnot)
	{
		int i = 0;
		int roll = Assets.nextRandom() % 100;
		if (level >= 5 && allowKnot && roll < 3)
		{
			if ((modeFlags & 1) != 0 && level >= 5)
				i = 4;
			else
			if ((modeFlags & 2) != 0 && level >= 3)
				i = 4;
		} else
		if (roll < 40)
			i = 0;
		else
		if (roll < 70)
			i = 1;
		else
		if (roll < 90)
			i = 2;
		else
			i = 3;
		return i;
	}

	private int pickItem()
	{
		// Returns -1 (no item) when the item bit is clear, at level 1, and in match-count mode. In
		// timed mode it picks a random pool entry. The exception is after nextLevel set bonusFlag:
		// that pick returns the last pool entry, which for levels 2–10 is the most recently
		// unlocked type. A random number is drawn in both cases.
		if ((modeFlags & 4) == 0 || level == 1)
		{
			return -1;
		}
		int i = 0;
		if ((modeFlags & 1) != 0)
		{
			i = Assets.nextRandom() % itemPool.length;
			if (bonusFlag)
			{
				bonusFlag = false;
				return itemPool[itemPool.length - 1];
			}
			return itemPool[i];
		}
		return -1;
	}

	private static int pickBonus()
	{
		// Match-count mode draws one of bonusTypes (3, 9, 5) at equal odds; any other setup gets
		// -1.
		if ((modeFlags & 4) == 0)
		{
			return -1;
		}
		int i = 0;
		if ((modeFlags & 2) != 0)
		{
			i = Assets.nextRandom() % bonusTypes.length;
			return bonusTypes[i];
		}
		return -1;
	}

	private void scatterItems()
	{
		// Puts items on cells that are empty (-1) just before fillEmptyCells refills them. Timed
		// mode places pendingItems items from pickItem; match-count mode places extraCount items
		// of type 8. Returns early when there is nothing to place or no empty cell.
		if ((modeFlags & 1) != 0)
		{
			if (pendingItems <= 0 || level == 1)
			{
				return;
			}
		} else
		if ((modeFlags & 2) != 0 && extraCount <= 0)
		{
			return;
		}
		int emptyTotal = 0;
		for (int row = 0; row < 9; row++)
		{
			for (int col = 0; col < 6; col++)
			{
				if (cellType[row][col] == -1)
				{
					emptyTotal++;
				}
			}

		}

		if (emptyTotal == 0)
		{
			return;
		}
		int emptyCells[] = new int[emptyTotal];
		// When the count covers every empty cell, each cell gets one and the counter drops by the
		// number of cells; the rest wait for the next refill. For example, pendingItems 7 with 5
		// empty cells leaves 2.
		if ((modeFlags & 1) != 0 && pendingItems >= emptyTotal)
		{
			for (int row = 0; row < 9; row++)
			{
				for (int col = 0; col < 6; col++)
				{
					if (cellType[row][col] == -1)
					{
						cellBonus[row][col] = pickItem();
					}
				}

			}
			pendingItems -= emptyTotal;
			return;
		}
		if ((modeFlags & 2) != 0 && extraCount >= emptyTotal)
		{
			for (int row = 0; row < 9; row++)
			{
				for (int col = 0; col < 6; col++)
				{
					if (cellType[row][col] == -1)
					{
						cellBonus[row][col] = 8;
					}
				}

			}
			extraCount -= emptyTotal;
			return;
		}
		int found = 0;
		for (int row = 0; row < 9; row++)
		{
			for (int col = 0; col < 6; col++)
			{
				if (cellType[row][col] == -1)
				{
					// Empty cells are packed as row × 6 + col, and /6 and %6 unpack them: 23 is
					// row 3, column 5.
					emptyCells[found++] = row * 6 + col;
				}
			}

		}

		if ((modeFlags & 1) != 0)
		{
			// Random empty cells are drawn until the count is used up, skipping cells that already
			// hold an item. The loop therefore ends only once that many cells with cellBonus -1
			// are found among the empty ones. dropColumns and nextLevel give emptied cells -1.
			while (pendingItems > 0) 
			{
				int pick = Assets.nextRandom() % found;
				if (cellBonus[emptyCells[pick] / 6][emptyCells[pick] % 6] == -1)
				{
					cellBonus[emptyCells[pick] / 6][emptyCells[pick] % 6] = pickItem();
					pendingItems--;
				}
			}
		} else
		if ((modeFlags & 2) != 0)
		{
			while (extraCount > 0) 
			{
				int pick = Assets.nextRandom() % found;
				if (cellBonus[emptyCells[pick] / 6][emptyCells[pick] % 6] == -1)
				{
					cellBonus[emptyCells[pick] / 6][emptyCells[pick] % 6] = 8;
					extraCount--;
				}
			}
			// After the type-8 items, each empty cell still without an item has a 3 in 100 chance
			// of a random bonus from pickBonus.
			for (int row = 0; row < 9; row++)
			{
				for (int col = 0; col < 6; col++)
				{
					if (cellType[row][col] == -1 && cellBonus[row][col] == -1 && Assets.nextRandom() % 100 < 3)
					{
						cellBonus[row][col] = pickBonus();
					}
				}

			}

		}
	}

	private static int bonusScore(int i)
	{
		// The cases fall through, so at level L from 1 to 5 the result is i − L once i ≥ L + 1,
		// and 0 otherwise. At level 2, five fireworks lit in one burn give 3. Levels above 5 or
		// below 1 give 0. The caller adds the value to extraCount, the number of type-8 items to
		// scatter.
		switch (level)
		{
		case 1:
			if (i >= 2)
			{
				return i - level;
			}
			// fall through

		case 2:
			if (i >= 3)
			{
				return i - level;
			}
			// fall through

		case 3:
			if (i >= 4)
			{
				return i - level;
			}
			// fall through

		case 4:
			if (i >= 5)
			{
				return i - level;
			}
			// fall through

		case 5:
			if (i >= 6)
			{
				return i - level;
			}
			break;
		}
		return 0;
	}

	public static void playSound(int i)
	{
		// The request is dropped while any of the three players is still playing. Setting 0 is the
		// volume: 0 mutes, and a value v plays at 33 × v + 1, so 3 gives 100.
		for (int j = 0; j < sounds.length; j++)
		{
			if (sounds[j].isPlaying())
			{
				return;
			}
		}

		int volume;
		if ((volume = GameCanvas.readInt(0)) != 0)
		{
			sounds[i].play();
			sounds[i].setVolume(33 * volume + 1);
		}
	}

	public final void update()
	{
		// Per-frame logic, skipped entirely during a GameCanvas transition.
		if (GameCanvas.isTransitioning())
		{
			return;
		}
		// Key 131072 toggles pause on every screen but 2, where it means back. The frame that
		// unpauses goes on to run the screen's logic.
		if (Assets.paused)
		{
			if (!GameCanvas.isHeld(131072))
			{
				return;
			}
			Assets.paused = false;
		} else
		if (GameCanvas.isHeld(131072) && screen != 2)
		{
			Assets.paused = true;
			return;
		}
		switch (screen)
		{
		default:
			break;

		case 2:
			// Confirming leaves through screen 3, which saves, and prevScreen decides what goes
			// into the save. From screen 0, or from screen 1 once the board has settled,
			// stageState 1 keeps the board as it stands; the && binds tighter than the ||. In the
			// last branch stageState is left unchanged.
			if (GameCanvas.isHeld(65536))
			{
				if (prevScreen == 4)
				{
					stageState = 1;
					setState(3);
				} else
				if (prevScreen == 5)
				{
					stageState = 0;
					if (pendingBonus > 0)
					{
						// Unspent pendingBonus is worth 5 points each before the score goes to
						// saveProgress.
						score += pendingBonus * 5;
					}
					updateEffects();
					prevScreen = -1;
					saveState();
					runGc();
					saveProgress();
				} else
				if (prevScreen == 0 || prevScreen == 1 && boardState == 0)
				{
					stageState = 1;
					setState(3);
					// updateEffects runs after setState(3), so its screen == 3 test lands every
					// flying item now. The save made in screen 3 then already includes their
					// effects.
					updateEffects();
				} else
				{
					setState(3);
				}
				GameCanvas.setTransition(-1);
			} else
			if (GameCanvas.isHeld(131072))
			{
				setState(prevScreen);
			}
			break;

		case 6:
			// frameCounter wraps at 1000 and drives the cursor, flashing and shake animations.
			// styleIndex steps through 0–3 every second frame to animate the item icons.
			frameCounter = ++frameCounter % 1000;
			if (frameCounter % 2 == 0)
			{
				styleIndex = ++styleIndex % 4;
			}
			if (GameCanvas.isHeld(0x40020) || GameCanvas.isHeld(65536))
			{
				setState(1);
				fireworkParticles.init();
			}
			messageBox.handleKeys();
			updateColumns();
			updatePopups();
			updateScoreFloats();
			fireworkParticles.update();
			sparkParticles.update();
			break;

		case 1:
			frameCounter = ++frameCounter % 1000;
			if (GameCanvas.isHeld(65536))
			{
				setState(2);
				break;
			}
			if (frameCounter % 2 == 0)
			{
				styleIndex = ++styleIndex % 4;
			}
			// During the drop-in (boardState 1) the start key is not read. Once the cells have
			// landed, or at once for a resumed board, the whole board is painted into the buffer
			// and play can start.
			if (boardState == 1)
			{
				if (boardIdle() || stageState == 1)
				{
					boardState = 0;
					redrawRegion(0, 0, 9, 6);
				}
			} else
			if (GameCanvas.isHeld(0x40020))
			{
				redrawFlag = true;
				setState(0);
				// phase 2 before refreshLinks makes a path already on the board count like a chain
				// step (chainCount + 1) rather than as a player ignition.
				phase = 2;
				refreshLinks();
			}
			updateColumns();
			updatePopups();
			updateScoreFloats();
			fireworkParticles.update();
			sparkParticles.update();
			break;

		case 0:
			frameCounter = ++frameCounter % 1000;
			if (GameCanvas.isHeld(65536))
			{
				setState(2);
				break;
			}
			if (frameCounter % 2 == 0)
			{
				styleIndex = ++styleIndex % 4;
			}
			if ((modeFlags & 1) != 0)
			{
				// In timed mode matchesLeft is the quota still to light. Reaching 0 ends the stage
				// through startFail, which opens screen 4, and screen 4 leads to nextLevel.
				if (matchesLeft <= 0)
				{
					matchesLeft = 0;
					startFail();
					break;
				}
				// The clock runs only while the board is playable. It stops during column falls
				// and refills, while flames run (stepCounter 11) and while a refill's path counts
				// down (phase 2). A pending pauseTimer is spent before timeLeft.
				if (boardState != 2 && boardState != 3 && stepCounter != 11 && phase != 2)
				{
					if (pauseTimer > 0)
					{
						pauseTimer--;
					} else
					{
						timeLeft--;
						if (timeLeft <= 0)
						{
							drawHudAndReset(1);
						}
					}
				}
			} else
			if ((modeFlags & 2) != 0 && boardState != 2 && boardState != 3 && stepCounter != 11 && phase != 2 && skillPoints <= 0)
			{
				drawHudAndReset(2);
				break;
			}
			// Cursor moves wrap around the board edges and are ignored while a rotation is in
			// progress (pendingMode ≠ 0).
			if (GameCanvas.isHeld(4100) && pendingMode == 0)
			{
				cursorRow = cursorRow == 0 ? 8 : cursorRow - 1;
			} else
			if (GameCanvas.isHeld(0x4010) && pendingMode == 0)
			{
				cursorCol = cursorCol == 0 ? 5 : cursorCol - 1;
			} else
			if (GameCanvas.isHeld(0x2100) && pendingMode == 0)
			{
				cursorRow = (cursorRow + 1) % 9;
			} else
			if (GameCanvas.isHeld(0x8040) && pendingMode == 0)
			{
				cursorCol = (cursorCol + 1) % 6;
			} else
			if (GameCanvas.isHeld(1) && pendingMode == 0)
			{
				// Spends 3 skill points to replace the whole board; the test needs more than 3, so
				// at least 1 is left. Each tile falls out through row 9, starting one frame later
				// per row upward and per column to the right. The squares are repainted so the
				// tiles are only drawn while they fall, and clearingFlag makes the boardState 2
				// handler clear and refill everything.
				if ((modeFlags & 2) != 0 && skillPoints > 3)
				{
					skillPoints -= 3;
					boardState = 2;
					clearingFlag = true;
					for (int i = 0; i < 9; i++)
					{
						for (int j = 0; j < 6; j++)
						{
							if (cellType[i][j] != -1)
							{
								cellTimers[i][j][1] = 0;
								cellTimers[i][j][2] = 1 * (8 - i) + 1 * j;
								cellTimers[i][j][3] = i;
								cellTimers[i][j][4] = 9;
								cellTimers[i][j][0] = 1;
							}
						}

					}

					for (int i = 0; i < 9; i++)
					{
						for (int j = 0; j < 6; j++)
						{
							spriteSheet.draw(bufferGraphics, (i + j) % 2 != 0 ? 43 : 42, 20 + j * 20, 20 + i * 20);
						}

					}

				}
			} else
			if (GameCanvas.isHeld(2) && pendingMode == 0)
			{
				// Spends skill points on a firework upgrade, in match-count mode only and not
				// while flames run.
				if ((modeFlags & 2) != 0 && stepCounter != 11)
				{
					useItem();
				}
			} else
			if (GameCanvas.isHeld(0x40020) && boardState == 0)
			{
				// Outside a burn the key starts a two-frame rotation of the cursor cell. It also
				// cancels any ignition countdown, since the path may change. During a burn the
				// cell may only turn if bit 2 is not set on both sides, and the turn takes the
				// pendingMode 11–12 route.
				if (stepCounter != 11)
				{
					if (chainCount == -1)
					{
						chainCount = 0;
					}
					pendingMode = 1;
					stepCounter = -1;
					for (int i = 0; i < 9; i++)
					{
						columnFlags[i] = 0;
					}

				} else
				if ((cellLitLeft[cursorRow][cursorCol] & 2) == 0 || (cellLitRight[cursorRow][cursorCol] & 2) == 0)
				{
					pendingMode = 11;
				}
			}
			if (pendingMode != 0)
			{
				// tryRotateCell moves pendingMode on by one stage per frame until it is back at 0.
				tryRotateCell(cursorRow, cursorCol);
			}
			// refreshLinks sets stepCounter to 0 when a path crosses. It then counts ten frames,
			// during which render slides in the countdown sprites, and ignition happens at 10.
			if (stepCounter >= 0 && stepCounter < 10)
			{
				stepCounter++;
			}
			if (stepCounter == 10)
			{
				playSound(1);
				movingItems = new Vector(0, 1);
				for (int i = 0; i < 9; i++)
				{
					columnFlags[i] = 0;
				}

				// A flame starts at each row whose left cell belongs to a crossing path (state 3)
				// and opens to the left. Positions are in half cells: row 2i + 1 is the middle of
				// row i, and column 0 is the left edge of column 0. Direction 1 moves right, and
				// 25 is the first flame frame.
				for (int i = 0; i < 9; i++)
				{
					if (cellType[i][0] / 5 == 3 && (cellLinks[i][0] & 2) != 0)
					{
						moveTmp = new int[4];
						moveTmp[0] = 2 * i + 1;
						moveTmp[1] = 0;
						moveTmp[2] = 1;
						moveTmp[3] = 25;
						movingItems.addElement(moveTmp);
					}
				}

				// moveToggle 0 makes the first updateMoving call advance the flames.
				moveToggle = 0;
				// In match-count mode a player ignition (phase 1) costs one skill point, floored
				// at 0. Every ignition adds to lineCount, which is checked against 10 × level for
				// levels up to 4.
				if ((modeFlags & 2) != 0)
				{
					if (phase == 1 && --skillPoints <= 0)
					{
						skillPoints = 0;
					}
					lineCount++;
				}
				// A refill that forms a path (phase 2) extends the chain. From the second link on,
				// it counts a clear, restarts the chain caption for 10 frames of effectTimer and
				// updates bestCombo. A player ignition starts a new chain at 1.
				if (phase == 2)
				{
					chainCount++;
					if (chainCount > 1)
					{
						clearCount++;
						animFrame = -1;
						effectTimer = 10;
						animState = 0;
						if (chainCount > bestCombo)
						{
							bestCombo = chainCount;
						}
					}
				} else
				if (phase == 1)
				{
					chainCount = 1;
				}
				stepCounter = 11;
			}
			if (stepCounter == 11)
			{
				// All flames have died, so the burnt cells are final. removedItems, kept so that a
				// save during the burn can restore them, is emptied, and each firework lit in this
				// burn is counted and reset.
				if (movingItems.size() == 0)
				{
					removedItems.removeAllElements();
					int i = 0;
					for (int j = 0; j < 9; j++)
					{
						if (columnItems[j][1] == 1)
						{
							i++;
							columnItems[j][1] = 0;
						}
					}

					if (i > 0)
					{
						// Timed mode: lit fireworks reduce the quota. Lighting 3 or more at once
						// earns lit − 2 items (not at level 1), and each chain link beyond the
						// first earns one more. chainTotal sums the lit count over the chain for
						// bestChain. For example, 4 lit in the second link add 2 + 1 = 3 to
						// pendingItems.
						if ((modeFlags & 1) != 0)
						{
							matchesLeft -= i;
							if (i >= 3 && level != 1)
							{
								pendingItems += i - 2;
							}
							if (chainCount > 1)
							{
								pendingItems += chainCount - 1;
								chainTotal += i;
								if (chainTotal > bestChain)
								{
									bestChain = chainTotal;
								}
							} else
							{
								chainTotal = i;
								if (chainTotal > bestChain)
								{
									bestChain = chainTotal;
								}
							}
						} else
						if ((modeFlags & 2) != 0)
						{
							// Match-count mode: matchesLeft counts up. extraCount gains
							// bonusScore(i) plus one per chain link beyond the first, as type-8
							// items for the next refill.
							matchesLeft += i;
							extraCount += bonusScore(i);
							extraCount += chainCount - 1;
						}
					} else
					{
						// A burn that lights nothing ends the chain and hides the chain caption.
						chainCount = 0;
						animState = -1;
						effectTimer = 0;
					}
					if ((modeFlags & 1) != 0)
					{
						if (matchesLeft <= 0)
						{
							matchesLeft = 0;
							startFail();
							break;
						}
					} else
					if ((modeFlags & 2) != 0 && lineCount >= 10 * level && level <= 4)
					{
						startFail();
						break;
					}
					// The burnt cells are compacted downwards by dropColumns, and boardState 2
					// waits for those falls.
					dropColumns();
					stepCounter = -1;
					boardState = 2;
				} else
				if (movingItems.size() > 0)
				{
					updateMoving();
				}
			}
			// Once the remaining tiles have landed, boardState goes from 2 to 3 and empty cells
			// get new tiles dropping from above. After a whole-board clear, every cell is emptied
			// instead and drops in with the start-of-stage timing.
			if (boardState == 2)
			{
				if (boardIdle())
				{
					boardState = 3;
					if (clearingFlag)
					{
						clearCells(0, 0, 9, 6);
						clearingFlag = false;
						for (int i = 0; i < 9; i++)
						{
							for (int j = 0; j < 6; j++)
							{
								cellTimers[i][j][1] = 0;
								cellTimers[i][j][2] = 3 * (8 - i) + 1 * j;
								cellTimers[i][j][3] = -1;
								cellTimers[i][j][4] = i;
								cellTimers[i][j][0] = 1;
							}

						}

					} else
					{
						for (int i = 0; i < 9; i++)
						{
							for (int j = 0; j < 6; j++)
							{
								// dropColumns already set the start and target rows of these
								// cells. Only the activation and a one-frame-per-column delay are
								// added here. This must happen before fillEmptyCells, after which
								// the cells no longer read -1.
								if (cellType[i][j] == -1)
								{
									cellTimers[i][j][0] = 1;
									cellTimers[i][j][2] = 0 * (8 - i) + 1 * j;
								}
							}

						}

					}
					if ((modeFlags & 4) != 0)
					{
						scatterItems();
					}
					fillEmptyCells(0, 0, 9, 6);
				}
			} else
			if (boardState == 3)
			{
				// With the refill landed, boardState goes from 3 to 0. phase 2 and refreshLinks
				// check for a path formed by the new tiles, which would continue the chain, and
				// redrawFlag repaints the changed tiles.
				if (boardIdle())
				{
					boardState = 0;
					phase = 2;
					refreshLinks();
					redrawFlag = true;
				}
			}
			updateColumns();
			updatePopups();
			if (effectTimer > 0)
			{
				animateOverlay(18);
			}
			drawTimeGauge();
			updateEffects();
			updateScoreFloats();
			fireworkParticles.update();
			sparkParticles.update();
			// Explosion frames advance each frame and are dropped at the seventh, or as soon as
			// the flames have stopped. Flashes last eight frames.
			if ((modeFlags & 4) != 0 && explosions.size() > 0)
			{
				for (int i = 0; i < explosions.size(); i++)
				{
					explosionTmp = new int[3];
					explosionTmp = (int[])explosions.elementAt(i);
					explosionTmp[2]++;
					if (stepCounter == 11 && explosionTmp[2] < 7)
					{
						explosions.setElementAt(explosionTmp, i);
					} else
					{
						explosions.removeElementAt(i--);
					}
				}

			}
			if ((modeFlags & 4) != 0 && flashes.size() > 0)
			{
				for (int i = 0; i < flashes.size(); i++)
				{
					flashTmp = new int[3];
					flashTmp = (int[])flashes.elementAt(i);
					flashTmp[2]++;
					if (flashTmp[2] < 8)
					{
						flashes.setElementAt(flashTmp, i);
					} else
					{
						flashes.removeElementAt(i--);
					}
				}

			}
			break;

		case 3:
			// Leaves the game: saves, then hands over to GameCanvas screen 2 through playJingle.
			// This repeats on each frame that screen 3 stays current.
			prevScreen = -1;
			saveState();
			runGc();
			playJingle();
			break;

		case 4:
		case 5:
			frameCounter = ++frameCounter % 1000;
			// Screens 4 and 5 share the tile exit (boardState 4) and the background animations.
			if (boardState == 4 && boardIdle())
			{
				boardState = 0;
			}
			if (frameCounter % 2 == 0)
			{
				styleIndex = ++styleIndex % 4;
			}
			updateColumns();
			updatePopups();
			if (screen == 4)
			{
				if (animState != -1)
				{
					// animateOverlay returns false only on the frame the caption finishes, because
					// animState is then -1, which the outer test skips afterwards. So the board is
					// filled and, in timed mode, useItem spends pendingBonus and drawScores prints
					// the results, once.
					if (!animateOverlay(10))
					{
						bufferGraphics.setColor(-14671840);
						bufferGraphics.fillRect(20, 20, 120, 180);
						if ((modeFlags & 1) != 0)
						{
							useItem();
							drawScores();
						}
					} else
					if (frameCounter < 29)
					{
						// While the caption slides, two board squares per frame are filled from
						// both ends in reading order. Frame 0 covers cell 0 (row 0, col 0) and
						// cell 53 (row 8, col 5), and all 54 cells are covered by frame 26.
						bufferGraphics.setColor(-14671840);
						bufferGraphics.fillRect(20 + frameCounter % 6 * 20, 20 + frameCounter / 6 * 20, 20, 20);
						int i = 54 - frameCounter - 1;
						bufferGraphics.fillRect(20 + i % 6 * 20, 20 + i / 6 * 20, 20, 20);
					}
				}
			} else
			if (screen == 5)
			{
				animateOverlay(11);
			}
			if (effects.size() > 0)
			{
				updateEffects();
			} else
			if (animState == -1)
			{
				// Once effects are done and the caption has gone, a key moves screen 4 to the next
				// level; in match-count mode no key is needed. Without a key, screen 4 launches a
				// firework with 8 in 100 chance per frame.
				if (GameCanvas.isHeld(65536) || GameCanvas.isHeld(0x40020) || (modeFlags & 2) != 0)
				{
					if (screen == 4)
					{
						nextLevel();
						stageState = 0;
						saveState();
						startLevel();
					}
				} else
				if (screen == 4 && Assets.nextRandom() % 100 < 8)
				{
					launchFirework(getPattern(Assets.nextRandom() % 5));
				}
				if (screen == 5)
				{
					// Screen 5 resets level to 0 before saving, so the saved level is 0, then
					// records the score.
					level = 0;
					saveState();
					prevScreen = -1;
					runGc();
					saveProgress();
					break;
				}
			}
			updateScoreFloats();
			fireworkParticles.update();
			sparkParticles.update();
			break;

		}
	}

	private boolean boardIdle()
	{
		// Advances the fall animation of each active cell (cellTimers[..][0] == 1) by one frame
		// and reports whether none is still active; with boardState 0 it returns true at once. A
		// cell first waits out its delay [2], then falls step² px until that reaches (target row −
		// start row) × 20. A 4-row drop (80 px) lands on the tenth call, when step 9 gives 81.
		if (boardState != 0)
		{
			for (int i = 0; i < 9; i++)
			{
				for (int j = 0; j < 6; j++)
				{
					if (cellType[i][j] != -1 && cellTimers[i][j][0] == 1)
					{
						if (cellTimers[i][j][2] == 0)
						{
							if (cellTimers[i][j][1] * cellTimers[i][j][1] * 1 < (cellTimers[i][j][4] - cellTimers[i][j][3]) * 20)
							{
								cellTimers[i][j][1]++;
							} else
							{
								// On landing, the tile is painted into the buffer with its plain
								// sprite (type % 5) and rotation. This is skipped while tiles
								// leave the board (boardState 4) or a clear is running, where the
								// tiles must vanish.
								cellTimers[i][j][0] = -1;
								if (boardState != 4 && !clearingFlag)
								{
									spriteSheet.draw(bufferGraphics, (i + j) % 2 != 0 ? 43 : 42, 20 + j * 20, 20 + i * 20);
									spriteSheet.drawTransformed(bufferGraphics, cellType[i][j] % 5, 20 + j * 20, 20 + i * 20, spriteForRotation(cellRotation[i][j]));
								}
							}
						}
						if (cellTimers[i][j][2] > 0)
						{
							cellTimers[i][j][2]--;
						}
					}
				}

			}

			for (int i = 0; i < 9; i++)
			{
				for (int j = 0; j < 6; j++)
				{
					if (cellTimers[i][j][0] == 1)
					{
						return false;
					}
				}

			}

			return true;
		}
		return true;
	}

	private void tryRotateCell(int i, int j)
	{
		if (cellType[i][j] != -1)
		{
			// Rotation runs in stages held in pendingMode. Stage 1 (or 11) clears the square in
			// the buffer and switches the tile to state 4 (type % 5 + 20), which render then draws
			// live under the cursor. Stage 2 (or 12) turns the tile.
			if (pendingMode < 2)
			{
				spriteSheet.draw(bufferGraphics, (i + j) % 2 != 0 ? 43 : 42, 20 + j * 20, 20 + i * 20);
				cellType[i][j] = cellType[i][j] % 5 + 20;
				pendingMode++;
			} else
			if (pendingMode == 2)
			{
				// Normal turn: rotation + 1 (counter-clockwise) and new links, then the whole
				// board's lit states are rebuilt. phase 1 marks a resulting ignition as the
				// player's own, unless flames are already running. propagateLit adds sparks at the
				// joints.
				cellRotation[i][j] = ++cellRotation[i][j] % 4;
				cellLinks[i][j] = pieceTypeFor(cellType[i][j], cellRotation[i][j]);
				if (stepCounter != 11)
				{
					phase = 1;
				}
				refreshLinks();
				propagateLit(i, j);
				redrawFlag = true;
				pendingMode = 0;
			} else
			if (pendingMode < 12)
			{
				spriteSheet.draw(bufferGraphics, (i + j) % 2 != 0 ? 43 : 42, 20 + j * 20, 20 + i * 20);
				cellType[i][j] = cellType[i][j] % 5 + 20;
				pendingMode++;
			} else
			if (pendingMode == 12)
			{
				if (cellType[i][j] / 5 == 3)
				{
					markChain(i, j, 3, 0);
				}
				cellRotation[i][j] = ++cellRotation[i][j] % 4;
				cellLinks[i][j] = pieceTypeFor(cellType[i][j], cellRotation[i][j]);
				// Turn during a burn: the board-wide rebuild is skipped and the tile drops to
				// state 0. It then takes its state from connected neighbours, checked up, down,
				// left and right. A connected neighbour in state 3 among the first three wins at
				// once. Otherwise markChainType spreads the state of the last connected neighbour
				// checked, if that state is not 0.
				int neighbourState = 0;
				cellType[i][j] = cellType[i][j] % 5 + 0;
				if (i > 0 && cellType[i - 1][j] != -1 && (cellLinks[i][j] & 1) != 0 && (cellLinks[i - 1][j] & 4) != 0)
				{
					neighbourState = cellType[i - 1][j] / 5;
				}
				if (neighbourState == 3)
				{
					markChainType(i, j, 3);
				} else
				{
					if (i < 8 && cellType[i + 1][j] != -1 && (cellLinks[i][j] & 4) != 0 && (cellLinks[i + 1][j] & 1) != 0)
					{
						neighbourState = cellType[i + 1][j] / 5;
					}
					if (neighbourState == 3)
					{
						markChainType(i, j, 3);
					} else
					{
						if (j > 0 && cellType[i][j - 1] != -1 && (cellLinks[i][j] & 2) != 0 && (cellLinks[i][j - 1] & 8) != 0)
						{
							neighbourState = cellType[i][j - 1] / 5;
						}
						if (neighbourState == 3)
						{
							markChainType(i, j, 3);
						} else
						{
							if (j < 5 && cellType[i][j + 1] != -1 && (cellLinks[i][j] & 8) != 0 && (cellLinks[i][j + 1] & 2) != 0)
							{
								neighbourState = cellType[i][j + 1] / 5;
							}
							if (neighbourState != 0)
							{
								markChainType(i, j, neighbourState);
							}
						}
					}
				}
				// redrawFlag false keeps render's full lit pass from running during the burn; only
				// this cell is repainted.
				redrawRegion(i, j, 1, 1);
				redrawFlag = false;
				pendingMode = 0;
			}
		} else
		{
			// An empty cell cannot turn, so the request is dropped.
			pendingMode = 0;
		}
	}

	private void propagateLit(int i, int j)
	{
		// After a turn, adds sparks at the middle of each edge the cell shares, through matching
		// openings, with a neighbour that refreshLinks reached. Colour set 2 is used if the
		// neighbour was reached from both sides, 3 from the left only, 4 from the right only. Up,
		// left, down and right are checked in turn, and any number may fire.
		if (i > 0 && (cellLinks[i][j] & 1) != 0 && (cellLinks[i - 1][j] & 4) != 0)
		{
			int x = 20 + j * 20 + 10;
			int y = 20 + i * 20;
			if ((cellLitLeft[i - 1][j] & 1) != 0 && (cellLitRight[i - 1][j] & 1) != 0)
			{
				spawnParticles(2, x, y);
			} else
			if ((cellLitLeft[i - 1][j] & 1) != 0)
			{
				spawnParticles(3, x, y);
			} else
			if ((cellLitRight[i - 1][j] & 1) != 0)
			{
				spawnParticles(4, x, y);
			}
		}
		if (j > 0 && (cellLinks[i][j] & 2) != 0 && (cellLinks[i][j - 1] & 8) != 0)
		{
			int x = 20 + j * 20;
			int y = 20 + i * 20 + 10;
			if ((cellLitLeft[i][j - 1] & 1) != 0 && (cellLitRight[i][j - 1] & 1) != 0)
			{
				spawnParticles(2, x, y);
			} else
			if ((cellLitLeft[i][j - 1] & 1) != 0)
			{
				spawnParticles(3, x, y);
			} else
			if ((cellLitRight[i][j - 1] & 1) != 0)
			{
				spawnParticles(4, x, y);
			}
		}
		if (i < 8 && (cellLinks[i][j] & 4) != 0 && (cellLinks[i + 1][j] & 1) != 0)
		{
			int x = 20 + j * 20 + 10;
			int y = 20 + i * 20 + 20;
			if ((cellLitLeft[i + 1][j] & 1) != 0 && (cellLitRight[i + 1][j] & 1) != 0)
			{
				spawnParticles(2, x, y);
			} else
			if ((cellLitLeft[i + 1][j] & 1) != 0)
			{
				spawnParticles(3, x, y);
			} else
			if ((cellLitRight[i + 1][j] & 1) != 0)
			{
				spawnParticles(4, x, y);
			}
		}
		if (j < 5 && (cellLinks[i][j] & 8) != 0 && (cellLinks[i][j + 1] & 2) != 0)
		{
			int x = 20 + j * 20 + 20;
			int y = 20 + i * 20 + 10;
			if ((cellLitLeft[i][j + 1] & 1) != 0 && (cellLitRight[i][j + 1] & 1) != 0)
			{
				spawnParticles(2, x, y);
			} else
			if ((cellLitLeft[i][j + 1] & 1) != 0)
			{
				spawnParticles(3, x, y);
			} else
			if ((cellLitRight[i][j + 1] & 1) != 0)
			{
				spawnParticles(4, x, y);
			}
		}
	}

	private void markChain(int i, int j, int fromState, int toState)
	{
		// Recolours to toState the flood of adjacent cells in fromState, ignoring openings. Cells
		// with bit 2 set on both sides stop the spread. The recursion relies on toState differing
		// from fromState, so that recoloured cells no longer match.
		if (cellType[i][j] == -1)
		{
			return;
		}
		cellType[i][j] = cellType[i][j] % 5 + 5 * toState;
		redrawRegion(i, j, 1, 1);
		if (i > 0 && ((cellLitLeft[i - 1][j] & 2) == 0 || (cellLitRight[i - 1][j] & 2) == 0) && cellType[i - 1][j] / 5 == fromState)
		{
			markChain(i - 1, j, fromState, toState);
		}
		if (j > 0 && ((cellLitLeft[i][j - 1] & 2) == 0 || (cellLitRight[i][j - 1] & 2) == 0) && cellType[i][j - 1] / 5 == fromState)
		{
			markChain(i, j - 1, fromState, toState);
		}
		if (i < 8 && ((cellLitLeft[i + 1][j] & 2) == 0 || (cellLitRight[i + 1][j] & 2) == 0) && cellType[i + 1][j] / 5 == fromState)
		{
			markChain(i + 1, j, fromState, toState);
		}
		if (j < 5 && ((cellLitLeft[i][j + 1] & 2) == 0 || (cellLitRight[i][j + 1] & 2) == 0) && cellType[i][j + 1] / 5 == fromState)
		{
			markChain(i, j + 1, fromState, toState);
		}
	}

	private void markChainType(int i, int j, int state)
	{
		// Floods the state along matching openings to each connected cell not yet in that state.
		// Each visit sets the state first, which stops revisits, and redrawRegion repaints every
		// cell reached.
		if (cellType[i][j] == -1)
		{
			return;
		}
		cellType[i][j] = cellType[i][j] % 5 + 5 * state;
		redrawRegion(i, j, 1, 1);
		if (i > 0 && (cellLinks[i][j] & 1) != 0 && (cellLinks[i - 1][j] & 4) != 0 && cellType[i - 1][j] / 5 != state)
		{
			markChainType(i - 1, j, state);
		}
		if (j > 0 && (cellLinks[i][j] & 2) != 0 && (cellLinks[i][j - 1] & 8) != 0 && cellType[i][j - 1] / 5 != state)
		{
			markChainType(i, j - 1, state);
		}
		if (i < 8 && (cellLinks[i][j] & 4) != 0 && (cellLinks[i + 1][j] & 1) != 0 && cellType[i + 1][j] / 5 != state)
		{
			markChainType(i + 1, j, state);
		}
		if (j < 5 && (cellLinks[i][j] & 8) != 0 && (cellLinks[i][j + 1] & 2) != 0 && cellType[i][j + 1] / 5 != state)
		{
			markChainType(i, j + 1, state);
		}
	}

	private void clearCells(int row, int col, int rows, int cols)
	{
		// Empties a rectangle: type and rotation -1, no links, no lit bits. cellBonus and
		// cellTimers are left for the caller.
		for (int r = row; r < row + rows; r++)
		{
			for (int c = col; c < col + cols; c++)
			{
				cellType[r][c] = -1;
				cellRotation[r][c] = -1;
				cellLinks[r][c] = 0;
				cellLitLeft[r][c] = 0;
				cellLitRight[r][c] = 0;
			}
		}
	}

	/**
	 * State parts are stripped first. Cells reached from the left edge get state 1 (markFromLeft)
	 * and cells reached from the right get state 2 (markFromRight), which overwrites 1 where a cell
	 * is reached from both. markFromLeft and markFromRight skip cells whose bit 1 is already set, so
	 * that bit must have been moved to bit 2 by paint or redrawRegion for a cell to regain its state.
	 */
	private void refreshLinks()
	{
		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 6; j++)
			{
				cellType[i][j] %= 5;
			}

		}

		for (int i = 0; i < 9; i++)
		{
			if ((cellLinks[i][0] & 2) != 0 && (cellLitLeft[i][0] & 1) == 0)
			{
				markFromLeft(i, 0);
			}
		}

		for (int i = 0; i < 9; i++)
		{
			if ((cellLinks[i][5] & 8) != 0 && (cellLitRight[i][5] & 1) == 0)
			{
				markFromRight(i, 5);
			}
		}

		// Each left-edge cell reached from both sides starts a markFlow over its crossing region,
		// which sets state 3, and starts the ignition countdown. The state-3 test skips rows that
		// an earlier markFlow already took in.
		int i = 0;
		for (int row = 0; row < 9; row++)
		{
			if ((cellLitLeft[row][0] & 1) != 0 && (cellLitRight[row][0] & 1) != 0 && cellType[row][0] / 5 != 3)
			{
				markFlow(row, 0);
				stepCounter = 0;
				i = 1;
			}
		}

		// With no crossing path the chain is over, so phase and chainCount go back to 0.
		if (i == 0)
		{
			phase = 0;
			chainCount = 0;
		}
	}

	private void markFromLeft(int i, int j)
	{
		// Depth-first flood from a left-edge cell along matching openings, setting bit 1 and state
		// 1. The bit doubles as the visited mark.
		cellLitLeft[i][j] |= 1;
		cellType[i][j] = cellType[i][j] % 5 + 5;
		if (i > 0 && (cellLinks[i][j] & 1) != 0 && (cellLinks[i - 1][j] & 4) != 0 && (cellLitLeft[i - 1][j] & 1) == 0)
		{
			markFromLeft(i - 1, j);
		}
		if (j > 0 && (cellLinks[i][j] & 2) != 0 && (cellLinks[i][j - 1] & 8) != 0 && (cellLitLeft[i][j - 1] & 1) == 0)
		{
			markFromLeft(i, j - 1);
		}
		if (i < 8 && (cellLinks[i][j] & 4) != 0 && (cellLinks[i + 1][j] & 1) != 0 && (cellLitLeft[i + 1][j] & 1) == 0)
		{
			markFromLeft(i + 1, j);
		}
		if (j < 5 && (cellLinks[i][j] & 8) != 0 && (cellLinks[i][j + 1] & 2) != 0 && (cellLitLeft[i][j + 1] & 1) == 0)
		{
			markFromLeft(i, j + 1);
		}
	}

	private void markFromRight(int i, int j)
	{
		// Mirror of markFromLeft from the right edge. State 2 replaces state 1 where both floods
		// reach a cell.
		cellLitRight[i][j] |= 1;
		cellType[i][j] = cellType[i][j] % 5 + 10;
		if (i > 0 && (cellLinks[i][j] & 1) != 0 && (cellLinks[i - 1][j] & 4) != 0 && (cellLitRight[i - 1][j] & 1) == 0)
		{
			markFromRight(i - 1, j);
		}
		if (j > 0 && (cellLinks[i][j] & 2) != 0 && (cellLinks[i][j - 1] & 8) != 0 && (cellLitRight[i][j - 1] & 1) == 0)
		{
			markFromRight(i, j - 1);
		}
		if (i < 8 && (cellLinks[i][j] & 4) != 0 && (cellLinks[i + 1][j] & 1) != 0 && (cellLitRight[i + 1][j] & 1) == 0)
		{
			markFromRight(i + 1, j);
		}
		if (j < 5 && (cellLinks[i][j] & 8) != 0 && (cellLinks[i][j + 1] & 2) != 0 && (cellLitRight[i][j + 1] & 1) == 0)
		{
			markFromRight(i, j + 1);
		}
	}

	private void markFlow(int i, int j)
	{
		// Floods state 3 over adjacent cells reached from both sides; it tests the lit bits, not
		// the openings between cells. A left-column cell with a left opening flags its row, and
		// render draws a countdown sprite there.
		cellType[i][j] = cellType[i][j] % 5 + 15;
		if (j == 0 && (cellLinks[i][0] & 2) != 0)
		{
			columnFlags[i] = 1;
		}
		if (i > 0 && (cellLitLeft[i - 1][j] & 1) != 0 && (cellLitRight[i - 1][j] & 1) != 0 && cellType[i - 1][j] / 5 != 3)
		{
			markFlow(i - 1, j);
		}
		if (j > 0 && (cellLitLeft[i][j - 1] & 1) != 0 && (cellLitRight[i][j - 1] & 1) != 0 && cellType[i][j - 1] / 5 != 3)
		{
			markFlow(i, j - 1);
		}
		if (i < 8 && (cellLitLeft[i + 1][j] & 1) != 0 && (cellLitRight[i + 1][j] & 1) != 0 && cellType[i + 1][j] / 5 != 3)
		{
			markFlow(i + 1, j);
		}
		if (j < 5 && (cellLitLeft[i][j + 1] & 1) != 0 && (cellLitRight[i][j + 1] & 1) != 0 && cellType[i][j + 1] / 5 != 3)
		{
			markFlow(i, j + 1);
		}
	}

	// Moves the flames along the fuses; positions are counted in half cells
	private void updateMoving()
	{
		// Each call does one of two things. With moveToggle 0 it moves every flame half a cell and
		// checks the cell it enters. With moveToggle 1, the flame being at a cell centre, it burns
		// that cell and splits toward the other openings. A flame starting on the left edge (col
		// 0) reaches the middle of column 0 (col 1) on the first call and branches toward col 2 on
		// the second.
		int removeCount = 0;
		int size = movingItems.size();
		int toRemove[] = new int[size];
		// Only the entries present at the start are processed; branches appended during the loop
		// wait for the next call.
		for (int index = 0; index < size; index++)
		{
			moveTmp = new int[4];
			moveTmp = (int[])movingItems.elementAt(index);
			int dir = moveTmp[2];
			int oldRow = moveTmp[0];
			int oldCol = moveTmp[1];
			// The flame sprite cycles 25, 26, 27, 28, then back to 25.
			moveTmp[3] = 25 + (moveTmp[3] - 25 + 1) % 4;
			int frame = moveTmp[3];
			if (moveToggle != 1)
			{
				moveTmp[0] = moveTmp[0] + dirOffset(dir, 4);
				moveTmp[1] = moveTmp[1] + dirOffset(dir, 5);
			}
			int row = moveTmp[0] / 2;
			int col = moveTmp[1] / 2;
			int clampedRow = moveTmp[0] < 0 ? 0 : moveTmp[0];
			if (clampedRow >= 18)
			{
				clampedRow = 17;
			}
			int clampedCol = moveTmp[1] < 0 ? 0 : moveTmp[1];
			// A half-cell column of 12 or more is past column 5, so the flame has reached the
			// row's firework, which is marked lit. It scores 10 × (level + 1) × chainCount in
			// timed mode, or 10 × 2^level × chainCount in match-count mode. Level 2 at chain 3
			// gives 90 or 120.
			if (clampedCol >= 12)
			{
				clampedCol = 11;
				columnItems[row][1] = 1;
				int points = 0;
				if ((modeFlags & 1) != 0)
				{
					points = 10 * (columnItems[row][0] + 1) * chainCount;
				} else
				if ((modeFlags & 2) != 0)
				{
					points = 10 * (1 << columnItems[row][0]) * chainCount;
				}
				score += points;
				roundScore += points;
				// Several flames can reach the same row. Each adds points, but the visuals start
				// only once: the firework slides in anew from the right, a spark rises (sprite
				// 41), a popup of the firework falls, and the points fly off to the left from x
				// 140.
				if (columnFalling[row] != 1)
				{
					columnFalling[row] = 1;
					fallingCount++;
					columnState[row] = 0;
					scoreFloatTmp = new int[3];
					scoreFloatTmp[0] = 41;
					scoreFloatTmp[1] = row;
					scoreFloatTmp[2] = -1;
					scoreFloats.addElement(scoreFloatTmp);
					popupTmp = new int[4];
					popupTmp[0] = uiPositions[2][0];
					popupTmp[1] = 20 + (row + 0) * 20;
					popupTmp[2] = columnItems[row][0];
					popupTmp[3] = -1;
					popups.addElement(popupTmp);
					effectTmp = new int[7];
					effectTmp[0] = 11;
					effectTmp[2] = 140;
					effectTmp[1] = 20 + 20 * row;
					effectTmp[3] = 0;
					effectTmp[6] = points;
					effectTmp[4] = -16;
					effectTmp[5] = effectTmp[1];
					effects.addElement(effectTmp);
					playSound(0);
				}
			}
			// Inside the board, entering an empty cell or one not in the crossing state 3 ends the
			// flame.
			if (clampedRow == moveTmp[0] && clampedCol == moveTmp[1])
			{
				if (cellType[row][col] == -1)
				{
					toRemove[removeCount++] = index;
				} else
				if (cellType[row][col] / 5 != 3)
				{
					toRemove[removeCount++] = index;
				} else
				{
					// Bit 2 on both sides marks the cell as burning; fireCell and markChain both
					// test for it.
					if ((cellLitLeft[row][col] & 2) == 0)
					{
						cellLitLeft[row][col] |= 2;
					}
					if ((cellLitRight[row][col] & 2) == 0)
					{
						cellLitRight[row][col] |= 2;
					}
					if (moveToggle != 1)
					{
						// On entry the flame goes on only if the cell opens toward where it came
						// from; moving down needs the up opening, and so on. An item on the cell
						// fires now and is removed.
						int open = 0;
						if (dir == 0)
						{
							if ((cellLinks[row][col] & 1) != 0)
							{
								open = 1;
							}
						} else
						if (dir == 1)
						{
							if ((cellLinks[row][col] & 2) != 0)
							{
								open = 1;
							}
						} else
						if (dir == 2)
						{
							if ((cellLinks[row][col] & 4) != 0)
							{
								open = 1;
							}
						} else
						if (dir == 3 && (cellLinks[row][col] & 8) != 0)
						{
							open = 1;
						}
						if (open != 0)
						{
							movingItems.setElementAt(moveTmp, index);
							if ((modeFlags & 4) != 0 && cellBonus[row][col] != -1)
							{
								fireCell(row, col);
								cellBonus[row][col] = -1;
							}
						} else
						{
							toRemove[removeCount++] = index;
						}
						spawnParticles(0, 20 + oldCol * 20 / 2, 20 + oldRow * 20 / 2);
					} else
					{
						// At the centre, a branch is made for each opening other than the entry
						// side. The first reuses this entry and the rest are appended, and if any
						// branch is made, chainCount points are added once. The cell then burns
						// out: its type and rotation go to removedItems for saveState, it becomes
						// -1, and its square is cleared in the buffer.
						int placed = 0;
						if ((cellLinks[row][col] & 1) != 0 && dir != 0)
						{
							moveTmp = new int[4];
							moveTmp[2] = 2;
							moveTmp[0] = oldRow - 1;
							moveTmp[1] = oldCol;
							moveTmp[3] = frame;
							movingItems.setElementAt(moveTmp, index);
							placed = 1;
						}
						if ((cellLinks[row][col] & 2) != 0 && dir != 1)
						{
							moveTmp = new int[4];
							moveTmp[2] = 3;
							moveTmp[0] = oldRow;
							moveTmp[1] = oldCol - 1;
							moveTmp[3] = frame;
							if (placed != 0)
							{
								movingItems.addElement(moveTmp);
							} else
							{
								movingItems.setElementAt(moveTmp, index);
								placed = 1;
							}
						}
						if ((cellLinks[row][col] & 4) != 0 && dir != 2)
						{
							moveTmp = new int[4];
							moveTmp[2] = 0;
							moveTmp[0] = oldRow + 1;
							moveTmp[1] = oldCol;
							moveTmp[3] = frame;
							if (placed != 0)
							{
								movingItems.addElement(moveTmp);
							} else
							{
								movingItems.setElementAt(moveTmp, index);
								placed = 1;
							}
						}
						if ((cellLinks[row][col] & 8) != 0 && dir != 3)
						{
							moveTmp = new int[4];
							moveTmp[2] = 1;
							moveTmp[0] = oldRow;
							moveTmp[1] = oldCol + 1;
							moveTmp[3] = frame;
							if (placed != 0)
							{
								movingItems.addElement(moveTmp);
							} else
							{
								movingItems.setElementAt(moveTmp, index);
								placed = 1;
							}
						}
						if (placed != 0)
						{
							score += 1 * chainCount;
							roundScore += 1 * chainCount;
						} else
						{
							toRemove[removeCount++] = index;
						}
						tempItem = new int[4];
						tempItem[0] = row;
						tempItem[1] = col;
						tempItem[2] = cellType[row][col];
						tempItem[3] = cellRotation[row][col];
						removedItems.addElement(tempItem);
						spawnParticles(0, 20 + oldCol * 20 / 2, 20 + oldRow * 20 / 2);
						cellType[row][col] = -1;
						spriteSheet.draw(bufferGraphics, (row + col) % 2 != 0 ? 43 : 42, 20 + col * 20, 20 + row * 20);
					}
				}
			} else
			{
				// Outside the board the flame is dropped, and the cell under the clamped position
				// is set to -1.
				cellType[clampedRow / 2][clampedCol / 2] = -1;
				toRemove[removeCount++] = index;
			}
		}

		// Indices were collected in ascending order, so removing from the last one back keeps the
		// earlier ones valid.
		if (--removeCount >= 0)
		{
			for (int i = removeCount; i >= 0; i--)
			{
				movingItems.removeElementAt(toRemove[i]);
			}

		}
		moveToggle = (moveToggle + 1) % 2;
	}

	private static int dirOffset(int dir, int axis)
	{
		// Step of a direction along an axis: axis 4 is the row and axis 5 the column. Direction 0
		// moves down, 1 right, 2 up and 3 left.
		switch (dir)
		{
		case 0:
			if (axis == 4)
			{
				return 1;
			}
			break;

		case 1:
			if (axis == 5)
			{
				return 1;
			}
			break;

		case 2:
			if (axis == 4)
			{
				return -1;
			}
			break;

		case 3:
			if (axis == 5)
			{
				return -1;
			}
			break;
		}
		return 0;
	}

	private void updateColumns()
	{
		// Moves each sliding firework 5 px left per frame. With x = 186 − 5 × columnState it stops
		// once columnState reaches 10 (x 136 < 139), and fallingCount drops.
		if (fallingCount == 0)
		{
			return;
		}
		for (int i = 0; i < 9; i++)
		{
			if (columnFalling[i] == 1)
			{
				if (186 + columnState[i] * -5 < uiPositions[2][0])
				{
					columnFalling[i] = 0;
					fallingCount--;
				} else
				{
					columnState[i]++;
				}
			}
		}

	}

	private void updatePopups()
	{
		if (popups == null || popups.size() <= 0)
		{
			return;
		}
		// A popup is removed once step² reaches the distance from its y to 20 px below the screen
		// bottom. For y 100 that is 128, reached at step 12 (144).
		int removeCount = 0;
		int size = popups.size();
		int toRemove[] = new int[size];
		for (int index = 0; index < size; index++)
		{
			popupTmp = new int[4];
			popupTmp = (int[])popups.elementAt(index);
			int y = popupTmp[1];
			int step = ++popupTmp[3];
			if (step * step * 1 >= 208 - y + 20)
			{
				toRemove[removeCount++] = index;
			} else
			{
				popups.setElementAt(popupTmp, index);
			}
		}

		if (--removeCount >= 0)
		{
			for (int i = removeCount; i >= 0; i--)
			{
				popups.removeElementAt(toRemove[i]);
			}

		}
	}

	private void fireCell(int i, int j)
	{
		// Item 5 is replaced by fresh picks until the pick is not 5, so it acts as a random other
		// item.
		while (cellBonus[i][j] == 5) 
		{
			if ((modeFlags & 1) != 0)
			{
				cellBonus[i][j] = pickItem();
			} else
			if ((modeFlags & 2) != 0)
			{
				cellBonus[i][j] = pickBonus();
			}
		}
		// Repaints the burning tile without its item icon. cellType still carries its state here,
		// so the state sprite is used.
		spriteSheet.draw(bufferGraphics, (i + j) % 2 != 0 ? 43 : 42, 20 + j * 20, 20 + i * 20);
		spriteSheet.drawTransformed(bufferGraphics, cellType[i][j], 20 + j * 20, 20 + i * 20, spriteForRotation(cellRotation[i][j]));
		switch (cellBonus[i][j])
		{
		// Item 3 clears the 3×3 block. Burning cells (bit 2 on both sides), including this one,
		// only lose their item; other tiles are removed for 2 points each.
		case 3:
			for (int row = i - 1; row <= i + 1; row++)
			{
				for (int col = j - 1; col <= j + 1; col++)
				{
					if (row < 0 || row >= 9 || col < 0 || col >= 6)
					{
						continue;
					}
					if ((cellLitLeft[row][col] & 2) != 0 && (cellLitRight[row][col] & 2) != 0)
					{
						cellBonus[row][col] = -1;
						continue;
					}
					if (cellType[row][col] == -1)
					{
						continue;
					}
					cellType[row][col] = -1;
					cellBonus[row][col] = -1;
					score += 2;
					roundScore += 2;
					spriteSheet.draw(bufferGraphics, (row + col) % 2 != 0 ? 43 : 42, 20 + col * 20, 20 + row * 20);
				}

			}

			explosionTmp = new int[3];
			explosionTmp[0] = i;
			explosionTmp[1] = j;
			explosionTmp[2] = 0;
			explosions.addElement(explosionTmp);
			break;

		// Item 10 sends each item on the board flying to this cell. Items of kind -1 go through
		// applyEffect when they land. The entry from this cell carries kind 6 and, through
		// applyEffect(10), flies off upwards.
		case 10:
			for (int row = 0; row < 9; row++)
			{
				for (int col = 0; col < 6; col++)
				{
					if (cellBonus[row][col] != -1)
					{
						effectTmp = new int[7];
						effectTmp[0] = cellBonus[row][col];
						effectTmp[1] = 20 + 20 * row;
						effectTmp[2] = 20 + 20 * col;
						effectTmp[3] = 0;
						if ((row == i) & (col == j))
						{
							effectTmp[6] = 6;
						} else
						{
							effectTmp[6] = -1;
						}
						effectTmp[4] = 20 + 20 * j;
						effectTmp[5] = 20 + 20 * i;
						effects.addElement(effectTmp);
						cellBonus[row][col] = -1;
					}
				}

			}

			break;

		// Item 9 clears the whole row and column except burning cells, 2 points each, and starts
		// the cross flash.
		case 9:
			for (int row = 0; row < 9; row++)
			{
				if (((cellLitLeft[row][j] & 2) == 0 || (cellLitRight[row][j] & 2) == 0) && cellType[row][j] != -1)
				{
					cellType[row][j] = -1;
					cellBonus[row][j] = -1;
					score += 2;
					roundScore += 2;
					spriteSheet.draw(bufferGraphics, (row + j) % 2 != 0 ? 43 : 42, 20 + j * 20, 20 + row * 20);
				}
			}

			for (int col = 0; col < 6; col++)
			{
				if (((cellLitLeft[i][col] & 2) == 0 || (cellLitRight[i][col] & 2) == 0) && cellType[i][col] != -1)
				{
					cellType[i][col] = -1;
					cellBonus[i][col] = -1;
					score += 2;
					roundScore += 2;
					spriteSheet.draw(bufferGraphics, (i + col) % 2 != 0 ? 43 : 42, 20 + col * 20, 20 + i * 20);
				}
			}

			flashTmp = new int[3];
			flashTmp[0] = i;
			flashTmp[1] = j;
			flashTmp[2] = 0;
			flashes.addElement(flashTmp);
			break;

		// Item 4 takes the cell out of the crossing state and clears its lit bits. On the next
		// call updateMoving finds state ≠ 3 and ends the flame here.
		case 4:
			cellType[i][j] = cellType[i][j] % 5;
			cellLitLeft[i][j] = 0;
			cellLitRight[i][j] = 0;
			redrawRegion(i, j, 1, 1);
			break;

		// With the shown item tables, only types 0, 1, 2, 6, 7 and 8 reach here. The item flies to
		// the HUD slot typeCost gives and is applied on landing.
		default:
			effectTmp = new int[7];
			effectTmp[0] = cellBonus[i][j];
			effectTmp[1] = 20 + 20 * i;
			effectTmp[2] = 20 + 20 * j;
			effectTmp[3] = 0;
			effectTmp[6] = typeCost(cellBonus[i][j]);
			effectTmp[4] = uiPositions[typeCost(cellBonus[i][j])][0];
			effectTmp[5] = uiPositions[typeCost(cellBonus[i][j])][1];
			effects.addElement(effectTmp);
			break;
		}
		playSound(2);
	}

	private void applyEffect(int i)
	{
		// Applies a landed item. It reads effectTmp, so it must run while effectTmp is the entry
		// being processed, as updateEffects arranges.
		switch (i)
		{
		default:
			break;

		// Types 0, 1 and 2 add 1, 2 or 5 to pendingBonus.
		case 0:
			pendingBonus++;
			break;

		case 1:
			pendingBonus += 2;
			break;

		case 2:
			pendingBonus += 5;
			break;

		case 6:
			// timeLeft counts frames, 1000 / frameInterval per second. Example: with frameInterval 50 this
			// adds 200 frames, capped at 2400 (120 s).
			timeLeft += (1000 / Assets.frameInterval) * 10;
			if (timeLeft > 120000 / Assets.frameInterval)
			{
				timeLeft = 120000 / Assets.frameInterval;
			}
			break;

		case 7:
			// Freezes the clock for 10 s of frames, replacing any freeze left: 200 frames at
			// frameInterval 50.
			pauseTimer = (1000 / Assets.frameInterval) * 10;
			break;

		case 8:
			// One more skill point, capped at 999.
			if (++skillPoints > 999)
			{
				skillPoints = 999;
			}
			break;

		case 10:
			// Item 10's first landing spawns a copy going straight up from the landing point to y
			// −20. That copy's own landing, with target −20, ends it.
			if (effectTmp[5] == -20)
			{
				break;
			}
			int effect[] = new int[7];
			effect[0] = 10;
			effect[1] = effectTmp[5];
			effect[2] = effectTmp[4];
			effect[3] = 0;
			effect[6] = -1;
			effect[4] = effect[2];
			effect[5] = -20;
			effects.addElement(effect);
			effectTmp[6] = -1;
			break;
		}
	}

	// Index into uiPositions that an item flies to
	private static int typeCost(int i)
	{
		switch (i)
		{
		default:
			return -1;

		case 0:
		case 1:
		case 2:
			return 1;

		case 6:
		case 7:
			return 4;

		case 8:
			return 3;
		}
	}

	private void updateEffects()
	{
		// Effect entries are {type, startY, startX, step, targetX, targetY, kind}. They land when
		// step passes 10. Kind 2 is a firework upgrade, kind 0 a pendingBonus-to-score transfer,
		// and any other kind goes to applyEffect. Type 11 entries carry their points in kind.
		int removeCount = 0;
		int size;
		if ((size = effects.size()) == 0)
		{
			return;
		}
		int toRemove[] = new int[size];
		for (int index = 0; index < size; index++)
		{
			effectTmp = new int[7];
			effectTmp = (int[])effects.elementAt(index);
			int step = ++effectTmp[3];
			// On screen 3 every entry lands at once, so the save includes it.
			if (step > 10 || screen == 3)
			{
				int targetY = effectTmp[5];
				if (effectTmp[6] == 2)
				{
					// Kind 2: the row is derived from the target y. In match-count mode the
					// upgrade is dropped unless more than 2 skill points remain, and it costs 2
					// when applied. A firework at level 4 stays there at no cost.
					int column = (targetY - uiPositions[2][1]) / 20;
					columnItems[column][1] = 0;
					if ((modeFlags & 2) != 0 && skillPoints <= 2)
					{
						toRemove[removeCount++] = index;
						continue;
					}
					if (++columnItems[column][0] > 4)
					{
						columnItems[column][0] = 4;
					} else
					{
						if ((modeFlags & 2) != 0)
						{
							skillPoints -= 2;
						}
						// When the row's firework is already sliding, continue skips the removal
						// below, so the entry lands again on the next call.
						if (columnFalling[column] == 1)
						{
							continue;
						}
						fallingCount++;
						columnFalling[column] = 1;
						columnState[column] = 0;
						scoreFloatTmp = new int[3];
						scoreFloatTmp[0] = 41;
						scoreFloatTmp[1] = column;
						scoreFloatTmp[2] = -1;
						scoreFloats.addElement(scoreFloatTmp);
						popupTmp = new int[4];
						popupTmp[0] = uiPositions[2][0];
						popupTmp[1] = 20 + (column + 0) * 20;
						// The falling popup shows the level being replaced.
						popupTmp[2] = columnItems[column][0] - 1;
						popupTmp[3] = -1;
						popups.addElement(popupTmp);
						playSound(0);
					}
				} else
				if (effectTmp[6] == 0)
				{
					// Kind 0: types 0, 1 and 2 are worth 5, 10 and 25 points. While pendingBonus
					// remains, the next transfer starts, so pendingBonus drains one landing after
					// another.
					switch (effectTmp[0])
					{
					case 0:
						score += 5;
						roundScore += 5;
						break;

					case 1:
						score += 10;
						roundScore += 10;
						break;

					case 2:
						score += 25;
						roundScore += 25;
						break;
					}
					if (pendingBonus > 0 && screen != 3)
					{
						spawnBonus();
					}
					playSound(2);
				} else
				{
					applyEffect(effectTmp[0]);
				}
				toRemove[removeCount++] = index;
				// Particles burst at the target except for timer items (slot 4), upgrades and the
				// entries gathered by item 10.
				if (effectTmp[6] != 4 && effectTmp[6] != -1 && effectTmp[6] != 2)
				{
					spawnParticles(1, effectTmp[4] + 5, effectTmp[5] + 5);
				}
			} else
			{
				effects.setElementAt(effectTmp, index);
			}
		}

		if (--removeCount >= 0)
		{
			for (int i = removeCount; i >= 0; i--)
			{
				effects.removeElementAt(toRemove[i]);
			}

		}
	}

	private void updateScoreFloats()
	{
		// Each spark {sprite, row, step} rises from the firework at x 150 + 5 × step with
		// particles trailing. Past the screen edge (step 6, x 180) it launches a firework. The
		// pattern follows the row's level in timed mode, or is random among the first min(level,
		// 4) in match-count mode.
		int removeCount = 0;
		int size;
		if ((size = scoreFloats.size()) == 0)
		{
			return;
		}
		int toRemove[] = new int[size];
		for (int index = 0; index < size; index++)
		{
			scoreFloatTmp = new int[3];
			scoreFloatTmp = (int[])scoreFloats.elementAt(index);
			int frame = scoreFloatTmp[0];
			// (frame) % 1 is 0, so the sprite index stays 41.
			scoreFloatTmp[0] = frame + (1 + frame - 1) % 1;
			int column = scoreFloatTmp[1];
			int step = ++scoreFloatTmp[2];
			spawnParticles(0, 150 + 5 * step + 5, 20 + (column + 1) * 20 - 5 * step - 12);
			if (150 + 5 * step > 176)
			{
				toRemove[removeCount++] = index;
				if ((modeFlags & 1) != 0)
				{
					launchFirework(getPattern(columnItems[column][0]));
				} else
				if ((modeFlags & 2) != 0)
				{
					launchFirework(getPattern(Assets.nextRandom() % (level > 4 ? 4 : level)));
				}
			} else
			{
				scoreFloats.setElementAt(scoreFloatTmp, index);
			}
		}

		if (--removeCount >= 0)
		{
			for (int i = removeCount; i >= 0; i--)
			{
				scoreFloats.removeElementAt(toRemove[i]);
			}

		}
	}

	// Lets the remaining tiles of each column fall down over the burnt ones
	private void dropColumns()
	{
		// Works column by column. Tiles are gathered from the bottom up into cellInfo (plain type,
		// rotation, old row), then rewritten bottom-aligned from row 8 with fall timers from old
		// row to new row. The emptyCount rows left at the top are emptied, with start rows above
		// the board.
		int kept = 0;
		for (int col = 0; col < 6; col++)
		{
			for (int row = 8; row >= 0; row--)
			{
				if (cellType[row][col] == -1)
				{
					emptyCount[col]++;
				} else
				{
					cellInfo[kept][col][0] = cellType[row][col] % 5;
					cellInfo[kept][col][1] = cellRotation[row][col];
					cellInfo[kept++][col][2] = row;
				}
				cellLitLeft[row][col] = 0;
				cellLitRight[row][col] = 0;
			}

			int lowestEmpty = -1;
			for (int row = 8; row >= 0; row--)
			{
				if (cellType[row][col] == -1)
				{
					lowestEmpty = row;
					break;
				}
			}

			int source = 0;
			for (int row = 8; row > emptyCount[col] - 1; row--)
			{
				cellTimers[row][col][3] = cellInfo[source][col][2];
				cellTimers[row][col][4] = row;
				cellType[row][col] = cellInfo[source][col][0];
				cellRotation[row][col] = cellInfo[source++][col][1];
				cellLinks[row][col] = pieceTypeFor(cellType[row][col], cellRotation[row][col]);
				cellTimers[row][col][0] = 1;
				if ((modeFlags & 4) != 0)
				{
					// The item is read from the old row before that row is overwritten. This holds
					// because old rows are at or above new rows and the writes go upward.
					cellBonus[row][col] = cellBonus[cellTimers[row][col][3]][col];
				}
			}

			for (int row = emptyCount[col] - 1; row >= 0; row--)
			{
				cellType[row][col] = -1;
				cellRotation[row][col] = -1;
				cellLinks[row][col] = 0;
				// New refill tiles start above the board: with 2 burnt cells, rows 0 and 1 start
				// at rows −2 and −1. They stay inactive (0) until the boardState 2 handler
				// activates them.
				cellTimers[row][col][3] = row - emptyCount[col];
				cellTimers[row][col][4] = row;
				cellTimers[row][col][0] = 0;
				cellBonus[row][col] = -1;
			}

			// Only cells from the lowest gap up get a fresh fall, with step 0 and a delay of one
			// frame per column to the right. Tiles below the lowest gap keep their row, a distance
			// of 0, and land at once.
			for (int row = lowestEmpty; row >= 0; row--)
			{
				cellTimers[row][col][1] = 0;
				cellTimers[row][col][2] = 0 * (8 - row) + 1 * col;
			}

			emptyCount[col] = 0;
			for (int row = 0; row < 9; row++)
			{
				cellInfo[row][col][0] = 0;
				cellInfo[row][col][1] = 0;
			}

			kept = 0;
		}

		// Every square is cleared in the buffer. drawCellRegion draws the tiles live while they
		// fall, and boardIdle paints them back as they land.
		for (int row = 0; row < 9; row++)
		{
			for (int col = 0; col < 6; col++)
			{
				spriteSheet.draw(bufferGraphics, (row + col) % 2 != 0 ? 43 : 42, 20 + col * 20, 20 + row * 20);
			}

		}

	}

	private static int spriteForRotation(int i)
	{
		// Maps a rotation 0–3 to the transform code passed to ImageList.drawTransformed; any other
		// value draws untransformed.
		switch (i)
		{
		case 0:
		default:
			return 0;

		case 1:
			return 6;

		case 2:
			return 3;

		case 3:
			return 5;
		}
	}

	private void useItem()
	{
		// Timed mode: every 5 pendingBonus buy one upgrade, limited to fireworks below level 4; 12
		// buys 2 and leaves 2. Each upgrade reserves a random eligible row ([1] = 2) and sends an
		// effect from the HUD counter to it. The level rises when the effect lands.
		if ((modeFlags & 1) != 0)
		{
			if (pendingBonus < 5)
			{
				return;
			}
			int upgrades = pendingBonus / 5;
			int open = 9;
			for (int i = 0; i < 9; i++)
			{
				if (columnItems[i][0] == 4)
				{
					open--;
				}
			}

			if (open == 0)
			{
				return;
			}
			if (upgrades > open)
			{
				pendingBonus -= 5 * open;
				upgrades = open;
			} else
			{
				pendingBonus -= 5 * upgrades;
			}
			for (int i = 0; i < upgrades; i++)
			{
				int column;
				// Picks random rows until one is neither reserved nor at level 4.
				for (column = Assets.nextRandom() % 9; columnItems[column][1] == 2 || columnItems[column][0] == 4; column = Assets.nextRandom() % 9){ }
				columnItems[column][1] = 2;
				effectTmp = new int[7];
				effectTmp[0] = 2;
				effectTmp[6] = 2;
				effectTmp[2] = uiPositions[1][0];
				effectTmp[1] = uiPositions[1][1];
				effectTmp[3] = 0;
				effectTmp[4] = uiPositions[2][0];
				effectTmp[5] = uiPositions[2][1] + 20 * column;
				effects.addElement(effectTmp);
			}

		} else
		if ((modeFlags & 2) != 0)
		{
			// Match-count mode: one upgrade at a time, needing more than 2 skill points and a free
			// row. The 2 points are only taken when it lands.
			if (skillPoints <= 2)
			{
				return;
			}
			int open = 9;
			for (int i = 0; i < 9; i++)
			{
				if (columnItems[i][1] == 2 || columnItems[i][0] == 4)
				{
					open--;
				}
			}

			if (open == 0)
			{
				return;
			}
			int column;
			for (column = Assets.nextRandom() % 9; columnItems[column][1] == 2 || columnItems[column][0] == 4; column = Assets.nextRandom() % 9){ }
			columnItems[column][1] = 2;
			effectTmp = new int[7];
			effectTmp[0] = 8;
			effectTmp[6] = 2;
			effectTmp[2] = uiPositions[3][0];
			effectTmp[1] = uiPositions[3][1];
			effectTmp[3] = 0;
			effectTmp[4] = uiPositions[2][0];
			effectTmp[5] = uiPositions[2][1] + 20 * column;
			effects.addElement(effectTmp);
		}
	}

	private static int fontOffset(int i)
	{
		// An item type's four animation frames start at 4 × type; callers add the base 47.
		return 4 * i + styleIndex;
	}

	// Slides a caption in, holds it and slides it out; false once it has left
	private boolean animateOverlay(int i)
	{
		if (animState == -1)
			return false;
		// Caption i of fontSheet slides in from the left, slowing as it comes: slideX = −width +
		// distance − (steps − animFrame)², which equals centerX once animFrame reaches steps. It
		// then holds in state 1 and leaves to the right with slideX = centerX + animFrame².
		int width = fontSheet.getWidth(i);
		int centerX = (176 - width) / 2;
		// The chain caption shows chainCount beside it through finalScore.
		if (i == 18 && chainCount > 0)
			finalScore = chainCount;
		switch (animState)
		{
		case 0:
		{
			int distance = centerX + width;
			int steps = FixedMath.sqrt(distance / 1 << 8) >> 8;
			if (++animFrame > steps)
			{
				animFrame = steps;
				animState = 1;
			}
			slideX = -width + distance - 1 * (steps - animFrame) * (steps - animFrame);
			return true;
		}

		case 1:
			slideX = centerX;
			// The chain caption (18) holds until effectTimer runs down. Captions 12 and 14 hold
			// until animState is changed elsewhere, and the others wait for a key.
			if (i == 18)
			{
				if (--effectTimer <= 1)
				{
					animState = 2;
					animFrame = 0;
				}
			} else
			if (i != 12 && i != 14 && (GameCanvas.isHeld(65536) || GameCanvas.isHeld(0x40020)))
			{
				animState = 2;
				animFrame = 0;
			}
			return true;

		case 2:
		{
			int distance = (width + 176) / 2;
			int steps = FixedMath.sqrt(distance / 1 << 8) >> 8;
			if (++animFrame > steps + 1)
			{
				animState = -1;
				if (i == 18)
				{
					effectTimer = 0;
				}
				return false;
			}
			slideX = centerX + 1 * animFrame * animFrame;
			return true;
		}
		}

		return false;
	}

	private void drawTimerBar(int i)
	{
		if ((modeFlags & 2) != 0)
		{
			return;
		}
		// Draws bar sprite i and blacks out everything below height, so the top height px of the
		// 106 px bar show; 120 s fill the bar.
		int seconds = (timeLeft * Assets.frameInterval) / 1000;
		int height = (seconds * 106) / 120;
		bufferGraphics.setColor(0);
		bufferGraphics.fillRect(uiPositions[4][0], uiPositions[4][1], 5, 106);
		spriteSheet.draw(bufferGraphics, i, uiPositions[4][0], uiPositions[4][1]);
		bufferGraphics.setColor(0);
		bufferGraphics.fillRect(uiPositions[4][0], uiPositions[4][1] + height, 5, 106 - height);
	}

	private void drawTimeGauge()
	{
		if ((modeFlags & 2) != 0)
		{
			return;
		}
		// Picks the bar sprite: 93 while frozen, 92 at 35 px or less, 91 otherwise. 35 px is 40 s,
		// since 40 × 106 / 120 = 35. A sprite change redraws the bar; a shrinking bar only blacks
		// out the part that went.
		int seconds = (timeLeft * Assets.frameInterval) / 1000;
		int height = (seconds * 106) / 120;
		if (pauseTimer > 0)
		{
			if (lastBarId != 93 || height > lastBarHeight)
			{
				drawTimerBar(93);
				lastBarId = 93;
				int limit = height;
				int x = uiPositions[4][0] + 2;
				int y = uiPositions[4][1] - 8;
				// Particles along the bar every 10 px mark a switch to the frozen or the low
				// sprite.
				for (int i = 0; i * 10 < limit; i++)
				{
					y += 10;
					spawnParticles(4, x, y);
				}
			}
		} else
		if (height <= 35 && lastBarId != 92)
		{
			lastBarId = 92;
			drawTimerBar(92);
			int limit = height - 10;
			int x = uiPositions[4][0] + 2;
			int y = uiPositions[4][1] - 8;
			for (int i = 0; i * 10 < limit; i++)
			{
				y += 10;
				spawnParticles(2, x, y);
			}
		} else
		if (height > 35 && lastBarId != 91)
		{
			lastBarId = 91;
			drawTimerBar(91);
		} else
		if (height > lastBarHeight)
		{
			drawTimerBar(lastBarId);
		}
		if (height != lastBarHeight)
		{
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(uiPositions[4][0], uiPositions[4][1] + height, 5, 106 - height);
		}
		lastBarHeight = height;
		// blinkFrame animates the burning tip that drawTimeBar draws, and stands still during a
		// freeze.
		if (pauseTimer <= 0)
		{
			blinkFrame = ++blinkFrame % 4;
		}
	}

	private void loadTips(int i)
	{
		// Tip i of the mode's table goes into a new text box that render shows on screen 6.
		Assets.playMusic(0);
		messageBox = new ScrollTextBox(0, 120, 160, -1, -16777216, -14671840, 0);
		messageBox.setText(tips[i]);
		messageBox.textOffset = 3;
	}

	private void drawScores()
	{
		// Paints the results into the buffer, one row every 40 px: stage score, best chain total,
		// number of chains and longest chain.
		spriteSheet.drawAligned(bufferGraphics, 107, 23, 40, 120, 20, 0, 6);
		spriteSheet.drawAligned(bufferGraphics, 108, 23, 80, 120, 20, 0, 6);
		spriteSheet.drawAligned(bufferGraphics, 109, 23, 120, 120, 20, 0, 6);
		spriteSheet.drawAligned(bufferGraphics, 110, 23, 160, 120, 20, 0, 6);
		Assets.drawText(bufferGraphics, fontSheet, '0', 1, String.valueOf(roundScore), 20, 40, 117, 20, 10);
		Assets.drawText(bufferGraphics, fontSheet, '0', 1, String.valueOf(bestChain), 20, 80, 117, 20, 10);
		Assets.drawText(bufferGraphics, fontSheet, '0', 1, String.valueOf(clearCount), 20, 120, 117, 20, 10);
		Assets.drawText(bufferGraphics, fontSheet, '0', 1, String.valueOf(bestCombo), 20, 160, 117, 20, 10);
	}

	private void spawnBonus()
	{
		// Turns part of pendingBonus into a flying score item: 5 units into type 2, else 2 into
		// type 1, else 1 into type 0, worth 25, 10 or 5 points when they land. Every unit is thus
		// worth 5 points. Nothing happens when pendingBonus is 0.
		effectTmp = new int[7];
		if (pendingBonus >= 5)
		{
			pendingBonus -= 5;
			effectTmp[0] = 2;
		} else
		if (pendingBonus >= 2)
		{
			pendingBonus -= 2;
			effectTmp[0] = 1;
		} else
		if (pendingBonus >= 1)
		{
			pendingBonus--;
			effectTmp[0] = 0;
		} else
		{
			return;
		}
		effectTmp[6] = 0;
		effectTmp[2] = uiPositions[1][0];
		effectTmp[1] = uiPositions[1][1];
		effectTmp[3] = 0;
		effectTmp[4] = uiPositions[0][0];
		effectTmp[5] = uiPositions[0][1];
		effects.addElement(effectTmp);
	}

	private static void saveProgress()
	{
		// Stores the final score in slot 7 and passes it to NameEntryScreen with mode-specific
		// arguments, then opens GameCanvas screen 4. Afterwards it zeroes slot 2 (timed level) or
		// 390 (match-count score) and writes the save.
		int i = 0;
		int j = 0;
		GameCanvas.writeInt(7, score);
		if ((modeFlags & 1) != 0)
		{
			i = 8;
			j = 0;
		} else
		if ((modeFlags & 2) != 0)
		{
			i = 13;
			j = 5;
		}
		NameEntryScreen.findInsertPosition(false, 2, 5, i, j, 7, true);
		GameCanvas.openScreen(4);
		if ((modeFlags & 1) != 0)
		{
			GameCanvas.writeInt(2, 0);
		} else
		if ((modeFlags & 2) != 0)
		{
			GameCanvas.writeInt(390, 0);
		}
		GameCanvas.writeSaveData();
	}

	private void saveState()
	{
		// Timed layout: 2 level, 28–36 firework levels, 48–101 types, 158–211 rotations, 268–321
		// items, 378–387 counters. Match-count layout: 388 level, 38–46, 103–156, 213–266, 323–376
		// and 389–394. The two layouts do not overlap. Types are saved with their state part,
		// which pieceTypeFor and refreshLinks ignore.
		if ((modeFlags & 1) != 0)
		{
			GameCanvas.writeInt(2, level);
			for (int i = 0; i < 9; i++)
			{
				GameCanvas.writeInt(28 + i, columnItems[i][0]);
			}

			GameCanvas.writeInt(378, score);
			GameCanvas.writeInt(379, timeLeft);
			GameCanvas.writeInt(380, pendingBonus);
			GameCanvas.writeInt(382, matchesLeft);
			for (int i = 0; i < 9; i++)
			{
				for (int j = 0; j < 6; j++)
				{
					GameCanvas.writeInt(48 + i * 6 + j, cellType[i][j]);
					GameCanvas.writeInt(158 + i * 6 + j, cellRotation[i][j]);
					GameCanvas.writeInt(268 + i * 6 + j, cellBonus[i][j]);
				}

			}

			// cells burnt during an unfinished step are saved as they were before
			if (removedItems.size() > 0)
			{
				for (int i = 0; i < removedItems.size(); i++)
				{
					tempItem = new int[4];
					tempItem = (int[])removedItems.elementAt(i);
					int row = tempItem[0];
					int col = tempItem[1];
					GameCanvas.writeInt(48 + row * 6 + col, tempItem[2]);
					GameCanvas.writeInt(158 + row * 6 + col, tempItem[3]);
				}

			}
			GameCanvas.writeInt(381, pendingItems);
			GameCanvas.writeInt(383, stageState);
			GameCanvas.writeInt(384, roundScore);
			GameCanvas.writeInt(385, bestChain);
			GameCanvas.writeInt(386, clearCount);
			GameCanvas.writeInt(387, bestCombo);
		} else
		if ((modeFlags & 2) != 0)
		{
			GameCanvas.writeInt(388, level);
			for (int i = 0; i < 9; i++)
			{
				GameCanvas.writeInt(38 + i, columnItems[i][0]);
			}

			GameCanvas.writeInt(390, score);
			GameCanvas.writeInt(391, skillPoints);
			GameCanvas.writeInt(389, lineCount);
			for (int i = 0; i < 9; i++)
			{
				for (int j = 0; j < 6; j++)
				{
					GameCanvas.writeInt(103 + i * 6 + j, cellType[i][j]);
					GameCanvas.writeInt(213 + i * 6 + j, cellRotation[i][j]);
					GameCanvas.writeInt(323 + i * 6 + j, cellBonus[i][j]);
				}

			}

			if (removedItems.size() > 0)
			{
				for (int i = 0; i < removedItems.size(); i++)
				{
					tempItem = new int[4];
					tempItem = (int[])removedItems.elementAt(i);
					int row = tempItem[0];
					int col = tempItem[1];
					GameCanvas.writeInt(103 + row * 6 + col, tempItem[2]);
					GameCanvas.writeInt(213 + row * 6 + col, tempItem[3]);
				}

			}
			GameCanvas.writeInt(392, extraCount);
			GameCanvas.writeInt(393, matchesLeft);
			GameCanvas.writeInt(394, stageState);
		}
		GameCanvas.writeSaveData();
	}

	private void loadState()
	{
		// Lit bits are zeroed and links are rebuilt from type and rotation, so startLevel's
		// refreshLinks recomputes every state.
		if ((modeFlags & 1) != 0)
		{
			score = GameCanvas.readInt(378);
			level = GameCanvas.readInt(2);
			for (int i = 0; i < 9; i++)
			{
				columnItems[i][0] = GameCanvas.readInt(28 + i);
			}

			timeLeft = GameCanvas.readInt(379);
			pendingBonus = GameCanvas.readInt(380);
			pendingItems = GameCanvas.readInt(381);
			matchesLeft = GameCanvas.readInt(382);
			for (int i = 0; i < 9; i++)
			{
				for (int j = 0; j < 6; j++)
				{
					cellType[i][j] = GameCanvas.readInt(48 + i * 6 + j);
					cellRotation[i][j] = GameCanvas.readInt(158 + i * 6 + j);
					cellBonus[i][j] = GameCanvas.readInt(268 + i * 6 + j);
					cellLinks[i][j] = pieceTypeFor(cellType[i][j], cellRotation[i][j]);
					cellLitLeft[i][j] = 0;
					cellLitRight[i][j] = 0;
				}

			}

			stageState = GameCanvas.readInt(383);
			roundScore = GameCanvas.readInt(384);
			bestChain = GameCanvas.readInt(385);
			clearCount = GameCanvas.readInt(386);
			bestCombo = GameCanvas.readInt(387);
		} else
		if ((modeFlags & 2) != 0)
		{
			score = GameCanvas.readInt(390);
			level = GameCanvas.readInt(388);
			for (int i = 0; i < 9; i++)
			{
				columnItems[i][0] = GameCanvas.readInt(38 + i);
			}

			skillPoints = GameCanvas.readInt(391);
			lineCount = GameCanvas.readInt(389);
			extraCount = GameCanvas.readInt(392);
			matchesLeft = GameCanvas.readInt(393);
			for (int i = 0; i < 9; i++)
			{
				for (int j = 0; j < 6; j++)
				{
					cellType[i][j] = GameCanvas.readInt(103 + i * 6 + j);
					cellRotation[i][j] = GameCanvas.readInt(213 + i * 6 + j);
					cellBonus[i][j] = GameCanvas.readInt(323 + i * 6 + j);
					cellLinks[i][j] = pieceTypeFor(cellType[i][j], cellRotation[i][j]);
					cellLitLeft[i][j] = 0;
					cellLitRight[i][j] = 0;
				}

			}

			stageState = GameCanvas.readInt(394);
		}
	}

	private void startFail()
	{
		// Sends every tile out through row 9, lower rows and left columns first, delayed (8 − row)
		// + col frames, and clears the squares in the buffer. It then fills the timer bar and
		// opens screen 4 with caption 10 just off the left edge. frameCounter −1 makes the square
		// filling in update start at 0.
		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 6; j++)
			{
				if (cellType[i][j] != -1)
				{
					cellTimers[i][j][1] = 0;
					cellTimers[i][j][2] = 1 * (8 - i) + 1 * j;
					cellTimers[i][j][3] = i;
					cellTimers[i][j][4] = 9;
					cellTimers[i][j][0] = 1;
				}
				spriteSheet.draw(bufferGraphics, (i + j) % 2 != 0 ? 43 : 42, 20 + j * 20, 20 + i * 20);
			}

		}

		boardState = 4;
		stageState = 1;
		drawTimerBar(91);
		setState(4);
		animFrame = -1;
		animState = 0;
		slideX = -fontSheet.getWidth(10);
		frameCounter = -1;
	}

	private void nextLevel()
	{
		// Timed mode starts the level with a full clock (one frame short of 120 s) and a quota of
		// 9 + level. Up to level 10 there is one more item to scatter (four more at level 10), and
		// bonusFlag makes the first item the newest type. The board is emptied. Both modes reset
		// the per-level statistics.
		level++;
		if ((modeFlags & 1) != 0)
		{
			timeLeft = 120000 / Assets.frameInterval - 1;
			matchesLeft = 9 + level;
			if (level <= 10)
			{
				pendingItems++;
				bonusFlag = true;
				if (level == 10)
				{
					pendingItems += 3;
				}
			}
			clearCells(0, 0, 9, 6);
			for (int i = 0; i < 9; i++)
			{
				for (int j = 0; j < 6; j++)
				{
					if ((modeFlags & 4) != 0)
					{
						cellBonus[i][j] = -1;
					}
				}

			}

		}
		stageState = 0;
		roundScore = 0;
		bestChain = 0;
		clearCount = 0;
		bestCombo = 0;
		chainTotal = 0;
		// In match-count mode the tiles stay in the arrays, and startLevel drops them in again.
		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 6; j++)
			{
				spriteSheet.draw(bufferGraphics, (i + j) % 2 != 0 ? 43 : 42, 20 + j * 20, 20 + i * 20);
			}

		}

	}

	private void drawHudAndReset(int i)
	{
		// Ends the game: tiles fall out together, one frame apart per column, starting at step 1.
		// Timed mode starts the pendingBonus-to-score transfers and zeroes its saved level, while
		// match-count mode zeroes its own. Screen 5 then shows caption 11.
		for (int row = 0; row < 9; row++)
		{
			for (int col = 0; col < 6; col++)
			{
				if (cellType[row][col] != -1)
				{
					cellTimers[row][col][1] = 1;
					cellTimers[row][col][2] = 0 * (8 - row) + 1 * col;
					cellTimers[row][col][3] = row;
					cellTimers[row][col][4] = 9;
					cellTimers[row][col][0] = 1;
				}
				spriteSheet.draw(bufferGraphics, (row + col) % 2 != 0 ? 43 : 42, 20 + col * 20, 20 + row * 20);
			}

		}

		boardState = 4;
		if ((i & 1) != 0)
		{
			spawnBonus();
			GameCanvas.writeInt(2, 0);
		} else
		if ((i & 2) != 0)
		{
			GameCanvas.writeInt(388, 0);
		}
		drawTimerBar(91);
		setState(5);
		animFrame = -1;
		animState = 0;
		slideX = -fontSheet.getWidth(11);
		frameCounter = -1;
	}

	private static void runGc()
	{
		System.gc();
	}

	private static void playJingle()
	{
		// Hands control to GameCanvas screen 2.
		GameCanvas.openScreen(2);
	}

	public final void render()
	{
		GameCanvas.clearScreen(-16777216);
		// The pause overlay replaces the whole picture.
		if (Assets.paused)
		{
			fontSheet.drawAligned(GameCanvas.graphics, 19, GameCanvas.offsetX + 1, GameCanvas.offsetY + 1, 174, 206, 0, 40);
			return;
		}
		switch (screen)
		{
		case 0:
			// When redrawFlag is set and the board is idle, repaints into the buffer each tile
			// whose reached sides (bit 1) differ from what was drawn (bit 2). It then stores the
			// current sides in bit 2 and clears bit 1, so the next refreshLinks can mark the cell
			// again. The cursor cell goes through redrawRegion.
			if (redrawFlag && boardState == 0)
			{
				for (int row = 0; row < 9; row++)
				{
					for (int col = 0; col < 6; col++)
					{
						if (cellType[row][col] == -1)
						{
							continue;
						}
						if (row == cursorRow && col == cursorCol)
						{
							redrawRegion(row, col, 1, 1);
							continue;
						}
						// Four cases need a repaint: both sides now but not drawn so; left only
						// now but drawn otherwise; right only now but drawn otherwise; neither now
						// but drawn lit. Unchanged cells only shift bit 1 into bit 2.
						if ((cellLitLeft[row][col] & 1) != 0 && (cellLitRight[row][col] & 1) != 0 && ((cellLitLeft[row][col] & 2) == 0 || (cellLitRight[row][col] & 2) == 0))
						{
							spriteSheet.draw(bufferGraphics, (row + col) % 2 != 0 ? 43 : 42, 20 + col * 20, 20 + row * 20);
							spriteSheet.drawTransformed(bufferGraphics, cellType[row][col], 20 + col * 20, 20 + row * 20, spriteForRotation(cellRotation[row][col]));
							cellLitLeft[row][col] = 2;
							cellLitRight[row][col] = 2;
							continue;
						}
						if ((cellLitLeft[row][col] & 1) != 0 && (cellLitRight[row][col] & 1) == 0 && ((cellLitLeft[row][col] & 2) == 0 || (cellLitRight[row][col] & 2) != 0))
						{
							spriteSheet.draw(bufferGraphics, (row + col) % 2 != 0 ? 43 : 42, 20 + col * 20, 20 + row * 20);
							spriteSheet.drawTransformed(bufferGraphics, cellType[row][col], 20 + col * 20, 20 + row * 20, spriteForRotation(cellRotation[row][col]));
							cellLitLeft[row][col] = 2;
							cellLitRight[row][col] = 0;
							continue;
						}
						if ((cellLitRight[row][col] & 1) != 0 && (cellLitLeft[row][col] & 1) == 0 && ((cellLitRight[row][col] & 2) == 0 || (cellLitLeft[row][col] & 2) != 0))
						{
							spriteSheet.draw(bufferGraphics, (row + col) % 2 != 0 ? 43 : 42, 20 + col * 20, 20 + row * 20);
							spriteSheet.drawTransformed(bufferGraphics, cellType[row][col], 20 + col * 20, 20 + row * 20, spriteForRotation(cellRotation[row][col]));
							cellLitLeft[row][col] = 0;
							cellLitRight[row][col] = 2;
							continue;
						}
						if ((cellLitRight[row][col] & 1) == 0 && (cellLitLeft[row][col] & 1) == 0 && ((cellLitLeft[row][col] & 2) != 0 || (cellLitRight[row][col] & 2) != 0))
						{
							spriteSheet.draw(bufferGraphics, (row + col) % 2 != 0 ? 43 : 42, 20 + col * 20, 20 + row * 20);
							spriteSheet.drawTransformed(bufferGraphics, cellType[row][col], 20 + col * 20, 20 + row * 20, spriteForRotation(cellRotation[row][col]));
							cellLitLeft[row][col] = 0;
							cellLitRight[row][col] = 0;
							continue;
						}
						cellLitLeft[row][col] = (cellLitLeft[row][col] & 1) << 1;
						cellLitRight[row][col] = (cellLitRight[row][col] & 1) << 1;
					}

				}

				redrawFlag = false;
			}
			GameCanvas.graphics.drawImage(buffer, GameCanvas.offsetX, GameCanvas.offsetY, 20);
			drawHud();
			// The turning tile is drawn live in state 4 over its cleared square, together with its
			// item icon.
			if (pendingMode != 0 && cellType[cursorRow][cursorCol] != -1)
			{
				spriteSheet.drawTransformed(GameCanvas.graphics, cellType[cursorRow][cursorCol], GameCanvas.offsetX + 20 + cursorCol * 20, GameCanvas.offsetY + 20 + cursorRow * 20, spriteForRotation(cellRotation[cursorRow][cursorCol]));
				if ((modeFlags & 4) != 0 && cellBonus[cursorRow][cursorCol] != -1)
				{
					spriteSheet.draw(GameCanvas.graphics, 47 + fontOffset(cellBonus[cursorRow][cursorCol]), GameCanvas.offsetX + 20 + cursorCol * 20, GameCanvas.offsetY + 20 + cursorRow * 20);
				}
			}
			// Countdown sprites slide in from x −17 at 3 px per frame and rest at x 3 from
			// stepCounter 7 on. They are drawn on each flagged row and cycle through sprites
			// 44–46.
			if (stepCounter >= 0 && stepCounter < 10)
			{
				for (int row = 0; row < 9; row++)
				{
					if (columnFlags[row] != 1)
					{
						continue;
					}
					int offset;
					if ((offset = stepCounter * 3 - 20) > 0)
					{
						offset = 0;
					}
					spriteSheet.draw(GameCanvas.graphics, 44 + stepCounter % 3, GameCanvas.offsetX + offset + 3, GameCanvas.offsetY + 20 + row * 20 - 6);
				}

			}
			if (stepCounter == 11)
			{
				for (int i = 0; i < movingItems.size(); i++)
				{
					moveTmp = new int[4];
					moveTmp = (int[])movingItems.elementAt(i);
					int row = moveTmp[0] / 2;
					int col = moveTmp[1] / 2;
					// Flames are drawn at half-cell positions: half-cell 3 is the middle of cell
					// 1, x = 20 − 8 + 20 + 10 = 42. The sprite is offset 8 px left and 9 px up.
					spriteSheet.draw(GameCanvas.graphics, moveTmp[3], GameCanvas.offsetX + 20 - 8 + col * 20 + moveTmp[1] % 2 * 10, GameCanvas.offsetY + 20 - 9 + row * 20 + moveTmp[0] % 2 * 10);
				}

			}
			// Settled play has its tiles in the buffer and only needs the item icons; during falls
			// and refills drawCellRegion draws the moving tiles.
			if (boardState != 2 && boardState != 3)
			{
				drawCellSprites();
			} else
			{
				drawCellRegion(0, 0, 9, 6);
			}
			drawTimeBar(true);
			drawFloats();
			drawExplosions();
			drawFlashes();
			drawColumnItems();
			drawPopups();
			drawEffects();
			drawCursor(cursorRow, cursorCol);
			fireworkParticles.draw(GameCanvas.graphics);
			sparkParticles.draw(GameCanvas.graphics);
			if (effectTimer > 0)
			{
				drawMessage(18);
			}
			drawFrame(false);
			break;

		case 1:
			GameCanvas.graphics.drawImage(buffer, GameCanvas.offsetX, GameCanvas.offsetY, 20);
			drawHud();
			drawTimeBar(false);
			// Ready screen: during the drop-in the cells are drawn falling, and timed mode shows
			// the level caption (12). Caption 14 follows once the board has settled.
			if (boardState == 1)
			{
				drawCellRegion(0, 0, 9, 6);
				if ((modeFlags & 1) != 0)
				{
					drawMessage(12);
				}
			} else
			{
				drawCellSprites();
				if ((modeFlags & 1) != 0)
				{
					drawMessage(12);
				}
				drawMessage(14);
			}
			drawColumnItems();
			drawPopups();
			drawFloats();
			fireworkParticles.draw(GameCanvas.graphics);
			sparkParticles.draw(GameCanvas.graphics);
			drawFrame(false);
			break;

		case 2:
			GameCanvas.graphics.setColor(-16777216);
			GameCanvas.graphics.fillRect(GameCanvas.offsetX, GameCanvas.offsetY, 176, 208);
			fontSheet.drawAligned(GameCanvas.graphics, 15, GameCanvas.offsetX + 1, GameCanvas.offsetY + 1, 174, 206, 0, 3);
			fontSheet.drawAligned(GameCanvas.graphics, 16, GameCanvas.offsetX + 1, GameCanvas.offsetY + 1, 174, 206, 0, 36);
			fontSheet.drawAligned(GameCanvas.graphics, 17, GameCanvas.offsetX + 1, GameCanvas.offsetY + 1, 174, 206, 0, 40);
			break;

		case 3:
		default:
			break;

		case 6:
			// The tip covers the board area, with the text box below a 20 px header.
			GameCanvas.graphics.drawImage(buffer, GameCanvas.offsetX, GameCanvas.offsetY, 20);
			GameCanvas.graphics.setColor(-14671840);
			GameCanvas.graphics.fillRect(GameCanvas.offsetX + 20, GameCanvas.offsetY + 20, 120, 20);
			messageBox.paint(GameCanvas.graphics, GameCanvas.offsetX + 20, GameCanvas.offsetY + 20 + 20);
			drawModeIcon();
			drawHud();
			drawColumnItems();
			drawPopups();
			drawFloats();
			fireworkParticles.draw(GameCanvas.graphics);
			sparkParticles.draw(GameCanvas.graphics);
			drawFrame(true);
			break;

		case 4:
		case 5:
			GameCanvas.graphics.drawImage(buffer, GameCanvas.offsetX, GameCanvas.offsetY, 20);
			if (boardState == 4 && screen == 4)
			{
				drawCellRegion(0, 0, 9, 6);
			}
			drawHud();
			drawColumnItems();
			drawPopups();
			drawEffects();
			drawFloats();
			fireworkParticles.draw(GameCanvas.graphics);
			sparkParticles.draw(GameCanvas.graphics);
			if (screen == 4)
			{
				drawMessage(10);
			} else
			if (screen == 5)
			{
				drawMessage(11);
			}
			drawFrame(true);
			break;
		}
	}

	private void redrawRegion(int row, int col, int rows, int cols)
	{
		// Repaints the non-empty tiles of a rectangle into the buffer with their state sprite. It
		// records in bit 2 what was drawn and clears bit 1, as in render's pass.
		for (int r = row; r < row + rows; r++)
		{
			for (int c = col; c < col + cols; c++)
			{
				if (cellType[r][c] == -1)
				{
					continue;
				}
				if ((cellLitLeft[r][c] & 1) != 0 && (cellLitRight[r][c] & 1) != 0)
				{
					cellLitLeft[r][c] = 2;
					cellLitRight[r][c] = 2;
				} else
				if ((cellLitLeft[r][c] & 1) != 0)
				{
					cellLitLeft[r][c] = 2;
					cellLitRight[r][c] = 0;
				} else
				if ((cellLitRight[r][c] & 1) != 0)
				{
					cellLitRight[r][c] = 2;
					cellLitLeft[r][c] = 0;
				} else
				{
					cellLitRight[r][c] = 0;
					cellLitLeft[r][c] = 0;
				}
				spriteSheet.draw(bufferGraphics, (r + c) % 2 != 0 ? 43 : 42, 20 + c * 20, 20 + r * 20);
				spriteSheet.drawTransformed(bufferGraphics, cellType[r][c], 20 + c * 20, 20 + r * 20, spriteForRotation(cellRotation[r][c]));
			}

		}

	}

	private void drawCellRegion(int rowStart, int colStart, int rowEnd, int colEnd)
	{
		// Draws falling tiles on screen, clipped to the 120 × 180 board, at y = 20 + start row ×
		// 20 + min(step², distance × 20). Landed tiles (−1) are already in the buffer, so only
		// their item icon is drawn, and not while clearingFlag is set.
		GameCanvas.graphics.setClip(GameCanvas.offsetX + 20, GameCanvas.offsetY + 20, 120, 180);
		for (int row = rowStart; row < rowEnd; row++)
		{
			for (int col = colStart; col < colEnd; col++)
			{
				if (cellType[row][col] == -1 || cellTimers[row][col][0] == 0)
				{
					continue;
				}
				if (cellTimers[row][col][0] == -1)
				{
					if ((screen == 1 || screen == 0) && (modeFlags & 4) != 0 && cellBonus[row][col] != -1 && (!clearingFlag || cellTimers[row][col][0] != -1))
					{
						spriteSheet.draw(GameCanvas.graphics, 47 + fontOffset(cellBonus[row][col]), GameCanvas.offsetX + 20 + col * 20, GameCanvas.offsetY + 20 + row * 20);
					}
					continue;
				}
				int fall;
				if ((fall = cellTimers[row][col][1] * cellTimers[row][col][1] * 1) > (cellTimers[row][col][4] - cellTimers[row][col][3]) * 20)
				{
					fall = (cellTimers[row][col][4] - cellTimers[row][col][3]) * 20;
				}
				// Tiles still waiting are hidden during drop-ins and refills, as they sit above
				// the board. During compaction (2) and exit (4) they must show, because the buffer
				// was cleared under them.
				if (fall == 0 && boardState != 2 && boardState != 4)
				{
					continue;
				}
				spriteSheet.drawTransformed(GameCanvas.graphics, cellType[row][col] % 5, GameCanvas.offsetX + 20 + col * 20, GameCanvas.offsetY + 20 + fall + cellTimers[row][col][3] * 20, spriteForRotation(cellRotation[row][col]));
				if ((modeFlags & 4) != 0 && cellBonus[row][col] != -1)
				{
					spriteSheet.draw(GameCanvas.graphics, 47 + fontOffset(cellBonus[row][col]), GameCanvas.offsetX + 20 + col * 20, GameCanvas.offsetY + 20 + fall + cellTimers[row][col][3] * 20);
				}
			}

		}

		GameCanvas.graphics.setClip(GameCanvas.offsetX, GameCanvas.offsetY, 176, 208);
	}

	private void drawEffects()
	{
		if (effects == null || effects.size() <= 0)
		{
			return;
		}
		// Effects move linearly from start to target over ten steps: at step 5, an item going from
		// x 20 to x 120 is at x 70. Points (type 11) are drawn as digits instead of an icon.
		for (int i = 0; i < effects.size(); i++)
		{
			effectTmp = new int[7];
			effectTmp = (int[])effects.elementAt(i);
			int startY = effectTmp[1];
			int startX = effectTmp[2];
			int step = effectTmp[3];
			int dy = effectTmp[5] - startY;
			int dx = effectTmp[4] - startX;
			if (effectTmp[0] != 11)
			{
				spriteSheet.draw(GameCanvas.graphics, 47 + fontOffset(effectTmp[0]), GameCanvas.offsetX + startX + (dx * step) / 10, GameCanvas.offsetY + startY + (dy * step) / 10);
				continue;
			}
			Assets.drawText(GameCanvas.graphics, digitSheet, '0', 1, String.valueOf(effectTmp[6]), GameCanvas.offsetX + startX + (dx * step) / 10, GameCanvas.offsetY + startY + (dy * step) / 10, 0, 20, 6);
		}

	}

	private void drawFloats()
	{
		if (scoreFloats != null && scoreFloats.size() > 0)
		{
			for (int i = 0; i < scoreFloats.size(); i++)
			{
				scoreFloatTmp = new int[3];
				scoreFloatTmp = (int[])scoreFloats.elementAt(i);
				int column = scoreFloatTmp[1];
				int step = scoreFloatTmp[2];
				spriteSheet.draw(GameCanvas.graphics, scoreFloatTmp[0], GameCanvas.offsetX + 150 + 5 * step, (GameCanvas.offsetY + 20 + column * 20) - 5 * step - 3);
			}

		}
	}

	private void drawExplosions()
	{
		if (explosions != null && explosions.size() > 0)
		{
			for (int i = 0; i < explosions.size(); i++)
			{
				explosionTmp = new int[3];
				explosionTmp = (int[])explosions.elementAt(i);
				int row = explosionTmp[0];
				int col = explosionTmp[1];
				int step = explosionTmp[2];
				// Frame 99 + step is drawn 10 px up and left of the cell's corner.
				spriteSheet.draw(GameCanvas.graphics, 99 + step, (GameCanvas.offsetX + 20 + col * 20) - 10, (GameCanvas.offsetY + 20 + row * 20) - 10);
			}

		}
	}

	private void drawFlashes()
	{
		if (flashes != null && flashes.size() > 0)
		{
			for (int i = 0; i < flashes.size(); i++)
			{
				flashTmp = new int[3];
				flashTmp = (int[])flashes.elementAt(i);
				int row = flashTmp[0];
				int col = flashTmp[1];
				int step = flashTmp[2];
				// Four beams run from the cell to the board edges: up row × 20 px, down (8 − row)
				// × 20, left col × 20 and right (5 − col) × 20. Their transform alternates each
				// frame.
				spriteSheet.drawAligned(GameCanvas.graphics, 106, GameCanvas.offsetX + 20 + col * 20, GameCanvas.offsetY + 20 + 0 + 10, 20, (row + 0) * 20, step % 2 == 0 ? 0 : 2, 36);
				spriteSheet.drawAligned(GameCanvas.graphics, 106, GameCanvas.offsetX + 20 + col * 20, GameCanvas.offsetY + 20 + (row + 1) * 20 - 10, 20, (9 - row - 1) * 20, step % 2 == 0 ? 1 : 3, 20);
				spriteSheet.drawAligned(GameCanvas.graphics, 106, GameCanvas.offsetX + 20 + 0 + 10, GameCanvas.offsetY + 20 + row * 20, (col + 0) * 20, 20, step % 2 == 0 ? 6 : 4, 24);
				spriteSheet.drawAligned(GameCanvas.graphics, 106, GameCanvas.offsetX + 20 + (col + 1) * 20 - 10, GameCanvas.offsetY + 20 + row * 20, (6 - col - 1) * 20, 20, step % 2 == 0 ? 5 : 7, 20);
			}

		}
	}

	private void drawCursor(int row, int col)
	{
		// The cursor cycles seven frames on frameCounter and is drawn 2 px out from the cell.
		spriteSheet.draw(GameCanvas.graphics, 29 + frameCounter % 7, (GameCanvas.offsetX + 20 + col * 20) - 2, (GameCanvas.offsetY + 20 + row * 20) - 2);
	}

	private void drawMessage(int i)
	{
		// Captions 12 and 14 stand still; 12 is drawn with caption 13 and the level number.
		// Caption 18 sits at two thirds of the height, with finalScore drawn in a box ending 5 px
		// left of it.
		if (animState == -1)
		{
			return;
		}
		if (i == 12)
		{
			fontSheet.draw(GameCanvas.graphics, i, GameCanvas.offsetX + 46, GameCanvas.offsetY + 40);
			fontSheet.draw(GameCanvas.graphics, 13, GameCanvas.offsetX + 108, GameCanvas.offsetY + 40);
			Assets.drawText(GameCanvas.graphics, fontSheet, '0', 1, String.valueOf(level), GameCanvas.offsetX, GameCanvas.offsetY + 40 + 4, 176, 18, 17);
		} else
		if (i == 14)
		{
			int y = (208 - fontSheet.getHeight(i)) >> 1;
			int x = (176 - fontSheet.getWidth(i)) >> 1;
			fontSheet.draw(GameCanvas.graphics, i, GameCanvas.offsetX + x, GameCanvas.offsetY + y);
		} else
		if (i == 18)
		{
			int y = ((208 - fontSheet.getHeight(i)) * 2) / 3;
			fontSheet.draw(GameCanvas.graphics, i, GameCanvas.offsetX + slideX, GameCanvas.offsetY + y);
			Assets.drawText(GameCanvas.graphics, fontSheet, '0', 1, String.valueOf(finalScore), GameCanvas.offsetX, GameCanvas.offsetY + y, slideX - 5, fontSheet.getHeight(i), 10);
		} else
		{
			int y = (208 - fontSheet.getHeight(i)) >> 1;
			fontSheet.draw(GameCanvas.graphics, i, GameCanvas.offsetX + slideX, GameCanvas.offsetY + y);
		}
	}

	private void drawTimeBar(boolean burning)
	{
		if ((modeFlags & 2) != 0)
		{
			return;
		}
		// The burning tip sits at the bar's end (lastBarHeight) unless the clock is frozen. At 40
		// s or less, an outline flashes every third frame.
		if (burning && pauseTimer == 0)
		{
			spriteSheet.draw(GameCanvas.graphics, 25 + blinkFrame, (GameCanvas.offsetX + uiPositions[4][0]) - 8 + 2, (GameCanvas.offsetY + uiPositions[4][1]) - 9 + lastBarHeight);
		}
		if (burning && (timeLeft * Assets.frameInterval) / 1000 <= 40 && frameCounter % 3 == 0)
		{
			GameCanvas.graphics.setColor(-8960);
			GameCanvas.graphics.drawRect(GameCanvas.offsetX + 165, GameCanvas.offsetY + 55, 8, 109);
		}
	}

	private void drawHud()
	{
		// Top row: pendingBonus (timed) or skill points (match-count), then matchesLeft and score.
		if ((modeFlags & 1) != 0)
		{
			Assets.drawText(GameCanvas.graphics, digitSheet, '0', 1, String.valueOf(pendingBonus), GameCanvas.offsetX + 21, GameCanvas.offsetY + 3, 26, 14, 10);
		} else
		if ((modeFlags & 2) != 0)
		{
			Assets.drawText(GameCanvas.graphics, digitSheet, '0', 1, String.valueOf(skillPoints), GameCanvas.offsetX + 21, GameCanvas.offsetY + 3, 26, 14, 10);
		}
		Assets.drawText(GameCanvas.graphics, digitSheet, '0', 1, String.valueOf(matchesLeft), GameCanvas.offsetX + 72, GameCanvas.offsetY + 3, 26, 14, 10);
		Assets.drawText(GameCanvas.graphics, digitSheet, '0', 1, String.valueOf(score), GameCanvas.offsetX + 123, GameCanvas.offsetY + 3, 45, 14, 10);
	}

	private static void drawFrame(boolean shake)
	{
		// With shake, the frame's height drops by frameCounter % 5, so it jitters by up to 4 px.
		if (shake)
		{
			GameCanvas.backgroundImages.drawAligned(GameCanvas.graphics, 0, GameCanvas.offsetX, GameCanvas.offsetY, 177, 207 - frameCounter % 5, 0, 36);
		} else
		{
			GameCanvas.backgroundImages.drawAligned(GameCanvas.graphics, 0, GameCanvas.offsetX, GameCanvas.offsetY, 177, 207, 0, 36);
		}
	}

	private void initSparks()
	{
		// Five colour sets of five shapes each, fading step by step. Set 0 is small shapes from
		// yellow to orange (green 255 down to 153) for flame trails. Sets 1–4 are larger shapes
		// fading from white toward magenta, red, green and blue, the other channels going from 255
		// down to 51.
		sparkColors = new ShapeList[5];
		sparkColors[0] = new ShapeList();
		for (int i = 0; i < 5; i++)
		{
			int green = 128 + (127 * (5 - i)) / 5;
			sparkColors[0].add(new int[] {
				4, Assets.rgb(255, green, 0), 1, 1, 0, 360
			});
		}

		sparkColors[1] = new ShapeList();
		for (int i = 0; i < 5; i++)
		{
			int level = 255 - (255 * i) / 5;
			sparkColors[1].add(new int[] {
				4, Assets.rgb(255, level, 255), 3, 3, 0, 360
			});
		}

		sparkColors[2] = new ShapeList();
		for (int i = 0; i < 5; i++)
		{
			int level = 255 - (255 * i) / 5;
			sparkColors[2].add(new int[] {
				4, Assets.rgb(255, level, level), 3, 3, 0, 360
			});
		}

		sparkColors[3] = new ShapeList();
		for (int i = 0; i < 5; i++)
		{
			int level = 255 - (255 * i) / 5;
			sparkColors[3].add(new int[] {
				4, Assets.rgb(level, 255, level), 3, 3, 0, 360
			});
		}

		sparkColors[4] = new ShapeList();
		for (int i = 0; i < 5; i++)
		{
			int level = 255 - (255 * i) / 5;
			sparkColors[4].add(new int[] {
				4, Assets.rgb(level, level, 255), 3, 3, 0, 360
			});
		}

		sparkParticles = new ParticleSystem();
		sparkParticles.init();
	}

	private void spawnParticles(int i, int x, int y)
	{
		// Three sparks from set i leave (x, y) 120° apart, starting from a random angle, each with
		// its own random speed. Positions are passed shifted left by 8 bits.
		int screenX = x + GameCanvas.offsetX;
		int screenY = y + GameCanvas.offsetY;
		int angle = Assets.nextRandom() % 360;
		for (int j = 0; j < 3; j++)
		{
			int speed = Assets.nextRandom() % 600;
			Particle particle = new Particle();
			particle.setPosition(screenX << 8, screenY << 8);
			particle.shapes = sparkColors[i];
			particle.setMotion(angle + (360 * j) / 3, speed, 0, 5, 0, 4);
			particle.start();
			sparkParticles.add(particle);
		}

	}

	private void initFireworks()
	{
		fireworkShapes = new ShapeList[6];
		// Six colours, in order red, green, blue, yellow, magenta and cyan, with 50 shapes each.
		// The low channels rise 0–45 over steps 0–9, hold at 50 for steps 10–22 and fall to 5 by
		// step 35. After that the high channel fades from 255 to 7 at step 49.
		for (int i = 0; i < fireworkShapes.length; i++)
		{
			fireworkShapes[i] = new ShapeList();
			for (int step = 0; step < 50; step++)
			{
				int red = 0;
				int green = 0;
				int blue = 0;
				int low;
				int high;
				if (step < 10)
				{
					low = step * 50 / 10;
					high = 255;
				} else
				if (step < 23)
				{
					low = 50;
					high = 255;
				} else
				if (step < 36)
				{
					low = 50 - (step - 10 - 13) * 50 * 3 / 40;
					high = 255;
				} else
				{
					low = 0;
					high = 255 - (step - 10 - 26) * 255 * 3 / 40;
				}
				switch (i)
				{
				case 0:
					red = high;
					green = low;
					blue = low;
					break;

				case 1:
					red = low;
					green = high;
					blue = low;
					break;

				case 2:
					red = low;
					green = low;
					blue = high;
					break;

				case 3:
					red = high;
					green = high;
					blue = low;
					break;

				case 4:
					red = high;
					green = low;
					blue = high;
					break;

				case 5:
					red = low;
					green = high;
					blue = high;
					break;

				default:
					break;
				}
				fireworkShapes[i].add(new int[] {
					4, Assets.rgb(red, green, blue), 3, 3, 0, 360
				});
			}
		}

		fireworkParticles = new ParticleSystem();
		fireworkParticles.init();
	}

	private static short[] getPattern(int i)
	{
		// Patterns 0–4; any other value gets E, the largest.
		switch (i)
		{
		case 0:
			return patternA;

		case 1:
			return patternB;

		case 2:
			return patternC;

		case 3:
			return patternD;

		case 4:
			return patternE;

		default:
			return patternE;
		}
	}

	// Pattern holds (angle, speed) pairs of the burst
	private void launchFirework(short[] pattern)
	{
		// Each (angle, speed) pair becomes one particle. All particles of a burst share one random
		// colour, one launch speed of 5 plus a random value % 15, and one random x across the
		// board at the bottom of the screen. The first setMotion call is the upward launch at 270,
		// the second the burst with the pair's speed shifted 2 bits.
		int speed = 5 + Assets.nextRandom() % 15;
		int color = Assets.nextRandom() % 6;
		int x = GameCanvas.offsetX + 20 + Assets.nextRandom() % 120;
		for (int i = 0; i < pattern.length / 2; i++)
		{
			Particle particle = new Particle();
			particle.setPosition(x << 8, (GameCanvas.offsetY + 208) << 8);
			particle.shapes = fireworkShapes[color];
			particle.setMotion(270, speed << 8, 0, 10, 0, 9);
			particle.setMotion(pattern[i * 2], pattern[i * 2 + 1] << 2, -200, 20, 0, 49);
			particle.start();
			fireworkParticles.add(particle);
		}
	}

	private void drawCellSprites()
	{
		// Item icons for settled cells, whose tiles are already in the buffer.
		for (int row = 0; row < 9; row++)
		{
			for (int col = 0; col < 6; col++)
			{
				if (cellBonus[row][col] != -1)
				{
					spriteSheet.draw(GameCanvas.graphics, 47 + fontOffset(cellBonus[row][col]), GameCanvas.offsetX + 20 + col * 20, GameCanvas.offsetY + 20 + row * 20);
				}
			}
		}
	}

	private void drawModeIcon()
	{
		// In timed mode, shows on the tip screen what a level adds: the icon of the new itemTypes
		// entry. That is type 0 at level 2, 6 at 3, 3 at 4, 7 at 6, 4 at 7, 5 at 8, 9 at 9 and 10
		// at 10. At level 5 it shows tile sprite 4 instead, the single-opening tile that
		// randomTileType allows from that level on.
		if ((modeFlags & 2) != 0)
		{
			return;
		}
		int x = GameCanvas.offsetX + 20 + 50;
		int y = GameCanvas.offsetY + 20 + 0;
		switch (level)
		{
		case 0:
		default:
			break;

		case 4:
			spriteSheet.draw(GameCanvas.graphics, 59 + styleIndex, x, y);
			break;

		case 7:
			spriteSheet.draw(GameCanvas.graphics, 63 + styleIndex, x, y);
			break;

		case 8:
			spriteSheet.draw(GameCanvas.graphics, 67 + styleIndex, x, y);
			break;

		case 3:
			spriteSheet.draw(GameCanvas.graphics, 71 + styleIndex, x, y);
			break;

		case 6:
			spriteSheet.draw(GameCanvas.graphics, 75 + styleIndex, x, y);
			break;

		case 5:
			spriteSheet.draw(GameCanvas.graphics, 4, x, y);
			break;

		case 9:
			spriteSheet.draw(GameCanvas.graphics, 83 + styleIndex, x, y);
			break;

		case 10:
			spriteSheet.draw(GameCanvas.graphics, 87 + styleIndex, x, y);
			break;

		case 2:
			spriteSheet.draw(GameCanvas.graphics, 47 + styleIndex, x, y);
			break;
		}
	}

	/**
	 * Static fields keep their values from one SmokeFlowerCanvas to the next. Only what prepare,
	 * startLevel and loadState set is fresh for a new game.
	 */
	public static int frameCounter = 0;
	/**
	 * Alternates 0 and 1 per updateMoving call: 0 moves the flames, 1 burns and branches.
	 */
	private static int moveToggle = 0;
	/**
	 * Frames the chain caption holds; set to 10 at each chain step.
	 */
	private static int effectTimer = 0;
	/**
	 * Current level, read from the save and counted from 1 for the tip tables.
	 */
	private static int level;
	/**
	 * Frames left on the clock, at 1000 / frameInterval per second and at most 120 s.
	 */
	private static int timeLeft;
	/**
	 * Match-count budget: one per player ignition, 3 for a board refresh, 2 per upgrade. Reaching
	 * 0 with the board idle ends the game.
	 */
	private static int skillPoints;
	/**
	 * Timed mode: fireworks still to light this level. Match-count mode: fireworks lit so far.
	 */
	private static int matchesLeft;
	private static int score;
	/**
	 * Timed-mode units from items 0–2, spent 5 per firework upgrade and worth 5 points each at the
	 * end.
	 */
	private static int pendingBonus;
	private static int modeFlags;
	/**
	 * Frames the clock stays frozen.
	 */
	private static int pauseTimer;
	/**
	 * Ignitions in the current chain: 1 after a player ignition, + 1 per refill that forms a path,
	 * 0 once a burn lights nothing.
	 */
	private static int chainCount;
	private static int finalScore;
	/**
	 * Match-count ignitions this level.
	 */
	private static int lineCount;
	/**
	 * What led to the coming ignition: 0 nothing, 1 a player turn, 2 a new board or a refill.
	 */
	private static int phase;
	/**
	 * Match-count type-8 items waiting to be scattered.
	 */
	private static int extraCount;
	/**
	 * Timed-mode items waiting to be scattered.
	 */
	private static int pendingItems;
	/**
	 * 0 makes startLevel drop in a fresh board; 1 means the saved board is resumed as it stands.
	 */
	private static int stageState;
	/**
	 * Per-level statistics shown by drawScores and reset in nextLevel.
	 */
	private static int roundScore;
	private static int bestChain;
	private static int clearCount;
	private static int bestCombo;
	/**
	 * Fireworks lit so far in the current chain.
	 */
	private static int chainTotal;
	private static int animFrame;
	private static int slideX;
	/**
	 * Caption phase: 0 sliding in, 1 holding, 2 sliding out, −1 none.
	 */
	private static int animState;
	private static int[] columnState;
	/**
	 * Rows whose firework is sliding in; updateColumns returns at once while this is 0.
	 */
	private static int fallingCount;
	/**
	 * Height in px and sprite of the gauge as last drawn, so drawTimeGauge repaints only on a
	 * change.
	 */
	private static int lastBarHeight;
	private static int lastBarId;
	private static int blinkFrame;
	private static int styleIndex;
	private static boolean[] columnDone;
	/**
	 * 0 play, 1 ready, 2 prompt, 3 leave, 4 and 5 the end screens, 6 tip.
	 */
	private int screen = 1;
	private int prevScreen = -1;
	/**
	 * 0 settled, 1 drop-in, 2 columns falling after a burn, 3 refill falling, 4 tiles leaving at
	 * the end.
	 */
	private int boardState = 0;
	/**
	 * −1 idle, 0–10 ignition countdown, 11 flames burning.
	 */
	private int stepCounter = -1;
	/**
	 * Flames, each {row, col} in half cells, a direction (0 down, 1 right, 2 up, 3 left) and a
	 * sprite frame.
	 */
	private Vector movingItems;
	private Vector scoreFloats;
	private Vector effects;
	private Vector explosions;
	private Vector flashes;
	/**
	 * Cells burnt in the current burn, with their type and rotation from before, so that saveState
	 * can restore them.
	 */
	private Vector removedItems;
	private Vector popups;
	private ParticleSystem fireworkParticles;
	private ParticleSystem sparkParticles;
	private ScrollTextBox messageBox;
	private String[] tips;
	private Image buffer;
	private Graphics bufferGraphics;
	private ImageList spriteSheet;
	private ImageList fontSheet;
	private ImageList digitSheet;
	private ImageList boardSheet;
	private ShapeList[] fireworkShapes;
	private ShapeList[] sparkColors;
	/**
	 * Rotation stage: 0 none, 1–2 normal, 11–12 during a burn.
	 */
	private static int pendingMode = 0;
	private static int cursorRow;
	private static int cursorCol;
	/**
	 * Asks render's repaint pass on screen 0 to update tile images after lit states change.
	 */
	private static boolean redrawFlag = false;
	/**
	 * Makes the next pickItem return the newest pool entry.
	 */
	private static boolean bonusFlag = false;
	/**
	 * Set while a whole-board refresh is falling out.
	 */
	private static boolean clearingFlag;
	private int[] tempItem;
	/**
	 * Per-column scratch for dropColumns: plain type, rotation and old row of each kept tile.
	 */
	private int[][][] cellInfo;
	private int[][] cellLinks;
	/**
	 * −1 for empty, else type 0–4 + 5 × state, where state is 0 plain, 1 reached from the left, 2
	 * from the right, 3 crossing, 4 turning. The value is also the tile's sprite index.
	 */
	private int[][] cellType;
	private int[][] cellRotation;
	/**
	 * Bit 1: reached from that side in the latest refreshLinks. Bit
	 * 2: drawn that way in the buffer, also set while a flame burns the cell.
	 */
	private int[][] cellLitLeft;
	/**
	 * Same bits as cellLitLeft, for the right edge.
	 */
	private int[][] cellLitRight;
	/**
	 * Per row: [0] firework level 0–4; [1] 0, 1 when lit in this burn, or 2 while an upgrade is on
	 * its way.
	 */
	private int[][] columnItems;
	/**
	 * Rows that get a countdown sprite drawn before ignition.
	 */
	private int[] columnFlags;
	private int[] scoreFloatTmp;
	/**
	 * Item type per cell, −1 for none.
	 */
	private int[][] cellBonus;
	private int[] itemPool;
	private int[] effectTmp;
	private int[] explosionTmp;
	private int[] flashTmp;
	private int[] popupTmp;
	private int[] columnFalling;
	/**
	 * Per cell: [0] 1 falling, −1 landed, 0 inactive; [1] fall step; [2] delay in frames; [3]
	 * start row; [4] target row.
	 */
	private int[][][] cellTimers;
	private int[] emptyCount;
	private int[] moveTmp;
	/**
	 * Burst patterns for launchFirework, giving 8, 8, 12, 10 and 24 particles.
	 */
	public static final short patternA[] =
	{
		270, 192, 225, 181, 315, 181, 180, 192, 0, 192, 
		135, 181, 45, 181, 90, 192
	};
	public static final short patternB[] =
	{
		270, 256, 270, 128, 180, 256, 180, 128, 0, 128, 
		0, 256, 90, 128, 90, 256
	};
	public static final short patternC[] =
	{
		270, 192, 225, 181, 270, 128, 315, 181, 180, 192, 
		180, 128, 0, 128, 0, 192, 135, 181, 90, 128, 
		45, 181, 90, 192
	};
	public static final short patternD[] =
	{
		270, 384, 225, 181, 315, 181, 189, 389, 351, 389, 
		146, 231, 34, 231, 90, 256, 124, 462, 56, 462
	};
	public static final short patternE[] =
	{
		261, 389, 270, 384, 231, 410, 248, 345, 281, 326, 
		301, 373, 219, 410, 315, 362, 202, 345, 333, 286, 
		189, 389, 349, 326, 180, 384, 0, 320, 169, 326, 
		14, 264, 149, 373, 37, 320, 135, 362, 117, 286, 
		76, 264, 53, 320, 101, 326, 90, 320
	};
	/**
	 * Timed-mode tip for each of levels 1–10, index level − 1, shown on screen 6.
	 */
	public static final String levelModeTips[] =
	{
		"\u63095\u952e\u65cb\u8f6c\u5bfc\u7ebf\uff0c\u4ece\u5de6\u81f3\u53f3\u5c06\u5bfc\u7ebf\u6bb5\u8fde\u63a5\u5230\u53f3\u4fa7\u7684\u70df\u82b1\u5373\u53ef\u70b9\u71c3\u5bfc\u7ebf\u3002\u70df\u82b1\u53f3\u4fa7\u7684\u5bfc\u7ebf\u4f1a\u968f\u65f6\u95f4\u9010\u6e10\u71c3\u70e7\uff0c\u71c3\u5c3d\u540e\u6e38\u620f\u7ed3\u675f\u3002\u5c4f\u5e55\u4e0a\u65b9\u4e2d\u95f4\u7684\u6570\u5b57\u4e3a\u672c\u5173\u9700\u8981\u71c3\u653e\u70df\u82b1\u7684\u4e2a\u6570\u3002", 
		"\u540c\u65f6\u70b9\u71c3\u4e09\u652f\u6216\u66f4\u591a\u7684\u70df\u82b1\u4f1a\u6389\u843d\u968f\u673a\u7684\u9053\u5177\u3002\u4e0b\u4e00\u6b21\u706b\u7130\u71c3\u70e7\u5230\u6b64\u9053\u5177\u65f6\u5c06\u6fc0\u6d3b\u9053\u5177\u3002\u7b2c\u4e00\u4e2a\u51fa\u73b0\u7684\u9053\u5177\uff1a\u91d1\u5e01\u3002\u6536\u96c65\u4e2a\u91d1\u5e01\u5c31\u53ef\u4ee5\u5347\u7ea7\u70df\u82b1\uff0c\u4ece\u800c\u83b7\u5f97\u66f4\u591a\u7684\u5206\u6570.\u91d1\u5e01\u6570\u76ee\u4f1a\u663e\u793a\u5728\u5c4f\u5e55\u5de6\u4e0a\u65b9\u3002", 
		"\u65b0\u589e\u9053\u5177\uff1a\u73a9\u5177\u65f6\u949f\u3002\u53ef\u4ee5\u83b7\u5f97\u989d\u5916\u7684\u6e38\u620f\u65f6\u95f4\u3002\u4f46\u662f\u4e0d\u4f1a\u8d85\u8fc7\u672c\u5173\u521d\u59cb\u65f6\u95f4\u3002", 
		"\u65b0\u589e\u9053\u5177\uff1a\u5f3a\u529b\u7206\u7af9\u3002\u5f15\u71c3\u540e\u5c06\u70b8\u6389\u8be5\u9053\u5177\u5468\u56f43x3\u7684\u533a\u57df\u3002\u7075\u6d3b\u7684\u8fd0\u7528\u6b64\u9053\u5177\u53ef\u4ee5\u9664\u53bb\u4e00\u4e9b\u4e0d\u9700\u8981\u7684\u5bfc\u7ebf\u548c\u9053\u5177\u3002", 
		"\u65b0\u589e\u5bfc\u7ebf\uff1a\u7ed3\u70b9\u5bfc\u7ebf\u3002\u65b0\u7684\u5e76\u4e14\u9ebb\u70e6\u7684\u5bfc\u7ebf\u3002\u6709\u65f6\u5019\u9700\u8981\u6e05\u9664\u5b83\u624d\u80fd\u4fdd\u8bc1\u7ebf\u8def\u7545\u901a\u3002", 
		"\u65b0\u589e\u9053\u5177\uff1a\u5bd2\u51b0\u4e4b\u971c\u3002\u51bb\u4f4f\u71c3\u70e7\u65f6\u95f4\u7684\u5bfc\u7ebf\uff0c\u4ece\u800c\u8ba9\u4f60\u6709\u673a\u4f1a\u6b7b\u91cc\u9003\u751f\u3002", 
		"\u65b0\u589e\u9053\u5177\uff1a\u51b7\u51dd\u6db2\u3002\u5f53\u51b7\u51dd\u6db2\u9644\u7740\u5728\u71c3\u70e7\u7684\u5bfc\u7ebf\u4e0a\uff0c\u706b\u661f\u4f1a\u88ab\u6251\u706d\uff0c\u6db2\u4f53\u4e5f\u5c06\u6c14\u5316\u3002", 
		"\u65b0\u589e\u9053\u5177\uff1a\u5360\u535c\u516b\u5366\u3002\u4e3a\u4f60\u5c06\u5f97\u5230\u7684\u9053\u5177\u62bd\u652f\u7b7e\u5427\u3002\u5728\u4f60\u6fc0\u6d3b\u5b83\u4e4b\u524d\uff0c\u4f60\u65e0\u6cd5\u9884\u77e5\u80fd\u5f97\u5230\u4ec0\u4e48\u9053\u5177\u3002", 
		"\u65b0\u589e\u9053\u5177\uff1a\u5341\u5b57\u5ba1\u5224\u3002\u5f3a\u5927\u7684\u795e\u5723\u9b54\u6cd5\u4e3a\u4f60\u5212\u51fa\u4e00\u4e2a\u95ea\u7535\u5341\u5b57\u67b6\u3002\u95ea\u7535\u53ea\u80fd\u6e05\u9664\u975e\u8fde\u901a\u5bfc\u7ebf\u53ca\u9053\u5177\u3002", 
		"\u65b0\u589e\u9053\u5177\uff1a\u9f99\u5377\u98ce\u3002\u8fd9\u662f\u6bc1\u706d\u6027\u7684\u9053\u5177\uff0c\u6240\u6709\u7684\u9053\u5177\u90fd\u4f1a\u88ab\u5438\u8fdb\u53bb\uff01\u8bf7\u4e0d\u8981\u8f7b\u6613\u89e6\u53d1\u3002"
	};
	/**
	 * Match-count tips for levels 1–5.
	 */
	public static final String casualModeTips[] =
	{
		"\u63095\u952e\u65cb\u8f6c\u5bfc\u7ebf\uff0c\u4ece\u5de6\u81f3\u53f3\u5c06\u5bfc\u7ebf\u6bb5\u8fde\u63a5\u5230\u53f3\u4fa7\u7684\u70df\u82b1\u5373\u53ef\u70b9\u71c3\u5bfc\u7ebf\u3002\u5c4f\u5e55\u5de6\u4e0a\u65b9\u7684\u706b\u67f4\u6570\u91cf\u8868\u793a\u4f60\u53ef\u4ee5\u70b9\u71c3\u5bfc\u7ebf\u7684\u6b21\u6570\uff0c\u6570\u91cf\u4e3a0\u6e38\u620f\u7ed3\u675f\u3002\u60f3\u83b7\u5f97\u66f4\u591a\u7684\u706b\u67f4\u6570\u91cf\u9700\u8981\u81f3\u5c11\u540c\u65f6\u70b9\u71c32\u652f\u70df\u82b1\u3002\u63090\u952e\u5237\u65b0\u6240\u6709\u7684\u5bfc\u7ebf\uff0c\u540c\u65f6\u8981\u6d88\u80173\u6839\u5269\u4f59\u7684\u706b\u67f4\u3002\u63091\u952e\u5347\u7ea7\u70df\u82b1\uff0c\u540c\u65f6\u8981\u6d88\u80172\u6839\u5269\u4f59\u7684\u706b\u67f4\u3002", 
		"\u4f60\u7684\u70df\u82b1\u5df2\u7ecf\u5347\u7ea7\u52302\u7ea7\uff0c\u4f60\u53ef\u4ee5\u83b7\u5f97\u66f4\u591a\u7684\u5206\u6570\uff0c\u4f46\u662f\u60f3\u83b7\u5f97\u66f4\u591a\u7684\u706b\u67f4\u6570\u91cf\u9700\u8981\u81f3\u5c11\u540c\u65f6\u70b9\u71c33\u652f\u70df\u82b1\u3002", 
		"\u4f60\u7684\u70df\u82b1\u5df2\u7ecf\u5347\u7ea7\u52303\u7ea7\uff0c\u4f60\u53ef\u4ee5\u83b7\u5f97\u66f4\u591a\u7684\u5206\u6570\uff0c\u4f46\u662f\u60f3\u83b7\u5f97\u66f4\u591a\u7684\u706b\u67f4\u6570\u91cf\u9700\u8981\u81f3\u5c11\u540c\u65f6\u70b9\u71c34\u652f\u70df\u82b1\u3002", 
		"\u4f60\u7684\u70df\u82b1\u5df2\u7ecf\u5347\u7ea7\u52304\u7ea7\uff0c\u4f60\u53ef\u4ee5\u83b7\u5f97\u66f4\u591a\u7684\u5206\u6570\uff0c\u4f46\u662f\u60f3\u83b7\u5f97\u66f4\u591a\u7684\u706b\u67f4\u6570\u91cf\u9700\u8981\u81f3\u5c11\u540c\u65f6\u70b9\u71c35\u652f\u70df\u82b1\u3002", 
		"\u4f60\u7684\u70df\u82b1\u5df2\u7ecf\u5347\u7ea7\u5230\u6700\u9ad8\u7ea7\uff0c\u4f60\u53ef\u4ee5\u83b7\u5f97\u6700\u591a\u7684\u5206\u6570\uff0c\u4f46\u662f\u60f3\u83b7\u5f97\u66f4\u591a\u7684\u706b\u67f4\u6570\u91cf\u9700\u8981\u81f3\u5c11\u540c\u65f6\u70b9\u71c36\u652f\u70df\u82b1\u3002"
	};
	/**
	 * {x, y} of HUD targets: 0 score, 1 pendingBonus counter, 2 top of the firework column, 3
	 * skill counter, 4 top of the timer bar, 5 a further HUD panel.
	 */
	public static final int uiPositions[][] =
	{
		{ 109, 5 }, { 8, 5 }, { 139, 20 }, { 8, 4 }, { 167, 57 }, { 57, 5 }
	};
	/**
	 * Order in which timed-mode items unlock by level.
	 */
	public static final int itemTypes[] =
	{
		0, 1, 2, 6, 3, 7, 4, 5, 9, 10
	};
	/**
	 * Random items in match-count mode.
	 */
	public static final int bonusTypes[] =
	{
		3, 9, 5
	};
	/**
	 * Index 0 plays when a firework is lit, 1 on ignition, 2 when an item fires or lands.
	 */
	private static MusicPlayer sounds[] =
	{
		new MusicPlayer("/snd_launch.wav", "audio/x-wav", 1), new MusicPlayer("/snd_match.wav", "audio/x-wav", 1), new MusicPlayer("/snd_prop.wav", "audio/x-wav", 1)
	};
}
