/*
 * Drives the main menu with key presses and reads MenuScreen's statics and private fields to see
 * where each key led. Which items the menu visits depends on whether FightScreen holds a story
 * save, so any test that makes one deletes it again. Two cases work off-screen: one draws the
 * About screen into an image and samples its pixels, the other wraps a long text through a
 * Graphics that only records strings. The last case follows a sound played through SoundPlayer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the screens it opens, with a profile saved. */
public class MenuTest {

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		Game.newProfile("MENU");
	}

	private static int menuIndex() {
		// menuIndex is private to MenuScreen, so it is read by reflection.
		return (Integer) Game.get(MenuScreen.getInstance(), "menuIndex");
	}

	@Test
	public void mainMenuStepsThroughItsItemsAndSkipsContinueWithoutASave() throws Exception {
		// Without a save, Continue (item 0) is skipped: LEFT from item 1 wraps to item 7, RIGHT
		// comes back to 1, and F2 and F1 also step forward and back.
		FightScreen.deleteSave();
		Game.menu(1);
		Game.press(Game.LEFT);
		assertEquals(7, menuIndex());
		Game.press(Game.RIGHT);
		assertEquals(1, menuIndex());
		Game.press(Game.F2);
		assertEquals(2, menuIndex());
		Game.press(Game.F1);
		assertEquals(1, menuIndex());
		// With a save, item 0 can be reached from both sides: LEFT goes from 1 to 0 and from 0 to
		// 7, and RIGHT goes from 7 to 0.
		FightScreen.getInstance().saveStoryProgress();
		Game.press(Game.LEFT);
		assertEquals(0, menuIndex());
		Game.press(Game.LEFT);
		assertEquals(7, menuIndex());
		Game.press(Game.RIGHT);
		assertEquals(0, menuIndex());
		// Item 6 opens screen 2.
		Game.menu(6);
		Game.press(Game.FIRE);
		assertEquals(2, MenuScreen.screenState);
		FightScreen.deleteSave();
	}

	@Test
	public void newGameOffersStoryVersusAndTraining() throws Exception {
		Game.menu(1);
		// New game opens screen 5 at subMode 1; F1 returns to the menu, and after reopening it,
		// RIGHT then F2 reaches subMode 2.
		Game.press(Game.FIRE);
		assertEquals(5, MenuScreen.screenState);
		assertEquals(1, MenuScreen.subMode);
		Game.press(Game.F1);
		assertEquals(3, MenuScreen.screenState);
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT);
		Game.press(Game.F2);
		assertEquals(2, MenuScreen.subMode);
		// Two RIGHT presses and FIRE then start a fight in game mode 1 against opponent 2.
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertTrue(Game.scene() instanceof FightScreen);
		assertEquals(1, MenuScreen.gameMode);
		assertEquals(2, FightScreen.opponentFighter);
		assertEquals(FightScreen.STATE_INTRO, FightScreen.state);

		Game.menu(1);
		Game.press(Game.FIRE);
		// FIRE on the first choice starts the story: mode 0 against opponent 0.
		Game.press(Game.FIRE);
		assertTrue(Game.scene() instanceof FightScreen);
		assertEquals(0, MenuScreen.gameMode);
		assertEquals(0, FightScreen.opponentFighter);
	}

	@Test
	public void continueResumesTheStoryAtTheSavedOpponent() throws Exception {
		// The save is made at opponent 3 while the live value is 0, which shows that Continue
		// reads the save.
		FightScreen.opponentFighter = 3;
		FightScreen.getInstance().saveStoryProgress();
		FightScreen.opponentFighter = 0;
		Game.menu(0);
		Game.press(Game.FIRE);
		assertTrue(Game.scene() instanceof FightScreen);
		assertEquals(3, FightScreen.opponentFighter);
		assertEquals(FightScreen.STATE_INTRO, FightScreen.state);
		FightScreen.deleteSave();
	}

	@Test
	public void settingsChangeTheLineUnderTheCursorAndSurviveASaveAndLoad() throws Exception {
		Game.menu(2);
		Game.press(Game.FIRE);
		assertEquals(7, MenuScreen.screenState);
		Game.press(Game.UP);
		assertEquals(3, MenuScreen.cursorIndex);
		Game.press(Game.FIRE);
		assertFalse(SoundPlayer.isEnabled());
		// F2 on the next line sets difficulty 0; two lines further down, FIRE sets it to 2.
		Game.press(Game.DOWN);
		Game.press(Game.F2);
		assertEquals(0, MenuScreen.difficulty);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(2, MenuScreen.difficulty);
		// saveSettings, then changing both values, then loadSettings must bring back difficulty 2
		// with sound off.
		MenuScreen.getInstance().saveSettings();
		MenuScreen.difficulty = 1;
		SoundPlayer.setEnabled(true);
		MenuScreen.getInstance().loadSettings();
		assertEquals(2, MenuScreen.difficulty);
		assertFalse(SoundPlayer.isEnabled());
		// '*' turns sound back on from the settings screen.
		Game.press('*');
		assertTrue(SoundPlayer.isEnabled());
		Game.press(Game.F1);
		assertEquals(3, MenuScreen.screenState);
		assertEquals(2, menuIndex());
		// Difficulty goes back to 1 for the later tests.
		MenuScreen.difficulty = 1;
	}

	@Test
	public void helpTurnsItsSixPagesAndF1GoesBack() throws Exception {
		Game.menu(4);
		Game.press(Game.FIRE);
		assertEquals(4, MenuScreen.screenState);
		// UP on the first page stays on page 0, and six DOWN presses stop at page 5, the last of
		// six.
		Game.press(Game.UP);
		assertEquals(0, Game.get(MenuScreen.getInstance(), "textPage"));
		for (int i = 0; i < 6; i++) {
			Game.press(Game.DOWN);
		}
		assertEquals(5, Game.get(MenuScreen.getInstance(), "textPage"));
		assertNotNull(GameScreen.getInstance().getKeyName(GameConstants.keyCenter));
		Game.press(Game.F1);
		assertEquals(3, MenuScreen.screenState);
		assertEquals(4, menuIndex());
	}

	@Test
	public void aboutShowsTheBackdropWithItsBackCaption() throws Exception {
		Game.menu(6);
		Game.press(Game.FIRE);
		assertEquals(2, MenuScreen.screenState);
		final Image image = Image.createImage(GameConstants.screenWidth, GameConstants.screenHeight);
		// The screen is painted into an off-screen image so its pixels can be sampled: one near
		// the top-left corner and one 40 below the centre must each hold a fixed colour.
		Game.serially(() -> MenuScreen.getInstance().drawScene(image.getGraphics(), GameConstants.screenBounds));
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 1, 1, 1, 1);
		assertEquals(0x1C2340, pixel[0] & 0xFFFFFF);
		image.getRGB(pixel, 0, 1, GameConstants.halfWidth, GameConstants.halfHeight + 40, 1, 1);
		assertEquals(0x3A1E14, pixel[0] & 0xFFFFFF);
		int[] caption = new int[30 * 12];
		// A 30 × 12 area from x 2 just above the bottom edge, where drawFrame puts the left
		// caption, must contain the caption colour 0xFFFC00.
		image.getRGB(caption, 0, 30, 2, GameConstants.screenHeight - 13, 30, 12);
		boolean captionDrawn = false;
		for (int i = 0; i < caption.length; i++) {
			captionDrawn |= (caption[i] & 0xFFFFFF) == 0xFFFC00;
		}
		assertTrue(captionDrawn);
		Game.press(Game.F1);
		assertEquals(3, MenuScreen.screenState);
		assertEquals(6, menuIndex());
	}

	@Test
	public void wrappedTextKeepsEveryLetterAndEachLineWithinTheBox() {
		final List<String> drawn = new ArrayList<String>();
		// setFont and getFont keep the font so widths can be measured, drawString records each
		// string, and clip and colour calls are ignored.
		Graphics recorder = new Graphics() {
			private Font font;

			public void setFont(Font font) {
				this.font = font;
			}

			public Font getFont() {
				return font;
			}

			public void setClip(int x, int y, int width, int height) {
			}

			public void setColor(int color) {
			}

			public void drawString(String text, int x, int y, int anchor) {
				drawn.add(text);
			}
		};
		// The text begins with a long run without spaces, so the wrapping must break it inside a
		// word as well as at spaces.
		String text = ">paint3java.lang.StringIndexOutOfBoundsException: String index out of range: 3";
		GraphicsUtil.drawWrappedText(text, recorder, GameConstants.screenBounds);
		StringBuffer letters = new StringBuffer();
		// Each line is drawn twice, its shadow first.
		for (int i = 1; i < drawn.size(); i += 2) {
			letters.append(drawn.get(i));
			// Each line must fit the screen's width in tinyFont.
			assertTrue(GameConstants.tinyFont.stringWidth(drawn.get(i)) <= GameConstants.screenWidth);
		}
		// Spaces are removed on both sides, since wrapping may drop or keep them at breaks; every
		// other character must come out once and in order.
		assertEquals(text.replace(" ", ""), letters.toString().replace(" ", ""));
	}

	@Test
	public void soundsPlayThroughThePhonesSoundUnlessSoundIsOff() throws Exception {
		SoundPlayer.setEnabled(true);
		// With sound on and the last play time reset, RIGHT in the menu plays hitSound, whose
		// player becomes currentSound and is playing.
		SoundPlayer.lastPlayTime = 0;
		Game.menu(1);
		Game.press(Game.RIGHT);
		Object sound = Game.get(SoundPlayer.class, "currentSound");
		assertTrue(sound == Game.get(GameConstants.hitSound, "sound"));
		assertTrue((Boolean) Game.get(sound, "playing"));
		// '*' turns sound off, which drops currentSound and stops the player, so RIGHT then plays
		// nothing; a second '*' turns sound back on.
		Game.press('*');
		assertNull(Game.get(SoundPlayer.class, "currentSound"));
		assertFalse((Boolean) Game.get(sound, "playing"));
		Game.press(Game.RIGHT);
		assertNull(Game.get(SoundPlayer.class, "currentSound"));
		Game.press('*');
		assertTrue(SoundPlayer.isEnabled());
	}
}
