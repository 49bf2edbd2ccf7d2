/*
 * A sprite that rises to a resting line, waits, then sinks, and costs the owner a life if it sinks
 * on its own. While active, onTick moves it: first up toward baseY, then after delay milliseconds
 * (or an abort or stop request) down to baseY + 45, where it deactivates. startTime set to -1
 * marks the rising phase, and any other value is the moment it came to rest. paint draws the
 * sprite with a bar showing progress out of capacity, plus a digit label for type 1. setLevel sets
 * the movement speed and the bar capacity.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Drop extends AnimatedSprite {

    public boolean active;
    public int delay;
    public long startTime;
    public int progress;
    public int baseY;
    public GameScreen owner;
    public int speed;
    public int capacity;
    public int type;
    /**
     * Set by callers to sink the drop early without losing a life; cleared once it reaches the
     * bottom.
     */
    public boolean abortRequested = false;
    /**
     * Also sinks the drop early, but unlike abortRequested it still counts as a lost life unless
     * type is 2.
     */
    public boolean stopRequested = false;
    public int number;
    /**
     * Shared by all drops and replaced by each constructor call; supplies the digit for type 1
     * drops.
     */
    public static Random random;
    public String label;
    public Font labelFont;

    public Drop(Image image, int width, int height, int baseY, GameScreen owner) {
        super(image, width, height);
        this.owner = owner;
        this.baseY = baseY;
        active = false;
        delay = 800;
        startTime = -1;
        speed = 1;
        progress = 1;
        capacity = 1;
        type = 0;
        random = new Random();
        labelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public final void paint(Graphics g) {
        if (active) {
            super.paint(g);
            g.setColor(0);
            // Centers a 30-pixel bar on the frame, for example collisionWidth 40 gives an offset
            // of 5; the outline is 31 by 3 so the 2-pixel fill fits inside.
            g.drawRect(posX + ((collisionWidth - 30) / 2), posY, 31, 3);
            g.setColor(0xFFFF00);
            // The fill width scales with progress/capacity, so progress 2 of capacity 3 gives 20
            // pixels.
            g.fillRect((posX + ((collisionWidth - 30) / 2)) + 1, posY + 1, (progress * 30) / capacity, 2);
            // SpecialDrop never assigns a label, so it is excluded even when its type is 1.
            if (type == 1 && !(this instanceof SpecialDrop)) {
                g.setFont(labelFont);
                g.setColor(0);
                g.drawString(label, posX + 6, posY + 22, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void onTick(long currentTime) {
        if (active) {
            if (startTime == -1) {
                // Speeds below 3 still move 3 pixels per tick so slow drops are not sluggish.
                if (speed < 3) {
                    setPosition(posX, posY - 3);
                } else {
                    setPosition(posX, posY - speed);
                }
                // On levels where level % 4 == 3 (3, 7, 11…) the drop rests 5 pixels higher than
                // baseY.
                if (owner.level % 4 == 3) {
                    if (posY <= baseY - 5) {
                        setPosition(posX, baseY - 5);
                        startTime = currentTime;
                    }
                } else if (posY <= baseY) {
                    setPosition(posX, baseY);
                    startTime = currentTime;
                }
            } else if ((currentTime - startTime) > delay || abortRequested || stopRequested) {
                if (speed < 3) {
                    setPosition(posX, posY + 3);
                } else {
                    setPosition(posX, posY + speed);
                }
                if (posY >= baseY + 45) {
                    setPosition(posX, baseY + 45);
                    startTime = -1;
                    active = false;
                    // Only a drop that was not aborted and is not type 2 costs a life.
                    if (!abortRequested && type != 2) {
                        owner.loseLife();
                    }
                    abortRequested = false;
                    stopRequested = false;
                }
            }
        }
    }

    public final void setLevel(int level) {
        speed = level;
        setSheet(GameUtils.getImage("e" + level), owner.enemyWidth, owner.enemyHeight);
        setText("e" + level);
        // Levels 1–2 get a capacity of 1, levels 3–4 get 2, and level 5 and up get 3; progress
        // starts full.
        if (level < 3) {
            progress = 1;
            capacity = 1;
        } else if (level >= 3 && level <= 4) {
            progress = 2;
            capacity = 2;
        } else {
            progress = 3;
            capacity = 3;
        }
    }

    public void setType(int type) {
        this.type = type;
        setFrame(type);
        if (type == 1) {
            // nextInt() % 9 is in -8..8, and abs + 1 maps that to 1..9.
            number = Math.abs(random.nextInt() % 9) + 1;
            label = String.valueOf(number);
        }
    }

    public int getType() {
        return type;
    }

    public void reset() {
        active = false;
        startTime = -1;
        abortRequested = false;
        stopRequested = false;
        // Parks the drop at the sunk position so the next rise starts from below.
        setPosition(posX, baseY + 45);
    }
}
