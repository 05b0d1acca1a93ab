package gui;

import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLProfile;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import model.Project;

import opengl.GLViewport;
import opengl.Renderer;

import timeline.TimeLine;

/**
 * 
 * The main class to wrap the demo up in a JOGL GLViewport. This simply makes it
 * possible to run the demo outside the editor.
 * 
 */
public class Play {

	/**
	 * Relative path, resolved against the working directory at load time.
	 */
	static String inProject = "project.project";
	static DisplayMode dm_old;
	public static JFrame frame;
	public static ScreenSelector selscreen;
	static GraphicsDevice dev;
	static JFrame frmSplash = new JFrame();

	/**
	 * When the openGL scene is ready, this will be removed.
	 */
	private static void showSplash() {
		frmSplash.setSize(800, 600);
		frmSplash.setLocationRelativeTo(null);
		frmSplash.setAlwaysOnTop(true);
		JButton btn = new JButton(new ImageIcon("Splash.jpg"));
		btn.setBackground(new Color(0, 0, 0));
		btn.setForeground(new Color(0, 0, 0));
		frmSplash.add(btn);
		frmSplash.setIconImage(Toolkit.getDefaultToolkit().getImage("icon.PNG"));
		frmSplash.setUndecorated(true);
		frmSplash.show(true);
	}

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		} catch (InstantiationException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {

			e.printStackTrace();
		}
		dev = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice();
		selscreen = new ScreenSelector();
		selscreen.setVisible(true);
	}

	/**
	 * Selects the screen the user wants.
	 * 
	 * @param newmode
	 *            the screen the user has selected.
	 */
	public static void selectScreen(DisplayMode newmode) {

		// A null mode means the user cancelled, so the selector is closed and the process exits.
		if (newmode == null) {
			selscreen.dispose();
			System.exit(0);
		}
		int initWidth = newmode.getWidth();
		int initHeight = newmode.getHeight();

		dev = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice();
		// Without full-screen support the demo runs in a window of the mode's size.
		if (dev.isFullScreenSupported()) {

			if (newmode != null) {
				initWidth = newmode.getWidth();
				initHeight = newmode.getHeight();
			}
		} else {
			System.err
					.println("NOTE: full-screen mode not supported; running in window instead");
		}

		// setup the main frame
		frame = new JFrame("demo");
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage("icon.PNG"));

		// newmode is never null here, because the null case has already exited.
		if (newmode != null) {
			frame.setSize(initWidth, initHeight);
			frame.setLocationRelativeTo(null);
		}
		start();

	}

	private static void start() {
		// we will do our OpenGL on this GLViewport.
		// The canvas uses the default GL profile and its default capabilities.
		GLProfile profile = GLProfile.getDefault();
		GLCapabilities capabilities = new GLCapabilities(profile);
		GLViewport glViewport = new GLViewport(capabilities);
		// Our renderer will do our drawing. Set the renderer to the render of
		// choice
		glViewport.addGLEventListener(Renderer.getInstance());
		glViewport.setSize(300, 300);
		// moving the mouse across the window scrubs the scene time
		glViewport.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseMoved(MouseEvent event) {
				// Mouse x is scaled to scene time 0..500 across the frame width. For example,
				// x=640 in a 1280-wide frame gives 250.
				double w = frame.getWidth();
				double x = event.getX();

				Renderer.getInstance().setSceneTime((float) (500 * x / w));
			}

			@Override
			public void mouseDragged(MouseEvent event) {
			}

		});

		glViewport.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent arg0) {
			}

			@Override
			public void keyReleased(KeyEvent arg0) {
			}

			@Override
			public void keyPressed(KeyEvent event) {
				// Escape quits the demo right away.
				if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
					System.exit(0);
				}

			}

		});

		frame.getContentPane().add(glViewport);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				System.exit(0);
			}
		});
		frame.setVisible(true);

		// loads the project on the first tick, then repaints the frame
		ActionListener taskPerformer = new ActionListener() {
			// Makes the project load only once. Later ticks only repaint.
			int loaded = 0;

			public void actionPerformed(ActionEvent evt) {
				if (loaded == 0) {
					try {
						Project.getInstance().tool = 0;
						showSplash();
						// paintAll forces the splash to draw now, because LoadProject runs on the
						// event thread and blocks normal painting until it returns.
						frmSplash.paintAll(frmSplash.getGraphics());

						Project.getInstance().LoadProject(inProject);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					frmSplash.setVisible(false);
					// The timeline becomes the drawn object even if loading threw and only printed
					// a stack trace.
					Renderer.getInstance().setGLobjectToDraw(
							TimeLine.getInstance());

					loaded = 1;
				}

				frame.paintAll(frame.getGraphics());
			}
		};
		frame.paintAll(frame.getGraphics());
		// A 10 ms Swing timer, so load and repaints run on the event thread about 100 times a
		// second.
		new Timer(10, taskPerformer).start();
	}

}
