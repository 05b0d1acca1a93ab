/*
 * Drives the timeline tab through its popup menu, mouse presses, drags and wheel events on the
 * time panel, the attribute panel's buttons and the master audio's Play and Stop. It checks the
 * TimeLine singleton's entities and clock, the time panel's cursor and pixels from the viewport.
 * Before each test the timeline is emptied, the master audio is cleared and the panel's
 * transformation is reset to identity, so a pixel's x equals a time. Track n is hit at y (n + 1) *
 * 18 plus a few pixels, and y 8 is in the header. popup opens a PopupTimeline at a time and track
 * and clicks an item by prefix; press clicks at a time on a track; last returns the newest entity.
 */
package gui.time;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gui.App;
import gui.Editor;
import gui.MainFrame;
import gui.menus.PopupTimeline;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.media.opengl.GL2;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

import model.MyShaderProgram;
import model.Project;
import model.Resource;
import model.Resources;
import opengl.GLViewport;
import opengl.Renderer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import scene.Camera;
import scene.EntityModel;
import scene.EntityMultiply;
import scene.Scene;
import timeline.MasterAudioTest;
import timeline.TimeEntitiyScene;
import timeline.TimeEntity;
import timeline.TimeEntityBlur;
import timeline.TimeEntityBokehDOF;
import timeline.TimeEntityCopy2Texture;
import timeline.TimeEntityEndDemo;
import timeline.TimeEntityMasterAudio;
import timeline.TimeEntityShaderBlur;
import timeline.TimeEntityShaderEffect;
import timeline.TimeLine;
import variables.ModelID;
import variables.MyShaderVariable;

public class TimelineTest {

	static MainFrame mainFrame;
	static ViewTimeline view;
	static TimePanel timePanel;

	@BeforeClass
	public static void start() throws Exception {
		mainFrame = Editor.startApp();
		view = Editor.find(mainFrame.getContentPane(), ViewTimeline.class);
		timePanel = Editor.find(view, TimePanel.class);
		Editor.showTab(3);
	}

	@Before
	public void emptyTimeline() throws Exception {
		Editor.onEdt(() -> {
			TimeLine.getInstance().setEntities(new ArrayList<TimeEntity>());
			TimeLine.getInstance().setMasterAudio(null);
			// With an identity transform, screen x equals timeline time, which every coordinate in
			// these tests relies on.
			timePanel.transformation.setToIdentity();
		});
	}

