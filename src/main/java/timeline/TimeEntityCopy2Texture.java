/*
 * Timeline entity that, while active, copies the current frame into one render texture of the
 * renderer, chosen by an animated line value.
 */
package timeline;

import java.util.ArrayList;

import javax.media.opengl.GL2;

import opengl.Renderer;

import variables.MyLine;
import variables.Variable;

public class TimeEntityCopy2Texture extends TimeEntity {
	private MyLine toTex=new MyLine("To texture #",1,6.5);
	
	public TimeEntityCopy2Texture(){
		name="Copy Scr. to Tex.";		
	}
	
	@Override
	public void glDraw(GL2 gl) {
		glDraw(gl,0);
	}

	@Override
	public void glDraw(GL2 gl,float poz) {
		// Maps the position onto 0..500 across the entity's span; halfway between start and end
		// gives 250.
		poz=(float) (500*(poz-startTime)/(endTime-startTime));
		// The value is negated, truncated and then decremented: a scaled value of -1 gives index
		// 0, and 0 gives -1, which skips the copy.
		int tex=(int)(-toTex.getScaledValue(poz));
		tex--;
		try{
			if (tex!=-1) Renderer.getInstance().renderTextures[tex].renderToTexture();
		}catch (java.lang.ArrayIndexOutOfBoundsException e){
			
		}
	}

	@Override
	public ArrayList<Variable> getAttributes() {
		ArrayList<Variable> var=new ArrayList<Variable>();
		var.add(toTex);
		return var;
	}

}
