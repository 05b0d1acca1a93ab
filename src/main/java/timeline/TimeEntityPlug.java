package timeline;

import java.util.ArrayList;

/**
 * A time entity that takes shader uniforms through its plugs.
 */
public class TimeEntityPlug extends TimeEntity {

	private static final long serialVersionUID = 6047361924578210125L;

	/**
	 * Each instance starts with its own empty list, and plugs keep the order they were added in.
	 */
	public ArrayList<Plug> plugs = new ArrayList<Plug>();

	/**
	 * Called after a plug's uniforms changed; a plain plug entity has no GL state to update.
	 */
	public void setGLPlug() {
	}
}
