/*
 * Holds one scene light as a set of editable MyLine values for position, ambient colour, diffuse
 * colour and attenuation, and pushes them into a fixed-function OpenGL light slot. GetVariables
 * exposes those values, and glLight reads each one at a given poz, negates it and loads it into
 * the slot chosen by index. glLightDisable turns the same slot off again. Lights have no geometry
 * and no shader, so both draw methods do nothing and the shader accessors are inert.
 */
package scene;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.media.opengl.GL2;

import util.newId;

import variables.MyLine;
import variables.MyShaderVariable;
import variables.Variable;

public class Light implements Entity {
	
	private static final long serialVersionUID = 8466610302779345663L;
	/**
	 * Position handed out by getPosition; setPosition replaces the reference rather than copying
	 * it.
	 */
	public Point2D position = new Point2D.Double(100, 100);
	private String name = "light";
	private int id;
	
	/**
	 * Light position components; glLight sends each one negated as GL_POSITION x, y and z.
	 */
	public MyLine x = new MyLine("X", 0, 50);
	public MyLine y = new MyLine("Y", 0, 50);
	public MyLine z = new MyLine("Z", 0, 50);
	
	public MyLine ambR = new MyLine("Amb.Red", 0.1, 1);
	public MyLine ambG = new MyLine("Amb.Green", 0.1, 1);
	public MyLine ambB = new MyLine("Amb.Blue", 0.1, 1);
	public MyLine diffR = new MyLine("Diff.Red", 0.8, 1);
	public MyLine diffG = new MyLine("Diff.Green", 0.8, 1);
	public MyLine diffB = new MyLine("Diff.Blue", 0.8, 1);


	/**
	 * Attenuation terms, also negated in glLight before they reach glLightf.
	 */
	public MyLine lightConstAtt = new MyLine("Const attenuation",1.5, 10);
	public MyLine lightLinAtt = new MyLine("Linear attenuation",1, 10);
	public MyLine lightQuadAtt =new MyLine("Quadratic attenuation", 0.8, 10);

	/**
	 * The id comes from newId.getNextId() at construction, and setId can overwrite it later.
	 */
	public Light(){
		id = newId.getNextId();
	}
	
	/**
	 * Always null because a light carries no shader, which matches setShader ignoring its
	 * argument.
	 */
	public MyShaderVariable getShader(){
		return null;
	}
	/**
	 * Builds a new list on each call, but it holds the same MyLine objects, so edits through the
	 * list change this light; the order is position, ambient, diffuse, then attenuation.
	 */
	public ArrayList<Variable> GetVariables(){
		ArrayList<Variable> var = new ArrayList<Variable>();
		var.add(x);
		var.add(y);
		var.add(z);
		var.add(ambR);
		var.add(ambG);
		var.add(ambB);
		var.add(diffR);
		var.add(diffG);
		var.add(diffB);
		var.add(lightConstAtt);
		var.add(lightLinAtt);
		var.add(lightQuadAtt);
		return var;
		
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Point2D getPosition() {
		return position;
	}
	public void setPosition(Point2D position) {
		this.position = position;
	}	
	public void glDraw(GL2 gl){
	}
	public void glDraw(GL2 gl, float poz) {
		
	}
	/**
	 * Maps numberLight 0–7 to GL_LIGHT0–GL_LIGHT7, then enables that slot and sets its colour,
	 * position and attenuation from the values sampled at poz.
	 */
	public void glLight(GL2 gl, float poz, int numberLight){
		
		int light = 0;
		switch (numberLight) {
			case 0:
				light = GL2.GL_LIGHT0;
				break;
			case 1:
				light = GL2.GL_LIGHT1;
				break;
			case 2:
				light = GL2.GL_LIGHT2;
				break;
			case 3:
				light = GL2.GL_LIGHT3;
				break;
			case 4:
				light = GL2.GL_LIGHT4;
				break;
			case 5:
				light = GL2.GL_LIGHT5;
				break;
			case 6:
				light = GL2.GL_LIGHT6;
				break;
			case 7:
				light = GL2.GL_LIGHT7;
			break;
			
		default:
			break;
		}

		// Fresh arrays on every call, so no state carries over between frames.
		float[] lightColor = new float[4];
		float[] lightColorAmb = new float[4];
		float[] lightPos = new float[4];
		float[] spec = { 1.0f, 1.0f, 1.0f, 1.0f };
		float[] colorBlack = { 0.0f, 0.0f, 0.0f, 1.0f };
		
	    // Each sampled value is negated before use, the same convention followed by every
	    // getScaledValue call in this file.
	    lightColor[0] = - (float)diffR.getScaledValue(poz);
	    lightColor[1] = - (float)diffG.getScaledValue(poz);
	    lightColor[2] = - (float)diffB.getScaledValue(poz);
	    lightColor[3] = 1.0f;
	    lightColorAmb[0] = - (float)ambR.getScaledValue(poz);
	    lightColorAmb[1] = - (float)ambG.getScaledValue(poz);
	    lightColorAmb[2] = - (float)ambB.getScaledValue(poz);
	    lightColorAmb[3] = 1.0f;
	    lightPos[0] = - (float)x.getScaledValue(poz);
	    lightPos[1] = - (float)y.getScaledValue(poz);
	    lightPos[2] = - (float)z.getScaledValue(poz);
	    // A w of 1 makes this a positional light; OpenGL transforms it by the modelview matrix
	    // current at this call, so the call must come after the camera transform is set.
	    lightPos[3] = 1.0f;

		gl.glEnable(light);
		// Set light model
		gl.glLightModeli(GL2.GL_LIGHT_MODEL_LOCAL_VIEWER, GL2.GL_TRUE);
		// Set light components
		gl.glLightfv(light, GL2.GL_DIFFUSE,lightColor, 0);
		gl.glLightfv(light, GL2.GL_AMBIENT,lightColorAmb, 0);
		gl.glLightfv(light, GL2.GL_POSITION,lightPos, 0);		
		// Specular is fixed white and is not one of the editable values.
		gl.glLightfv(light, GL2.GL_SPECULAR, spec, 0);
		gl.glLightf(light, GL2.GL_CONSTANT_ATTENUATION, - (float)lightConstAtt.getScaledValue(poz));
		gl.glLightf(light, GL2.GL_LINEAR_ATTENUATION, - (float)lightLinAtt.getScaledValue(poz));
		gl.glLightf(light, GL2.GL_QUADRATIC_ATTENUATION, - (float)lightQuadAtt.getScaledValue(poz));
	}	
	/**
	 * Uses the same 0–7 slot mapping as glLight, so passing the index used there disables that
	 * light.
	 */
	public void glLightDisable(GL2 gl,int numberLight){
		
		int light = 0;
		switch (numberLight) {
			case 0:
				light = GL2.GL_LIGHT0;
				break;
			case 1:
				light = GL2.GL_LIGHT1;
				break;
			case 2:
				light = GL2.GL_LIGHT2;
				break;
			case 3:
				light = GL2.GL_LIGHT3;
				break;
			case 4:
				light = GL2.GL_LIGHT4;
				break;
			case 5:
				light = GL2.GL_LIGHT5;
				break;
			case 6:
				light = GL2.GL_LIGHT6;
				break;
			case 7:
				light = GL2.GL_LIGHT7;
			break;
			
		default:
			break;
		}
		
		gl.glDisable(light);
		
	}
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
		
	}
	
	/**
	 * Intentionally empty; getShader keeps returning null.
	 */
	public void setShader(MyShaderVariable var){
		//no shader for light
	}
}
