/*
 * Aims the view from a keyframed eye position toward a model picked by id from the scene, or
 * toward the origin when none matches, through gluLookAt with an up vector built from three more
 * lines. Push sets a perspective projection and leaves one matrix pushed on the modelview; Pop
 * removes it.
 */
package scene;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;

import util.newId;

import variables.ModelID;
import variables.MyLine;
import variables.MyShaderVariable;
import variables.Variable;

public class CameraLookat implements Entity {

	private static final long serialVersionUID = -2602404789167319287L;

	transient GLU glu = null;

	private int id;

	private String name = "Camera-Lookat";

	/**
	 * Id of the EntityModel to look at, compared with getId in Push.
	 */
	private ModelID modelIDFromScene = new ModelID(1);

	private MyLine x, y, z, rotx, roty, rotz, fov;

	public Point2D position = new Point2D.Double(100, 100);

	private Scene scene = null;

	private EntityModel model = null;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public MyShaderVariable getShader() {
		return null;
	}

	public CameraLookat(Scene scene) {

		x = new MyLine("X", 0, 10);
		y = new MyLine("Y", 0, 10);
		z = new MyLine("Z", -5, 10);

		// These three lines form the up vector passed to gluLookAt after negation, so the default
		// (0,1,0) becomes (0,-1,0).
		rotx = new MyLine("eye.up.X", 0, 1);
		roty = new MyLine("eye.up.Y", 1, 1);
		rotz = new MyLine("eye.up.Z", 0, 1);

		fov = new MyLine("FOV", 45, 120);

		id = newId.getNextId();

		this.scene = scene;

	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public ArrayList<Variable> GetVariables() {

		final ArrayList<Variable> var = new ArrayList();

		var.add(modelIDFromScene);
		var.add(x);
		var.add(y);
		var.add(z);

		var.add(rotx);
		var.add(roty);
		var.add(rotz);

		var.add(fov);
		return var;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;

	}

	@Override
	public Point2D getPosition() {
		return position;
	}

	@Override
	public void setPosition(Point2D position) {
		this.position = position;
	}

	@Override
	public void glDraw(GL2 gl) {
	}

	@Override
	public void glDraw(GL2 gl, float poz) {
	}

	public void Push(GL2 gl, float poz) {

		// look up the target model in the scene on every frame, so an edited id or a deleted model
		// takes effect
		model = null;
		if (scene != null) {

			for (Entity e : scene.entities) {

				// Only an exact EntityModel class matches, and the first model with the id wins.
				if (e.getClass().equals(EntityModel.class) && ((EntityModel) e).getId() == modelIDFromScene.ID) {

					model = (EntityModel) e;
					break;

				}

			}

		}

		if (glu == null) {
			// Built once per new or deserialized object from the given GL; the field is transient.
			glu = GLU.createGLU(gl);
		}

		double xrot = -rotx.getScaledValue(poz);
		double yrot = -roty.getScaledValue(poz);
		double zrot = -rotz.getScaledValue(poz);

		double xt = -x.getScaledValue(poz);
		double yt = -y.getScaledValue(poz);
		double zt = -z.getScaledValue(poz);

		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();

		glu.gluPerspective(-fov.getScaledValue(poz), 16.0f / 9.0f, 0.01f, 1000.0f);

		// The modelview is not reset here, so gluLookAt multiplies into whatever matrix is
		// current.
		gl.glMatrixMode(GL2.GL_MODELVIEW);

		if (model != null) {
			// The target coordinates are negated like the eye's, so eye and model share one sign
			// convention.
			glu.gluLookAt(xt, yt, zt, -model.x.getScaledValue(poz),
					-model.y.getScaledValue(poz), -model.z.getScaledValue(poz),
					xrot, yrot, zrot);
		} else {
			glu.gluLookAt(xt, yt, zt, 0, 0, 0, xrot, yrot, zrot);
		}

		gl.glPushMatrix();

	}

	public void Pop(GL2 gl) {

		gl.glPopMatrix();
	}

	@Override
	public void setId(int id) {
		this.id = id;

	}

	@Override
	public void setShader(MyShaderVariable shader) {

	}

}
