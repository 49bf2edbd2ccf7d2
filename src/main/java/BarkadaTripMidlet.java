/*
 * Runs the MIDlet lifecycle and switches the one display between a menu canvas and a game screen.
 * Each screen is created on first request and kept in a static field, so any class can reach it
 * through the static accessors. The constructor must run before any static method, because they
 * use the stored instance and display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BarkadaTripMidlet extends MIDlet
{
    // -- Public Static Fields --
    public static BarkadaTripMidlet instance;
    public static Display display;
    
    public static MainCanvas menuScreen;
    public static GameScreen gameScreen;
    
    // -- Public Constructor --
    public BarkadaTripMidlet()
    {
        instance = this;
        display = Display.getDisplay(this);
    }
    
    // -- Public Methods --
    public final void startApp()
    {
        showMenu();
    }
    
    public final void pauseApp() {}
    
    public final void destroyApp(boolean unconditional)
    {
        // Saves progress on shutdown unless no game screen exists yet or its state is 1.
        if (gameScreen != null && gameScreen.state != 1)
        {
            gameScreen.saveGame();
        }
        notifyDestroyed();
    }
    
    // -- Public Static Methods --
    public static final GameScreen getGame()
    {
        if (gameScreen == null) { gameScreen = new GameScreen(); }
        return gameScreen;
    }
    
    public static final MainCanvas getMenu()
    {
        if (menuScreen == null) { menuScreen = new MainCanvas(); }
        return menuScreen;
    }
    
    public static final void showMenu()
    {
        if (menuScreen == null) { menuScreen = new MainCanvas(); }
        display.setCurrent(menuScreen);
    }
    
    public static final void showGame()
    {
        if (gameScreen == null) { gameScreen = new GameScreen(); }
        display.setCurrent(gameScreen);
    }
    
    public static final void exitGame()
    {
        try
        {
            // Any exception from shutdown is swallowed, so callers get no error back.
            instance.destroyApp(true);
        }
        catch (Exception e) { }
    }
}
