/*
 * Draws a radial zoom blur. One of the Renderer's render textures is drawn many times as
 * full-screen quads, each scaled a little above or below the screen edges, with the colour, number
 * of copies and spread read from curves and the blending set by two blend types. glDraw(gl) draws
 * at position 0.
 */
package timeline;

import java.util.ArrayList;

import javax.media.opengl.GL2;

import opengl.Renderer;

import variables.BlendType;
import variables.MyLine;
import variables.Variable;

public class TimeEntityBlur extends TimeEntity {
	private MyLine red = new MyLine("Red", 0.2, 1.5);
	private MyLine green = new MyLine("Green", 0.2, 1.5);
	private MyLine blue = new MyLine("Blue", 0.2, 1.5);
	private MyLine alpha = new MyLine("Alpha", 0.2, 1.5);
	private MyLine max = new MyLine("max iter.", 10, 96);
	private MyLine zAdd = new MyLine("z.add", 0.1, 1);
	private MyLine toTex = new MyLine("To texture #", 1, 6.5);
	public BlendType srcBlendType = new BlendType("Src. blend", BlendType.TYPE.ONE);
	public BlendType dstBlendType = new BlendType("Dst. blend", BlendType.TYPE.SRC_ALPHA);
	
	
	public TimeEntityBlur(){
		name = "RadialBlur";
	};
	

	@Override
	public void glDraw(GL2 gl)
	{
		glDraw(gl, 0);		
	}
	
	@Override
	public void glDraw(GL2 gl, float poz) 
	{	
		// The curve gives a 1-based texture number, so subtracting 1 makes it an array index. A
		// value of 0 becomes -1, which means no render texture is used. The value must stay below
		// the length of renderTextures.
		int tex = (int)-toTex.getScaledValue(poz);
		tex--;
		// --------- TIME LINE
		float progress = (float)((500 * (poz - startTime) / (endTime - startTime)));
		poz = progress;
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glDisable(GL2.GL_BLEND);
		gl.glDisable(GL2.GL_DEPTH_TEST);
		
		
		
		// PREPARE LAYER 
		if (tex != -1){		
			Renderer.getInstance().renderTextures[tex].renderToTexture();
		}
		// 2D TEXTURE MODE
		
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		if (tex != -1){		
			Renderer.getInstance().renderTextures[tex].bind();
		}
		
		gl.glEnable(GL2.GL_TEXTURE_2D);	
		
		
		
		
		// DRAW LAYER
		int srcblend = srcBlendType.getGLBlendtype();
		int dstblend = dstBlendType.getGLBlendtype();
		// If either blend type gives -1, blending is turned off instead.
		if (srcblend!=-1 && dstblend!=-1) {	
			gl.glEnable(GL2.GL_BLEND);	
			gl.glBlendFunc(srcBlendType.getGLBlendtype(), dstBlendType.getGLBlendtype());
		} else 
		{
			gl.glDisable(GL2.GL_BLEND);	
		}
		
		
		
		// MATERIAL CHANGES	
		double r = -red.getScaledValue(poz);
		double g = -green.getScaledValue(poz);
		double b = -blue.getScaledValue(poz);
		double a = -alpha.getScaledValue(poz);
		// The cast applies before the integer halving. A curve value of -24.7 gives 24, then maxi
		// 12, so the loop draws 24 quads for i from -12 to 11. A value of 0 draws nothing.
		double maxi = (int)-max.getScaledValue(poz)/2;
		// This value is not negated: a curve value of 0.5 gives zadd 0.005.
		double zadd = zAdd.getScaledValue(poz)/100;

		

		gl.glColor4d(r, g, b, a);
		

		// MAKE QUAD
		gl.glPushMatrix();
		
			
			for (double i=-maxi; i<maxi; i++)
			{					
				// zx runs from -zadd up to just below zadd. Scaling zy by 9/16 keeps the growth at
				// a 16:9 ratio. With zadd 0.01, i -6 and maxi 12, zx is -0.005 and zy is about
				// -0.0028, so that copy is slightly smaller than the screen.
				double zx = zadd*i/maxi;
				double zy = zx*9/16;
				gl.glBegin(GL2.GL_QUADS);
				{
					gl.glTexCoord2f(0.0f, 0); 		gl.glVertex3d(-1.0 -zx, -1.0 -zy, 0.0);
					gl.glTexCoord2f(0.0f, 1.0f); 	gl.glVertex3d(-1.0 -zx, 1.0 +zy, 0.0);
					gl.glTexCoord2f(1.0f, 1.0f); 	gl.glVertex3d(1.0 +zx, 1.0 +zy, 0.0);
					gl.glTexCoord2f(1.0f, 0.0f); 	gl.glVertex3d(1.0 +zx, -1.0 -zy, 0.0);
				}
				gl.glEnd();
			}
		gl.glPopMatrix();
		// END
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		
	}

	@Override
	public ArrayList<Variable> getAttributes() {
		ArrayList<Variable> var = new ArrayList<Variable>();
		var.add(red);
		var.add(green);
		var.add(blue);
		var.add(alpha);
		var.add(max);
		var.add(zAdd);
		var.add(srcBlendType);
		var.add(dstBlendType);
		var.add(toTex);
		return var;
	}

}
