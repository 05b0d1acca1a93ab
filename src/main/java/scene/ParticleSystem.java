/*
 * Runs a CPU-side point-sprite particle system that is advanced and drawn in immediate mode once
 * per glDraw(gl, poz) call. Particle state lives in parallel arrays indexed by particle number,
 * and they are reallocated whenever the editable particle count changes. Each draw applies blend,
 * lighting and depth settings and optionally binds a per-entity shader through doShaderStuff and
 * setUniforms. It then moves each live particle by a sine wave plus gravity and respawns dead ones
 * inside the emitter box. The editable parameters are MyLine, Toggle and other Variable objects,
 * sampled at poz and mostly negated.
 */
package scene;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import javax.media.opengl.GL2;

import model.MyShaderProgram;
import model.Resources;

import obj3d.ObjModel;
import obj3d.Point3D;

import opengl.Renderer;

import util.newId;

import variables.BlendType;
import variables.MyInteger;
import variables.MyLine;
import variables.MyShaderVariable;
import variables.TextureID;
import variables.Toggle;
import variables.Uniform;
import variables.Variable;

public class ParticleSystem implements Entity {
	private static final long serialVersionUID = 8243984656121185381L;
	private String name = "Paricle System";
	/**
	 * Particle count read at every draw; changing it resizes all the per-particle arrays.
	 */
	public MyInteger numParticled = new MyInteger("NO of paricles: ", 16000);
	public Point2D position = new Point2D.Double(100, 100);

	public MyLine pSize = new MyLine("Particle size", 8, 64);
	public MyLine scale = new MyLine("Scale", 0.3, 10);
	public MyLine x = new MyLine("emitter X", 0, 10);
	public MyLine y = new MyLine("emitter Y", 0, 10);
	public MyLine z = new MyLine("emitter Z", 0, 10);
	public MyLine xeS = new MyLine("emit.scale.X", 1, 10);
	public MyLine yeS = new MyLine("emit.scale.Y", 1, 10);
	public MyLine zeS = new MyLine("emit.scale.Z", 1, 10);
	public MyLine gravX = new MyLine("gravity.X", 0, 0.1);
	public MyLine gravY = new MyLine("gravity.Y", 0.01, 0.1);
	public MyLine gravZ = new MyLine("gravity.Z", 0, 0.1);
	public MyLine speed = new MyLine("speed", 0.05, 0.2);
	public MyLine life = new MyLine("particle life", 10, 50);
	public MyLine waveAmp = new MyLine("wave amlpitude", 1, 10);
	public MyLine waveFreq = new MyLine("wave frequency", 1, 10);
	public MyLine r = new MyLine("Red", 0.8, 1);
	public MyLine g = new MyLine("Green", 0.8, 1);
	public MyLine b = new MyLine("Blue", 0.8, 1);
	public MyLine rAdd = new MyLine("Red add", 0, 0.1);
	public MyLine gAdd = new MyLine("Green add", 0, 0.1);
	public MyLine bAdd = new MyLine("Blue add", 0, 0.1);
	/**
	 * Alpha is shared by every particle and negated like the other sampled values.
	 */
	public MyLine alpha = new MyLine("Alpha", 1);
	public TextureID textureID = new TextureID();
	public BlendType srcBlendType = new BlendType("Src. blend");
	public BlendType dstBlendType = new BlendType("Dst. blend");
	public Toggle lighting = new Toggle("Lighting");
	public Toggle depthTest = new Toggle("Depth test");
	public MyShaderVariable shader = new MyShaderVariable();
	/**
	 * Cached from shader.getShaderprogram() in doShaderStuff and used again after drawing to
	 * unbind it.
	 */
	private MyShaderProgram shaderprogram = null;
	public Toggle SSAOdepthFromShader = new Toggle("SSAO depth from shader");
	public Toggle SSAOnormalFromShader = new Toggle("SSAO normal from shader");

	/**
	 * NUM_PARTS is the current array length and NUM_PARTS_PREV is the length at the last draw;
	 * when they differ, glDraw reallocates the arrays.
	 */
	private int NUM_PARTS = 32768;
	private int NUM_PARTS_PREV = 32768;
	private float xp[] = new float[NUM_PARTS];
	private float yp[] = new float[NUM_PARTS];
	private float zp[] = new float[NUM_PARTS];
	private float rcol[] = new float[NUM_PARTS];
	private float gcol[] = new float[NUM_PARTS];
	private float bcol[] = new float[NUM_PARTS];
	private float lifep[] = new float[NUM_PARTS];
	/**
	 * Phase accumulator advanced by the negated speed on every draw; it drives both the global
	 * drift m and the per-particle wave phase.
	 */
	private float ms = 0;
	Calendar cal = Calendar.getInstance();
	private float lastMS = cal.getTimeInMillis();
	Random rand = new Random();
	private int id;
	
