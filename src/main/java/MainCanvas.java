/*
 * Runs the front end of a keypad game on a full-screen canvas: a splash and loading phase, a main
 * menu that can be swapped for a pause menu, and scrolling text screens for instructions, credits
 * and high scores. A background thread loops in run and dispatches on the state field, while paint
 * and keyPressed switch on the same field on the UI side. Key handlers change the state, and the
 * loop and renderers pick the change up on their next pass. Settings and saved progress are read
 * and written as string records through GameUtils, and menu choices hand control to the game
 * screen through BarkadaTripMidlet.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The state field drives the canvas: -1 is loading, 0 the menu, 1 instructions, 2 credits and 3
 * high scores; run, paint and keyPressed each switch on it.
 */
public final class MainCanvas extends FullCanvas implements Runnable {

    //#region Attributes

    //State Flags
    private int state = -1;
    /**
     * paintLoading draws this whenever it is non-null, at the same anchor as loadingMessage.
     */
    private String statusText = "";
    /**
     * Top-left corner of the splash logo, computed in showNotify so the logo sits centred in the
     * screenWidth by screenHeight area.
     */
    private int logoX = 0;
    private int logoY = 0;
    private String loadingMessage = "Loading...";
    /**
     * Resource manifest path handed to GameUtils.loadManifest during loadGame.
     */
    private String resourcePath = "/resource.txt";

    //Screen & Layout
    public int screenWidth = 176;
    /**
     * Logical screen size; paint clips to an area of this size centred on the real canvas, and the
     * layout maths below uses it rather than getWidth or getHeight.
     */
    public int screenHeight = 208;
    /**
     * Counter advanced by tickAnimation after each 300 ms window; paintMenu uses its parity to
     * nudge the arrows.
     */
    public int animTick = 0;
    /**
     * Grid spacing for the digits drawn by paintHelp: columns at 43, 86 and 129, rows at 53, 106
     * and 159.
     */
    public int cellWidth = 43;
    public int cellHeight = 53;

    //Flags
    public boolean running = false;
    /**
     * When true, the instructions text panel is drawn over the digit grid; key 5 toggles it.
     */
    public boolean helpVisible = false;
    /**
     * Chooses both which list the menu shows and which handler runs on select: the eight-item main
     * menu or the six-item pause list built in rebuildMenu.
     */
    public boolean mainMenuMode = true;

    //UI
    public SelectionArea menu;
    /**
     * One 87 by 80 text panel is shared by the instructions, credits and high-score screens, and
     * each screen replaces its text.
     */
    public ScrollArea textPanel;
    public Image backgroundImage;
    public Image overlayImage;
    /**
     * Names resolved by GameUtils.getImage in loadAssets; a null overlayName means no overlay is
     * loaded.
     */
    public String backgroundName;
    public String overlayName;
    public AnimatedSprite arrow;
    public Font font;

    //Thread
    public Thread thread;
    /**
     * Start time of the current 300 ms animation window, or -1 when the next tick must open a new
     * window.
     */
    public long holdStartTime = -1;
    /**
     * Corners of the translucent backing rectangle behind the text panel: 87 wide and spanning y
     * -2 to 82, so it reaches 2 pixels past each end of the panel's 80-pixel height.
     */
    public int[] panelPolygonX = {0, 87, 87, 0};
    public int[] panelPolygonY = {-2, -2, 82, 82};
    //Menu Items
    public String[] menuItems = {
        "New Game", "Continue", "High Score", "Instructions",
        "Credits", "Sound: OFF", "Control: 3650", "Exit"
    };
    /**
     * Current labels of the sound and control toggles; rebuildMenu copies them into whichever list
     * it builds, so both menus show the same setting.
     */
    public String soundLabel = "Sound: ON";
    public String controlLabel = "Control: Normal";
    //#endregion

