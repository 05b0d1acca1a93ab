/*
 * Acts as the single JOGL listener that draws one chosen object each frame through an optional
 * camera, and owns the shared GL resources. init records the drawable, builds the blank user
 * shaders and the built-in effect shaders, compiles the built-ins and starts a 60 fps animator
 * that calls display. reshape fits a centered 16:9 viewport and reallocates every render texture
 * at that size; dispose stops the animator and drops the textures. Other classes reach the GL, the
 * GLU and the shaders through getInstance.
 */
package opengl;

import com.jogamp.opengl.util.FPSAnimator;

import interfaces.OpenGLDrawable;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;

import model.MyShaderProgram;

import scene.Camera;
import scene.CameraLookat;
import scene.EntityModel;
import scene.Scene;

public class Renderer implements GLEventListener {

	public enum RENDER_LAYER {
		DEPTH,
		NORMAL,
		COLOR,
		SSAO,
		
	}
	
	/**
	 * Number of blank shaders that CreateShaders adds to the list.
	 */
	public int MAX_SHADERS=24;
	
	/**
	 * Holds either a Camera or a CameraLookat; display compares exact classes, so a subclass or
	 * any other type gets no push.
	 */
	private Object camera=null;
	
	/**
	 * Time handed to the camera and the drawn object each frame, set through setSceneTime.
	 */
	float scenetime;

	private int x = 0;
	private int y = 0;
	private int width;
	private int height;
	public GLAutoDrawable gLAutoDrawable;
	private GLU glu = new GLU();

	FPSAnimator animator;

	private boolean useShaders=true;
	
	public int MAX_RENDER_TEXTURES=5;

	/**
	 * Sized from MAX_RENDER_TEXTURES when the object is built and at dispose, so changing that
	 * field in between does not resize the array.
	 */
	public RenderTexture renderTextures[] = new RenderTexture[MAX_RENDER_TEXTURES];
	/**
	 * Named textures allocated next to renderTextures in reshape with the same rectangle; null
	 * until the first reshape and again after dispose.
	 */
	public RenderTexture normalBuffer;
	public RenderTexture depthBuffer;
	public RenderTexture colorBuffer;
	public RenderTexture ssaoBuffer;

	
	
	public RenderTexture currentTexture;
	public RenderTexture tempTexture;
	
	private ArrayList<MyShaderProgram> shaders=new ArrayList();
	private MyShaderProgram AO_Shader;
	private MyShaderProgram AO_blur; 
	private MyShaderProgram AO_normal; 
	private MyShaderProgram AO_depth; 
	private MyShaderProgram AO_mix; 
	private MyShaderProgram DOF_blur; 
	
	public MyShaderProgram getDOF_blur() {
		return DOF_blur;
	}

	public MyShaderProgram currentShader=null;
	
	private MyShaderProgram Effect_blur=null;
	public RENDER_LAYER renderLayer;
	
	public MyShaderProgram getEffect_blur() {
		return Effect_blur;
	}

	private boolean builtinShadersCompiled=false;

	public MyShaderProgram getAO_Shader() {
		return AO_Shader;
	}

	public MyShaderProgram getAO_blur() {
		return AO_blur;
	}

	public MyShaderProgram getAO_normal() {
		return AO_normal;
	}

	public MyShaderProgram getAO_depth() {
		return AO_depth;
	}

	public MyShaderProgram getAO_mix() {
		return AO_mix;
	}

	
	
	public boolean isUseShaders() {
		return useShaders;
	}

	public void setUseShaders(boolean useShaders) {
		this.useShaders = useShaders;
	}

	/**
	 * Makes the drawable's context current first so the compiles run against it; the seven
	 * built-in programs must already exist, which CreateShaders ensures before calling this.
	 */
	public void CompileBuiltinShaders() {

		
		gLAutoDrawable.getGL().getContext().makeCurrent();

		AO_Shader.compile();
		AO_blur.compile();
		AO_normal.compile();
		AO_depth.compile();
		AO_mix.compile();
		
		Effect_blur.compile();
		DOF_blur.compile();
	}