	/** Chooses the item of the timeline's popup, opened at the point over the entity (or none). */
	static void popup(TimeEntity entity, double time, int track, String item) throws Exception {
		// The point is in timeline units, 5 below the top of the track's row.
		PopupTimeline popup = new PopupTimeline(timePanel, entity, new Point2D.Double(time, (track + 1) * 18 + 5));
		for (Component c : popup.getComponents())
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith(item)) {
				Editor.onEdt(() -> ((JMenuItem) c).doClick());
				return;
			}
		throw new AssertionError("no item " + item);
	}

	static void press(double time, int track) throws Exception {
		Editor.onEdt(() -> {
			// The click is 8 into the track's row. Pressing an empty track such as 5 moves the
			// current time to the x pressed, which the tests that show time 75 rely on.
			Editor.mouse(timePanel, MouseEvent.MOUSE_PRESSED, (int) time, (track + 1) * 18 + 8, 1);
			Editor.mouse(timePanel, MouseEvent.MOUSE_RELEASED, (int) time, (track + 1) * 18 + 8, 1);
		});
	}

	static TimeEntity last() {
		ArrayList<TimeEntity> entities = TimeLine.getInstance().getEntities();
		return entities.get(entities.size() - 1);
	}

	@Test
	public void thePopupAddsEveryKindOfEntityOnItsTrackAndDeletesAndLocksThem() throws Exception {
		String[] items = { "Add Scene", "Add RadialBlur", "Add Blur [shader]", "Add Shader Eff.", "Add Bokeh DOF",
				"Add Copy Scr. to Tex.", "Add End demo", "Add Master audio" };
		Class<?>[] kinds = { TimeEntitiyScene.class, TimeEntityBlur.class, TimeEntityShaderBlur.class,
				TimeEntityShaderEffect.class, TimeEntityBokehDOF.class, TimeEntityCopy2Texture.class,
				TimeEntityEndDemo.class, TimeEntityMasterAudio.class };
		// Item i goes on track i at time 400. Each new entity spans 150, so it ends at 550.
		for (int i = 0; i < items.length; i++) {
			popup(null, 400, i, items[i]);
			TimeEntity e = last();
			assertSame(kinds[i], e.getClass());
			assertEquals(400, e.getStartTime(), 0);
			assertEquals(550, e.getEndTime(), 0);
			assertEquals(i, e.getLevel());
		}
		// Adding a Master audio entity also makes it the timeline's master audio.
		assertSame(last(), TimeLine.getInstance().getMasterAudio());

		TimeEntity blur = TimeLine.getInstance().getEntities().get(1);
		// With the position locked, a press and a 40-pixel drag on the blur's track must leave its
		// start at 400.
		popup(blur, 410, 1, "Lock position");
		assertTrue(blur.isLockPosition());
		press(410, 1);
		Editor.onEdt(() -> Editor.mouse(timePanel, MouseEvent.MOUSE_DRAGGED, 450, 2 * 18 + 8, 1));
		assertEquals(400, blur.getStartTime(), 0);

		popup(blur, 410, 1, "Lock edit");
		assertTrue(blur.isLockEdit());
		press(410, 1);
		// Lock edit disables every control inside each of the attribute panel's child containers.
		for (Component c : view.panAttributes.getComponents())
			for (Component b : ((java.awt.Container) c).getComponents())
				assertFalse(b.isEnabled());

		popup(blur, 410, 1, "Delete");
		assertFalse(TimeLine.getInstance().getEntities().contains(blur));
		// Deleting the Master audio entity on track 7 also clears the timeline's master audio.
		popup(last(), 410, 7, "Delete");
		assertEquals(null, TimeLine.getInstance().getMasterAudio());
	}

	@Test
	public void dragMovesResizesAndChangesTrack() throws Exception {
		popup(null, 100, 0, "Add RadialBlur");
		TimeEntity e = last();
		// A press at 120 falls inside the block from 100 to 250 and selects it.
		press(120, 0);
		assertSame(e, timePanel.selectedEntity);
		Editor.onEdt(() -> {
			// Dragging from 120 on track 0 to 170 on track 2 moves the block by 50, to 150..300,
			// and onto level 2.
			Editor.mouse(timePanel, MouseEvent.MOUSE_PRESSED, 120, 18 + 8, 1);
			Editor.mouse(timePanel, MouseEvent.MOUSE_DRAGGED, 170, 3 * 18 + 8, 1);
			Editor.mouse(timePanel, MouseEvent.MOUSE_RELEASED, 170, 3 * 18 + 8, 1);
		});
		assertEquals(150, e.getStartTime(), 0);
		assertEquals(300, e.getEndTime(), 0);
		assertEquals(2, e.getLevel());
		// the end handle, right of the end in the header
		Editor.onEdt(() -> {
			// The end handle is 5 right of the end at 300. Dragging it 100 to the right sets the
			// end to 400.
			Editor.mouse(timePanel, MouseEvent.MOUSE_PRESSED, 305, 8, 1);
			Editor.mouse(timePanel, MouseEvent.MOUSE_DRAGGED, 405, 8, 1);
			Editor.mouse(timePanel, MouseEvent.MOUSE_RELEASED, 405, 8, 1);
		});
		assertEquals(150, e.getStartTime(), 0);
		assertEquals(400, e.getEndTime(), 0);
		// the end handle dragged past the start goes on as the start handle
		Editor.onEdt(() -> {
			// Pressed 5 right of the end at 400 and dragged to 100, the handle passes the start at
			// 150 and becomes the start handle. Released at 80 with the same 5 offset, it sets the
			// start to 75, and the old start of 150 becomes the end.
			Editor.mouse(timePanel, MouseEvent.MOUSE_PRESSED, 405, 8, 1);
			Editor.mouse(timePanel, MouseEvent.MOUSE_DRAGGED, 100, 8, 1);
			Editor.mouse(timePanel, MouseEvent.MOUSE_DRAGGED, 80, 8, 1);
			Editor.mouse(timePanel, MouseEvent.MOUSE_RELEASED, 80, 8, 1);
		});
		assertEquals(75, e.getStartTime(), 0);
		assertEquals(150, e.getEndTime(), 0);
		// a quick drag from track 2 into the header stops at track 0
		Editor.onEdt(() -> {
			Editor.mouse(timePanel, MouseEvent.MOUSE_PRESSED, 100, 3 * 18 + 8, 1);
			Editor.mouse(timePanel, MouseEvent.MOUSE_DRAGGED, 100, 8, 1);
			Editor.mouse(timePanel, MouseEvent.MOUSE_RELEASED, 100, 8, 1);
		});
		assertEquals(0, e.getLevel());
	}

	@Test
	public void theWheelZoomsAndTheMiddleButtonPansWithTheMouse() throws Exception {
		// a trackpad's fraction of a notch reports a rotation of 0
		Editor.onEdt(() -> timePanel.dispatchEvent(new MouseWheelEvent(timePanel, MouseEvent.MOUSE_WHEEL, 0, 0,
				100, 50, 100, 50, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 0, 0.3)));
		// A precise rotation of 0.3 with a whole rotation of 0 leaves the scale at 1. One full
		// notch then zooms by a factor of 1.2.
		assertEquals(1, timePanel.transformation.getScaleX(), 1e-9);
		Editor.onEdt(() -> timePanel.dispatchEvent(new MouseWheelEvent(timePanel, MouseEvent.MOUSE_WHEEL, 0, 0,
				100, 50, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
		assertEquals(1.2, timePanel.transformation.getScaleX(), 1e-9);
		// The time under (100, 50) is taken after the zoom. Dragging with the middle button from x
		// 100 to x 150 must put the same time under x 150, so the pan follows the cursor exactly
		// at 1.2 zoom.
		Point2D before = new Point2D.Double(100, 50);
		timePanel.pointToUserSpace(before);
		Editor.onEdt(() -> {
			Editor.mouse(timePanel, MouseEvent.MOUSE_PRESSED, 100, 50, 2);
			Editor.mouse(timePanel, MouseEvent.MOUSE_DRAGGED, 150, 50, 2);
			Editor.mouse(timePanel, MouseEvent.MOUSE_RELEASED, 150, 50, 2);
		});
		Point2D after = new Point2D.Double(150, 50);
		timePanel.pointToUserSpace(after);
		assertEquals(before.getX(), after.getX(), 1e-9);
	}

	@Test
	public void aStillShownUniformButtonDoesNothingWithoutAPlugEntity() throws Exception {
		popup(null, 100, 0, "Add Shader Eff.");
		// A shader variable with one float uniform, u_test, is set as the effect's filename, so
		// selecting the block shows a button for that uniform.
		MyShaderVariable shader = new MyShaderVariable();
		variables.Uniform u = new variables.Uniform();
		u.name = "u_test";
		u.type = "float";
		shader.getUniforms().add(u);
		last().filename = shader;
		press(120, 0);
		AbstractButton uniform = Editor.button(view, "u_test");
		Editor.onEdt(() -> uniform.doClick());
		// The press at 300 on track 5 hits no entity, while the u_test button is still in the
		// panel. Clicking it then must not fail.
		press(300, 5);
		Editor.onEdt(() -> uniform.doClick());
	}

	@Test
	public void snapToGridWithTheSliderUntouchedKeepsTheDraggedEdgeOnTheGrid() throws Exception {
		popup(null, 100, 0, "Add RadialBlur");
		TimeEntity e = last();
		press(120, 0);
		Editor.onEdt(() -> {
			// Snap to grid is on only for this drag. The block spans 100 to 250 and its end handle
			// is hit at 255. Released at 316, the end lands on 311, five left of the release,
			// matching the handle offset.
			Editor.button(view, "Snap to grid").doClick();
			Editor.mouse(timePanel, MouseEvent.MOUSE_PRESSED, 255, 8, 1);
			Editor.mouse(timePanel, MouseEvent.MOUSE_DRAGGED, 316, 8, 1);
			Editor.mouse(timePanel, MouseEvent.MOUSE_RELEASED, 316, 8, 1);
			Editor.button(view, "Snap to grid").doClick();
		});
		assertEquals(311, e.getEndTime(), 0);
		// A press at 300, inside the extended block, still selects it, and the block can then be
		// deleted.
		press(300, 0);
		assertSame(e, timePanel.selectedEntity);
		popup(e, 300, 0, "Delete");
		assertFalse(TimeLine.getInstance().getEntities().contains(e));
	}

	@Test
	public void aTimeEntitysCurveIsEditedInTheTimelinesLineEditor() throws Exception {
		popup(null, 0, 0, "Add RadialBlur");
		TimeEntityBlur blur = (TimeEntityBlur) last();
		press(10, 0);
		// Clicking Red opens one of the blur's 9 attributes in the timeline's line editor.
		AbstractButton red = Editor.button(view.panAttributes, "Red");
		Editor.onEdt(() -> red.doClick());
		assertEquals(9, blur.getAttributes().size());
		Editor.onEdt(() -> {
			view.lineEditorPanel.setSize(500, 500);
			// A click at (450, 50) on the 500 by 500 editor adds a second point at x 450 to
			// attribute 0.
			Editor.mouse(view.lineEditorPanel, MouseEvent.MOUSE_PRESSED, 450, 50, 1);
			Editor.mouse(view.lineEditorPanel, MouseEvent.MOUSE_RELEASED, 450, 50, 1);
		});
		variables.MyLine line = (variables.MyLine) blur.getAttributes().get(0);
		assertEquals(2, line.points.size());
		assertEquals(450, line.points.get(1).getX(), 1.5);
	}

	/** Makes a scene of a row of icosahedrons the project's only scene and adds a Scene block for it at 0. */
	static void addSceneBlock() throws Exception {
		Resource ico = new Resource("ico", "e:/icosahedron.obj");
		Editor.onEdt(() -> {
			ico.load();
			Resources.getInstance().getResources().add(ico);
			Scene scene = new Scene();
			EntityModel model = (EntityModel) scene.entities.get(0);
			((ModelID) model.GetVariables().get(0)).ID = ico.getId();
			model.lighting.setBool(false);
			// a row of overlapping copies, whose creases the SSAO pass darkens
			EntityMultiply row = new EntityMultiply(scene);
			row.getModelIDFromScene().ID = model.getId();
			scene.entities.add(row);
			Project.getInstance().getScenes().clear();
			Project.getInstance().getScenes().add(scene);
		});
		popup(null, 0, 0, "Add Scene");
	}

	@Test
	public void theViewportDrawsTheTimelineAndEachEffectChangesIt() throws Exception {
		// The baseline frame, drawn with nothing on the timeline.
		byte[] empty = Editor.drawViewport();
		addSceneBlock();
		assertTrue(last() instanceof TimeEntitiyScene);
		// Time 75 lies inside the scene block, which starts at 0 and spans 150.
		press(75, 5);
		assertEquals(75, TimeLine.getInstance().getCurrentTime(), 0.5);

		switchPasses();
		// The first frame after switching passes is discarded; the second is compared.
		Editor.drawViewport();
		byte[] colour = Editor.drawViewport();
		assertTrue(Editor.difference(empty, colour) > 1000);

		switchPasses();
		byte[] ssao = Editor.drawViewport();
		assertTrue(Editor.difference(colour, ssao) > 100);

		// Each effect is added on track 1 over the scene block, compared with the SSAO frame, then
		// removed, so the next effect is measured on its own.
		popup(null, 0, 1, "Add Blur [shader]");
		assertTrue(Editor.difference(ssao, Editor.drawViewport()) > 100);
		TimeLine.getInstance().getEntities().remove(last());

		popup(null, 0, 1, "Add Bokeh DOF");
		assertTrue(Editor.difference(ssao, Editor.drawViewport()) > 100);
		TimeLine.getInstance().getEntities().remove(last());

		popup(null, 0, 1, "Add Shader Eff.");
		Editor.onEdt(() -> {
			// Shader program 0 is enabled and made to output only green taken from the uniform
			// green. That uniform's curve has value 1, so the sampled pixel must read 0 red and
			// 255 green.
			MyShaderProgram sp = Renderer.getInstance().getShaders().get(0);
			sp.enabled = true;
			sp.setFragString("uniform float green;\nvoid main(){ gl_FragColor = vec4(0.0, green, 0.0, 1.0); }\n");
			sp.compile();
			MyShaderVariable shader = ((TimeEntityShaderEffect) last()).shader;
			shader.setID(sp.getId());
			shader.generateUniforms(sp);
			shader.getUniforms().get(0).line = new variables.MyLine("green", 1);
		});
		byte[] green = Editor.drawViewport();
		int center = (green.length / 2 + 640 * 2) & ~3;
		assertEquals(0, green[center] & 0xff);
		assertEquals(255, green[center + 1] & 0xff);
		// After all these passes, a frame must leave the projection and modelview stacks at depth
		// 1 and the attribute stack at 0, the depths GL starts with.
		assertArrayEquals(new int[] { 1, 1, 0 }, stackDepths());
	}

	/** Draws a frame and returns the depths of the projection, modelview and attribute stacks. */
	static int[] stackDepths() throws Exception {
		int[] depths = new int[3];
		// A frame is drawn first, so the depths read are the ones left after rendering.
		Editor.drawViewport();
		Editor.onEdt(() -> {
			GL2 gl = Renderer.getInstance().getGL2();
			gl.glGetIntegerv(GL2.GL_PROJECTION_STACK_DEPTH, depths, 0);
			gl.glGetIntegerv(GL2.GL_MODELVIEW_STACK_DEPTH, depths, 1);
			gl.glGetIntegerv(GL2.GL_ATTRIB_STACK_DEPTH, depths, 2);
		});
		return depths;
	}

	@Test
	public void aSceneBlockInAProjectWithoutScenesLeavesTheGLStacksAsItFoundThem() throws Exception {
		// With no scenes in the project, the Scene block has nothing to draw, yet showing time 75
		// must still leave the stacks balanced.
		Editor.onEdt(() -> Project.getInstance().getScenes().clear());
		popup(null, 0, 0, "Add Scene");
		press(75, 5);
		// a camera still chosen in the Scenes tab is popped though the scene block clears it
		Editor.onEdt(() -> Renderer.getInstance().setCamera(new Camera()));
		assertArrayEquals(new int[] { 1, 1, 0 }, stackDepths());
	}

	/** Paints the viewport as the screen shows it, through the panel's copy of each frame. */
	static BufferedImage paintViewport() throws Exception {
		// The image is 640 by 360, and the test below walks every pixel of it.
		BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
		Editor.onEdt(() -> Editor.find(App.frame.getContentPane(), GLViewport.class).paint(img.getGraphics()));
		return img;
	}

	@Test
	public void aFrameAfterARadialBlurIsNotBlendedWithTheFramesBefore() throws Exception {
		addSceneBlock();
		// Time 125 is inside the scene block but after the blur, which will span 50 to 100.
		press(125, 5);
		BufferedImage scene = paintViewport();
		popup(null, 50, 1, "Add RadialBlur");
		// The blur is cut to end at 100, so time 125 shows the scene alone again.
		last().setEndTime(100);
		press(75, 5);
		BufferedImage blur = paintViewport();
		press(125, 5);
		BufferedImage sceneAgain = paintViewport();
		press(300, 5);
		BufferedImage none = paintViewport();
		int lit = 0, blurred = 0;
		for (int y = 0; y < 360; y++)
			for (int x = 0; x < 640; x++) {
				lit += (scene.getRGB(x, y) & 0xffffff) != 0 ? 1 : 0;
				blurred += scene.getRGB(x, y) != blur.getRGB(x, y) ? 1 : 0;
				// The second image at time 125 must match the first one pixel for pixel. Time 300,
				// past the scene block's end at 150, must be black.
				assertEquals(scene.getRGB(x, y), sceneAgain.getRGB(x, y));
				assertEquals(0, none.getRGB(x, y) & 0xffffff);
			}
		assertTrue(lit > 1000);
		assertTrue(blurred > 1000);
	}

	/** Switches the selected scene entity's normal, depth and SSAO passes, then shows time 75. */
	static void switchPasses() throws Exception {
		// A press at 10 on track 0 selects the scene block. Each call clicks all three pass
		// buttons once, then shows time 75 by pressing empty track 5.
		press(10, 0);
		Editor.onEdt(() -> {
			Editor.button(view.panAttributes, "Normal pass").doClick();
			Editor.button(view.panAttributes, "Depth pass").doClick();
			Editor.button(view.panAttributes, "SSAO pass").doClick();
		});
		press(75, 5);
	}

	@Test
	public void playAndStopRunAndHoldTheMasterAudiosClock() throws Exception {
		// Writes a temporary WAV file for the master audio to load.
		File wav = MasterAudioTest.writeWav(File.createTempFile("music", ".wav"), 8000, 4000);
		wav.deleteOnExit();
		popup(null, 100, 0, "Add Master audio");
		TimeEntityMasterAudio audio = (TimeEntityMasterAudio) last();
		audio.filename.setFilename(wav.getPath());
		audio.reloadMusic();
		// Time is set to 0, before the audio block that starts at 100.
		press(0, 5);

		Editor.onEdt(() -> Editor.button(view, "Play!").doClick());
		assertTrue(audio.isPlaying());
		// After 300 ms of playing, the timeline clock must be past 100.
		Thread.sleep(300);
		Editor.drawViewport();
		assertTrue(TimeLine.getInstance().getCurrentTime() > 100);
		double[] shown = { 0 };
		// The panel's cursor is polled every 50 ms until it passes 100, giving up after 40 tries,
		// about 2 seconds.
		for (int i = 0; i < 40 && shown[0] <= 100; i++) {
			Thread.sleep(50);
			Editor.onEdt(() -> shown[0] = timePanel.getCurrentTime());
		}
		assertTrue(shown[0] > 100);
		Editor.onEdt(() -> Editor.button(view, "Stop!").doClick());
		assertFalse(audio.isPlaying());
		// After Stop, the audio time and the cursor are recorded. The cursor must equal the
		// timeline clock and be no greater than the audio time plus the block's start, and 200 ms
		// later neither may have moved.
		float held = audio.GetTime();
		double cursor = timePanel.getCurrentTime();
		assertEquals(TimeLine.getInstance().getCurrentTime(), cursor, 0);
		assertTrue(cursor <= held + audio.getStartTime());
		Thread.sleep(200);
		assertEquals(held, audio.GetTime(), 0);
		assertEquals(cursor, timePanel.getCurrentTime(), 0);
	}
}
