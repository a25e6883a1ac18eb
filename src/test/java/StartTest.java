/*
 * Plays a first session through the game's screens in order. NAME_ASCENDING runs the a_ to e_
 * methods in sequence, and each test starts from the static game state the previous one left, so
 * renaming or running one test alone breaks the chain.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A first session on a new phone: start, name entry, the new profile, then the profile screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
	}

	@Test
	public void a_firstRunShowsLogoThenLoadingThenNameEntry() {
		// The logo must stay for at least 3000 ms before loading and name entry follow.
		assertTrue(Game.logoMillis >= 3000);
		assertTrue(Game.loadingShown);
		assertTrue(Game.scene() instanceof NameEntryScreen);
		assertEquals(0, NameEntryScreen.state);
	}

	@Test
	public void b_nameEntryTakesGridMultiTapAndClearThenF1Submits() throws Exception {
		Game.press(Game.CLEAR);
		assertEquals("", NameEntryScreen.text.toString());
		// Another digit takes the pending letter and starts its own.
		Game.press('2');
		// 2 gives A, and 7 commits it and starts P; a second 7 turns P into Q. The pending letter
		// is committed only after a delay, hence the wait for length 2.
		Game.press('7');
		Game.press('7');
		Game.until(() -> NameEntryScreen.text.length() == 2, 2000);
		assertEquals("AQ", NameEntryScreen.text.toString());
		Game.press(Game.CLEAR);
		Game.press(Game.CLEAR);
		// FIRE takes grid letter A and F2 takes B after RIGHT. Then 3 pressed twice gives E, again
		// committed after the delay.
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT);
		Game.press(Game.F2);
		Game.press('3');
		Game.press('3');
		Game.until(() -> NameEntryScreen.text.length() == 3, 2000);
		assertEquals("ABE", NameEntryScreen.text.toString());
		// CLEAR leaves AB; the grid cell reached by UP and two LEFTs removes a letter on FIRE,
		// leaving A.
		Game.press(Game.CLEAR);
		Game.press(Game.UP);
		Game.press(Game.LEFT);
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		assertEquals("A", NameEntryScreen.text.toString());
		Game.press(Game.RIGHT);
		// Eight presses add only seven V's: the name stops at eight characters.
		for (int i = 0; i < 8; i++) {
			Game.press(Game.FIRE);
		}
		assertEquals("AVVVVVVV", NameEntryScreen.text.toString());
		Game.press(Game.F1);
		assertTrue(Game.scene() instanceof MenuScreen);
		assertEquals(5, MenuScreen.screenState);
		assertEquals(0, MenuScreen.subMode);
		assertEquals("AVVVVVVV", MenuScreen.playerName.toString());
	}

	@Test
	public void c_newProfileIsChosenSavedAndOpensTheMenu() throws Exception {
		Game.press(Game.F1);
		assertEquals(0, MenuScreen.subMode);
		Game.press(Game.RIGHT);
		Game.press(Game.F2);
		assertEquals(7, MenuScreen.screenState);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.F2);
		assertEquals(3, MenuScreen.screenState);
		// Reloading the saved record checks that character 1, colour 2, level 0 and row 3 of
		// fighterStats were written, not just set.
		MenuScreen.loadProgress();
		assertEquals("AVVVVVVV", MenuScreen.playerName.toString());
		assertEquals(1, MenuScreen.selectedCharacter);
		assertEquals(2, MenuScreen.selectedColor);
		assertEquals(0, MenuScreen.playerLevel);
		assertEquals(0, MenuScreen.playerExperience);
		int[] stats = {MenuScreen.strengthStat, MenuScreen.speedStat, MenuScreen.jumpStat,
				MenuScreen.weightStat, MenuScreen.defenseStat, MenuScreen.luckStat};
		for (int i = 0; i < stats.length; i++) {
			assertEquals(Combatant.fighterStats[3][i], stats[i]);
		}
		assertEquals(1, FightScreen.playerFighter);
	}

	@Test
	public void d_profileScreenShowsTheProfileAndF1GoesBack() throws Exception {
		Game.menu(3);
		Game.press(Game.FIRE);
		assertTrue(Game.scene() instanceof NameEntryScreen);
		assertEquals(1, NameEntryScreen.state);
		// In profile view, state 1, F2 does nothing; F1 returns to menu entry 3.
		Game.press(Game.F2);
		assertEquals(1, NameEntryScreen.state);
		Game.press(Game.F1);
		assertTrue(Game.scene() instanceof MenuScreen);
		assertEquals(3, MenuScreen.screenState);
		assertEquals(3, Game.get(MenuScreen.getInstance(), "menuIndex"));
	}

	@Test
	public void e_startWithASavedProfileShowsItAndF2StartsANewOne() throws Exception {
		// A save record must exist so the restarted sequence finds the profile.
		FightScreen.getInstance().saveStoryProgress();
		// The start sequence again, from its loading screen, as on a phone started anew with the
		// profile saved.
		Game.serially(() -> {
			NameEntryScreen.yesEnabled = true;
			MenuScreen.playerName = new StringBuffer();
			MenuScreen.screenState = 1;
			GameScreen.getInstance().setScene(MenuScreen.getInstance());
			new Thread(MenuScreen.getInstance()).start();
		});
		// The restarted loading sequence may take up to 8000 ms before name entry shows the saved
		// name.
		Game.until(() -> Game.scene() instanceof NameEntryScreen && Game.started(), 8000);
		assertEquals(1, NameEntryScreen.state);
		assertEquals("AVVVVVVV", MenuScreen.playerName.toString());
		// In profile view, F2 starts a new profile: empty text and the save record deleted.
		Game.press(Game.F2);
		assertEquals(0, NameEntryScreen.state);
		assertEquals("", NameEntryScreen.text.toString());
		assertFalse(FightScreen.hasSaveRecord());
	}
}
