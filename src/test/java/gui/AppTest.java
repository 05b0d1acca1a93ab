/*
 * Starts the editor once and drives it through its Swing components and the renderer. The tests
 * check its four tabs, the seven listed built-in shaders, uniform parsing for user shaders, adding
 * a shader and loading its fragment source through menus and dialogs, and that resizing frees the
 * old render textures. Steps that touch Swing or GL run through Editor.onEdt, on the event thread.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.menus.PopupShader;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.media.opengl.GL2;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import model.MyShaderProgram;
import opengl.RenderTexture;
import opengl.Renderer;

import org.junit.BeforeClass;
import org.junit.Test;

import variables.Uniform;

public class AppTest {

	static MainFrame mainFrame;

	@BeforeClass
	public static void start() throws Exception {
		// Runs once for the class, so all tests share one editor and the state each leaves behind.
		mainFrame = Editor.startApp();
	}

	@Test
	public void editorShowsItsTabs() throws Exception {
		JTabbedPane tabs = Editor.find(mainFrame.getContentPane(), JTabbedPane.class);
		assertEquals(4, tabs.getTabCount());
		assertEquals("Resources", tabs.getTitleAt(0));
		assertEquals("Shaders", tabs.getTitleAt(1));
		assertEquals("Scenes", tabs.getTitleAt(2));
		assertEquals("Timeline", tabs.getTitleAt(3));
		assertTrue(mainFrame.isVisible());
	}

	@Test
	public void viewportBuildsEveryBuiltinShader() throws Exception {
		Renderer r = Renderer.getInstance();
		// The info log is both the assertion message and the check, so a shader that fails shows
		// its compiler log.
		for (MyShaderProgram sp : new MyShaderProgram[] { r.getAO_Shader(), r.getAO_blur(), r.getAO_normal(),
				r.getAO_depth(), r.getAO_mix(), r.getDOF_blur(), r.getEffect_blur() })
			assertTrue(sp.getInfoLog(), sp.getInfoLog().contains("Shader is ready for use."));
	}

	@Test
	public void newUserShaderCompilesAndItsUniformsBecomeAnimatable() throws Exception {
		Editor.onEdt(() -> {
			MyShaderProgram sp = new MyShaderProgram();
			sp.compile();
			assertTrue(sp.getInfoLog(), sp.getInfoLog().contains("Shader is ready for use."));

			sp.setFragString("uniform float glow;\nuniform sampler2D tex;\nvoid main(){ gl_FragColor = texture2D(tex, vec2(0.5)) * glow; }\n");
			sp.compile();
			assertTrue(sp.getInfoLog(), sp.getInfoLog().contains("Shader is ready for use."));
			// Both declared uniforms must be listed in source order, with their names and GLSL
			// types.
			assertEquals(2, sp.getUniforms().size());
			Uniform glow = sp.getUniforms().get(0);
			assertEquals("glow", glow.name);
			assertEquals("float", glow.type);
			assertEquals("sampler2D", sp.getUniforms().get(1).type);

			// The same two uniforms, now surrounded by a version line, a line comment and a block
			// comment. Parsing must still find just the two declarations.
			sp.setFragString("#version 110\n// brightness\nuniform float glow; /* the image */\nuniform sampler2D tex;\nvoid main(){ gl_FragColor = texture2D(tex, vec2(0.5)) * glow; }\n");
			sp.compile();
			assertEquals(2, sp.getUniforms().size());
			assertEquals("glow", sp.getUniforms().get(0).name);

			// undefined is never declared, so compiling must fail and the log must blame the
			// fragment shader.
			sp.setFragString("void main(){ gl_FragColor = undefined; }\n");
			sp.compile();
			assertTrue(sp.getInfoLog(), sp.getInfoLog().contains("Error occured in fragment shader"));
		});
	}

	/** Answers the next option dialog the program shows: types the text and presses OK. */
	static void answerDialog(final String text) {
		// The watcher polls from a background thread, so it must be started before the click that
		// opens the modal dialog. The answer then runs on the event thread while the dialog is up.
		Editor.whenShown(JOptionPane.class, pane -> {
			Editor.find(pane, JTextField.class).setText(text);
			Editor.button(pane, "OK").doClick();
		});
	}

	@Test
	public void addAShaderLoadItsSourceFromFilesAndCompileIt() throws Exception {
		Editor.showTab(1);
		answerDialog("Glow");
		Editor.onEdt(() -> Editor.button(mainFrame.getContentPane(), "Add").doClick());
		JList<?> list = Editor.find(mainFrame.getContentPane(), JList.class);
		assertEquals(1, list.getModel().getSize());
		MyShaderProgram glow = (MyShaderProgram) list.getModel().getElementAt(0);
		assertEquals("Glow", glow.getName());
		assertTrue(glow.enabled);

		PanelShaderEditor editor = Editor.find(mainFrame.getContentPane(), PanelShaderEditor.class);
		// A PopupShader built over the same editor supplies the menu items. Its Load fragment item
		// opens a file dialog, which is answered with blur.frag.
		PopupShader popup = new PopupShader(editor);
		for (Component c : popup.getComponents())
			if (((JMenuItem) c).getText().startsWith("Load fragment")) {
				Editor.answerFileDialog(new File("shaders/blur.frag"));
				Editor.onEdt(() -> ((JMenuItem) c).doClick());
			}
		String source = new String(Files.readAllBytes(new File("shaders/blur.frag").toPath()));
		assertEquals(source, editor.getEditFrag().getText());

		// Compile & Link must copy the editor text into the shader, compile it and show its log in
		// txtOutputMain.
		Editor.onEdt(() -> Editor.button(editor, "Compile & Link").doClick());
		assertEquals(source, glow.getFragString());
		assertTrue(glow.getInfoLog().contains("Shader is ready for use."));
		assertEquals(glow.getInfoLog(), editor.txtOutputMain.getText());
	}

	/** The texture names of the renderer's render textures. */
	static Set<Integer> renderTextureNames() throws Exception {
		Set<Integer> names = new HashSet<Integer>();
		// Each render texture is bound in turn, and its texture name is read back from
		// GL_TEXTURE_BINDING_2D.
		Editor.onEdt(() -> {
			Renderer r = Renderer.getInstance();
			GL2 gl = r.getGL2();
			for (RenderTexture t : new RenderTexture[] { r.renderTextures[0], r.renderTextures[1], r.renderTextures[2],
					r.renderTextures[3], r.renderTextures[4], r.normalBuffer, r.depthBuffer, r.colorBuffer, r.ssaoBuffer,
					r.currentTexture, r.tempTexture }) {
				t.bind();
				int[] name = new int[1];
				gl.glGetIntegerv(GL2.GL_TEXTURE_BINDING_2D, name, 0);
				names.add(name[0]);
			}
		});
		return names;
	}

	@Test
	public void resizingTheViewportDeletesTheOldRenderTextures() throws Exception {
		Set<Integer> old = renderTextureNames();
		Editor.onEdt(() -> App.frame.setSize(800, 450));
		int[] viewport = new int[4];
		// The viewport reshapes some time after the frame is resized. So GL_VIEWPORT is polled
		// every 50 ms, up to 100 times, until its width reads 800.
		for (int i = 0; i < 100 && viewport[2] != 800; i++) {
			Thread.sleep(50);
			Editor.onEdt(() -> Renderer.getInstance().getGL2().glGetIntegerv(GL2.GL_VIEWPORT, viewport, 0));
		}
		assertEquals(800, viewport[2]);
		// Names still in use after the resize are dropped. Each name left belonged to a replaced
		// texture and must no longer be a GL texture.
		old.removeAll(renderTextureNames());
		for (int name : old)
			Editor.onEdt(() -> assertFalse(Renderer.getInstance().getGL2().glIsTexture(name)));
	}
}
