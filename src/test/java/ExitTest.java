import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu's Exit, which ends the MIDlet: a class of its own, as nothing runs after it. */
public class ExitTest {

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		Game.newProfile("EXIT");
	}

	@Test
	public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception {
		MenuScreen.difficulty = 2;
		Game.menu(7);
		Game.press(Game.FIRE);
		assertTrue(Midlet.destroyed);
		MenuScreen.difficulty = 0;
		MenuScreen.getInstance().loadSettings();
		assertEquals(2, MenuScreen.difficulty);
	}
}
