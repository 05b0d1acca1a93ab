/*
 * Places the view for a given time from keyframed MyLine values for translation, rotation,
 * distance and field of view, plus a repeatable pseudo-random shake. Push sets the projection,
 * resets the modelview and leaves three matrices pushed; Pop removes all three, so each Push needs
 * exactly one Pop after drawing. GetVariables exposes the twelve lines for editing.
 */
package scene;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Random;

import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;

import opengl.Renderer;

import util.newId;

import variables.MyLine;
import variables.MyShaderVariable;
import variables.Variable;

public class Camera implements Entity {

	private static final long serialVersionUID = -8699890929379297365L;

	transient GLU glu = null;

	private String name = "Camera";

	public Point2D position = new Point2D.Double(100, 100);

	private int id;

	private MyLine x = new MyLine("X", 0, 10);
	private MyLine y = new MyLine("Y", 0, 10);
	private MyLine z = new MyLine("Z", 0, 10);

	private MyLine rotx = new MyLine("rot.X", 30, 180);
	private MyLine roty = new MyLine("rot.Y", 0, 180);
	private MyLine rotz = new MyLine("rot.Z", 0, 180);

	private MyLine dist = new MyLine("Distance", -2.5, 20);
	private MyLine fov = new MyLine("FOV", 45, 120);

	public MyLine camShakePozVal = new MyLine("Rand.XYZ.val", 0, 1);
	public MyLine camShakePozSpd = new MyLine("Rand.XYZ.spd", 0.2, 1);

	public MyLine camShakeRotVal = new MyLine("Rand.rot.val", 0, 1);
	public MyLine camShakeRotSpd = new MyLine("Rand.rot.spd", 0.2, 1);

	public Camera() {

		roty.points.add(new Point2D.Double(275, 275));
		roty.type = 1;

		id = newId.getNextId();
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public MyShaderVariable getShader() {
		return null;
	}

	public void Push(GL2 gl, float poz) {

		// The fixed seed 5 gives the same draws on every call, so the shake depends only on poz
		// and the Val/Spd lines, not on earlier frames; the loops below must keep their order of
		// nextDouble calls to keep this.
		Random r = new Random(5);

		double randX = 0;
		double randY = 0;
		double randZ = 0;

		// Halved and negated; with Val at 0, randsize is 0 and the positional shake vanishes at
		// any speed.
		double randsize = -camShakePozVal.getScaledValue(poz) / 2.0;
		double randspd = -camShakePozSpd.getScaledValue(poz) / 2.0;

		// Each axis sums three sines, each with a random frequency factor, phase and weight below
		// 1, so each sum stays under 3 in magnitude before scaling.
		for (int u = 0; u < 3; u++) {

			randX += Math.sin(randspd * poz * r.nextDouble() + r.nextDouble() * 2)
					* r.nextDouble();
			randY += Math.sin(randspd * poz * r.nextDouble() + r.nextDouble() * 3)
					* r.nextDouble();
			randZ += Math.sin(randspd * poz * r.nextDouble() + r.nextDouble() * 4)
					* r.nextDouble();
		}

		randX *= randsize;
		randY *= randsize;
		randZ *= randsize;

		double randRX = 0;
		double randRY = 0;
		double randRZ = 0;

		// The rotation shake uses the same scheme but continues the random sequence, so its values
		// differ from the positional ones.
		double randRsize = -camShakeRotVal.getScaledValue(poz) / 2.0;
		double randRspd = -camShakeRotSpd.getScaledValue(poz) / 2.0;

		for (int u = 0; u < 3; u++) {

			randRX += Math.sin(randRspd * poz * r.nextDouble() + r.nextDouble() * 2)
					* r.nextDouble();
			randRY += Math.sin(randRspd * poz * r.nextDouble() + r.nextDouble() * 3)
					* r.nextDouble();
			randRZ += Math.sin(randRspd * poz * r.nextDouble() + r.nextDouble() * 4)
					* r.nextDouble();
		}

		randRX *= randRsize;
		randRY *= randRsize;
		randRZ *= randRsize;

		if (glu == null) {
			// Reuses the Renderer's GLU; the field is transient, so a deserialized camera fetches
			// it again here.
			glu = Renderer.getInstance().getGlu();
		}

		double cam_dist = dist.getScaledValue(poz);

		double xrot = -rotx.getScaledValue(poz);
		double yrot = -roty.getScaledValue(poz);
		double zrot = -rotz.getScaledValue(poz);

		double xt = -x.getScaledValue(poz);
		double yt = -y.getScaledValue(poz);
		double zt = -z.getScaledValue(poz);

		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();

		// fov is negated before use, so a stored 45 arrives as -45; the aspect is fixed at 16:9 to
		// match the viewport that Renderer.reshape sets.
		glu.gluPerspective(-fov.getScaledValue(poz), 16.0f / 9.0f, 0.01f, 500.0f);

		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Saves the state before the camera transform; together with the two later pushes this
		// makes the three levels that Pop removes.
		gl.glPushMatrix();

		// Moves back by the distance before rotating, so the rotations orbit the view about a
		// point cam_dist in front.
		gl.glTranslated(0, 0, -cam_dist);

		gl.glRotated(xrot, 1.0f, 0.0f, 0.0f);
		gl.glRotated(yrot, 0.0f, 1.0f, 0.0f);
		gl.glRotated(zrot, 0.0f, 0.0f, 1.0f);

		gl.glTranslated(xt + randX, yt + randY, zt + randZ);

		gl.glPushMatrix();

		gl.glRotated(randRX, 1.0f, 0.0f, 0.0f);
		gl.glRotated(randRY, 0.0f, 1.0f, 0.0f);
		gl.glRotated(randRZ, 0.0f, 0.0f, 1.0f);

		gl.glPushMatrix();

	}

	public void Pop(GL2 gl) {

		gl.glPopMatrix();

		gl.glPopMatrix();

		gl.glPopMatrix();

	}

	@Override
	public ArrayList<Variable> GetVariables() {

		final ArrayList<Variable> var = new ArrayList();

		var.add(x);
		var.add(y);
		var.add(z);

		var.add(rotx);
		var.add(roty);
		var.add(rotz);

		var.add(dist);
		var.add(fov);

		var.add(camShakePozVal);
		var.add(camShakePozSpd);
		var.add(camShakeRotVal);
		var.add(camShakeRotSpd);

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

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void setShader(MyShaderVariable shader) {

	}

}
