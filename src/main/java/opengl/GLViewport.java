package opengl;

import java.awt.EventQueue;
import java.awt.Graphics;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JComponent;

/**
 * The GL component of the viewport and the player. A GLJPanel, not a GLCanvas: the editor keeps
 * the GL context current on the event thread, and on X11 a GLCanvas whose context is current holds
 * the AWT lock, which stops all input. Like a GLCanvas it draws on the event thread only (a paint
 * asked from another thread becomes a repaint) and has nothing painted under it.
 */
public class GLViewport extends GLJPanel {

	public GLViewport(GLCapabilities capabilities) {
		super(capabilities);
		// This goes through super because the override would insert at count - 1, which is -1
		// while the list is empty. Only this way does the blend-off listener end up last.
		super.addGLEventListener(new GLEventListener() {
			public void init(GLAutoDrawable drawable) {
			}

			public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
			}

			public void dispose(GLAutoDrawable drawable) {
			}

			/**
			 * The panel copies each frame to the screen with a GL draw of its own, after the
			 * listeners: blending left on by the frame would mix that copy with the one before.
			 */
			public void display(GLAutoDrawable drawable) {
				drawable.getGL().glDisable(GL.GL_BLEND);
			}
		});
	}

	/** The program's listeners draw before the one that readies the copy to the screen. */
	@Override
	public void addGLEventListener(GLEventListener listener) {
		// Inserting at count - 1 keeps the listener from the constructor in last place, so it runs
		// after every listener the program adds.
		super.addGLEventListener(getGLEventListenerCount() - 1, listener);
	}

	/**
	 * The viewport fills its window: the panes under it paint no background, which would show
	 * between two frames while the window is repainted.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		((JComponent) getParent()).setOpaque(false);
		getRootPane().setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (EventQueue.isDispatchThread())
			super.paintComponent(g);
		else
			repaint();
	}
}
