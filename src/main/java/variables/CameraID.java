/*
 * Variable holding a camera index; the public ID is read directly and also returned as its scaled
 * value regardless of zoom.
 */
package variables;

import java.io.Serializable;

/**
 * camera variable
 */
public class CameraID implements Variable, Serializable {

    public int ID = 0;

    @Override
    public double getScaledValue(float zoom) {
        return ID;
    }

    @Override
    public String getName() {
        return "Camera";
    }
}
