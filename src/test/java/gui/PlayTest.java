/*
 * Saves a project whose timeline held only a master audio entity pointing at a generated WAV, then
 * starts the player on that project. Demo! with no mode selected must keep the selection screen
 * open. With the first mode selected, it must open the player frame, draw the timeline, play the
 * music and move the current time forward.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JList;

import model.Project;
import opengl.Renderer;

import org.junit.Test;

import timeline.MasterAudioTest;
import timeline.TimeEntityMasterAudio;
import timeline.TimeLine;

public class PlayTest {

	@Test
	public void demoPlaysTheProjectDrivenByTheMasterAudio() throws Exception {
		File wav = MasterAudioTest.writeWav(File.createTempFile("music", ".wav"), 8000, 5000);
		File project = File.createTempFile("player", ".project");
		wav.deleteOnExit();
		project.deleteOnExit();
		TimeEntityMasterAudio audio = new TimeEntityMasterAudio();
		audio.filename.setFilename(wav.getPath());
		TimeLine.getInstance().getEntities().add(audio);
		Project.getInstance().SaveProject(project.getPath());
		// The entity is removed once saved, so a playing master audio below can only have come
		// from the project file named in Play.inProject.
		TimeLine.getInstance().getEntities().remove(audio);
		Play.inProject = project.getPath();

		Play.main(new String[0]);
		JList<?> modes = Editor.find(Play.selscreen.getContentPane(), JList.class);
		assertTrue(modes.getModel().getSize() > 0);
		assertEquals(0, modes.getSelectedIndex());
		Editor.onEdt(() -> {
			modes.clearSelection();
			Editor.button(Play.selscreen.getContentPane(), "Demo!").doClick();
		});
		assertTrue(Play.selscreen.isVisible());
		Editor.onEdt(() -> modes.setSelectedIndex(0));
		Editor.onEdt(() -> Editor.button(Play.selscreen.getContentPane(), "Demo!").doClick());
		assertTrue(Play.frame.isVisible());

		// The player starts drawing some time after the click, so this polls every 50 ms, up to
		// 200 times.
		for (int i = 0; i < 200 && Renderer.getInstance().getGLobjectToDraw() != TimeLine.getInstance(); i++)
			Thread.sleep(50);
		assertSame(TimeLine.getInstance(), Renderer.getInstance().getGLobjectToDraw());
		assertEquals(0, Project.getInstance().tool);
		assertTrue(TimeLine.getInstance().getMasterAudio().isPlaying());
		double t = TimeLine.getInstance().getCurrentTime();
		Thread.sleep(500);
		assertTrue(TimeLine.getInstance().getCurrentTime() > t);
	}
}
