/*
 * Builds scenes in the editor's Scenes tab by clicking its buttons, pressing and dragging entities
 * on the scene canvas and typing into the properties panel. It then checks the scene model, the
 * Resources list and pixels from the viewport. All tests share one started app and the view's
 * selected scene. newScene clicks New scene and takes the project's last scene. add clicks a
 * type's button and takes the last entity of view.selected, so it always acts on the scene
 * selected most recently. Entities are hit 3 pixels right of and below their position.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import model.MyShaderProgram;
import model.Project;
import model.Resource;
import model.Resources;

import opengl.Renderer;

import org.junit.BeforeClass;
import org.junit.Test;

import scene.Camera;
import scene.CameraLookat;
import scene.Entity;
import scene.EntityModel;
import scene.EntityMultiply;
import scene.Group;
import scene.Light;
import scene.ParticleSystem;
import scene.Scene;
import variables.ModelID;
import variables.MyInteger;
import variables.MyLine;
import variables.MyShaderVariable;

public class ScenesTest {

	static MainFrame mainFrame;
	static ViewScene view;
	static JPanel canvas;

	@BeforeClass
	public static void start() throws Exception {
		mainFrame = Editor.startApp();
		view = mainFrame.panScenes;
		// The canvas is the view's second child. press and drag send their mouse events to it.
		canvas = (JPanel) view.getComponent(1);
		Editor.showTab(2);
	}

	static void click(Container root, String text) throws Exception {
		AbstractButton b = Editor.button(root, text);
		Editor.onEdt(() -> b.doClick());
	}

	static Scene newScene() throws Exception {
		click(view, "New scene");
		ArrayList<Scene> scenes = Project.getInstance().getScenes();
		return scenes.get(scenes.size() - 1);
	}

	static Entity add(String type) throws Exception {
		click(view, type);
		// This reads view.selected, so the entity goes into whichever scene the view selected
		// last, not into a scene passed in.
		return view.selected.entities.get(view.selected.entities.size() - 1);
	}

	static void press(Entity e) throws Exception {
		Editor.onEdt(() -> Editor.mouse(canvas, MouseEvent.MOUSE_PRESSED, (int) e.getPosition().getX() + 3,
				(int) e.getPosition().getY() + 3, 1));
	}

	static PanProperties properties() {
		return Editor.find(view, PanProperties.class);
	}

	@Test
	public void createAScenePopulateItAndSeeItThroughItsCamera() throws Exception {
		Scene scene = newScene();
		assertSame(scene, view.selected);
		assertTrue(scene.getName().startsWith("Scene"));
		assertTrue(add("Camera") instanceof Camera);
		assertTrue(add("Look-at camera") instanceof CameraLookat);
		assertTrue(add("Light") instanceof Light);
		assertTrue(add("Particle system") instanceof ParticleSystem);
		assertTrue(add("Multiply") instanceof EntityMultiply);
		Group group = (Group) add("Group");
		assertEquals(scene.getId(), group.scene_id);
		assertTrue(add("Model") instanceof EntityModel);
		// A new scene starts with 3 entities, so after the 7 added here it holds 10.
		assertEquals(3 + 7, scene.entities.size());

		Scene second = newScene();
		assertSame(second, view.selected);
		// Choosing the first scene in the view's combo box must switch view.selected back to it.
		Editor.onEdt(() -> Editor.find(view, JComboBox.class).setSelectedItem(scene));
		assertSame(scene, view.selected);

		Resource ico = new Resource("ico", "e:/icosahedron.obj");
		ico.load();
		// The model resource is loaded and registered directly, bypassing the resources popup, so
		// the model id of entity 0 can refer to it.
		Resources.getInstance().getResources().add(ico);
		// In a new scene, entity 0 is a model and entity 1 is a camera, as the cast here and the
		// camera assertion below rely on.
		EntityModel model = (EntityModel) scene.entities.get(0);
		byte[] empty = Editor.drawViewport();
		((ModelID) model.GetVariables().get(0)).ID = ico.getId();
		press(scene.entities.get(1));
		assertSame(scene.entities.get(1), properties().getSelectedCamera());
		// Pressing a model selects it as the entity but keeps the chosen camera, so the viewport
		// still looks through entity 1.
		press(model);
		assertSame(model, properties().getSelectedEntity());
		assertSame(scene.entities.get(1), properties().getSelectedCamera());
		// The first frame is discarded; the second must differ from the empty one by more than
		// 1000.
		Editor.drawViewport();
		assertTrue(Editor.difference(empty, Editor.drawViewport()) > 1000);

		// Delete acts on the entity selected last, which is the model.
		click(view, "Delete");
		assertFalse(scene.entities.contains(model));
	}

	@Test
	public void entitiesDroppedInAGroupJoinItAndLeaveWhenDraggedOut() throws Exception {
		newScene();
		Group group = (Group) add("Group");
		Light light = (Light) add("Light");
		Point2D from = light.getPosition();
		// The target is 10 right of and 30 below the group's position, a spot inside the group.
		Point2D inside = new Point2D.Double(group.getPosition().getX() + 10, group.getPosition().getY() + 30);
		drag(light, inside);
		assertEquals(1, group.entities.size());
		// The group stores entity ids, so the light's id is compared.
		assertEquals(light.getId(), (int) group.entities.get(0));
		// Dropping the light 300 right of and 200 below where it started, away from the group,
		// removes it from the group.
		drag(light, new Point2D.Double(from.getX() + 300, from.getY() + 200));
		assertTrue(group.entities.isEmpty());
	}

	static void drag(Entity e, Point2D to) throws Exception {
		// The press point is computed from the position when drag is called. Press, drag and
		// release run together in one block.
		int x = (int) e.getPosition().getX() + 3, y = (int) e.getPosition().getY() + 3;
		Editor.onEdt(() -> {
			Editor.mouse(canvas, MouseEvent.MOUSE_PRESSED, x, y, 1);
			Editor.mouse(canvas, MouseEvent.MOUSE_DRAGGED, (int) to.getX(), (int) to.getY(), 1);
			Editor.mouse(canvas, MouseEvent.MOUSE_RELEASED, (int) to.getX(), (int) to.getY(), 1);
		});
	}

	@Test
	public void typingAParticleCountStoresTheWholeNumber() throws Exception {
		newScene();
		ParticleSystem ps = (ParticleSystem) add("Particle system");
		JTextField field = Editor.find(properties(), JTextField.class);
		Editor.onEdt(() -> {
			// Appending 0 to the shown count of 16000 and sending a key release stores 160000,
			// which shows that the field's whole text is parsed, not just the typed key.
			field.setText(field.getText() + "0");
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
		});
		assertEquals(160000, ps.numParticled.getInteger());
		Editor.onEdt(() -> {
			// A KEY_TYPED event is sent while the text is 500, then the text becomes 5000 before
			// the release. The final value must end up both in numParticled and in variable 0.
			field.setText("500");
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '0'));
			field.setText("5000");
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
		});
		assertEquals(5000, ps.numParticled.getInteger());
		assertEquals(5000, ((MyInteger) ps.GetVariables().get(0)).getInteger());
	}

	@Test
	public void okWithNoEntityPickedKeepsTheMultiplysModel() throws Exception {
		newScene();
		EntityMultiply multiply = (EntityMultiply) add("Multiply");
		JLabel label = Editor.find(properties(), JLabel.class);
		// A new Multiply has no model chosen, so its label reads Select a model and the button
		// beside it opens the picker.
		assertEquals("Select a model", label.getText());
		AbstractButton pick = Editor.find(label.getParent(), JButton.class);
		// The OK press is registered before the picker opens, so it runs as soon as the dialog
		// appears. With no entity picked, the model id must stay 0.
		Editor.whenShown(FrameSelectModelFromScene.class, dialog -> dialog.btnOK.doClick());
		Editor.onEdt(() -> pick.doClick());
		assertEquals(0, multiply.getModelIDFromScene().ID);
	}

	@Test
	public void aSceneEntitysCurveIsShapedInTheCurveEditorWhichScrubsTheViewport() throws Exception {
		newScene();
		Light light = (Light) add("Light");
		// Clicking Y opens the light's y curve in the line editor.
		click(properties(), "Y");
		MyLineEditorPanel editor = Editor.find(properties(), MyLineEditorPanel.class);
		MyLine y = light.y;
		Editor.onEdt(() -> {
			// The editor is set to 500 by 500 before each gesture so that pixels map to the curve
			// the same way each time. Points are checked to within 1.5.
			editor.setSize(500, 500);
			Editor.mouse(editor, MouseEvent.MOUSE_PRESSED, 400, 100, 1);
			Editor.mouse(editor, MouseEvent.MOUSE_RELEASED, 400, 100, 1);
		});
		// A left click at (400, 100) on an empty spot adds a second point after the curve's first
		// one.
		assertEquals(2, y.points.size());
		assertEquals(400, y.points.get(1).getX(), 1.5);
		assertEquals(100, y.points.get(1).getY(), 1.5);

		Editor.onEdt(() -> {
			editor.setSize(500, 500);
			// Dragging the point at (400, 100) to (100, 450) moves it left of the other point, so
			// it becomes point 0.
			Editor.mouse(editor, MouseEvent.MOUSE_PRESSED, 400, 100, 1);
			Editor.mouse(editor, MouseEvent.MOUSE_DRAGGED, 100, 450, 1);
			Editor.mouse(editor, MouseEvent.MOUSE_RELEASED, 100, 450, 1);
		});
		assertEquals(100, y.points.get(0).getX(), 1.5);
		assertEquals(450, y.points.get(0).getY(), 1.5);

		Editor.onEdt(() -> {
			editor.setSize(500, 500);
			// Moving the mouse with no button to x 300 sets the scene time to 300.
			Editor.mouse(editor, MouseEvent.MOUSE_MOVED, 300, 10, 0);
		});
		assertEquals(300f, properties().scenetime, 1.5f);

		Editor.onEdt(() -> {
			editor.setSize(500, 500);
			// A right press on the point at (100, 450) deletes it. A right press at the centre,
			// where there is no point, leaves the one point that remains.
			Editor.mouse(editor, MouseEvent.MOUSE_PRESSED, 100, 450, 3);
		});
		assertEquals(1, y.points.size());
		Editor.onEdt(() -> Editor.mouse(editor, MouseEvent.MOUSE_PRESSED, editor.getWidth() / 2, editor.getHeight() / 2, 3));
		assertEquals(1, y.points.size());

		JComboBox<?> type = Editor.find(editor.getPanLineAttrib(), JComboBox.class);
		JTextField scale = Editor.find(editor.getPanLineAttrib(), JTextField.class);
		Editor.onEdt(() -> {
			// Choosing index 2 and typing 7.5 must reach the curve's type and scale fields.
			type.setSelectedIndex(2);
			scale.setText("7.5");
		});
		assertEquals(2, y.type);
		assertEquals(7.5f, y.scale, 0);
	}

	static Resource load(String name, String file) throws Exception {
		Resource r = new Resource(name, file);
		// Only r.load runs through Editor.onEdt; the add to the list happens on the calling
		// thread.
		Editor.onEdt(() -> r.load());
		Resources.getInstance().getResources().add(r);
		return r;
	}

	@Test
	public void aLookAtCameraAndAMultiplyFollowTheirEditedModelId() throws Exception {
		Scene scene = newScene();
		Resource ico = load("ico", "e:/icosahedron.obj");
		EntityModel a = (EntityModel) scene.entities.get(0);
		EntityModel b = (EntityModel) add("Model");
		((ModelID) a.GetVariables().get(0)).ID = ico.getId();
		((ModelID) b.GetVariables().get(0)).ID = ico.getId();
		// b gets a different X curve from a, so aiming the camera at b gives a different picture
		// than aiming at a.
		b.x = new MyLine("X", 2, 10);
		// The look-at camera's first variable is the id of the model it aims at.
		ModelID target = (ModelID) add("Look-at camera").GetVariables().get(0);
		target.ID = a.getId();
		byte[] atA = Editor.drawViewport();
		target.ID = b.getId();
		assertTrue(Editor.difference(atA, Editor.drawViewport()) > 1000);

		EntityMultiply multiply = (EntityMultiply) add("Multiply");
		ModelID copied = multiply.getModelIDFromScene();
		copied.ID = a.getId();
		// The multiply copying a is the baseline, and copying b must change more than 1000 pixels.
		byte[] copiesOfA = Editor.drawViewport();
		copied.ID = b.getId();
		assertTrue(Editor.difference(copiesOfA, Editor.drawViewport()) > 1000);
		// the picker lists the multiply itself: it copies nothing then
		copied.ID = multiply.getId();
		Editor.drawViewport();
	}

	/** Writes a 16x16 PNG image of one colour. */
	static String image(Color colour) throws Exception {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++)
				img.setRGB(x, y, colour.getRGB());
		File f = File.createTempFile("colour", ".png");
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		return f.getPath();
	}

	/** How many pixels show red from the first sampler and green from the second. */
	static int yellowPixels(byte[] rgba) {
		int n = 0;
		// The loop steps 4 bytes per RGBA pixel. A pixel counts when both its red and green bytes
		// are above 200.
		for (int i = 0; i < rgba.length; i += 4)
			n += (rgba[i] & 0xff) > 200 && (rgba[i + 1] & 0xff) > 200 ? 1 : 0;
		return n;
	}

	@Test
	public void eachSamplerOfAnEntityShaderReadsTheTextureChosenForIt() throws Exception {
		load("red", image(Color.red));
		load("green", image(Color.green));
		Resource blue = load("blue", image(Color.blue));
		// Shader program 1 is replaced by one that takes red from sampler a and green from sampler
		// b at the texture's centre, so a yellow pixel shows that each sampler read a different
		// texture.
		MyShaderProgram sp = Renderer.getInstance().getShaders().get(1);
		Editor.onEdt(() -> {
			sp.setFragString("uniform sampler2D a;\nuniform sampler2D b;\nvoid main(){ gl_FragColor = "
					+ "vec4(texture2D(a, vec2(0.5)).r, texture2D(b, vec2(0.5)).g, 0.0, 1.0); }\n");
			sp.compile();
		});
		Scene scene = newScene();
		ParticleSystem particles = (ParticleSystem) add("Particle system");
		EntityModel model = (EntityModel) scene.entities.get(0);
		Editor.onEdt(() -> {
			// The model's own texture is set to blue. Yellow still appearing shows that the
			// sampler uniforms, not this id, decide what a and b read.
			model.textureID.ID = blue.getId();
			for (MyShaderVariable shader : new MyShaderVariable[] { particles.shader, model.shader }) {
				shader.setID(sp.getId());
				shader.generateUniforms(sp);
				// Uniform 0 gets a curve named a with value 0, and uniform 1 gets a curve named b
				// with value 1.
				shader.getUniforms().get(0).line = new MyLine("a", 0, 10);
				shader.getUniforms().get(1).line = new MyLine("b", 1, 10);
			}
		});
		Editor.drawViewport();
		assertTrue(yellowPixels(Editor.drawViewport()) > 100);

		Resource ico = load("ico", "e:/icosahedron.obj");
		Editor.onEdt(() -> {
			// Removing the particles and giving the model the icosahedron leaves only the model
			// drawn with the shader. More than 1000 pixels with green above 200 show that its
			// fragments still get green from sampler b.
			scene.entities.remove(particles);
			((ModelID) model.GetVariables().get(0)).ID = ico.getId();
		});
		byte[] drawn = Editor.drawViewport();
		int green = 0;
		for (int i = 0; i < drawn.length; i += 4)
			green += (drawn[i + 1] & 0xff) > 200 ? 1 : 0;
		assertTrue(green > 1000);
	}
}
