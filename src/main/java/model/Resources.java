package model;

import java.io.Serializable;
import java.util.ArrayList;

import javax.media.opengl.GL2;

import opengl.Renderer;

/**
 * Singleton class which manages all resources in the project
 * 
 * 
 */
public class Resources implements Serializable {

	private static final long serialVersionUID = 616169280822053251L;

	/** Instance */
	private static Resources instance = null;

	/**
	 * @return instance of resources
	 */
	public static Resources getInstance() {
		if (instance == null) {
			instance = new Resources();
		}
		return instance;
	}

	/**
	 * Bind nth texture. Negative values select the renderer's own buffers.
	 * 
	 * @param n
	 *            the n
	 */
	public void bindNthTexture(int n) {
		GL2 gl = Renderer.getInstance().getGL2();
		if (n < 0) {

			if (n == -1)
				Renderer.getInstance().colorBuffer.bind();

			if (n == -2)
				Renderer.getInstance().depthBuffer.bind();

			if (n == -3)
				Renderer.getInstance().normalBuffer.bind();

			if (n == -4)
				Renderer.getInstance().ssaoBuffer.bind();

			if (n == -5)
				Renderer.getInstance().currentTexture.bind();

			if (n < -5) {
				try {
					Renderer.getInstance().renderTextures[(-n - 6)].bind();
				} catch (Exception e) {

				}
			}
		}
		int i = 0;
		if (n >= 0) {

			// Counts only resources that have a texture, so n = 2 is the third textured resource,
			// not resources.get(2). A larger n binds nothing.
			for (Resource r : resources) {
				if (r.getTexture() != null) {
					if (i == n) {
						r.getTexture().bind(gl);
						break;
					}
					i++;
				}
			}
		}
	}

	/** The resources */
	private ArrayList<Resource> resources = new ArrayList<Resource>();

	/**
	 * Returns resources
	 * 
	 * @return the resources
	 */
	public ArrayList<Resource> getResources() {
		// Returns the live list, not a copy.
		return resources;
	}

	/**
	 * Sets resources
	 * 
	 * @param resources
	 *            the resources
	 */
	public void setResources(ArrayList<Resource> resources) {
		this.resources = resources;
	}

	/**
	 * Searches and returnes the resource by id
	 * 
	 * @param id
	 *            of resource
	 * @return found resource (if resource wasn't found method returnes null)
	 */
	public Resource getByID(int id) {
		for (Resource r : resources) {
			if (r.getId() == id)
				return r;
		}
		return null;
	}

	/**
	 * The new resource is appended at the end, so list order and the texture indexes of
	 * bindNthTexture can shift. Returning right after remove keeps the loop from stepping on.
	 */
	public boolean setByID(int id, Resource newR) {
		for (Resource r : resources) {
			if (r.getId() == id) {
				resources.remove(r);
				resources.add(newR);
				return true;
			}
		}

		return false;
	}

}
