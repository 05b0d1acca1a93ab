package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.ByteBuffer;

import javax.media.opengl.GL2;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import opengl.Renderer;

/**
 * Test helper: starts a program the way a user does and runs steps on the event thread, where the
 * program's own listeners and the viewport's drawing run.
 */
public class Editor {

	/**
	 * Unlike Runnable, a Step may throw checked exceptions, so test lambdas can call code that
	 * throws.
	 */
	public interface Step {
		void run() throws Exception;
	}

	/** Starts gui.App and waits until its viewport has built the renderer's shaders. */
	public static MainFrame startApp() throws Exception {
		App.main(new String[0]);
		waitForViewport();
		return MainFrame.getInstance();
	}

	/** Selects the editor's tab with the given index, as a click on it does. */
	public static void showTab(int index) throws Exception {
		onEdt(() -> find(MainFrame.getInstance().getContentPane(), JTabbedPane.class).setSelectedIndex(index));
	}

	public static void waitForViewport() throws Exception {
		// A non-null Effect_blur is taken to mean the shaders are built. The loop gives up
		// silently after 600 × 50 ms = 30 s.
		for (int i = 0; i < 600 && Renderer.getInstance().getEffect_blur() == null; i++)
			Thread.sleep(50);
		// This empty step returns only after every event queued before it has run.
		onEdt(() -> {
		});
	}

	public static void onEdt(final Step step) throws Exception {
		final Exception[] failure = new Exception[1];
		final Error[] error = new Error[1];
		// Failures are caught inside the step and rethrown here. invokeAndWait would otherwise
		// wrap them, and a test should see its own AssertionError. Calling onEdt from the event
		// thread itself makes invokeAndWait throw.
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				failure[0] = e;
			} catch (Error e) {
				error[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		if (error[0] != null)
			throw error[0];
	}

	/** Draws the renderer's current object and returns the viewport's pixels (RGBA). */
	public static byte[] drawViewport() throws Exception {
		final byte[][] pixels = new byte[1][];
		onEdt(() -> {
			Renderer r = Renderer.getInstance();
			r.display(r.gLAutoDrawable);
			GL2 gl = r.getGL2();
			int w = r.gLAutoDrawable.getSurfaceWidth(), h = r.gLAutoDrawable.getSurfaceHeight();
			// Each pixel takes four bytes, so 800 × 450 needs 1,440,000. glReadPixels returns the
			// rows bottom first.
			ByteBuffer buf = ByteBuffer.allocate(w * h * 4);
			gl.glReadPixels(0, 0, w, h, GL2.GL_RGBA, GL2.GL_UNSIGNED_BYTE, buf);
			pixels[0] = buf.array();
		});
		return pixels[0];
	}

	/** How many bytes of two images differ by more than a little. */
	public static int difference(byte[] a, byte[] b) {
		int n = 0;
		for (int i = 0; i < a.length; i++)
			if (Math.abs((a[i] & 0xff) - (b[i] & 0xff)) > 8)
				n++;
		return n;
	}

	/**
	 * Waits in the background for a window that is or shows a component of the type, then runs the
	 * action on it on the event thread, as a user would answer a dialog.
	 */
	public static <T extends Component> void whenShown(final Class<T> type, final java.util.function.Consumer<T> action) {
		Thread t = new Thread(() -> {
			// The search polls up to 400 × 50 ms = 20 s and then gives up without any error.
			for (int i = 0; i < 400; i++) {
				for (Window w : Window.getWindows()) {
					// Only showing windows count, so a hidden dialog that is kept for reuse is not
					// answered.
					final T found = !w.isShowing() ? null : type.isInstance(w) ? type.cast(w) : find(w, type);
					if (found != null) {
						// invokeLater is used rather than invokeAndWait because the event thread
						// may be busy inside the modal dialog's loop, which still runs queued
						// events. Returning here means each call answers at most one window.
						SwingUtilities.invokeLater(() -> action.accept(found));
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon thread, a watcher still waiting won't keep the JVM alive after the tests
		// end.
		t.setDaemon(true);
		t.start();
	}

	/** Answers the next file dialog the program opens with the given file; null cancels it. */
	public static void answerFileDialog(final File file) {
		whenShown(JFileChooser.class, chooser -> {
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	/** Sends the component a mouse event of the given id with the given button (1 left, 3 right). */
	public static void mouse(Component c, int id, int x, int y, int button) {
		// Button 2 is the middle button, and any other value is treated as the right one.
		int mask = button == 1 ? InputEvent.BUTTON1_DOWN_MASK : button == 2 ? InputEvent.BUTTON2_DOWN_MASK
				: InputEvent.BUTTON3_DOWN_MASK;
		boolean moved = id == MouseEvent.MOUSE_MOVED;
		// A move carries no modifiers and NOBUTTON. Every other event counts as a single click
		// with the chosen button down.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), moved ? 0 : mask, x, y, 1, false,
				moved ? MouseEvent.NOBUTTON : button));
	}

	/** The first button, check box or toggle in the tree whose text starts with the given text. */
	public static AbstractButton button(Container root, String text) {
		// The search is depth first in component order. Popups and other windows are not part of
		// this tree.
		for (Component c : root.getComponents()) {
			if (c instanceof AbstractButton && ((AbstractButton) c).getText().startsWith(text))
				return (AbstractButton) c;
			if (c instanceof Container) {
				AbstractButton b = button((Container) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** The first component of the given type in the tree, or null. */
	public static <T extends Component> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
