/*
 * Named on/off switch that starts as true; its state is read through getBool, since getScaledValue
 * always returns 0.
 */
package variables;

import java.io.Serializable;

public class Toggle implements Variable, Serializable {

    String name;
    boolean bool = true;

    public Toggle(String name) {
        this.name = name;
    }

    @Override
    public double getScaledValue(float zoom) {
        return 0;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setBool(boolean truefalse) {
        this.bool = truefalse;
    }

    public boolean getBool() {
        return bool;
    }
}
