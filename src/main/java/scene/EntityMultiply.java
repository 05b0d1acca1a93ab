/*
 * Draws another entity of the same scene many times along a chain of accumulating transforms,
 * adding seeded random jitter to each copy. glDraw finds the target by id in scene.entities, reads
 * every variable at poz, then loops count times; each step composes the step translation, rotation
 * and scale onto the running matrix, and each copy is drawn inside its own push/pop with extra
 * random rotation, scale and offset. Only an instance built with a scene can find a target.
 */
package scene;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Random;

import javax.media.opengl.GL2;

import util.newId;

import variables.ModelID;
import variables.MyLine;
import variables.MyShaderVariable;
import variables.Variable;

public class EntityMultiply implements Entity{
    private static final long serialVersionUID = 1666750955985193290L;    
    
    private String name="Multiply";
    public Point2D position=new Point2D.Double(100,100);        
    
    /**
     * Holds the id of a scene entity to copy, compared against getId, not a model resource id.
     */
    private ModelID modelIDFromScene=new ModelID(1);
    public ModelID getModelIDFromScene(){
        return modelIDFromScene;
    }    
    /**
     * count is the number of steps and countstart the first step actually drawn; both are
     * truncated to whole numbers.
     */
    public MyLine count=new MyLine("Count",5,10);   
    
    public MyLine countstart=new MyLine("Star count",0,10);   
    
    public MyLine xAdd=new MyLine("X add",1,10);
    public MyLine yAdd=new MyLine("Y add",0,10);
    public MyLine zAdd=new MyLine("Z add",0,10);
    
    /**
     * Width of each random range: offsets and angles land in [-w/2, w/2) and random scale factors
     * in [1-w/2, 1+w/2).
     */
    public MyLine xAddRand=new MyLine("X random",0,10);
    public MyLine yAddRand=new MyLine("Y random",0,10);
    public MyLine zAddRand=new MyLine("Z random",0,10);

    public MyLine xRot=new MyLine("X rot",1,10);
    public MyLine yRot=new MyLine("Y rot",0,10);
    public MyLine zRot=new MyLine("Z rot",0,10);
    
    public MyLine xRotRand=new MyLine("X rot.rnd",0,10);
    public MyLine yRotRand=new MyLine("Y rot.rnd",0,10);
    public MyLine zRotRand=new MyLine("Z rot.rnd",0,10);
    
    public MyLine xScale=new MyLine("X scale",1,10);
    public MyLine yScale=new MyLine("Y scale",1,10);
    public MyLine zScale=new MyLine("Z scale",1,10);
    
    public MyLine xScaleRand=new MyLine("X scale.rnd",0,10);
    public MyLine yScaleRand=new MyLine("Y scale.rnd",0,10);
    public MyLine zScaleRand=new MyLine("Z scale.rnd",0,10);
    
    Random rand;
    
    /**
     * Set only by the second constructor; with the no-argument constructor no target is ever found
     * and nothing is drawn.
     */
    private Scene scene=null;
    private Entity model=null;
    private int id;

    @Override
    public MyShaderVariable getShader() {
        return null;
    }

    @Override
    public int getId() {
        return id;
    }
    
    public EntityMultiply() {
        this.id=newId.getNextId();
    }
    
    public EntityMultiply(Scene scene1) {
        scene=scene1;        
        this.id=newId.getNextId();
    }

    @Override
    public ArrayList<Variable> GetVariables() {
        ArrayList<Variable> var=new ArrayList<>();
        
        var.add(modelIDFromScene);
        var.add(count);
        var.add(countstart);
        var.add(xAdd);
        var.add(yAdd); 
        var.add(zAdd);
        var.add(xAddRand); 
        var.add(yAddRand);
        var.add(zAddRand);
         //rot
        var.add(xRot); 
        var.add(yRot);
        var.add(zRot);
        var.add(xRotRand); 
        var.add(yRotRand);
        var.add(zRotRand);
        //scale
        var.add(xScale); 
        var.add(yScale);
        var.add(zScale); 
        var.add(xScaleRand); 
        var.add(yScaleRand);
        var.add(zScaleRand);
        
        return var; 
    }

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

