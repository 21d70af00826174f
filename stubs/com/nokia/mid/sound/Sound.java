package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia phone's tone player (a device), which no registry serves: it takes the
 * tone data and plays nothing.
 */
public class Sound {

	public static final int FORMAT_TONE = 1;

	public Sound(byte[] data, int format) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}
}
