/*
 * Holds three float coordinates for a point or vector in 3D space and makes them serializable.
 * Each coordinate has its own getter and setter.
 */
package obj3d;

import java.io.Serializable;

/**
 * A point or vector in 3D space.
 */
public class Point3D implements Serializable {

	private static final long serialVersionUID = 2393417218571327386L;

	/**
	 * These fields are package-private, so other classes in obj3d can read and write them without
	 * the accessors.
	 */
	float x, y, z;

	public Point3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}
}
