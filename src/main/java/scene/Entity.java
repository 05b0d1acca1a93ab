/*
 * Describes what every scene object offers: it can be drawn and serialized, and it exposes its
 * editable variables along with an id, a name, an editor position and a shader slot.
 */
package scene;

import interfaces.OpenGLDrawable;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;

import variables.MyShaderVariable;
import variables.Variable;

public interface Entity extends OpenGLDrawable, Serializable {

	public ArrayList<Variable> GetVariables();

	public Point2D getPosition();

	public void setPosition(Point2D position);

	public String getName();

	public void setName(String name);
	
	public int getId();
	
	public void setId(int id);

	public MyShaderVariable getShader();

	public void setShader(MyShaderVariable shader);
	
}
