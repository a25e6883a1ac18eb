import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The online lists against the highscore server's stand-in, and the stat upgrade after a win. */
public class OnlineTest {

	private static HighscoreServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new HighscoreServer();
		int port = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		Game.start();
		Game.newProfile("ME");
		send("777&RIVAL&4&1&3&5&300&4&6&7&9000&13");
		send("778&ALLY&2&0&0&5&200&3&5&6&8000&12");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** Another player's profile, sent as the game sends it. */
	private static void send(String fields) throws Exception {
		InputStream in = new URL("http://highscores.example/board/?" + fields).openStream();
		assertEquals('O', in.read());
		in.close();
	}

	private static String status() {
		return (String) Game.get(MenuScreen.getInstance(), "statusMessage");
	}

	private static void sendOwnProfile() throws Exception {
		Game.menu(5);
		Game.press(Game.FIRE);
		assertEquals(6, MenuScreen.screenState);
		Game.press(Game.F2);
		Game.until(() -> MenuScreen.onlineState == 1, 5000);
		assertEquals(StringTable.strings[37], status());
		Game.press(Game.F2);
		assertEquals(3, MenuScreen.onlineState);
	}

	@Test
	public void sentProfileIsRankedListedAndItsChosenPlayerFought() throws Exception {
		sendOwnProfile();
		Game.press(Game.F1);
		assertEquals(2, MenuScreen.onlineState);
		assertEquals(0, MenuScreen.dataMode);
		assertEquals(1, MenuScreen.rankNumbers[0]);
		assertEquals(3, MenuScreen.rankNumbers[2]);
		assertEquals("ME", MenuScreen.playerNames[2]);
		assertEquals(MenuScreen.playerId, MenuScreen.playerIds[2]);
		Game.press(Game.F1);
		assertEquals(3, MenuScreen.screenState);

		sendOwnProfile();
		Game.press(Game.F2);
		assertEquals(2, MenuScreen.onlineState);
		assertEquals(1, MenuScreen.dataMode);
		assertEquals(777, MenuScreen.playerIds[0]);
		assertEquals("RIVAL", MenuScreen.playerNames[0]);
		assertEquals(4, MenuScreen.characterIds[0]);
		assertEquals(300, MenuScreen.bestTimes[0]);
		assertEquals(13, MenuScreen.extraValues[0]);
		Game.press(Game.DOWN);
		assertEquals(1, MenuScreen.cursorIndex);
		Game.press(Game.DOWN);
		assertEquals(0, MenuScreen.cursorIndex);
		Game.press(Game.UP);
		assertEquals(1, MenuScreen.cursorIndex);
		Game.press(Game.UP);

		Game.press(Game.F2);
		assertTrue(Game.scene() instanceof MenuScreen);
		Game.serially(() -> Game.set(MenuScreen.class, "requestStartTime", System.currentTimeMillis() - 8001));
		Game.press(Game.F2);
		assertTrue(Game.scene() instanceof FightScreen);
		assertEquals(3, MenuScreen.pendingChoice);
		assertEquals(4, FightScreen.bestScore);
		Game.until(() -> FightScreen.state == FightScreen.STATE_INTRO, 1000);
		Game.serially(() -> { });
		assertEquals(300, Combatant.aiHealth);
		assertEquals(4, Combatant.heavyDamage);
		assertEquals(13, Combatant.strikeDamage);
	}

	@Test
	public void anOnlineWinRaisesOneStatOnceWithinItsCap() throws Exception {
		MenuScreen.pendingChoice = 3;
		Game.serially(() -> FightScreen.getInstance().setState(FightScreen.STATE_PLAYER_LOSE));
		Game.elapse("stateStartTime", 2000);
		Game.until(() -> MenuScreen.screenState == 7 && Game.started(), 2000);
		assertEquals(1, MenuScreen.subScreen);
		final int speed = MenuScreen.speedStat;
		MenuScreen.turnStep = 9;
		Game.press(Game.DOWN);
		Game.press(Game.F2);
		Game.press(Game.F2);
		assertEquals(speed + 1, MenuScreen.speedStat);
		assertEquals(0, MenuScreen.turnStep);
		assertEquals(1, MenuScreen.turnCount);
		MenuScreen.loadProgress();
		assertEquals(speed + 1, MenuScreen.speedStat);
		assertEquals(1, MenuScreen.turnCount);
		Game.press(Game.F1);
		assertEquals(3, MenuScreen.screenState);

		Game.serially(() -> {
			MenuScreen.screenState = 7;
			MenuScreen.subScreen = 1;
			MenuScreen.cursorIndex = 1;
			GameScreen.getInstance().setScene(MenuScreen.getInstance());
		});
		MenuScreen.speedStat = 15;
		Game.press(Game.F2);
		assertEquals(15, MenuScreen.speedStat);
		assertEquals(1, MenuScreen.turnStep);
	}

	@Test
	public void withNoServerTheReadErrorShows() throws Exception {
		System.setProperty("http.proxyPort", "1");
		Game.menu(5);
		Game.press(Game.FIRE);
		Game.press(Game.F2);
		Game.until(() -> StringTable.strings[59].equals(status()), 5000);
		assertEquals(0, MenuScreen.onlineState);
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
	}
}
