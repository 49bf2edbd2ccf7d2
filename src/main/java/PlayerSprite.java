/*
 * Animates the player's broom on a three-by-three grid of screen positions. A number key or a cell
 * index places it, and a key press sets state to 1 so onTick plays its two-frame sequence once and
 * then returns state to 0. The mode picks which pair of frames is shown and the hitPower that goes
 * with it. While the game screen is navigating, the sprite is drawn even when idle.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerSprite extends AnimatedSprite
{
    // -- Frame Sequences --
    public int[] ordinaryFrames;
    public int[] silverFrames;
    public int[] goldFrames;
    
    // -- Public Fields --
    public int state;
    /**
     * Set this through setMode so that hitPower and the frame sequence stay in step with it.
     */
    public int mode;
    public int hitPower;
    
    // -- Constructor --
    public PlayerSprite(Image image, int width, int height)
    {
        super(image, width, height);
        this.ordinaryFrames = new int[] { 0, 1 };
        this.silverFrames = new int[] { 2, 3 };
        this.goldFrames = new int[] { 4, 5 };
        this.state = 0;
        this.mode = 0;
        this.hitPower = 1;
        this.frameInterval = 300L;
        // Starts on the ordinary broom's frames with hitPower 1.
        setMode(0);
    }
    
    // -- Special Methods --
    // setMode
    public final void setMode(int mode)
    {
        this.mode = mode;
        // Any mode other than 0 or 1 falls through to the gold broom's frames with hitPower 3.
        if (mode == 0)
        {
            this.hitPower = 1;
            this.setSequence(ordinaryFrames);
        }
        else if (mode == 1)
        {
            this.hitPower = 2;
            this.setSequence(silverFrames);
        }
        else
        {
            this.hitPower = 3;
            this.setSequence(goldFrames);
        }
        // Restarts at the first frame of the newly chosen sequence, which updateState treats as
        // the end of a cycle.
        setFrame(0);
    }
    
    // -- Public Methods --
    //// paint
    public final void paint(Graphics g)
    {
        // An idle sprite (state 0) is hidden unless the game is navigating, in which case it stays
        // visible at its last position.
        if (state == 1 || BarkadaTripMidlet.getGame().navigating)
        {
            super.paint(g);
        }
    }
    
    //// onTick
    public final void onTick(long dt)
    {
        if (state == 1)
        {
            this.updateState(dt);
        }
    }
    
    //// updateState
    public final void updateState(long dt)
    {
        this.nextFrame();
        // Once the frame index comes back to 0, the cycle is over and the sprite goes idle, so
        // each press plays through the sequence once.
        if (this.currentFrame == 0)
        {
            state = 0;
        }
    }
    
    //// keyPressed
    public final void keyPressed(int key)
    {
        // Keys 1 to 9 map row by row onto columns x = 20, 70, 120 and rows y = 50, 100, 160. For
        // example, KEY_NUM6 gives (120, 100). Other keys change neither position nor state here.
        switch (key)
        {
            case Canvas.KEY_NUM1:
                this.setPosition(20, 50);
                state = 1;
                break;
                
            case Canvas.KEY_NUM2:
                this.setPosition(70, 50);
                state = 1;
                break;
                
            case Canvas.KEY_NUM3:
                this.setPosition(120, 50);
                state = 1;
                break;
                
            case Canvas.KEY_NUM4:
                this.setPosition(20, 100);
                state = 1;
                break;
                
            case Canvas.KEY_NUM5:
                this.setPosition(70, 100);
                state = 1;
                break;
                
            case Canvas.KEY_NUM6:
                this.setPosition(120, 100);
                state = 1;
                break;
                
            case Canvas.KEY_NUM7:
                this.setPosition(20, 160);
                state = 1;
                break;
                
            case Canvas.KEY_NUM8:
                this.setPosition(70, 160);
                state = 1;
                break;
                
            case Canvas.KEY_NUM9:
                this.setPosition(120, 160);
                state = 1;
                break;
        }
        
        // While navigating, FIRE starts the animation at the current position without moving the
        // sprite.
        if (BarkadaTripMidlet.getGame().navigating)
        {
            switch (BarkadaTripMidlet.getGame().getGameAction(key))
            {
                case Canvas.FIRE:
                    state = 1;
                    break;
            }
        }
    }
    
    //// moveToCell
    public final void moveToCell(int cell)
    {
        // Cells 0 to 8 use the same grid as keys 1 to 9, so cell n matches key n+1; for example,
        // cell 4 gives (70, 100). Cells outside 0 to 8 leave the position as it was and never
        // change state.
        switch (cell)
        {
            case 0:
                setPosition(20, 50);
                break;
                
            case 1:
                setPosition(70, 50);
                break;
                
            case 2:
                setPosition(120, 50);
                break;
                
            case 3:
                setPosition(20, 100);
                break;
                
            case 4:
                setPosition(70, 100);
                break;
                
            case 5:
                setPosition(120, 100);
                break;
                
            case 6:
                setPosition(20, 160);
                break;
                
            case 7:
                setPosition(70, 160);
                break;
                
            case 8:
                setPosition(120, 160);
                break;
        }
    }
    
    //// reset
    public final void reset()
    {
        // Stops the animation before switching back to the ordinary broom's frame 0.
        stop();
        setMode(0);
    }
    
    //// stop
    public final void stop()
    {
        state = 0;
    }
}
