/*
 * Holds a named int for the attribute panel. getScaledValue ignores the zoom and returns the
 * stored integer as a double.
 */
package variables;

import java.io.Serializable;

/**
 * A named whole number, such as the number of particles.
 */
public class MyInteger implements Variable, Serializable {

    private String name;
    private int integer;

    /**
     * The name is set only here, and getName returns it unchanged.
     */
    public MyInteger(String name, int value) {
        this.name = name;
        this.integer = value;
    }

    public int getInteger() {
        return integer;
    }

    public void setInteger(int integer) {
        this.integer = integer;
    }

    @Override
    public double getScaledValue(float zoom) {
        return integer;
    }

    @Override
    public String getName() {
        return name;
    }
}