    public MainCanvas() {
        // Builds the main menu from menuItems and sets up the text panel; both use the same small
        // monospace font.
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        menu = new SelectionArea();
        menu.setTextStyle(0x00FFFFFF, true);
        menu.setFont(font);

        for (int i = 0; i < menuItems.length; i++) {
            menu.add(menuItems[i]);
        }

        textPanel = new ScrollArea(87, 80);
        textPanel.setText("");
        textPanel.setAnchor(Graphics.TOP | Graphics.HCENTER);
        textPanel.setColor(0xFFFFFF, true);
        textPanel.setFont(font);
    }

    //#region Lifecycle

    public final synchronized void showNotify() {
        // Synchronized with the exit check in run, so that check either sees running true or has
        // already cleared thread before the null test here starts a new loop. On the first show
        // (state -1) this loads the splash logo and centres it: a 100 by 60 image gives logoX =
        // (176-100)/2 = 38 and logoY = (208-60)/2 = 74. The loading work itself runs on the
        // thread. Later shows restart the looping "th" sound and call loadAssets.
        running = true;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        if (state == -1) {
            backgroundImage = GameUtils.loadImage("/g.png");
            logoX = (screenWidth - backgroundImage.getWidth()) / 2;
            logoY = (screenHeight - backgroundImage.getHeight()) / 2;
            repaint();
            return;
        }
        GameUtils.playSound("th", true, 0);
        loadAssets();
    }

    public final void hideNotify() {
        // Only clears the flag; the loop thread sees it on its next pass, sets thread to null and
        // returns.
        running = false;
    }
    //#endregion

    //#region Asset Management

    public final void loadAssets() {
        // Each slot is filled only while it is null, so the repeated calls made on every screen
        // change load nothing once images are held.
        if (backgroundImage == null) {
            backgroundImage = GameUtils.getImage(backgroundName);
        }
        if (overlayImage == null && overlayName != null) {
            overlayImage = GameUtils.getImage(overlayName);
        }
        if (arrow == null) {
            // paintMenu uses two frames of this sprite: frame 0 to the left of the selected item
            // and frame 1 to the right.
            arrow = new AnimatedSprite(GameUtils.getImage("arrow"), 6, 10);
            arrow.setText("arrow");
        }
    }
    //#endregion

    //#region Main Loop

    public final void run() {
        while (true) {
            // Checked and cleared under the lock showNotify holds, so a quick show cannot find the
            // old thread here and start none.
            synchronized (this) {
                if (!running) {
                    thread = null;
                    return;
                }
            }
            // State -1 runs the whole load once, and that load ends by moving to state 0. State 0
            // animates the menu arrows, and states 1 to 3 repaint the text screens after updating
            // the panel.
            switch (state) {
                case -1:
                    loadGame();
                    continue;
                case 0:
                    tickAnimation();
                    continue;
                case 1:
                    repaintLoop();
                    continue;
                case 2:
                    repaintLoop();
                    continue;
                case 3:
                    repaintLoop();
                    continue;
                default:
                    continue;
            }
        }
    }
    //#endregion

    //#region Rendering

    public final void paint(Graphics graphics) {
        // Fill background
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        // Set clip for limited area (176x208)
        GameUtils.clipCentered(graphics, getWidth(), getHeight(), screenWidth, screenHeight);
        // Render based on current state
        if (backgroundImage != null) {
            // Background and overlay are drawn at the clip origin beneath every state's content,
            // so each per-state painter draws on top of them.
            graphics.drawImage(backgroundImage, 0, 0, 0);
        }
        if (overlayImage != null) {
            graphics.drawImage(overlayImage, 0, 0, 0);
        }

        // State 3 falls through into the default return after painting, so it behaves like state
        // 2.
        switch (state) {
            case -1:
                paintLoading(graphics);
                return;
            case 0:
                paintMenu(graphics);
                return;
            case 1:
                paintHelp(graphics);
                return;
            case 2:
                paintTextScreen(graphics);
                return;
            case 3:
                paintTextScreen(graphics);
            default:
                return;
        }
    }
    //#endregion

