/*
 * Runs a user-selected shader over a full-screen quad and copies the result into the output map.
 * Every uniform in the shader variable's list is driven by its own animated line, sampled at the
 * entity-local position. Nothing is drawn while no compiled program is available.
 */
package timeline;

import java.util.ArrayList;

import javax.media.opengl.GL2;

import model.MyShaderProgram;
import model.Resources;

import opengl.Renderer;

import variables.MyShaderVariable;
import variables.MyTexMap;
import variables.Uniform;
import variables.Variable;

public class TimeEntityShaderEffect extends TimeEntity {
	public MyShaderVariable shader=new MyShaderVariable();
	private MyTexMap outputMap=new MyTexMap();

public TimeEntityShaderEffect() {
	name="Shader Eff.";
	this.outputMap.setName("Output Map");
	outputMap.tex_type=5;
}
/**
 * Uniforms whose type is not float, int, sampler2D or bool are skipped. Numeric values are the
 * negated line value, and int and bool are truncated toward zero, so -2.7 becomes 2.
 */
private void setUniforms(GL2 gl,float poz,MyShaderProgram shaderprogram) {
	int sampler2DNum=0;
	for (Uniform uni:shader.getUniforms()) {
		if (uni.type.equals("float")) {
			int uloc= gl.glGetUniformLocation(shaderprogram.getProgramID(), uni.name.trim()); 
			gl.glUniform1f(uloc, (float)-uni.line.getScaledValue(poz));
		} else if (uni.type.equals("int")) {
			int uloc= gl.glGetUniformLocation(shaderprogram.getProgramID(), uni.name.trim()); 
			gl.glUniform1i(uloc, (int)(-uni.line.getScaledValue(poz)));
		} else if (uni.type.equals("sampler2D")) {
			try{
			int uniformvalue=(int)(-uni.line.getScaledValue(poz));
			
			gl.glActiveTexture(GL2.GL_TEXTURE0+sampler2DNum); 
			Resources.getInstance().bindNthTexture(uniformvalue);
			gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_S, GL2.GL_REPEAT);
			gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_T, GL2.GL_REPEAT);
			int uloc= gl.glGetUniformLocation(shaderprogram.getProgramID(), uni.name.trim()); 
			gl.glUniform1i(uloc, sampler2DNum);
			}catch(Exception e){}
			
			// Incremented even when binding failed, so later samplers keep their unit positions.
			sampler2DNum++;
		}else if (uni.type.equals("bool")) {
			int uloc= gl.glGetUniformLocation(shaderprogram.getProgramID(), uni.name.trim()); 
			gl.glUniform1i(uloc, (int)(-uni.line.getScaledValue(poz)));
		}
	}
}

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
	// Without a compiled program, the whole draw is skipped and the previous output map is kept.
	if (shader!=null&&shader.getShaderprogram()!=null){
		// Entity-local position in 0..500; startTime maps to 0 and endTime to 500.
		poz=(float) (500*(poz-startTime)/(endTime-startTime));
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glClear(GL2.GL_COLOR_BUFFER_BIT);	
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glDisable(GL2.GL_BLEND);
		gl.glEnable(GL2.GL_TEXTURE_2D);		
		gl.glDisable(GL2.GL_DEPTH_TEST);	
		gl.glClear(GL2.GL_DEPTH_BUFFER_BIT);
		gl.glColor4f(1,1,1,1);
				if (shader==null) {
					Renderer.getInstance().getGL2().getContext().makeCurrent();
				}
		shader.getShaderprogram().bind(true);
		setUniforms(gl,poz,shader.getShaderprogram());
		screenQuad(gl);
		
		// Unbinds the program before the frame is copied into the output map.
		shader.getShaderprogram().bind(false);
		
		outputMap.renderToTexture();
		gl.glPopAttrib();
	}
}

@Override
public ArrayList<Variable> getAttributes() {
	ArrayList<Variable> var=new ArrayList<Variable>();
	var.add(shader);
	var.add(outputMap);
	return var;
}



}
