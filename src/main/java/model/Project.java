/*
 * Keeps the project's scenes as a singleton and saves or loads the whole project with Java
 * serialization. SaveProject writes resources, scenes, shaders, timeline entities and master audio
 * in that order; LoadProject reads the first four back in the same order and installs them in
 * their singletons. initAfterLoading then recreates the GL shaders, compiles the enabled ones and
 * restores textures and models. Afterwards the master audio entity is registered, and its file is
 * looked for beside the project file if the stored path no longer exists.
 */
package model;

import gui.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.media.opengl.GL2;

import opengl.Renderer;

import scene.Scene;

import timeline.TimeEntity;
import timeline.TimeEntityMasterAudio;
import timeline.TimeLine;

/**
 * Project
 * 
 * Class which reprezents project data.
 * This class is singleton
 *
 */
public class Project {

	public int tool = 1;

	private static Project instance = null;

	/**
	 * @return instance of project
	 */
	public static Project getInstance() {
		if (instance == null) {
			instance = new Project();
		}
		return instance;
	}

	/**
	 * ArrayList of scenes
	 */
	ArrayList<Scene> scenes = new ArrayList<>();

	/** 
	 * Method which finds scene by id
	 * @param id of scene
	 * @return scene with current id, or null if none matches
	 */
	public Scene getSceneByID(int id) {
		// Linear search; the first scene with a matching id wins.
		for (Scene s : scenes) {
			if (s.getId() == id)
				return s;
		}
		return null;
	}

	public ArrayList<Scene> getScenes() {
		return scenes;
	}

	public void LoadProject(String name) throws IOException, ClassNotFoundException {
		try (FileInputStream fileIn = new FileInputStream(name);
				ObjectInputStream in = new ObjectInputStream(fileIn)) {
			// The read order must match the write order in SaveProject, or the casts fail.
			Resources.getInstance().setResources((ArrayList<Resource>) in.readObject());
			scenes = (ArrayList<Scene>) in.readObject();

			Renderer.getInstance().setShaders((ArrayList<MyShaderProgram>) in.readObject());
			
			TimeLine.getInstance().setEntities((ArrayList<TimeEntity>) in.readObject());
		}

		initAfterLoading();

		for (TimeEntity t : TimeLine.getInstance().getEntities()) {
			// Exact class match, so subclasses of TimeEntityMasterAudio are not picked up.
			if (t.getClass().equals(TimeEntityMasterAudio.class)) {
				TimeEntityMasterAudio tt = (TimeEntityMasterAudio) t;
				tt.reloadMusic();
				TimeLine.getInstance().setMasterAudio(tt);
				
				String str = null;
				System.out.println("MASTER AUDIO");
				try {
					File f = new File(tt.filename.getFilename());
					if (!f.exists()) {
						// fall back to the audio file's name next to the project file
						System.out.println("not exists");
						// Keeps only the last path part: a stored path "music\song.wav" with
						// project "proj/a.dat" becomes "proj/song.wav".
						StringTokenizer st = new StringTokenizer(tt.filename.getFilename(), "/\\");
						while (st.hasMoreTokens())
							str = st.nextToken();
						
						String s = new File(name).getParent();
						// With no parent directory the bare file name is used, relative to the
						// working directory.
						if (s!=null)
							str = s+File.separator+str;
						
						System.out.println(str);
						
						tt.filename.setFilename(str);
					}
					tt.reloadMusic();
					// With no GUI frame, playback starts as soon as the project loads.
					if (App.frame == null)
						tt.playMusic();
				} catch (Exception e) {
					e.printStackTrace();
				}

				System.out.println(tt.filename.getFilename());
			}
		}
	}

	public void SaveProject(String name) throws IOException {
		try (FileOutputStream fileOut = new FileOutputStream(name);
				ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
			out.writeObject(Resources.getInstance().getResources());
			out.writeObject(Project.getInstance().scenes);
			out.writeObject(Renderer.getInstance().getShaders());
			out.writeObject(TimeLine.getInstance().getEntities());
			out.writeObject(TimeLine.getInstance().getMasterAudio());
		}
	}

	/**
	 * Shaders are recreated before compiling, and only enabled programs are compiled.
	 */
	public void initAfterLoading() {
		System.out.println("initAfterLoading");
		Renderer.getInstance().CreateShaders();
		System.out.println("shaders created. compiling...");
		for (MyShaderProgram m : Renderer.getInstance().getShaders()) {
			System.out.println("compiling " + m.getId() + " " + m.getName());
			if (m.enabled)
				m.compile();
		}
		System.out.println("shaders  compiled");

		for (Resource r : Resources.getInstance().getResources()) {
			System.out.println(r.getName());
			if (r.getTexture() != null)
				try {
					// A texture that fails to rebuild is reported and loading continues with the
					// next resource.
					r.getTexture().initIfNull();
				} catch (IOException e) {
					System.out.println("Error initializing resource " + r.getName());
				}
			if (r.getModel() != null) {

				// Each model is drawn once here with the renderer's GL object.
				r.getModel().glDraw((GL2) (Renderer.getInstance().gLAutoDrawable.getGL()));

			}
		}
	}
}
