/*
 * Renders a chosen project scene through a camera and can post-process it with screen-space
 * ambient occlusion. glDraw maps the timeline position onto a 0 to 500 progress, reads a scene
 * time from the cameraTime curve, and pushes the camera. It then runs the toggled passes: color,
 * normal and depth each redraw the scene into a Renderer buffer, and the SSAO pass combines those
 * buffers, blurs the result twice and mixes it over the color buffer. When SSAO is off, the first
 * enabled buffer among normal, depth and color is shown directly. The passes share state through
 * the Renderer singleton: its buffers, currentShader, renderLayer and shader use flag.
 */
package timeline;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

import model.MyShaderProgram;
import model.Project;

import opengl.Renderer;

import scene.Camera;
import scene.CameraLookat;
import scene.Entity;
import scene.Scene;

import variables.CameraID;
import variables.MyLine;
import variables.SceneID;
import variables.Toggle;
import variables.Variable;

public class TimeEntitiyScene extends TimeEntity {

	/**
	 * If this ID matches no scene, glDraw uses the project's first scene and writes that scene's
	 * ID back here.
	 */
	private SceneID sceneID = new SceneID();
	/**
	 * If this ID matches no entity, glDraw uses the scene's camera 0.
	 */
	private CameraID cameraID = new CameraID();
	private MyLine cameraTime = new MyLine("Cam Time", 0, 1);
	//SSAO
	private Toggle depthToggle = new Toggle("Depth pass");
	private Toggle normalToggle = new Toggle("Normal pass");
	private Toggle colorToggle = new Toggle("Color(OGL) pass");
	private Toggle ssaoToggle = new Toggle("SSAO pass");
	private MyLine ao_darken = new MyLine("AO.darken" ,1, 3);
	
	private MyLine ao_min_depth = new MyLine("AO.min.depth" , 0.26, 5);
	private MyLine ao_depth_mult = new MyLine("AO.depth.multiplier" , 62, 110);
	private MyLine ao_min_normal = new MyLine("AO.min.normal" , 0.25, 0.7);
	private MyLine ao_s = new MyLine("AO.direction" , 0.12, 1.0);
	private MyLine ao_rad = new MyLine("AO.ray length" , 0.014, 0.1);
	
	private MyLine ao_blur_strength = new MyLine("AO.blur strength" , 0.025, 0.1);
	private MyLine ao_blur_min_normal = new MyLine("AO.blur.min.normal" , 0.1, 2);
	
	public TimeEntitiyScene(){
		name = "Scene";
		cameraTime.points.add(new Point2D.Double(500 , 0));
		// setLocation moves whatever point is first in the list, which is the point just added
		// only when the list started empty.
		cameraTime.points.get(0).setLocation(0, 250);
	}
	
	/**
	 * Draws a quad covering clip space from -1 to 1, with texture coordinates 0 to 1, so the bound
	 * texture fills the screen. Both matrices are pushed as identity and popped again, so the
	 * caller's transforms survive, and the matrix mode is left at MODELVIEW.
	 */
	private void screenQuad(GL2 gl)
	{
		
		// 2D TEXTURE MODE
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glColor4d(1, 1, 1, 1);
		
		// MAKE QUAD
		gl.glLoadIdentity();
		gl.glBegin(GL2.GL_QUADS);
		{
			gl.glTexCoord2f(0.0f, 0); 		gl.glVertex3d(-1.0, -1.0, 0);
			gl.glTexCoord2f(0.0f, 1.0f); 	gl.glVertex3d(-1.0, 1.0, 0);
			gl.glTexCoord2f(1.0f, 1.0f); 	gl.glVertex3d(1.0, 1.0, 0);
			gl.glTexCoord2f(1.0f, 0.0f); 	gl.glVertex3d(1.0, -1.0, 0);
		}
		gl.glEnd();
		
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
	}
	
