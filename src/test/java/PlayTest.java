/*
 * Plays the game screen on the shared headless phone. Each test starts with newGame(), forces
 * spawn rounds on demand through Phone.spawn and presses digits '1' to '9' for holes 0 to 8.
 * Between rounds the tests hit the standing enemies so that missed ones cost no lives, and they
 * set public fields of the game screen to set up a level, stage, score or target. The assertions
 * expect game.state 0 while playing, 1 at game over, 2 for a briefing and 3 for the level-complete
 * banner. Tests run in name order, and j07 and j08 write into the shared high-score table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of play, J3 to J10 of ../shared/JOBS.md. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends Phone {

	/**
	 * Text of the game screen's scroll panel, which holds the briefing or the ending message.
	 */
	static String panelText() {
		return (String) field(game.textPanel, "text");
	}

	/**
	 * An enemy with abortRequested set is still active but already hit, so it is not counted.
	 */
	static int standing() {
		int n = 0;
		for (int i = 0; i < 9; i++) {
			n += game.enemies[i].active && !game.enemies[i].abortRequested ? 1 : 0;
		}
		return n;
	}

	/**
	 * Spawns until a bonus rises in a free hole, hitting the enemies that rise beside it so they
	 * cost no life (the clear-all kind waits for one to stand), makes it the given kind and hits it;
	 * returns how many enemies stood when it was hit.
	 */
	static int hitBonus(int kind) {
		// The loop waits until a bonus is up, and for kind 4 also until an enemy stands, because
		// that kind is measured by what it removes; after 40 rounds it fails.
		for (int round = 0; !game.bonus.active || kind == 4 && standing() == 0; round++) {
			assertTrue("no bonus rose", round < 40);
			spawn();
			// Enemies are left standing while waiting for the clear-all bonus, so it has something
			// to count.
			if (kind != 4) {
				hitEnemies();
			}
		}
		int standing = standing();
		// The kind of whatever bonus rose is overwritten just before the hit, so any bonus serves.
		game.bonus.setIndex(kind);
		game.keyPressed('1' + game.bonus.slot);
		return standing;
	}

	@Test
	public void j03PlayRisesEnemiesThatAreHitMissedOrSinkBack() {
		newGame();
		// One spawn round raises one to three enemies, as checked next.
		int slot = spawnEnemy("enemy", i -> true);
		int risen = activeSlots();
		assertTrue(risen >= 1 && risen <= 3);
		// A hit on a plain enemy gives 10 points and costs no life; pressing an empty hole costs
		// one.
		game.keyPressed('1' + slot);
		assertEquals(10, game.score);
		assertEquals("Score: 10", field(game, "scoreText"));
		assertEquals(15, game.life);
		game.keyPressed('1' + emptySlot());
		assertEquals(14, game.life);
		// Unhit enemies sink back and each costs a life: with 3 risen and 1 hit, life goes from 14
		// to 12.
		waitFor("the holes to empty", () -> activeSlots() == 0);
		assertEquals(14 - (risen - 1), game.life);
	}

	@Test
	public void j04LevelFlowShowsTheBannerTheBriefingAndTheNextLevel() {
		newGame();
		// Hitting every enemy reaches the first target of 100 after ten hits of 10; then the
		// banner shows, with the next target at 300.
		for (int round = 0; game.state == 0; round++) {
			assertTrue("the level did not end", round < 200);
			spawn();
			hitEnemies();
		}
		assertEquals(3, game.state);
		assertEquals(100, game.score);
		assertEquals(300, game.scoreTarget);
		// '5' moves from the banner to the briefing, and after scrolling a second '5' starts level
		// 1 with its own background and hole overlay.
		game.keyPressed('5');
		assertEquals(2, game.state);
		assertTrue(panelText().startsWith("Hit these enemies twice"));
		game.keyPressed('8');
		waitFor("the briefing to scroll", () -> ((Integer) field(game.textPanel, "scrollOffset")).intValue() < 0);
		game.keyPressed('5');
		assertEquals(0, game.state);
		assertEquals(1, game.level);
		assertEquals(0, game.stage);
		assertSame(GameUtils.getImage("bg2"), game.background);
		assertSame(GameUtils.getImage("h3_2"), game.rowOverlays[2]);
	}

	@Test
	public void j05BonusesHealShieldUpgradeAndClear() {
		newGame();
		game.scoreTarget = Integer.MAX_VALUE; // bonuses here, not the level's end
		// Four misses take life from 15 to 11, which leaves room for the heals.
		for (int i = 0; i < 4; i++) {
			game.keyPressed('1' + emptySlot());
		}
		int life = game.life;
		hitBonus(1);
		assertEquals(life + 3, game.life);
		// The first heal gives 11 + 3 = 14; the second would give 17 and stops at the cap of 15.
		hitBonus(1);
		assertEquals(15, game.life);

		hitBonus(2);
		assertTrue(game.shielded);
		life = game.life;
		game.keyPressed('1' + emptySlot());
		assertEquals(life, game.life);
		// shieldStart stays -1 until the game starts the shield's clock; moving it 12 seconds back
		// ends the shield at the next check.
		waitFor("the shield's clock", () -> game.shieldStart != -1);
		game.shieldStart -= 12000;
		waitFor("the shield to end", () -> !game.shielded);
		life = game.life;
		game.keyPressed('1' + emptySlot());
		assertEquals(life - 1, game.life);

		// The upgrade sets hammer mode 1, hit power 2 and sprite frame 2.
		hitBonus(3);
		assertEquals(1, game.hammer.mode);
		assertEquals(2, game.hammer.hitPower);
		assertEquals(2, game.hammerSprite.currentFrame);

		int score = game.score;
		// Clear-all scores 10 for each standing enemy, flashes, and marks every active enemy as
		// hit.
		int standing = hitBonus(4);
		assertEquals(score + 10 * standing, game.score);
		assertTrue(game.hitFlash);
		for (int i = 0; i < 9; i++) {
			assertEquals(game.enemies[i].active, game.enemies[i].abortRequested);
		}
	}

	@Test
	public void j06BossLevelEndsWhenTheBossIsKilled() {
		newGame();
		// Level 3 has the boss; hits on it run until the banner appears or 200 rounds pass.
		game.level = 3;
		game.setHammerType(2);
		int hits = 0;
		for (int round = 0; game.state == 0; round++) {
			assertTrue("the boss did not die", round < 200);
			spawn();
			hits += hitEnemies();
			// The boss is pressed only while it stands with no bonus in its hole; hitEnemies stops
			// once the state leaves 0, so no press reaches the banner.
			if (game.state == 0 && game.boss.active && !game.boss.abortRequested
					&& !(game.bonus.active && game.bonus.slot == game.boss.slot)) {
				game.keyPressed('1' + game.boss.slot);
			}
		}
		assertEquals(3, game.state);
		assertTrue(game.boss.progress <= 0);
		// The boss kill adds 200 to the 10 per plain hit, and the new target is the score plus
		// 200.
		assertEquals(10 * hits + 200, game.score);
		assertEquals(game.score + 200, game.scoreTarget);
	}

	@Test
	public void j07GameOverEntersTheScoreClearsTheSaveAndGoesBack() {
		newGame();
		game.keyPressed(SOFT1); // saves the game
		menu.keyPressed('5'); // Resume Game
		waitFor("the game", () -> current() == game);
		assertEquals("15", record("life"));
		// With spawning held off, each press lands on an empty hole, and 15 misses take life from
		// 15 to 0.
		game.lastSpawnTime = Long.MAX_VALUE / 2;
		game.score = 250;
		for (int i = 0; i < 15; i++) {
			game.keyPressed('1' + emptySlot());
		}
		assertEquals(0, game.life);
		assertEquals(1, game.state);
		// 250 enters fourth and pushes 200 down, dropping the seeded 100.
		String[] table = {"500", "400", "300", "250", "200"};
		for (int i = 0; i < 5; i++) {
			assertEquals(table[i], record("highscore" + i));
		}
		// Game over overwrites every saved-game record with "a".
		String[] saved = {"life", "score", "scoreTarget", "hammer", "level", "stage"};
		for (int i = 0; i < saved.length; i++) {
			assertEquals("a", record(saved[i]));
		}
		game.keyPressed('5');
		waitFor("the main menu", () -> current() == menu);
		assertTrue(menu.mainMenuMode);
		assertEquals("New Game", menu.menu.getSelected());
	}

	@Test
	public void j08FinishingTheThirdStageSavesTheScoreAndGoesBack() {
		newGame();
		// Finishing level 3 at stage 2 ends the game: '5' shows the ending message instead of a
		// briefing.
		game.stage = 2;
		game.level = 3;
		game.score = 1000;
		game.enterLevelComplete(); // the boss of 3-4 is down
		game.keyPressed('5');
		assertEquals("Congratulations! You have finished the game!", panelText());
		game.keyPressed('5');
		waitFor("the menu", () -> current() == menu);
		// 1000 tops the table, and the level stays at 3 rather than moving on.
		assertEquals("1000", record("highscore0"));
		assertEquals(3, game.level);
	}

	@Test
	public void j09InGameMenuSavesResumesAndQuits() {
		newGame();
		// One hit and one miss give score 10 and life 14, which SOFT1 stores.
		game.keyPressed('1' + spawnEnemy("enemy", i -> true));
		game.keyPressed('1' + emptySlot());
		game.keyPressed(SOFT1);
		waitFor("the in-game menu", () -> current() == menu);
		assertFalse(menu.mainMenuMode);
		assertEquals("14", record("life"));
		assertEquals("10", record("score"));
		// The in-game menu has six items starting at Resume Game; six presses of '6' wrap back to
		// it before '5' resumes.
		String[] items = {"Resume Game", "Instructions", "Quit Game", "Sound: ON", "Control: Normal", "Exit"};
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], menu.menu.getSelected());
			menu.keyPressed('6');
		}
		menu.keyPressed('5');
		waitFor("the game", () -> current() == game);
		assertEquals(0, game.state);
		assertEquals(10, game.score);

		game.keyPressed(SOFT1);
		select("Instructions");
		menu.keyPressed('5');
		assertTrue(menu.helpVisible);
		// '0' leaves the instructions back to the in-game menu, not the main one.
		menu.keyPressed('0');
		assertFalse(menu.mainMenuMode);
		assertEquals("Instructions", menu.menu.getSelected());
		select("Quit Game");
		menu.keyPressed('5');
		assertTrue(menu.mainMenuMode);
		assertEquals("New Game", menu.menu.getSelected());
	}

	@Test
	public void j10ContinueReadsBackWhatTheInGameMenuSaved() {
		newGame();
		game.keyPressed('1' + spawnEnemy("enemy", i -> true));
		game.keyPressed('1' + emptySlot());
		// Level, stage and hammer are changed before the save, so Continue must read them back
		// from the store.
		game.level = 5;
		game.stage = 1;
		game.setHammerType(2);
		game.keyPressed(SOFT1);
		waitFor("the in-game menu", () -> current() == menu);
		select("Quit Game");
		menu.keyPressed('5');
		game.resetGame(); // only the record store keeps the saved game now
		select("Continue");
		menu.keyPressed('5');
		waitFor("the game", () -> current() == game);
		assertEquals(14, game.life);
		assertEquals(10, game.score);
		assertEquals("Score: 10", field(game, "scoreText"));
		assertEquals(100, game.scoreTarget);
		assertEquals(2, game.hammer.mode);
		assertEquals(5, game.level);
		assertEquals(1, game.stage);
		// Level 5 shows the same background as level 1 in j04.
		assertSame(GameUtils.getImage("bg2"), game.background);
	}
}
