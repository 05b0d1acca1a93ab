/*
 * Keeps a scene's entities in one list and drives their OpenGL drawing and lighting. New scenes
 * start with a model, a camera and a light. glDraw draws every entity except lights, cameras and
 * entities listed in a Group, which draws its members itself. enableLights and disableLights map
 * the scene's Light entities onto the eight fixed-function light slots, and the getters look
 * entities up by exact class and index or by id.
 */
package scene;

import interfaces.OpenGLDrawable;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;

import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;

import opengl.Renderer;

import util.newId;

public class Scene implements OpenGLDrawable, Serializable {

	private static final long serialVersionUID = -1886502741530317686L;
	private String name;
	public ArrayList<Entity> entities = new ArrayList<Entity>();
	/**
	 * Transient, so it is null after deserialization; glDraw fetches it again from the renderer.
	 */
	transient GLU glu = null;
	/**
	 * Set by enableLights to the number of slots it filled.
	 */
	private int numberLight = 0;
	private int id;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;

	}
	
	public String toString() {
		return name;
	}

	/**
	 * Seeds the scene with one model, one camera and one light, placed 40 apart along y.
	 */
	public Scene() {
		
		id = newId.getNextId();
		
		EntityModel em = new EntityModel();
		em.setPosition(new Point2D.Double(40,40));
		Camera cam = new Camera();
		cam.setPosition(new Point2D.Double(40,80));
		Light light = new Light();
		light.setPosition(new Point2D.Double(40,120));
		entities.add(em);
		entities.add(cam);
		entities.add(light);

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the i-th entity whose class is exactly Light, counting only lights, or null when
	 * there are i or fewer; subclasses do not match.
	 */
	public Light getLight(int i){
		int j = 0;
		for (Entity e : entities){
			if(e.getClass().equals(Light.class)){
				if (i==j){
					return (Light)e;
				}else{
					j=j+1;
				}
			}
		}
		return null;
	}

	@Override
	public void glDraw(GL2 gl, float poz) {
		
		if(glu == null){
			glu = Renderer.getInstance().getGlu();
		}
		
		glDrawNoShadow(gl,poz);



	}
	
	

	
	/**
	 * Assigns slots in list order starting at 0; the break after the eighth light keeps
	 * numberLight within 0–7.
	 */
	public void enableLights(GL2 gl, float poz){
		numberLight = 0;
		for(Entity entity : entities){
			if(entity.getClass().equals(Light.class)){
				((Light) entity).glLight(gl, poz, numberLight);
				numberLight++;
			}
			if(numberLight>7){
				break;
			}

		}
		
		
	}
	
	/**
	 * Switches off all eight slots, however many lights enableLights actually set.
	 */
	public void disableLights(GL2 gl){
		for(int i=0;i<8;i++){
			int light = 0;
			switch (i) {
				case 0:
					light = GL2.GL_LIGHT0;
					break;
				case 1:
					light = GL2.GL_LIGHT1;
					break;
				case 2:
					light = GL2.GL_LIGHT2;
					break;
				case 3:
					light = GL2.GL_LIGHT3;
					break;
				case 4:
					light = GL2.GL_LIGHT4;
					break;
				case 5:
					light = GL2.GL_LIGHT5;
					break;
				case 6:
					light = GL2.GL_LIGHT6;
					break;
				case 7:
					light = GL2.GL_LIGHT7;
				break;
				
			default:
				break;
			}			
				gl.glDisable(light);
		}
		
	}
	
public void glDrawNoShadow(GL2 gl, float poz){
		
		
	    // Ids of all grouped entities; the second loop uses it to skip them.
	    ArrayList<Integer> notdraw = new ArrayList<Integer>();
	    
	    // entities belonging to a group are drawn by the group itself
	    for(Entity entity : entities){
	    	if (entity.getClass().equals(Group.class)) {
	    		for(Integer i : ((Group) entity).entities){
	    			notdraw.add(i);
	    		}
	    	}
	    }
	    
		gl.glPushMatrix();
		
		// lights and cameras are not drawn
		for (Entity entity : entities) {
			// Lights and cameras are matched by exact class and skipped, as are ids found in
			// notdraw.
			if (entity.getClass().equals(Light.class)) {
			} else if (entity.getClass().equals(Camera.class)) {
			}else  if ( ! notdraw.contains(entity.getId())){
				entity.glDraw(gl,poz);
			}
		}
		
		gl.glPopMatrix();
		

		
	}
	
	/**
	 * Same counting rule as getLight, applied to exact Camera instances.
	 */
	public Camera getCamera(int i){
		int u = 0;
		for (Entity e : entities){
			if(e.getClass().equals(Camera.class)){
				if (u==i){
					return (Camera)e;
				}else{
					u=u+1;
				}
			}
		}
		return null;
	}

	@Override
	public void glDraw(GL2 gl) {
		
	}
	
	/**
	 * Linear scan that returns the first entity with the id, or null; if ids repeat, the earlier
	 * entity wins.
	 */
	public Entity getEntityByID(int id){
		for(Entity e: entities){
			if(e.getId() == id){
				return e;
			}
		}
		return null;
	}

}
