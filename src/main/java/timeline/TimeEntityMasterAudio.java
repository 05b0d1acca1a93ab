/*
 * Timeline entity whose file name attribute picks the master music track. Playback control, time
 * and state queries all go to one Audio object.
 */
package timeline;

import java.util.ArrayList;

import sound.Audio;

import variables.FileNameVariable;
import variables.Variable;

public class TimeEntityMasterAudio extends TimeEntity {
	private boolean isPlaying=false;

	public FileNameVariable filename=new FileNameVariable(1);
	/**
	 * Static, so every instance and getAudio share this single player.
	 */
	static  Audio audio = new Audio();
	public static Audio getAudio(){
		return audio;
	}
	public void playMusic(){
		audio.playMasterMusic();
	}
	
	public void stopMusic(){
		audio.stopMasterMusic();
	}
	
	public float GetTime(){
		return audio.getTime();
	}
	
	public boolean isPlaying(){
		return audio.isMasterPlaying();
	}
	
	@Override
	public ArrayList<Variable> getAttributes() {
		ArrayList<Variable> var=new ArrayList<>();
		var.add(filename);
		
		return var;
	}

	/**
	 * Loads the file currently named by the filename attribute into the shared player; until it is
	 * called, changing the attribute has no effect on the audio.
	 */
	public void reloadMusic(){
		audio.loadMasterMusic(filename.getFilename());
	}
	
}