	/**
	 * Zero life marks every particle as dead, so the first draw respawns them all instead of
	 * drawing them.
	 */
	public ParticleSystem() {
		id = newId.getNextId();
		for (int i = 0; i < NUM_PARTS; i++) {
			lifep[i] = 0.0f;
		}
	}

	/**
	 * Returns the editable parameters in display order; the two SSAO toggles are not in this list.
	 */
	public ArrayList<Variable> GetVariables() {
		ArrayList<Variable> var = new ArrayList<Variable>();
		var.add(numParticled);
		var.add(pSize);
		var.add(scale);

		var.add(x);
		var.add(y);
		var.add(z);
		var.add(xeS);
		var.add(yeS);
		var.add(zeS);
		var.add(gravX);
		var.add(gravY);
		var.add(gravZ);
		var.add(speed);
		var.add(life);
		var.add(waveAmp);
		var.add(waveFreq);
		var.add(r);
		var.add(g);
		var.add(b);
		var.add(rAdd);
		var.add(gAdd);
		var.add(bAdd);
		var.add(alpha);
		var.add(textureID);
		var.add(srcBlendType);
		var.add(dstBlendType);
		var.add(lighting);
		var.add(depthTest);
		var.add(shader);

		return var;

	}
	public MyShaderVariable getShader(){
		return shader;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;

	}

	public Point2D getPosition() {
		return position;
	}

	public void setPosition(Point2D position) {
		this.position = position;
	}

	@Override
	public void glDraw(GL2 gl) {

	}
	
