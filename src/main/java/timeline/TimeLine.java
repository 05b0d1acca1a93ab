/*
 * Singleton that holds the timeline entities and the playhead time. Each draw syncs the time to
 * the master audio while it plays, picks for each level the entity covering that time, then draws
 * levels from 0 upward. After each drawn level the frame is captured into the renderer's current
 * texture.
 */
package timeline;

import interfaces.OpenGLDrawable;

import java.io.Serializable;
import java.util.ArrayList;

import javax.media.opengl.GL2;

import opengl.Renderer;

/**
 * Timeline jest singleton, bo nie ma drugiej
 *
 */
public class TimeLine implements OpenGLDrawable ,Serializable{
	private TimeEntityMasterAudio masterAudio=null;
	private double currentTime=0;
	/**
	 * Starts with two scenes: 0–150 on level 0 and 150–300 on level 1.
	 */
	public TimeLine(){		
		TimeEntitiyScene te = new TimeEntitiyScene();
		te.setStartTime(0);
		te.setEndTime(150);
		te.setLevel(0);
		TimeEntitiyScene te2 = new TimeEntitiyScene();
		te2.setStartTime(150);
		te2.setEndTime(300);
		te2.setLevel(1);
		entities.add(te);
		entities.add(te2);
	}
public double getCurrentTime() {
	return currentTime;
}
public void setCurrentTime(double currentTime) {
	this.currentTime = currentTime;
}
private ArrayList<TimeEntity> entities=new ArrayList<TimeEntity>();
/**
 * Obiekt, z którego wyłącznie korzystamy
 */
private static TimeLine instance=null;
public static TimeLine getInstance(){
	if (instance==null) instance=new TimeLine();
	return instance;
}	
static final int MAXLEVEL=16;
@Override
public void glDraw(GL2 gl) {
	// While music plays, the playhead is the audio time offset by the audio entity's start time.
	if (masterAudio!=null&&masterAudio.isPlaying()) currentTime=	masterAudio.GetTime()+masterAudio.getStartTime();
	//------------------------------------filtrowanie poziomów----------------------------------
	TimeEntity[] list2drawEntities = new TimeEntity[MAXLEVEL*2];
	for (TimeEntity e:entities){
	// Both bounds are inclusive, so at time 150 both seed scenes are picked. On a shared level,
	// the later entity in the list replaces the earlier one.
	if (currentTime>=e.getStartTime()&&currentTime<=e.getEndTime())
	{
			// Levels must lie in 0..31 to fit the array; levels 16..31 are stored but never drawn.
			int n=e.getLevel();
			list2drawEntities[n]=e;
	}

	}
	//------------------------------------rysowanie tracków----------------------------------
	for (int n=0;n<MAXLEVEL;n++){
			if (list2drawEntities[n]!=null){
				// An exact class match, so only TimeEntityMasterAudio itself is skipped, not its
				// subclasses.
				if (!list2drawEntities[n].getClass().equals(TimeEntityMasterAudio.class)) {
				list2drawEntities[n].glDraw(gl,(float)currentTime);
				Renderer.getInstance().currentTexture.renderToTexture();				
				}
			}
	}
	
	}	
@Override
public void glDraw(GL2 gl, float poz) {
	// The passed position is ignored; the stored current time drives drawing.
	glDraw(gl);
}
public ArrayList<TimeEntity> getEntities() {
	return entities;
}
public void setEntities(ArrayList<TimeEntity> entities) {
	this.entities = entities;
}
public TimeEntityMasterAudio getMasterAudio() {
	return masterAudio;
}
public void setMasterAudio(TimeEntityMasterAudio masterAudio) {
	this.masterAudio = masterAudio;
}



}
