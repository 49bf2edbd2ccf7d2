/*
 * Checks the smaller rules behind the job tests. Some tests drive the game screen as PlayTest
 * does, forcing spawns and pressing holes; others build a ScrollArea, World or Entity directly, or
 * call static GameUtils helpers and read their private state through Phone.field. Tests run in
 * name order on one phone and record store. The high-score test expects the seeded table, so no
 * earlier test in the class may save a score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.sound.sampled.Clip;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules the jobs rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest extends Phone {

	/**
	 * Reads the five stored high-score strings, highest first.
	 */
	static String[] table() {
		String[] table = new String[5];
		for (int i = 0; i < 5; i++) {
			table[i] = record("highscore" + i);
		}
		return table;
	}

	@Test
	public void highScoreInsertionShiftsTheRestIgnoresATieAndKeepsAnUnreadableTable() {
		game.score = 250;
		game.saveHighScores();
		// 250 enters fourth, shifting 200 down and dropping 100.
		assertEquals(Arrays.asList("500", "400", "300", "250", "200"), Arrays.asList(table()));
		game.score = 200;
		// A score equal to the lowest entry, 200, does not get in.
		game.saveHighScores();
		assertEquals(Arrays.asList("500", "400", "300", "250", "200"), Arrays.asList(table()));
		// With an entry that is not a number, saving leaves the table as it is, even for 1000.
		GameUtils.writeRecord("highscore2", "x".getBytes());
		game.score = 1000;
		game.saveHighScores();
		assertEquals(Arrays.asList("500", "400", "x", "250", "200"), Arrays.asList(table()));
	}

	@Test
	public void continueWithNoSavedGameStartsAFreshGame() {
		home();
		// With the save cleared and stale values set, Continue must reset to a fresh game of 15
		// lives at level 0.
		game.clearSavedGame();
		game.life = 3;
		game.score = 50;
		game.level = 2;
		game.state = 1;
		select("Continue");
		menu.keyPressed('5');
		waitFor("the game", () -> current() == game);
		assertEquals(15, game.life);
		assertEquals(0, game.score);
		assertEquals(0, game.level);
		assertEquals(0, game.state);
	}

	@Test
	public void aNumberHolderIsHitByItsNumberFromAnyKey() {
		newGame();
		game.stage = 1;
		// The enemy must be a number holder (type 1) whose number names a different hole, the one
		// findEnemyHolding returns for that number, with no bonus on the named hole.
		int slot = spawnEnemy("number holder", i -> {
			Drop enemy = game.enemies[i];
			return enemy.getType() == 1 && enemy.number != i + 1 && game.findEnemyHolding(enemy.number) == i
					&& !(game.bonus.active && game.bonus.slot == enemy.number - 1);
		});
		// Pressing the number's digit, not the slot's, hits the holder and moves the selection to
		// its hole.
		game.keyPressed('0' + game.enemies[slot].number);
		assertTrue(game.enemies[slot].abortRequested);
		assertEquals(10, game.score);
		assertEquals(slot, game.selectedCell);
	}

	@Test
	public void dynamiteCostsOneLifeOnceFromAnEnemyOrTheBoss() {
		newGame();
		game.stage = 2;
		// The dynamite holder (type 2) must have a digit that no number holder claims and no bonus
		// in its hole, so pressing that digit reaches it.
		int slot = spawnEnemy("dynamite holder", i -> game.enemies[i].getType() == 2
				&& game.findEnemyHolding(i + 1) < 0 && !(game.bonus.active && game.bonus.slot == i));
		game.paused = true; // the field stands still; this test ticks the dynamite holder alone
		sleep(200);
		int life = game.life;
		// A dynamite hit costs one life and flashes; a second hit costs nothing more.
		game.keyPressed('1' + slot);
		assertEquals(life - 1, game.life);
		assertTrue(game.hitFlash);
		game.keyPressed('1' + slot);
		assertEquals(life - 1, game.life);
		Drop dynamite = game.enemies[slot];
		long time = System.currentTimeMillis();
		// Ticks in 100 ms steps, up to 100 ticks, until the holder leaves; leaving costs no
		// further life and leaves stopRequested clear.
		for (int tick = 0; dynamite.active && tick < 100; tick++) {
			dynamite.onTick(time += 100);
		}
		assertFalse(dynamite.active);
		assertEquals(life - 1, game.life);
		assertFalse(dynamite.stopRequested);
		game.paused = false;

		game.stage = 1;
		game.level = 3;
		game.setHammerType(2);
		// Spawns until the boss stands holding dynamite (type 1 for the boss) with no hit pending
		// and no bonus in its hole.
		for (int round = 0; !(game.boss.active && game.boss.getType() == 1 && !game.boss.abortRequested
				&& !game.boss.stopRequested && !(game.bonus.active && game.bonus.slot == game.boss.slot)); round++) {
			assertTrue("no boss with dynamite rose", round < 100);
			spawn();
			hitEnemies();
		}
		life = game.life;
		game.keyPressed('1' + game.boss.slot);
		assertEquals(life - 1, game.life);
		// The hit costs one life and sets stopRequested; a second press costs nothing, and its
		// progress stays at 20.
		assertTrue(game.boss.stopRequested);
		game.keyPressed('1' + game.boss.slot);
		assertEquals(life - 1, game.life);
		assertEquals(20, game.boss.progress);
	}

	@Test
	public void theStepPastEveryFourthLevelRaisesTheStageAndKeepsTheBroom() {
		newGame();
		game.level = 3;
		game.setHammerType(2);
		// Going on from level 3 reaches level 4 at stage 1, keeps hammer mode 2, resets boss
		// progress to 20 and shows bg1.
		game.showContinue();
		game.keyPressed('5');
		assertEquals(0, game.state);
		assertEquals(4, game.level);
		assertEquals(1, game.stage);
		assertEquals(2, game.hammer.mode);
		assertEquals(20, game.boss.progress);
		assertSame(GameUtils.getImage("bg1"), game.background);
	}

	@Test
	public void splitStringTrimsAndKeepsEmptyFieldsAndWrapTextBreaksAtTheWidth() {
		// " a ,,b," gives "a" trimmed, the empty middle field as " ", and "b"; the trailing empty
		// field is dropped.
		assertEquals(Arrays.asList("a", " ", "b"), GameUtils.splitString(" a ,,b,", ','));
		Font font = Font.getDefaultFont();
		// The width fits "one two", so "three" wraps, and the blank line comes back as " ".
		assertEquals(Arrays.asList("one two", "three", " ", "four"),
				GameUtils.wrapText("one two three\n\nfour", font, font.stringWidth("one two")));
	}

	@Test
	public void scrollAreaScrollsOnlyBetweenItsLastPageAndTheTop() {
		Font font = Font.getDefaultFont();
		// Three lines tall: eight lines of text put the last page at -5 line heights.
		ScrollArea area = new ScrollArea(87, 3 * font.getHeight());
		area.setText("1\n2\n3\n4\n5\n6\n7\n8");
		int last = -5 * font.getHeight();
		long time = 0;
		// scrollUp drives the offset negative, towards the last page, and it must never pass it.
		area.scrollUp();
		for (int i = 0; i < 40; i++) {
			area.update(time += 250);
			assertTrue(((Integer) field(area, "scrollOffset")).intValue() >= last);
		}
		assertEquals(Integer.valueOf(last), field(area, "scrollOffset"));
		area.scrollDown();
		for (int i = 0; i < 40; i++) {
			area.update(time += 250);
			assertTrue(((Integer) field(area, "scrollOffset")).intValue() <= 0);
		}
		assertEquals(Integer.valueOf(0), field(area, "scrollOffset"));
		// A single line cannot scroll, so the offset stays at 0.
		area.setText("1");
		area.scrollUp();
		area.update(time += 250);
		area.update(time += 250);
		assertEquals(Integer.valueOf(0), field(area, "scrollOffset"));
	}

	@Test
	public void worldHoldsWhatOverlapsItAndAnEntityShowsOnlyInTheViewport() {
		World world = new World();
		world.worldWidth = 400;
		world.worldHeight = 400;
		world.viewportWidth = 176;
		world.viewportHeight = 208;
		Entity entity = new Entity() {
			public void onTick(long elapsedTime) {
			}
		};
		entity.setCollisionWidth(10);
		entity.setCollisionHeight(10);
		entity.setWorld(world);
		// At (20, 20) the entity lies in both the world and the viewport, so update makes it
		// visible.
		entity.setPosition(20, 20);
		assertTrue(world.isInWorld(entity));
		assertTrue(world.isInViewport(entity));
		entity.visible = false;
		entity.update();
		assertTrue(entity.visible);
		// At (300, 300) it is inside the world but outside the viewport, so update hides it.
		entity.setPosition(300, 300);
		assertTrue(world.isInWorld(entity));
		assertFalse(world.isInViewport(entity));
		entity.update();
		assertFalse(entity.visible);
		// At (500, 20) it is outside the world, and update hides it even when it was set visible.
		entity.setPosition(500, 20);
		assertFalse(world.isInWorld(entity));
		entity.visible = true;
		entity.update();
		assertFalse(entity.visible);
	}

	@Test
	public void aManifestsImageMappingIsLoadedOnFirstUse() {
		// loadManifest records the mapping but does not load the image; the first getImage loads
		// it and caches it in the images table.
		GameUtils.writeRecord("mapping", "IMAGE_MAPPING:\nmapped: /g.png\n".getBytes());
		GameUtils.loadManifest("mapping");
		assertNull(((Hashtable) field(GameUtils.class, "images")).get("mapped"));
		assertNotNull(GameUtils.getImage("mapped"));
		assertNotNull(((Hashtable) field(GameUtils.class, "images")).get("mapped"));
		GameUtils.deleteRecord("mapping");
	}

	@Test
	public void aSoundThatReplacesTheLoopingThemeStopsIt() {
		Object sounds = field(GameUtils.class, "soundManager");
		// The Java Sound clip behind the theme's player.
		Clip theme = (Clip) field(((Hashtable) field(sounds, "players")).get("th"), "clip");
		waitFor("the theme to play", () -> theme.isRunning());
		// Loads the theme file again as "next" and plays it once over the looping theme; stopSound
		// must then stop the theme too.
		GameUtils.loadSound("next", "/th.wav", "audio/x-wav");
		GameUtils.playSound("next", false, 0);
		GameUtils.stopSound();
		sleep(200);
		assertFalse(theme.isRunning());
		// Restarts the looping theme for later tests.
		GameUtils.playSound("th", true, 0);
	}
}
