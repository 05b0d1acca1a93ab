/*
 * Variable holding a model index; its scaled value is the ID and ignores zoom, and mode only
 * changes the label.
 */
package variables;

import java.io.Serializable;

/**
 * draw model variable
 */
public class ModelID implements Variable, Serializable {

    public int ID = 0;
    public int mode = 0;

    public ModelID(int mode) {

        this.mode = mode;
    }

    @Override
    public double getScaledValue(float zoom) {
        return ID;
    }

    @Override
    public String getName() {
        // Mode 0 gives "Model"; any other value, negative ones included, gives "Model from scene".
        if (mode == 0) {
            return "Model";
        } else {
            return "Model from scene";
        }
    }
}