    //#region Input Handling

    public final void keyPressed(int key) {
        // The credits and high-score screens share one handler, since both only scroll or go back.
        // Keys are ignored while loading (state -1).
        switch (state) {
            case 0:
                handleMenuKey(key);
                return;
            case 1:
                handleHelpKey(key);
                return;
            case 2:
                handleCreditsKey(key);
                return;
            case 3:
                handleCreditsKey(key);
            default:
                return;
        }
    }
    //#endregion

    //#region State Transitions

    private void startMainMenu() {
        // The stored sound record holds "1" or "0"; a value that does not parse throws
        // NumberFormatException out of this method, because there is no catch here. After the
        // sound is set, the canvas moves to state 0 and asks for the "menu" background.
        if ((Integer.parseInt(GameUtils.getString("sound"))) == 1) {
            GameUtils.playSound("th", true, 0);
        } else {
            GameUtils.stopSound();
        }
        backgroundName = "menu";
        overlayName = null;
        state = 0;
        loadAssets();
    }

    /**
     * Credits screen: sets state 2 and fills the panel with the credits and a key hint; key
     * presses then go to handleCreditsKey.
     */
    private void showCredits() {
        state = 2;
        textPanel.setText(
                "Published by: \n"
                + " Northwind Media Co.\n\n"
                + "Developed by: \n"
                + " Sample Mobile Studio\n\n"
                + "Programmer: \n"
                + " John Doe\n\n"
                + "Press 5 to retrun to Main Menu");
        backgroundName = "menu";
        overlayName = null;
        loadAssets();
    }

