import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless mode, once per test class (each class
 * runs in a JVM of its own, on a fresh phone with records in memory). The emulator paints the game
 * as the phone does; keys reach it on the emulator's event thread, between two frames.
 */
public final class Game {

	/** Key codes of MicroEmulator's default device. */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, F1 = -6, F2 = -7, CLEAR = -8;

	/** How long the logo showed, and whether the loading screen came before the first scene. */
	public static long logoMillis;
	public static boolean loadingShown;

	private Game() {
	}

	/** Starts the game and waits for the first run's name entry. */
	public static void start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		if (System.getProperty("microedition.platform") == null) {
			System.setProperty("microedition.platform", "MicroEmulator");
		}
		long begin = System.currentTimeMillis();
		Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
		until(() -> MenuScreen.screenState != 0, 10000);
		logoMillis = System.currentTimeMillis() - begin;
		loadingShown = MenuScreen.screenState == 1;
		until(() -> scene() instanceof NameEntryScreen && started(), 10000);
	}

	/** From the first run's name entry: a profile with fighter 0 in colour 0, then the main menu. */
	public static void newProfile(final String name) throws Exception {
		serially(() -> NameEntryScreen.text.append(name));
		press(F1);
		press(F2);
		press(F2);
		until(() -> MenuScreen.screenState == 3 && started(), 3000);
	}

	/** Opens the main menu at an item, as the screens that return to it do. */
	public static void menu(final int item) throws Exception {
		serially(() -> {
			MenuScreen.getInstance().setSelectedIndex(item);
			MenuScreen.screenState = 3;
			GameScreen.getInstance().setScene(MenuScreen.getInstance());
		});
		until(Game::started, 3000);
	}

	public static boolean started() {
		return GameScreen.getInstance().isSceneStarted();
	}

	public static Scene scene() {
		return (Scene) get(GameScreen.getInstance(), "currentScene");
	}

	/** Reads a field that the game keeps private; target is the class for a static one. */
	public static Object get(Object target, String name) {
		try {
			Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target instanceof Class ? null : target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object target, String name, Object value) {
		try {
			Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target instanceof Class ? null : target, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Moves a clock of FightScreen's back, as if that much more time had passed. */
	public static void elapse(final String clock, final long millis) throws InterruptedException {
		serially(() -> set(FightScreen.class, clock, (Long) get(FightScreen.class, clock) - millis));
	}

	/** Runs the task on the emulator's event thread and waits for it. */
	public static void serially(final Runnable task) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(Midlet.instance).callSerially(() -> {
			try {
				task.run();
			} finally {
				done.countDown();
			}
		});
		done.await();
	}

	/** Waits until the scene takes keys, then presses and releases a key, and lets two frames pass. */
	public static void press(final int keyCode) throws InterruptedException {
		// The frame under way may be switching scenes; it ends before the wait begins.
		serially(() -> { });
		until(Game::started, 5000);
		serially(() -> {
			GameScreen.getInstance().keyPressed(keyCode);
			GameScreen.getInstance().keyReleased(keyCode);
		});
		Thread.sleep(100);
	}

	/** Waits until the condition holds; fails after the timeout. */
	public static void until(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}
}