	public void CreateShaders() {
		gLAutoDrawable.getContext().makeCurrent();
		// The blank shaders are stacked 40 units apart at x 200, so #3 sits at (200, 120).
		for (int i=0;i<MAX_SHADERS;i++) {
			MyShaderProgram msp=new MyShaderProgram();
			msp.setName("Blank shader #"+i);
			msp.setPosition(new Point2D.Double(200,i*40));
			shaders.add(msp);
		}
		AO_Shader=new MyShaderProgram("shaders/ao.vert","shaders/ao.frag");
		AO_blur=new MyShaderProgram("shaders/ao_blur.vert","shaders/ao_blur.frag");
		AO_normal=new MyShaderProgram("shaders/ao_normal.vert","shaders/ao_normal.frag");
		AO_depth=new MyShaderProgram("shaders/ao_depth.vert","shaders/ao_depth.frag");
		AO_mix=new MyShaderProgram("shaders/ao_mix.vert","shaders/ao_mix.frag");
		
		DOF_blur=new MyShaderProgram("shaders/blur.vert","shaders/dofBlur.frag");
		
		Effect_blur=new MyShaderProgram("shaders/blur.vert","shaders/blur.frag");

		CompileBuiltinShaders(); // compile shaders used by the renderer
	}

	public ArrayList<MyShaderProgram> getShaders() {
		return shaders;
	}

	public void setShaders(ArrayList<MyShaderProgram> shaders) {
		this.shaders = shaders;
	}

	public GLU getGlu() {
		return glu;
	}

	public GL2 getGL2() {
		// Reads gLAutoDrawable, so a call before init or reshape has set it throws
		// NullPointerException.
		return gLAutoDrawable.getGL().getGL2();
	}

	private static Renderer instance = null;

	OpenGLDrawable GLobjectToDraw;

	public static Renderer getInstance() {

		// Created lazily on the first call.
		if (instance == null) {
			instance = new Renderer();
		}
		return instance;
	}

	public OpenGLDrawable getGLobjectToDraw() {
		return GLobjectToDraw;
	}

	public void setGLobjectToDraw(OpenGLDrawable gLobjectToDraw) {
		GLobjectToDraw = gLobjectToDraw;
		// Redraws at once so the new object shows without waiting for the animator; any exception,
		// such as the one thrown before init has set the drawable, is swallowed.
		try {
			display(gLAutoDrawable);
		} catch (Exception e) {
		}

	}

	public void clear() {

		final GL2 gl = gLAutoDrawable.getGL().getGL2();

		gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
	}

	@Override
	public void display(GLAutoDrawable drawable) {

		final GL2 gl = drawable.getGL().getGL2();

		gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);

		gl.glLoadIdentity();

		gl.glUseProgram(0);
		gl.glColor4f(1, 1, 1, 1);
		
		// Lighting is switched off for everything except an exact EntityModel; an EntityModel
		// leaves the current lighting state as it is.
		if (GLobjectToDraw != null &&GLobjectToDraw.getClass()!=EntityModel.class) {
			gl.glDisable(GL2.GL_LIGHTING);
		}

		// setup camera; the object drawn may change the camera, so the pushed one is popped
		Object pushedCamera = camera;
		if (camera!=null) {
			
			if (camera.getClass().equals(Camera.class)) {
				((Camera)camera).Push(gl, scenetime);
				
			}
			if (camera.getClass().equals(CameraLookat.class)) {
				((CameraLookat)camera).Push(gl, scenetime);
			}
		}
		
		
		// enable lights

		if (GLobjectToDraw != null && GLobjectToDraw.getClass().equals(Scene.class)) {
			((Scene)GLobjectToDraw).enableLights(gl, scenetime);
		}
		
		// render scene

		if (GLobjectToDraw != null) {
			// Drawn between the camera's push and pop, so its matrices build on the camera's
			// modelview.
			GLobjectToDraw.glDraw(gl, scenetime);
		}

		// pop camera

		if (pushedCamera!=null) {
			// The pop must match the class that was pushed: Camera removes three matrices,
			// CameraLookat one.
			if (pushedCamera.getClass().equals(Camera.class)) {
				((Camera)pushedCamera).Pop(gl);
			}
			if (pushedCamera.getClass().equals(CameraLookat.class)) {
				((CameraLookat)pushedCamera).Pop(gl);
			}
		}

