package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's Sound, the phone's sound device: it keeps the data it was given and
 * whether it is playing; no audio is produced.
 */
public class Sound {

	private final byte[] data;
	private final int type;
	private boolean playing;

	public Sound(byte[] data, int type) {
		this.data = data;
		this.type = type;
	}

	public void play(int loops) {
		playing = true;
	}

	public void stop() {
		playing = false;
	}
}
