/*
 * MIDlet entry point that measures the screen, shows the game canvas and runs it on its own
 * thread, forwarding pause and resume to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Tetris2002 extends MIDlet
{
	private Tetris2002Main mainApp = null;
	
	private boolean paused = false;
	
	public Tetris2002()
	{
		// The screen is measured before the canvas is built.
		PlatformJ.getPlatformID();
		mainApp = new Tetris2002Main(this);
		Display.getDisplay(this).setCurrent(mainApp) ;
		new Thread(mainApp).start();
	}
	
	public void startApp()
	{
		Display.getDisplay(this).setCurrent(mainApp);
		if (paused)
		{
			paused = false;
			// Resuming after a pause clears queued and held keys via restartApp.
			mainApp.restartApp();
		}
		if (Canvas.paused)
		{
			Canvas.paused = false;
		}
	}
	
	public void pauseApp()
	{
		paused = true;
        Canvas.paused = true;
		mainApp.interruptApp();
	}
	
	public void destroyApp(boolean unconditional)
	{
	}
	
	public void quit()
	{
		destroyApp(false);
		notifyDestroyed();
	}
	
}
