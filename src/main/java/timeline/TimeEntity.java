package timeline;

import interfaces.OpenGLDrawable;

import java.io.Serializable;
import java.util.ArrayList;

import javax.media.opengl.GL2;

import variables.Variable;

/**
 * A block on the timeline: it runs from startTime to endTime on its track (level 0..15). A plain
 * entity has no attributes and draws nothing.
 */
public class TimeEntity implements OpenGLDrawable, Serializable {

	private static final long serialVersionUID = -3375210436457146214L;

	/**
	 * The name is the simple name of the runtime class, so each subclass gets its own name without
	 * setting one.
	 */
	protected String name = getClass().getSimpleName();
	/**
	 * A new entity starts and ends at 0, so it has no length until set. The setters check neither
	 * the order of the times nor the 0..15 range of level.
	 */
	protected double startTime = 0;
	protected double endTime = 0;
	protected int level = 0;
	private boolean lockEdit = false;
	private boolean lockPosition = false;

	/**
	 * Unset here; TimeEntityMasterAudio declares its own.
	 */
	public Variable filename = null;

	public String getName() {
		return name;
	}

	public double getStartTime() {
		return startTime;
	}

	public void setStartTime(double startTime) {
		this.startTime = startTime;
	}

	public double getEndTime() {
		return endTime;
	}

	public void setEndTime(double endTime) {
		this.endTime = endTime;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isLockEdit() {
		return lockEdit;
	}

	public void setLockEdit(boolean lockEdit) {
		this.lockEdit = lockEdit;
	}

	public boolean isLockPosition() {
		return lockPosition;
	}

	public void setLockPosition(boolean lockPosition) {
		this.lockPosition = lockPosition;
	}

	/**
	 * The variables the attribute panel shows.
	 */
	public ArrayList<Variable> getAttributes() {
		// This builds a new empty list on each call, so adding to it changes nothing on the
		// entity.
		return new ArrayList<Variable>();
	}

	@Override
	public void glDraw(GL2 gl) {
	}

	@Override
	public void glDraw(GL2 gl, float poz) {
	}
}