	/**
	 * Uploads every uniform of the attached shader variable to the bound program, each sampled at
	 * poz and negated. Each sampler2D uniform gets its own texture unit in the order it appears;
	 * for example, two samplers get units 0 and 1.
	 */
	private void setUniforms(GL2 gl, float poz, MyShaderProgram shaderprogram){
		int sampler2DNum = 0;
		for (Uniform uni : shader.getUniforms()) {
			if(uni.type.equals("float")){
				int uloc = gl.glGetUniformLocation(shaderprogram.getProgramID(),uni.name.trim());
				gl.glUniform1f(uloc, (float) -uni.line.getScaledValue(poz));

			}else if(uni.type.equals("int")){
				int uloc = gl.glGetUniformLocation(shaderprogram.getProgramID(), uni.name.trim());
				gl.glUniform1i(uloc, (int) -uni.line.getScaledValue(poz));

			}else if(uni.type.equals("sampler2D")){
				try{
					int uniformvalue = (int)-uni.line.getScaledValue(poz);
					gl.glActiveTexture(GL2.GL_TEXTURE0 + sampler2DNum);
					Resources.getInstance().bindNthTexture(uniformvalue);
					gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_S,
							GL2.GL_REPEAT);
					gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_T,
							GL2.GL_REPEAT);
					int uloc = gl.glGetUniformLocation(shaderprogram.getProgramID(), uni.name.trim());
					gl.glUniform1i(uloc, sampler2DNum);
				}catch(Exception e){
				}

				// Advances even after an exception, so the samplers that follow keep their own
				// units.
				sampler2DNum++;
			}else if(uni.type.equals("bool")){
				int uloc = gl.glGetUniformLocation(shaderprogram.getProgramID(), uni.name.trim());
				gl.glUniform1i(uloc, (int) -uni.line.getScaledValue(poz));
			}
						

		}	
		// Resets the active unit so later texture binds, such as the particle texture, go to unit
		// 0.
		gl.glActiveTexture(GL2.GL_TEXTURE0);
	}
	
	/**
	 * Picks the program for this draw. With shaders on and a shader attached, the particle shader
	 * is bound and its uniforms are set. With shaders off, the renderer's current shader is
	 * rebound, and in the DEPTH or NORMAL layer the particle shader can take over for that pass.
	 */
	private void doShaderStuff(GL2 gl, float poz){
		if(shader.getID() != 0 && Renderer.getInstance().isUseShaders()){
			shaderprogram = shader.getShaderprogram();
			
			//activate shader
			shaderprogram.bind(true);
			
			setUniforms(gl, poz, shaderprogram);
		}
		
		if(! Renderer.getInstance().isUseShaders()){
			Renderer.getInstance().currentShader.bind(true);
		}
		
		
		
		// Shaders off, shader attached and rendering a depth or normal pass: bind the particle
		// shader with its uniforms, then either flag which output it should produce or hand back
		// to the renderer's shader, depending on the SSAO toggle for that layer.
		if(shader.getID() != 0 && ! Renderer.getInstance().isUseShaders() &&
				Renderer.getInstance().currentShader != null	&&
				(Renderer.getInstance().renderLayer == Renderer.RENDER_LAYER.DEPTH || Renderer.getInstance().renderLayer == Renderer.RENDER_LAYER.NORMAL) ){
			
			shaderprogram = shader.getShaderprogram();
			
			//activate shader
			shaderprogram.bind(true);
			
			setUniforms(gl, poz, shaderprogram);
			
			// Normal pass with the normal toggle on: the shader draws only normals.
			if(Renderer.getInstance().renderLayer == Renderer.RENDER_LAYER.NORMAL && SSAOnormalFromShader.getBool()){
				int uloc = gl.glGetUniformLocation(shaderprogram.getProgramID(),"drawOnlyNormal");
				gl.glUniform1i(uloc, 1);
				uloc = gl.glGetUniformLocation(shaderprogram.getProgramID(),"drawOnlyDepth");
				gl.glUniform1i(uloc, 0);
			}
			// Toggle off: the renderer's current shader replaces the particle shader bound just
			// above.
			if(Renderer.getInstance().renderLayer == Renderer.RENDER_LAYER.NORMAL && ! SSAOnormalFromShader.getBool()){
				
				Renderer.getInstance().currentShader.bind(true);
			}
			
			if(Renderer.getInstance().renderLayer == Renderer.RENDER_LAYER.DEPTH && SSAOdepthFromShader.getBool()){
				int uloc = gl.glGetUniformLocation(shaderprogram.getProgramID(),"drawOnlyNormal");
				gl.glUniform1i(uloc, 0);
				uloc = gl.glGetUniformLocation(shaderprogram.getProgramID(),"drawOnlyDepth");
				gl.glUniform1i(uloc, 1);
			}
			if(Renderer.getInstance().renderLayer == Renderer.RENDER_LAYER.DEPTH && ! SSAOdepthFromShader.getBool()){
				Renderer.getInstance().currentShader.bind(true);
			}
		}
		
	}
	
	public void glDraw(GL2 gl, float poz) {
		
		gl.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_DIFFUSE);
		gl.glEnable(GL2.GL_COLOR_MATERIAL);
		
		// Reallocation leaves every life at zero, so on a count change all particles respawn on
		// this draw.
		NUM_PARTS = numParticled.getInteger();
		if (NUM_PARTS_PREV != NUM_PARTS) {
			xp = new float[NUM_PARTS];
			yp = new float[NUM_PARTS];
			zp = new float[NUM_PARTS];
			rcol = new float[NUM_PARTS];
			gcol = new float[NUM_PARTS];
			bcol = new float[NUM_PARTS];
			this.lifep = new float[NUM_PARTS];
		}
		NUM_PARTS_PREV = NUM_PARTS;

		// A missing or invalid texture ID throws, and the exception is swallowed, so drawing
		// continues with whatever texture is already bound.
		try {
			Resources.getInstance().getByID(textureID.ID).getTexture().bind(gl);
		} catch (Exception e) {
		}
		int srcblend = srcBlendType.getGLBlendtype();
		int dstblend = dstBlendType.getGLBlendtype();
		// getGLBlendtype returns -1 for either side to disable blending.
		if (srcblend == -1 || dstblend == -1) {
			gl.glDisable(GL2.GL_BLEND);
		} else {
			// GL_BLEND is only switched on when shaders are in use; the blend function itself is
			// always set.
			if(Renderer.getInstance().isUseShaders()){
				gl.glEnable(GL2.GL_BLEND);
			}
			gl.glBlendFunc(srcBlendType.getGLBlendtype(),
					dstBlendType.getGLBlendtype());
		}

		
		if (lighting.getBool()) {
			gl.glEnable(GL2.GL_LIGHTING);
		} else {
			gl.glDisable(GL2.GL_LIGHTING);
		}

		if (depthTest.getBool()) {
			gl.glEnable(GL2.GL_DEPTH_TEST);
		} else {
			gl.glDisable(GL2.GL_DEPTH_TEST);
		}

		gl.glEnable(GL2.GL_TEXTURE_2D);
		gl.glEnable(GL2.GL_POINT_SPRITE);
		// Coordinate replacement gives each point sprite full 0–1 texture coordinates; it is
		// turned off again after drawing.
		gl.glTexEnvi(GL2.GL_POINT_SPRITE, GL2.GL_COORD_REPLACE, GL2.GL_TRUE);

		ms = ms + (float) -speed.getScaledValue(poz);

		gl.glColor3f(1, 1, 1);
		// A drift shared by all particles that swings between -0.2 and 0.2 as ms advances.
		float m = (float) Math.sin(ms) / 5;
		float wf = (float) waveFreq.getScaledValue(poz);
		float wa = (float) waveAmp.getScaledValue(poz);

		float lf = (float) -life.getScaledValue(poz);
		float gx = (float) -gravX.getScaledValue(poz);
		float gy = (float) -gravY.getScaledValue(poz);
		float gz = (float) -gravZ.getScaledValue(poz);
		float ra = (float) -rAdd.getScaledValue(poz);
		float ga = (float) -gAdd.getScaledValue(poz);
		float ba = (float) -bAdd.getScaledValue(poz);
		float a = (float) -alpha.getScaledValue(poz);

		float size = (float) -pSize.getScaledValue(poz);

		// Runs after the fixed-function state is set, so the chosen program sees that state.
		doShaderStuff(gl, poz);

		gl.glPushMatrix();

		double scaleValue = -scale.getScaledValue(poz);
		// Uniform scale on the pushed matrix, so it affects only these particles.
		gl.glScaled(scaleValue, scaleValue, scaleValue);
		gl.glPointSize(size);

		gl.glBegin(GL2.GL_POINTS);

		Point3D nor = new Point3D(0.0f, 0.0f, 0.0f);

		// Live particles move and are drawn; a dead particle is respawned and not drawn until the
		// next call.
		for (int i = 0; i < NUM_PARTS; i++) {
			if (lifep[i] > 0.0f) {
				// Each axis gets a sine of its own coordinate times the frequency plus the phase,
				// scaled by the amplitude.
				float xs = (float) Math.sin(xp[i] * wf + ms) * wa;
				float ys = (float) Math.sin(yp[i] * wf + ms) * wa;
				float zs = (float) Math.sin(zp[i] * wf + ms) * wa;

				// Each coordinate moves by the sum of the drift and the other two axes' wave
				// values, divided by 100; for example, with m = 0.1, ys = 1 and zs = 0, x moves by
				// 0.011 before gravity.
				float xpn = xp[i] + (m + ys + zs) / 100;
				float ypn = yp[i] + (m + xs + zs) / 100;
				float zpn = zp[i] + (m + xs + ys) / 100;

				xpn = xpn + gx;
				ypn = ypn + gy;
				zpn = zpn + gz;

				// The normal is the direction of this step; with all wave terms at zero it points
				// along gravity.
				nor.setX(xpn - xp[i]);
				nor.setY(ypn - yp[i]);
				nor.setZ(zpn - zp[i]);

				ObjModel.normalizeVector(nor);

				// Colours change additively each draw and are not clamped here.
				rcol[i] += ra;
				gcol[i] += ga;
				bcol[i] += ba;

				xp[i] = xpn;
				yp[i] = ypn;
				zp[i] = zpn;

				gl.glNormal3f(nor.getX(), nor.getY(), nor.getZ());
				gl.glColor4f(rcol[i], gcol[i], bcol[i], a);
				gl.glVertex3f(xp[i], yp[i], zp[i]);
				// Each live draw costs 0.1 of life; for example, a spawned life of 5 lasts about
				// 50 draws.
				lifep[i] -= 0.1;
			} else {
				// respawn a dead particle inside the emitter volume
				lifep[i] = lf * rand.nextFloat();
				// Spawn point is the negated emitter centre plus a uniform offset in [-0.5, 0.5)
				// times the emitter scale; with a scale of 2, x spreads over [-1, 1) around the
				// centre.
				xp[i] = (float) (-x.getScaledValue(poz) + (rand.nextFloat() - 0.5)
						* xeS.getScaledValue(poz));
				yp[i] = (float) (-y.getScaledValue(poz) + (rand.nextFloat() - 0.5)
						* yeS.getScaledValue(poz));
				zp[i] = (float) (-z.getScaledValue(poz) + (rand.nextFloat() - 0.5)
						* zeS.getScaledValue(poz));
				// Respawned particles restart from the base colour, which the per-draw add values
				// then shift.
				rcol[i] = (float) -r.getScaledValue(poz);
				gcol[i] = (float) -g.getScaledValue(poz);
				bcol[i] = (float) -b.getScaledValue(poz);

			}

		}

		gl.glEnd();


		gl.glPopMatrix();

		// Undoes the point-sprite state set before drawing so later entities are unaffected.
		gl.glTexEnvi(GL2.GL_POINT_SPRITE, GL2.GL_COORD_REPLACE, GL2.GL_FALSE);
		gl.glDisable(GL2.GL_POINT_SPRITE);
		
		
		
		
		// Unbinds the particle shader bound in doShaderStuff when shaders are on.
		if(shader.getID() != 0 && Renderer.getInstance().isUseShaders()){
			//disable shader
			shaderprogram.bind(false);
		}
		
		// With shaders off, restores the renderer's current shader, which a depth or normal pass
		// may have replaced.
		if( shader.getID() != 0 && ! Renderer.getInstance().isUseShaders() &&
				Renderer.getInstance().currentShader != null){
			Renderer.getInstance().currentShader.bind(true);
		}
		
		
		
		lastMS = ms;
	}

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
	@Override
	public void setId(int id) {
		this.id = id;

	}
	@Override
	public void setShader(MyShaderVariable var) {
		this.shader = var;
	}
}
