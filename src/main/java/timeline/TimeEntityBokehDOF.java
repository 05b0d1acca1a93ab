/*
 * Applies a depth-of-field blur. The DOF shader reads inputMap on texture unit 0 and the
 * Renderer's depthBuffer on unit 1, with curve-driven uniforms set at the mapped progress, and
 * draws one full-screen quad. The result is stored in outputMap, and then
 * currentTexture.renderToTexture is called. The shader is fetched the first time glDraw runs, and
 * the Renderer's shaders are created if the blur shader is missing.
 */
package timeline;

import java.util.ArrayList;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

import model.MyShaderProgram;

import opengl.Renderer;

import variables.MyLine;
import variables.MyTexMap;
import variables.Variable;

public class TimeEntityBokehDOF extends TimeEntity {
	private MyLine amount = new MyLine("Amount", 2, 5);
	private MyLine dofFadein = new MyLine("DOF fade in", 10, 200);
	private MyLine dofClear = new MyLine("DOF clear", 40, 200);
	private MyLine dofFadeout = new MyLine("DOF fade out", 80, 200);
	private MyTexMap outputMap = new MyTexMap();
	private MyTexMap inputMap = new MyTexMap();
	
	/**
	 * As a transient field it is skipped by Java serialization, so it is null after loading and
	 * glDraw fetches it again.
	 */
	transient MyShaderProgram shader = null;
	
	public TimeEntityBokehDOF()
	{
		name = "Bokeh DOF";
		inputMap.setName("Input Map");
		outputMap.setName("Output Map");
		inputMap.tex_type = 1;
		outputMap.tex_type = 1;
	}
	/**
	 * Draws the bound texture over the whole screen with both matrices set to identity and
	 * restored afterwards.
	 */
	private void screenQuad(GL2 gl)
	{
		
		// 2D TEXTURE MODE
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glColor4d(1, 1, 1, 1);
		
		// MAKE QUAD
		gl.glLoadIdentity();
		gl.glBegin(GL2.GL_QUADS);
		{
			gl.glTexCoord2f(0.0f, 0); 		gl.glVertex3d(-1.0, -1.0, 0);
			gl.glTexCoord2f(0.0f, 1.0f); 	gl.glVertex3d(-1.0, 1.0, 0);
			gl.glTexCoord2f(1.0f, 1.0f); 	gl.glVertex3d(1.0, 1.0, 0);
			gl.glTexCoord2f(1.0f, 0.0f); 	gl.glVertex3d(1.0, -1.0, 0);
		}
		gl.glEnd();
		
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
	}
	@Override
	public void glDraw(GL2 gl, float poz) {
		// With startTime 0, endTime 100 and poz 25, progress is 125, and every curve below is read
		// there.
		float progress = (float)((500 * (poz - startTime) / (endTime - startTime)));
		poz = progress;
		// The matching glPopAttrib at the end undoes the state changes made here.
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glDisable(GL2.GL_BLEND);
		gl.glEnable(GL2.GL_TEXTURE_2D);
		gl.glDisable(GL2.GL_DEPTH_TEST);
		
		
		gl.glClear(GL2.GL_DEPTH_BUFFER_BIT);
		gl.glColor4f(1,1,1, 1);
		
		if (shader == null)
		{
			// The Renderer's GL context is made current before the shader is fetched or the
			// shaders are created.
			Renderer.getInstance().getGL2().getContext().makeCurrent();
			shader = Renderer.getInstance().getDOF_blur();
			if (shader == null){
				Renderer.getInstance().CreateShaders();
				shader = Renderer.getInstance().getDOF_blur();
			}
		}
		
		shader.bind(true);
		
		// Each sampler uniform gets the index of the unit its texture was bound to: input on 0 and
		// depth on 1.
		gl.glActiveTexture(GL.GL_TEXTURE0);
		inputMap.bind();
		int uloc = gl.glGetUniformLocation(shader.getProgramID(), "t1");
		gl.glUniform1i(uloc, 0);
		
		gl.glActiveTexture(GL.GL_TEXTURE1);
		Renderer.getInstance().depthBuffer.bind();
		uloc = gl.glGetUniformLocation(shader.getProgramID(), "depthpacked");
		gl.glUniform1i(uloc, 1);
		
		uloc = gl.glGetUniformLocation(shader.getProgramID(), "amount");
		// Curve values are negated to make them positive. The fade and clear values are the eye
		// depths where the shader's blur fades.
		gl.glUniform1f(uloc, (float) -amount.getScaledValue(poz));
		
		uloc = gl.glGetUniformLocation(shader.getProgramID(), "fadein");
		gl.glUniform1f(uloc, (float) -dofFadein.getScaledValue(poz));
		
		uloc = gl.glGetUniformLocation(shader.getProgramID(), "clear");
		gl.glUniform1f(uloc, (float) -dofClear.getScaledValue(poz));
		
		uloc = gl.glGetUniformLocation(shader.getProgramID(), "fadeout");
		gl.glUniform1f(uloc, (float) -dofFadeout.getScaledValue(poz));
		
		
		screenQuad(gl);
		
		gl.glActiveTexture(GL.GL_TEXTURE0);
		// The quad's output goes to outputMap first. currentTexture.renderToTexture runs
		// afterwards, with no program bound.
		outputMap.renderToTexture();
		
		gl.glUseProgram(0);
		
		gl.glActiveTexture(GL.GL_TEXTURE0);
		Renderer.getInstance().currentTexture.renderToTexture();
		gl.glPopAttrib();
		
	}
	@Override
	public ArrayList<Variable> getAttributes() {
		// Builds a new list of the editable variables on each call.
		ArrayList<Variable> var = new ArrayList<Variable>();
		var.add(amount);
		var.add(inputMap);
		var.add(outputMap);
		var.add(dofFadein);
		var.add(dofClear);
		var.add(dofFadeout);
		return var;
	}
	

}
