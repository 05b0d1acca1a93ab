package model;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.StringTokenizer;

import obj3d.ObjModel;

import util.newId;

/**
 * Resource
 * 
 * A file loaded into the project: a texture (image) or a model (Wavefront OBJ).
 * Its position is where its label stands in the Resources view.
 *
 */
public class Resource implements Serializable {

	private static final long serialVersionUID = 3186503474164651378L;

	private String name = "";
	private int id;
	private Point2D position = new Point2D.Double(0, 0);
	protected String filename;
	private MyTexture texture = null;
	private ObjModel model = null;

	public Resource() {
		// Each Resource, including one made through the two-argument constructor, takes its id
		// here.
		id = newId.getNextId();
	}

	public Resource(String name, String filename) {
		this();
		this.name = name;
		this.filename = filename;
	}

	/**
	 * Reads filename by its extension: an .obj file becomes the model, any other file is read as
	 * an image and becomes the texture.
	 */
	public void load() {
		// The comparison ignores case, so "ICO.OBJ" loads as a model. Every other extension is
		// read as an image, and so is a name without a dot.
		if (getExtension().equalsIgnoreCase("obj"))
			model = new ObjModel(filename);
		else
			texture = new MyTexture(filename);
	}

	/**
	 * The part of filename after its last dot.
	 */
	protected String getExtension() {
		// StringTokenizer skips empty tokens. "scene.obj" gives "obj", "a." gives "a", and a name
		// without any dot gives the whole name.
		StringTokenizer st = new StringTokenizer(filename, ".");

		String extension = "";

		while (st.hasMoreTokens())
			extension = st.nextToken();

		return extension;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public Point2D getPosition() {
		return position;
	}

	public void setPosition(Point2D position) {
		this.position = position;
	}

	public MyTexture getTexture() {
		return texture;
	}

	public ObjModel getModel() {
		return model;
	}
}
