package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTabbedPane;

import model.MyShaderProgram;
import opengl.Renderer;

import org.junit.BeforeClass;
import org.junit.Test;

import variables.Uniform;

public class AppTest {

	static MainFrame mainFrame;

	@BeforeClass
	public static void start() throws Exception {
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
			assertEquals(2, sp.getUniforms().size());
			Uniform glow = sp.getUniforms().get(0);
			assertEquals("glow", glow.name);
			assertEquals("float", glow.type);
			assertEquals("sampler2D", sp.getUniforms().get(1).type);

			sp.setFragString("void main(){ gl_FragColor = undefined; }\n");
			sp.compile();
			assertTrue(sp.getInfoLog(), sp.getInfoLog().contains("Error occured in fragment shader"));
		});
	}
}
