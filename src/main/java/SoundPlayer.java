/*
 * Plays short sounds through the Nokia Sound API, one sound per instance, with the on/off switch
 * and the currently playing sound kept in shared static fields. The constructor loads a resource
 * and counts it in Midlet.loadCount. play stops whatever currentSound holds, plays its own sound
 * once and records it there, so one sound runs at a time. Any change of the enabled state stops
 * the current sound and resets the GameScreen idle timer. Methods that touch shared state are
 * synchronized on the class or the instance.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

public class SoundPlayer
{
	private static boolean enabled = true;
	private static Sound currentSound = null;
	private static long currentSoundStart = Long.MIN_VALUE;
	
	private String soundName = "";
	private Sound sound = null;
	public static long lastPlayTime = 0;
	private long soundTime = Long.MIN_VALUE;

	//-------------------------------------------
	public static synchronized boolean isEnabled() { return enabled; }
	//-------------------------------------------
	public static synchronized void
			toggleEnabled()
	{
		enabled = !enabled;
		stopCurrent();
		GameScreen.getInstance().resetIdleTimer();
	}		
	//-------------------------------------------
	public static synchronized void
			setEnabled(boolean a_enabled)
	{
		// Only a real change stops the sound and resets the idle timer; setting the same value
		// again does neither.
		boolean change = (enabled != a_enabled);
		enabled = a_enabled;
		if (change)
		{
			stopCurrent();
			GameScreen.getInstance().resetIdleTimer();
		}	
	}		
	//-------------------------------------------
	public SoundPlayer() { }
	//-------------------------------------------
	public SoundPlayer(String a_soundName)
	{
		this(a_soundName, Long.MIN_VALUE);
	}
	//-------------------------------------------
	public SoundPlayer(String a_soundName, long a_soundTime)
	{
		try
		{
			load(a_soundName, a_soundTime);
		}
		catch (Exception e) { e.printStackTrace(); }	
		Midlet.loadCount++;
		Thread.yield();
	}
	//-------------------------------------------
	public synchronized void
			load(String a_soundName, long a_soundTime)
	{
		try
		{		
			soundName = a_soundName;		
			InputStream s = getClass().getResourceAsStream(a_soundName);
			// A single read into a 4000-byte buffer is made, so longer resources are cut short;
			// any failure leaves sound null, which makes play return without playing.
			byte[] array=new byte[4000];
			s.read(array);
			s.close();
			sound = new Sound(array, 5);
			soundTime = a_soundTime;
			array = null;
			// Play and stop once right after loading
			sound.play(1);
			sound.stop();
		}
		catch (Exception e) {}
	}
	//-------------------------------------------
	public final void
			release()
	{
	}
	//-------------------------------------------
	public synchronized void
			play()
	{
		long now = System.currentTimeMillis();
		// A sound plays only when more than 1000 ms have passed since lastPlayTime and sounds are
		// enabled.
		if (now - lastPlayTime > 1000)
		{
			if (sound == null || !enabled)
			{
				return;
			}							
			stopCurrent();
			try
			{
				sound.stop();
				sound.play(1);
				currentSound = sound;
			}
			catch (IllegalArgumentException e) { e.printStackTrace(); }			
		}		
	}
	//-------------------------------------------
	public static synchronized void
			stopCurrent()
	{
		try
		{
			if (null != currentSound)
			{
				currentSound.stop();
				currentSound = null;
				currentSoundStart = Long.MIN_VALUE;
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
}
