/*
 * Starts the program. A GLViewport fed by the Renderer singleton sits in a small always-on-top
 * window, the pointer's horizontal position over it sets the scene time, and a Swing timer keeps
 * repainting that window. Afterwards the Noire look and feel is installed and the MainFrame
 * singleton is shown almost screen-sized. The static frame is the viewport window that MainFrame
 * repaints on tab changes, so it must be assigned before MainFrame is built.
 */
package gui;

import com.jtattoo.plaf.noire.NoireLookAndFeel;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLProfile;
import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import opengl.GLViewport;
import opengl.Renderer;

public class App {
	
	public static JFrame frame;
		
	public static void main(String[] args) {
		Toolkit 	toolkit = Toolkit.getDefaultToolkit ();
		GLProfile 	profile = GLProfile.getDefault();
		GLCapabilities capabilities = new GLCapabilities(profile);
		final GLViewport glViewport = new GLViewport(capabilities);

		glViewport.addGLEventListener(Renderer.getInstance());
		glViewport.setSize(300, 300);
		frame = new JFrame("viewport");
		frame.setAlwaysOnTop( true );
		frame.add(glViewport);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				System.exit(0);
			}
		});
		glViewport.addMouseMotionListener(new MouseMotionListener() {
			
			@Override
			public void mouseMoved(MouseEvent event) {

				double w = frame.getWidth();
				double x = event.getX();
				// Scales x by the window width to roughly 0 to 500; at x 320 in a 640-wide window
				// the scene time is 500 * 320 / 640 = 250.
				Renderer.getInstance().setSceneTime((float)(500. * x / w));
			}
			
			@Override
			public void mouseDragged(MouseEvent arg0) {
			}
		});
		frame.setSize(frame.getContentPane().getPreferredSize());
		
		frame.setSize(640, 360);
		// Uses the 640x360 size just set to park the window at the bottom-left corner, e.g. y =
		// 1080 - 360 = 720 on a 1080-pixel-high screen.
		frame.setLocation ( 0,(int) (toolkit.getScreenSize ().getHeight () - frame.getSize ().getHeight ()));
		
		int delay = 3; //milliseconds
		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed( ActionEvent arg0 ) {
				frame.paintAll ( frame.getGraphics () );
			}
		};
		// Each tick repaints the whole viewport window on the event thread, roughly every 3 ms
		// when that thread keeps up.
		new Timer ( delay, taskPerformer ).start();
		
		try {
			    // Installed after the viewport window exists but before MainFrame is built, so
			    // MainFrame's components are created under this theme.
			    UIManager.setLookAndFeel(new NoireLookAndFeel());
			} catch (UnsupportedLookAndFeelException e) {
				e.printStackTrace();
			}
		MainFrame  mf = MainFrame.getInstance();
		mf.setState(Frame.NORMAL);
		// Full screen width, and screen height less 128 pixels.
		mf.setSize ( (int)(toolkit.getScreenSize ().getWidth ()), (int)(toolkit.getScreenSize ().getHeight ())-128);
		mf.show();
		frame.setVisible(true);
		frame.paintAll ( frame.getGraphics() );
	}
}
