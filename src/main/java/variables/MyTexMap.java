/*
 * Selects a texture source by tex_type and either binds it or renders into it through the Renderer
 * singleton's buffers. tex_num picks the texture for types 0 and 6. The scaled value is always 1,
 * so the texture choice lives only in the public fields.
 */
package variables;

import java.io.Serializable;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

import model.Resources;

import opengl.Renderer;

/**
 *
 * Texture binding variable, class to organize textures
 *
 */
public class MyTexMap implements Variable, Serializable {

    /**
     * 0 is a Resources texture, 1 color, 2 SSAO, 3 normal, 4 depth, 5 the current texture and 6 a
     * render texture; other values bind nothing.
     */
    public int tex_type = 0;
    public int tex_num = 0;

    public void setName(String name) {
        this.name = name;
    }
    private String name = "MyTexMap";

    @Override
    public double getScaledValue(float zoom) {
        return 1;
    }

    public void bind() {

        GL2 gl = Renderer.getInstance().getGL2();

        if (tex_type == 0) {
            try {
                Resources.getInstance().bindNthTexture(tex_num);
            } catch (Exception e) {
                // If binding the requested resource texture throws, 2D texturing is switched off
                // instead.
                gl.glDisable(GL.GL_TEXTURE_2D);
            }
        }

        if (tex_type == 1) {
            Renderer.getInstance().colorBuffer.bind();
        }

        if (tex_type == 2) {
            Renderer.getInstance().ssaoBuffer.bind();
        }

        if (tex_type == 3) {
            Renderer.getInstance().normalBuffer.bind();
        }

        if (tex_type == 4) {
            Renderer.getInstance().depthBuffer.bind();
        }

        if (tex_type == 5) {
            Renderer.getInstance().currentTexture.bind();
        }

        try {
            if (tex_type == 6) {
                // Any exception here, such as an out-of-range tex_num, is swallowed and nothing is
                // bound.
                Renderer.getInstance().renderTextures[tex_num].bind();
            }
        } catch (Exception exception) {
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Uses the same type numbers as bind, but type 0 has no branch, so resource textures are never
     * rendered into.
     */
    public void renderToTexture() {

        if (tex_type == 1) {
            Renderer.getInstance().colorBuffer.renderToTexture();
        }

        if (tex_type == 2) {
            Renderer.getInstance().ssaoBuffer.renderToTexture();
        }

        if (tex_type == 3) {
            Renderer.getInstance().normalBuffer.renderToTexture();
        }

        if (tex_type == 4) {
            Renderer.getInstance().depthBuffer.renderToTexture();
        }

        if (tex_type == 5) {
            Renderer.getInstance().currentTexture.renderToTexture();
        }

        try {
            if (tex_type == 6) {
                Renderer.getInstance().renderTextures[tex_num].renderToTexture();
            }
        } catch (Exception exception) {
        }
    }
}
