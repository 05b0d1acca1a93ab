/*
 * Draws one model resource with its own transform, colour, material, blending, texture and shader
 * settings, all read as animatable variables at time position poz. glDraw saves the GL attributes
 * and modelview matrix, applies the transform and fixed-function state, binds a shader according
 * to the renderer's mode and render layer, sets the texture matrix and texture generation, draws
 * the model, then unwinds everything in reverse. setUniforms is called only from glDraw, right
 * after a program is bound, because glUniform writes to the bound program. GetVariables hands the
 * variable objects to the rest of the program for editing and animation.
 */
package scene;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

import model.MyShaderProgram;
import model.Resources;

import opengl.Renderer;

import util.newId;

import variables.BlendType;
import variables.ModelID;
import variables.MyLine;
import variables.MyShaderVariable;
import variables.TexGenMode;
import variables.TextureID;
import variables.Toggle;
import variables.Uniform;
import variables.Variable;

public class EntityModel implements Entity{
    private static final long serialVersionUID = -9060231092792822603L;
    
    /**
     * Set from newId at construction and replaceable through setId; EntityMultiply and Group find
     * entities by this value.
     */
    private int id;

    @Override
    public int getId() {
        return id;
    }
    
    /**
     * Resource id of the model drawn by glDraw; it is looked up in Resources on every draw, and an
     * id with no entry draws nothing.
     */
    private ModelID modelNumId = new ModelID(0);
    private String name="entity";
    /**
     * Returned by getPosition only; glDraw never reads it, the drawn location comes from x, y and
     * z.
     */
    public Point2D position=new Point2D.Double(100,100);
    public MyLine x=new MyLine("X",0,10);
    public MyLine y=new MyLine("Y",0,10);
    public MyLine z=new MyLine("Z",0,10);    
    /**
     * Angles in degrees for glRotated, applied X, then Y, then Z, so vertices actually turn about
     * Z first.
     */
    public MyLine rotx=new MyLine("rot.X",0,180);
    public MyLine roty=new MyLine("rot.Y",0,180);
    public MyLine rotz=new MyLine("rot.Z",0,180);
    public MyLine sx=new MyLine("scale.X",1,5);
    public MyLine sy=new MyLine("scale.Y",1,5);
    public MyLine sz=new MyLine("scale.Z",1,5);
    /**
     * With GL_COLOR_MATERIAL tracking diffuse, these channels become the diffuse material whenever
     * lighting is on.
     */
    public MyLine colR=new MyLine("Red",1);
    public MyLine colG=new MyLine("Green",1);
    public MyLine colB=new MyLine("Blue",1);
    public MyLine colA=new MyLine("Alpha",1);
    /**
     * One value used for all four components of the front specular material.
     */
    public MyLine specular=new MyLine("Specular",1);
    public MyLine shine=new MyLine("Shininess",55,128);
    public BlendType srcBlendType=new BlendType("Src. blend");
    public BlendType dstBlendType=new BlendType("Dst. blend",BlendType.TYPE.SRC_ALPHA);
    public Toggle depthTest=new Toggle("Depth test");
    public Toggle cullface=new Toggle("Cull face");
    public Toggle lighting=new Toggle("Lighting");
    public Toggle texturemapping=new Toggle("Texturemapping");    
    public Toggle smoothshading=new Toggle("Smooth");   
    
    /**
     * Resource id of the texture bound in glDraw; sampler2D uniforms choose their textures
     * separately, by index through bindNthTexture.
     */
    public TextureID textureID=new TextureID();
    /**
     * Mode 0 turns texture coordinate generation off, 1 selects sphere mapping, 2 to 4
     * object-linear; any other value leaves generation as it was.
     */
    public TexGenMode texGenMode=new TexGenMode();
    public MyLine textureTX=new MyLine("Tex.transl.X",0,1);
    public MyLine textureTY=new MyLine("Tex.transl.Y",0,1);
    public MyLine textureSX=new MyLine("Tex.scale.X",1);
    public MyLine textureSY=new MyLine("Tex.scale.Y",1);
    
