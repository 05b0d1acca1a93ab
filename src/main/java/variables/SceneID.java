/*
 * Variable holding a scene index, exposed directly through ID and returned as its scaled value.
 */
package variables;

import java.io.Serializable;

/**
 * scene variable
 */
public class SceneID implements Variable, Serializable {

    public int ID = 0;

    @Override
    public double getScaledValue(float zoom) {
        return ID;
    }

    @Override
    public String getName() {
        return "Scene";
    }
}
