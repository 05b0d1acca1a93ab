/*
 * Applies one translation, rotation and scale and draws a list of entities, given by id, inside
 * it. glDraw fetches the scene with scene_id from Project on every call and resolves each id
 * there, so each child's own transform composes with the group's. The push/pop pair keeps the
 * group transform from reaching whatever is drawn after the group.
 */
package scene;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.media.opengl.GL2;

import model.Project;

import util.newId;

import variables.MyLine;
import variables.MyShaderVariable;
import variables.Variable;

public class Group implements Entity{
    private static final long serialVersionUID = -2770872486534271173L;
    
    Point2D position=new Point2D.Double(100,100);
    /**
     * Read only through getSize and setSize; drawing never uses it.
     */
    Point2D size=new Point2D.Double(100,100);
    private String name = "Group";
    private int id;
    
    /**
     * Child entity ids, drawn in list order; each is resolved with getEntityByID in the scene
     * chosen by scene_id.
     */
    public ArrayList<Integer> entities=new ArrayList<>();
    public int scene_id=0;
    
    public MyLine x=new MyLine("X",0,10);
    public MyLine y=new MyLine("Y",0,10);
    public MyLine z=new MyLine("Z",0,10);
    public MyLine rotx=new MyLine("rot.X",0,180);
    public MyLine roty=new MyLine("rot.Y",0,180);
    public MyLine rotz=new MyLine("rot.Z",0,180);
    public MyLine sx=new MyLine("scale.X",1,5);
    public MyLine sy=new MyLine("scale.Y",1,5);
    public MyLine sz=new MyLine("scale.Z",1,5);    
    
    public Group() {
        id=newId.getNextId();
    }


    @Override
    public void glDraw(GL2 gl) {

    }

    @Override
    public void glDraw(GL2 gl, float poz) {
        // Translate, rotate X, Y, Z, then scale, the same order as EntityModel, so child vertices
        // are scaled first and moved last.
        float xx=(float) -x.getScaledValue(poz);
        float yy=(float) -y.getScaledValue(poz);
        float zz=(float) -z.getScaledValue(poz);
        gl.glPushMatrix();
        gl.glTranslatef(xx, yy, zz);

        xx=(float) -rotx.getScaledValue(poz);
        yy=(float) -roty.getScaledValue(poz);
        zz=(float) -rotz.getScaledValue(poz);
        gl.glRotatef(xx,1, 0, 0);
        gl.glRotatef(yy,0, 1, 0);
        gl.glRotatef(zz,0, 0, 1);

        xx=(float)-sx.getScaledValue(poz);
        yy=(float)-sy.getScaledValue(poz);
        zz=(float)-sz.getScaledValue(poz);
        gl.glScalef(xx, yy, zz);
        Scene s=Project.getInstance().getSceneByID(scene_id);
                for (Integer i: entities){
                    Entity e=s.getEntityByID(i);
                    e.glDraw(gl, poz);
                    
                    // Prints each drawn child's name to standard output on every frame.
                    System.out.println(e.getName());
                }
        
        gl.glPopMatrix();
    }

    @Override
    public ArrayList<Variable> GetVariables() {
        ArrayList<Variable> var=new ArrayList<>();

        var.add(x);
        var.add(y);
        var.add(z); 
        var.add(rotx);
        var.add(roty);
        var.add(rotz);       
        var.add(sx);
        var.add(sy);
        var.add(sz);  
        
        return var;   
    }

    @Override
    public Point2D getPosition() {        
        return position;
    }

    @Override
    public void setPosition(Point2D position) {
        this.position=position;
    }
    public Point2D getSize() {
        return size;
    }

    /**
     * @param size the size to set
     */
    public void setSize(Point2D size) {
        this.size = size;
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
    public int getId() {
        return id;
    }

    @Override
    public  MyShaderVariable getShader(){
       return null;
    }

    @Override
    public void setId(int id) {
        this.id=id; 
    }

    @Override
    public void setShader(MyShaderVariable var) {

    }
}
