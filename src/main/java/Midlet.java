/*
 * MIDlet entry point that keeps the static instance other classes use for resources, plus the
 * loadCount counter that loaders increment. The constructor records whether a "/publisher"
 * resource exists, takes the Display and loads menu settings. startApp shows GameScreen and
 * switches it to the menu scene, except on a resume after pauseApp. destroyApp clears the scene
 * and saves settings before notifying the platform.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Midlet extends MIDlet
{
	public static int loadCount = 0;
	public static boolean destroyed = false;
	public static Midlet instance = null;;
	private static Display display = null;	
	public static boolean publisher;	
	private boolean paused = false;
	
	public Midlet()
	{		
		try
		{
			InputStream in = getClass().getResourceAsStream("/publisher");
			publisher = (null != in);
			if (publisher) in.close();
		}
		catch (Exception e)
		{
			publisher = false;
			e.printStackTrace();
		}
		instance = this;
		display = Display.getDisplay(this);		
		MenuScreen.getInstance().loadSettings(); // Load option settings immediately
	}
	public static Midlet getInstance() { return instance; }

	public void
	startApp() throws MIDletStateChangeException
	{
		try
		{			
			// On a resume after pauseApp the current scene stays
			if (!paused) GameScreen.getInstance().setScene(MenuScreen.getInstance());
			paused = false;
			display.setCurrent(GameScreen.getInstance());
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	public void pauseApp()
	{
		paused = true;
	}
	public void destroyApp(boolean a_unconditional) throws MIDletStateChangeException
	{
		GameScreen.getInstance().setScene(null);
		MenuScreen.getInstance().saveSettings();
		destroyed = true;
		notifyDestroyed();
	}	
}
