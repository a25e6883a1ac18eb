/*
 * Plays whole matches by forcing each round's outcome instead of fighting it. endRound writes both
 * healths between frames and, when neither reaches zero, ages fightStartTime by 180 s so the round
 * ends on time. nextCombat and matchEnds skip the timed intro, ready and result screens by ageing
 * stateStartTime. The tests then follow FightScreen.state and the menu's screenState to see where
 * each mode goes once a match is over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** How rounds add up to a match, and what follows a match in each mode. */
public class MatchTest {

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		Game.newProfile("MATCH");
	}

	/**
	 * Ends the round with these healths, by time when both are left some, and waits for the next
	 * state once the result is shown.
	 */
	private static void endRound(final int player, final int opponent, int next) throws Exception {
		Game.serially(() -> {
			Combatant.playerHealth = player;
			Combatant.aiHealth = opponent;
		});
		if (player > 0 && opponent > 0) {
			// Ageing the clock by 180 s ends a round that no knock-out has ended.
			Game.elapse("fightStartTime", 180000);
		}
		Game.until(() -> FightScreen.state == FightScreen.STATE_RESULT, 1000);
		// 3000 ms of aged time moves past the result screen.
		Game.elapse("stateStartTime", 3000);
		Game.until(() -> FightScreen.state == next, 1000);
	}

	private static void nextCombat() throws Exception {
		Game.elapse("stateStartTime", 2000);
		Game.until(() -> FightScreen.state == FightScreen.STATE_READY, 1000);
		Game.elapse("stateStartTime", 2000);
		Game.until(() -> FightScreen.state == FightScreen.STATE_COMBAT && Game.started(), 1000);
	}

	private static void matchEnds(int state) throws Exception {
		// setState jumps straight to the state that ends the match, skipping its rounds.
		Game.serially(() -> FightScreen.getInstance().setState(state));
		Game.elapse("stateStartTime", 2000);
	}

	@Test
	public void twoWonRoundsTakeTheStoryMatchAndTheNextOpponentFollows() throws Exception {
		FightTest.storyCombat();
		// The first won round leads to the next round's intro, the second to STATE_FINISH, where
		// '#' starts the finishing move (player state 12).
		endRound(100, 0, FightScreen.STATE_INTRO);
		nextCombat();
		endRound(100, 0, FightScreen.STATE_FINISH);
		Game.press('#');
		assertTrue(FightScreen.animating);
		assertEquals(12, Combatant.playerState);
		Game.elapse("stateStartTime", 5000);
		// The finishing move and the won-match screen each end after aged time; the story then
		// moves on to opponent 1 with its round count back at 0.
		Game.until(() -> FightScreen.state == FightScreen.STATE_MATCH_WON, 1000);
		Game.elapse("stateStartTime", 2000);
		Game.until(() -> FightScreen.state == FightScreen.STATE_INTRO, 1000);
		assertEquals(1, FightScreen.opponentFighter);
		assertEquals(0, FightScreen.roundCount);

		Game.press(Game.F1);
		nextCombat();
		// Quitting from combat with F1 and then F1 again saves the story at opponent 1.
		Game.press(Game.F1);
		Game.press(Game.F1);
		FightScreen.loadStoryProgress();
		assertEquals(1, FightScreen.opponentFighter);
	}

	@Test
	public void tiesGoToTheOpponentAndTrainingNeverEndsAMatch() throws Exception {
		FightTest.storyCombat();
		// A time-out at 50 to 50 counts as the opponent's round, and so does a double knock-out,
		// which loses the match; the story save is kept afterwards.
		endRound(50, 50, FightScreen.STATE_INTRO);
		assertEquals(1, Game.get(FightScreen.class, "opponentRoundWins"));
		assertEquals(0, Game.get(FightScreen.class, "playerRoundWins"));
		nextCombat();
		endRound(0, 0, FightScreen.STATE_FINISH);
		Game.elapse("stateStartTime", 5000);
		Game.until(() -> FightScreen.state == FightScreen.STATE_MATCH_LOST, 1000);
		Game.elapse("stateStartTime", 2000);
		Game.until(() -> MenuScreen.screenState == 3, 1000);
		assertTrue(Game.scene() instanceof MenuScreen);
		assertTrue(FightScreen.hasSaveRecord());

		// These keys pick game mode 2.
		Game.menu(1);
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(2, MenuScreen.gameMode);
		nextCombat();
		// With the opponent already on two round wins, one more lost round still leads to a new
		// round's intro instead of ending the match.
		Game.set(FightScreen.class, "opponentRoundWins", 2);
		endRound(0, 1000000, FightScreen.STATE_INTRO);
		assertEquals(FightScreen.STATE_INTRO, FightScreen.state);
	}

	@Test
	public void afterTheLastOpponentTheGameIsOverAndTheSaveCleared() throws Exception {
		FightTest.storyCombat();
		// With the last opponent saved, a won match ends the game and deletes the save; 2 s later
		// the menu is back and the opponent is reset to 0.
		FightScreen.opponentFighter = FightScreen.OPPONENT_COUNT - 1;
		FightScreen.getInstance().saveStoryProgress();
		matchEnds(FightScreen.STATE_MATCH_WON);
		Game.until(() -> FightScreen.state == FightScreen.STATE_GAME_OVER, 1000);
		assertFalse(FightScreen.hasSaveRecord());
		Game.elapse("stateStartTime", 2000);
		Game.until(() -> FightScreen.opponentFighter == 0, 1000);
		assertTrue(Game.scene() instanceof MenuScreen);
	}

	@Test
	public void versusAndTrainingReturnToTheMenuAndAnOnlineWinToTheUpgrade() throws Exception {
		FightTest.storyCombat();
		// After a won match, mode 1 returns to the main menu (screen 3), while mode 3 opens screen
		// 7 at subScreen 1.
		MenuScreen.gameMode = 1;
		matchEnds(FightScreen.STATE_MATCH_WON);
		Game.until(() -> MenuScreen.screenState == 3, 1000);
		assertTrue(Game.scene() instanceof MenuScreen);

		FightTest.storyCombat();
		MenuScreen.gameMode = 3;
		matchEnds(FightScreen.STATE_MATCH_WON);
		Game.until(() -> MenuScreen.screenState == 7, 1000);
		assertTrue(Game.scene() instanceof MenuScreen);
		assertEquals(1, MenuScreen.subScreen);
	}
}
