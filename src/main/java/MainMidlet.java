/*
 * Starts the application. The constructor creates the GameScreen, registers itself with it, makes
 * it the current display, starts the repaint thread and then initializes the game; the lifecycle
 * calls only toggle GameView.paused.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet
{
	public static GameScreen view;

	public MainMidlet()
	{
		super();

		view = new GameScreen();
		view.setMidlet(this);
		Display.getDisplay(this).setCurrent(view);
		// The thread starts before initialize, so run may repaint before initGame has finished.
		GameView.thread = new Thread(view);
		try { GameView.thread.start(); } catch (Exception e) { }
		view.initialize();
	}

	public void startApp() throws MIDletStateChangeException
	{
		GameView.paused = false;
	}

	public void pauseApp()
	{
		GameView.paused = true;
		notifyPaused();
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
	}

	public void exitApp()
	{
		try
		{
			destroyApp(true);
			notifyDestroyed();
		} catch (Exception e) { }
	}
}