    /**
     * An ID of 0 means the entity has no shader and skips every shader branch in glDraw.
     */
    public MyShaderVariable shader =  new MyShaderVariable();

    
    /**
     * Read only outside shader mode, on the depth or normal layer: they choose whether the
     * entity's shader writes that layer through its drawOnlyDepth/drawOnlyNormal uniforms or the
     * renderer's current shader is used.
     */
    public Toggle SSAOdepthFromShader=new Toggle("SSAO depth from shader");
    public Toggle SSAOnormalFromShader=new Toggle("SSAO normal from shader");
    
    public EntityModel() {
        id=newId.getNextId();
    }   
    
    public int modelID=0;

    @Override
    public String getName() {        
        return name;
    }

    @Override
    public void setName(String name) {
        this.name=name;
    }

    @Override
    public Point2D getPosition() {        
        return position;
    }

    @Override
    public void setPosition(Point2D position) {
        this.position=position;
    }
    
    
    /**
     * Sends each shader uniform's current value. Values are negated, like every getScaledValue
     * result in this class. Each sampler2D uniform takes the next texture unit, counting from 0 in
     * list order; unit 0 is active again afterwards, for the entity's own texture.
     */
    private void setUniforms(GL2 gl,float poz,MyShaderProgram shaderprogram){
        int sampler2DNum=0;
        // Types other than float, int, sampler2D and bool are skipped; locations are looked up by
        // trimmed name on every call.
        for(Uniform uni:shader.getUniforms()){            
            if(uni.type.equals("float")){
                int uloc = gl.glGetUniformLocation(shaderprogram.getProgramID() ,uni.name.trim());
                gl.glUniform1f(uloc ,(float) -uni.line.getScaledValue(poz));
            }
            else if(uni.type.equals("int")){
                int uloc = gl.glGetUniformLocation(shaderprogram.getProgramID() ,uni.name.trim());
                gl.glUniform1i(uloc ,(int) -uni.line.getScaledValue(poz));
            } else if(uni.type.equals("sampler2D")){
                try{
                // The value picks a texture by index; the shader gets the unit number, not that
                // index. E.g. two sampler2D uniforms with values 3 and 1 bind textures 3 and 1 to
                // units 0 and 1 and send 0 and 1.
                int uniformvalue=(int) -uni.line.getScaledValue(poz);                
                gl.glActiveTexture(GL.GL_TEXTURE0+sampler2DNum);
                Resources.getInstance().bindNthTexture(uniformvalue);
                
                // Repeat wrapping is set on the texture just bound, so coordinates outside 0..1
                // tile.
                gl.glTexParameteri(GL.GL_TEXTURE_2D,GL2.GL_TEXTURE_WRAP_S,GL2.GL_REPEAT);
                gl.glTexParameteri(GL.GL_TEXTURE_2D,GL2.GL_TEXTURE_WRAP_T,GL2.GL_REPEAT);    
                int uloc = gl.glGetUniformLocation(shaderprogram.getProgramID(),uni.name.trim());
                gl.glUniform1i(uloc, sampler2DNum);        
                
                }catch(Exception e){
                    
                }
                // Advances even when binding failed, so later samplers keep the unit their list
                // position gives them.
                sampler2DNum++;
            } else if(uni.type.equals("bool")){                
                int uloc = gl.glGetUniformLocation(shaderprogram.getProgramID() ,uni.name.trim());
                gl.glUniform1i(uloc ,(int) -uni.line.getScaledValue(poz));
            }
        }        
        gl.glActiveTexture(GL.GL_TEXTURE0);
    }
    
