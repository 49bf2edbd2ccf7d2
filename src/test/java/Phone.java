import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the real BarkadaTripMidlet in MicroEmulator's headless phone inside the test JVM (one
 * phone a test class: surefire forks a JVM for each), and presses keys through the canvases'
 * keyPressed as the phone delivers them.
 */
public abstract class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	static MainCanvas menu;
	static GameScreen game;
	/** The first image the menu showed while loading. */
	static Image logo;

	@BeforeClass
	public static void startPhone() {
		Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "BarkadaTripMidlet"});
		waitFor("loading", () -> {
			MainCanvas m = BarkadaTripMidlet.menuScreen;
			if (m != null && logo == null) {
				logo = m.backgroundImage;
			}
			return m != null && m.arrow != null;
		});
		menu = BarkadaTripMidlet.menuScreen;
		game = BarkadaTripMidlet.gameScreen;
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static Displayable current() {
		return BarkadaTripMidlet.display.getCurrent();
	}

	/** The main menu, current, with its first item selected and the game loop stopped. */
	static void home() {
		menu.mainMenuMode = true;
		menu.rebuildMenu();
		menu.keyPressed(SOFT2); // leaves a text screen; nothing in the menu itself
		if (current() != menu) {
			BarkadaTripMidlet.showMenu();
		}
		waitFor("the main menu", () -> current() == menu && game.thread == null);
	}

	static void select(String item) {
		for (int i = 0; i < 8 && !item.equals(menu.menu.getSelected()); i++) {
			menu.keyPressed('6');
		}
		if (!item.equals(menu.menu.getSelected())) {
			fail("no menu item " + item);
		}
	}

	static void newGame() {
		home();
		select("New Game");
		long pressed = System.currentTimeMillis();
		menu.keyPressed('5');
		waitFor("the game loop", () -> current() == game && game.lastSpawnTime >= pressed);
	}

	/**
	 * Once a third of the holes are free, moves the game's clock so a spawn round runs now, then
	 * holds it so no other round runs.
	 */
	static void spawn() {
		waitFor("free holes", () -> activeSlots() < 6);
		long passed = System.currentTimeMillis() - 3001;
		game.lastSpawnTime = passed;
		waitFor("a spawn round", () -> game.lastSpawnTime != passed);
		game.lastSpawnTime = Long.MAX_VALUE / 2;
	}

	/** Spawns until an enemy that suits the test stands in a hole, and returns its slot. */
	static int spawnEnemy(String what, IntPredicate suits) {
		for (int round = 0; round < 40; round++) {
			spawn();
			for (int i = 0; i < 9; i++) {
				if (game.enemies[i].active && !game.enemies[i].abortRequested && suits.test(i)) {
					return i;
				}
			}
		}
		fail("no " + what + " rose");
		return -1;
	}

	/**
	 * Presses the hole of every enemy standing in one, but dynamite holders (a hit on each at stage
	 * 0, where all enemies are plain); returns how many it pressed.
	 */
	static int hitEnemies() {
		int hits = 0;
		for (int i = 0; i < 9 && game.state == 0; i++) {
			Drop enemy = game.enemies[i];
			if (enemy.active && !enemy.abortRequested && enemy.getType() != 2
					&& !(game.boss.active && game.boss.slot == i)
					&& !(game.bonus.active && game.bonus.slot == i)) {
				game.keyPressed('1' + i);
				hits++;
			}
		}
		return hits;
	}

	static int activeSlots() {
		int n = 0;
		for (int i = 0; i < 9; i++) {
			n += game.enemies[i].active ? 1 : 0;
		}
		return n;
	}

	/** A hole with neither enemy nor bonus in it. */
	static int emptySlot() {
		for (int i = 0; i < 9; i++) {
			if (!game.enemies[i].active && !(game.bonus.active && game.bonus.slot == i)) {
				return i;
			}
		}
		fail("no empty hole");
		return -1;
	}

	static String record(String name) {
		return GameUtils.getString(name);
	}

	/** A private field's value; o is the object, or the class for a static field. */
	static Object field(Object o, String name) {
		Class c = o instanceof Class ? (Class) o : o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) {
					throw new RuntimeException(name, e);
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(name, e);
			}
		}
	}
}
