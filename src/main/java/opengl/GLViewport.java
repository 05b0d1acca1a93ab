package opengl;

import java.awt.EventQueue;
import java.awt.Graphics;

import javax.media.opengl.GLCapabilities;
import javax.media.opengl.awt.GLJPanel;

/**
 * The GL component of the viewport and the player. A GLJPanel, not a GLCanvas: the editor keeps
 * the GL context current on the event thread, and on X11 a GLCanvas whose context is current holds
 * the AWT lock, which stops all input. Like a GLCanvas it draws on the event thread only: a paint
 * asked from another thread becomes a repaint.
 */
public class GLViewport extends GLJPanel {

	public GLViewport(GLCapabilities capabilities) {
		super(capabilities);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (EventQueue.isDispatchThread())
			super.paintComponent(g);
		else
			repaint();
	}
}
