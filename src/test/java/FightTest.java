/*
 * Drives a story match through MicroEmulator with real key presses and reads the fight's outcome
 * from the game's statics. storyCombat gets to combat by moving FightScreen's stateStartTime back,
 * so the intro and ready screens end without their wait, while the first test lets them time out
 * on their own. Each change a test makes to fight state goes through Game.serially, so it lands
 * between two frames on the emulator's event thread instead of in the middle of a tick.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The fight of a story match, and its pause and quit. */
public class FightTest {

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		Game.newProfile("FIGHT");
	}

	/** A story match from the menu, its intro and ready screen passed at once. */
	static void storyCombat() throws Exception {
		// Menu item 1 and two FIRE presses open the story against opponent 0, which the first
		// test's health check relies on.
		Game.menu(1);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.until(() -> FightScreen.state == FightScreen.STATE_INTRO, 2000);
		// Each elapse moves the state's start 2000 ms back, so the intro, and then the ready
		// screen, is over as soon as the game next looks at its clock.
		Game.elapse("stateStartTime", 2000);
		Game.until(() -> FightScreen.state == FightScreen.STATE_READY, 2000);
		Game.elapse("stateStartTime", 2000);
		// Game.started() is also required, so that keys pressed right after this reach the combat
		// scene and not one that is still starting.
		Game.until(() -> FightScreen.state == FightScreen.STATE_COMBAT && Game.started(), 2000);
	}

	@Test
	public void aRoundRunsFromIntroThroughHitsOnBothSidesToAKnockOut() throws Exception {
		Game.menu(1);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.until(() -> FightScreen.state == FightScreen.STATE_INTRO, 2000);
		Game.until(() -> FightScreen.state == FightScreen.STATE_READY, 3000);
		Game.until(() -> FightScreen.state == FightScreen.STATE_COMBAT, 3000);
		// Round one starts both sides at full health: the opponent at fighter 0's first stat, the
		// player at the profile's strength stat.
		assertEquals(Combatant.fighterStats[0][0], Combatant.aiHealth);
		assertEquals(MenuScreen.strengthStat, Combatant.playerHealth);

		// Walking right for 300 ms must raise posX above this value.
		final int start = Combatant.posX;
		// The frame under way may be switching to combat's scene; it ends before the wait begins.
		Game.serially(() -> { });
		Game.until(Game::started, 1000);
		Game.serially(() -> GameScreen.getInstance().keyPressed(Game.RIGHT));
		Thread.sleep(300);
		Game.serially(() -> GameScreen.getInstance().keyReleased(Game.RIGHT));
		assertTrue(Combatant.posX > start);

		// The player strikes from within reach until a blow lands; the opponent hits back.
		long end = System.currentTimeMillis() + 10000;
		// The loop stops at the first health the opponent loses, or after 10 s; its body acts only
		// while the player stands free, so a press never arrives during a move or a hit.
		while (Combatant.aiHealth == Combatant.fighterStats[0][0] && System.currentTimeMillis() < end) {
			Game.serially(() -> {
				if (Combatant.canMove && Combatant.playerState == 0) {
					// Both fighters are put the same distance apart before each press, which
					// undoes the knockback of any earlier blow.
					Combatant.posX = 60;
					Combatant.targetX = 60 + Combatant.attackRange + 1;
					GameScreen.getInstance().keyPressed('1');
					GameScreen.getInstance().keyReleased('1');
				}
			});
			Thread.sleep(300);
		}
		assertTrue(Combatant.aiHealth < Combatant.fighterStats[0][0]);
		// The opponent's answering blow is left to its own AI, which gets up to 10 s.
		Game.until(() -> Combatant.playerHealth < MenuScreen.strengthStat, 10000);
		// Both sides must be out of their hit sequences before the knock-out is forced.
		Game.until(() -> Combatant.playerState == 0 && Combatant.aiState != 9, 2000);

		// A health of zero set between frames ends the round by knock-out; the result screen then
		// gives way to the next round's intro within 4 s.
		Game.serially(() -> Combatant.aiHealth = 0);
		Game.until(() -> FightScreen.state == FightScreen.STATE_RESULT, 1000);
		Game.until(() -> FightScreen.state == FightScreen.STATE_INTRO, 4000);
		assertEquals(1, FightScreen.roundCount);
	}

	@Test
	public void pauseHoldsTheClockAndQuitSavesTheStory() throws Exception {
		// Outside combat the pause key does nothing.
		Game.menu(1);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.F2);
		assertEquals(FightScreen.STATE_INTRO, FightScreen.state);
		assertFalse(FightScreen.paused);

		storyCombat();
		Game.press(Game.F2);
		assertEquals(FightScreen.STATE_PAUSED, FightScreen.state);
		assertTrue(FightScreen.paused);
		// fightStartTime is read before and after a 500 ms pause; resuming must move it forward by
		// at least that much, so time spent paused is not charged to the round.
		long clock = (Long) Game.get(FightScreen.class, "fightStartTime");
		Thread.sleep(500);
		Game.press(Game.F2);
		assertEquals(FightScreen.STATE_COMBAT, FightScreen.state);
		assertFalse(FightScreen.paused);
		assertTrue((Long) Game.get(FightScreen.class, "fightStartTime") - clock >= 500);

		// F1 opens the quit prompt, and F2 dismisses it back into combat.
		Game.press(Game.F1);
		assertEquals(FightScreen.STATE_QUIT, FightScreen.state);
		Game.press(Game.F2);
		assertEquals(FightScreen.STATE_COMBAT, FightScreen.state);

		// Setting opponent 2 directly lets the quit be judged by what it saves: after F1 twice the
		// menu shows with opponentFighter reset to 0, and loading the story brings 2 back.
		FightScreen.opponentFighter = 2;
		Game.press(Game.F1);
		Game.press(Game.F1);
		assertTrue(Game.scene() instanceof MenuScreen);
		assertEquals(3, MenuScreen.screenState);
		assertEquals(0, FightScreen.opponentFighter);
		FightScreen.loadStoryProgress();
		assertEquals(2, FightScreen.opponentFighter);
		// The save is deleted so that later story starts in this JVM begin at opponent 0.
		FightScreen.deleteSave();

		storyCombat();
		// hideNotify, which MIDP calls when the screen is taken away from the canvas, must pause
		// the fight and write a save record; F2 then resumes it as before.
		Game.serially(() -> GameScreen.getInstance().hideNotify());
		assertEquals(FightScreen.STATE_PAUSED, FightScreen.state);
		assertTrue(FightScreen.hasSaveRecord());
		Game.press(Game.F2);
		assertEquals(FightScreen.STATE_COMBAT, FightScreen.state);
	}
}
