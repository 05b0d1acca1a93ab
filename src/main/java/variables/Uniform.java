package variables;

import java.io.Serializable;

/**
 * Container class for uniform attributes
 */
public class Uniform implements Serializable {

    /**
     * The name and type are copied from the shader program, and the line supplies the animated
     * value.
     */
    public String name;
    public String type;
    public MyLine line = new MyLine();
}
