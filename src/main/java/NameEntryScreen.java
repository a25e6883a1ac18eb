/*
 * Runs a two-mode screen selected by the static state field. In mode 0 the player builds a name of
 * up to 8 characters in the static text buffer, either by moving a cursor over a 7 by 4 letter
 * grid or by multi-tap on the numeric keys, and the right soft key hands it to MenuScreen. In mode
 * 1 it shows a saved profile with name, level, experience, sprite and six stat bars, and the soft
 * keys either delete the save and restart name entry or return to the menu. Key handlers only
 * change cursor, pending-letter and text state. drawScene reads that state each frame and also
 * commits a multi-tap letter once more than 500 ms have passed since the last digit.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class NameEntryScreen extends Scene implements GameConstants
{
	/**
	 * submitText clears this, so the next getInstance builds a fresh screen with the cursor at the
	 * top left and no pending letter.
	 */
	private static NameEntryScreen instance = null;
	/**
	 * 0 is name entry and 1 is the profile view. Because it is static, it outlives the instances
	 * that submitText discards.
	 */
	public static int state = 0;
	public String message = "";

	private int cursorCol = 0;
	private int cursorRow = 0;
	private final int textX = 30;
	private final int textY = 42;
	/**
	 * Origin of the cursor highlight. Cells are 19 px apart across and 15 px down, matching the
	 * label spacing in drawGrid.
	 */
	private final int gridX = 33;
	private final int gridY = 105;
	/**
	 * Static, so the typed name survives the instance reset in submitText. Only deletion and
	 * clearText shorten it.
	 */
	public static final StringBuffer text = new StringBuffer("");
	private final int maxLength = 8;

	/**
	 * Indexed by digit. Index 1 is empty, so key 1 enters nothing, and index 0 is never reached
	 * because only keys 1 to 9 are handled.
	 */
	private static final String[] keypadLabels = {" ", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
	/**
	 * Digit whose letter is still being cycled, or -1 when there is none. pendingIndex selects the
	 * letter within that digit's label.
	 */
	private int pendingKey = -1;
	private int pendingIndex = -1;
	private long lastKeyTime = Long.MIN_VALUE;
	/**
	 * Reused every frame to show the text plus any pending letter.
	 */
	public final StringBuffer displayBuffer = new StringBuffer();

	/**
	 * When false, the profile view draws the other frame variant and soft left no longer deletes
	 * the save.
	 */
	public static boolean yesEnabled = true;

	public static NameEntryScreen getInstance()
	{
		if (instance == null)
		{
			instance = new NameEntryScreen();
		}
		return instance;
	}

	private NameEntryScreen()
	{
		// Runs on each construction, so every rebuild after submitText repeats this load.
		GameAssets.loadPlayer(FightScreen.opponentFighter, -1);
	}

	public int getDuration()
	{
		return 0;
	}

	public ImageRegion getFrame()
	{
		return null;
	}

	public void onEnter()
	{
		if (state == 1)
		{
			MenuScreen.loadProgress();
		}
	}

	public void onExit()
	{
	}

	public void onKeyDown(final int keyCode, final int arg2)
	{
		if (state == 0)
		{
			// Negative codes move the grid cursor, enter the highlighted cell or delete the last
			// character. Any code then also reaches the multi-tap check below.
			switch (keyCode)
			{
				case -8:
				{
					if (text.length() > 0)
					{
						text.deleteCharAt(text.length() - 1);
					}
					break;
				}
				case -5:
				{
					applyCursorKey();
					break;
				}
				case -4:
				{
					// Column wraps from 6 to 0 and row from 3 to 0, and the opposite moves wrap
					// the other way, which keeps the cursor inside the 28 cells.
					if (cursorCol == 6)
					{
						cursorCol = 0;
					}
					else
					{
						++cursorCol;
					}
					break;
				}
				case -3:
				{
					if (cursorCol <= 0)
					{
						cursorCol = 6;
					}
					else
					{
						--cursorCol;
					}
					break;
				}
				case -2:
				{
					if (cursorRow == 3)
					{
						cursorRow = 0;
					}
					else
					{
						++cursorRow;
					}
					break;
				}
				case -1:
				{
					if (cursorRow <= 0)
					{
						cursorRow = 3;
					}
					else
					{
						--cursorRow;
					}
					break;
				}
			}
			// Multi-tap entry on the numeric keys '1'..'9'
			if (text.length() < maxLength && keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9)
			{
				// Another digit commits the pending letter and starts its own
				if (pendingKey != keyCode - Canvas.KEY_NUM0)
				{
					commitPendingKey();
				}
				// After the commit above, no letter is pending, so the new digit starts at its
				// label's first letter; pressing 3 shows D.
				if (pendingKey == -1)
				{
					final int index = keyCode - Canvas.KEY_NUM0;
					final int labelLength = keypadLabels[index].length();
					if (labelLength > 0)
					{
						pendingKey = index;
						pendingIndex = 0;
						if (labelLength == 1)
						{
							commitPendingKey();
						}
					}
					else
					{
						commitPendingKey();
					}
				}
				else
				{
					// The same digit again advances through its label and wraps. Pressing 7 five
					// times quickly gives P, Q, R, S, then P.
					final int labelLength2 = keypadLabels[keyCode - Canvas.KEY_NUM0].length();
					if (labelLength2 > 0)
					{
						if (pendingIndex == labelLength2 - 1)
						{
							pendingIndex = 0;
						}
						else
						{
							++pendingIndex;
						}
					}
				}
				// Restarts the 500 ms window that drawScene uses to auto-commit.
				lastKeyTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Appends the chosen letter only while the text is under 8 characters and otherwise drops it.
	 * The pending key is cleared either way.
	 */
	private void commitPendingKey()
	{
		if (pendingKey != -1)
		{
			if (text.length() < maxLength)
			{
				text.append(keypadLabels[pendingKey].charAt(pendingIndex));
			}
			pendingKey = -1;
		}
	}

	public void onSoftRightPressed()
	{
		if (state == 0)
		{
			submitText();
		}
		else
		{
			// Declining returns to the menu with item 3 selected and menu screen state 3.
			NameEntryScreen.yesEnabled = false;
			final MenuScreen menu = MenuScreen.getInstance();
			menu.setSelectedIndex(3);
			GameScreen.getInstance().setScene(menu);
			MenuScreen.screenState = 3;
		}
	}

	public void onSoftLeftPressed()
	{
		if (state == 1)
		{
			// Accepting deletes the save, empties the name and switches this screen into name
			// entry.
			if (NameEntryScreen.yesEnabled)
			{
				FightScreen.deleteSave();
				clearText();
				GameScreen.getInstance().setScene(getInstance());
				state = 0;
			}
		}
		else
		{
			applyCursorKey();
		}
	}

	private void applyCursorKey()
	{
		if (state == 0)
		{
			// The last grid cell acts as backspace
			if (cursorCol == 6 && cursorRow == 3)
			{
				if (text.length() > 0)
				{
					text.deleteCharAt(text.length() - 1);
				}
			}
			else if (text.length() < maxLength)
			{
				// The index is cursorCol + cursorRow * 7 into the 28-character grid. Column 2, row
				// 1 gives 9, which is J, and column 5, row 3 gives 26, a space.
				text.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ <".charAt(cursorCol + cursorRow * 7));
			}
		}
	}

	private void clearText()
	{
		text.setLength(0);
	}

	private void submitText()
	{
		// A letter still pending is part of the name
		commitPendingKey();
		// Assigns a reference to the static buffer, not a copy, so later edits or clearText on
		// text change what playerName holds.
		MenuScreen.playerName = text;
		final MenuScreen menu = MenuScreen.getInstance();
		GameScreen.getInstance().setScene(menu);
		MenuScreen.screenState = 5;
		MenuScreen.subMode = 0;
		// Forces the next getInstance to rebuild the screen. text is static, so it persists.
		instance = null;
	}

	public void drawGrid(final Graphics g)
	{
		// Widens the clip to the full screen for the outlines. drawScene restores the caller's
		// clip afterwards.
		g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
		g.setColor(0);
		// Name box outline is 142 px wide, centered, and spans y 38 to 56. The grid frame below it
		// runs from y 77 to 180.
		g.drawLine(GameConstants.halfWidth - 71, 38, GameConstants.halfWidth + 71, 38);
		g.drawLine(GameConstants.halfWidth - 71, 56, GameConstants.halfWidth + 71, 56);
		g.drawLine(GameConstants.halfWidth - 71, 38, GameConstants.halfWidth - 71, 56);
		g.drawLine(GameConstants.halfWidth + 71, 38, GameConstants.halfWidth + 71, 56);
		g.setColor(11948073);
		g.drawLine(GameConstants.halfWidth - 71 + 1, 77, GameConstants.halfWidth + 71 - 1, 77);
		g.setColor(0);
		g.drawLine(GameConstants.halfWidth - 71, 77, GameConstants.halfWidth - 71, 180);
		g.drawLine(GameConstants.halfWidth + 71, 77, GameConstants.halfWidth + 71, 180);
		g.drawLine(GameConstants.halfWidth - 71, 180, GameConstants.halfWidth + 71, 180);
		int charIndex = 0;
		for (int row = 0; row < 4; ++row)
		{
			for (int col = 0; col < 7; ++col)
			{
				// Labels follow the same col + row * 7 order as applyCursorKey, starting at (33,
				// 106).
				final String character = "ABCDEFGHIJKLMNOPQRSTUVWXYZ <".substring(charIndex, charIndex + 1);
				++charIndex;
				GraphicsUtil.drawAnchoredString(character, g, 33 + col * 19, 106 + row * 15, 5, 16777215);
			}
		}
		// The dash sits over the last cell, whose '<' label is drawn at (147, 151).
		GraphicsUtil.drawAnchoredString("-", g, 150, 151, 5, 16777215);
	}

	public final void drawScene(final Graphics g, final Rect clipRect)
	{
		switch (NameEntryScreen.state)
		{
			case 0:
			{
				ImageRegion.drawFrame(g, 37, 40, 1, clipRect);
				GraphicsUtil.drawMessage(StringTable.strings[36], g);
				drawGrid(g);
				GraphicsUtil.setClipRect(g, clipRect);
				if (message != null)
				{
					g.setFont(GameConstants.tinyFont);
					GraphicsUtil.drawAnchoredString(message, g, GameConstants.halfWidth, 29, 1, 16777215);
				}
				g.setFont(GameConstants.tinyBoldFont);
				// Auto-commit happens during painting, so a pending letter joins the text on the
				// first repaint after the 500 ms window.
				if (pendingKey != -1 && System.currentTimeMillis() - lastKeyTime > 500L)
				{
					commitPendingKey();
				}
				displayBuffer.setLength(0);
				displayBuffer.append(text);
				// The pending letter is shown after the text but is not yet part of it.
				if (pendingKey != -1)
				{
					displayBuffer.append(keypadLabels[pendingKey].charAt(pendingIndex));
				}
				GraphicsUtil.drawAnchoredString(displayBuffer.toString(), g, textX, textY, 0, 16777215);
				// For column 2, row 1 the center is (71, 118). The 13 by 14 box is drawn in black
				// one pixel down and right as a shadow, then in white.
				final int highlightX = gridX + cursorCol * 19;
				final int highlightY = gridY + cursorRow * 15 - 2;
				g.setColor(0);
				g.drawRoundRect(highlightX + 1 - 7, highlightY + 1 - 6, 13, 14, 4, 4);
				g.setColor(16777215);
				g.drawRoundRect(highlightX - 7, highlightY - 6, 13, 14, 4, 4);
				break;
			}
			case 1:
			{
				try
				{
					if (NameEntryScreen.yesEnabled)
					{
						ImageRegion.drawFrame(g, 38, 39, 1, clipRect);
					}
					else
					{
						ImageRegion.drawFrame(g, 38, 0, 1, clipRect);
					}
					GraphicsUtil.drawMessage(StringTable.strings[28], g);
					g.setFont(GameConstants.tinyBoldFont);
					final int charIndex = MenuScreen.selectedCharacter;
					// Clips to the selected character's width from regionBounds, centered, at the
					// strip's height. Only that width of the strip starting at drawX shows.
					g.setClip(GameConstants.halfWidth - (ImageRegion.regionBounds[charIndex][1] - ImageRegion.regionBounds[charIndex][0]) / 2, 40, ImageRegion.regionBounds[charIndex][1] - ImageRegion.regionBounds[charIndex][0], GameAssets.playerStrip[1]);
					final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
					// Index 0 holds the strip width and index 1 its height. Pixel data starts at
					// index 2, hence offset 2 and the width as scan length.
					final short[] playerStrip = GameAssets.playerStrip;
					final int pixelOffset = 2;
					final short scanLength = GameAssets.playerStrip[0];
					final int drawWidth = playerStrip[0];
					final int drawHeight = GameAssets.playerStrip[1];
					final int drawY = 40;
					final int drawX = GameConstants.halfWidth - (ImageRegion.regionBounds[charIndex][1] - ImageRegion.regionBounds[charIndex][0]) / 2;
					final byte manipulation = 0;
					// 4444 selects the Nokia DirectGraphics 16-bit ARGB 4-4-4-4 pixel format.
					directGraphics.drawPixels(playerStrip, true, pixelOffset, scanLength, drawX, drawY, drawWidth, drawHeight, manipulation, 4444);
					g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
					GraphicsUtil.drawAnchoredString(new StringBuffer().append("").append(MenuScreen.playerName).toString(), g, GameConstants.halfWidth, 30, 1, 16777215);
					GraphicsUtil.drawAnchoredString(StringTable.strings[53], g, 30, 55, 0, 16777215);
					GraphicsUtil.drawAnchoredString(new StringBuffer().append("").append(MenuScreen.playerLevel).toString(), g, 30, 70, 0, 16777215);
					GraphicsUtil.drawAnchoredString(StringTable.strings[54], g, GameConstants.screenWidth - 30 - GameConstants.tinyBoldFont.stringWidth(StringTable.strings[54]), 55, 0, 16777215);
					GraphicsUtil.drawAnchoredString(new StringBuffer().append("").append(MenuScreen.playerExperience).toString(), g, GameConstants.screenWidth - 30 - GameConstants.tinyBoldFont.stringWidth(StringTable.strings[54]), 70, 0, 16777215);
					int drawYPos = 110;
					final int progressMax = 80;
					// Each stat is scaled onto a bar of 0 to 80 with integer division. For
					// example, strengthStat 325 gives 175 * 80 / 350 = 40.
					final int power = (MenuScreen.strengthStat - 150) * progressMax / 350;
					// Speed 2 to 15, jump 3 to 20, weight 5 to 20 and luck 7 to 30 map onto 0 to
					// 80. For example, speedStat 15 gives 13 * 80 / 13 = 80.
					final int speed = (MenuScreen.speedStat - 2) * progressMax / 13;
					final int jump = (MenuScreen.jumpStat - 3) * progressMax / 17;
					final int weight = (MenuScreen.weightStat - 5) * progressMax / 15;
					// The negative divisor reverses the scale, so 20000 gives an empty bar and
					// 1000 a full one. 10500 gives -9500 * 80 / -19000 = 40.
					final int defense = (MenuScreen.defenseStat - 20000) * progressMax / -19000;
					final int luck = (MenuScreen.luckStat - 7) * progressMax / 23;
					final int drawXPos = 10;
					g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
					g.setFont(GameConstants.tinyFont);
					// Each label and bar pair sits 11 px below the previous one, starting at y
					// 110, with the clip reset before each label.
					GraphicsUtil.drawAnchoredString(StringTable.strings[47], g, drawXPos, drawYPos, 0, 16777215);
					MenuScreen.drawProgressBar(g, power, drawYPos);
					drawYPos += 11;
					g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
					GraphicsUtil.drawAnchoredString(StringTable.strings[48], g, drawXPos, drawYPos, 0, 16777215);
					MenuScreen.drawProgressBar(g, speed, drawYPos);
					drawYPos += 11;
					g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
					GraphicsUtil.drawAnchoredString(StringTable.strings[49], g, drawXPos, drawYPos, 0, 16777215);
					MenuScreen.drawProgressBar(g, jump, drawYPos);
					drawYPos += 11;
					g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
					GraphicsUtil.drawAnchoredString(StringTable.strings[50], g, drawXPos, drawYPos, 0, 16777215);
					MenuScreen.drawProgressBar(g, weight, drawYPos);
					drawYPos += 11;
					g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
					GraphicsUtil.drawAnchoredString(StringTable.strings[51], g, drawXPos, drawYPos, 0, 16777215);
					MenuScreen.drawProgressBar(g, defense, drawYPos);
					drawYPos += 11;
					g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
					GraphicsUtil.drawAnchoredString(StringTable.strings[52], g, drawXPos, drawYPos, 0, 16777215);
					MenuScreen.drawProgressBar(g, luck, drawYPos);
					drawYPos += 11;
				}
				catch (Exception ex)
				{
					// Any exception while drawing the profile is printed and swallowed, so
					// drawScene returns normally.
					ex.printStackTrace();
				}
				break;
			}
		}
	}
}