    private void showHighScores() {
        state = 3;
        // Reads the records highscore0 to highscore4 in order, one per line; on first run loadGame
        // seeds them as 500, 400, 300, 200 and 100. If a read throws a RuntimeException, the lines
        // already appended are kept, the rest are skipped, and the return hint is still added.
        StringBuffer scores = new StringBuffer("Top 5 scores:\n\n");
        try {
            for (int i = 0; i < 5; i++) {
                scores.append(GameUtils.getString("highscore" + i));
                scores.append("\n");
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        scores.append("\nPress 5 to return to Main Menu");
        textPanel.setText(scores.toString());
        backgroundName = "menu";
        overlayName = null;
        loadAssets();
    }

    private void showHelp() {
        // Instructions screen: sets state 1; callers set helpVisible first so the text panel shows
        // straight away.
        state = 1;
        textPanel.setText(
                "Hit the enemies coming out of the holes by pressing the "
                + "corresponding number on the keypad.\n\nPress 5 to remove "
                + "this text\n\nPress 0 to return to Main Menu");
        backgroundName = "bg1";
        overlayName = null;
        loadAssets();
    }

    /**
     * Left and right, or 4 and 6, move the selection and repaint at once. Selection comes from key
     * 5 or the FIRE game action, and mainMenuMode decides which handler runs it.
     */
    private void handleMenuKey(int key) {
        // Set when key 5 already triggered a menu action
        boolean activated = false;
        switch (key) {
            case KEY_RIGHT_ARROW:
            case KEY_NUM6:
                menu.selectNext();
                repaint();
                break;
            case KEY_LEFT_ARROW:
            case KEY_NUM4:
                menu.selectPrevious();
                repaint();
                break;
            case KEY_NUM5:
                if (!mainMenuMode) {
                    activatePauseItem();
                    activated = true;
                    break;
                }
                activateMenuItem();
                activated = true;
                break;
            default:
                break;
        }

        // A key 5 press is often also FIRE, and this check keeps the item from running twice.
        if (!activated) {
            switch (getGameAction(key)) {
                case FIRE:
                    if (!mainMenuMode) {
                        activatePauseItem();
                        return;
                    }
                    activateMenuItem();
                    break;
                default:
                    break;
            }
        }
    }

    public final void activateMenuItem() {
        // Indices follow the order of menuItems: 0 new game, 1 continue, 2 high scores, 3
        // instructions, 4 credits, 5 sound, 6 control, 7 exit.
        int id = menu.selected;
        if (id == 0) {
            BarkadaTripMidlet.getGame().resetGame();
            BarkadaTripMidlet.showGame();
            return;
        }
        if (id == 1) {
            GameScreen game = BarkadaTripMidlet.getGame();
            // Restores saved progress field by field. Until a game is saved, these records hold
            // "a" from loadGame's seeding, so the first parseInt throws and the game is reset
            // instead. A failure part-way through also resets, discarding the fields already set.
            try {
                game.life = Integer.parseInt(GameUtils.getString("life"));
                game.score = Integer.parseInt(GameUtils.getString("score"));
                game.scoreTarget = Integer.parseInt(GameUtils.getString("scoreTarget"));
                game.setHammerType(Integer.parseInt(GameUtils.getString("hammer")));
                game.level = Integer.parseInt(GameUtils.getString("level"));
                game.stage = Integer.parseInt(GameUtils.getString("stage"));
            } catch (Exception ex) {
                game.resetGame();
            }
            BarkadaTripMidlet.showGame();
            return;
        }
        if (id == 2) {
            showHighScores();
            return;
        }
        if (id == 3) {
            helpVisible = true;
            showHelp();
            return;
        }
        if (id == 4) {
            showCredits();
            return;
        }
        if (id == 5) {
            // Toggles by the current label. ON turns sound off and stores "0"; any other label
            // turns sound on, restarts the looping "th" sound and stores "1". Slot 5 is then
            // relabelled, so the next press flips the setting back.
            if (menu.getSelected() == "Sound: ON") {
                GameUtils.setSoundEnabled(false);
                GameUtils.writeRecord("sound", "0".getBytes());
                soundLabel = "Sound: OFF";
                menu.setItem(5, soundLabel);
            } else {
                GameUtils.setSoundEnabled(true);
                GameUtils.playSound("th", true, 0);
                GameUtils.writeRecord("sound", "1".getBytes());
                soundLabel = "Sound: ON";
                menu.setItem(5, soundLabel);
            }
            return;

        }
        if (id == 6) {
            System.out.println("HERE");
            System.out.println(BarkadaTripMidlet.getGame().navigating);
            // The game's navigating flag flips together with the stored control record. At load
            // time, "1" with the label "Control: 3650" gives navigating true, and "0" with
            // "Control: Normal" gives false.
            BarkadaTripMidlet.getGame().navigating = !BarkadaTripMidlet.getGame().navigating;
            System.out.println(BarkadaTripMidlet.getGame().navigating);
            if (menu.getSelected() == "Control: Normal") {
                controlLabel = "Control: 3650";
                GameUtils.writeRecord("control", "1".getBytes());
            } else {
                controlLabel = "Control: Normal";
                GameUtils.writeRecord("control", "0".getBytes());
            }
            menu.setItem(6, controlLabel);
            return;

        }
        if (id == 7) {
            (new Thread(new Runnable() {

                public final void run() {
                    try {
                        System.out.println(thread);
                        // thread here is the canvas field; when it is already null there is no
                        // loop to wait for. Any exception from join is ignored, so the exit still
                        // happens.
                        if (thread != null) {
                            running = false;
                            thread.join();
                        }
                        System.out.println(thread);
                    } catch (Exception ex) {
                    }
                    BarkadaTripMidlet.exitGame();
                }
            })).start();
        }
    }

    public final void activatePauseItem() {
        // Indices follow the pause list built in rebuildMenu: 0 resume, 1 instructions, 2 quit to
        // the main menu, 3 sound, 4 control, 5 exit.
        int id = menu.selected;
        System.out.println(id);
        if (id == 0) {
            BarkadaTripMidlet.showGame();
            return;
        }
        if (id == 1) {
            helpVisible = true;
            showHelp();
            return;
        }
        if (id == 2) {
            // Saves the game, then rebuilds the list as the main menu; state stays 0, so the menu
            // screen keeps showing.
            BarkadaTripMidlet.getGame().saveGame();
            mainMenuMode = true;
            rebuildMenu();
            return;
        }
        if (id == 3) {
            // Same toggle as the main menu's sound item, but in the pause list the label sits in
            // slot 3.
            if (menu.getSelected() == "Sound: ON") {
                GameUtils.setSoundEnabled(false);
                GameUtils.writeRecord("sound", "0".getBytes());
                soundLabel = "Sound: OFF";
                menu.setItem(3, soundLabel);
            } else {
                GameUtils.setSoundEnabled(true);
                GameUtils.playSound("th", true, 0);
                GameUtils.writeRecord("sound", "1".getBytes());
                soundLabel = "Sound: ON";
                menu.setItem(3, soundLabel);
            }
            return;

        }
        if (id == 4) {
            BarkadaTripMidlet.getGame().navigating = !BarkadaTripMidlet.getGame().navigating;
            if (menu.getSelected() == "Control: Normal") {
                controlLabel = "Control: 3650";
                GameUtils.writeRecord("control", "1".getBytes());
            } else {
                controlLabel = "Control: Normal";
                GameUtils.writeRecord("control", "0".getBytes());
            }
            menu.setItem(4, controlLabel);
            return;

        }
        if (id == 5) {
            // Saves the game before exiting, whereas the main menu's exit only stops the loop.
            BarkadaTripMidlet.getGame().saveGame();
            BarkadaTripMidlet.exitGame();
        }
    }

    private void handleCreditsKey(int key) {
        // Key 5 or the right soft key returns to the main menu. Down or 8 calls scrollUp, and up
        // or 2 calls scrollDown.
        switch (key) {
            case KEY_SOFTKEY2:
            case KEY_NUM5:
                startMainMenu();
                return;
            case KEY_DOWN_ARROW:
            case KEY_NUM8:
                textPanel.scrollUp();
                return;
            case KEY_UP_ARROW:
            case KEY_NUM2:
                textPanel.scrollDown();
                return;
            default:
        }
    }

    private void handleHelpKey(int key) {
        switch (key) {
            case KEY_DOWN_ARROW:
            case KEY_NUM8:
                textPanel.scrollUp();
                return;
            case KEY_UP_ARROW:
            case KEY_NUM2:
                textPanel.scrollDown();
                return;
            case KEY_NUM5:
                // Only the flag changes and no repaint is requested here; the loop's next
                // repaintLoop pass shows the change within about 100 ms.
                helpVisible = !helpVisible;
                return;
            case KEY_NUM0:
            case KEY_SOFTKEY2:
                // Here 0 or the right soft key goes back, because key 5 on this screen toggles the
                // panel instead of leaving.
                startMainMenu();
                break;
        }
    }

    private void tickAnimation() {
        // Each 300 ms window takes several passes: the first records the start, and a pass at
        // least 300 ms later closes the window and bumps animTick. With the 100 ms sleep, a window
        // opened at t=0 is checked at 100 and 200, advances at 300, and the pass at 400 opens the
        // next one, so animTick rises roughly every 400 ms.
        long time = System.currentTimeMillis();
        if (holdStartTime == -1) {
            holdStartTime = time;
        } else if (time - holdStartTime >= 300) {
            holdStartTime = -1;
            animTick++;
        }
        // serviceRepaints waits for the repaint queued on the previous pass to finish before the
        // next one is queued, so frames do not pile up.
        serviceRepaints();
        repaint();
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void repaintLoop() {
        // Gives the text panel the current time before each redraw; otherwise the 100 ms repaint
        // pacing matches tickAnimation.
        textPanel.update(System.currentTimeMillis());
        serviceRepaints();
        repaint();
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //#endregion

    //#region Loading

    private boolean isInitialized() {
        // loadGame's first-run seeding writes the INIT record last, so its presence means seeding
        // finished. A missing record or any read error counts as not initialized, and the seeding
        // then runs again.
        try {
            if (GameUtils.readRecord("INIT") != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private void loadGame() {
        // Runs on the loop thread while state is -1. It installs the sound manager, loads the
        // resource manifest and holds the splash for 500 ms. It then drops the logo image, so
        // loadAssets later loads the menu background into the empty slot.
        repaint();
        GameUtils.setSoundManager(new SoundManager());
        GameUtils.loadManifest(resourcePath);
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundImage = null;
        System.gc();
        //Preloading inital RMS Records
        if (!isInitialized()) {
            System.out.println("PRELOADING...");
            int currentScore = 500;
            for (int i = 0; i < 5; i++) {
                GameUtils.writeRecord("highscore" + i, ("" + currentScore).getBytes());
                currentScore -= 100;
            }
            GameUtils.setSoundEnabled(true);
            GameUtils.writeRecord("sound", "1".getBytes());
            GameUtils.writeRecord("control", "0".getBytes());
            GameUtils.writeRecord("life", "a".getBytes());
            GameUtils.writeRecord("score", "a".getBytes());
            GameUtils.writeRecord("scoreTarget", "a".getBytes());
            GameUtils.writeRecord("hammer", "a".getBytes());
            GameUtils.writeRecord("level", "a".getBytes());
            GameUtils.writeRecord("stage", "a".getBytes());
            GameUtils.writeRecord("INIT", "0".getBytes());

        }
        //Loading Sound
        try {
            System.out.println("LOADING SOUND...");
            // Defaults to 1 (sound on) when the stored value cannot be parsed; only a stored 0
            // turns sound off.
            int sound = 1;
            try {
                sound = Integer.parseInt(GameUtils.getString("sound"));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            System.out.println(sound);
            if (sound == 0) {
                System.out.println("SETTING TO 0");
                menu.setItem(5, "Sound: OFF");
                soundLabel = "Sound: OFF";
                GameUtils.setSoundEnabled(false);
            } else {
                System.out.println("SETTING TO 1");
                menu.setItem(5, "Sound: ON");
                soundLabel = "Sound: ON";
                GameUtils.setSoundEnabled(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        //Loading Control
        try {
            System.out.println("LOADING CONTROL...");
            // Control follows the same pattern: an unparsable value defaults to 1, which gives
            // "Control: 3650" with navigating true, while 0 selects the normal scheme.
            int control = 1;
            try {
                control = Integer.parseInt(GameUtils.getString("control"));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            System.out.println(control);
            if (control == 0) {
                System.out.println("SETTING TO 0");
                menu.setItem(6, "Control: Normal");
                controlLabel = "Control: Normal";
                BarkadaTripMidlet.getGame().navigating = false;
            } else {
                System.out.println("SETTING TO 1");
                menu.setItem(6, "Control: 3650");
                controlLabel = "Control: 3650";
                BarkadaTripMidlet.getGame().navigating = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        // startMainMenu sets state 0, so the run loop moves on to animating the menu. A new loop
        // thread is started only when none is recorded.
        startMainMenu();
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }
    //#endregion

    //#region Renderers

    private void paintMenu(Graphics graphics) {
        // Moves the origin to the horizontal centre at y 196, near the bottom of the 208-pixel
        // screen. The black strip spans the full 176 width from x -88, with 2 pixels of padding
        // above and below the font height.
        graphics.translate(screenWidth / 2, 196);
        graphics.setColor(0);
        graphics.fillRect(-(screenWidth / 2), -2, screenWidth, font.getHeight() + 4);

        menu.paint(graphics);

        if (arrow != null) {
            // The two arrows sit either side of the selected item, placed from the menu's offsetX
            // and halfWidth. Odd animTick values push each arrow 2 pixels further out, so the
            // arrows pulse as animTick advances.
            if (animTick % 2 == 0) {
                arrow.setFrame(0);
                arrow.setPosition(menu.offsetX - 8, -1);
                arrow.paint(graphics);
                arrow.setFrame(1);
                arrow.setPosition(menu.halfWidth + 1, -1);
                arrow.paint(graphics);
                return;
            }
            arrow.setFrame(0);
            arrow.setPosition(menu.offsetX - 10, -1);
            arrow.paint(graphics);
            arrow.setFrame(1);
            arrow.setPosition(menu.halfWidth + 3, -1);
            arrow.paint(graphics);
        }
    }

    private void paintTextScreen(Graphics graphics) {
        // Resets the clip to the whole canvas, replacing the centred clip set in paint, before
        // drawing the "Back" hint at the bottom-right of the logical screen.
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.clipRect(0, 0, getWidth(), getHeight());
        graphics.setFont(font);
        graphics.setColor(0);
        graphics.drawString("Back", screenWidth - 2, screenHeight - 2, Graphics.BASELINE | Graphics.RIGHT);

        // Centres the 87-wide panel horizontally, at (176-87)/2 = 44, with its top at y 60. The
        // polygon fill paints the backing rectangle in black with ARGB alpha 0x77, and the text is
        // drawn over it.
        graphics.translate((screenWidth - 87) / 2, 60);
        DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
        dg.fillPolygon(panelPolygonX, 0, panelPolygonY, 0, 4, 0x77000000);
        textPanel.paint(graphics);
    }

    private void paintHelp(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.clipRect(0, 0, getWidth(), getHeight());
        graphics.setColor(0xFFFFFF);
        // Draws the keypad digits 1 to 9 in a 3 by 3 grid, row by row, at multiples of cellWidth
        // and cellHeight; for example, digit 5 lands at (86, 106).
        int number = 1;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                graphics.drawString(number + "", cellWidth * (col + 1),
                        cellHeight * (row + 1), Graphics.TOP | Graphics.LEFT);
                number++;
            }
        }
        graphics.setFont(font);
        graphics.drawString("Back", screenWidth - 2, screenHeight - 2, Graphics.BASELINE | Graphics.RIGHT);
        // With helpVisible false, only the grid and the hint are shown, so the key layout can be
        // seen without the panel over it.
        if (helpVisible) {
            graphics.translate((screenWidth - 87) / 2, 60);
            DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
            dg.fillPolygon(panelPolygonX, 0, panelPolygonY, 0, 4, 0x77000000);
            textPanel.paint(graphics);
        }
    }

    private void paintLoading(Graphics graphics) {
        // Fills the screen white and shows the centred logo from showNotify. loadingMessage is
        // drawn only when no logo is held, anchored by its bottom-right corner at (126, 126).
        graphics.setColor(0xFFFFFF); //FFFFFF
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        if (backgroundImage != null) {
            graphics.drawImage(backgroundImage, logoX, logoY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setColor(0); //000000
            graphics.drawString(loadingMessage, 126, 126, Graphics.BASELINE | Graphics.RIGHT);
        }
        if (statusText != null) {
            graphics.setColor(0x000000);
            graphics.drawString(statusText, 126, 126, Graphics.BASELINE | Graphics.RIGHT);
        }
    }
    //#endregion

    //#region Pause

    public final void rebuildMenu() {
        // Defaults to the pause list. In main-menu mode it uses the menuItems array itself and
        // writes the current sound and control labels into slots 5 and 6, so the array keeps them
        // for later rebuilds. The menu is cleared and refilled in order, so the indices used in
        // activateMenuItem and activatePauseItem follow these arrays.
        String[] items = {
            "Resume Game", "Instructions", "Quit Game", soundLabel, controlLabel, "Exit"
        };
        if (mainMenuMode) {
            items = menuItems;
            items[5] = soundLabel;
            items[6] = controlLabel;
        }
        menu.clear();
        for (int i = 0; i < items.length; i++) {
            menu.add(items[i]);
        }
    }
    //#endregion
}
