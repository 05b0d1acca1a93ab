package interfaces;

import javax.media.opengl.GL2;

/**
 * OpenGLDrawable
 * 
 * Common interface implemented by classes that can draw something on scene(or where they want). 
 *
 */
public interface OpenGLDrawable {

	/**
	 * The method which draw something
	 * 
	 * @param gl opengl object from renderer
	 */
	public void glDraw(GL2 gl);
	
	/**
	 * Variant with a position; MyTexture ignores it and draws as glDraw(gl).
	 */
	public void glDraw(GL2 gl, float pozition);
}
