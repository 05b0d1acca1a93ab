/*
 * Holds one OpenGL 2D texture sized to a screen rectangle and copies that rectangle of the current
 * framebuffer into it. Call allocate before renderToTexture or bind, because texid stays zero
 * until then; every call uses the GL2 taken from the Renderer singleton when the object is built.
 */
package opengl;

import java.nio.ByteBuffer;

import javax.media.opengl.GL2;

public class RenderTexture {

	GL2 gl;

	int texid = 0;
	int width, height;
	int x, y;

	ByteBuffer data = null;

	public RenderTexture() {

		// Needs the Renderer to have its drawable already, since getGL2 reads it.
		gl = Renderer.getInstance().getGL2();

	}

	public void allocate(int x, int y, int width, int height) {

		this.width = width;
		this.height = height;

		this.x = x;
		this.y = y;

		if (data != null) {
			data.clear();
		}
		// Four bytes per RGBA pixel, so 1280x720 gives 3,686,400 zero bytes, uploaded as the
		// texture's first contents.
		data = ByteBuffer.allocate(width * height * 4);
		data.limit(data.capacity());

		// create render texture
		int[] txtnumber = new int[1];
		// Each call creates a new texture name and deletes the previous one.
		if (texid != 0)
			gl.glDeleteTextures(1, new int[] { texid }, 0);
		gl.glGenTextures(1, txtnumber, 0);
		gl.glBindTexture(gl.GL_TEXTURE_2D, txtnumber[0]);

		gl.glTexImage2D(gl.GL_TEXTURE_2D, 0, 4, width, height, 0,
				gl.GL_RGBA, gl.GL_UNSIGNED_BYTE, data);
		gl.glTexParameteri(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_MIN_FILTER,
				GL2.GL_LINEAR);
		gl.glTexParameteri(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_MAG_FILTER,
				GL2.GL_LINEAR);

		texid = txtnumber[0];
	}

	public void renderToTexture() {

		gl.glBindTexture(gl.GL_TEXTURE_2D, texid);
		gl.glCopyTexImage2D(gl.GL_TEXTURE_2D, 0, GL2.GL_RGBA, x, y, width,
				height, 0);
	}
	
	public void bind() {
		gl.glBindTexture(gl.GL_TEXTURE_2D, texid);
	}

}
