/*
 * A 45-by-45 sprite that pops up and drops back. While active, onTick raises it 3 pixels per tick
 * until it is 45 above baseY, holds it there for 1000 ms, then returns it to baseY and deactivates
 * it. Frame 0 slides back down, while other frames snap straight to baseY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Slider extends AnimatedSprite {

    public Slider(Image image, int width, int height, GameScreen owner) {
        super(image, width, height);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public int index = 1;
    public boolean active = false;
    public long startTime = -1;
    public int baseY;
    /**
     * -1 means no slot; reset clears it back to -1.
     */
    public int slot = -1;

    public final void onTick(long currentTime) {
        if (active) {
            // startTime -1 marks the rising phase, as in Drop.
            if (startTime == -1) {
                setPosition(posX, posY - 3);
                if (posY <= baseY - 45) {
                    startTime = currentTime;
                }
            } else if (currentTime - startTime > 1000) {
                if (super.currentFrame == 0) {
                    setPosition(posX, posY + 3);
                } else {
                    setPosition(posX, baseY);
                }
                if (posY >= baseY) {
                    startTime = -1;
                    deactivate();
                }
            }
        }
    }

    public final void setIndex(int index) {
        this.index = index;
        String name = "p" + index;
        // The sheet name is built from the index and cut into 45-by-45 frames.
        setSheet(GameUtils.getImage(name), 45, 45);
        setText(name);
    }

    public final void reset() {
        active = false;
        startTime = -1;
        slot = -1;
        setPosition(posX, baseY);
    }

    public final void activate() {
        active = true;
    }

    public final void deactivate() {
        active = false;
    }
}
