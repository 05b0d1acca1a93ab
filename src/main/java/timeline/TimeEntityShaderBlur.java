/*
 * Two-pass blur effect. The first pass runs the blur shader over the input map and captures the
 * result in the renderer's temporary texture. The second pass blurs that result again with a
 * shifted angle and the animated mix, and the frame is copied into the output map. The shader is
 * looked up lazily, and the angle, amount and mix lines are sampled at the entity-local position.
 */
package timeline;

import java.util.ArrayList;

import javax.media.opengl.GL2;

import model.MyShaderProgram;

import opengl.Renderer;

import variables.MyLine;
import variables.MyTexMap;
import variables.Variable;

public class TimeEntityShaderBlur extends TimeEntity {
	private MyLine angle=new MyLine("Angle",0,1),amount=new MyLine("Amount",0.5,1.5),mix=new MyLine("Mix output",1,2);
	private MyTexMap outputMap=new MyTexMap();private MyTexMap inputMap=new MyTexMap();
	transient MyShaderProgram shader=null;
public TimeEntityShaderBlur() {
	name="Blur [shader]";
	this.inputMap.setName("Input Map");
	this.outputMap.setName("Output Map");
	
	inputMap.tex_type=1;
	outputMap.tex_type=1;
}
/**
 * Draws a quad over the whole viewport, with texture coordinates 0..1 spread over clip space
 * -1..1. Both matrices are pushed and popped, so the caller's matrices are restored and modelview
 * is left as the current mode.
 */
private void screenQuad(GL2 gl){
	gl.glMatrixMode(GL2.GL_PROJECTION);
	gl.glPushMatrix();
	gl.glLoadIdentity();
	gl.glMatrixMode(GL2.GL_MODELVIEW);
	gl.glPushMatrix();
	gl.glLoadIdentity();

	gl.glColor4d(1,1,1,1);
	gl.glLoadIdentity();		
	gl.glBegin(GL2.GL_QUADS);			
		gl.glTexCoord2f( 0.0f,0.0f );gl.glVertex3d( -1.0f, -1.0f, 0 );		// Bottom Left
		gl.glTexCoord2f( 0.0f,1.0f );	gl.glVertex3d( -1.0f,  1.0f, 0 );		// Top Left
		gl.glTexCoord2f( 1.0f,1.0f );	gl.glVertex3d(  1.0f,  1.0f, 0 );		// Top Right
		gl.glTexCoord2f( 1.0f,0.0f );	gl.glVertex3d(  1.0f, -1.0f, 0 );		// Bottom Right
	gl.glEnd();	
	gl.glPopMatrix();
	gl.glMatrixMode(GL2.GL_PROJECTION);
	gl.glPopMatrix();
	gl.glMatrixMode(GL2.GL_MODELVIEW);
}
@Override
public void glDraw(GL2 gl,float poz) {
		// Entity-local position in 0..500; startTime maps to 0 and endTime to 500.
		poz=(float) (500*(poz-startTime)/(endTime-startTime));
		// Saves all attributes so the lighting, blend, depth and texture changes below are undone
		// at the final glPopAttrib.
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glClear(GL2.GL_COLOR_BUFFER_BIT);	
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glDisable(GL2.GL_BLEND);
		gl.glEnable(GL2.GL_TEXTURE_2D);		
		gl.glDisable(GL2.GL_DEPTH_TEST);	
		gl.glClear(GL2.GL_DEPTH_BUFFER_BIT);

		gl.glColor4f(1,1,1,1);

				// The shader is cached in a transient field, so it is left out of serialization
				// and fetched again afterwards. If the renderer has not built it yet, the context
				// is made current, CreateShaders runs and the lookup is repeated.
				if (shader==null) {
						Renderer.getInstance().getGL2().getContext().makeCurrent();
					shader=Renderer.getInstance().getEffect_blur();
					if (shader==null){
						Renderer.getInstance().CreateShaders();
						shader=Renderer.getInstance().getEffect_blur();
					}
				}
				shader.bind(true);
				
				
			Renderer.getInstance().currentTexture.bind();
			gl.glActiveTexture(GL2.GL_TEXTURE0); 	
			inputMap.bind();
			
			// Sampler t1 reads unit 0 and t2 reads unit 1; in this first pass both units hold the
			// input map.
			int uloc= gl.glGetUniformLocation(shader.getProgramID(), "t1");
			gl.glUniform1i(uloc, 0); 
			
			Renderer.getInstance().currentTexture.bind();
			gl.glActiveTexture(GL2.GL_TEXTURE1); 	
			inputMap.bind();
			
			uloc= gl.glGetUniformLocation(shader.getProgramID(), "t2");
			gl.glUniform1i(uloc, 1);

			uloc= gl.glGetUniformLocation(shader.getProgramID(), "angle");			
			// Line values are negated; the first pass adds 0.1 to the angle and the second adds
			// 2.0, so the two passes blur along different directions.
			gl.glUniform1f(uloc, (float)-angle.getScaledValue(poz)+0.1f);

			uloc= gl.glGetUniformLocation(shader.getProgramID(), "amount");			
			gl.glUniform1f(uloc, (float)-amount.getScaledValue(poz));
			
			uloc= gl.glGetUniformLocation(shader.getProgramID(), "mix");			
			// The first pass uses a fixed mix of 1; only the second pass uses the animated mix
			// line.
			gl.glUniform1f(uloc, 1f);
			
			screenQuad(gl);			
			gl.glActiveTexture(GL2.GL_TEXTURE0); 	
			// Captures the first-pass result, which the second pass reads back on unit 0.
			Renderer.getInstance().tempTexture.renderToTexture();
			
			
			gl.glActiveTexture(GL2.GL_TEXTURE0); 	
			Renderer.getInstance().tempTexture.bind();
			
			uloc= gl.glGetUniformLocation(shader.getProgramID(), "t1");
			gl.glUniform1i(uloc, 0); 
			gl.glActiveTexture(GL2.GL_TEXTURE1); 				

			inputMap.bind();
			
			uloc= gl.glGetUniformLocation(shader.getProgramID(), "t2");
			gl.glUniform1i(uloc, 1);

			uloc= gl.glGetUniformLocation(shader.getProgramID(), "angle");			
			gl.glUniform1f(uloc, (float)-angle.getScaledValue(poz)+2.0f);

			uloc= gl.glGetUniformLocation(shader.getProgramID(), "amount");			
			gl.glUniform1f(uloc, (float)-amount.getScaledValue(poz));

			uloc= gl.glGetUniformLocation(shader.getProgramID(), "mix");			
			gl.glUniform1f(uloc, (float)(-mix.getScaledValue(poz)));

			screenQuad(gl);
			
			// Unbinds the program so the copy into the output map is not shaded.
			gl.glUseProgram(0);
			
			gl.glActiveTexture(GL2.GL_TEXTURE0); 	
		outputMap.renderToTexture();
		gl.glPopAttrib();
}

@Override
public ArrayList<Variable> getAttributes() {
	ArrayList<Variable> var=new ArrayList<Variable>();
	var.add(angle);
	var.add(amount);
	var.add(mix);
	var.add(inputMap);
	var.add(outputMap);
	return var;
}



}
