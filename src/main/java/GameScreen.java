/*
 * Runs a 3x3 whack-a-mole style game on a fixed 176x208 area centred on the canvas, with nine Drop
 * enemies, one Slider bonus and one SpecialDrop boss placed in grid slots numbered 0 to 8 in
 * row-major order. A background thread started by showNotify ticks every sprite about every 100
 * ms, spawns a wave every 3 s and expires the shield and flash timers, while key events hit slots,
 * change score and life, and switch the shared state field. The state field picks both the painter
 * and the key handler, so the thread and the key handlers share score, life, the flags and the
 * sprites without further locking. Progress and a top-five score table are stored as decimal text
 * through GameUtils.writeRecord.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {
	/**
	 * Set when the player takes damage or uses the clear-all bonus; run clears it 1500 ms later,
	 * and while it is set paintPlaying shakes the field by 5 px and tints it red.
	 */
	public boolean hitFlash = false;
	
	/**
	 * 0 is playing, 1 is the game-over screen, 2 is the continue screen with the next level's
	 * hints, and 3 is level complete, where the field stays visible under a banner.
	 */
	public int state = 0;
	public int hammerWidth = 30;
	public int hammerHeight = 30;
	public int cellSpacing = 45;
	public int enemyWidth = 45;
	public int enemyHeight = 45;
	public int bonusWidth = 45;
	public int bonusHeight = 45;
	/**
	 * The logical play area; paint clips to this size centred on the real canvas, and every
	 * coordinate below is relative to it.
	 */
	public int screenWidth = 176;
	public int screenHeight = 208;
	public PlayerSprite hammer;
	public Drop[] enemies;
	public Slider bonus;
	public SpecialDrop boss;
	public Thread thread;
	private boolean visible;
	/**
	 * Rebuilt whenever the score changes, so paint only draws it.
	 */
	private String scoreText = "Score: 0";
	public Image background;
	public Image[] rowOverlays = new Image[3];
	public int score = 0;
	public int scoreTarget = 100;
	public String gameOverText = "GAME OVER";
	
	public int level = 0;
	public int stage = 0;
	public Random random;

	public boolean paused = false;
	public boolean shielded = false;
	public boolean missFlash = false;

	/**
	 * Four corners covering the whole 176x208 area, used for the translucent red flash.
	 */
	public static final int[] flashPolygonX = { 0, 176, 176, 0 };
	public static final int[] flashPolygonY = { 0, 0, 208, 208 };
	/**
	 * Starts at 15 and is capped at 15 by the health bonus; the bar drawn in paintPlaying is life
	 * * 3 px wide, so a full bar is 45 px inside a 46 px frame.
	 */
	public int life = 15;
	/**
	 * Each timer is -1 while unused; run stamps it on the first tick that sees its flag set and
	 * resets it to -1 when the period ends.
	 */
	public long lastSpawnTime = -1;
	public long shieldStart = -1;
	public long hitFlashStart = -1;
	public long missFlashStart = -1;
	public int shakeTick = 0;
	/**
	 * Row boundaries: row y spans rowTops[y] to rowTops[y + 1], and sprites and row overlays are
	 * placed against the bottom boundary.
	 */
	public static final int[] rowTops = { 0, 92, 147, 208 };
	public Font defaultFont;
	public int maxEnemyLevel = 6;
	public ScrollArea textPanel;
	public AnimatedSprite previewA;
	public AnimatedSprite previewB;
	/**
	 * Added to scoreTarget each time the target is reached, so the next level needs this many more
	 * points.
	 */
	public int scoreStep = 200;
	public Font menuFont;
	/**
	 * A roll of 0..9 that is at most 6 spawns the boss, so on boss levels 7 rolls in 10 bring it.
	 */
	public int bossChance = 6;

	/**
	 * Slot 0..8 in row-major order, starting at the centre slot 4; digit keys set it directly and
	 * directional keys move it with wraparound.
	 */
	public int selectedCell = 4;
	/**
	 * When true, directional keys move the hammer between cells and FIRE hits the selected cell.
	 */
	public boolean navigating = false;

	/**
	 * Corners of the translucent dark panel drawn behind the preview sprites and text on the
	 * continue screen.
	 */
	public int[] overlayPolygonX =  { 40, 135, 135, 40 };
	public int[] overlayPolygonY = { 18, 18, 160, 160 };
	/**
	 * While true, paint only clears to black; showMenu and showContinue set it back to false.
	 */
	public boolean transitioning = false;

	public AnimatedSprite hammerSprite;


	public GameScreen() {

		hammer = new PlayerSprite(GameUtils.getImage("hammer"), hammerWidth, hammerHeight);
		hammer.setText("hammer");

		hammerSprite = new AnimatedSprite(GameUtils.getImage("hammer"), hammerWidth, hammerHeight);
		hammerSprite.setText("hammer");
		hammerSprite.setPosition(-2, 0);

		bonus = new Slider(GameUtils.getImage("p1"), bonusWidth, bonusHeight, this);
		bonus.setText("p1");
		enemies = new Drop[9];

		int idx = 0;

		// idx = y * 3 + x, which matches the slot numbering that paintPlaying and the key handlers
		// use.
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 3; x++) {
				enemies[idx] =
						new Drop(
								GameUtils.getImage("e1"),
								enemyWidth,
								enemyHeight,
								(rowTops[y + 1]) - enemyHeight,
								this);
				// x * 45 + x * 4 + 17 - 5 + 5 * x simplifies to 54 * x + 12, giving columns at 12,
				// 66 and 120; the y is the bottom of the row, while the base y passed above is
				// that bottom minus the enemy height.
				enemies[idx].setPosition(x * cellSpacing + x * 4 + 17 + (-5 + 5 * x), rowTops[y + 1]);
				enemies[idx].setText("e1");
				idx++;
			}
		}

		// Created against the first row; each spawn moves it to its chosen slot and sets its
		// target height there.
		boss =
				new SpecialDrop(
						GameUtils.getImage("boss"),
						enemyWidth,
						enemyHeight,
						(rowTops[1]) - enemyHeight,
						this);
		boss.setText("boss");

		random = new Random();

		scoreText = "Score: 0";

		defaultFont = Font.getDefaultFont();

		menuFont =
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// An 87 px wide panel; paintContinue shifts it by (176 - 87) / 2 = 44 px to centre it.
		textPanel = new ScrollArea(87, 55);
		textPanel.setText("");
		textPanel.setAnchor(Graphics.HCENTER | Graphics.TOP);

		textPanel.setColor(0xffffff, true);
		textPanel.setFont(menuFont);

	}

	/**
	 * Loads the images for level % 4, which cycles through four image sets. It must run after
	 * nextLevel so the images match the new level, and showNotify also calls it to reload them
	 * when the screen is shown again.
	 */
	public final void loadLevel() {

		background = GameUtils.getImage("bg" + ((level % 4) + 1));

		for (int i = 0; i < 3; i++) {
			rowOverlays[i] = GameUtils.getImage("h" + (i + 1) + "_" + ((level % 4) + 1));
		}

		// Starts at 3 to skip the top row, whose base y keeps the constructor value; the two lower
		// rows sit 3 px higher than there.
		int idx = 3;
		for (int y = 1; y < 3; y++) {
			for (int x = 0; x < 3; x++) {
				enemies[idx].baseY = (rowTops[y + 1]) - enemyHeight - 3;
				idx++;
			}
		}

		// Puts the hammer back on the selected cell when directional aiming is in use.
		if (navigating) {
			hammer.moveToCell(selectedCell);
		}
	}

	/**
	 * Builds the continue screen for the level that nextLevel is about to start. That level is
	 * (level + 1) % 4, and when this wraps to 0 nextLevel will also bump the stage, so gameStage
	 * looks one stage ahead. For example, level 3 at stage 0 gives gameLevel 0 and gameStage 1,
	 * while level 3 at stage 2 gives gameStage 3 and the closing message.
	 */
	public final void loadMenu() {

		background = GameUtils.getImage("menu");

		StringBuffer txt = new StringBuffer();

		int gameLevel = (level + 1) % 4;
		int gameStage = stage;

		if (gameLevel == 0) {
			gameStage = stage + 1;
		}

		if (gameLevel == 0 && gameStage == 3) {
			txt.append("Congratulations! You have finished the game!");

		} else {

			//MENU HEADER

			if (gameLevel == 0) {

				previewA = new AnimatedSprite(GameUtils.getImage("e1"), enemyWidth, enemyHeight);
				previewB = new AnimatedSprite(GameUtils.getImage("e2"), enemyWidth, enemyHeight);
				previewA.setPosition(40, 30);
				previewB.setPosition(95, 30);
				txt.append("Hit these enemies once");
			} else if (gameLevel == 1) {
				previewA = new AnimatedSprite(GameUtils.getImage("e3"), enemyWidth, enemyHeight);
				previewB = new AnimatedSprite(GameUtils.getImage("e4"), enemyWidth, enemyHeight);
				previewA.setPosition(40, 30);
				previewB.setPosition(95, 30);
				txt.append("Hit these enemies twice with an ordinary broom and once with a silver or gold broom.");
			} else if (gameLevel == 2) {
				previewA = new AnimatedSprite(GameUtils.getImage("e5"), enemyWidth, enemyHeight);
				previewB = new AnimatedSprite(GameUtils.getImage("e6"), enemyWidth, enemyHeight);
				previewA.setPosition(40, 30);
				previewB.setPosition(95, 30);
				txt.append("Hit these enemies thrice with an ordinary broom, twice with a silver broom and once with a gold broom.");
			} else if (gameLevel == 3) {
				previewA = new AnimatedSprite(GameUtils.getImage("boss"), enemyWidth, enemyHeight);
				// Centres the single boss preview, because boss levels show one sprite instead of
				// two.
				previewA.setPosition((screenWidth - previewA.collisionWidth) / 2, 30);
				txt.append("Hit the boss until he dies");

				// From stage 1 on, the boss preview uses frame 1, which is the same frame the
				// stage-1 hint uses for ordinary enemies.
				if (gameStage >= 1) {

					previewA.setFrame(1);
				}
			}

			txt.append("\n\n");

			//Stage hints
			if (gameStage == 1) {
				if (gameLevel != 3) {
					previewA.setFrame(1);
					previewB.setFrame(1);
					txt.append("Hit the number the enemies are holding.\n\n");

				} else {
					txt.append("Don't hit the boss when he is holding up the dynamite.\n\n");

				}
			} else if (gameStage == 2) {

				if (gameLevel != 3) {
					previewA.setFrame(2);
					previewB.setFrame(2);
					txt.append("Don't hit the enemies holding dynamites or you will get damaged.\n\n");
				} else {
					txt.append("Don't hit the boss when he is holding up the dynamite.\n\n");
				}
			}
		}

		textPanel.setText(txt.toString());

	}

	/**
	 * Synchronized together with the end of run, so a show can never see a thread that is about to
	 * exit and then start none; a second thread is started only when thread is null.
	 */
	public final synchronized void showNotify() {
		visible = true;
		scoreText = "Score: " + String.valueOf(score);
		loadLevel();
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Clearing this ends the run loop after its current sleep.
	 */
	public final void hideNotify() {
		visible = false;
	}

	/**
	 * Only the second preview is cleared; the next loadMenu replaces the first.
	 */
	public final void clearPreview() {
		previewB = null;
	}

	/**
	 * Fills the whole physical canvas black, then clips to the centred logical area before drawing
	 * the current state.
	 */
	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());

		GameUtils.clipCentered(g, getWidth(), getHeight(), screenWidth,
				screenHeight);

		if (transitioning) {

			return;
		}

		// State 3 draws the same field as playing; paintPlaying adds the level-complete banner
		// itself.
		switch (state) {
			case 0 :
				paintPlaying(g);
				break;

			case 1 :
				paintGameOver(g);
				break;

			case 2 :
				paintContinue(g);
				break;

			case 3 :

				paintPlaying(g);
				break;

		}

	}

	/**
	 * In state 1 any key press is handled as a return to the main menu, and in state 3 key 5 leads
	 * to the continue screen.
	 */
	public final void keyPressed(int keyCode) {

		switch (state) {
			case 0 :

				handleGameKey(keyCode);
				break;

			case 1 :
				handleMenuKey(keyCode);
				break;

			case 2 :

				handleContinueKey(keyCode);
				break;

			case 3 :

				handleGameOverKey(keyCode);
				break;

		}

	}

	/**
	 * Game loop. Each pass runs in about 100 ms plus the work done, and only states 0 and 2 update
	 * or repaint anything. The loop ends when hideNotify clears visible.
	 */
	public final void run() {
		long time = 0;
		lastSpawnTime = System.currentTimeMillis();

		while (visible) {
			switch (state) {

				case 0 :
					// A paused game still sleeps each pass, so the loop keeps running without
					// advancing any timer.
					if (paused) {
						break;
					}

					time = System.currentTimeMillis();

					// All sprites get the same timestamp so their animations stay in step within a
					// frame.
					hammer.onTick(time);
					bonus.onTick(time);
					boss.onTick(time);

					for (int i = 0; i < enemies.length; i++) {
						enemies[i].onTick(time);
					}

					//If 3 seconds passed, spawn enemies

					if (System.currentTimeMillis() - lastSpawnTime > 3000) {

						// The three slots are drawn independently and may repeat; repeats and
						// slots already in use are skipped below, so a wave can add fewer enemies
						// than spawnCount.
						int[] enemyPositions = new int[3];

						//Get 3 random positions
						enemyPositions[0] = Math.abs(random.nextInt() % enemies.length);
						enemyPositions[1] = Math.abs(random.nextInt() % enemies.length);
						enemyPositions[2] = Math.abs(random.nextInt() % enemies.length);

						//Get positions for bonus/boss
						int positionChance = Math.abs(random.nextInt()) % 10;
						int position = Math.abs(random.nextInt()) % 9;

						int spawnCount = 0;

						//If the boss shows up on the boss level
						if (positionChance <= bossChance && level % 4 == 3) {
							//Choose 2 enemies, not 3
							spawnCount = 2;
						} else {
							//Choose 3 enemies
							spawnCount = 3;
						}

						//Generate 2 or 3 enemy random position if those positions are available
						for (int i = 0; i < spawnCount; i++) {
							if (!enemies[enemyPositions[i]].active) {
								enemies[enemyPositions[i]].active = true;
								int enemyLevel = 0;

								// Ordinary levels draw 1..(level % 4) * 2 + 2, which is 1..2, 1..4
								// or 1..6 for levels 0 to 2 of a stage; boss levels draw
								// 1..maxEnemyLevel.
								if (level % 4 != 3) {

									enemyLevel = Math.abs(random.nextInt()) % (((level % 4) * 2) + 2) + 1;
								} else {
									enemyLevel = Math.abs(random.nextInt() % maxEnemyLevel) + 1;
								}

								enemies[enemyPositions[i]].setLevel(enemyLevel);
								// Picks a type from 0 to stage, so stage 0 spawns only type 0.
								// Type 1 holds a number that findEnemyHolding matches, and type 2
								// costs a life when hit.
								int type = Math.abs(random.nextInt()) % (stage + 1);

								enemies[enemyPositions[i]].setType(type);

							}
						}

						// The boss or bonus is placed only if its slot has no active enemy, and
						// this check runs after the wave above has claimed its slots.
						if (!enemies[position].active) {
							//Spawn the boss or a bonus in a free slot
							if (positionChance <= bossChance && level % 4 == 3) {
								// The boss starts 30 px below its slot's base y and has that same
								// spot as its target height.
								boss.setPosition(
										enemies[position].posX, (enemies[position].baseY) + 30);
								boss.targetY = (enemies[position].baseY) + 30;

								boss.slot = position;
								boss.active = true;

								if (stage >= 1) {
									boss.setType(Math.abs(random.nextInt() % 2));
								} else {
									boss.setType(0);

								}
							} else {
								bonus.setPosition(
										enemies[position].posX,
										(enemies[position].baseY) + bonusHeight);
								bonus.baseY = (enemies[position].baseY) + bonusHeight;
								bonus.slot = position;

								// Index 1..4 selects health, shield, hammer upgrade or clear-all,
								// as handled in handleGameKey.
								bonus.setIndex(Math.abs(random.nextInt()) % 4 + 1);
								bonus.activate();
							}

						}

						// The 3 s timer restarts after every spawn attempt, even one that placed
						// nothing.
						lastSpawnTime = System.currentTimeMillis();
					}

					if (shielded) {
						if (shieldStart == -1) {
							shieldStart = time;
						} else {
							// The shield lasts 12 seconds from the first tick that sees it.
							if (time - shieldStart >= 12000) {
								shielded = false;
								shieldStart = -1;
							}
						}
					}

					// The hit flash takes priority: while it runs, the miss flash's 200 ms timer
					// is neither started nor checked.
					if (hitFlash) {
						if (hitFlashStart == -1) {
							hitFlashStart = time;
						} else {
							if (time - hitFlashStart >= 1500) {
								hitFlash = false;
								hitFlashStart = -1;
							}
						}
					} else if (missFlash) {
						if (missFlashStart == -1) {
							missFlashStart = time;
						} else {
							if (time - missFlashStart >= 200) {
								missFlash = false;
								missFlashStart = -1;
							}
						}
					}

					// Waits for any pending paint to finish before queuing the next one, so frames
					// do not pile up behind the 100 ms loop.
					serviceRepaints();
					repaint();

					break;

				case 1 :

					break;

				case 2 :

					time = System.currentTimeMillis();

					textPanel.update(time);

					serviceRepaints();
					repaint();

					break;

				case 3 :
					break;
			}

			try {
				Thread.sleep(100);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		// A show that came after the loop saw the screen hidden found this thread and started
		// none, so the loop goes on in a new one.
		synchronized (this) {
			thread = null;
			if (visible) {
				thread = new Thread(this);
				thread.start();
			}
		}

	}

	public final void setHammerType(int hammerType) {
		hammer.setMode(hammerType);
	}

	/**
	 * Returns to the first level of the first stage with full life, and makes every sprite
	 * inactive.
	 */
	public final void resetGame() {
		life = 15;
		score = 0;
		scoreTarget = 100;
		scoreText = "Score: 0";
		hitFlash = false;
		hitFlashStart = -1;
		state = 0;
		level = 0;
		stage = 0;

		hammer.reset();
		bonus.reset();

		for (int i = 0; i < enemies.length; i++) {
			enemies[i].reset();
		}

		boss.reset();
	}

	/**
	 * level counts up without wrapping and level % 4 gives the position within a stage, so every
	 * fourth level starts a new stage; for example, going from level 3 to 4 moves stage 0 to 1.
	 */
	public final void nextLevel() {

		level++;

		if (level % 4 == 0) {
			stage++;
		}

		hitFlash = false;
		hitFlashStart = -1;

		hammer.stop();
		bonus.reset();

		for (int i = 0; i < enemies.length; i++) {
			enemies[i].reset();
		}

		boss.reset();
	}

	public final void paintPlaying(Graphics g) {

		try {

			// The offset alternates sign on each painted frame through shakeTick: 5 px for a hit
			// flash and 1 px for a miss.
			if (hitFlash) {
				if (shakeTick % 2 == 0) {
					g.translate(5, 0);
				} else {
					g.translate(-5, 0);
				}

				shakeTick++;

			} else if (missFlash) {
				if (shakeTick % 2 == 0) {
					g.translate(1, 0);
				} else {
					g.translate(-1, 0);
				}
				shakeTick++;
			}
			// Rows are drawn top to bottom, each as its slice of the background, then its three
			// slots with any bonus or boss, then its overlay. The overlay is aligned to the row's
			// bottom edge, so it covers the lower part of the sprites in that row, and lower rows
			// cover upper ones.
			for (int y = 0; y < 3; y++) {
				if (background != null) {
					g.setClip(0, rowTops[y], screenWidth, rowTops[y + 1] - rowTops[y]);
					g.drawImage(background, 0, 0, 0);

					g.setClip(0, 0, screenWidth, screenHeight);
				}

				for (int x = 0; x < 3; x++) {
					int slot = y * 3 + x;

					enemies[slot].paint(g);

					if (bonus.slot == slot) {
						bonus.paint(g);
					}

					if (boss.slot == slot) {
						boss.paint(g);
					}
				}

				if (rowOverlays[y] != null)
					g.drawImage(
							rowOverlays[y],
							0,
							(rowTops[y + 1]) - rowOverlays[y].getHeight(),
							Graphics.LEFT | Graphics.TOP);

			}

			hammer.paint(g);
			hammerSprite.paint(g);

			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(0x000000);
			g.drawString("Life:", 25, 10, Graphics.LEFT | Graphics.TOP);

			g.drawRect(48, 10, 46, 7);

			if (!shielded) {
				g.setColor(0xff0000);
			} else {
				g.setColor(0x0000ff);
			}

			// A shield turns the bar blue instead of red; the width is life * 3 px.
			g.fillRect(49, 11, life * 3, 6);

			g.setColor(0);
			g.drawString(scoreText, 25, 21, Graphics.LEFT | Graphics.TOP);
			// Shows stage and level, both starting from 1; for example, level 5 at stage 1 reads
			// "2-2".
			g.drawString(
					(stage + 1) + "-" + ((level % 4) + 1),
					90,
					21,
					Graphics.LEFT | Graphics.TOP);

			if (hitFlash) {
				// The clip is widened to the whole canvas before the ARGB fill; the 0x77 alpha
				// lets the field show through the red.
				g.setClip(0, 0, getWidth(), getHeight());
				g.clipRect(0, 0, getWidth(), getHeight());
				DirectGraphics dg = DirectUtils.getDirectGraphics(g);
				dg.fillPolygon(flashPolygonX, 0, flashPolygonY, 0, 4, 0x77ff0000);
			} else {
				g.setColor(0xffffff);
				g.drawString("Menu", 2, screenHeight - 2, Graphics.LEFT | Graphics.BASELINE);

			}

			// Each banner line is drawn in black 1 px down and left, then in white, to give it a
			// shadow.
			if (state == 3) {
				g.setColor(0);
				g.fillRect(
						0,
						screenHeight / 2 - 2,
						screenWidth,
						defaultFont.getHeight() * 2 + 4);

				g.drawString(
						"You have them on the run.",
						screenWidth / 2 - 1,
						screenHeight / 2 + 1,
						Graphics.HCENTER | Graphics.TOP);

				g.drawString(
						"Press 5 to go to next level.",
						screenWidth / 2 - 1,
						screenHeight / 2 + 15,
						Graphics.HCENTER | Graphics.TOP);

				g.setColor(0xffffff);

				g.drawString(
						"You have them on the run.",
						screenWidth / 2,
						screenHeight / 2,
						Graphics.HCENTER | Graphics.TOP);

				g.drawString(
						"Press 5 to go to next level.",
						screenWidth / 2,
						screenHeight / 2 + 14,
						Graphics.HCENTER | Graphics.TOP);

			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Draws the background with the game-over text centred and shadowed on a black strip.
	 */
	public final void paintGameOver(Graphics g) {

		g.drawImage(background, 0, 0, 0);
		g.setColor(0);
		g.fillRect(
				0,
				screenHeight / 2 - 2,
				screenWidth,
				defaultFont.getHeight() + 4);

		g.drawString(
				gameOverText,
				screenWidth / 2 - 1,
				screenHeight / 2 + 1,
				Graphics.HCENTER | Graphics.TOP);

		g.setColor(0xffffff);

		g.drawString(
				gameOverText,
				screenWidth / 2,
				screenHeight / 2,
				Graphics.HCENTER | Graphics.TOP);

	}

	/**
	 * Draws the continue screen: the background and the "Continue" softkey label, then the
	 * translucent panel with the preview sprites, and the scroll panel shifted to x = 44, y = 90.
	 */
	public final void paintContinue(Graphics g) {
		try {
			g.drawImage(background, 0, 0, 0);

			g.setColor(0);
			g.setFont(menuFont);
			g.drawString(
					"Continue",
					2,
					screenHeight - 2,
					Graphics.LEFT | Graphics.BASELINE);

			g.setClip(0, 0, getWidth(), getHeight());
			g.clipRect(0, 0, getWidth(), getHeight());
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.fillPolygon(overlayPolygonX, 0, overlayPolygonY, 0, 4, 0x77000000);

			if (previewA != null) {
				previewA.paint(g);
			}
			if (previewB != null) {
				previewB.paint(g);
			}

			g.translate((screenWidth - 87) / 2, 90);
			textPanel.setColor(0xffffff, true);
			textPanel.paint(g);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Resolves a target slot first, through FIRE while aiming or through digit keys, and then
	 * applies one hit to it. The bonus in that slot is checked first, then the boss, then any
	 * number holder matching the key, then the enemy in the slot itself; a hit on an empty slot
	 * counts as a miss.
	 */
	public final void handleGameKey(int keyCode) {

		int slot = -1;

		if (navigating) {
			//Up down left or right to aim

			switch (getGameAction(keyCode)) {
				case Canvas.LEFT :

					System.out.println("MOVE LEFT");
					selectedCell--;

					// Wraps within the row: -1 % 3 is -1 in Java, so the < 0 test catches slot 0,
					// which goes to 2; slot 3 goes to 2 and then to 5 because 2 % 3 == 2.
					if (((selectedCell % 3) == 2) || selectedCell < 0) {
						selectedCell = selectedCell + 3;
					}

					hammer.moveToCell(selectedCell);

					break;
				case Canvas.UP :
					// Wraps to the same column of the bottom row; for example, 1 - 3 = -2 becomes
					// 7.
					selectedCell = selectedCell - 3;
					if (selectedCell < 0) {
						selectedCell = 9 + selectedCell;

					}
					hammer.moveToCell(selectedCell);
					break;
				case Canvas.RIGHT :

					selectedCell++;

					// Wraps within the row; for example, 5 + 1 = 6, and 6 % 3 == 0 brings it back
					// to 3.
					if ((selectedCell % 3) == 0) {
						selectedCell = selectedCell - 3;
					}

					hammer.moveToCell(selectedCell);
					break;
				case Canvas.DOWN :
					// Wraps to the top row; for example, 7 + 3 = 10 becomes 1.
					selectedCell = selectedCell + 3;
					if (selectedCell > 8) {
						selectedCell = selectedCell - 9;

					}
					hammer.moveToCell(selectedCell);
					break;
				case Canvas.FIRE :
					slot = selectedCell; //Hit Target
					break;
			}
		}

		// With no FIRE target, the left softkey saves the game and opens the in-game menu, and the
		// digits 1 to 9 pick slots 0 to 8, top-left first.
		if (slot == -1) {
			switch (keyCode) {

				case KEY_SOFTKEY1 :
					saveGame();
					BarkadaTripMidlet.getMenu().mainMenuMode = false;
					BarkadaTripMidlet.getMenu().rebuildMenu();
					BarkadaTripMidlet.showMenu();

					break;

				case '1' :
					slot = 0;

					selectedCell = 0;
					break;

				case '2' :
					slot = 1;

					selectedCell = 1;
					break;

				case '3' :
					slot = 2;

					selectedCell = 2;
					break;

				case '4' :
					slot = 3;

					selectedCell = 3;
					break;

				case '5' :
					slot = 4;

					selectedCell = 4;
					break;

				case '6' :
					slot = 5;

					selectedCell = 5;
					break;

				case '7' :
					slot = 6;

					selectedCell = 6;
					break;

				case '8' :
					slot = 7;

					selectedCell = 7;
					break;

				case '9' :
					slot = 8;

					selectedCell = 8;
					break;
			}
		}

		if (slot > -1) {

			if (bonus.slot == slot && bonus.active) {

				switch (bonus.index) {
					case 1 : //Health Pack
						// Adds 3 lives, capped at 15.
						life = Math.min(15, life + 3);
						bonus.deactivate();
						bonus.setPosition(bonus.posX, bonus.baseY);
						break;
					case 2 : //Shield
						shielded = true;
						bonus.deactivate();
						bonus.setPosition(bonus.posX, bonus.baseY);
						break;
					case 3 : //Upgrade
						// The hammer icon shows frame 0, 2 or 4 for hammer mode 0, 1 or any higher
						// mode.
						hammer.setMode(hammer.mode + 1);

						if (hammer.mode == 0) {
							hammerSprite.setFrame(0);

						} else if (hammer.mode == 1) {
							hammerSprite.setFrame(2);
						} else {
							hammerSprite.setFrame(4);
						}
						bonus.deactivate();
						bonus.setPosition(bonus.posX, bonus.baseY);
						break;
					// Every active enemy that is not already dying scores 10 points and gets its
					// dying frame, while dynamite enemies are only stopped. This bonus stays
					// active with frame 1 instead of being deactivated.
					case 4 : //Clear all enemies
						bonus.setFrame(1);
						hitFlash = true;

						for (int i = 0; i < enemies.length; i++) {
							if (enemies[i].active) {
								if (enemies[i].getType() == 2) {
									enemies[i].stopRequested = true;
								} else {
									if (!enemies[i].abortRequested) {
										enemies[i].progress = 0;

										score += 10;
										scoreText = "Score: " + String.valueOf(score);
										enemies[i].setFrame(3);
										enemies[i].abortRequested = true;
									}
								}
							}
						}

						// Only ordinary levels complete on points; boss levels complete only when
						// the boss dies.
						if (score >= scoreTarget && level % 4 != 3) {
							scoreTarget += scoreStep;
							enterLevelComplete();
						}

						break;
				}
			} else {
				if (boss.slot == slot && boss.active) {
					// Only a boss of type 0 can be hurt. abortRequested is set on each hit, even
					// one the boss survives, so further hits are ignored while it stays set.
					if (!boss.abortRequested && !boss.stopRequested) {
						if (boss.getType() == 0) {
							boss.abortRequested = true;
							boss.progress -= hammer.hitPower;

							if (boss.progress <= 0) {

								score += 200;
								scoreText = "Score: " + String.valueOf(score);
								boss.setFrame(2);
								boss.abortRequested = true;

								// The next target is counted from the current score, not from the
								// old target.
								scoreTarget = score + scoreStep;

								enterLevelComplete();
							}
						} else if (boss.getType() == 1) {
							hitFlash = true;
							boss.stopRequested = true;
							loseLife();
						}
					}
				} else {
					// Pressing digit n hits any live number holder holding n, wherever it is,
					// before the pressed cell itself is checked; for example, pressing 7 when slot
					// 2 holds 7 hits slot 2.
					int holderSlot = findEnemyHolding(slot + 1);
					if (holderSlot >= 0) {
						//Hit That enemy
						hitEnemy(holderSlot);

						// keyCode is rewritten to the holder's digit, so the hammer.keyPressed
						// call below acts on the holder's cell.
						if (holderSlot == 0) {
							keyCode = '1';
						} else if (holderSlot == 1) {
							keyCode = '2';
						} else if (holderSlot == 2) {
							keyCode = '3';
						} else if (holderSlot == 3) {
							keyCode = '4';
						} else if (holderSlot == 4) {
							keyCode = '5';
						} else if (holderSlot == 5) {
							keyCode = '6';
						} else if (holderSlot == 6) {
							keyCode = '7';
						} else if (holderSlot == 7) {
							keyCode = '8';
						} else if (holderSlot == 8) {
							keyCode = '9';
						}

						selectedCell = holderSlot;

						hammer.moveToCell(selectedCell);
					} else if (enemies[slot].active) {
						if (enemies[slot].getType() == 0) {

							hitEnemy(slot);

						} else if (enemies[slot].getType() == 2 && !enemies[slot].stopRequested) {
							hitFlash = true;

							enemies[slot].stopRequested = true;
							loseLife();
						}
					} else {
						// Hitting an empty cell shakes the field slightly and costs a life.
						missFlash = true;
						loseLife();
					}
				}
			}
		}

		// The key reaches the hammer only when its state is 0.
		if (hammer.state == 0) {
			hammer.keyPressed(keyCode);
		}

		repaint();
	}

	/**
	 * Key 5 or the FIRE action returns to the main menu.
	 */
	public final void handleMenuKey(int keyCode) {
		switch (keyCode) {
			case KEY_NUM5 :
				BarkadaTripMidlet.getMenu().mainMenuMode = true;
				BarkadaTripMidlet.getMenu().rebuildMenu();
				BarkadaTripMidlet.showMenu();
				break;
		}

		switch (getGameAction(keyCode)) {
			case Canvas.FIRE :
				BarkadaTripMidlet.getMenu().mainMenuMode = true;
				BarkadaTripMidlet.getMenu().rebuildMenu();
				BarkadaTripMidlet.showMenu();

				break;

		}
	}

	/**
	 * On the level-complete banner, key 5 opens the continue screen.
	 */
	public final void handleGameOverKey(int keyCode) {
		switch (keyCode) {

			case KEY_NUM5 :
				showContinue();
				break;
		}
	}

	public final void handleContinueKey(int keyCode) {

		boolean keyHandled = false;

		switch (keyCode) {

			case KEY_SOFTKEY1 :
			case KEY_NUM5 :
				keyHandled = true;
				clearPreview();

				// The fourth level of stage 2 is the last one, so confirming there saves the high
				// scores and leaves for the menu. Any other level advances, reloads its images in
				// that order and resumes play.
				if (stage == 2 && level % 4 == 3) {
					//GAME FINISHED
					saveHighScores();

					BarkadaTripMidlet.showMenu();
				} else {

					nextLevel();
					loadLevel();

					state = 0;
				}

				break;

			// Down and 8 call scrollUp, and up and 2 call scrollDown.
			case KEY_DOWN_ARROW :
			case KEY_NUM8 :
				textPanel.scrollUp();

				break;
			case KEY_UP_ARROW :
			case KEY_NUM2 :
				textPanel.scrollDown();
				break;

		}

		if (keyHandled == false) {
			// The FIRE action repeats the confirm branch only for keys the switch above did not
			// handle.
			switch (getGameAction(keyCode)) {

				case Canvas.FIRE :
					clearPreview();

					if (stage == 2 && level % 4 == 3) {
						//GAME FINISHED
						saveHighScores();

						BarkadaTripMidlet.showMenu();
						return;
					}

					nextLevel();
					loadLevel();

					state = 0;

					break;
			}
		}
	}

	/**
	 * Returns the lowest slot holding num among active type 1 enemies that are not dying, or -1 if
	 * none does.
	 */
	public final int findEnemyHolding(int num) {

		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].getType() == 1) { //Number holder
				if (!enemies[i].abortRequested && enemies[i].active) { //Not about to die


					if (enemies[i].number == num) {
						return i;
					}
				}
			}
		}

		return -1;

	}

	/**
	 * Each hit subtracts the hammer's hitPower from the enemy's progress, so progress 2 with
	 * hitPower 1 takes two hits. At zero or below the enemy scores 10 points and gets its dying
	 * frame, and abortRequested makes any later hit do nothing.
	 */
	public final void hitEnemy(int index) {
		if (!enemies[index].abortRequested) {

			enemies[index].progress -= hammer.hitPower;

			if (enemies[index].progress <= 0) {

				score += 10;
				scoreText = "Score: " + String.valueOf(score);

				enemies[index].setFrame(3);
				enemies[index].abortRequested = true;

				if (score >= scoreTarget && level % 4 != 3) {

					scoreTarget += scoreStep;

					enterLevelComplete();
				}
			}
		}
	}

	/**
	 * Saves the score table, then shows the game-over screen, which also wipes the saved game.
	 */
	public final void gameOver() {

		saveHighScores();

		showMenu();
	}

	public final void loseLife() {

		// A shield blocks all damage; game over triggers only when life reaches exactly 0.
		if (!shielded) {
			life--;

			if (life == 0) {

				gameOver();
			}
		}
	}

	public final void showMenu() {
		// The saved game is wiped before state 1 takes effect.
		clearSavedGame();
		state = 1;

		background = GameUtils.getImage("menu");

		transitioning = false;

	}

	public final void showContinue() {
		loadMenu();
		state = 2;
		transitioning = false;
	}

	public final void enterLevelComplete() {
		state = 3;
	}

	/**
	 * Reads five stored scores, inserts this score before the first one it strictly beats, shifts
	 * the rest down and drops the last. For example, [50,40,30,20,10] with 35 becomes
	 * [50,40,35,30,20]; a tie does not displace an entry. If any stored value fails to parse,
	 * nothing is written.
	 */
	public final void saveHighScores() {
		int[] highscores = new int[5];

		try {

			for (int i = 0; i < highscores.length; i++) {
				highscores[i] = Integer.parseInt(GameUtils.getString("highscore" + i));
			}

			//Check if new score should go in.

			for (int i = 0; i < highscores.length; i++) {
				if (score > highscores[i]) {

					int oldScore = highscores[i];
					highscores[i] = score;

					int tempScore = 0;

					for (int j = i + 1; j < highscores.length; j++) {

						tempScore = highscores[j];
						highscores[j] = oldScore;
						oldScore = tempScore;

					}

					break;

				}
			}

			for (int i = 0; i < highscores.length; i++) {
				GameUtils.writeRecord("highscore" + i, (highscores[i] + "").getBytes());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Stores six progress values as decimal text under fixed record names.
	 */
	public final void saveGame() {
		GameUtils.writeRecord("life", (life + "").getBytes());
		GameUtils.writeRecord("score", (score + "").getBytes());
		GameUtils.writeRecord("level", (level + "").getBytes());
		GameUtils.writeRecord("stage", (stage + "").getBytes());
		GameUtils.writeRecord("scoreTarget", (scoreTarget + "").getBytes());
		GameUtils.writeRecord("hammer", (hammer.mode + "").getBytes());
	}

	/**
	 * Overwrites the same six records with non-numeric text.
	 */
	public final void clearSavedGame() {
		GameUtils.writeRecord("life", "a".getBytes());
		GameUtils.writeRecord("score", "a".getBytes());
		GameUtils.writeRecord("scoreTarget", "a".getBytes());
		GameUtils.writeRecord("hammer", "a".getBytes());
		GameUtils.writeRecord("level", "a".getBytes());
		GameUtils.writeRecord("stage", "a".getBytes());

	}

}
