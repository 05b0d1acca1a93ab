package org.jouvieje.Fmod;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import org.jouvieje.Fmod.Structures.FSOUND_STREAM;

/**
 * Stand-in for the FMOD 3 Java binding (no registry serves it). It reads a sound file's length and
 * sample rate with javax.sound.sampled (WAV, AIFF, AU) and keeps each stream's play clock; the
 * sound card is a device, so it is silent. Streams play on channel 0; times and positions are in
 * milliseconds.
 */
public class Fmod {

	private static FSOUND_STREAM channel0 = null;

	public static boolean FSOUND_Init(int mixrate, int maxsoftwarechannels, int flags) {
		// Ignores its arguments and always reports success, whereas FMOD's FSOUND_Init opens the
		// output device and returns false when that fails.
		return true;
	}

	/** Gives null for a file it can't read. */
	public static FSOUND_STREAM FSOUND_Stream_Open(String name, int mode, int offset, int length) {
		try {
			AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(new File(name));
			AudioFormat format = fileFormat.getFormat();
			long lengthMs = (long) (fileFormat.getFrameLength() * 1000.0 / format.getFrameRate());
			return new FSOUND_STREAM((int) lengthMs, (int) format.getSampleRate());
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean FSOUND_Stream_Close(FSOUND_STREAM stream) {
		if (stream == null)
			return false;
		FSOUND_Stream_Stop(stream);
		return true;
	}

	public static int FSOUND_Stream_Play(int channel, FSOUND_STREAM stream) {
		if (stream == null)
			return -1;
		if (channel0 != null && channel0 != stream)
			channel0.stop();
		channel0 = stream;
		stream.play();
		return 0;
	}

	public static boolean FSOUND_Stream_Stop(FSOUND_STREAM stream) {
		if (stream == null)
			return false;
		stream.stop();
		return true;
	}

	public static boolean FSOUND_IsPlaying(int channel) {
		return channel == 0 && channel0 != null && channel0.isPlaying();
	}

	public static int FSOUND_Stream_GetTime(FSOUND_STREAM stream) {
		return stream == null ? 0 : stream.getPosition();
	}

	public static boolean FSOUND_Stream_SetTime(FSOUND_STREAM stream, int ms) {
		if (stream == null)
			return false;
		stream.setPosition(ms);
		return true;
	}

	public static int FSOUND_Stream_GetPosition(FSOUND_STREAM stream) {
		return FSOUND_Stream_GetTime(stream);
	}

	public static boolean FSOUND_Stream_SetPosition(FSOUND_STREAM stream, int position) {
		return FSOUND_Stream_SetTime(stream, position);
	}

	public static int FSOUND_Stream_GetLengthMs(FSOUND_STREAM stream) {
		return stream == null ? 0 : stream.lengthMs;
	}

	public static int FSOUND_GetFrequency(int channel) {
		return channel == 0 && channel0 != null ? channel0.frequency : 0;
	}
}
