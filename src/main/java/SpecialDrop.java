/*
 * A Drop variant that moves 7 pixels per tick, measured from targetY instead of baseY: it rises to
 * 30 above targetY, holds for delay milliseconds, then returns to targetY. Reaching the bottom
 * never costs a life. Because progress and capacity are both 20, the inherited bar is drawn full.
 */
import javax.microedition.lcdui.Image;

public final class SpecialDrop extends Drop {

    public SpecialDrop(Image image, int width, int height, int baseY, GameScreen owner) {
        super(image, width, height, baseY, owner);
        progress = 20;
        delay = 750;
        capacity = 20;
        slot = -1;
    }

    public final void onTick(long currentTime) {
        if (active) {
            if (startTime == -1) {
                setPosition(posX, posY - 7);
                // targetY must be set before activation, since neither baseY nor the level offset
                // is used.
                if (posY <= targetY - 30) {
                    startTime = currentTime;
                }
            } else if (currentTime - startTime > delay || abortRequested || stopRequested) {
                // Frame 0 glides back down, while other frames snap to targetY.
                if (currentFrame == 0) {
                    setPosition(posX, posY + 7);
                } else {
                    setPosition(posX, targetY);
                }
                // Unlike Drop, finishing clears the request flags without calling loseLife.
                if (posY >= targetY) {
                    startTime = -1;
                    active = false;
                    abortRequested = false;
                    stopRequested = false;
                }
            }
        }
    }

    public final void reset() {
        // super.reset parks the drop at baseY + 45; it is then moved to targetY.
        super.reset();
        progress = 20;
        setPosition(posX, targetY);
    }

    /**
     * Sets the frame without picking a random digit, so no label exists.
     */
    public final void setType(int type) {
        this.type = type;
        setFrame(type);
    }

    public final int getType() {
        return type;
    }

    public int targetY;
    public int slot;
}
