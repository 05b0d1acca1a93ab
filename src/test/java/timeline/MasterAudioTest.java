/*
 * Checks that TimeEntityMasterAudio drives the shared TimeLine clock from a generated silent WAV:
 * play advances it from the entity's start time, stop freezes it, play resumes it, and it halts at
 * the music's end; a non-sound file loads nothing.
 */
package timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class MasterAudioTest {

	/** Writes a silent mono 16-bit WAV file of the given length. */
	public static File writeWav(File file, float rate, int millis) throws Exception {
		AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
		// At 22050 Hz for 3000 ms this gives 66150 frames in 132300 zero bytes, two per 16-bit
		// mono frame.
		int frames = (int) (rate * millis / 1000);
		AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), format, frames);
		AudioSystem.write(in, AudioFileFormat.Type.WAVE, file);
		return file;
	}

	@Test
	public void playDrivesTheTimelineClockAndStopHoldsIt() throws Exception {
		File wav = writeWav(File.createTempFile("music", ".wav"), 22050, 3000);
		wav.deleteOnExit();
		TimeEntityMasterAudio audio = new TimeEntityMasterAudio();
		audio.setStartTime(100);
		audio.filename.setFilename(wav.getPath());
		audio.reloadMusic();
		assertEquals(30f, TimeEntityMasterAudio.getAudio().getLength(), 0.01);

		TimeLine timeLine = TimeLine.getInstance();
		// TimeLine is one shared instance, so its entities are cleared before the master audio is
		// attached.
		timeLine.setEntities(new ArrayList<TimeEntity>());
		timeLine.setMasterAudio(audio);
		audio.playMusic();
		assertTrue(audio.isPlaying());
		assertEquals(22050f, TimeEntityMasterAudio.getAudio().getMasterFreQ(), 0.01);
		Thread.sleep(400);
		timeLine.glDraw(null);
		// From start time 100, about 400 ms of play must carry the clock past 102.
		assertTrue(timeLine.getCurrentTime() > 102);

		audio.stopMusic();
		assertFalse(audio.isPlaying());
		float held = audio.GetTime();
		Thread.sleep(200);
		assertEquals(held, audio.GetTime(), 0.001);

		// Play resumes where Stop left it; the clock ends at the music's length.
		audio.playMusic();
		assertTrue(audio.GetTime() >= held);
		// Seeks just short of the length of 30; the 300 ms wait runs it to the end, where playing
		// stops.
		TimeEntityMasterAudio.getAudio().setTime(29.9);
		Thread.sleep(300);
		assertEquals(30f, audio.GetTime(), 0.001);
		assertFalse(audio.isPlaying());
	}

	@Test
	public void aFileThatIsNoSoundLoadsNothing() throws Exception {
		TimeEntityMasterAudio audio = new TimeEntityMasterAudio();
		audio.filename.setFilename("e:/icosahedron.obj");
		audio.reloadMusic();
		assertEquals(0f, TimeEntityMasterAudio.getAudio().getLength(), 0);
		audio.playMusic();
		assertFalse(audio.isPlaying());
	}
}
