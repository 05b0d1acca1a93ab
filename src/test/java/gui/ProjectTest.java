/*
 * Drives Project › Save and Project › Load through the editor's menu and file dialogs. It checks
 * that resources, scenes, shaders, timeline entities and the master audio come back. Each test
 * resets the shared singletons on the event thread, builds a state, saves it, clears it and loads
 * it again. The last test moves a project and its music together to another folder.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JMenuItem;

import model.MyShaderProgram;
import model.Project;
import model.Resource;
import model.Resources;
import opengl.Renderer;

import org.junit.BeforeClass;
import org.junit.Test;

import scene.EntityModel;
import scene.Scene;
import timeline.MasterAudioTest;
import timeline.TimeEntitiyScene;
import timeline.TimeEntity;
import timeline.TimeEntityMasterAudio;
import timeline.TimeLine;

public class ProjectTest {

	static MainFrame mainFrame;

	@BeforeClass
	public static void start() throws Exception {
		mainFrame = Editor.startApp();
	}

	/** Project › Save or Project › Load, answering the file dialog with the file. */
	static void menu(String item, File file) throws Exception {
		// Load is item 0 and Save is item 1 of the first menu. The text check fails at once if an
		// item does not match its name.
		JMenuItem mni = mainFrame.getJMenuBar().getMenu(0).getItem(item.equals("Load") ? 0 : 1);
		assertEquals(item, mni.getText());
		// The answer is armed before the click, because the click opens a modal file dialog on the
		// event thread.
		Editor.answerFileDialog(file);
		Editor.onEdt(() -> mni.doClick());
	}

	static File tempDir() throws Exception {
		File dir = Files.createTempDirectory("project").toFile();
		// When the JVM exits, deletes the files directly inside the folder and then the folder
		// itself. File.delete fails on a folder that still holds anything.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}));
		return dir;
	}

	@Test
	public void saveAndLoadRestoreTheWholeProject() throws Exception {
		File dir = tempDir();
		File wav = MasterAudioTest.writeWav(new File(dir, "music.wav"), 8000, 2000);
		Editor.onEdt(() -> {
			// Clears the singletons so the saved project holds only what this test builds.
			Resources.getInstance().setResources(new ArrayList<Resource>());
			Project.getInstance().getScenes().clear();
			TimeLine.getInstance().setEntities(new ArrayList<TimeEntity>());
			TimeLine.getInstance().getEntities().add(new TimeEntitiyScene());
			Resource texture = new Resource("red.png", ResourcesTest.redImage().getPath());
			texture.load();
			Resource model = new Resource("ico", "e:/icosahedron.obj");
			model.load();
			Resources.getInstance().getResources().add(texture);
			Resources.getInstance().getResources().add(model);

			Scene scene = new Scene();
			scene.setName("Intro");
			Project.getInstance().getScenes().add(scene);

			// Slot 3 of the renderer's shader list becomes a user shader named Glow. After
			// loading, the same slot must hold it, compiled, with its glow uniform.
			MyShaderProgram shader = Renderer.getInstance().getShaders().get(3);
			shader.enabled = true;
			shader.setName("Glow");
			shader.setFragString("uniform float glow;\nvoid main(){ gl_FragColor = vec4(glow); }\n");
			shader.compile();

			TimeEntityMasterAudio audio = new TimeEntityMasterAudio();
			audio.filename.setFilename(wav.getPath());
			TimeLine.getInstance().getEntities().add(audio);
			// The audio is both a timeline entity and the master audio, so after loading, entity 1
			// must be the same object that getMasterAudio returns.
			TimeLine.getInstance().setMasterAudio(audio);
		});
		// Saved under the name demo, yet the file checked is demo.project: the save adds the
		// extension.
		menu("Save", new File(dir, "demo"));
		File saved = new File(dir, "demo.project");
		assertTrue(saved.exists());

		// Everything is cleared again, so whatever the checks below find must have been read from
		// the file.
		Editor.onEdt(() -> {
			Resources.getInstance().setResources(new ArrayList<Resource>());
			Project.getInstance().getScenes().clear();
			TimeLine.getInstance().setEntities(new ArrayList<TimeEntity>());
			TimeLine.getInstance().setMasterAudio(null);
		});
		menu("Load", saved);

		assertEquals(2, Resources.getInstance().getResources().size());
		// Resources come back in their saved order and loaded: the texture with its image and the
		// model with its OBJ data.
		assertNotNull(Resources.getInstance().getResources().get(0).getTexture().texture);
		assertNotNull(Resources.getInstance().getResources().get(1).getModel());
		Scene scene = Project.getInstance().getScenes().get(0);
		assertEquals("Intro", scene.getName());
		// Loading selects the first scene in the scenes panel, and that scene must hold an
		// EntityModel as its first entity.
		assertSame(scene, mainFrame.panScenes.selected);
		assertTrue(scene.entities.get(0) instanceof EntityModel);

		MyShaderProgram glow = Renderer.getInstance().getShaders().get(3);
		assertEquals("Glow", glow.getName());
		assertTrue(glow.getInfoLog(), glow.getInfoLog().contains("Shader is ready for use."));
		assertEquals("glow", glow.getUniforms().get(0).name);
		assertTrue(Renderer.getInstance().getAO_Shader().getInfoLog().contains("Shader is ready for use."));

		ArrayList<TimeEntity> entities = TimeLine.getInstance().getEntities();
		assertEquals(2, entities.size());
		assertTrue(entities.get(0) instanceof TimeEntitiyScene);
		assertSame(entities.get(1), TimeLine.getInstance().getMasterAudio());
		// The master audio must have its WAV open again, with the length that the written file
		// gives.
		assertEquals(20f, TimeEntityMasterAudio.getAudio().getLength(), 0.01);
	}

	@Test
	public void aProjectWithoutSceneLoadsAndShowsItsResources() throws Exception {
		File dir = tempDir();
		Editor.onEdt(() -> {
			Project.getInstance().getScenes().clear();
			Resources.getInstance().setResources(new ArrayList<Resource>());
			Resource model = new Resource("ico", "e:/icosahedron.obj");
			model.load();
			Resources.getInstance().getResources().add(model);
		});
		File saved = new File(dir, "empty.project");
		menu("Save", saved);
		// Only the resources are cleared. The empty scene list saved above is the case under test.
		Editor.onEdt(() -> Resources.getInstance().setResources(new ArrayList<Resource>()));

		menu("Load", saved);
		// With no scene in the project nothing is selected, yet the resources panel still shows
		// the loaded model.
		assertNull(mainFrame.panScenes.selected);
		assertEquals(1, mainFrame.panResources.getResources().getResources().size());
	}

	@Test
	public void musicMovedWithTheProjectIsFoundBesideIt() throws Exception {
		File first = tempDir(), moved = tempDir();
		File wav = MasterAudioTest.writeWav(new File(first, "song.wav"), 8000, 1500);
		Editor.onEdt(() -> {
			TimeEntityMasterAudio audio = new TimeEntityMasterAudio();
			audio.filename.setFilename(wav.getPath());
			TimeLine.getInstance().setEntities(new ArrayList<TimeEntity>());
			TimeLine.getInstance().getEntities().add(audio);
			// Saved through Project directly rather than the menu, with the WAV in the same folder
			// as the project.
			Project.getInstance().SaveProject(new File(first, "p.project").getPath());
		});
		// Both files move to another folder, so the path the entity held at save time no longer
		// exists.
		Files.move(wav.toPath(), new File(moved, "song.wav").toPath());
		Files.move(new File(first, "p.project").toPath(), new File(moved, "p.project").toPath());

		Editor.onEdt(() -> Project.getInstance().LoadProject(new File(moved, "p.project").getPath()));
		TimeEntityMasterAudio audio = TimeLine.getInstance().getMasterAudio();
		// Loading must point the filename at the same name in the project's new folder and open
		// the music from there.
		assertEquals(new File(moved, "song.wav").getPath(), audio.filename.getFilename());
		assertEquals(15f, TimeEntityMasterAudio.getAudio().getLength(), 0.01);
	}
}