	@Override
	public void glDraw(GL2 gl, float poz) {
		
		gl.glEnable(GL2.GL_NORMALIZE);
		// The glPopAttrib near the end undoes every enable and disable made in this method.
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glActiveTexture(GL.GL_TEXTURE0);
		
		
		Scene scene = Project.getInstance().getSceneByID(sceneID.ID);

				// With startTime 10, endTime 20 and poz 15, progress is 500*5/10 = 250.
				float progress = (float)((500 * (poz - startTime) / (endTime - startTime)));
				Renderer.getInstance().setCamera(null);
				Renderer.getInstance().currentShader = null;
				
				// GET PRECISE CAMERA TRANSFORMATION
				float sceneTime = (float)Math.abs(-cameraTime.getScaledValue(progress));
				if (sceneTime>1){sceneTime = 1;}
				sceneTime*=500;
				// From here on poz holds progress, so the AO curves below are sampled on the 0 to
				// 500 scale.
				poz = progress;
				// CAMERA TRANSFORMATION
				gl.glLoadIdentity();
				// The fallback only records the first scene. Nothing is drawn this frame, and
				// nothing at all while the project has no scenes.
				if (scene == null) {
					if (Project.getInstance().getScenes().size() > 0) {
						scene = Project.getInstance().getScenes().get(0);
						sceneID.ID = scene.getId();
					}
				} else {
					// ------ RENDER SCENE -------
					// TRANSFORM CAMERA
					Entity cam = scene.getEntityByID(cameraID.ID);
					if (cam == null) {cam = scene.getCamera(0);}
					if (cam != null) {
						// The check compares the exact class, so an entity of any other class,
						// even a subclass, is neither pushed here nor popped at the end.
						if(cam.getClass() == Camera.class){((Camera)cam).Push(gl, sceneTime);}
						if (cam.getClass() == CameraLookat.class){((CameraLookat)cam).Push(gl,sceneTime);}
					}
					
					

						// Lights are on only for the color pass and are switched off again after
						// it.
						scene.enableLights(gl, sceneTime);
						MyShaderProgram sceneShader = null;
						
						Renderer.getInstance().setUseShaders(true);
						
						//COLOR PASS
						Renderer.getInstance().renderLayer = Renderer.RENDER_LAYER.COLOR;
						if (colorToggle.getBool()) 
						{
							sceneShader = null;
							scene.glDraw(gl, sceneTime);
							Renderer.getInstance().colorBuffer.renderToTexture();
						}
						Renderer.getInstance().setUseShaders(false);
						gl.glDisable(GL2.GL_LIGHTING);
						gl.glDisable(GL2.GL_BLEND);
						gl.glEnable(GL2.GL_TEXTURE_2D);
						gl.glDisable(GL2.GL_DEPTH_TEST);
						scene.disableLights(gl);
						gl.glColor4f(1,1,1, 1);
						//NORMAL PASS
						if (normalToggle.getBool()) 
						{
							// The normal and depth passes each clear the buffers, bind their AO
							// shader, redraw the scene at the same sceneTime and store the result
							// in their own buffer. currentShader and renderLayer record which pass
							// is running.
							Renderer.getInstance().currentShader = Renderer.getInstance().getAO_normal();
							Renderer.getInstance().renderLayer = Renderer.RENDER_LAYER.NORMAL;
							gl.glClear(GL.GL_COLOR_BUFFER_BIT);
							gl.glClear(GL2.GL_DEPTH_BUFFER_BIT);
							sceneShader = Renderer.getInstance().getAO_normal();
							sceneShader.bind(true);							
							scene.glDraw(gl, sceneTime);
							sceneShader.bind(false);
							Renderer.getInstance().normalBuffer.renderToTexture();
						}
						

						gl.glClear(GL.GL_COLOR_BUFFER_BIT);
						gl.glDisable(GL2.GL_LIGHTING);
						gl.glDisable(GL2.GL_BLEND);
						gl.glEnable(GL2.GL_TEXTURE_2D);
						gl.glDisable(GL2.GL_DEPTH_TEST);
						gl.glColor4f(1,1,1, 1);
						gl.glActiveTexture(GL.GL_TEXTURE0);
						//DEPTH PASS
						if (depthToggle.getBool()) 
						{							
							Renderer.getInstance().currentShader = Renderer.getInstance().getAO_depth();
							Renderer.getInstance().renderLayer = Renderer.RENDER_LAYER.DEPTH;
							gl.glClear(GL.GL_COLOR_BUFFER_BIT);
							gl.glClear(GL2.GL_DEPTH_BUFFER_BIT);
							sceneShader = Renderer.getInstance().getAO_depth();
							sceneShader.bind(true);							
							scene.glDraw(gl, sceneTime);
							sceneShader.bind(false);
							Renderer.getInstance().depthBuffer.renderToTexture();
						}					

						gl.glClear(GL.GL_COLOR_BUFFER_BIT);
						gl.glClear(GL2.GL_DEPTH_BUFFER_BIT);
						gl.glClear(GL.GL_COLOR_BUFFER_BIT);
						gl.glDisable(GL2.GL_LIGHTING);
						gl.glDisable(GL2.GL_BLEND);
						gl.glEnable(GL2.GL_TEXTURE_2D);
						gl.glDisable(GL2.GL_DEPTH_TEST);
						
						//AO PASS
						if (ssaoToggle.getBool()){
							Renderer.getInstance().renderLayer = Renderer.RENDER_LAYER.SSAO;
							Renderer.getInstance().currentShader = Renderer.getInstance().getAO_Shader();
							sceneShader = Renderer.getInstance().getAO_Shader();
							sceneShader.bind(true);	
							// Each uniform is looked up by name on every frame. The curve values
							// are negated before upload, and "amount" is fixed at 1.
							int uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "s");
							gl.glUniform1f(uloc, (float) -ao_s.getScaledValue(poz));
							uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "rad");
							gl.glUniform1f(uloc, (float) -ao_rad.getScaledValue(poz));
							uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "min_normaldist");
							gl.glUniform1f(uloc, (float) -ao_min_normal.getScaledValue(poz));
							uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "min_depthdist");
							gl.glUniform1f(uloc, (float) -ao_min_depth.getScaledValue(poz));
							uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "depth_mult");
							gl.glUniform1f(uloc, (float) -ao_depth_mult.getScaledValue(poz));
							
							uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "amount");
							gl.glUniform1f(uloc, 1f);
						
							
							// Units 0, 1 and 2 hold the depth, normal and color buffers, and each
							// sampler uniform is set to the matching unit index. A buffer whose
							// pass is toggled off is not rewritten this frame.
							gl.glActiveTexture(GL.GL_TEXTURE0);
							Renderer.getInstance().depthBuffer.bind();
							uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "depthpacked");
							gl.glUniform1i(uloc, 0);
							
							gl.glActiveTexture(GL.GL_TEXTURE1);
							Renderer.getInstance().normalBuffer.bind();
							uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "normal");
							gl.glUniform1i(uloc, 1);
							
							gl.glActiveTexture(GL.GL_TEXTURE2);
							Renderer.getInstance().colorBuffer.bind();
							uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "colorMap");
							gl.glUniform1i(uloc, 2);
							
							// The raw AO result is stored in ssaoBuffer.
							screenQuad(gl);
							sceneShader.bind(false);
							gl.glActiveTexture(GL.GL_TEXTURE0);
							Renderer.getInstance().ssaoBuffer.renderToTexture();
							
							// This runs two blur passes with direction 0 and then 1. Each reads
							// ssaoBuffer on unit 2 and writes back into it, so the second pass
							// blurs the output of the first.
							for (int i = 0; i < 2; i++)
							{
								sceneShader = Renderer.getInstance().getAO_blur();
								sceneShader.bind(true);	
								uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "strength");
								gl.glUniform1f(uloc, (float) -ao_blur_strength.getScaledValue(poz));
								uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "blur_min_normal");
								gl.glUniform1f(uloc, (float) -ao_blur_min_normal.getScaledValue(poz));
								uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "direction");
								gl.glUniform1i(uloc, i);
								gl.glActiveTexture(GL.GL_TEXTURE0);
								Renderer.getInstance().depthBuffer.bind();
								uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "depthpacked");
								gl.glUniform1i(uloc, 0);
								
								gl.glActiveTexture(GL.GL_TEXTURE1);
								Renderer.getInstance().normalBuffer.bind();
								uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "normal");
								gl.glUniform1i(uloc, 1);
								
								gl.glActiveTexture(GL.GL_TEXTURE2);
								Renderer.getInstance().ssaoBuffer.bind();
								uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "ao_tex");
								gl.glUniform1i(uloc, 2);
								
								screenQuad(gl);
								sceneShader.bind(false);
								gl.glActiveTexture(GL.GL_TEXTURE0);
								Renderer.getInstance().ssaoBuffer.renderToTexture();
							}
							
							// The mix pass darkens colorBuffer by ssaoBuffer. Its result is left
							// in the framebuffer rather than stored in a buffer.
							sceneShader = Renderer.getInstance().getAO_mix();
							sceneShader.bind(true);	
							uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "amount");
							gl.glUniform1f(uloc, (float) -ao_darken.getScaledValue(poz));
							gl.glActiveTexture(GL.GL_TEXTURE0);
							Renderer.getInstance().ssaoBuffer.bind();
							uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "ssaoMap");
							gl.glUniform1i(uloc, 0);
							
							gl.glActiveTexture(GL.GL_TEXTURE1);
							Renderer.getInstance().colorBuffer.bind();
							uloc = gl.glGetUniformLocation(sceneShader.getProgramID(), "colorMap");
							gl.glUniform1i(uloc, 1);
							
							screenQuad(gl);
							sceneShader.bind(false);
							gl.glActiveTexture(GL.GL_TEXTURE0);
						
						}
						//DRAW IT
						gl.glUseProgram(0);
						// With SSAO off, one buffer is shown in priority order: normal, then
						// depth, then color. With SSAO on, none of these blocks run.
						if(!ssaoToggle.getBool() && normalToggle.getBool())
						{
							Renderer.getInstance().normalBuffer.bind();
							screenQuad(gl);
						}
						if(!ssaoToggle.getBool() && !normalToggle.getBool() && depthToggle.getBool())
						{
							Renderer.getInstance().depthBuffer.bind();
							screenQuad(gl);
						}
						if(!ssaoToggle.getBool() && !normalToggle.getBool() && !depthToggle.getBool() && colorToggle.getBool())
						{
							Renderer.getInstance().colorBuffer.bind();
							screenQuad(gl);
						}
						
						//END PASS
						if (cam != null) {
							if (cam.getClass() == Camera.class) {
								((Camera) cam).Pop(gl);
							}
							if (cam.getClass() == CameraLookat.class) {
								((CameraLookat) cam).Pop(gl);
							}
						}
						
				}
				// Pairs with the glPushAttrib at the top of the method.
				gl.glPopAttrib();

				// END ENTITY RENDER
					Renderer.getInstance().setUseShaders(true);
	}
	public SceneID getSceneID() {
		return sceneID;
	}
	public void setSceneID(SceneID sceneID) {
		// Setting the scene also renames the entity to "Scene " followed by the ID.
		this.name = "Scene " + sceneID.ID;
		this.sceneID = sceneID;
	}
	public CameraID getCameraID() {
		return cameraID;
	}
	public void setCameraID(CameraID cameraID) {
		this.cameraID = cameraID;
	}

	
	
	@Override
	public ArrayList<Variable> getAttributes() {
		// A new list is built on each call, so adding or removing entries does not touch this
		// entity's fields.
		ArrayList<Variable> var = new ArrayList<Variable>();
		var.add(sceneID);
		var.add(cameraID);
		var.add(cameraTime);
		//SSAO
		var.add(colorToggle);
		var.add(depthToggle);
		var.add(normalToggle);
		var.add(ssaoToggle);
		var.add(ao_darken);
		var.add(ao_min_normal);
		var.add(ao_min_depth);
		var.add(ao_depth_mult);
		var.add(ao_s);
		var.add(ao_rad);
		var.add(ao_blur_min_normal);
		var.add(ao_blur_strength);
		return var;
	}
	
}
