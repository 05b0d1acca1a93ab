/*
 * Holds one blend factor choice, which starts as OFF, and translates it into the matching OpenGL
 * blend factor constant through getGLBlendtype. The enum choice is the real payload, so
 * getScaledValue carries no information. The name is fixed at construction and has no setter.
 */
package variables;

import java.io.Serializable;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

public class BlendType implements Variable, Serializable {

    public static enum TYPE {

        ZERO, ONE, DST_COLOR, ONE_MINUS_DST_COLOR, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, DST_ALPHA, ONE_MINUS_DST_ALPHA, SRC_ALPHA_SATURATE, ONE_MINUS_SRC_COLOR,
        OFF
    }
    /**
     * With the one-argument constructor this stays OFF until setBlendtype is called.
     */
    private TYPE blendtype = TYPE.OFF;
    String name;

    public TYPE getBlendtype() {
        return this.blendtype;
    }

    /**
     * Every TYPE constant has its own case, so a non-null choice always returns from inside the
     * switch.
     */
    public int getGLBlendtype() {
        switch (this.blendtype) {
            case ZERO:
                return GL.GL_ZERO;
            case ONE:
                return GL.GL_ONE;
            case DST_COLOR:
                return GL2.GL_DST_COLOR;
            case ONE_MINUS_DST_COLOR:
                return GL2.GL_ONE_MINUS_DST_COLOR;
            case SRC_ALPHA:
                return GL.GL_SRC_ALPHA;
            case ONE_MINUS_SRC_ALPHA:
                return GL.GL_ONE_MINUS_SRC_ALPHA;
            case DST_ALPHA:
                return GL.GL_DST_ALPHA;
            case ONE_MINUS_DST_ALPHA:
                return GL.GL_ONE_MINUS_DST_ALPHA;
            case SRC_ALPHA_SATURATE:
                return GL2.GL_SRC_ALPHA_SATURATE;
            case ONE_MINUS_SRC_COLOR:
                return GL2.GL_ONE_MINUS_SRC_COLOR;
            case OFF:
                // OFF gives -1 rather than a GL constant, so it can be told apart from every real
                // factor.
                return -1;
        }

        // Reached only if a constant is added to TYPE without a matching case above.
        return GL.GL_ZERO;

    }

    public void setBlendtype(TYPE blendtype) {
        this.blendtype = blendtype;
    }

    public BlendType(String name) {
        this.name = name;
    }

    public BlendType(String name, TYPE type) {
        this.blendtype = type;
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public double getScaledValue(float zoom) {
        // The blend choice is read through getBlendtype or getGLBlendtype, not through this
        // numeric value, which is always 0.
        return 0;
    }
}