		// disable lights

		if (GLobjectToDraw != null&&GLobjectToDraw.getClass().equals(Scene.class)) {
			((Scene)GLobjectToDraw).disableLights(gl);
		}
		
		gl.glFlush();

	}

	public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
		System.out.println("displayChanged called");

	}

	@Override
	public void init(GLAutoDrawable drawable) {
		System.out.println("init() called");

		final GL2 gl = drawable.getGL().getGL2();

		gl.glClearColor(0, 0, 0, 0);

		// Surface size recorded here; reshape later overwrites it with the size from its own
		// callback.
		width = drawable.getSurfaceWidth();
		height = drawable.getSurfaceHeight();

		gLAutoDrawable = drawable;
		
		// Must come after gLAutoDrawable is assigned, since CreateShaders makes that drawable's
		// context current.
		CreateShaders();

		// Starts 60 fps redraws from init. dispose stops them, and a later init starts them again.
		animator=new FPSAnimator(drawable, 60);
		animator.start();
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {

		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		gLAutoDrawable = drawable;

		System.out.println("reshape() called: x = " + x + ", y = " + y
				+ ", width = " + width + ", height = " + height);

		final GL2 gl = drawable.getGL().getGL2();

		// The clamp changes only the local parameter used in the 16:9 math below; the field
		// already holds the value as passed.
		if (height <= 0) { // keep the height positive

			height = 1;
		}

		int w = width;
		int h = height;

		// fit a 16:9 area centered in the drawable
		if (width > height * 16 / 9) {
			// Wider than 16:9, so the width is cut: a 1920x1000 drawable gives w = 1000*16/9 =
			// 1777 and xx = 71.
			w = h * 16 / 9;
		} else {
			// Otherwise the height is cut: 1280x1024 gives h = 1280*9/16 = 720 and yy = 152.
			h = w * 9 / 16;
		}

		int xx = (width - w) / 2;
		int yy = (height - h) / 2;

		// Every reshape allocates new textures at the new viewport size in the same objects, which
		// delete their old textures.
		for (int i = 0; i < MAX_RENDER_TEXTURES; i++) {
			
			if (renderTextures[i] == null) renderTextures[i] = new RenderTexture();
			// Every texture takes the viewport's corner and size, so renderToTexture copies
			// exactly the centered 16:9 area.
			renderTextures[i].allocate(xx, yy, w, h);
			
		}

		if (normalBuffer == null) normalBuffer = new RenderTexture();
		normalBuffer.allocate(xx, yy, w, h);

		if (depthBuffer == null) depthBuffer = new RenderTexture();
		depthBuffer.allocate(xx, yy, w, h);

		if (colorBuffer == null) colorBuffer = new RenderTexture();
		colorBuffer.allocate(xx, yy, w, h);
		
		if (ssaoBuffer == null) ssaoBuffer = new RenderTexture();
		ssaoBuffer.allocate(xx, yy, w, h);
		
		if (currentTexture == null) currentTexture = new RenderTexture();
		currentTexture.allocate(xx, yy, w, h);
		
		if (tempTexture == null) tempTexture = new RenderTexture();
		tempTexture.allocate(xx, yy, w, h);

		gl.glViewport(xx, yy, w, h);

	}

	@Override
	public void dispose(GLAutoDrawable drawable) {
		System.out.println("dispose() called");
		if (animator != null) {
			// Stopping the animator and removing the drawable end the redraws for this context;
			// init builds a fresh animator.
			animator.stop();
			animator.remove(drawable);
		}
		// The render textures went with the context, so the next reshape makes new ones.
		renderTextures = new RenderTexture[MAX_RENDER_TEXTURES];
		normalBuffer = depthBuffer = colorBuffer = ssaoBuffer = currentTexture = tempTexture = null;
	}

	public void setSceneTime(float scenetime) {
		this.scenetime=scenetime;
		
	}

	public void setCamera(Object  selectedCamera) {
		// Takes effect on the next display call.
		this.camera =  selectedCamera;
		
	}

}
