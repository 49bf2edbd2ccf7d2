/*
 * Runs the game three times in a row on one in-memory record store, each start under a fresh
 * MIDlet class loader, and checks what the store carries between runs. The loaded game classes are
 * not the test's, so screens, fields and methods are reached by name. get reads any field through
 * Phone.field, set writes public int fields, and call invokes public methods through method
 * handles. start notes the current MIDlet, runs the launch and waits until a different
 * BarkadaTripMidlet has its menu loaded. After Exit, closes waits for the launcher to become
 * current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * J16, and what a restart brings back (J10, J11, J14, J15). Here the phone keeps its own MIDlet
 * class loader, so each start loads the game anew beside the same record store, as a phone does;
 * the game's classes are then not the test's, and are reached by name.
 */
public class RestartTest {
	/**
	 * The MIDlet of the latest start; menu() and game() read its static screens each time, so they
	 * follow a restart.
	 */
	static MIDlet midlet;

	static Object get(Object o, String name) {
		return Phone.field(o, name);
	}

	static void set(Object o, String name, int value) throws Exception {
		// getField finds only public fields, and every set here writes an int field of the game
		// screen.
		Field f = o.getClass().getField(name);
		f.setInt(o, value);
	}

	/**
	 * Calls a public method through a method handle: on Java 17, after some reflective calls to a
	 * method the JVM writes an accessor class, which the MIDlet class loader then fails to define.
	 */
	static Object call(Object o, String name, Object... args) throws Throwable {
		for (Method m : o.getClass().getMethods()) {
			// The first public method matching the name and argument count is used, so overloads
			// with the same count are not told apart.
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return MethodHandles.publicLookup().unreflect(m).bindTo(o).invokeWithArguments(args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static Object menu() {
		return get(midlet.getClass(), "menuScreen");
	}

	static Object game() {
		return get(midlet.getClass(), "gameScreen");
	}

	static void press(Object canvas, int key) throws Throwable {
		call(canvas, "keyPressed", key);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		Phone.waitFor(what, condition);
	}

	static void shows(Object screen) {
		waitFor("the screen", () -> Display.getDisplay(midlet).getCurrent() == screen);
	}

	static void select(String item) throws Throwable {
		// The menu list is read once, while presses go to the screen that menu() returns.
		Object menu = get(menu(), "menu");
		for (int i = 0; i < 8 && !item.equals(call(menu, "getSelected")); i++) {
			press(menu(), '6');
		}
		assertEquals(item, call(menu, "getSelected"));
	}

	/** Starts the game, and waits for its main menu. */
	static void start(Runnable start) {
		// The MIDlet from before the launch keeps the wait from ending on the old game.
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		start.run();
		waitFor("the game to load", () -> {
			MIDlet now = MIDletBridge.getCurrentMIDlet();
			return now != before && now.getClass().getName().equals("BarkadaTripMidlet")
					&& get(now.getClass(), "menuScreen") != null && get(get(now.getClass(), "menuScreen"), "arrow") != null;
		});
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	static void restart() {
		start(() -> ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true));
	}

	static void closes() {
		waitFor("the MIDlet to close", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	/**
	 * Opening with false throws if the store is absent; the first record the enumeration gives is
	 * returned as text.
	 */
	static String stored(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		try {
			return new String(store.enumerateRecords(null, null, false).nextRecord());
		} finally {
			store.closeRecordStore();
		}
	}

	@Test
	public void j16ExitSavesUnlessTheGameIsOverAndARestartBringsBackChoicesScoresAndGame() throws Throwable {
		// This launch omits --appclassloader system, so the phone loads the game in its own class
		// loader.
		start(() -> Headless.main(new String[] {"--rms", "memory", "BarkadaTripMidlet"}));
		Class first = midlet.getClass();
		select("Sound: ON");
		press(menu(), '5');
		select("Control: Normal");
		press(menu(), '5');
		set(game(), "score", 450);
		call(game(), "saveHighScores");
		select("New Game");
		press(menu(), '5');
		shows(game());
		set(game(), "life", 9);
		set(game(), "score", 40);
		set(game(), "level", 1);
		// -6 is SOFT1, which stores the game and opens the in-game menu.
		press(game(), -6);
		shows(menu());
		select("Exit");
		press(menu(), '5');
		closes();
		// Exit during a game stores it, so life 9 is in the store.
		assertEquals("9", stored("life"));

		restart();
		// A new class object shows the game was loaded again rather than reused.
		assertNotSame(first, midlet.getClass());
		// select asserts the label, so finding "Sound: OFF" and "Control: 3650" shows both choices
		// were read back.
		select("Sound: OFF");
		Class utils = midlet.getClass().getClassLoader().loadClass("GameUtils");
		assertEquals(Boolean.FALSE, get(get(utils, "soundManager"), "enabled"));
		select("Control: 3650");
		assertEquals(Boolean.TRUE, get(game(), "navigating"));
		select("High Score");
		press(menu(), '5');
		// 450 sits between 500 and 400, and 100 has dropped off.
		assertTrue(((String) get(get(menu(), "textPanel"), "text")).contains("\n500\n450\n400\n300\n200\n"));
		press(menu(), '5');
		select("Continue");
		press(menu(), '5');
		shows(game());
		assertEquals(9, get(game(), "life"));
		assertEquals(40, get(game(), "score"));
		assertEquals(1, get(game(), "level"));
		press(game(), -6);
		shows(menu());
		select("Quit Game");
		press(menu(), '5');
		set(game(), "score", 70);
		select("Exit");
		press(menu(), '5');
		closes();
		assertEquals("70", stored("score"));

		restart();
		select("New Game");
		press(menu(), '5');
		shows(game());
		// Fifteen presses on hole 0 end the fresh game with its 15 lives; '5' then returns to the
		// menu.
		for (int i = 0; i < 15; i++) {
			press(game(), '1');
		}
		press(game(), '5');
		shows(menu());
		select("Exit");
		press(menu(), '5');
		closes();
		// Game over left "a" in place of the save, and Exit does not overwrite it.
		assertEquals("a", stored("life"));
	}
}
