/*
 * Plays one music stream through the FMOD library. The constructor loads the native libraries and
 * starts FMOD, and getInstance creates one shared instance on first use. loadMasterMusic opens a
 * file into the static masterStream. playMasterMusic and stopMasterMusic act as resume and pause
 * by saving and restoring pos. The time and length accessors do not check masterStream for null,
 * so a stream must be loaded before they are called.
 */
package sound;

import org.jouvieje.Fmod.Exceptions.InitException;
import org.jouvieje.Fmod.Fmod;
import org.jouvieje.Fmod.Init;
import org.jouvieje.Fmod.Structures.FSOUND_STREAM;

public class Audio {
	
	static FSOUND_STREAM masterStream = null;
	public int pos = 0;
	
	public static FSOUND_STREAM getMasterStream() {
		return masterStream;
	}

	public static void setMasterStream(FSOUND_STREAM masterStream) {
		Audio.masterStream = masterStream;
	}

	public Audio() {
        try {
            // If loading fails, the exception is only printed and FSOUND_Init still runs.
            Init.loadLibraries();
        } catch (InitException e) {
            e.printStackTrace();
        }
        Fmod.FSOUND_Init(44100, 32, 0);
	}
	
	
	// Singleton
	private static Audio instance = null;

    public static Audio getInstance() {
        if (instance == null) instance = new Audio();
        return instance;
    }
    
    public void loadMasterMusic(String filename)
    {
    	if (masterStream == null) {
    		masterStream = Fmod.FSOUND_Stream_Open(filename,
        			0,
        			0,
        			0);
    	} else {
    		// The old stream is stopped and closed before it is replaced, so only one stream stays
    		// open.
    		Fmod.FSOUND_Stream_Stop(masterStream);
    		Fmod.FSOUND_Stream_Close(masterStream);
    		masterStream = Fmod.FSOUND_Stream_Open(filename,
        			0,
        			0,
        			0);
    	}
    	
    } 
    
    public void playMasterMusic()
    {
    	if (masterStream != null) {
			// This seeks to the position that stopMasterMusic saved, so the first play starts at
			// 0.
			Fmod.FSOUND_Stream_SetPosition(masterStream,pos);
    		Fmod.FSOUND_Stream_Play(0, masterStream);
    	}
    	
    } 
    
    public void stopMasterMusic()
    {
    	if (masterStream != null) {
    		pos = Fmod.FSOUND_Stream_GetPosition(masterStream);
    		Fmod.FSOUND_Stream_Stop(masterStream);
    		
    	}
    	
    } 
    
    public float getTime()
    {
    	// This divides FMOD's milliseconds by 100: 2500 ms gives 25.0. setTime reverses it, so
    	// 25.0 becomes 2500 ms.
    	return Fmod.FSOUND_Stream_GetTime(masterStream)/100f;
    	
    } 
    
    public void setTime(double currentTime)
    {
    	Fmod.FSOUND_Stream_SetTime(masterStream, (int)(currentTime*100));
    }
    
    public boolean isMasterPlaying()
    {
    	// Channel 0 is the channel that playMasterMusic passes to FSOUND_Stream_Play.
    	return Fmod.FSOUND_IsPlaying(0);
    }
    
    public float getLength()
    {
    	return Fmod.FSOUND_Stream_GetLengthMs(masterStream)/100f;
    }
    
    public float getMasterFreQ()
    {
    	
    	
    	return Fmod.FSOUND_GetFrequency(0);
    }

}
