/*
 * Keeps the uniforms plugged into one plug of a TimeEntityPlug. The owning entity is held in the
 * public entity field.
 */
package timeline;

import java.io.Serializable;
import java.util.ArrayList;

import variables.Uniform;

/**
 * The uniforms plugged into a TimeEntityPlug.
 */
public class Plug implements Serializable {

	private static final long serialVersionUID = -1510658163807424461L;

	public TimeEntityPlug entity;
	private ArrayList<Uniform> uniforms = new ArrayList<Uniform>();

	public void addUniform(Uniform uniform) {
		uniforms.add(uniform);
	}

	public void removeUniform(Uniform uniform) {
		// ArrayList.remove(Object) drops only the first equal uniform and does nothing if the
		// uniform is absent.
		uniforms.remove(uniform);
	}
}
