/*
 * Wraps an image as a JOGL texture that can be bound or drawn as a full quad. The file constructor
 * makes the renderer's GL context current, converts the image to ARGB, creates the texture and
 * keeps the file's raw bytes. Only those bytes are serialized; after deserialization the texture
 * is null, and initIfNull, called through bind or by project loading, rebuilds it from them.
 */
package model;

import com.jogamp.opengl.util.texture.TextureData;
import com.jogamp.opengl.util.texture.TextureIO;
import com.jogamp.opengl.util.texture.awt.AWTTextureIO;

import interfaces.OpenGLDrawable;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.media.opengl.GL2;

import opengl.Renderer;

public class MyTexture implements OpenGLDrawable, Serializable {

	private transient BufferedImage img;
	private transient TextureData td = null;
	public transient com.jogamp.opengl.util.texture.Texture texture = null;

	/**
	 * The only serialized state; every image and texture field is rebuilt from these bytes.
	 */
	private byte[] image = null;

	private transient Image img2 = null;

	/**
	 * @return the img
	 */
	public BufferedImage getImg() {
		return img;
	}

	/**
	 * @param img
	 *            the img to set
	 */
	public void setImg(BufferedImage img) {
		this.img = img;
	}

	// Returns the contents of the file in a byte array.
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);

		// Get the size of the file
		long length = file.length();

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			// The stream ended before the file's reported length was reached.
			throw new IOException("Could not completely read file " + file.getName());
		}

		// Close the input stream and return bytes
		is.close();
		return bytes;
	}

	public MyTexture(String filename) {

		try {
			Renderer.getInstance().gLAutoDrawable.getContext().makeCurrent();
			img2 = ImageIO.read(new File(filename));
			int w = img2.getWidth(null);
			int h = img2.getHeight(null);
			// Drawing into a new ARGB image converts any source format to one layout before the
			// upload.
			img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics g = img.getGraphics();
			g.drawImage(img2, 0, 0, null);

			// The true argument asks AWTTextureIO to generate mipmaps.
			TextureData td = AWTTextureIO.newTextureData(Renderer.getInstance().gLAutoDrawable.getGLProfile(), img, true);
			texture = TextureIO.newTexture(td);

			// The field is still null at this point, so the file bytes are always stored.
			if (image == null) {
				System.out.println("jgfjjjfjj");
				image = getBytesFromFile(new File(filename));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			// The context is released even when reading fails.
			Renderer.getInstance().gLAutoDrawable.getContext().release();
		}
	}

	public MyTexture() {

	}

	/**
	 * Does nothing once a texture exists; otherwise it decodes the stored bytes, so it needs image
	 * to be set.
	 */
	void initIfNull() throws IOException {
		if (texture == null) {

			Renderer.getInstance().gLAutoDrawable.getContext().makeCurrent();

			try {
				InputStream in = new ByteArrayInputStream(image);
				img2 = ImageIO.read(in);
				System.out.println(img2.getWidth(null));
				int w = img2.getWidth(null);
				int h = img2.getHeight(null);
				img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				Graphics g = img.getGraphics();
				g.drawImage(img2, 0, 0, null);

				TextureData td = AWTTextureIO.newTextureData(Renderer.getInstance().gLAutoDrawable.getGLProfile(), img, true);
				texture = TextureIO.newTexture(td);
			} finally {
				Renderer.getInstance().gLAutoDrawable.getContext().release();
			}
		}
	}

	/**
	 * When rebuilding fails, the error is printed and no texture is bound.
	 */
	public void bind(GL2 gl) {
		try {
			initIfNull();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		texture.bind(gl);
	}

	@Override
	public void glDraw(GL2 gl) {
		// Clears the whole color and depth buffers before drawing, so this quad replaces the
		// previous frame.
		gl.glClear(GL2.GL_COLOR_BUFFER_BIT + GL2.GL_DEPTH_BUFFER_BIT);
		bind(gl);
		gl.glEnable(GL2.GL_TEXTURE_2D);
		// Attributes and matrix are pushed so the lighting change and translation are undone after
		// the quad.
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		
		gl.glDisable(GL2.GL_LIGHTING);
		
		// A 2 x 2 quad at z = -2.8 with texture corners mapped from (0,0) at the top left.
		gl.glTranslatef(0.0f, 0.0f, -2.8f);
		gl.glBegin(GL2.GL_QUADS);
		gl.glTexCoord2f(0.0f, 0.0f);
		gl.glVertex3f(-1, 1, 0.0f);

		gl.glTexCoord2f(1.0f, 0.0f);
		gl.glVertex3f(1.0f, 1.0f,0.0f);

		gl.glTexCoord2f(1.0f, 1.0f);
		gl.glVertex3f(1.0f, -1.0f,0.0f);
		
		gl.glTexCoord2f(0.0f, 1.0f);
		gl.glVertex3f(-1.0f, -1.0f,0.0f);		
		gl.glEnd();
		gl.glPopMatrix();
		gl.glPopAttrib();
	}

	@Override
	public void glDraw(GL2 gl, float poz) {
		// The position is ignored; the draw is the same at every time.
		glDraw(gl);
	}
}