    @Override
    public void glDraw(GL2 gl, float poz) {
        // Saves every attribute group so all state changed below is restored by glPopAttrib at the
        // end.
        gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
        gl.glColorMaterial(GL.GL_FRONT_AND_BACK,  GL2.GL_DIFFUSE);          
        gl.glEnable(GL2.GL_COLOR_MATERIAL); 
        float s=-(float) specular.getScaledValue(poz);
        float[] whiteSpecularMaterial = {s, s, s, s};    
        gl.glMaterialfv(GL.GL_FRONT,GL2.GL_SPECULAR, whiteSpecularMaterial,0);   
        gl.glMaterialf(GL.GL_FRONT_AND_BACK, GL2.GL_SHININESS, -(float)shine.getScaledValue(poz));
        // First of three pushes (this modelview, the texture matrix, an inner modelview); they are
        // popped in reverse order at the end.
        gl.glPushMatrix();
        double xp=0,yp=0,zp=0;
        double alpha=0;
        
        // Translate, rotate, then scale: with GL's post-multiplication, vertices are scaled first,
        // rotated about Z, Y, X, and moved last.
        xp=-x.getScaledValue(poz);
        yp=-y.getScaledValue(poz);
        zp=-z.getScaledValue(poz);
        gl.glTranslated(xp,yp,zp);    
        
        xp=-rotx.getScaledValue(poz);
        yp=-roty.getScaledValue(poz);
        zp=-rotz.getScaledValue(poz);
        gl.glRotated(xp,1,0,0);
        gl.glRotated(yp,0,1,0);
        gl.glRotated(zp,0,0,1);        
        xp=-sx.getScaledValue(poz);
        yp=-sy.getScaledValue(poz);
        zp=-sz.getScaledValue(poz);        
        gl.glScaled(xp,yp,zp);       
        
        double r=-colR.getScaledValue(poz);
        double g=-colG.getScaledValue(poz);
        double b=-colB.getScaledValue(poz);         
        alpha=-colA.getScaledValue(poz);
        gl.glColor4d(r, g, b, alpha);        
        
        int srcblend=srcBlendType.getGLBlendtype();
        int dstblend=dstBlendType.getGLBlendtype();       
                
        // Blending is set only when both factors map to a GL value. GL_BLEND is turned on only in
        // shader mode. Otherwise it keeps whatever state was pushed.
        if(srcblend!=-1 && dstblend!=-1){
            if(Renderer.getInstance().isUseShaders())
                gl.glEnable(GL.GL_BLEND);
            gl.glBlendFunc(srcBlendType.getGLBlendtype(),dstBlendType.getGLBlendtype());            
        }else{
            gl.glDisable(GL.GL_BLEND);
        }
        
        // Each toggle sets its capability explicitly on or off, so the result never depends on the
        // incoming state.
        if(depthTest.getBool())
            gl.glEnable(GL2.GL_DEPTH_TEST);
        else
            gl.glDisable(GL2.GL_DEPTH_TEST);          
        
        if(cullface.getBool())
            gl.glEnable(GL.GL_CULL_FACE);
        else
            gl.glDisable(GL.GL_CULL_FACE);  
        
        if(texturemapping.getBool())
            gl.glEnable(GL2.GL_TEXTURE_2D);
        else
            gl.glDisable(GL2.GL_TEXTURE_2D);  
        
        if(lighting.getBool())
            gl.glEnable(GL2.GL_LIGHTING);
        else
            gl.glDisable(GL2.GL_LIGHTING);      
        
        if(smoothshading.getBool())
            gl.glShadeModel(GL2.GL_SMOOTH);
        else
            gl.glShadeModel(GL2.GL_FLAT);
        
        
        MyShaderProgram shaderprogram=null;
        if(shader.getID()!=0 && Renderer.getInstance().isUseShaders()){
            shaderprogram=shader.getShaderprogram();
            shaderprogram.bind(true);
            setUniforms(gl,poz,shaderprogram);            
        }        
        
        // Outside shader mode the renderer's current shader is bound first and stays in use unless
        // the branch below swaps in the entity's program.
        if(!Renderer.getInstance().isUseShaders())
            Renderer.getInstance().currentShader.bind(true);
         
        if(shader.getID()!=0 && !Renderer.getInstance().isUseShaders() && Renderer.getInstance().currentShader!=null){          
            // Only the depth and normal layers use the entity's shader here; other layers keep the
            // renderer's shader.
            if(Renderer.getInstance().renderLayer==Renderer.RENDER_LAYER.DEPTH || Renderer.getInstance().renderLayer==Renderer.RENDER_LAYER.NORMAL){
                shaderprogram=shader.getShaderprogram();
                shaderprogram.bind(true);
                // Uniforms are set on the entity program even when a check below then rebinds the
                // renderer's shader.
                setUniforms(gl,poz,shaderprogram);
                
                if(Renderer.getInstance().renderLayer==Renderer.RENDER_LAYER.NORMAL && SSAOnormalFromShader.getBool()){
                    int uloc = gl.glGetUniformLocation(shaderprogram.getProgramID(),"drawOnlyNormal");
                    gl.glUniform1i(uloc ,1);
                    
                    uloc = gl.glGetUniformLocation(shaderprogram.getProgramID(),"drawOnlyDepth");
                    gl.glUniform1i(uloc ,0);                    
                }
                // Without the SSAO flag for this layer the renderer's current shader is bound
                // again and replaces the entity's program for the draw.
                if(Renderer.getInstance().renderLayer==Renderer.RENDER_LAYER.NORMAL && !SSAOnormalFromShader.getBool()){
                    Renderer.getInstance().currentShader.bind(true);
                }
                if(Renderer.getInstance().renderLayer==Renderer.RENDER_LAYER.DEPTH && SSAOdepthFromShader.getBool()){
                    int uloc = gl.glGetUniformLocation(shaderprogram.getProgramID(),"drawOnlyNormal");
                    gl.glUniform1i(uloc ,0);
                    
                    uloc = gl.glGetUniformLocation(shaderprogram.getProgramID(),"drawOnlyDepth");
                    gl.glUniform1i(uloc ,1);                    
                }
                if(Renderer.getInstance().renderLayer==Renderer.RENDER_LAYER.DEPTH && !SSAOdepthFromShader.getBool()){
                    Renderer.getInstance().currentShader.bind(true);
                }                
            }
        }           
        
        // Scale applies before translate in the texture matrix: with negated values scale 2 and
        // translate 0.5, coordinate 0.25 becomes 0.25*2+0.5 = 1.0. Modelview is selected again
        // afterwards so the model draws with its usual transform.
        gl.glMatrixMode(GL2.GL_TEXTURE);
        gl.glPushMatrix(); 
        gl.glTranslated(-textureTX.getScaledValue(poz), -textureTY.getScaledValue(poz), 0);
        gl.glScaled(-textureSX.getScaledValue(poz), -textureSY.getScaledValue(poz), 0);         
        gl.glMatrixMode(GL2.GL_MODELVIEW);  
         try{        
            // A NullPointerException during texture lookup, bind or generation setup lands in the
            // catch, which turns 2D texturing off so the model draws untextured.
            Resources.getInstance().getByID(textureID.ID).getTexture().bind(gl);   
            if(texGenMode.mode==1){
                gl.glTexGeni(GL2.GL_S, GL2.GL_TEXTURE_GEN_MODE, GL2.GL_SPHERE_MAP);
                gl.glTexGeni(GL2.GL_T, GL2.GL_TEXTURE_GEN_MODE, GL2.GL_SPHERE_MAP);
            }
            if(texGenMode.mode==2){
                gl.glTexGeni(GL2.GL_S, GL2.GL_TEXTURE_GEN_MODE, GL2.GL_OBJECT_LINEAR );
                gl.glTexGeni(GL2.GL_T, GL2.GL_TEXTURE_GEN_MODE, GL2.GL_OBJECT_LINEAR );   
            }
            if(texGenMode.mode==3){
                gl.glTexGeni(GL2.GL_S, GL2.GL_TEXTURE_GEN_MODE, GL2.GL_OBJECT_LINEAR );
                gl.glTexGeni(GL2.GL_T, GL2.GL_TEXTURE_GEN_MODE, GL2.GL_OBJECT_LINEAR );  
            }
            if(texGenMode.mode==4){
                gl.glTexGeni(GL2.GL_S, GL2.GL_TEXTURE_GEN_MODE, GL2.GL_OBJECT_LINEAR );
                gl.glTexGeni(GL2.GL_T, GL2.GL_TEXTURE_GEN_MODE, GL2.GL_OBJECT_LINEAR );  
            }
            if(texGenMode.mode>=1 && texGenMode.mode<=4){
                gl.glEnable(GL2.GL_TEXTURE_GEN_S);
                gl.glEnable(GL2.GL_TEXTURE_GEN_T);                 
            }   
            if(texGenMode.mode==0){
                gl.glDisable(GL2.GL_TEXTURE_GEN_S);
                gl.glDisable(GL2.GL_TEXTURE_GEN_T);                 
            }
         }catch(NullPointerException  e){
            gl.glDisable(GL2.GL_TEXTURE_2D);            
         }
        
        // Pushed so any matrix change the model's draw leaves behind is discarded by the matching
        // pop below.
        gl.glPushMatrix();
                
        try{
            // Any NullPointerException in the lookup or the model's draw is swallowed, so a
            // missing model draws nothing while matrices and attributes are still restored.
            Resources.getInstance().getByID(modelNumId.ID).getModel().glDraw(gl);
        } catch(NullPointerException e){}
        
        if(shader.getID()!=0 && Renderer.getInstance().isUseShaders())
            shaderprogram.bind(false);
        // Rebinding the renderer's current shader undoes any swap to the entity's program before
        // the next entity draws.
        if(shader.getID()!=0 && !Renderer.getInstance().isUseShaders() && Renderer.getInstance().currentShader!=null)
            Renderer.getInstance().currentShader.bind(true);
        
        
        gl.glPopMatrix();
        gl.glMatrixMode(GL2.GL_TEXTURE);
        gl.glPopMatrix();
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glPopMatrix();
        gl.glPopAttrib();     
    }

