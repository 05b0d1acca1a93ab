/*
 * Drives the running editor's resources panel through its popup menu and mouse presses, then
 * checks the shared Resources singleton, the Renderer's chosen object, the GL context and pixels
 * read back from the viewport. The app is started once for the class, and all tests share its
 * state, so the failing-add test compares against the count it found rather than a fixed number.
 * choose finds a popup item by its text prefix and registers the answer for Editor's file dialog
 * before clicking, so the dialog that the item opens receives the given file.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import gui.menus.PopupResource;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.IntBuffer;

import javax.imageio.ImageIO;
import javax.media.opengl.GL2;
import javax.swing.JMenuItem;

import jogamp.opengl.GLContextImpl;
import model.MyTexture;
import model.Resource;
import model.Resources;
import opengl.Renderer;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesTest {

	static MainFrame mainFrame;

	@BeforeClass
	public static void start() throws Exception {
		mainFrame = Editor.startApp();
	}

	/** Writes a red PNG image. */
	static File redImage() throws Exception {
		// A 16 by 16 image filled with one colour, so whichever texel a sampler reads, it gets
		// pure red.
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++)
				img.setRGB(x, y, Color.red.getRGB());
		File f = File.createTempFile("red", ".png");
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		return f;
	}

	/** Chooses the popup's item with the given text, answering its file dialog with the file. */
	static void choose(PopupResource popup, String text, File file) throws Exception {
		// Only the first item whose text starts with the prefix is clicked. The file answer must
		// be registered before the click, because the click opens the dialog.
		for (java.awt.Component c : popup.getComponents())
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith(text)) {
				Editor.answerFileDialog(file);
				Editor.onEdt(() -> ((JMenuItem) c).doClick());
				return;
			}
		// Reaching here means no item matched the prefix, so the test fails with the missing text.
		throw new AssertionError("no item " + text);
	}

	@Test
	public void addPreviewAndDeleteATextureAndAModel() throws Exception {
		ViewResources view = mainFrame.panResources;
		choose(new PopupResource(view, null), "Add texture", redImage());
		choose(new PopupResource(view, null), "Add model", new File("e:/icosahedron.obj"));
		// The test expects the list to hold only these two, so the texture is at index 0 and the
		// model at index 1.
		assertEquals(2, Resources.getInstance().getResources().size());
		Resource texture = Resources.getInstance().getResources().get(0);
		Resource model = Resources.getInstance().getResources().get(1);
		assertNotNull(texture.getTexture());
		assertNull(texture.getModel());
		assertNotNull(model.getModel());
		assertTrue(texture.getName().startsWith("red"));
		assertEquals("icosahedron.obj", model.getName());
		// The labels must be at least 38 pixels apart vertically, or one would cover the other and
		// a press could hit the wrong resource.
		assertTrue("labels overlap", Math.abs(texture.getPosition().getY() - model.getPosition().getY()) >= 38);

		// A frame drawn before anything is selected, kept as the baseline for the model's frame
		// below.
		byte[] black = Editor.drawViewport();
		Editor.onEdt(() -> view.paintComponent(view.getGraphics()));
		// The press lands 3 pixels right of and 5 below the label's position, inside its label.
		Editor.onEdt(() -> Editor.mouse(view, MouseEvent.MOUSE_PRESSED, (int) texture.getPosition().getX() + 3,
				(int) texture.getPosition().getY() + 5, 1));
		assertSame(texture, view.selected);
		assertSame(texture.getTexture(), Renderer.getInstance().getGLobjectToDraw());
		byte[] red = Editor.drawViewport();
		// The index starts at the middle byte, moves 1280 bytes (320 RGBA pixels) further, and is
		// rounded down to a multiple of 4 so it falls on a red byte. For a 640x360 RGBA frame of
		// 921600 bytes, 460800 + 1280 = 462080.
		int center = (red.length / 2 + 640 * 2) & ~3;
		// A full red byte and a zero green byte show that the selected red texture fills that part
		// of the frame.
		assertEquals(255, red[center] & 0xff);
		assertEquals(0, red[center + 1] & 0xff);

		Editor.onEdt(() -> Editor.mouse(view, MouseEvent.MOUSE_PRESSED, (int) model.getPosition().getX() + 3,
				(int) model.getPosition().getY() + 5, 1));
		assertSame(model.getModel(), Renderer.getInstance().getGLobjectToDraw());
		// The first frame after the switch is drawn and discarded; only the next one is compared
		// with the baseline.
		Editor.drawViewport();
		assertTrue(Editor.difference(black, Editor.drawViewport()) > 1000);

		// Delete is chosen on a popup opened for the texture, so only the texture is removed and
		// the model moves to index 0.
		choose(new PopupResource(view, texture), "Delete", null);
		assertEquals(1, Resources.getInstance().getResources().size());
		assertSame(model, Resources.getInstance().getResources().get(0));
	}

	@Test
	public void aTextureFileThatCannotBeReadIsNotAdded() throws Exception {
		int before = Resources.getInstance().getResources().size();
		// A file that does not exist makes the add throw UncheckedIOException, and the resource
		// count must stay as it was.
		assertThrows(UncheckedIOException.class,
				() -> choose(new PopupResource(mainFrame.panResources, null), "Add texture", new File("no/such.png")));
		assertEquals(before, Resources.getInstance().getResources().size());
	}

	/** Making a texture, and binding a loaded one the first time, leave the context held as before. */
	@Test
	public void texturesLeaveTheContextsLockAsTheyFoundIt() throws Exception {
		Editor.onEdt(() -> {
			// The lock count of the renderer's context is read before any step and compared after
			// each one. Neither creating a texture nor the first bind of a deserialized one may
			// leave an extra lock or drop one that was held.
			GLContextImpl context = (GLContextImpl) Renderer.getInstance().gLAutoDrawable.getContext();
			int held = context.getLockCount();
			Resource r = new Resource("red", redImage().getPath());
			r.load();
			assertEquals(held, context.getLockCount());

			ByteArrayOutputStream saved = new ByteArrayOutputStream();
			new ObjectOutputStream(saved).writeObject(r.getTexture());
			// The texture is serialized and read back. The copy is bound once, and the non-null
			// texture field afterwards shows that bind created the GL texture.
			MyTexture loaded = (MyTexture) new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray())).readObject();
			loaded.bind(Renderer.getInstance().getGL2());
			assertNotNull(loaded.texture);
			assertEquals(held, context.getLockCount());
		});
	}

	@Test
	public void theRightButtonOpensThePopupWhereTheReleaseIsNoPopupTrigger() throws Exception {
		ViewResources view = mainFrame.panResources;
		// A right-button release at (300, 300) on the panel. The popup is then searched for in
		// every open window.
		Editor.onEdt(() -> Editor.mouse(view, MouseEvent.MOUSE_RELEASED, 300, 300, 3));
		PopupResource shown = null;
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (shown == null)
				shown = Editor.find(w, PopupResource.class);
		assertTrue(shown != null && shown.isVisible());
		// Clearing the selected path closes the popup, so it does not stay open into later tests.
		Editor.onEdt(() -> javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath());
	}

	@Test
	public void samplerValuesBelowMinusFiveBindTheRenderTextures() throws Exception {
		Editor.onEdt(() -> {
			GL2 gl = Renderer.getInstance().getGL2();
			IntBuffer bound = IntBuffer.allocate(1);
			// The GL names of render textures 0 and 4 are recorded by binding each one and reading
			// GL_TEXTURE_BINDING_2D.
			Renderer.getInstance().renderTextures[0].bind();
			gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_2D, bound);
			int first = bound.get(0);
			Renderer.getInstance().renderTextures[4].bind();
			gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_2D, bound);
			int last = bound.get(0);

			// Unbinding first means a later reading can only match because bindNthTexture bound
			// that texture. Value -6 selects renderTextures[0] and -10 selects renderTextures[4],
			// which is index -6 - n.
			gl.glBindTexture(GL2.GL_TEXTURE_2D, 0);
			Resources.getInstance().bindNthTexture(-6);
			gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_2D, bound);
			assertEquals(first, bound.get(0));
			Resources.getInstance().bindNthTexture(-10);
			gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_2D, bound);
			assertEquals(last, bound.get(0));
		});
	}
}
