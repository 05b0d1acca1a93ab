package org.jouvieje.Fmod.Structures;

/**
 * Stand-in for the FMOD 3 Java binding (no registry serves it): an opened sound file, its length
 * and sample rate, and its play clock. All times are in milliseconds.
 */
public class FSOUND_STREAM {

	public final int lengthMs;
	public final int frequency;

	/** Where the clock stood when it last started or was set. */
	long position = 0;
	/** System.nanoTime() when play started; -1 while stopped. */
	long playStart = -1;

	public FSOUND_STREAM(int lengthMs, int frequency) {
		this.lengthMs = lengthMs;
		this.frequency = frequency;
	}

	public boolean isPlaying() {
		return playStart >= 0 && getPosition() < lengthMs;
	}

	public int getPosition() {
		long pos = position;
		if (playStart >= 0)
			pos += (System.nanoTime() - playStart) / 1000000;
		return (int) Math.min(pos, lengthMs);
	}

	public void setPosition(int ms) {
		position = Math.max(0, Math.min(ms, lengthMs));
		if (playStart >= 0)
			playStart = System.nanoTime();
	}

	public void play() {
		if (playStart < 0)
			playStart = System.nanoTime();
	}

	public void stop() {
		position = getPosition();
		playStart = -1;
	}
}