    @Override
    public void glDraw(GL2 gl) {
       
    }

    @Override
    public ArrayList<Variable> GetVariables() {
        // Each call builds a new list holding the entity's own variable objects, so edits through
        // it change this entity; position, name and modelID are not in it.
        ArrayList<Variable> var=new ArrayList<>();
        
        var.add(modelNumId);
        var.add(x);
        var.add(y);
        var.add(z); 
        var.add(rotx);
        var.add(roty);
        var.add(rotz);       
        var.add(sx);
        var.add(sy);
        var.add(sz);  
        var.add(colR);
        var.add(colG);
        var.add(colB);        
        var.add(colA);        
        var.add(specular);    
        var.add(shine);      
        var.add(srcBlendType);
        var.add(dstBlendType);
        var.add(depthTest);        
        var.add(cullface);    
        var.add(lighting);
        var.add(texturemapping);
        var.add(textureID);
        var.add(texGenMode);
        var.add(textureTX);
        var.add(textureTY);
        var.add(textureSX);
        var.add(textureSY);
        var.add(smoothshading);
        var.add(shader);
        var.add(SSAOdepthFromShader);
        var.add(SSAOnormalFromShader);
        
        return var;
    }
    
    
    
    @Override
    public  MyShaderVariable getShader(){
        return shader;
    }

    @Override
    public void setId(int id) {
        this.id=id; 
    }

    @Override
    public void setShader(MyShaderVariable var) {
        // A null argument is ignored, so this setter never leaves shader null.
        if(var!=null){
            shader=var;            
        }
    }
    
}
