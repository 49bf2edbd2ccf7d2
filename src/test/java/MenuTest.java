/*
 * Drives the main menu on the shared headless phone that Phone starts. Keys go to the menu canvas,
 * and the checks read its private state, its text panel and the record store by reflection. Tests
 * run in name order on one phone, so each starts with home(), which returns to the main menu with
 * its first item selected. j01 runs first and sees the logo captured during loading and the
 * freshly seeded store. The assertions expect state 1 for instructions, 2 for credits, 3 for the
 * high-score table and 0 back at the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;

/** The jobs of the main menu, J1, J2 and J11 to J15 of ../shared/JOBS.md. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Phone {

	/**
	 * Phone.field walks up the superclasses until it finds the private field.
	 */
	static int state() {
		return ((Integer) field(menu, "state")).intValue();
	}

	static String panelText() {
		return (String) field(menu.textPanel, "text");
	}

	/**
	 * The offset is 0 at the top and goes negative as the text scrolls down, which the waits below
	 * rely on.
	 */
	static int scrollOffset() {
		return ((Integer) field(menu.textPanel, "scrollOffset")).intValue();
	}

	@Test
	public void j01StartShowsTheLogoThenTheMenuAndSeedsTheRecordStore() {
		// The logo was captured by Phone.startPhone while loading, so it must differ from the
		// background the menu ends with.
		assertNotNull("logo while loading", logo);
		assertNotSame(logo, menu.backgroundImage);
		assertSame(GameUtils.getImage("menu"), menu.backgroundImage);
		assertSame(menu, current());
		assertEquals("New Game", menu.menu.getSelected());
		// Seeded table: i = 0 gives 500 and i = 4 gives 100, each 100 lower than the one before.
		for (int i = 0; i < 5; i++) {
			assertEquals(String.valueOf(500 - 100 * i), record("highscore" + i));
		}
		// Sound starts stored on ("1") and control as normal ("0"), which matches the labels j02
		// expects.
		assertEquals("1", record("sound"));
		assertEquals("0", record("control"));
	}

	@Test
	public void j02MenuStepsThroughItsItemsAndWraps() {
		home();
		String[] items = {"Continue", "High Score", "Instructions", "Credits", "Sound: ON", "Control: Normal", "Exit",
				"New Game"};
		// Even steps press the digit '6' and odd steps RIGHT, so both must move forward; eight
		// steps from New Game go round the whole list and land back on it.
		for (int i = 0; i < items.length; i++) {
			menu.keyPressed(i % 2 == 0 ? '6' : RIGHT);
			assertEquals(items[i], menu.menu.getSelected());
		}
		// LEFT from New Game wraps back to the last item, Exit, and '4' then steps back once more.
		menu.keyPressed(LEFT);
		assertEquals("Exit", menu.menu.getSelected());
		menu.keyPressed('4');
		assertEquals("Control: Normal", menu.menu.getSelected());
	}

	@Test
	public void j11HighScoreShowsTheTableScrollsAndGoesBack() {
		home();
		select("High Score");
		menu.keyPressed('5');
		assertEquals(3, state());
		// The table is read from the records seeded at start, so no earlier test in this class may
		// save a score.
		assertTrue(panelText(), panelText().startsWith("Top 5 scores:\n\n500\n400\n300\n200\n100\n"));
		menu.keyPressed('8');
		// Scrolling is animated over time, so the offset is polled rather than checked right after
		// the key.
		waitFor("scrolling down", () -> scrollOffset() < 0);
		menu.keyPressed('2');
		waitFor("scrolling back up", () -> scrollOffset() == 0);
		menu.keyPressed('5');
		assertEquals(0, state());
	}

	@Test
	public void j12InstructionsToggleTheirTextScrollAndGoBack() {
		home();
		select("Instructions");
		menu.keyPressed('5');
		assertEquals(1, state());
		assertTrue(menu.helpVisible);
		assertTrue(panelText().startsWith("Hit the enemies"));
		// '5' toggles helpVisible off and on while the instructions screen stays open.
		menu.keyPressed('5');
		assertFalse(menu.helpVisible);
		menu.keyPressed('5');
		assertTrue(menu.helpVisible);
		menu.keyPressed(DOWN);
		waitFor("scrolling down", () -> scrollOffset() < 0);
		// '0' leaves the instructions and keeps the same menu item selected.
		menu.keyPressed('0');
		assertEquals(0, state());
		assertEquals("Instructions", menu.menu.getSelected());
	}

	@Test
	public void j13CreditsShowTheirTextAndTheRightSoftKeyGoesBack() {
		home();
		select("Credits");
		menu.keyPressed('5');
		assertEquals(2, state());
		assertTrue(panelText().startsWith("Published by:"));
		// SOFT2 leaves credits, the same key home() relies on to leave any text screen.
		menu.keyPressed(SOFT2);
		assertEquals(0, state());
	}

	/**
	 * MicroEmulator's player always reports state 0, so the theme is followed in the game's own
	 * SoundManager: the player it last started, and whether it plays at all.
	 */
	@Test
	public void j14SoundFlipsStopsAndStartsTheThemeAndIsStored() {
		home();
		select("Sound: ON");
		// The sound manager is a static of GameUtils; the theme is the player stored under "th".
		Object sounds = field(GameUtils.class, "soundManager");
		Object theme = ((Hashtable) field(sounds, "players")).get("th");
		// With sound on from the start, the theme is already the current player.
		assertSame(theme, field(sounds, "currentPlayer"));
		menu.keyPressed('5');
		assertEquals("Sound: OFF", menu.menu.getSelected());
		assertEquals("0", record("sound"));
		// Turning sound off stores "0", clears the current player and disables the manager;
		// turning it on brings back the same theme player.
		assertEquals(null, field(sounds, "currentPlayer"));
		assertEquals(Boolean.FALSE, field(sounds, "enabled"));
		menu.keyPressed('5');
		assertEquals("Sound: ON", menu.menu.getSelected());
		assertEquals("1", record("sound"));
		assertSame(theme, field(sounds, "currentPlayer"));
		assertEquals(Boolean.TRUE, field(sounds, "enabled"));

		// A phone whose 5 is also FIRE: one press flips the sound once.
		Vector buttons = DeviceFactory.getDevice().getButtons();
		// Inserted first so this button is found before the stock one for the same key; the
		// finally removes it so later presses see the stock device.
		buttons.add(0, new J2SEButton(20002, "SELECT", null, '5', null, null, null, false));
		try {
			menu.keyPressed('5');
			assertEquals("Sound: OFF", menu.menu.getSelected());
			assertEquals("0", record("sound"));
		} finally {
			buttons.remove(0);
		}
		// Back on the stock device, one press turns sound on again, leaving the theme playing for
		// later tests.
		menu.keyPressed('5');
		assertEquals("Sound: ON", menu.menu.getSelected());
	}

	@Test
	public void j15Control3650MovesTheHammerWithArrowsAndFireHits() {
		home();
		select("Control: Normal");
		menu.keyPressed('5');
		// The choice is stored as "1" and mirrored into game.navigating, which makes arrow keys
		// move a selection.
		assertEquals("Control: 3650", menu.menu.getSelected());
		assertEquals("1", record("control"));
		assertTrue(game.navigating);

		newGame();
		game.keyPressed('1'); // digits still hit directly, and select that hole
		// Digit '1' selects hole 0; holes are numbered by digit minus one.
		assertEquals(0, game.selectedCell);
		// The selection moves on a 3 by 3 grid and wraps: LEFT from 0 goes to 2, RIGHT back to 0,
		// UP to 6, DOWN wraps to 0, DOWN to 3 and RIGHT to 4.
		int[] keys = {LEFT, RIGHT, UP, DOWN, DOWN, RIGHT};
		int[] cells = {2, 0, 6, 0, 3, 4};
		for (int i = 0; i < keys.length; i++) {
			game.keyPressed(keys[i]);
			assertEquals(cells[i], game.selectedCell);
		}
		// Cell 4, the centre hole, puts the hammer at (70, 100).
		assertEquals(70, game.hammer.posX);
		assertEquals(100, game.hammer.posY);

		int slot = spawnEnemy("enemy", i -> true);
		// From column 1, (column + 2) % 3 RIGHT presses reach the enemy's column; for slot 6
		// (column 0, row 2) that is 2 RIGHT presses and 1 DOWN.
		for (int i = 0; i < (slot % 3 + 2) % 3; i++) {
			game.keyPressed(RIGHT);
		}
		for (int i = 0; i < (slot / 3 + 2) % 3; i++) {
			game.keyPressed(DOWN);
		}
		assertEquals(slot, game.selectedCell);
		// FIRE hits the selected hole, and a plain enemy scores 10.
		game.keyPressed(FIRE);
		assertEquals(10, game.score);

		// Switching back restores normal control, its stored "0" and navigating off.
		home();
		select("Control: 3650");
		menu.keyPressed('5');
		assertEquals("Control: Normal", menu.menu.getSelected());
		assertEquals("0", record("control"));
		assertFalse(game.navigating);
	}
}