    @Override
    public void glDraw(GL2 gl) {
       
    }

    @Override
    public void glDraw(GL2 gl, float poz) {
        // The target is found by id in the scene on every frame, so an edited id takes effect. If
        // it is not found, or is this multiply itself, nothing is drawn.
        model=null;
        if(scene!=null)
            for(Entity e:scene.entities){
                if(e.getId()==modelIDFromScene.ID && e!=this){
                    model=e;
                    break;
                }
            }        
        
        // A negated count of 4.7 is truncated to 4, giving steps i = 0..3.
        float max=(int)-count.getScaledValue(poz);
        float min=(int)-countstart.getScaledValue(poz);
        gl.glPushMatrix();
        
        double xa=-xAdd.getScaledValue(poz),ya=-yAdd.getScaledValue(poz),za=-zAdd.getScaledValue(poz);
        double xr=-xAddRand.getScaledValue(poz),yr=-yAddRand.getScaledValue(poz),zr=-zAddRand.getScaledValue(poz);
        //rot
        double xrot=-xRot.getScaledValue(poz),yrot=-yRot.getScaledValue(poz),zrot=-zRot.getScaledValue(poz);
        double xrotR=-xRotRand.getScaledValue(poz),yrotR=-yRotRand.getScaledValue(poz),zrotR=-zRotRand.getScaledValue(poz);
        //scale
        double xscale=-xScale.getScaledValue(poz),yscale=-yScale.getScaledValue(poz),zscale=-zScale.getScaledValue(poz);
        double xscaleR=-xScaleRand.getScaledValue(poz),yscaleR=-yScaleRand.getScaledValue(poz),zscaleR=-zScaleRand.getScaledValue(poz);        
        
        // fixed seed so the random offsets stay the same on every frame
        rand=new Random(55);           
        if(model!=null)
            for (float i = 0; i < max; i++) {                
                
                // Step transforms sit outside the inner push, so they accumulate: with x add 1, no
                // rotation and unit scale, copy i lands at x = i+1. A step scale compounds too,
                // 1.1 giving 1.1^(i+1).
                gl.glTranslated(xa,ya,za);
                gl.glRotated(xrot,1,0,0);
                gl.glRotated(yrot,0,1,0);
                gl.glRotated(zrot,0,0,1);
                gl.glScaled(xscale,yscale,zscale);
                // Jitter stays inside this push, so it shapes only this copy and never the later
                // steps.
                gl.glPushMatrix();
                // The order of generator calls fixes which random number each axis gets;
                // reordering them changes the layout of every copy.
                gl.glRotated(xrotR*rand.nextDouble()-xrotR/2,1,0,0);
                gl.glRotated(yrotR*rand.nextDouble()-yrotR/2,0,1,0);
                gl.glRotated(zrotR*rand.nextDouble()-zrotR/2,0,0,1);
                
                gl.glScaled(1+xscaleR*rand.nextFloat()-xscaleR/2,1+yscaleR*rand.nextFloat()-yscaleR/2,1+zscaleR*rand.nextFloat()-zscaleR/2);
                gl.glTranslated(xr*rand.nextDouble()-xr/2,yr*rand.nextDouble()-yr/2,zr*rand.nextDouble()-zr/2);
                
                // Copies before countstart are skipped but still take their step and their random
                // numbers, so raising the start hides early copies without moving later ones.
                if(i>=min)
                    model.glDraw(gl, poz);   
                gl.glPopMatrix();
            }        
        gl.glPopMatrix();
    }

    @Override
    public void setId(int id) {
        this.id=id;
    }

    @Override
    public void setShader(MyShaderVariable var) {
        
    }
    
}
