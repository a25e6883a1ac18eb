/*
 * Drives the online menu against a HighscoreServer on the loopback address, which the game reaches
 * because the JVM's HTTP proxy properties point there, so requests for highscores.example land on
 * it. The class setup seeds two other profiles and creates the local profile. Each list test first
 * sends that profile through the menu, then asks for a list and polls the menu's static fields
 * until the request thread has filled them. All tests share one server and the game's static
 * state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The online lists against the highscore server's stand-in, and the stat upgrade after a win. */
public class OnlineTest {

	private static HighscoreServer server;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		server = new HighscoreServer();
		// Port 0 lets the server take any free port; the port is kept so the last test can restore
		// the proxy after pointing it elsewhere.
		port = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		Game.start();
		Game.newProfile("M E");
		// Fields are id, name, fighter, colour, level, experience and six stats. The server ranks
		// by level, then experience: RIVAL (3, 5), then ALLY (0, 5), then the new profile,
		// expected third.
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
		// The server answers OK to a stored entry, so the first byte read is 'O'.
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
		// Sending runs on another thread, so the test polls for up to 5000 ms before checking
		// string 37 in the status.
		Game.until(() -> MenuScreen.onlineState == 1, 5000);
		assertEquals(StringTable.strings[37], status());
		Game.press(Game.F2);
		assertEquals(3, MenuScreen.onlineState);
	}

	/** Asks for a list with the key and waits until the request's thread has read its last entry. */
	private static void list(int key) throws Exception {
		// A fresh array makes luckStats[2] zero, so the wait ends only once a third entry with
		// non-zero luck has been read.
		MenuScreen.luckStats = new int[11];
		Game.press(key);
		Game.until(() -> MenuScreen.luckStats[2] != 0, 5000);
	}

	@Test
	public void sentProfileIsRankedListedAndItsChosenPlayerFought() throws Exception {
		sendOwnProfile();
		// F1 gives the list with rank numbers around the own profile, which sits at index 2 with
		// rank 3.
		list(Game.F1);
		assertEquals(2, MenuScreen.onlineState);
		assertEquals(0, MenuScreen.dataMode);
		assertEquals(1, MenuScreen.rankNumbers[0]);
		assertEquals(3, MenuScreen.rankNumbers[2]);
		assertEquals("M E", MenuScreen.playerNames[2]);
		assertEquals(MenuScreen.playerId, MenuScreen.playerIds[2]);
		Game.press(Game.F1);
		assertEquals(3, MenuScreen.screenState);

		sendOwnProfile();
		// F2 gives the list without ranks, led by RIVAL, whose fields land in the parallel arrays.
		list(Game.F2);
		assertEquals(2, MenuScreen.onlineState);
		assertEquals(1, MenuScreen.dataMode);
		assertEquals(777, MenuScreen.playerIds[0]);
		assertEquals("RIVAL", MenuScreen.playerNames[0]);
		assertEquals(4, MenuScreen.playerFighters[0]);
		assertEquals(300, MenuScreen.strengthStats[0]);
		assertEquals(13, MenuScreen.luckStats[0]);
		// The cursor only takes 0 and 1 here and wraps both ways; the last UP puts it back on
		// RIVAL.
		Game.press(Game.DOWN);
		assertEquals(1, MenuScreen.cursorIndex);
		Game.press(Game.DOWN);
		assertEquals(0, MenuScreen.cursorIndex);
		Game.press(Game.UP);
		assertEquals(1, MenuScreen.cursorIndex);
		Game.press(Game.UP);

		// The first F2 keeps the menu. Only after requestStartTime is moved 8001 ms back does the
		// same key start the fight against RIVAL's fighter 4.
		Game.press(Game.F2);
		assertTrue(Game.scene() instanceof MenuScreen);
		Game.serially(() -> Game.set(MenuScreen.class, "requestStartTime", System.currentTimeMillis() - 8001));
		Game.press(Game.F2);
		assertTrue(Game.scene() instanceof FightScreen);
		assertEquals(3, MenuScreen.gameMode);
		assertEquals(4, FightScreen.opponentFighter);
		Game.until(() -> FightScreen.state == FightScreen.STATE_INTRO, 1000);
		Game.serially(() -> { });
		// RIVAL's strength 300 becomes the opponent's health and its luck 13 the strike damage.
		assertEquals(300, Combatant.aiHealth);
		assertEquals(4, Combatant.heavyDamage);
		assertEquals(13, Combatant.strikeDamage);
	}

	@Test
	public void anOnlineWinRaisesOneStatOnceWithinItsCap() throws Exception {
		MenuScreen.gameMode = 3;
		Game.serially(() -> FightScreen.getInstance().setState(FightScreen.STATE_MATCH_WON));
		Game.elapse("stateStartTime", 2000);
		Game.until(() -> MenuScreen.screenState == 7 && Game.started(), 2000);
		assertEquals(1, MenuScreen.subScreen);
		final int speed = MenuScreen.speedStat;
		// With experience 9, choosing the second stat raises it by one, resets experience to 0 and
		// the level to 1.
		MenuScreen.playerExperience = 9;
		Game.press(Game.DOWN);
		Game.press(Game.F2);
		Game.press(Game.F2);
		assertEquals(speed + 1, MenuScreen.speedStat);
		assertEquals(0, MenuScreen.playerExperience);
		assertEquals(1, MenuScreen.playerLevel);
		// Reloading shows that the raise and the level were saved, not only held in memory.
		MenuScreen.loadProgress();
		assertEquals(speed + 1, MenuScreen.speedStat);
		assertEquals(1, MenuScreen.playerLevel);
		Game.press(Game.F1);
		assertEquals(3, MenuScreen.screenState);

		Game.serially(() -> {
			MenuScreen.screenState = 7;
			MenuScreen.subScreen = 1;
			MenuScreen.cursorIndex = 1;
			GameScreen.getInstance().setScene(MenuScreen.getInstance());
		});
		// At 15 the stat stays unchanged and the win adds 1 experience instead.
		MenuScreen.speedStat = 15;
		Game.press(Game.F2);
		assertEquals(15, MenuScreen.speedStat);
		assertEquals(1, MenuScreen.playerExperience);
	}

	@Test
	public void aShortReplyOrNoServerShowsTheReadError() throws Exception {
		// A server that answers a list late, with an entry cut short.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// The declared length of 6 matches the body, so the reply is complete but its entry is
			// cut short.
			exchange.sendResponseHeaders(200, 6);
			exchange.getResponseBody().write("1&777&".getBytes());
			exchange.close();
		});
		slow.start();
		sendOwnProfile();
		// Only the list request goes to the slow server; the profile was already sent to the
		// seeded one.
		System.setProperty("http.proxyPort", String.valueOf(slow.getAddress().getPort()));
		Game.press(Game.F1);
		// The key was handled while the request still runs.
		assertEquals(3, MenuScreen.onlineState);
		Game.until(() -> StringTable.strings[59].equals(status()), 5000);
		assertEquals(0, MenuScreen.onlineState);
		Game.press(Game.F1);
		slow.stop(0);

		// Nothing in this test listens on port 1, so sending the profile fails and shows the same
		// error string 59.
		System.setProperty("http.proxyPort", "1");
		Game.menu(5);
		Game.press(Game.FIRE);
		Game.press(Game.F2);
		Game.until(() -> StringTable.strings[59].equals(status()), 5000);
		assertEquals(0, MenuScreen.onlineState);
		System.setProperty("http.proxyPort", String.valueOf(port));
	}
}
